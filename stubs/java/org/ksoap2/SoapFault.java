// Stands in for the ksoap2 SOAP client library (no registry serves it): a SOAP fault from the service.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
