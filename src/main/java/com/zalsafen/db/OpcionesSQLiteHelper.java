/*
 * Creates the database for menu options and service orders; both tables are created and dropped
 * together.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos DBSCM_OPCIONES: opciones del menu y ordenes de servicio.
 */
public class OpcionesSQLiteHelper extends SQLiteOpenHelper {

	String sqlCreateOpciones = "CREATE TABLE Opciones (idmovimiento TEXT, descripcion TEXT, titulo TEXT)";
	/**
	 * cantidad is INTEGER and peso is REAL, while dates and addresses are plain TEXT, so SQLite
	 * does no date checking.
	 */
	String sqlCreateOrdenServicio = "CREATE TABLE OrdenServicio (folio TEXT, operador TEXT, ayudante TEXT, fecha_recol TEXT, fecha_entrega TEXT, dir_recol TEXT, dir_entrega TEXT, cantidad INTEGER, peso REAL, contacto TEXT, observacion TEXT, generales TEXT, tipo TEXT, estatus TEXT)";

	public OpcionesSQLiteHelper(Context contexto, String nombre, CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateOpciones);
		db.execSQL(sqlCreateOrdenServicio);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//Se elimina la version anterior de las tablas y se crean de nuevo
		db.execSQL("DROP TABLE IF EXISTS Opciones");
		// Both drops must run before onCreate, or CREATE TABLE fails on a table that still exists.
		db.execSQL("DROP TABLE IF EXISTS OrdenServicio");
		onCreate(db);
	}
}
