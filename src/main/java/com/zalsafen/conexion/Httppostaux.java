package com.zalsafen.conexion;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Envia parametros de formulario por POST y lee la respuesta como arreglo JSON.
 */
public class Httppostaux
{
	/**
	 * @return el arreglo JSON de la respuesta, o null si falla el envio o la respuesta no es un
	 *         arreglo JSON
	 */
	public JSONArray getServerData(ArrayList<NameValuePair> params, String url)
	{
		try
		{
			StringBuilder cuerpo = new StringBuilder();
			for (NameValuePair param : params)
			{
				if (cuerpo.length() > 0)
					cuerpo.append('&');
				cuerpo.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}

			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(HttpPostJSON.TIEMPO_ESPERA);
			conexion.setReadTimeout(HttpPostJSON.TIEMPO_ESPERA);
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			OutputStream salida = conexion.getOutputStream();
			salida.write(cuerpo.toString().getBytes("UTF-8"));
			salida.close();

			StringBuilder respuesta = new StringBuilder();
			BufferedReader lector = new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8"));
			String linea;
			while ((linea = lector.readLine()) != null)
				respuesta.append(linea).append('\n');
			lector.close();

			return new JSONArray(respuesta.toString());
		}
		catch (Exception e)
		{
			Log.e("Httppostaux", "getServerData=====>>>" + url + " " + e);
			return null;
		}
	}
}
