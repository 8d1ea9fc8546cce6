/*
 * Exercises the photo-evidence screen under Robolectric. Each test opens Foto with an intent,
 * fills the guide and note fields, adds photos from the camera or the gallery, saves, and reads
 * the stored rows back through FirmaFotoDAO. The first test then runs ConfiguracionActivity's sync
 * and checks that the rows reach the fake server's "fotos" table. The last test enters Foto from
 * MovimientosActivity's photo button, with a simulated GPS fix, to check what the caller passes
 * on.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.dto.Usuario;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

/** Evidence photos: guides, a note and up to three photos stored as FotoFirma rows, sent later by the sync. */
public class FotoTest extends CapturaBase {

	private FirmaFotoDAO fotos;

	@Before
	public void abreTabla() {
		// Rebuilt before every test, so each test reads the table through the current test's
		// context.
		fotos = new FirmaFotoDAO(contexto);
	}

	@Test
	public void fotosDeCamaraYGaleriaQuedanComoFilasYLaSincronizacionLasEnvia() throws Exception {
		Usuario usuario = registra("operador", "op2024");
		// An empty "guias" extra starts the guide field blank, which is how a screen with no
		// captured guides opens Foto.
		Foto foto = abreFoto(new Intent().putExtra("guias", ""));
		// Two guides separated by a newline are kept verbatim as one idguia, shared by every row
		// the save creates.
		escribe(foto, R.id.txtGuiasFoto, "G1\nG2");
		// The note is stored trimmed and upper-cased, so " entrega parcial " becomes "ENTREGA
		// PARCIAL".
		escribe(foto, R.id.txtNota, " entrega parcial ");
		// Camera slot 1 and gallery slot 3 are filled and slot 2 is left empty, so the save yields
		// exactly two rows, one per photo.
		fotografia(foto, R.id.camara1);
		deGaleria(foto, R.id.galeria3, jpeg(new File(contexto.getCacheDir(), "galeria.jpg")));

		pulsa(foto, R.id.imageViewSalvar);
		assertEquals("Nota fue guardada, para transmitir seleccione la opción de configuración", ultimoMensaje());
		assertTrue(foto.isFinishing());
		List<FotoFirmaDto> filas = fotos.getFotosFirma(true);
		// One row per photo, each repeating the same guides and note.
		assertEquals(2, filas.size());
		for (FotoFirmaDto fila : filas) {
			assertEquals("G1\nG2", fila.getIdguia());
			assertEquals("ENTREGA PARCIAL", fila.getNota());
			assertNotNull(fila.getImaBase64());
		}

		ConfiguracionActivity configuracion = abre(ConfiguracionActivity.class, usuario, null, null);
		((CheckBox) configuracion.findViewById(R.id.chkEnviaRegistros)).setChecked(true);
		pulsa(configuracion, R.id.imageViewSincronizarServer);
		// The sync answers off the main thread, so the test polls until no row is left in
		// getFotosFirma(false).
		espera(() -> fotos.getFotosFirma(false).isEmpty());
		assertEquals(2, servidor.tabla("fotos").size());
		JsonObject enviada = servidor.tabla("fotos").values().iterator().next();
		// The server receives the guide text under "idfirma", not under an idguia key.
		assertEquals("G1\nG2", enviada.get("idfirma").getAsString());
		assertEquals(filas.get(0).getImaBase64(), enviada.get("imaBase64").getAsString());
	}

	@Test
	public void sinGuiasNoGuardaYSinFotosGuardaSoloLaNota() throws Exception {
		registra("operador", "op2024");
		Foto foto = abreFoto(new Intent().putExtra("guias", ""));
		pulsa(foto, R.id.imageViewSalvar);
		// Saving with no guide is refused before anything is written.
		assertEquals("Capture las guias asociadas a las notas", ultimoMensaje());
		assertTrue(fotos.getFotosFirma(false).isEmpty());

		escribe(foto, R.id.txtGuiasFoto, "G7");
		escanea(foto, R.id.imageScanCamara, "G8");
		// A scan is appended under the typed guide, so "G7" plus a scanned "G8" gives "G7\nG8".
		assertEquals("G7\nG8", texto(foto, R.id.txtGuiasFoto));

		fotografia(foto, R.id.camara2);
		pulsa(foto, R.id.galeria1);		// a gallery whose provider is not there: no cursor
		// The screen must survive a gallery result whose content URI has no provider to query.
		shadowOf(foto).receiveResult(iniciadaParaResultado(foto, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.otra.galeria/imagen/1")));
		idle();
		// Limpiar drops the photos while keeping the guides, so the next save stores only the
		// note.
		pulsa(foto, R.id.imageViewLimpiar);
		pulsa(foto, R.id.imageViewSalvar);
		List<FotoFirmaDto> filas = fotos.getFotosFirma(true);
		assertEquals(1, filas.size());
		assertEquals("G7\nG8", filas.get(0).getIdguia());
		// With a blank note and no photo, a single row is stored whose note defaults to "FOTO" and
		// whose image is null.
		assertEquals("FOTO", filas.get(0).getNota());
		assertNull(filas.get(0).getImaBase64());
	}

	@Test
	public void elBotonFotoDeLaCapturaLlevaSusGuiasYLaUbicacion() throws Exception {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		// Fine-location permission, an enabled GPS provider and a fix at 25.67, -100.31 must all
		// be in place before the capture screen asks for a location.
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
		// The photo button refuses to open Foto while no guide has been captured.
		assertEquals(captura.getString(R.string.msgErrorGuia), ultimoMensaje());

		// The trailing newline commits the guide, which the list shows upper-cased with the " <<<"
		// marker.
		escribe(captura, R.id.txtGuiaCapturada, "g31\n");
		pulsa(captura, R.id.btnFoto);
		Foto foto = abreFoto(shadowOf(captura).getNextStartedActivity());
		// Foto receives the capture's list text as it is, marker included.
		assertEquals("G31 <<<", texto(foto, R.id.txtGuiasFoto));
		assertEquals("25.67", foto.latitud);
		assertEquals("-100.31", foto.longitud);
		pulsa(foto, R.id.imageViewSalvar);
		// The stored idguia has the marker removed: "G31 <<<" is saved as "G31".
		assertEquals("G31", fotos.getFotosFirma(true).get(0).getIdguia());
	}

	private Foto abreFoto(Intent intent) {
		// The caller's intent is reused with only its class set, so its extras reach Foto, and
		// setup() runs it through create, start and resume.
		return Robolectric.buildActivity(Foto.class, intent.setClass(contexto, Foto.class)).setup().get();
	}
}
