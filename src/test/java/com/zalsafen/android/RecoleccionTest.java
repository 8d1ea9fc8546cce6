/*
 * Runs the pickup screen, which is opened directly with type "21" because no menu entry starts it.
 * The first test captures guides and saves them. It expects one request carrying all guides
 * together, and one local row per guide. The second feeds device-scanner intents straight to
 * onNewIntent, including a duplicate. The third checks the route-length and employee checks. In
 * all three, nothing reaches the server when a check fails.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zalsafen.dto.Usuario;

import org.junit.Test;

import java.util.List;

/** Pickup capture (MovimientoRecoleccionActivity): no menu entry starts it; opened with the extras the menu gives the others. */
public class RecoleccionTest extends CapturaBase {

	@Test
	public void capturaRecoleccionYLaEnvia() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		// "21" becomes the tipoMovimiento of what is sent and the prefix of the local keys.
		MovimientoRecoleccionActivity pantalla = abre(MovimientoRecoleccionActivity.class, usuario, "21", "RECOLECCION");
		// The trailing newline completes R1's entry; without it R1 would not be counted.
		teclea(pantalla, R.id.txtGuiaCapturada, "R1\n");
		escanea(pantalla, R.id.btnScanBarCode, "R2");
		// The screen text has a space and a period after the number, so the comparison is exact.
		assertEquals("Capturadas: 2 .", texto(pantalla, R.id.idcantidad));
		pulsa(pantalla, R.id.imageViewSalvar);
		espera(pantalla::isFinishing);
		List<JsonObject> enviados = servidor.recibidos("/scm/rest/movimientoreco").stream().map(e -> e.getAsJsonObject()).toList();
		assertEquals(1, enviados.size());
		assertEquals("21", enviados.get(0).get("tipoMovimiento").getAsString());
		// All guides travel in one idguia field, separated by newlines, newest first: R2 was
		// captured after R1.
		assertEquals("R2\nR1", enviados.get(0).get("idguia").getAsString());
		assertEquals("R01", enviados.get(0).get("ruta").getAsString());
		// Locally each guide gets its own row, keyed type-guide plus two empty parts, e.g.
		// "21-R1--".
		assertEquals(List.of("21-R1--", "21-R2--"), filas("DBSCM_REGPROC", "SELECT guia FROM RegistrosProcesados WHERE guia LIKE '21-%' ORDER BY guia"));
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
	}

	@Test
	public void elEscanerDelEquipoEntregaCadaLecturaComoUnaGuia() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovimientoRecoleccionActivity pantalla = abre(MovimientoRecoleccionActivity.class, usuario, "21", "RECOLECCION");
		for (String codigo : new String[] { "R1", "R2", "R2" })
			pantalla.onNewIntent(lectura(codigo));
		// One idle after the three readings, since onNewIntent is called directly rather than
		// through the looper.
		idle();
		assertEquals("GUIA :R2 YA FUE CAPTURADA.", ultimoMensaje());
		// The guide field lists the guides newest first and marks the newest with " <<<"; the
		// repeated R2 is not listed twice.
		assertEquals("R2 <<<\nR1", texto(pantalla, R.id.txtIdGuia));
		assertEquals("Capturadas: 2 .", texto(pantalla, R.id.idcantidad));
	}

	@Test
	public void validaRutaYEmpleado() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovimientoRecoleccionActivity pantalla = abre(MovimientoRecoleccionActivity.class, usuario, "21", "RECOLECCION");
		escribe(pantalla, R.id.txtRuta, "RUTA-DEMASIADO-LARGA");
		teclea(pantalla, R.id.txtGuiaCapturada, "R1\n");
		// The over-long route is refused when a guide is entered, with "(largo)" added to the
		// route error text.
		assertEquals(pantalla.getString(R.string.msgErrorRuta) + "(largo)", ultimoMensaje());
		escribe(pantalla, R.id.txtRuta, "R01");
		escribe(pantalla, R.id.txtIdEconomico, "");
		pulsa(pantalla, R.id.imageViewSalvar);
		assertEquals(pantalla.getString(R.string.msgErrorEmpleado), ultimoMensaje());
		// The R1 entered under the bad route was never captured, and the missing employee blocked
		// saving, so nothing was sent.
		assertEquals("", texto(pantalla, R.id.txtIdGuia));
		assertEquals(List.of(), servidor.recibidos("/scm/rest/movimientoreco"));
	}
}
