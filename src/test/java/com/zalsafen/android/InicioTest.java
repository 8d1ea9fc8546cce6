/*
 * Drives the first screens a user meets, each built with Robolectric against the fake server:
 * registration, login and the main menu. The tests cover a successful registration followed by a
 * login that opens MenuInicialActivity. They also cover the error messages for missing or wrong
 * credentials, and a registration that still finishes after its screen is destroyed. The last test
 * clicks every menu row and opens each screen that a row starts.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.UsuariosDAO;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Registration, login and the main menu, as a user reaches them from the launcher. */
public class InicioTest extends PantallaBase {

	@Test
	public void registroGuardaUsuarioYLoginAbreElMenu() {
		// The plaza is not typed anywhere on the form; it comes back from the server's
		// registration answer.
		Usuario usuario = registra("Operador", "op2024");
		assertEquals("MTY", usuario.getPlaza());
		assertEquals("Usuario fue registrado de forma correcta, entre con datos de usuario y password proporcionados", ultimoMensaje());

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Padding and upper case in the login and password are still accepted, so the comparison
		// with the stored user ignores both.
		escribe(login, R.id.txtlogin, " OPERADOR ");
		escribe(login, R.id.txtpassword, "OP2024");
		pulsa(login, R.id.btnLogin);
		Intent menu = shadowOf(login).getNextStartedActivity();
		assertEquals(MenuInicialActivity.class.getName(), menu.getComponent().getClassName());
		// The check is made in lower case because the test does not fix the case in which the
		// login is stored.
		assertEquals("operador", ((Usuario) menu.getParcelableExtra("usuario")).getLogin().toLowerCase());
	}

	@Test
	public void registroYLoginRechazanDatosInvalidos() {
		registra("operador", "op2024");
		Activity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		escribe(registro, R.id.txt_login, "operador");
		escribe(registro, R.id.txt_password, "otra");
		escribe(registro, R.id.txt_puerto, String.valueOf(servidor.port()));
		pulsa(registro, R.id.btnRegister);
		// The server's rejection arrives asynchronously, so the test waits for the message instead
		// of asserting it at once.
		espera(() -> "Usuario o password invalidos".equals(ultimoMensaje()));

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Validation runs in order: an empty login is reported first, then an empty password, and
		// only then is a wrong password checked against the stored user.
		pulsa(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.msgErrorLogin), ultimoMensaje());
		escribe(login, R.id.txtlogin, "operador");
		pulsa(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.msgErrorPassword), ultimoMensaje());
		escribe(login, R.id.txtpassword, "otra");
		pulsa(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.msgErrorResponseInvalidUser), ultimoMensaje());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A rejected registration leaves the earlier user and password untouched.
		assertNotNull(new UsuariosDAO(contexto).getDatosUsuario("operador", "op2024"));
	}

	@Test
	public void registroTerminaAunqueSeSalgaAntesDeLaRespuesta() {
		ActivityController<RegistroActivity> controlador = Robolectric.buildActivity(RegistroActivity.class).setup();
		Activity registro = controlador.get();
		escribe(registro, R.id.txt_login, "operador");
		escribe(registro, R.id.txt_password, "op2024");
		escribe(registro, R.id.txt_servidor, "http://localhost");
		escribe(registro, R.id.txt_puerto, String.valueOf(servidor.port()));
		registro.findViewById(R.id.btnRegister).performClick();
		// The screen is destroyed before the server answers; the registration must still store the
		// user and post its message.
		controlador.pause().stop().destroy();
		UsuariosDAO usuarios = new UsuariosDAO(contexto);
		espera(() -> usuarios.getDatosUsuario("operador", "op2024") != null);
		// Lets the main looper deliver the message posted when the background work ends.
		idle();
		assertEquals("Usuario fue registrado de forma correcta, entre con datos de usuario y password proporcionados", ultimoMensaje());
		// Completing the registration also loads the record structures, "03" among them.
		assertNotNull(new InfoRegistrosDAO(contexto).getEstructuraRegistro("03"));
	}

	@Test
	public void elMenuListaLasOpcionesDelPerfilYCadaUnaAbreSuPantalla() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Intent extras = new Intent(contexto, MenuInicialActivity.class).putExtra("usuario", usuario);
		MenuInicialActivity menu = Robolectric.buildActivity(MenuInicialActivity.class, extras).setup().get();
		ListView lista = menu.findViewById(R.id.listViewMenu);
		int abiertas = 0;
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			shadowOf(lista).performItemClick(i);
			idle();
			Intent pantalla = shadowOf(menu).getNextStartedActivity();
			// Rows that start no screen are skipped instead of counted.
			if (pantalla == null)
				continue;
			abiertas++;
			// Each started screen is also built with its own intent, so a screen that cannot open
			// with the menu's extras fails the test.
			Robolectric.buildActivity(clase(pantalla), pantalla).setup();
			idle();
		}
		assertTrue("pantallas abiertas: " + abiertas, abiertas >= 25);
	}

	private static Class<? extends Activity> clase(Intent intent) {
		try {
			// A missing class is rethrown as an AssertionError, so the test fails with the class
			// name instead of needing a checked exception.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
