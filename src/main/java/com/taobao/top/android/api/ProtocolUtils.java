/*
 * Builds the parameter map every platform call sends. Both generateApiParams variants first
 * collect the call's own parameters. sign then adds app key, session, timestamp, format, version
 * and sign method, and appends an MD5 signature over all of them. getProtocolParams separately
 * gives the client headers.
 */
package com.taobao.top.android.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.auth.AccessToken;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The signed parameters and the client headers of platform calls.
 */
public class ProtocolUtils {

	public static Map<String, String> generateApiParams(TopParameters topParameters,
			AccessToken accessToken, TopAndroidClient client) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", topParameters.getMethod());
		// TextUtils.join gives "a,b" for fields [a, b], and an empty string when there are none,
		// which sign then drops.
		params.put("fields", TextUtils.join(",", topParameters.getFields()));
		if (topParameters.getParams() != null) {
			// Own parameters go in after method and fields, so a "method" entry here replaces the
			// method.
			params.putAll(topParameters.getParams());
		}
		return sign(params, client.getAppKey(), client.getAppSecret(), accessToken);
	}

	public static Map<String, String> generateApiParams(String ql, String appKey,
			String appSecret, AccessToken accessToken) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TopTqlRequest.TQL_QL, ql);
		params.put(TopTqlRequest.TQL_SEPERATOR, TopTqlRequest.DEFAULT_SEPERATOR);
		return sign(params, appKey, appSecret, accessToken);
	}

	/**
	 * Adds the protocol parameters and sign = uppercase hex MD5 of secret + key1value1key2value2...
	 * (sorted by key) + secret. Empty values are left out of both the request and the sign.
	 */
	private static Map<String, String> sign(Map<String, String> own, String appKey,
			String appSecret, AccessToken accessToken) throws IOException {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("app_key", appKey);
		if (accessToken != null) {
			params.put("session", accessToken.getValue());
		}
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		params.put("format", "json");
		params.put("v", "2.0");
		params.put("sign_method", "md5");
		// Own parameters are added last, so one that shares a protocol parameter's name, such as
		// format or v, overrides it and is signed with the new value.
		params.putAll(own);
		StringBuilder text = new StringBuilder(appSecret);
		// The loop walks a copy, because removing from the map being iterated would throw
		// ConcurrentModificationException; a TreeMap keeps the keys in String order. Example:
		// secret S with a=1, b empty and c=3 signs "Sa1c3S", and b is not sent.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (TextUtils.isEmpty(entry.getValue())) {
				params.remove(entry.getKey());
			} else {
				text.append(entry.getKey()).append(entry.getValue());
			}
		}
		text.append(appSecret);
		try {
			// getBytes("UTF-8") can throw UnsupportedEncodingException, which is an IOException,
			// so the method declares IOException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			StringBuilder sign = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes a negative byte print as two hex digits: -1 becomes 255,
				// written FF.
				sign.append(String.format("%02X", b & 0xff));
			}
			params.put("sign", sign.toString());
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so that callers handle a single exception type.
			throw new IOException(e);
		}
		return params;
	}

	/**
	 * client-sysName, client-sysVersion and client-version (the app's version name).
	 */
	public static Map<String, String> getProtocolParams(Context context, TopAndroidClient client) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("client-sysName", "android");
		headers.put("client-sysVersion", Build.VERSION.RELEASE);
		String version = "";
		try {
			// A failed lookup leaves version as the empty string set above.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		headers.put("client-version", version);
		return headers;
	}
}
