// Stand-in for the Httpzoid library (com.kodart.httpzoid), written from the app's calls: only what they use.
package com.kodart.httpzoid;

/** What HttpRequest.send() returns; the app ignores it, so it has no members here. */
public interface Cancellable {
}
