/*
 * Its constructor matches the one MRSExtendedSoapSerializationEnvelope.get() looks up by
 * reflection.
 */
package com.rentezo.soap.wcf;

/**
 * Reply of "procesaPlaza". No caller reads anything from it, so it keeps nothing of the reply.
 */
public class MRSprocesaPlazaResponse {

    public MRSprocesaPlazaResponse(Object clsObj, MRSExtendedSoapSerializationEnvelope __envelope) {
    }
}
