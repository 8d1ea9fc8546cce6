/*
 * Captures casamiento movements, each a casamiento guide plus one or more guide numbers, typed or
 * scanned, then saves them locally and posts them to a REST server. onCreate reads server, port,
 * route and employee from SistemaDAO and the user from the intent, and closes the screen when the
 * employee, route or register structure is missing. agregaRegistro validates the text boxes,
 * rejects duplicates within the current capture and the session, and fills two shared collections:
 * movi_casamiento with movements to send, and map_guiasProcesadas with per-guide records that
 * BusinessRules also holds. salvar stores records through BusinessRules and the DAO, then sends
 * each distinct movement with sendInfo, and the screen closes when the last response arrives.
 * Scans go through the ZXing IntentIntegrator and come back in onActivityResult into the field
 * chosen by campo_seleccionado.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalsafen.bo.BusinessRules;
import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.bo.tracker.GPSTracker;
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

public class CasamientoActivity extends Activity implements View.OnClickListener{

	/**
	 * Coordinates as text; they stay null if the GPS read in onCreate fails, and agregaRegistro
	 * turns null into "" before use.
	 */
	String latitude;
	String longitude;
	/**
	 * Progress dialog of the latest send; sendInfo copies it at call time, so each response
	 * dismisses its own dialog even after salvar replaces this field.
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
	 * Movement type; the default is replaced in onCreate by the "tiporegistro" intent extra, and
	 * the value "100" swaps the field labels.
	 */
	String tipoRegistro = "01";
	
	Usuario usuario = new Usuario();
	InfoRegistroDto infoRegistroDto = new InfoRegistroDto();
	BusinessRules br = null;
	String url_puerto = "";
	String url = "";
	String ruta = "";
	String empleado = "";
	/**
	 * Movement most recently passed to sendInfo by salvar; insertMovimiento copies its fields.
	 */
	MovimientoDto movcasamiento = null;
	/**
	 * Per-guide capture records keyed by guide number without the " <<<" marker; the same map is
	 * handed to BusinessRules, so its saves and deletes see what this screen adds, and a later
	 * record with the same key replaces the earlier one.
	 */
	HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();
	/**
	 * Which field the next scan result fills: 0 for the casamiento guide, 1 for the guide list.
	 */
	int campo_seleccionado = 0;
	/**
	 * Movements waiting for salvar to store and send; each holds the whole guide text box as
	 * idguia.
	 */
	ArrayList<MovimientoDto> movi_casamiento = new ArrayList<MovimientoDto>();
	/**
	 * Every guide accepted during this screen's session; unlike map_guiasProcesadas it is not
	 * cleared by limpiar, so a guide stays rejected after a reset.
	 */
	HashMap<String, String> map_guiassesion = new HashMap<String, String>();
	GPSTracker gpsTracker=null;
	/**
	 * Number of sendInfo requests still without a response; the screen finishes only when it drops
	 * back to zero.
	 */
	int enviosPendientes = 0;
	
	@Override
	protected void onDestroy() {
		// Closes each DAO connection and drops the references; sendInfo responses arriving after
		// this see a null registrosProcesadosDAO and open their own.
		super.onDestroy();
		
		br =null;
		if(registrosProcesadosDAO != null)
		{
			registrosProcesadosDAO.closeConexion();
			registrosProcesadosDAO = null;
		}
		if(registrosProcesadosDAO != null)
		{
			registrosProcesadosDAO.closeConexion();
			registrosProcesadosDAO = null;
		}
		if(infoRegistrosDAO != null)
		{
			infoRegistrosDAO.closeConexion();
			infoRegistrosDAO = null;
		}
		if(sistemaDAO!=null)
		{
			sistemaDAO.closeConexion();
			sistemaDAO =null;
		}
		usuario=null;
		infoRegistroDto=null;
	}//onDestroy
	
	
	protected void vibra() {
		// Vibra el dispositivo
		AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_casamiento);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		// se obtienen las imagenes
		Constantes.setLogoLayout(layout);
		
		// Se limpian los movimientos de casamiento
		movi_casamiento.clear();
		
		vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// Obtener parametros pasados
		tipoRegistro = getIntent().getStringExtra("tiporegistro");
		
		setTitle(getResources().getString(R.string.casamiento));
		
		String titulo = getIntent().getStringExtra("descripcion");
		TextView txtTitulo = (TextView) findViewById(R.id.lbTituloMovimiento);
		txtTitulo.setText(titulo);
		
		// For type "100" the two labels are swapped, showing IDGUIA over the casamiento field and
		// IDCASAMIENTO over the guide field.
		if("100".equalsIgnoreCase(tipoRegistro))
		{
			TextView lbCasamiento = (TextView) findViewById(R.id.lbCasamiento);
			lbCasamiento.setText("IDGUIA");
			TextView lbGuia = (TextView) findViewById(R.id.lbGuia);
			lbGuia.setText("IDCASAMIENTO");
			Button btnScanGuias = (Button) findViewById(R.id.btnScanGuias);
			btnScanGuias.setText("Escanear");
		}
		
		// se obtiene el servidor de la bd
		registrosProcesadosDAO = new RegistrosProcesadosDAO(this.getApplicationContext() );
		infoRegistrosDAO = new InfoRegistrosDAO(this.getApplicationContext() );
		sistemaDAO = new SistemaDAO(this.getApplicationContext() );
		
		// Without a configured server there is nowhere to send, so the screen is closed.
		url_server = sistemaDAO.getServidor();
		if(url_server==null)
		{
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgServidorDestinoNoDefinido), Toast.LENGTH_LONG).show();
			finish();
		}
		
		url_puerto = sistemaDAO.getPuerto();
		
		// ruta y empleado asignados
		ruta = sistemaDAO.getRuta();
		empleado = sistemaDAO.getEmpleado();
		
		// se obtiene la ruta
		ruta = sistemaDAO.getRuta();
		empleado = sistemaDAO.getEmpleado();
		
		// Employee and route must both be non-blank; otherwise a message is shown and the screen
		// closes without wiring any listener.
		if( (empleado!=null && empleado.trim().length()>0) )
		{
			if( (ruta!=null && ruta.trim().length()>0) )
			{	
				// obtener datos del intent
				usuario = getIntent().getExtras().getParcelable("usuario");
				// The route and employee from local settings override those of the user received
				// in the "usuario" intent extra, upper-cased and trimmed.
				usuario.setRuta((ruta==null)?"":ruta.toUpperCase().trim());
				usuario.setEmpleado((empleado==null)?"":empleado.toUpperCase().trim());
				
				// Inicializar las reglas de negocio
				br = new BusinessRules(this, usuario, map_guiasProcesadas, registrosProcesadosDAO);
				
				// Se obtiene la estructura del registro
				infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);
				// The structure lookup is retried once before giving up and closing the screen;
				// the structure is later copied onto every capture record.
				if(infoRegistroDto==null)
				{
					infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);
					if(infoRegistroDto==null)
					{
						Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgEstructuraRegNoDefinido), Toast.LENGTH_LONG).show();
						finish();
					}
				}//if
				// Starts with both text boxes empty and no captured records.
				iniciaDatosCaptura();
				
				// Escuchadores de eventos en controles
				EditText edittext= (EditText)findViewById(R.id.txtIdGuia);
				
				// Especificar el OnKeyListener para el evento de capturar enter en el editText
				edittext.setOnKeyListener(new View.OnKeyListener() {
				    // Returns true only for the Enter key-down, so that event is consumed and
				    // turned into agregaRegistro instead of reaching the text box; other keys pass
				    // through.
				    public boolean onKey(View v, int keyCode, KeyEvent event) {
				        // Si el evento es capturar enter
				    	boolean acumulada = false;
				        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				        {
				        	agregaRegistro();
				        	acumulada=true;
				        }//if
				        
				        return acumulada;
				    }
				});
				
				// implementar click de eventos al boton agregar guia
				final Button btnAgregarGuias =(Button)findViewById(R.id.btnAgregaGuiasLista);
				btnAgregarGuias.setOnClickListener(new View.OnClickListener() {
			 
					@Override
					public void onClick(View v) {
						
						agregaRegistro();
					}
				});

				// click al boton de escaneo de guias
				Button btnEscaner =(Button)findViewById(R.id.btnScanGuias);
				btnEscaner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// se inicia el escaneo de guias
						doScan(v,1);
					}
				});

				// aplica para la lectura del qr de la guia de casamiento
				Button btnEscanerGuiaCasamiento =(Button)findViewById(R.id.btnScanGuia);
				btnEscanerGuiaCasamiento.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// parametro 0 - casamiento, 1 - guias
						doScan(v,0);
					}
				});
					
				// Location is read once here; an exception is ignored and agregaRegistro reads
				// again when a guide is added. When location is unavailable, the tracker shows its
				// settings prompt.
				try {
					gpsTracker = new GPSTracker(this);
					if (gpsTracker.canGetLocation()) {
						latitude = gpsTracker.getLatitude() + "";
						longitude = gpsTracker.getLongitude() + "";
					} else {
						gpsTracker.showSettingsAlert();
					}
				} catch (Exception e) {}
				
				// The four image buttons share this activity's onClick.
				ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
				salvar_ima.setOnClickListener(this);
				ImageView limpiar_ima = (ImageView) findViewById(R.id.imageViewLimpiar);
				limpiar_ima.setOnClickListener(this);
				ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
				salir_ima.setOnClickListener(this);
				
				ImageView listaguias_ima = (ImageView) findViewById(R.id.imageScanCamara);
				listaguias_ima.setOnClickListener(this);
			}
			else
			{
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgErrorRuta), Toast.LENGTH_LONG).show();
				finish();
			}//if ruta
		}
		else
		{
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgErrorEmpleado), Toast.LENGTH_LONG).show();
			finish();
		}//if empleado
	}// create

	@Override
	public void onClick(View v) {
		// Same actions as the options menu, dispatched by view id.
		switch(v.getId()) {
		case R.id.imageViewSalir: salir(); break;
		case R.id.imageViewSalvar: salvar(); break;
		case R.id.imageViewLimpiar: limpiar(); break;
		case R.id.imageScanCamara: 
			// verificar si hay registros capturados
			loadSpinnerDataRegistrosCapturados();
			break;
		}
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Unknown ids only show a message; true is returned for every item.
		switch (item.getItemId()) {
			case R.id.itemSalir: salir();break;
			case R.id.itemSalvar: salvar(); break;
			case R.id.itemLimpiar: limpiar();break;
			case R.id.itemListView: loadSpinnerDataRegistrosCapturados();break;
			default: Toast.makeText(getApplicationContext(), "Opcion de menu invalida", Toast.LENGTH_LONG).show();
		}
		return true;
	}
	
	/**
	 * Posts one movement asynchronously through RestInvokeBO and counts it as pending until its
	 * response arrives. On code "0" the guide is marked transmitted; any other code shows the
	 * server message. Either way the dialog captured at call time is dismissed and the counter
	 * drops; when it reaches zero the activity returns RESULT_OK and finishes, so with two sends
	 * the screen stays open until both answer.
	 */
	private void sendInfo(final MovimientoDto movimientoDto,final String url)
	{
		final ProgressDialog dialogo = pDialog;
		enviosPendientes++;
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {
			
			@Override
			public void processFinish(ResponseRentezo output) {
				
				if("0".equals(output.getCode())) {
					// After onDestroy the field is null, so a temporary DAO is opened and closed
					// again once the flag is written.
					RegistrosProcesadosDAO registros = (registrosProcesadosDAO != null) ? registrosProcesadosDAO : new RegistrosProcesadosDAO(getApplicationContext());
					registros.updateTransmitido(movimientoDto.getIdguia(), true);
					if(registros != registrosProcesadosDAO)
						registros.closeConexion();
				} else {		
					AndroidUtils.showMensajeError(getApplicationContext(), output.getMessage());					
				}
				dialogo.dismiss();
				if(--enviosPendientes > 0)
					return;
	    		setResult(RESULT_OK, getIntent());	    		
				finish();
			}
		},this);
		// Objeto para enviar la informacion al servidor
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(movimientoDto);
		
		invokeRest.execute(request);
	}
	

	/**
	 * Stores the records through BusinessRules first, then for each movement inserts it locally
	 * and sends it, showing one progress dialog per send.
	 */
	private void salvar()
	{
		
		updateRuta();
		// guardar movimientos realizados
		br.saveRecordDB();
		
		
		// enviar al servidor
		url = StringUtils.creaURL(url_server, url_puerto);
		// The endpoint is server plus port from creaURL, followed by the casamiento path resource.
		url+=getResources().getString(R.string.url_restful_casamiento);
		String idguia = "";
		// The counter for this movement type is set to the number of pending movements, repeated
		// ones included.
		Constantes.setMap_contadores(tipoRegistro, movi_casamiento.size());
		
		// idguia holds the last sent guide text, so a movement equal to the one just before it is
		// skipped. Example: movements with idguia "A\nB", "A\nB", "C" give two inserts and two
		// sends.
		for(MovimientoDto casamiento: movi_casamiento)
		{
			if( !idguia.equals(casamiento.getIdguia()) )
			{
				// The " <<<" marker is removed again before the local insert.
				casamiento.setIdguia(casamiento.getIdguia().replace(" <<<", "").trim());
				registrosProcesadosDAO.insert(usuario, casamiento);
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Sincronizando información");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				idguia = (casamiento.getIdguia().replace(" <<<", ""));
				movcasamiento = casamiento;
				sendInfo(movcasamiento ,url);
			}
		}
	}

	// se agrega la actividad para escanear la guia sin la captura manual
	public void doScan(View v,int campo_seleccionado){
		// Remembers the target field before launching the scanner, since onActivityResult uses it
		// to place the result; accepted formats come from AndroidUtils.
		this.campo_seleccionado = campo_seleccionado;
		Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();
		new IntentIntegrator(this).initiateScan(desiredBarcodeFormats);
	}
	
	/**
	 * Turns the guide text box into capture data. After the employee, route and empty checks, the
	 * whole text is checked against map_guiasProcesadas, and the casamiento guide must be filled.
	 * Lines are upper-cased and split on newlines; a single repeated line, or one already accepted
	 * in this session, rejects the whole capture and nothing is stored.
	 */
	public void agregaRegistro()
	{
		if( (empleado==null || empleado.trim().length()<=0) )
		{
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgErrorEmpleado), Toast.LENGTH_LONG).show();
		}	
		else if( (ruta==null || ruta.trim().length()<=0) )
		{
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgErrorRuta), Toast.LENGTH_LONG).show();
		}
		else
		{
			EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);
			
			if(txtGuia.getText().toString() == null || txtGuia.getText().toString().equals("") )
			{
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgErrorGuia), Toast.LENGTH_LONG).show();
			}
			else if(this.registrosProcesadosDAO.existeMovimientoDelArreglo(this.map_guiasProcesadas, txtGuia.getText().toString()) )
			{
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgErrorGuiaRepetida), Toast.LENGTH_LONG).show();			
			}
			else
			{
				// Validar la guia de casamiento
				EditText txtGuiaCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);
				if(txtGuiaCasamiento.getText().toString() == null || txtGuiaCasamiento.getText().toString().equals("") )
				{
					Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.msgErrorGuiaCasamiento), Toast.LENGTH_LONG).show();
				}
				else
				{
					
					// Up to three reads are tried; a coordinate of exactly 0 counts as unavailable
					// and becomes "". Example: lat 19.4 and long 0 give latitude "19.4" and
					// longitude "", so another read follows.
					if(gpsTracker!=null && gpsTracker.canGetLocation())
					{
						latitude = (gpsTracker.getLatitude()==0)?"":""+gpsTracker.getLatitude();
						longitude = (gpsTracker.getLongitude()==0)?"":""+gpsTracker.getLongitude();
						Toast.makeText(this.getApplicationContext(), "Geolocalización - \nLat: "+latitude+"\nLong: "+longitude, Toast.LENGTH_LONG).show();
					}
					
					latitude=(latitude==null)?"":latitude;
					longitude=(longitude==null)?"":longitude;
					
					if(latitude.isEmpty() || longitude.isEmpty() ) {
						if(gpsTracker!=null && gpsTracker.canGetLocation())
						{
							latitude = (gpsTracker.getLatitude()==0)?"":""+gpsTracker.getLatitude();
							longitude = (gpsTracker.getLongitude()==0)?"":""+gpsTracker.getLongitude();
 							Toast.makeText(this.getApplicationContext(), "Geolocalización - \nLat: "+latitude+"\nLong: "+longitude, Toast.LENGTH_LONG).show();
						}
					}
					
					if(latitude.isEmpty() || longitude.isEmpty() ){
						
						if(gpsTracker!=null && gpsTracker.canGetLocation())
						{
							latitude = (gpsTracker.getLatitude()==0)?"":""+gpsTracker.getLatitude();
							longitude = (gpsTracker.getLongitude()==0)?"":""+gpsTracker.getLongitude();
							Toast.makeText(this.getApplicationContext(), "Geolocalización - \nLat: "+latitude+"\nLong: "+longitude, Toast.LENGTH_LONG).show();
						}
					}
					
					// Missing coordinates only produce a warning; the movement is still created
					// with empty latitude and longitude.
					if(latitude.isEmpty() || longitude.isEmpty() ){
						Toast.makeText(this.getApplicationContext(), "NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD" , Toast.LENGTH_LONG).show();
					}
					
					// Parsear la informacion recibida por salto de linea
					String[] arr_guias = StringUtils.convertToUpperCase(txtGuia.getText().toString()).split("\n");
					// The temporary map detects repeats inside this capture, so the session map is
					// only updated once every line has passed.
					HashMap<String, String> map_guiassesion_tmp = new HashMap<String, String>();
					
					// Buscar si existe repetida en el arreglo que se capturo
					for(String guia_capturada: arr_guias)
					{
						if(map_guiassesion_tmp.containsKey(guia_capturada) )
						{
							Toast.makeText(this.getApplicationContext(), "Guía "+guia_capturada+" duplicada en la captura actual.", Toast.LENGTH_LONG ).show();
							vibra();
							return;
						}
						else if(map_guiassesion.containsKey(guia_capturada) )
						{
							Toast.makeText(this.getApplicationContext(), "Guía "+guia_capturada+" ya fue capturada en la sesión actual", Toast.LENGTH_LONG ).show();
							vibra();
							return;
						}
						else
							map_guiassesion_tmp.put(guia_capturada, guia_capturada);
					}//for
					
					// Agregar las guias al array del map de las guias de la sesion
					for(String guia_capturada: arr_guias)
						map_guiassesion.put(guia_capturada, guia_capturada);
					// The label shows the session total, not this capture's count.
					TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
					lbCantidad.setText("Acumunadas: "+map_guiassesion.size()+" .");
					
					// verificar si hay datos para permitir la captura multiple
					int index = 0;
					// index never changes, so for every line a movement is appended with the whole
					// text box as idguia and the casamiento guide from its field; salvar later
					// sends equal neighbours only once. Each line also gets its own capture
					// record.
					for(String guia_capturada: arr_guias)
					{
						if(guia_capturada==null)
							continue;
						
						// estrategia de INSERCION MULTIPLE
						if(index<=0)
						{
							// Registro de casamiento
							MovimientoDto casamiento = new MovimientoDto();
							casamiento.setTipoMensaje(Constantes.MOV_TIPO_CASAMIENTO);
							casamiento.setIdguia( (txtGuia.getText().toString()).replace(" <<<", "") );
							casamiento.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
							casamiento.setRuta(StringUtils.convertToUpperCase(usuario.getRuta()));
							// Movement dates use yyyy-MM-dd HH:mm:ss, whereas the capture records
							// below use a compact millisecond stamp.
							casamiento.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss") );
							casamiento.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()) );
							casamiento.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
							casamiento.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
							casamiento.setEmpleado(StringUtils.convertToUpperCase(usuario.getEmpleado()));
							casamiento.setGuiaCasamiento(StringUtils.convertToUpperCase(txtGuiaCasamiento.getText().toString()));
							casamiento.setLatitud(latitude);
							casamiento.setLongitud(longitude);
							movi_casamiento.add(casamiento);
						}
						
						MovimientoCapturaDto registro = new MovimientoCapturaDto();
						registro.setTipoMensaje(Constantes.MOV_TIPO_CASAMIENTO);
						registro.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
						registro.setNumGuia((guia_capturada).replace(" <<<", "") );
						registro.setRuta(StringUtils.convertToUpperCase(usuario.getRuta()));
						registro.setFecha(Fechas.formatoFecha("yyyyMMddHHmmssSSS") );
						registro.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()) );
						registro.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
						registro.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
						registro.setEmpleado(StringUtils.convertToUpperCase(usuario.getEmpleado()));
						registro.setCasamiento(StringUtils.convertToUpperCase(txtGuiaCasamiento.getText().toString()));
						// Each record carries the register structure loaded in onCreate.
						registro.setEstructura(infoRegistroDto.getEstructura());
						
						// agregar a la coleccion de movimientos
						map_guiasProcesadas.put( registro.getNumGuia().replace(" <<<", ""), registro);
					}
					
					// Reports the number of lines; only the guide box is cleared, so the
					// casamiento guide stays for the next capture.
					String mensaje = "Se agregaron "+arr_guias.length+" registros, seleccione SALVAR para guardar la info y sincronizar datos";
					Toast.makeText(this.getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
					txtGuia.setText("");
				}
			}
		}
	}
	
	/**
	 * Clears both boxes and the capture records; movi_casamiento and the session guide set are
	 * kept.
	 */
	private void iniciaDatosCaptura()
	{
		((EditText) findViewById(R.id.txtGuiaCasamiento)).setText("");
		((EditText) findViewById(R.id.txtIdGuia)).setText("");
		
		// inicializar el map con las guias
		map_guiasProcesadas.clear();
	}

	/**
	 * Handles the scanner result; a cancelled scan that returns no intent changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		//Se obtienen el resultado del scanner en una variable scanningResult
		IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		
		if (scan != null && intent != null) 
		{
			EditText txtGuia= (EditText)this.findViewById(R.id.txtIdGuia);
			EditText txtCasamiento= (EditText)this.findViewById(R.id.txtGuiaCasamiento);
			// The result goes to the field whose scan button was pressed (campo_seleccionado:
			// 0 - casamiento, 1 - guias), whichever field has focus.
			if(campo_seleccionado==1)
			{
				// In guide mode the box acts as a newline list: the existing lines are remembered,
				// the scanned code replaces the text for a duplicate test, and the old text is put
				// back in front with a newline. Example: box "A\nB" and scan "C" give "A\nB\nC"
				// and count 3; scan "A" warns, vibrates and leaves "A\nB".
				String cadena = txtGuia.getText().toString();
				String[] lineas = cadena.split("\\r?\\n");
				
				HashMap<String, String> map_capturadas = new HashMap<String, String>();
				for(String linea: lineas)
					map_capturadas.put(linea, linea);
				
				//se obtiene el contenido del código a través del intent
				txtGuia.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
				
				String guia_capturada = txtGuia.getText().toString();
				if(map_capturadas.containsKey(guia_capturada) )
				{
					Toast.makeText(this.getApplicationContext(), "Guía "+guia_capturada+" ya fue capturada", Toast.LENGTH_LONG ).show();
					vibra();
					txtGuia.setText("");
				}
				else
					map_capturadas.put(guia_capturada, guia_capturada);
				
				// The newline is added only when both old and new text are non-blank; the
				// restoring setText below runs in every case.
				if(cadena!=null && cadena.trim().length()>0)
					if(!txtGuia.getText().toString().trim().isEmpty() )
						cadena+="\n";
					
					txtGuia.setText(cadena+txtGuia.getText().toString());
				TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
				lbCantidad.setText("Capturadas: "+map_capturadas.size());
			} 
			
			if(campo_seleccionado==0)
			{
				// In casamiento mode the scan simply replaces the field; if reading it throws, the
				// field is emptied.
				try 
				{
					txtCasamiento.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
				}
				catch (Exception e)
				{
					txtCasamiento.setText("");
				}
			}
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_casamiento, menu);
		return true;
	}
	
	/**
	 * Builds a capture record from movcasamiento, so salvar must have set that field first; the
	 * guide number is stripped of " <<<" and the transmitted flag comes from the caller.
	 */
	private void insertMovimiento(boolean transmitido)
	{
		MovimientoCapturaDto registro = new MovimientoCapturaDto();
		registro.setTipoMovimiento(movcasamiento.getTipoMovimiento() );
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
		
		registrosProcesadosDAO.insert(usuario, registro);
	}
	
	/**
	 * Shows the captured records as "guia-casamiento" labels in a multi-choice dialog, and
	 * "Borrar" passes the checked labels to deleteRegistros. Labels follow HashMap iteration
	 * order, not capture order.
	 */
	private void loadSpinnerDataRegistrosCapturados()
	{
		// Validar que existe elementos en el map
		if( map_guiasProcesadas.size() <=0)
		{
			Toast.makeText(this, "No existen entregas capturadas", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Vaciar el contenido del map a un arraylist
			List<String> arr_guias = new ArrayList<String>();
			int size_arr = map_guiasProcesadas.size();
			final CharSequence[] items = new CharSequence[size_arr];
			
			int indice = 0;
			for (Map.Entry<String, MovimientoCapturaDto> elemento : map_guiasProcesadas.entrySet() ) 
			{
				String str_registro = elemento.getKey()+"-"+elemento.getValue().getCasamiento();
				items[indice] = str_registro;
				arr_guias.add(str_registro);
				indice++;
			}//for
			
			final ArrayList<String> mSelectedItems = new ArrayList<String>();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_lista_guias).setMultiChoiceItems(items, null,
					new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	                   if (isChecked)  {
	                       // If the user checked the item, add it to the selected items
	                       mSelectedItems.add((String) items[which]);
	                   } else if (mSelectedItems.contains(items[which])) {
	                       // Else, if the item is already in the array, remove it 
	                	   String guia = (String) items[which];
	                	   
	                	   // Unchecking removes every copy of the label, scanning from the end so
	                	   // removals do not shift the indices still to be visited.
	                	   for(int indice=mSelectedItems.size()-1; indice>=0; indice--)
	                	   {
	                		   if(guia.equals(mSelectedItems.get(indice)))
	                		   {
	                			   mSelectedItems.remove(indice);
	                		   }
	                	   }
	                   }
	               }
	           }).setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
			            deleteRegistros(mSelectedItems);
			            //Cerrar el dialog
			            dialog.cancel();
	               }
	           }).setNegativeButton("Salir", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	                   // Cerrar el dialog sin borrar
	            	   dialog.cancel();
	               }
	           });
			AlertDialog alert = builder.create();
			alert.show();
		}//if
	}
	
	/**
	 * The selected guides leave the lines of the pending casamiento movements, and a movement left
	 * without guides is discarded. The selection is passed on as "guia-casamiento" labels, the same
	 * text shown in the list.
	 */
	private void deleteRegistros(ArrayList<String> arr_guias)
	{
		// Runs backwards so removing index i leaves the indices yet to be visited unchanged.
		for(int i=movi_casamiento.size()-1; i>=0; i--)
		{
			MovimientoDto casamiento = movi_casamiento.get(i);
			String guias = "";
			// Each line is upper-cased to match the labels, whose keys were upper-cased on
			// capture. Example: idguia "A\nB" with casamiento C1 and "B-C1" selected becomes "A".
			for(String guia: casamiento.getIdguia().split("\n"))
				if(!arr_guias.contains(StringUtils.convertToUpperCase(guia)+"-"+casamiento.getGuiaCasamiento()))
					guias += (guias.isEmpty() ? "" : "\n")+guia;
			casamiento.setIdguia(guias);
			if(guias.isEmpty())
				movi_casamiento.remove(i);
		}
		// The same labels go to BusinessRules so it drops its matching records.
		br.deleteRecordMap(arr_guias);
	}	
	
	private void updateRuta()
	{
	}
	
	/**
	 * Asks before leaving when captured records exist, since leaving clears them; with none it
	 * closes at once.
	 */
	private void salir()
	{
		updateRuta();
		if(map_guiasProcesadas.size() > 0)
		{
			new AlertDialog.Builder(this)
			.setTitle("Confirmación")
			.setMessage( getResources().getString(R.string.msgErrorSalirSinSalvarGuias) )
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					int guias = map_guiasProcesadas.size();
					map_guiasProcesadas.clear();
					Toast.makeText( getApplicationContext(), "Eliminando "+guias+" capturadas...", Toast.LENGTH_SHORT).show();
					finish();
			    }
			})
			.setNegativeButton(android.R.string.no, null).show();
		}
		else
		{
			map_guiasProcesadas.clear();
			finish();
		}
		
	}//salir
	
	/**
	 * After confirmation, resets the fields and the capture records through iniciaDatosCaptura.
	 */
	private void limpiar()
	{
		new AlertDialog.Builder(this)
	    .setTitle("Confirmación")
	    .setMessage( getResources().getString(R.string.msgErrorLimpiarCaptura) )
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	iniciaDatosCaptura();
	        	Toast.makeText( getApplicationContext(), "Los datos han sido reinicializados", Toast.LENGTH_LONG).show();
	        }
	    })
	    .setNegativeButton(android.R.string.no, null).show();
	}

}
