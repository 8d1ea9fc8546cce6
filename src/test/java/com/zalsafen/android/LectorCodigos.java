package com.zalsafen.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The barcode scanner app (zxing's Barcode Scanner) as the screens reach it: installed on the device, started by
 * IntentIntegrator from a scan button, answering with SCAN_RESULT through onActivityResult.
 */
final class LectorCodigos {

	static final String PAQUETE = "com.google.zxing.client.android";

	private LectorCodigos() {
	}

	/** Presses the scan button and returns the code as the scanner app does. */
	static void escanea(Activity pantalla, int boton, String codigo) {
		instala(pantalla);
		PantallaBase.pulsa(pantalla, boton);
		ShadowActivity.IntentForResult lectura = shadowOf(pantalla).getNextStartedActivityForResult();
		assertNotNull("no se abrio el lector", lectura);
		Intent datos = new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
		shadowOf(pantalla).receiveResult(lectura.intent, Activity.RESULT_OK, datos);
		PantallaBase.idle();
	}

	private static void instala(Activity pantalla) {
		ShadowPackageManager paquetes = shadowOf(pantalla.getPackageManager());
		ComponentName captura = new ComponentName(PAQUETE, PAQUETE + ".CaptureActivity");
		paquetes.addActivityIfNotPresent(captura);
		IntentFilter filtro = new IntentFilter(PAQUETE + ".SCAN");
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		paquetes.addIntentFilterForActivity(captura, filtro);
	}
}
