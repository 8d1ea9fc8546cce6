/*
 * Screen that records one delivery. onCreate reads the title, the record type and the user from
 * the starting Intent, fills in the user's route and employee from local settings, and takes one
 * GPS reading. The save button validates the two text fields, builds a MovimientoTransmision, and
 * stores it through TransmiteBO and then RegistrosProcesadosDAO. The three DAOs are opened in
 * onCreate and closed in onDestroy.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsafen.bo.TransmiteBO;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.EntregasDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.MovimientoTransmision;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.Fechas;
import com.zalsafen.utils.StringUtils;

/**
 * Registra la entrega de una guia y quien la recibe. La entrega se guarda en la tabla Entregas
 * (TransmiteBO.procesaEntrega) y como registro procesado con tipo de mensaje ENTREGA, que la
 * sincronizacion de Configuracion envia a url_restful_entrega.
 */
public class EntregasActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Coordinates as text, taken once in onCreate. They stay null when no provider is enabled, and
	 * they are "0.0" when a provider is on but has no fix yet.
	 */
	String latitude = null;
	String longitude = null;
	
	/**
	 * Record type from the "tiporegistro" extra; it becomes the delivery's tipoMovimiento and the
	 * counter key.
	 */
	String tipoRegistro = "";
	Usuario usuario = null;
	
	GPSTracker gpsTracker = null;
	
	EntregasDAO entregasDAO = null;
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	SistemaDAO sistemaDAO = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover an onCreate that stopped before opening a DAO; clearing each field
		// drops the closed connection.
		if (entregasDAO != null) {entregasDAO.closeConexion(); entregasDAO = null;}
		if (registrosProcesadosDAO != null) {registrosProcesadosDAO.closeConexion(); registrosProcesadosDAO = null;}
		if (sistemaDAO != null) {sistemaDAO.closeConexion(); sistemaDAO = null;}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entregas);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(layout);
		
		String titulo = getIntent().getStringExtra("descripcion");
		setTitle(titulo);
		TextView txtTitulo = (TextView) findViewById(R.id.lbTituloMovimiento);
		txtTitulo.setText(titulo);
		
		tipoRegistro = getIntent().getStringExtra("tiporegistro");
		// usuario must be in the extras as a Parcelable; its ruta and empleado are overwritten
		// just below.
		usuario = getIntent().getExtras().getParcelable("usuario");
		
		entregasDAO = new EntregasDAO(getApplicationContext());
		registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
		sistemaDAO = new SistemaDAO(getApplicationContext());
		
		// Ruta y empleado de la configuracion local, como en las demas capturas.
		String ruta = sistemaDAO.getRuta();
		String empleado = sistemaDAO.getEmpleado();
		// A missing value becomes an empty string; any other value is upper-cased and trimmed, so
		// " r12 " becomes "R12".
		usuario.setRuta(ruta == null ? "" : ruta.toUpperCase().trim());
		usuario.setEmpleado(empleado == null ? "" : empleado.toUpperCase().trim());
		
		gpsTracker = new GPSTracker(EntregasActivity.this);
		// Read only here, so a fix that arrives later is not used by salvar().
		if (gpsTracker.canGetLocation()) {
			latitude = gpsTracker.getLatitude() + "";
			longitude = gpsTracker.getLongitude() + "";
		} else {
			gpsTracker.showSettingsAlert();
		}
		
		ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
		salvar_ima.setOnClickListener(this);
		
		ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
		salir_ima.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewSalvar:
			salvar();
			break;
		case R.id.imageViewSalir:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Guia y quien recibe son requeridos. La entrega queda pendiente de transmitir (istransmitido=0)
	 * y la pantalla regresa RESULT_OK para que el menu actualice su contador.
	 */
	private void salvar() {
		EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);
		EditText txtQuienRecibe = (EditText) findViewById(R.id.txtQuienRecibeDes);
		String guia = StringUtils.convertToUpperCase(txtGuia.getText().toString().trim());
		String quienRecibe = StringUtils.convertToUpperCase(txtQuienRecibe.getText().toString().trim());
		
		// guia is checked first, so only one error shows at a time even when both fields are
		// empty.
		if (guia.isEmpty()) {
			AndroidUtils.showMensajeError(getApplicationContext(), getString(R.string.msgErrorGuia));
		} else if (quienRecibe.isEmpty()) {
			AndroidUtils.showMensajeError(getApplicationContext(), getString(R.string.msgErrorQuienRecibe));
		} else {
			MovimientoTransmision entrega = new MovimientoTransmision();
			entrega.setTipoMensaje(Constantes.MOV_TIPO_ENTREGA);
			entrega.setTipoMovimiento(tipoRegistro);
			entrega.setIdguia(guia);
			entrega.setNomRecibe(quienRecibe);
			entrega.setLogin(usuario.getLogin());
			entrega.setEmpleado(usuario.getEmpleado());
			entrega.setRuta(usuario.getRuta());
			// Plaza and origin both take the user's plaza.
			entrega.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
			entrega.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
			// The timestamp is taken at save time, not when the screen opened.
			entrega.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
			entrega.setLatitud(latitude);
			entrega.setLongitud(longitude);
			
			try {
				// If this throws, the method returns before the processed-record insert and the
				// counter update, so a failed delivery leaves no entry in either.
				new TransmiteBO().procesaEntrega(entrega, null, entregasDAO, 0);
			} catch (Exception e) {
				AndroidUtils.showMensajeError(getApplicationContext(), "Error al guardar la entrega " + e.getMessage());
				return;
			}
			// Runs only after procesaEntrega succeeded.
			registrosProcesadosDAO.insert(usuario, entrega);
			
			Constantes.setMap_contadores(tipoRegistro, 1);
			AndroidUtils.showMensajeSuccess(getApplicationContext(), "Entrega registrada, se enviará al sincronizar.");
			// The starting Intent is handed back, so the caller receives its own extras along with
			// the result.
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
	
}
