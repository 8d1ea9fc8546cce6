package com.zalsafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;


import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Gestures of the capture screens: typing key by key (the screens read the text as it changes), the
 * barcode scanner app (another app: installed here, its answer delivered as it delivers it), and a look
 * at the local tables.
 */
public abstract class CapturaBase extends PantallaBase {

	static final String ESCANER = "com.google.zxing.client.android";

	/** Types the text one key at a time at the end of the field. */
	protected static void teclea(Activity pantalla, int id, String texto) {
		EditText campo = pantalla.findViewById(id);
		for (char c : texto.toCharArray())
			campo.getText().append(c);
		idle();
	}

	/** Installs an app answering the given action (a scanner, a camera). */
	protected void instalaApp(String paquete, String accion) {
		ComponentName app = new ComponentName(paquete, paquete + ".Principal");
		IntentFilter filtro = new IntentFilter(accion);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			shadowOf(contexto.getPackageManager()).addActivityIfNotPresent(app);
			shadowOf(contexto.getPackageManager()).addIntentFilterForActivity(app, filtro);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Presses the scan button and answers as the scanner app does with the code read. */
	protected void escanea(Activity pantalla, int boton, String codigo) {
		instalaApp(ESCANER, ESCANER + ".SCAN");
		pulsa(pantalla, boton);
		Intent escaner = iniciadaParaResultado(pantalla, ESCANER + ".SCAN");
		shadowOf(pantalla).receiveResult(escaner, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		idle();
	}

	/** The last activity started for a result with this action. */
	protected static Intent iniciadaParaResultado(Activity pantalla, String accion) {
		Intent encontrada = null;
		IntentForResult siguiente;
		while ((siguiente = shadowOf(pantalla).getNextStartedActivityForResult()) != null)
			if (accion.equals(siguiente.intent.getAction()))
				encontrada = siguiente.intent;
		if (encontrada == null)
			throw new AssertionError("no se inicio " + accion);
		return encontrada;
	}

	protected static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	/** Rows of a query on a local database, each row its columns joined by "|". */
	protected List<String> filas(String baseDatos, String sql, Object... valores) {
		List<String> filas = new ArrayList<>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(contexto.getDatabasePath(baseDatos).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		String[] args = new String[valores.length];
		for (int i = 0; i < valores.length; i++)
			args[i] = String.valueOf(valores[i]);
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder fila = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
					fila.append(i > 0 ? "|" : "").append(c.getString(i));
				filas.add(fila.toString());
			}
		} finally {
			db.close();
		}
		return filas;
	}
}
