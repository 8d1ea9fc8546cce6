/*
 * Lists the capture counters as text, one line each, sorted by movement name.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalsafen.utils.Constantes;

import java.util.Map;
import java.util.TreeMap;

/**
 * Muestra el resumen de la captura: una linea "movimiento: cantidad" por cada contador que las
 * pantallas de captura llevan en Constantes.map_contadores (los mismos del menu).
 */
public class ResumenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumen);
		
		// The TreeMap copy sorts by key and is a snapshot, so later counter changes only show when
		// the screen is reopened; for example, {SALIDA=2, ENTRADA=5} prints the ENTRADA line
		// first.
		Map<String,String> resumen = new TreeMap<String,String>(Constantes.map_contadores);
		
		StringBuilder texto = new StringBuilder();
		for (Map.Entry<String,String> registro : resumen.entrySet()) {
			texto.append(registro.getKey()).append(": ").append(registro.getValue()).append("\n");
		}
		// Shown only when there are no counters at all, and it is then the whole text.
		if (resumen.isEmpty()) {
			texto.append("No existe información capturada.");
		}
		
		TextView txtResumen = (TextView) findViewById(R.id.txtLinea);
		txtResumen.setText(texto.toString());
	}

}
