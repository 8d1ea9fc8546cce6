/*
 * A mutable, serializable bean that holds one captured shipment-movement record for JSON binding.
 * Most members are plain getters and setters, but a few setters normalise their input: the
 * receiver name, the optional flag given as text, the time and the transmitted flag given as a
 * boolean. getRegistroRI reads the pipe-separated field list in estructura and looks up each named
 * field by reflection. It formats each value through nullChange and joins the result into one
 * upper-cased, pipe-delimited line. So estructura must be set before getRegistroRI is called, or
 * it returns null.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalsafen.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Jackson skips JSON properties that have no matching member when reading, and leaves out null
 * members when writing. Primitive fields such as peso, monto or creaEntrada can never be null, so
 * they are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MovimientoCapturaDto implements Serializable {

    private String cveLog;
    private String numGuia;
    private String ruta;
    private float peso;
    private String pesoKG;
    private String pesoVol;
    private String anio;
    private String mes;
    private String dia;
    private String tipoMov;
    private String fecha;
    /**
     * hora starts as "00:00", and setHora ignores null, so a missing time in the input keeps this
     * default.
     */
    private String hora = "00:00";
    private String ubicacion;
    private String longitud;
    private String latitud;
    private String iddocumento;
    /**
     * getDeclaredFields returns every declared field whatever its access. So package-private
     * fields like this one can be named in estructura just like private ones.
     */
    String siglasplaza;
    private String plaza;
    private float monto = 0;
    private String nomRecibe;
    private String referencia;
    private String casamiento;
    private String oriReg;
    private String enviado;
    private String login;
    private String numCliente;
    private String ri;
    private String tablaContenedor;
    private String bodega;
    private String factura;
    private String empleado;
    /**
     * This flag starts true, but the String overload of setOpcionalcve turns a null or
     * unrecognised text into false.
     */
    boolean opcionalcve = true;
    private String idfirma;
    private String estructura;
    private float largo = 0;
    private float ancho = 0;
    private float alto = 0;
    private String manifiesto;
    private String vehiculo;
    private String contenedor1;
    private String contenedor2;
    private String operador1;
    private String operador2;
    private String cartaporte;
    private String guiadevolucion;
    /**
     * registros starts as an empty list. setRegistros stores whatever reference it is given, null
     * included.
     */
    public ArrayList<String> registros = new ArrayList<String>();
    public  String arr_str_registros [] = null;
    String idimagen;
    String idproducto;
    String lote;
    String serie;
    String material;
    String pedido;
    String nota;
    String almacen;
    String numeroIdentificacion;
    String tipoIdentificacion;
    String imaBase64;
    String tipoMensaje;
    boolean creaEntrada;
     String tipoMovimiento;
     /**
      * In getRegistroRI a field of a non-String object type falls to nullChange's String cast.
      * That cast throws, so the field's slot becomes "". This holds for omovimiento, registros and
      * arr_str_registros alike.
      */
     Object omovimiento;
    private int idgrupo = 0;
    /**
     * transmnitido is set either from a raw int or from a boolean mapped to 1 or 0.
     */
    int transmnitido = 0;

     public boolean isCreaEntrada() {
        return creaEntrada;
    }

    public void setCreaEntrada(boolean creaEntrada) {
        this.creaEntrada = creaEntrada;
    }
    
     public float getPeso() {
        return peso;
    }

    public void setPeso(float peso) {
        this.peso = peso;
    }

    public String getIdimagen() {
        return idimagen;
    }

    public void setIdimagen(String idimagen) {
        this.idimagen = idimagen;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getPedido() {
        return pedido;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public String getIddocumento() {
        return iddocumento;
    }

    public void setIddocumento(String iddocumento) {
        this.iddocumento = iddocumento;
    }

    public String getSiglasplaza() {
        return siglasplaza;
    }

    public void setSiglasplaza(String siglasplaza) {
        this.siglasplaza = siglasplaza;
    }

    public String getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(String idproducto) {
        this.idproducto = idproducto;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getAlmacen() {
        return almacen;
    }

    public void setAlmacen(String almacen) {
        this.almacen = almacen;
    }

    public String getTipoMensaje() {
        return tipoMensaje;
    }

    public void setTipoMensaje(String tipoMensaje) {
        this.tipoMensaje = tipoMensaje;
    }

    public MovimientoCapturaDto() {
    }

    public void setTipoMov(String TipoMov) {
        this.tipoMov = TipoMov;
    }

    public String getTipoMov() {
        return this.tipoMov;
    }

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getTipoMovimiento() {
        return tipoMovimiento;
    }

    /**
     * This setter writes tipoMovimiento, a separate field from tipoMov, which setTipoMov fills.
     */
    public void setTipoMovimiento(String tipoMov) {
        this.tipoMovimiento = tipoMov;
    }

    public String getNumGuia() {
        return numGuia;
    }

    public void setNumGuia(String numGuia) {
        this.numGuia = numGuia;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getCveLog() {
        return cveLog;
    }

    public void setCveLog(String cveLog) {
        this.cveLog = cveLog;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getPlaza() {
        return plaza;
    }

    public void setPlaza(String plaza) {
        this.plaza = plaza;
    }

    public String getNomRecibe() {
        return nomRecibe;
    }

    public void setNomRecibe(String nomRecibe) {
        // A null name is stored as "", never null. Underscores become spaces and the result is
        // upper-cased in the default locale, so "a_b" is stored as "A B".
        this.nomRecibe = (nomRecibe == null ? "" : nomRecibe).replaceAll("_", " ").toUpperCase();
    }

    public String getCasamiento() {
        return casamiento;
    }

    public void setCasamiento(String casamiento) {
        this.casamiento = casamiento;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getPesoKG() {
        return pesoKG;
    }

    public void setPesoKG(String pesoKG) {
        this.pesoKG = pesoKG;
    }

    public String getPesoVol() {
        return pesoVol;
    }

    public void setPesoVol(String pesoVol) {
        this.pesoVol = pesoVol;
    }

    public String getOriReg() {
        return oriReg;
    }

    public void setOriReg(String oriReg) {
        this.oriReg = oriReg;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public ArrayList<String> getRegistros() {
        return registros;
    }

    public void setRegistros(ArrayList<String> registros) {
        this.registros = registros;
    }

    public String getNumCliente() {
        return numCliente;
    }

    public void setNumCliente(String numCliente) {
        this.numCliente = numCliente;
    }

    public String getRi() {
        return ri;
    }

    public void setRi(String ri) {
        this.ri = ri;
    }

    public String getEnviado() {
        return enviado;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    /**
     * @return the tablaContenedor
     */
    public String getTablaContenedor() {
        return tablaContenedor;
    }

    /**
     * @param tablaContenedor the tablaContenedor to set
     */
    public void setTablaContenedor(String tablaContenedor) {
        this.tablaContenedor = tablaContenedor;
    }

    /**
     * @return the bodega
     */
    public String getBodega() {
        return bodega;
    }

    /**
     * @param bodega the bodega to set
     */
    public void setBodega(String bodega) {
        this.bodega = bodega;
    }

    public int getIdgrupo() {
        return idgrupo;
    }

    public void setIdgrupo(int idgrupo) {
        this.idgrupo = idgrupo;
    }

    public String getFactura() {
        return factura;
    }

    public void setFactura(String factura) {
        this.factura = factura;
    }

    public String getEmpleado() {
        return empleado;
    }

    public void setEmpleado(String empleado) {
        this.empleado = empleado;
    }

    public boolean isOpcionalcve() {
        return opcionalcve;
    }

    public void setOpcionalcve(boolean opcionalcve) {
        this.opcionalcve = opcionalcve;
    }
    
    /**
     * Only text that equals "true" after trimming and lower-casing sets the flag. " TRUE " gives
     * true, while null, "1" or "yes" give false.
     */
    public void setOpcionalcve(String opcionalcve) {
        
        if(opcionalcve == null){
       	 this.opcionalcve = false;
       } else if (opcionalcve.trim().toLowerCase().equals("true")) {
            this.opcionalcve = true;
        } else {
            this.opcionalcve = false;
        }

    }

    public String getIdfirma() {
        return idfirma;
    }

    public void setIdfirma(String idfirma) {
        this.idfirma = idfirma;
    }

    public String getEstructura() {
    	// A null estructura reads back as "" here. getRegistroRI reads the field directly, though,
    	// so it still sees the null.
    	if(estructura == null) {
    		return "";
    	}
        return estructura;
    }

    public void setEstructura(String estructura) {
        this.estructura = estructura;
    }

    // Replaces each field name listed in estructura (pipe-separated, first token skipped) with that field's value.
    public String getRegistroRI() {

        // The result is the first token of estructura followed by one "|value" per remaining
        // token. It is null when estructura is null or blank, or when any step throws.
        Class cls;
        Field[] fieldlist;
        Field fld;
        String[] name_fields;
        String value;
        String str_estructura = null;
        try {

            if (this.estructura != null) {
                // A blank structure such as "   " is treated like null, and the method returns
                // null rather than "".
                if (this.estructura.trim().length() > 0) {
                    cls = this.getClass();
                    fieldlist = cls.getDeclaredFields();
                    // The pipe is escaped because split takes a regular expression, where a bare
                    // "|" means alternation. split also drops trailing empty tokens, so
                    // "RI|numGuia||" yields only two tokens.
                    name_fields = this.estructura.split("\\|");
                    // The first token is a trimmed prefix copied as it stands and is never looked
                    // up as a field. "RI" in "RI|numGuia" stays "RI".
                    str_estructura = name_fields[0].trim();
                    for (int indice_name = 1; indice_name < name_fields.length; indice_name++) {
                        value = "";
                        // Field names must match exactly and with case kept, since the token is
                        // not trimmed. "RI| numGuia" finds no field, and that slot is left as "".
                        for (int i = 0; i < fieldlist.length; i++) {
                            fld = fieldlist[i];
                            if (name_fields[indice_name].equals(fld.getName())) {
                                // Private fields throw IllegalAccessException on get unless access
                                // is granted first. Such an exception would reach the catch and
                                // make the whole result null.
                                fld.setAccessible(true);
                                value = nullChange(fld.get(this), fld.getType());
                                break;
                            }
                        }
                        // Each value goes in its own token's slot only, so values already placed and
                        // later tokens are left as they are. For example, "RI|numGuia|peso" with
                        // numGuia " 123 " and peso 0 becomes "RI|123|0" before upper-casing.
                        str_estructura += "|" + value;
                    }
                    // The prefix and every value are upper-cased together, so a numGuia of "ab1"
                    // shows as "AB1".
                    str_estructura = StringUtils.convertToUpperCase(str_estructura);
                }
            }
        } catch (Exception e) {
            // Any failure discards the partial line, so callers get null instead of a truncated
            // record.
            str_estructura = null;
        }
        return str_estructura;
    }

    // Primitive fields map to their value, or to their default text while they hold the default;
    // String fields map to their trimmed value or "".
    private String nullChange(Object valor, Class clase) {

        // String.valueOf gives "null" for a null value. The String branch below replaces it with
        // its own cast, so that text never reaches the result.
        String texto = String.valueOf(valor);
        try {

            // Only primitive types are checked. A boxed Float field would go to the String branch,
            // fail the cast and give "".
            if (clase == float.class) {
                // Zero prints as "0" rather than "0.0", while a peso of 2.5 stays "2.5". This
                // matches the integer-looking defaults in the other branches.
                if ((Float) valor != 0 && texto.trim().length() > 0) {
                    texto = texto.trim();
                } else {
                    texto = "0";
                }
            } else if (clase == int.class) {
                // An idgrupo of 0 gives "0", and 42 gives "42", so the result is the same as plain
                // String.valueOf for ints.
                if ((Integer) valor != 0 && texto.trim().length() > 0) {
                    texto = texto.trim();
                } else {
                    texto = "0";
                }
            } else if (clase == double.class) {
                if ((Double) valor != 0 && texto.trim().length() > 0) {
                    texto = texto.trim();
                } else {
                    texto = "0";
                }
            } else if (clase == boolean.class) {
                // True gives "true" and false gives "false". So opcionalcve, which starts true,
                // normally shows as "true" and, once upper-cased, as "TRUE".
                if ((Boolean) valor && texto.trim().length() > 0) {
                    texto = texto.trim();
                } else {
                    texto = "false";
                }

            } else {
                // Strings are trimmed, and null or whitespace-only text becomes "". The cast
                // throws for any other object type.
                texto = (String) valor;
                if (texto != null) {
                    if (texto.trim().length() > 0) {
                        texto = texto.trim();
                    } else {
                        texto = "";
                    }
                } else {
                    texto = "";
                }
            }
        } catch (Exception e) {
            // A failed cast or unboxing gives an empty slot for this field alone. The rest of the
            // line is still built.
            texto = "";
        }
        return texto;
    }

    public String getManifiesto() {
        return manifiesto;
    }

    public void setManifiesto(String manifiesto) {
        this.manifiesto = manifiesto;
    }

    public String getVehiculo() {
        return vehiculo;
    }

    public void setVehiculo(String vehiculo) {
        this.vehiculo = vehiculo;
    }

    public String getContenedor1() {
        return contenedor1;
    }

    public void setContenedor1(String contenedor1) {
        this.contenedor1 = contenedor1;
    }

    public String getContenedor2() {
        return contenedor2;
    }

    public void setContenedor2(String contenedor2) {
        this.contenedor2 = contenedor2;
    }

    public String getOperador1() {
        return operador1;
    }

    public void setOperador1(String operador1) {
        this.operador1 = operador1;
    }

    public String getOperador2() {
        return operador2;
    }

    public void setOperador2(String operador2) {
        this.operador2 = operador2;
    }

    public String getCartaporte() {
        return cartaporte;
    }

    public void setCartaporte(String cartaporte) {
        this.cartaporte = cartaporte;
    }

    public String getGuiadevolucion() {
        return guiadevolucion;
    }

    public void setGuiadevolucion(String guiadevolucion) {
        this.guiadevolucion = guiadevolucion;
    }

    public float getMonto() {
        return monto;
    }

    public void setMonto(float monto) {
        this.monto = monto;
    }

    public float getLargo() {
        return largo;
    }

    public void setLargo(float largo) {
        this.largo = largo;
    }

    public float getAncho() {
        return ancho;
    }

    public void setAncho(float ancho) {
        this.ancho = ancho;
    }

    public float getAlto() {
        return alto;
    }

    public void setAlto(float alto) {
        this.alto = alto;
    }

    public String[] getArr_str_registros() {
        return arr_str_registros;
    }

    public void setArr_str_registros(String[] arr_str_registros) {
        this.arr_str_registros = arr_str_registros;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {

        // Null is ignored, so the previous value stays, which is "00:00" unless set before. Any
        // other text, "" included, is stored without checks.
        if (hora != null) {
            this.hora = hora;
        }
    }
    

    public int getTransmnitido() {
        return transmnitido;
    }

    /**
     * Any int is stored as is, with no limit to 0 or 1.
     */
    public void setTransmnitido(int transmnitido) {

        this.transmnitido = transmnitido;

    }

    public void setTransmnitido(boolean transmnitido) {

        // The boolean overload maps true to 1 and false to 0.
        if (transmnitido) {
            this.transmnitido = 1;
        } else {
            this.transmnitido = 0;
        }
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getTipoIdentificacion() {
        return tipoIdentificacion;
    }

    public void setTipoIdentificacion(String tipoIdentificacion) {
        this.tipoIdentificacion = tipoIdentificacion;
    }

    public String getNumeroIdentificacion() {
        return numeroIdentificacion;
    }

    public void setNumeroIdentificacion(String numeroIdentificacion) {
        this.numeroIdentificacion = numeroIdentificacion;
    }

    public String getImaBase64() {
        return imaBase64;
    }

    public void setImaBase64(String imaBase64) {
        this.imaBase64 = imaBase64;
    }

    public Object getOmovimiento() {
        return omovimiento;
    }

    public void setOmovimiento(Object omovimiento) {
        this.omovimiento = omovimiento;
    }

}
