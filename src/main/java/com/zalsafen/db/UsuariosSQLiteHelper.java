/*
 * Creates the database of the user registered on the device: one table, rebuilt on every version
 * change.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_USER: usuario registrado en el equipo.
 */
public class UsuariosSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * entidad and organizacion are INTEGER, like the same columns in RegistrosProcesados; all
	 * other columns are TEXT.
	 */
	String sqlCreateUsuarios = "CREATE TABLE Usuarios (entidad INTEGER, organizacion INTEGER, empresa TEXT, nombre TEXT, plaza TEXT, numcliente TEXT, login TEXT, password TEXT, bodega TEXT, ctracopi TEXT)";

	public UsuariosSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateUsuarios);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS Usuarios");
		// The user row is gone after an upgrade until it is stored again.
		onCreate(db);
	}
}
