/*
 * Robolectric tests drive CasamientoActivity through the CapturaBase helpers. Each test registers
 * a user and opens the screen with a movement code and title. It fills fields by typing or by
 * simulated scans, then presses buttons. It then checks the counter label, the last message, the
 * RegistrosProcesados rows and what the test server stored and received. The first test follows
 * one pairing until the screen closes. The second walks the validation messages in order, and each
 * step leaves captured guides that the later steps rely on.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Pairing of guides to a master guide (CasamientoActivity, codes 09/9/100). */
public class CasamientoTest extends CapturaBase {

	@Test
	public void casaGuiasTecleadasYEscaneadasConLaGuiaMaestra() {
		// Storing route R01 and employee E100 here matters: the payload's empleado is checked
		// against E100 below, and without an employee the screen closes at once, as the second
		// test shows.
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		CasamientoActivity pantalla = abre(CasamientoActivity.class, usuario, "09", "CASAMIENTO");
		// The scan fills the field tied to the pressed button, so btnScanGuia puts M1 in the
		// master guide field and leaves the focused guide field empty.
		pantalla.findViewById(R.id.txtIdGuia).requestFocus();		// the scan goes to its button's field
		escanea(pantalla, R.id.btnScanGuia, "M1");
		assertEquals("M1", texto(pantalla, R.id.txtGuiaCasamiento));
		assertEquals("", texto(pantalla, R.id.txtIdGuia));
		// Two guides on separate lines are added by a single ENTER, hence "2 registros" in the
		// message.
		escribe(pantalla, R.id.txtIdGuia, "G1\nG2");
		pantalla.findViewById(R.id.txtIdGuia).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertTrue(ultimoMensaje().startsWith("Se agregaron 2 registros"));
		pantalla.findViewById(R.id.txtIdGuia).requestFocus();
		escanea(pantalla, R.id.btnScanGuias, "G3");
		// After G3 is scanned through btnScanGuias and the next scan is cancelled, the add button
		// brings the total to 3: G1, G2 and G3.
		cancelaEscaneo(pantalla, R.id.btnScanGuias);
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		assertEquals("Acumunadas: 3 .", texto(pantalla, R.id.idcantidad));

		pulsa(pantalla, R.id.imageViewSalvar);
		// each answer marks its own row and closes its dialog, the last one also closes the screen
		List<String> casadas = List.of("09-G1--|0", "09-G2--|0", "09-G3--|0", "G1\nG2|1", "G3|1");
		// Five rows are expected: one per guide, keyed as code-guide with flag 0, then one per
		// request, holding the guides it carried with flag 1. That is two batches, "G1\nG2" and
		// "G3", which matches the two posts checked below.
		espera(() -> pantalla.isFinishing()
				&& casadas.equals(filas("DBSCM_REGPROC", "SELECT guia, istransmitido FROM RegistrosProcesados ORDER BY rowid")));
		// The server keeps one entry for M1 and joins the guides from both requests in capture
		// order.
		JsonObject par = servidor.tabla("casamiento").get("M1");
		assertEquals("[\"G1\",\"G2\",\"G3\"]", par.get("guias").toString());
		JsonObject enviado = servidor.recibidos("/scm/rest/casamiento").get(0).getAsJsonObject();
		assertEquals("CASAMIENTO", enviado.get("tipoMensaje").getAsString());
		assertEquals("09", enviado.get("tipoMovimiento").getAsString());
		assertEquals("E100", enviado.get("empleado").getAsString());
		assertEquals(2, servidor.recibidos("/scm/rest/casamiento").size());
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
		// Once every answer has arrived, no progress dialog may still be showing.
		for (Dialog dialogo : ShadowDialog.getShownDialogs())
			assertFalse(dialogo instanceof ProgressDialog && dialogo.isShowing());
	}

	@Test
	public void rechazaCamposVaciosYGuiasRepetidas() {
		// A user with no stored route or employee gets msgErrorEmpleado, and the screen finishes
		// right after opening.
		Usuario usuario = registra("operador", "op2024");
		CasamientoActivity sinEmpleado = abre(CasamientoActivity.class, usuario, "09", "CASAMIENTO");
		assertEquals(sinEmpleado.getString(R.string.msgErrorEmpleado), ultimoMensaje());
		assertTrue(sinEmpleado.isFinishing());

		guardaRuta("R01", "E100");
		// With code 100 the two labels swap: the master field is labelled IDGUIA and the guide
		// field IDCASAMIENTO.
		CasamientoActivity pantalla = abre(CasamientoActivity.class, usuario, "100", "CASAMIENTO 100");
		assertEquals("IDGUIA", texto(pantalla, R.id.lbCasamiento));
		assertEquals("IDCASAMIENTO", texto(pantalla, R.id.lbGuia));
		// The checks fire in this order: empty guide, missing master guide, a guide repeated
		// within one entry, a guide already added, and a batch that contains an added guide.
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		assertEquals(pantalla.getString(R.string.msgErrorGuia), ultimoMensaje());
		escribe(pantalla, R.id.txtIdGuia, "G1");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		assertEquals(pantalla.getString(R.string.msgErrorGuiaCasamiento), ultimoMensaje());
		escribe(pantalla, R.id.txtGuiaCasamiento, "M1");
		escribe(pantalla, R.id.txtIdGuia, "G2\nG2");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		assertEquals("Guía G2 duplicada en la captura actual.", ultimoMensaje());
		escribe(pantalla, R.id.txtIdGuia, "G1");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		escribe(pantalla, R.id.txtIdGuia, "G1");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		assertEquals(pantalla.getString(R.string.msgErrorGuiaRepetida), ultimoMensaje());
		// The whole batch is refused: the count stays at 1, so G3 is not added either.
		escribe(pantalla, R.id.txtIdGuia, "G3\nG1");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		assertEquals("Guía G1 ya fue capturada en la sesión actual", ultimoMensaje());
		assertEquals("Acumunadas: 1 .", texto(pantalla, R.id.idcantidad));

		escribe(pantalla, R.id.txtIdGuia, "G2\nG3");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		// The list shows each captured guide as guide-master, such as "G2-M1". Deleting G2 takes a
		// choice and a confirmation, so only G1 and G3 reach the server.
		pulsa(pantalla, R.id.imageScanCamara);
		ShadowAlertDialog lista = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		lista.clickOnItem(List.of(lista.getItems()).indexOf("G2-M1"));
		acepta();	// Borrar
		acepta();	// and its confirmation
		pulsa(pantalla, R.id.imageViewSalvar);
		espera(pantalla::isFinishing);
		assertEquals("[\"G1\",\"G3\"]", servidor.tabla("casamiento").get("M1").get("guias").toString());
	}
}
