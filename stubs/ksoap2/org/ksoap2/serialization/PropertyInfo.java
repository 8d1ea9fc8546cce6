// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.serialization;

/** Name, namespace, type and value of one property. */
public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public String name;

    public String namespace;

    public Object type;

    Object value;

    public Object getValue() {
        return value;
    }
}
