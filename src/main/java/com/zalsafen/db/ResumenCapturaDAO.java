package com.zalsafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalsafen.dto.MovimientoTransmision;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clase que maneja el resumen de la captura y las entregas locales
 */
public class ResumenCapturaDAO {
	Context context=null;
	ResumenCapturaSQLiteHelper dbHelper=null;
	SQLiteDatabase db=null;
	
	
	/**
	 * Constructor
	 * @param context
	 */
	public ResumenCapturaDAO(Context context){
		this.context = context;
		// Its own database file, DBSCM_RESUMENCAP, holds both the Resumen and Entregas tables.
		dbHelper = new ResumenCapturaSQLiteHelper(context,"DBSCM_RESUMENCAP",null,2);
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
	 * Retorna un Mapa con la llave el id del Movimiento, y el valor es el te cantidades
	 * @return Map<String, String>
	 */
	public Map<String,String> getResumenCaptura(){
		String table = "Resumen";
		String columns []= new String [] {"idregistro","cantidad"};
		String selection = null;
		String selectionArgs[] = null;
		// The query groups by idregistro without an aggregate, so SQLite returns cantidad from one
		// row of each group, not a sum.
		String groupBy = "idregistro";
		String having = null;
		String orderBy = null;
		
		Map<String, String> map = new HashMap<String, String>();
		
		Cursor c=null;
		try{
			c = db.query(table, 
						columns, 
						selection, 
						selectionArgs, 
						groupBy, 
						having,
						orderBy);
			if (c.moveToFirst()){
	        	do{
	        		
	        		// Keys are idregistro values. A NULL cantidad becomes the text "null" through
	        		// the concatenation.
	        		map.put(c.getString(0),c.getString(1)+"");
	        	}while (c.moveToNext());
	        }//Termina if de cursor
		}catch(Exception e){
			Toast.makeText(context, "Error en getAllRegistros "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
		
		return map;
		
	}//Retorna el resumen de la captura
	
	
	/**
	 * Borra todas las entregas existentes
	 */
	public void deleteAllRecords(){
		try{
			if (db!=null){
				String sql = "DELETE FROM Entregas ";
				
				db.execSQL(sql);
			}
		}catch(Exception e){
			Toast.makeText(context, "Error en deleteAllRecords "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}//Cierra metodo deleteAllRecords
	
	/**
	 * Borra las entregas ya transmitidas
	 */
	public void deleteTransmitidos(){
		try{
			if (db!=null){
				// Only rows marked 1 are removed. Pending deliveries stay for retransmission.
				String sql = "DELETE FROM Entregas WHERE istransmitido=1 ";
				
				db.execSQL(sql);
			}
		}catch(Exception e){
			Toast.makeText(context, "Error en deleteAllRecords "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}//Cierra metodo deleteTransmitidos
	
	/**
	 * Inserta cada entrega como no transmitida
	 * @param entregas
	 */
	public void insert(List<MovimientoTransmision> entregas){
		// Every delivery is stored as pending (0). If one insert fails, a toast is shown and the
		// remaining deliveries are still inserted.
		Iterator<MovimientoTransmision> entregaIt = entregas.iterator();
		while(entregaIt.hasNext()){
			insert(entregaIt.next(),0);
		}
	}//Cierra metodo para la insercion
	
	
	/**
	 * Inserta la entrega enviada
	 * @param entrega
	 * @param istransmitido
	 */
	public void insert(MovimientoTransmision entrega,int istransmitido) {
			
		try{
			
				if (db!=null){
					// istransmitido is written into the SQL text, so it should be 0 or 1 to match
					// the filters. The other ten values are bound.
					String insert_sql = "INSERT INTO Entregas " +
										"(idguia, plaza,orireg,ruta" +
										",cofecha,conombre,empleado,imaBase64,  " +
										"latitud, longitud,istransmitido) VALUES (?,?,?,?,?,?,?,?,?,?,"+istransmitido+")";
					
					// String.valueOf turns a null getter result into the text "null", so missing
					// fields are stored as that word rather than SQL NULL. Latitude and longitude
					// are stored as text.
					db.execSQL(insert_sql, new Object[] {String.valueOf(entrega.getIdguia()),
							String.valueOf(entrega.getPlaza()),String.valueOf(entrega.getOriReg()),String.valueOf(entrega.getRuta()),
							String.valueOf(entrega.getFecha()),String.valueOf(entrega.getNomRecibe()),String.valueOf(entrega.getEmpleado()),
							String.valueOf(entrega.getImaBase64()),String.valueOf(entrega.getLatitud()),String.valueOf(entrega.getLongitud())});
				}
		}catch(Exception e){
			Toast.makeText(context, "Error en insert entrega "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
}//Cierra metodo de insert
	
	/**
	 * Actualiza el flag de transmitido 
	 */
	public void updateTransmitido(String guia,int transmitido){
		try{
				String sql = "UPDATE Entregas  SET  " +
						"istransmitido="+transmitido+" " +
						"WHERE idguia=?";
			
				if (db!=null){
					// Every Entregas row with that idguia is updated.
					db.execSQL(sql, new Object[] {String.valueOf(guia)});
				}
		}catch(Exception e){
			Toast.makeText(context, "Error en updateTransmitido "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}//Termina metodo updateTransmitido
}//Termina clase
