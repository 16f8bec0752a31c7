/*
 * Result of Request.execute: either a list of parsed JSON objects or a RequestError, plus the raw
 * body text. Success depends only on requestError being null. fromError wraps an exception or an
 * ApiError and leaves jsons null.
 */
package com.taobao.top.android.api;

import java.util.List;

import org.json.JSONObject;

public class Response {

	/**
	 * Raw reply body; Request.execute sets it only when a body was read and parsed, so it stays
	 * null after an exception.
	 */
	private String content;
	
	private List<JSONObject> jsons;

	private RequestError requestError;

	public Response(RequestError error, List<JSONObject> jsons) {
		this.jsons = jsons;
		this.requestError = error;
	}
	
	public static Response fromError(Exception e,ApiError apiError){
		RequestError requestErr = new RequestError(e, apiError);
		return new Response(requestErr, null);
	}

	public boolean isSuccess() {
		return requestError == null;
	}

	public RequestError getRequestError() {
		return requestError;
	}

	public void setRequestError(RequestError requestError) {
		this.requestError = requestError;
	}

	public List<JSONObject> getJsons() {
		return jsons;
	}

	public void setJsons(List<JSONObject> jsons) {
		this.jsons = jsons;
	}

	/**
	 * Returns null when jsons is null or empty (as in any error Response) and throws when there
	 * are two or more objects.
	 */
	public JSONObject getUniqueJSON() {

		if (jsons == null || jsons.isEmpty()) {
			return null;
		} else {
			if (jsons.size() > 1) {
				throw new IllegalStateException("JSONObject is not unique!");
			} else {
				return jsons.get(0);
			}
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
}
