/*
 * Lets the user edit and save the server address, port, route and employee held by SistemaDAO,
 * test the connection, download records and exceptions, send pending movements and photo/signature
 * records, purge local data and list guides not yet sent. The DAOs are opened in onCreate and
 * closed in onDestroy. Each server reply arrives in an AsyncResponse callback, which checks that
 * its DAO is still non-null before writing, so a reply that lands after the screen closes changes
 * nothing. Every network action builds its base address from the url_server and url_puerto fields
 * with StringUtils.creaURL. sincronizar runs its steps in this order: download, then movements,
 * then photos.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.db.EntregasDAO;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.db.UsuariosDAO;
import com.zalsafen.dto.AsyncResponse;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.MovimientoTransmision;
import com.zalsafen.dto.RequestRestConfiguration;
import com.zalsafen.dto.RequestUsuarioDTO;
import com.zalsafen.dto.ResponseRentezo;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves all six image buttons registered in onCreate, and onOptionsItemSelected maps
 * the menu items onto the same private actions.
 */
public class ConfiguracionActivity extends Activity implements View.OnClickListener {
	private ProgressDialog pDialog;
	/**
	 * Each DAO field is null until onCreate and is set back to null in onDestroy. Callbacks test
	 * for null, so a late reply after destruction makes no database write.
	 */
	RegistrosProcesadosDAO registrosProcesadosDAO = null;
	SistemaDAO sistemaDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	ExcepcionDAO excepcionesDAO = null;
	FirmaFotoDAO firmaFotoDAO = null;
	UsuariosDAO usuarioDao = null;
	EntregasDAO entregasDAO = null;
	FotoFirmaDto firma = null;
	/**
	 * These hold the server and port last loaded from SistemaDAO in onCreate. sincronizar and
	 * testConexion overwrite them from the text boxes, so unsaved edits are used for network
	 * calls.
	 */
	String url_server = "";
	/**
	 * Shared by testConexion, enviaInformacion and enviaFotos, each of which reassigns it. A
	 * request that has already been built keeps the string it was given, because strings are
	 * immutable.
	 */
	String url;
	String url_puerto = "";
	Usuario usuario = new Usuario();

	/**
	 * Closes each open DAO connection and nulls its field, so later callbacks skip their database
	 * work.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (registrosProcesadosDAO != null) {
			registrosProcesadosDAO.closeConexion();
			registrosProcesadosDAO = null;
		}
		if (sistemaDAO != null) {
			sistemaDAO.closeConexion();
			sistemaDAO = null;
		}
		if (infoRegistrosDAO != null) {
			infoRegistrosDAO.closeConexion();
			infoRegistrosDAO = null;
		}
		if (excepcionesDAO != null) {
			excepcionesDAO.closeConexion();
			excepcionesDAO = null;
		}
		if (firmaFotoDAO != null) {
			firmaFotoDAO.closeConexion();
			firmaFotoDAO = null;
		}
		if (usuarioDao != null) {
			usuarioDao.closeConexion();
			usuarioDao = null;
		}
		if (entregasDAO != null) {
			entregasDAO.closeConexion();
			entregasDAO = null;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		Constantes.setLogoLayout(layout);
		this.registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
		this.excepcionesDAO = new ExcepcionDAO(getApplicationContext());
		this.infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
		this.sistemaDAO = new SistemaDAO(getApplicationContext());
		this.firmaFotoDAO = new FirmaFotoDAO(getApplicationContext());
		this.entregasDAO = new EntregasDAO(getApplicationContext());
		this.usuarioDao = new UsuariosDAO(getApplicationContext());
		// The launching Intent must carry extras. If it has none, getExtras() returns null and
		// this line throws.
		this.usuario = getIntent().getExtras().getParcelable("usuario");

		EditText txtURL = (EditText) findViewById(R.id.txtDireccionServer);
		EditText txtPuerto = (EditText) findViewById(R.id.txt_puerto);
		EditText txtRuta = (EditText) findViewById(R.id.txtRuta);
		EditText txtEmpleado = (EditText) findViewById(R.id.txtEmpleado);

		// Any of these stored values may be null. Each is trimmed only when present and otherwise
		// shown as an empty box.
		url_server = this.sistemaDAO.getServidor();
		url_puerto = this.sistemaDAO.getPuerto();
		String ruta = this.sistemaDAO.getRuta();
		String empleado = this.sistemaDAO.getEmpleado();
		txtURL.setText(url_server == null ? "" : url_server.trim());
		txtPuerto.setText(url_puerto == null ? "" : url_puerto.trim());
		txtRuta.setText(ruta == null ? "" : ruta.trim());
		txtEmpleado.setText(empleado == null ? "" : empleado.trim());

		ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
		// Every button uses this activity as its listener, and onClick tells them apart by view
		// id.
		salvar_ima.setOnClickListener(this);

		ImageView sincronizar_ima = (ImageView) findViewById(R.id.imageViewSincronizarServer);
		sincronizar_ima.setOnClickListener(this);

		ImageView limpiar_ima = (ImageView) findViewById(R.id.imageViewLimpiar);
		limpiar_ima.setOnClickListener(this);

		ImageView testconexion_ima = (ImageView) findViewById(R.id.imageViewTestConexion);
		testconexion_ima.setOnClickListener(this);

		ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
		salir_ima.setOnClickListener(this);

		ImageView lista_sintransmitir_ima = (ImageView) findViewById(R.id.imageListaGuiasSinTransmitir);
		lista_sintransmitir_ima.setOnClickListener(this);
	}

	/**
	 * Salir returns RESULT_OK with the original Intent to the caller. Where the default label sits
	 * in a Java switch does not matter: it runs only for ids that no case matches.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewSalir: {
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		default:
			break;
		case R.id.imageViewSalvar:
			actualizaServer();
			break;
		case R.id.imageViewLimpiar:
			depurar();
			break;
		case R.id.imageViewSincronizarServer:
			sincronizar();
			break;
		case R.id.imageViewTestConexion:
			testConexion();
			break;
		case R.id.imageListaGuiasSinTransmitir:
			muestraRegistrosPendientes();
			break;
		}

	}

	/**
	 * The menu mirrors the buttons, but itemSalir finishes without setResult, so the caller gets
	 * the default RESULT_CANCELED. An unknown item shows an error and still returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemDepurar:
			depurar();
			break;
		case R.id.itemSinconizar:
			sincronizar();
			break;
		case R.id.itemActualizarServer:
			actualizaServer();
			break;
		case R.id.itemListaGuiasSinTransmitir:
			muestraRegistrosPendientes();
			break;
		case R.id.itemTextConexion:
			testConexion();
			break;
		case R.id.itemSalir:
			finish();
			break;
		default:
			AndroidUtils.showMensajeError(getApplicationContext(), "Opcion de menu invalida");
		}

		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.configuracion, menu);
		return true;
	}

	/**
	 * At least one checkbox must be ticked. The download runs only when chkRegistros is ticked,
	 * but movements and photos are sent whenever either box is ticked. Each send is wrapped on its
	 * own, so an exception in one still lets the next run.
	 */
	private void sincronizar() {
		CheckBox chkRegistros = (CheckBox) findViewById(R.id.chkRegistros);
		CheckBox chkEnviaPendientes = (CheckBox) findViewById(R.id.chkEnviaRegistros);
		if (!chkRegistros.isChecked() && !chkEnviaPendientes.isChecked()) {
			AndroidUtils.showMensajeError(getApplicationContext(), "Seleccione la operacion que desea realizar.");
		} else {
			// Takes the address and port from the text boxes rather than the saved values, for
			// this call and the send steps that follow.
			url_server = ((EditText) findViewById(R.id.txtDireccionServer)).getText().toString();
			url_puerto = ((EditText) findViewById(R.id.txt_puerto)).getText().toString();
			if (chkRegistros.isChecked()) {
				getRegisgtrosExcepciones();
			}
			try {

				enviaInformacion();
			} catch (Exception e) {
				AndroidUtils.showMensajeError(getApplicationContext(), e.getMessage());
			}
			try {
				enviaFotos();
			} catch (Exception e) {
				AndroidUtils.showMensajeError(getApplicationContext(), e.getMessage());
			}
		}
	}

	/**
	 * Posts to server + url_configura_android + "/getdatos". On code "0" the reply's claves go to
	 * the exceptions table and its registros to InfoRegistrosDAO.
	 */
	private void getRegisgtrosExcepciones() {
		String server = StringUtils.creaURL(url_server, url_puerto);
		String url = server + getResources().getString(R.string.url_configura_android) + "/getdatos";
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {

			public void processFinish(ResponseRentezo response) {
				// Any code other than "0", including null, counts as failure, because
				// "0".equals(null) is false.
				if (!"0".equals(response.getCode())) {
					AndroidUtils.showMensajeError(getApplicationContext(), "Usuario o password invalidos");
				} else if (excepcionesDAO != null && infoRegistrosDAO != null) {
					excepcionesDAO.insert(response.getClaves());
					infoRegistrosDAO.insert(response.getRegistros());
					AndroidUtils.showMensajeSuccess(getApplicationContext(), "Se actualizaron registros y excepciones");
				}

			}
		}, this);
		// The request object carries an empty client, login and password.
		RequestUsuarioDTO o_usuario = new RequestUsuarioDTO();
		o_usuario.setCliente("");
		o_usuario.setLogin("");
		o_usuario.setPassword("");
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(o_usuario);
		invokeRest.execute(request);

	}

	private void preregistro() {
	}

	/**
	 * Checks the fields in order: server, port, route, then employee. The first empty one sets the
	 * message and nothing is saved. For example, if the server is filled but the port is empty,
	 * "VALOR INVÁLIDO PUERTO" is shown.
	 */
	private void actualizaServer() {
		String msg = "Datos de servidor y generales actualizados";

		EditText txtServer = (EditText) findViewById(R.id.txtDireccionServer);
		EditText txtPuerto = (EditText) findViewById(R.id.txt_puerto);
		EditText txtRuta = (EditText) findViewById(R.id.txtRuta);
		EditText txtEmpleado = (EditText) findViewById(R.id.txtEmpleado);

		if (txtServer.getText().toString() != null && !txtServer.getText().toString().equals("")) {
			if (txtPuerto.getText().toString() != null && !txtPuerto.getText().toString().equals("")) {
				if (txtRuta.getText().toString() != null && !txtRuta.getText().toString().equals("")) {
					if (txtEmpleado.getText().toString() != null && !txtEmpleado.getText().toString().equals("")) {
						// SistemaDAO.update takes its values in the order server, port, employee,
						// route, which differs from the order of the checks above. The text is
						// saved untrimmed.
						sistemaDAO.update(txtServer.getText().toString(), txtPuerto.getText().toString(),
								txtEmpleado.getText().toString(), txtRuta.getText().toString());
					} else
						msg = "Valor inválido Empleado";
				} else
					msg = "Valor inválido Ruta";
			} else
				msg = "Valor inválido puerto";
		} else {
			msg = "Valor inválido del servidor destino";
		}
		// The same info toast shows both success and validation failures, upper-cased.
		AndroidUtils.showMensajeInfo(getApplicationContext(), msg.toUpperCase());
	}

	/**
	 * Posts an empty MovimientoTransmision to "/pruebaconexion" using the unsaved text box values,
	 * so an address can be tested before it is saved. Success is code "0"; any other code shows
	 * the server's own message.
	 */
	private void testConexion() {
		url_server = ((EditText) findViewById(R.id.txtDireccionServer)).getText().toString();
		url_puerto = ((EditText) findViewById(R.id.txt_puerto)).getText().toString();
		String server = StringUtils.creaURL(url_server, url_puerto);
		url = server + getResources().getString(R.string.url_configura_android) + "/pruebaconexion";

		RestInvokeBO invokeRestTest = new RestInvokeBO(new AsyncResponse() {

			public void processFinish(ResponseRentezo response) {
				if (!"0".equals(response.getCode())) {
					AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());
				} else {
					AndroidUtils.showMensajeSuccess(getApplicationContext(), "Conexión éxitosa.");
				}

			}
		}, null);
		MovimientoTransmision movimiento = new MovimientoTransmision();
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(movimiento);
		invokeRestTest.execute(request);
	}

	/**
	 * Asks for confirmation first, with a message that depends on chkDepurarTodalaInfo. The
	 * checkbox is read into a final variable before the dialog opens, so changing it while the
	 * dialog is showing does not change the action.
	 */
	private void depurar() {
		CheckBox chkDepurarTodalaInfo = (CheckBox) findViewById(R.id.chkDepurarTodalaInfo);
		String mensaje = getResources().getString(R.string.msgDepuraGuiasTransmitidas);
		final boolean borrarTodo = chkDepurarTodalaInfo.isChecked();
		if (borrarTodo) {
			mensaje = getResources().getString(R.string.msgDepuraGuiasTransmitidasTodo);
		}
		new AlertDialog.Builder(this).setTitle("Confirmación").setMessage(mensaje)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String mensaje_respuesta = "Se ha depura la información que ya fue transmitida";
						if (borrarTodo) {
							mensaje_respuesta = "Se depuro toda la información";
						}

						// borrarTodo is inverted here: false means purge everything. Signatures,
						// photos and deliveries follow the same choice.
						registrosProcesadosDAO.depuraRegistrosTransmitidos(!borrarTodo);
						// Signature/photo records and deliveries are either all deleted or only
						// those already transmitted, matching the checkbox.
						if (borrarTodo) {
							firmaFotoDAO.deleteAllRecords();
							entregasDAO.deleteAllRecords();
						} else {
							firmaFotoDAO.deleteTransmitidos();
							entregasDAO.deleteTransmitidos();
						}

						AndroidUtils.showMensajeSuccess(getApplicationContext(), mensaje_respuesta);
					}
				}).setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Lists the guide numbers of the rows returned by getAllRegistros(true) in a multi-choice
	 * dialog. An empty result shows an error instead. The dialog's only button, Salir, cancels it.
	 */
	private void muestraRegistrosPendientes() {

		List<MovimientoCapturaDto> arr_pendientes = this.registrosProcesadosDAO.getAllRegistros(true);

		if (arr_pendientes.size() <= 0) {
			AndroidUtils.showMensajeError(getApplicationContext(), "No existen registros pendientes de transmitir");
		} else {

			List<String> arr_guias = new ArrayList<String>();
			// The array is sized to the list and filled in list order, so index which in the
			// dialog refers to the same row.
			final CharSequence[] items = new CharSequence[arr_pendientes.size()];
			int indice = 0;
			for (MovimientoCapturaDto movimiento : arr_pendientes) {
				String dato = movimiento.getNumGuia();
				items[indice++] = dato;
				arr_guias.add(dato);
			}
			final ArrayList<String> mSelectedItems = new ArrayList<String>();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_lista_guias)
					.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
						// Checking a guide appends it to mSelectedItems. Unchecking removes
						// entries equal to that guide.
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							if (isChecked) {
								// add item for action
								mSelectedItems.add((String) items[which]);
							} else if (mSelectedItems.contains(items[which])) {
								// remove for cancel action selected
								String guia = (String) items[which];
								for (int indice = 0; indice < mSelectedItems.size(); indice++) {
									if (guia.equals(mSelectedItems.get(indice)))
										mSelectedItems.remove(indice);
								}
							}
						}
					}).setNegativeButton("Salir", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			// Create the AlertDialog object and show it
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	/**
	 * The record is marked transmitted only when the server answers "0" and the screen is still
	 * open. Otherwise it stays pending for the next sync.
	 */
	private void transmiteObjeto(String url, MovimientoTransmision movimiento, String documento) {
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {

			public void processFinish(ResponseRentezo response) {
				if (!"0".equals(response.getCode())) {
					AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());
				} else if (registrosProcesadosDAO != null) {
					registrosProcesadosDAO.updateTransmitido(movimiento.getRowid(), true);
				}

			}
		}, this);
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(movimiento);
		invokeRest.execute(request);
	}

	/**
	 * A null or blank documento (the guide id) marks the row transmitted locally without any
	 * request. For example, an idguia of "  " trims to empty and is marked sent at once. Otherwise
	 * this behaves like transmiteObjeto.
	 */
	private void transmiteObjetoEnvio(String url, MovimientoTransmision movimiento, String documento) {
		if (documento == null || documento.trim().isEmpty()) {
			this.registrosProcesadosDAO.updateTransmitido(movimiento.getRowid(), true);
		} else {
			RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {

				public void processFinish(ResponseRentezo response) {
					if (!"0".equals(response.getCode())) {
						AndroidUtils.showMensajeError(getApplicationContext(), response.getMessage());
					} else if (registrosProcesadosDAO != null) {
						registrosProcesadosDAO.updateTransmitido(movimiento.getRowid(), true);
					}

				}
			}, this);
			RequestRestConfiguration request = new RequestRestConfiguration();
			request.setUrl(url);
			request.setObject(movimiento);
			invokeRest.execute(request);
		}
	}

	/**
	 * Takes the rows from getRegistrosRetransmision(false) and sends each to an endpoint chosen by
	 * tipoMensaje. ENTREGA, HISTORIA, CASAMIENTO and the fallback pass the guide id through
	 * transmiteObjetoEnvio, which skips rows with an empty guide. The other types go through
	 * transmiteObjeto, which always sends. A message is shown only when nothing is pending.
	 */
	private void enviaInformacion() {
		List<MovimientoTransmision> pendientes = this.registrosProcesadosDAO.getRegistrosRetransmision(false);
		if (pendientes.size() <= 0) {
			AndroidUtils.showMensajeWarning(getApplicationContext(), "No existen mensajes pendientes de transmitir.");
		} else {
			String server = StringUtils.creaURL(url_server, url_puerto);
			String idguia = "";
			String url_rentezo_in = getResources().getString(R.string.url_restful_rentezo_in);

			for (MovimientoTransmision movimiento : pendientes) {
				// Reset on every pass so a guide id from an earlier movement never carries over to
				// the next one.
				idguia = "";
				if (Constantes.MOV_TIPO_ENTREGA.equals(movimiento.getTipoMensaje())) {
					url = server + getResources().getString(R.string.url_restful_entrega);
					idguia = movimiento.getIdguia();
					// Deliveries use url_restful_entrega. The other guide-bearing types use
					// movimiento or casamiento.
					transmiteObjetoEnvio(url, movimiento, idguia);
				}

				else if (Constantes.MOV_TIPO_HISTORIA.equals(movimiento.getTipoMensaje())) {
					url = server + getResources().getString(R.string.url_restful_movimiento);
					idguia = movimiento.getIdguia();
					transmiteObjetoEnvio(url, movimiento, idguia);
				}

				else if (Constantes.MOV_TIPO_CASAMIENTO.equals(movimiento.getTipoMensaje())) {
					url = server + getResources().getString(R.string.url_restful_casamiento);
					idguia = movimiento.getIdguia();
					transmiteObjetoEnvio(url, movimiento, idguia);
				}

				else if (Constantes.MOV_TIPO_HISTORIA_TRANSPORTE.equals(movimiento.getTipoMensaje())) {
					url = server + getResources().getString(R.string.url_restful_movimiento);
					// idguia is still "" here. transmiteObjeto does not use its third argument.
					transmiteObjeto(url, movimiento, idguia);
				}

				else if (Constantes.MOV_TIPO_ESTATUS_AYUDANTE.equals(movimiento.getTipoMensaje())) {

					url = server + getResources().getString(R.string.url_restful_estatusayudante);
					transmiteObjeto(url, movimiento, idguia);
				}

				else if (Constantes.MOV_TIPO_ESTATUS_OPERADOR.equals(movimiento.getTipoMensaje())) {

					url = server + getResources().getString(R.string.url_restful_estatusayudante);
					transmiteObjeto(url, movimiento, idguia);
				}

				else if (Constantes.MOV_TIPO_ESTATUS_TRANSPORTE.equals(movimiento.getTipoMensaje())) {
					url = server + getResources().getString(R.string.url_restful_estatusoperador);
					transmiteObjeto(url, movimiento, idguia);
				}

				else if (Constantes.MOV_TIPO_ESTATUS_RS.equals(movimiento.getTipoMensaje())) {
					url = server + getResources().getString(R.string.url_restful_estatusordenservicio);
					transmiteObjeto(url, movimiento, idguia);

				}

				else if (Constantes.MOV_TIPO_PICKING.equals(movimiento.getTipoMensaje())) {
					url = server + getResources().getString(R.string.url_restful_pickin);
					transmiteObjeto(url, movimiento, idguia);
				}

				else if (Constantes.MOV_TIPO_PEDIDOMATERIAL.equals(movimiento.getTipoMensaje())) {
					// This URL has three parts: server, url_restful_rentezo_in, then
					// metodo_pedido_mat_nota.
					url = server + url_rentezo_in + getResources().getString(R.string.metodo_pedido_mat_nota);
					transmiteObjeto(url, movimiento, idguia);
				}

				else {
					// Any type not matched above goes to the movimiento endpoint, gated on its
					// guide id, just like HISTORIA.
					url = server + getResources().getString(R.string.url_restful_movimiento);
					idguia = movimiento.getIdguia();
					transmiteObjetoEnvio(url, movimiento, idguia);
				}

			}
		}
	}

	/**
	 * On code "0" it deletes only the local record with this rowid. A failed record stays in
	 * FirmaFotoDAO and is sent again on the next enviaFotos. Any failure shows the same fixed
	 * message rather than the server's.
	 */
	private void transmiteFirma(String url, FotoFirmaDto firmaFoto, final long rowid) {
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {

			public void processFinish(ResponseRentezo response) {
				if (!"0".equals(response.getCode())) {
					AndroidUtils.showMensajeError(getApplicationContext(),
							"Intente mas tarde el envio de fotosy firmas");
				} else if (firmaFotoDAO != null) {
					firmaFotoDAO.deleteAllRecords(rowid);
				}

			}
		}, null);
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(url);
		request.setObject(firmaFoto);
		invokeRest.execute(request);
	}

	/**
	 * Builds one url_restful_createimafir address and sends each record from getFotosFirma(true)
	 * in its own request. Exceptions are caught here, and the message includes the URL that was
	 * used.
	 */
	private void enviaFotos() {
		String server = StringUtils.creaURL(url_server, url_puerto);
		url = server + getResources().getString(R.string.url_restful_createimafir);
		try {
			ArrayList<FotoFirmaDto> fotosFirma = this.firmaFotoDAO.getFotosFirma(true);
			for (FotoFirmaDto fotoFirma : fotosFirma) {
				// When the note is "PEDEVI", in any letter case, the note is copied into
				// idtipodocumento. Otherwise that field is left as loaded.
				if ("PEDEVI".equalsIgnoreCase(fotoFirma.getNota())) {
					fotoFirma.setIdtipodocumento(fotoFirma.getNota());
				}
				// The guide id doubles as the signature id on every record before it is sent.
				fotoFirma.setIdfirma(fotoFirma.getIdguia());
				transmiteFirma(url, fotoFirma, fotoFirma.getRowid());
			}
		} catch (Exception e) {
			AndroidUtils.showMensajeError(getApplicationContext(), "Foto envio error:" + e.getMessage() + ":" + url);
		}
	}
}
