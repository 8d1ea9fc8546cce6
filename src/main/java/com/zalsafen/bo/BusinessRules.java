/*
 * Applies the business actions to a caller-owned map of processed movimientos: sending or storing
 * it through TransmiteBO, and removing entries through RegistrosProcesadosDAO. The map passed to
 * the constructor is kept by reference, so clearing it in saveRecord empties the caller's map too.
 * Deletion needs arr_guias set first, through setArr_guias or deleteRecordMap, whose confirm
 * dialog calls deleteRecord on OK.
 */
package com.zalsafen.bo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalsafen.android.R;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.Usuario;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @categoria Clase de Logica de negocios
 * @subcategoria BusinessRules.java
 */
public class BusinessRules  {

	Context context = null;
	ArrayList<String> arr_guias = null;
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = null;
	TransmiteBO transmite = new TransmiteBO();
	Usuario usuario = null;

	public BusinessRules(Context context, Usuario usuario, HashMap<String, MovimientoCapturaDto> map_guiasProcesadas, RegistrosProcesadosDAO registrosProcesadosDAO ) {
		super();
		this.context = context;
		this.usuario = usuario;
		this.map_guiasProcesadas = map_guiasProcesadas;
		this.registrosProcesadosDAO = registrosProcesadosDAO;
	}

	public void saveRecord(String url_server)
	{
		String msg;
		// The message reads the map size before the clear below, e.g. three entries give "Se
		// transmitieron 3 al servidor ...".
		if(transmite.saveRegistros(context, url_server, map_guiasProcesadas, registrosProcesadosDAO, usuario)==false)
		{
			msg = "No existe conexion con el servidor "+ url_server + " los registros serán salvados en el dispositivo y de forma manual debera transmitirlos.";
		}
		else
		{
			msg = "Se transmitieron "+ map_guiasProcesadas.size() + " al servidor " + url_server;
		}
		// Cleared on success and on failure alike; on failure the message says the records are
		// kept on the device.
		map_guiasProcesadas.clear();
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public void saveRecordDB()
	{
		transmite.saveRegistrosDB(context,"",map_guiasProcesadas, registrosProcesadosDAO, usuario);
	}
	
	public void setArr_guias(ArrayList<String> arr_guias) {
		this.arr_guias = arr_guias;
	}
	
	/**
	 * Each entry is split on "-" and its trimmed first part is the id, e.g. "12 - Norte" gives
	 * "12"; the loop expects arr_guias to be non-null.
	 */
	public void deleteRecord()
	{
		if(registrosProcesadosDAO!= null && map_guiasProcesadas!=null)
		{
			for(int i=0;i<arr_guias.size();i++){
				String idguia = arr_guias.get(i).split("-")[0].trim();
				registrosProcesadosDAO.deleteMovimientoDelArreglo(map_guiasProcesadas, idguia);
			}
		}
		else
		{
			Toast.makeText(context, "Clase de reglas no fue inicializada de forma correcta", Toast.LENGTH_SHORT).show();
			
		}
	}
	
	public void deleteRecordMap(ArrayList<String> arr_guias)
	{
		// Stored before the dialog, so the list is replaced even when the user declines.
		this.arr_guias = arr_guias;
		new AlertDialog.Builder(context)
        .setTitle("Borrar")
        .setMessage(context.getResources().getString(R.string.msgErrorEliminarGuiaLista))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteRecord();
            }//onClick            	
        })
      
        .setNegativeButton(android.R.string.no, null).show();
	}
	
	
	
	
	
}
