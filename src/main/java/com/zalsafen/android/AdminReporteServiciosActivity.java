/*
 * Collects an employee number, a service-order folio and a status from a fixed list, and sends
 * them with a GPS position and a timestamp to a REST endpoint. onCreate reads the server host,
 * port, route and employee from the settings in SistemaDAO, takes the coordinates once and fills
 * the status spinner. It also wires the save and exit icons to onClick. Saving validates the form,
 * builds a MovimientoDto and passes it with the endpoint URL to RestInvokeBO, whose callback
 * reports the server's answer. onDestroy closes whichever DAO connections are open and drops
 * references.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.AsyncResponse;
import com.zalsafen.dto.InfoRegistroDto;
import com.zalsafen.dto.MovimientoDto;
import com.zalsafen.dto.RequestRestConfiguration;
import com.zalsafen.dto.ResponseRentezo;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.Fechas;
import com.zalsafen.utils.StringUtils;

public class AdminReporteServiciosActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	
	// Variables Ubicacion
	String latitude;
	/**
	 * Both values are set only in onCreate, and only when the tracker can give a location;
	 * otherwise they stay null and are sent as null.
	 */
	String longitude;
	
	/**
	 * The selected entry's text is sent unchanged as the order status.
	 */
	String estatus[] = {"EJECUTANDO","FINALIZADO","CANCELADO"
			};
	
	/**
	 * Host and port are loaded from SistemaDAO in onCreate and are joined into the base URL only
	 * when a save is sent.
	 */
	String url_server = "";
	String url = "";
	String url_puerto = "";
	String ruta = "";
	String empleado = "";
	String cveClaveSelected ="";
	String guiaSelectedToDelete ="";
	String tipoRegistro = "01";
	String imagenBase64 = null;
	
	Usuario usuario = new Usuario();
	InfoRegistroDto infoRegistroDto = new InfoRegistroDto();
	
	GPSTracker gpsTracker = null;
	
	// util
	Vibrator vibrator_serv = null;
	
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	SistemaDAO sistemaDAO = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Limpiar variables
		if (registrosProcesadosDAO != null) {
			registrosProcesadosDAO.closeConexion();
			registrosProcesadosDAO = null;
		}
		if (registrosProcesadosDAO != null) {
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

	protected void vibra() {
		// Uses the vibrator service obtained in onCreate.
		AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
	}

	/** Inicializa el menu de captura de servicios */
	private void iniciaDatosCaptura() {
		
	}
	
	/** Crea interfaz para la captura de informacion */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_reporte_servicios);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(layout);

		vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		String titulo = getIntent().getStringExtra("descripcion");
		setTitle(titulo);
		TextView txtTitulo = (TextView) findViewById(R.id.lbTituloMovimiento);
		txtTitulo.setText(titulo);

		// Iniciar localizacion
		gpsTracker = new GPSTracker(this);

		// The position is read once at creation and never refreshed, so every later save sends the
		// coordinates taken when the screen opened.
		if (gpsTracker.canGetLocation()) {
			latitude = "" + gpsTracker.getLatitude();
			longitude = "" + gpsTracker.getLongitude();
		} else {
			// The user is only prompted to enable location; the coordinates stay null for this
			// screen's lifetime.
			gpsTracker.showSettingsAlert();
		}

		Spinner spin = (Spinner) findViewById(R.id.comboestatus);
		spin.setOnItemSelectedListener(this);

		ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item,estatus);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		
		sistemaDAO = new SistemaDAO(getApplicationContext());
		url_server = sistemaDAO.getServidor();
		url_puerto = sistemaDAO.getPuerto();
		ruta = sistemaDAO.getRuta();
		empleado = sistemaDAO.getEmpleado();

		// The launching intent must carry a parcelable under "usuario", because the next two lines
		// dereference it.
		usuario = getIntent().getExtras().getParcelable("usuario");
		// A null route or employee becomes an empty string; any other value is upper-cased and
		// trimmed.
		usuario.setRuta(ruta==null?"":ruta.toUpperCase().trim());
		usuario.setEmpleado(empleado==null?"":empleado.toUpperCase().trim());
		
		iniciaDatosCaptura();
		
		ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
		salvar_ima.setOnClickListener(this);
		ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
		salir_ima.setOnClickListener(this);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	
	@Override
	public void onClick(View v) {
		// Only the two icons registered in onCreate set this class as their click listener.
		switch(v.getId()){
		case R.id.imageViewSalir:
			salir();
			break;
		case R.id.imageViewSalvar:
			enviarInfoServer();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order, and the first failure shows its message and returns, so no request
	 * is built or sent. For example, a blank employee field stops the save before the folio is
	 * checked.
	 */
	public void enviarInfoServer(){
		
		EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
		EditText txtoOrdenServicio = (EditText) findViewById(R.id.txtFolio);
		Spinner comboestatus = (Spinner) findViewById(R.id.comboestatus);
		
			if(txtEmpleado.getText().toString() == null || txtEmpleado.getText().toString().trim().isEmpty() ){
				AndroidUtils.showMensajeError(getApplicationContext(), "Debe capturar el número de empleado");
				return;
			}
			
			if(txtoOrdenServicio.getText().toString() == null || txtoOrdenServicio.getText().toString().trim().isEmpty() ){
				AndroidUtils.showMensajeError(getApplicationContext(), "Debe capturar el folio de la orden de servicio");
				return;
			}
			
			if(comboestatus.getSelectedItem().toString() == null || comboestatus.getSelectedItem().toString().trim().isEmpty() ){
				AndroidUtils.showMensajeError(getApplicationContext(), "Debe seleccionar el estatus del empleado");
				return;
			}
		
		// Code "0" is treated as success; any other code shows the server's own message. For
		// example, code "1" with message "Folio no existe" shows that error text.
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {
			
			@Override
			public void processFinish(ResponseRentezo responseRentezo) {
				
				if(!"0".equals(responseRentezo.getCode())){
					AndroidUtils.showMensajeError(getApplicationContext(), responseRentezo.getMessage());
				} else {
					AndroidUtils.showMensajeSuccess(getApplicationContext(), "Se actualizo la orden de forma correcta.");
				}
			}
		} , this);
	
		MovimientoDto o_mobile = new MovimientoDto();
		o_mobile.setLogin(usuario.getLogin());
		// The employee number is the typed text, untrimmed, not the employee stored in the
		// settings.
		o_mobile.setEmpleado(txtEmpleado.getText().toString());
		// The timestamp is taken when Save is pressed, in 24-hour year-month-day
		// hour:minute:second form.
		o_mobile.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
		o_mobile.setEstatus(comboestatus.getSelectedItem().toString());
		o_mobile.setLatitud(latitude);
		o_mobile.setLongitud(longitude);
		o_mobile.setFolio(txtoOrdenServicio.getText().toString());

		
		// The full URL is the base built from host and port plus the endpoint path from the string
		// resources.
		String url = StringUtils.creaURL(url_server, url_puerto);
		url += getResources().getString(R.string.url_restful_estatusordenservicio);
		
		
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(o_mobile);

		// The outcome is reported only through the processFinish callback defined above.
		invokeRest.execute(request);
	}
	
	private void salir(){
		// Finishing the activity leads to onDestroy, which releases the DAO connections.
		finish();
	}
	
}
