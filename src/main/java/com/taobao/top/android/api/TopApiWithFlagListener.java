/*
 * Extends TopApiListener with callbacks for a JSON result, an ApiError or an exception, each also
 * receiving the request flag.
 */
package com.taobao.top.android.api;

import org.json.JSONObject;

public interface TopApiWithFlagListener extends TopApiListener{
	
	public void onComplete(JSONObject json, Object requestFlag);

	public void onError(ApiError bizError, Object requestFlag);

	public void onException(Exception e, Object requestFlag);

}
