package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.dto.Usuario;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Evidence photos: guides, a note and up to three photos stored as FotoFirma rows, sent later by the sync. */
public class FotoTest extends PantallaBase {

	static final String ESCANER = "com.google.zxing.client.android";

	private FirmaFotoDAO fotos;
	private Medios medios;

	@Before
	public void abreTabla() {
		fotos = new FirmaFotoDAO(contexto);
		medios = Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
	}

	@Test
	public void fotosDeCamaraYGaleriaQuedanComoFilasYLaSincronizacionLasEnvia() throws Exception {
		Usuario usuario = registra("operador", "op2024");
		Foto foto = abreFoto(new Intent().putExtra("guias", ""));
		escribe(foto, R.id.txtGuiasFoto, "G1\nG2");
		escribe(foto, R.id.txtNota, " entrega parcial ");
		tomaFoto(foto, R.id.camara1);
		File imagen = jpeg(new File(contexto.getCacheDir(), "galeria.jpg"));
		medios.archivo = imagen.getPath();
		pulsa(foto, R.id.galeria3);
		Intent galeria = shadowOf(foto).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
		shadowOf(foto).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));

		pulsa(foto, R.id.imageViewSalvar);
		assertEquals("Nota fue guardada, para transmitir seleccione la opción de configuración", ultimoMensaje());
		assertTrue(foto.isFinishing());
		List<FotoFirmaDto> filas = fotos.getFotosFirma(true);
		assertEquals(2, filas.size());
		for (FotoFirmaDto fila : filas) {
			assertEquals("G1\nG2", fila.getIdguia());
			assertEquals("ENTREGA PARCIAL", fila.getNota());
			assertNotNull(fila.getImaBase64());
		}

		ConfiguracionActivity configuracion = abre(ConfiguracionActivity.class, usuario, null, null);
		((CheckBox) configuracion.findViewById(R.id.chkEnviaRegistros)).setChecked(true);
		pulsa(configuracion, R.id.imageViewSincronizarServer);
		espera(() -> fotos.getFotosFirma(false).isEmpty());
		assertEquals(2, servidor.tabla("fotos").size());
		JsonObject enviada = servidor.tabla("fotos").values().iterator().next();
		assertEquals("G1\nG2", enviada.get("idfirma").getAsString());
		assertEquals(filas.get(0).getImaBase64(), enviada.get("imaBase64").getAsString());
	}

	@Test
	public void sinGuiasNoGuardaYSinFotosGuardaSoloLaNota() throws Exception {
		registra("operador", "op2024");
		Foto foto = abreFoto(new Intent().putExtra("guias", ""));
		pulsa(foto, R.id.imageViewSalvar);
		assertEquals("Capture las guias asociadas a las notas", ultimoMensaje());
		assertTrue(fotos.getFotosFirma(false).isEmpty());

		escribe(foto, R.id.txtGuiasFoto, "G7");
		instalaApp(ESCANER, ESCANER + ".SCAN");
		pulsa(foto, R.id.imageScanCamara);
		Intent escaner = shadowOf(foto).getNextStartedActivityForResult().intent;
		shadowOf(foto).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "G8").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		assertEquals("G7\nG8", ((TextView) foto.findViewById(R.id.txtGuiasFoto)).getText().toString());

		tomaFoto(foto, R.id.camara2);
		pulsa(foto, R.id.imageViewLimpiar);
		pulsa(foto, R.id.imageViewSalvar);
		List<FotoFirmaDto> filas = fotos.getFotosFirma(true);
		assertEquals(1, filas.size());
		assertEquals("G7\nG8", filas.get(0).getIdguia());
		assertEquals("FOTO", filas.get(0).getNota());
		assertNull(filas.get(0).getImaBase64());
	}

	@Test
	public void elBotonFotoDeLaCapturaLlevaSusGuiasYLaUbicacion() throws Exception {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		shadowOf((Application) contexto).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager ubicacion = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location punto = new Location(LocationManager.GPS_PROVIDER);
		punto.setLatitude(25.67);
		punto.setLongitude(-100.31);
		shadowOf(ubicacion).simulateLocation(punto);
		// Excepciones (Dashboard code 4) is the capture that shows the photo button.
		Intent extras = new Intent(contexto, MovimientosActivity.class).putExtra("usuario", usuario).putExtra("tiporegistro", "4")
				.putExtra("descripcion", "EXCEPCIONES").putExtra("titulo", "EXCEPCIONES").putExtra("isShowBtnFoto", true);
		MovimientosActivity captura = Robolectric.buildActivity(MovimientosActivity.class, extras).setup().get();
		pulsa(captura, R.id.btnFoto);
		assertEquals(captura.getString(R.string.msgErrorGuia), ultimoMensaje());

		escribe(captura, R.id.txtGuiaCapturada, "g31\n");
		pulsa(captura, R.id.btnFoto);
		Foto foto = abreFoto(shadowOf(captura).getNextStartedActivity());
		assertEquals("G31 <<<", ((TextView) foto.findViewById(R.id.txtGuiasFoto)).getText().toString());
		assertEquals("25.67", foto.latitud);
		assertEquals("-100.31", foto.longitud);
		pulsa(foto, R.id.imageViewSalvar);
		assertEquals("G31", fotos.getFotosFirma(true).get(0).getIdguia());
	}

	private Foto abreFoto(Intent intent) {
		return Robolectric.buildActivity(Foto.class, intent.setClass(contexto, Foto.class)).setup().get();
	}

	/** Presses a camera button and answers as the camera app does: the photo written to the file it was given. */
	private void tomaFoto(Activity pantalla, int boton) throws Exception {
		instalaApp("com.camara", MediaStore.ACTION_IMAGE_CAPTURE);
		pulsa(pantalla, boton);
		Intent camara = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(salida.getPath()));
		shadowOf(pantalla).receiveResult(camara, Activity.RESULT_OK, null);
		idle();
	}

	private void instalaApp(String paquete, String accion) throws Exception {
		ComponentName app = new ComponentName(paquete, paquete + ".Principal");
		IntentFilter filtro = new IntentFilter(accion);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(contexto.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(contexto.getPackageManager()).addIntentFilterForActivity(app, filtro);
	}

	private static File jpeg(File archivo) throws Exception {
		try (FileOutputStream salida = new FileOutputStream(archivo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
		}
		return archivo;
	}

	/**
	 * The device's media store: scans the file the camera is handed (Android does so for an app of target SDK 23)
	 * and answers the gallery's image as its file path (column DATA).
	 */
	public static class Medios extends ContentProvider {
		String archivo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String metodo, String ruta, Bundle extras) {
			Bundle salida = new Bundle();
			salida.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
			return salida;
		}

		@Override
		public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
			MatrixCursor cursor = new MatrixCursor(columnas);
			cursor.addRow(new Object[] { archivo });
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
		public int delete(Uri uri, String seleccion, String[] argumentos) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
			return 0;
		}
	}
}
