/*
 * Turns the JSON that AuthActivity builds from the sign-in callback into an AccessToken whose
 * fields addAccessToken later reads.
 */
package com.taobao.top.android;

import com.taobao.top.android.auth.AccessToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TOPUtils {

	/**
	 * Every field of the json goes into the additional information as a String; access_token is
	 * the token's value and the start date is now.
	 */
	public static AccessToken convertToAccessToken(JSONObject json) {
		Map<String, Object> info = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString gives every value as text, so ids arrive as Strings, which is what the
			// cast in addAccessToken needs.
			info.put(key, json.optString(key));
		}
		return new AccessToken(json.optString("access_token"), info, new Date());
	}
}
