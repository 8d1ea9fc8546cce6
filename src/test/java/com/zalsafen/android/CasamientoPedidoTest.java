/*
 * Checks the material order screen from start to finish. The guide and material are entered with
 * scans routed by focus, followed by a note, three camera photos and one gallery pick. The test
 * then checks the server row in pedidomaterial and the local photo and capture tables. The second
 * test walks through the save checks in order.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.zalsafen.dto.Usuario;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Material order with note and four evidence photos (CasamientoPedidoActivity, code 99). */
public class CasamientoPedidoTest extends CapturaBase {

	@Test
	public void enviaElPedidoYGuardaLasCuatroEvidencias() throws IOException {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		CasamientoPedidoActivity pantalla = abre(CasamientoPedidoActivity.class, usuario, "99", "PEDIDO DE MATERIAL");
		escribe(pantalla, R.id.txtGuiaCasamiento, "P1");
		// Focus on the material field decides where the next scan lands.
		pantalla.findViewById(R.id.txtIdGuia).requestFocus();
		escanea(pantalla, R.id.btnScanGuias, "MAT1");
		// A cancelled scan leaves MAT1 in place.
		cancelaEscaneo(pantalla, R.id.btnScanGuias);
		escanea(pantalla, R.id.btnScanGuia, "P1");	// the guides field keeps the focus
		assertEquals("MAT1", texto(pantalla, R.id.txtIdGuia));
		escribe(pantalla, R.id.txtNota, "urgente");
		fotografia(pantalla, R.id.camara1);
		fotografia(pantalla, R.id.camara2);
		fotografia(pantalla, R.id.camara3);
		deGaleria(pantalla, R.id.galeria4, jpeg(new File(contexto.getFilesDir(), "galeria.jpg")));

		pulsa(pantalla, R.id.imageViewSalvar);
		espera(() -> !servidor.tabla("pedidomaterial").isEmpty());
		JsonObject pedido = servidor.tabla("pedidomaterial").values().iterator().next();
		assertEquals("P1", pedido.get("pedido").getAsString());
		assertEquals("MAT1", pedido.get("material").getAsString());
		assertEquals("urgente", pedido.get("nota").getAsString());
		String uuid = pedido.get("idimagen").getAsString();
		// Each of the four evidence rows is keyed by the uuid sent as idimagen; the last column is
		// 1 when the stored Base64 is not empty.
		assertEquals(List.of("PEDEVI|2|0|1", "PEDEVI|2|0|1", "PEDEVI|2|0|1", "PEDEVI|2|0|1"), filas("DBSCM_FIRMAFOTO",
				"SELECT nota, tipo, transmitido, imaBase64 <> '' FROM FotoFirma WHERE idguia=?", uuid));
		// The capture row is marked as transmitted in the background, so the test waits for it.
		espera(() -> filas("DBSCM_REGPROC", "SELECT istransmitido FROM RegistrosProcesados WHERE guia='MAT1'").equals(List.of("1")));
		// After sending, the material field is emptied and the screen stays open for the next
		// material.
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
		deGaleria(pantalla, R.id.galeria2, jpeg(new File(contexto.getFilesDir(), "galeria.jpg")));
		// The returned Uri belongs to an authority with no provider, so reading it gives no cursor
		// and this evidence is not kept, leaving two of four.
		pulsa(pantalla, R.id.galeria3);		// a gallery whose provider is not there: no cursor
		shadowOf(pantalla).receiveResult(iniciadaParaResultado(pantalla, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.otra.galeria/imagen/1")));
		idle();
		pulsa(pantalla, R.id.imageViewSalvar);
		// The checks run in this order: guide, then material, then the evidence count.
		assertEquals("Capture las 4 evidencias.", ultimoMensaje());
		idle();
		// Nothing reached the order endpoint.
		assertTrue(servidor.recibidos("/scm/rest/rentezo_in/pedidomaterialnota").isEmpty());
	}
}
