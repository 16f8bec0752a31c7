/*
 * The sign-in page's refusal, passed to AuthorizeListener.onError when the callback fragment has
 * an error field.
 */
package com.taobao.top.android.auth;

/**
 * The error and error_description the sign-in page sent back.
 */
public class AuthError {

	private String error;

	private String errorDescription;

	public AuthError(String error, String errorDescription) {
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
