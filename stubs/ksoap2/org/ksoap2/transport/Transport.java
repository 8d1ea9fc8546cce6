// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.transport;

import java.io.IOException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/** Sends a SOAP envelope and reads the reply into it (envelope.bodyIn). */
public abstract class Transport {

    /** When set, call() keeps the request and the reply as text in requestDump and responseDump. */
    public boolean debug;

    public String requestDump;

    public String responseDump;

    /**
     * Sends envelope.bodyOut with the SOAPAction soapAction, and
     * reads the reply into envelope.bodyIn. No caller sets headers (always null) or reads the result (null).
     */
    public abstract List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException, XmlPullParserException;
}
