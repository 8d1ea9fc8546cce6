// Stand-in for the Httpzoid library (com.kodart.httpzoid), written from the app's calls: only what they use.
package com.kodart.httpzoid;

/** The exception that kept a request from getting any reply. */
public class NetworkError {

	private final Exception exception;

	NetworkError(Exception exception) {
		this.exception = exception;
	}

	@Override
	public String toString() {
		return exception.toString();
	}
}
