/*
 * Extends PantallaBase with helpers that turn a user gesture into the Robolectric calls that
 * reproduce it. A helper that talks to another app first registers an activity for the intent
 * action in the shadow package manager. It then presses the screen's button, picks the intent
 * started for a result with that action, and feeds a result back through receiveResult before
 * idling. Photos and gallery picks resolve through Medios, a content provider registered under the
 * media store authority, whose static file list maps a Uri's last segment to a file. filas reads
 * the app's SQLite files directly, so tests can check stored rows.
 */
package com.zalsafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gestures of the capture screens: typing key by key (the screens read the text as it changes), the
 * barcode scanner, camera and gallery apps (other apps: installed here, their answers delivered as they
 * deliver them), and a look at the local tables.
 */
public abstract class CapturaBase extends PantallaBase {

	/**
	 * Package of the barcode scanner app; its SCAN action is what the screens start for a result.
	 */
	static final String ESCANER = "com.google.zxing.client.android";

	/** Types the text one key at a time at the end of the field. */
	protected static void teclea(Activity pantalla, int id, String texto) {
		EditText campo = pantalla.findViewById(id);
		// Appending char by char fires the field's text watchers once per key, as a keyboard does;
		// setting the whole text at once would fire them only once.
		for (char c : texto.toCharArray())
			campo.getText().append(c);
		idle();
	}

	/** Installs an app answering the given action (a scanner, a camera). */
	protected void instalaApp(String paquete, String accion) {
		// The activity class name is built from the package, since only the intent filter matters
		// for resolving the action.
		ComponentName app = new ComponentName(paquete, paquete + ".Principal");
		IntentFilter filtro = new IntentFilter(accion);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// addActivityIfNotPresent keeps a call before every scan from adding the activity
			// twice.
			shadowOf(contexto.getPackageManager()).addActivityIfNotPresent(app);
			shadowOf(contexto.getPackageManager()).addIntentFilterForActivity(app, filtro);
		} catch (Exception e) {
			// Checked exceptions from the shadow become a test failure.
			throw new AssertionError(e);
		}
	}

	/** A read of the device's scanner, as DataWedge delivers it. */
	protected static Intent lectura(String codigo) {
		return new Intent("com.zalsafen.android.MovimientosActivity")
				.putExtra("com.motorolasolutions.emdk.datawedge.source", "scanner")
				.putExtra("com.motorolasolutions.emdk.datawedge.data_string", codigo);
	}

	/** Presses the scan button and answers as the scanner app does with the code read. */
	protected void escanea(Activity pantalla, int boton, String codigo) {
		instalaApp(ESCANER, ESCANER + ".SCAN");
		pulsa(pantalla, boton);
		// The result is tied to the intent that was actually started, so it reaches the screen's
		// onActivityResult with that start's request code.
		Intent escaner = iniciadaParaResultado(pantalla, ESCANER + ".SCAN");
		shadowOf(pantalla).receiveResult(escaner, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		idle();
	}

	/** Presses the scan button and backs out of the scanner app, which answers RESULT_CANCELED without an intent. */
	protected void cancelaEscaneo(Activity pantalla, int boton) {
		instalaApp(ESCANER, ESCANER + ".SCAN");
		pulsa(pantalla, boton);
		// A null data intent is how a back-press from the scanner arrives, and the screen has to
		// cope with it.
		shadowOf(pantalla).receiveResult(iniciadaParaResultado(pantalla, ESCANER + ".SCAN"), Activity.RESULT_CANCELED, null);
		idle();
	}

	/**
	 * Presses a camera button and answers as the camera app does: it writes the photo where EXTRA_OUTPUT
	 * points (the platform hands a file Uri of an app targeting SDK < 30 over as a media store Uri).
	 */
	protected void fotografia(Activity pantalla, int boton) throws IOException {
		instalaApp("com.camara", MediaStore.ACTION_IMAGE_CAPTURE);
		// Set up before the press, so that a media store Uri handed to the camera already resolves
		// through Medios.
		Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
		pulsa(pantalla, boton);
		Intent camara = iniciadaParaResultado(pantalla, MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written to the file behind the output Uri before the result arrives, and
		// the camera returns no data intent.
		jpeg(Medios.archivo(camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(pantalla).receiveResult(camara, Activity.RESULT_OK, null);
		idle();
	}

	/** Presses a gallery button and answers as the gallery does: the media store Uri of a picture on the device. */
	protected static void deGaleria(Activity pantalla, int boton, File imagen) {
		Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
		Uri uri = Medios.registra(imagen);
		pulsa(pantalla, boton);
		Intent galeria = iniciadaParaResultado(pantalla, Intent.ACTION_GET_CONTENT);
		shadowOf(pantalla).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** Writes a small real JPEG to the file. */
	protected static File jpeg(File archivo) throws IOException {
		try (OutputStream salida = new FileOutputStream(archivo)) {
			// An 8 by 8 bitmap compressed as JPEG at quality 90 gives a file that decodes as a
			// real image.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
		}
		return archivo;
	}

	/** The last activity started for a result with this action. */
	protected static Intent iniciadaParaResultado(Activity pantalla, String accion) {
		Intent encontrada = null;
		IntentForResult siguiente;
		// Drains the whole queue of intents started for a result and keeps the last one with the
		// action. The others are discarded, so a second call without a new start fails.
		while ((siguiente = shadowOf(pantalla).getNextStartedActivityForResult()) != null)
			if (accion.equals(siguiente.intent.getAction()))
				encontrada = siguiente.intent;
		if (encontrada == null)
			throw new AssertionError("no se inicio " + accion);
		return encontrada;
	}

	/** Rows of a query on a local database, each row its columns joined by "|". */
	protected List<String> filas(String baseDatos, String sql, Object... valores) {
		List<String> filas = new ArrayList<>();
		// Opened read-only on the path the app uses for that database name, and closed in finally
		// after the cursor.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(contexto.getDatabasePath(baseDatos).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		String[] args = new String[valores.length];
		// Every value is bound as a string, so the number 5 is passed as "5".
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

	/** The device's media store, as far as camera and gallery use it: a file per Uri, its path in DATA. */
	public static class Medios extends ContentProvider {
		/**
		 * Static, so the helpers can register and resolve files without a provider instance; a
		 * file's index in this list is its Uri's id.
		 */
		static final List<File> archivos = new ArrayList<>();

		static Uri registra(File archivo) {
			archivos.add(archivo);
			// The first file registered gets .../media/0, and the second gets .../media/1.
			return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/" + (archivos.size() - 1));
		}

		static File archivo(Uri uri) {
			// The last path segment must be a number given out by registra; otherwise parseInt or
			// get throws.
			return archivos.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String metodo, String arg, Bundle extras) {
			Bundle salida = new Bundle();
			// Takes a file path as arg and answers with a media store Uri for it under
			// EXTRA_STREAM; the method name is not checked.
			salida.putParcelable(Intent.EXTRA_STREAM, registra(new File(arg)));
			return salida;
		}

		@Override
		public Cursor query(Uri uri, String[] columnas, String seleccion, String[] args, String orden) {
			// Offers only the DATA column, whatever columns are asked for, in one row holding the
			// file path; the selection and the sort order are ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { archivo(uri).getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues valores) {
			// Writes are not supported: insert gives null, and delete and update touch no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String seleccion, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues valores, String seleccion, String[] args) {
			return 0;
		}
	}
}
