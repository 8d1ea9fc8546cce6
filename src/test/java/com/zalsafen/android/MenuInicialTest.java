/*
 * Tests the main menu's icons after login. menu() registers a user on route R01 and opens
 * MenuInicialActivity as LoginActivity would. It also leaves the shared DAO fields pointing at
 * this test's database. pendiente and foto then seed the same rows the capture screens and Foto
 * would store. The tests check sending, behaviour while a send is running, a failed send, the
 * purge, the pending list, the configuration round trip, counter refresh and exit confirmation.
 * Each test must call menu() first, because the helpers use the user and the DAOs it sets.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zalsafen.bo.TransmiteBO;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.dto.ListMenuOpcion;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.MovimientoDto;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.Constantes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The main menu's icons, as the user presses them after logging in. */
public class MenuInicialTest extends PantallaBase {

	/**
	 * Set by menu(); pendiente stores its movements under this user and abreMenu passes it as the
	 * "usuario" extra.
	 */
	private Usuario usuario;
	private RegistrosProcesadosDAO registros;
	private FirmaFotoDAO fotos;

	/** Registers the user with route R01 and opens the menu as LoginActivity does. */
	private MenuInicialActivity menu() {
		usuario = registraConRuta("operador", "op2024", "R01", "E100");
		registros = new RegistrosProcesadosDAO(contexto);
		fotos = new FirmaFotoDAO(contexto);
		return abreMenu();
	}

	/**
	 * Builds a new menu for the current user, so a test that changes the system configuration can
	 * open a menu that reads the new values.
	 */
	private MenuInicialActivity abreMenu() {
		Intent extras = new Intent(contexto, MenuInicialActivity.class).putExtra("usuario", usuario);
		return Robolectric.buildActivity(MenuInicialActivity.class, extras).setup().get();
	}

	/** A movement stored as the capture screens store it before sending, still pending. */
	private void pendiente(String guia) {
		// Each call stores one history movement of type "01" for a single guide, which stays
		// pending until a send marks it transmitted.
		MovimientoDto movimiento = new MovimientoDto();
		movimiento.setTipoMensaje(Constantes.MOV_TIPO_HISTORIA);
		movimiento.setTipoMovimiento("01");
		movimiento.setIdguia(guia);
		registros.insert(usuario, movimiento);
	}

	/** A photo stored as Foto stores it. */
	private void foto(String guia) throws Exception {
		FotoFirmaDto foto = new FotoFirmaDto();
		foto.setIdguia(guia);
		foto.setNota("entregado");
		foto.setImaBase64("/9j/AA==");
		// Passing 0 stores a row that the purge keeps, in contrast with the 1 used in
		// depurarBorraSoloLoTransmitido.
		new TransmiteBO().procesaFoto(0, foto, fotos);
	}

	@Test
	public void enviarMandaLosPendientesYDespuesLasFotos() throws Exception {
		MenuInicialActivity menu = menu();
		pendiente("G100");
		foto("G100");
		pulsa(menu, R.id.imageViewEnviar);
		// getAllRegistros(true) lists only the movements still pending, so the send is done when
		// both pending lists are empty.
		espera(() -> registros.getAllRegistros(true).isEmpty() && fotos.getFotosFirma(false).isEmpty());

		List<JsonElement> lotes = servidor.recibidos("/scm/rest/registro");
		// All pending movements go out in one batch to /scm/rest/registro, and the guide travels
		// under "idGuia" in its "lista" array.
		assertEquals(1, lotes.size());
		assertEquals("G100", lotes.get(0).getAsJsonObject().getAsJsonArray("lista").get(0).getAsJsonObject().get("idGuia").getAsString());
		assertEquals("G100", servidor.movimientos().get(0).get("idguia").getAsString());
		// The note stored as "entregado" reaches the server upper-cased.
		assertEquals("ENTREGADO", servidor.tabla("fotos").values().iterator().next().get("nota").getAsString());
		// The sent movement is kept and only marked transmitted; it is removed later by the purge.
		assertEquals(1, registros.getAllRegistros(false).size());
	}

	@Test
	public void loCapturadoMientrasSeEnviaQuedaPendiente() throws Exception {
		MenuInicialActivity menu = menu();
		pendiente("G100");
		foto("G100");
		// While this block holds the server's lock, the server cannot answer, so G200 is stored
		// while the send is still in progress.
		synchronized (servidor) { // the server answers nothing until G200 is captured
			pulsa(menu, R.id.imageViewEnviar);
			pendiente("G200");
		}
		// Waits for the photo requests before storing the second photo, so G200's photo is created
		// after the photos have been sent.
		espera(() -> servidor.recibidos("/scm/rest/firmafoto").size() == 2);
		foto("G200");
		// Only what existed when each step of the send read its rows is sent, so the G200 movement
		// and the G200 photo are each left as the single pending row.
		espera(() -> registros.getAllRegistros(true).size() == 1 && fotos.getFotosFirma(false).size() == 1);
		assertEquals("G200", registros.getAllRegistros(true).get(0).getNumGuia());
		assertEquals("G200", fotos.getFotosFirma(true).get(0).getIdguia());
	}

	@Test
	public void enviarSinServidorAvisaYDejaLosPendientes() throws Exception {
		menu();
		// Points the system at port 1 on localhost, where no server answers, so the next send
		// fails.
		new SistemaDAO(contexto).update("http://localhost", "1", "E100", "R01");
		// The menu opened by menu() keeps the old address, so a new one is opened to use the
		// failing configuration.
		MenuInicialActivity menu = abreMenu();
		pendiente("G100");
		foto("G100");
		pulsa(menu, R.id.imageViewEnviar);
		espera(() -> ultimoMensaje() != null && ultimoMensaje().startsWith("envio error:"));
		// A failed send marks nothing, and the movement and the photo both stay pending.
		assertEquals(1, registros.getAllRegistros(true).size());
		assertEquals(1, fotos.getFotosFirma(true).size());
	}

	@Test
	public void depurarBorraSoloLoTransmitido() throws Exception {
		MenuInicialActivity menu = menu();
		pendiente("G1");
		pendiente("G2");
		// Of the two movements only G1 is transmitted, while of the two photos only G2 is stored
		// with 1; the purge must keep G2's movement and G1's photo.
		registros.updateTransmitido("G1", true);
		foto("G1");
		FotoFirmaDto enviada = new FotoFirmaDto();
		enviada.setIdguia("G2");
		new TransmiteBO().procesaFoto(1, enviada, fotos);
		pulsa(menu, R.id.imageViewLimpiar);
		// Declining the confirmation deletes nothing.
		responde(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, registros.getAllRegistros(false).size());

		pulsa(menu, R.id.imageViewLimpiar);
		acepta();
		assertEquals("Se ha depura la información que ya fue transmitida", ultimoMensaje());
		List<MovimientoCapturaDto> quedan = registros.getAllRegistros(false);
		assertEquals(1, quedan.size());
		assertEquals("G2", quedan.get(0).getNumGuia());
		assertEquals(1, fotos.getFotosFirma(false).size());
		assertEquals("G1", fotos.getFotosFirma(true).get(0).getIdguia());
	}

	@Test
	public void listaDePendientes() {
		MenuInicialActivity menu = menu();
		pulsa(menu, R.id.imageViewSincronizarServer);
		// With no pending movement, the icon only shows a message and opens no list dialog.
		assertEquals("No existen registros pendientes de transmitir", ultimoMensaje());

		pendiente("G7");
		pendiente("G8");
		registros.updateTransmitido("G8", true);
		pulsa(menu, R.id.imageViewSincronizarServer);
		CharSequence[] renglones = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(1, renglones.length);
		// Each dialog row is the pending movement as JSON; G8 is absent because it is already
		// transmitted.
		assertTrue(renglones[0].toString(), renglones[0].toString().contains("\"idguia\":\"G7\""));
	}

	@Test
	public void configuracionAlVolverConOkRefrescaElEncabezado() {
		MenuInicialActivity menu = menu();
		pulsa(menu, R.id.imageViewConfiguracion);
		// Configuration is started for a result, and the menu refreshes its header only when that
		// result arrives.
		ShadowActivity.IntentForResult abierta = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(ConfiguracionActivity.class.getName(), abierta.intent.getComponent().getClassName());
		Activity configuracion = Robolectric.buildActivity(ConfiguracionActivity.class, abierta.intent).setup().get();
		escribe(configuracion, R.id.txtRuta, "R99");
		pulsa(configuracion, R.id.imageViewSalvar);
		pulsa(configuracion, R.id.imageViewSalir);
		assertTrue(configuracion.isFinishing());

		TextView ruta = menu.findViewById(R.id.textIdRuta);
		// Saving the new route in configuration does not change the open menu until the result is
		// delivered.
		assertEquals("RUTA:R01", ruta.getText().toString());
		// The activity's result code and intent are handed back by hand, as the framework would do
		// when configuration finishes.
		shadowOf(menu).receiveResult(abierta.intent, shadowOf(configuracion).getResultCode(), shadowOf(configuracion).getResultIntent());
		assertEquals("RUTA:R99", ruta.getText().toString());
	}

	@Test
	public void losContadoresSeRefrescanAlVolverDeUnaCaptura() {
		MenuInicialActivity menu = menu();
		ListView lista = menu.findViewById(R.id.listViewMenu);
		int renglon = 0;
		// The row is found by movement code rather than by position, because the rows come from
		// the user's profile.
		while (!"01".equals(((ListMenuOpcion) lista.getAdapter().getItem(renglon)).getIdMovimiento()))
			renglon++;
		shadowOf(lista).performItemClick(renglon);
		ShadowActivity.IntentForResult abierta = shadowOf(menu).getNextStartedActivityForResult();
		Activity captura = Robolectric.buildActivity(MovimientosActivity.class, abierta.intent).setup().get();
		escribe(captura, R.id.txtGuiaCapturada, "G55\n");
		pulsa(captura, R.id.imageViewSalvar);
		// The save sends in the background and finishes the screen when it is done.
		espera(captura::isFinishing);

		shadowOf(menu).receiveResult(abierta.intent, shadowOf(captura).getResultCode(), shadowOf(captura).getResultIntent());
		// Lets the list redraw its rows after the result triggers the counter refresh.
		idle();
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible position.
		TextView cantidad = lista.getChildAt(renglon - lista.getFirstVisiblePosition()).findViewById(R.id.textViewCantidad);
		assertEquals("1", cantidad.getText().toString());
	}

	@Test
	public void salirPideConfirmacionYAtrasSoloAvisa() {
		MenuInicialActivity menu = menu();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is a down and an up event; it only shows the warning and never closes the menu.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("SELECCIONE LA OPCION DE SALIR PARA CERRAR LA APLICACION.", ultimoMensaje());
		assertFalse(menu.isFinishing());

		// A counter is set so that the clearing done on a confirmed exit can be seen in the static
		// map, which is shared across screens.
		Constantes.map_contadores.put("01", "3");
		pulsa(menu, R.id.imageViewSalir);
		// Declining the exit dialog keeps the menu open and the counters untouched.
		responde(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		pulsa(menu, R.id.imageViewSalir);
		acepta();
		assertTrue(menu.isFinishing());
		assertTrue(Constantes.map_contadores.isEmpty());
	}
}
