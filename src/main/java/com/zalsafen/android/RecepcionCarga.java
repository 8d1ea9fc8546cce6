package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.kodart.httpzoid.Http;
import com.kodart.httpzoid.HttpFactory;
import com.kodart.httpzoid.HttpResponse;
import com.kodart.httpzoid.NetworkError;
import com.kodart.httpzoid.ResponseHandler;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.PickingBoxArrDTO;
import com.zalsafen.dto.PickingBoxDTO;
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

public class RecepcionCarga extends Activity implements View.OnClickListener {

	// Progress Dialog
	private ProgressDialog pDialog;

	SistemaDAO sistemaDAO = null;
	String url_server = "";
	Vibrator vibrator_serv = null;
	String tipoRegistro = "MEAD";
	int contador_productos = 0;
	Usuario usuario = new Usuario();
	String url_puerto = "";
	String url = "";
	String ruta = "";
	String empleado = "";
	PickingBoxDTO movpicking = null;
	String plaza;
	HashMap<String, PickingBoxDTO> map_guiasProcesadas = new HashMap<String, PickingBoxDTO>();
	List<PickingBoxDTO> arr_capturados = new ArrayList<PickingBoxDTO>();
	int campo_seleccionado = 0;
	String longitude;
	String latitude;
	GPSTracker gpsTracker = null;

	/**
	 * Permite eliminar las instancias de sistemaDAO y usuario
	 **/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database connection opened in onCreate. The field is set to null so the
		// closed connection is not used again.
		if (sistemaDAO != null) {
			sistemaDAO.closeConexion();
			sistemaDAO = null;
		}

		usuario = null;
	}	

	/**
	 * Genera una vibracion para indicar los diferntes estados
	 */
	protected void vibra() {
		AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
	}

	/**
	 * Metodo principal para construir la interface
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recepcion_carga);

		// Actualizamos el logo del layout
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(layout);

		vibrator_serv = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Primeramente definimos el tipo de salida
		tipoRegistro = "MEAD";

		// Colocamos el titulo del encabezado
		setTitle(getResources().getString(R.string.recepcion_carga));

		// Obtenemos la instancia de SistemaDAO para obtener la configuracion
		// del servidor configurando
		sistemaDAO = new SistemaDAO(getApplicationContext());

		// Obtenemos la configuracion para detectar donde se van a enviar los
		// datos
		url_server = sistemaDAO.getServidor();
		// Verificamos si se encontro servidor para enviar la inforamcion,
		// de lo contrario notificamos para que ingrese la configuracion
		if (url_server == null) {
			// finish() only schedules the close. The rest of onCreate still runs, so the calls
			// below still use sistemaDAO.
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.msgServidorDestinoNoDefinido),
					Toast.LENGTH_LONG).show();
			finish();
		}

		// Inicializamos la instancia del ussuario logueado
		usuario = getIntent().getExtras().getParcelable("usuario");

		// Obtenemos el puerto configurado
		url_puerto = sistemaDAO.getPuerto();

		// Obtenemos la ruta configurada para la recepcion- recepcion
		ruta = sistemaDAO.getRuta();

		// Obtenemos la ruta configurada para la carga
		ruta = sistemaDAO.getRuta();

		// Obtenemos el empleado configurado
		empleado = sistemaDAO.getEmpleado();

		plaza = usuario.getPlaza();

		// A blank employee closes the screen before any listener is attached, so no capture can
		// start without one.
		if (empleado == null || empleado.trim().length() <= 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.msgErrorEmpleado),
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Inicializamos la instancia del usaurio si 'se autentico correcto
			usuario = getIntent().getExtras().getParcelable("usuario");
			// Ruta and empleado are stored upper-cased and trimmed. A null value becomes an empty
			// string.
			usuario.setRuta(ruta == null ? "" : ruta.toUpperCase().trim());
			usuario.setEmpleado(empleado == null ? "" : empleado.toUpperCase()
					.trim());

			// Incializamos el processo de captura
			iniciaDatosCaptura();

			// Eventos para capturar el producto en caso de ser un escaneo
			final EditText txtIdSKU = (EditText) findViewById(R.id.txtIdSKU);
			final EditText txtUbicacion = (EditText) findViewById(R.id.txtIdUbicacion);
			final EditText txtSerie = (EditText) findViewById(R.id.txtSerie);
			txtIdSKU.setOnKeyListener(new View.OnKeyListener() 
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret = false;
					// Returning true consumes Enter, so no line break reaches the field and the
					// text watcher does not register the same entry a second time.
					if (keyCode == KeyEvent.KEYCODE_ENTER) 
					{	
						 agregaRegistro();
						 txtUbicacion.requestFocus();
						ret = true;
					}
					return ret;
				}
			});
			
			txtIdSKU.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try 
					{
                        // Any exception here is swallowed. This covers an empty field, where
                        // charAt throws, including the empty text left after agregaRegistro clears
                        // the SKU field.
                        char char_enter = s.charAt(start);
                        char char_enter2 = s.charAt(before);										
						
						// Un salto de linea, retorno o espacio al final indica fin de lectura
						if(s.charAt(s.length() - 1) == '\n' || s.charAt(s.length() - 1) == '\r' || s.charAt(s.length() - 1) == ' ')
						{
							String[] arr_sku = txtIdSKU.getText().toString().split("\n");
							if(arr_sku.length > 1)
							{
								txtIdSKU.setText(arr_sku[arr_sku.length - 1].trim());
							}
							else
							{
								txtIdSKU.setText(arr_sku[0].trim());
							}							
							agregaRegistro();
							txtSerie.requestFocus();
						}
					} 
					catch (Exception e) {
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
			
			
			Button btnScanIdAlmacen = (Button) findViewById(R.id.btnScanIdAlmacen);
			btnScanIdAlmacen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doScan(v, 0);

				}
			});

			Button btnScanIdTalon = (Button) findViewById(R.id.btnScanIdTalon);
			btnScanIdTalon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doScan(v, 1);
				}
			});

			Button btnScanIdUbicacion = (Button) findViewById(R.id.btnScanIdUbicacion);
			btnScanIdUbicacion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doScan(v, 2);
				}
			});

			Button btnScanSerie = (Button) findViewById(R.id.btnScanSerie);
			btnScanSerie.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doScan(v, 3);
				}
			});

			Button btnScanIdSku = (Button) findViewById(R.id.btnScanIdSku);
			btnScanIdSku.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doScan(v, 4);

				}
			});

			try {
				gpsTracker = new GPSTracker(this);
				// This is a first location reading. agregaRegistro reads it again for every
				// capture.
				if (gpsTracker.canGetLocation()) {
					latitude = "" + gpsTracker.getLatitude();
					longitude = "" + gpsTracker.getLongitude();
				}
			} catch (Exception ex) {
			}

			// Agregamos la referencia al eveno salvar
			ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
			salvar_ima.setOnClickListener(this);

			// Agregamos la referencia al eveno clean
			ImageView limpiar_ima = (ImageView) findViewById(R.id.imageViewLimpiar);
			limpiar_ima.setOnClickListener(this);

			// Agregamos la referencia al eveno salir
			ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
			salir_ima.setOnClickListener(this);

			// Agregamos la referencia al eveno list
			ImageView listaguias_ima = (ImageView) findViewById(R.id.imageScanCamara);
			listaguias_ima.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.imageViewSalir:
				salir();
				break;
			case R.id.imageViewSalvar:
				salvar();
				break;
			case R.id.imageViewLimpiar:
				limpiar();
				break;
			case R.id.imageScanCamara:
				loadSpinnerDataRegistrosCapturados();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) 
		{
			case R.id.itemSalir:
				salir();
				break;
			case R.id.itemSalvar:
				salvar();
				break;
			case R.id.itemLimpiar:
				// The menu item resets the capture directly, while the clean icon asks for
				// confirmation first.
				iniciaDatosCaptura();
				break;
			case R.id.itemListView:
				loadSpinnerDataRegistrosCapturados();
				break;
			default:
				Toast.makeText(getApplicationContext(), "Opcion de menu invalida",Toast.LENGTH_LONG).show();
				break;
		}

		// Every item counts as handled, including an unknown id, which only shows a message.
		return true;
	}

	/**
	 * Metodo para enviar los registros capturados al servidor
	 */
	private void salvar() 
	{
		// Sending needs at least one pending record. An empty map only shows a message.
		if (map_guiasProcesadas.size() <= 0) 
		{
			AndroidUtils.showMensajeError(getApplicationContext(), "No existe información pendiente de mandar.");	
		}
		else
		{
			url = StringUtils.creaURL(url_server, url_puerto);   	
	   		url += getResources().getString(R.string.url_restful_arr_recar);
			
	   		PickingBoxArrDTO pickingBoxArrDTO = new PickingBoxArrDTO();			
			pickingBoxArrDTO.setLista(new ArrayList<PickingBoxDTO>());
			// All pending records go in one POST as a single list.
			for(Map.Entry<String,PickingBoxDTO> picking: map_guiasProcesadas.entrySet())
			{
				pickingBoxArrDTO.getLista().add(picking.getValue());
			}
			
			if(pickingBoxArrDTO == null || pickingBoxArrDTO.getLista() == null || pickingBoxArrDTO.getLista().size() > 0)
			{
				// Showing progress dialog before making http request
		    	pDialog = new ProgressDialog(RecepcionCarga.this);
		    	pDialog.setMessage("Sincronizando información");
		    	pDialog.setIndeterminate(false);
		    	// The dialog cannot be cancelled by the user, so each outcome below must dismiss
		    	// it.
		    	pDialog.setCancelable(false);
		    	pDialog.show();
		    	
		    	// Creamos el cliente
		    	Http http = HttpFactory.create(getApplicationContext());
		    	http.post(url)
				    .data(pickingBoxArrDTO)
				    .handler(new ResponseHandler<Void>() {
				        @Override
				        public void success(Void ignore, HttpResponse response) {
				        	pDialog.dismiss();
				        	AndroidUtils.showMensajeSuccess(getApplicationContext(), "Información envidada.");
				        	// The pending records are cleared only after the server accepts them.
				        	// On error or network failure the map is kept so the user can try
				        	// again.
				        	iniciaDatosCaptura();
				        }
				        @Override
				        public void error(String message, HttpResponse response) {
				        	pDialog.dismiss();
				        	AndroidUtils.showMensajeError(getApplicationContext(), "Error al transmitir la info. " + message);
				        }		         
						@Override
						public void failure(NetworkError error) {
							pDialog.dismiss();
							AndroidUtils.showMensajeError(getApplicationContext(), "NetworkError: " + error.toString());
						}		       
						@Override
						public void complete() {
						}
				    }).send();	
			}					
		}
	}

	/**
	 * Metodo para mandar el movimiento de picking
	 * @param pickingBoxDTO
	 */
	private void enviaPicking(PickingBoxDTO pickingBoxDTO)
	{
		// This sends a single record to the per-record endpoint. It only reports the outcome and
		// does not store or retry anything.
		if(pickingBoxDTO != null)
		{
			url = StringUtils.creaURL(url_server, url_puerto);
	   		url += getResources().getString(R.string.url_restful_recar);
	    	// Creamos el cliente
	    	Http http = HttpFactory.create(getApplicationContext());
	    	http.post(url)
			    .data(pickingBoxDTO)
			    .handler(new ResponseHandler<Void>() {
			        @Override
			        public void success(Void ignore, HttpResponse response) {
			        	AndroidUtils.showMensajeInfo(getApplicationContext(), "Información enviada al servidor");
			        }
			        @Override
			        public void error(String message, HttpResponse response) {
			        	AndroidUtils.showMensajeError(getApplicationContext(), "Transmitir la información más tarde  ya que no hay comuniación con el servidor");
			        }		         
					@Override
					public void failure(NetworkError error) {
						AndroidUtils.showMensajeError(getApplicationContext(), "Información no pudo ser transmitida verifique, falla en la red.");
					}
					
					@Override
					public void complete() {
					}
			    }).send();		
		}
	}	
	
	/**
	 * Metodo para agregar el registro
	 */
	public void agregaRegistro() 
	{
		// Verificamos que se tenga un empleado
		if (empleado != null && empleado.trim().length() > 0) 
		{
			// Validamos que tenga información todos los datos necesarios para
			// generar el picking
			final EditText txtIdAlmacen = (EditText) findViewById(R.id.txtIdAlmacen);
			txtIdAlmacen.setFocusable(true);
			// Fields are checked in screen order, and the first empty one stops the capture with
			// its own message.
			if (txtIdAlmacen.getText().toString() == null || txtIdAlmacen.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(),"Identificador del almacen invalido",Toast.LENGTH_LONG).show();
				return;
			}

			EditText txtIdTalon = (EditText) findViewById(R.id.txtIdTalon);
			if (txtIdTalon.getText().toString() == null || txtIdTalon.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(),"Talón invalido",Toast.LENGTH_LONG).show();
				return;
			}

			EditText txtIdUbicacion = (EditText) findViewById(R.id.txtIdUbicacion);
			if (txtIdUbicacion.getText().toString() == null || txtIdUbicacion.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(),"Ubicación invalida",Toast.LENGTH_LONG).show();
				return;
			}

			EditText txtSerie = (EditText) findViewById(R.id.txtSerie);
			if (txtSerie.getText().toString() == null || txtSerie.getText().toString().equals("")) 
				{
				Toast.makeText(getApplicationContext(),"Identificador de serie invalido",Toast.LENGTH_LONG).show();
				return;
			}

			EditText txtIdSKUIdProducto = (EditText) findViewById(R.id.txtIdSKU);
			if (txtIdSKUIdProducto.getText().toString() == null|| txtIdSKUIdProducto.getText().toString().equals("")) 
			{
				Toast.makeText(getApplicationContext(),"Identificador de producto invalido",Toast.LENGTH_LONG).show();
				return;
			}

			if (gpsTracker != null && gpsTracker.canGetLocation()) 
			{
				// A coordinate of exactly 0 is treated as unknown and sent as an empty string. The
				// two checks below re-read the tracker up to two more times while either value is
				// still empty.
				latitude = gpsTracker.getLatitude() == 0 ? "" : ""+ gpsTracker.getLatitude();
				longitude = gpsTracker.getLongitude() == 0 ? "" : ""+ gpsTracker.getLongitude();
			}

			// If the tracker cannot give a location, latitude and longitude keep whatever they
			// held before, such as the values read in onCreate or from the previous capture.
			if ((latitude == null || longitude == null || latitude.isEmpty() || longitude.isEmpty()) && gpsTracker != null) 
			{
				if (gpsTracker.canGetLocation()) 
				{
					latitude = gpsTracker.getLatitude() == 0 ? "" : ""  + gpsTracker.getLatitude();
					longitude = gpsTracker.getLongitude() == 0 ? "" : "" + gpsTracker.getLongitude();
				}
				if (latitude == null || longitude == null || latitude.isEmpty() || longitude.isEmpty()) 
				{
					if (gpsTracker.canGetLocation()) 
					{
						latitude = gpsTracker.getLatitude() == 0 ? "" : ""+ gpsTracker.getLatitude();
						longitude = gpsTracker.getLongitude() == 0 ? "": "" + gpsTracker.getLongitude();
					}
				}
			}
			
			PickingBoxDTO pickingBoxDTO = new PickingBoxDTO();
			// The talon is used both as the document id and as the talon, and the almacen fills
			// both bodega and almacen.
			pickingBoxDTO.setIddocumento(txtIdTalon.getText().toString());
			pickingBoxDTO.setTalon(txtIdTalon.getText().toString());
			// The movement type is always "MEAD", set in onCreate.
			pickingBoxDTO.setTipoMovimiento(tipoRegistro);// Recepcion o enviado			
			pickingBoxDTO.setLatitud(latitude);
			pickingBoxDTO.setLongitud(longitude);
			pickingBoxDTO.setUbicacion(txtIdUbicacion.getText().toString());
			pickingBoxDTO.setBodega(txtIdAlmacen.getText().toString());
			pickingBoxDTO.setAlmacen(txtIdAlmacen.getText().toString());
			pickingBoxDTO.setEmpleado(empleado);// Se guarda el empleado
			pickingBoxDTO.setSerie(txtSerie.getText().toString());
			// The timestamp is taken when the record is captured, not when it is sent.
			pickingBoxDTO.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));// Genera la
																// fecha
			pickingBoxDTO.setSiglasplaza(plaza);
			pickingBoxDTO.setIdproducto(txtIdSKUIdProducto.getText().toString());

			arr_capturados.add(pickingBoxDTO);
			// arr_capturados keeps every capture, repeats included. The map keeps one entry per
			// key, and only the map is counted, listed, deleted from and sent.
			map_guiasProcesadas.put(getIdRecord(pickingBoxDTO), pickingBoxDTO);
						
			// Agregar en el text secion datos guardados
			TextView txtLinea = (TextView) findViewById(R.id.txtLinea);			
			String str_texto_products = txtLinea.getText().toString();
			String[] arr_previo_linea = str_texto_products.split("\n");
			String txtLinea_str = "-" + txtIdAlmacen.getText().toString() + " "
								+ txtIdTalon.getText().toString()
								+ " " + txtIdUbicacion.getText().toString()
								+ " " + txtSerie.getText().toString()
								+ " " + txtIdSKUIdProducto.getText().toString() + "\n";
			// The new line is prepended, so the latest capture shows at the top. Deleting records
			// later does not change this text.
			txtLinea.setText(txtLinea_str + txtLinea.getText().toString());

			// Actualizamos cantidades
			updateContadores(map_guiasProcesadas.size());

			// Limpiamos serie e identificador de producto
			txtSerie.setText("");
			txtIdSKUIdProducto.setText("");
		} 
		else 
		{
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.msgErrorEmpleado),Toast.LENGTH_LONG).show();
		}
	}

	private void updateContadores(int capturadas) {
		// Actualizamos el campo de cantidad capturada
		TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
		// The label reads the map size rather than the argument, so it stays correct after a
		// duplicate replaces an entry or after deletions.
		lbCantidad.setText("Capturadas: " + map_guiasProcesadas.size());
	}

	private void iniciaDatosCaptura() 
	{
		// Limpiamos todos los campos de captura
		final EditText txtIdAlmacen = (EditText) findViewById(R.id.txtIdAlmacen);
		// Resets the screen for a new guide and discards every pending record without sending it.
		// This is called after a successful send, from both clean actions and from onCreate.
		txtIdAlmacen.setText("");
		txtIdAlmacen.requestFocus();

		EditText txtIdTalon = (EditText) findViewById(R.id.txtIdTalon);
		txtIdTalon.setText("");
		EditText txtIdUbicacion = (EditText) findViewById(R.id.txtIdUbicacion);
		txtIdUbicacion.setText("");
		EditText txtSerie = (EditText) findViewById(R.id.txtSerie);
		txtSerie.setText("");
		EditText txtIdSKUIdProducto = (EditText) findViewById(R.id.txtIdSKU);
		txtIdSKUIdProducto.setText("");

		// Inicializamos a cero el los contadores de productos
		contador_productos = 0;

		// Limpiamos lo registros almacenados
		map_guiasProcesadas.clear();

		// Limpiamos los contadores
		updateContadores(0);

		// Limpiamos la lista de articulos capturados
		TextView txtLinea = (TextView) findViewById(R.id.txtLinea);
		txtLinea.setText("");
	}

	/**
	 * Metodo para leer un nuevo dato
	 * 
	 * @param v
	 * @param campo_seleccionado
	 *            campo que recibira el dato escaneado
	 */
	public void doScan(View v, int campo_seleccionado) {
		// Asignamos el campo que estamos utilizando del escanner
		this.campo_seleccionado = campo_seleccionado;
		Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();

		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan(desiredBarcodeFormats);
	}

	/***
	 * Actualizamos el dato del scaneo
	 * 
	 * @param info
	 */
	public final void actualizaScanDato(String info) {
		final EditText txtIdAlmacen = (EditText) findViewById(R.id.txtIdAlmacen);
		final EditText txtIdTalon = (EditText) findViewById(R.id.txtIdTalon);
		final EditText txtIdUbicacion = (EditText) findViewById(R.id.txtIdUbicacion);
		final EditText txtSerie = (EditText) findViewById(R.id.txtSerie);
		final EditText txtIdSKUIdProducto = (EditText) findViewById(R.id.txtIdSKU);

		// Validamos que capura necesitamos
		if (campo_seleccionado == 0) {
			txtIdAlmacen.setText(info);
			txtIdTalon.requestFocus();
		} else if (campo_seleccionado == 1) {
			txtIdTalon.setText(info);
			txtIdUbicacion.requestFocus();
		} else if (campo_seleccionado == 2) {
			txtIdUbicacion.setText(info);
			txtSerie.requestFocus();
		} else if (campo_seleccionado == 3) {
			txtSerie.setText(info);
			txtIdSKUIdProducto.requestFocus();
		} else if (campo_seleccionado == 4) {
			// A scanned SKU completes the record and registers it right away. Focus returns to
			// serie for the next item.
			txtIdSKUIdProducto.setText(info);
			agregaRegistro();
			txtSerie.requestFocus();
		}
	}

	/***
	 * Retornamos el resultado del scaneo para mosrarlo en pantalla
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult gives null for results that are not from the scanner, and
		// getContents is null when the scan was cancelled. Either case leaves the fields
		// untouched.
		final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null && scanResult.getContents() != null) {
			actualizaScanDato(intent.getCharSequenceExtra("SCAN_RESULT").toString());
		}
	}

	/***
	 * Metodo para inflamiento del menu contextual
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_casamiento, menu);
		return true;
	}

	/**
	 * Metodo para construir el movimiento de picking
	 * 
	 * @param transmitido
	 *            parametro para indicar si se transmitio el registro al
	 *            servidor
	 */
	private void insertMovimiento(boolean transmitido) {
		MovimientoCapturaDto registro = new MovimientoCapturaDto();
		registro.setTipoMovimiento(movpicking.getTipoMovimiento());
		// Requires movpicking to be set, otherwise this throws NullPointerException. Any " <<<"
		// marker is removed from the product id used as guide number.
		registro.setNumGuia(movpicking.getIdproducto().replace(" <<<", ""));
		registro.setRuta("");
		registro.setCveLog("");
		registro.setFecha(movpicking.getFecha());
		registro.setPlaza("");
		registro.setOriReg("");
		registro.setEmpleado(movpicking.getEmpleado());
		registro.setLatitud(movpicking.getLatitud());
		registro.setLongitud(movpicking.getLongitud());
		registro.setTransmnitido(transmitido);
		registro.setOmovimiento(movpicking);
	}

	/**
	 * Obtiene el identificador del registro el cual esta formado por
	 * IdAlmacen/Talon/IdUbicacion/Serie/IdProducto
	 * 
	 * @param pickingBoxDTO
	 * @return
	 */
	private String getIdRecord(PickingBoxDTO pickingBoxDTO) {
		// This key identifies a record in map_guiasProcesadas. The five values are joined by a
		// space, so almacen "A1", talon "T9", ubicacion "U3", serie "S7" and producto "P5" give
		// "A1 T9 U3 S7 P5". A capture with the same five values replaces the earlier entry
		// instead of adding one.
		return pickingBoxDTO.getAlmacen()
				+ " " + pickingBoxDTO.getTalon()
				+ " " + pickingBoxDTO.getUbicacion()
				+ " " + pickingBoxDTO.getSerie()
				+ " " + pickingBoxDTO.getIdproducto();
	}

	/**
	 * Muestra la lista de registros capturados para seleccionar los que se
	 * desean borrar
	 */
	private void loadSpinnerDataRegistrosCapturados() 
	{
		
		if (map_guiasProcesadas.size() <= 0) 
		{
			AndroidUtils.showMensajeWarning(getApplicationContext(), "No existen produto capturados");
		} 
		else 
		{
			List<String> arr_guias = new ArrayList<String>();
			int size_arr = map_guiasProcesadas.size();
			final CharSequence[] items = new CharSequence[size_arr];

			int indice = 0;
			// Recorremos el mapa para obtener los datos y agregarlos
			for (Map.Entry<String, PickingBoxDTO> piking : map_guiasProcesadas.entrySet()) 
			{
				// Dialog items are built with the same getIdRecord as the map keys, so a checked
				// item can be passed to deleteLine as a key. Their order follows HashMap
				// iteration, not capture order.
				String str_registro = getIdRecord(piking.getValue());
				items[indice++] = str_registro;
				arr_guias.add(str_registro);
			}

			final ArrayList<String> mSelectedItems = new ArrayList<String>();  // Where we track the selected items
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Set the dialog title
			builder.setTitle(R.string.title_lista_guias)
			// Specify the list array, the items to be selected by default (null for none),
			// and the listener through which to receive callbacks when items are selected
			.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) 
				{
					if (isChecked) 
					{
						// If the user checked the item, add it to the selected items
						mSelectedItems.add((String) items[which]);
					} 
					else if (mSelectedItems.contains(items[which])) 
					{
						// Else, if the item is already in the array, remove it
						String guia = (String) items[which];
						for (int indice = 0; indice < mSelectedItems.size(); indice++) 
						{
							// Verificamos si el idnice es el correcto
							if (guia.equals(mSelectedItems.get(indice))) 
							{
								mSelectedItems.remove(indice);
							}
						}
					}
				}
			})
			// Set the action buttons
			.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			           // Borramos los registros seleccionados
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
	
	private void deleteLine(String key)
	{
		if(map_guiasProcesadas.containsKey(key))
		{
			map_guiasProcesadas.remove(key);
		}
	}
	
	private void deleteRegistros(final ArrayList<String> arr_guias)
	{
	    new AlertDialog.Builder(this)
        .setTitle("Borrar")
        .setMessage("¿Desea borrar la información capturada?")
        .setIcon(android.R.drawable.ic_dialog_alert)

        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            	// Only the map and the counter are updated. The listed keys come from the map
            	// itself, so each one is present unless it was already removed.
            	for(String linea: arr_guias)
            	{
            		deleteLine(linea);
            	}
            	
            	updateContadores(map_guiasProcesadas.size());
            }})
        .setNegativeButton(android.R.string.no, null).show();
	}

	private void salir() 
	{
		// Pending records are discarded on exit, so the user is asked first. With nothing pending
		// the screen closes at once.
		if (map_guiasProcesadas.size() > 0) 
		{
			  new AlertDialog.Builder(this)
              .setTitle("Confirmación")
              .setMessage("¿Desea salir sin salvar la información capturada?")
              .setIcon(android.R.drawable.ic_dialog_alert)

              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) 
                  {
                	int size_arr = map_guiasProcesadas.size();
            		map_guiasProcesadas.clear();  
            		AndroidUtils.showMensajeSuccess(getApplicationContext(), "Se elimino la información.");
            		finish();
                  }})
              .setNegativeButton(android.R.string.no, null).show();		

		}
		else
		{
			map_guiasProcesadas.clear();
			finish();
		}
	}

	private void limpiar() 
	{
		String mensaje_ini = "Los datos serán reinicializados para nueva captura.";
		if (map_guiasProcesadas.size() > 0) 
		{
			// With 3 pending records the message ends "Existen: 3 pendientes de enviar al
			// servidor."
			mensaje_ini += " Existen: " + map_guiasProcesadas.size() + " pendientes de enviar al servidor.";
		}
		
		final String mensaje = mensaje_ini;
		new AlertDialog.Builder(this)
        .setTitle("Confirmación")
        .setMessage(mensaje_ini)
        .setIcon(android.R.drawable.ic_dialog_alert)

        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            	AndroidUtils.showMensajeSuccess(getApplicationContext(), mensaje);
            	iniciaDatosCaptura();
            }})
        .setNegativeButton(android.R.string.no, null).show();
	}	
}
