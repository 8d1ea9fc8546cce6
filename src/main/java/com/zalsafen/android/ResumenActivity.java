package com.zalsafen.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalsafen.db.ResumenCapturaDAO;

import java.util.Map;
import java.util.TreeMap;

/**
 * Muestra el resumen de la captura: una linea "movimiento: cantidad" por cada registro que
 * regresa ResumenCapturaDAO.getResumenCaptura().
 */
public class ResumenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumen);
		
		ResumenCapturaDAO resumenCapturaDAO = new ResumenCapturaDAO(getApplicationContext());
		Map<String,String> resumen = new TreeMap<String,String>(resumenCapturaDAO.getResumenCaptura());
		resumenCapturaDAO.closeConexion();
		
		StringBuilder texto = new StringBuilder();
		for (Map.Entry<String,String> registro : resumen.entrySet()) {
			texto.append(registro.getKey()).append(": ").append(registro.getValue()).append("\n");
		}
		if (resumen.isEmpty()) {
			texto.append("No existe información capturada.");
		}
		
		TextView txtResumen = (TextView) findViewById(R.id.txtLinea);
		txtResumen.setText(texto.toString());
	}

}
