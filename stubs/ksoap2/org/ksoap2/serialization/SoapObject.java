// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * An element of the reply that holds elements: each child is a property, in document order, with
 * a SoapObject, a SoapPrimitive, null (xsi:nil) or a marshalled value as its value.
 */
public class SoapObject extends AttributeContainer {

    private final String name;

    private final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    SoapObject(String name) {
        this.name = name;
    }

    void addProperty(PropertyInfo property) {
        properties.add(property);
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public boolean hasProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name))
                return true;
        }
        return false;
    }

    /** The value of the first property with this name, null when there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name))
                return property.value;
        }
        // A missing name gives null in this stub, unlike ksoap2, whose getProperty(String) throws
        // a RuntimeException.
        return null;
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo property = properties.get(index);
        info.name = property.name;
        info.namespace = property.namespace;
        info.value = property.value;
    }
}
