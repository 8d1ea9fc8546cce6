/*
 * Screen for capturing a casamiento guide together with guide codes, which are typed or scanned
 * with ZXing, four photo evidences and GPS coordinates. It sends one movement to a REST endpoint
 * and stores the photos for later transmission. onCreate loads server, port, route and employee
 * from SistemaDAO and finishes the screen when route or employee is blank. Every click stores the
 * clicked view id in botonIndex, and each scan stores its target field in campo_seleccionado;
 * onActivityResult reads both to route camera, gallery and scan results. salvar validates the
 * form, starts the asynchronous send, inserts the movement locally and hands the four photos to
 * TransmiteBO, sharing one uuid between the movement and its photos.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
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
import com.zalsafen.bo.ManejoFoto;
import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.bo.TransmiteBO;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.AsyncResponse;
import com.zalsafen.dto.FotoFirmaDto;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CasamientoPedidoActivity extends Activity implements View.OnClickListener {

	/**
	 * Coordinates kept as text, where the empty string means no fix; checkLocations overwrites
	 * them before records and photos are built.
	 */
	String latitude = "";
	String longitude = "";

	/**
	 * Request codes: onActivityResult matches CAMERA_REQUEST and ACTIVITY_SELECT_IMAGE, and hands
	 * any other request code to the ZXing result parser.
	 */
	private static final int ACTIVITY_SELECT_IMAGE = 1020;
	private static final int ACTIVITY_SELECT_FROM_CAMERA = 1040;
	private static final int CAMERA_REQUEST = 1888;
	private static final int ACTIVITY_SHARE = 1030;
	static final int REQUEST_IMAGE_CAPTURE = 1;
	private ImageView imageView1, imageView2, imageView3, imageView4;

	private Button btnCamara1, btnCamara2, btnCamara3, btnCamara4;
	private Button btnGaleria1, btnGaleria2, btnGaleria3, btnGaleria4;
	Intent galeriaIntent;
	private ProgressDialog pDialog;
	private Uri mImageUri;
	/**
	 * Id of the last view clicked through onClick, since every click overwrites it;
	 * onActivityResult uses it to choose which of the four image slots a camera or gallery result
	 * fills.
	 */
	int botonIndex = 1;
	FotoFirmaDto firma = null;
	/**
	 * File path of the pending camera capture. It is set before the camera is launched because the
	 * camera result is handled without reading its intent.
	 */
	String path = null;

	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	SistemaDAO sistemaDAO = null;
	FirmaFotoDAO firmaFotoDAO = null;
	/**
	 * One slot per evidence, holding the value ManejoFoto.setPic returns; null marks a missing
	 * evidence, and salvar refuses to save until all four are non-null.
	 */
	String[] arr_files_images = new String[4];
	String url_server = "";
	Vibrator vibrator_serv = null;
	String cveClaveSelected = "";
	String guiaSelectedToDelete = "";
	/**
	 * Overwritten in onCreate by the tiporegistro extra; it selects the record structure and is
	 * copied upper-cased into each record.
	 */
	String tipoRegistro = "01";
	Usuario usuario = new Usuario();
	InfoRegistroDto infoRegistroDto = new InfoRegistroDto();

	BusinessRules br = null;

	String url_puerto = "";
	String url = "";

	String ruta = "";
	String empleado = "";

	MovimientoDto movcasamiento = null;
	/**
	 * Records captured in the current batch, keyed by guide number with " <<<" removed; the same
	 * instance is passed to BusinessRules in onCreate, so both see the same entries.
	 */
	HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();

	/**
	 * Field that receives the next scan result: 0 for the casamiento guide, 1 for the guide list;
	 * set by doScan.
	 */
	int campo_seleccionado = 0;
	ArrayList<MovimientoDto> movi_casamiento = new ArrayList<MovimientoDto>();

	/**
	 * Every guide accepted by agregaRegistro while this screen lives. Nothing in this class
	 * removes entries, so a guide stays rejected even after clearing, deleting or saving.
	 */
	HashMap<String, String> map_guiassesion = new HashMap<String, String>();

	/**
	 * Stays null if its constructor throws in onCreate; checkLocations checks for that before each
	 * read.
	 */
	GPSTracker gpsTracker = null;
	List<String> arr_materiales = new ArrayList<String>();

	/**
	 * Shared id of the photo set. salvar creates it only when it is empty and resetFotos empties
	 * it, so one save uses a single value for the movement and all four photos.
	 */
	String uuid = "";

	/**
	 * Closes every DAO connection and nulls the fields. The null registrosProcesadosDAO is exactly
	 * what the response callback in sendInfo tests before choosing its own connection.
	 */
	@Override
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

		if (firmaFotoDAO != null) {
			firmaFotoDAO.closeConexion();
			firmaFotoDAO = null;
		}

		usuario = null;
		infoRegistroDto = null;
	}

	/**
	 * Haptic cue for rejected duplicates, using the vibrator service fetched in onCreate.
	 */
	protected void vibra() {
		AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_casamientopedido);
		// init must run after setContentView because it looks up the photo buttons and image views
		// in the inflated layout.
		init();
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(layout);

		movi_casamiento.clear();

		vibrator_serv = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		tipoRegistro = getIntent().getStringExtra("tiporegistro");

		setTitle(getResources().getString(R.string.casamientopedido));

		String titulo = getIntent().getStringExtra("descripcion");

		TextView txtTitulo = (TextView) findViewById(R.id.lbTituloMovimiento);
		txtTitulo.setText(titulo);

		firmaFotoDAO = new FirmaFotoDAO(getApplicationContext());
		registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
		infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
		sistemaDAO = new SistemaDAO(getApplicationContext());

		url_server = sistemaDAO.getServidor();

		if (url_server == null) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgServidorDestinoNoDefinido), Toast.LENGTH_LONG).show();
			this.finish();
		}

		url_puerto = sistemaDAO.getPuerto();

		ruta = sistemaDAO.getRuta();
		empleado = sistemaDAO.getEmpleado();


		ruta = sistemaDAO.getRuta();
		empleado = sistemaDAO.getEmpleado();

		// Employee and route are required for every record; without either the screen closes
		// before the Usuario extra is read.
		if (empleado == null || empleado.trim().length() <= 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorEmpleado), Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}

		if (ruta == null || ruta.trim().length() <= 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorRuta), Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}

		// The caller must pass a Usuario parcelable under "usuario"; route and employee from local
		// settings replace its own values, upper-cased and trimmed.
		usuario = getIntent().getExtras().getParcelable("usuario");

		usuario.setRuta(ruta == null ? "" : ruta.toUpperCase().trim());
		usuario.setEmpleado(empleado == null ? "" : empleado.toUpperCase().trim());

		br = new BusinessRules(this, usuario, map_guiasProcesadas, registrosProcesadosDAO);

		// The record structure is looked up by type, then by the type with a leading zero; for
		// example "01" is tried first, then "001". If neither exists the screen is asked to
		// finish.
		infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);

		if (infoRegistroDto == null) {
			infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro("0" + tipoRegistro);
			if (infoRegistroDto == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgEstructuraRegNoDefinido), Toast.LENGTH_LONG).show();
				this.finish();
			}
		}

		iniciaDatosCaptura();

		EditText edittext = (EditText) findViewById(R.id.txtIdGuia);

		// Returning true consumes an Enter key-down in the guide field, so that key does not reach
		// the field's default handling; every other key passes through.
		edittext.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER);
			}
		});


		EditText txtGuiaCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);
		txtGuiaCasamiento.requestFocus();

		Button btnEscaner = (Button) findViewById(R.id.btnScanGuias);

		// Each scan button records its target field, 1 for the guide list and 0 for the casamiento
		// guide, before the scanner starts.
		btnEscaner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doScan(v, 1);
			}
		});

		Button btnEscanerGuiaCasamiento = (Button) findViewById(R.id.btnScanGuia);

		btnEscanerGuiaCasamiento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doScan(v, 0);
			}
		});

		// An initial fix is read once here; unlike checkLocations, this keeps a zero reading as
		// "0.0". Exceptions are swallowed, leaving whatever was set before the failure.
		try {
			gpsTracker = new GPSTracker(this);

			if (gpsTracker.canGetLocation()) {
				latitude = "" + gpsTracker.getLatitude();
				longitude = "" + gpsTracker.getLongitude();

			} else {
				gpsTracker.showSettingsAlert();
			}
		} catch (Exception e) {
		}

		// The toolbar images share onClick with the photo buttons; the switch there dispatches on
		// the view id.
		ImageView salvar_ima = (ImageView) this.findViewById(R.id.imageViewSalvar);
		salvar_ima.setOnClickListener(this);


		ImageView limpiar_ima = (ImageView) this.findViewById(R.id.imageViewLimpiar);
		limpiar_ima.setOnClickListener(this);

		ImageView salir_ima = (ImageView) this.findViewById(R.id.imageViewSalir);
		salir_ima.setOnClickListener(this);

		ImageView listaguias_ima = (ImageView) this.findViewById(R.id.imageScanCamara);
		listaguias_ima.setOnClickListener(this);
	}

	/**
	 * Does nothing when no app can handle the capture intent. The target file is created first and
	 * its path kept in the path field, and the camera is asked to write the image to that file. If
	 * the file cannot be created, an error is shown and the camera is not started.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = ManejoFoto.createImageFile();
				path = photoFile.getPath();

			} catch (IOException ex) {
				AndroidUtils.showMensajeError(getApplicationContext(), "Error al crear el archivo imagen:" + ex.getMessage());
			}
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, CAMERA_REQUEST);
			}
		}
	}

	/**
	 * Because botonIndex is assigned in the switch, every click replaces the remembered id, and
	 * onActivityResult fills the slot of whichever camera or gallery button was clicked last.
	 */
	@Override
	public void onClick(View v) {

		switch (botonIndex = v.getId()) {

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

		case R.id.camara1:
		case R.id.camara2:
		case R.id.camara3:
		case R.id.camara4:
			dispatchTakePictureIntent();
			break;

		// All four gallery buttons launch the same picker; only botonIndex tells the slots apart
		// when the result returns.
		case R.id.galeria1:
		case R.id.galeria2:
		case R.id.galeria3:
		case R.id.galeria4:
			galeriaIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galeriaIntent.setType("image/*");
			startActivityForResult(galeriaIntent, ACTIVITY_SELECT_IMAGE);
			break;
		}
	}

	/**
	 * The imageViewLimpiar item only clears the photos, without confirmation, while itemLimpiar
	 * asks first. Every item, including unknown ones, is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.imageViewLimpiar:
			resetFotos();
			break;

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
			Toast.makeText(getApplicationContext(), "Opcion de menu invalida", Toast.LENGTH_LONG).show();
			break;
		}

		return true;
	}

	/**
	 * Asynchronous send. Response code "0" counts as success and marks the row for this idguia as
	 * transmitted, through a connection of its own when the screen has been destroyed meanwhile.
	 * Any other code shows the server message. The progress dialog is dismissed in both cases.
	 */
	private void sendInfo(MovimientoDto movimientoDto, String url) {
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {
			@Override
			public void processFinish(ResponseRentezo response) {
				if (!"0".equals(response.getCode())) {
					AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());
				}
				else {
					RegistrosProcesadosDAO registros = (registrosProcesadosDAO != null) ? registrosProcesadosDAO : new RegistrosProcesadosDAO(getApplicationContext());
					registros.updateTransmitido(movimientoDto.getIdguia(), true);
					if (registros != registrosProcesadosDAO) {
						registros.closeConexion();
					}
				}
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		}, this);

		// The request carries the target URL and the movement DTO; the response comes back later
		// through processFinish above, so the caller continues without waiting.
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(movimientoDto);

		invokeRest.execute(request);
	}


	/**
	 * The field choice is stored before the scan starts because the result arrives later in
	 * onActivityResult with nothing that identifies which button launched it.
	 */
	public void doScan(View v,int campo_seleccionado) {
		this.campo_seleccionado = campo_seleccionado;
		
		Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();

		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan(desiredBarcodeFormats);
	}


	/**
	 * Adds the lines of the guide field as records of the current casamiento guide. Checks run in
	 * this order: employee, route, casamiento guide, guide field, then a DAO check of the whole
	 * guide text against map_guiasProcesadas. The first failure shows a message and nothing is
	 * added.
	 */
	public void agregaRegistro() {
		if (empleado == null || empleado.trim().length() <= 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorEmpleado), Toast.LENGTH_LONG).show();
			return;
		}

		if (ruta == null || ruta.trim().length() <= 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorRuta), Toast.LENGTH_LONG).show();
			return;
		}

		EditText txtGuiaCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);

		if (txtGuiaCasamiento.getText().toString().isEmpty()) {
			AndroidUtils.showMensajeError(getApplicationContext(), "Capture la guia de casamiento.");
			return;
		}

		EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);

		if (txtGuia.getText().toString() == null || txtGuia.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorGuia), Toast.LENGTH_LONG).show();
			return;
		}

		if (registrosProcesadosDAO.existeMovimientoDelArreglo(map_guiasProcesadas, txtGuia.getText().toString())) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorGuiaRepetida), Toast.LENGTH_LONG).show();
			return;
		}

		if (txtGuiaCasamiento.getText().toString() == null || txtGuiaCasamiento.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorGuiaCasamiento), Toast.LENGTH_LONG).show();
			return;
		}


		// A missing fix only triggers a warning; records are still built with empty coordinates.
		checkLocations();

		if (latitude.isEmpty() || longitude.isEmpty()) {
			Toast.makeText(getApplicationContext(), "NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD", Toast.LENGTH_LONG).show();
		}


		// The text is split on "\n" after upper-casing, so "a1\nb2" becomes "A1" and "B2".
		String[] arr_guias = StringUtils.convertToUpperCase(txtGuia.getText().toString()).split("\n");


		// The first pass only checks. A line repeated within this capture, or already seen in the
		// session, aborts before any map is changed. For example, "A1\nB2\nA1" stops at the second
		// "A1" with nothing stored.
		HashMap<String, String> map_guiassesion_tmp = new HashMap<String, String>();

		for (String guia_capturada : arr_guias) {


			if (map_guiassesion_tmp.containsKey(guia_capturada)) {
				Toast.makeText(getApplicationContext(), "Guía " + guia_capturada + " duplicada en la captura actual.", Toast.LENGTH_LONG).show();
				vibra();
				return;
			}

			if (map_guiassesion.containsKey(guia_capturada)) {
				Toast.makeText(getApplicationContext(), "Guía " + guia_capturada + " ya fue capturada en la sesión actual", Toast.LENGTH_LONG).show();
				vibra();
				return;
			}

			map_guiassesion_tmp.put(guia_capturada, guia_capturada);
		}

		// Only a fully accepted capture reaches the session set.
		for (String guia_capturada : arr_guias) {
			map_guiassesion.put(guia_capturada, guia_capturada);
		}


		// index is never incremented, so index <= 0 holds on every pass. Each line therefore
		// produces one MovimientoDto in movi_casamiento as well as one MovimientoCapturaDto.
		int index = 0;
		for (String guia_capturada : arr_guias) {


			arr_materiales.add(guia_capturada);

			if (guia_capturada != null) {
				if (index <= 0) {
					MovimientoDto casamiento = new MovimientoDto();
					casamiento.setPedido(txtGuiaCasamiento.getText().toString().trim());
					casamiento.setMaterial(guia_capturada);
					casamiento.setTipoMensaje(Constantes.MOV_TIPO_PEDIDOMATERIAL);
					// idguia takes the whole guide text, all lines, minus " <<<", while material
					// takes the single line.
					casamiento.setIdguia(txtGuia.getText().toString().replace(" <<<", ""));
					casamiento.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
					casamiento.setRuta(StringUtils.convertToUpperCase(usuario.getRuta()));
					casamiento.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
					casamiento.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
					casamiento.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
					casamiento.setEmpleado(StringUtils.convertToUpperCase(usuario.getEmpleado()));
					casamiento.setGuiaCasamiento(StringUtils.convertToUpperCase(txtGuiaCasamiento.getText().toString()));
					casamiento.setLatitud(latitude);
					casamiento.setLongitud(longitude);

					movi_casamiento.add(casamiento);
				}

				MovimientoCapturaDto registro = new MovimientoCapturaDto();
				registro.setTipoMensaje(Constantes.MOV_TIPO_CASAMIENTO);
				registro.setPedido(txtGuiaCasamiento.getText().toString().trim());
				registro.setMaterial(guia_capturada);
				registro.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
				// The key drops " <<<" again, so "A1 <<<" and "A1" share one entry and the later
				// record replaces the earlier one.
				registro.setNumGuia(guia_capturada.replace(" <<<", ""));
				registro.setRuta(StringUtils.convertToUpperCase(usuario.getRuta()));
				// This date includes milliseconds, "yyyyMMddHHmmssSSS", unlike the movement's
				// "yyyy-MM-dd HH:mm:ss".
				registro.setFecha(Fechas.formatoFecha("yyyyMMddHHmmssSSS"));
				registro.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
				registro.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
				registro.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
				registro.setEmpleado(StringUtils.convertToUpperCase(usuario.getEmpleado()));
				registro.setCasamiento(StringUtils.convertToUpperCase(txtGuiaCasamiento.getText().toString()));
				registro.setEstructura(infoRegistroDto.getEstructura());

				map_guiasProcesadas.put(registro.getNumGuia().replace(" <<<", ""), registro);
			}
		}

		// Only the guide field is cleared; the casamiento guide stays, ready for the next batch
		// under it.
		txtGuia.setText("");

	}

	/**
	 * Clears the three text fields and the batch collections; map_guiassesion and arr_materiales
	 * keep their entries.
	 */
	private void iniciaDatosCaptura() {

		EditText txtGuiaCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);
		txtGuiaCasamiento.setText("");

		EditText txtnota = (EditText) findViewById(R.id.txtNota);
		txtnota.setText("");

		EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);
		txtGuia.setText("");

		map_guiasProcesadas.clear();
		movi_casamiento.clear();
	}

	/**
	 * Tries up to three times to get both coordinates, treating an exact zero as no reading: a
	 * latitude of 0 becomes "" and triggers the next attempt. Only the third attempt shows the
	 * values in a toast. When gpsTracker is null or cannot locate, the previous values stay
	 * unchanged.
	 */
	private void checkLocations() {
		if (gpsTracker != null && gpsTracker.canGetLocation()) {
			latitude = gpsTracker.getLatitude() == 0 ? "" : "" + gpsTracker.getLatitude();
			longitude = gpsTracker.getLongitude() == 0 ? "" : "" + gpsTracker.getLongitude();
		}

		if (latitude.isEmpty() || longitude.isEmpty()) {
			if (gpsTracker != null && gpsTracker.canGetLocation()) {
				latitude = gpsTracker.getLatitude() == 0 ? "" : "" + gpsTracker.getLatitude();
				longitude = gpsTracker.getLongitude() == 0 ? "" : "" + gpsTracker.getLongitude();
			}

			if (latitude.isEmpty() || longitude.isEmpty()) {
				if (gpsTracker != null && gpsTracker.canGetLocation()) {
					latitude = gpsTracker.getLatitude() == 0 ? "" : "" + gpsTracker.getLatitude();
					longitude = gpsTracker.getLongitude() == 0 ? "" : "" + gpsTracker.getLongitude();

					Toast.makeText(getApplicationContext(), "Geolocalizaci\u00f3n - \nLat: " + latitude + "\nLong: " + longitude, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Puts the placeholder back in all four views and empties every slot and uuid, so the next
	 * save needs four new evidences and gets a fresh uuid.
	 */
	public void resetFotos() {
		imageView1.setImageResource(R.drawable.camara90);
		imageView2.setImageResource(R.drawable.camara90);
		imageView3.setImageResource(R.drawable.camara90);
		imageView4.setImageResource(R.drawable.camara90);

		arr_files_images[0] = null;
		arr_files_images[1] = null;
		arr_files_images[2] = null;
		arr_files_images[3] = null;


		uuid = "";
	}

	/**
	 * Binds the eight photo buttons to onClick and resets the photos. Later calls from limpiar,
	 * salir and doSalvarEnviaImagen bind the same listeners again, so they act as a photo and uuid
	 * reset.
	 */
	public void init() {

		uuid = "";

		btnCamara1 = (Button) findViewById(R.id.camara1);
		btnCamara1.setOnClickListener(this);
		btnCamara2 = (Button) findViewById(R.id.camara2);
		btnCamara2.setOnClickListener(this);
		btnCamara3 = (Button) findViewById(R.id.camara3);
		btnCamara3.setOnClickListener(this);
		btnCamara4 = (Button) findViewById(R.id.camara4);
		btnCamara4.setOnClickListener(this);

		btnGaleria1 = (Button) findViewById(R.id.galeria1);
		btnGaleria1.setOnClickListener(this);
		btnGaleria2 = (Button) findViewById(R.id.galeria2);
		btnGaleria2.setOnClickListener(this);
		btnGaleria3 = (Button) findViewById(R.id.galeria3);
		btnGaleria3.setOnClickListener(this);
		btnGaleria4 = (Button) findViewById(R.id.galeria4);
		btnGaleria4.setOnClickListener(this);

		imageView1 = (ImageView) findViewById(R.id.imgv1);
		imageView2 = (ImageView) findViewById(R.id.imgv2);
		imageView3 = (ImageView) findViewById(R.id.imgv3);
		imageView4 = (ImageView) findViewById(R.id.imgv4);


		resetFotos();

	}

	/**
	 * Draws nothing; it only reports an error when the slot value from ManejoFoto.setPic is null.
	 */
	private void displayImagen(String base64Imagen) {
		if (base64Imagen == null) {
			AndroidUtils.showMensajeError(getApplicationContext(), "NO SE PUDO DESPLEGAR LA IMAGEN VUELVA A INTENTAR");
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {


			// The result intent is not read; the picture is at the path stored by
			// dispatchTakePictureIntent.
			String picturePath = path;

			// botonIndex, set when the camera button was clicked, picks the slot and image view;
			// any other id leaves all slots unchanged.
			switch (botonIndex) {
			case R.id.camara1:
				arr_files_images[0] = ManejoFoto.setPic(imageView1, picturePath);
				displayImagen(arr_files_images[0]);
				break;
			case R.id.camara2:
				arr_files_images[1] = ManejoFoto.setPic(imageView2, picturePath);
				displayImagen(arr_files_images[1]);
				break;
			case R.id.camara3:
				arr_files_images[2] = ManejoFoto.setPic(imageView3, picturePath);
				displayImagen(arr_files_images[2]);
				break;
			case R.id.camara4:
				arr_files_images[3] = ManejoFoto.setPic(imageView4, picturePath);
				displayImagen(arr_files_images[3]);
				break;
			default:
				break;
			}

		}

		else if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {

			// The content URI is resolved to a file path through the MediaStore DATA column, and
			// only the first row is read. Without a cursor, a row or that column the path stays
			// null and the slot is reported as not loaded.
			Uri selectedImage = intent.getData();
			String[] filePath = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
			String picturePath = null;
			if (c != null) {
				int columnIndex = c.getColumnIndex(filePath[0]);
				if (c.moveToFirst() && columnIndex >= 0) {
					picturePath = c.getString(columnIndex);
				}
				c.close();
			}
			BitmapFactory.decodeFile(picturePath);

			// Same slot routing as the camera branch, keyed on the gallery button ids.
			switch (botonIndex) {
			case R.id.galeria1:
				arr_files_images[0] = ManejoFoto.setPic(imageView1, picturePath);
				displayImagen(arr_files_images[0]);
				break;
			case R.id.galeria2:
				arr_files_images[1] = ManejoFoto.setPic(imageView2, picturePath);
				displayImagen(arr_files_images[1]);
				break;
			case R.id.galeria3:
				arr_files_images[2] = ManejoFoto.setPic(imageView3, picturePath);
				displayImagen(arr_files_images[2]);
				break;
			case R.id.galeria4:
				arr_files_images[3] = ManejoFoto.setPic(imageView4, picturePath);
				displayImagen(arr_files_images[3]);
				break;
			default:
				break;
			}
		}

		else

		{
			// Every other request code goes to ZXing, which returns null for results that are not
			// its own; the intent must also be present.
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

			if (scanningResult != null && intent != null) {

				EditText txtg = (EditText) findViewById(R.id.txtIdGuia);
				EditText txtGuiaCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);



				// Only the field whose scan button was pressed takes the scan (campo_seleccionado:
				// 0 - casamiento, 1 - guias). In txtIdGuia the code is added as a new
				// line unless it already appears among the existing lines. Example: "A1\nB2" plus
				// scan "C3" becomes "A1\nB2\nC3"; plus scan "B2" it vibrates and stays "A1\nB2".
				if (campo_seleccionado == 1) {
					String cadena = txtg.getText().toString();
					String[] lineas = cadena.split("\\r?\\n");
					HashMap<String, String> map_capturadas = new HashMap<String, String>();

					for (String linea : lineas) {
						map_capturadas.put(linea, linea);
					}

					// The scan is written into the field only so it can be read back as text; the
					// field is rebuilt below from the old text.
					txtg.setText(intent.getCharSequenceExtra("SCAN_RESULT"));

					String guia_capturada = txtg.getText().toString();

					if (map_capturadas.containsKey(guia_capturada)) {
						Toast.makeText(getApplicationContext(), "Guía " + guia_capturada + " ya fue capturada", Toast.LENGTH_LONG).show();
						vibra();
						txtg.setText("");
					} else {
						map_capturadas.put(guia_capturada, guia_capturada);
					}

					// A line break separates old and new text only when the old text is not blank
					// and the scan was kept.
					if (cadena != null && cadena.trim().length() > 0) {
						if (!txtg.getText().toString().trim().isEmpty()) {
							cadena += "\n";
						}
					}

					txtg.setText(cadena + txtg.getText().toString());
				}

				if (campo_seleccionado == 0) {
					try {
						// The casamiento guide field is replaced, not appended to.
						txtGuiaCasamiento.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
					} catch (Exception e) {
						txtGuiaCasamiento.setText("");
					}
				}

			}

		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_casamiento, menu);
		return true;

	}


	/**
	 * Lists the captured keys in a multi-choice dialog for deletion, in HashMap iteration order
	 * rather than capture order. The title shows the casamiento guide of the last entry visited,
	 * or "SIN CAPTURA" when that value is empty.
	 */
	private void loadSpinnerDataRegistrosCapturados() {
		if (map_guiasProcesadas.size() <= 0) {
			Toast.makeText(this, "No existen entregas capturadas", Toast.LENGTH_LONG).show();
		} else {
			List<String> arr_guias = new ArrayList<String>();
			CharSequence[] items = new CharSequence[map_guiasProcesadas.size()];
			int indice = 0;
			String guia_casamiento = "";
			String str_registro = "";

			for (Map.Entry<String, MovimientoCapturaDto> elemento : map_guiasProcesadas.entrySet()) {
				guia_casamiento = elemento.getValue().getCasamiento();

				str_registro = elemento.getKey();
				items[indice++] = str_registro;
				arr_guias.add(str_registro);
			}

			if (guia_casamiento.isEmpty()) {
				guia_casamiento = "SIN CAPTURA";
			}



			final ArrayList<String> mSelectedItems = new ArrayList<>();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Checking a key adds it to mSelectedItems, and unchecking it removes the first
			// matching entry, so the list mirrors the checked boxes.
			builder.setTitle("GC:" + guia_casamiento).setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							if (isChecked) {
								mSelectedItems.add((String) items[which]);
							} else if (mSelectedItems.contains(items[which])) {
								String guia = (String) items[which];

								for (int indice = 0; indice < mSelectedItems.size(); indice++) {
									if (guia.equals(mSelectedItems.get(indice))) {
										mSelectedItems.remove(indice);
										break;
									}
								}
							}
						}
					})
					.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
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
	 * The whole movi_casamiento list is cleared, not only the selected guides. Removal of captured
	 * records goes through BusinessRules, which holds the same map. The session set is left
	 * unchanged.
	 */
	private void deleteRegistros(ArrayList<String> arr_guias) {

		movi_casamiento.clear();

		br.deleteRecordMap(arr_guias);


	}

	/**
	 * With captured records, a confirmation is asked first. Yes discards the records and resets
	 * the photos before finishing with RESULT_OK, and no keeps the screen open. Without records
	 * the screen finishes at once, returning its own starting intent as data.
	 */
	private void salir() {
		updateRuta();

		if (map_guiasProcesadas.size() > 0) {
			new AlertDialog.Builder(this)
					.setTitle("Confirmación")
					.setMessage(getResources().getString(R.string.msgErrorSalirSinSalvarGuias))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							int guias = map_guiasProcesadas.size();
							map_guiasProcesadas.clear();
							Toast.makeText(getApplicationContext(), "Eliminando " + guias + " capturadas...", Toast.LENGTH_SHORT).show();

							init();

							setResult(Activity.RESULT_OK, getIntent());
							finish();
						}
					}).setNegativeButton(android.R.string.no, null).show();

		} else {
			map_guiasProcesadas.clear();

			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}

	/**
	 * After confirmation only init runs, which resets the four photos and uuid; the text fields
	 * and the captured maps keep their content.
	 */
	private void limpiar() {
		new AlertDialog.Builder(this).setTitle("Confirmación").setMessage(getResources().getString(R.string.msgErrorLimpiarCaptura))
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						init();

						Toast.makeText(getApplicationContext(), "Los datos han sido reinicializados", Toast.LENGTH_LONG).show();


					}
				}).setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Has no body, so its calls in salir and salvar change nothing.
	 */
	private void updateRuta() {
	}

	/**
	 * Sends the current casamiento guide and guide text as one movement and stores its four
	 * photos. The casamiento guide and guide field must be non-blank.
	 */
	private void salvar() {

		EditText txtGuiaCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);

		if (txtGuiaCasamiento.getText().toString().trim().isEmpty()) {
			AndroidUtils.showMensajeError(getApplicationContext(), "Capture Guia de casamiento.");
			return;
		}

		EditText txtIdGuia = (EditText) findViewById(R.id.txtIdGuia);


		if (txtIdGuia.getText().toString().trim().isEmpty()) {
			AndroidUtils.showMensajeError(getApplicationContext(), "Capture identificador de material.");
			return;
		}

		txtIdGuia.requestFocus();

		EditText txtnota = (EditText) findViewById(R.id.txtNota);

		// A note made only of spaces is stored as an empty string.
		if (txtnota.getText().toString().trim().isEmpty()) {
			txtnota.setText("");
		}

		// All four slots must be filled; the first null stops the save before any dialog or
		// network work.
		for (String base64 : arr_files_images) {
			if (base64 == null) {
				AndroidUtils.showMensajeError(getApplicationContext(), "Capture las 4 evidencias.");
				return;
			}
		}


		// The dialog is not cancelable and is dismissed only by the response callback in sendInfo.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Sincronizando información");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();

		updateRuta();


		// The uuid is kept across repeated saves until resetFotos clears it, so the movement and
		// photos carrying one value belong together.
		if (uuid == null || uuid.trim().isEmpty()) {
			uuid = StringUtils.getUUID();
		}


		// The endpoint is the server and port joined by StringUtils.creaURL, followed by two path
		// strings from resources; enviaFotos also reports this url in its error message.
		url = StringUtils.creaURL(url_server, url_puerto);
		url += getResources().getString(R.string.url_restful_rentezo_in) + getResources().getString(R.string.metodo_pedido_mat_nota);

		// pedido is the casamiento guide, idguia and material both take the full text of the guide
		// field, and idimagen links the movement to the photos stored below.
		MovimientoDto mov = new MovimientoDto();
		mov.setPedido(txtGuiaCasamiento.getText().toString());
		mov.setIdguia(txtIdGuia.getText().toString());
		mov.setNota(txtnota.getText().toString());
		mov.setIdimagen(uuid);
		mov.setMaterial(txtIdGuia.getText().toString());
		mov.setTipoMensaje(Constantes.MOV_TIPO_PEDIDOMATERIAL);

		// The catch only covers errors raised while starting the send; failures reported by the
		// server arrive through the callback.
		try {
			sendInfo(mov, url);
		} catch (Exception e) {
			AndroidUtils.showMensajeError(getApplicationContext(), e.getMessage());
		}

		// The local row is inserted without waiting for the response; the callback later updates
		// rows with this idguia as transmitted when the code is "0".
		registrosProcesadosDAO.insert(usuario, mov);

		// The same dialog is reused with a new message while the photos are stored.
		pDialog.setMessage("Guardando evidencias");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();

		// doSalvarEnviaImagen ends with init, so the slots and uuid are already reset when the
		// fields below are cleared; the casamiento guide stays.
		doSalvarEnviaImagen();

		txtnota.setText("");
		txtIdGuia.setText("");
		txtIdGuia.setFocusableInTouchMode(true);
		txtIdGuia.requestFocus();

	}

	/**
	 * Stores the four slots as FotoFirmaDto records sharing uuid, then resets the photos. It
	 * requires a non-blank casamiento guide.
	 */
	public void doSalvarEnviaImagen() {
		new TransmiteBO();

		EditText txtGuiaCasamiento = (EditText) findViewById(R.id.txtGuiaCasamiento);


		String guiaCasamiento = txtGuiaCasamiento.getText().toString();

		if (guiaCasamiento == null || guiaCasamiento.trim().length() <= 0) {
			AndroidUtils.showMensajeError(getApplicationContext(), "Capture la guia de casamiento");
			return;
		}

		int total_imagenes = 0;

		for (String base64 : arr_files_images) {
			if (base64 != null) {
				total_imagenes++;
			}
		}


		// Coordinates are refreshed so the photos carry the latest reading.
		checkLocations();


		int indice = 0;

		// The index runs from 0 to 3 in slot order and doubles as the type. The uuid fills uuid,
		// idfirma and idguia alike, and note and document type both get the fixed "PEDEVI".
		for (String evidencia : arr_files_images) {
			firma = new FotoFirmaDto();
			firma.setIndice(indice++);
			firma.setUuid(uuid);
			firma.setIdfirma(uuid);
			firma.setImaBase64(evidencia);
			firma.setIdguia(uuid);
			firma.setTipo(firma.getIndice());

			firma.setNota("PEDEVI");

			firma.setLatitud(latitude);
			firma.setLongitud(longitude);
			firma.setIdtipodocumento("PEDEVI");

			// Each photo is handed over separately, so an exception on one is caught in enviaFotos
			// and the loop still continues with the rest.
			enviaFotos(firma);
		}

		AndroidUtils.showMensajeInfo(getApplicationContext(), String.format("Se envio info pedido %s y se guardaron las evidencias para envios posterior.", txtGuiaCasamiento.getText().toString()));

		// init clears the slots and uuid, so the next save needs four new evidences and gets a new
		// uuid.
		init();
	}

	/**
	 * Passes the photo and the photo DAO to TransmiteBO.procesaFoto with 0 as first argument.
	 * Success shows a message per photo, so a full save shows it four times. Exceptions are caught
	 * and reported with the last url built by salvar.
	 */
	private void enviaFotos(FotoFirmaDto evidencia) {
		try {

			TransmiteBO transmitir = new TransmiteBO();

			transmitir.procesaFoto(0, evidencia, firmaFotoDAO);

			AndroidUtils.showMensajeSuccess(getApplicationContext(), "Evidencias guardadas para transmitir seleccione la opción de configuración");


		} catch (Exception e) {
			AndroidUtils.showMensajeError(getApplicationContext(), "Guardado de fotos:" + e.getMessage() + ":" + url);
		}
	}
}
