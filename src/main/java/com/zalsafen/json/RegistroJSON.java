/*
 * Parses a JSON response stream of RegistroDto entries along with an isOK flag. It also declares
 * numcliente, login, plaza and origreg, which Gson fills on the temporary instance. Only the list
 * and the flag are copied from that instance, so the four string fields keep their earlier values.
 * Unlike the other response parsers, it closes the input stream itself once parsing ends.
 */
package com.zalsafen.json;

import com.google.gson.Gson;
import com.zalsafen.dto.RegistroDto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class RegistroJSON
{
	private boolean isOK = false;
	
	/**
	 * These fields are set only through their setters; runJSONParser leaves them unchanged.
	 */
	private String numcliente = null;
	private String login = null;
	private String plaza = null;
    private String origreg = null;
	
	private List<RegistroDto> lista_regitros;
	
	public RegistroJSON()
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
		if(is != null)
		{
			try
			{
				RegistroJSON respuesta = null;
				Gson gson = new Gson();
				Reader r = new InputStreamReader(is);
				
				// An empty stream yields null here, and the next line then throws; the catch
				// prints the error and leaves the earlier state unchanged.
				respuesta = gson.fromJson(r, RegistroJSON.class);
				
				this.lista_regitros = respuesta.getLista_regitros();
				this.isOK = respuesta.isOK();
			}catch(Exception e){e.printStackTrace();}
			finally
			{
				try
				{
					// The stream is closed whether parsing succeeded or failed, so the caller must
					// not read from it afterwards. A failure to close is printed and ignored.
					is.close();
				}
				catch (IOException e)
				{e.printStackTrace();}
			}
		}
	}

	public List<RegistroDto> getLista_regitros()
	{
		// Returns null when no list has been set or parsed; there is no empty-list fallback.
		return lista_regitros;
	}

	public void setLista_regitros(List<RegistroDto> lista_regitros)
	{
		this.lista_regitros = lista_regitros;
	}

	public String getNumcliente()
	{
		return numcliente;
	}

	public void setNumcliente(String numcliente)
	{
		this.numcliente = numcliente;
	}

	public String getLogin()
	{
		return login;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}

	public String getPlaza()
	{
		return plaza;
	}

    public void setPlaza(String plaza)
    {
		this.plaza = plaza;
	}

    public String getOrigreg() {
        return origreg;
    }

    public void setOrigreg(String origreg) {
        this.origreg = origreg;
    }
}
