/*
 * Shows the start layout, asks the TOP client registered under the app key to authorize, and then
 * finishes at once, so this screen never stays open while the answer arrives.
 */
package com.torvenia.app;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.top.android.TopAndroidClient;

/**
 * 启动界面：请求平台授权，授权结果由LoginProc接收
 */
public class AppStart extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY").authorize(this, false);
		finish();
	}
}
