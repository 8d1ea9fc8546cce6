/*
 * Parses a JSON response stream into a list of MovimientoCapturaDto and an isOK flag. Gson builds
 * a temporary instance, and its values are copied here. Errors are printed and leave the earlier
 * state unchanged. The caller keeps ownership of the stream.
 */
package com.zalsafen.json;

import com.google.gson.Gson;
import com.zalsafen.dto.MovimientoCapturaDto;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class MovimientosRegistrosJSON
{
	private boolean isOK = false;

	private List<MovimientoCapturaDto> lista_regitros;

	public MovimientosRegistrosJSON()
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

	public void runJSONParser(InputStream is)
	{
		if (is != null)
		{
			try
			{
				Gson gson = new Gson();
				Reader r = new InputStreamReader(is);
				// Field names are the JSON keys: "lista_regitros" and "isOK".
				MovimientosRegistrosJSON respuesta = gson.fromJson(r, MovimientosRegistrosJSON.class);
				
				// Unlike the other response classes, nothing here replaces a missing list. A
				// response without the key leaves this field null.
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
	public List<MovimientoCapturaDto> getLista_regitros()
	{
		// May return null, either before a successful parse or when the JSON had no list, so
		// callers must check.
		return lista_regitros;
	}

	/**
	 * @param lista_regitros
	 *            the lista_regitros to set
	 */
	public void setLista_regitros(List<MovimientoCapturaDto> lista_regitros)
	{
		this.lista_regitros = lista_regitros;
	}

	
}
