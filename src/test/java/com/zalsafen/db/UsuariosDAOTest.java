/*
 * Saves a user with a mixed-case login and password, then finds it with both values lowercased, as
 * the login screen looks users up. The fields read back must match what was saved. A wrong
 * password gives null rather than a partial user.
 */
package com.zalsafen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login: LoginActivity busca al usuario guardado con login y password en minusculas.
 */
@RunWith(RobolectricTestRunner.class)
public class UsuariosDAOTest {

	@Test
	public void loginEncuentraUsuarioSinImportarMayusculas() {
		UsuariosDAO dao = new UsuariosDAO(RuntimeEnvironment.getApplication());
		Usuario guardado = new Usuario();
		guardado.setEntidad(7);
		guardado.setOrganizacion(3);
		guardado.setNombre("Juan Perez");
		guardado.setLogin("JPerez");
		guardado.setPassword("Secreto1");
		guardado.setBodega("B01");
		guardado.setCtracopi("CTR01");
		dao.insert(guardado);

		// Saved in mixed case, found with both values lowercased.
		Usuario usuario = dao.getDatosUsuario("jperez", "secreto1");
		assertNotNull(usuario);
		assertEquals(7, usuario.getEntidad());
		assertEquals("Juan Perez", usuario.getNombre());
		assertEquals("B01", usuario.getBodega());
		assertEquals("CTR01", usuario.getCtracopi());

		// A password that does not match gives null.
		assertNull(dao.getDatosUsuario("jperez", "otro"));
		dao.closeConexion();
	}
}
