/*
 * Turns a string into an in-memory stream of its UTF-8 bytes. A null input throws
 * NullPointerException from getBytes.
 */
package com.torvenia.app.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InputStreamUtils {

	/**
	 * 将UTF-8字符串转换为InputStream
	 */
	public static InputStream StringTOInputStream(String in) {
		return new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8));
	}
}
