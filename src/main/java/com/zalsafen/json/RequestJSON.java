/*
 * Serves as the outgoing request body, built through setters for the sync type and the
 * credentials, and also as the reader of the reply: runJSONParser parses a second instance with
 * Gson and copies its result into this one.
 */
package com.zalsafen.json;

import com.google.gson.Gson;
import com.zalsafen.dto.Usuario;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Peticion de sincronizacion (tipoSincronizacion) o de pre-registro (login, password) y su
 * respuesta (isOK y el usuario).
 */
public class RequestJSON
{
	/**
	 * Stays false until a parsed reply sets it, so a failed or skipped parse reads as not OK.
	 */
	private boolean isOK = false;

	private String tipoSincronizacion = null;
	private String login = null;
	private String password = null;

	private Usuario usuario = null;

	public RequestJSON()
	{

	}

	public boolean isOK()
	{
		return isOK;
	}

	public void setOK(boolean isOK)
	{
		this.isOK = isOK;
	}

	/**
	 * Solo se copian isOK y usuario de la respuesta. Con un stream null o un error se conservan los
	 * valores actuales. El stream lo cierra quien lo envia.
	 */
	public void runJSONParser(InputStream is)
	{
		if(is != null)
		{
			try
			{
				Gson gson = new Gson();
				Reader r = new InputStreamReader(is);
				// Gson fills fields by name through reflection, so the reply's isOK and usuario
				// keys land in the private fields of the same names, and no setter is called.
				RequestJSON respuesta = gson.fromJson(r, RequestJSON.class);

				// Only these two values are taken from the reply, so the request values set
				// earlier stay on this object.
				this.usuario = respuesta.getUsuario();
				this.isOK = respuesta.isOK();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public Usuario getUsuario()
	{
		return usuario;
	}

	public void setTipoSincronizacion(String tipoSincronizacion)
	{
		this.tipoSincronizacion = tipoSincronizacion;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
