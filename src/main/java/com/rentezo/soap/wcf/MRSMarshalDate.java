/*
 * Converts xsd datetime elements to and from java.util.Date for ksoap2 once registered on an
 * envelope. Reading hands the element text to MRSHelper.ConvertFromWebService, and writing formats
 * the Date with MRSHelper.getDateFormat().
 */
package com.rentezo.soap.wcf;

import java.io.IOException;
import java.util.Date;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MRSMarshalDate implements Marshal {
    public Object readInstance(XmlPullParser parser,
                               String namespace, String name,
                               PropertyInfo expected) throws IOException, XmlPullParserException {
        return MRSHelper.ConvertFromWebService(parser.nextText());
    }

    public void register(SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "datetime", Date.class, this);
    }

    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        // obj must be a Date; any other type fails the cast.
        writer.text(MRSHelper.getDateFormat().format((Date) obj));
    }
}
