/*
 * Builds a form-encoded body from name/value pairs, sends it through HttpPostJSON.post, and parses
 * the whole reply as one JSON array.
 */
package com.zalsafen.conexion;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
				// Pairs are joined with '&', so a=1 and b="x y&z" give a=1&b=x+y%26z; an empty
				// list sends an empty body.
				if (cuerpo.length() > 0)
					cuerpo.append('&');
				cuerpo.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}

			InputStream flujo = HttpPostJSON.post(url, "application/x-www-form-urlencoded", cuerpo.toString());
			StringBuilder respuesta = new StringBuilder();
			BufferedReader lector = new BufferedReader(new InputStreamReader(flujo, "UTF-8"));
			String linea;
			// Lines are rejoined with '\n', which JSON parsing treats as whitespace.
			while ((linea = lector.readLine()) != null)
				respuesta.append(linea).append('\n');
			lector.close();

			// A reply that is a JSON object, or not JSON at all, throws JSONException, which the
			// catch turns into null.
			return new JSONArray(respuesta.toString());
		}
		catch (Exception e)
		{
			Log.e("Httppostaux", "getServerData=====>>>" + url + " " + e);
			return null;
		}
	}
}
