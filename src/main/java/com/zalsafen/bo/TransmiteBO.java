/*
 * Moves capture data between the device's local tables and a remote server. Most outbound calls
 * build a JSON body with Gson, post it through HttpPostJSON to a page picked by getPagina, and
 * read the reply with a JSON parser helper. One send path calls a SOAP binding instead. Inbound
 * synchronization replaces local exception keys or register info only when the server answers OK
 * with a non-empty list. Pending movements come from RegistrosProcesadosDAO and are marked
 * transmitted after a successful send, and photos and delivery signatures are stored as
 * FotoFirmaDto rows carrying a transmission status.
 */
package com.zalsafen.bo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentezo.soap.wcf.MRSInterchangeInfoServiceSoapBinding;
import com.rentezo.soap.wcf.MRSprocesa;
import com.rentezo.soap.wcf.MRSprocesaResponse;
import com.zalsafen.conexion.HttpPostJSON;
import com.zalsafen.db.EntregasDAO;
import com.zalsafen.db.ExcepcionDAO;
import com.zalsafen.db.FirmaFotoDAO;
import com.zalsafen.db.InfoRegistrosDAO;
import com.zalsafen.db.OpcionesDAO;
import com.zalsafen.db.RegistrosProcesadosDAO;
import com.zalsafen.db.UsuariosDAO;
import com.zalsafen.dto.ClaveExcepcionDto;
import com.zalsafen.dto.MovimientoTransmision;
import com.zalsafen.dto.FotoFirmaDto;
import com.zalsafen.dto.InfoRegistroDto;
import com.zalsafen.dto.MovimientoCapturaDto;
import com.zalsafen.dto.ListMenuOpcion;
import com.zalsafen.dto.RegistroDto;
import com.zalsafen.dto.ResponseRentezo;
import com.zalsafen.dto.Usuario;
import com.zalsafen.json.ClavesExcepcionJSON;
import com.zalsafen.json.InfoRegistrosJSON;
import com.zalsafen.json.RegistroJSON;
import com.zalsafen.json.RequestJSON;
import com.zalsafen.utils.Constantes;
import com.zalsafen.utils.NetWorkUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransmiteBO
{
    /**
     * One Gson and one HttpPostJSON instance are shared by every request method of this object.
     */
    Gson            gson            = new Gson();
    HttpPostJSON    httpPostJSON    = new HttpPostJSON();
    /**
     * Page names that getPagina appends to the server base URL, one per synchronization type.
     */
    final String PAGINA_SINCRONIZA_EXC = "sincroniza_info_exc.jsp";
    final String PAGINA_SINCRONIZA_REG = "sincroniza_info_reg.jsp";
    final String PAGINA_SINCRONIZA_TEST = "sincroniza_info_test.jsp";
    final String PAGINA_ENVIA_INFO = "sincroniza_envia_info.jsp";
    final String PAGINA_PREREGISTRO = "sincroniza_registro_usuario.jsp";


    /**
     * Builds the full page address from the base URL and the sync type, for example base "srv/app"
     * with REQUEST_EXCE gives "srv/app/sincroniza_info_exc.jsp". The literal "SEND" is the type
     * procesaRegistros passes, and any unmatched type returns null.
     */
    private String getPagina(String url_server, String tipoSincronizacion)
    {
        // Adding the slash only when it is absent makes "srv/app" and "srv/app/" produce the same
        // address.
        if(!url_server.endsWith("/"))
            url_server += "/";

        if(tipoSincronizacion.equals(Constantes.REQUEST_EXCE))
            return url_server + PAGINA_SINCRONIZA_EXC;
        else if(tipoSincronizacion.equals(Constantes.REQUEST_REGISTROS))
            return url_server + PAGINA_SINCRONIZA_REG;
        else if(tipoSincronizacion.equals(Constantes.REQUEST_TESTCONEXION))
            return url_server + PAGINA_SINCRONIZA_TEST;
        else if(tipoSincronizacion.equals("SEND"))
            return url_server + PAGINA_ENVIA_INFO;
        else if(tipoSincronizacion.equals(Constantes.REQUEST_PREREGISTRO))
            return url_server + PAGINA_PREREGISTRO;
        else
            return null;

    }

    /**
     * Returns a text message only for the connection test; for the exception and register types it
     * returns null and its effect is the rewrite of the given DAO. With no network or a null URL,
     * nothing is posted and null comes back.
     */
    public String sincronizaRegistros(Context context, String url_server, String tipoSincronizacion, ExcepcionDAO excepcionesDAO, InfoRegistrosDAO infoRegistrosDAO)
    {
        boolean                 isConexionServer = NetWorkUtils.doConn(context, null, false);
        InputStream            input = null;
        String                  url_final;
        RequestJSON            requestJSON = new RequestJSON();
        String                  str_json_request;
        String                  result = null;

        // The request carries only the OK flag and the sync type, and the server picks what to
        // return from the type.
        requestJSON.setOK(true);
        requestJSON.setTipoSincronizacion(tipoSincronizacion);
        str_json_request = gson.toJson(requestJSON);

        if (isConexionServer && url_server != null)
        {
            url_final = getPagina(url_server, tipoSincronizacion);
            input = httpPostJSON.postDataServer(url_final, str_json_request);

            if(tipoSincronizacion.equals(Constantes.REQUEST_EXCE))
            {
                ClavesExcepcionJSON json_to_objeto_input = new ClavesExcepcionJSON();
                json_to_objeto_input.runJSONParser(input);
                // Deleting only after an OK reply with at least one item means a failed or empty
                // reply leaves the existing local keys in place instead of wiping them.
                if(json_to_objeto_input.isOK() && json_to_objeto_input.getLista_excepciones().size()>0)
                {
                    excepcionesDAO.deleteAllRecords();
                    for(ClaveExcepcionDto excepcion:json_to_objeto_input.getLista_excepciones())
                        excepcionesDAO.insert(excepcion);
                }
            }
            else if(tipoSincronizacion.equals(Constantes.REQUEST_REGISTROS))
            {
                InfoRegistrosJSON json_to_objeto_input = new InfoRegistrosJSON();
                json_to_objeto_input.runJSONParser(input);
                // Same rule as the exception branch: the local register info is cleared and
                // reloaded only for an OK, non-empty list.
                if(json_to_objeto_input.isOK() && json_to_objeto_input.getLista_regitros().size()>0)
                {
                    infoRegistrosDAO.deleteAllRecords();
                    for(InfoRegistroDto registro:json_to_objeto_input.getLista_regitros())
                        infoRegistrosDAO.insert(registro);
                }
            }
            else if(tipoSincronizacion.equals(Constantes.REQUEST_TESTCONEXION))
            {
                // A null stream means the post produced no reply, which is reported as the server
                // not responding.
                if(input==null)
                    result = "Servidor " + url_server + " no responde, verifique...";
                else
                {
                    RequestJSON json_to_objeto_input = new RequestJSON();
                    json_to_objeto_input.runJSONParser(input);
                    // A reply that parses but has OK false yields the third message, which ends
                    // with the flag value.
                    if(json_to_objeto_input.isOK())
                        result = "Servidor " + url_server + " respondio correctamente...";
                    else
                        result = "Se logro realizar la comunicación con " + url_server + " pero respondio el proceso respondio " + json_to_objeto_input.isOK();
                }
            }
        }
        return result;
    }

    /**
     * SOAP send of every pending movement. Each RI, with the " <<<" marker removed, goes into
     * arg0, and the user data goes into arg1. It returns "true" when nothing is pending or nothing
     * was rejected, "false" when some RIs were rejected, and "900" when the call throws.
     */
    public String sendInformacionPendienteWS(Context context, String url_server, RegistrosProcesadosDAO registrosProcesadosDAO, Usuario usuario)
    {
        String resultado = "false";
        List<MovimientoCapturaDto> pendientes  = registrosProcesadosDAO.getAllRegistros(true);
        boolean    isProcesaOK = false;
        MRSprocesa proceso=new MRSprocesa();
        MovimientoCapturaDto    movimiento;
        RegistroDto             registro;
        HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();

        for(int i=0; i<pendientes.size(); i++)
        {
            movimiento = pendientes.get(i);
            registro = new RegistroDto();
            registro.setIdMovimiento(movimiento.getTipoMovimiento());
            registro.setRi(movimiento.getRi().replace(" <<<", ""));
            // Keys are guide numbers with the marker removed, so two movements with the same guide
            // share one entry and the later one wins.
            map_guiasProcesadas.put(movimiento.getNumGuia().replace(" <<<", ""), movimiento);

            proceso.arg0.add(movimiento.getRi().replace(" <<<", ""));
        }

        // Nothing pending counts as success, and no service call is made.
        if(proceso.arg0.size()<=0)
            resultado = "true";
        else
        {
            MRSInterchangeInfoServiceSoapBinding service=new MRSInterchangeInfoServiceSoapBinding(url_server);
            // The five values go into arg1 in this fixed order. Plaza is added twice, and only the
            // first time is a null plaza replaced by an empty string.
            proceso.arg1.add(usuario.getPlaza()==null?"":usuario.getPlaza());
            proceso.arg1.add(usuario.getLogin()+"");
            proceso.arg1.add(usuario.getPlaza());
            proceso.arg1.add("ADROID");
            proceso.arg1.add("TRANSPORTE");

            try
            {
                MRSprocesaResponse response = service.procesa(proceso);
                // Success means the response list is empty. For example, with three pending RIs
                // and one returned, the result is "false" while the other two guides are still
                // marked transmitted below.
                isProcesaOK = (response.size()>0?false:true);

                // The response lists the RIs the service rejected. Their movements stay pending.
                for(MovimientoCapturaDto rechazado:pendientes)
                    if(response.contains(rechazado.getRi().replace(" <<<", "")))
                        map_guiasProcesadas.remove(rechazado.getNumGuia().replace(" <<<", ""));
                // Only the guides left in the map after the rejections are removed get marked
                // transmitted.
                registrosProcesadosDAO.updateTransmitido(map_guiasProcesadas, true);
                resultado = ""+isProcesaOK;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // "900" sets a thrown exception apart from "true" and "false", and in that case no
                // row is marked.
                resultado = "900";
            }
        }

        return resultado;
    }

    /**
     * JSON send of every pending movement as one batch. It is all or nothing: every guide in the
     * map is marked transmitted only when the server answers OK. An empty pending list returns
     * "true" without a request.
     */
    public String sendInformacionPendiente(Context context, String url_server, RegistrosProcesadosDAO registrosProcesadosDAO, Usuario usuario)
    {
        HashMap<String, MovimientoCapturaDto> map_guiasProcesadas = new HashMap<String, MovimientoCapturaDto>();
        boolean         isProcesaOK = false;
        List<MovimientoCapturaDto> pendientes = registrosProcesadosDAO.getAllRegistros(true);
        List<RegistroDto> lista = new ArrayList<RegistroDto>();
        MovimientoCapturaDto    movimiento;
        RegistroDto             registro;

        for(int i=0; i<pendientes.size(); i++)
        {
            movimiento = pendientes.get(i);
            registro = new RegistroDto();
            registro.setIdMovimiento(movimiento.getTipoMovimiento());
            registro.setRi(movimiento.getRi().replace(" <<<", ""));
            map_guiasProcesadas.put(movimiento.getNumGuia().replace(" <<<", ""), movimiento);
            lista.add(registro);
        }

        if(lista.size()>0)
        {
            isProcesaOK = procesaRegistros(context, url_server, lista, registrosProcesadosDAO, usuario, true);
            if(isProcesaOK)
                registrosProcesadosDAO.updateTransmitido(map_guiasProcesadas, isProcesaOK);
        }
        else
            isProcesaOK = true;

        return ""+isProcesaOK;
    }

    /**
     * Sends freshly captured movements right away. An empty map shows a toast and returns false.
     * If the send fails, the movements are inserted locally with the transmitted flag false. On
     * success nothing is written locally.
     */
    public boolean saveRegistros(Context context, String url_server, HashMap<String, MovimientoCapturaDto> map_guiasProcesadas, RegistrosProcesadosDAO registrosProcesadosDAO, Usuario usuario)
    {
        boolean         isProcesaOK = false;
        List<RegistroDto> lista = new ArrayList<RegistroDto>();
        Iterator<Map.Entry<String, MovimientoCapturaDto>> iterator = map_guiasProcesadas.entrySet().iterator();
        Map.Entry<String, MovimientoCapturaDto>         elemento;
        MovimientoCapturaDto                            movimiento;
        RegistroDto                                     registro;

        if(map_guiasProcesadas.size()<=0)
        {
            Toast.makeText(context, "No existe información capturada", Toast.LENGTH_LONG).show();
            return false;
        }

        while(iterator.hasNext())
        {
            elemento = iterator.next();
            registro = new RegistroDto();
            movimiento = elemento.getValue();
            registro.setIdMovimiento(movimiento.getTipoMovimiento());
            // The RI here comes from getRegistroRI, while the pending-send paths read getRi.
            registro.setRi(movimiento.getRegistroRI().replace(" <<<", ""));
            lista.add(registro);
        }

        if(lista.size()>0)
        {
            isProcesaOK = procesaRegistros(context, url_server, lista, registrosProcesadosDAO, usuario, false);
            if(!isProcesaOK)
                registrosProcesadosDAO.insert(map_guiasProcesadas, usuario, isProcesaOK);
        }

        return isProcesaOK;
    }

    /**
     * Stores captured movements locally without contacting the server, with the transmitted flag
     * false. It returns true once inserted, and for an empty map it shows a toast and returns
     * false.
     */
    public boolean saveRegistrosDB(Context context, String url_server, HashMap<String, MovimientoCapturaDto> map_guiasProcesadas, RegistrosProcesadosDAO registrosProcesadosDAO, Usuario usuario)
    {
        boolean         resultado = false;
        if(map_guiasProcesadas.size()<=0)
        {
            Toast.makeText(context, "No existe información capturada", Toast.LENGTH_LONG).show();
        }
        else
        {
            registrosProcesadosDAO.insert(map_guiasProcesadas, usuario, false);
            resultado = true;
        }

        return resultado;
    }

    /**
     * Posts the list wrapped in a RegistroJSON to the "SEND" page and returns the reply's OK flag.
     * It returns false when there is no network, the URL is null, or any step throws, because the
     * exception is swallowed.
     */
    private boolean procesaRegistros(Context context, String url_server, List<RegistroDto> lista, RegistrosProcesadosDAO registrosProcesadosDAO, Usuario usuario, boolean envioPendientes)
    {
        boolean                 isConexionServer = NetWorkUtils.doConn(context, null, false);
        String                  url_final;
        RegistroJSON            registroJSON;
        String                  str_json;
        InputStream             input = null;
        boolean                 isProcesaOK = false;

        if (isConexionServer && url_server != null)
        {
            try
            {
                registroJSON = new RegistroJSON();
                registroJSON.setLista_regitros(lista);
                url_final = getPagina(url_server, "SEND");
                str_json = gson.toJson(registroJSON);
                input = httpPostJSON.postDataServer(url_final, str_json);

                // A new instance is parsed so the OK flag comes only from the server reply, not
                // from the request object that was just serialized.
                registroJSON = new RegistroJSON();
                registroJSON.runJSONParser(input);
                isProcesaOK = registroJSON.isOK();
            }
            catch(Exception e){}
        }

        return isProcesaOK;
    }

    /**
     * Sends the login and password to the pre-registration page. When the reply holds a user whose
     * entidad is not -1, it copies every field into the caller's usuario object and inserts it.
     * The return value is the reply's OK flag, so the insert happens even when that flag is false.
     */
    public boolean preRegistro(Context context, String url_server, Usuario usuario, String tipoSincronizacion, UsuariosDAO usuarioDao)
    {
        boolean                 isInsertOK = false;
        boolean                 isConexionServer = NetWorkUtils.doConn(context, null, false);
        InputStream             input = null;
        String                  url_final;
        RequestJSON            requestJson;
        String                  str_json;

        if (isConexionServer && url_server != null)
        {
            try
            {
                requestJson = new RequestJSON();
                requestJson.setLogin(usuario.getLogin());
                requestJson.setPassword(usuario.getPassword());

                url_final = getPagina(url_server, Constantes.REQUEST_PREREGISTRO);
                str_json = gson.toJson(requestJson);
                input = httpPostJSON.postDataServer(url_final, str_json);

                requestJson = new RequestJSON();
                requestJson.runJSONParser(input);
                // An entidad of -1, or a missing user, is treated as no valid account, and nothing
                // is copied or stored.
                if(requestJson!=null && requestJson.getUsuario()!=null && requestJson.getUsuario().getEntidad()!=-1)
                {
                    isInsertOK = requestJson.isOK();
                    usuario.setNombre(requestJson.getUsuario().getNombre());
                    usuario.setEmpleado(requestJson.getUsuario().getEmpleado());
                    usuario.setEmpresa(requestJson.getUsuario().getEmpresa());
                    usuario.setPlaza(requestJson.getUsuario().getPlaza());
                    usuario.setBodega(requestJson.getUsuario().getBodega());
                    usuario.setNumCliente(requestJson.getUsuario().getNumCliente());
                    usuario.setEntidad(requestJson.getUsuario().getEntidad());
                    usuario.setOrganizacion(requestJson.getUsuario().getOrganizacion());
                    // Login and password are overwritten with the values the server returned, not
                    // kept from the request.
                    usuario.setLogin(requestJson.getUsuario().getLogin());
                    usuario.setPassword(requestJson.getUsuario().getPassword());

                    usuarioDao.insert(usuario);
                }
                else
                    isInsertOK = false;
            }
            catch(Exception e)
            {
                // Any exception returns false. Setters that already ran before the failure still
                // leave their values in the caller's usuario.
                isInsertOK = false;
            }
        }

        return isInsertOK;
    }

    /**
     * Replaces the whole local user table with the response user. Menu options are replaced only
     * when the profile list is non-empty, so an empty list keeps the old options. Any exception
     * returns false, and by then the user table may already have been cleared.
     */
    public boolean insertPreRegistro(ResponseRentezo response, UsuariosDAO usuarioDao, OpcionesDAO opcionesDAO)
    {
        boolean isOk = false;

        try
        {
            usuarioDao.deleteAllRecords();
            usuarioDao.insert(response.getUsuario());

            if(response.getArr_perfiles().size()>0)
            {
                opcionesDAO.deleteAllRecords();
                for(ListMenuOpcion opcion:response.getArr_perfiles())
                    opcionesDAO.insert(opcion);
            }
            isOk = true;
        }
        catch(Exception e){}

        return isOk;
    }

    /**
     * Copies a photo into a new row with the " <<<" marker removed from the guide id, type 2, and
     * the given status. Nothing happens when the DAO is null, and exceptions inside are logged
     * rather than rethrown. For example, nota "  recibido " becomes "RECIBIDO", and a null or
     * blank nota becomes "FOTO".
     */
    public void procesaFoto(int estatus, FotoFirmaDto foto, FirmaFotoDAO firmaFotoDAO) throws Exception
    {
        FotoFirmaDto firmaDto;

        if(firmaFotoDAO!=null)
        {
            try
            {
                firmaDto = new FotoFirmaDto();
                firmaDto.setIdguia(foto.getIdguia().replace(" <<<", ""));
                firmaDto.setImaBase64(foto.getImaBase64());
                firmaDto.setUuid(foto.getUuid());
                firmaDto.setIdfirma(foto.getIdfirma());
                firmaDto.setIndice(foto.getIndice());
                firmaDto.setLatitud(foto.getLatitud());
                firmaDto.setLongitud(foto.getLongitud());
                firmaDto.setIdtipodocumento(foto.getIdtipodocumento());
                firmaDto.setNota((foto.getNota()!=null && foto.getNota().trim().length()>0) ?foto.getNota().trim().toUpperCase():"FOTO");
                firmaDto.setTipo(2);
                firmaDto.setTransmitido(estatus);

                firmaFotoDAO.insert(firmaDto);
            }
            catch (Exception e)
            {
                Log.v("TransmiteBO", "procesaFoto=====>>>"+e.getMessage());
            }
        }
    }

    /**
     * Inserts the delivery with the given status, then, if a signature DAO is given, a type 2 row
     * with the delivery image, the marker-free guide id and the fixed note "FIRMA DE RECIBIDO".
     */
    public void procesaEntrega(MovimientoTransmision entrega, FirmaFotoDAO firmaFotoDAO, EntregasDAO entregasDAO, int estatus) throws Exception
    {
        FotoFirmaDto        firmaDto;

        try
        {
            entregasDAO.insert(entrega, estatus);
            if(firmaFotoDAO!=null)
            {
                firmaDto = new FotoFirmaDto();
                firmaDto.setIdguia(entrega.getIdguia().replace(" <<<", ""));
                firmaDto.setImaBase64(entrega.getImaBase64());
                firmaDto.setNota("FIRMA DE RECIBIDO");
                firmaDto.setTipo(2);
                firmaDto.setTransmitido(estatus);
                firmaFotoDAO.insert(firmaDto);
            }
        }
        catch (Exception e)
        {
            // The exception is passed on unchanged, so callers see failures from either insert.
            throw e;
        }
    }
}
