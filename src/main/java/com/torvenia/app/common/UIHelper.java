/*
 * Provides Toast shortcuts, a click listener that finishes a given activity, and an exit that
 * finishes every activity AppManager tracks and then the caller.
 */
package com.torvenia.app.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.torvenia.app.AppManager;

/**
 * 界面帮助类
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Here msg is a string resource id, not text.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 关闭该Activity的点击事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		// The listener holds a reference to the activity for as long as the view it is set on
		// keeps it.
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 退出程序：关闭所有Activity
	 */
	public static void Exit(Activity activity) {
		AppManager.getAppManager().finishAllActivity();
		activity.finish();
	}
}
