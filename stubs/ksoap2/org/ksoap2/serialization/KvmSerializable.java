// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.serialization;

import java.util.Hashtable;

/** An object the envelope writes as an element with one child element per property. */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    /** Fills in the name, namespace and type of property index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

    void setProperty(int index, Object value);
}
