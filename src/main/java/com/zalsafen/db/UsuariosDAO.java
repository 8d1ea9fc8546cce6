/*
 * Keeps a local copy of user records in the Usuarios table of the SQLite database DBSCM_USER, so
 * credentials can be checked there. It uses the same open-in-constructor and closeConexion pattern
 * as the other DAO. insert adds a Usuario, deleteAllRecords empties the table, and getDatosUsuario
 * finds a row by login and password and builds a Usuario from it. Failures surface only as a
 * Toast, and in that case the lookup returns null.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalsafen.dto.Usuario;

public class UsuariosDAO {
	Context context = null;
	
	UsuariosSQLiteHelper dbHelper = null;
	SQLiteDatabase db = null;
	
	public UsuariosDAO(Context context){
		this.context  = context;
		dbHelper= new UsuariosSQLiteHelper(context, "DBSCM_USER", null, 2);
		db = dbHelper.getWritableDatabase();
	}
	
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
	
	/*Obtiene los datos del usuario ya existentes*/
	public Usuario getDatosUsuario(String login,String password){
		
		// The order of this array fixes the cursor indices 0 to 5 used below, so reordering it
		// breaks getDatosUsuario.
		String[] campos = new String[] { "entidad","organizacion","empresa",
				"nombre","plaza", "numcliente", "login", "password", "bodega", "ctracopi" };		
 
		// la consulta compara en minusculas, los argumentos tambien deben ir en minusculas
		String[] args = new String[] {login == null ? null : login.toLowerCase(),
				password == null ? null : password.toLowerCase()};
		Cursor c =null;
		
	 	
	 	try{
	 		// With a matching row, the first one found is used, so duplicate logins resolve to
	 		// whichever row the query returns first.
	 		c = db.query("Usuarios", campos, "LOWER(login)=? AND LOWER(password)=?", args, null, null, null);   		
	        if (c.moveToFirst()) {	        	
	        	Usuario usuario = new Usuario();	        			    
			       usuario.setEntidad(c.getInt(0));
			       usuario.setOrganizacion(c.getInt(1));
			       usuario.setEmpresa(c.getString(2));
			       usuario.setNombre(c.getString(3));
			       usuario.setPlaza(c.getString(4));
			       usuario.setNumCliente(c.getString(5));
			       // Login and password come from the arguments, not the stored row, so the
			       // returned object keeps the caller's casing, for example "Juan" even if "juan"
			       // was stored.
			       usuario.setLogin(login);
			       usuario.setPassword(password);
			       // These two columns are looked up by name, so their position in campos does not
			       // matter.
			       usuario.setBodega(c.getString(c.getColumnIndex("bodega")));
			       usuario.setCtracopi(c.getString(c.getColumnIndex("ctracopi")));
			       
			       return usuario;
	        }
	 	}catch (Exception e) {
			Toast.makeText(context, "Error en getDatosUsuario "+e.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c != null){
				c.close();
			}
		}
	 	return null;
	}
	
	/*Para eliminar todos los registros*/
	
	public void deleteAllRecords(){		
		try{
			if(db != null){
				// Removes every user row without a condition; insert must run again before any
				// login can match.
				String sql = "DELETE FROM Usuarios ";
				db.execSQL(sql);
			}
		}catch (Exception e) {
			
			Toast.makeText(context, "Error en deleteAllRecords "+e.getMessage(), Toast.LENGTH_LONG).show();
		
		}
	}
	
	public void insert(Usuario usuario){
				
		try{
			// Placeholder order here puts login and password before plaza, unlike the select list,
			// and the bind array below follows this order. Nothing checks for an existing login,
			// so repeated inserts create duplicates.
			String insert_sql = "INSERT INTO Usuarios (entidad ,organizacion ,empresa ,nombre ,"+
					"login , password, plaza, numcliente, bodega, ctracopi ) VALUES (?,?,?,?,?,?,?,?,?,?)";
			if(db != null){
				db.execSQL(insert_sql, new Object[] { usuario.getEntidad(), usuario.getOrganizacion(), usuario.getEmpresa(),
						usuario.getNombre(), usuario.getLogin(), usuario.getPassword(),
						usuario.getPlaza(), usuario.getNumCliente(), usuario.getBodega(), usuario.getCtracopi() });
			}
		}catch (Exception e) {
			
			Toast.makeText(context, "Error en insert usuario "+e.getMessage(), Toast.LENGTH_LONG).show();
		
		}
	}
	
}
