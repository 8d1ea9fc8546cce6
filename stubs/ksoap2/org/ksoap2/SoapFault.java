// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2;

/** A SOAP Fault read from a reply. */
public class SoapFault extends Exception {

    public String faultstring;

    /**
     * In ksoap2, SoapFault extends IOException, so a catch of IOException catches it there; here
     * it extends Exception, and no catch of IOException does.
     */
    public SoapFault(String faultstring) {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
