// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes bodyOut, a KvmSerializable, as the element its class is mapped to, with one child element
 * per property (a list property gives one element per entry). A null value is written as
 * xsi:nil, a value whose class has a Marshal through the Marshal, any other through toString().
 * Reads the reply body into SoapObject/SoapPrimitive trees; an element whose xsi:type is mapped
 * to a Marshal is read through it.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public String xsd = "http://www.w3.org/2001/XMLSchema";

    private final Hashtable<Class, String[]> classToQName = new Hashtable<Class, String[]>();

    private final Hashtable<Class, Marshal> classToMarshal = new Hashtable<Class, Marshal>();

    private final Hashtable<String, Marshal> qNameToMarshal = new Hashtable<String, Marshal>();

    /** VER11 is the only version, so it changes nothing. */
    public SoapSerializationEnvelope(int version) {
    }

    /** Objects of clazz are written as the element name in namespace. */
    public void addMapping(String namespace, String name, Class clazz) {
        classToQName.put(clazz, new String[] {namespace, name});
    }

    /** Values of clazz, and elements of xsi:type name in namespace, go through marshal. */
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        classToMarshal.put(clazz, marshal);
        qNameToMarshal.put(namespace + ":" + name, marshal);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        String[] qName = classToQName.get(bodyOut.getClass());
        writer.startTag(qName[0], qName[1]);
        KvmSerializable object = (KvmSerializable) bodyOut;
        Hashtable properties = new Hashtable();
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, properties, info);
            Object value = object.getProperty(i);
            writer.startTag(info.namespace, info.name);
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else if (classToMarshal.containsKey(value.getClass())) {
                classToMarshal.get(value.getClass()).writeInstance(writer, value);
            } else {
                writer.text(value.toString());
            }
            writer.endTag(info.namespace, info.name);
        }
        writer.endTag(qName[0], qName[1]);
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return read(parser, new SoapObject(parser.getName()));
    }

    /**
     * Reads the element the parser is on into object, or, when object is null, into a new
     * SoapObject if it has child elements, a SoapPrimitive if not.
     */
    private Object read(XmlPullParser parser, SoapObject object) throws IOException, XmlPullParserException {
        String name = parser.getName();
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            parser.nextText();
            return null;
        }
        String type = parser.getAttributeValue(XSI, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String namespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
            Marshal marshal = qNameToMarshal.get(namespace + ":" + type.substring(colon + 1));
            if (marshal != null)
                return marshal.readInstance(parser, parser.getNamespace(), name, null);
        }
        // Only a Marshal changes how an element is read here. ksoap2 also fills a new instance of
        // a class mapped with the three-argument addMapping, and it resolves href/id references.
        // This stub builds SoapObject and SoapPrimitive trees and ignores both.
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(name);
                PropertyInfo property = new PropertyInfo();
                property.name = parser.getName();
                property.namespace = parser.getNamespace();
                property.value = read(parser, null);
                object.addProperty(property);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return object != null ? object : new SoapPrimitive(name, text.toString());
    }
}
