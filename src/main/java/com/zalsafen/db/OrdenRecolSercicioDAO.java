/*
 * Reads, clears and adds service orders in the OrdenServicio table, stored in the same
 * DBSCM_OPCIONES database, version 2, that OpcionesDAO opens. The constructor opens one writable
 * connection that every method shares through db. closeConexion releases it, after which
 * deleteAllRecords and insert skip their work and getOrdenes fails into its catch block. Errors
 * are shown with a Toast and not rethrown, so callers get no signal beyond an empty or partial
 * list.
 */
package com.zalsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalsafen.dto.Recoleccion;

import java.util.ArrayList;
import java.util.List;

public class OrdenRecolSercicioDAO {
	Context context=null;
	OpcionesSQLiteHelper dbHelper=null;
	SQLiteDatabase db=null;
	
	/**
	 * Constructor
	 * @param context
	 */
	public OrdenRecolSercicioDAO(Context context){
		this.context = context;
		// The helper name and version match OpcionesDAO, so both classes work on one database
		// file.
		dbHelper = new OpcionesSQLiteHelper(context,"DBSCM_OPCIONES",null,2);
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
	 * Retorna las ordenes de servicio almacenadas
	 * @return
	 */
	public List<Recoleccion> getOrdenes(){
		// Only these columns are read; the loop below looks each one up by name, so their order
		// here does not matter.
		String[] campos = new String[] {"folio","operador","ayudante",
										"fecha_recol","fecha_entrega","dir_recol",
										"dir_entrega","cantidad","peso","contacto",
										"observacion","generales","tipo","estatus"};
		Cursor c=null;
		List<Recoleccion> ordenes = new ArrayList<Recoleccion>();
		try{
			// No selection and no ordering are given, so every row comes back in whatever order
			// SQLite returns.
			c = db.query("OrdenServicio", 
		    		campos, 
		    		null, 
		    		null, 
		    		null, 
		    		null, 
		    		null);
			// On an empty table moveToFirst is false and the empty list is returned.
			if (c.moveToFirst()){
	        	do{
	        		
	        		// Arguments follow the Recoleccion constructor order, starting with estatus
	        		// and ending with cantidad as an int and peso as a float, not the order of
	        		// campos.
	        		Recoleccion orden = new Recoleccion(c.getString(c.getColumnIndex("estatus")),
	        										  c.getString(c.getColumnIndex("folio")),
	        										  c.getString(c.getColumnIndex("operador")),
	        										  c.getString(c.getColumnIndex("ayudante")), 
	        										  c.getString(c.getColumnIndex("fecha_recol")),
	        										  c.getString(c.getColumnIndex("fecha_entrega")),
	        										  c.getString(c.getColumnIndex("dir_recol")),
	        										  c.getString(c.getColumnIndex("dir_entrega")),
	        										  c.getString(c.getColumnIndex("contacto")),
	        										  c.getString(c.getColumnIndex("observacion")),
	        										  c.getString(c.getColumnIndex("generales")),
	        										  c.getString(c.getColumnIndex("tipo")),
	        										  c.getInt(c.getColumnIndex("cantidad")),
	        										  c.getFloat(c.getColumnIndex("peso")));
	        		ordenes.add(orden);
	        	}while (c.moveToNext());
	        }//Termina if de cursor
		}catch(Exception e){
			Toast.makeText(context, "Error en getOrdenes "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			// Closing in finally frees the cursor even when a row throws mid-loop, leaving the
			// rows already read in the returned list.
			if (c!=null){
				c.close();
			}
		}
		
		return ordenes;
		
	}//Retorna todas las ordenes de servicio
	
	
	/**
	 * Borra todas las ordenes de servicio existentes
	 */
	public void deleteAllRecords(){
		try{
			if (db!=null){
				// No WHERE clause is added, so every order is removed.
				String sql = "DELETE FROM OrdenServicio ";
				
				db.execSQL(sql);
			}
		}catch(Exception e){
			Toast.makeText(context, "Error en deleteAllRecords "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}//Cierra metodo deleteAllRecords
	
	/**
	 * invoca al metodo insert del SQLITE para agregar la orden de servicio enviada
	 * @param orden
	 */
	public void insert(Recoleccion orden) {
			
		try{
			
				ContentValues contentValues = new ContentValues();
				contentValues.put("folio", orden.getFolio());
				contentValues.put("operador", orden.getOperador());
				contentValues.put("ayudante", orden.getAyudante());
				contentValues.put("fecha_recol", orden.getFecha_recol());
				contentValues.put("fecha_entrega", orden.getFecha_entrega());
				// The getter getDir_recolecion fills the dir_recol column.
				contentValues.put("dir_recol", orden.getDir_recolecion());
				contentValues.put("dir_entrega", orden.getDir_entrega());
				contentValues.put("cantidad", orden.getCantidad());
				contentValues.put("peso", orden.getPeso());
				contentValues.put("contacto", orden.getContacto());
				contentValues.put("observacion", orden.getObservacion());
				contentValues.put("generales", orden.getGenerales());
				contentValues.put("tipo", orden.getTipo());
				contentValues.put("estatus", orden.getEstatus());
				
				if (db!=null){
					// SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so
					// such a failure shows no Toast.
					db.insert("OrdenServicio", null, contentValues);
				}
		}catch(Exception e){
			Toast.makeText(context, "Error en insert ordenes servicio "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
}//Cierra metodo de insert

}//Termina clase
