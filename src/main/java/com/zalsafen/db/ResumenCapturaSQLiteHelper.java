/*
 * Creates the capture-summary database with its own Resumen table plus a second Entregas table.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_RESUMENCAP: resumen de la captura y entregas.
 */
public class ResumenCapturaSQLiteHelper extends SQLiteOpenHelper {

	String sqlCreateResumen = "CREATE TABLE Resumen (idregistro TEXT, cantidad INTEGER)";

	public ResumenCapturaSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateResumen);
		// Reuses EntregasSQLiteHelper's statement, so this Entregas table has the same columns as
		// the one in the deliveries database.
		db.execSQL(EntregasSQLiteHelper.sqlCreateEntregas);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS Resumen");
		// Both tables are dropped before onCreate, so neither CREATE TABLE finds an existing
		// table.
		db.execSQL("DROP TABLE IF EXISTS Entregas");
		onCreate(db);
	}
}
