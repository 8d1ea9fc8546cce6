/*
 * Login screen: onCreate reports the GPS position (or asks to enable location), draws the header,
 * opens the local DAOs, seeds a default server on first run and wires the two buttons. The login
 * button runs acceso, which validates the fields and checks the user against the local
 * UsuariosDAO; a match opens MenuInicialActivity with the Usuario as an extra. A second path,
 * AsyncLogin plus loginStatus, posts the credentials to URL_connect off the UI thread and opens
 * the dashboard when the server answers with a positive logstatus. Configuration goes to
 * RegistroActivity from either the button or the options menu.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.conexion.Httppostaux;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.db.UsuariosDAO;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class LoginActivity extends Activity implements View.OnClickListener {

	EditText user_edit, pass_edit;
	Button blogin;
	TextView registrar;
	boolean result_back;
	/**
	 * Created and dismissed by AsyncLogin; held on the activity so onPreExecute and onPostExecute
	 * share one dialog.
	 */
	private ProgressDialog pDialog;
	/**
	 * Filled by acceso from the text fields; the user value is trimmed, the password is kept as
	 * typed.
	 */
	String user=null, pass =null;
	String IP_Server = "192.168.201.56:8040";
	/**
	 * Built once at construction from IP_Server, so changing IP_Server later does not change this
	 * URL.
	 */
	String URL_connect="http://"+IP_Server+"/ws-interchange/loginAndroid.jsp";
	
	Httppostaux post = null;
	SistemaDAO sistemaDAO = null;
	UsuariosDAO usuarioDao = null;
	GPSTracker gpsTracker=null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 if( sistemaDAO!=null )
		 {
			 sistemaDAO.closeConexion();
			 sistemaDAO=null;
		 }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Location is read once at start-up; without a fix the tracker shows its settings prompt
		// instead of the coordinates toast.
		gpsTracker = new GPSTracker(this);
		if (gpsTracker.canGetLocation())
		{
			AndroidUtils.showMensajeSuccess(getApplicationContext(),"Geolocalización - \nLat: " + gpsTracker.getLatitude()+ "\nLong: "+ gpsTracker.getLongitude());
		} else {
			gpsTracker.showSettingsAlert();
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout( layout );
		TextView versionTxt = (TextView) findViewById(R.id.textViewVersionHeader);
		String version = getResources().getString(R.string.versionSoftware);
		Constantes.setTextColorHeaderText( versionTxt , version );
		TextView tipoFuncionalidad = (TextView) findViewById(R.id.textTipoFuncinalidad);
		tipoFuncionalidad.setText( AndroidUtils.tipoFuncionalidad() );

		// Both DAOs use the application context so they do not keep this activity alive.
		sistemaDAO = new SistemaDAO(getApplicationContext());
		usuarioDao = new UsuariosDAO(getApplicationContext());
		
		post = new Httppostaux();

		user_edit = (EditText) findViewById(R.id.txtlogin);
		pass_edit = (EditText) findViewById(R.id.txtpassword);
		// Stores the default server on first run
		if( sistemaDAO.getServidor()==null )
			sistemaDAO.insert(getResources().getString(R.string.url_server),getResources().getString(R.string.url_puerto) );
		
		Button btn_configura = (Button) findViewById(R.id.btnConfigurar);
		btn_configura.setOnClickListener(this);
	
		Button btn_acceso = (Button) findViewById(R.id.btnLogin);
		btn_acceso.setOnClickListener(this);
	}
	
	/**
	 * Empty user is checked before empty password, so only one error toast shows at a time; e.g. a
	 * blank user and a blank password report only the user error.
	 */
	private void acceso() {
		user = user_edit.getText().toString();
		if( user!=null )
			user=user.trim();
		pass = pass_edit.getText().toString();

		if(user.equals(""))
			AndroidUtils.showMensajeError(getApplicationContext(), getResources().getString(R.string.msgErrorLogin));
		else if(pass.equals("")) {
			AndroidUtils.showMensajeError(getApplicationContext(), getResources().getString(R.string.msgErrorPassword));	
		}else {
			AndroidUtils.showMensajeInfo(getApplicationContext(), "Verificando datos espere ...");
			// The lookup is synchronous on the UI thread; a null result means no local user
			// matched the normalised credentials.
			Usuario usuario = getUsuario(user, pass);
			if( usuario==null )
			{
				AndroidUtils.showMensajeError(getApplicationContext(), getResources().getString(R.string.msgErrorResponseInvalidUser));
			}
			else
			{	
				Intent intent = new Intent(getApplicationContext(),MenuInicialActivity.class);
				// The Usuario is passed as an Intent extra, so it must be serialisable for the
				// Intent.
				intent.putExtra("usuario", usuario);
				startActivity(intent);				
			}
			
		}
	}
	
	private void configurar() {
		Intent intent = new Intent(getApplicationContext(),RegistroActivity.class);
		startActivity(intent);
	}
	
	private Usuario getUsuario(String user, String pwd) {
		// Both values are trimmed and lower-cased before the lookup, e.g. " ADMIN " becomes
		// "admin"; null becomes an empty string.
		String u = user!=null?user.trim().toLowerCase():"";
		String p = pwd!=null?pwd.trim().toLowerCase():"";
		return usuarioDao.getDatosUsuario(u, p);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item is handled; any other id shows an error toast and still reports
		// the event as consumed.
		switch (item.getItemId()) {
		case R.id.action_settings:
			configurar();
			break;
		default:
			AndroidUtils.showMensajeError(getApplicationContext(), "Opcion de menu invalida");
		}
		return true;
	}
	
	private void msgError(String msgerror) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msgerror)
		.setTitle("Error")
		.setCancelable(false)
		.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {	
						 dialog.cancel();
					}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Posts usuario and password as form fields and reads logstatus from the first JSON object of
	 * the reply. logstatus starts at -1, so a null or empty reply or a JSONException leaves the
	 * result false; only a value above zero, e.g. 1, counts as valid. It blocks on the network and
	 * then sleeps 950 ms, so it must run off the UI thread, as AsyncLogin does.
	 */
	public boolean loginStatus(String username, String password) {

		boolean loginstatus = false;
		int logstatus = -1;

		ArrayList<NameValuePair> postparameters2send = new ArrayList<NameValuePair>();
		postparameters2send.add(new BasicNameValuePair("usuario", username));
		postparameters2send.add(new BasicNameValuePair("password", password));

		JSONArray jdata = post.getServerData(postparameters2send, URL_connect);
		SystemClock.sleep(950);
		if (jdata != null && jdata.length() > 0) {
			try {
				logstatus = jdata.getJSONObject(0).getInt("logstatus");
				Log.e("loginstatus","logstatus= " + logstatus);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (logstatus <= 0) {
				Log.e("loginstatus ", "invalido");
			} else {
				Log.e("loginstatus ", "valido");
				loginstatus = true;
			}

		} else {
			Log.e("JSON  ", "ERROR");

		}
		return loginstatus;
	}
	

	/**
	 * params[0] must be the user and params[1] the password. These fields shadow the activity's
	 * user and pass, and onPostExecute reads the task's own user, the one set in doInBackground.
	 */
	class AsyncLogin extends AsyncTask<String, String, String> {
		String user, pass;
		protected void onPreExecute() {
			// Runs on the UI thread before the background work; not cancellable, so the user
			// cannot interact until onPostExecute dismisses it.
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Autenticando....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Maps the boolean from loginStatus to "ok" or "err" so onPostExecute can branch on a
		 * string.
		 */
		protected String doInBackground(String... params) {
			user = params[0];
			pass = params[1];
			if (loginStatus(user, pass) == true)
				return "ok";
			else
				return "err";

		
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.e("onPostExecute=",""+result);
			if (result.equals("ok")) {
				Intent intent = new Intent(LoginActivity.this,AndroidDashboardDesignActivity.class);
				intent.putExtra("user",user);
				startActivity(intent);
			} else {
				AndroidUtils.errorMessage("Usuario o password invalidos", getApplicationContext());
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btnLogin:
				acceso();
				break;
			case R.id.btnConfigurar:
				configurar();
				break;
			default:
				break;
		}
		
	}
	
	
}
