/*
 * Sends requests through HttpURLConnection. open sets the method, timeouts and headers. doGet puts
 * the query on the URL, and doPost writes a form or multipart body. Both end in read, which drains
 * the reply and always disconnects. buildQuery serves both the query string and the form body.
 */
package com.taobao.top.android.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls over HttpURLConnection. Both return the reply body as text and throw
 * IOException on a network failure or an HTTP error status.
 */
public class WebUtils {

	/**
	 * doPost always uses this charset; only doGet takes one from the caller.
	 */
	private static final String CHARSET = "UTF-8";

	public static String doGet(String url, Map<String, String> params,
			Map<String, String> headers, String charset, int connectTimeout,
			int readTimeout) throws IOException {
		String query = buildQuery(params, charset);
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return read(open(url, "GET", headers, connectTimeout, readTimeout), charset);
	}

	/**
	 * Form-encoded, or multipart/form-data when there are attachments.
	 */
	public static String doPost(String url, Map<String, String> params,
			Map<String, String> headers, Map<String, FileItem> attachments,
			int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = open(url, "POST", headers, connectTimeout, readTimeout);
		// getOutputStream throws ProtocolException unless output is enabled first.
		conn.setDoOutput(true);
		byte[] body;
		if (attachments == null || attachments.isEmpty()) {
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=" + CHARSET);
			body = buildQuery(params, CHARSET).getBytes(CHARSET);
		} else {
			// The time in milliseconds serves as the boundary text. Each part is framed as
			// --boundary, headers, a blank line, the value and CRLF, and the body ends with
			// --boundary--.
			String boundary = String.valueOf(System.currentTimeMillis());
			conn.setRequestProperty("Content-Type", "multipart/form-data;charset="
					+ CHARSET + ";boundary=" + boundary);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Parameter values are written as raw UTF-8, not URL-encoded as in the form
					// branch.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n")
							.getBytes(CHARSET));
				}
			}
			for (Map.Entry<String, FileItem> entry : attachments.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"; filename=\"" + entry.getValue().getFileName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				out.write(entry.getValue().getContent());
				out.write("\r\n".getBytes(CHARSET));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			body = out.toByteArray();
		}
		// Request properties can no longer change once the output stream is obtained, so the
		// Content-Type is set and the whole body built in memory beforehand.
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		return read(conn, CHARSET);
	}

	private static HttpURLConnection open(String url, String method,
			Map<String, String> headers, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return conn;
	}

	private static String read(HttpURLConnection conn, String charset) throws IOException {
		try {
			// For an HTTP error status, getInputStream throws an IOException, so no error body is
			// read.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoding waits until every byte has arrived, so a multibyte character split across
			// 4096-byte reads stays intact.
			return new String(out.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}

	private static String buildQuery(Map<String, String> params, String charset)
			throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Keys and values are form-encoded, so a space becomes +. Entries follow the map's
				// iteration order, and a null value makes URLEncoder throw.
				query.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		}
		return query.toString();
	}
}
