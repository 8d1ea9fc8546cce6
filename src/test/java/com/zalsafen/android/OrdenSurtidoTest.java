/*
 * Tests the supply-order screen against the fake server. An order id typed or scanned into its
 * field fetches the order's products into a tab-separated list. Each SKU confirmed afterwards
 * raises its supplied count through a request to the update route and reports progress as "n de
 * total". Wrong order, unknown SKU, an already completed SKU and a SKU given before any order are
 * all answered with messages.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

/** Supply order: an order is looked up, then its SKUs are confirmed one at a time until complete. */
public class OrdenSurtidoTest extends CapturaBase {

	/**
	 * The route the screen calls for each confirmed SKU; counting its requests shows which
	 * confirmations reached the server.
	 */
	private static final String RUTA_SKU = "/scm/rest/pedidoproductos_update";

	@Test
	public void laOrdenSeBuscaYSusSkuSeConfirmanHastaCompletar() {
		Activity pantalla = abre(OrdenSurtidoActivity.class, registra("operador", "op2024"), "ORDENSURTIDO", "ORDEN DE SURTIDO");
		escribe(pantalla, R.id.txtOrdenSurtido, "SUR001\n");
		// Each list row holds the SKU, the ordered quantity and the supplied quantity, padded to
		// four digits: 0001 ordered and 0000 supplied.
		espera(() -> texto(pantalla, R.id.txtProductosList).contains("ABC123\t\t\t\t\t0001\t\t\t\t\t0000"));
		assertTrue(texto(pantalla, R.id.txtProductosList).contains("7501000000017\t\t\t\t\t0003\t\t\t\t\t0000"));

		// A lower-case SKU is accepted and matched upper-cased.
		escribe(pantalla, R.id.txtSKU, "abc123\n");
		espera(() -> "SKU ABC123 surtido 1 de 1".equals(ultimoMensaje()));
		assertTrue(texto(pantalla, R.id.txtProductosList).contains("ABC123\t\t\t\t\t0001\t\t\t\t\t0001"));
		escribe(pantalla, R.id.txtSKU, "ABC123\n");
		// A SKU that is complete is refused on the device, so no second update request is made.
		assertEquals("El sku ABC123 ya fue surtido", ultimoMensaje());
		assertEquals(1, servidor.recibidos(RUTA_SKU).size());
		// The server's copy of the order now records one supplied unit in its second product.
		assertEquals(1, servidor.ordenSurtido("SUR001").getAsJsonArray("productos").get(1).getAsJsonObject().get("cantidad_surtida").getAsInt());
		escribe(pantalla, R.id.txtSKU, "7501000000017 ");	// a reader that ends the code with a space
		espera(() -> "SKU 7501000000017 surtido 1 de 3".equals(ultimoMensaje()));
	}

	@Test
	public void laOrdenYElSkuEscaneadosSeUsan() {
		// A different menu code still opens the same screen.
		Activity pantalla = abre(OrdenSurtidoActivity.class, registra("operador", "op2024"), "SURT", "SURTIDO");
		EditText sku = pantalla.findViewById(R.id.txtSKU);
		sku.requestFocus();	// each scan goes to its button's field, whichever field has focus
		escanea(pantalla, R.id.btnScanPedido, "SUR002");
		// LMN456 arrives with 1 of 5 supplied, so the next confirmation reports 2 of 5.
		espera(() -> texto(pantalla, R.id.txtProductosList).contains("LMN456\t\t\t\t\t0005\t\t\t\t\t0001"));
		assertEquals("SUR002", texto(pantalla, R.id.txtOrdenSurtido));
		cancelaEscaneo(pantalla, R.id.btnScanPedido);
		// A cancelled scan leaves the field's text as it was.
		assertEquals("SUR002", texto(pantalla, R.id.txtOrdenSurtido));

		pantalla.findViewById(R.id.txtOrdenSurtido).requestFocus();
		escanea(pantalla, R.id.btnScanSku, "LMN456");
		assertEquals("LMN456", texto(pantalla, R.id.txtSKU));
		// A scan only fills the SKU field; the confirmation runs when the terminating newline is
		// added.
		sku.append("\n");
		espera(() -> "SKU LMN456 surtido 2 de 5".equals(ultimoMensaje()));
	}

	@Test
	public void ordenOSkuDesconocidosMuestranSuMensaje() {
		Activity pantalla = abre(OrdenSurtidoActivity.class, registra("operador", "op2024"), "ORDENSURTIDO", "ORDEN DE SURTIDO");
		escribe(pantalla, R.id.txtSKU, "ABC123\n");
		// A SKU entered before any order is loaded is refused.
		assertEquals("Capture el Id de Pedido", ultimoMensaje());
		escribe(pantalla, R.id.txtSKU, "");

		escribe(pantalla, R.id.txtOrdenSurtido, "SUR999\n");
		espera(() -> "No existe la orden de surtido SUR999".equals(ultimoMensaje()));

		escribe(pantalla, R.id.txtOrdenSurtido, "SUR001\n");
		espera(() -> texto(pantalla, R.id.txtProductosList).contains("ABC123"));
		escribe(pantalla, R.id.txtSKU, "NOPE\n");
		assertEquals("El sku NOPE no existe en la informacion obtenida", ultimoMensaje());
		// An unknown SKU is refused locally, so no update request is made.
		assertTrue(servidor.recibidos(RUTA_SKU).isEmpty());
	}
}
