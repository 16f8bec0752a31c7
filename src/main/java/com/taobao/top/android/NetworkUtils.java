/*
 * Names the type of the active network through ConnectivityManager; a network is named even when
 * it is not connected, since only its presence is checked.
 */
package com.taobao.top.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * The type name of the active network, such as "WIFI" or "MOBILE", or "none" without one.
	 */
	public static String getNetworkName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}
}
