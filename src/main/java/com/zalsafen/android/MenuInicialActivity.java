/*
 * Main menu screen shown after login. It builds a list of capture options from the local database
 * in REST mode, or from a static menu otherwise. A tap on an option opens the matching capture
 * activity with the user and movement type as extras. The screen also sends pending movements and
 * photos/signatures to the server, and purges rows already transmitted. The DAOs are opened in
 * onCreate and closed in onDestroy. The server and port are read once in onCreate, and the
 * counters in Constantes.map_contadores supply the numbers drawn in each row.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kodart.httpzoid.Http;
import com.kodart.httpzoid.HttpFactory;
import com.kodart.httpzoid.HttpResponse;
import com.kodart.httpzoid.NetworkError;
import com.kodart.httpzoid.ResponseHandler;
import com.zalsafen.bo.RestInvokeBO;
import com.zalsafen.bo.TransmiteBO;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.OpcionesDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.AsyncResponse;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.dto.ListMenuOpcion;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.RegistroDto;
import com.zalsafen.dto.RequestRestConfiguration;
import com.zalsafen.dto.ResponseRentezo;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.MenuResoruces;
import com.zalsafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Principal activity for the application.
 */
public class MenuInicialActivity extends Activity 
{  

	/**
	 * Request codes for startActivityForResult. onActivityResult refreshes the header for
	 * CONFIGURACION_INTENT and redraws the list for the movement, delivery and casamiento codes.
	 * OTRO_INTENT is the default code in onMovimiento, and its results are ignored.
	 */
	static final int CONFIGURACION_INTENT = 1;
	static final int MOVIMIENTO_INTENT = 2;
	static final int ENTREGAS_INTENT = 3;
	static final int CASAMIENTOS_INTENT = 4;
	static final int OTRO_INTENT = 5;
	static final int MOVIMIENTO_GUIAS_CONTENEDOR_INTENT = 6;
	static final int MOVIMIENTO_ESTATUS_CONTENEDOR_INTENT = 7;
	
	/**
	 * Created in onCreate over menu_list after fillOptions has replaced that list, so the adapter
	 * and getView read the same instance.
	 */
	ArrayAdapter<ListMenuOpcion> adapter;   	
	List<ListMenuOpcion> menu_list=new ArrayList<ListMenuOpcion>(); //opciones del menu
	/**
	 * Comes from the "usuario" extra in onCreate and is forwarded to every activity launched from
	 * this menu. updateDatosPantalla and the PEP/PSP check dereference it, so the starting intent
	 * must carry that extra.
	 */
	Usuario usuario=null;
	final String conf_captura="Configurando captura ";
	GPSTracker gpsTracker; //objeto para obtener ubicación
	
	RegistrosProcesadosDAO registrosProcesadosDAO=null;
	FirmaFotoDAO firmaFotoDAO=null;
	ExcepcionDAO excepcionesDAO = null;
	InfoRegistrosDAO infoRegistrosDAO = null;
	
	/**
	 * Created only in AsyncSincronizaDatos.onPreExecute; sendInfo dismisses it when it is not
	 * null.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Written by enviaInformacion and enviaFotos and read later in their callbacks for error text,
	 * so a later send overwrites the URL an earlier callback reports.
	 */
	String url;
	SistemaDAO sistemaDAO=null;
	OpcionesDAO opcionesDAO=null;
	/**
	 * Empty until onCreate reads it from SistemaDAO; it is joined with url_puerto by
	 * StringUtils.creaURL before each request.
	 */
	String url_server="";
	String url_puerto="";
	FotoFirmaDto firma=null;

	/**
	 * Maps a movement type to a resource path; sendInfo appends the path to the server base URL.
	 */
	Map<String,String> mapURLObjetos=new HashMap<String,String>();
	
	@Override
    protected void onDestroy()
    {
		// Each DAO is closed and nulled; the null checks let this run even when onCreate stopped
		// before creating every DAO.
		super.onDestroy();
		
    	if(registrosProcesadosDAO!=null) {registrosProcesadosDAO.closeConexion();registrosProcesadosDAO=null;}
    	if(firmaFotoDAO!=null) {firmaFotoDAO.closeConexion();firmaFotoDAO=null;}
    	if(infoRegistrosDAO!=null) {infoRegistrosDAO.closeConexion();infoRegistrosDAO=null;}
    	if(excepcionesDAO!=null) {excepcionesDAO.closeConexion();excepcionesDAO=null;}
    	if(sistemaDAO!=null) {sistemaDAO.closeConexion();sistemaDAO=null;}
    	if(opcionesDAO!=null) {opcionesDAO.closeConexion();opcionesDAO=null;}
    }
	
    /**
     * Order matters: the DAOs must exist before the server, port, header and menu options are read
     * from them, and setContentView must precede every findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    { 	
    	// In enviaInformacion, a movement whose type is a key goes through sendInfo one by one to
    	// the key's resource, and any other type goes into the batched RegistroDto. HISTORIA and
    	// HISTORIA_TRANSPORTE map to the same resource string.
    	mapURLObjetos.put(Constantes.MOV_TIPO_ENTREGA,getResources().getString(R.string.url_restful_entrega));
    	mapURLObjetos.put(Constantes.MOV_TIPO_HISTORIA,getResources().getString(R.string.url_restful_movimiento));
    	mapURLObjetos.put(Constantes.MOV_TIPO_EVIDENCIA,getResources().getString(R.string.url_restful_firmafoto));
    	
    	mapURLObjetos.put(Constantes.MOV_TIPO_HISTORIA_TRANSPORTE,getResources().getString(R.string.url_restful_movimiento));
    	mapURLObjetos.put(Constantes.MOV_TIPO_ESTATUS_TRANSPORTE,getResources().getString(R.string.url_restful_estatusvehiculo));
    	mapURLObjetos.put(Constantes.MOV_TIPO_ESTATUS_AYUDANTE,getResources().getString(R.string.url_restful_estatusayudante));
    	mapURLObjetos.put(Constantes.MOV_TIPO_ESTATUS_OPERADOR,getResources().getString(R.string.url_restful_estatusoperador));
    	mapURLObjetos.put(Constantes.MOV_TIPO_ESTATUS_RS,getResources().getString(R.string.url_restful_estatusordenservicio));
    	mapURLObjetos.put(Constantes.MOV_TIPO_PICKING,getResources().getString(R.string.url_restful_pickin));
    	mapURLObjetos.put(Constantes.MOV_TIPO_CASAMIENTO,getResources().getString(R.string.url_restful_casamiento));
    	mapURLObjetos.put(Constantes.MOV_TIPO_DIMENSIONES,getResources().getString(R.string.url_restful_dimensiones));
    	mapURLObjetos.put(Constantes.MOV_TIPO_PEDIDOMATERIAL,getResources().getString(R.string.url_restful_pedidoproductos));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_inicial);
        LinearLayout layout=(LinearLayout)findViewById(R.id.linearLayoutLogo);
        Constantes.setLogoLayout(layout);
        registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
        excepcionesDAO = new ExcepcionDAO(getApplicationContext());
        infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
        firmaFotoDAO = new FirmaFotoDAO(getApplicationContext());
        sistemaDAO = new SistemaDAO(getApplicationContext());
        opcionesDAO = new OpcionesDAO(getApplicationContext());
        url_server=sistemaDAO.getServidor();
		url_puerto=sistemaDAO.getPuerto();
		// When location is unavailable, only the settings alert is shown; the menu still loads.
		gpsTracker = new GPSTracker(this);
		if (!gpsTracker.canGetLocation()) 
		{
			gpsTracker.showSettingsAlert();
		}
		
		// Missing extras make getExtras return null and the getParcelable call throw; the error is
		// shown and usuario stays null.
		try 
		{ 
			Bundle extras = getIntent().getExtras();
			usuario=extras.getParcelable("usuario");
		} 
		catch(Exception e)
		{
			AndroidUtils.showMensajeError(getApplicationContext(),"ERROR:"+e.getMessage());
		}
		// Fills the header, then replaces menu_list; both must run before the adapter below is
		// created.
		updateDatosPantalla();
		fillOptions();

		//preparar la lista
		adapter=new ArrayAdapter<ListMenuOpcion>(this, R.layout.list_menu_layout, menu_list) 
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View itemView = convertView;
				if (itemView == null) 
				{
					itemView = getLayoutInflater().inflate(R.layout.list_menu_layout, parent, false);
				}
				final ListMenuOpcion current=menu_list.get(position);
			    ImageView imagen=(ImageView)itemView.findViewById(R.id.imageOpcion);
			    imagen.setImageResource(current.getIdIMagen());
			    
			    TextView titulo=(TextView)itemView.findViewById(R.id.textTitulo);
			    titulo.setText(current.getTitulo());
			    
			    TextView descripcion=(TextView)itemView.findViewById(R.id.textDescripcion);
			    descripcion.setText(current.getDescripcion());
			    
			    TextView cantidad=(TextView)itemView.findViewById(R.id.textViewCantidad);
			    if(Constantes.map_contadores.containsKey(current.getIdMovimiento()))
			    {
			    	cantidad.setText(Constantes.map_contadores.get(current.getIdMovimiento()));
			    }
			    else
			    {
			    	if("--".equals(current.getIdMovimiento()))
			    	{
			    		cantidad.setText("");
			    	}
			    	else
			    		cantidad.setText("0");
			    }
			    
				return itemView;
			}
		};
		final ListView init_lista_menu=(ListView)findViewById(R.id.listViewMenu);
		init_lista_menu.setAdapter(adapter);	
		//si alguno de los objetos de la lista fue presionado
		init_lista_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				ListMenuOpcion current=menu_list.get(position);
				onMovimiento(current.getIdMovimiento(), current.getTitulo());
			}
		});
		
    	// Exit and help reuse onMovimiento with the pseudo-types "SALIR" and "SOBRE".
    	final ImageView salir_ima=(ImageView)findViewById(R.id.imageViewSalir);
    	salir_ima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMovimiento("SALIR", "SALIR");		
			}
		});
    	
    	// Final copy for the anonymous listener, captured with the value usuario has at this
    	// point.
    	final Usuario my_usuario=usuario;
    	final ImageView configuracion_ima=(ImageView)findViewById(R.id.imageViewConfiguracion);
    	configuracion_ima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result arrives with CONFIGURACION_INTENT, and the header is refreshed on
				// RESULT_OK.
				Intent intentConfiguracion=new Intent(getApplicationContext(), ConfiguracionActivity.class);
				intentConfiguracion.putExtra("usuario", my_usuario);
				startActivityForResult(intentConfiguracion,CONFIGURACION_INTENT);
			}
		});
    	
    	final ImageView help_ima=(ImageView)findViewById(R.id.imageViewHelp);
    	help_ima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMovimiento("SOBRE", "SOBRE");
			}
		});
    	
    	final ImageView capturaLista_ima=(ImageView)findViewById(R.id.imageViewSincronizarServer);
    	capturaLista_ima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				muestraRegistrosPendientes(); 
			}
		});
    	
    	final ImageView depurar_ima=(ImageView)findViewById(R.id.imageViewLimpiar);
    	depurar_ima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				depurar();
			}
		});
    	
    	// Movements and photos sit in separate try blocks, so an exception starting one send does
    	// not skip the other. Both sends are asynchronous, so the info toasts appear before any
    	// server reply.
    	final ImageView enviar_ima=(ImageView)findViewById(R.id.imageViewEnviar);
    	enviar_ima.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
					try
					{
						AndroidUtils.showMensajeInfo(getApplicationContext(),"Enviando movimientos capturados...");
						
						enviaInformacion();
					}
					catch(Exception e)
					{
						AndroidUtils.showMensajeError(getApplicationContext(),"Error en el envio movimientos:"+e.getMessage());
					}
					try
					{
						AndroidUtils.showMensajeInfo(getApplicationContext(),"Enviando fotos y firmas...");
						enviaFotos();
					}
					catch(Exception e)
					{
						AndroidUtils.showMensajeError(getApplicationContext(),"Error en el envio fotos:"+e.getMessage());
					}
			}
		});
	}

    /**
     * Fill the options
     */
    private void fillOptions()
    {
    	// In REST mode each stored option takes its image and quantity from MenuResoruces by
    	// movement id, falling back to option "900000". When that is also absent, the option keeps
    	// its own values. Otherwise the static menu is used. Two "--" footer rows are always
    	// appended, one with app name and version and one with the functionality type.
    	if(Constantes.isVersionRest)
    	{
    		List<ListMenuOpcion> tmp_opciones=opcionesDAO.getOpciones();
    		menu_list=new ArrayList<ListMenuOpcion> ();
    		
    		for(ListMenuOpcion opcion:tmp_opciones)
    		{
    			ListMenuOpcion op=MenuResoruces.getOpcion(opcion.getIdMovimiento());
    			if(op!=null){
    				opcion.setIdIMagen(op.getIdIMagen());
    				opcion.setCantidad(op.getCantidad());
    			}else
    			{
    				op=MenuResoruces.getOpcion("900000");
        			if(op!=null)
        			{
        				opcion.setIdIMagen(op.getIdIMagen());
        				opcion.setCantidad(op.getCantidad());
        			}
    			}
    			menu_list.add(opcion);
    		}
    	}
    	else
    	{
    		menu_list=MenuResoruces.getMenuUsuarioStatic();
    	}
    	
    	// A null list becomes empty, and an empty one gets a placeholder option telling the user
    	// to synchronize a profile.
    	if(menu_list==null) menu_list=new ArrayList<ListMenuOpcion> ();
    	if(menu_list.size()<=0) menu_list.add(new ListMenuOpcion("PERFIL NO ASIGNADO"," EL USUARIO NO TIENE ASIGNADO UN PERFIL SINCRONICE CON EL SERVIDOR",AndroidUtils.tipoFuncionalidad(),R.drawable.blanco));
    	
    	menu_list.add(new ListMenuOpcion("--",getResources().getString(R.string.app_name_short),getResources().getString(R.string.versionSoftware),R.drawable.blanco));	
    	menu_list.add(new ListMenuOpcion("--","",AndroidUtils.tipoFuncionalidad(),R.drawable.blanco));
    }
    
    /**
     * Maps a movement type to an activity and request code. Unrecognized types fall through to
     * MovimientosActivity with MOVIMIENTO_INTENT. The title is trimmed and upper-cased and sent as
     * both "descripcion" and "titulo"; for example, " Entrega " becomes "ENTREGA". isShowBtnFoto
     * is always false from here.
     */
    private void onMovimiento(String tipomiv,String titulo)
    {
    	boolean showBtnFoto = false;
    	Intent intent=null;
    	int REQUEST_CODE=OTRO_INTENT;
    	String descripcion="";
    	if(titulo!=null) descripcion=titulo.trim().toUpperCase();
    	
		// "--" rows (footers and separators) do nothing.
		if(!tipomiv.equals("--"))
		{
			if(tipomiv.equals("SOBRE"))
			{
				intent=new Intent(getApplicationContext(), SobreActivity.class);
			}
			//foto
			else if(tipomiv.equals("CAMARA"))
			{
				intent = new Intent(getApplicationContext(), Foto.class);
				intent.putExtra("guias","");
			}
			else if(tipomiv.equals("DEPURAR"))
			{
				depurar();
			}
			else if(tipomiv.equals("SALIR"))
			{
				salirAplicacion();
			}
			else if(tipomiv.equals("CAPTURADOS"))
			{
				intent=new Intent(getApplicationContext(), InfoCapturadaActivity.class);
			}
			else if(tipomiv.equals("RESUMEN"))
			{
				intent=new Intent(getApplicationContext(), ResumenActivity.class);
			}
			else if(tipomiv.equals("05")||tipomiv.equals("5")) //sera una entrega
			{
				intent=new Intent(getApplicationContext(), EntregasActivity.class);
				REQUEST_CODE=ENTREGAS_INTENT;
			}else if (tipomiv.equals("51"))
			{
				intent=new Intent(getApplicationContext(), EntregasActivity.class);
				REQUEST_CODE=ENTREGAS_INTENT;
			}
			else if(tipomiv.equals("09")||tipomiv.equals("9")) 
			{
				// "9" is rewritten to "09" before it goes into the extras; "100" and "99" pass
				// unchanged.
				if(tipomiv.equals("9"))
					tipomiv="09";
				intent=new Intent(getApplicationContext(), CasamientoActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if (tipomiv.equals("100")) 
			{
				intent=new Intent(getApplicationContext(), CasamientoActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if (tipomiv.equals("99")) 
			{
				intent=new Intent(getApplicationContext(), CasamientoPedidoActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if(tipomiv.equals("30")||tipomiv.equals("31")) 
			{
				intent=new Intent(getApplicationContext(), MovEntradaSalidaContenedorActivity.class);
				REQUEST_CODE=MOVIMIENTO_GUIAS_CONTENEDOR_INTENT;
			}
			else if(tipomiv.equals("40")||tipomiv.equals("41")) 
			{
				intent=new Intent(getApplicationContext(), MovEstatusContenedorActivity.class);
				REQUEST_CODE=MOVIMIENTO_ESTATUS_CONTENEDOR_INTENT;
			}
			else if(tipomiv.equals("EM"))
			{
				intent=new Intent(getApplicationContext(), EstatusMensajeroActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if(tipomiv.equals("EO"))
			{
				intent=new Intent(getApplicationContext(), EstatusMensajeroActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if(tipomiv.equals("EC"))
			{
				intent=new Intent(getApplicationContext(), EstatusTransporteActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if(tipomiv.equals("ET"))
			{
				intent=new Intent(getApplicationContext(), EstatusTransporteActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if(tipomiv.equals("RS"))
			{
				intent=new Intent(getApplicationContext(), AdminReporteServiciosActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}else if(tipomiv.equals("PE"))
			{
				intent=new Intent(getApplicationContext(), EstatusPedidoActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}else if(tipomiv.equals("P0"))
			{
				intent=new Intent(getApplicationContext(), PickingDetailBox.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if(tipomiv.equals(Constantes.MOV_TIPO_DIMENSIONES)||tipomiv.equals("PESO"))
			{
				intent=new Intent(getApplicationContext(), PesoDimensionesActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if(tipomiv.equals(Constantes.MOV_TIPO_ORDENSURTIDO)||tipomiv.equals("SURT"))
			{
				intent=new Intent(getApplicationContext(), OrdenSurtidoActivity.class);
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else if(tipomiv.equals("PEP")||tipomiv.equals("PSP")||tipomiv.equals("MEAD")||tipomiv.equals("MSAD")||tipomiv.equals("RECAR")) 
			{
				// PEP and PSP need a warehouse (bodega) on the user; a null or blank one shows an
				// error and returns without launching anything. MEAD, MSAD and RECAR skip this
				// check.
				if(tipomiv.equals("PEP")||tipomiv.equals("PSP"))
				{
					if(usuario.getBodega()==null||usuario.getBodega().trim().isEmpty())
					{
						AndroidUtils.showMensajeError(getApplicationContext(),"Usuario no tiene asignado un almacen, verifique.");
						return;
					}
				}
				if(tipomiv.equals("RECAR")) {
					intent = new Intent(getApplicationContext(), RecepcionCarga.class);
				} else {
					intent = new Intent(getApplicationContext(), EntradaSalidaPallet.class);
				}
				REQUEST_CODE=CASAMIENTOS_INTENT;
			}
			else
			{		//sera una movimiento normal
				intent=new Intent(getApplicationContext(), MovimientosActivity.class);
				REQUEST_CODE=MOVIMIENTO_INTENT;
			}
			// The intent is still null only after DEPURAR or SALIR, which open their own dialogs
			// instead.
			if(intent!=null)
			{			
				//enviamos los parametros necesarios
				intent.putExtra("usuario", usuario);
				intent.putExtra("tiporegistro", tipomiv); //tipo de movimiento
				intent.putExtra("descripcion", descripcion);
				intent.putExtra("titulo", descripcion);
				intent.putExtra("isShowBtnFoto", showBtnFoto);
				//enviamos la peticion
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
    }
    
    /**
     * Salir de la aplicación
     */
    private void salirAplicacion()
    {
		// Only "yes" clears the shared counters and finishes the activity; "no" has no listener
		// and just closes the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Constantes.map_contadores.clear();
				finish();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmación").setMessage("ANTES DE CERRAR SESION ASEGURESE ENVIAR LA INFORMACION PENDIENTE DE TRANSMITIR YA QUE LOS CONTADORES SERAN REINICIALIZADOS, DESEA CERRAR LA SESION AHORA?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, dialogClickListener).setNegativeButton(android.R.string.no, null).show();
	}
    
    /**
     * Depura los registros de guias que ya fueron transmitidos
     */
    private void depurar()
	{
		// Purging runs only when "yes" is chosen in the confirmation dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Runs only on "yes". Movement, photo and signature rows are purged through the DAOs'
				// transmitted filters.
				registrosProcesadosDAO.depuraRegistrosTransmitidos(true);
				firmaFotoDAO.deleteTransmitidos();
				AndroidUtils.showMensajeSuccess(getApplicationContext(),"Se ha depura la información que ya fue transmitida");
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmación").setMessage(getResources().getString(R.string.msgDepuraGuiasTransmitidas)).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, dialogClickListener).setNegativeButton(android.R.string.no, null).show();
	}
    
    /**
     * Muestra datos generales de la pantalla.
     */
    private void updateDatosPantalla()
    {
		//info ruta
		String ruta="RUTA:"+(sistemaDAO.getRuta()==null?"       ":sistemaDAO.getRuta());
		String empleado=" EMPL:"+(sistemaDAO.getEmpleado()==null?"       ":sistemaDAO.getEmpleado());
		String plaza=" PLAZA:"+(usuario.getPlaza()==null?"":usuario.getPlaza());
		TextView textEmpleado=(TextView)findViewById(R.id.textIEmpleado);
		Constantes.setTextColorHeaderText(textEmpleado, empleado);
        
		TextView textRuta=(TextView)findViewById(R.id.textIdRuta);
		Constantes.setTextColorHeaderText(textRuta, ruta);

	    TextView textPlaza=(TextView)findViewById(R.id.textPlaza);
	    Constantes.setTextColorHeaderText(textPlaza, plaza);
    }
    
    /**
     * Envia la informacion con detalles de un movimiento capturado
     * @param movimiento
     */
	private void sendInfo(final MovimientoCapturaDto movimiento)
	{
		// Sends one movement to the resource mapped to its type. A code of "0" marks the guia as
		// transmitted; any other code shows the server message. After either result, the progress
		// dialog is dismissed if it exists.
		RestInvokeBO invokeRest = new RestInvokeBO(new AsyncResponse() {

			@Override
			public void processFinish(ResponseRentezo out) {
				if (!"0".equals(out.getCode())) {
					AndroidUtils.showMensajeError(getApplicationContext(),out.getMessage());
				} else {
					registrosProcesadosDAO.updateTransmitido(movimiento.getNumGuia(), true);
				}

				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		},this);

		// sendInfo is only called for types present in mapURLObjetos, so the lookup here finds a
		// path. RestInvokeBO also receives this activity as its second argument.
		RequestRestConfiguration request = new RequestRestConfiguration();
		request.setUrl(StringUtils.creaURL(url_server, url_puerto)+mapURLObjetos.get(movimiento.getTipoMovimiento()));
		request.setObject(movimiento);

		invokeRest.execute(request);
	}
    
    /**
     * Envia la información a través del servicio REST
     */
	private void enviaInformacion()
	{
		List<MovimientoCapturaDto> pendientes=registrosProcesadosDAO.getAllRegistros(true);
    	if(pendientes.size()>0)
    	{
    		RegistroDto registro=new RegistroDto();
    		final List<MovimientoCapturaDto> enviados=new ArrayList<MovimientoCapturaDto>();
    		for(MovimientoCapturaDto movimiento:pendientes)
    		{
    			// Built for every movement, but only used when the movement goes into the batch.
    			RegistroDto detalle=new RegistroDto();
    			detalle.setIdGuia(movimiento.getNumGuia());
    			detalle.setIdMovimiento(movimiento.getTipoMovimiento());
    			detalle.setRi(movimiento.getRi());
    			if(mapURLObjetos.containsKey(movimiento.getTipoMovimiento()))
    			{
    				// Catches only exceptions raised while starting the request; server replies
    				// are reported in processFinish.
    				try
	    			{
    					sendInfo(movimiento);
	    			}
	    			catch(Exception e)
	    			{
	    				AndroidUtils.showMensajeError(getApplicationContext(),e.getMessage());
	    			}
    			}
    			else
    				if(movimiento.getRi()!=null&&!movimiento.getRi().isEmpty())
    				{
    					registro.getLista().add(detalle);
    					enviados.add(movimiento);
    				}
    		}
    		if(registro.getLista()!=null&&registro.getLista().size()>0)
    		{
	    		// Posts the whole batch to the registro resource through httpzoid.
	    		Http http = HttpFactory.create(getApplicationContext());
	    		String server=StringUtils.creaURL(url_server, url_puerto);
	    		url=server+getResources().getString(R.string.url_restful_registro);
	    		
	    		http.post(url)
		    		.data(registro)
		    		.handler(new ResponseHandler<Void>()
		    		{
		    		    @Override
		    		    public void success(Void ignore, HttpResponse response) 
		    		    { 
		    		    	try
		    		    	{
		    		    		// Only the rows that went into registro are marked as transmitted.
		    		    		for(MovimientoCapturaDto movimiento:enviados)
				    			{
		    		    			registrosProcesadosDAO.updateTransmitido(movimiento.getNumGuia(), true);
				    			}
		    		    	}
		    		    	catch(Exception e)
		    		    	{
		    		    		// On error or network failure nothing is marked, so those rows
		    		    		// remain pending and are picked up by the next send.
		    		    		AndroidUtils.showMensajeError(getApplicationContext(),"Envio Registros error:"+e.getMessage()+":"+url);
		    		    	} 
		    		    } 
		    		 
		    		    @Override
		    		    public void error(String message, HttpResponse response) 
		    		    {
		    		    	try
		    		    	{
		    		    		Toast.makeText(getApplicationContext(), "envio error:", Toast.LENGTH_LONG).show();
		    		    	}
		    		    	catch(Exception e)
		    		    	{
		    		    		AndroidUtils.showMensajeError(getApplicationContext(),"envio error:"+e.getMessage());
		    		    	}
		    		    }
		    		 
		    		    @Override 
		    		    public void failure(NetworkError error)
		    		    {
		    		    	try
		    		    	{
		    		    		AndroidUtils.showMensajeError(getApplicationContext(),"envio error:"+url);
		    		    	}
		    		    	catch(Exception e)
		    		    	{
		    		    		AndroidUtils.showMensajeError(getApplicationContext(),"envio error:"+e.getMessage()+":"+url);
		    		    	}
		    		    }
		    		 
		    		    @Override 
		    		    public void complete() {
		    		    }
		    		}).send(); 
    		}else{
    			// Also shown when every pending row went through sendInfo or was skipped, since
    			// only the batch is checked here; with no pending rows nothing is shown at all.
    			AndroidUtils.showMensajeInfo(getApplicationContext(),"No existe info que transmitir.");
    		}
    	}
	}
	
	/**
	 * First posts a placeholder FotoFirmaDto (idguia of two spaces, nota of one space) to the
	 * firmafoto resource. The outer handler overrides only success, so the pending photo/signature
	 * rows are read and posted only after that first post succeeds. Each pending row is then
	 * posted separately.
	 */
	private void enviaFotos()
	{
		Http http = HttpFactory.create(getApplicationContext());
		String server=StringUtils.creaURL(url_server, url_puerto);
		url=server+getResources().getString(R.string.url_restful_firmafoto);
		FotoFirmaDto registroVacio=new FotoFirmaDto();
		registroVacio.setIdguia("  ");
		registroVacio.setNota(" ");
		http.post(url)
    		.data(registroVacio)
    		.handler(new ResponseHandler<Void>()
    		{
    		    @Override
    		    public void success(Void ignore, HttpResponse response) 
    		    { 
    		    	try
    		    	{
		    		    		ArrayList<FotoFirmaDto> fotosFirma=firmaFotoDAO.getFotosFirma(true);
		    		    		
		    		    		for(final FotoFirmaDto firma:fotosFirma)
				    			{
		    		    			// A nota of "PEDEVI" (any case) is copied into
		    		    			// idtipodocumento; idfirma is set to idguia for every row.
		    		    			if("PEDEVI".equalsIgnoreCase(firma.getNota())){
		    		    				firma.setIdtipodocumento(firma.getNota());
		    		    			}
		    		    			firma.setIdfirma(firma.getIdguia());
		    		    			// Each row gets its own Http and request, so the rows' replies
		    		    			// may come back in any order.
		    		    			Http http=HttpFactory.create(getApplicationContext());
		    		        		http.post(url)
		    		            		.data(firma)
		    		            		.handler(new ResponseHandler<Void>()
		    		            		{
		    		            		    @Override
		    		            		    public void success(Void ignore, HttpResponse response) 
		    		            		    { 
		    		            		    	try
		    		            		    	{	
		    		            		    		// A successful post deletes only the row it sent.
		    		            		    		firmaFotoDAO.deleteAllRecords(firma.getRowid());
		    		            		    	} 
		    		            		    	catch(Exception e)
		    		            		    	{
		    		            		    		AndroidUtils.showMensajeError(getApplicationContext(),"Foto envio error:"+e.getMessage()+":"+url);
		    		            		    	}
		    		            		    }
		    		            		 
		    		            		    @Override
		    		            		    public void error(String message, HttpResponse response) 
		    		            		    {
		    		            		    	try
		    		            		    	{
		    		            		    		// On error or network failure, this firma's guia has its
		    		            		    		// transmitted flag reset to 0.
		    		            		    		firmaFotoDAO.updateTransmitido(firma.getIdguia(),0);
		    		            		    	}
		    		            		    	catch(Exception e)
		    		            		    	{
		    		            		    		AndroidUtils.showMensajeError(getApplicationContext(),"Foto envio error:"+e.getMessage()+":"+url);
		    		            		    	}
		    		            		    }
		    		            		 
		    		            		    @Override 
		    		            		    public void failure(NetworkError error)
		    		            		    {
		    		            		    	try
		    		            		    	{
		    		            		    		// Same reset as in error.
		    		            		    		firmaFotoDAO.updateTransmitido(firma.getIdguia(),0);
		    		            		    	}
		    		            		    	catch(Exception e)
		    		            		    	{
		    		            		    		AndroidUtils.showMensajeError(getApplicationContext(),"Foto envio error:"+e.getMessage()+":"+url);
		    		            		    	}
		    		            		    }
		    		            		 
		    		            		    @Override 
		    		            		    public void complete() {
		    		            		    }
		    		            		}).send(); 
				    			}
    		    	}
    		    	catch(Exception e)
    		    	{
    		    		AndroidUtils.showMensajeError(getApplicationContext(),"Foto envio error:"+e.getMessage()+":"+url);
    		    	} 
    		    } 
    		}).send();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Only the header is redrawn here; url_server and url_puerto keep the values read in
    	// onCreate.
    	if ( (requestCode ==CONFIGURACION_INTENT ) && (resultCode == RESULT_OK) ) 
    	{
    		updateDatosPantalla();
    	}
    	
    	// Redrawing makes getView read the counters again from Constantes.map_contadores after a
    	// capture returns RESULT_OK; results for OTRO_INTENT are ignored.
    	if ( (requestCode ==MOVIMIENTO_INTENT||requestCode==MOVIMIENTO_ESTATUS_CONTENEDOR_INTENT||requestCode==MOVIMIENTO_GUIAS_CONTENEDOR_INTENT ) && (resultCode == RESULT_OK) ) 
    	{
    		//recargamos la lista de resultados
    		adapter.notifyDataSetChanged();
    	}
    	
    	if ( (requestCode ==ENTREGAS_INTENT) && (resultCode == RESULT_OK) ) 
    	{
    		//recargamos la lista de resultados
    		adapter.notifyDataSetChanged();
    	}
    	
    	if ( (requestCode ==CASAMIENTOS_INTENT) && (resultCode == RESULT_OK) ) 
    	{
    		//recargamos la lista de resultados
    		adapter.notifyDataSetChanged();
    	}
    	
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back only shows a reminder to use the exit option.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) 
        {
        	AndroidUtils.showMensajeInfo(getApplicationContext(),"SELECCIONE LA OPCION DE SALIR PARA CERRAR LA APLICACION.");
        }
        // Every key, back included, is reported as not handled.
        return false;
    }

	/**
	 * Lists the estructura of each pending movement in a multi-choice dialog, and shows an error
	 * instead when nothing is pending. Checked entries are appended to mSelectedItems. The "Salir"
	 * button cancels the dialog.
	 */
	private void muestraRegistrosPendientes()
	{
		final ArrayList<String> mSelectedItems = new ArrayList<String>();  // Where we track the selected items
		final CharSequence[] items;
		
		final List<MovimientoCapturaDto> arr_pendientes = registrosProcesadosDAO.getAllRegistros(true);
		if(arr_pendientes.size()<=0) {
			AndroidUtils.showMensajeError(getApplicationContext(),"No existen registros pendientes de transmitir");
			return;
		}
		List<String> arr_guias = new ArrayList<String>();
		
		items = new CharSequence[arr_pendientes.size()];
		
		int indice = 0;
		for (MovimientoCapturaDto movimiento:arr_pendientes) {
			// items and arr_guias are filled in the same order as arr_pendientes, so an index into
			// one matches the others.
			items[indice++] = movimiento.getEstructura();
			arr_guias.add(movimiento.getEstructura());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MenuInicialActivity.this);
		builder.setIcon(R.drawable.ad_lista)
			   .setTitle(R.string.title_lista_guias)
			   .setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
			       @Override
			       public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			           if (isChecked) {
			               // If the user checked the item, add it to the selected items
			               mSelectedItems.add((String) items[which]);
			           } else if (mSelectedItems.contains(which)) {
			               // Else, if the item is already in the array, remove it 
			        	   String guia = (String) items[which];
			        	   for(int indice=0;indice<mSelectedItems.size();indice++) {
			        		   if(guia.equals((String) items[which])) {
			        			   mSelectedItems.remove(indice);
			        		   }
			        	   }
			           }
			       }
			   })
			   .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface dialog, int id) {
			           dialog.cancel();
			       }
			   });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sincroniza registros y excepciones con el servidor mostrando un diálogo de progreso.
	 */
	class AsyncSincronizaDatos extends AsyncTask<Boolean, String, String> {
		boolean isTestServer=false;
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(MenuInicialActivity.this);
			pDialog.setMessage("Sincronizando información....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(Boolean... params) {
			TransmiteBO transmite=new TransmiteBO();
			String result=null;
			// Joins server and port with a literal colon instead of StringUtils.creaURL, so
			// url_server must not already end in a port or slash.
			final String url_servicio=url_server+":"+url_puerto+
			getResources().getString(R.string.url_pgn_ServicioUpdate);
			if(params!=null){
				if(params[0]){
					transmite.sincronizaRegistros(pDialog.getContext(), url_servicio,
												Constantes.REQUEST_REGISTROS, excepcionesDAO,infoRegistrosDAO);
				}
				if(params[1]){
					transmite.sincronizaRegistros(pDialog.getContext(), url_servicio, 
												Constantes.REQUEST_EXCE, excepcionesDAO,infoRegistrosDAO);
				}
				
				// Set for every non-null params, so onPostExecute shows the success toast only
				// when params is null; otherwise it shows result only when it is non-blank.
				isTestServer=true; 
				if(params.length>3){
					if(params[3]){
						isTestServer=true;
						result= transmite.sincronizaRegistros(pDialog.getContext(), url_servicio, 
								Constantes.REQUEST_TESTCONEXION, null, null);
					}
				}
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any message, and its context is still used afterwards for the
			// toast.
			pDialog.dismiss();
			if(isTestServer){
				if(result!=null&&result.trim().length()>0){
					AndroidUtils.showMensajeError(pDialog.getContext(), result);
				}
			}else{
				AndroidUtils.showMensajeSuccess(pDialog.getContext(), 
										"Proceso de sincronización terminado");
			}
		}
	}
}
