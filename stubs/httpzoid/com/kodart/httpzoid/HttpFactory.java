// Stand-in for the Httpzoid library (com.kodart.httpzoid), written from the app's calls: only what they use.
package com.kodart.httpzoid;

import android.content.Context;

public class HttpFactory {

	public static Http create(Context context) {
		return new Http();
	}
}
