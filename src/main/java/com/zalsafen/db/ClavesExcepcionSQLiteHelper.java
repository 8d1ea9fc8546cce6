/*
 * Opens the exception-key database. SQLiteOpenHelper calls onCreate for a new file, and onUpgrade
 * when the version passed in is higher than the stored one.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_EXCEPCION: claves de excepcion.
 */
public class ClavesExcepcionSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * No key or constraints, so duplicate rows are accepted.
	 */
	String sqlCreateExcepcion = "CREATE TABLE Excepcion (idexcepcion TEXT, descripcion TEXT, tiporegistros TEXT)";

	public ClavesExcepcionSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateExcepcion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS Excepcion");
		// Every stored key is lost and must be loaded again.
		onCreate(db);
	}
}
