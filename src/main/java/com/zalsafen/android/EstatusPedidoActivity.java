/*
 * Collects a batch of order ids and sends them in one request with a chosen status. Ids arrive
 * either through the Enter key or through text that contains a newline, carriage return or space,
 * as a scanner might insert. Each one is appended to arr_pedidos, which drives the list view and
 * counter. Save validates the batch and status, posts a MovimientoDto via RestInvokeBO, and
 * empties the list only on a success code. The trash icon asks whether to discard, keep or send
 * the batch. GPS, server settings and user setup follow the same onCreate sequence as the courier
 * status screen.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import java.util.ArrayList;
import java.util.List;

public class EstatusPedidoActivity extends Activity
 implements AdapterView.OnItemSelectedListener, View.OnClickListener{
	/**
	 * Spinner choices; the selected text is sent as the order status for every id in the batch.
	 */
	String[] estatus = { "REPROGRAMADO", "DEVOLUCION" };
	
	/**
	 * Sampled once in onCreate; null when no location is available.
	 */
	String latitude = null;
	String longitude = null;
	
	
	
	String url_server    = "";
	String url           = "";
	String url_puerto    = "";
	String ruta          = "";
	String empleado      = "";
	
	String cveClaveSelected=""; 
	String guiaSelectedToDelete="";
	String tipoRegistro="01";
	String imagenBase64 = null;
	
	Usuario usuario               = new Usuario();
	InfoRegistroDto infoRegistroDto=new InfoRegistroDto();
	
	
	GPSTracker gpsTracker = null;
	Vibrator vibrator_serv=null;
	
	RegistrosProcesadosDAO registrosProcesadosDAO=null;
	InfoRegistrosDAO infoRegistrosDAO=null;
	SistemaDAO sistemaDAO=null;
	
	/**
	 * Ids in capture order. Each capture is appended as given, with no check for repeats or blank
	 * text. The list lives only in memory and is emptied by limpiarListaPedidosCapturados.
	 */
	List<String> arr_pedidos = new ArrayList<>();
	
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

	
	private void iniciaDatosCaptura()
	{

		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estatus_pedido);
		
		 LinearLayout layout=(LinearLayout)findViewById(R.id.linearLayoutLogo);
		 Constantes.setLogoLayout(layout);
		
		vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		String titulo=getIntent().getStringExtra("descripcion");
		setTitle(titulo);
		TextView txtTitulo=(TextView)findViewById(R.id.lbTituloMovimiento);
		txtTitulo.setText(titulo);
		
		gpsTracker = new GPSTracker(EstatusPedidoActivity.this);
		
  		if(gpsTracker.canGetLocation()){
			 latitude   = gpsTracker.getLatitude()+"";
  			 longitude  = gpsTracker.getLongitude()+"";
  		}else{
  			gpsTracker.showSettingsAlert();
  		}
		
		      
		      sistemaDAO=new SistemaDAO(getApplicationContext());
		      url_server=sistemaDAO.getServidor();
		      url_puerto=sistemaDAO.getPuerto();
		      ruta=sistemaDAO.getRuta();
		      empleado=sistemaDAO.getEmpleado();
		      
		      // The Intent must supply a Parcelable "usuario" extra; its route and employee are
		      // replaced by the stored, upper-cased values.
		      usuario = getIntent().getExtras().getParcelable("usuario");
		      usuario.setRuta(ruta==null?"":ruta.toUpperCase().trim());
		      usuario.setEmpleado(empleado==null?"":empleado.toUpperCase().trim());
		      
		      iniciaDatosCaptura();
		      
		      
		      ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
		      salvar_ima.setOnClickListener(this);
		      
		      ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
		      salir_ima.setOnClickListener(this);
		      
		      ImageView imageTrash = (ImageView) findViewById(R.id.imageTrash);
		      imageTrash.setOnClickListener(this);
		      
		      
		      final EditText txtIdPedido = (EditText) findViewById(R.id.txtIdPedido);
		      
				// Enter on key-down adds the field's raw text, then clears the field. Returning
				// true consumes the key so no newline is inserted into the field.
				txtIdPedido.setOnKeyListener(new View.OnKeyListener() {
				    @Override
				    public boolean onKey(View v, int keyCode, KeyEvent event) {
				        // If the event is a key-down event on the "enter" button
				        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				          // Perform action on key press
				        	 EditText txtIdPedido = (EditText) findViewById(R.id.txtIdPedido);
				        	 addPedidoArray(txtIdPedido.getText().toString());
				          return true;
				        }
				        return false;
				    }
				});
				

            	// Covers input that arrives as text instead of key events. When the first inserted
            	// character is a newline, carriage return or space, the whole field text at that
            	// moment is added without the separators, once the change is done.
            	txtIdPedido.addTextChangedListener(new TextWatcher() {
            		// Set in onTextChanged and consumed in afterTextChanged, so the add happens
            		// only after the edit is complete.
            		boolean limpia = false;
        			@Override
        			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        			}

        			@Override
        			public void onTextChanged(CharSequence s, int start, int before, int count) {
        				// count > 0 means characters were inserted; only the first inserted one,
        				// at index start, is tested. E.g. field "123" receiving "\n" gives s =
        				// "123\n" and start = 3, so the flag is set.
        				if( count > 0 &&  (s.charAt(start) == '\n' || s.charAt(start) == '\r' || s.charAt(start) == ' ')){
        					limpia = true;
        				}
        			}

        			@Override
        			public void afterTextChanged(Editable s) {
        				if( limpia){
        					// Reset before adding, because addPedidoArray clears the field and
        					// that triggers this watcher again. The clearing change inserts
        					// nothing (count 0), so no second id is added.
        					limpia = false;
        					// trim removes the separator, e.g. "123\n" becomes "123".
        					addPedidoArray(s.toString().trim());
        				}
       			}

        		});
            	 
		      
		      
		      
		      Spinner spin = (Spinner) findViewById(R.id.comboestatus);
		      spin.setOnItemSelectedListener(this);
		      
		      //Creating the ArrayAdapter instance having the status list
		      ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item,estatus);
		      aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		      //Setting the ArrayAdapter data on the Spinner
		      spin.setAdapter(aa);
	}
	
	/**
	 * Appends, refreshes the display, then clears and refocuses the field so the next id can be
	 * entered right away.
	 */
	private void addPedidoArray(String pedido){
		final EditText txtIdPedido = (EditText) findViewById(R.id.txtIdPedido);
		   arr_pedidos.add(pedido);
	       setContador();
	       txtIdPedido.getText().clear();
	       txtIdPedido.requestFocus();
	}
	
	/**
	 * Rebuilds the whole display from the list: one id per line plus a count, e.g. three ids show
	 * "Capturados: 3".
	 */
	private void setContador(){
		String pedidos = StringUtils.convertArrayListToString(arr_pedidos, "\n");
		TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
		lbCantidad.setText("Capturados: "+arr_pedidos.size());
		
		TextView txtPedido = (TextView) findViewById(R.id.txtPedido);
		txtPedido.setText(pedidos);
		
		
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
		case R.id.imageTrash:
			limiparPedidosConfirm();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * With an empty list the trash icon does nothing. Otherwise OK discards the batch, NO keeps
	 * it, and Enviar sends it, which clears it only if the server reports success.
	 */
	private void limiparPedidosConfirm(){
		
		if(arr_pedidos.size()> 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Limpiar");
			builder.setMessage("¿Desea eliminar los pedidos capturados sin ser enviados? (Seleccione Enviar si desea que los datos sean transmitidos)");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	limpiarListaPedidosCapturados();
			        dialog.cancel();
			    }
			});
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			  
			        dialog.cancel();
			    }
			});
			
			builder.setNeutralButton("Enviar", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	enviarInfoServer();
			        dialog.cancel();
			    }
			});
			
			AlertDialog diag = builder.create();
			diag.show();
		}
	}
	
	public void limpiarListaPedidosCapturados(){
		arr_pedidos.clear();
		setContador();
	}
	
	/**
	 * An empty batch is rejected before the status is looked at.
	 */
	public void enviarInfoServer(){
		if(arr_pedidos.size() <= 0){
			AndroidUtils.showMensajeError(getApplicationContext(), "Debe capturar los pedidos a procesar.");
		}else{
		
  		
  		Spinner comboestatus = (Spinner) findViewById(R.id.comboestatus);
  		
   		if (comboestatus.getSelectedItem().toString() == null || comboestatus.getSelectedItem().toString().trim().isEmpty()){
			AndroidUtils.showMensajeError(getApplicationContext(), "Debe seleccionar el estatus para el pedido");
		}else{
		
		// On code "0" the batch is cleared; on any other code the list is kept so the same ids can
		// be sent again.
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {
			@Override
			public void processFinish(ResponseRentezo response){
				if(!"0".equals(response.getCode())){
					AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());
				}else{
					AndroidUtils.showMensajeSuccess(getApplicationContext(), "Se actualizo la orden de forma correcta.");
					limpiarListaPedidosCapturados();
				}
		     }
}, this);
		
		
		MovimientoDto o_mobile = new MovimientoDto();
		o_mobile.setLogin(usuario.getLogin());
		o_mobile.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
		o_mobile.setEstatus(comboestatus.getSelectedItem().toString());
		o_mobile.setLatitud(latitude);
		o_mobile.setLongitud(longitude);
		// All ids travel in one field, joined by the one-argument convertArrayListToString.
		o_mobile.setPedido(StringUtils.convertArrayListToString(arr_pedidos));
		o_mobile.setEstatus(comboestatus.getSelectedItem().toString());
		// Address is the server-and-port base followed by the url_restful_estatuspedido string
		// resource.
		String url  = StringUtils.creaURL(url_server, url_puerto);
		url        += getResources().getString(R.string.url_restful_estatuspedido);
		
		RequestRestConfiguration request =new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(o_mobile);
		
		invokeRest.execute(request);
		}
		}
	}// end methos enviarInfoServer
	
	
	/**
	 * Any ids still in the list are lost when the screen finishes, since they are held only in
	 * memory.
	 */
	private void salir(){
		finish();
	}

}
