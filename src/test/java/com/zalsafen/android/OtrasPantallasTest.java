/*
 * Opens the screens that no other test class drives. Summary, about and captured info are reached
 * from the main menu's rows; the dashboard buttons and EntradasActivity are started the way their
 * caller would start them. abreOpcion clicks the menu row with a given movement code, asserts
 * which activity it started and builds that activity with the same intent. textos gathers every
 * TextView text under a view, so the about screen can be searched for the version string.
 */
package com.zalsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsafen.dto.ListMenuOpcion;
import com.zalsafen.dto.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

/** Summary of the captures, about and captured info from the menu; the screens no menu starts, started as their caller would. */
public class OtrasPantallasTest extends CapturaBase {

	@Test
	public void elMenuAbreResumenDeLoCapturadoSobreEInformacionCapturada() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		MenuInicialActivity menu = Robolectric.buildActivity(MenuInicialActivity.class,
				new Intent(contexto, MenuInicialActivity.class).putExtra("usuario", usuario)).setup().get();
		Activity resumen = abreOpcion(menu, "RESUMEN", ResumenActivity.class);
		// The summary shows this message when nothing has been captured.
		assertEquals("No existe información capturada.", texto(resumen, R.id.txtLinea));

		for (String guia : new String[] { "A1\n", "B2\n" }) {
			Activity salida = abreOpcion(menu, "02", MovimientosActivity.class);
			teclea(salida, R.id.txtGuiaCapturada, guia);
			pulsa(salida, R.id.imageViewSalvar);
			// Each capture sends in the background, so the next row is opened only after the
			// previous screen finishes.
			espera(salida::isFinishing);
		}
		Activity entrega = abreOpcion(menu, "05", EntregasActivity.class);
		escribe(entrega, R.id.txtIdGuia, "G500");
		escribe(entrega, R.id.txtQuienRecibeDes, "ANA");
		pulsa(entrega, R.id.imageViewSalvar);
		resumen = abreOpcion(menu, "RESUMEN", ResumenActivity.class);
		// The summary counts the captures per movement code: two saves of "02" and one of "05"
		// give "02: 2\n05: 1\n".
		assertEquals("02: 2\n05: 1\n", texto(resumen, R.id.txtLinea));

		Activity sobre = abreOpcion(menu, "SOBRE", SobreActivity.class);
		assertTrue(textos(sobre.findViewById(android.R.id.content)).contains(sobre.getString(R.string.versionSoftware)));
		pulsa(menu, R.id.imageViewHelp);
		assertEquals(SobreActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// The captured-info screen must open without closing itself at once.
		assertFalse(abreOpcion(menu, "CAPTURADOS", InfoCapturadaActivity.class).isFinishing());
	}

	@Test
	public void elTableroAbreLaPantallaDeCadaBotonYEntradasMuestraSuPantalla() {
		Usuario usuario = registraConRuta("operador", "op2024", "R01", "E100");
		Activity tablero = Robolectric.buildActivity(AndroidDashboardDesignActivity.class,
				new Intent(contexto, AndroidDashboardDesignActivity.class).putExtra("usuario", usuario)).setup().get();
		// Each entry holds a button id, the screen it must start and the "tiporegistro" extra it
		// must send, for example btn_excepciones starts MovimientosActivity with "4".
		Object[][] botones = { { R.id.btn_entradas, MovimientosActivity.class, "1" }, { R.id.btn_salidas, MovimientosActivity.class, "2" },
				{ R.id.btn_salidasreparto, MovimientosActivity.class, "24" }, { R.id.btn_movinterno, MovimientosActivity.class, "03" },
				{ R.id.btn_excepciones, MovimientosActivity.class, "4" }, { R.id.btn_recolecciones, MovimientosActivity.class, "21" },
				{ R.id.btn_entregas, EntregasActivity.class, "5" }, { R.id.btn_casamiento, CasamientoActivity.class, "9" },
				{ R.id.btn_sobre, SobreActivity.class, "ABOUT" }, { R.id.btn_configuracion, ConfiguracionActivity.class, "CONF" },
				{ R.id.btn_camara, Foto.class, "CAMARA" } };
		for (Object[] boton : botones) {
			pulsa(tablero, (Integer) boton[0]);
			Intent pantalla = shadowOf(tablero).getNextStartedActivity();
			assertEquals(((Class<?>) boton[1]).getName(), pantalla.getComponent().getClassName());
			assertEquals(boton[2], pantalla.getStringExtra("tiporegistro"));
			// isShowBtnFoto is true only for code "4", so only the exception capture shows the
			// photo button.
			assertEquals("4".equals(boton[2]), pantalla.getBooleanExtra("isShowBtnFoto", false));
			// Each started screen is also built with the intent the button produced, so bad extras
			// fail here.
			Robolectric.buildActivity(((Class<?>) boton[1]).asSubclass(Activity.class), pantalla).setup();
			idle();
		}
		pulsa(tablero, R.id.btn_salir);
		assertTrue(tablero.isFinishing());

		Activity entradas = Robolectric.buildActivity(EntradasActivity.class).setup().get();
		// EntradasActivity, started with no extras, must still build and report that it created
		// its options menu.
		assertTrue(entradas.onCreateOptionsMenu(new RoboMenu(entradas)));
	}

	/** Clicks the menu row of this code and opens the screen it starts. */
	private Activity abreOpcion(MenuInicialActivity menu, String codigo, Class<? extends Activity> clase) {
		ListView lista = menu.findViewById(R.id.listViewMenu);
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (codigo.equals(((ListMenuOpcion) lista.getAdapter().getItem(i)).getIdMovimiento())) {
				shadowOf(lista).performItemClick(i);
				idle();
				Intent pantalla = shadowOf(menu).getNextStartedActivity();
				assertEquals(clase.getName(), pantalla.getComponent().getClassName());
				return Robolectric.buildActivity(clase, pantalla).setup().get();
			}
		// Reached only when no row carries the code.
		throw new AssertionError("sin opcion " + codigo);
	}

	private static List<String> textos(View vista) {
		List<String> textos = new ArrayList<>();
		// Buttons and edit fields are TextView subclasses, so their texts are collected too.
		if (vista instanceof TextView)
			textos.add(((TextView) vista).getText().toString());
		// Children are visited depth-first in child order, so the list follows the layout's order.
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
		return textos;
	}
}
