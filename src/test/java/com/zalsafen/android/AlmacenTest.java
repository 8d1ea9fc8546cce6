/*
 * Drives the warehouse capture screens PickingDetailBox, EntradaSalidaPallet and RecepcionCarga
 * with the helpers inherited from CapturaBase. Each test registers a user, opens a screen for a
 * movement code, types or scans into its fields and presses save. It then checks the JSON bodies
 * the server received and the rows left in the local RegistrosProcesados table. Sends finish in
 * the background, so espera polls for them before the assertions. The validation tests check the
 * message shown for each missing field, and check that nothing is counted or sent.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Warehouse screens: picking into a box, pallet and product entry/exit, load reception. */
public class AlmacenTest extends CapturaBase {

	@Test
	public void pickingEnviaCadaProductoConSuCajaYGuardaLaCaptura() {
		// The route carries employee E100, which every picking later reports in its empleado
		// field.
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(PickingDetailBox.class, usuario, "P0", "PICKING");
		escribe(pantalla, R.id.txtGuiaCasamiento, "caja1");
		escribe(pantalla, R.id.txtPedidoCaja, "ped9");
		// Two lines in the product field count as two products; lower-case input is sent
		// upper-cased, so p1 becomes P1 and caja1 becomes CAJA1.
		escribe(pantalla, R.id.txtIdGuia, "p1\np2");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		assertEquals("Productos capturados:2", texto(pantalla, R.id.idcantidad));
		pulsa(pantalla, R.id.imageViewSalvar);
		// The two sends finish in the background; espera waits until both reach the server and the
		// screen has finished.
		espera(() -> servidor.pickings().size() == 2 && pantalla.isFinishing());
		JsonObject picking = servidor.pickings().stream().filter(p -> "P1".equals(p.get("idproducto").getAsString())).findFirst().get();
		assertEquals("CAJA1", picking.get("guiacaja").getAsString());
		assertEquals("PED9", picking.get("pedido").getAsString());
		// idrecord joins the box and the product with a hyphen: CAJA1 and P1 give CAJA1-P1.
		assertEquals("CAJA1-P1", picking.get("idrecord").getAsString());
		assertEquals("E100", picking.get("empleado").getAsString());
		// Only rows not yet marked as sent are listed, one per product, each guia beginning with
		// the movement code and the product.
		assertEquals(List.of("P0-P1--", "P0-P2--"), guias(true));
	}

	@Test
	public void pickingPideCajaProductoYEmpleado() {
		Usuario usuario = registra("operador", "op2024");
		// A user registered without a route has no employee, so the screen finishes as it opens
		// and the last message is msgErrorEmpleado.
		Activity sinEmpleado = abre(PickingDetailBox.class, usuario, "P0", "PICKING");
		assertTrue(sinEmpleado.isFinishing());
		assertEquals(sinEmpleado.getString(R.string.msgErrorEmpleado), ultimoMensaje());

		// Once a route with employee E100 is stored, the same user can open the screen.
		guardaRuta("R01", "E100");
		Activity pantalla = abre(PickingDetailBox.class, usuario, "P0", "PICKING");
		escribe(pantalla, R.id.txtIdGuia, "P1");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		// The empty-box message and the empty-product message are different strings, matched
		// exactly, which tells the two rejections apart.
		assertEquals("Identificador del producto inválido", ultimoMensaje());
		escribe(pantalla, R.id.txtGuiaCasamiento, "CAJA1");
		escribe(pantalla, R.id.txtIdGuia, "");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		assertEquals("Identificador de producto invalido", ultimoMensaje());
		// Neither rejected attempt adds a product, so the count stays at 0.
		assertEquals("Productos capturados:0", texto(pantalla, R.id.idcantidad));

		escribe(pantalla, R.id.txtIdGuia, "P1");
		pantalla.findViewById(R.id.txtIdGuia).requestFocus();
		// A cancelled scan, answered without an intent, must leave the text typed in the focused
		// field untouched.
		cancelaEscaneo(pantalla, R.id.btnScanGuias);
		assertEquals("P1", texto(pantalla, R.id.txtIdGuia));
	}

	@Test
	public void pickingCierraCadaDialogoYTerminaConLaUltimaRespuesta() throws InterruptedException {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(PickingDetailBox.class, usuario, "P0", "PICKING");
		escribe(pantalla, R.id.txtGuiaCasamiento, "caja1");
		escribe(pantalla, R.id.txtIdGuia, "p1\np2");
		pulsa(pantalla, R.id.btnAgregaGuiasLista);
		// Clicked directly so the loop below can step the main looper one task at a time.
		pantalla.findViewById(R.id.imageViewSalvar).performClick();
		// the answers are handled one at a time; once the screen finishes, the system destroys it
		long fin = System.currentTimeMillis() + 10000;
		// Runs one queued task at a time until the screen finishes, for at most 10000 ms; the
		// sleep gives the background sends time to post their answers.
		while (!pantalla.isFinishing() && System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(20);
		}
		// With the finished activity destroyed, the wait below needs both pickings received and no
		// dialog still showing.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(pantalla);
		espera(() -> servidor.pickings().size() == 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void palletEntraConLaBodegaDelUsuarioYProductoConSuDocumento() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pallet = abre(EntradaSalidaPallet.class, usuario, "PEP", "ENTRADA DE PALLET");
		// The document field is hidden for the pallet code PEP and visible for the product code
		// MEAD.
		assertEquals(View.INVISIBLE, pallet.findViewById(R.id.txtDocumento).getVisibility());
		escribe(pallet, R.id.txtUbicacion, "U-01");
		escribe(pallet, R.id.txtIdGuia, "PAL7");
		pulsa(pallet, R.id.btnAgregaGuiasLista);
		assertEquals("Cant. Productos: 1", texto(pallet, R.id.idcantidad));
		pulsa(pallet, R.id.imageViewSalvar);
		espera(() -> servidor.pickings().size() == 1 && pallet.isFinishing());
		JsonObject entrada = servidor.pickings().get(0);
		assertEquals("PEP", entrada.get("tipoMovimiento").getAsString());
		// BOD01 is typed into no field here; the warehouse comes with the registered user.
		assertEquals("BOD01", entrada.get("bodega").getAsString());
		assertEquals("U-01", entrada.get("ubicacion").getAsString());
		assertEquals("PAL7", entrada.get("idproducto").getAsString());
		assertEquals("E100", entrada.get("empleado").getAsString());
		assertEquals(List.of("PEP-PAL7--"), guias(true));	// the capture, pending
		assertEquals(List.of("PEP-PAL7--", "PEP-PAL7--"), guias(false));	// and the movement, sent

		Activity producto = abre(EntradaSalidaPallet.class, usuario, "MEAD", "ENTRADA A ALMACEN");
		assertEquals(View.VISIBLE, producto.findViewById(R.id.txtDocumento).getVisibility());
		escribe(producto, R.id.txtDocumento, "FAC-1");
		escribe(producto, R.id.txtUbicacion, "U-02");
		escribe(producto, R.id.txtIdGuia, "SKU9\nSKU8");	// two scanned lines, an entry each
		pulsa(producto, R.id.btnAgregaGuiasLista);
		pulsa(producto, R.id.imageViewSalvar);
		espera(() -> servidor.pickings().size() == 3 && producto.isFinishing());
		// Index 0 is the earlier PEP entry, so the MEAD entries are at 1 and 2. Their order
		// between themselves is not fixed, so the product ids are compared as a set.
		assertEquals("FAC-1", servidor.pickings().get(1).get("iddocumento").getAsString());
		assertEquals("MEAD", servidor.pickings().get(1).get("tipoMovimiento").getAsString());
		assertEquals(Set.of("SKU9", "SKU8"), Set.of(servidor.pickings().get(1).get("idproducto").getAsString(), servidor.pickings().get(2).get("idproducto").getAsString()));
		// All rows, sorted: each product appears twice, once as the capture and once as the sent
		// movement.
		assertEquals(List.of("MEAD-SKU8--", "MEAD-SKU8--", "MEAD-SKU9--", "MEAD-SKU9--", "PEP-PAL7--", "PEP-PAL7--"), guias(false));
	}

	@Test
	public void entradaSalidaPideUbicacionProductoYParaPalletEmpleado() {
		// Registered without a route, so this user has no employee.
		Usuario usuario = registra("operador", "op2024");
		Activity pallet = abre(EntradaSalidaPallet.class, usuario, "PSP", "SALIDA DE PALLET");
		assertTrue(pallet.isFinishing());
		assertEquals(pallet.getString(R.string.msgErrorEmpleado), ultimoMensaje());

		// Product exit MSAD opens without an employee, unlike pallet exit PSP.
		Activity producto = abre(EntradaSalidaPallet.class, usuario, "MSAD", "SALIDA DE ALMACEN");
		assertFalse(producto.isFinishing());
		escribe(producto, R.id.txtIdGuia, "SKU9");
		pulsa(producto, R.id.btnAgregaGuiasLista);
		// The location is checked before the product id.
		assertEquals("Ubicacion del producto invalida", ultimoMensaje());
		escribe(producto, R.id.txtUbicacion, "U-02");
		escribe(producto, R.id.txtIdGuia, "");
		pulsa(producto, R.id.btnAgregaGuiasLista);
		assertEquals("Identificador de producto invalido", ultimoMensaje());
		assertEquals("Cant. Productos: 0", texto(producto, R.id.idcantidad));

		escribe(producto, R.id.txtIdGuia, "SKU9");
		producto.findViewById(R.id.txtIdGuia).requestFocus();
		cancelaEscaneo(producto, R.id.btnScanGuias);
		assertEquals("SKU9", texto(producto, R.id.txtIdGuia));
	}

	@Test
	public void recepcionDeCargaEnviaLasLineasEnUnLote() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(RecepcionCarga.class, usuario, "RECAR", "RECEPCION DE CARGA");
		// The warehouse id arrives by scan and is copied into its field.
		escanea(pantalla, R.id.btnScanIdAlmacen, "ALM1");
		assertEquals("ALM1", texto(pantalla, R.id.txtIdAlmacen));
		escribe(pantalla, R.id.txtIdTalon, "T-9");
		escribe(pantalla, R.id.txtIdUbicacion, "U3");
		escribe(pantalla, R.id.txtSerie, "S7");
		// The trailing space is what turns the typed SKU into a line; in the validation test the
		// same typing triggers the field checks. The id is sent trimmed, as SKU1.
		escribe(pantalla, R.id.txtIdSKU, "SKU1 ");
		escribe(pantalla, R.id.txtSerie, "S8");
		// A scanned SKU adds a line at once, taking the serie S8 set just before it.
		escanea(pantalla, R.id.btnScanIdSku, "SKU2");
		assertEquals("Capturadas: 2", texto(pantalla, R.id.idcantidad));
		// The newest line is shown first, prefixed with a hyphen and with its values separated by
		// spaces.
		assertTrue(texto(pantalla, R.id.txtLinea).startsWith("-ALM1 T-9 U3 S8 SKU2\n"));
		pulsa(pantalla, R.id.imageViewSalvar);
		// espera waits for the exact confirmation text, spelled as the screen shows it.
		espera(() -> "Información envidada.".equals(ultimoMensaje()));
		// A single request to arr_recar carries both lines, while the server's picking list gains
		// one entry per line.
		assertEquals(1, servidor.recibidos("/scm/rest/arr_recar").size());
		assertEquals(2, servidor.pickings().size());
		JsonObject linea = servidor.pickings().stream().filter(p -> "SKU2".equals(p.get("idproducto").getAsString())).findFirst().get();
		assertEquals("ALM1", linea.get("almacen").getAsString());
		assertEquals("T-9", linea.get("talon").getAsString());
		assertEquals("S8", linea.get("serie").getAsString());
		// Each line of a load reception is sent as an MEAD movement.
		assertEquals("MEAD", linea.get("tipoMovimiento").getAsString());
		assertTrue(servidor.pickings().stream().anyMatch(p -> "SKU1".equals(p.get("idproducto").getAsString())));
		// After a successful send the counter returns to 0.
		assertEquals("Capturadas: 0", texto(pantalla, R.id.idcantidad));
	}

	@Test
	public void recepcionDeCargaPideCadaDatoYAlgoQueEnviar() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity pantalla = abre(RecepcionCarga.class, usuario, "RECAR", "RECEPCION DE CARGA");
		pulsa(pantalla, R.id.imageViewSalvar);
		// Saving with no lines is refused before any field is checked.
		assertEquals("No existe información pendiente de mandar.", ultimoMensaje());
		escribe(pantalla, R.id.txtIdSKU, "SKU1 ");
		// Completing an SKU with no warehouse id gives the warehouse message first.
		assertEquals("Identificador del almacen invalido", ultimoMensaje());
		escribe(pantalla, R.id.txtIdAlmacen, "ALM1");
		// Clearing the SKU field makes the retyped "SKU1 " a fresh entry, which now fails on the
		// missing talon.
		escribe(pantalla, R.id.txtIdSKU, "");
		escribe(pantalla, R.id.txtIdSKU, "SKU1 ");
		assertEquals("Talón invalido", ultimoMensaje());
		assertEquals("Capturadas: 0", texto(pantalla, R.id.idcantidad));
		// No request reached the endpoint after the rejected attempts.
		assertTrue(servidor.recibidos("/scm/rest/arr_recar").isEmpty());
	}

	/** The guia column of RegistrosProcesados: pending rows only, or all. */
	private List<String> guias(boolean pendientes) {
		// Opened for each call and closed in finally, so no connection stays open between
		// assertions.
		RegistrosProcesadosDAO registros = new RegistrosProcesadosDAO(contexto);
		try {
			// Sorted so the assertions do not depend on insertion order.
			return registros.getAllRegistros(pendientes).stream().map(MovimientoCapturaDto::getNumGuia).sorted().collect(Collectors.toList());
		} finally {
			registros.closeConexion();
		}
	}
}
