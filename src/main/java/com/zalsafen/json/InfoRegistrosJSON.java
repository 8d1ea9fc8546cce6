/*
 * Turns a JSON response stream into a list of InfoRegistroDto plus an isOK flag. Gson parses the
 * stream into a separate instance of this class, and that instance's values are copied onto this
 * one. On a parse error the exception is printed and the earlier state is kept. The stream is not
 * closed here.
 */
package com.zalsafen.json;

import com.google.gson.Gson;
import com.zalsafen.dto.InfoRegistroDto;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class InfoRegistrosJSON
{
	private boolean isOK = false;

	private List<InfoRegistroDto> lista_regitros;

	public InfoRegistrosJSON()
	{

	}

	/**
	 * @return the isOK
	 */
	public boolean isOK()
	{
		return isOK;
	}

	/**
	 * @param isOK
	 *            the isOK to set
	 */
	public void setOK(boolean isOK)
	{
		this.isOK = isOK;
	}

	public void runJSONParser(InputStream is)
	{
		if (is != null)
		{
			try
			{
				Gson gson = new Gson();
				Reader r = new InputStreamReader(is);
				// Gson fills fields by name, so the JSON must use the key "lista_regitros",
				// spelled as the field is. Keys that are absent leave isOK false and the list
				// null.
				InfoRegistrosJSON respuesta = gson.fromJson(r, InfoRegistrosJSON.class);
				
				// The getter on respuesta already turns a missing list into an empty one, so after
				// a successful parse this field is never null.
				this.lista_regitros = respuesta.getLista_regitros();
				this.isOK = respuesta.isOK();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @return the lista_regitros
	 */
	public List<InfoRegistroDto> getLista_regitros()
	{
		// Creates and stores an empty list on first access when none is set, so callers can
		// iterate without a null check.
		if(this.lista_regitros == null)
			this.lista_regitros = new ArrayList<InfoRegistroDto>();
		
		return lista_regitros;
	}

	/**
	 * @param lista_regitros
	 *            the lista_regitros to set
	 */
	public void setLista_regitros(List<InfoRegistroDto> lista_regitros)
	{
		this.lista_regitros = lista_regitros;
	}

}
