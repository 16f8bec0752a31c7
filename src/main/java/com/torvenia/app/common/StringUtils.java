/*
 * String helpers that accept bad input. They cover blank checks, boolean and int parsing that fall
 * back to false or 0, date formatting in three fixed patterns using the default time zone, and
 * price scaling that returns the input when it cannot parse it.
 */
package com.torvenia.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串操作工具
 */
public class StringUtils {

	public static boolean isEmpty(String input) {
		// A string made only of whitespace counts as empty.
		return input == null || input.trim().length() == 0;
	}

	public static boolean toBool(String b) {
		return Boolean.parseBoolean(b);
	}

	/**
	 * 转换为整数，null或非数字返回0
	 */
	public static int toInt(Object obj) {
		try {
			// A null obj throws NullPointerException, which is caught and mapped to 0. The same
			// happens to "12a" and to values outside the int range.
			return Integer.parseInt(obj.toString());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String toDateString(Date date) {
		// A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String toRefreshDateString(Date date) {
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	/**
	 * 报表日期，与报表行的date字段同一格式
	 */
	public static String toStatisticDateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * value除以divisor，保留两位小数；非数字原样返回
	 */
	public static String toPriceString(String value, double divisor) {
		try {
			// String.format uses the default locale, so the decimal separator may be a comma.
			// "1250" with divisor 100.0 gives "12.50", and a null value is returned as null.
			return String.format("%.2f", Double.parseDouble(value) / divisor);
		} catch (Exception e) {
			return value;
		}
	}
}
