package com.taobao.top.android.tool.widgets;

import android.graphics.Bitmap;

class RecentApp {

	public String appKey, callbackUri, articleCode, articleName, pluginType;
	public Bitmap logo;
	
	/**
	 * Compared against the PLUGIN_TYPE column; any other value, including null, opens the entry as
	 * a plugin.
	 */
	public static String TYPE_H5 = "0";
	public static String TYPE_PLUGIN = "1";

}
