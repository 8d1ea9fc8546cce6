/*
 * Captures guía codes for one movement type, gathers them into an on-screen list, and on save
 * stores them locally and posts a movement to a REST server. Guías arrive three ways: typed into
 * the capture field and ended with Enter or a space, returned by a camera scan through
 * onActivityResult, or delivered by a DataWedge intent handled in handleDecodeData. Each path goes
 * through agregaGuiaCapturada, which validates route, employee and exception key, rejects repeats
 * and puts the code at the top of the multi-line display with the " <<<" marker. onCreate must run
 * first because it opens the DAOs, reads the server address and record structure, and creates the
 * GPS tracker that the save and photo steps read. salvar runs updateRuta, agregaRegistro,
 * BusinessRules.saveRecordDB and the HTTP post in that order, and each response callback closes
 * the screen.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
 * Acts as the click listener for the four toolbar images and as the selection listener for the
 * exception-key spinner.
 */
public class MovimientoRecoleccionActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	private EditText dataView = null;
	Vibrator vibrator_serv = null;
	ExcepcionDAO excepcionDAO = null;
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	SistemaDAO sistemaDAO = null;
	String url_server = "";
	String url = "";
	String url_puerto = "";
	String ruta = "";
	/**
	 * Suffix added to the most recent guía in the display; it is removed wherever the display text
	 * is split back into codes, so a code must not itself contain it.
	 */
	String indicar_guia_actual = " <<<";
	/**
	 * Code part of the chosen spinner entry, empty while the placeholder is selected; it is copied
	 * into every record and checked when the structure requires a key.
	 */
	String cveClaveSelected = "";
	String guiaSelectedToDelete = "";
	private ProgressDialog pDialog;
	/**
	 * Replaced in onCreate by the "tiporegistro" intent extra; it selects the record structure,
	 * the exception keys and the counter slot.
	 */
	String tipoRegistro = "01";
	/**
	 * Taken from the record structure; when true, validaDatosRequeridos rejects input until a real
	 * key is chosen.
	 */
	boolean isCveRequerida = false;
	Usuario usuario = new Usuario();
	InfoRegistroDto infoRegistroDto = new InfoRegistroDto();
	/**
	 * Movement last handed to the HTTP client; the response callbacks and insertMovimiento read
	 * its idguia from this field rather than from the loop variable.
	 */
	MovimientoDto movimientoEnviado = null;
	/**
	 * Movements to post, built by agregaRegistro and cleared in onCreate and iniciaDatosCaptura.
	 */
	ArrayList<MovimientoDto> arr_movimiento = new ArrayList<MovimientoDto>();
	ResumenCapturaDAO resumenCapturaDAO = null;

	GPSTracker gpsTracker = null;
	
	/**
	 * Coordinates kept as text; an empty string means no fix, and in the save and photo paths a
	 * reading of exactly 0.0 is stored as empty.
	 */
	String latitude = "";
	String longitude = "";

	HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>(); //todos los registros a capturar
	BusinessRules businessRules = null;
	HashMap<String, String> map_guiassesion = new HashMap<String, String>();
	/**
	 * Captured codes, keyed and valued by the code itself; used for the duplicate check, the
	 * counter, the delete dialog and the exit prompt.
	 */
	HashMap<String, String> map_guias_capturadas = new HashMap<String, String>();
	
	TextView muestraGuias;
	TextView textViewIdCapture;
	TextView textViewBarcode;
    ArrayList<String> list = new ArrayList<String>();
    /**
     * Renders each row in blue by recoloring the default text1 view after the base adapter builds
     * it.
     */
    ArrayAdapter<String> adapter;
    
    
	/**
	 * Closes each DAO that onCreate opened and drops the references; the null checks cover DAOs
	 * that were never created.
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
		if (sistemaDAO != null){			
			sistemaDAO.closeConexion();
			sistemaDAO = null;
		}
		usuario = null;
		infoRegistroDto = null;
	}
	
    /**
     * Builds the screen from the intent extras and local configuration; most setup sits in one try
     * block, so an exception shows a warning and leaves the later steps, such as the GPS tracker,
     * unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos);
		vibrator_serv = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		
		final EditText textCapturada = (EditText) findViewById(R.id.txtGuiaCapturada);
		muestraGuias = (TextView) findViewById(R.id.txtIdGuia);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
        Constantes.setLogoLayout(layout);
        
		
		adapter = new ArrayAdapter<String>(this,
	    android.R.layout.simple_list_item_1, list){
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);

	            TextView tv = (TextView) view.findViewById(android.R.id.text1);

	            tv.setTextColor(Color.BLUE);

	            return view;
	        }
	    };
	    
		
		textCapturada.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {
			}
			// Reacts only when the character at the edit position is a newline, carriage return or
			// space, which is how typing or a keyboard-style scanner ends a code.
			public void onTextChanged(CharSequence s, int start, 
					int before, int count) {
				try{
					// When text is deleted at the end, start equals the new length and charAt
					// throws; the empty catch absorbs that and any other error.
					if((s.charAt(start) == '\n') || (s.charAt(start) == '\r') || (s.charAt(start) == ' ')){
						// split drops trailing empty strings, so "X\nABC\n" gives ["X","ABC"] and
						// the last element "ABC" is the new code; a space terminator stays in the
						// code, as "ABC " yields "ABC ".
						String []arr_guia  = textCapturada.getText().toString().split("\n");
						String guia = arr_guia.length>1?arr_guia[arr_guia.length-1]:arr_guia[0];
						agregaGuiaCapturada(guia);
					}
				}catch(Exception e){
					
				}
			}
		  });
        
	    textViewIdCapture = (TextView) findViewById(R.id.txtIdGuia);
	    textViewBarcode = (TextView) findViewById(R.id.txtGuiaCapturada);
        Intent i = getIntent();
        // Handles a DataWedge intent that launched the screen; textViewBarcode is assigned just
        // above because handleDecodeData clears and focuses it.
        handleDecodeData(i);
		
		arr_movimiento.clear();//Inicia casa movimiento
		map_guiasProcesadas.clear();//Mapa todas las guias capturadas
		map_guiassesion.clear();
		map_guias_capturadas.clear();
        try{
    		tipoRegistro = getIntent().getStringExtra("tiporegistro");

    		boolean showBtnFoto = getIntent().getBooleanExtra("isShowBtnFoto",false);
    		String descripcion = getIntent().getStringExtra("descripcion");
    		// The title bar and the heading both take the "descripcion" extra.
    		String titulo = getIntent().getStringExtra("descripcion");
    		setTitle(descripcion);
    		TextView txtTitulo = (TextView) findViewById(R.id.lbTituloMovimiento);
    		txtTitulo.setText(titulo);
    		
    		//BD....................................................
    		registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
    		infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
    		excepcionDAO = new ExcepcionDAO(getApplicationContext());
    		sistemaDAO = new SistemaDAO(getApplicationContext());
    		url_server = sistemaDAO.getServidor();
    		// finish only schedules the close, so the lines below still run after this message.
    		if(url_server == null){
    			showMensajeError(getResources().getString(R.string.msgServidorDestinoNoDefinido));
    			finish();
    		}
    		url_puerto = sistemaDAO.getPuerto();
    		ruta = sistemaDAO.getRuta();
    		//Usuario....................................................
    		usuario = getIntent().getExtras().getParcelable("usuario");
    		usuario.setRuta(ruta == null?"":ruta);
    		
    		//Objeto - regla de negocio....................................................
    		businessRules = new BusinessRules(this, usuario,map_guiasProcesadas,registrosProcesadosDAO);
    		
    		//Carga datos DEL USUARIO EN PANTALLA
    		EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
    		txtEmpleado.setText(usuario.getLogin() == null?"":usuario.getLogin().toUpperCase().trim());

    		//RUTA
    		EditText txtRuta = (EditText) findViewById(R.id.txtRuta);
    		txtRuta.setText(usuario.getRuta() == null?"":usuario.getRuta().toUpperCase().trim());
    		
    		//Estructura de acuerdo al tiporegistro....................................................
    		infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);
    		// The structure lookup retries with a leading zero, so a type "1" falls back to "01";
    		// if neither exists an error is shown and the screen is closed.
    		if(infoRegistroDto == null){
    			infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro("0"+tipoRegistro);
    			if(infoRegistroDto == null){
	    			showMensajeError(getResources().getString(R.string.msgEstructuraRegNoDefinido));
	    			finish();
    			}
    		}
    		
    		isCveRequerida = infoRegistroDto.isCverequerida();
    		
    		//SCAN....................................................
			Button btnEscaner = (Button) findViewById(R.id.btnScanBarCode);
			btnEscaner.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doScan(v);
				}
			});
    		
    		//Carga datos de clave excepcion....................................................
    		loadSpinnerData();
    		
            // Spinner element
            Spinner spinner = (Spinner) findViewById(R.id.spinnerExcepcion);

            // Spinner click listener
            spinner.setOnItemSelectedListener(this);

    		Button btnFoto = (Button) findViewById(R.id.btnFoto);
    		// The photo button appears only when "isShowBtnFoto" is true; otherwise GONE also
    		// frees its layout space.
    		if(showBtnFoto){
    			btnFoto.setVisibility(android.view.View.VISIBLE);
    		}
    		else{
    			btnFoto.setVisibility(android.view.View.INVISIBLE);
    			btnFoto.setVisibility(android.view.View.GONE);
    			
    		}
    		
    		btnFoto.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Log.v("log_tag","Firma");
    				EditText txtGuia = (EditText)findViewById(R.id.txtIdGuia);
    				// A photo needs at least one guía in the display; the whole multi-line text,
    				// uppercased, goes to Foto as "guias" together with the coordinates.
    				if(txtGuia.getText().toString() != null  && !txtGuia.getText().toString().equals("")) {
    					//Geolocalizacion
						if (gpsTracker.canGetLocation()) {
							// Up to three reads are tried, each 0.0 stored as empty; if a
							// coordinate is still empty a warning is shown and the photo screen
							// still opens with empty coordinates.
							latitude = (gpsTracker.getLatitude()==0.?"":gpsTracker.getLatitude() + "");
							longitude = (gpsTracker.getLongitude()==0.?"":gpsTracker.getLongitude() + "");
						}		
						
						if(latitude.isEmpty() || longitude.isEmpty()) {
							if (gpsTracker.canGetLocation()) {
								latitude = (gpsTracker.getLatitude()==0.?"":gpsTracker.getLatitude() + "");
								longitude = (gpsTracker.getLongitude()==0.?"":gpsTracker.getLongitude() + "");
							}
							
							if(latitude.isEmpty() || longitude.isEmpty()) {
								if (gpsTracker.canGetLocation()) {
									latitude = (gpsTracker.getLatitude()==0.?"":gpsTracker.getLatitude() + "");
									longitude = (gpsTracker.getLongitude()==0.?"":gpsTracker.getLongitude() + "");
								}								
								
							}
						}

						if(latitude.isEmpty() || longitude.isEmpty()) {
			    			showMensajeWarning("NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD");
						}else{
							showMensajeInfo("Geolocalización - \nLat: " + latitude + "\nLong: " + longitude);
						}

    				Intent intent= new Intent(getApplicationContext(),Foto.class);
    				intent.putExtra("guias", txtGuia.getText().toString().toUpperCase().trim());
    				intent.putExtra("latitude", latitude);
    				intent.putExtra("longitude", longitude);
    				
    				startActivity(intent);  		  				
    				}
        			else {
        				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorGuia), Toast.LENGTH_LONG).show();
        			}
				}
    		});
    		
			// Created after the photo listener is set but before any click can use it; this first
			// reading stores raw values, so 0.0 is kept as "0.0" until a later read replaces it.
			gpsTracker = new GPSTracker(this); 
            // check if GPS enabled         
			if(gpsTracker.canGetLocation()){
      			latitude = gpsTracker.getLatitude() + "";
      			longitude = gpsTracker.getLongitude() + "";
      			
				showMensajeInfo("Geolocalización - \nLat: " + latitude + "\nLong: " + longitude);
			}else{  
                // can't get location  
                // GPS or Network is not enabled  
                // Ask user to enable GPS/network in settings  
                gpsTracker.showSettingsAlert();  
            }  
        }
        catch(Exception ex){
        	// Any setup failure, including a missing "usuario" extra, ends here with the exception
        	// text shown as a warning.
        	showMensajeWarning("Error:"+ex.getMessage());
        }
        
		// The toolbar images route through onClick(View) to the same actions as the options menu.
		ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
		salvar_ima.setOnClickListener(this);
		ImageView limpiar_ima = (ImageView) findViewById(R.id.imageViewLimpiar);
		limpiar_ima.setOnClickListener(this);
		ImageView listaCaptura_ima = (ImageView) findViewById(R.id.imageViewSincronizarServer);
		listaCaptura_ima.setOnClickListener(this);
		ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
		salir_ima.setOnClickListener(this);
    }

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
		// This image opens the multi-select delete dialog for captured codes.
		case R.id.imageViewSincronizarServer:
			//Dialogo que lista las guias para seleccionarlas y eliminarlas
			loadSpinnerDataRegistrosCapturados();
			break;
		default:
			break;
		}   
		
	}
    
    /*
     * Eventos click SALVAR|SINCRONIZAR|SALIR|LIMPIAR
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     	// Each menu id maps to the same action as its toolbar image; any other id reports an
     	// invalid option, and true is returned in every case.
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
     * The route is written to the database first either way; saving continues only when
     * agregaRegistro accepted the input.
     */
    private void salvar(){
    	updateRuta();
    	if(agregaRegistro()){
    		// A fresh BusinessRules is built over the records agregaRegistro just added, and
    		// saveRecordDB writes them before any network call.
    		businessRules = new BusinessRules(this, usuario, map_guiasProcesadas, registrosProcesadosDAO);
    		businessRules.saveRecordDB();//salva todos lo registros en BD
    		
    		//Envia registros Json Server
    		url = StringUtils.creaURL(url_server, url_puerto);
    		// The endpoint is the server and port from SistemaDAO, joined by creaURL, followed by
    		// the movimientoreco path resource.
    		url += getResources().getString(R.string.url_restful_movimientoreco);
    		
    		String idguia = "";
    		// Records how many codes were captured for this movement type.
    		Constantes.setMap_contadores(tipoRegistro,map_guias_capturadas.size());
    		for (MovimientoDto movimientoDto : arr_movimiento) {
    			// A movement whose idguia equals the previous one is skipped; agregaRegistro adds
    			// one movement per call, so one request is normally sent.
    			if(!idguia.equals(movimientoDto.getIdguia())){
    				idguia = movimientoDto.getIdguia().replace(" <<<", "");
    				
    				//Dialog en carga
    				pDialog = new ProgressDialog(this);
    				// A non-cancelable progress dialog blocks the screen until one of the
    				// callbacks dismisses it.
    				pDialog.setMessage("Sincronizando información");
    				pDialog.setIndeterminate(false);
    				pDialog.setCancelable(false);
    				pDialog.show();
					movimientoEnviado = movimientoDto;
	    			Http http = HttpFactory.create(getApplicationContext());
	    			http.post(url)
	    				.data(movimientoEnviado)
		    				.handler(new ResponseHandler<Void>() {
		    					 @Override
		    					 public void success(Void ignore, HttpResponse response) {
		    						 // On success the local record for this guía is marked as
		    						 // transmitted and the screen closes with RESULT_OK.
		    						 registrosProcesadosDAO.updateTransmitido(movimientoEnviado.getIdguia().replace(" <<<", ""), true);
		    						 pDialog.dismiss();
		    						 Intent intent = getIntent();
		    						 setResult(RESULT_OK, intent);
		    						 finish();
		    					 }
	
		    					 @Override
		    					 public void error(String message, HttpResponse response) {
		    						 try{
		    							 // On an HTTP error the record is marked as not
		    							 // transmitted; database errors here are swallowed so the
		    							 // dialog is still dismissed, the endpoint is shown, and
		    							 // the screen still closes with RESULT_OK.
		    							 registrosProcesadosDAO.updateTransmitido(movimientoEnviado.getIdguia().replace(" <<<", ""), false);
			    						 Intent intent = getIntent();
			    						 setResult(RESULT_OK, intent);
		    						 }catch(Exception ex){
		    							 
		    						 }
		    						 pDialog.dismiss();
		    		    			showMensajeError("Información no pudo ser transmitida verifique:"+url);
		    						 Intent intent = getIntent();
		    						 setResult(RESULT_OK, intent);
		    		    			finish();
		    					 }
	
		    					 @Override
		    					 public void failure(NetworkError error) {
		    						 // A network failure marks the record as not transmitted and
		    						 // closes the screen the same way as an HTTP error.
		    						 registrosProcesadosDAO.updateTransmitido(movimientoEnviado.getIdguia().replace(" <<<", ""), false);
		    						 pDialog.dismiss();
		    		    			showMensajeError("Información no pudo ser transmitida verifique, falla en la red:"+url);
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
    	// A new DataWedge intent sent to the running screen goes through the same handler as the
    	// launching intent.
    	handleDecodeData(i);
    }
    
    /**
     * Alerta para eliminar registros capturados
     * @param arr_guias
     */
    private void deleteRegistros(final ArrayList<String> arr_guias){
	      // Asks for confirmation before removing the selected codes; the OK handler edits both
	      // map_guias_capturadas and the display text.
	      new AlertDialog.Builder(this)
	      .setTitle("Borrar")
	      .setMessage(getResources().getString(R.string.msgErrorEliminarGuiaLista))
	      .setIcon(android.R.drawable.ic_dialog_alert)
	      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
					TextView muestraGuias = (TextView) findViewById(R.id.txtIdGuia);
					// Each display line loses its marker and is blanked when it matches a selected
					// code, so lines "C <<<", "B", "A" with C selected become "", "B", "A".
					String []arr_guias_cadena = (muestraGuias.getText().toString().split("\n"));
					for (String guia : arr_guias) {
						map_guias_capturadas.remove(guia);					
						for(int i=0;i<(arr_guias_cadena.length);i++){
							arr_guias_cadena[i] = arr_guias_cadena[i].replace(indicar_guia_actual, "");
							if(guia.equals(arr_guias_cadena[i])){
								arr_guias_cadena[i]="";
							}
						}
					}
					//SETEA EN PANTALLA
					String cadena_final = "";
					// The first non-blank line gets the marker back, so the example above is shown
					// as "B <<<\nA\n"; the counter is then refreshed from the map.
					int linea_inicial = 0;
					for(int i=0;i<(arr_guias_cadena.length);i++){
						if(!arr_guias_cadena[i].trim().isEmpty()){
							if(linea_inicial ==0){
								linea_inicial ++;
								cadena_final = arr_guias_cadena[i]+indicar_guia_actual+"\n";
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
     * Ingresa movimiento obteniendolo de los diferentes componentes
     */
    public boolean  agregaRegistro(){
    	// Returns true only when the required data is valid, the display is not empty and the
    	// repeat check passes; every failure shows its message and returns false.
    	boolean guardado = false;
    	MovimientoCapturaDto registro = null;
    	// Caps the movements built per call at one; the index check in the loop stops after the
    	// first line.
    	int cantidad_max_registros_a_insertar = 1;
    	if(!validaDatosRequeridos())
    		guardado = false;
		else{

			EditText txtRuta = (EditText) findViewById(R.id.txtRuta);
			EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
			TextView txtGuia = (TextView) findViewById(R.id.txtIdGuia); //muestra las guias capturadas en multi-line

			//Verifica si agregar o no el registro no existe en la sesiòn
			if ((txtGuia.getText().toString() != null  && !txtGuia.getText().toString().equals(""))){
				// The whole display text is checked against map_guiasProcesadas through the DAO; a
				// true result rejects the save with the repeated-guía message.
				if(registrosProcesadosDAO.existeMovimientoDelArreglo(map_guiasProcesadas, txtGuia.getText().toString()))
				{
					showMensajeError(getResources().getString(R.string.msgErrorGuiaRepetida));
					guardado = false;

				}
				else{

					//Geolocalizacion
					if (gpsTracker.canGetLocation()) {
						// Location is read up to three times, each 0.0 stored as empty; a missing
						// fix only warns, and the records are still built with empty coordinates.
						latitude = (gpsTracker.getLatitude()==0.?"":gpsTracker.getLatitude() + "");
						longitude = (gpsTracker.getLongitude()==0.?"":gpsTracker.getLongitude() + "");
					}		
					
					if(latitude.isEmpty() || longitude.isEmpty()) {
						if (gpsTracker.canGetLocation()) {
							latitude = (gpsTracker.getLatitude()==0.?"":gpsTracker.getLatitude() + "");
							longitude = (gpsTracker.getLongitude()==0.?"":gpsTracker.getLongitude() + "");
						}
						
						if(latitude.isEmpty() || longitude.isEmpty()) {
							if (gpsTracker.canGetLocation()) {
								latitude = (gpsTracker.getLatitude()==0.?"":gpsTracker.getLatitude() + "");
								longitude = (gpsTracker.getLongitude()==0.?"":gpsTracker.getLongitude() + "");
							}								
							
						}
					}

					if(latitude.isEmpty() || longitude.isEmpty()) {
		    			showMensajeWarning("NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD");
					}

					// Uppercased display text with every marker removed; each of its lines becomes
					// one database record.
					String _guiascapturada = StringUtils.convertToUpperCase(txtGuia.getText().toString());
					_guiascapturada = _guiascapturada.replace(indicar_guia_actual, "");
					
					String []arr_guias = StringUtils.convertToUpperCase(_guiascapturada).split("\n");
					
					int index = 0;

					for (String guia_capturada : arr_guias) {
						if(guia_capturada != null ){
							//Crea movimiento para mandar al servidor
							if(index<=(cantidad_max_registros_a_insertar-1)){
								// Only the first line creates a MovimientoDto, and its idguia is
								// the whole marker-free text rather than that line; with "B\nA"
								// the movement carries "B\nA".
								index ++;
								MovimientoDto movimiento = new MovimientoDto();
								movimiento.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
								movimiento.setIdguia(StringUtils.convertToUpperCase((_guiascapturada).replace(" <<<", "")));
								movimiento.setRuta(StringUtils.convertToUpperCase(txtRuta.getText().toString()));
								movimiento.setCveLog(StringUtils.convertToUpperCase(cveClaveSelected.trim()));
								// The movement date uses "yyyy-MM-dd HH:mm:ss" while the stored
								// record below uses "yyyyMMddHHmmssSSS".
								movimiento.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
								movimiento.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
								movimiento.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
								// This second setOriReg overwrites the ubicacion set two lines
								// above, so OriReg holds the plaza.
								movimiento.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
								movimiento.setEmpleado(StringUtils.convertToUpperCase(txtEmpleado.getText().toString()));
								
								movimiento.setLatitud(latitude);
								movimiento.setLongitud(longitude);
								
								arr_movimiento.add(movimiento);
							}
							//Crea registro para base de datos
							registro  = new MovimientoCapturaDto();
							registro.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
							// NumGuia is this line's guía, so the map gains one entry per line.
							registro.setNumGuia(guia_capturada);
							registro.setRuta(StringUtils.convertToUpperCase(txtRuta.getText().toString()));
							registro.setCveLog(StringUtils.convertToUpperCase(cveClaveSelected.trim()));
							registro.setFecha(Fechas.formatoFecha("yyyyMMddHHmmssSSS"));
							registro.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
							registro.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
							registro.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
							registro.setEmpleado(StringUtils.convertToUpperCase(txtEmpleado.getText().toString()));
							registro.setLatitud(latitude);
							registro.setLongitud(longitude);
							// Each record carries the structure text read in onCreate for this
							// movement type.
							registro.setEstructura(infoRegistroDto.getEstructura());
							
							// Keyed by the code without the marker, so a repeated line would
							// replace the earlier record.
							map_guiasProcesadas.put(registro.getNumGuia().replace(" <<<", ""),registro);					
						}
					}
					guardado = true;
				}
			}
			else{
				showMensajeError(getResources().getString(R.string.msgErrorGuia));
				guardado = false;
			}


		}
    	return guardado;
    }
    /**
     * Actualiza ruta en bd
     */
    private void updateRuta(){
		// Stores the route field; whitespace-only text becomes "", other text is stored untrimmed.
		EditText txtRuta = (EditText) findViewById(R.id.txtRuta);
		String ruta = txtRuta.getText().toString();
		ruta = ruta==null?"":(ruta.trim().length()>0?ruta:"");
		sistemaDAO.updateRuta(ruta);

    }
    
    /**
     * Asegura salida, si existen datos
     */
    public void salir(){
    	updateRuta();
		// Closes at once when nothing has been captured or built; otherwise asks before clearing
		// both maps and closing with RESULT_OK.
		if(map_guiasProcesadas.size() <=0 && map_guias_capturadas.size() <= 0){
			map_guiasProcesadas.clear();
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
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
		  			showMensajeInfo("Eliminando entregas capturadas...");		        	  
		        	  
		  			Intent intent = getIntent();
		  			setResult(RESULT_OK, intent);
		        	  finish();
		        	  finish();
		          }})
		      .setNegativeButton(android.R.string.no, null).show();
			
		}
    }
    
    /**
     * Elimina datos capturados en LISTVIEW
     */
    private void limpiar (){
		new AlertDialog.Builder(this)
	      .setTitle("Confirmación")
	      .setMessage(getResources().getString(R.string.msgErrorEliminarGuiaLista))
	      .setIcon(android.R.drawable.ic_dialog_alert)
	      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
	        	  // Confirmation resets the form through iniciaDatosCaptura and then reports
	        	  // success.
	        	  iniciaDatosCaptura();	
	        	  showMensajeSuccess("Los datos han sido reinicializados");
	        	  }})
	      .setNegativeButton(android.R.string.no, null).show();    	
    }
    
    
    /**
     * Restores login and route from the user object, empties the display, reloads the spinner with
     * its placeholder first and clears the captured codes, records and movements.
     */
    private void iniciaDatosCaptura(){

		EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
		txtEmpleado.setText(usuario.getLogin() == null?"":usuario.getLogin().toUpperCase().trim());

		EditText txtRuta = (EditText) findViewById(R.id.txtRuta);
		txtRuta.setText(usuario.getRuta() == null?"":usuario.getRuta().toUpperCase().trim());
		
		try{
			((TextView) findViewById(R.id.txtIdGuia)).setText("");
		}
		catch(Exception ex){}
		
        loadSpinnerData();
        map_guiasProcesadas.clear();//Mapa todas las guias capturadas
		arr_movimiento.clear();//Inicia crea movmiento
		map_guias_capturadas.clear();
    }

    
    @Override
    public void onBackPressed() {
		// The back button goes through salir so captured codes trigger the confirmation.
		salir();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is routed to salir as well; other keys get no handling here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			salir();
			break;
		}
		return false;
	}
	
    /**
     * Inserta movimiento en tabla de transmisión
     * @param transmitido
     */
    private void insertMovimiento(boolean transmitido){

		//Crea registro para base de datos
		MovimientoCapturaDto registro  = new MovimientoCapturaDto();
		// Copies movimientoEnviado into a database record with the given transmitted flag and the
		// movement attached, then inserts it for the current user.
		registro.setTipoMovimiento(movimientoEnviado.getTipoMovimiento());
		registro.setNumGuia(movimientoEnviado.getIdguia().replace(" <<<", ""));
		registro.setRuta(movimientoEnviado.getRuta());
		registro.setCveLog(movimientoEnviado.getCveLog());
		registro.setFecha(movimientoEnviado.getFecha());
		registro.setPlaza(movimientoEnviado.getPlaza());
		registro.setOriReg(movimientoEnviado.getOriReg());
		registro.setEmpleado(movimientoEnviado.getEmpleado());
		registro.setLatitud(movimientoEnviado.getLatitud());
		registro.setLongitud(movimientoEnviado.getLongitud());
		registro.setTransmnitido(transmitido);
		registro.setOmovimiento(movimientoEnviado);
		registrosProcesadosDAO.insert(usuario, registro);    	
    }    

	
	 /**
	  * Captura selecionada cve exception
	  */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        String label = "";
        switch (parent.getId()) {
        case R.id.spinnerExcepcion:
        	label = parent.getItemAtPosition(position).toString();
            String[] arr_datos_exc = label.split("-");
            // Entries are "clave-descripcion", so "R01-NO ESTA" yields "R01", while the
            // placeholder has no hyphen and yields "".
            cveClaveSelected = arr_datos_exc.length>=2?arr_datos_exc[0]:"";//tiene que tener al menos dos campos "clave-descripcion"
            if(cveClaveSelected.trim().length()>0){
            	
            }
        	break;
        }


    }

    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
	
    /** 
     * Multi-select para eliminar
     */
    private void loadSpinnerDataRegistrosCapturados(){
    	
    	// With no captured codes only a warning is shown; otherwise a multi-select dialog lists
    	// them for deletion.
    	if(map_guias_capturadas.size() <= 0){
    		showMensajeWarning("No existen guías capturadas");
    	}
    	else{

    		List<String> arr_guias = new ArrayList<String>();
    		int size_arr = map_guias_capturadas.size();
    		final CharSequence[] items = new CharSequence[size_arr];
    		int indice = 0;
    		// Items follow HashMap iteration order, not capture order.
    		for (Map.Entry<String, String> elemento : map_guias_capturadas.entrySet()) {
    		    String str_registro = elemento.getKey();
    		    indice += 1;
    			items[indice-1] = str_registro;
                arr_guias.add(str_registro);
    		}
    		final ArrayList<String> mSelectedItems = new ArrayList<String>();  // Where we track the selected items

    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.title_lista_guias)
        		.setMultiChoiceItems(items, null,new DialogInterface.OnMultiChoiceClickListener() {
    		           @Override
    		           public void onClick(DialogInterface dialog, int which,boolean isChecked) {
    		               // A checked item is added to the selection; unchecking removes its
    		               // matching entries.
    		               if (isChecked) {
    		            	   mSelectedItems.add((String)items[which]);
    		               } else if (mSelectedItems.contains(items[which])) {
    		            	   String guia = (String)items[which];
    		            	   for (int indice = 0; indice < mSelectedItems.size(); indice++) {
    		            		   if(guia.equals(mSelectedItems.get(indice))){
    		            			    mSelectedItems.remove(indice);
    		            		   }
								}
    		               }
    		           }
    		       })
    			   .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		        	   // Hands the selection to deleteRegistros, which asks once more before
    		        	   // removing anything.
    		        	   deleteRegistros(mSelectedItems);
    		        	   dialog.cancel();
    		           }
    		       })
    		       .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		                   dialog.cancel();
    		           }
    		       });
    		AlertDialog alert = builder.create();
    		alert.show();    		
    	}

    }

    
    /** 
     *Carga datos de clave excepcion segun el tipo de registro
	 *Asigna valores al spinner de claves de excepciones
     */
    private void loadSpinnerData() {
        // database handler
    	ArrayList<ClaveExcepcionDto> arr_excepciones = excepcionDAO.getClavesRegistro(tipoRegistro);
    	// Keys are read for the current tipoRegistro; with none an error is shown, but the spinner
    	// still gets its placeholder entry.
    	if(arr_excepciones.size()<=0){
    		showMensajeError(getResources().getString(R.string.msgClavesNoDefinidas));
    	}
        // Spinner Drop down elements
        List<String> labels = new ArrayList<String>();
        labels.add("SELECCIONE CLAVE DE EXCEPCION");
        for (ClaveExcepcionDto clave : arr_excepciones) {
        	if(clave!=null){
        		labels.add(clave.getClave()+"-"+clave.getDescripcion());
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

    /**
     * Starts a ZXing scan limited to the formats from AndroidUtils; the result comes back through
     * onActivityResult.
     */
    public void doScan( View v )
    {
      Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();

      IntentIntegrator integrator = new IntentIntegrator(this);
      integrator.initiateScan(desiredBarcodeFormats);
    }    

    @Override
    public void onActivityResult (   int requestCode,  int resultCode, Intent intent )
	{
      // parseActivityResult returns null for results that do not belong to the scanner. In that
      // case, or when a cancelled scan brings no intent, only a cancellation is reported.
      IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
      if( scan != null && intent != null ){
      		try{
      			// The scanner returns the decoded text in "SCAN_RESULT"; it then follows the same
      			// path as a typed code.
      			if(intent.getCharSequenceExtra("SCAN_RESULT") != null){
          			String guia = intent.getCharSequenceExtra("SCAN_RESULT").toString();
          			agregaGuiaCapturada(guia);
      			}
      		}
      		catch(Exception ex){
      			showMensajeError("Error al capturar el codigo de barras:"+ex.getMessage());
      		}
      }
      else if (resultCode == RESULT_CANCELED){
      			showMensajeInfo("Captura de codigo de barras cancelado");
      }
    }
    

    private void sincronizar(){
    }
    
    /**
     * Entrada del lector
     * @param i
     */
    private void handleDecodeData(Intent i)
    {
        // Accepts only intents whose action is "com.zalsafen.android.MovimientosActivity" and
        // whose DataWedge source is "scanner", ignoring case; other intents return without effect.
        if(i != null)
        {
            String action = i.getAction();
            if (action == null || !action.contentEquals("com.zalsafen.android.MovimientosActivity"))
                return;
            if (i.getStringExtra("com.motorolasolutions.emdk.datawedge.source").equalsIgnoreCase("scanner"))
            {
                String data = i.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
                if(data != null && data.length()>0)
    			{
                    showMensajeInfo("Guia Capturada:"+data);

                	// Scanned data is added as one guía, as a typed or camera-scanned one is.
                	agregaGuiaCapturada(data);
                	// The capture field is cleared and refocused so the next scan lands in it.
                	textViewBarcode.setText("");
                    textViewBarcode.requestFocus();
    			}        
            } 
        }
    }    


    /**
     * Errors also vibrate the device; the other message kinds only display text.
     */
    private void showMensajeError(String mensaje){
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
    
    
    //Valida ruta, empleado y clave de excepcion requerida
    private boolean validaDatosRequeridos ()
    {
    	// Checks route, employee and exception key in that order and stops at the first failure
    	// with its message; route and employee must be non-empty, with at most 10 and 20
    	// characters after trimming, and the key is needed only when isCveRequerida.
    	boolean valido = false;
		EditText txtRuta = (EditText) findViewById(R.id.txtRuta);
		if(txtRuta.getText().toString() != null  && !txtRuta.getText().toString().equals("")){
			if(txtRuta.getText().toString().trim().length()>10){
				showMensajeError(getResources().getString(R.string.msgErrorRuta)+"(largo)");
			}
			else{
				EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
				if(txtEmpleado.getText().toString() != null  && !txtEmpleado.getText().toString().equals("")){
					if(txtEmpleado.getText().toString().trim().length()>20){
						showMensajeError(getResources().getString(R.string.msgErrorEmpleado)+"(largo)");
					}
					else{
						if(isCveRequerida && cveClaveSelected.trim().length()<=0)
						{
							showMensajeError(getResources().getString(R.string.msgErrorExcepcion));
						}
						else{
							valido = true;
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
		return valido;
    }
    
    /**
     * Actualizar contador de guias
     */
	private void updateContadorGuias(){
		// The counter follows map_guias_capturadas, for example "Capturadas: 3 .".
		TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
		lbCantidad.setText("Capturadas: "+map_guias_capturadas.size()+" .");
	}

   //Agrega guia a la lista de guias capturadas
    private void agregaGuiaCapturada (String guia)
    {
        // Invalid route, employee or key discards the input; a code already in
        // map_guias_capturadas is reported and not added, and the capture field is cleared in both
        // cases.
        final EditText textCapturada = (EditText) findViewById(R.id.txtGuiaCapturada);
		TextView muestraGuias = (TextView) findViewById(R.id.txtIdGuia);
		if(guia!=null && !guia.isEmpty()){
			if(!validaDatosRequeridos())
			{
				textCapturada.getText().clear();
			}
			else{
	    		if(map_guias_capturadas.containsKey(guia)){
	    			showMensajeError("GUIA :"+guia+" YA FUE CAPTURADA.");
	    		}
	    		else{
					// The old text loses its marker and the new code goes on top with it, so "A
					// <<<" plus B becomes "B <<<\nA".
					String _guias = muestraGuias.getText().toString().trim().replace(indicar_guia_actual, "");
					map_guias_capturadas.put(guia, guia);
					muestraGuias.setText(guia+indicar_guia_actual+"\n"+_guias);
					updateContadorGuias();
				}
				// Cleared after every accepted or repeated code so the next entry starts empty.
				textCapturada.getText().clear();
				
			}
		}

    }
    
}
