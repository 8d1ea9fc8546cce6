// Stand-in for the Httpzoid library (com.kodart.httpzoid), written from the app's calls: only what they use.
package com.kodart.httpzoid;

/** Passed to the handler; the app reads nothing from it. */
public class HttpResponse {
}
