package com.zalsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalsafen.dto.ListMenuOpcion;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Opciones table in the DBSCM_OPCIONES database, version 2. The connection
 * opens in the constructor and stays open until closeConexion is called, so each instance must be
 * closed by its caller.
 */
public class OpcionesDAO {
	Context context=null;
	OpcionesSQLiteHelper dbHelper=null;
	SQLiteDatabase db=null;
	
	/**
	 * Constructor
	 * @param context
	 */
	public OpcionesDAO(Context context){
		this.context = context;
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
	 * Retorna las opciones permitidas dentro del sistema
	 * @return
	 */
	public List<ListMenuOpcion> getOpciones(){
		String[] campos = new String[] {"idmovimiento","descripcion","titulo"};
		Cursor c=null;
		List<ListMenuOpcion> arr_opciones = new ArrayList<ListMenuOpcion>();
		try{
			// Rows are ordered by idmovimiento, so the menu keeps the same order on every read.
			c = db.query("Opciones", 
		    		campos, 
		    		null, 
		    		null, 
		    		null, 
		    		null, 
		    		"idmovimiento");
			// An empty table gives an empty list. On an error a toast is shown and the options
			// read up to that point are still returned.
			if (c.moveToFirst()){
	        	do{
	        		
	        		// Columns are looked up by name, so the order of campos does not matter here.
	        		// The last two arguments are always zero.
	        		ListMenuOpcion opcion = new ListMenuOpcion(
	        				c.getString(c.getColumnIndex("idmovimiento")),
	        				c.getString(c.getColumnIndex("titulo")),
	        				c.getString(c.getColumnIndex("descripcion")),
	        				0,
	        				0);
	        		arr_opciones.add(opcion);
	        	}while (c.moveToNext());
	        }//Termina if de cursor
		}catch(Exception e){
			Toast.makeText(context, "Error en getOpciones "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
		
		return arr_opciones;
		
	}//Retorna todas las opciones del sistema
	
	
	/**
	 * Borra todas las opcioens existentes
	 */
	public void deleteAllRecords(){
		try{
			if (db!=null){
				String sql = "DELETE FROM Opciones ";
				
				db.execSQL(sql);
			}
		}catch(Exception e){
			Toast.makeText(context, "Error en deleteAllRecords "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}//Cierra metodo deleteAllRecords
	
	/**
	 * invoca al metodo insert del SQLITE para agregar la opcion enviada
	 * @param opcion
	 */
	public void insert(ListMenuOpcion opcion) {
			
		try{
			
				ContentValues contentValues = new ContentValues();
				contentValues.put("idmovimiento", opcion.getIdMovimiento());
				contentValues.put("descripcion", opcion.getDescripcion());
				contentValues.put("titulo", opcion.getTitulo());
				// The values are built before the null check. After closeConexion the insert is
				// skipped without notice.
				if (db!=null){
					db.insert("Opciones", null, contentValues);
				}
		}catch(Exception e){
			Toast.makeText(context, "Error en insert clave excepcion "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
}//Cierra metodo de insert

}//Termina clase
