/*
 * Captures guide numbers for a container entry or exit movement, then stores them locally and
 * posts them to a server. Guides arrive by typing (a newline, carriage return or space ends each
 * one), through the ZXing scanner intent, or as intents whose extras carry scanner data; all three
 * paths end in agregaGuiaCapturada. That method fills map_guias_capturadas and the on-screen list,
 * where the newest guide sits on top with the " <<<" marker. Saving validates the header fields,
 * turns the list into one MovimientoDto plus one MovimientoCapturaDto per line, persists them
 * through BusinessRules and posts the movement with httpzoid. The server, port and route come from
 * SistemaDAO, and exception keys come from ExcepcionDAO for the current tipoRegistro.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.kodart.httpzoid.Http;
import com.kodart.httpzoid.HttpFactory;
import com.kodart.httpzoid.HttpResponse;
import com.kodart.httpzoid.NetworkError;
import com.kodart.httpzoid.ResponseHandler;
import com.zalsafen.bo.BusinessRules;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.ResumenCapturaDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.ClaveExcepcionDto;
import com.zalsafen.dto.InfoRegistroDto;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.MovimientoDto;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.Fechas;
import com.zalsafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is shared through fields. map_guias_capturadas holds the guides listed on screen,
 * map_guiasProcesadas the per-guide records built at save time, and arr_movimiento the movements
 * waiting to be posted.
 */
public class MovEntradaSalidaContenedorActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	//capturaManual
	TextView textViewBarcode;
	//capturaIdentifier
	TextView textViewIdCapture; 
	/**
	 * Progress dialog shown while a movement is posted; each response callback dismisses it before
	 * finishing the activity.
	 */
	private ProgressDialog pDialog ;
	private EditText dataView = null;
	Vibrator vibrator_serv = null;
	
	/**
	 * List adapter over the list field; its rows draw their text in blue.
	 */
	ArrayAdapter<String> adapter;
	/**
	 * Coordinates stored as strings. After a refresh, an empty string means no usable fix, because
	 * readings of exactly 0 are turned into "".
	 */
	String latitude = "";
	String longitude = "";
	//Datos Almacenados de configuracion de ws
	ExcepcionDAO excepcionDAO = null;
	/**
	 * The four DAOs open connections in onCreate, and onDestroy closes and clears them.
	 */
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	SistemaDAO sistemaDAO = null;
	/**
	 * url_server and url_puerto come from SistemaDAO. salvar joins them with StringUtils.creaURL
	 * and the movement path resource to build url.
	 */
	String url_server = "";
	String url = "";
	String url_puerto = "";
	String ruta = "";
	/**
	 * Marker appended to the newest guide in the displayed list; code that compares or stores
	 * guides strips it first.
	 */
	String indicar_guia_actual = " <<<";
	//
	String cveClaveSelected = "";
	String guiaSelectedToDelete = "";
	/**
	 * Movement type: "01" until onCreate replaces it with the "tiporegistro" extra. It selects the
	 * record structure and the list of exception keys.
	 */
	String tipoRegistro = "01";
	/**
	 * When true, validaDatosRequeridos rejects a capture that has no exception key selected.
	 */
	boolean isCveRequerida = false;
	//
	Usuario usuario = new Usuario();
	//
	InfoRegistroDto infoRegistroDto = new InfoRegistroDto();
	/**
	 * Movement most recently handed to an HTTP post; the response handlers and insertMovimiento
	 * read it.
	 */
	MovimientoDto movimientoEnviado = null;
	/**
	 * Movements built by agregaRegistro and posted by salvar; onCreate and iniciaDatosCaptura
	 * empty it.
	 */
	ArrayList<MovimientoDto> arr_movimiento = new ArrayList<MovimientoDto>();
	//
	TextView muestraGuias;
	/**
	 * Declared here, but no shown code assigns it.
	 */
	ResumenCapturaDAO resumenCapturaDAO = null;
	
	//GEOLOCALIZACION
	GPSTracker gpsTracker = null;
	//
	HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();
	/**
	 * Gets the same processed-records map and DAO as this activity, so records added to the map
	 * are the ones it saves.
	 */
	BusinessRules businessRules = null;

	//
	HashMap<String, String> map_guiassesion = new HashMap<String, String>();
	//
	HashMap<String, String> map_guias_capturadas = new HashMap<String, String>();
	/**
	 * Backing list for the blue-text adapter.
	 */
	ArrayList<String> list = new ArrayList<String>();
	 
	/**
	 * Releases the DAO connections opened in onCreate. Each DAO field is set to null after
	 * closing, so a null check skips any DAO that was never created, for example when onCreate
	 * failed early.
	 */
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		vibrator_serv = null;
		businessRules = null;
		
		if (registrosProcesadosDAO != null){
			registrosProcesadosDAO.closeConexion();
			registrosProcesadosDAO = null;
		}
		if (excepcionDAO != null){
			excepcionDAO.closeConexion();
			excepcionDAO = null;
		}
		if (infoRegistrosDAO != null){
			infoRegistrosDAO.closeConexion();
			infoRegistrosDAO = null;
		}
		if(sistemaDAO != null){
			sistemaDAO.closeConexion();
			sistemaDAO = null;
		}
		usuario = null;
		infoRegistroDto = null;
	}

	/**
	 * Builds the screen and then loads the configuration. Views that handleDecodeData needs are
	 * looked up before it runs, and the DAOs are created before loadSpinnerData and BusinessRules
	 * use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_mov_entradasalidacontenedor);	
		
		// Vibrator that showMensajeError uses to give feedback with each error.
		vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		final EditText textCapturada = (EditText) findViewById(R.id.txtGuiaCapturada);		
		final TextView muestraGuias = (TextView) findViewById(R.id.txtIdGuia);
		LinearLayout linearLayoutLogo= (LinearLayout)findViewById(R.id.linearLayoutLogo);
		
		
		//Pone logo en todas las ventanas....
		Constantes.setLogoLayout(linearLayoutLogo);
				
		adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setTextColor(Color.BLUE);
				return view;
			}
		};
		
		// Treats a typed newline, carriage return or space as the end of a guide and passes the
		// last line of the field to agregaGuiaCapturada. Example: the text "X\nABC12\n" splits
		// into ["X","ABC12"] because trailing empty parts are dropped, so "ABC12" is added.
		textCapturada.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try{
					// When agregaGuiaCapturada clears the field, this watcher runs again on empty
					// text, and charAt(0) throws. The catch below ignores that exception and every
					// other one, so only inserted separator characters lead to a capture.
					if(s.charAt(start) == '\n' || s.charAt(start) == '\r'  || s.charAt(start) == ' ') 
					{				
						String[] arr_guia = textCapturada.getText().toString().split("\n");
						String guia = "";
						if(arr_guia.length > 1){
							// With a space as the separator, no split happens on it, so the guide
							// keeps its trailing space; for example "ABC " is added as "ABC ".
							guia = arr_guia[arr_guia.length-1];
						}
						else{
							guia = arr_guia[0];
						}					
						
						agregaGuiaCapturada(guia);
					}
				}catch(Exception e){
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			} 

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		//capturaIdentifier
		textViewIdCapture = (TextView) findViewById(R.id.txtIdGuia);
		textViewBarcode = (TextView) findViewById(R.id.txtGuiaCapturada);
		Intent i = getIntent();
		handleDecodeData(i);		
		
		// Starts the session with empty capture and processed state.
		arr_movimiento.clear();
		map_guiasProcesadas.clear();
		map_guiassesion.clear();
		map_guias_capturadas.clear();
		
		try{
			// getStringExtra gives null when the extra is absent, and that null replaces the
			// default "01".
			tipoRegistro = getIntent().getStringExtra("tiporegistro");
			boolean isShowBtnFoto = getIntent().getBooleanExtra("isShowBtnFoto", false);
			String descripcion = getIntent().getStringExtra("descripcion");
			String tituloMovimiento = getIntent().getStringExtra("descripcion");
			//
			setTitle(descripcion);			
			final TextView txtTitulo = (TextView)findViewById(R.id.lbTituloMovimiento);
			txtTitulo.setText(tituloMovimiento);			
			// Each DAO is built on the application context; onDestroy closes them.
			registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
			infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
			excepcionDAO = new ExcepcionDAO(getApplicationContext());
			sistemaDAO = new SistemaDAO(getApplicationContext());
			// Server 
			url_server = sistemaDAO.getServidor();
			
			if(url_server == null){
				showMensajeError(getResources().getString(R.string.msgServidorDestinoNoDefinido));
				finish();
			}
			
			// Puerto
			url_puerto = sistemaDAO.getPuerto();
			// Ruta
			ruta = sistemaDAO.getRuta();
			
			// The user arrives as a Parcelable extra. Its route is replaced by the stored route,
			// or by "" when none is stored.
			usuario = this.getIntent().getExtras().getParcelable("usuario");		
			usuario.setRuta(ruta == null?"":ruta);
			
			//
			businessRules = new BusinessRules(this, usuario, map_guiasProcesadas, registrosProcesadosDAO);
			
			//Pone el usuario obtenido
			final EditText txtEmpleado = (EditText)findViewById(R.id.txtIdEconomico);
			// The employee field starts as the login, trimmed and in upper case, and the route
			// field starts the same way from the stored route.
			txtEmpleado.setText( (usuario.getLogin() == null?"":usuario.getLogin().toUpperCase().trim()) );
			
			final EditText txtRuta= (EditText)findViewById(R.id.txtRuta);
			txtRuta.setText( (usuario.getRuta() == null?"":usuario.getRuta().toUpperCase().trim()) );		
			
			// When no structure exists for this type, the exception key is not required, and
			// records store "" as their structure.
			infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);					
			isCveRequerida = infoRegistroDto == null?false:infoRegistroDto.isCverequerida();			
			
			final Button btnEscaner= (Button) findViewById(R.id.btnScanBarCode);
			btnEscaner.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					      
					doScan(v);
				}
		     });
			
			// Must run after excepcionDAO is created, because it reads the exception keys from it.
			loadSpinnerData();
			
			Spinner spinner = (Spinner) findViewById(R.id.spinnerExcepcion);
			// Selections go to onItemSelected, which updates cveClaveSelected.
			spinner.setOnItemSelectedListener(this);
			
			final Button btnFoto = (Button)findViewById(R.id.btnFoto);
			if(isShowBtnFoto){
				btnFoto.setVisibility(Button.VISIBLE);
			}
			else{
				btnFoto.setVisibility(Button.INVISIBLE);
				btnFoto.setVisibility(Button.GONE);		
			}
			
			// The photo button needs at least one listed guide. It reads the location up to three
			// times, stopping early once both values are non-empty, then opens Foto with the whole
			// list text in upper case plus the coordinates. Example: the list "B <<<\nA" is sent
			// as "B <<<\nA" and still contains the marker.
			btnFoto.setOnClickListener(new Button.OnClickListener() {
			     public void onClick(View v) {
			    	 Log.v("log_tag", "Firma");
			    	 final EditText txtGuia = (EditText)findViewById(R.id.txtIdGuia);
			    	 if (txtGuia.getText().toString() != null && !txtGuia.getText().toString().equals("")){
			    		 
			    		 // Each attempt turns a reading of exactly 0 into "", so a zero coordinate
			    		 // counts as missing and causes another attempt.
			    		 if (gpsTracker.canGetLocation()){
			    			 latitude = (gpsTracker.getLatitude() == 0 ? "":gpsTracker.getLatitude()+"");
			    			 longitude = (gpsTracker.getLongitude() == 0 ? "":gpsTracker.getLongitude()+"");
			    		 }
		    			 
			    		 if (latitude.isEmpty() || longitude.isEmpty()){			    			 
			    			 if(gpsTracker.canGetLocation()){	
			    				 latitude = (gpsTracker.getLatitude() == 0 ? "":gpsTracker.getLatitude()+"");
				    			 longitude = (gpsTracker.getLongitude() == 0 ? "":gpsTracker.getLongitude()+"");
					    	 }			    		
			    		 }
			    		 
			    		 if (latitude.isEmpty() || longitude.isEmpty()){			    			 
			    			 if(gpsTracker.canGetLocation()){ 
			    				 latitude = (gpsTracker.getLatitude() == 0 ? "":gpsTracker.getLatitude()+"");
				    			 longitude = (gpsTracker.getLongitude() == 0 ? "":gpsTracker.getLongitude()+"");
					    	 }			    		
			    		 }
		    			
			    		 if (!latitude.isEmpty() && !longitude.isEmpty()){		    		
			    			 showMensajeInfo("Geolocalización - \nLat: " + latitude + 
			     						"\nLong: " + longitude);
			    		 }
			    		 else{
			    			 // A missing fix only produces a warning; Foto still opens with empty
			    			 // coordinates.
			    			 showMensajeWarning("NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD");
			    		 }
			    		 
					     Intent intent = new Intent(getApplicationContext(), Foto.class);
					     intent.putExtra( "guias", txtGuia.getText().toString().toUpperCase().trim());
					     intent.putExtra( "latitude", latitude );
					     intent.putExtra( "longitude", longitude );
					     startActivity(intent);
			    	 }
			    	 else{
			    		 // Shown when the guide list is empty; no photo screen opens.
			    		 Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorGuia), Toast.LENGTH_LONG).show();
			    	 }
			     }
			   });		
			
			// First location read when the screen opens. Unlike the later reads, a reading of 0 is
			// kept here as the string "0.0".
			gpsTracker = new GPSTracker(MovEntradaSalidaContenedorActivity.this);
			if(gpsTracker.canGetLocation()){
				
				latitude = gpsTracker.getLatitude() + ""; // returns latitude
				longitude = gpsTracker.getLongitude() + ""; // returns longitude
				showMensajeInfo("Geolocalización - \nLat: " + latitude + 
									"\nLong: " + longitude);
			}else{
		
				// Without location access, the tracker shows its settings alert and the
				// coordinates stay "".
				gpsTracker.showSettingsAlert();
			}			
			
		}catch(Exception e){
			// Any exception during setup ends up here as a warning, and the icon listeners below
			// are still attached.
			showMensajeWarning("Error:" + e.getMessage());
		}		
		
		ImageView salvar_ima = ((ImageView)findViewById(R.id.imageViewSalvar));
		salvar_ima.setOnClickListener(this);		
		
		ImageView limpiar_ima = ((ImageView)findViewById(R.id.imageViewLimpiar));
		limpiar_ima.setOnClickListener(this);
		
		ImageView listaCaptura_ima = ((ImageView)findViewById(R.id.imageViewSincronizarServer));
		listaCaptura_ima.setOnClickListener(this);
		
		ImageView salir_ima = ((ImageView)findViewById(R.id.imageViewSalir));
		salir_ima.setOnClickListener(this);
		
	}

	/**
	 * The four toolbar icons run the same actions as the options menu items of the same names.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.imageViewSalir:
		        salir();
		        break;
		case R.id.imageViewSalvar:
			    salvar();
		        break; 
		case R.id.imageViewLimpiar:
		        limpiar();
		        break;
		case R.id.imageViewSincronizarServer:
			    loadSpinnerDataRegistrosCapturados();
		        break;
		}
		
	}

	
	/**
	 * Menu items map to the same actions as the icons; every branch, including an unknown item,
	 * returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        
	    switch (item.getItemId()) {
	    case R.id.itemSalir:
	        salir();	        
	        break;
	    case R.id.itemSalvar:
		    salvar();	        
	        break; 
	    case R.id.itemLimpiar:
	        limpiar();
	        break;
	    case R.id.itemListView:
	        loadSpinnerDataRegistrosCapturados();
	        break;
	    default: 
	        showMensajeError("Opcion de menu invalida");
	        break;
	    }
		
		return true;
	}
	
	/**
	 * Saves in this order: persist the route, build records with agregaRegistro, store them
	 * through BusinessRules, then post each movement. Nothing is stored or sent when
	 * agregaRegistro returns false.
	 */
	private void salvar(){
	
		updateRuta();
		
		if(agregaRegistro()){
			// Rebuilt with the current map, and saveRecordDB then writes the records that
			// agregaRegistro just added.
			businessRules = new BusinessRules(this, usuario, map_guiasProcesadas, registrosProcesadosDAO);			
			businessRules.saveRecordDB();
			
			 url = StringUtils.creaURL(url_server, url_puerto);

			 url += getResources().getString(R.string.url_restful_movimiento);

			 String idguia = "";
			 // Records the number of listed guides as the counter for this movement type.
			 Constantes.setMap_contadores(tipoRegistro, map_guias_capturadas.size());
			 
			 // A movement is posted only when its id differs from the id posted just before it.
			 // Each post opens its own progress dialog, and pDialog keeps only the latest one.
			 for (MovimientoDto movimientoDto : arr_movimiento){				 
				 if (!idguia.equals(movimientoDto.getIdguia())){
					 idguia = movimientoDto.getIdguia().replace(" <<<", "");
					 
					 pDialog = new ProgressDialog(this); 
					 pDialog.setMessage("Sincronizando información"); 
					 pDialog.setIndeterminate(false); 
					 pDialog.setCancelable(false); 
					 pDialog.show();
					 
					 // The response handlers read movimientoEnviado when they run, not when the
					 // request is sent. If several posts start in one loop, every callback sees
					 // the last movement assigned here.
					 movimientoEnviado = movimientoDto;
					 
					 Http http = HttpFactory.create(getApplicationContext());
					 
					 // The movement object itself is sent as the request body.
					 http.post(url)
			    		.data(movimientoEnviado)
			    		.handler(new ResponseHandler<Void>() {				
							@Override
							public void success(Void model, HttpResponse response) {
								
								// On success the stored record, found by the id with the marker
								// removed, is marked as transmitted. The activity then closes with
								// RESULT_OK.
								registrosProcesadosDAO.updateTransmitido( movimientoEnviado.getIdguia().replace(" <<<", ""), true );
								
								pDialog.dismiss();
								Intent intent = getIntent();
								setResult(RESULT_OK, intent);	

								finish();
							}

							@Override
							public void error(String message, HttpResponse response) {
								// On a server error the record is marked as not transmitted, but
								// the activity still returns RESULT_OK and closes; this runs
								// before the message and finish below.
								try{
									registrosProcesadosDAO.updateTransmitido(movimientoEnviado.getIdguia().replace(" <<<", ""), false);
									Intent intent = getIntent();
									setResult(RESULT_OK, intent);		
								}catch(Exception e){									
								}
								
								pDialog.dismiss();						
								showMensajeError("Información no pudo ser transmitida verifique:" + url);
								
								Intent intent = getIntent();
								setResult(RESULT_OK, intent);									
								finish();
							}

							@Override
							public void failure(NetworkError error) {
								// A network failure is handled like a server error: the record is
								// marked as not transmitted, an error shows with the URL, and the
								// activity closes with RESULT_OK.
								registrosProcesadosDAO.updateTransmitido(movimientoEnviado.getIdguia().replace(" <<<", ""), false);								
								
								pDialog.dismiss();
								showMensajeError("Información no pudo ser transmitida verifique, falla en la red:" + url);
								
								Intent intent = getIntent();
								setResult(RESULT_OK, intent);									
								finish();
							}

							@Override
							public void complete() {
								
								
							}
					    }).send();	
					 
				 }
			 }
		}
		
	}
	
	
	@Override
	  public void onNewIntent(Intent i) {
	    // Intents delivered while this screen is already running go through the same scanner
	    // handling as the launching intent.
	    handleDecodeData(i);
	  }

	 
	
	/**
	 * Asks for confirmation, then removes the given guides from the capture map and from the
	 * displayed list. The remaining lines are rebuilt with the marker on the first one. Example:
	 * the list "C <<<\nB\nA" minus C becomes "B <<<\nA\n".
	 */
	private void deleteRegistros (final ArrayList<String> arr_guias){
		
		new AlertDialog.Builder(this)
	    .setTitle("Borrar")
	    .setMessage(getResources().getString(R.string.msgErrorEliminarGuiaLista))
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int whichButton) {	
	        	
				TextView muestraGuias = (TextView) findViewById(R.id.txtIdGuia);  
				String[] arr_guias_cadena = muestraGuias.getText().toString().split("\n");
				
				for (String guia : arr_guias){
					//Quita la guia del hashmap
					map_guias_capturadas.remove(guia);					
					
					for(int i=0;i<arr_guias_cadena.length; i++){
						// The marker is stripped from every line before comparing, so the newest
						// guide can also be matched.
						arr_guias_cadena[i] = arr_guias_cadena[i].replace(indicar_guia_actual,"");
						if(guia.equals(arr_guias_cadena[i])){
							arr_guias_cadena[i] = "";
						}
					}
				}
				
				String cadena_final = "";
				int linea_inicial = 0;
				// Blank lines, including those cleared above, are dropped, and only the first line
				// that remains gets the marker.
				for(int i=0; i<arr_guias_cadena.length; i++){
					if (!arr_guias_cadena[i].trim().isEmpty()){
						if (linea_inicial == 0){
							linea_inicial++;
							cadena_final = arr_guias_cadena[i] + indicar_guia_actual + "\n";
						}
						else{						
							cadena_final += arr_guias_cadena[i] + "\n";
						}
					}					
				}
				
				muestraGuias.setText(cadena_final);
				
				updateContadorGuias();
	         
	        }
	    })
	    .setNegativeButton(android.R.string.no, null).show();
		
		
	}
	
	/**
	 * Turns the displayed list into records and returns false when validation fails, the list is
	 * empty or the DAO reports a repeat. Each guide line becomes a MovimientoCapturaDto in
	 * map_guiasProcesadas, while a single MovimientoDto represents the whole list.
	 */
	public boolean agregaRegistro(){
	 
		if(!validaDatosRequeridos()){
			return false;
		}
        
		final EditText txtRuta = (EditText)findViewById(R.id.txtRuta);
		final EditText txtEmpleado = (EditText)findViewById(R.id.txtIdEconomico);
		final EditText txtContenedor = (EditText)findViewById(R.id.txtContenedor);
		final TextView txtGuia = (TextView)findViewById(R.id.txtIdGuia);
				
		if (txtGuia.getText().toString() != null && !txtGuia.getText().toString().equals("")){
			
			// The check receives the processed map together with the raw list text, marker
			// included. When it returns true, nothing is added.
			if( registrosProcesadosDAO.existeMovimientoDelArreglo(map_guiasProcesadas, txtGuia.getText().toString()) ){
				showMensajeError(getResources().getString(R.string.msgErrorGuiaRepetida));
				return false;
			}
			
			// Up to three location reads, as in the photo button. If there is still no fix, a
			// warning shows, and the records are built with empty coordinates.
			if (gpsTracker.canGetLocation()){
    			 latitude = (gpsTracker.getLatitude() == 0 ? "":gpsTracker.getLatitude()+"");
    			 longitude = (gpsTracker.getLongitude() == 0 ? "":gpsTracker.getLongitude()+"");
    		 }
	    			 
    		 if (latitude.isEmpty() || longitude.isEmpty()){			    			 
    			 if(gpsTracker.canGetLocation()){	
    				 latitude = (gpsTracker.getLatitude() == 0 ? "":gpsTracker.getLatitude()+"");
	    			 longitude = (gpsTracker.getLongitude() == 0 ? "":gpsTracker.getLongitude()+"");
		    	 }			    		
    		 }
    		 
    		 if (latitude.isEmpty() || longitude.isEmpty()){			    			 
    			 if(gpsTracker.canGetLocation()){  				 
    				 latitude = (gpsTracker.getLatitude() == 0 ? "":gpsTracker.getLatitude()+"");
	    			 longitude = (gpsTracker.getLongitude() == 0 ? "":gpsTracker.getLongitude()+"");
		    	 }			    		
    		 }
    		 
    		 if (latitude.isEmpty() || longitude.isEmpty() ){		    		
    			 showMensajeWarning("NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD");
    		 }
			
			
			//
			String _guiascapturada = StringUtils.convertToUpperCase( txtGuia.getText().toString() );
			// Strips the marker from the newest line, so stored guides and ids never contain it.
			_guiascapturada = _guiascapturada.replace(indicar_guia_actual, "");
			
			//
			String arr_guias[] =  StringUtils.convertToUpperCase( _guiascapturada).split("\n");		
			// Only the first pass builds a MovimientoDto; the following lines only add capture
			// records.
			int index = 0;
			
			for (String guia_capturada : arr_guias){
				
				if (guia_capturada != null){				
					
					if(index <= 0){ 
						index++;
						MovimientoDto movimiento = new MovimientoDto();    
						movimiento.setContenedor( txtContenedor.getText().toString() );
						movimiento.setTipoMovimiento( StringUtils.convertToUpperCase(tipoRegistro) );	  	
						// The movement id is the whole list text, not one guide. Example: the list
						// "B <<<\nA" gives the id "B\nA".
						movimiento.setIdguia( StringUtils.convertToUpperCase(_guiascapturada.replace(" <<<","")));
				    	movimiento.setRuta( StringUtils.convertToUpperCase( txtRuta.getText().toString() ));
				    	movimiento.setCveLog( StringUtils.convertToUpperCase(cveClaveSelected.trim()) );
				    	// The server movement carries a readable timestamp such as "2024-01-31
				    	// 14:05:09". The local record below uses the compact sortable form
				    	// "20240131140509123", which includes milliseconds.
				    	movimiento.setFecha( Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
				    	movimiento.setOriReg( StringUtils.convertToUpperCase(usuario.getUbicacion()) );	
				    	movimiento.setPlaza( StringUtils.convertToUpperCase(usuario.getPlaza()) );	
				    	movimiento.setOriReg( StringUtils.convertToUpperCase(usuario.getPlaza()) );	
				    	movimiento.setEmpleado( StringUtils.convertToUpperCase(txtEmpleado.getText().toString()) );
				    	movimiento.setLatitud(latitude);
						movimiento.setLongitud(longitude);
						
						//  Array global
						arr_movimiento.add(movimiento);
					}
					
				    // One record per line, stamped with the compact timestamp. In
				    // map_guiasProcesadas it is keyed by the guide text, so a repeated line
				    // replaces the earlier record.
				    MovimientoCapturaDto registro = new MovimientoCapturaDto();
				    registro.setTipoMovimiento( StringUtils.convertToUpperCase(tipoRegistro) );	    	
				    registro.setNumGuia( guia_capturada );
				    registro.setRuta( StringUtils.convertToUpperCase(txtRuta.getText().toString()) );
				    registro.setCveLog( StringUtils.convertToUpperCase(cveClaveSelected.trim()));	    
				    registro.setFecha( Fechas.formatoFecha("yyyyMMddHHmmssSSS"));
				    registro.setOriReg( StringUtils.convertToUpperCase(usuario.getUbicacion()));
				    registro.setPlaza( StringUtils.convertToUpperCase(usuario.getPlaza()));
				    registro.setOriReg( StringUtils.convertToUpperCase(usuario.getPlaza()) );
				    registro.setEmpleado( StringUtils.convertToUpperCase(txtEmpleado.getText().toString()));
				    registro.setLatitud(latitude);
				    registro.setLongitud(longitude);
				    // When no structure was found for this type, the record's structure is "".
				    registro.setEstructura(infoRegistroDto != null?infoRegistroDto.getEstructura():"");
				    
				    //
				    map_guiasProcesadas.put(registro.getNumGuia().replace(indicar_guia_actual, ""), registro);		    	
				}
			}		
			
		}
		else{
			showMensajeError( getResources().getString(R.string.msgErrorGuia) );
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Stores the route field through SistemaDAO, and onCreate reads it back on the next start. A
	 * blank or whitespace-only route is stored as "", for example "   " becomes "".
	 */
	private void updateRuta(){
		final EditText txtRuta= (EditText)findViewById(R.id.txtRuta);
		String ruta = txtRuta.getText().toString();
		ruta = (ruta == null || ruta.trim().length() <= 0 ?"":ruta);
		sistemaDAO.updateRuta(ruta);
	}
	
	/**
	 * Closes at once with RESULT_OK when nothing is captured or processed. Otherwise it asks
	 * first, and confirming throws away both maps before closing. The route is stored in either
	 * case.
	 */
	public void salir(){
				
		updateRuta();
			
		if (map_guiasProcesadas.size() <= 0 && map_guias_capturadas.size() <= 0){
			map_guiasProcesadas.clear();
	
			Intent i = getIntent();    		
			setResult(RESULT_OK, i);	
			finish();
		}
		else{
			
			new AlertDialog.Builder(this)
		    .setTitle("Confirmación")
		    .setMessage(getResources().getString(R.string.msgErrorSalirSinSalvarGuias))
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int whichButton) {
		        	

		        	map_guiasProcesadas.clear();
		        	map_guias_capturadas.clear();
		        	
		        	// Genera mensaje
		            showMensajeInfo("Eliminando entregas capturadas...");
		            
		            Intent i = getIntent();    		
					setResult(RESULT_OK, i);	
					finish();
					finish();
		        }
		    })
		    .setNegativeButton(android.R.string.no, null).show();			
			
		}		
		
	}
	
	/**
	 * Asks before resetting; only the positive button clears the capture.
	 */
	private void limpiar(){
		
		new AlertDialog.Builder(this)
	    .setTitle("Confirmación")
	    .setMessage(getResources().getString(R.string.msgErrorEliminarGuiaLista))
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int whichButton) {
	            
	        	iniciaDatosCaptura();
				showMensajeSuccess("Los datos han sido reinicializados");
	        }
	    })
	    .setNegativeButton(android.R.string.no, null).show();			
		
		
	}
	
	/**
	 * Resets the header fields from usuario, empties the guide list and all capture state, and
	 * reloads the exception spinner.
	 */
	private void iniciaDatosCaptura(){
		
		//
		final EditText txtEmpleado = (EditText)findViewById(R.id.txtIdEconomico);
		txtEmpleado.setText( (usuario.getLogin() == null?"":usuario.getLogin().toUpperCase().trim()) );
		final EditText txtRuta = (EditText)findViewById(R.id.txtRuta);
		txtRuta.setText( (usuario.getRuta() == null?"":usuario.getRuta().toUpperCase().trim()) );		
		
		try{
			final TextView txtGuia = (TextView)findViewById(R.id.txtIdGuia);
			txtGuia.setText("");
		}catch(Exception e){}
		
		loadSpinnerData();
		
		//
		map_guiasProcesadas.clear();
		arr_movimiento.clear();
		map_guias_capturadas.clear();		
		
	}
	
	@Override
	public void onBackPressed() { 
		// Back goes through salir, so pending captures still require confirmation.
		salir();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // The back key goes to salir; every key, back included, is reported as not consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	        salir();
	    }
	    return false;
	} 
	
	/**
	 * Builds a history record from movimientoEnviado, so movimientoEnviado must be set before this is
	 * called.
	 */
	private void insertMovimiento( boolean transmitido){
				
			//  Genera un registro del movimiento
			MovimientoCapturaDto registro = new MovimientoCapturaDto();
		    // Marks the record as history, stores the movement id without its marker, copies the
		    // remaining fields from the movement and keeps the movement object attached.
		    registro.setTipoMovimiento( Constantes.MOV_TIPO_HISTORIA );	    	
		    registro.setNumGuia( movimientoEnviado.getIdguia().replace(" <<<", "") );		    
		    registro.setRuta( movimientoEnviado.getRuta() );
		    registro.setCveLog( movimientoEnviado.getCveLog() );	    
		    registro.setFecha( movimientoEnviado.getFecha() );
		    registro.setPlaza( movimientoEnviado.getPlaza() );
		    registro.setOriReg( movimientoEnviado.getOriReg() );
		    registro.setEmpleado( movimientoEnviado.getEmpleado() );
		    registro.setLatitud(movimientoEnviado.getLatitud());
		    registro.setLongitud(movimientoEnviado.getLongitud());
		    //
		    registro.setTransmnitido(transmitido);
		    registro.setOmovimiento(movimientoEnviado);
		    
		    registrosProcesadosDAO.insert(usuario, registro);
	}

	// ------------------------------------------------------------------------
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    	// Spinner items read "clave-descripcion", and the key is the part before the first '-'.
    	// Example: "A1-DAÑO-LEVE" gives "A1". The placeholder has no '-', so it gives "".
    	switch (parent.getId()){
    		case R.id.spinnerExcepcion:
    			
    			String str_item = parent.getItemAtPosition(position).toString();
    			String[] arr_datos_exc = str_item.split("-");
    			
    			if (arr_datos_exc.length >= 2){
    				cveClaveSelected = arr_datos_exc[0];
    			}
    			else{
    				cveClaveSelected = "";
    			}
    			
    			if (cveClaveSelected.trim().length() > 0){    				
    			}
 
    		  break;
    		
    	}
		
	}

	
	
	// ------------------------------------------------------------------------
	public void onNothingSelected(AdapterView<?> parent) {
	}
		
	/**
	 * Lists the captured guides in a multi-choice dialog and passes the checked ones to
	 * deleteRegistros, which asks again before deleting. The order comes from HashMap iteration,
	 * not from the order of capture.
	 */
	private void loadSpinnerDataRegistrosCapturados(){
		
		if (map_guias_capturadas.size() <= 0){
			showMensajeWarning("No existen guías capturadas");
		}
		else{			
			ArrayList<String> arr_guias = new ArrayList<String>();
			int size_arr = map_guias_capturadas.size();
			final CharSequence[] items = new CharSequence[size_arr];
			int indice = 0;
			for (Map.Entry<String, String> elemento : map_guias_capturadas.entrySet()){
				String str_registro = elemento.getKey();
				items[indice++] = str_registro;
				
				arr_guias.add(str_registro);
			}
			
			
			// Checked guides; unchecking one removes it from this list.
			final ArrayList<String> mSelectedItems = new ArrayList<String>(); 
					                   // Where we track the selected items  
					  
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.title_lista_guias)
					   .setMultiChoiceItems(items, null,
				                          new DialogInterface.OnMultiChoiceClickListener() {
				               @Override
				               public void onClick(DialogInterface dialog, int which,
				                       boolean isChecked) {
				                   if (isChecked) {
				                       // If the user checked the item, add it to the selected items
				                       mSelectedItems.add((String)items[which]);
				                   } else if (mSelectedItems.contains(items[which])) {				                  
				                       String guia = (String)items[which];
				                       
				                       for (int indice = 0; indice < mSelectedItems.size(); indice++){
				                    	   
				                    	   if (guia.equals(mSelectedItems.get(indice))){
				                    		  //Queda el arreglo sin el elemento
				                    		  mSelectedItems.remove(indice);
				                    	   }
				                       }
				                   }
				               }
				          })
				          // Set the action buttons
				          .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
				               @Override
				               public void onClick(DialogInterface dialog, int id) {
				            	   //Lista de elementos a borrar selec				            	   
				            	   deleteRegistros(mSelectedItems);   
				            	   // Closes this dialog after the confirmation dialog from
				            	   // deleteRegistros has opened, so the deletion waits for that
				            	   // second answer.
				            	   dialog.cancel();
				               }
				          })
				          .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
				              @Override
				              public void onClick(DialogInterface dialog, int id) {				                  
				                  dialog.cancel();
				              }
				          });
				AlertDialog alert = builder.create();
			    alert.show();
		}			
		
	}
	
	/**
	 * Fills the exception spinner with the keys for tipoRegistro, with a placeholder first. An
	 * empty list still shows an error, but the placeholder remains. Null entries are skipped, and
	 * each label uses the format that onItemSelected splits.
	 */
	private void loadSpinnerData() {
		
		ArrayList<ClaveExcepcionDto> arr_excepciones = excepcionDAO.getClavesRegistro(tipoRegistro);
		
		if (arr_excepciones.size() <= 0){
			showMensajeError(getResources().getString(R.string.msgClavesNoDefinidas));
		}
		
        // Spinner Drop down elements
        List<String> labels = new ArrayList<String>();
        // Contains no '-', so selecting it makes cveClaveSelected "".
        labels.add("SELECCIONE CLAVE DE EXCEPCION");

        for (ClaveExcepcionDto clave : arr_excepciones){
        	if (clave != null){
        		labels.add(clave.getClave() + "-" + clave.getDescripcion());	
        	}
        }

        

        // Spinner element
        Spinner spinner = (Spinner) findViewById(R.id.spinnerExcepcion);

        
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.movimientos, menu);
		return true;
	}
	
	// ----------------------------------------------------------------------------------------------
	public void doScan(View v){
		
		// Starts the ZXing scanner for the formats from AndroidUtils; the decoded text comes back
		// in onActivityResult.
		Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();
		
		//sends intent and waits for response.
		IntentIntegrator integrator = new IntentIntegrator(MovEntradaSalidaContenedorActivity.this);
		integrator.initiateScan(desiredBarcodeFormats);
	}

	// ----------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for request codes that did not come from the scanner. A
		// scanner cancel gives a non-null result but no intent, so it goes to the else branch.
		IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		
		// The decoded text is read from the SCAN_RESULT extra and goes through
		// agregaGuiaCapturada, like a typed guide.
		if (scan != null && intent != null) {
			try{
				//Metodo para obtener el codigo de barras
				if (intent.getCharSequenceExtra("SCAN_RESULT") != null){
					
					String guia = intent.getCharSequenceExtra("SCAN_RESULT").toString();
					agregaGuiaCapturada(guia);
				}
			}catch(Exception e){
				showMensajeError("Error al capturar el codigo de barras:" + e.getMessage());
			}	
		}
		else if(resultCode == RESULT_CANCELED) {
			// Handle cancel
			showMensajeInfo("Captura de codigo de barras cancelado");
		}
		
	}
	
	// ----------------------------------------------------------------------------------------------
	
	/**
	 * Method handles the incoming data.
	 * Do your tasks (ProcessData) for acquired data in this method.
	 * Incoming Data is in 'i'
	 */
	
	private void handleDecodeData(Intent i){
		
	    // Acts only on intents whose action matches and whose source extra is "scanner", compared
	    // without case. Other intents return without any change.
	    if(i != null){
	    	
	      String action = i.getAction();
	      
	      if(action == null || !action.contentEquals("com.zalsafen.android.MovimientosActivity")){
	    	  return;//return if not relevant intent.
	      }

	      if (i.getStringExtra("com.motorolasolutions.emdk.datawedge.source").equalsIgnoreCase("scanner")) { 
				//Get the data returned.
				String data =  i.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string"); 
				//Display the data
				if (data != null && data.length() > 0) {
					// Only non-empty data is added. Afterwards the input field is cleared and
					// focused for the next read.
					showMensajeInfo("Guia Capturada:" + data);
					// The decoded data is added as one guide, as a typed or scanned one is.
					agregaGuiaCapturada(data);				
					textViewBarcode.setText("");
					textViewBarcode.requestFocus();
				}
			}
	    }
	}
	
	//METODOS MENSAJES
	private void showMensajeError(	String mensaje){
		// Errors also vibrate, while info, warning and success messages only show on screen.
		AndroidUtils.showMensajeError(getApplicationContext(), mensaje);				
		AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
	}
	
	private void showMensajeInfo(String mensaje){
		AndroidUtils.showMensajeInfo(getApplicationContext(), mensaje);	
	}
	
	private void showMensajeWarning(String mensaje){
		AndroidUtils.showMensajeWarning(getApplicationContext(), mensaje);	
	}
	
	private void showMensajeSuccess(String mensaje){
		AndroidUtils.showMensajeSuccess(getApplicationContext(), mensaje);	
	}	
	
	// Valida datos requeridos
	private boolean validaDatosRequeridos(){
		
		// Checks the fields in a fixed order: route (at most 10 characters after trimming),
		// employee (at most 20), container (at most 20), then the exception key when it is
		// required. The first failure shows its message and returns false. Example: the route
		// "RUTA-12345X" has 11 characters and gets the "(largo)" message.
		boolean resultado = false;
		
		final EditText txtRuta = (EditText)findViewById(R.id.txtRuta);
		if (txtRuta.getText().toString() != null && !txtRuta.getText().toString().equals("")){
			if( txtRuta.getText().toString().trim().length() > 10 ){
				showMensajeError(getResources().getString(R.string.msgErrorRuta) + "(largo)");
			}
			else{
			
				final EditText txtEmpleado = (EditText)findViewById(R.id.txtIdEconomico);
				if (txtEmpleado.getText().toString() != null && !txtEmpleado.getText().toString().equals("")){
					if( txtEmpleado.getText().toString().trim().length() > 20 ){
						showMensajeError(getResources().getString(R.string.msgErrorEmpleado));
					}
					else{
										
						final EditText txtContenedor = (EditText)findViewById(R.id.txtContenedor);
						if (txtContenedor.getText().toString() != null && !txtContenedor.getText().toString().equals("")){
							if( txtContenedor.getText().toString().trim().length() > 20 ){
								showMensajeError(getResources().getString(R.string.msgErrorContenedor) + "(largo)");
							}
							else{
								if (isCveRequerida && cveClaveSelected.trim().length() <= 0){
									showMensajeError(getResources().getString(R.string.msgErrorExcepcion));
								}
								else{
									resultado = true;
								}
								
							}
						}
						else{
							showMensajeError(getResources().getString(R.string.msgErrorContenedor));
						}
						
					}
				}
				else{
					showMensajeError(getResources().getString(R.string.msgErrorEmpleado));
				}					
			}
		}
		else{
			showMensajeError(getResources().getString(R.string.msgErrorRuta));
		}
		
		return resultado;
	}	
	
	//ACTUALIZA EL CAMPO DE CAPTURADAS DE GUIAS
	private void updateContadorGuias(){
		// The label shows how many guides are in the capture map.
		TextView lbCantidad = (TextView)findViewById(R.id.idcantidad);
	    lbCantidad.setText("Capturadas: " + map_guias_capturadas.size() + " .");
	}
	
	/**
	 * Adds one guide to the top of the list. Null or empty input is ignored, a failed header
	 * validation discards the input, and an exact repeat (case-sensitive) shows an error. The
	 * input field is cleared every time.
	 */
	private void agregaGuiaCapturada(String guia){		
		
		final EditText textCapturada = (EditText) findViewById(R.id.txtGuiaCapturada);		
		final TextView muestraGuias = (TextView) findViewById(R.id.txtIdGuia);
		
		if (guia != null && !guia.isEmpty()){					
					
				if (!validaDatosRequeridos()){
					textCapturada.getText().clear();
					return;
				}
				
				// Valida que la guia no haya sido capturada
				if( map_guias_capturadas.containsKey(guia) ){	
					showMensajeError("GUIA :" + guia + " YA FUE CAPTURADA.");
				}else{					
					// Removes the previous marker and the trailing whitespace. Example: the list
					// "A <<<" plus the guide "B" becomes "B <<<\nA".
					String _guias = muestraGuias.getText().toString().trim().replace(indicar_guia_actual,"");
					map_guias_capturadas.put(guia, guia);
					muestraGuias.setText(guia + indicar_guia_actual + "\n" + _guias);
					
					updateContadorGuias();
				}	
				
				textCapturada.getText().clear();
		}
		
	}

}
