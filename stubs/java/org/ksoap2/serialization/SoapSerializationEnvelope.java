// Stands in for the ksoap2 SOAP client library (no registry serves it): the SOAP 1.1 envelope,
// written from the request SoapObject and read back into SoapObjects and SoapPrimitives.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

	public Object bodyOut;

	/** The response element, a SoapFault, or null when no reply was read. */
	public Object bodyIn;

	public boolean dotNet;

	/**
	 * The version is ignored and SOAP 1.1 is always written, where ksoap2 takes the envelope
	 * namespaces from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first child of the response element. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		return bodyIn == null ? null : ((SoapObject) bodyIn).getProperty(0);
	}

	public String write() {
		SoapObject o = (SoapObject) bodyOut;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><");
		b.append(o.name).append(" xmlns=\"").append(o.namespace).append("\">");
		for (int i = 0; i < o.names.size(); i++) {
			Object v = o.values.get(i);
			// Values go out as escaped toString text with no xsi:type, so a nested SoapObject is
			// not written as child elements as ksoap2 writes it.
			String text = v == null ? "" : v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			b.append('<').append(o.names.get(i)).append('>').append(text).append("</").append(o.names.get(i)).append('>');
		}
		return b.append("</").append(o.name).append("></soap:Body></soap:Envelope>").toString();
	}

	public void parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		for (int t = p.next(); t != XmlPullParser.END_DOCUMENT
				&& !(t == XmlPullParser.START_TAG && "Body".equals(p.getName())); t = p.next())
			;
		p.nextTag();
		boolean fault = "Fault".equals(p.getName());
		Object body = read(p);
		// Only faultstring is kept, where ksoap2 also fills faultcode, faultactor and detail.
		bodyIn = fault ? new SoapFault(((SoapObject) body).getProperty("faultstring").toString()) : body;
	}

	private static Object read(XmlPullParser p) throws XmlPullParserException, IOException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
			if (t == XmlPullParser.START_TAG)
				o.addProperty(p.getName(), read(p));
			else if (t == XmlPullParser.TEXT)
				text.append(p.getText());
		}
		return o.values.isEmpty() ? new SoapPrimitive(text.toString()) : o;
	}
}
