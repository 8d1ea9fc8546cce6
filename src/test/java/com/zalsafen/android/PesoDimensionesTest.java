package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Weight and dimensions: guides captured with their measures, stored, and sent one by one. */
public class PesoDimensionesTest extends CapturaBase {

	@Test
	public void guiasConSusMedidasSeGuardanYSeEnvian() {
		// Route R01 and employee E100 are saved, and the screen shows them in its header fields.
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(PesoDimensionesActivity.class, usuario, "DIMENSIONES", "DIMENSIONES");
		assertEquals("E100", texto(pantalla, R.id.idEmpleadoTxt));
		assertEquals("R01", texto(pantalla, R.id.idRutaTxt));
		// Order is peso, ancho, alto, largo, so largo is 40. The measures are entered once and go
		// with every guide captured after them.
		mide(pantalla, "12.5", "30", "20", "40");
		((CheckBox) pantalla.findViewById(R.id.checkBoxRegEnt)).setChecked(true);
		// Typed in lowercase yet looked up below as "G1", so the server table ends up keyed by the
		// uppercase guide.
		escribe(pantalla, R.id.txtIdGuia, "g1");				// typed, then one scanned after it
		escanea(pantalla, R.id.btnScanGuia, "G2");
		cancelaEscaneo(pantalla, R.id.btnScanGuia);
		// The 2 counts the typed guide and the scanned one.
		assertEquals("Capturados: 2", texto(pantalla, R.id.idcantidad));

		pulsa(pantalla, R.id.imageViewSalvar);
		// All three must hold at once: both rows on the server, both guides still counted by
		// getAllRegistros(true) locally, and the screen closing.
		espera(() -> servidor.tabla("dimensiones").size() == 2 && pendientes() == 2 && pantalla.isFinishing());
		JsonObject g1 = servidor.tabla("dimensiones").get("G1");
		// 12.5 and 40 are the peso and largo given to mide.
		assertEquals(12.5, g1.get("peso").getAsDouble(), 0);
		assertEquals(40, g1.get("largo").getAsDouble(), 0);
		// creaEntrada reflects the checkBoxRegEnt box ticked before capture.
		assertTrue(g1.get("creaEntrada").getAsBoolean());
		assertEquals("DIMENSIONES", g1.get("tipoMovimiento").getAsString());
		assertEquals("E100", g1.get("empleado").getAsString());
		assertEquals("G2", servidor.tabla("dimensiones").get("G2").get("idguia").getAsString());
		// The local key is the movement type, the guide and two empty parts ("DIMENSIONES-G1--").
		// The stored registro is JSON carrying tipoMensaje.
		assertTrue(filas("DBSCM_REGPROC", "SELECT registro FROM RegistrosProcesados WHERE guia='DIMENSIONES-G1--'").get(0)
				.contains("\"tipoMensaje\":\"DIMENSIONES\""));
		// No progress dialog may stay open once the screen has finished.
		for (Dialog dialogo : ShadowDialog.getShownDialogs())
			assertFalse(dialogo instanceof ProgressDialog && dialogo.isShowing());
	}

	@Test
	public void guiaRepetidaMedidaFaltanteORutaVaciaSeRechazan() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(PesoDimensionesActivity.class, usuario, "PESO", "PESO");
		mide(pantalla, "1", "2", "3", "4");
		escribe(pantalla, R.id.txtIdGuia, "G1");
		// Enter on the guide field is what captures the typed guide.
		enter(pantalla);
		escribe(pantalla, R.id.txtIdGuia, "G1");
		enter(pantalla);
		// The repeat is refused with this toast, and the count stays at 1.
		assertEquals("Guía G1 ya fue capturada", ultimoMensaje());
		escribe(pantalla, R.id.txtLargo, "");
		escribe(pantalla, R.id.txtIdGuia, "G2");
		enter(pantalla);
		// With largo empty, G2 is refused before it is counted.
		assertEquals("Dimensiones o Peso invalidos, verifique", ultimoMensaje());
		assertEquals("Capturados: 1", texto(pantalla, R.id.idcantidad));
		escribe(pantalla, R.id.txtLargo, "4,5");		// a comma decimal
		escribe(pantalla, R.id.txtIdGuia, "G2");
		enter(pantalla);
		// Still 1: "4,5" is refused just like the empty field.
		assertEquals("Capturados: 1", texto(pantalla, R.id.idcantidad));
		pulsa(pantalla, R.id.imageScanCamara);
		ShadowAlertDialog lista = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		lista.clickOnItem(0);
		lista.clickOnItem(0);	// checked, then unchecked
		responde(DialogInterface.BUTTON_POSITIVE);
		// Checking then unchecking the only item leaves nothing selected, so accepting the list
		// adds no guide.
		assertEquals("Capturados: 1", texto(pantalla, R.id.idcantidad));

		// An empty route makes the screen finish as soon as it opens, with the route error toast.
		guardaRuta("", "E100");
		Activity sinRuta = abre(PesoDimensionesActivity.class, usuario, "PESO", "PESO");
		assertTrue(sinRuta.isFinishing());
		assertEquals(sinRuta.getString(R.string.msgErrorRuta), ultimoMensaje());
	}

	private static void mide(Activity pantalla, String peso, String ancho, String alto, String largo) {
		escribe(pantalla, R.id.txtPeso, peso);
		escribe(pantalla, R.id.txtAncho, ancho);
		escribe(pantalla, R.id.txtAlto, alto);
		escribe(pantalla, R.id.txtLargo, largo);
	}

	private static void enter(Activity pantalla) {
		// Only the key-down event is sent; that alone submits the guide.
		pantalla.findViewById(R.id.txtIdGuia).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	private int pendientes() {
		RegistrosProcesadosDAO registros = new RegistrosProcesadosDAO(contexto);
		try {
			// getAllRegistros(true) returns the rows still pending; the finally closes the
			// connection even if the query throws.
			return registros.getAllRegistros(true).size();
		} finally {
			registros.closeConexion();
		}
	}
}
