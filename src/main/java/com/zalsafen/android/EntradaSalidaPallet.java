/*
 * Captures pallet and product movements on a handheld: the user fills a location, scans or types
 * product identifiers one per line, and, depending on the movement type, an employee and a
 * document. agregaRegistro turns each line into a PickingBoxDTO queued in movi_picking for
 * transmission and a MovimientoCapturaDto kept in map_guiasProcesadas, the map shared with
 * BusinessRules. salvar posts every queued entry to a REST endpoint built from the server and port
 * read through SistemaDAO, and each answer stores the movement locally through insertMovimiento
 * with a transmitted flag. Barcode reads come back through ZXing's IntentIntegrator into
 * onActivityResult, which fills whichever text field holds focus. The DAOs are opened in onCreate
 * and must stay open until onDestroy closes them, since later callbacks still write through them.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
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
import com.kodart.httpzoid.Http;
import com.kodart.httpzoid.HttpFactory;
import com.kodart.httpzoid.HttpResponse;
import com.kodart.httpzoid.NetworkError;
import com.kodart.httpzoid.ResponseHandler;
import com.zalsafen.bo.BusinessRules;
import com.zalsafen.bo.TransmiteBO;
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.InfoRegistroDto;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.PickingBoxDTO;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.Fechas;
import com.zalsafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The four image buttons registered in onCreate share this class's onClick, which dispatches on
 * the view id.
 */
public class EntradaSalidaPallet extends Activity implements View.OnClickListener {
    //datos de sesion
    String latitude, longitude, plaza, almacen;
    /**
     * salvar declares its own local dialogs with this same name, so this field is only read by
     * AsyncSincronizaDatos.onPostExecute.
     */
    private ProgressDialog pDialog;
    RegistrosProcesadosDAO registrosProcesadosDAO = null;
    InfoRegistrosDAO infoRegistrosDAO = null;
    SistemaDAO sistemaDAO = null;
    String url_server = "";
    Vibrator vibrator_serv = null;
    /**
     * onCreate overwrites this default with the "tiporegistro" intent extra; getStringExtra
     * returns null when the extra is absent, and then none of the layout branches below match.
     */
    String tipoRegistro = "PIN";// data por default
    /**
     * Counts every line handled by agregaRegistro and is reset by iniciaDatosCaptura; the
     * on-screen count is taken from movi_picking.size() instead.
     */
    int contador_productos = 0;
    /**
     * Number of posts from salvar still waiting for an answer; every callback decrements it, and
     * the one that reaches zero finishes the activity.
     */
    int pendientes = 0;
    Usuario usuario = new Usuario();
    InfoRegistroDto infoRegistroDto = new InfoRegistroDto();
    //logica de negocio de captura
    BusinessRules br = null;
    //datos generales
    String url_puerto = "";
    String url = "";
    String ruta = "";
    String empleado = "";
    PickingBoxDTO movpicking = null;
    /**
     * Keyed by the product number with " <<<" removed, so capturing the same product twice keeps
     * only the latest record; this same instance is handed to BusinessRules in onCreate.
     */
    HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();
    /**
     * doScan stores 1 for the guide and document buttons and 0 for the others, but
     * onActivityResult picks its target field by focus rather than by this value.
     */
    int campo_seleccionado = 0;
    //lista datos a sincronizar
    ArrayList<PickingBoxDTO> movi_picking = new ArrayList<PickingBoxDTO>();

    HashMap<String, String> map_guiassesion = new HashMap<String, String>();
    //variables para obtencion de ubiacion actual
    GPSTracker gpsTracker = null;

    /**
     * Each DAO is closed only if it was created, then set to null so the same connection is not
     * closed twice through this method.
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
        usuario = null;
        infoRegistroDto = null;
    }

    /**
     * Delegates to AndroidUtils with the vibrator service fetched in onCreate; onActivityResult
     * calls it to signal a duplicate scan.
     */
    protected void vibra() {
        AndroidUtils.vibra(getApplicationContext(), vibrator_serv);
    }

    /**
     * The order matters here: the layout is set before any findViewById, the DAOs exist before
     * server, route and employee are read, and BusinessRules is built only after the session user
     * carries the final route and employee.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entradasalidapallet);
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
        Constantes.setLogoLayout(layout);
        //limpiar lista originse movimiento de captura
        movi_picking.clear();
        vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Title text and movement type come from the intent that started this screen.
        String titulo = getIntent().getStringExtra("descripcion");
        tipoRegistro = getIntent().getStringExtra("tiporegistro");
        //ajusta titulo
        TextView txtTitulo = (TextView)findViewById(R.id.lbTituloMovimiento);
        TextView lbDocumento = (TextView) findViewById(R.id.lbDocumento);
        lbDocumento.setVisibility(View.VISIBLE);
        EditText txtDocumento = (EditText) findViewById(R.id.txtDocumento);
        txtDocumento.setVisibility(View.VISIBLE);
        Button btnScanDocumento = (Button) findViewById(R.id.btnScanDocumento);

        btnScanDocumento.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                doScan(v,1);
            }
        });
        // PEP and PSP hide the document label, field and scan button; MSAD and MEAD show them,
        // because those types carry a user-entered document id into each entry.
        if ("PEP".equals(tipoRegistro)) {
            txtTitulo.setText(titulo);
            setTitle(getResources().getString(R.string.pickingin));
            lbDocumento.setVisibility(View.INVISIBLE);
            txtDocumento.setVisibility(View.INVISIBLE);
            btnScanDocumento.setVisibility(View.INVISIBLE);
        } else if ("PSP".equals(tipoRegistro)) {
            setTitle(getResources().getString(R.string.pickingout));
            txtTitulo.setText(titulo);
            lbDocumento.setVisibility(View.INVISIBLE);
            txtDocumento.setVisibility(View.INVISIBLE);
            btnScanDocumento.setVisibility(View.INVISIBLE);
        }else if ("MSAD".equals(tipoRegistro)||"MEAD".equals(tipoRegistro)){
            txtTitulo.setText(titulo);
            btnScanDocumento.setVisibility(View.VISIBLE);
            lbDocumento.setVisibility(View.VISIBLE);
            txtDocumento.setVisibility(View.VISIBLE);

        }


        // All three DAOs use the application context, so they are not tied to this activity's
        // window.
        registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
        infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
        sistemaDAO = new SistemaDAO(getApplicationContext());
        //leer servidor de conexion ws
        url_server = sistemaDAO.getServidor();
        // Without a server there is nowhere to post, so the screen is closed; finish() only
        // schedules the close, and the rest of this method still runs.
        if (url_server == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgServidorDestinoNoDefinido), Toast.LENGTH_LONG).show();
            finish();
        }
        //obtener variables de sesion
        usuario = getIntent().getExtras().getParcelable("usuario");
        //leer puerto de conexion ws
        url_puerto = sistemaDAO.getPuerto();

        //obtener ruta y empleado configurados
        ruta = sistemaDAO.getRuta();
        ruta = sistemaDAO.getRuta();
        // The employee configured in the system table wins; the next statement falls back to the
        // session user's employee when it is null or blank.
        empleado = sistemaDAO.getEmpleado();
        //verifica el valor del empleado si se encuentra vacio toma el valor de la sesion
        empleado = empleado != null && !empleado.trim().isEmpty() ? empleado : usuario.getEmpleado();
        //aasigna valores de sesion
        plaza = usuario.getPlaza();
        almacen = usuario.getBodega();
        // PEP and PSP movements need an employee, so the screen closes before any listener is
        // wired; onDestroy still closes the DAOs opened above.
        if ("PSP".equals(tipoRegistro)||"PEP".equals(tipoRegistro)){
            if (empleado == null || empleado.trim().isEmpty()) {
                AndroidUtils.showMensajeError(getApplicationContext(), getResources().getString(R.string.msgErrorEmpleado));
                finish();
                return;
            }
        }
        // The session user is read again from the extras before route and employee are written
        // into it, each uppercased and trimmed, with null stored as an empty string; for example "
        // emp01 " is stored as "EMP01".
        usuario = getIntent().getExtras().getParcelable("usuario");

        usuario.setRuta(ruta == null ? "" : ruta.toUpperCase().trim());
        usuario.setEmpleado(empleado == null ? "" : empleado.toUpperCase().trim());

        //crear objeto de negocio de validacion en campos y tablas
        br = new BusinessRules(this, usuario, map_guiasProcesadas,registrosProcesadosDAO);

        // Loads the record structure that InfoRegistrosDAO holds for this movement type.
        infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);
        //asigna valor no empleado
        EditText txtEmpleado = (EditText) findViewById(R.id.txtEmpleado);
        // Guards the uppercase call below against a null employee when the type is neither PEP nor
        // PSP.
        empleado = empleado == null ? "" : empleado;
        txtEmpleado.setText(empleado.toUpperCase().trim());

        //inicia valores a campos captura
        iniciaDatosCaptura();
        //obtengo el componente
        EditText edittext = (EditText) findViewById(R.id.txtIdGuia);
        // Handler de tecla presionado, del objeto EditText, tipoRegistro de evento requerido es KeyEvent.ACTION_DOWN
        // tipoRegistro de codigo KeyEvent.KEYCODE_ENTER definida en impleentacion de metodo
        edittext.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean evento_capturado = false;
                // Only the key-down half of Enter adds the entry and is consumed; every other key
                // returns false so the field keeps its normal typing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) { //Enter key pressed
                    agregaRegistro();
                    evento_capturado = true;
                }
                return evento_capturado;
            }
        });

        //configura el evento para agregar guias a lista
        Button btnAgregarGuias = (Button) findViewById(R.id.btnAgregaGuiasLista);
        // The add button and the Enter key both go through agregaRegistro, so the validation there
        // applies to both paths.
        btnAgregarGuias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agregaRegistro();
            }
        });
        //evento escaneo en campo guia
        Button btnEscaner = (Button) findViewById(R.id.btnScanGuias);
        // The guide scan button passes field index 1, like the document button.
        btnEscaner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doScan(v, 1);
            }
        });

        // The pairing guide and employee scan buttons both pass field index 0; onActivityResult
        // still decides the target by which field has focus.
        Button btnEscanerGuiaCasamiento = (Button) findViewById(R.id.btnScanGuia);
        btnEscanerGuiaCasamiento.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doScan(v, 0);
            }
        });

        //EVENTO ESCANER PARA EL CAMPO EMPLEADO
        Button btnEmpleado = (Button) findViewById(R.id.btnEmpleado);
        btnEmpleado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doScan(v, 0);
            }
        });

        //captura longitd y latitud
        try {
            // Coordinates are kept as strings; when no location is available or the tracker
            // throws, they stay null here and agregaRegistro turns null into empty strings.
            gpsTracker = new GPSTracker(this);
            if (gpsTracker.canGetLocation()) {
                latitude = gpsTracker.getLatitude() + "";
                longitude = gpsTracker.getLongitude() + "";
            }
        } catch (Exception e) {
        }
        // Onclick Listener
        //Boton 1
        ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
        salvar_ima.setOnClickListener(this);

        //Boton 2
        ImageView limpiar_ima = (ImageView) findViewById(R.id.imageViewLimpiar);
        limpiar_ima.setOnClickListener(this);

        //Boton 3
        ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
        salir_ima.setOnClickListener(this);

        //Boton 4
        ImageView listaguias_ima = (ImageView) findViewById(R.id.imageScanCamara);
        listaguias_ima.setOnClickListener(this);

    }

    //Botones
    @Override
    public void onClick(View v) {
        // imageScanCamara opens the list of captured entries for deletion, not the camera.
        switch (v.getId()) {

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
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items mirror the image buttons; the method returns true for every item, unknown
        // ones included, after showing a toast for those.
        switch (item.getItemId()) {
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
     * Runs updateRuta and br.saveRecordDB before building the endpoint, so BusinessRules saves its
     * records whether or not the posts succeed.
     */
    private void salvar() {
        //actualiza datos de ruta
        updateRuta();
        br.saveRecordDB();
        //lanzar proceso de sincronizacon
        url = StringUtils.creaURL(url_server, url_puerto);
        url += getResources().getString(R.string.url_restful_pickin_in_out);
        // Records how many entries this movement type is about to send, taken before the queue is
        // cleared below.
        Constantes.setMap_contadores(tipoRegistro, movi_picking.size());
        // Each pending entry is posted on its own, with its own progress dialog. send() returns
        // before the response arrives, so the list is cleared right after this loop while posts
        // may still be pending. The callbacks therefore use their own entry and dialog, not
        // movi_picking, and the activity finishes with the last answer.
        pendientes = movi_picking.size();
        for (PickingBoxDTO picking : movi_picking) {
            //progress ddialog
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage("Sincronizando información");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            picking.getIdproducto().replace(" <<<", "");
            // data() below reads this field in the same iteration, so each post carries its own
            // entry even though the field ends up pointing at the last one.
            movpicking = picking;
            // A new Http client is created per entry, each from the application context.
            Http http = HttpFactory.create(getApplicationContext());
            http.post(url)
                    .data(movpicking)
                    .handler(new ResponseHandler<Void>() {
                        // Success, server error and network failure all store the movement
                        // locally, close the dialog, return RESULT_OK and, with the last answer,
                        // finish the activity. Only the transmitted flag passed to
                        // insertMovimiento tells them apart.
                        @Override
                        public void success(Void ignore, HttpResponse response) {
                            // The server accepted the entry, so it is stored as transmitted.
                            insertMovimiento(picking, true);
                            pDialog.dismiss();
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            // Pre-decrement means the callback that drops the counter from 1 to 0
                            // finishes the activity; with three entries, only the third answer
                            // closes the screen, whatever order they arrive in.
                            if (--pendientes == 0)
                                finish();
                        }

                        @Override
                        public void error(String message, HttpResponse response) {
                            // A server error still keeps the movement, marked as not transmitted.
                            insertMovimiento(picking, false);
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Transmitir la información más tarde  ya que no hay comuniacioón con el servidor", Toast.LENGTH_LONG).show();
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            if (--pendientes == 0)
                                finish();
                        }

                        @Override
                        public void failure(NetworkError error) {
                            // A network failure is handled like a server error apart from the
                            // message.
                            insertMovimiento(picking, false);
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Información no pudo ser transmitida verifique, falla en la red", Toast.LENGTH_LONG).show();
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            if (--pendientes == 0)
                                finish();
                        }

                        @Override
                        public void complete() {
                        }
                    }).send();
        }
        //resetea obejtos de captura
        movi_picking.clear();
    }

    //invoca escaneo camara
    public void doScan(View v, int campo_seleccionado) {
        //selecciona el campo sobre el cual se va escanear
        this.campo_seleccionado = campo_seleccionado;
        // create list of scanning formats to scan
         Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();
        //invoca escaner de codigo de barras
        new IntentIntegrator(this).initiateScan(desiredBarcodeFormats);
    }

    //metodo publico para agregar un item a lista
    public void agregaRegistro() {
        //verificar valir info capturada
        //valida valores nulos
        if ("PSP".equals(tipoRegistro) || "PEP".equals(tipoRegistro)) {
            // For PEP and PSP the employee from onCreate is mandatory; other types take the
            // employee typed in its field without this check.
            if (empleado == null || empleado.trim().length() <= 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgErrorEmpleado), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // A location is required because it is the first half of every record id.
        EditText txtUbicacion = (EditText) findViewById(R.id.txtUbicacion);
        if (txtUbicacion.getText().toString() == null || txtUbicacion.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Ubicacion del producto invalida", Toast.LENGTH_LONG).show();
            return;
        }
        // At least one product identifier is required; the text may hold several, one per line.
        EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);
        if (txtGuia.getText().toString() == null || txtGuia.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Identificador de producto invalido", Toast.LENGTH_LONG).show();
            return;
        }
        //ultimo intento de localizarlas
        if (gpsTracker.canGetLocation()) {
            // A coordinate of exactly 0 is treated as missing and stored as an empty string, so a
            // later check can retry.
            latitude = gpsTracker.getLatitude() == 0 ? "" : gpsTracker.getLatitude() + "";
            longitude = gpsTracker.getLongitude() == 0 ? "" : gpsTracker.getLongitude() + "";
        }
        //verifico varibales no sean null
        if (latitude == null || longitude == null) {
            // If either value is null both become empty, so the entries never carry one coordinate
            // without the other.
            latitude = "";
            longitude = "";
        } else {
            // When either value is empty, the tracker is queried up to two more times before the
            // capture continues with what it has.
            if (latitude.isEmpty() || longitude.isEmpty()) {
                if (gpsTracker.canGetLocation()) {
                    latitude = gpsTracker.getLatitude() == 0 ? "" : gpsTracker.getLatitude() + "";
                    longitude = gpsTracker.getLongitude() == 0 ? "" : gpsTracker.getLongitude() + "";
                }
                if (latitude.isEmpty() || longitude.isEmpty()) {
                    if (gpsTracker.canGetLocation()) {
                        latitude = gpsTracker.getLatitude() == 0 ? "" : gpsTracker.getLatitude() + "";
                        longitude = gpsTracker.getLongitude() == 0 ? "" : gpsTracker.getLongitude() + "";
                    }
                }
            }
        }
        String msg = "";
        // is not empty, lecturas separadas por salto de linea
        String arr_guias[] = StringUtils.convertToUpperCase(txtGuia.getText().toString()).split("\n");
        // Document and employee fields are read once per line below, so every entry from one add
        // shares the same values.
        EditText txtDocumento = (EditText) findViewById(R.id.txtDocumento);
        EditText txtEmpleado = (EditText) findViewById(R.id.txtEmpleado);
        // Each line becomes one entry; for example "ab\ncd" is uppercased and split into "AB" and
        // "CD", giving two queued DTOs. String.split drops trailing empty strings, so a final
        // newline adds no entry.
        for (String guia_capturada : arr_guias) {
            //agregar guia
            contador_productos++;
            //preparar data para transmitir
            if(guia_capturada!=null){

            PickingBoxDTO pickingBoxDTO = new PickingBoxDTO();
            // The record id joins location and captured line with a hyphen, such as "A01-AB"; the
            // delete dialog matches entries against this id.
            pickingBoxDTO.setIdrecord(getIdRecord(txtUbicacion.getText().toString(), guia_capturada));
            // The " <<<" marker is removed from the product id, though the record id above is
            // built from the unmodified line.
            pickingBoxDTO.setIdproducto(guia_capturada.replace(" <<<", ""));
            // PEP and PSP take the employee from the session user; other types take what is in the
            // employee field.
            if ("PEP".equals(tipoRegistro) || "PSP".equals(tipoRegistro)) {
                pickingBoxDTO.setEmpleado(StringUtils.convertToUpperCase(usuario.getEmpleado()));
            } else {
                pickingBoxDTO.setEmpleado(txtEmpleado.getText().toString());
            }
            pickingBoxDTO.setLatitud(latitude);
            pickingBoxDTO.setLongitud(longitude);
            // Transmitted entries use a readable timestamp, while the validation record below uses
            // a compact one with milliseconds.
            pickingBoxDTO.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
            pickingBoxDTO.setSiglasplaza(plaza);
            pickingBoxDTO.setBodega(almacen);
            pickingBoxDTO.setUbicacion(txtUbicacion.getText().toString());
            pickingBoxDTO.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
            pickingBoxDTO.setIddocumento(txtDocumento.getText().toString());


            // Queued for salvar; deleteRegistros and iniciaDatosCaptura also change this list.
            movi_picking.add(pickingBoxDTO);

            // A parallel record goes into map_guiasProcesadas, which BusinessRules received in
            // onCreate.
            MovimientoCapturaDto registro = new MovimientoCapturaDto();
            registro.setEstructura(getIdRecord(txtUbicacion.getText().toString(), guia_capturada));
            //valor id documento definido por usuario en captura
            registro.setIddocumento(txtDocumento.getText().toString());
            registro.setTipoMov(StringUtils.convertToUpperCase(tipoRegistro));
            registro.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
            registro.setIdproducto(guia_capturada.replace(" <<<", ""));
            registro.setNumGuia(guia_capturada.replace(" <<<", ""));
            registro.setRuta(StringUtils.convertToUpperCase(usuario.getRuta()));
            registro.setFecha(Fechas.formatoFecha("yyyyMMddHHmmssSSS"));
            registro.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
            registro.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
            registro.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
            if ("PEP".equals(tipoRegistro) || "PSP".equals(tipoRegistro)) {
                registro.setEmpleado(StringUtils.convertToUpperCase(usuario.getEmpleado()));
            } else {
                registro.setEmpleado(txtEmpleado.getText().toString());
            }

            registro.setSiglasplaza(plaza);
            registro.setBodega(almacen);
            registro.setUbicacion(txtUbicacion.getText().toString());
            //agrega a la lista de validacion
            map_guiasProcesadas.put(registro.getNumGuia().replace(" <<<", ""), registro);
           }
        }
        msg = "Se agregaron " + arr_guias.length+ " registros, seleccione SALVAR para guardar la info y sincronizar datos";
        //reinicio captura
        txtGuia.setText("");
        //actualiza campo de conteo de guias capturadas
        updateContadores(contador_productos);
    }

    /**
     * The label is derived from movi_picking.size(), so it reflects entries added minus those
     * deleted rather than the count passed in.
     */
    private void updateContadores(int capturadas) {
        TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
        lbCantidad.setText("Cant. Productos: " + movi_picking.size());
    }

    /**
     * Empties the location and guide fields, the line counter and the queue; map_guiasProcesadas
     * is left as it is.
     */
    private void iniciaDatosCaptura() {
        EditText txtIdbox = (EditText) findViewById(R.id.txtUbicacion);
        txtIdbox.setText("");
        EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);
        txtGuia.setText("");
        contador_productos = 0;
        movi_picking.clear();
        updateContadores(contador_productos);
    }

    //consume data scaneada
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that do not come from the scanner request,
        // so other activity results are ignored.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scan != null) {
            // handle scan result
            EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);
            EditText txtUbicacion = (EditText) findViewById(R.id.txtUbicacion);
            EditText txtEmpleado = (EditText) findViewById(R.id.txtEmpleado);
            EditText txtDocumento = (EditText)findViewById(R.id.txtDocumento);

            // A cancelled scan gives a null intent; the exception that raises is caught and the
            // field is cleared.
            if (txtDocumento.isFocused()){
                try {
                    txtDocumento.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
                } catch (Exception ex) {
                    txtDocumento.setText("");
                }

            }
            // The guide field accumulates scans one per line. With "A1\nB2" in the field, scanning
            // "C3" gives "A1\nB2\nC3" and "Capturadas: 3"; scanning "B2" again shows a toast,
            // vibrates and leaves "A1\nB2" with a count of 2.
            if (txtGuia.isFocused() && intent != null) {
                //codigo de barras guia
                String cadena = txtGuia.getText().toString();
                // Splitting on an optional carriage return before each newline handles both
                // line-ending styles.
                String[] lineas = cadena.split("\\r?\\n");
                HashMap<String, String> map_capturadas = new HashMap<String, String>();
                //verificaar la guia no se encuentre dentro del conjunto
                for (String linea : lineas)
                    map_capturadas.put(linea, linea);
                //obtiene la guia capturada
                txtGuia.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
                String guia_capturada = txtGuia.getText().toString();
                if (map_capturadas.containsKey(guia_capturada)) {
                    Toast.makeText(getApplicationContext(), "Guía " + guia_capturada + " ya fue capturada", Toast.LENGTH_LONG).show();
                    vibra();
                    txtGuia.setText("");
                } else {
                    //se agrega la guia leida
                    map_capturadas.put(guia_capturada, guia_capturada);
                }

                //serializa el total de guias en caja de guia
                if (cadena != null && cadena.trim().length() > 0 && !txtGuia.getText().toString().trim().isEmpty())
                    cadena += "\n";
                // The newline is added only when there was earlier text and the new scan was kept,
                // so a rejected duplicate leaves no blank line.
                txtGuia.setText(cadena + txtGuia.getText().toString());
                //actualizar total de guias escaneadas
                TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
                // This label is overwritten by updateContadores on the next add, clear or delete,
                // which shows the queue size instead.
                lbCantidad.setText("Capturadas: " + map_capturadas.size());
            }
            // Location and employee scans replace the field's content instead of appending to it.
            if (txtUbicacion.isFocused()) {
                try {
                    txtUbicacion.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
                } catch (Exception ex) {
                    txtUbicacion.setText("");
                }
            }
            // id del empleado en el resultado del escaneo
            if (txtEmpleado.isFocused()) {
                try {
                    txtEmpleado.setText(intent.getCharSequenceExtra("SCAN_RESULT"));
                } catch (Exception ex) {
                    txtEmpleado.setText("");                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu comes from the menu_casamiento resource; its item ids are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_casamiento, menu);
        return true;
    }

    //persistencia de datos en bases de datos local
    private void insertMovimiento(PickingBoxDTO movpicking, boolean transmitido) {
        // Builds the local record from the entry whose answer arrived. Route, plaza,
        // origin and log key are stored empty. The transmitted flag marks whether the server
        // accepted it.
        MovimientoCapturaDto registro = new MovimientoCapturaDto();
        registro.setTipoMovimiento(movpicking.getTipoMovimiento());
        registro.setNumGuia(movpicking.getIdproducto().replace(" <<<", ""));
        registro.setRuta("");
        registro.setCveLog("");
        // The stored date is the one captured for transmission, formatted as "yyyy-MM-dd
        // HH:mm:ss".
        registro.setFecha(movpicking.getFecha());
        registro.setPlaza("");
        registro.setOriReg("");
        registro.setEmpleado(movpicking.getEmpleado());
        registro.setLatitud(movpicking.getLatitud());
        registro.setLongitud(movpicking.getLongitud());
        // Lets the local table tell entries the server accepted from ones to send later.
        registro.setTransmnitido(transmitido);
        //inserta movimiento
        registrosProcesadosDAO.insert(usuario, registro);
    }

    /**
     * Builds ids in the form location-product, for example "A01" and "P9" give "A01-P9"; both
     * agregaRegistro and the delete dialog rely on this form.
     */
    private String getIdRecord(String ubicacion, String idproducto) {
        return ubicacion + "-" + idproducto;
    }

    //muestra la lista de registros capturados para seleccionar los que se borran
    private void loadSpinnerDataRegistrosCapturados() {
        //verifica existan guias capturadas
        if (map_guiasProcesadas.size() <= 0) {
            // The guard checks map_guiasProcesadas, while the items listed below come from
            // movi_picking.
            Toast.makeText(this, "No existen produto capturados", Toast.LENGTH_LONG).show();
        } else {
            List<String> arr_guias = new ArrayList<String>();
            //recorre lista y obtiene las guias procesadas
            int size_arr = movi_picking.size();
            // The array is sized to the queue, so the dialog shows one row per queued entry in
            // queue order.
            final CharSequence[] items = new CharSequence[size_arr];
            int indice = 0;
            for (PickingBoxDTO piking : movi_picking) {
                String str_registro = getIdRecord(piking.getUbicacion(), piking.getIdproducto());
                items[indice++] = str_registro;
                arr_guias.add(str_registro);
            }
            //listconrol de eleemntss
            final ArrayList<String> mSelectedItems = new ArrayList<String>();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_lista_guias)
                    .setMultiChoiceItems(items, null,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // Checking appends the label; unchecking removes every copy of
                                    // it, and the index steps back after each removal so the
                                    // element that shifted into that slot is still checked.
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        mSelectedItems.add((String) items[which]);
                                    } else if (mSelectedItems.contains(items[which])) {
                                        //el item fue removido borrar
                                        String guia = (String) items[which];
                                        for (int indice = 0; indice < mSelectedItems.size(); indice++) {
                                            //item guia repetido, removerlo
                                            if (guia.equals(mSelectedItems.get(indice))) {
                                                mSelectedItems.remove(indice);
                                                indice--;
                                            }
                                        }
                                    }
                                }
                            }
                    )
                    .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                        // The selected labels go to deleteRegistros, which asks for its own
                        // confirmation before anything is removed.
                        public void onClick(DialogInterface dialog, int id) {


                            //borrar item ids de cajas capturados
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
     * After confirmation, each selected id rebuilds the queue without the entries whose id matches
     * it; with ids A-1, A-2 and A-3 queued and A-2 selected, A-1 and A-3 remain.
     */
    private void deleteRegistros(final ArrayList<String> arr_guias) {

        new AlertDialog.Builder(this)
                .setTitle("Borrar")
                .setMessage(getResources().getString(R.string.msgErrorEliminarGuiaLista))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        ArrayList<PickingBoxDTO> movi_picking_temp = new ArrayList<PickingBoxDTO>();
                        for (String linea : arr_guias) {
                            //filtrando elementos a remover para conservar los distintos a estos
                            for (PickingBoxDTO pickingBoxDTO : movi_picking) {
                                if (!linea.equals(pickingBoxDTO.getIdrecord()))
                                    movi_picking_temp.add(pickingBoxDTO);
                            }
                            //limpia lista original
                            movi_picking.clear();
                            //acutalizo informcion conservando valores solo no borrados
                            for (PickingBoxDTO pickingBoxDTO : movi_picking_temp)
                                movi_picking.add(pickingBoxDTO);
                            //borrar lise
                            movi_picking_temp.clear();
                        }
                        // Only the queue is filtered; map_guiasProcesadas keeps the deleted
                        // entries, and the label is computed from the queue size.
                        updateContadores(map_guiasProcesadas.size());
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    private void sincronizar() {
    }


    /**
     * Asks for confirmation only while unsent entries are queued; without any it clears the
     * validation map and closes at once.
     */
    private void salir() {
        //llamar acutalizar data de ruta
        updateRuta();
        if (movi_picking.size() > 0)
            new AlertDialog.Builder(this)
                    .setTitle("Confirmación")
                    .setMessage("¿Desea salir sin salvar el detalle de las cajas capturado?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The toast reports the number of validation records being dropped,
                            // which can differ from the queue size after deletions.
                            int guias = map_guiasProcesadas.size();
                            map_guiasProcesadas.clear();
                            Toast.makeText(getApplicationContext(), "Eliminando " + guias + " productos capturados...", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        else {
            map_guiasProcesadas.clear();
            finish();
        }
    }

    /**
     * Pending entries are named in the warning so the user knows they will be dropped; confirming
     * calls iniciaDatosCaptura.
     */
    private void limpiar() {
        String mensaje_ini = "Los datos serán reinicializados para nueva captura.";
        //verificar si hay datos pendientes por transmitir
        if (movi_picking.size() > 0)
            mensaje_ini += " Existen:" + movi_picking.size() + " pendientes de enviar al servidor.";
        // A final copy is needed because the anonymous listener below reads the message.
        final String mensaje = mensaje_ini;
        new AlertDialog.Builder(this)
                .setTitle("Confirmación")
                .setMessage(mensaje_ini)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        iniciaDatosCaptura();
                        Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    private void updateRuta() {
    }

    /**
     * As written, doInBackground always sets isTestServer, so onPostExecute takes the first branch
     * and shows result before finishing the activity.
     */
    class AsyncSincronizaDatos extends AsyncTask<Boolean, String, String> {
        boolean isTestServer = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Boolean... params) {
            new TransmiteBO();
            String result = "";
            StringUtils.creaURL(url_server, url_puerto);
            isTestServer = true;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            //cerrar dialogo actual
            pDialog.dismiss();

            if (isTestServer) {
                Toast.makeText(pDialog.getContext(), result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(pDialog.getContext(), "Proceso de sincronización terminado", Toast.LENGTH_LONG).show();
            }

            // The activity closes once the toast is shown, whichever branch ran.
            finish();
        }
    }
}
