// Stand-in for the ksoap2-android library (org.ksoap2), written from the calls in com/rentezo/soap/wcf: only what they use.
package org.ksoap2.transport;

/** HttpTransportSE to https://host:port/file; port -1 means the default port. */
public class HttpsTransportSE extends HttpTransportSE {

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + (port == -1 ? "" : ":" + port) + file, timeout);
    }
}
