// Stand-in for the Httpzoid library (com.kodart.httpzoid), written from the app's calls: only what they use.
package com.kodart.httpzoid;

public class Http {

	public HttpRequest post(String url) {
		return new HttpRequest(url);
	}
}
