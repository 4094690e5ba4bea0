/*
 * Stand-in for ksoap2's SoapSerializationEnvelope, which no reachable registry serves: only what
 * the app calls. HttpTransportSE writes bodyOut and sets bodyIn to the method's result.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** True: the method's parameters are written in its namespace, as .NET services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The method's result: a SoapObject (an element with children, or an empty one) or a SoapPrimitive. */
	public Object getResponse() {
		// ksoap2 returns bodyIn's only property here, or throws its SoapFault.
		return bodyIn;
	}
}
