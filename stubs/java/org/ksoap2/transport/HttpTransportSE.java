// Stands in for the ksoap2 SOAP client library (no registry serves it): posts the envelope
// over HttpURLConnection (SOAP 1.1) and reads the reply into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		// No connect or read timeout is set here, unlike ksoap2, which gives its transport a
		// default timeout.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream out = c.getOutputStream()) {
				out.write(envelope.write().getBytes("UTF-8"));
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				envelope.parse(in);
			}
		} finally {
			c.disconnect();
		}
	}
}
