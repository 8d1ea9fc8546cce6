/*
 * Tests the guide-movement capture screen opened with several movement codes. Guides come in from
 * the keyboard, from the camera scanner, or from the device scanner through onNewIntent. The list,
 * its count and the validations of route, exception key and repeated guide are checked along the
 * way. Saving sends one movement to the fake server, marks its RegistrosProcesados row transmitted
 * and finishes with RESULT_OK. The other path, clearing or exiting, sends nothing.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Guide movements (MovimientosActivity, any menu code mapped nowhere else). */
public class MovimientosTest extends CapturaBase {

	@Test
	public void capturaPorTecladoYEscanerYSalvaElMovimiento() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovimientosActivity pantalla = abre(MovimientosActivity.class, usuario, "01", "RECEPCION DE GUIAS");
		// A newline or a trailing space each ends a guide, which is stored upper-cased, so "a100"
		// becomes "A100".
		teclea(pantalla, R.id.txtGuiaCapturada, "a100\n");
		teclea(pantalla, R.id.txtGuiaCapturada, "B200 ");
		escanea(pantalla, R.id.btnScanBarCode, "C300");
		// Keyboard and scanner captures share one list and one count.
		assertEquals("Capturadas: 3 .", texto(pantalla, R.id.idcantidad));

		pulsa(pantalla, R.id.imageViewSalvar);
		espera(pantalla::isFinishing);
		List<JsonObject> enviados = servidor.movimientos();
		// All the captured guides travel in a single movement, not one per guide.
		assertEquals(1, enviados.size());
		assertEquals("01", enviados.get(0).get("tipoMovimiento").getAsString());
		assertEquals("HISTORIA", enviados.get(0).get("tipoMensaje").getAsString());
		// idguia lists the newest guide first, one per line; the " ?\n" split removes the optional
		// space before each newline.
		assertEquals("C300|B200|A100", String.join("|", enviados.get(0).get("idguia").getAsString().split(" ?\n")).trim());
		assertEquals("R01", enviados.get(0).get("ruta").getAsString());
		assertEquals("OPERADOR", enviados.get(0).get("empleado").getAsString());
		// The local RegistrosProcesados row for that idguia ends with istransmitido set to "1"
		// once the send succeeds.
		assertEquals(List.of("1"), filas("DBSCM_REGPROC", "SELECT istransmitido FROM RegistrosProcesados WHERE guia=?",
				enviados.get(0).get("idguia").getAsString()));
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
	}

	@Test
	public void elEscanerDelEquipoEntregaSusLecturasALaPantallaAbierta() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovimientosActivity pantalla = abre(MovimientosActivity.class, usuario, "01", "RECEPCION DE GUIAS");
		ActivityInfo destino = contexto.getPackageManager().resolveActivity(lectura("D400"), PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		assertEquals(MovimientosActivity.class.getName(), destino.name);
		// Because the screen is single top, a scan while it is open arrives through onNewIntent
		// instead of starting a second copy.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, destino.launchMode);	// the open screen gets it in onNewIntent
		pantalla.onNewIntent(lectura("D400"));
		idle();
		// The newest guide sits on top with the " <<<" marker, and the earlier one loses the
		// marker: D400 then E500 gives "E500 <<<\nD400".
		assertEquals("D400 <<<\n", texto(pantalla, R.id.txtIdGuia));
		assertEquals("Guia Capturada:D400", ultimoMensaje());
		pantalla.onNewIntent(lectura("E500"));
		idle();
		assertEquals("E500 <<<\nD400", texto(pantalla, R.id.txtIdGuia));
		assertEquals("Capturadas: 2 .", texto(pantalla, R.id.idcantidad));
	}

	@Test
	public void validaRutaClaveDeExcepcionYGuiaRepetida() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		// Code "03" needs an exception key before it accepts any guide.
		MovimientosActivity pantalla = abre(MovimientosActivity.class, usuario, "03", "EXCEPCION DE ENTREGA");
		pulsa(pantalla, R.id.imageViewSalvar);
		assertEquals(pantalla.getString(R.string.msgErrorExcepcion), ultimoMensaje());
		teclea(pantalla, R.id.txtGuiaCapturada, "G1\n");
		assertEquals(pantalla.getString(R.string.msgErrorExcepcion), ultimoMensaje());
		// A guide typed while no key is chosen is refused and never listed.
		assertEquals("", texto(pantalla, R.id.txtIdGuia));

		Spinner claves = pantalla.findViewById(R.id.spinnerExcepcion);
		// Position 0 holds no key, so position 1 is the first selectable one.
		assertEquals("10-DOMICILIO CERRADO", claves.getItemAtPosition(1));
		claves.setSelection(1);
		idle();
		teclea(pantalla, R.id.txtGuiaCapturada, "G1\n");
		teclea(pantalla, R.id.txtGuiaCapturada, "G1\n");
		// A repeated guide is rejected with a message and does not raise the count.
		assertEquals("GUIA :G1 YA FUE CAPTURADA.", ultimoMensaje());
		assertEquals("Capturadas: 1 .", texto(pantalla, R.id.idcantidad));
		// Clearing the route blocks the save even though there are guides and a key.
		escribe(pantalla, R.id.txtRuta, "");
		pulsa(pantalla, R.id.imageViewSalvar);
		assertEquals(pantalla.getString(R.string.msgErrorRuta), ultimoMensaje());
		assertFalse(pantalla.isFinishing());

		escribe(pantalla, R.id.txtRuta, "R02");
		pulsa(pantalla, R.id.imageViewSalvar);
		espera(pantalla::isFinishing);
		// The sent cveLog is the part of the chosen item before the dash, so "10-DOMICILIO
		// CERRADO" gives "10".
		assertEquals("10", servidor.movimientos().get(0).get("cveLog").getAsString());
		assertEquals("R02", servidor.movimientos().get(0).get("ruta").getAsString());
	}

	@Test
	public void listaYBorraGuiasLimpiaYSaleConConfirmacion() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovimientosActivity pantalla = abre(MovimientosActivity.class, usuario, "02", "SALIDA A RUTA");
		pulsa(pantalla, R.id.imageViewSalvar);
		assertEquals(pantalla.getString(R.string.msgErrorGuia), ultimoMensaje());
		// Two guides in one typed text are both captured, one per newline.
		teclea(pantalla, R.id.txtGuiaCapturada, "A1\nB2\n");

		pulsa(pantalla, R.id.imageViewSincronizarServer);
		ShadowAlertDialog lista = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		int b2 = List.of(lista.getItems()).indexOf("B2");
		lista.clickOnItem(b2);
		// Picking a row and confirming twice removes that guide from both the list and the count.
		responde(DialogInterface.BUTTON_POSITIVE);
		acepta();
		assertEquals("A1 <<<\n", texto(pantalla, R.id.txtIdGuia));
		assertEquals("Capturadas: 1 .", texto(pantalla, R.id.idcantidad));

		// Limpiar empties the list after confirmation, and nothing is sent.
		shadowOf(pantalla).clickMenuItem(R.id.itemLimpiar);
		acepta();
		assertEquals("", texto(pantalla, R.id.txtIdGuia));
		teclea(pantalla, R.id.txtGuiaCapturada, "B2\n");

		pantalla.onBackPressed();
		idle();
		// Declining the back-press dialog keeps the screen open with its guides.
		responde(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(pantalla.isFinishing());
		shadowOf(pantalla).clickMenuItem(R.id.itemSalir);
		acepta();
		assertTrue(pantalla.isFinishing());
		// Exiting through the menu still returns RESULT_OK, but the B2 typed after the clear is
		// never sent.
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
		assertTrue(servidor.movimientos().isEmpty());
	}
}
