/*
 * Helpers for sending stored track files over HTTP. postMultipart builds a multipart/form-data
 * body by hand from text fields and binary parts, posts it with timeouts, and reads the reply
 * through readResponse. readResponse undoes gzip, picks the charset from Content-Type, and turns
 * an error body into an IOException. gzipCopy compresses a file stream before upload, and
 * isNetworkAvailable lets callers skip sending while offline.
 */
package com.taobao.top.android.tool.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP辅助.
 */
abstract class TrackHttp {
    /**
     * True only when there is an active network and it reports being connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null) && (info.isConnected());
    }

    public static HttpURLConnection openConnection(URL url, String method, String contentType) throws IOException {
        // https连接使用系统默认的证书与主机名校验
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setDoInput(true);
        // Output is enabled only for POST, matched case-insensitively, since only a POST writes a
        // body here.
        if ("post".equalsIgnoreCase(method)) {
            conn.setDoOutput(true);
        }
        conn.setRequestProperty("Accept", "text/xml,text/javascript,text/html,application/json");
        conn.setRequestProperty("User-Agent", "TopAndroidSDK");
        conn.setRequestProperty("Content-Type", contentType);
        // Advertising gzip is why readResponse checks Content-Encoding before reading.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        return conn;
    }

    /**
     * Both timeouts are in milliseconds. The stream and connection are closed in finally even when
     * writing or reading throws.
     */
    public static String postMultipart(String url,
                                       Map<String, String> params,
                                       Map<String, byte[]> datas,
                                       String charset,
                                       int connectTimeout,
                                       int readTimeout) throws IOException {
        OutputStream out = null;
        // The boundary is the current time in milliseconds, a string of digits.
        String baseTerm = String.valueOf(System.currentTimeMillis());
        HttpURLConnection conn = null;
        try {
            String contentType = "multipart/form-data;charset=" + charset + ";boundary=" + baseTerm;
            conn = TrackHttp.openConnection(new URL(url), "POST", contentType);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            out = conn.getOutputStream();
            StringBuilder buffer = new StringBuilder();
            String term;
            byte[] head;
            byte[] content;
            // Each part is preceded by CRLF, "--", the boundary and CRLF. The same bytes are
            // reused for every part.
            term = buffer.append("\r\n").append("--").append(baseTerm).append("\r\n").toString();
            byte[] boundary = term.getBytes(charset);

            // Text parts go first and binary parts after. An empty map adds no parts.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                head = buildTextPart(entry.getKey(), entry.getValue(), charset);
                out.write(boundary);
                out.write(head);
            }
            for (Map.Entry<String, byte[]> entry : datas.entrySet()) {
                content = entry.getValue();
                // The map key serves as both the field name and the file name, and every binary
                // part is labelled as octet-stream.
                head = buildFilePart(entry.getKey(), entry.getKey(), "application/octet-stream", charset);
                out.write(boundary);
                out.write(head);
                out.write(content);
            }
            buffer.setLength(0);
            // The closing delimiter adds "--" after the boundary to mark the end of the body.
            buffer.append("\r\n").append("--").append(baseTerm).append("--").append("\r\n");
            byte[] end = buffer.toString().getBytes(charset);
            out.write(end);
            // The false argument makes any reply with an error body raise an IOException instead
            // of returning it.
            return readResponse(conn, false);
        } finally {
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * With ignoreError true, a non-empty error body is returned like a normal reply. An empty
     * error body always throws with the status code and message.
     */
    protected static String readResponse(HttpURLConnection conn, boolean ignoreError) throws IOException {
        String charset = parseCharset(conn.getContentType());
        boolean isGzip = false;
        String encoding = conn.getHeaderField("Content-Encoding");
        // Any Content-Encoding containing "gzip", in any case, wraps the stream in a gzip decoder.
        if ((encoding != null) && (encoding.toLowerCase().contains("gzip"))) {
            isGzip = true;
        }
        InputStream errorStream = conn.getErrorStream();
        String response;
        // The presence of an error stream, not the status code, decides which path is taken.
        if (errorStream == null) {
            InputStream in = conn.getInputStream();
            if (isGzip) {
                in = new GZIPInputStream(in);
            }
            response = readStream(in, charset);
        } else {
            if (isGzip) {
                errorStream = new GZIPInputStream(errorStream);
            }
            response = readStream(errorStream, charset);

            if (TextUtils.isEmpty(response)) {
                throw new IOException(conn.getResponseCode() + ":" + conn.getResponseMessage());
            }
            if (!ignoreError) {
                throw new IOException(response);
            }
        }
        return response;
    }

    private static String readStream(InputStream stream, String charset) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
            StringWriter writer = new StringWriter();
            char[] chars = new char[256];
            int count = 0;
            // Reads 256 chars at a time until read returns no more. The finally block closes the
            // stream it was given.
            while ((count = reader.read(chars)) > 0) {
                writer.write(chars, 0, count);
            }
            return writer.toString();
        } finally {
            if (null != stream) {
                stream.close();
            }
        }
    }

    /**
     * Example: "text/html; charset=GBK" splits into "text/html" and "charset=GBK", giving "GBK".
     * "charset=" with nothing after keeps "UTF-8", which is also the result for a null or empty
     * type.
     */
    private static String parseCharset(String contentType) {
        String charset = "UTF-8";
        if (!TextUtils.isEmpty(contentType)) {
            String[] params = contentType.split(";");
            for (String param : params) {
                param = param.trim();
                if (param.startsWith("charset")) {
                    String[] pair = param.split("=", 2);
                    if ((pair.length == 2) && (!TextUtils.isEmpty(pair[1]))) {
                        charset = pair[1].trim();
                    }
                    // Stops at the first parameter starting with "charset", even when its value
                    // was empty.
                    break;
                }
            }
        }
        return charset;
    }

    /**
     * Produces bytes like `Content-Disposition:form-data;name="type"`, CRLF,
     * `Content-Type:text/plain`, two CRLFs, then the value. The caller writes the boundary before
     * these bytes.
     */
    private static byte[] buildTextPart(String key, String value, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Content-Disposition:form-data;");
        sb.append("name=\"").append(key).append("\"\r\n");
        sb.append("Content-Type:text/plain").append("\r\n\r\n");
        sb.append(value);
        return sb.toString().getBytes(charset);
    }

    /**
     * Only the headers are built here; the caller writes the file bytes right after them.
     */
    private static byte[] buildFilePart(String key, String fileName, String contentType, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Content-Disposition:form-data;");
        sb.append("name=\"").append(key).append("\";");
        sb.append("filename=\"").append(fileName).append("\"\r\n");
        sb.append("Content-Type:").append(contentType).append("\r\n\r\n");
        return sb.toString().getBytes(charset);

    }
    
    /**
     * Reads the whole input into a gzip stream over out. The input is not closed here.
     */
    public static void gzipCopy(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream go = new GZIPOutputStream(out);
        final int BUFFER = 256;
        int read = 0;
        byte buffer[] = new byte[BUFFER];
        while ((read = in.read(buffer, 0, BUFFER)) != -1) {
            go.write(buffer, 0, read);
        }
        // finish writes the gzip trailer. Closing the gzip stream also closes out.
        go.finish();
        go.flush();
        go.close();
    }
}
