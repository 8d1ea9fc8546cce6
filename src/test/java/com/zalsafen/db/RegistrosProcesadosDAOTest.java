/*
 * Follows movements kept for retransmission through their life in the table. They are inserted as
 * pending, marked as sent either by guide or by rowid, and purged. getRegistrosRetransmision(true)
 * returns only pending rows and false returns all of them, both in insertion order.
 * depuraRegistrosTransmitidos(true) deletes the rows already marked as sent.
 */
package com.zalsafen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsafen.dto.MovimientoDto;
import com.zalsafen.dto.MovimientoTransmision;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Movimientos guardados para retransmitir: pendientes, marcados como transmitidos y depurados,
 * como lo hacen las pantallas de captura, ConfiguracionActivity y MenuInicialActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrosProcesadosDAOTest {

	@Test
	public void pendientesTransmitidosYDepuracion() {
		RegistrosProcesadosDAO dao = new RegistrosProcesadosDAO(RuntimeEnvironment.getApplication());
		Usuario usuario = new Usuario();
		usuario.setLogin("jperez");
		// This overload takes the user first and a MovimientoDto; rows added this way are matched
		// by their bare guide, as updateTransmitido("G1") shows.
		dao.insert(usuario, movimiento("G1"));
		dao.insert(usuario, movimiento("G2"));
		dao.insert(usuario, movimiento("G3"));

		List<MovimientoTransmision> pendientes = dao.getRegistrosRetransmision(true);
		assertEquals(3, pendientes.size());
		// Index 1 is G2 because rows come back in insertion order.
		MovimientoTransmision g2 = pendientes.get(1);
		assertEquals("G2", g2.getIdguia());
		assertEquals("HISTORIA", g2.getTipoMensaje());
		assertTrue(g2.getRowid() > 0);

		dao.updateTransmitido("G1", true);
		// The rowid form marks exactly the row that was read.
		dao.updateTransmitido(g2.getRowid(), true);
		pendientes = dao.getRegistrosRetransmision(true);
		assertEquals(1, pendientes.size());
		assertEquals("G3", pendientes.get(0).getIdguia());
		// false lists sent and pending rows alike: all three.
		assertEquals(3, dao.getRegistrosRetransmision(false).size());

		// Deletes the two rows marked as sent, so only the pending G3 is left.
		dao.depuraRegistrosTransmitidos(true);
		List<MovimientoTransmision> todos = dao.getRegistrosRetransmision(false);
		assertEquals(1, todos.size());
		assertEquals("G3", todos.get(0).getIdguia());
		dao.closeConexion();
	}

	private MovimientoDto movimiento(String guia) {
		MovimientoDto mov = new MovimientoDto();
		mov.setTipoMensaje("HISTORIA");
		mov.setTipoMovimiento("E");
		mov.setIdguia(guia);
		mov.setAlto(1.5f);
		return mov;
	}
}
