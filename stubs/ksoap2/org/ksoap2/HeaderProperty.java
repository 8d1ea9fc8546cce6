// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2;

/** An HTTP header of a SOAP call; the app only declares a list of them (never filled), so it has no members. */
public class HeaderProperty {
}
