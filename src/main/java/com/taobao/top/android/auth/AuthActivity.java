/*
 * Subclasses supply the client and the listener. onCreate parses the callback URI's fragment into
 * a map and wraps it in a JSONObject. On the next main-loop turn it reports an error, stores and
 * reports a token, or reports that neither was found.
 */
package com.taobao.top.android.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.taobao.top.android.TOPUtils;
import com.taobao.top.android.TopAndroidClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives the sign-in callback (tkcappcallback://authresult#access_token=...&...). The fragment
 * becomes an AccessToken that the client keeps for its user, and the listener is told the result.
 */
public abstract class AuthActivity extends Activity {

	protected abstract TopAndroidClient getTopAndroidClient();

	protected abstract AuthorizeListener getAuthorizeListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> values = new HashMap<String, String>();
		Uri data = getIntent().getData();
		// The fragment stays encoded while it is split, so an escaped '&' or '=' inside a value
		// cannot break a pair; each part is decoded afterwards.
		String fragment = data == null ? null : data.getEncodedFragment();
		if (!TextUtils.isEmpty(fragment)) {
			for (String kv : fragment.split("&")) {
				// The limit of 2 keeps any later '=' in the value. Example: "access_token=ab%3D&x"
				// gives access_token "ab=", and "x" is dropped for lacking '='. A repeated key
				// keeps its last value.
				String[] pair = kv.split("=", 2);
				if (pair.length == 2) {
					values.put(Uri.decode(pair[0]), Uri.decode(pair[1]));
				}
			}
		}
		final JSONObject result = new JSONObject(values);
		// The listener runs after the subclass's onCreate has set itself up.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				AuthorizeListener listener = getAuthorizeListener();
				// An error field wins even if a token is also present.
				if (result.has("error")) {
					listener.onError(new AuthError(result.optString("error"),
							result.optString("error_description")));
				} else if (result.has("access_token")) {
					AccessToken token = TOPUtils.convertToAccessToken(result);
					getTopAndroidClient().addAccessToken(token);
					listener.onComplete(token);
				} else {
					listener.onAuthException(new AuthException("no sign-in result: " + getIntent().getData()));
				}
			}
		});
	}
}
