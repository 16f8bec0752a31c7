/*
 * Holds a failed request's cause; TopAndroidClient.api reports apiError when it is set, and the
 * exception otherwise.
 */
package com.taobao.top.android.api;

/**
 * Why a request failed: an exception (network, parsing) or the API's error reply.
 */
public class RequestError {

	private Exception exception;

	private ApiError apiError;

	public RequestError(Exception exception, ApiError apiError) {
		this.exception = exception;
		this.apiError = apiError;
	}

	public Exception getException() {
		return exception;
	}

	public ApiError getApiError() {
		return apiError;
	}
}
