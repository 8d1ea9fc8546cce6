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
import com.kodart.httpzoid.Http;
import com.kodart.httpzoid.HttpFactory;
import com.kodart.httpzoid.HttpResponse;
import com.kodart.httpzoid.NetworkError;
import com.kodart.httpzoid.ResponseHandler;
import com.zalsafen.bo.BusinessRules;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.InfoRegistroDto;
import com.zalsafen.dto.MovimientoCapturaDto;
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

/**
 * PickingDetailBox: esta clase es utilizada para obtener capturar los
 * productos, sus guias y la caja a la que ya fueron asignados para llevar el
 * consecutivo de casamiento o asignacion de caja
 */
public class PickingDetailBox extends Activity implements View.OnClickListener {
	/**
	 * Empty strings mean no position is known.
	 */
	String latitude = "", longitude = "";
	private ProgressDialog pDialog;
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	SistemaDAO sistemaDAO = null;
	String url_server = "";
	Vibrator vibrator_serv = null;
	String tipoRegistro = "PO";
	String plaza;
	int contador_productos = 0;
	int pendientes = 0;
	Usuario usuario = new Usuario();
	InfoRegistroDto infoRegistroDto = new InfoRegistroDto();
	BusinessRules br = null;
	String url_puerto = "";
	String url = "";
	String ruta = "";
	String empleado = "";
	PickingBoxDTO movpicking = null;
	/**
	 * Keyed by the box-product id from getIdRecord, and shared with BusinessRules.
	 */
	HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();
	int campo_seleccionado = 0;
	ArrayList<PickingBoxDTO> movi_picking = new ArrayList<PickingBoxDTO>();
	HashMap<String, String> map_guiassesion = new HashMap<String, String>();
	GPSTracker gpsTracker = null;

	/**
	 * Closes each DAO connection opened in onCreate and clears the references; the null checks
	 * cover an early finish.
	 */
	protected void onDestroy() {
		super.onDestroy();
		br = null;

		if (registrosProcesadosDAO != null) {
			registrosProcesadosDAO.closeConexion();
			registrosProcesadosDAO = null;
		}
		if (registrosProcesadosDAO != null) {
			registrosProcesadosDAO.closeConexion();
			registrosProcesadosDAO = null;
		}
		if (infoRegistrosDAO != null) {
			infoRegistrosDAO.closeConexion();
			infoRegistrosDAO = null;
		}
		if (sistemaDAO != null) {
			sistemaDAO.closeConexion();
			sistemaDAO = null;
		}

		usuario = null;
		infoRegistroDto = null;
	}

	protected void vibra() {
		AndroidUtils.vibra(getApplicationContext(), this.vibrator_serv);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picking_detail_box);
		LinearLayout linearLayoutLogo = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(linearLayoutLogo);
		movi_picking.clear();
		vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Replaces the "PO" default with the caller's extra; it also selects the record structure
		// loaded below.
		tipoRegistro = getIntent().getStringExtra("tiporegistro");
		setTitle(getResources().getString(R.string.picking));

		String titulo = getIntent().getStringExtra("descripcion");
		// Muestra titulo
		TextView txtTitulo = (TextView) findViewById(R.id.lbTituloMovimiento);
		txtTitulo.setText(titulo);

		registrosProcesadosDAO = new RegistrosProcesadosDAO(
				getApplicationContext());
		infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
		sistemaDAO = new SistemaDAO(getApplicationContext());

		url_server = sistemaDAO.getServidor();


		if (url_server == null) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgServidorDestinoNoDefinido), Toast.LENGTH_LONG).show();
			finish();
		}

		usuario = getIntent().getExtras().getParcelable("usuario");


		url_puerto = sistemaDAO.getPuerto();
		ruta = sistemaDAO.getRuta();
        ruta = sistemaDAO.getRuta();
		empleado = sistemaDAO.getEmpleado();
        plaza = usuario.getPlaza();

		// Returns at once so no listeners or GPS are set up without an employee.
		if (empleado == null || empleado.trim().length() <= 0) {

			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorEmpleado), Toast.LENGTH_LONG).show();
			finish();
			return;
		}


		// Setea datos del usuario
		usuario = getIntent().getExtras().getParcelable("usuario");

		usuario.setRuta(ruta == null ? "" : ruta.toUpperCase().trim());
		usuario.setEmpleado(empleado == null ? "" : empleado.toUpperCase()
				.trim());

		// Crea objeto por defecto
		br = new BusinessRules(this, usuario, map_guiasProcesadas,
				registrosProcesadosDAO);

		// Carga estructura del registro si fue pasado como parametro tipo de
		// registro
		infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);

		// Inicia vaiables para uso
		iniciaDatosCaptura();

		// Agrega el registro al presionar ENTER en la caja de texto
		EditText edittext = (EditText) findViewById(R.id.txtIdGuia);
		// Only the key-down of ENTER is consumed, so it adds the records instead of inserting a
		// newline; other keys return false and type normally.
		edittext.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean evento_capturado = false;

				// Solo actuar cuando la tecla presionada es ENTER
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {

					agregaRegistro();
					evento_capturado = true;
				}

				return evento_capturado;
			}
		});

		// Agrega guias por medio de lista String abjo si es por movimiento
		Button btnAgregarGuias = (Button) findViewById(R.id.btnAgregaGuiasLista);
		btnAgregarGuias.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				agregaRegistro();
			}
		});

		// Invoca el metodo para abrir la camara y poder hacer scann de la guia
		// superior
		Button btnEscaner = (Button) findViewById(R.id.btnScanGuias);
		btnEscaner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doScan(v, 1);
			}
		});

		// Invoca el metodo para abrir la camara y poder hacer scann de la guia
		// de la caja
		Button btnEscanerGuiaCasamiento = (Button) findViewById(R.id.btnScanGuia);
		btnEscanerGuiaCasamiento.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doScan(v, 0);
			}
		});

		// Trata de obtener las coordenadas
		try {
			// Any GPS error is ignored; the coordinates then stay empty and agregaRegistro tries
			// again.
			gpsTracker = new GPSTracker(this);
			if (gpsTracker.canGetLocation()) {
				latitude = gpsTracker.getLatitude() + "";
				longitude = gpsTracker.getLongitude() + "";
			}
		} catch (Exception e) {

		}

		// Clicks para interactuar con los iconos del sistema
		ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
		salvar_ima.setOnClickListener(this);

		ImageView limpiar_ima = (ImageView) findViewById(R.id.imageViewLimpiar);
		limpiar_ima.setOnClickListener(this);

		ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
		salir_ima.setOnClickListener(this);

		ImageView listaguias_ima = (ImageView) findViewById(R.id.imageScanCamara);
		listaguias_ima.setOnClickListener(this);
	}

	/**
	 * Metodo que define los eventos click para los iconos en la vista
	 * 
	 * @param v
	 */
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

		case R.id.imageScanCamara:
			loadSpinnerDataRegistrosCapturados();
			break;
		}
	}

	/**
	 * Metodo que define los click para el menu con sus items
	 * 
	 * @param item
	 * @return boolean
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
			Toast.makeText(getApplicationContext(), "Opcion de menu invalida",
					Toast.LENGTH_LONG).show();
			break;

		}

		// Returns true for every item, including unknown ones after the toast.
		return true;
	}

	/**
	 * Metodo que se encarga de salvar la info usando el webservice REST
	 * 
	 * @return void
	 */
	private void salvar() {

		updateRuta();
		// Runs before the URL is built and before any request, so it happens whatever the network
		// result.
		br.saveRecordDB(); // Guarda el registro en el dispositivo

		url = StringUtils.creaURL(url_server, url_puerto);
		url += getResources().getString(R.string.url_restful_pickin);

		// The counter for this record type is set to the pending count before the list is sent.
		Constantes.setMap_contadores(tipoRegistro, movi_picking.size());

		// Each pending entry is posted in its own request with its own progress dialog.
		pendientes = movi_picking.size();
		for (PickingBoxDTO picking : movi_picking) {

			// Muestra dialogo de progreso
			final ProgressDialog pDialog = new ProgressDialog(PickingDetailBox.this);
			pDialog.setMessage("Sincronizando información");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			picking.setIdproducto(picking.getIdproducto().replace(" <<<",""));
			movpicking = picking;

			// Informacion que sera pasada a los parametros del servicio REST POST
			final Http http = HttpFactory.create(getApplicationContext());
			http.post(url).data(movpicking)
					.handler(new ResponseHandler<Void>() {
						// Every outcome stores its own entry locally with its transmitted flag and,
						// with the last answer, closes with RESULT_OK. The caller cannot tell
						// success from failure by the result code.
						public void success(Void ignore, HttpResponse response) {
							insertMovimiento(picking, true);
							pDialog.dismiss();

							Intent intent = getIntent();
							setResult(RESULT_OK, intent);
							if (--pendientes == 0)
								finish();

						}

						public void error(String message, HttpResponse response) {
							insertMovimiento(picking, false);
							pDialog.dismiss();
							Toast.makeText(
									getApplicationContext(),
									"Transmitir la información más tarde  ya que no hay comuniacioón con el servidor",
									Toast.LENGTH_LONG).show();

							Intent intent = getIntent();
							setResult(RESULT_OK, intent);
							if (--pendientes == 0)
								finish();

						}

						public void failure(NetworkError error) {
							insertMovimiento(picking, false);
							pDialog.dismiss();
							Toast.makeText(
									getApplicationContext(),
									"Información no pudo ser transmitida verifique, falla en la red",
									Toast.LENGTH_LONG).show();
 
							Intent intent = getIntent();
							setResult(RESULT_OK, intent);
							if (--pendientes == 0)
								finish();

						}

						public void complete() {

						}

					}).send();
		}

		// The pending list is emptied as soon as every entry has been handed to a request;
		// responses arrive later through the handlers.
		movi_picking.clear();
	}

	/**
	 * Metodo que se encarga de obtener el codigo de barras de la etiqueta a
	 * traves de la cámara del dispositivo
	 */
	public void doScan(View v, int campo_seleccionado) {

		// Setea campo seleccionado en memoria para ser usado despues
		this.campo_seleccionado = campo_seleccionado;

		Collection<String> desiredBarcodeFormats = AndroidUtils
				.getFormatosScann();
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan(desiredBarcodeFormats);
	}

	public void agregaRegistro() {

		if (empleado == null || empleado.trim().length() <= 0) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.msgErrorEmpleado), Toast.LENGTH_LONG).show();
			return;
		}

		// Both the box guide and at least one product line are required; without either, nothing
		// is added.
		EditText txtGuiaCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);

		if (txtGuiaCasamiento.getText().toString() == null|| txtGuiaCasamiento.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(),"Identificador del producto inválido", Toast.LENGTH_LONG).show();
			return;
		}
		EditText txtPedido = (EditText) findViewById(R.id.txtPedidoCaja);

		EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);
		if (txtGuia.getText().toString() == null
				|| txtGuia.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(),
					"Identificador de producto invalido", Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Actualiza Geoposicion
		if (gpsTracker.canGetLocation()) {
			latitude = gpsTracker.getLatitude() == 0.0 ? "" : gpsTracker
					.getLatitude() + "";
			longitude = gpsTracker.getLongitude() == 0.0 ? "" : gpsTracker
					.getLongitude() + "";
		}

		// Retries the reading up to twice more if either coordinate is still empty; records are
		// added with empty coordinates if no fix arrives.
		if ((latitude.isEmpty() || longitude.isEmpty()) && gpsTracker != null) {

			if (gpsTracker.canGetLocation()) {
				latitude = (gpsTracker.getLatitude() == 0.0 ? "" : gpsTracker
						.getLatitude()) + "";
				longitude = (gpsTracker.getLongitude() == 0.0 ? "" : gpsTracker
						.getLongitude()) + "";
			}

			if ((latitude.isEmpty() || longitude.isEmpty())) {
				if (gpsTracker.canGetLocation()) {
					latitude = gpsTracker.getLatitude() == 0.0 ? ""
							: gpsTracker.getLatitude() + "";
					longitude = gpsTracker.getLongitude() == 0.0 ? ""
							: gpsTracker.getLongitude() + "";
				}
			}
		}

		int index = 0;

		// Each line of the product field becomes one record; trailing empty lines are dropped by
		// split, so "A\nB\n" yields two records.
		String[] arr_guias = StringUtils.convertToUpperCase(
				txtGuia.getText().toString()).split("\n");

		for (String guia_capturada : arr_guias) {
			contador_productos++;
			if (guia_capturada != null) {

				PickingBoxDTO pickingBoxDTO = new PickingBoxDTO();
				pickingBoxDTO.setIdproducto(guia_capturada);
				pickingBoxDTO.setGuiacaja(StringUtils.convertToUpperCase(txtGuiaCasamiento.getText().toString())); // caja
				pickingBoxDTO.setEmpleado(StringUtils.convertToUpperCase(usuario.getEmpleado()));
				pickingBoxDTO.setLatitud(latitude);
				pickingBoxDTO.setLongitud(longitude);
				pickingBoxDTO.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
				pickingBoxDTO.setPedido(StringUtils.convertToUpperCase(txtPedido.getText().toString()));
				pickingBoxDTO.setSiglasplaza(plaza);
                // The record id joins box guide and product, for example box "C1" and product "P9"
                // give "C1-P9". The list keeps every capture, while the map keeps only the last
                // record per id.
                pickingBoxDTO.setIdrecord(getIdRecord(pickingBoxDTO.getGuiacaja(),pickingBoxDTO.getIdproducto()));

				movi_picking.add(pickingBoxDTO);

				index++;
				MovimientoCapturaDto registro =  new MovimientoCapturaDto();
				registro.setEstructura(getIdRecord(pickingBoxDTO.getGuiacaja(), pickingBoxDTO.getIdproducto()));
				registro.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
				// The " <<<" suffix is dropped here only from the local guide number (salvar drops
				// it from the DTO's idproducto before posting); the record id keeps it.
				registro.setNumGuia(guia_capturada.replace(" <<<",""));
				registro.setRuta(StringUtils.convertToUpperCase(usuario.getRuta()));
				registro.setFecha(Fechas.formatoFecha("yyyyMMddHHmmssSSS"));
				registro.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
				registro.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
				registro.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
				registro.setEmpleado(StringUtils.convertToUpperCase(usuario.getEmpleado()));
				registro.setCasamiento(StringUtils.convertToUpperCase(txtGuiaCasamiento.getText().toString()));

				map_guiasProcesadas.put(getIdRecord(pickingBoxDTO.getGuiacaja(), pickingBoxDTO.getIdproducto()),registro);

			}
		}

		String mensaje = "Se agregaron " + arr_guias.length+ " registros, seleccione SALVAR para guardar la info y sincronizar datos";

		// Limpia caja de texto
		txtGuia.setText("");

		// Metodo para actualizar contadores
		updateContadores(contador_productos);
		return;
	}

	/**
	 * Actualiza contadores de productos,guias
	 * 
	 * @param capturadas
	 */
	private void updateContadores(int capturadas) {
		// The label always shows the size of movi_picking, so it stays correct after deletions
		// whatever count is passed.
		TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
		lbCantidad.setText("Productos capturados:" + movi_picking.size());
	}

	/**
	 * Esta rutina es usada para iniciar las variables de la clase
	 */
	private void iniciaDatosCaptura() {
		((EditText) findViewById(R.id.txtGuiaCasamiento)).setText("");
		((EditText) findViewById(R.id.txtIdGuia)).setText("");
		((EditText) findViewById(R.id.txtPedidoCaja)).setText("");

		// Resets the running count that agregaRegistro increments once per line.
		contador_productos = 0;

		map_guiasProcesadas.clear();
		movi_picking.clear();

		// Metodo para actualizar contadores
		updateContadores(contador_productos);
	}

	/**
	 * Se ejecuta cuando se termina el el escaneo
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		IntentResult scan = IntentIntegrator
				.parseActivityResult(requestCode, resultCode, intent);

		if (scan != null) {

			EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);
			EditText txtCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);

			if (txtGuia.isFocused() && intent != null) {
				// Verifica que cadena actual no tenga la guia recien capturada
				String cadena = txtGuia.getText().toString();

				// Splits the existing text on \n or \r\n so each earlier scan is one key. Example:
				// text "A\nB" plus a scan of "C" becomes "A\nB\nC" and the label reads
				// "Capturadas: 3"; a scan of "B" is rejected and the text stays "A\nB".
				String[] lineas = cadena.split("\\r?\\n");
				HashMap<String, String> map_capturadas = new HashMap<String, String>();

				for (String linea : lineas)
					map_capturadas.put(linea, linea);

				// Recupera valro capturado de la camara
				txtGuia.setText(intent.getCharSequenceExtra("SCAN_RESULT"));

				String guia_capturada = txtGuia.getText().toString();
				if (map_capturadas.containsKey(guia_capturada)) {
					// On a repeat the scanned value is blanked, so the text is rebuilt below
					// unchanged.
					Toast.makeText(getApplicationContext(), "Guía "+ guia_capturada + " ya fue capturada", Toast.LENGTH_LONG).show();
					vibra();
					txtGuia.setText("");
				} else {
					map_capturadas.put(guia_capturada, guia_capturada);
				}

				// A newline is added only when there is earlier text and the new scan is not
				// blank, so no empty lines are appended.
				if ((cadena != null)&& (cadena.trim().length() > 0)&& (!txtGuia.getText().toString().trim().isEmpty())) {
					cadena += "\n";
				}

				txtGuia.setText(cadena + txtGuia.getText().toString());
				TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
				lbCantidad.setText("Capturadas: " + map_capturadas.size());
			}
			if (txtCasamiento.isFocused()) {
				try {
					// Any failure reading the scan result leaves the box guide empty.
					txtCasamiento.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
				} catch (Exception e) {
					txtCasamiento.setText("");
				}
			}
		}
	}

	/**
	 * Carga menu por defecto
	 * 
	 * @param menu
	 * @return boolean
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_casamiento, menu);
		return true;
	}

	/**
	 * Metodo que inserta el movimiento realizado en la tabla SQLITE para llevar
	 * un control de los registros realizados
	 * 
	 * @return void
	 */
	private void insertMovimiento(PickingBoxDTO movpicking, boolean transmitido) {

		// Route, plaza and origin are stored empty; the transmitted flag and the full DTO are kept
		// with the local record.
		MovimientoCapturaDto registro =  new MovimientoCapturaDto();
		registro.setTipoMovimiento(movpicking.getTipoMovimiento());
		registro.setNumGuia(movpicking.getIdproducto().replace(" <<<",""));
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

		registrosProcesadosDAO.insert(usuario, registro);
	}

	/**
	 * Obtiene el identificador unico del registro
	 * 
	 * @param guiacaja
	 *            guia de la caja
	 * @param idproducto
	 *            identificador del producto
	 * @return identificador compuesto por guia de caja e id de producto
	 */
	private String getIdRecord(String guiacaja, String idproducto) {
		// Example: ("C1", "P9") gives "C1-P9". The dialog items and the deletion match use this
		// same form.
		return guiacaja + "-" + idproducto;
	}

	/**
	 * loadSpinnerDataRegistrosCapturados; muestra en un check box las guias ya
	 * capturadas para telelrosl control
	 * 
	 * @return void
	 */
	private void loadSpinnerDataRegistrosCapturados() {

		// Emptiness is judged by the map, but the dialog lists the entries of movi_picking.
		if (map_guiasProcesadas.size() <= 0) {
			Toast.makeText(this, "No existen produto capturados",
					Toast.LENGTH_LONG).show();
		} else {
			
			List<String> arr_guias = new ArrayList<String>();

			int size_arr = movi_picking.size();
			// The items are sized and ordered like movi_picking, so the index passed by the dialog
			// matches the item text.
			final CharSequence[] items = new CharSequence[size_arr];
			int indice = 0;
			String str_registro = "";
			for (PickingBoxDTO piking : movi_picking) {
				str_registro = getIdRecord(piking.getGuiacaja(),
						piking.getIdproducto());
				items[indice++] = str_registro;
				arr_guias.add(str_registro);
			}

			// Holds record ids in the same form as getIdrecord(), which deleteRegistros compares
			// against.
			final ArrayList<String> mSelectedItems = new ArrayList<String>(); // Where
																				// we
																				// track
																				// the
																				// selected
																				// items

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Set the dialog title
			builder.setTitle(R.string.title_lista_guias)
					// Specify the list array, the items to be selected by
					// default (null for none),
					// and the listener through which to receive callbacks when
					// items are selected
					.setMultiChoiceItems(items, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									if (isChecked) {
										// If the user checked the item, add it
										// to the selected items
										mSelectedItems.add((String) items[which]);

									} else if (mSelectedItems.contains(items[which])) {
										// Else, if the item is already in the
										// array, remove it
										String guia = (String) items[which];

										for (int indice = 0; indice < mSelectedItems
												.size(); indice++) {
											if (guia.equals(mSelectedItems.get(indice))) {
												mSelectedItems.remove(indice);
											}

										}

									}
								}
							})
					// Set the action buttons
					.setPositiveButton("Borrar",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// Borra los registros seleccionados
									deleteRegistros(mSelectedItems);

									// Oculta dialogo
									dialog.cancel();
								}
							})
					.setNegativeButton("Salir",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// Oculta dialogo
									dialog.cancel();
								}
							});

			// show the builder window
			AlertDialog alert = builder.create();
			alert.show();
		}

	}


	private void deleteRegistros(final ArrayList<String> arr_guias) {

			new AlertDialog.Builder(this)
					.setTitle("Borrar")
					.setMessage(getResources().getString(R.string.msgErrorEliminarGuiaLista))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton){

                                    // For each selected id the list is rebuilt without the entries
                                    // carrying that id, so duplicates of one id are all removed.
                                    // map_guiasProcesadas is not changed here.
                                    ArrayList<PickingBoxDTO> movi_picking_temp = new ArrayList<PickingBoxDTO>();

                                    for (String linea : arr_guias) {
                                        for (PickingBoxDTO pickingBoxDTO : movi_picking) {
                                            if(!linea.equals(pickingBoxDTO.getIdrecord())) {
                                                movi_picking_temp.add(pickingBoxDTO);
                                            }
                                        }

                                        movi_picking.clear();
                                        for (PickingBoxDTO pickingBoxDTO : movi_picking_temp) {
                                            movi_picking.add(pickingBoxDTO);
                                        }

                                        movi_picking_temp.clear();

                                    }

                                    updateContadores(map_guiasProcesadas.size());

                                }
                            })
					.setNegativeButton(android.R.string.no, null).show();


	}

	/**
	 * Cierra la App y regresa al Activity
	 */
	private void salir() {
		updateRuta(); // Acualiza ruta info

		// Confirmation is asked only while entries are pending; confirming drops them without
		// posting.
		if (movi_picking.size() > 0) {
			new AlertDialog.Builder(this)
					.setTitle("Confirmación")
					.setMessage("¿Desea salir sin salvar el detalle de las cajas capturado?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									int guias = map_guiasProcesadas.size();
									map_guiasProcesadas.clear();
									Toast.makeText(getApplicationContext(),
											"Eliminando " + guias
													+ " productos capturados...",
											Toast.LENGTH_SHORT).show();

									finish();
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();

		} else {
			map_guiasProcesadas.clear();
			finish();
		}

	}

	// Sin implementacion
	private void updateRuta() {
	}

	/**
	 * Limpia Info capturada, si no ha sido guardada
	 */
	private void limpiar() {

		String mensaje_ini = "Los datos serán reinicializados para nueva captura.";
		if (movi_picking.size() > 0)
			mensaje_ini += " Existen:" + movi_picking.size()
					+ " pendientes de enviar al servidor.";
		final String mensaje = mensaje_ini;

		// Confirming resets the fields, the map and the list; pending entries are discarded, not
		// sent.
		new AlertDialog.Builder(this)
				.setTitle("Confirmación")
				.setMessage(mensaje_ini)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								iniciaDatosCaptura();
								Toast.makeText(getApplicationContext(),
										mensaje, Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton(android.R.string.no, null).show();

	}

}
