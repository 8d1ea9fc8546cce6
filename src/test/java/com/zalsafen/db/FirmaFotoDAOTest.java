/*
 * Checks how pending signature photos are removed. deleteAllRecords(rowid) takes a single row by
 * the rowid that getFotosFirma returns. deleteRecord removes rows by guide and leaves the DAO
 * usable for more inserts and queries. Rows come back in insertion order.
 */
package com.zalsafen.db;

import static org.junit.Assert.assertEquals;

import com.zalsafen.dto.FotoFirmaDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Fotos pendientes: ConfiguracionActivity las lee con su rowid y borra cada una al enviarla.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmaFotoDAOTest {

	@Test
	public void fotoPendienteSeBorraPorSuRowid() {
		FirmaFotoDAO dao = new FirmaFotoDAO(RuntimeEnvironment.getApplication());
		dao.insert(foto("FOTO 1"));
		dao.insert(foto("FOTO 2"));

		List<FotoFirmaDto> pendientes = dao.getFotosFirma(true);
		assertEquals(2, pendientes.size());
		// Despite its name, this removes only the row with that rowid, here FOTO 1.
		dao.deleteAllRecords(pendientes.get(0).getRowid());

		pendientes = dao.getFotosFirma(true);
		assertEquals(1, pendientes.size());
		// FOTO 2 is left, which also shows that rows come back in insertion order.
		assertEquals("FOTO 2", pendientes.get(0).getNota());
		dao.closeConexion();
	}

	@Test
	public void borrarPorGuiaNoCierraLaConexion() {
		FirmaFotoDAO dao = new FirmaFotoDAO(RuntimeEnvironment.getApplication());
		dao.insert(foto("FOTO 1"));
		// Removes by guide; the same DAO is then used again without reopening.
		dao.deleteRecord("G1");

		dao.insert(foto("FOTO 2"));
		List<FotoFirmaDto> pendientes = dao.getFotosFirma(true);
		// Only FOTO 2 remains: FOTO 1 went with guide G1, and FOTO 2 was added afterwards.
		assertEquals(1, pendientes.size());
		assertEquals("FOTO 2", pendientes.get(0).getNota());
		dao.closeConexion();
	}

	private FotoFirmaDto foto(String nota) {
		FotoFirmaDto foto = new FotoFirmaDto();
		foto.setIdguia("G1");
		foto.setNota(nota);
		foto.setImaBase64("aW1hZ2Vu");
		return foto;
	}
}
