/*
 * Keeps each registered app in a static map by app key, so any component can look its client up
 * once AppContext has registered it. Sign-in leaves through authorize, and AuthActivity brings the
 * token back; addAccessToken then files it by user id. api builds a TopApiRequest for that user
 * and turns its Response into one of the listener's three outcomes. The chat and download-dialog
 * methods only hand intents to the workbench app, and isJdyAvailable checks whether that app is
 * installed.
 */
package com.taobao.top.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.top.android.api.Request;
import com.taobao.top.android.api.Response;
import com.taobao.top.android.api.TopApiListener;
import com.taobao.top.android.api.TopApiRequest;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.comm.Event;
import com.taobao.top.android.tool.track.TopTracker;
import com.taobao.top.android.tool.widgets.ResourceIds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One registered platform app: its key, secret and sign-in callback, the access tokens of the
 * users who signed in (kept in memory, by user id), and the API calls made with them.
 */
public class TopAndroidClient {

	/** The seller workbench (Qianniu), a host app that is only looked up and handed intents. */
	private static final String JDY_PACKAGE = "com.taobao.qianniu";

	/**
	 * Keyed by app key; the putIfAbsent in registerAndroidClient keeps the first client made for a
	 * key.
	 */
	private static final Map<String, TopAndroidClient> CLIENTS = new ConcurrentHashMap<String, TopAndroidClient>();

	/**
	 * Always the application context, because registerAndroidClient is the only caller of the
	 * constructor, so the static map never holds on to an Activity.
	 */
	private Context context;

	private String appKey;

	private String appSecret;

	private String callbackUrl;

	private Env env = new Env();

	private Map<Long, AccessToken> tokens = new ConcurrentHashMap<Long, AccessToken>();

	private TopAndroidClient(Context context, String appKey, String appSecret, String callbackUrl) {
		this.context = context;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.callbackUrl = callbackUrl;
	}

	/**
	 * Registers the client under its app key and starts call tracking. A key registered again
	 * keeps its client (callers hold it in static fields), with the new context.
	 */
	public static void registerAndroidClient(Context context, String appKey, String appSecret,
			String callbackUrl) {
		// The application context outlives any Activity passed in, so keeping it in the static map
		// holds no screen alive.
		Context appContext = context.getApplicationContext();
		// On a second call for the same key, the client built here is thrown away; the first
		// registration's secret and callback URL stay.
		CLIENTS.putIfAbsent(appKey, new TopAndroidClient(appContext, appKey, appSecret, callbackUrl));
		CLIENTS.get(appKey).context = appContext;
		// Tracking is initialized on every registration, not only the first.
		TopTracker.init(appContext);
	}

	public static TopAndroidClient getAndroidClientByAppKey(String appKey) {
		return CLIENTS.get(appKey);
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public Context getContext() {
		return context;
	}

	public Env getEnv() {
		return env;
	}

	public int getConnectTimeout() {
		return 15000;
	}

	public int getReadTimeout() {
		return 30000;
	}

	public AccessToken getAccessToken(Long userId) {
		// ConcurrentHashMap.get throws on a null key, so a null id returns null instead of
		// reaching the map.
		return userId == null ? null : tokens.get(userId);
	}

	/**
	 * Keeps the token for its user: sub_taobao_user_id for a sub-account, else taobao_user_id.
	 */
	public void addAccessToken(AccessToken token) {
		// The values are Strings when the token came from TOPUtils.convertToAccessToken, and the
		// cast below relies on that.
		Object userId = token.getAdditionalInformation().get("sub_taobao_user_id");
		if (userId == null) {
			userId = token.getAdditionalInformation().get("taobao_user_id");
		}
		// A token with neither id, or with a non-numeric one, makes Long.valueOf throw
		// NumberFormatException. A later token for the same user replaces the earlier one.
		// Example: {taobao_user_id: "42", sub_taobao_user_id: "7"} is stored under 7.
		tokens.put(Long.valueOf((String) userId), token);
	}

	/**
	 * Calls the API with the user's token. Synchronous calls have told the listener when they
	 * return; asynchronous ones tell it on a pool thread.
	 */
	public void api(TopParameters params, Long userId, final TopApiListener listener, boolean async) {
		// The callback maps each Response to exactly one listener call.
		TopApiRequest request = new TopApiRequest(this, params, userId, new Request.Callback() {
			@Override
			public void onCompleted(Response response, Object requestFlag) {
				if (response.isSuccess()) {
					// On success, only the first of the response's JSON objects is passed on.
					listener.onComplete(response.getJsons().get(0));
				} else if (response.getRequestError().getApiError() != null) {
					listener.onError(response.getRequestError().getApiError());
				} else {
					listener.onException(response.getRequestError().getException());
				}
			}
		}, null);
		if (async) {
			request.executeAsync();
		} else {
			request.execute();
		}
	}

	/**
	 * Opens the sign-in page in the browser; it answers through the callback URL. The page is
	 * opened every time, so force changes nothing here.
	 */
	public void authorize(Activity activity, boolean force) {
		// response_type=token asks for the token in the callback URI's fragment, which
		// AuthActivity parses. The callback URL is encoded so that its ':' and '/' stay inside one
		// query value, while appKey goes in as it is. state is the current time in milliseconds.
		String url = env.getAuthUrl() + "?client_id=" + appKey + "&response_type=token&redirect_uri="
				+ Uri.encode(callbackUrl) + "&state=" + System.currentTimeMillis() + "&view=wap";
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public boolean isJdyAvailable() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, and
			// that is the only test made.
			context.getPackageManager().getPackageInfo(JDY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Asks the workbench to open a chat with chatNick, the text filled in, by the platform
	 * broadcast the toolbar also uses.
	 */
	public void chat(Context context, Long userId, String chatNick, String itemId, String tradeId,
			String text, String shopId) {
		Bundle extras = new Bundle();
		// COMMAND picks the event type the receiver acts on; every extra is a String.
		extras.putString(Event.COMMAND, Event.Type.WANGWANG_CHAT.name());
		extras.putString(Event.SOURCE_APP_KEY, appKey);
		extras.putString(Event.SOURCE_CALLBACK_URL, callbackUrl);
		// String.valueOf turns a null userId into the text "null".
		extras.putString(Event.KEY_USER_ID, String.valueOf(userId));
		extras.putString(Event.KEY_CHAT_NICK, chatNick);
		extras.putString(Event.KEY_WANGWANG_CHAT_ITEM_ID, itemId);
		extras.putString(Event.KEY_WANGWANG_CHAT_TRADE_ID, tradeId);
		extras.putString(Event.KEY_WANGWANG_CHAT_TEXT, text);
		extras.putString(Event.KEY_WANGWANG_CHAT_SHOP_ID, shopId);
		// The action and the scheme-only data URI are what a receiver's filter must match.
		Intent intent = new Intent("com.taobao.top.android.broadcast.event",
				Uri.parse("tbsellerplatform://"));
		intent.putExtras(extras);
		// The broadcast goes out through the context passed in, not the client's own.
		context.sendBroadcast(intent);
	}

	/**
	 * Offers the workbench's download page, with the toolbar's dialog strings.
	 */
	public void showDownloadDialog(final Activity activity, DialogInterface.OnClickListener onCancel) {
		// ResourceIds.getString returns a resource id found by name, which is why its result goes
		// to setTitle(int) and Activity.getString(int). A null onCancel simply dismisses the
		// dialog.
		new AlertDialog.Builder(activity)
				.setTitle(ResourceIds.getString("toolbar_dialog_title"))
				.setMessage(ResourceIds.getString("toolbar_dialog_msg"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download address is itself a string resource, opened by whatever app
						// handles ACTION_VIEW.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity
								.getString(ResourceIds.getString("tollbar_qianniu_download")))));
					}
				}).setNegativeButton(android.R.string.cancel, onCancel).show();
	}
}
