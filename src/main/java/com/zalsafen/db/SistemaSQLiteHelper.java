/*
 * Creates the local settings database, a single table of text columns.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_SISTEMA: servidor central, puerto, empleado y ruta (un solo renglon).
 */
public class SistemaSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * puerto is TEXT, so a port number is kept as a string; nothing in the schema limits the table
	 * to one row.
	 */
	String sqlCreateSistemaSCM = "CREATE TABLE SistemaSCM (serverCentral TEXT, puerto TEXT, empleado TEXT, ruta TEXT)";

	public SistemaSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateSistemaSCM);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS SistemaSCM");
		// An upgrade clears the server, port, route and employee settings.
		onCreate(db);
	}
}
