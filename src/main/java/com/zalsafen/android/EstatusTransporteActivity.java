/*
 * Lets the user send a status update for a vehicle or, when the intent's tiporegistro extra is
 * "EC", for a container. onCreate reads the title and movement type from the intent and takes a
 * GPS fix if the tracker can get one. It also fills the status spinner, loads server, port, route
 * and employee from SistemaDAO, and stamps route and employee onto the parcelled Usuario. The save
 * image calls enviarInfoServer, which validates the form, builds a MovimientoDto from the user,
 * spinner, GPS fields and entered number, and hands it to RestInvokeBO. The exit image finishes
 * the activity, and onDestroy closes whichever DAO connections are still set.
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

public class EstatusTransporteActivity extends Activity implements  AdapterView.OnItemSelectedListener,View.OnClickListener  {

	/**
	 * Spinner choices in display order; the selected text itself is sent as the status, so editing
	 * an entry changes what the server receives.
	 */
	String [] estatus={"MANTENIMIENTO","ASIGNADO","PARKING","DISPONIBLE","EJECUTANDO"};
	String url_server="";
	String url="";
	String url_puerto="";
	String ruta="";
	String empleado="";
	String cveClaveSelected="";
	String guiaSelectedToDelete="";
	String tipoRegistro="01";
	String imagenBase64 =null;
	/**
	 * Set only in onCreate and only when the tracker can locate; otherwise both stay null and go
	 * into the MovimientoDto as null.
	 */
	String latitude;
	String longitude;
	/**
	 * Copied from the tiporegistro extra; "EC" switches both the field label and the endpoint used
	 * in enviarInfoServer, while any other value, including null, means vehicle.
	 */
	String tipoMov;
    Usuario usuario=new Usuario();
	InfoRegistroDto infoRegistroDto=new InfoRegistroDto();
	GPSTracker gpsTracker = null;
	Vibrator vibrator_serv = null;
	 RegistrosProcesadosDAO registrosProcesadosDAO=null;
	 InfoRegistrosDAO infoRegistrosDAO=null;
	 SistemaDAO sistemaDAO =null;
	
	
	        @Override
		protected void onDestroy() 
	        {
			super.onDestroy();
			 
			// Each DAO is closed and nulled only if it was created, so a DAO this activity never
			// opened is simply skipped.
			if(registrosProcesadosDAO!=null)
			 {
				 registrosProcesadosDAO.closeConexion();
				 registrosProcesadosDAO=null;
			 }
		
			if(registrosProcesadosDAO!=null)
			 {
				 registrosProcesadosDAO.closeConexion();
				 registrosProcesadosDAO=null;
			 }
			
			if(infoRegistrosDAO!=null)
			{
					infoRegistrosDAO.closeConexion();
					infoRegistrosDAO=null;
			}
			if(sistemaDAO!=null)
			{
				sistemaDAO.closeConexion();
				sistemaDAO=null;
			}
			
			usuario=null;
			infoRegistroDto=null;
			
		
		}
        
	
	protected void vibra()
	    {
	         AndroidUtils.vibra(getApplicationContext(), vibrator_serv);  
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estatus_transporte);
		LinearLayout layout=(LinearLayout) findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(layout);
		vibrator_serv = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		
        String titulo=getIntent().getStringExtra("descripcion");
        tipoMov=getIntent().getStringExtra("tiporegistro");
        // For containers only the label changes; the same text field is later sent as both the
        // vehicle and the number.
        if("EC".equals(tipoMov))
        {
        	TextView lbVehiculo=(TextView)findViewById(R.id.lbVehiculo);
			lbVehiculo.setText("Contenedor (Numero Economico)");
		}
        setTitle(titulo);
        TextView txtTitulo=(TextView)findViewById(R.id.lbTituloMovimiento);
        txtTitulo.setText(titulo);
		//SE OBTIENEN LAS COORDENADAS
        gpsTracker = new GPSTracker(this);
		// The position is read once here and not updated later, so a save made much later still
		// carries the coordinates from when the screen opened; a latitude of 19.43 becomes the
		// string "19.43".
		if(gpsTracker.canGetLocation())
		{
			latitude=""+gpsTracker.getLatitude();
			longitude=""+gpsTracker.getLongitude();
		}else
		{
			   gpsTracker.showSettingsAlert();
		}
		
		
		   Spinner spin = (Spinner) findViewById(R.id.comboestatus);
		   spin.setOnItemSelectedListener(this);
		   ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item,estatus);
		   aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		   spin.setAdapter(aa);
		   
		   sistemaDAO= new SistemaDAO(getApplicationContext());
		   url_server=sistemaDAO.getServidor();
		   url_puerto=sistemaDAO.getPuerto();
		   ruta=sistemaDAO.getRuta();
		   empleado=sistemaDAO.getEmpleado();
			 
		   
			// RECIBIR EL USUARIO PARCELADO
		     usuario=getIntent().getExtras().getParcelable("usuario");
		     // Route and employee come from the local system settings, not from the parcel; null
		     // becomes "", and other values are trimmed and upper-cased, so " ab12 " becomes
		     // "AB12".
		     usuario.setRuta(ruta==null ? "" : ruta.toUpperCase().trim());
		     usuario.setEmpleado(empleado==null ? "" : empleado.toUpperCase().trim());
			 
			 iniciaDatosCaptura();
		
		   
		 		
			ImageView salvar_ima=(ImageView) findViewById(R.id.imageViewSalvar);
			salvar_ima.setOnClickListener(this);
			
			ImageView salir_ima=(ImageView) findViewById(R.id.imageViewSalir);
			salir_ima.setOnClickListener(this);
	}
	
	private void iniciaDatosCaptura()
	{
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	 @Override
	 public void onClick(View v) 
	 {
			// Only the two image views registered in onCreate reach here; any other id falls
			// through with no action.
			switch (v.getId()) 
			{
		   case R.id.imageViewSalir:
			    	salir();
			break;
	        case R.id.imageViewSalvar:
	        		enviarInfoServer();
	        	break;
			}
	 }

	@SuppressWarnings("unused")
	public void enviarInfoServer() 
   {
		RequestRestConfiguration request=null;
		EditText txtVehiculo=(EditText)findViewById(R.id.txtIdEconomico);		
		Spinner comboestatus=(Spinner)findViewById(R.id.comboestatus);
		// An empty or whitespace-only vehicle number stops the send with an error message, and no
		// request is built.
		if(txtVehiculo.getText().toString()==null || txtVehiculo.getText().toString().trim().isEmpty())
		{
			AndroidUtils.showMensajeError(getApplicationContext(), "Debe capturar el numero de vehiculo");
			return;
		}			
	if(comboestatus.getSelectedItem().toString()==null || comboestatus.getSelectedItem().toString().trim().isEmpty())
		{
			AndroidUtils.showMensajeError(getApplicationContext(), "Debe seleccionar el estatus del empleado");
			return;
		}		
		
		// The callback treats a response code of "0" as success and shows the server's own message
		// as an error for any other code.
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {
			@Override
			public void processFinish(ResponseRentezo response) 
			{
				if(!"0".equals(response.getCode()))
				{
					AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());
				}else
				{
					AndroidUtils.showMensajeSuccess(getApplicationContext(), "Se actualizo información.");
				}	
			}
		}, this);
		
		
		
		MovimientoDto o_mobile = new MovimientoDto();
		o_mobile.setTipoMovimiento("ESTATUS_TRANSPORTE");
		o_mobile.setLogin(usuario.getLogin());
		o_mobile.setEmpleado(usuario.getEmpleado());
		o_mobile.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
		// The same selected status text fills all three status fields of the DTO.
		o_mobile.setEstatus_vehiculo(comboestatus.getSelectedItem().toString());
		o_mobile.setEstatus_unidad(comboestatus.getSelectedItem().toString());
		o_mobile.setEstatus_contenedor(comboestatus.getSelectedItem().toString());
		o_mobile.setLatitud(latitude);
		o_mobile.setLongitud(longitude);
		// The entered text goes untrimmed into both setVehiculo and setNumeconomico; only the
		// check above trims it.
		o_mobile.setVehiculo(txtVehiculo.getText().toString());
		o_mobile.setTelefono("");
		o_mobile.setNumeconomico(txtVehiculo.getText().toString());
		
		// The base address comes from the stored server and port; the endpoint path appended below
		// is a string resource chosen by tipoMov.
		String url=StringUtils.creaURL(url_server, url_puerto);
		
		if("EC".equals(tipoMov))
        {
			url+=getResources().getString(R.string.url_restful_estatuscontenedor);
        }else
        {
        	url+=getResources().getString(R.string.url_restful_estatusvehiculo);
        }
		
		
		
		request=new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(o_mobile);
		// No result is returned here; the outcome is reported only through processFinish above.
		invokeRest.execute(request);
		
	}	
	private void salir() {
		
		finish();
	}

}
