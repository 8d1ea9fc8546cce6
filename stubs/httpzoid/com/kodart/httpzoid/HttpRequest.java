// Stand-in for the Httpzoid library (com.kodart.httpzoid), written from the app's calls: only what they use.
package com.kodart.httpzoid;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A POST of data as JSON (Gson). send() runs it on its own thread and hands the outcome to the
 * handler on the main thread.
 */
public class HttpRequest {

	private final String url;
	private Object data;
	private ResponseHandler handler;

	HttpRequest(String url) {
		this.url = url;
	}

	public HttpRequest data(Object data) {
		this.data = data;
		return this;
	}

	public HttpRequest handler(ResponseHandler handler) {
		this.handler = handler;
		return this;
	}

	public Cancellable send() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Runnable outcome;
				try {
					outcome = post();
				} catch (final IOException e) {
					outcome = new Runnable() {
						public void run() {
							handler.failure(new NetworkError(e));
						}
					};
				}
				final Runnable result = outcome;
				main.post(new Runnable() {
					public void run() {
						result.run();
						handler.complete();
					}
				});
			}
		}).start();
		return new Cancellable() {
		};
	}

	/** Sends the request; returns the handler call for the reply. */
	private Runnable post() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(new Gson().toJson(data).getBytes("UTF-8"));
			out.close();
			final HttpResponse response = new HttpResponse();
			if (connection.getResponseCode() < 400) {
				return new Runnable() {
					public void run() {
						// The reply body is never read here, so success always gets null data,
						// unlike Httpzoid, which parses the reply into the handler's type.
						handler.success(null, response);
					}
				};
			}
			final String body = read(connection.getErrorStream());
			return new Runnable() {
				public void run() {
					handler.error(body, response);
				}
			};
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; )
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
