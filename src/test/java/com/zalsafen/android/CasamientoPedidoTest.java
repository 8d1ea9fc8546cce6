package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Material order with note and four evidence photos (CasamientoPedidoActivity, code 99). */
public class CasamientoPedidoTest extends CapturaBase {

	@Test
	public void enviaElPedidoYGuardaLasCuatroEvidencias() throws IOException {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		CasamientoPedidoActivity pantalla = abre(CasamientoPedidoActivity.class, usuario, "99", "PEDIDO DE MATERIAL");
		escribe(pantalla, R.id.txtGuiaCasamiento, "P1");
		pantalla.findViewById(R.id.txtIdGuia).requestFocus();
		escanea(pantalla, R.id.btnScanGuias, "MAT1");
		escribe(pantalla, R.id.txtNota, "urgente");
		fotografia(pantalla, R.id.camara1);
		fotografia(pantalla, R.id.camara2);
		fotografia(pantalla, R.id.camara3);
		deGaleria(pantalla, R.id.galeria4, imagen("galeria.jpg"));

		pulsa(pantalla, R.id.imageViewSalvar);
		espera(() -> !servidor.tabla("pedidomaterial").isEmpty());
		JsonObject pedido = servidor.tabla("pedidomaterial").values().iterator().next();
		assertEquals("P1", pedido.get("pedido").getAsString());
		assertEquals("MAT1", pedido.get("material").getAsString());
		assertEquals("urgente", pedido.get("nota").getAsString());
		String uuid = pedido.get("idimagen").getAsString();
		assertEquals(List.of("PEDEVI|2|0|1", "PEDEVI|2|0|1", "PEDEVI|2|0|1", "PEDEVI|2|0|1"), filas("DBSCM_FIRMAFOTO",
				"SELECT nota, tipo, transmitido, imaBase64 <> '' FROM FotoFirma WHERE idguia=?", uuid));
		espera(() -> filas("DBSCM_REGPROC", "SELECT istransmitido FROM RegistrosProcesados WHERE guia='MAT1'").equals(List.of("1")));
		assertEquals("", texto(pantalla, R.id.txtIdGuia));
		assertFalse(pantalla.isFinishing());
	}

	@Test
	public void exigePedidoMaterialYCuatroEvidencias() throws IOException {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		CasamientoPedidoActivity pantalla = abre(CasamientoPedidoActivity.class, usuario, "99", "PEDIDO DE MATERIAL");
		pulsa(pantalla, R.id.imageViewSalvar);
		assertEquals("Capture Guia de casamiento.", ultimoMensaje());
		escribe(pantalla, R.id.txtGuiaCasamiento, "P1");
		pulsa(pantalla, R.id.imageViewSalvar);
		assertEquals("Capture identificador de material.", ultimoMensaje());
		escribe(pantalla, R.id.txtIdGuia, "MAT1");
		fotografia(pantalla, R.id.camara1);
		deGaleria(pantalla, R.id.galeria2, imagen("galeria.jpg"));
		pulsa(pantalla, R.id.imageViewSalvar);
		assertEquals("Capture las 4 evidencias.", ultimoMensaje());
		idle();
		assertTrue(servidor.recibidos("/scm/rest/rentezo_in/pedidomaterialnota").isEmpty());
	}

	/**
	 * Presses a camera button and answers as the camera app does: it writes the photo where EXTRA_OUTPUT
	 * points (the platform hands a file Uri of an app targeting SDK < 30 over as a media store Uri).
	 */
	private void fotografia(Activity pantalla, int boton) throws IOException {
		instalaApp("com.camara", MediaStore.ACTION_IMAGE_CAPTURE);
		Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
		pulsa(pantalla, boton);
		Intent camara = iniciadaParaResultado(pantalla, MediaStore.ACTION_IMAGE_CAPTURE);
		try (OutputStream salida = new FileOutputStream(Medios.archivo(camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
			jpeg(salida);
		}
		shadowOf(pantalla).receiveResult(camara, Activity.RESULT_OK, null);
		idle();
	}

	/** Presses a gallery button and answers as the gallery does: the media store Uri of a picture on the device. */
	private void deGaleria(Activity pantalla, int boton, File imagen) {
		Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
		Uri uri = Medios.registra(imagen);
		pulsa(pantalla, boton);
		Intent galeria = iniciadaParaResultado(pantalla, Intent.ACTION_GET_CONTENT);
		shadowOf(pantalla).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	private File imagen(String nombre) throws IOException {
		File imagen = new File(contexto.getFilesDir(), nombre);
		try (OutputStream salida = new FileOutputStream(imagen)) {
			jpeg(salida);
		}
		return imagen;
	}

	private static void jpeg(OutputStream salida) {
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
	}

	/** The device's media store, as far as camera and gallery use it: a file per Uri, its path in DATA. */
	public static class Medios extends ContentProvider {
		static final List<File> archivos = new ArrayList<>();

		static Uri registra(File archivo) {
			archivos.add(archivo);
			return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/" + (archivos.size() - 1));
		}

		static File archivo(Uri uri) {
			return archivos.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String metodo, String arg, Bundle extras) {
			Bundle salida = new Bundle();
			salida.putParcelable(Intent.EXTRA_STREAM, registra(new File(arg)));
			return salida;
		}

		@Override
		public Cursor query(Uri uri, String[] columnas, String seleccion, String[] args, String orden) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { archivo(uri).getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues valores) {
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
