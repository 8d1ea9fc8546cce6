package com.zalsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.MovimientoDto;
import com.zalsafen.dto.MovimientoTransmision;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.JSONUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clase que maneja los registros procesados almacenados localmente
 */
public class RegistrosProcesadosDAO {
	Context context=null;
	RegistrosProcesadosSQLiteHelper dbHelper=null;
	SQLiteDatabase db=null;
	
	/**
	 * La clase recibe el contexto de la clase que la invoca
	 */
	public RegistrosProcesadosDAO(Context context){
		// Uses its own database file, DBSCM_REGPROC, separate from the options and summary
		// databases.
		this.dbHelper = new RegistrosProcesadosSQLiteHelper(context,"DBSCM_REGPROC",null,2);
		this.context = context;
		db = dbHelper.getWritableDatabase();
	}//Termina constructor
	
	
	/**
	 * Cierra conexciones
	 */
	public void closeConexion() {
		if (dbHelper!=null){
			dbHelper.close();
			dbHelper=null;
		}
		if (db!=null){
			db.close();
			db = null;
		}
		
	}//Cierra conexion abierta por la clase
	
	
	/**
	 * invoca al metodo insert del SQLITE para agregar el registro a insertar con el mapa tipo JSON
	 * @param usuario
	 * @param movimiento
	 */
	public void insert(Usuario usuario,MovimientoTransmision movimiento) {
		try{
			
				//Serializa el movimiento a JSON
				String json = JSONUtils.json(movimiento);
				
				ContentValues contentValues = new ContentValues();
				// fechaproceso is the device's local time down to seconds. In this fixed-width
				// format, text order equals time order.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				
				contentValues.put("entidad", usuario.getEntidad());
				contentValues.put("organizacion", usuario.getOrganizacion());
				contentValues.put("login", usuario.getLogin());
				
				contentValues.put("registro", json);
				contentValues.put("login", usuario.getLogin());
				contentValues.put("guia", movimiento.getIdguia());
				contentValues.put("istransmitido", false);
				contentValues.put("fechaproceso", dateFormat.format(date));
				
				if (db!=null){
					db.insert("RegistrosProcesados", null, contentValues);
				}
		}catch(Exception e){
			Toast.makeText(context, "Error al insertar regisro "+movimiento.getIdguia()+" en tabla local ["+e.getMessage()+"]", Toast.LENGTH_LONG).show();
		}
}//Cierra metodo de insert
	
	/**
	 * invoca al metodo insert del SQLITE para agregar el registro a insertar con el mapa tipo JSON
	 * @param usuario
	 * @param movimiento
	 */
	public void insert(Usuario usuario,MovimientoDto movimiento) {
		try{
			
				//Serializa el movimiento a JSON
				String json = JSONUtils.json(movimiento);
				
				ContentValues contentValues = new ContentValues();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				
				String guia = "";
				
				guia += (movimiento.getTipoMovimiento()==null ? "" : movimiento.getTipoMovimiento())+"-";
				guia += (movimiento.getIdguia()==null ? "" : movimiento.getIdguia())+"-";
				guia += (movimiento.getCveLog()==null ? "" : movimiento.getCveLog())+"-";
				
				contentValues.put("entidad", usuario.getEntidad());
				contentValues.put("organizacion", usuario.getOrganizacion());
				contentValues.put("login", usuario.getLogin());
				
				contentValues.put("registro", json);
				contentValues.put("login", usuario.getLogin());
				contentValues.put("guia", movimiento.getIdguia());
				contentValues.put("istransmitido", false);
				contentValues.put("fechaproceso", dateFormat.format(date));
				
				if (db!=null){
					db.insert("RegistrosProcesados", null, contentValues);
				}
		}catch(Exception e){
			Toast.makeText(context, "Error al insertar regisro "+movimiento.getIdguia()+" en tabla local ["+e.getMessage()+"]", Toast.LENGTH_LONG).show();
		}
}//Cierra metodo de insert
	
	/**
	 * invoca al metodo insert del SQLITE para agregar el registro a insertar con el mapa tipo JSON
	 * @param usuario
	 * @param movimiento
	 */
	public void insert(Usuario usuario,MovimientoCapturaDto movimiento) {
		// Only movements without an Omovimiento are stored. Otherwise the call does nothing.
		if (movimiento.getOmovimiento()==null){
				try{
					
						//Serializa el movimiento a JSON
						String json = JSONUtils.json(movimiento);
						
						ContentValues contentValues = new ContentValues();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date();
						
						// The guia key is tipo, numGuia and cveLog, each followed by a dash, with
						// null parts left empty. For example, tipo "E", guia "123" and a null
						// cveLog give "E-123--".
						String guia = "";
						
						guia += (movimiento.getTipoMovimiento()==null ? "" : movimiento.getTipoMovimiento())+"-";
						guia += (movimiento.getNumGuia()==null ? "" : movimiento.getNumGuia())+"-";
						guia += (movimiento.getCveLog()==null ? "" : movimiento.getCveLog())+"-";
						
						contentValues.put("entidad", usuario.getEntidad());
						contentValues.put("organizacion", usuario.getOrganizacion());
						contentValues.put("login", usuario.getLogin());
						
						contentValues.put("registro", json);
						contentValues.put("login", usuario.getLogin());
						contentValues.put("guia", guia);
						// Keeps the flag already on the DTO, which the map overload sets just
						// before calling this.
						contentValues.put("istransmitido", movimiento.getTransmnitido());
						contentValues.put("fechaproceso", dateFormat.format(date));
						
						if (db!=null){
							db.insert("RegistrosProcesados", null, contentValues);
						}
				}catch(Exception e){
					Toast.makeText(context, "Error al insertar regisro "+movimiento.getNumGuia()+" en tabla local ["+e.getMessage()+"]", Toast.LENGTH_LONG).show();
				}
		}
}//Cierra metodo de insert
	
	/**
	 * Inserta todos los registros de la informacion capturada 
	 * @param map_guiasProcesadas
	 * @param usuario
	 * @param isTransmitido
	 */
	public void insert(HashMap<String,MovimientoCapturaDto> map_guiasProcesadas,Usuario usuario,boolean isTransmitido){
		// The flag is set on each DTO itself, so the caller's map objects are changed as well. The
		// map keys are not used.
		Iterator<Map.Entry<String, MovimientoCapturaDto>> entreSet = map_guiasProcesadas.entrySet().iterator();
		MovimientoCapturaDto movimientoAux = null;
		while (entreSet.hasNext()){
			movimientoAux = entreSet.next().getValue();
			movimientoAux.setTransmnitido(isTransmitido);
			insert(usuario,movimientoAux);
		}
	}//Cierra metodo de insert
	
	
	/**
	 * Actualiza los registros a tronsmitidos
	 * @param map_guiasProcesadas
	 * @param isTransmitido
	 */
	public void updateTransmitido(HashMap<String,MovimientoCapturaDto> map_guiasProcesadas,boolean isTransmitido){
		Iterator<Map.Entry<String, MovimientoCapturaDto>> entreSet = map_guiasProcesadas.entrySet().iterator();
		MovimientoCapturaDto movimientoAux = null;
		while (entreSet.hasNext()){
			movimientoAux = entreSet.next().getValue();
			movimientoAux.setTransmnitido(isTransmitido);
			// Each row is found by the DTO's getNumGuia compared against the guia column, not by
			// the map key.
			updateTransmitido(movimientoAux.getNumGuia(),isTransmitido);
		}
	}//Cierra metodo updateTransmitido
	
	
	/**
	 * Actualiza el flag de transmitido 
	 */
	public void updateTransmitido(String guia,boolean isTransmitido){
		// The flag is stored as 0 or 1, the values the pending filters (istransmitido=0) and
		// purges (istransmitido=1) test for.
		int transmitido = 0;
		try{
				if (isTransmitido){
					transmitido = 1;
				}
				
				String sql = "UPDATE RegistrosProcesados  SET  " +
											"istransmitido="+transmitido+" " +
											"WHERE guia=?";
			
				if (db!=null){
					// Every row with that guia is updated, not only one.
					db.execSQL(sql, new Object[] {String.valueOf(guia)});
				}
		}catch(Exception e){
			Toast.makeText(context, "Error en updateTransmitido "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}//Termina metodo updateTransmitido
	
	/**
	 * Actualiza el flag de transmitido del registro con el rowid enviado
	 * @param rowid
	 * @param isTransmitido
	 */
	public void updateTransmitido(long rowid,boolean isTransmitido){
		int transmitido = 0;
		
		if (isTransmitido){
			transmitido = 1;
		}
		
		// setTransactionSuccessful runs in finally, so the transaction is always committed and
		// never rolled back.
		db.beginTransaction();
		try{
			String sql = "UPDATE RegistrosProcesados  SET  " +
											"istransmitido="+transmitido+" " +
											"WHERE rowid="+rowid;
			if (db!=null){
				db.execSQL(sql);
			}
		}catch(Exception e){
			Toast.makeText(context, "Error en updateTransmitido "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}//Termina metodo update updateTransmitido
	
	
	/**
	 * Actualiza el campo para marcar como lote de registros los contenidos a transmitir 
	 * @param llave
	 */
	public void updateMarcaRegistros(String llave){
		try{
		// Puts every unmarked row (empty or NULL key) into batch llave. Rows already carrying a
		// key keep it, so a row belongs to at most one batch.
		String sql = "UPDATE RegistrosProcesados  SET  " +
									"llavetransmision=? " +
									"WHERE llavetransmision='' OR llavetransmision IS NULL";
		if (db!=null){
			db.execSQL(sql, new Object[] {String.valueOf(llave)});
		}
		}catch(Exception e){
			Toast.makeText(context, "Error en updateMarcaRegistros "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}//Cierra metodo updateMarcaRegistros
	
	
	/**
	 * Limpia la llave de los registros marcados con la llave enviada
	 * @param llave
	 */
	public void updateRollBackLlave(String llave){
		db.beginTransaction();
		try{
			// Reverses updateMarcaRegistros for one batch. Once the key is NULL again, the next
			// marking call picks those rows up.
			String sql = "UPDATE RegistrosProcesados  SET  " +
										"llavetransmision=NULL " +
										"WHERE llavetransmision=?";
			if (db!=null){
				db.execSQL(sql, new Object[] {String.valueOf(llave)});
			}
		}catch(Exception e){
			Toast.makeText(context, "Error en updateRollBackLlave "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}//Cierra metodo updateRollBackLlave
	
	
	/**
	 * Borra todos los registros dependendiendo si fueron transmitidos o no
	 */
	public void depuraRegistrosTransmitidos(boolean depuraTransmitidos){
		db.beginTransaction();
		try{
			// With false, every row is deleted whatever its flag. With true, only transmitted rows
			// go.
			String sql = "DELETE FROM RegistrosProcesados ";
			if (depuraTransmitidos){
				sql+=" WHERE istransmitido=1";
			}
			if (db!=null){
				db.execSQL(sql);
			}
		}catch(Exception e){
			Toast.makeText(context, "Error en depuraRegistrosTransmitidos "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}//Cierra metodo depuraRegistrosTransmitidos
	
	/**
	 * Retorna los registros procesados deserializados para su transmision
	 * @param onlyPendientes
	 * @return
	 */
	public List<MovimientoTransmision> getRegistrosRetransmision(boolean onlyPendientes){
		List<MovimientoTransmision> arr = new ArrayList<MovimientoTransmision>();
		
		// rowid is selected so each result can later be passed to updateTransmitido(long,
		// boolean).
		String sql = "SELECT rowid,registro FROM RegistrosProcesados ";
		
		if (onlyPendientes){
			sql+= " WHERE istransmitido=0";
		}
		
		ObjectMapper mapper = new ObjectMapper();
		
		Cursor c = db.rawQuery(sql, null);
		if (c!=null){
			c.moveToFirst();
			do{
				// Rows whose registro is blank, or whose JSON does not parse as
				// MovimientoTransmision, are skipped without any message.
				try{
					String json = c.getString(c.getColumnIndex("registro"));
					if (json!=null && !json.trim().isEmpty()){
						MovimientoTransmision movimiento = mapper.readValue(json, MovimientoTransmision.class);
						if (movimiento!=null){
							movimiento.setRowid(c.getLong(c.getColumnIndex("rowid")));
							arr.add(movimiento);
						}
					}
				}catch(Exception e){
					
				}
			}while(c.moveToNext());
			c.close();
		}
		
		return arr;
	}//Retorna un arreglo con todos los registros a procesar
	
	
	/**
	 * Lee todos los registros de operaciones procesadas
	 * @return
	 */
	public List<MovimientoCapturaDto> getAllRegistros(boolean onlyPendientes){
		String[] campos = new String[] {"registro","fechaproceso","guia"};
		Cursor c=null;
		List<MovimientoCapturaDto> arr = new ArrayList<MovimientoCapturaDto>();
		try{
			// A null selection returns every row. Otherwise only pending rows are returned.
			String istransmitido = null;
			if (onlyPendientes){
				istransmitido = " istransmitido=0";
			}
			c = db.query("RegistrosProcesados", 
		    		campos,
		    		istransmitido, 
		    		null, 
		    		null, 
		    		null, 
		    		null);
			if (c.moveToFirst()){
	        		
	        	do{
	        		MovimientoCapturaDto movimiento = new MovimientoCapturaDto();
	        		// Values are read by position, following campos: 0 is registro, 1 is
	        		// fechaproceso and 2 is guia. The same JSON fills both estructura and ri.
	        		movimiento.setEstructura(c.getString(0));
	        		movimiento.setRi(c.getString(0));
	        		movimiento.setFecha(c.getString(1));
	        		movimiento.setNumGuia(c.getString(2));
	        		// The type is the text before the first '|', so "E|123|x" gives "E". A record
	        		// without a '|' gives the whole string. A null registro throws here, the toast
	        		// is shown, and the rows read before it are returned.
	        		movimiento.setTipoMovimiento(movimiento.getEstructura().split("\\|")[0]);
	        		
	        		arr.add(movimiento);
	        		
	        	}while (c.moveToNext());
	        }//Termina if de cursor
		}catch(Exception e){
			Toast.makeText(context, "Error en getAllRegistros "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
		return arr;
	}//Retorna un arreglo con todos los registros a procesar
	
	
	/**
	 * Borra el elemento del arreglo enviado
	 * @param mapGuias
	 * @param key
	 */
	public void deleteMovimientoDelArreglo(HashMap<String,MovimientoCapturaDto> mapGuias,String key){
		if (mapGuias.containsKey(key)){
			mapGuias.remove(key);
		}
	}//Termina borrar el elemento del Mapa
	
	
	/**
	 * Verifica si el registro exite en el arreglo de guias
	 * @param mapGuias
	 * @param key
	 * @return
	 */
	public boolean existeMovimientoDelArreglo(HashMap<String,MovimientoCapturaDto> mapGuias,String key){
		return mapGuias.containsKey(key);
	}//retorna true o false si el movimiento exite o no en el Arreglo
	
	
	/**
	 * Verifica si el registro exite en el arreglo de guias
	 * @param mapGuias
	 * @param key
	 * @return
	 */
	public boolean existeMovimientoDTO(HashMap<String,MovimientoDto> mapGuias,String key){
		return mapGuias.containsKey(key);
	}//retorna true o false si el movimiento exite o no en el Arreglo
	
}//Termina clase
