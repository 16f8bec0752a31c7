/*
 * Receives one of three outcomes per TopAndroidClient.api call.
 */
package com.taobao.top.android.api;

import org.json.JSONObject;

public interface TopApiListener {

	public void onComplete(JSONObject json);

	public void onError(ApiError error);

	public void onException(Exception e);
}
