/*
 * Reads a JSON response from a stream into this object's exception-key list and isOK flag. Gson
 * builds a second instance of the same class from the stream, and its two fields are copied here.
 * If parsing throws, the stack trace is printed and both fields keep their earlier values. The
 * stream is left open for the caller.
 */
package com.zalsafen.json;

import com.google.gson.Gson;
import com.zalsafen.dto.ClaveExcepcionDto;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ClavesExcepcionJSON
{
	private List<ClaveExcepcionDto> lista_excepciones;
	private boolean isOK = false;
	
	public ClavesExcepcionJSON()
	{

	}

	public void runJSONParser(InputStream is)
	{
		if(is != null)
		{
			try
			{
				Gson gson = new Gson();
				Reader r = new InputStreamReader(is);
				// Gson matches JSON keys to the field names lista_excepciones and isOK, so
				// renaming a field changes the key it expects. An empty stream makes fromJson
				// return null, and the next line then throws inside the try.
				ClavesExcepcionJSON respuesta = gson.fromJson(r, ClavesExcepcionJSON.class);
				
				this.lista_excepciones = respuesta.getLista_excepciones();
				this.isOK = respuesta.isOK();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Never returns null: a missing list is replaced on first call by an empty one, which is then
	 * stored and shared.
	 */
	public List<ClaveExcepcionDto> getLista_excepciones()
	{
		if(this.lista_excepciones == null)
			this.lista_excepciones = new ArrayList<ClaveExcepcionDto>();
		
		return lista_excepciones;
	}

	public void setLista_excepciones(List<ClaveExcepcionDto> lista_excepciones)
	{
		this.lista_excepciones = lista_excepciones;
	}

	public boolean isOK()
	{
		return isOK;
	}

	public void setOK(boolean isOK)
	{
		this.isOK = isOK;
	}

}
