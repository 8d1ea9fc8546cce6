/*
 * Shared POST helper. post() makes the request and lets errors through, while postDataServer()
 * uses it for JSON and turns any failure into null.
 */
package com.zalsafen.conexion;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Envia un JSON por POST a las paginas del servidor central.
 */
public class HttpPostJSON
{
	/**
	 * In milliseconds; used for both the connect and read timeouts.
	 */
	static final int TIEMPO_ESPERA = 30000;

	/**
	 * @return el flujo de la respuesta, o null si el servidor no responde o responde con error
	 */
	public InputStream postDataServer(String url, String json)
	{
		try
		{
			return post(url, "application/json", json);
		}
		catch (Exception e)
		{
			// Any exception, including a timeout, is logged with the URL and reported as null, so
			// callers can't tell the causes apart.
			Log.e("HttpPostJSON", "postDataServer=====>>>" + url + " " + e);
			return null;
		}
	}

	/**
	 * Envia el cuerpo (UTF-8) por POST con el tipo de contenido dado.
	 *
	 * @return el flujo de la respuesta
	 */
	static InputStream post(String url, String tipo, String cuerpo) throws IOException
	{
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		conexion.setConnectTimeout(TIEMPO_ESPERA);
		conexion.setReadTimeout(TIEMPO_ESPERA);
		conexion.setRequestMethod("POST");
		conexion.setDoOutput(true);
		// The charset is appended to the given type, giving for example "application/json;
		// charset=UTF-8".
		conexion.setRequestProperty("Content-Type", tipo + "; charset=UTF-8");

		OutputStream salida = conexion.getOutputStream();
		salida.write(cuerpo.getBytes("UTF-8"));
		// The body must be fully written before getInputStream(), which sends the request and
		// waits for the reply.
		salida.close();

		// Throws IOException for an HTTP error status such as 404 or 500; the caller must close
		// the returned stream.
		return conexion.getInputStream();
	}
}
