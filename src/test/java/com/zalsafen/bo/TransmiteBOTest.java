package com.zalsafen.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalsafen.android.R;
import com.zalsafen.db.EntregasDAO;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.db.UsuariosDAO;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.MovimientoTransmision;
import com.zalsafen.dto.Usuario;
import com.zalsafen.stub.ServidorSCM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/**
 * TransmiteBO contra el servidor sustituto (stubs/server), con la configuracion del sistema
 * (SistemaDAO) apuntando a el, como lo arma MenuInicialActivity: servidor:puerto + url_pgn_ServicioUpdate.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmiteBOTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new instance per test, since JUnit creates the test object again for each method.
	 */
	TransmiteBO transmite = new TransmiteBO();
	ServidorSCM servidor;
	String url;

	@Before
	public void arranca() throws Exception {
		servidor = ServidorSCM.start(0);
		SistemaDAO sistema = new SistemaDAO(app);
		// Saves the url_server resource as the server and the bound port, the same pair the app
		// reads back.
		sistema.insert(app.getString(R.string.url_server), "" + servidor.port());
		// Built as the menu builds it: server, ":", port, then the service path, e.g. server +
		// ":40123" + path.
		url = sistema.getServidor() + ":" + sistema.getPuerto() + app.getString(R.string.url_pgn_ServicioUpdate);
	}

	@After
	public void detiene() {
		servidor.stop();
	}

	@Test
	public void sincronizaRegistrosYExcepciones() {
		ExcepcionDAO excepcionDAO = new ExcepcionDAO(app);
		InfoRegistrosDAO infoRegistrosDAO = new InfoRegistrosDAO(app);

		// null means the sync succeeded; the checks below run only after both the REGIS and the
		// EXCE calls.
		assertNull(transmite.sincronizaRegistros(app, url, "REGIS", excepcionDAO, infoRegistrosDAO));
		assertNull(transmite.sincronizaRegistros(app, url, "EXCE", excepcionDAO, infoRegistrosDAO));

		assertNotNull(infoRegistrosDAO.getEstructuraRegistro("01"));
		assertEquals("DOMICILIO CERRADO", excepcionDAO.getClavesRegistro("03").get(0).getDescripcion());
	}

	@Test
	public void pruebaDeConexion() {
		// In TEST mode the result is a message naming the url rather than null, and the DAOs may
		// be null.
		assertEquals("Servidor " + url + " respondio correctamente...", transmite.sincronizaRegistros(app, url, "TEST", null, null));

		servidor.stop();
		assertEquals("Servidor " + url + " no responde, verifique...", transmite.sincronizaRegistros(app, url, "TEST", null, null));
	}

	@Test
	public void enviaPendientesYLosMarcaTransmitidos() {
		RegistrosProcesadosDAO dao = new RegistrosProcesadosDAO(app);
		// With false the rows are stored as pending, so getAllRegistros(true) returns them until
		// they are sent.
		dao.insert(capturados("G1", "G2"), usuario(), false);

		// The result is the text "true", not a boolean; both rows reach the server and nothing
		// stays pending.
		assertEquals("true", transmite.sendInformacionPendiente(app, url, dao, usuario()));

		assertEquals(2, servidor.movimientos().size());
		assertEquals(0, dao.getAllRegistros(true).size());
	}

	@Test
	public void enviaPendientesPorElServicioSoap() {
		RegistrosProcesadosDAO dao = new RegistrosProcesadosDAO(app);
		dao.insert(capturados("G1", "G2"), usuario(), false);

		// The SOAP service lives at the same url plus "/InterchangeInfoService".
		assertEquals("true", transmite.sendInformacionPendienteWS(app, url + "/InterchangeInfoService", dao, usuario()));

		assertEquals(2, servidor.interchange().size());
		assertEquals(0, dao.getAllRegistros(true).size());
	}

	@Test
	public void soapRechazadosQuedanPendientes() {
		RegistrosProcesadosDAO dao = new RegistrosProcesadosDAO(app);
		dao.insert(capturados("G1"), usuario(), false);
		assertEquals("true", transmite.sendInformacionPendienteWS(app, url + "/InterchangeInfoService", dao, usuario()));
		// G1 vuelve a pendiente y se captura G2: el servicio toma G2 y rechaza G1, que ya tiene.
		dao.updateTransmitido("01-G1--", false);
		dao.insert(capturados("G2"), usuario(), false);

		// "false" when the service refuses any row. The accepted G2 is marked sent, and only the
		// refused G1 stays pending.
		assertEquals("false", transmite.sendInformacionPendienteWS(app, url + "/InterchangeInfoService", dao, usuario()));

		List<MovimientoCapturaDto> pendientes = dao.getAllRegistros(true);
		assertEquals(1, pendientes.size());
		assertEquals("01-G1--", pendientes.get(0).getNumGuia());
	}

	@Test
	public void soapSinServidorRegresa900YConservaPendientes() {
		RegistrosProcesadosDAO dao = new RegistrosProcesadosDAO(app);
		dao.insert(capturados("G1"), usuario(), false);
		servidor.stop();

		// "900" when no server answers; nothing is marked as sent.
		assertEquals("900", transmite.sendInformacionPendienteWS(app, url + "/InterchangeInfoService", dao, usuario()));
		assertEquals(1, dao.getAllRegistros(true).size());
	}

	@Test
	public void saveRecordTransmiteSinGuardarLocal() {
		RegistrosProcesadosDAO dao = new RegistrosProcesadosDAO(app);
		HashMap<String, MovimientoCapturaDto> capturados = capturados("G1");

		// saveRecord sends at once and empties the caller's map.
		new BusinessRules(app, usuario(), capturados, dao).saveRecord(url);

		// The record comes from the structure "01|numGuia|ruta": the first part is kept, and each
		// field name is replaced by the movement's value.
		assertEquals("01|G1|R01", servidor.movimientos().get(0).get("registro").getAsString());
		assertTrue(capturados.isEmpty());
		// getAllRegistros(false) counts every row, sent or not, so zero means nothing was stored
		// locally at all.
		assertEquals(0, dao.getAllRegistros(false).size());
	}

	@Test
	public void saveRecordEnviaCadaValorEnSuLugar() {
		RegistrosProcesadosDAO dao = new RegistrosProcesadosDAO(app);
		HashMap<String, MovimientoCapturaDto> capturados = capturados("G1");
		MovimientoCapturaDto movimiento = capturados.get("G1");
		movimiento.setEstructura("08|numGuia|peso|pesoVol");
		movimiento.setPeso(12.5f);
		movimiento.setPesoVol("3.2");

		new BusinessRules(app, usuario(), capturados, dao).saveRecord(url);

		// The float 12.5f prints as "12.5", and pesoVol is used as given.
		assertEquals("08|G1|12.5|3.2", servidor.movimientos().get(0).get("registro").getAsString());
	}

	@Test
	public void saveRecordSinServidorGuardaPendientes() {
		RegistrosProcesadosDAO dao = new RegistrosProcesadosDAO(app);
		servidor.stop();

		// With the server down, both captured guides are kept as pending for a later send.
		new BusinessRules(app, usuario(), capturados("G1", "G2"), dao).saveRecord(url);

		assertEquals(2, dao.getAllRegistros(true).size());
	}

	@Test
	public void preRegistroGuardaUsuarioDelServidor() {
		UsuariosDAO usuariosDAO = new UsuariosDAO(app);
		Usuario usuario = new Usuario();
		usuario.setLogin("operador");
		usuario.setPassword("op2024");

		// PREREG with the right password fills the user from the server's answer and saves it,
		// with entidad 1.
		assertTrue(transmite.preRegistro(app, url, usuario, "PREREG", usuariosDAO));

		assertEquals("JUAN PEREZ LOPEZ", usuario.getNombre());
		assertEquals(1, usuariosDAO.getDatosUsuario("operador", "op2024").getEntidad());
	}

	@Test
	public void preRegistroRechazadoNoGuarda() {
		UsuariosDAO usuariosDAO = new UsuariosDAO(app);
		Usuario usuario = new Usuario();
		usuario.setLogin("operador");
		usuario.setPassword("otra");

		// With a wrong password the result is false and no user row is written.
		assertFalse(transmite.preRegistro(app, url, usuario, "PREREG", usuariosDAO));
		assertNull(usuariosDAO.getDatosUsuario("operador", "otra"));
	}

	@Test
	public void procesaEntregaGuardaEntregaYFirma() throws Exception {
		EntregasDAO entregasDAO = new EntregasDAO(app);
		FirmaFotoDAO firmaFotoDAO = new FirmaFotoDAO(app);
		MovimientoTransmision entrega = new MovimientoTransmision();
		entrega.setIdguia("G9 <<<");
		entrega.setNomRecibe("ANA");
		entrega.setImaBase64("aW1hZ2Vu");

		// The idguia keeps its " <<<" mark here, but the signature is stored under "G9" without
		// it.
		transmite.procesaEntrega(entrega, firmaFotoDAO, entregasDAO, 0);

		assertEquals("ANA", entregasDAO.getAllRegistros(true).get(0).getNomRecibe());
		List<FotoFirmaDto> firmas = firmaFotoDAO.getFotosFirma(true);
		assertEquals("G9", firmas.get(0).getIdguia());
		assertEquals("FIRMA DE RECIBIDO", firmas.get(0).getNota());
		assertEquals("aW1hZ2Vu", firmas.get(0).getImaBase64());
	}

	/**
	 * Only login and plaza are set; the tests need nothing else from the user.
	 */
	private Usuario usuario() {
		Usuario usuario = new Usuario();
		usuario.setLogin("operador");
		usuario.setPlaza("MTY");
		return usuario;
	}

	/** Guias capturadas como en las pantallas de captura: estructura del registro "01" y la guia. */
	private HashMap<String, MovimientoCapturaDto> capturados(String... guias) {
		// Keyed by guide; each movement is type "01" with route R01, so its record reads
		// "01|<guide>|R01".
		HashMap<String, MovimientoCapturaDto> mapa = new HashMap<String, MovimientoCapturaDto>();
		for (String guia : guias) {
			MovimientoCapturaDto movimiento = new MovimientoCapturaDto();
			movimiento.setTipoMovimiento("01");
			movimiento.setEstructura("01|numGuia|ruta");
			movimiento.setNumGuia(guia);
			movimiento.setRuta("R01");
			mapa.put(guia, movimiento);
		}
		return mapa;
	}
}
