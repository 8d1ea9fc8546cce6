// Stand-in for the Httpzoid library (com.kodart.httpzoid), written from the app's calls: only what they use.
package com.kodart.httpzoid;

/** Callbacks of a request, run on the main thread; each does nothing unless overridden. */
public class ResponseHandler<T> {

	/** Status below 400. */
	public void success(T data, HttpResponse response) {
	}

	/** Status 400 or above; message is the reply body. */
	public void error(String message, HttpResponse response) {
	}

	/** No reply (connection or I/O failure). */
	public void failure(NetworkError error) {
	}

	/** After any of the three above. */
	public void complete() {
	}
}
