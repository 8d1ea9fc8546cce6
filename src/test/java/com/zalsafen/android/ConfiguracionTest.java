/*
 * Robolectric tests for ConfiguracionActivity, built with the logged-in user in its intent. They
 * seed the device tables through the DAO classes and press the screen's icons. They then check the
 * stored settings, the last message, what the DAOs still hold and what the test server received.
 * Each test must call configuracion() first, because it registers the user and creates the DAO
 * fields that registro() and the assertions use.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalsafen.bo.TransmiteBO;
import com.zalsafen.db.EntregasDAO;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.dto.MovimientoDto;
import com.zalsafen.dto.MovimientoTransmision;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Configuración screen, opened from the main menu's icon with the logged-in user. */
public class ConfiguracionTest extends PantallaBase {

	/**
	 * Set by configuracion() and passed to every insert in registro(), so registro() cannot run
	 * before it.
	 */
	private Usuario usuario;
	private RegistrosProcesadosDAO registros;
	private FirmaFotoDAO fotos;
	/**
	 * Kept so a test can drive the lifecycle itself; sincronizarYSalirAntesDeLaRespuesta destroys
	 * the activity while a sync is running.
	 */
	private ActivityController<ConfiguracionActivity> controlador;

	private ConfiguracionActivity configuracion() {
		usuario = registraConRuta("operador", "op2024", "R01", "E100");
		registros = new RegistrosProcesadosDAO(contexto);
		fotos = new FirmaFotoDAO(contexto);
		Intent intent = new Intent(contexto, ConfiguracionActivity.class).putExtra("usuario", usuario);
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready before the first click.
		controlador = Robolectric.buildActivity(ConfiguracionActivity.class, intent).setup();
		return controlador.get();
	}

	/** A movement stored as the capture screens store it before sending (still pending). */
	private MovimientoDto registro(String tipoMensaje, String guia) {
		MovimientoDto movimiento = new MovimientoDto();
		movimiento.setTipoMensaje(tipoMensaje);
		movimiento.setIdguia(guia);
		// Employee, folio, image id U1 and master guide M1 are the same for every seeded row. U1
		// matches the photo whose upload the sync test checks.
		movimiento.setEmpleado("E100");
		movimiento.setFolio("F1");
		movimiento.setIdimagen("U1");
		movimiento.setGuiaCasamiento("M1");
		registros.insert(usuario, movimiento);
		return movimiento;
	}

	@Test
	public void salvarGuardaServidorPuertoRutaYEmpleado() {
		ConfiguracionActivity pantalla = configuracion();
		SistemaDAO sistema = new SistemaDAO(contexto);
		escribe(pantalla, R.id.txtRuta, "R77");
		escribe(pantalla, R.id.txtEmpleado, "E55");
		pulsa(pantalla, R.id.imageViewSalvar);
		assertEquals("DATOS DE SERVIDOR Y GENERALES ACTUALIZADOS", ultimoMensaje());
		assertEquals("R77", sistema.getRuta());
		assertEquals("E55", sistema.getEmpleado());
		// The server address was not edited, so its preset value is saved along with the new route
		// and employee.
		assertEquals("http://localhost", sistema.getServidor());

		// Each pass first sets the route to R88 and then blanks one field. Because the stored
		// route is still R77 afterwards, a rejected save stores nothing. Restoring the field keeps
		// exactly one field invalid per pass.
		int[] campos = { R.id.txtDireccionServer, R.id.txt_puerto, R.id.txtRuta, R.id.txtEmpleado };
		String[] mensajes = { "VALOR INVÁLIDO DEL SERVIDOR DESTINO", "VALOR INVÁLIDO PUERTO", "VALOR INVÁLIDO RUTA", "VALOR INVÁLIDO EMPLEADO" };
		for (int i = 0; i < campos.length; i++) {
			String antes = texto(pantalla, campos[i]);
			escribe(pantalla, R.id.txtRuta, "R88");
			escribe(pantalla, campos[i], "");
			pulsa(pantalla, R.id.imageViewSalvar);
			assertEquals(mensajes[i], ultimoMensaje());
			assertEquals("R77", sistema.getRuta());
			escribe(pantalla, campos[i], antes);
		}
	}

	@Test
	public void sincronizarDescargaCatalogosReenviaCadaRegistroASuServicioYSubeLasFotos() throws Exception {
		ConfiguracionActivity pantalla = configuracion();
		// Both catalogs are emptied so that the keys and structure found afterwards can only come
		// from this sync's download.
		new ExcepcionDAO(contexto).deleteAllRecords();
		new InfoRegistrosDAO(contexto).deleteAllRecords();
		String[][] envios = { { Constantes.MOV_TIPO_HISTORIA, "/scm/rest/movimiento" },
				{ Constantes.MOV_TIPO_CASAMIENTO, "/scm/rest/casamiento" },
				{ Constantes.MOV_TIPO_ENTREGA, "/scm/rest/entrega" },
				{ Constantes.MOV_TIPO_ESTATUS_AYUDANTE, "/scm/rest/estatusayudante" },
				{ Constantes.MOV_TIPO_ESTATUS_TRANSPORTE, "/scm/rest/estatusoperador" },
				{ Constantes.MOV_TIPO_ESTATUS_RS, "/scm/rest/estatusordenservicio" },
				{ Constantes.MOV_TIPO_PICKING, "/scm/rest/pickin" },
				{ Constantes.MOV_TIPO_PEDIDOMATERIAL, "/scm/rest/rentezo_in/pedidomaterialnota" } };
		// One pending row is seeded per message type, with guide "G-" plus the type, so each
		// service can be matched to its row.
		for (String[] envio : envios)
			registro(envio[0], "G-" + envio[0]);
		// The casamiento row is already marked transmitted, yet the loop below still expects one
		// post to its service.
		registros.updateTransmitido("G-" + Constantes.MOV_TIPO_CASAMIENTO, true);
		// This second HISTORIA row has a blank guide. Because exactly one post to
		// /scm/rest/movimiento is expected, it does not produce a request of its own.
		registro(Constantes.MOV_TIPO_HISTORIA, " ");
		FotoFirmaDto foto = new FotoFirmaDto();
		foto.setIdguia("U1");
		foto.setNota("pedevi");
		// Code 0 stores the photo as pending. Its note "pedevi" comes back upper-cased as the
		// upload's idtipodocumento.
		new TransmiteBO().procesaFoto(0, foto, fotos);

		((CheckBox) pantalla.findViewById(R.id.chkRegistros)).setChecked(true);
		// With chkRegistros checked, a single press downloads the catalogs (one getdatos call) and
		// also resends the rows and photos.
		pulsa(pantalla, R.id.imageViewSincronizarServer);
		// The test waits until the rows and photos are gone and the last service, pickin, has been
		// called.
		espera(() -> registros.getAllRegistros(true).isEmpty() && fotos.getFotosFirma(false).isEmpty()
				&& servidor.recibidos("/scm/rest/pickin").size() == 1);

		assertEquals(1, servidor.recibidos("/scm/configura_android/getdatos").size());
		// The three exception keys under "03" and the structure "01" come from the test server's
		// catalog payload.
		assertEquals(3, new ExcepcionDAO(contexto).getClavesRegistro("03").size());
		assertNotNull(new InfoRegistrosDAO(contexto).getEstructuraRegistro("01"));
		for (String[] envio : envios) {
			assertEquals(envio[1], 1, servidor.recibidos(envio[1]).size());
			assertEquals(envio[0], servidor.recibidos(envio[1]).get(0).getAsJsonObject().get("tipoMensaje").getAsString());
		}
		JsonObject subida = servidor.recibidos("/scm/rest/createimafir").get(0).getAsJsonObject();
		assertEquals("PEDEVI", subida.get("idtipodocumento").getAsString());
		assertEquals("U1", subida.get("idfirma").getAsString());
	}

	@Test
	public void sincronizarPideUnaOperacionYSinRegistrosAvisa() {
		ConfiguracionActivity pantalla = configuracion();
		pulsa(pantalla, R.id.imageViewSincronizarServer);
		// With no box checked, the sync asks for an operation and sends nothing.
		assertEquals("Seleccione la operacion que desea realizar.", ultimoMensaje());

		((CheckBox) pantalla.findViewById(R.id.chkEnviaRegistros)).setChecked(true);
		pulsa(pantalla, R.id.imageViewSincronizarServer);
		// Sending alone with no pending rows shows this notice and skips the catalog download.
		assertEquals("No existen mensajes pendientes de transmitir.", ultimoMensaje());
		assertTrue(servidor.recibidos("/scm/configura_android/getdatos").isEmpty());
	}

	@Test
	public void pruebaDeConexion() {
		ConfiguracionActivity pantalla = configuracion();
		String puerto = String.valueOf(servidor.port());
		// Nothing listens on port 1, so the test waits for the refused-connection text from the
		// network error.
		escribe(pantalla, R.id.txt_puerto, "1");
		pulsa(pantalla, R.id.imageViewTestConexion);
		espera(() -> ultimoMensaje().contains("Connection refused"));

		escribe(pantalla, R.id.txt_puerto, puerto);
		pulsa(pantalla, R.id.imageViewTestConexion);
		// The real port gives the success message and exactly one pruebaconexion request.
		espera(() -> "Conexión éxitosa.".equals(ultimoMensaje()));
		assertEquals(1, servidor.recibidos("/scm/configura_android/pruebaconexion").size());
	}

	@Test
	public void depurarBorraLoTransmitidoOTodoConSuCasilla() throws Exception {
		ConfiguracionActivity pantalla = configuracion();
		EntregasDAO entregas = new EntregasDAO(contexto);
		// Each of the three tables gets G1 as transmitted and G2 as pending. The foto and entrega
		// objects are reused, with only the guide changed between inserts.
		registro(Constantes.MOV_TIPO_HISTORIA, "G1");
		registro(Constantes.MOV_TIPO_HISTORIA, "G2");
		registros.updateTransmitido("G1", true);
		FotoFirmaDto foto = new FotoFirmaDto();
		foto.setIdguia("G1");
		new TransmiteBO().procesaFoto(1, foto, fotos);
		foto.setIdguia("G2");
		new TransmiteBO().procesaFoto(0, foto, fotos);
		MovimientoTransmision entrega = new MovimientoTransmision();
		entrega.setIdguia("G1");
		entregas.insert(entrega, 1);
		entrega.setIdguia("G2");
		entregas.insert(entrega, 0);

		// Without chkDepurarTodalaInfo, only the transmitted G1 is removed from each table.
		pulsa(pantalla, R.id.imageViewLimpiar);
		acepta();
		assertEquals("Se ha depura la información que ya fue transmitida", ultimoMensaje());
		assertEquals("G2", registros.getAllRegistros(false).get(0).getNumGuia());
		assertEquals(1, registros.getAllRegistros(false).size());
		assertEquals("G2", fotos.getFotosFirma(false).get(0).getIdguia());
		assertEquals(1, fotos.getFotosFirma(false).size());
		assertEquals("G2", entregas.getAllRegistros(false).get(0).getIdguia());
		assertEquals(1, entregas.getAllRegistros(false).size());

		((CheckBox) pantalla.findViewById(R.id.chkDepurarTodalaInfo)).setChecked(true);
		// With the box checked, the confirmation message changes and every row is removed, pending
		// or not.
		pulsa(pantalla, R.id.imageViewLimpiar);
		assertEquals(pantalla.getString(R.string.msgDepuraGuiasTransmitidasTodo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		acepta();
		assertEquals("Se depuro toda la información", ultimoMensaje());
		assertTrue(registros.getAllRegistros(false).isEmpty());
		assertTrue(fotos.getFotosFirma(false).isEmpty());
		assertTrue(entregas.getAllRegistros(false).isEmpty());
	}

	@Test
	public void sincronizarYSalirAntesDeLaRespuesta() {
		ConfiguracionActivity pantalla = configuracion();
		registro(Constantes.MOV_TIPO_HISTORIA, "G1");
		((CheckBox) pantalla.findViewById(R.id.chkEnviaRegistros)).setChecked(true);
		// The activity is destroyed straight after the click. The progress dialog must still end
		// up closed and the row must still reach the server once.
		pantalla.findViewById(R.id.imageViewSincronizarServer).performClick();
		controlador.pause().stop().destroy();
		espera(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, servidor.recibidos("/scm/rest/movimiento").size());
	}

	@Test
	public void listaDeGuiasSinTransmitir() {
		ConfiguracionActivity pantalla = configuracion();
		pulsa(pantalla, R.id.imageListaGuiasSinTransmitir);
		assertEquals("No existen registros pendientes de transmitir", ultimoMensaje());

		registro(Constantes.MOV_TIPO_HISTORIA, "G7");
		registro(Constantes.MOV_TIPO_HISTORIA, "G8");
		// G8 is marked transmitted, so the list holds only G7.
		registros.updateTransmitido("G8", true);
		pulsa(pantalla, R.id.imageListaGuiasSinTransmitir);
		CharSequence[] guias = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(1, guias.length);
		assertEquals("G7", guias[0]);
	}
}
