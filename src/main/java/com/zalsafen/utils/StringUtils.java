/*
 * Static string helpers: upper casing that passes null through, base URL assembly from a host and
 * a port, random UUIDs, and list joining through the platform's TextUtils.
 */
package com.zalsafen.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class StringUtils {

	/**
	 * Convierte a mayusculas; un null se regresa como null.
	 */
	public static String convertToUpperCase(String cadena) {
		if (cadena == null){
			return null;
		}
		// toUpperCase without a Locale uses the device's default locale.
		return cadena.toUpperCase();
	}

	/**
	 * Arma la URL base "http://servidor:puerto", sin diagonal al final. Agrega "http://" cuando el
	 * servidor no trae esquema, y omite ":puerto" cuando el puerto viene vacio.
	 */
	public static String creaURL(String servidor, String puerto) {
		// servidor must not be null, because trim is called on it; puerto may be null or blank.
		String url = servidor.trim();
		if (!url.contains("://")){
			url = "http://" + url;
		}
		while (url.endsWith("/")){
			url = url.substring(0, url.length() - 1);
		}
		if (puerto != null && !puerto.trim().isEmpty()){
			url += ":" + puerto.trim();
		}
		return url;
	}

	/**
	 * Regresa un identificador unico nuevo.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Une los elementos de la lista separados por coma.
	 */
	public static String convertArrayListToString(List<String> lista) {
		return convertArrayListToString(lista, ",");
	}

	/**
	 * Une los elementos de la lista con el separador enviado.
	 */
	public static String convertArrayListToString(List<String> lista, String separador) {
		return TextUtils.join(separador, lista);
	}
}
