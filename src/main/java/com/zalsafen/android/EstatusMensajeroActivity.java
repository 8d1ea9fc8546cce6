/*
 * Lets a courier report their own availability to a server. onCreate builds the screen, reads the
 * GPS position once, loads server, port, route and employee from SistemaDAO into the passed-in
 * usuario, and pre-fills the form. Tapping save validates employee, phone and the spinner status.
 * It then posts a MovimientoDto through RestInvokeBO and shows the server's verdict in the
 * AsyncResponse callback. Tapping exit finishes the screen, and onDestroy closes whichever DAO
 * connections are open.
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

public class EstatusMensajeroActivity extends Activity
 implements AdapterView.OnItemSelectedListener, View.OnClickListener{
	/**
	 * Spinner choices in display order; the selected text is sent unchanged as the employee
	 * status, and position 0 is what the spinner shows until the user picks another.
	 */
	String[] estatus = { "NO_DISPONIBLE","DISPONIBLE", "ASIGNADO", "EJECUTANDO"};
	
	/**
	 * Filled once in onCreate by string concatenation, e.g. 19.43 becomes "19.43"; both stay null
	 * when no location is available and are then sent as null.
	 */
	String latitude = null;
	String longitude = null;
	
	
	LinearLayout mContent;
	
	/**
	 * Loaded from SistemaDAO in onCreate; enviarInfoServer combines url_server and url_puerto into
	 * the request base.
	 */
	String url_server    = "";
	String url           = "";
	String url_puerto    = "";
	String ruta          = "";
	String empleado      = "";
	
	String cveClaveSelected=""; 
	String guiaSelectedToDelete="";
	String tipoRegistro="01";
	String imagenBase64 = null;
	String tipoMov;
	Usuario usuario               = new Usuario();
	InfoRegistroDto infoRegistroDto=new InfoRegistroDto();
	
	
	GPSTracker gpsTracker = null;
	Vibrator vibrator_serv=null;
	
	RegistrosProcesadosDAO registrosProcesadosDAO=null;
	InfoRegistrosDAO infoRegistrosDAO=null;
	SistemaDAO sistemaDAO=null;
	
	/**
	 * Each DAO field is closed only when non-null and then cleared, so a DAO never opened here is
	 * skipped without error.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(registrosProcesadosDAO!=null)
		{	registrosProcesadosDAO.closeConexion();
		   registrosProcesadosDAO=null;
		}
		
		if(registrosProcesadosDAO!=null)
		{	registrosProcesadosDAO.closeConexion();
		registrosProcesadosDAO=null;
		}
		
		if(infoRegistrosDAO!=null)
		{	infoRegistrosDAO.closeConexion();
		infoRegistrosDAO=null;
		}
		
		if(sistemaDAO!=null)
		{	sistemaDAO.closeConexion();
		sistemaDAO=null;
		}
		
		 usuario= null;
		 infoRegistroDto=null;
	}
	
	protected void vibra()
	{	AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
	}

	
	/**
	 * Must run after usuario's employee has been set in onCreate, otherwise the field shows the
	 * value carried in the Intent instead of the stored one.
	 */
	private void iniciaDatosCaptura()
	{
		EditText txtTelefono=(EditText)findViewById(R.id.txtTelefono);
		txtTelefono.setText("");
		
		final TextView  txtEmpleado = (TextView) findViewById(R.id.txtIdEconomico);
		txtEmpleado.setText(usuario.getEmpleado());
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estatus_mensajero);
		
		 LinearLayout layout=(LinearLayout)findViewById(R.id.linearLayoutLogo);
		 Constantes.setLogoLayout(layout);
		
		vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		String titulo=getIntent().getStringExtra("descripcion");
		setTitle(titulo);
		TextView txtTitulo=(TextView)findViewById(R.id.lbTituloMovimiento);
		
		// Only the value "EM" relabels the vehicle caption as "Ayudante"; any other or missing
		// value keeps the layout's text.
		tipoMov=getIntent().getStringExtra("tiporegistro");
		
		if ("EM".equals(tipoMov)){
			TextView txtLb = (TextView)findViewById(R.id.lbVehiculo);
			txtLb.setText("Ayudante");
		}
		
		txtTitulo.setText(titulo);
		
		gpsTracker = new GPSTracker(EstatusMensajeroActivity.this);
		
  		// Location is sampled only here; if it can't be read, the settings prompt is shown and the
  		// coordinates remain null for every later send.
  		if(gpsTracker.canGetLocation()){
			 latitude   = gpsTracker.getLatitude()+"";
  			 longitude  = gpsTracker.getLongitude()+"";
  		}else{
  			gpsTracker.showSettingsAlert();
  		}
		
		
		      Spinner spin = (Spinner) findViewById(R.id.comboestatus);
		      spin.setOnItemSelectedListener(this);
		      
		      //Creating the ArrayAdapter instance having the status list
		      ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item,estatus);
		      aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		      //Setting the ArrayAdapter data on the Spinner
		      spin.setAdapter(aa);
		      
		      // The DAO stays open in the field so onDestroy can close it.
		      sistemaDAO=new SistemaDAO(getApplicationContext());
		      url_server=sistemaDAO.getServidor();
		      url_puerto=sistemaDAO.getPuerto();
		      ruta=sistemaDAO.getRuta();
		      empleado=sistemaDAO.getEmpleado();
		      
		      // The Intent must carry extras holding a Parcelable "usuario", or this line fails
		      // before the screen is usable.
		      usuario = getIntent().getExtras().getParcelable("usuario");
		      // A null stored value becomes "", anything else is upper-cased and trimmed, e.g. "
		      // r12 " becomes "R12".
		      usuario.setRuta(ruta==null?"":ruta.toUpperCase().trim());
		      usuario.setEmpleado(empleado==null?"":empleado.toUpperCase().trim());
		      
		      iniciaDatosCaptura();
		      
		      
		      ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
		      salvar_ima.setOnClickListener(this);
		      
		      ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
		      salir_ima.setOnClickListener(this);
	}
	
	// Performing action onItemSelected and onNothing selected
	 @Override
	 public void onItemSelected(AdapterView<?> parent, View view, int position,
	   long id) {
	  
	 }

	 @Override
	 public void onNothingSelected(AdapterView<?> parent) {
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
	 * Checks run in order (employee, phone, status) and the first failure shows one message and
	 * sends nothing.
	 */
	public void enviarInfoServer(){
		
  		final EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
  		final EditText txtTelefono = (EditText) findViewById(R.id.txtTelefono);
  		
  		Spinner comboestatus = (Spinner) findViewById(R.id.comboestatus);
  		
  		if(txtEmpleado.getText().toString() == null || txtEmpleado.getText().toString().trim().isEmpty()){
			AndroidUtils.showMensajeError(getApplicationContext(), "Debe capturar el numero de empleado");
		}else if(txtTelefono.getText().toString() == null || txtTelefono.getText().toString().trim().isEmpty()){
			AndroidUtils.showMensajeError(getApplicationContext(), "Debe capturar el número de telefono");
		}else if (comboestatus.getSelectedItem().toString() == null || comboestatus.getSelectedItem().toString().trim().isEmpty()){
			AndroidUtils.showMensajeError(getApplicationContext(), "Debe seleccionar el estatus del empleado");
		}else{
		
		   // A response code of "0" counts as success; any other code shows the server's own
		   // message. The form is left as is either way.
		   RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {
				@Override
				public void processFinish(ResponseRentezo response){
					if(!"0".equals(response.getCode())){
						AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());
					}else{
						AndroidUtils.showMensajeSuccess(getApplicationContext(), "Se actualizo información.");
					}
			}
		}, this);
		
		MovimientoDto o_mobile = new MovimientoDto();
		o_mobile.setTipoMovimiento("ESTATUS_MENSAJERO");
		o_mobile.setLogin(usuario.getLogin());
		o_mobile.setEmpleado(txtEmpleado.getText().toString());
		// The timestamp is taken at send time with this pattern, not when the screen opened.
		o_mobile.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
		o_mobile.setEstatus_empleado(comboestatus.getSelectedItem().toString());
		o_mobile.setLatitud(latitude);
		o_mobile.setLongitud(longitude);
		o_mobile.setTelefono(txtTelefono.getText().toString());
		
		// Final address is the server-and-port base from creaURL followed by the
		// url_restful_estatusayudante string resource.
		String url  = StringUtils.creaURL(url_server, url_puerto);
		url        += getResources().getString(R.string.url_restful_estatusayudante);
		
		RequestRestConfiguration request =new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(o_mobile);
		
		// The outcome is reported later through processFinish above, not by this call.
		invokeRest.execute(request);
		}
		
	}// end methos enviarInfoServer
	
	
	/**
	 * Finishing the screen leads to onDestroy and its connection cleanup.
	 */
	private void salir(){
		finish();
	}
	
	

}
