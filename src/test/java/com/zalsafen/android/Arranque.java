/*
 * Boots the app once to inspect it by eye. The server listens on the port read from the url_puerto
 * string resource, the launcher intent decides which activity gets built, and imprime walks the
 * resulting view tree depth first.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsafen.stub.ServidorSCM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does (the README's start command, not a test of behaviour): the company server
 * stand-in on the app's default port, then the manifest's launcher activity under Robolectric with the real
 * manifest and resources; prints the texts of its first screen's visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Context contexto = RuntimeEnvironment.getApplication();
		ServidorSCM servidor = ServidorSCM.start(Integer.parseInt(contexto.getString(R.string.url_puerto)));
		try {
			Intent inicio = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
			// The launcher's class name is resolved by reflection and narrowed to Activity, so a
			// launcher that is not an activity fails here with ClassCastException.
			Class<? extends Activity> clase = Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class);
			Activity pantalla = Robolectric.buildActivity(clase, inicio).setup().get();
			System.out.println("== " + clase.getSimpleName() + ": " + pantalla.getTitle());
			imprime(pantalla.getWindow().getDecorView());
		} finally {
			// Stopped in finally, so a failed launch does not leave the port bound.
			servidor.stop();
		}
	}

	private static void imprime(View vista) {
		// An invisible or gone view is skipped together with all its children.
		if (vista.getVisibility() != View.VISIBLE)
			return;
		if (vista instanceof TextView) {
			TextView texto = (TextView) vista;
			// A view without a positive id prints an empty name between the brackets; when the
			// text is empty, the hint follows in parentheses.
			String nombre = vista.getId() > 0 ? vista.getResources().getResourceEntryName(vista.getId()) : "";
			System.out.println("[" + nombre + "] " + texto.getText() + (texto.getText().length() == 0 && texto.getHint() != null ? "(" + texto.getHint() + ")" : ""));
		}
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				imprime(((ViewGroup) vista).getChildAt(i));
	}
}
