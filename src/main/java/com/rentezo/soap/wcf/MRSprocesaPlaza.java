/*
 * Serializable request object with no fields, for the procesaPlaza call.
 */
package com.rentezo.soap.wcf;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Request body for "procesaPlaza": no caller gives it any value, so it has no properties and is
 * sent as an empty element.
 */
public class MRSprocesaPlaza
        extends AttributeContainer
        implements KvmSerializable {

    @Override
    public Object getProperty(int propertyIndex) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        // With a count of 0 the serializer has no index to pass to getProperty or getPropertyInfo,
        // so those can stay empty.
        return 0;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
