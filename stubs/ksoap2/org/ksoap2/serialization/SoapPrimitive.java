// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.serialization;

/** An element of the reply that holds only text; toString() gives the text. */
public class SoapPrimitive {

    private final String name;

    private final String value;

    SoapPrimitive(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
