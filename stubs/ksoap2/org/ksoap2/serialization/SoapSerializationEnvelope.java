/*
 * A small replacement for ksoap2 (no registry here serves it): the envelope WebServieUtil fills
 * and reads the result from.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** One result element: its value; several: a Vector of them ("[a, b]"); none: null. */
	public Object getResponse() {
		if (bodyIn == null || bodyIn.isEmpty())
			return null;
		return bodyIn.size() == 1 ? bodyIn.get(0) : bodyIn;
	}
}
