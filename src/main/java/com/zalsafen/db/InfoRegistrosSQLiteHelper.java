/*
 * Creates the record-structure database with a single table, rebuilt from scratch whenever the
 * version changes.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_INFOREG: estructura de los registros.
 */
public class InfoRegistrosSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * iscverequerida is stored as an INTEGER, while ClaveExcepcionDto carries cverequerida as a
	 * String.
	 */
	String sqlCreateInfoRegistros = "CREATE TABLE InfoRegistros (idregistro TEXT, descripcion TEXT, estructura TEXT, clasedespacha TEXT, iscverequerida INTEGER)";

	public InfoRegistrosSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateInfoRegistros);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS InfoRegistros");
		// All stored structures are lost on upgrade.
		onCreate(db);
	}
}
