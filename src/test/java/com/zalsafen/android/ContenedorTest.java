/*
 * Robolectric tests cover the two container screens. The entry and exit screen collects guides for
 * one container, whether typed, scanned or delivered as device-scanner readings through
 * onNewIntent, and sends them together on save. The status screen sends one status per container
 * code, and its code chooses the status. Both screens show the newest entry first, marked "<<<",
 * with older entries below, and a "Capturadas" counter.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Containers: guide entry/exit (MovEntradaSalidaContenedorActivity, 30/31) and status (MovEstatusContenedorActivity, 40/41). */
public class ContenedorTest extends CapturaBase {

	@Test
	public void entradaAContenedorEnviaLasGuias() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovEntradaSalidaContenedorActivity pantalla = abre(MovEntradaSalidaContenedorActivity.class, usuario, "30", "ENTRADA DE CONTENEDOR");
		escribe(pantalla, R.id.txtContenedor, "CONT1");
		// The trailing line break submits the guide as ENTER would.
		teclea(pantalla, R.id.txtGuiaCapturada, "G1\n");
		escanea(pantalla, R.id.btnScanBarCode, "G2");
		assertEquals("Capturadas: 2 .", texto(pantalla, R.id.idcantidad));

		pulsa(pantalla, R.id.imageViewSalvar);
		espera(pantalla::isFinishing);
		List<JsonObject> enviados = servidor.movimientos();
		assertEquals(1, enviados.size());
		assertEquals("CONT1", enviados.get(0).get("contenedor").getAsString());
		assertEquals("30", enviados.get(0).get("tipoMovimiento").getAsString());
		// All the guides go out in one request, joined newest first. The device table still gets
		// one row per guide, keyed as code-guide.
		assertEquals("G2\nG1", enviados.get(0).get("idguia").getAsString());
		assertEquals(List.of("30-G1--", "30-G2--"), filas("DBSCM_REGPROC", "SELECT guia FROM RegistrosProcesados WHERE guia LIKE '30-%' ORDER BY guia"));
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
	}

	@Test
	public void entradaSalidaExigeContenedorYRechazaGuiaRepetida() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovEntradaSalidaContenedorActivity pantalla = abre(MovEntradaSalidaContenedorActivity.class, usuario, "31", "SALIDA DE CONTENEDOR");
		// Without a container the guide is refused with msgErrorContenedor, and the list stays
		// empty.
		teclea(pantalla, R.id.txtGuiaCapturada, "G1\n");
		assertEquals(pantalla.getString(R.string.msgErrorContenedor), ultimoMensaje());
		assertEquals("", texto(pantalla, R.id.txtIdGuia));
		escribe(pantalla, R.id.txtContenedor, "CONT1");
		teclea(pantalla, R.id.txtGuiaCapturada, "G1\n");
		// The repeated G1 is refused, so the count stays at 1.
		teclea(pantalla, R.id.txtGuiaCapturada, "G1\n");
		assertEquals("GUIA :G1 YA FUE CAPTURADA.", ultimoMensaje());
		assertEquals("Capturadas: 1 .", texto(pantalla, R.id.idcantidad));

		teclea(pantalla, R.id.txtGuiaCapturada, "G2\n");
		// On this screen the icon opens a multiple-choice list. G1 is toggled on and off, so after
		// both confirmations only G2 is removed.
		pulsa(pantalla, R.id.imageViewSincronizarServer);
		ShadowAlertDialog lista = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<CharSequence> guias = List.of(lista.getItems());
		lista.clickOnItem(guias.indexOf("G1"));
		lista.clickOnItem(guias.indexOf("G1"));					// checked, then unchecked
		lista.clickOnItem(guias.indexOf("G2"));
		responde(DialogInterface.BUTTON_POSITIVE);
		acepta();
		assertEquals("G1 <<<\n", texto(pantalla, R.id.txtIdGuia));
		assertEquals("Capturadas: 1 .", texto(pantalla, R.id.idcantidad));
	}

	@Test
	public void elEscanerDelEquipoEntregaSusLecturasALasPantallasDeContenedor() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovEntradaSalidaContenedorActivity entrada = abre(MovEntradaSalidaContenedorActivity.class, usuario, "30", "ENTRADA DE CONTENEDOR");
		escribe(entrada, R.id.txtContenedor, "CONT1");
		// lectura builds the intent a scanner reading arrives in. The second G2 is refused, which
		// leaves "G2 <<<\nG1" and a count of 2.
		entrada.onNewIntent(lectura("G1"));
		entrada.onNewIntent(lectura("G2"));
		entrada.onNewIntent(lectura("G2"));
		idle();
		assertEquals("GUIA :G2 YA FUE CAPTURADA.", ultimoMensaje());
		assertEquals("G2 <<<\nG1", texto(entrada, R.id.txtIdGuia));
		assertEquals("Capturadas: 2 .", texto(entrada, R.id.idcantidad));

		// The status screen takes scanner readings the same way.
		MovEstatusContenedorActivity estatus = abre(MovEstatusContenedorActivity.class, usuario, "40", "CONTENEDOR EN RUTA");
		estatus.onNewIntent(lectura("C1"));
		idle();
		assertEquals("C1 <<<\n", texto(estatus, R.id.txtIdGuia));
		assertEquals("Capturadas: 1 .", texto(estatus, R.id.idcantidad));
	}

	@Test
	public void estatusDeContenedorEnRuta() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovEstatusContenedorActivity pantalla = abre(MovEstatusContenedorActivity.class, usuario, "40", "CONTENEDOR EN RUTA");
		// A trailing space also ends the entry: C1 is later found at the server.
		teclea(pantalla, R.id.txtGuiaCapturada, "C1 ");
		escanea(pantalla, R.id.btnScanBarCode, "C2");
		pulsa(pantalla, R.id.imageViewSalvar);
		espera(pantalla::isFinishing);
		// Code 40 reports EN_RUTA and code 41 reports PARADO.
		assertEquals("EN_RUTA", servidor.tabla("estatuscontenedor").get("C1").get("estatus_contenedor").getAsString());
		assertEquals("EN_RUTA", servidor.tabla("estatuscontenedor").get("C2").get("estatus_contenedor").getAsString());
		assertEquals(1, filas("DBSCM_REGPROC", "SELECT guia FROM RegistrosProcesados WHERE guia LIKE '40-C2%'").size());
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
	}

	@Test
	public void estatusParadoExigeEmpleado() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MovEstatusContenedorActivity pantalla = abre(MovEstatusContenedorActivity.class, usuario, "41", "CONTENEDOR PARADO");
		// The prefilled employee is cleared to trigger msgErrorEmpleado. After it is re-entered,
		// the same container is accepted.
		escribe(pantalla, R.id.txtIdEconomico, "");
		teclea(pantalla, R.id.txtGuiaCapturada, "C1\n");
		assertEquals(pantalla.getString(R.string.msgErrorEmpleado), ultimoMensaje());
		escribe(pantalla, R.id.txtIdEconomico, "E100");
		teclea(pantalla, R.id.txtGuiaCapturada, "C1\n");
		escanea(pantalla, R.id.btnScanBarCode, "C2");
		pulsa(pantalla, R.id.imageViewSalvar);
		espera(pantalla::isFinishing);
		assertEquals("PARADO", servidor.tabla("estatuscontenedor").get("C1").get("estatus_contenedor").getAsString());
		assertEquals(List.of("41-C1--", "41-C2--"), filas("DBSCM_REGPROC", "SELECT guia FROM RegistrosProcesados WHERE guia LIKE '41-%' ORDER BY guia"));
	}

}
