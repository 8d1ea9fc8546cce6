// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.serialization;

/** Superclass of SoapObject and of the generated request classes; no attribute is used. */
public class AttributeContainer {
}
