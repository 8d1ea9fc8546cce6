// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** Reads and writes the element text of one type; register() adds it to an envelope with addMapping. */
public interface Marshal {

    /** The parser is on the element's start tag and must be left on its end tag. */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException;

    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
