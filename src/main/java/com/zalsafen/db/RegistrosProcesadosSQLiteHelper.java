/*
 * Creates the processed-records database: one table with no declared key.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_REGPROC: registros procesados (se leen por su rowid, sin INTEGER PRIMARY KEY).
 */
public class RegistrosProcesadosSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Without an INTEGER PRIMARY KEY the rowid is not a column of the table, and a VACUUM may
	 * renumber it, so stored rowids are not stable ids.
	 */
	String sqlCreateRegistrosProcesados = "CREATE TABLE RegistrosProcesados (entidad INTEGER, organizacion INTEGER, login TEXT, registro TEXT, guia TEXT, istransmitido INTEGER, fechaproceso TEXT, llavetransmision TEXT)";

	public RegistrosProcesadosSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateRegistrosProcesados);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS RegistrosProcesados");
		// Rows with istransmitido still 0 are dropped too.
		onCreate(db);
	}
}
