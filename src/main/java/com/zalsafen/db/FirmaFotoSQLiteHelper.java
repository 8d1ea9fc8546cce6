/*
 * Creates the photo and signature database; rows are told apart only by SQLite's implicit rowid.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_FIRMAFOTO: fotos y firmas por guia (se leen por su rowid).
 */
public class FirmaFotoSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * tipo and transmitido are integers, and imaBase64 holds the encoded image as text, such as
	 * the string ManejoFoto.setPic returns.
	 */
	String sqlCreateFotoFirma = "CREATE TABLE FotoFirma (idguia TEXT, nota TEXT, imaBase64 TEXT, tipo INTEGER, transmitido INTEGER)";

	public FirmaFotoSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateFotoFirma);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS FotoFirma");
		// An upgrade discards images that were not yet transmitted.
		onCreate(db);
	}
}
