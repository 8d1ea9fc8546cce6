/*
 * Captures weight and dimensions for guide numbers, keeps them in memory keyed by guide, then
 * saves them locally and posts them to a server. A guide is typed and confirmed with Enter, or
 * comes from a barcode scan whose result is written into the guide field. Either way
 * agregaRegistro validates the four numeric fields and adds one MovimientoDto per line of that
 * field to map_guiasProcesadas. salvar turns the map into capture DTOs, batch-saves them through
 * BusinessRules, inserts each locally and sends each to the dimensions endpoint, finishing when
 * the pending-send count drops to zero. Clear, exit and the delete list all act on that same map,
 * and setContador shows its size.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalsafen.bo.BusinessRules;
import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.AsyncResponse;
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
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so the four toolbar images wired in onCreate dispatch through
 * onClick by view id.
 */
public class PesoDimensionesActivity extends Activity implements View.OnClickListener{

	String latitude;
	String longitude;
		
	/**
	 * Holds the progress dialog most recently created by salvar; sendInfo copies the current value
	 * into its callback so each answer dismisses the dialog created for its own guide.
	 */
	private ProgressDialog pDialog;
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	SistemaDAO sistemaDAO = null;
	String url_server = "";
	Vibrator vibrator_serv = null;
	String cveClaveSelected = "";
	
	String guiaSelectedToDelete = "";
	/**
	 * Replaced in onCreate by the "tiporegistro" intent extra; it becomes the upper-cased movement
	 * type of every capture and the key for the counter stored in Constantes.
	 */
	String tipoRegistro = "PESO";
	Usuario usuario = new Usuario();
	InfoRegistroDto infoRegistroDto = new InfoRegistroDto();
	BusinessRules br = null;
	String url_puerto = "";
	String url = "";
	String ruta = "";
	String empleado = "";
	MovimientoDto movcasamiento = null;
    /**
     * In-memory captures keyed by guide id with " <<<" removed; put replaces an entry with the
     * same key, so each guide appears at most once.
     */
    HashMap<String, MovimientoDto> map_guiasProcesadas = new HashMap<String, MovimientoDto>();
    
   
    /**
     * Field index recorded by doScan before the scanner starts; this screen only ever passes 0.
     */
    int campo_seleccionado = 0;
    HashMap<String, String> map_guiassesion = new HashMap<String, String>();
    /**
     * Requests started by sendInfo and not yet answered; the activity finishes when the last
     * answer brings it back to zero.
     */
    int enviosPendientes = 0;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DAO connections opened in onCreate and nulls the references, which is what
		// lets a late sendInfo callback detect that it must open its own RegistrosProcesadosDAO.
		br = null;
		if(registrosProcesadosDAO != null){
   		 registrosProcesadosDAO.closeConexion();
   		registrosProcesadosDAO = null;
		}
		if(registrosProcesadosDAO != null){
	   		 registrosProcesadosDAO.closeConexion();
	   		registrosProcesadosDAO = null;
			}
		
		if(infoRegistrosDAO != null){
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
	 * Haptic feedback for every rejected entry, using the vibrator service obtained in onCreate.
	 */
	protected void vibra() {
		AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesodimenciones);
        LinearLayout layout =(LinearLayout)this.findViewById(R.id.linearLayoutLogo);
        Constantes.setLogoLayout(layout);
        this.map_guiasProcesadas.clear();
        
        vibrator_serv = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // getStringExtra yields null when the launching intent has no "tiporegistro" extra.
        this.tipoRegistro = this.getIntent().getStringExtra("tiporegistro");
        this.setTitle(this.getResources().getString(R.string.pesodimension));
        String titulo = this.getIntent().getStringExtra("descripcion");
        TextView txtTitulo = (TextView) this.findViewById(R.id.lbTituloMovimiento);
        txtTitulo.setText(titulo);
        // obtenemos las variables de inicio del sistema...
        registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
        infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
        this.sistemaDAO = new SistemaDAO(this.getApplicationContext());
        // Server, port, route and employee all come from the local system configuration, not from
        // the intent.
        this.url_server = this.sistemaDAO.getServidor();
        if(this.url_server == null){
        	AndroidUtils.showMensajeError(this.getApplicationContext(), this.getResources().getString(R.string.msgServidorDestinoNoDefinido));
        	this.finish();
        }
        this.url_puerto = this.sistemaDAO.getPuerto();
        this.ruta = this.sistemaDAO.getRuta();
        this.empleado = this.sistemaDAO.getEmpleado();
        
        this.ruta = this.sistemaDAO.getRuta();
        this.empleado = this.sistemaDAO.getEmpleado();
        
        // Employee is checked before route; each missing value shows its own message and closes
        // the screen, and the listeners below are wired only when both are present.
        if(this.empleado == null || this.empleado.trim().length() <= 0){
        	AndroidUtils.showMensajeError(this.getApplicationContext(), this.getResources().getString(R.string.msgErrorEmpleado));
        	this.finish();
        }
		else{
        	if(this.ruta == null || this.ruta.trim().length() <= 0){
        		AndroidUtils.showMensajeError(this.getApplicationContext(), this.getResources().getString(R.string.msgErrorRuta));
        		this.finish();
        	}
    		else{
    			
    			
    	        // The user arrives as a Parcelable extra; its route and employee are then
    	        // overwritten with the configured values, trimmed and upper-cased.
    	        this.usuario = this.getIntent().getExtras().getParcelable("usuario");
    		        
    	        this.usuario.setRuta(this.ruta == null ? "" : this.ruta.toUpperCase().trim());
    	        this.usuario.setEmpleado(this.empleado == null ? "" : this.empleado.toUpperCase().trim());

    	        TextView txtEmpleado = (TextView) this.findViewById(R.id.idEmpleadoTxt);
    	        txtEmpleado.setText(usuario.getEmpleado());
    	        
    	        TextView txtRuta = (TextView) this.findViewById(R.id.idRutaTxt);
    	        txtRuta.setText(usuario.getRuta());
    	        // Starts with an empty guide field, an empty map and the counter showing
    	        // "Capturados: 0".
    	        this.iniciaDatosCaptura();
    	        
    	        EditText edittext = (EditText) this.findViewById(R.id.txtIdGuia);
    			edittext.setOnKeyListener(new EditText.OnKeyListener() {
    	         public boolean onKey(View v, int keyCode, KeyEvent event) {

    	            // If the event is a key-down event on the "enter" button
    	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
    	            	// Returning true consumes the Enter key so the EditText does not also
    	            	// handle it.
    	            	agregaRegistro();
    	              return true;
    	            }
    	            return false;
    	         }
    	       });
    			
    			
    			 Button btnEscanerGuiaCasamiento = (Button) this.findViewById(R.id.btnScanGuia);
    			 btnEscanerGuiaCasamiento.setOnClickListener(new View.OnClickListener() {
 		          public void onClick(View v) {
 		        	 // Index 0 refers to the guide field; the scan result comes back through
 		        	 // onActivityResult.
 		        	 doScan(v, 0);
 		        	    
 		          }
 		       });
 			         
    			 
    			 ImageView salvar_ima = (ImageView) this.findViewById(R.id.imageViewSalvar);
    			 salvar_ima.setOnClickListener(this);
    			 ImageView limpiar_ima = (ImageView) this.findViewById(R.id.imageViewLimpiar);
    			 limpiar_ima.setOnClickListener(this);
    			 ImageView salir_ima = (ImageView) this.findViewById(R.id.imageViewSalir);
    			 salir_ima.setOnClickListener(this);
    			 // Despite its id, this image opens the dialog listing captured guides rather than
    			 // the camera.
    			 ImageView listaguias_ima = (ImageView) this.findViewById(R.id.imageScanCamara);
    			 listaguias_ima.setOnClickListener(this);

    		}
    		 
        }
    }
	
	@Override
	public void onClick(View v) {

		// Same actions as the options menu, chosen here by the clicked image's id.
		switch (v.getId()) {
		case R.id.imageViewSalir:
			this.salir();
			break;
		case R.id.imageViewSalvar:
			this.salvar();
			break;
		case R.id.imageViewLimpiar:
			this.limpiar();
			break;
		case R.id.imageScanCamara:
			this.loadSpinnerDataRegistrosCapturados();
			break;
		default:
			break;
		}
	}
	
	
	 // Seleccion del menu superior
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.itemSalir:
            	this.salir();
                break;
            case R.id.itemSalvar:
            	this.salvar();
                break;
            case R.id.itemLimpiar:
            	this.limpiar();
                break;
            case R.id.itemListView:
            	this.loadSpinnerDataRegistrosCapturados();
                break;
            default:
            	// An unknown item shows an error, yet the method still reports the event as
            	// handled.
            	AndroidUtils.showMensajeError(getApplicationContext(),"Opcion de menu invalida");
        }
        return true;
    }
    
    
    /**
     * The callback runs for any response. Only code "0" marks the guide as transmitted, but the
     * guide's dialog is dismissed either way, and after the last answer the activity finishes with
     * RESULT_OK.
     */
    private void sendInfo(MovimientoDto movimientoDto, String url){
	    // Captured now because salvar replaces pDialog for every guide before any answer arrives.
	    final ProgressDialog dialogo = pDialog;
	    // Counted before the request starts so the decrement in the callback always has a matching
	    // increment.
	    enviosPendientes++;
	    RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {
	    	@Override
	    	public void processFinish(ResponseRentezo response) {
	    		if(!"0".equals(response.getCode())){
	        		AndroidUtils.showMensajeError(PesoDimensionesActivity.this.getApplicationContext(), response.getMessage());
	        	}else{
	        		// If onDestroy already nulled the shared DAO, a temporary one is opened just
	        		// for this update and closed afterwards.
	        		RegistrosProcesadosDAO registros = (registrosProcesadosDAO != null) ? registrosProcesadosDAO : new RegistrosProcesadosDAO(getApplicationContext());
	        		registros.updateTransmitido(movimientoDto.getIdguia(), true);
	        		if(registros != registrosProcesadosDAO)
	        			registros.closeConexion();
	        	}
	    		dialogo.dismiss();
	    		// Example: three guides sent raise the count to 3; the first two answers return
	    		// here and the third reaches 0 and finishes.
	    		if(--enviosPendientes > 0)
	    			return;
	    		setResult(RESULT_OK, getIntent());
	        	finish();
	    	}
	    }, this);
	    
	    RequestRestConfiguration request = new RequestRestConfiguration();
	    request.setUrl(url);
	    request.setObject(movimientoDto);
	    invokeRest.execute(request);
    }
    
    private void salvar(){
   	 // Handed to BusinessRules while still empty; the loop below fills it before saveRecordDB is
   	 // called.
   	 HashMap<String, MovimientoCapturaDto> map_guiasProcesadasDB = new HashMap<String, MovimientoCapturaDto>();
   	 
       
       br = new BusinessRules(this, this.usuario, map_guiasProcesadasDB, this.registrosProcesadosDAO);

       // convertimos los DTOs de captura a DTOs de Base de Datos
       for(Map.Entry<String, MovimientoDto> elemento: map_guiasProcesadas.entrySet()){
           MovimientoDto mov = elemento.getValue();

           MovimientoCapturaDto movdb = new MovimientoCapturaDto();
		   movdb.setTipoMensaje(mov.getTipoMensaje());
           movdb.setNumGuia(mov.getIdguia());
           movdb.setTipoMovimiento(mov.getTipoMovimiento());
           movdb.setRuta(mov.getRuta());
           movdb.setFecha(mov.getFecha());
           movdb.setOriReg(mov.getOriReg());
           movdb.setPlaza(mov.getPlaza());
           movdb.setEmpleado(mov.getEmpleado());
           movdb.setPeso(mov.getPeso());
           movdb.setAlto(mov.getAlto());
           movdb.setAncho(mov.getAncho());
           movdb.setLargo(mov.getLargo());
           movdb.setCreaEntrada(mov.isCreaEntrada());
           movdb.setRi("");
           // Every record is marked transmitted with an empty ri before any server answer has been
           // received.
           movdb.setTransmnitido(true);
           
           map_guiasProcesadasDB.put(mov.getIdguia(), movdb);

       }
    
       // colocamos el total de guias procesadas...
       Constantes.setMap_contadores(tipoRegistro, map_guiasProcesadasDB.size());

       
       // salvamos las guias en modo Batch...
       br.saveRecordDB();
       
       
       
       // Base URL is built from server and port, then the dimensions path from resources is
       // appended; the result is also kept in the url field.
       this.url = StringUtils.creaURL(url_server, this.url_puerto);
       url = url + getResources().getString(R.string.url_restful_dimensiones);
       String idguia = "";
	   for(Map.Entry<String, MovimientoDto> elemento: map_guiasProcesadas.entrySet()){
	       MovimientoDto mov = elemento.getValue();
	       
	       // Guides whose id equals the empty string are skipped by this comparison. With an empty
	       // map nothing is sent, so the activity stays open.
	       if(!idguia.equals(mov.getIdguia())){
	    	   registrosProcesadosDAO.insert(usuario, mov);
	    	   pDialog = new ProgressDialog(this);
	    	   pDialog.setMessage("Sincronizando información");
	    	   pDialog.setIndeterminate(false);
	    	   pDialog.setCancelable(false);
	    	   pDialog.show();
		       this.sendInfo(mov, url);
	       }
	   
	   }
   }
    
	
    
    
    
    
    // Se invoca el scanner de codigos de barras
    public void doScan(View v, int campo_seleccionado) {
    	// Stores the field index first, because the result arrives later and asynchronously in
    	// onActivityResult.
    	this.campo_seleccionado = campo_seleccionado;
    	
    	Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();
	    
	    IntentIntegrator integrator = new IntentIntegrator(this);        
	    integrator.initiateScan(desiredBarcodeFormats);
	}

    public void agregaRegistro(){
    	// Checks run in order: employee, route, non-empty guide field, duplicate, then the four
    	// numbers; each failure shows a message, vibrates and stops.
    	if(empleado == null || empleado.trim().length() <= 0){
			AndroidUtils.showMensajeError(getApplicationContext(), getResources().getString(R.string.msgErrorEmpleado));
			vibra();
			return;
		}
		
		if(this.ruta == null || this.ruta.trim().length() <= 0){
			AndroidUtils.showMensajeError(getApplicationContext(), getResources().getString(R.string.msgErrorRuta));
    		vibra();
			return;
		}
		
		EditText txtGuia = (EditText) this.findViewById(R.id.txtIdGuia);
		
		if(txtGuia.getText().toString() == null || txtGuia.getText().toString().equals("")){
			AndroidUtils.showMensajeError(getApplicationContext(), getResources().getString(R.string.msgErrorGuia));
    		vibra();
			return;
		}
		// The whole field text, which may span several lines, is passed to the DAO check together
		// with the in-memory map.
		if(this.registrosProcesadosDAO.existeMovimientoDTO(this.map_guiasProcesadas, txtGuia.getText().toString())){
			AndroidUtils.showMensajeError(getApplicationContext(), "Guía "+ txtGuia.getText().toString() +" ya fue capturada");
			txtGuia.setText("");
			txtGuia.requestFocus();
			this.setContador();
			vibra();
			return;
		}

		EditText txtPeso = (EditText) this.findViewById(R.id.txtPeso);
		EditText txtAncho = (EditText) this.findViewById(R.id.txtAncho);
		EditText txtAlto = (EditText) this.findViewById(R.id.txtAlto);
		EditText txtLargo = (EditText) this.findViewById(R.id.txtLargo);
		CheckBox isEntradaRegistro = (CheckBox) this.findViewById(R.id.checkBoxRegEnt);
		
		// A non-numeric weight or dimension clears only the guide field; the numbers stay for
		// correction.
		if(!this.dimensionCorrecta(txtAncho) || !this.dimensionCorrecta(txtAlto) || !this.dimensionCorrecta(txtLargo) ||
				!this.dimensionCorrecta(txtPeso)){
			AndroidUtils.showMensajeError(getApplicationContext(), "Dimensiones o Peso invalidos, verifique");
			txtGuia.setText("");
			txtGuia.requestFocus();
			this.setContador();
			vibra();
			return;
		}

		//debemos iterar y dividir la cadena por "\n", cuando haya varias guias capturadas...
		String[] arr_guias = StringUtils.convertToUpperCase(txtGuia.getText().toString()).split("\n");
		
		for(String guia_capturada : arr_guias){
			if(guia_capturada != null){

				MovimientoDto objMov = new MovimientoDto();
				objMov.setTipoMensaje(Constantes.MOV_TIPO_DIMENSIONES);
				// The scanner-style " <<<" suffix is stripped so the id matches the map key.
				objMov.setIdguia(guia_capturada.replace(" <<<", ""));
				
				objMov.setTipoMovimiento(StringUtils.convertToUpperCase(this.tipoRegistro));
				objMov.setRuta(StringUtils.convertToUpperCase(this.usuario.getRuta()));
				objMov.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
				objMov.setOriReg(StringUtils.convertToUpperCase(this.usuario.getUbicacion()));
				objMov.setPlaza(StringUtils.convertToUpperCase(this.usuario.getPlaza()));
				objMov.setEmpleado(StringUtils.convertToUpperCase(this.usuario.getEmpleado()));
				// All guides in one field share the same weight, dimensions and entry flag;
				// convert returns 0 for unparseable text.
				objMov.setPeso(convert(txtPeso.getText().toString()));
				objMov.setAlto(convert(txtAlto.getText().toString()));
				objMov.setAncho(convert(txtAncho.getText().toString()));
				objMov.setLargo(convert(txtLargo.getText().toString()));
				objMov.setCreaEntrada(isEntradaRegistro.isChecked());

				// If the same guide appears on two lines, put keeps the capture from the later
				// line.
				this.map_guiasProcesadas.put(objMov.getIdguia().replace(" <<<", ""), objMov);
			}
		}
		
		
		
		// debemos limpiar la cadena resultante y colocar el cursor en guia...
		txtGuia.setText("");
		txtGuia.requestFocus();
		this.setContador();
    }
    
    private void iniciaDatosCaptura(){
        // Shared by onCreate and limpiar to reset the field, the map and the counter.
        EditText txtGuiaScan = (EditText) this.findViewById(R.id.txtIdGuia);
        txtGuiaScan.setText("");
        this.map_guiasProcesadas.clear();
        this.setContador();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // parseActivityResult yields null for results that are not from the scanner, and those are
	  // ignored, as is a cancelled scan, which comes back without an intent.
	  IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	  if (scanResult != null && intent != null) {
		  EditText txtGuia = (EditText) this.findViewById(R.id.txtIdGuia);
		  // The previous text is kept so the scanned value is appended as a new line; since
		  // agregaRegistro clears the field on success, this only matters when text was typed but
		  // not confirmed.
		  String cadena = txtGuia.getText().toString();
		  txtGuia.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
		  String guia_capturada = txtGuia.getText().toString();
		  // Only an exact match of the raw scanned text against the map keys is rejected here; the
		  // field is emptied but the old text is still restored below.
		  if (this.map_guiasProcesadas.containsKey(guia_capturada)) {
			    AndroidUtils.showMensajeError(getApplicationContext(),"Guía "+guia_capturada+" ya fue capturada");
			    vibra();
			    txtGuia.setText("");
			}
		  // A newline is inserted only when both the old text and the new value are non-empty;
		  // example "G1" plus scan "G2" gives "G1\nG2".
		  if (cadena != null && cadena.trim().length() > 0 && !txtGuia.getText().toString().trim().isEmpty()) {	  
			  cadena = cadena + "\n";
		  }
		  txtGuia.setText(cadena+ txtGuia.getText().toString());
		  // se agregan las guias...
		  this.agregaRegistro();

	  }
	}
     
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_casamiento, menu);
		return true;
	}
    
    /**
     * Builds a capture record of type MOV_TIPO_CASAMIENTO, coordinates included, from
     * movcasamiento, which must be set before this is called.
     */
    private void insertMovimiento(boolean transmitido) {

    	MovimientoCapturaDto registro = new MovimientoCapturaDto();
    	registro.setTipoMovimiento(movcasamiento.getTipoMovimiento());
    	registro.setTipoMensaje(Constantes.MOV_TIPO_CASAMIENTO);
    	registro.setNumGuia(movcasamiento.getIdguia().replace(" <<<", ""));
    	registro.setRuta(movcasamiento.getRuta());
    	registro.setCveLog(movcasamiento.getCveLog());
    	registro.setFecha(movcasamiento.getFecha());
    	registro.setPlaza(movcasamiento.getPlaza());
    	registro.setOriReg(movcasamiento.getOriReg());
    	registro.setEmpleado(movcasamiento.getEmpleado());
    	registro.setLatitud(movcasamiento.getLatitud());
    	registro.setLongitud(movcasamiento.getLongitud());
    	registro.setTransmnitido(transmitido);

        this.registrosProcesadosDAO.insert(this.usuario, registro);
    }
    
    private void loadSpinnerDataRegistrosCapturados() {
        // With no captures only a message is shown and no dialog opens.
        if(this.map_guiasProcesadas.size() <= 0){
            AndroidUtils.showMensajeError(getApplicationContext(), "No existen entregas capturadas");
        }else{
			List<String> arr_guias = new ArrayList<String>();
			

			String  str_registro = "";
			int size_arr = this.map_guiasProcesadas.size();
			// One entry per map key, in HashMap iteration order, so the list order is not the
			// capture order.
			final CharSequence[] items = new CharSequence[size_arr];
			int indice = 0;

			for(Map.Entry<String, MovimientoDto> elemento: this.map_guiasProcesadas.entrySet()){
				str_registro = elemento.getKey();
				items[indice++] = str_registro;
				arr_guias.add(str_registro);
			}
		
			
			// Guides ticked in the dialog; unticking removes the guide again.
			final ArrayList<String> mSelectedItems = new ArrayList<String>();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.title_lista_guias)
			.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			       // The dialog's multi-choice list reports each toggle with the item index,
			       // mapped back to its guide through items.
			       if (isChecked) {
			           mSelectedItems.add((String) items[which]);
			       } else if (mSelectedItems.contains(items[which])) {
			           String guia = (String) items[which];
			           for(int indice = 0; indice < mSelectedItems.size(); indice++){
			        	   if(guia.equals(mSelectedItems.get(indice))){
			        		   mSelectedItems.remove(indice);
			        	   }
			           }
			       }
			   }
			})
			.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // "Borrar" removes every ticked guide from the map and refreshes the
		        	   // counter; "Salir" only refreshes it.
		        	   PesoDimensionesActivity.this.deleteRegistros(mSelectedItems);
		        	   PesoDimensionesActivity.this.setContador();
		               dialog.cancel();
		           }
		       })
			.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   PesoDimensionesActivity.this.setContador();
		               dialog.cancel();
		           }
		       });

			AlertDialog alert = builder.create();
			alert.show();
        }
    }
    
    private void deleteRegistros(ArrayList<String> arr_guias){
        // Removing a guide that is no longer in the map has no effect.
        for(String guia : arr_guias){
       	 this.map_guiasProcesadas.remove(guia);
        }

    }
	
	private void salir(){
		// With pending captures, exiting asks for confirmation; "yes" discards them without saving
		// and closes, "no" keeps the screen.
		if(this.map_guiasProcesadas.size() > 0){
			new AlertDialog.Builder(this)
		    .setTitle("Confirmación")
		    .setMessage(getResources().getString(R.string.msgErrorSalirSinSalvarGuias))
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface dialog, int whichButton) {
		        	int guias = PesoDimensionesActivity.this.map_guiasProcesadas.size();
		        	PesoDimensionesActivity.this.map_guiasProcesadas.clear();
		        	AndroidUtils.showMensajeInfo(getApplicationContext(), "Eliminando "+guias+" capturadas...");
		        	PesoDimensionesActivity.this.finish();
		        }})
		    .setNegativeButton(android.R.string.no, null).show();
		}else{
			this.map_guiasProcesadas.clear();
			this.finish();
		}
	}
	
	private void limpiar(){
		// Always asks before clearing, even when nothing has been captured.
		new AlertDialog.Builder(this)
	    .setTitle("Confirmación")
	    .setMessage(getResources().getString(R.string.msgErrorLimpiarCaptura))
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int whichButton) {
	        	PesoDimensionesActivity.this.iniciaDatosCaptura();
	        	AndroidUtils.showMensajeSuccess(getApplicationContext(), "Los datos han sido reinicializados");
	        }})
	    .setNegativeButton(android.R.string.no, null).show();
	}
	
	
	private void setContador(){
 	   TextView lbCantidad = (TextView) this.findViewById(R.id.idcantidad);
 	   // Shows the number of distinct guides currently held in the map.
 	   lbCantidad.setText("Capturados: "+this.map_guiasProcesadas.size());
 	   
    }
	
	/**
	 * Checks that the field holds a number with a dot as decimal separator; "2,5" or "abc" fail.
	 */
	private boolean dimensionCorrecta(EditText campo){
		// A null or empty field fails. Float.parseFloat also accepts forms such as "1e3" or "NaN".
		if(campo != null && !campo.getText().toString().isEmpty()){
			try{
				Float.parseFloat(campo.getText().toString());
				return true;
			}catch (NumberFormatException e) {
			}
		}
		return false;
	}
	
	private float convert(String valor){
		// Returns 0 for null, empty or unparseable text; example "2.5" gives 2.5f and "x" gives 0.
		float value = 0;
		if(valor != null && !valor.isEmpty()){
			try{
				value = Float.parseFloat(valor);
			}catch (Exception e) {
			}
		}
		return value;
	}
}
