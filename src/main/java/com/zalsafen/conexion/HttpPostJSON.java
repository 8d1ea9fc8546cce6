package com.zalsafen.conexion;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Envia un JSON por POST a las paginas del servidor central.
 */
public class HttpPostJSON
{
	static final int TIEMPO_ESPERA = 30000;

	/**
	 * @return el flujo de la respuesta, o null si el servidor no responde o responde con error
	 */
	public InputStream postDataServer(String url, String json)
	{
		try
		{
			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(TIEMPO_ESPERA);
			conexion.setReadTimeout(TIEMPO_ESPERA);
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

			OutputStream salida = conexion.getOutputStream();
			salida.write(json.getBytes("UTF-8"));
			salida.close();

			return conexion.getInputStream();
		}
		catch (Exception e)
		{
			Log.e("HttpPostJSON", "postDataServer=====>>>" + url + " " + e);
			return null;
		}
	}
}
