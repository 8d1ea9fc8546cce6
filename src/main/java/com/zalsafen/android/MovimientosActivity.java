/*
 * Runs one capture screen for a single movement type: guides are collected, checked and sent to a
 * REST service as one movement. A guide can be typed and ended with a line break or space, scanned
 * through the ZXing integrator, or delivered by a DataWedge scanner intent; each path calls
 * agregaGuiaCapturada. agregaGuiaCapturada records each guide in map_guias_capturadas and puts it
 * at the top of the txtIdGuia text, where the newest line carries the " <<<" marker. Saving calls
 * agregaRegistro, which builds one MovimientoDto holding every shown guide plus one
 * MovimientoCapturaDto per guide. salvar then stores the movement and posts it, and the response
 * callback closes the screen. Employee, route and, when the type requires it, an exception key
 * from the spinner must be valid before any guide is accepted or saved.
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
import com.zalsafen.bo.BusinessRules;
import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.ResumenCapturaDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.AsyncResponse;
import com.zalsafen.dto.ClaveExcepcionDto;
import com.zalsafen.dto.InfoRegistroDto;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.MovimientoDto;
import com.zalsafen.dto.RequestRestConfiguration;
import com.zalsafen.dto.ResponseRentezo;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.Fechas;
import com.zalsafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener: onItemSelected handles the exception spinner and onClick handles the
 * four toolbar images registered at the end of onCreate.
 */
public class MovimientosActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener{

    
	private EditText dataView = null;
	Vibrator vibrator_serv =  null;
	ExcepcionDAO  excepcionDAO = null;
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	SistemaDAO sistemaDAO = null;
	String url_server = "";
	String url = "";
	String url_puerto = "";
	String ruta = "";
	/**
	 * Suffix that marks the most recently captured guide in the txtIdGuia text; every parse of
	 * that text removes it first.
	 */
	String indicar_guia_actual = " <<<";
	/**
	 * Exception key taken from the spinner text before its first "-"; empty while the placeholder
	 * row is selected.
	 */
	String cveClaveSelected = "";
	/**
	 * Replaced in onCreate by the "tiporegistro" extra, which is used to look up the record
	 * structure, the exception keys and the counter key.
	 */
	String tipoRegistro =  "01";
	/**
	 * Set from the record structure in onCreate; when true, validaDatosRequeridos rejects input
	 * until an exception key is chosen.
	 */
	boolean isCveRequerida = false;
	Usuario usuario = new Usuario();
	InfoRegistroDto infoRegistroDto = new InfoRegistroDto();
	/**
	 * Movement most recently handed to sendInfo; insertMovimiento reads its fields.
	 */
	MovimientoDto movimientoEnviado = null;
	/**
	 * Movements built by agregaRegistro; salvar walks this list to store and send each one.
	 */
	ArrayList<MovimientoDto> arr_movimiento= new ArrayList<MovimientoDto>();
	ResumenCapturaDAO resumenCapturaDAO = null;
	GPSTracker gpsTracker = null;
	/**
	 * Guides from the last agregaRegistro call, keyed by guide without the marker; the same map
	 * instance is passed to BusinessRules.
	 */
	HashMap<String,MovimientoCapturaDto>  map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();
	BusinessRules  businessRules = null;
	/**
	 * Only cleared in onCreate.
	 */
	HashMap<String,String> map_guiassesion = new HashMap<String, String>();
	/**
	 * Guides captured in this session, keyed and valued by the guide text; it drives duplicate
	 * checks, the counter label and the delete dialog.
	 */
	HashMap<String,String> map_guias_capturadas = new HashMap<String, String>();
	ArrayList<String> list = new ArrayList<String>();
    /**
     * Built in onCreate over list, with each row drawn in blue.
     */
    ArrayAdapter<String> adapter = null;
	
	TextView textViewBarcode,textViewIdCapture;
	TextView muestraGuias;
	/**
	 * Created for each send in salvar and dismissed in the sendInfo callback.
	 */
	private ProgressDialog pDialog;
	// Empty until a location is obtained
	String latitude = "";
	String longitude = "";
	
	
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
    	// Each DAO's connection is closed and the reference dropped; the null checks cover an
    	// onCreate that failed before a DAO was built.
    	super.onDestroy();
    	
    	vibrator_serv =  null;
    	businessRules = null;
    	
    	if(registrosProcesadosDAO != null )
    	{
    		registrosProcesadosDAO.closeConexion();
    		registrosProcesadosDAO = null;
    	}
    	
    	
    	if(excepcionDAO != null )
    	{
    		excepcionDAO.closeConexion();
    		excepcionDAO = null;
    	}
    	
    	if(infoRegistrosDAO != null)
    	{
    		infoRegistrosDAO.closeConexion();
    		infoRegistrosDAO = null;
    	}
    	
    	
    	if(sistemaDAO != null)
    	{
    		sistemaDAO.closeConexion();
    		sistemaDAO = null;
    	}
    	
    	usuario = null;
    	infoRegistroDto = null;
    }

     /** Called when the activity is first created. */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_movimientos);
          vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
          
          // Same view as textViewBarcode; guides typed here are handed to agregaGuiaCapturada when
          // a terminator is typed.
          final EditText textCapturada = (EditText)findViewById(R.id.txtGuiaCapturada);
          LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
          Constantes.setLogoLayout(layout);
          
          
          // Overrides getView only to color each row's text blue; the rest of the standard list
          // item is unchanged.
          adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,list){
              @Override
              public View getView(int position, View convertView, ViewGroup parent){
                  View view = super.getView(position, convertView, parent);
                  TextView tv = (TextView) view.findViewById(android.R.id.text1);
                       // Set the text color of TextView (ListView Item)
                   tv.setTextColor(Color.BLUE); 
                 return view;
              }
          };
          
        

          // Only onTextChanged does work; the other two callbacks are required by TextWatcher and
          // left empty.
          textCapturada.addTextChangedListener(new TextWatcher() {
  	 		@Override
  			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
  			}
  			@Override
  			public void onTextChanged(CharSequence s, int start, int before, int count) {
  	        	
  					try {
  	        				 // If start or before falls outside the text, charAt throws and the empty
  	        				 // catch ends handling of this change, so no guide is added for that
  	        				 // keystroke.
  	        				 char first = s.charAt(start);
  	                         char last = s.charAt(before);
  	                         
  		        			// A line break or space at the end closes the captured guide
  		        			if(s.charAt(s.length() - 1) == '\n'||s.charAt(s.length() - 1) == '\r'||s.charAt(s.length() - 1) == ' ')
  		        			{
  		        				 // The whole field text is re-read, not just the changed range,
  		        				 // and its last line becomes the guide.
  		        				 String texto = textCapturada.getText().toString();
  		        		    	 // Trailing empty parts are dropped by split, so "A\nB\n" gives
  		        		    	 // ["A","B"] and guia becomes "B"; a single line such as "ABC\n"
  		        		    	 // gives ["ABC"].
  		        		    	 String[] arr_guia = texto.split("\n");
  		        		    	 
  		        		    	 String guia = "";
  		        		    	 if(arr_guia.length > 1)
  		        		    		  guia = arr_guia[(arr_guia.length-1)];
  		        		    	 else
  		        		    		  guia = arr_guia[0];
  		        		    	 
  		        		    	// agregaGuiaCapturada clears this field, which re-enters
  		        		    	// onTextChanged with empty text; charAt(0) then throws and the
  		        		    	// catch ends that call.
  		        		    	agregaGuiaCapturada(guia);
  				        		
  		        			}
  	        	
  					}catch(Exception exc){
  						
  					}
  	        
  			}

  			

  			public void afterTextChanged(Editable s) {
  				
  			}
  		});
          
          //INICIAR LOS TEXTVIEWS

          textViewIdCapture = (TextView) findViewById(R.id.txtIdGuia);
          // The typed-capture EditText; handleDecodeData clears it and gives it focus after a
          // DataWedge read.
          textViewBarcode = (TextView) findViewById(R.id.txtGuiaCapturada);
          Intent i = getIntent();
          // Runs before the session maps are cleared and before the employee and route fields are
          // filled below.
          this.handleDecodeData(i);
                
          // Resets capture state so each start of the screen begins with no guides or movements.
          arr_movimiento.clear();
          map_guiasProcesadas.clear();
          map_guiassesion.clear();
          map_guias_capturadas.clear();
          try
          {
        	  // getStringExtra returns null when the extra is absent, and that null is then used
        	  // for the structure and exception lookups.
        	  tipoRegistro = getIntent().getStringExtra("tiporegistro");
        	  
        	  boolean showBtnFoto = getIntent().getBooleanExtra("isShowBtnFoto", false);
        	  
        	  String descripcion =  getIntent().getStringExtra("descripcion");
        	  
        	  
        	  // Title and on-screen heading both come from the "descripcion" extra.
        	  String titulo = getIntent().getStringExtra("descripcion");
        	 
        	  this.setTitle(descripcion);

        	  TextView txtTitulo = (TextView)this.findViewById(R.id.lbTituloMovimiento);
        	  txtTitulo.setText(titulo);
        		  
              registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
              infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
              excepcionDAO = new ExcepcionDAO(getApplicationContext());
              sistemaDAO = new SistemaDAO(getApplicationContext());
              url_server = sistemaDAO.getServidor();
              if(url_server == null)
              {
            	  this.showMensajeError(getString(R.string.msgServidorDestinoNoDefinido));
            	  // finish() only schedules closing, so the rest of onCreate still runs after this
            	  // error.
            	  finish();
              }
             
              url_puerto = sistemaDAO.getPuerto();
              ruta = sistemaDAO.getRuta();
          
              // The user arrives as a Parcelable extra; its route is set from the stored route, or
              // "" when none is stored.
              usuario = getIntent().getExtras().getParcelable("usuario");
              
              usuario.setRuta((ruta == null)?"":ruta);
              
              // BusinessRules receives the same map_guiasProcesadas instance that agregaRegistro
              // fills later.
              businessRules = new BusinessRules(this, usuario,map_guiasProcesadas, registrosProcesadosDAO);
              EditText txtEmpleado = (EditText)findViewById(R.id.txtEmpleado);
              txtEmpleado.setText( ((usuario.getLogin() == null) ? "" : usuario.getLogin().toUpperCase().trim()));
              
              EditText txtRuta = (EditText)findViewById(R.id.txtRuta);
              txtRuta.setText( ((usuario.getRuta() == null) ? "" : usuario.getRuta().toUpperCase().trim()));
              
              // When no structure is found, the lookup is retried with a leading zero, for example
              // "1" becomes "01"; if that also fails, an empty InfoRegistroDto is used.
              infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);
              if(infoRegistroDto == null)
              {
            	  infoRegistroDto  = infoRegistrosDAO.getEstructuraRegistro("0"+tipoRegistro);
            	  if(infoRegistroDto == null)
	            	  infoRegistroDto = new InfoRegistroDto();
              }
              // infoRegistroDto is non-null here after the fallback above, so the flag comes from
              // the stored structure or the empty DTO.
              isCveRequerida = (infoRegistroDto != null) ? infoRegistroDto.isCverequerida():false;
              
              final Button btnEscaner = (Button)findViewById(R.id.btnScanBarCode);
              btnEscaner.setOnClickListener(new View.OnClickListener() {    
                  public void onClick(View v) {
                       doScan(v);
                  }
              });
              
              // Needs excepcionDAO and tipoRegistro, so it must run after both are set above.
              loadSpinnerData();
              Spinner spinner = (Spinner) findViewById(R.id.spinnerExcepcion);
              spinner.setOnItemSelectedListener(this);   
              
              
              Button btnFoto = (Button)findViewById(R.id.btnFoto);
              
              if(showBtnFoto)
            	btnFoto.setVisibility(View.VISIBLE);
              else
              {
            	  // The second call wins, so the button also gives up its layout space.
            	  btnFoto.setVisibility(View.INVISIBLE);
            	  btnFoto.setVisibility(View.GONE);
              }
              
                
              // gpsTracker is assigned later in onCreate; this listener runs only on a click,
              // after onCreate has finished.
              btnFoto.setOnClickListener(new View.OnClickListener() {    
                  public void onClick(View v) {
                	   
                          Log.v("log_tag","Firma");
                          
                          EditText txtGuia = (EditText)findViewById(R.id.txtIdGuia);
                          if(txtGuia.getText().toString() != null && !txtGuia.getText().toString().equals(""))
                          {
                              //GEOLOCALIZACION
                              if(gpsTracker.canGetLocation()){
                                    	
      			            	// A reading of exactly 0.0 is stored as "", so the checks below
      			            	// treat it as no fix.
      			            	latitude = gpsTracker.getLatitude()== 0.0?"":""+gpsTracker.getLatitude(); // returns latitude
      			    			longitude = gpsTracker.getLongitude()== 0.0?"":""+gpsTracker.getLongitude(); // returns longitude
      			                
                                }
      			    				
      			    				// Up to two more reads are tried while either coordinate is
      			    				// empty; each read is skipped when the tracker reports no
      			    				// location.
      			    				if(latitude.isEmpty()||longitude.isEmpty())
      			    				{
      			    					if(gpsTracker.canGetLocation())
      			    					{
      			    						latitude = gpsTracker.getLatitude()== 0.0?"":""+gpsTracker.getLatitude(); // returns latitude
          			    					longitude = gpsTracker.getLongitude()== 0.0?"":""+gpsTracker.getLongitude(); // returns longitude
      			    					}
      			    					
      			    					if(latitude.isEmpty()||longitude.isEmpty())
      			    					{
      			    						if(gpsTracker.canGetLocation())
      			    						{
      			    							latitude = gpsTracker.getLatitude()== 0.0?"":""+gpsTracker.getLatitude(); // returns latitude
          			    						longitude = gpsTracker.getLongitude()== 0.0?"":""+gpsTracker.getLongitude(); // returns longitude
      			    						}
      			    					}
      			    					
      			    				}
      			    				
      			    				
      			    				        String msgGelocalización = "";
			    							
	      								    // Both coordinates must be non-empty to report them;
	      								    // otherwise a warning is shown, and the photo screen
	      								    // still opens with empty values.
	      								    if(!latitude.isEmpty()&&!longitude.isEmpty()){
	      								    	msgGelocalización = "Geolocalización - \n"+"Lat: "+latitude+"\n"+"Long: "+longitude;
	      								    	showMensajeInfo(msgGelocalización);
	      								    }else{
	      								    	showMensajeWarning("NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD");
	      								    }
                          
                              //GEOLOCALIZACION
                          	
                        	    Intent intent = new Intent(getApplicationContext(), com.zalsafen.android.Foto.class);
                        	    // Passes the whole guide list text, uppercased and trimmed,
                        	    // including any " <<<" marker, along with the current coordinates.
                        	    intent.putExtra("guias", txtGuia.getText().toString().toUpperCase().trim());
                        	    intent.putExtra("latitude", latitude);
                        	    intent.putExtra("longitude", longitude);
                    			startActivity(intent);
                    		
                          }else{
                          	Toast.makeText(getApplicationContext(),getResources().getString(R.string.msgErrorGuia),Toast.LENGTH_LONG).show();
                          }
                            
                      }
                  });
              
              
              
              //GEOLOCALIZACION
	           gpsTracker = new GPSTracker(this);
			   // check if GPS enabled
				if(gpsTracker.canGetLocation()){
					
					// Unlike the later reads, a 0.0 reading is kept here as the text "0.0", not
					// emptied.
					latitude = gpsTracker.getLatitude()+"";// returns latitude
					longitude = gpsTracker.getLongitude()+"";// returns longitude
	                String msgGelocalización = "Geolocalización - \n"+"Lat: "+latitude+"\n"+"Long: "+longitude;
					showMensajeInfo(msgGelocalización);
				}else{ // can't get location
					 	gpsTracker.showSettingsAlert();
				}
              
              //GEOLOCALIZACION
              
             
          }catch(Exception exc){
        	  // Any failure in the setup above shows as a warning and the screen stays open; the
        	  // toolbar listeners below are attached in either case.
        	  showMensajeWarning("Error:"+exc.getMessage());
          }   
          
   		
    	  // These images route through this class's onClick, which dispatches on view id.
    	  final ImageView salvar_ima = (ImageView)findViewById(R.id.imageViewSalvar);
    	  salvar_ima.setOnClickListener(this);
    	  
    	  final ImageView limpiar_ima = (ImageView)findViewById(R.id.imageViewLimpiar);
  		  limpiar_ima.setOnClickListener(this);
  		  
    	    	  
    	  final ImageView listaCaptura_ima = (ImageView)findViewById(R.id.imageViewSincronizarServer);
    	  listaCaptura_ima.setOnClickListener(this);
    	  
    	  final ImageView salir_ima = (ImageView)findViewById(R.id.imageViewSalir);
  		  salir_ima.setOnClickListener(this);
  		  
    	  
     }
     
    	 @Override
 	    public void onClick(View v) {
     		// Toolbar images map to exit, save, clear and the captured-guides dialog; any other id
     		// does nothing.
     		switch(v.getId()) {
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
     	            
     	    	default:
     	    		break;
     		}
     		
     	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Same actions as the toolbar images; an unknown item shows an error, and true is returned
		// in every case.
		switch (item.getItemId())
		{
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
	 * Posts one movement asynchronously through RestInvokeBO; the callback runs when the request
	 * completes.
	 */
	private void sendInfo(MovimientoDto movimientoDto,String url)
     {
		 RestInvokeBO invokeRest = new RestInvokeBO(
				 		new AsyncResponse() {
		 					public void processFinish(ResponseRentezo output){
		 							        					
		 					// Code "0" is success and marks the guide as transmitted in the DAO;
		 					// any other code shows the server message.
		 					if(!"0".equals(output.getCode()))//0->EXITO
		 					    AndroidUtils.showMensajeError(getApplicationContext(),output.getMessage());
		 					else
		 						registrosProcesadosDAO.updateTransmitido(movimientoDto.getIdguia(),true);
		 						
		 						// Not part of the else, so on any response code the dialog is
		 						// dismissed, RESULT_OK is returned and the screen closes.
		 						pDialog.dismiss();
		 						Intent intent = getIntent();
		 						setResult(RESULT_OK, intent);
		 						finish();
		          		}
		 				},MovimientosActivity.this);
		 
		    RequestRestConfiguration request = new RequestRestConfiguration();
		    request.setUrl(url);
		    request.setObject(movimientoDto);
		 
		    // The request carries the full URL and the movement object as its payload.
		    invokeRest.execute(request);
		    
     }
	
	
	 /**
	  * Persists the route, builds the movement from the shown guides, then stores and sends it;
	  * nothing is sent if agregaRegistro rejects the input.
	  */
	 private void salvar()
	    {  
		 
		  // Runs before validation, so the route is saved even when the save fails.
		  updateRuta(); 	
    	  if(agregaRegistro())
        	{
        	  // The base comes from the stored server and port, with the movement resource path
        	  // appended.
        	  url =StringUtils.creaURL(url_server, url_puerto);
        	  url += getString(R.string.url_restful_movimiento);
        			
          	   String idguia = "";
          	 
          	 // Records the number of guides captured this session under the current movement type.
          	 Constantes.setMap_contadores(tipoRegistro, this.map_guias_capturadas.size());
        	
          	  for(MovimientoDto movimientoDto : arr_movimiento)
        	  {
        		   // idguia holds the previous movement's guide text without its marker, so a
        		   // movement whose text matches the previous one is not stored or sent again.
        		   if(!idguia.equals(movimientoDto.getIdguia()))
            	   {
        			  idguia = movimientoDto.getIdguia().replace(this.indicar_guia_actual, "");
            		  movimientoDto.setIdguia(idguia.trim());
            		  registrosProcesadosDAO.insert(usuario, movimientoDto);
            		  
            		  // A new non-cancelable dialog is made for each send; the sendInfo callback
            		  // dismisses the last one created.
            		  pDialog = new ProgressDialog(this);
             	      pDialog.setMessage("Sincronizando información");
             	      pDialog.setIndeterminate(false);
             	      pDialog.setCancelable(false);
             	      pDialog.show();

            		  // Kept in a field so insertMovimiento can read the movement that was sent.
            		  movimientoEnviado = movimientoDto;
            		  sendInfo(movimientoEnviado,url);
            	   }
               }
            	
            	
     }
}
	 
	 @Override
	    public void onNewIntent(Intent i){
	    	// Gives DataWedge intents that reach the running activity the same handling as the
	    	// launch intent.
	    	this.handleDecodeData(i);
	    }
	  
	  /**
	   * Asks for confirmation, then removes the given guides from the session map and rebuilds the
	   * shown list.
	   */
	  private void deleteRegistros(final ArrayList<String> arr_guias)
	    {
	    	new AlertDialog.Builder(this)
	        .setTitle("Borrar")
	        .setMessage(getString(R.string.msgErrorEliminarGuiaLista))
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int whichButton) 
	            {
	            	
	            	TextView muestraGuias = (TextView)findViewById(R.id.txtIdGuia);
	            	// The shown text is re-read here, at confirmation time, not when the dialog
	            	// was opened.
	            	String[] arr_guias_cadena =  muestraGuias.getText().toString().split("\n");
		           
		           //SE OPTIENE EL RESULTADO DEL DIALOG MULTIPLE CHOISE , GUIAS SELECCIONADAS-LISTA
		           //HASHMAP, SE REMUEVEN DEL HASHMAP
		           //SE REMUEVEN AHORA DEL TEXTVIEW  
		           
		           for(String guia:arr_guias)
		           {
		        	 map_guias_capturadas.remove(guia); 
		        	 
		        	 for(int i=0; i < arr_guias_cadena.length ; i++)
		        	 {
		        		 // Marker is stripped from each line before comparing, so the newest guide
		        		 // can match; a match blanks its line.
		        		 arr_guias_cadena[i] = arr_guias_cadena[i].replace(indicar_guia_actual, "");
		        		 if(guia.equals(arr_guias_cadena[i]))
		        		    arr_guias_cadena[i] = "";
		        	 }
		            		
		           }
		           
		           //INICIALIZAR EL TEXTVIEW
		           String cadena_final = "";
		           // The first non-empty line gets the marker again; for example "C <<<\nB\nA"
		           // with B removed becomes "C <<<\nA\n".
		           int linea_inicial = 0;
		           
		           for(int i=0; i < arr_guias_cadena.length ; i++)
		           {
		        	   if(!arr_guias_cadena[i].trim().isEmpty())
		        	   {
		        		   if(linea_inicial  == 0)
		        		   {
		        			  linea_inicial++;
		        			  cadena_final = arr_guias_cadena[i] + indicar_guia_actual + "\n";
		        		   }
		        		   else
		        		      cadena_final += arr_guias_cadena[i]+"\n";
		        	   }
		           } 
		           
		           // Rewrites the list and refreshes the counter from the updated session map.
		           muestraGuias.setText(cadena_final);
		           updateContadorGuias();
	            }
	        })
	        .setNegativeButton(android.R.string.no, null).show();

	    }
	  
	  
	  /**
	   * Validates input, rejects guides already present in map_guiasProcesadas, reads coordinates,
	   * then adds one movement to arr_movimiento and one capture record per guide. Returns true
	   * only when that work is done.
	   */
	  public boolean agregaRegistro()
	    {
		  	
		  	boolean resultado = false;
		  	
	  		if(!this.validaDatosRequeridos())
        		 return false;
	  				
				    EditText txtRuta = (EditText)findViewById(R.id.txtRuta);
			        EditText txtEmpleado = (EditText)findViewById(R.id.txtEmpleado);
			        TextView txtGuia = (TextView)findViewById(R.id.txtIdGuia);
		    	  
			        if(txtGuia.getText().toString() != null && !txtGuia.getText().toString().equals(""))
			        {
			        	// The DAO is given the full shown text, marker included, together with
			        	// map_guiasProcesadas.
			        	boolean existe = registrosProcesadosDAO.existeMovimientoDelArreglo(map_guiasProcesadas, txtGuia.getText().toString());
			        	if(existe)
			        	{
					        showMensajeError(this.getResources().getString(R.string.msgErrorGuiaRepetida));
			        		resultado = false;
			        		return resultado;
					        
			        	}
			        	
			        	  //GEOLOCALIZACION
			              if(gpsTracker.canGetLocation()){
			      			    				
			            	// Same reading pattern as the photo button: 0.0 becomes "", and up to
			            	// three reads are attempted.
			            	latitude = gpsTracker.getLatitude()== 0.0?"":""+gpsTracker.getLatitude(); // returns latitude
			    			longitude = gpsTracker.getLongitude()== 0.0?"":""+gpsTracker.getLongitude(); // returns longitude
			                
			              }
			    				
			    				if(latitude.isEmpty()||longitude.isEmpty())
			    				{
			    					if(gpsTracker.canGetLocation())
			    					{
			    						latitude = gpsTracker.getLatitude()== 0.0?"":""+gpsTracker.getLatitude(); // returns latitude
    			    					longitude = gpsTracker.getLongitude()== 0.0?"":""+gpsTracker.getLongitude(); // returns longitude
			    					}
			    					
			    					if(latitude.isEmpty()||longitude.isEmpty())
			    					{
			    						if(gpsTracker.canGetLocation())
			    						{
			    							latitude = gpsTracker.getLatitude()== 0.0?"":""+gpsTracker.getLatitude(); // returns latitude
    			    						longitude = gpsTracker.getLongitude()== 0.0?"":""+gpsTracker.getLongitude(); // returns longitude
			    						}
			    					}
			    				}
			    				
			    				// Missing coordinates only produce a warning; the movement is
			    				// still built with empty latitude and longitude.
			    				if(latitude.isEmpty()||longitude.isEmpty()){
			    					showMensajeWarning("NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD");
			    				}
			              
	    				int tamanio = 0;
			    		   // Example: "B <<<\nA" is uppercased to "B <<<\nA", stripped to "B\nA"
			    		   // and split into ["B","A"].
			    		   String _guiascapturada = StringUtils.convertToUpperCase(txtGuia.getText().toString());
			    		  
			    		   _guiascapturada = _guiascapturada.replace(indicar_guia_actual, "");
			    		   String[] arr_guias = StringUtils.convertToUpperCase(_guiascapturada).split("\n");
			    		   
				           for(String guia:arr_guias)
				           {
				        	 if(guia != null)
				        	 {
				        		 // Only one movement is built, holding all captured guides
				        		 if(tamanio<=0)
				        		 {
					        		 // tamanio ensures only the first guide line creates a
					        		 // movement; its guide field carries every guide in the text.
					        		 tamanio++;
					        		 MovimientoDto movimiento = new MovimientoDto();
						    	     movimiento.setTipoMensaje(Constantes.MOV_TIPO_HISTORIA);
							    	 movimiento.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
							    	 
							    	 // The marker was already removed above, so this replace
							    	 // leaves the text unchanged; the guide field stays the
							    	 // newline-separated list, such as "B\nA".
							    	 movimiento.setIdguia(StringUtils.convertToUpperCase(_guiascapturada.replace(" <<<","")));
							    	
							    	 
							    	 movimiento.setRuta(StringUtils.convertToUpperCase(txtRuta.getText().toString()));//RUTA
								     movimiento.setCveLog(StringUtils.convertToUpperCase(cveClaveSelected.trim()));//EXCEPCION
								    
								     // Movement time uses "yyyy-MM-dd HH:mm:ss", while each
								     // capture record below uses the compact "yyyyMMddHHmmssSSS".
								     movimiento.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
								    
								     movimiento.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
								     movimiento.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
								     	
								     // Overwrites the location set two lines above, so OriReg ends
								     // up holding the plaza.
								     movimiento.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));//ORIREG
								     movimiento.setEmpleado(StringUtils.convertToUpperCase(txtEmpleado.getText().toString()));
							    		    
								     movimiento.setLatitud(latitude);
								     movimiento.setLongitud(longitude);
							    	 
				        		     arr_movimiento.add(movimiento);
				        		 }
				        		 
		                  	     // One record per guide line, copying the movement's fields except
		                  	     // for its own guide number and timestamp.
		                  	     MovimientoCapturaDto registro = new MovimientoCapturaDto();
		                  	     
							     registro.setTipoMensaje(Constantes.MOV_TIPO_HISTORIA);
							     registro.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
							     // NumGuia takes the current line, so each guide has its own key
							     // in map_guiasProcesadas.
							     registro.setNumGuia(guia);
							    	
							     registro.setRuta(StringUtils.convertToUpperCase(txtRuta.getText().toString()));//RUTA
							     registro.setCveLog(StringUtils.convertToUpperCase(cveClaveSelected.trim()));//EXCEPCION
							     registro.setFecha(Fechas.formatoFecha("yyyyMMddHHmmssSSS"));
							     registro.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
							     registro.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
							     
							     registro.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));//ORIREG
							     registro.setEmpleado(StringUtils.convertToUpperCase(txtEmpleado.getText().toString()));
							    		    
							     registro.setLatitud(latitude);
							     registro.setLongitud(longitude);
							     
							     // An existing key is replaced, so a guide repeated in the text
							     // leaves one entry.
							     this.map_guiasProcesadas.put(registro.getNumGuia().replace(" <<<", ""), registro);
							    		  
				        	 }
				       }
				        	 
				        	 // Reached only when the shown text is non-empty and no guide was
				        	 // found to repeat.
				        	 resultado = true;
				        	 
			        }else{
		        	showMensajeError(getString(R.string.msgErrorGuia));
		        	resultado = false;
		        }
		  		
	    	  return resultado;
	    
	    }
	  
	  /**
	   * Stores the route typed on screen through sistemaDAO; text that is only blanks is stored as
	   * "".
	   */
	  private void updateRuta()
	  {
		  EditText txtRuta = (EditText)findViewById(R.id.txtRuta);
		  String ruta = txtRuta.getText().toString();
		  ruta= (ruta== null || ruta.trim().length() <= 0) ? "" : ruta;
		  sistemaDAO.updateRuta(ruta); 
	  }
   
   /**
    * Saves the route, then asks for confirmation only if captured or processed guides exist; in
    * either path it returns RESULT_OK and closes.
    */
   public void salir()
   {
	   updateRuta();
	  
	   // Either map being non-empty counts as unsaved work.
	   if(map_guiasProcesadas.size() > 0 || map_guias_capturadas.size() > 0)
	   {
		   new AlertDialog.Builder(this)
	        .setTitle("Confirmación")
	        .setMessage(getString(R.string.msgErrorSalirSinSalvarGuias))
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int whichButton) 
	            {
	            	// Confirming discards both maps before closing; the second finish() has no
	            	// further effect.
	            	map_guiasProcesadas.clear();
	            	map_guias_capturadas.clear();
		            showMensajeInfo("Eliminando entregas capturadas...");
		           
		            Intent intent = getIntent();
					setResult(RESULT_OK, intent);
	            	finish();
					   
				   finish();
	            }
	        })
	        .setNegativeButton(android.R.string.no, null).show();

	   }
	   else
	   {
        // With no captured guides, the screen closes without asking.
        map_guiasProcesadas.clear();
        Intent intent = getIntent();
	    setResult(RESULT_OK, intent);
        finish();
		  
	   }
     
   } 
   
   /**
    * Resets the capture only after the user confirms.
    */
   private void limpiar()
   {
	   new AlertDialog.Builder(this)
       .setTitle("Confirmación")
       .setMessage(getString(R.string.msgErrorEliminarGuiaLista))
       .setIcon(android.R.drawable.ic_dialog_alert)
       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
       {
           public void onClick(DialogInterface dialog, int whichButton) 
           {
        	iniciaDatosCaptura(); 
        	showMensajeSuccess("Los datos han sido reinicializados");
		   }
	   }).setNegativeButton(android.R.string.no, null).show();
   }
   
   /**
    * Clears the shown list and all capture state; the counter label is not refreshed here.
    */
   private void iniciaDatosCaptura()
   {
		  try
		  {
				final TextView textViewIdCapture = (TextView) findViewById(R.id.txtIdGuia);  
					  
				textViewIdCapture.setText("");
		  }catch(Exception exc)
		  {
			  
		  }
		  
    	 // Reloading the spinner selects the placeholder, which, through onItemSelected, also
    	 // empties cveClaveSelected.
    	 loadSpinnerData();
    	 map_guiasProcesadas.clear();
    	 arr_movimiento.clear();
    	 map_guias_capturadas.clear();
   }
   
   @Override
   public void onBackPressed() 
   {
         salir();        
    }
   
   /**
    * Back triggers salir, and the method returns false for every key, including back.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

	   if (keyCode == KeyEvent.KEYCODE_BACK) {
		   
			   this.salir();
    	}
       
       return false; 
   }
   
   /**
    * Builds a capture record from movimientoEnviado with the given transmitted flag and stores it;
    * movimientoEnviado must have been set by salvar.
    */
   private void insertMovimiento(boolean transmitido)
   {
	   MovimientoCapturaDto registro = new MovimientoCapturaDto();
	   
	   
	   // This also changes the shared movimientoEnviado's movement type, not only the new record.
	   movimientoEnviado.setTipoMovimiento(Constantes.MOV_TIPO_HISTORIA);
   	   registro.setTipoMovimiento(Constantes.MOV_TIPO_HISTORIA);
   	   
   	   registro.setNumGuia(movimientoEnviado.getIdguia().replace(" <<<", ""));
   	
   	   registro.setRuta(movimientoEnviado.getRuta());//RUTA
   	   registro.setCveLog(movimientoEnviado.getCveLog());//EXCEPCION
   	 
   	   registro.setFecha(movimientoEnviado.getFecha());

   	 
   	   registro.setPlaza(movimientoEnviado.getPlaza());
    	     
   	   registro.setOriReg(movimientoEnviado.getOriReg());//ORIREG
   	   registro.setEmpleado(movimientoEnviado.getEmpleado());
   	    		    
   	   registro.setLatitud(movimientoEnviado.getLatitud());
   	   registro.setLongitud(movimientoEnviado.getLongitud());
   	   
   	   registro.setTransmnitido(transmitido);
   	   registro.setOmovimiento(movimientoEnviado);
   	   // The record also carries the full movement object for the DAO.
   	   registrosProcesadosDAO.insert(usuario, registro);

   }
   

	/**
	 * Only the exception spinner is handled. The key is the text before the first "-": "A1-DAÑADO"
	 * gives "A1", and the placeholder, which has no "-", gives "".
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// On selecting a spinner item
		
		switch(parent.getId()) {
         case R.id.spinnerExcepcion:
        	 String[] arr_datos_exc = parent.getItemAtPosition(position).toString().split("-");
	       	 if(arr_datos_exc.length >= 2)
	   			 cveClaveSelected = arr_datos_exc[0];
	   		 else
	   			 cveClaveSelected = "";
        	 if(cveClaveSelected.trim().length() > 0 )
        	 {
        	 }  
             break;
		}
		
      }
   
   
   /**
    * Opens a multi-choice dialog of the session's guides; it does nothing when none are captured.
    * Chosen guides go to deleteRegistros, which asks again before removing.
    */
   private void loadSpinnerDataRegistrosCapturados()
   {
			 
			    if(this.map_guias_capturadas.size() > 0)
			    {
			     
			     List<String> arr_guias = new ArrayList<String>();
			     
			     int size_arr = this.map_guias_capturadas.size();
			     CharSequence[] items = new CharSequence[size_arr];
			     
			    int indice = 0;
			    String str_registro = "";
			    
			    // Items follow HashMap iteration order, not capture order.
			    Iterator it = this.map_guias_capturadas.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry e = (Map.Entry)it.next();
			        str_registro = e.getKey().toString();
			        items[indice++] = str_registro;
			        arr_guias.add(str_registro);
			 }// Use the Builder class for convenient dialog construction
			      
			      
			      // Collects checked guides while the dialog is open; it is read only when
			      // "Borrar" is pressed.
			      final ArrayList<String> mSelectedItems = new ArrayList<String>();
			      
			      AlertDialog.Builder builder = new AlertDialog.Builder(this);
			      builder.setTitle(R.string.title_lista_guias)
			      .setMultiChoiceItems(items, null,
			          new DialogInterface.OnMultiChoiceClickListener() {
			      @Override
			      //COLOCAR TODOS LOS SELECCIONADOS EN UN ARREGLO
			      public void onClick(DialogInterface dialog, int which,boolean isChecked) {
			                   // Checking adds the guide; unchecking removes it only if it was
			                   // added before.
			                   if (isChecked) 
			                   {
			                       // If the user checked the item, add it to the selected items
			                       mSelectedItems.add((String)items[which]);
			                   } else if (mSelectedItems.contains(items[which])) 
			                   {
			                	// Else, if the item is already in the array, remove it 
			                	   String guia = (String)items[which];
			                	   
			                	   // Unchecking removes every copy of the guide. The type counter
			                	   // changes only when salvar sends.
			                	   for(int indice=0; indice < mSelectedItems.size(); indice++)
			                	   {
			                		   if(guia.equals(mSelectedItems.get(indice)))
			                		   {
			                			   mSelectedItems.remove(indice);
			                		   }
			                	   }
			                   }
			      }
			  })
			         
			         .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
			 		       
			 			// Passes the checked guides on; deleteRegistros shows its own confirmation
			 			// before changing anything.
			 			@Override
			 			   public void onClick(DialogInterface dialog, int id) {
			 			    // Command de borrado , elementos seleccionados
			 				deleteRegistros(mSelectedItems);

			 			    dialog.cancel();
			 			   }
			 			  })
			 			     
			 			  .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
			 			   public void onClick(DialogInterface dialog, int id) {
			 			    dialog.cancel();
			 			   }
			 			  });

			        // Create the AlertDialog
			        AlertDialog alert = builder.create();
			        alert.show();
	        }
   }
   
   
   /**
    * Fills the exception spinner for the current movement type, with a placeholder first so index
    * 0 never yields a key.
    */
   private void loadSpinnerData() {
       // database handler
	   ArrayList<ClaveExcepcionDto> arr_excepciones = excepcionDAO.getClavesRegistro(tipoRegistro);
	   
	   // An empty key list shows an error, but the spinner is still built with only the
	   // placeholder.
	   if(arr_excepciones.size()<=0)
	   {
		   showMensajeError(this.getResources().getString(R.string.msgClavesNoDefinidas));
	   }
	   
       // Spinner Drop down elements
       List<String> labels = new ArrayList<String>();
       
       // Entries have the form "clave-descripcion", which onItemSelected splits on "-".
       labels.add("SELECCIONE CLAVE DE EXCEPCION");
       for(ClaveExcepcionDto clave : arr_excepciones)
       {
    	   if(clave != null)
    	    labels.add(clave.getClave()+"-"+clave.getDescripcion());
       }
       
       // Creating adapter for spinner
       Spinner spinner = (Spinner) findViewById(R.id.spinnerExcepcion);
      
       ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);

       // Drop down layout style - list view with radio button
       dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     
       // attaching data adapter to spinner
       spinner.setAdapter(dataAdapter);
       
  }
   
   @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.movimientos, menu);
		// Inflates the menu handled by onOptionsItemSelected.
		return true;
	}
   
   
   /**
    * Starts the ZXing scan for the formats AndroidUtils supplies; the result arrives in
    * onActivityResult.
    */
   public void doScan(View v){
            Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();
	        IntentIntegrator integracion =  new IntentIntegrator(this);
	        integracion.initiateScan(desiredBarcodeFormats);
	    }
   
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent)
   {
		  IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		  // parseActivityResult returns null for results that are not from the scan request; those
		  // and a cancelled scan, which brings no intent, go to the RESULT_CANCELED check.
		  if(scan !=  null && intent != null)//Scanning correct
		  {
	    	  try
	    	  {
	    		  String guia = "";
	    		  // A result without SCAN_RESULT adds nothing; a thrown exception shows the
	    		  // message as a capture error.
	    		  if(intent.getCharSequenceExtra("SCAN_RESULT")  != null)
	    		  {
			          guia = intent.getCharSequenceExtra("SCAN_RESULT").toString();
			          agregaGuiaCapturada(guia);
	    		  }
	    		  
	    	  }catch(Exception exc)
	    	  {
	    		  showMensajeError("Error al capturar el codigo de barras:"+exc.getMessage());
	    	  }
			
		  }else 
		  if(resultCode == RESULT_CANCELED)
	      {
			  // Shown when no scan result was parsed and the result code is a cancel.
			  showMensajeInfo("Captura de codigo de barras cancelado");
	      }
    }	
    
    
    /**
     * Handles scanner intents sent with this activity's action string; other intents and a null
     * intent are ignored.
     */
    private void handleDecodeData(Intent i){
         if(i != null){
        	 
        	 String action = i.getAction();
        	 if(action!= null && action.contentEquals("com.zalsafen.android.MovimientosActivity"))
        	 {
        		 // Only reads whose source extra equals "scanner", ignoring case, are accepted.
        		 if(i.getStringExtra("com.motorolasolutions.emdk.datawedge.source").equalsIgnoreCase("scanner"))
	        	 {
	        		 String data = i.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
	        		 if(data != null && data.length()>0)
	        		 {
	    				 // Empty or null data is skipped; non-empty data is announced and then
	    				 // added.
	    				 this.showMensajeInfo("Guia Capturada:"+data);
		        	     // Data from this intent is added as one guide, as a typed or scanned one is.
		        	     agregaGuiaCapturada(data);
		        	     // Clears and refocuses the typed-capture field so the next read starts
		        	     // from an empty field.
		        	     textViewBarcode.setText("");
		        	     textViewBarcode.requestFocus();
	        		 }
	        	 }
        	 }
         }
         
    }

    ////////////////////////////////////////Funciones de llamado a alertas inicio////////////////////////////////////////////
    private void showMensajeError(String mensaje){
        // Errors also vibrate the device through the stored Vibrator; the other message helpers do
        // not.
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
    //////////////////////////////////////////Funciones de llamado a alertas fin//////////////////////////////////////////////
    
    private boolean validaDatosRequeridos()
    {
    	 // Checks run in order: employee present and at most 20 characters after trim, then route
    	 // present and at most 10, then an exception key when required. The first failure shows
    	 // its message and returns false.
    	 boolean resultado = false;
        EditText txtEmpleado = (EditText)findViewById(R.id.txtEmpleado);
        if(txtEmpleado.getText().toString() != null && !txtEmpleado.getText().toString().equals(""))
        {  
        	// Length is measured after trim, so "  ABC  " counts as 3 characters.
        	if(txtEmpleado.getText().toString().trim().length() > 20)
        	{
        		showMensajeError(getString(R.string.msgErrorEmpleado)+"(largo)");
         		return false;
        	}
        	else
        	{
        		EditText txtRuta = (EditText)findViewById(R.id.txtRuta);
             	
        		if(txtRuta.getText().toString() != null && !txtRuta.getText().toString().equals(""))
            	{
        			if(txtRuta.getText().toString().trim().length() > 10)
                	{
                		showMensajeError(getString(R.string.msgErrorRuta)+"(largo)");
                 		return false;
                	}
        			
     	            // Reads cveClaveSelected, so the spinner selection must already be made when
     	            // the type requires a key.
     	            if(isCveRequerida && cveClaveSelected.trim().length() <= 0)
     	         	{
     	         		showMensajeError(this.getResources().getString(R.string.msgErrorExcepcion));
     	                return false;
     	         	}
     	           
     	          resultado = true;
             } 
             else
                  {
                   showMensajeError(getString(R.string.msgErrorRuta));
                   return false;
                   }
            }     
        } 
        else
        	{
        	  showMensajeError(getString(R.string.msgErrorEmpleado));
        	  return false;
        	}
    	return resultado;
    	
    }
    
    
    private void updateContadorGuias()
    {
    	// Counts session guides, not the lines in the shown text.
    	TextView lbCantidad = (TextView)findViewById(R.id.idcantidad);
	    lbCantidad.setText( "Capturadas: "+this.map_guias_capturadas.size()+" ." );
    }
    
    
    /**
     * Adds one guide to the session and to the top of the shown list after validation and a
     * duplicate check; null or empty input does nothing.
     */
    private void agregaGuiaCapturada(String guia)
    {
    	final EditText textCapturada = (EditText)findViewById(R.id.txtGuiaCapturada);
    	TextView muestraGuias = (TextView)findViewById(R.id.txtIdGuia);
    	if(guia != null && !guia.isEmpty()) 
		{
	    		// On invalid data the guide is dropped and the input field cleared;
	    		// validaDatosRequeridos has already shown the error.
	    		if(!this.validaDatosRequeridos())
		        {
	    			textCapturada.getText().clear();
		        }
		        else
		        {	
	    			// Duplicates are detected by exact text, so "abc" and "ABC" count as different
	    			// guides.
	    			if(map_guias_capturadas.containsKey(guia))
		    		{    			
	    			 showMensajeError("GUIA :"+guia+" YA FUE CAPTURADA."); 
		    		}
		    		else
		    		{
		    			// Example: shown "B <<<\nA" and new guide "C" give "C <<<\nB\nA"; with an
		    			// empty list, "A" gives "A <<<\n".
		    			String _guias = muestraGuias.getText().toString().trim().replace(indicar_guia_actual, "");
		    			map_guias_capturadas.put(guia, guia);
		    			// Prepending keeps the newest guide first and the only one marked.
		    			muestraGuias.setText(guia+indicar_guia_actual+"\n"+_guias);
		    			updateContadorGuias();
		    		}
		    		
	    			textCapturada.getText().clear();
		        }
    	}
    	
    }
}
