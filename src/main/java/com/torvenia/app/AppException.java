/*
 * Wraps a cause; the private constructor leaves xml as the only way to make one.
 */
package com.torvenia.app;

/**
 * 应用程序异常
 */
public class AppException extends Exception {

	private AppException(Exception e) {
		super(e);
	}

	/**
	 * XML解析异常
	 */
	public static AppException xml(Exception e) {
		return new AppException(e);
	}
}
