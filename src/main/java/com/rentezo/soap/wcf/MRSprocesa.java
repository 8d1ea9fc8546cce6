/*
 * Holds the two string lists of a procesa request and exposes them to ksoap2 as one flat property
 * sequence. Every arg0 entry comes first, then every arg1 entry, each sent as a string element
 * named after its list. The second constructor rebuilds the lists from a received SoapObject by
 * property name.
 */
package com.rentezo.soap.wcf;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MRSprocesa
        extends AttributeContainer
        implements KvmSerializable {

    //string arg0
    public ArrayList<String> arg0 = new ArrayList<String>();

    //string arg1
    public ArrayList<String> arg1 = new ArrayList<String>();

    public MRSprocesa() {
    }

    /**
     * A list is rebuilt only if the source has a property of that name. The constructor then scans
     * every property and keeps the non-null values whose name matches, so repeated arg0 elements
     * become list entries in order. A name that is absent keeps its empty list.
     */
    public MRSprocesa(Object clsObj, MRSExtendedSoapSerializationEnvelope __envelope) {
        if (clsObj != null) {
            SoapObject soapObject = (SoapObject) clsObj;
            if (soapObject.hasProperty("arg0")) {
                int size = soapObject.getPropertyCount();
                arg0 = new ArrayList<String>();
                for (int i0 = 0; i0 < size; i0++) {
                    PropertyInfo info = new PropertyInfo();
                    soapObject.getPropertyInfo(i0, info);
                    Object value = info.getValue();
                    if (value != null && info.name.equals("arg0")) {
                        arg0.add(value.toString());
                    }
                }
            }
            if (soapObject.hasProperty("arg1")) {
                int size = soapObject.getPropertyCount();
                arg1 = new ArrayList<String>();
                for (int i0 = 0; i0 < size; i0++) {
                    PropertyInfo info = new PropertyInfo();
                    soapObject.getPropertyInfo(i0, info);
                    Object value = info.getValue();
                    if (value != null && info.name.equals("arg1")) {
                        arg1.add(value.toString());
                    }
                }
            }
        }
    }

    @Override
    public Object getProperty(int propertyIndex) {
        Object value = null;
        // Index i below arg0.size() reads arg0, and the next arg1.size() indexes read arg1. With
        // two arg0 entries and one arg1 entry, index 2 returns arg1.get(0) and index 3 returns
        // null.
        if (propertyIndex >= 0 && propertyIndex < 0 + arg0.size()) {
            value = arg0.get(propertyIndex + 0);
        } else if (propertyIndex >= 0 + arg0.size() && propertyIndex < 0 + arg0.size() + arg1.size()) {
            value = arg1.get(propertyIndex - (0 + arg0.size()));
        }
        return value;
    }

    @Override
    public int getPropertyCount() {
        return 0 + arg0.size() + arg1.size();
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {

        // Both checks use <=, so at index arg0.size() both match and the second one wins,
        // labelling that index arg1; below that, only this first check matches.
        if (propertyIndex >= 0 && propertyIndex <= 0 + arg0.size()) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "arg0";
            info.namespace = "";
        }

        // The parameter named arg1 hides the field, so the list is reached as this.arg1.
        if (propertyIndex >= 0 + arg0.size() && propertyIndex <= 0 + arg0.size() + this.arg1.size()) {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "arg1";
            info.namespace = "";
        }

    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
}
