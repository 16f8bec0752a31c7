/*
 * Sends one HTTP call and turns the reply into a Response, passing that Response to an optional
 * callback as well as returning it. execute first calls the decorateBaseRequest hook so subclasses
 * can fill in url, parameters, headers and method. It then sends through WebUtils, splits the body
 * into JSON objects and checks a single object for an API error. Failures inside that path come
 * back as an error Response rather than an exception. The callback runs inline, or on
 * callbackHandler's thread if one is set.
 */
package com.taobao.top.android.api;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.top.android.TopAndroidClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    static final String LOG_TAG = "Request";

	protected TopAndroidClient client;

	protected String url;

	protected Map<String, String> parameters;

	protected Map<String, FileItem> attachments;

	protected Map<String, String> headers;

	protected Callback callback;

	protected HttpMethod httpMethod;
	
	/**
	 * Opaque value handed back unchanged to Callback.onCompleted so a caller can tell its requests
	 * apart.
	 */
	protected Object requestFlag;
	
	/**
	 * Left unset by the constructor; with no handler the callback runs on the thread that called
	 * execute.
	 */
	protected Handler callbackHandler;

	public static interface Callback {
		public abstract void onCompleted(Response response, Object requestFlag);
	}

	public static enum HttpMethod {
		GET, POST;
	}

	public Response execute() {
		Response response = null;
		try {
			// Must come before any field is read, because subclass overrides replace url,
			// parameters, headers and method here; a RuntimeException thrown by it ends up in the
			// catch below.
			decorateBaseRequest();
			String jsonStr = null;
			// A null httpMethod makes this switch throw NullPointerException, which the catch
			// turns into an error Response.
			switch (getHttpMethod()) {
			case GET:

				jsonStr = WebUtils.doGet(url, parameters, headers, "UTF-8", client.getConnectTimeout(),
						client.getReadTimeout());
				break;
			case POST:

				jsonStr = WebUtils.doPost(url, parameters, headers,
						attachments, client.getConnectTimeout(),
						client.getReadTimeout());
				break;
			}

			Log.d(LOG_TAG, jsonStr);
			// An empty body is raised as an IOException so it takes the same error path as a
			// network failure.
			if (TextUtils.isEmpty(jsonStr)) {
				throw new IOException("response is empty");
			}
			List<JSONObject> jsons = parseJson(jsonStr);
			// Only a one-object reply is checked for error_response; with several objects every
			// one is returned as a success.
			if (jsons.size() == 1) {
				ApiError error = parseError(jsons.get(0));
				if (error != null) {
					response = Response.fromError(null, error);
				}
			}
			if (response == null) {
				response = new Response(null, jsons);
			}
			
			response.setContent(jsonStr);
			
		} catch (Exception e) {
			// Covers JSONException from a malformed line as well as I/O errors, so execute does
			// not throw these to its caller.
			Log.e(LOG_TAG, e.getMessage(), e);
			response = Response.fromError(e, null);
		} 
		// Runs for both success and error responses; it sits outside the try, so an exception from
		// an inline callback propagates out of execute.
		if(callback !=null){
			final Response resp = response;
			Runnable r = new Runnable(){
				@Override
				public void run() {
					// Callback and flag are read through the getters when the Runnable runs, so a
					// setter call made before a posted Runnable runs takes effect.
					getCallback().onCompleted(resp,getRequestFlag());
				}};
			Handler handler = getCallbackHandler();
			if(handler == null) r.run();
			else handler.post(r);
		}
		return response;
	}

	public RequestAsyncTask executeAsync() {
		RequestAsyncTask requestTask = new RequestAsyncTask(this);
		requestTask.executeOnSettingsExecutor();
		return requestTask;
	}

	public Request decorateBaseRequest() {
		return this;
	}

	/**
	 * Returns an ApiError only when an "error_response" object exists and its code or sub_code is
	 * non-empty; for example {"error_response":{"msg":"x"}} gives null and is treated as success.
	 */
	private static ApiError parseError(JSONObject jsonObject)
			throws JSONException {
		JSONObject error = jsonObject.optJSONObject("error_response");
		if (error == null) {
			return null;
		} else {
			String errorCode = error.optString("code");
			String msg = error.optString("msg");
			String subCode = error.optString("sub_code");
			String subMsg = error.optString("sub_msg");
			if (!TextUtils.isEmpty(errorCode) || !TextUtils.isEmpty(subCode)) {
				ApiError apiError = new ApiError();
				apiError.setErrorCode(errorCode);
				apiError.setMsg(msg);
				apiError.setSubCode(subCode);
				apiError.setSubMsg(subMsg);
				return apiError;
			} else {
				return null;
			}
		}
	}

	/**
	 * Splits the body on CRLF and parses each piece as a whole JSON object; any piece that is not
	 * one throws JSONException. For example "{\"a\":1}\r\n{\"b\":2}\r\n" yields two objects,
	 * because String.split drops the trailing empty piece.
	 */
	private static List<JSONObject> parseJson(String jsonStr)
			throws JSONException {
		if (TextUtils.isEmpty(jsonStr)) {
			throw new IllegalArgumentException("jsonStr must not null.");
		}

		List<JSONObject> result = new ArrayList<JSONObject>();

		String[] jsonStrArr = jsonStr.split("\r\n");
		if (jsonStrArr != null && jsonStrArr.length > 0) {
			JSONObject json;
			for (String str : jsonStrArr) {
				json = new JSONObject(str);
				result.add(json);
			}
			return result;
		} else {
			return result;
		}

	}

	/**
	 * For subclasses that check and set fields themselves, skipping the url check; their
	 * decorateBaseRequest supplies the url.
	 */
	protected Request() {
	}

	/**
	 * client must be non-null and url non-empty; the other arguments may be null and the maps are
	 * stored as given.
	 */
	public Request(TopAndroidClient client, String url,
			Map<String, String> headers, Map<String, String> parameters,
			Map<String, FileItem> attachments, HttpMethod httpMethod,
			Callback callback,Object requestFlag) {
		if (client == null) {
			throw new IllegalArgumentException("client must not null");
		}

		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url must not empty");
		}

		this.client = client;

		this.url = url;

		this.headers = headers;

		this.parameters = parameters;

		this.attachments = attachments;

		this.callback = callback;

		this.requestFlag = requestFlag;

		this.httpMethod = httpMethod;

	}

	public TopAndroidClient getClient() {
		return client;
	}

	public void setClient(TopAndroidClient client) {
		this.client = client;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public Map<String, FileItem> getAttachments() {
		return attachments;
	}

	public void setAttachments(Map<String, FileItem> attachments) {
		this.attachments = attachments;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public Object getRequestFlag() {
		return requestFlag;
	}

	public void setRequestFlag(Object requestFlag) {
		this.requestFlag = requestFlag;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public Handler getCallbackHandler() {
		return callbackHandler;
	}

	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}
}
