/*
 * Robolectric tests cover the delivery screen. It stores a delivery on the device and closes
 * without contacting the server. The delivery is sent only when the Configuración screen syncs
 * with chkEnviaRegistros checked. The tests check the stored and sent values and that incomplete
 * input stores nothing.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalsafen.db.EntregasDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.dto.MovimientoTransmision;
import com.zalsafen.dto.Usuario;

import org.junit.Test;

import java.util.List;

/** Deliveries (menu codes 05/5/51): stored on the device, sent to url_restful_entrega by Configuración's sync. */
public class EntregasTest extends PantallaBase {

	@Test
	public void entregaQuedaGuardadaYLaSincronizacionLaEnvia() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		EntregasActivity entregas = abre(EntregasActivity.class, usuario, "05", "ENTREGAS");
		// Guide and receiver are typed in lower case; both are stored and sent upper-cased as
		// "G500" and "ANA RUIZ".
		escribe(entregas, R.id.txtIdGuia, "g500");
		escribe(entregas, R.id.txtQuienRecibeDes, "ana ruiz");
		pulsa(entregas, R.id.imageViewSalvar);
		// The screen closes with RESULT_OK as soon as it saves, since nothing has been sent yet.
		assertTrue(entregas.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entregas).getResultCode());
		List<MovimientoTransmision> guardadas = new EntregasDAO(contexto).getAllRegistros(true);
		assertEquals(1, guardadas.size());
		assertEquals("G500", guardadas.get(0).getIdguia());
		RegistrosProcesadosDAO registros = new RegistrosProcesadosDAO(contexto);
		// Saving also leaves one row pending retransmission, and the sync below is waited on until
		// that row is gone.
		assertEquals(1, registros.getRegistrosRetransmision(true).size());

		// The settings screen is opened with no movement code and no title.
		ConfiguracionActivity configuracion = abre(ConfiguracionActivity.class, usuario, null, null);
		((CheckBox) configuracion.findViewById(R.id.chkEnviaRegistros)).setChecked(true);
		pulsa(configuracion, R.id.imageViewSincronizarServer);
		espera(() -> registros.getRegistrosRetransmision(true).isEmpty());
		assertEquals(1, servidor.recibidos("/scm/rest/entrega").size());
		JsonObject enviada = servidor.movimientos().get(0);
		assertEquals("ENTREGA", enviada.get("tipoMensaje").getAsString());
		assertEquals("05", enviada.get("tipoMovimiento").getAsString());
		assertEquals("G500", enviada.get("idguia").getAsString());
		assertEquals("ANA RUIZ", enviada.get("nomRecibe").getAsString());
		assertEquals("E100", enviada.get("empleado").getAsString());
		assertEquals("R01", enviada.get("ruta").getAsString());
		// Route and plaza are not typed on either screen, yet both are part of the sent delivery.
		assertEquals("MTY", enviada.get("plaza").getAsString());
	}

	@Test
	public void entregaPideGuiaYQuienRecibe() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		// With code 51 the same checks apply in order: guide first, then receiver. A failed save
		// stores nothing and keeps the screen open.
		EntregasActivity entregas = abre(EntregasActivity.class, usuario, "51", "ENTREGAS 51");
		pulsa(entregas, R.id.imageViewSalvar);
		assertEquals(entregas.getString(R.string.msgErrorGuia), ultimoMensaje());
		escribe(entregas, R.id.txtIdGuia, "G501");
		pulsa(entregas, R.id.imageViewSalvar);
		assertEquals(entregas.getString(R.string.msgErrorQuienRecibe), ultimoMensaje());
		assertFalse(entregas.isFinishing());
		assertTrue(new EntregasDAO(contexto).getAllRegistros(false).isEmpty());
		assertTrue(new RegistrosProcesadosDAO(contexto).getRegistrosRetransmision(false).isEmpty());
	}
}
