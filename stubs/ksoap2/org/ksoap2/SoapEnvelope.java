/*
 * Stand-in for ksoap2's SoapEnvelope, which no reachable registry serves: only what the app calls.
 * It names the SOAP version that the app asks for (1.1) and the namespaces of its envelope.
 */
package org.ksoap2;

/**
 * ksoap2 stores the version and sets its namespaces from it; this stub keeps neither.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** The request's body object, set by the caller. */
	public Object bodyOut;
	/** The reply's result, set by the transport; null for a method that returns nothing. */
	public Object bodyIn;

	/** Only SOAP 1.1 is written, whatever the version. */
	public SoapEnvelope(int version) {
	}
}
