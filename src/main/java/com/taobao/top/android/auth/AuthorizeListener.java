/*
 * AuthActivity calls exactly one of these for each callback it receives.
 */
package com.taobao.top.android.auth;

public interface AuthorizeListener {

	public void onComplete(AccessToken accessToken);

	public void onError(AuthError error);

	public void onAuthException(AuthException exception);
}
