/*
 * Holds one SOAP call's request and reply, with the date marshaller hooked in and a reflective way
 * to build a response object from one reply node.
 */
package com.rentezo.soap.wcf;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * The envelope of every call: dates go through MRSMarshalDate, and get() turns a part of the reply
 * into a response class.
 */
public class MRSExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope {

    public MRSExtendedSoapSerializationEnvelope(int version) {
        super(version);
        // Registered here so every envelope handles dates this way before any call uses it.
        new MRSMarshalDate().register(this);
    }

    /**
     * Builds destClass through its (Object, MRSExtendedSoapSerializationEnvelope) constructor, which
     * reads its fields from source.
     */
    public Object get(Object source, Class destClass) throws Exception {
        // Throws NoSuchMethodException if destClass lacks that constructor; an error thrown inside
        // the constructor comes wrapped in InvocationTargetException.
        return destClass.getConstructor(Object.class, MRSExtendedSoapSerializationEnvelope.class).newInstance(source, this);
    }
}
