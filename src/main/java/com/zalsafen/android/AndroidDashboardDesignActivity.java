/*
 * Shows a dashboard whose buttons each open a capture or utility screen. onCreate first checks
 * location through a GPSTracker and either toasts the coordinates or shows its settings alert. It
 * then inflates the layout, reads the Usuario passed under "usuario" in the launching intent, and
 * wires each button to onMovimiento with a movement code string. onMovimiento maps that code to a
 * target activity and a description, then forwards the user, code and description as extras. The
 * usuario field is read in onCreate before any button can be pressed, so every intent launched
 * from here carries it.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.dto.Usuario;

public class AndroidDashboardDesignActivity extends Activity {
	/**
	 * Set from the launching intent's extras in onCreate; it stays null when the "usuario" key is
	 * absent and is then forwarded as null.
	 */
	Usuario usuario=null;
	final String conf_captura = "Configurando captura ";
	GPSTracker gpsTracker=null;
	
	/**
	 * Shows a short toast with the given text; each capture button calls it just before
	 * navigating.
	 */
	public void msgPantalla(String msgerror){
		Toast.makeText(getApplicationContext(), msgerror, Toast.LENGTH_SHORT).show();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Creating class object
        gpsTracker = new GPSTracker(this);
        
     // Check if GPS enabled     
        if(gpsTracker.canGetLocation()) {             
            Toast.makeText(getApplicationContext(), "Geolocalización - \nLat: " + gpsTracker.getLatitude() + "\nLong: " + 
            		gpsTracker.getLongitude(),Toast.LENGTH_LONG).show();
            
        } else {
            // Can't get user's current location
            gpsTracker.showSettingsAlert();
        }
		
		// The location toast or settings alert is triggered before the layout exists, so it
		// appears over the new screen as it loads.
		setContentView(R.layout.dashboard_layout);
		// All button wiring sits in this one try. If the activity was started without extras,
		// getExtras() returns null and the resulting exception skips every listener below, leaving
		// the dashboard without working buttons and only the error toast.
		try {
			usuario =	getIntent().getExtras().getParcelable("usuario");
			
			Button ad_entradas =(Button) findViewById(R.id.btn_entradas);
			ad_entradas.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Configurando captura entradas...");
		        	onMovimiento("1");	
		        }
		    });
			
			Button ad_salidas =(Button) findViewById(R.id.btn_salidas);
			ad_salidas.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Configurando captura salidas foraneas...");
		        	onMovimiento("2");
		        }
		    });
			
			Button btn_salidareparto =(Button) findViewById(R.id.btn_salidasreparto);
			btn_salidareparto.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Configurando captura  salida reparto...");
		        	// "24" has no alternate form with a leading zero; onMovimiento matches only
		        	// this exact string.
		        	onMovimiento("24");
		        }
		    });
			
			Button btn_movinterno =(Button) findViewById(R.id.btn_movinterno);
			btn_movinterno.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Configurando captura  mov. internos...");
		        	// This button sends "03" with a leading zero while the others send single
		        	// digits; onMovimiento accepts both forms, but the tiporegistro extra carries
		        	// the string exactly as given.
		        	onMovimiento("03");
		        }
		    });
			
			Button ad_excepciones =(Button) findViewById(R.id.btn_excepciones);
			ad_excepciones.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Configurando captura  no exitosos...");
		        	// Code "4" is the only one that makes onMovimiento set isShowBtnFoto to true.
		        	onMovimiento("4"); 
		        }
		    });
			
			Button ad_entregas =(Button) findViewById(R.id.btn_entregas);
			ad_entregas.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Configurando captura entregas...");
		        	onMovimiento("5"); 
		        }
		    });
			
			Button ad_casamiento =(Button) findViewById(R.id.btn_casamiento);
			ad_casamiento.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Click action
					msgPantalla("Configurando captura casamientos...");
					onMovimiento("9"); 
				}
		    });
			
			Button ad_recoleccion =(Button) findViewById(R.id.btn_recolecciones);
			ad_recoleccion.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Configurando captura recolecciones...");
		        	onMovimiento("21"); 
		        }
		    });
			
			Button ad_sobre =(Button) findViewById(R.id.btn_sobre);
			ad_sobre.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Configuración de desarrollo...");
		        	// Non-numeric keys such as ABOUT, CONF and CAMARA select utility screens and
		        	// leave the description empty.
		        	onMovimiento("ABOUT");
		        }
		    });
			
			Button ad_configuracion =(Button) findViewById(R.id.btn_configuracion);
			ad_configuracion.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Mostrando configuración espere...");
		        	onMovimiento("CONF");
		        }
		    });
			
			Button ad_camara =(Button) findViewById(R.id.btn_camara);//btn Camara
			ad_camara.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	msgPantalla("Abriendo camara...");
		        	onMovimiento("CAMARA");
		        }
		    });
			
			Button ad_salir =(Button) findViewById(R.id.btn_salir);//btn Salir
			// Salir only finishes this activity and launches nothing.
			ad_salir.setOnClickListener(new View.OnClickListener() {
		
		        public void onClick(View v) {
		            // Click action
		        	finish();
		        }
		    });
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error:"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Codes 5/05 and 9/09 go to dedicated screens, CONF, ABOUT and CAMARA go to utility screens,
	 * and anything else goes to MovimientosActivity. An unlisted code still reaches
	 * MovimientosActivity with an empty description: for example, "7" falls through every inner
	 * test, so descripcion stays "".
	 */
	private void onMovimiento(String tipomiv){
		String descripcion="";
		boolean showBtnFoto = false;
		Intent intent;
		
		if (tipomiv.equals("05") || tipomiv.equals("5")){
			intent = new Intent(getApplicationContext(), EntregasActivity.class);
			descripcion = getResources().getString(R.string.entregas);
		}else if (tipomiv.equals("09") || tipomiv.equals("9")){
			intent = new Intent(getApplicationContext(), CasamientoActivity.class);
			descripcion = getResources().getString(R.string.casamiento);					
		}else if (tipomiv.equals("CONF")){
			intent = new Intent(getApplicationContext(), ConfiguracionActivity.class);
		}else if (tipomiv.equals("ABOUT")){
			intent = new Intent(getApplicationContext(), SobreActivity.class);
		}else if (tipomiv.equals("CAMARA")){
			intent = new Intent(getApplicationContext(), Foto.class);
			// Foto receives an empty "guias" extra when it is opened from the dashboard.
			intent.putExtra("guias", "");
		}else{
			intent = new Intent(getApplicationContext(), MovimientosActivity.class);
			if (tipomiv.equals("01") || tipomiv.equals("1")) {
				descripcion = getResources().getString(R.string.entradas);	
			}else if (tipomiv.equals("02") || tipomiv.equals("2")) {
				descripcion = getResources().getString(R.string.salidas);
			}else if (tipomiv.equals("24")) {
				descripcion = getResources().getString(R.string.reparto);
			}else if (tipomiv.equals("03") || tipomiv.equals("3")) {
				descripcion = getResources().getString(R.string.movinterno);				
			}else if (tipomiv.equals("04") || tipomiv.equals("4")) {
				descripcion = getResources().getString(R.string.Excepcion);
				showBtnFoto = true;
			}else if (tipomiv.equals("21")) {
				descripcion = getResources().getString(R.string.recoleccion);
			}
		}
	

		
		// Every target receives the same five extras, whichever branch was taken. titulo is set to
		// the same text as descripcion.
		intent.putExtra("usuario", usuario);
		intent.putExtra("tiporegistro", tipomiv);
		intent.putExtra("descripcion", descripcion);
		intent.putExtra("titulo", descripcion);
		intent.putExtra("isShowBtnFoto", showBtnFoto);
	
		startActivity(intent);
	}
}
