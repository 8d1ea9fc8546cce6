/*
 * Creates the deliveries database with its one table; ResumenCapturaSQLiteHelper reuses the same
 * CREATE statement.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_ENTREGAS: entregas con su firma.
 */
public class EntregasSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Static and package-visible so ResumenCapturaSQLiteHelper builds an identical Entregas table;
	 * changing it changes both. istransmitido is an INTEGER flag.
	 */
	static final String sqlCreateEntregas = "CREATE TABLE Entregas (idguia TEXT, orireg TEXT, plaza TEXT, ruta TEXT, cofecha TEXT, conombre TEXT, empleado TEXT, imaBase64 TEXT, latitud TEXT, longitud TEXT, istransmitido INTEGER)";

	public EntregasSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateEntregas);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS Entregas");
		// Deliveries not yet transmitted are lost on upgrade.
		onCreate(db);
	}
}
