/*
 * Stores and reads the app's connection settings (serverCentral, puerto, ruta, empleado) in the
 * SistemaSCM table of the SQLite database DBSCM_SISTEMA. The constructor opens a writable handle,
 * and every method shares it until closeConexion releases it. No statement has a WHERE clause, so
 * updates change every row and getters read whichever row the cursor returns first. Errors are not
 * thrown to the caller: each method shows a long Toast with the exception message, and getters
 * then return null.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class SistemaDAO {
	Context context = null;
	
	SistemaSQLiteHelper dbHelper = null;
	SQLiteDatabase db = null;
	
	public SistemaDAO(Context context){
		this.context  = context;
		// Opening the database here means building a SistemaDAO already touches the database file,
		// and the handle stays open until closeConexion.
		dbHelper= new SistemaSQLiteHelper(context, "DBSCM_SISTEMA", null, 2);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Nulling both fields makes a second call a no-op; afterwards writes are skipped by their null
	 * check, while getters fail inside their try and return null.
	 */
	public void closeConexion(){
		if (dbHelper != null){
			dbHelper.close();
			dbHelper= null;
		}
		if (db != null){
			db.close();
			db= null;
		}
	}
	
	/**
	 * The bind array follows the SQL column order, not the parameter order, which is why ruta is
	 * bound before empleado. On an empty table nothing changes, so insert must run first.
	 */
	public void update(String serverCentral,String puerto,String empleado, String ruta){			
		try{
			String sql = "UPDATE SistemaSCM  SET  serverCentral=?, puerto=?, ruta=?, empleado=?";
			if(db != null){
				db.execSQL(sql, new Object[] { serverCentral, puerto, ruta, empleado });
			}
		}catch (Exception e) {
			
			Toast.makeText(context, "Error en update servidor "+e.getMessage(), Toast.LENGTH_LONG).show();
		
		}
	}
	
	/**
	 * Only serverCentral and puerto are set; ruta and empleado keep the table's defaults until
	 * update or updateRuta writes them.
	 */
	public void insert(String serverCentral,String puerto){
				
		try{
			String insert_sql = "INSERT INTO SistemaSCM (serverCentral,puerto) VALUES "+
					"(?,?)";
			if(db != null){
				db.execSQL(insert_sql, new Object[] { serverCentral, puerto });
			}
		}catch (Exception e) {
			
			Toast.makeText(context, "Error en insert servidor "+e.getMessage(), Toast.LENGTH_LONG).show();
		
		}
	}
	
	public String getServidor(){
		
		// Both columns are selected but only column 0, serverCentral, is returned.
		String[] campos = new String[] { "serverCentral","puerto" };		
	 	Cursor c =null;	 	 	
	 	
	 	try{
	 		c = db.query("SistemaSCM", campos, null, null, null, null, null);   		
	        // An empty table skips this branch and falls through to return null; the finally block
	        // still closes the cursor when returning from inside the try.
	        if (c.moveToFirst()) {	       		
	        	return c.getString(0);
	        }
	 	}catch (Exception e) {
			Toast.makeText(context, "Error en  getServidor "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
	 	return null;
	}
	
	public String getPuerto(){
		
		String[] campos = new String[] { "puerto" };
		Cursor c =null;
		
	 	
	 	try{
	 		// Same pattern as getServidor: the first row's puerto, or null when there is no row or
	 		// the query fails.
	 		c = db.query("SistemaSCM", campos, null, null, null, null, null);
	        if (c.moveToFirst()) {	        	
	        	return c.getString(0);
	        }
	 	}catch (Exception e) {
			Toast.makeText(context, "Error en  getServidor "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
	 	return null;
	}
	public String getRuta(){
		
		String[] campos = new String[] { "ruta" };
		Cursor c =null;
		
	 	
	 	try{
	 		// Returns the first row's ruta, or null when the table is empty or the query fails.
	 		c = db.query("SistemaSCM", campos, null, null, null, null, null);
	        if (c.moveToFirst()) {	        	
	        	return c.getString(0);
	        }
	 	}catch (Exception e) {
			Toast.makeText(context, "Error en  getRuta "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
	 	return null;
	}
	public String getEmpleado(){
		
		String[] campos = new String[] { "empleado" };
		Cursor c =null;
		
	 	
	 	try{
	 		// Returns the first row's empleado, or null when the table is empty or the query
	 		// fails.
	 		c = db.query("SistemaSCM", campos, null, null, null, null, null);
	        if (c.moveToFirst()) {	        	
	        	return c.getString(0);
	        }
	 	}catch (Exception e) {
			Toast.makeText(context, "Error en  getEmpleado "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
	 	return null;
	}
	public void updateRuta(String ruta){			
		try{
			// Rewrites ruta on every row and leaves the other columns as they are.
			String sql = "UPDATE SistemaSCM  SET  ruta=?";
			if(db != null){
				db.execSQL(sql, new Object[] { ruta });
			}
		}catch (Exception e) {
			
			Toast.makeText(context, "Error en update ruta servidor  "+e.getMessage(), Toast.LENGTH_LONG).show();
		
		}
	}

}
