/*
 * Passed to onAuthException when the callback has neither error nor access_token.
 */
package com.taobao.top.android.auth;

/**
 * The sign-in callback could not be read.
 */
public class AuthException extends Exception {

	public AuthException(String message) {
		super(message);
	}
}
