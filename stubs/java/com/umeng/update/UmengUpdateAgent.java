// Plain stand-in for the Umeng app-update SDK (no registry serves it): the check finds no update,
// or reports "not on Wi-Fi" when only Wi-Fi is allowed; the answer goes, on the main looper,
// to the listener set by then.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static boolean onlyWifi;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean only) {
		onlyWifi = only;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/**
	 * Ignored in this stub; in the Umeng SDK, setting it to false stops a found update from
	 * opening its own dialog.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setDownloadListener(UmengDownloadListener l) {
	}

	public static void update(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		int status = onlyWifi && (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) ? 2 : 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onUpdateReturned(status, null);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
