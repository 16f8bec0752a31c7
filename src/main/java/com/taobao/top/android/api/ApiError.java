/*
 * Carries the four error fields of an API failure, filled through setters; TopAndroidClient.api
 * passes it to TopApiListener.onError.
 */
package com.taobao.top.android.api;

/**
 * The error_response of a platform API reply.
 */
public class ApiError {

	private String errorCode;

	private String msg;

	private String subCode;

	private String subMsg;

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}

	public void setSubMsg(String subMsg) {
		this.subMsg = subMsg;
	}

	/**
	 * Goes into a comma-separated track record, so the fields are joined by "|".
	 */
	@Override
	public String toString() {
		// A field never set prints as "null": code "7" with only msg "x" gives 7|x|null|null.
		return errorCode + "|" + msg + "|" + subCode + "|" + subMsg;
	}
}
