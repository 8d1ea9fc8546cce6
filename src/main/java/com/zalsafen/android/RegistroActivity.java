/*
 * Runs the registration screen: it shows the server and port stored through SistemaDAO, and on the
 * register button it saves them, checks the entered login, password and server, and posts the
 * credentials through RestInvokeBO. A reply with code "0" is stored locally as the user, options,
 * claves and registros, and any other code shows an error. The DAOs are opened in onCreate and the
 * three connection-holding ones are closed and nulled in onDestroy, which the asynchronous reply
 * checks before writing. loginStatus and AsyncLogin build a login request to the update service
 * path from the same fields, blocking in loginStatus and in the background in AsyncLogin.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.bo.TransmiteBO;
import com.zalsafen.conexion.Httppostaux;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.OpcionesDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.db.UsuariosDAO;
import com.zalsafen.dto.AsyncResponse;
import com.zalsafen.dto.RequestRestConfiguration;
import com.zalsafen.dto.RequestUsuarioDTO;
import com.zalsafen.dto.ResponseRentezo;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Shared with AsyncLogin: it is created in onPreExecute, its context is used in doInBackground
	 * and onPostExecute, and it is dismissed in onPostExecute.
	 */
	private ProgressDialog pDialog;
	EditText user_edit, pass_edit, url_server, puerto;
	TextView registrar;
	Button blogin;
	boolean result_back;
	Usuario usuario = null;
	String user = null, pass = null;
	String IP_Server ="192.168.201.247:8040";
	/**
	 * Loaded from SistemaDAO in onCreate and overwritten with the current field text each time
	 * loginStatus runs.
	 */
	String url_servidor ="", url_puerto="";
	/**
	 * All DAOs use the application context; onDestroy nulls sistemaDAO, infoRegistrosDAO and
	 * excepcionesDAO after closing them, which the registration callback tests.
	 */
	SistemaDAO sistemaDAO = null;
	UsuariosDAO usuariosDAO = null;
	OpcionesDAO opcionesDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	ExcepcionDAO excepcionesDAO = null;
	/**
	 * Single HTTP helper reused by every loginStatus call.
	 */
	Httppostaux post = new Httppostaux();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling after closing lets a reply that arrives after destruction see that these
		// connections are gone.
		if(sistemaDAO !=null)
		{
			sistemaDAO.closeConexion();
			sistemaDAO = null;
		}
		if(infoRegistrosDAO !=null)
		{
			infoRegistrosDAO.closeConexion();
			infoRegistrosDAO = null;
		}
		if(excepcionesDAO !=null)
		{
			excepcionesDAO.closeConexion();
			excepcionesDAO = null;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registro);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(layout);
		Constantes.setTextColorHeaderText((TextView) findViewById(R.id.textViewVersionHeader), getResources().getString(R.string.versionSoftware));	
		user_edit = (EditText) findViewById(R.id.txt_login);
		pass_edit =(EditText) findViewById(R.id.txt_password);
		url_server = (EditText)findViewById(R.id.txt_servidor);
		puerto = (EditText)findViewById(R.id.txt_puerto);
		// -- crea base con datos de configuracion
		sistemaDAO = new SistemaDAO(getApplicationContext());
		usuariosDAO = new UsuariosDAO(getApplicationContext());
		opcionesDAO = new OpcionesDAO(getApplicationContext());
		excepcionesDAO = new ExcepcionDAO(getApplicationContext());
		infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
		// The stored values seed both the fields and the edit texts, so the form opens with the
		// last saved server and port.
		url_servidor = sistemaDAO.getServidor();
		url_puerto = sistemaDAO.getPuerto();
		url_server.setText(sistemaDAO.getServidor());
		puerto.setText(sistemaDAO.getPuerto());
		
		
		
		// Both buttons share onClick, which dispatches on the view id.
		ImageButton bt_salir = (ImageButton)findViewById(R.id.btnSalir);
        bt_salir.setOnClickListener(this);
        ImageButton bt_registro = (ImageButton)findViewById(R.id.btnRegister);
        bt_registro.setOnClickListener(this);
        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registrosistema, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemSalir:
             finish();
             break;
        default:
            break;
    }
      
    // Returns true for every item, known or not, so the selection is always reported as handled.
    return true;
	}
	

	/**
	 * Vibrates for 5000 ms, then shows a short toast; onClick pairs it with msgError, so each
	 * validation failure gives vibration, toast and dialog.
	 */
	public void err_Login(String msgerror){
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
 		vibrator.vibrate(5000);
 		Toast.makeText(getApplicationContext(),msgerror, Toast.LENGTH_SHORT).show();
	}
    
	/**
	 * The dialog is not cancelable, so it closes only through its "Aceptar" button.
	 */
	private void msgError(String msgerror){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msgerror)
 	           .setTitle("Error")
	           .setCancelable(false)
 	           .setNeutralButton("Aceptar",
 	        		   new DialogInterface.OnClickListener() {
 	        	           @Override
 	        	           public void onClick(DialogInterface dialog, int id) {
 	        	        	   dialog.cancel();
 	        	           }
 	           });
		AlertDialog alert = builder.create();
		alert.show();
	}		
	
	
	/**
	 * Posts "usuario" and "password" to server + ":" + port + the update path. Returns false when
	 * the response is null, empty or malformed, or when logstatus is 0.
	 */
	public boolean loginStatus(String username, String password)
	{
		String URL_connect;
		// Reads the live field text rather than the saved configuration, so unsaved edits are
		// used.
		url_servidor = ((EditText)findViewById(R.id.txt_servidor)).getText().toString();
		url_puerto = ((EditText)findViewById(R.id.txt_puerto)).getText().toString();
		// Joins the raw texts directly instead of using StringUtils.creaURL: server "host" and
		// port "8080" give "host:8080" followed by the update path.
		URL_connect = url_servidor + ":" + url_puerto +  getResources().getString(R.string.url_pgn_ServicioUpdate) ;

		ArrayList<NameValuePair> postparameters2send= new ArrayList<NameValuePair>();
		
		postparameters2send.add(new BasicNameValuePair("usuario",username));
		postparameters2send.add(new BasicNameValuePair("password",password));

		JSONArray jdata =post.getServerData(postparameters2send, URL_connect);
		// Blocks the calling thread for 950 ms after every reply, whatever it contains.
		SystemClock.sleep(950);
        
		if (jdata!=null && jdata.length() > 0){

			JSONObject json_data;
			try {
				// Only the first array element is read; logstatus 0 rejects and any other value
				// accepts.
				json_data = jdata.getJSONObject(0);
				int logstatus=json_data.getInt("logstatus");
				Log.e("loginstatus", "logstatus= "+logstatus);
				if(logstatus==0)
				{ 
					Log.e("loginstatus ", "invalido");
					return false;
				}
				else{
					// Uses a new UsuariosDAO rather than the activity's; a missing key below
					// throws JSONException after the usuario field has already been replaced.
					UsuariosDAO usuarioDao = new UsuariosDAO(getApplicationContext());
					usuario = new Usuario();
					usuario.setLogin(username);
					usuario.setPassword(password);
					usuario.setNombre(json_data.getString("nombre") );
					usuario.setEmpresa(json_data.getString("empresa"));
					usuario.setEntidad(json_data.getInt("entidad"));
					usuario.setOrganizacion(json_data.getInt("organizacion"));
					usuario.setCtracopi(json_data.getString("ctracopi"));
					usuario.setBodega(json_data.getString("bodega"));
				    usuarioDao.insert(usuario);
	                
					Log.e("loginstatus ", "valido");
					return true;
				}
			} catch (JSONException e) {
				
				// A JSONException falls through to the final return false.
				e.printStackTrace();
			}
		}
		else{ //json obtained is invalidad
			Log.e("JSON  ", "ERROR");
			return false;
		}
		return false;

		
	}    
    
        
        
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.btnRegister:
	        	
	        	//-- setea al modelo datos servidor preregistro
	        	sistemaDAO.update(url_server.getText().toString(), puerto.getText().toString(), "", "");
	        	user = user_edit.getText().toString();
				pass = pass_edit.getText().toString();
				// Only an exactly empty string is rejected; a login of spaces passes.
				if(user.equals(""))
				{
					err_Login(getResources().getString(R.string.msgErrorLogin));
					msgError(getResources().getString(R.string.msgErrorLogin));
					return;
				}
				if(pass.equals(""))
				{
					err_Login(getResources().getString(R.string.msgErrorPassword));
					msgError(getResources().getString(R.string.msgErrorPassword));
					return;
				}
				
	        	EditText editTextServer = (EditText)findViewById(R.id.txt_servidor);
				String _url_servidor = editTextServer.getText().toString();
				String _url_puerto = ((EditText)findViewById(R.id.txt_puerto)).getText().toString();
				// The URL is built before the check, and only the server text is tested, so an
				// empty port is not rejected here.
				String server = StringUtils.creaURL(_url_servidor, _url_puerto);
				if(_url_servidor.isEmpty()){
					err_Login("Indique el servidor");
		        	msgError("Indique el servidor");
		        	return;
				}
				RequestUsuarioDTO o_usuario = new RequestUsuarioDTO();
	
				// The request always goes with an empty client and the login and password as
				// typed.
				o_usuario.setCliente("");
				o_usuario.setLogin(user);
				o_usuario.setPassword(pass);
				

				// Target is the built server URL, then the configuration path, then "/acceso".
				String url = server + getResources().getString(R.string.url_configura_android)+"/acceso";
				
		        // Passing this activity makes RestInvokeBO show a progress dialog for the post;
		        // processFinish runs on the main thread once it ends.
		        RestInvokeBO invokeRest = new RestInvokeBO(
	        		new AsyncResponse() {
	        	        
	        			 @Override
	        	        public void processFinish(ResponseRentezo response) {
	        				 
		        	        	// Only code "0" is success; HTTP status codes and "-1" set by
		        	        	// RestInvokeBO for failures all take the error branch.
		        	        	if("0".equals(response.getCode()))
		        				{
		        	        		TransmiteBO transmite = new TransmiteBO();
		        	        		// The stored password is trimmed and uppercased, unlike the
		        	        		// one sent in the request, e.g. " abc " is stored as "ABC".
		        	        		response.getUsuario().setPassword(pass.trim().toUpperCase());
		        	        		transmite.insertPreRegistro(response, usuariosDAO, opcionesDAO);
		        	        		// onDestroy closes and nulls these two; a reply after it stores through
		        	        		// connections of its own.
		        	        		ExcepcionDAO claves = (excepcionesDAO!=null) ? excepcionesDAO : new ExcepcionDAO(getApplicationContext());
		        	        		InfoRegistrosDAO registros = (infoRegistrosDAO!=null) ? infoRegistrosDAO : new InfoRegistrosDAO(getApplicationContext());
		        	        		claves.insert(response.getClaves());
		        	        		registros.insert(response.getRegistros());
		        	        		// Closes only the connections opened in this callback and
		        	        		// leaves the activity's own ones to onDestroy.
		        	        		if(claves!=excepcionesDAO) claves.closeConexion();
		        	        		if(registros!=infoRegistrosDAO) registros.closeConexion();
		        	        	
		        	        		AndroidUtils.showMensajeSuccess(getApplicationContext(),
										"Usuario fue registrado de forma correcta, entre con datos de usuario y password proporcionados");
		        				}
		        				else
		        				{
		        	        		AndroidUtils.showMensajeError(getApplicationContext(),
										"Usuario o password invalidos");
									
		        				}
       	        } //process finish
	        	}
				,this );//RestInvokeBO

	             RequestRestConfiguration request = new RequestRestConfiguration();
	             request.setUrl(url);
	             request.setObject(o_usuario);
	             // Returns at once; the reply is handled later in processFinish.
	             invokeRest.execute(request);	
	             
				break;
	        case R.id.btnSalir:
	        	finish();
	        	break; 
		}
		
	}
	
	/**
	 * Expects params in the order login, password, server, port, builds the URL with creaURL plus
	 * the update path, and reports the TransmiteBO result as a string.
	 */
	class AsyncLogin extends AsyncTask<String, String, String>
    {
		
        String user, pass; 
       
        @Override
		protected void onPreExecute() {
            pDialog = new ProgressDialog(RegistroActivity.this);
            pDialog.setMessage("Autenticando....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
		protected String doInBackground(String... params) {
                  
            // Replaces the activity's usuario field from the background thread.
            usuario = new Usuario();
             
            String _url_servidor = params[2];
            String _url_puerto = params[3];
            String server = StringUtils.creaURL(_url_servidor, _url_puerto);
            String _url = server + getResources().getString(R.string.url_pgn_ServicioUpdate);
            
            usuario.setLogin(params[0]);
            usuario.setPassword(params[1]);
            
            TransmiteBO transmite = new TransmiteBO();
            // Concatenation with "" turns the result into text so onPostExecute can compare it
            // with "true".
            return ""+transmite.preRegistro(pDialog.getContext(), _url, usuario, Constantes.REQUEST_PREREGISTRO, usuariosDAO );
        }
     
        @Override
		protected void onPostExecute(String result) {
            pDialog.dismiss();
           
            Log.e("onPostExecute=",""+result);
         
            // Anything other than exactly "true" counts as failure.
            if (result.equals("true"))
            {
            	Toast.makeText(pDialog.getContext(), "Usuario fue registrado de forma correcta, entre con datos de usuario y password proporcionados",
        	    Toast.LENGTH_LONG).show();
            } 
            else 
            {
            	Toast.makeText(getApplicationContext(), "Usuario o password invalidos",
            	Toast.LENGTH_LONG).show();
            }
        }  
}//AsyncLogin



}
