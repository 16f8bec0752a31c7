/*
 * Keeps the message interval as text in AppContext's properties and parses it on read;
 * AppContext.onCreate must have run first, since it sets AppContext.app.
 */
package com.torvenia.app;

import com.torvenia.app.common.StringUtils;

/**
 * 应用程序配置，保存在AppContext的属性中
 */
public class AppConfig {

	/**
	 * 消息检测间隔（分钟），0表示未设置
	 */
	public static int getAcceptMessageInterval() {
		return StringUtils.toInt(AppContext.app.getProperty("conf.msginterval"));
	}

	public static void setAcceptMessageInterval(String interval) {
		AppContext.app.setProperty("conf.msginterval", interval);
	}
}
