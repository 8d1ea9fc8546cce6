/*
 * Holds a catalog of exception keys (idexcepcion, descripcion, tiporegistros) in the Excepcion
 * table of the local database DBSCM_EXCEPCION. insert(List) replaces the whole catalog.
 * getClavesRegistro returns the keys that apply to one registro type, where a blank or null
 * tiporegistros makes a key apply to every type. The constructor opens the writable connection
 * that all methods share until closeConexion, and SQL errors are reported through a Toast instead
 * of being thrown.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalsafen.dto.ClaveExcepcionDto;

import java.util.ArrayList;
import java.util.List;

public class ExcepcionDAO {
	
	Context context=null;
	ClavesExcepcionSQLiteHelper dbHelper = null;
	SQLiteDatabase db=null;
	
	public ExcepcionDAO(Context ctx){
		
		this.context=ctx;
		dbHelper =	new ClavesExcepcionSQLiteHelper(this.context, "DBSCM_EXCEPCION", null, 2);
		db = dbHelper.getWritableDatabase();
	}
	
	public void closeConexion(){
		
		if (dbHelper!=null) {
			dbHelper.close();
			dbHelper=null;
		}

		if (db!=null) {
			db.close();
			db=null;
		}

	}
	
	public ArrayList<ClaveExcepcionDto> getClavesRegistro(String idregistro){
		Cursor c = null;
		String[] campos = new String[] {"idexcepcion","descripcion"};
		String sql_where=null;
		String[] sql_args = null;
		// With no type given, only the keys not tied to any type are returned.
		if (idregistro==null) {
			sql_where = "tiporegistros ='' OR tiporegistros IS NULL";	
		}else{
			// Matching is by substring: for idregistro "03" the pattern is %03%, which matches a
			// tiporegistros of "01,03" but also one of "103".
			sql_where = "tiporegistros LIKE ? OR tiporegistros ='' OR tiporegistros IS NULL";
			sql_args = new String[] {"%"+idregistro+"%"};
		}
		ArrayList<ClaveExcepcionDto> arr_claves =new ArrayList<ClaveExcepcionDto>();
		try{
			c = db.query("Excepcion", campos, sql_where, sql_args, null, null, null);
			if (c.moveToFirst()) {
					do {
						// Only the key and description are read, so tiporegistros is not carried
						// into the returned DTOs.
						arr_claves.add(new ClaveExcepcionDto(c.getString(0), c.getString(1)));
				        } while(c.moveToNext());
				 } 
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en getClavesRegistro "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		finally{
			if (c!=null) {
				c.close();
			}
		}
		return arr_claves;
	}
		
	public void deleteAllRecords(){
		try{
			if (db!=null) {
				
				String sql ="DELETE FROM Excepcion ";
			    db.execSQL(sql);
			}
			
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en deleteAllRecords "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void insert(List<ClaveExcepcionDto> arr_claves){
		
		if (arr_claves!=null) {
			// A null or empty list leaves the current catalog untouched. Otherwise the table is
			// cleared and refilled row by row without a transaction, so a failed insert leaves a
			// partial catalog.
			if (arr_claves.size()>0) {
				deleteAllRecords();//Borrar los registros existentes
				for (ClaveExcepcionDto claveExcepcionDto : arr_claves) {
					insert(claveExcepcionDto);
				}
			}
		}
		
	}
	
	public void insert(ClaveExcepcionDto clave){

			try{
				if (db!=null) {
				  String insert_sql="INSERT INTO Excepcion (idexcepcion, descripcion,tiporegistros) "
						        	+ "VALUES (?,?, ?)";
				  // getClave supplies the idexcepcion column.
				  db.execSQL(insert_sql, new Object[] {clave.getClave(), clave.getDescripcion(), clave.getTiporegistros()});
				}
				
			}catch(Exception exm){
				Toast.makeText(context, "Error en insert clave excepcion "+exm.getMessage(), Toast.LENGTH_LONG).show();
			}

	}

	public void insertaCatalogo(){
	}
	
}
