// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: bodyOut is written into the Body of the request, and the first element in the
 * Body of the reply is read into bodyIn (a SoapFault when the reply is a Fault).
 */
public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version here. */
    public static final int VER11 = 110;

    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;

    public Object bodyOut;

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("v", ENV);
        writer.setPrefix("i", XSI);
        writer.startTag(ENV, "Envelope");
        // No Header element is written, while ksoap2 writes one (empty when there are no headers).
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.flush();
    }

    /** The parser must be namespace aware. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            // The reply's Header is skipped here; ksoap2 keeps its elements in headerIn.
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
                bodyIn = parseFault(parser);
            } else {
                bodyIn = parseBody(parser);
            }
        }
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /** Reads the element the parser is on, up to its end tag. */
    protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    private SoapFault parseFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String faultstring = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("faultstring")) {
                faultstring = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return new SoapFault(faultstring);
    }

    /** Moves from a start tag to its end tag. */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
