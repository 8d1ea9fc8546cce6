package com.zalsafen.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalsafen.db.SistemaDAO;
import com.zalsafen.db.UsuariosDAO;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.Constantes;
import com.zalsafen.stub.ServidorSCM;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Common ground of the screen tests: the company server stand-in on a free loopback port, the app's settings
 * pointed at it, and the user's gestures (type, press, answer a dialog, wait for the server's answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PantallaBase {

	/**
	 * Robolectric's application; DAOs and intents are built on it, so they all see the same app
	 * databases.
	 */
	protected Context contexto;
	protected ServidorSCM servidor;

	@Before
	public void iniciaServidor() throws Exception {
		contexto = RuntimeEnvironment.getApplication();
		servidor = ServidorSCM.start(0);
		Constantes.map_contadores.clear(); // the menu's counters live as long as the app's process
	}

	@After
	public void detieneServidor() {
		// Pairs with the start in iniciaServidor, so each test gets its own server.
		servidor.stop();
	}

	/**
	 * Starts the app and registers the user through RegistroActivity against the stand-in, as a user does on
	 * first start; returns the user as LoginActivity reads it.
	 */
	protected Usuario registra(final String login, final String password) {
		// Robolectric does not launch activities on its own, so the register screen is built from
		// the intent the login screen fired (getNextStartedActivity) when its configure button was
		// pressed.
		Activity inicio = Robolectric.buildActivity(LoginActivity.class).setup().get();
		pulsa(inicio, R.id.btnConfigurar);
		Activity registro = Robolectric.buildActivity(RegistroActivity.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
		escribe(registro, R.id.txt_login, login);
		escribe(registro, R.id.txt_password, password);
		escribe(registro, R.id.txt_servidor, "http://localhost");
		escribe(registro, R.id.txt_puerto, String.valueOf(servidor.port()));
		// No idle here: espera below drains the looper anyway while the registration answer
		// arrives.
		registro.findViewById(R.id.btnRegister).performClick();
		final UsuariosDAO usuarios = new UsuariosDAO(contexto);
		// The lookup uses lowercase values because the login looks the user up that way (see
		// UsuariosDAOTest), so "Operador" is found as "operador". The loop waits until the row
		// exists, and the row is then read again to return it.
		espera(() -> usuarios.getDatosUsuario(login.toLowerCase(), password.toLowerCase()) != null);
		return usuarios.getDatosUsuario(login.toLowerCase(), password.toLowerCase());
	}

	/** Registers the user and saves route and employee as Configuración does. */
	protected Usuario registraConRuta(String login, String password, String ruta, String empleado) {
		Usuario usuario = registra(login, password);
		guardaRuta(ruta, empleado);
		return usuario;
	}

	/** Saves the stand-in as server, with route and employee, as Configuración does. */
	protected void guardaRuta(String ruta, String empleado) {
		// Watch the argument order: SistemaDAO.update takes server, port, employee, route, which
		// is the reverse of this method's route, employee.
		new SistemaDAO(contexto).update("http://localhost", String.valueOf(servidor.port()), empleado, ruta);
	}

	/** Opens a screen as MenuInicialActivity.onMovimiento does. */
	protected <T extends Activity> T abre(Class<T> clase, Usuario usuario, String tipo, String titulo) {
		// Same extras as the menu passes: tipo goes in as tiporegistro, the title is used both as
		// descripcion and as titulo, and the photo button is off.
		Intent intent = new Intent(contexto, clase);
		intent.putExtra("usuario", usuario);
		intent.putExtra("tiporegistro", tipo);
		intent.putExtra("descripcion", titulo);
		intent.putExtra("titulo", titulo);
		intent.putExtra("isShowBtnFoto", false);
		// setup() runs create, start and resume, so the screen is showing when it is returned.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	protected static void escribe(Activity pantalla, int id, String texto) {
		((TextView) pantalla.findViewById(id)).setText(texto);
		// Runs what the text change queued on the main looper before the test reads the screen.
		idle();
	}

	protected static void pulsa(Activity pantalla, int id) {
		pantalla.findViewById(id).performClick();
		idle();
	}

	/** Presses a button of the dialog on screen (DialogInterface.BUTTON_POSITIVE, ...). */
	protected static void responde(int boton) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(boton).performClick();
		// Takes whatever dialog was shown last; it must be an AlertDialog with that button. The
		// click's listener runs on the looper drained here.
		idle();
	}

	protected static void acepta() {
		responde(DialogInterface.BUTTON_POSITIVE);
	}

	protected static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	protected static String ultimoMensaje() {
		// Only the most recent toast is seen, so a check made after several toasts sees the last
		// one.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void idle() {
		// Runs the main-looper tasks that are due now; answers posted from other threads are
		// picked up this way.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (answers come from background threads), 10 s at most. */
	protected static void espera(BooleanSupplier condicion) {
		// Wall-clock deadline (10000 ms), because the answers come from real threads, not from
		// Robolectric's clock.
		long fin = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < fin) {
			// Drains first so that results posted from background threads are applied before the
			// condition is read.
			idle();
			if (condicion.getAsBoolean())
				return;
			try {
				// Pauses 20 ms between checks, which gives about 500 rounds within the deadline.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the thread's interrupt status set.
				Thread.currentThread().interrupt();
			}
		}
		// Reached only when the deadline passes without the condition ever holding.
		fail("no llego la respuesta esperada");
	}
}
