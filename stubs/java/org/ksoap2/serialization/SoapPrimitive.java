// Stands in for the ksoap2 SOAP client library (no registry serves it): an element's text value.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String text;

	/**
	 * Keeps only the text, where ksoap2 also keeps a namespace and name.
	 */
	SoapPrimitive(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
