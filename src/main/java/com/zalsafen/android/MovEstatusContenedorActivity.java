/*
 * Collects container codes by typing, camera scan or scanner intent and keeps them in a list, then
 * saves them as one status movement and posts it to a REST endpoint. Each accepted code goes into
 * map_guias_capturadas, which rejects repeats, and is put at the top of the list text with the
 * marker indicar_guia_actual. On save, agregaRegistro turns the list into capture records in
 * map_guiasProcesadas and one MovimientoDto in arr_movimiento. BusinessRules stores the records,
 * and each post marks the movement as transmitted or not before the activity finishes with
 * RESULT_OK. onCreate must have built the DAOs, usuario and gpsTracker before any save, delete or
 * photo action runs.
 */
package com.zalsafen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.zalsafen.bo.tracker.GPSTracker;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.ResumenCapturaDAO;
import com.zalsafen.db.SistemaDAO;
import com.zalsafen.dto.ClaveExcepcionDto;
import com.zalsafen.dto.InfoRegistroDto;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.MovimientoDto;
import com.zalsafen.dto.Usuario;
import com.zalsafen.utils.AndroidUtils;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.Fechas;
import com.zalsafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovEstatusContenedorActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    ArrayAdapter<String> adapter;
    TextView muestraGuias;
    private EditText dataView = null;
    Vibrator vibrator_serv = null;
    ExcepcionDAO excepcionDAO = null;
    RegistrosProcesadosDAO registrosProcesadosDAO = null;
    InfoRegistrosDAO infoRegistrosDAO = null;
    SistemaDAO sistemaDAO = null;

    String url_server = "";
    String url = "";
    String url_puerto = "";
    String ruta = "";

    private ProgressDialog pDialog;

    /**
     * Marker added after the top line of the list text. It is stripped before a code is compared,
     * used as a map key or sent, and each add or delete moves it to the new first line.
     */
    String indicar_guia_actual = " <<<";
    /**
     * Key part of the selected exception label, the text before the first "-". It is empty while
     * the placeholder is selected. validaDatosRequeridos demands it when isCveRequerida is set.
     */
    String cveClaveSelected = "";
    String guiaSelectedToDelete = "";

    /**
     * Replaced in onCreate by the "tiporegistro" extra. It picks the exception keys, the record
     * structure, the counter slot and the status ("40" gives EN_RUTA, anything else PARADO).
     */
    String tipoRegistro = "01";
    /**
     * Taken from the record structure for tipoRegistro, and false when no structure is found.
     */
    boolean isCveRequerida = false;

    Usuario usuario = new Usuario();

    InfoRegistroDto infoRegistroDto = new InfoRegistroDto();

    /**
     * Movement most recently handed to a post in salvar. The response handlers read this field
     * when they run, not the loop variable, so they see whatever it holds at that moment.
     */
    MovimientoDto movimientoEnviado = null;
    /**
     * Each successful agregaRegistro call adds one movement. It is emptied in onCreate and
     * iniciaDatosCaptura.
     */
    ArrayList<MovimientoDto> arr_movimiento = new ArrayList<MovimientoDto>();

    ResumenCapturaDAO resumenCapturaDAO = null;
    GPSTracker gpsTracker = null;

    /**
     * Capture records from agregaRegistro, keyed by code without the marker. The same map object
     * goes to BusinessRules, which saves it, and its size decides whether salir asks for
     * confirmation.
     */
    HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();

    BusinessRules businessRules = null;
    HashMap<String, String> map_guiassesion = new HashMap<String, String>();
    /**
     * Holds each accepted code as both key and value. It blocks repeats and feeds the counter
     * label, the delete dialog and the counter stored in Constantes.
     */
    HashMap<String, String> map_guias_capturadas = new HashMap<String, String>();

    /**
     * Coordinates kept as text; empty means no reading. The retry blocks turn a 0.0 reading into
     * empty.
     */
    String longitude = "";
    String latitude = "";
    TextView textViewIdCapture, textViewBarcode;

    ArrayList<String> list = new ArrayList<String>();

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Closes each DAO connection opened in onCreate and drops the reference. The null checks cover
     * an onCreate that failed before that DAO was built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        vibrator_serv = null;
        businessRules = null;

        if (registrosProcesadosDAO != null) {
            registrosProcesadosDAO.closeConexion();
            registrosProcesadosDAO = null;
        }

        if (excepcionDAO != null) {
            excepcionDAO.closeConexion();
            excepcionDAO = null;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mov_estatuscontenedor);

        // Kept so showMensajeError can vibrate on each error.
        vibrator_serv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        final EditText textCapturada = (EditText) findViewById(R.id.txtGuiaCapturada);


        //Colocar logo de empresa

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutLogo);
        Constantes.setLogoLayout(layout);

        // GUIAS
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                //Set the text color of TextView (ListView Item)
                textView.setTextColor(Color.BLUE);

                return view;
            }
        };


        textCapturada.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    // Acts when the character at the edit position is a newline, carriage return
                    // or space, as when a keyboard-wedge scanner ends with Enter. Any exception,
                    // such as charAt past the end after a deletion, is swallowed so typing goes
                    // on.
                    if (s.charAt(start) == '\n' || s.charAt(start) == '\r' || s.charAt(start) == ' ') {
                        // split drops trailing empty strings, so "X\nABC\n" gives ["X","ABC"] and
                        // the last element, "ABC", is taken. With one element both branches give
                        // that element. A space that ended the input stays part of the code.
                        String arr_guia[] = textCapturada.getText().toString().split("\n");
                        String guia = (arr_guia.length > 1 ? arr_guia[arr_guia.length - 1] : arr_guia[0]);
                        agregaGuiaCapturada(guia);
                    }
                } catch (Exception e1) {
                }
            }
        });

        textViewIdCapture = (TextView) findViewById(R.id.txtIdGuia);
        // This is the same input box as textCapturada, so handleDecodeData clears and focuses the
        // typing field.
        textViewBarcode = (TextView) findViewById(R.id.txtGuiaCapturada);

        Intent i = getIntent();
        // A launch intent carrying scanner data takes the same path as onNewIntent.
        handleDecodeData(i);


        arr_movimiento.clear();
        map_guiasProcesadas.clear();
        map_guiassesion.clear();
        map_guias_capturadas.clear();

        try {

            // Replaces the "01" default. It becomes null when the extra is absent.
            tipoRegistro = getIntent().getStringExtra("tiporegistro");
            boolean showBtnFoto = getIntent().getBooleanExtra("isShowBtnFoto", false);
            String descripcion = getIntent().getStringExtra("descripcion");
            // Both the window title and the header label show the "descripcion" extra.
            String titulo = getIntent().getStringExtra("descripcion");

            setTitle(descripcion);

            TextView txtTitulo = (TextView) findViewById(R.id.lbTituloMovimiento);
            txtTitulo.setText(titulo);

            // Each DAO uses the application context and is closed in onDestroy.
            registrosProcesadosDAO = new RegistrosProcesadosDAO(getApplicationContext());
            infoRegistrosDAO = new InfoRegistrosDAO(getApplicationContext());
            excepcionDAO = new ExcepcionDAO(getApplicationContext());
            sistemaDAO = new SistemaDAO(getApplicationContext());
            url_server = sistemaDAO.getServidor();

            if (url_server == null) {
                // finish() does not return, so the rest of onCreate still runs after this error.
                showMensajeError(getResources().getString(R.string.msgServidorDestinoNoDefinido));
                finish();
            }

            url_puerto = sistemaDAO.getPuerto();
            ruta = sistemaDAO.getRuta();

            // If the extras or the parcel are missing, the next line throws and the outer catch
            // shows a warning. An unconfigured route is stored as empty.
            usuario = getIntent().getExtras().getParcelable("usuario");
            usuario.setRuta((ruta == null) ? "" : ruta);
            // Gets the same map and DAO objects the activity uses; salvar builds a fresh instance
            // before each save.
            businessRules = new BusinessRules(this, usuario, map_guiasProcesadas, registrosProcesadosDAO);

            EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
            // Prefills the employee with the upper-cased, trimmed login. validaDatosRequeridos
            // needs it non-empty and at most 20 characters after trimming.
            txtEmpleado.setText(usuario.getLogin() == null ? "" : usuario.getLogin().toUpperCase().trim());


            infoRegistroDto = infoRegistrosDAO.getEstructuraRegistro(tipoRegistro);
            isCveRequerida = (infoRegistroDto == null ? false : infoRegistroDto.isCverequerida());

            Button btnEscaner = (Button) findViewById(R.id.btnScanBarCode);
            btnEscaner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doScan(v);
                }
            });


            // Needs excepcionDAO and tipoRegistro, which are both set above.
            loadSpinnerData();

            Spinner spinner = (Spinner) findViewById(R.id.spinnerExcepcion);
            spinner.setOnItemSelectedListener(this);

            Button btnFoto = (Button) findViewById(R.id.btnFoto);

            if (showBtnFoto) {
                btnFoto.setVisibility(Button.VISIBLE);
            } else {
                btnFoto.setVisibility(Button.INVISIBLE);
                btnFoto.setVisibility(View.GONE);
            }


            // Opens the photo screen for the whole list. It needs at least one code in the list,
            // and the list text goes out upper-cased and trimmed with the marker still in it.
            btnFoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.v("log_tag", "Firma");


                    EditText txtGuia = (EditText) findViewById(R.id.txtIdGuia);

                    if (txtGuia.getText().toString() != null && !txtGuia.getText().toString().equals("")) {

                        // gpsTracker is assigned further down in onCreate; the click can only
                        // arrive after that.
                        if (gpsTracker.canGetLocation()) {
                            latitude = (gpsTracker.getLatitude() == 0.0 ? "" : gpsTracker.getLatitude() + "");
                            longitude = (gpsTracker.getLongitude() == 0.0 ? "" : gpsTracker.getLongitude() + "");
                        }


                        // Up to three readings in a row are tried. Each one maps 0.0 to empty, so
                        // a zero fix counts as no reading.
                        if (latitude.isEmpty() || longitude.isEmpty()) {
                            if (gpsTracker.canGetLocation()) {
                                latitude = (gpsTracker.getLatitude() == 0.0 ? "" : gpsTracker.getLatitude() + "");
                                longitude = (gpsTracker.getLongitude() == 0.0 ? "" : gpsTracker.getLongitude() + "");
                            }


                            if (latitude.isEmpty() || longitude.isEmpty()) {
                                if (gpsTracker.canGetLocation()) {
                                    latitude = (gpsTracker.getLatitude() == 0.0 ? "" : gpsTracker.getLatitude() + "");
                                    longitude = (gpsTracker.getLongitude() == 0.0 ? "" : gpsTracker.getLongitude() + "");
                                }
                            }

                        }

                        // The photo screen opens either way, with empty coordinates when no
                        // reading was obtained.
                        if (!latitude.isEmpty() && !longitude.isEmpty()) {
                            showMensajeInfo("Geolocalización - \n" +
                                    "Lat: " + latitude + "\n" +
                                    "Long: " + longitude);
                        } else {
                            showMensajeWarning("NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD");
                        }


                        Intent intent = new Intent(getApplicationContext(), Foto.class);
                        intent.putExtra("guias", txtGuia.getText().toString().toUpperCase().trim());
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                MovEstatusContenedorActivity.this.getResources().getString(R.string.msgErrorGuia),
                                Toast.LENGTH_LONG).show();
                    }


                }
            });


            // This first reading keeps 0.0 as the text "0.0". Only the later retry blocks turn
            // zero into empty.
            gpsTracker = new GPSTracker(this);

            if (gpsTracker.canGetLocation()) {
                latitude = gpsTracker.getLatitude() + "";
                longitude = gpsTracker.getLongitude() + "";

                showMensajeInfo("Geolocalización - \n" +
                        "Lat: " + latitude + "\n" +
                        "Long: " + longitude);


            } else {
                // With no location available, the user is sent to the location settings prompt.
                gpsTracker.showSettingsAlert();
            }

        } catch (Exception e) {
            // Any setup failure is shown as a warning and the activity stays open.
            showMensajeWarning("Error:" + e.getMessage());
        }


        // The four icons all go through onClick below.
        final ImageView salvar_ima = (ImageView) findViewById(R.id.imageViewSalvar);
        salvar_ima.setOnClickListener(this);

        final ImageView limpiar_ima = (ImageView) findViewById(R.id.imageViewLimpiar);
        limpiar_ima.setOnClickListener(this);

        final ImageView listaCaptura_ima = (ImageView) findViewById(R.id.imageViewSincronizarServer);
        listaCaptura_ima.setOnClickListener(this);


        final ImageView salir_ima = (ImageView) findViewById(R.id.imageViewSalir);
        salir_ima.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Same four actions as the options menu; the sync icon opens the delete dialog for
        // captured codes.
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
            case R.id.imageViewSincronizarServer:
                loadSpinnerDataRegistrosCapturados();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true; an unknown item only shows an error.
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
                this.showMensajeError("Opcion de menu invalida");
                break;
        }
        return true;
    }


    /**
     * Does nothing unless agregaRegistro accepts the list. Otherwise it saves the records, stores
     * the counter and posts the new movement. Every post outcome (success, server error or network
     * failure) records the transmitted flag, sets RESULT_OK and finishes, so the first response to
     * arrive closes the screen.
     */
    private void salvar() {
        if (agregaRegistro()) {
            // Built again so the rules object uses the current usuario, map and DAO.
            businessRules = new BusinessRules(this, usuario, map_guiasProcesadas, registrosProcesadosDAO);

            businessRules.saveRecordDB();

            // Endpoint is the server and port joined by StringUtils, plus the status path from
            // resources.
            url = StringUtils.creaURL(url_server, url_puerto);
            url += this.getResources().getString(R.string.url_restful_estatuscontenedor);

            String idguia = "";
            // Stores, under tipoRegistro, how many distinct codes were captured in this session.
            Constantes.setMap_contadores(this.tipoRegistro, this.map_guias_capturadas.size());

            for (final MovimientoDto movimientoDto : arr_movimiento) {

                // idguia starts empty, so the first movement is always posted. A later one is
                // skipped only when its id equals the previous posted id, once the marker is
                // removed.
                if (!idguia.equals(movimientoDto.getIdguia())) {
                    idguia = movimientoDto.getIdguia().replace(MovEstatusContenedorActivity.this.indicar_guia_actual, "");

                    // Each post replaces pDialog, and the handlers dismiss whichever dialog the
                    // field holds when they run. The dialog cannot be cancelled, so the user waits
                    // for a response.
                    pDialog = new ProgressDialog(this);
                    pDialog.setMessage("Sincronizando información");
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(false);
                    pDialog.show();

                    movimientoEnviado = movimientoDto;

                    Http http = HttpFactory.create(getApplicationContext());
                    http.post(url)
                            .data(movimientoEnviado)
                            .handler(new ResponseHandler<Void>() {
                                @Override
                                public void success(Void ignore, HttpResponse response) {
                                    // Flags the stored records for this movement id as
                                    // transmitted; the error and failure paths pass false.
                                    MovEstatusContenedorActivity.this.registrosProcesadosDAO.updateTransmitido(movimientoEnviado.getIdguia().replace(MovEstatusContenedorActivity.this.indicar_guia_actual, ""), true);
                                    pDialog.dismiss();
                                    Intent intent = MovEstatusContenedorActivity.this.getIntent();
                                    MovEstatusContenedorActivity.this.setResult(RESULT_OK, intent);
                                    MovEstatusContenedorActivity.this.finish();
                                }

                                @Override
                                public void error(String message, HttpResponse response) {
                                    // A failure to update the flag is swallowed so the dialog is
                                    // still dismissed and the screen still closes.
                                    try {
                                        MovEstatusContenedorActivity.this.registrosProcesadosDAO.updateTransmitido(movimientoEnviado.getIdguia().replace(MovEstatusContenedorActivity.this.indicar_guia_actual, ""), false);
                                        Intent intent = MovEstatusContenedorActivity.this.getIntent();
                                        MovEstatusContenedorActivity.this.setResult(RESULT_OK, intent);
                                    } catch (Exception ex) {
                                    }

                                    pDialog.dismiss();
                                    showMensajeError("Información no pudo ser transmitida verifique:" + url);
                                    Intent intent = MovEstatusContenedorActivity.this.getIntent();
                                    MovEstatusContenedorActivity.this.setResult(RESULT_OK, intent);
                                    MovEstatusContenedorActivity.this.finish();
                                }

                                @Override
                                public void failure(NetworkError error) {
                                    MovEstatusContenedorActivity.this.registrosProcesadosDAO.updateTransmitido(movimientoEnviado.getIdguia().replace(MovEstatusContenedorActivity.this.indicar_guia_actual, ""), false);
                                    pDialog.dismiss();
                                    showMensajeError("Información no pudo ser transmitida verifique, falla en la red:" + url);

                                    Intent intent = MovEstatusContenedorActivity.this.getIntent();
                                    MovEstatusContenedorActivity.this.setResult(RESULT_OK, intent);
                                    MovEstatusContenedorActivity.this.finish();
                                }

                                @Override
                                public void complete() {

                                }
                            }).send();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent i) {
        // Scanner intents delivered to the running instance go through the same decode path as the
        // launch intent.
        super.onNewIntent(i);
        handleDecodeData(i);
    }

    /**
     * Runs only when the user confirms. It removes each selected code from map_guias_capturadas
     * and blanks the matching lines in the list text. Records already built in map_guiasProcesadas
     * and arr_movimiento are not touched.
     */
    private void deleteRegistros(final ArrayList<String> arr_guias) {
        new AlertDialog.Builder(this)
                .setTitle("Borrar")
                .setMessage(MovEstatusContenedorActivity.this.getResources().getString(R.string.msgErrorEliminarGuiaLista))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        TextView muestraGuias = (TextView) findViewById(R.id.txtIdGuia);
                        String arr_guias_cadena[] = muestraGuias.getText().toString().split("\n");

                        for (String guia : arr_guias) {
                            MovEstatusContenedorActivity.this.map_guias_capturadas.remove(guia);
                            for (int i = 0; i < arr_guias_cadena.length; i++) {
                                // The marker is stripped while the selected codes are walked, so a
                                // line can match its bare code.
                                arr_guias_cadena[i] = arr_guias_cadena[i].replace(indicar_guia_actual, "");
                                if (guia.equals(arr_guias_cadena[i])) {
                                    arr_guias_cadena[i] = "";
                                }
                            }

                        }

                        // Rebuilds the text from the lines that are not blank and puts the marker
                        // back on the first one. Deleting "C" from "C <<<\nB\nA" gives "B
                        // <<<\nA\n".
                        String cadena_final = "";
                        int linea_inicial = 0;

                        for (int i = 0; i < arr_guias_cadena.length; i++) {
                            if (!arr_guias_cadena[i].trim().isEmpty()) {
                                if (linea_inicial == 0) {
                                    ++linea_inicial;
                                    cadena_final += arr_guias_cadena[i] + indicar_guia_actual + "\n";
                                } else {
                                    cadena_final += arr_guias_cadena[i] + "\n";
                                }

                            }
                        }

                        muestraGuias.setText(cadena_final);
                        updateContadorGuias();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Returns true only when validation passes, the list is not empty and the DAO finds none of it
     * among the processed records. Before returning true it adds one MovimientoDto and one
     * MovimientoCapturaDto per line.
     */
    public boolean agregaRegistro() {
        boolean agregado = false;

        if (validaDatosRequeridos()) {

            EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
            TextView txtGuia = (TextView) findViewById(R.id.txtIdGuia);

            if (txtGuia.getText().toString() != null && !txtGuia.getText().toString().equals("")) {

                // Checks the whole list text, marker included, against the records already
                // processed.
                if (registrosProcesadosDAO.existeMovimientoDelArreglo(map_guiasProcesadas, txtGuia.getText().toString())) {
                    showMensajeError(this.getResources().getString(R.string.msgErrorGuiaRepetida));
                } else {
                    // Set before the records are built, so a false result means that nothing was
                    // added.
                    agregado = true;


                    // Up to three readings, each mapping 0.0 to empty. An empty result only raises
                    // a warning, and the records keep empty coordinates.
                    if (gpsTracker.canGetLocation()) {
                        latitude = (gpsTracker.getLatitude() == 0.0 ? "" : gpsTracker.getLatitude() + "");
                        longitude = (gpsTracker.getLongitude() == 0.0 ? "" : gpsTracker.getLongitude() + "");
                    }


                    if (latitude.isEmpty() || longitude.isEmpty()) {
                        if (gpsTracker.canGetLocation()) {
                            latitude = (gpsTracker.getLatitude() == 0.0 ? "" : gpsTracker.getLatitude() + "");
                            longitude = (gpsTracker.getLongitude() == 0.0 ? "" : gpsTracker.getLongitude() + "");
                        }


                        if (latitude.isEmpty() || longitude.isEmpty()) {
                            if (gpsTracker.canGetLocation()) {
                                latitude = (gpsTracker.getLatitude() == 0.0 ? "" : gpsTracker.getLatitude() + "");
                                longitude = (gpsTracker.getLongitude() == 0.0 ? "" : gpsTracker.getLongitude() + "");
                            }
                        }

                    }


                    if (latitude.isEmpty() || longitude.isEmpty()) {
                        showMensajeWarning("NO SE LOGRO OBTENER LOS DATOS DE LATITUD Y LONGITUD");
                    }


                    // Upper-cases the whole list and strips the marker. "B <<<\nA\n" becomes
                    // "B\nA\n", and the split gives ["B","A"].
                    String _guiascapturada = StringUtils.convertToUpperCase(txtGuia.getText().toString());
                    _guiascapturada = _guiascapturada.replace(MovEstatusContenedorActivity.this.indicar_guia_actual, "");

                    String arr_guias[] = StringUtils.convertToUpperCase(_guiascapturada).split("\n");

                    String status;

                    if ("40".equals(tipoRegistro)) {
                        status = "EN_RUTA";
                    } else {
                        status = "PARADO";
                    }

                    // Only the first line creates a MovimientoDto. Its container and id are the
                    // whole stripped list text, so one movement carries every code, with the lines
                    // separated by newlines.
                    int index = 0;
                    for (String guia_capturada : arr_guias) {

                        if (guia_capturada != null) {
                            MovimientoCapturaDto registro;

                            if (index <= 0) {
                                ++index;
                                MovimientoDto movimiento = new MovimientoDto();

                                movimiento.setEstatus_contenedor(status);

                                movimiento.setContenedor(StringUtils.convertToUpperCase(_guiascapturada.replace(MovEstatusContenedorActivity.this.indicar_guia_actual, "")));

                                movimiento.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
                                movimiento.setIdguia(StringUtils.convertToUpperCase(_guiascapturada.replace(MovEstatusContenedorActivity.this.indicar_guia_actual, "")));
                                movimiento.setRuta("");

                                movimiento.setCveLog(StringUtils.convertToUpperCase(cveClaveSelected.trim()));
                                // The movement date uses seconds precision; each record below uses
                                // a compact stamp down to milliseconds.
                                movimiento.setFecha(Fechas.formatoFecha("yyyy-MM-dd HH:mm:ss"));
                                movimiento.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
                                movimiento.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
                                // This second call overwrites the location set just above, so
                                // OriReg ends up as the plaza.
                                movimiento.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
                                movimiento.setEmpleado(StringUtils.convertToUpperCase(txtEmpleado.getText().toString()));
                                movimiento.setLatitud(latitude);
                                movimiento.setLongitud(longitude);

                                MovEstatusContenedorActivity.this.arr_movimiento.add(movimiento);
                            }


                            registro = new MovimientoCapturaDto();

                            registro.setTipoMovimiento(StringUtils.convertToUpperCase(tipoRegistro));
                            registro.setNumGuia(guia_capturada);
                            registro.setRuta("");
                            registro.setCveLog(StringUtils.convertToUpperCase(cveClaveSelected.trim()));
                            registro.setFecha(Fechas.formatoFecha("yyyyMMddHHmmssSSS"));
                            registro.setOriReg(StringUtils.convertToUpperCase(usuario.getUbicacion()));
                            registro.setPlaza(StringUtils.convertToUpperCase(usuario.getPlaza()));
                            registro.setOriReg(StringUtils.convertToUpperCase(usuario.getPlaza()));
                            registro.setEmpleado(StringUtils.convertToUpperCase(txtEmpleado.getText().toString()));
                            registro.setLatitud(latitude);
                            registro.setLongitud(longitude);
                            // Uses an empty structure when no record structure exists for
                            // tipoRegistro.
                            registro.setEstructura((this.infoRegistroDto == null ? "" : this.infoRegistroDto.getEstructura()));

                            // The key is the line's guide without the marker.
                            this.map_guiasProcesadas.put(registro.getNumGuia().replace(MovEstatusContenedorActivity.this.indicar_guia_actual, ""), registro);
                        }
                    }

                }
            } else {
                showMensajeError(this.getResources().getString(R.string.msgErrorGuia));
            }
        }

        return agregado;
    }

    private void updateRuta() {

    }

    /**
     * Leaves at once when neither map holds anything. Otherwise it asks first, and on yes it
     * clears both maps before finishing with RESULT_OK.
     */
    public void salir() {

        updateRuta();

        if (this.map_guiasProcesadas.size() <= 0
                && this.map_guias_capturadas.size() <= 0
                ) {
            this.map_guiasProcesadas.clear();
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            finish();

        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Confirmación")
                    .setMessage(MovEstatusContenedorActivity.this.getResources().getString(R.string.msgErrorSalirSinSalvarGuias))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            MovEstatusContenedorActivity.this.map_guiasProcesadas.clear();
                            MovEstatusContenedorActivity.this.map_guias_capturadas.clear();
                            showMensajeInfo("Eliminando entregas capturadas...");

                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    private void limpiar() {
        // Resets only after the user confirms.
        new AlertDialog.Builder(this)
                .setTitle("Confirmación")
                .setMessage(MovEstatusContenedorActivity.this.getResources().getString(R.string.msgErrorEliminarGuiaLista))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        iniciaDatosCaptura();
                        showMensajeSuccess("Los datos han sido reinicializados");
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Restores the employee from the login, empties the list, reloads the exception keys and
     * clears the code, record and movement collections. The counter label is not rewritten here.
     */
    private void iniciaDatosCaptura() {
        EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
        txtEmpleado.setText(usuario.getLogin() == null ? "" : usuario.getLogin().toUpperCase().trim());

        try {
            TextView txtGuia = (TextView) findViewById(R.id.txtIdGuia);
            txtGuia.setText("");
        } catch (Exception e) {
        }

        loadSpinnerData();
        map_guiasProcesadas.clear();
        arr_movimiento.clear();
        map_guias_capturadas.clear();

    }


    @Override
    public void onBackPressed() {
        // Back always goes through the exit confirmation in salir.
        salir();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, back included, and does not call the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            salir();
        }

        return false;
    }

    /**
     * Copies the current movimientoEnviado into a capture record with the given transmitted flag;
     * movimientoEnviado must already be set.
     */
    private void insertMovimiento(boolean transmitido) {
        MovimientoCapturaDto registro = new MovimientoCapturaDto();


        registro.setTipoMovimiento(movimientoEnviado.getTipoMovimiento());
        // NumGuia is the movement id with the marker removed. The full movement is attached to the
        // record below.
        registro.setNumGuia(movimientoEnviado.getIdguia().replace(MovEstatusContenedorActivity.this.indicar_guia_actual, ""));
        registro.setRuta(movimientoEnviado.getRuta());
        registro.setCveLog(movimientoEnviado.getCveLog());
        registro.setFecha(movimientoEnviado.getFecha());
        registro.setPlaza(movimientoEnviado.getPlaza());
        registro.setOriReg(movimientoEnviado.getOriReg());
        registro.setEmpleado(movimientoEnviado.getEmpleado());
        registro.setLatitud(movimientoEnviado.getLatitud());
        registro.setLongitud(movimientoEnviado.getLongitud());
        registro.setTransmnitido(transmitido);
        registro.setOmovimiento(movimientoEnviado);

        this.registrosProcesadosDAO.insert(usuario, registro);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.spinnerExcepcion:
                // A label "A1-DAÑADO" splits into ["A1","DAÑADO"] and gives "A1". The placeholder
                // has no "-", so it yields one element and clears the key. Only the text before
                // the first dash is kept, even when the description has more dashes.
                String arr_datos_exc[] = parent.getItemAtPosition(position).toString().split("-");
                if (arr_datos_exc.length >= 2) {
                    this.cveClaveSelected = arr_datos_exc[0];
                } else {
                    cveClaveSelected = "";
                }

                if (cveClaveSelected.trim().length() > 0) {
                }

                break;
        }
    }

    /**
     * Lists the captured codes for multi-selection, in the map's iteration order, not capture
     * order. "Borrar" passes the checked codes to deleteRegistros, which asks for confirmation
     * again.
     */
    private void loadSpinnerDataRegistrosCapturados() {

        if (map_guias_capturadas.size() <= 0) {
            showMensajeWarning("No existen guías capturadas");
        } else {


            List<String> arr_guias = new ArrayList();

            int size_arr = this.map_guias_capturadas.size();
            final CharSequence[] items = new CharSequence[size_arr];
            int indice = 0;
            for (Map.Entry<String, String> elemento : this.map_guias_capturadas.entrySet()) {
                String str_registro = elemento.getKey();
                items[indice++] = str_registro;
                arr_guias.add(str_registro);
            }


            final ArrayList<String> mSelectedItems = new ArrayList();  // Where we track the selected items

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the dialog title
            builder.setTitle(R.string.title_lista_contenedor)
                    // Specify the list array, the items to be selected by default (null for none),
                    // and the listener through which to receive callbacks when items are selected
                    .setMultiChoiceItems(items, null,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    if (isChecked) {
                                        // Checking a code adds it; unchecking removes its entry.
                                        // The codes are unique map keys, so at most one entry
                                        // matches.
                                        mSelectedItems.add((String) items[which]);
                                    } else if (mSelectedItems.contains(items[which])) {
                                        String guia = (String) items[which];
                                        for (int indice = 0; indice < mSelectedItems.size(); indice++) {

                                            if (guia.equals(mSelectedItems.get(indice))) {
                                                mSelectedItems.remove(indice);
                                            }
                                        }
                                    }
                                }
                            })
                            // Set the action buttons
                    .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            deleteRegistros(mSelectedItems);
                            dialog.cancel();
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
    }





    /**
     * Position 0 is always the placeholder and each key follows as "clave-descripcion". With no
     * keys it shows an error but still sets a spinner holding only the placeholder. Null entries
     * are skipped.
     */
    private void loadSpinnerData() {

        // Spinner Drop down elements

        ArrayList<ClaveExcepcionDto> arr_excepciones = excepcionDAO.getClavesRegistro(this.tipoRegistro);

        if (arr_excepciones.size() <= 0) {
            showMensajeError(this.getResources().getString(R.string.msgClavesNoDefinidas));
        }

        List<String> labels = new ArrayList<String>();
        labels.add("SELECCIONE CLAVE DE EXCEPCION");
        for (ClaveExcepcionDto clave : arr_excepciones) {
            if (clave != null) {
                labels.add(clave.getClave() + "-" + clave.getDescripcion());
            }
        }

        // Creating adapter for spinner
        Spinner spinner = (Spinner) findViewById(R.id.spinnerExcepcion);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movimientos, menu);
        return true;
    }

    public void doScan(View v) {
        // Starts a camera scan limited to the configured formats; the code comes back in
        // onActivityResult.
        Collection<String> desiredBarcodeFormats = AndroidUtils.getFormatosScann();
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan(desiredBarcodeFormats);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for results that did not come from the scan started by
        // IntentIntegrator. A cancelled scan brings no intent and is reported as cancelled.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scan != null && intent != null) {

            //handle return result

            try {
                // The code is read from the raw "SCAN_RESULT" extra.
                if (intent.getCharSequenceExtra("SCAN_RESULT") != null) {
                    String guia = intent.getCharSequenceExtra("SCAN_RESULT").toString();
                    // A scanned code goes through the same validation and duplicate check as a
                    // typed one.
                    agregaGuiaCapturada(guia);
                }

            } catch (Exception e) {
                showMensajeError("Error al capturar el codigo de barras:" + e.getMessage());
            }

        } else if (resultCode == RESULT_CANCELED) {
            // Reached when the result could not be parsed or carried no intent, and the result
            // code was cancelled.
            this.showMensajeInfo("Captura de codigo de barras cancelado");
        }
    }

    private void sincronizar() {
    }

    /**
     * Handles a DataWedge intent delivered with the action shown, and uses only data whose source
     * is the scanner. The data is added as one guide, as a typed or scanned one is.
     */
    private void handleDecodeData(Intent i) {
        if (i != null) {
            String action = i.getAction();

            if (action != null && action.contentEquals("com.zalsafen.android.MovimientosActivity")) {

                // DataWedge reports the source of the data; only the scanner source is taken.
                String source = i.getStringExtra("com.motorolasolutions.emdk.datawedge.source");

                if (source.equalsIgnoreCase("scanner")) {

                    String data = i.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");

                    if (data != null && data.length() > 0) {
                        showMensajeInfo("Guia Capturada:" + data);
                        agregaGuiaCapturada(data);
                        // Clears the typing box and returns focus to it for the next read.
                        this.textViewBarcode.setText("");
                        this.textViewBarcode.requestFocus();
                    }

                }

            }
        }
    }


    private void showMensajeError(final String mensaje) {
        AndroidUtils.showMensajeError(getApplicationContext(), mensaje);
        // Errors also vibrate; the other message kinds do not.
        AndroidUtils.vibra(getApplicationContext(), this.vibrator_serv);
    }

    private void showMensajeInfo(final String mensaje) {
        AndroidUtils.showMensajeInfo(getApplicationContext(), mensaje);
    }

    private void showMensajeWarning(final String mensaje) {
        AndroidUtils.showMensajeWarning(getApplicationContext(), mensaje);
    }

    private void showMensajeSuccess(final String mensaje) {
        AndroidUtils.showMensajeSuccess(getApplicationContext(), mensaje);
    }

    /**
     * The employee must be non-empty and at most 20 characters once trimmed. A 21-character id
     * fails with the employee error. When isCveRequerida is set, an exception key must also be
     * selected.
     */
    private boolean validaDatosRequeridos() {
        boolean validado = false;

        EditText txtEmpleado = (EditText) findViewById(R.id.txtIdEconomico);
        if (txtEmpleado.getText().toString() != null && !txtEmpleado.getText().toString().equals("")) {

            if (txtEmpleado.getText().toString().trim().length() > 20) {
                showMensajeError(this.getResources().getString(R.string.msgErrorEmpleado));
            } else if (isCveRequerida && cveClaveSelected.trim().length() <= 0) {
                showMensajeError(this.getResources().getString(R.string.msgErrorExcepcion));
            } else {
                validado = true;
            }

        } else {
            showMensajeError(this.getResources().getString(R.string.msgErrorEmpleado));
        }

        return validado;
    }

    private void updateContadorGuias() {
        TextView lbCantidad = (TextView) findViewById(R.id.idcantidad);
        // Counts distinct accepted codes, not lines of the list text.
        lbCantidad.setText("Capturadas: " + map_guias_capturadas.size() + " .");
    }

    /**
     * Ignores null or empty input. If validation fails it clears the input box and adds nothing. A
     * repeated code shows an error, and the box is cleared either way. Codes are compared exactly
     * as received; upper-casing happens only in agregaRegistro.
     */
    private void agregaGuiaCapturada(String guia) {

        final EditText textCapturada = (EditText) findViewById(R.id.txtGuiaCapturada);
        final TextView muestraGuias = (TextView) findViewById(R.id.txtIdGuia);

        if (guia != null && !guia.isEmpty()) {


            if (!validaDatosRequeridos()) {
                textCapturada.getText().clear();
            } else {
                if (map_guias_capturadas.containsKey(guia)) {
                    showMensajeError("GUIA :" + guia + " YA FUE CAPTURADA.");
                } else {
                    // Removes the marker from the old top line and the trim drops any trailing
                    // newline. With "A <<<", adding "B" gives "B <<<\nA", then adding "C" gives "C
                    // <<<\nB\nA".
                    String _guias = muestraGuias.getText().toString().trim().replace(this.indicar_guia_actual, "");
                    map_guias_capturadas.put(guia, guia);

                    muestraGuias.setText(guia + indicar_guia_actual + "\n" + _guias);

                    updateContadorGuias();
                }
                textCapturada.getText().clear();
            }
        }
    }



}
