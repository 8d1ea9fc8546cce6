/*
 * Built by MRSExtendedSoapSerializationEnvelope.get() from the reply node, and fills itself as a
 * list of strings.
 */
package com.rentezo.soap.wcf;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Reply of "procesa": the text of each return element, in order. Null (nil) entries are left out.
 */
public class MRSprocesaResponse extends ArrayList<String> {

    public MRSprocesaResponse(Object clsObj, MRSExtendedSoapSerializationEnvelope __envelope) {
        // clsObj must be a SoapObject, or the cast throws ClassCastException.
        SoapObject soapObject = (SoapObject) clsObj;
        for (int i0 = 0; i0 < soapObject.getPropertyCount(); i0++) {
            PropertyInfo info = new PropertyInfo();
            soapObject.getPropertyInfo(i0, info);
            // Children with any other name are skipped; for example, return=A, return=nil,
            // other=x, return=B gives [A, B].
            if (info.getValue() != null && info.name.equals("return")) {
                add(info.getValue().toString());
            }
        }
    }
}
