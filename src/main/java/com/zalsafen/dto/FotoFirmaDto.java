/*
 * Data holder, mapped to JSON by Jackson, for an image carried as Base64 text together with
 * idguia, nombrefirma, a transmitido flag, an index, coordinates and a note. It holds no logic:
 * every field is read and written through a plain getter and setter pair. Both serialization and
 * deserialization go through these accessors, so renaming one changes the JSON property name.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Extra properties in incoming JSON are dropped instead of failing. Null fields are left out of
 * output, but the primitive fields tipo, transmitido, indice and rowid are always written, for
 * example as 0.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FotoFirmaDto {

	    /**
	     * Holds the whole image as Base64 text, so one instance can be large when serialized.
	     */
	    private String imaBase64;

	    String tipoMensaje;
	    
	    private String idguia;
	    private String nombrefirma;
	    /**
	     * A primitive int, so it reads 0 rather than null when never set.
	     */
	    private int transmitido;
	    String uuid;
	    long rowid;
	    String idfirma;
	    String idtipodocumento;
	    /**
	     * The explicit 0 matches Java's default for int fields.
	     */
	    int indice=0;
	    /**
	     * Coordinates are kept as text, so no numeric range is checked here.
	     */
	    String latitud;
	    String longitud;

	    public String getTipoMensaje() {
		return tipoMensaje;
	    }

	    public void setTipoMensaje(String tipoMensaje) {
		this.tipoMensaje = tipoMensaje;
	    }

	    /**
	     * Declared after the accessors above, but these are ordinary fields and are mapped the
	     * same way.
	     */
	    private String nota;
	    private int tipo;

	    public String getNota() {
		return nota;
	    }

	    public void setNota(String nota) {
		this.nota = nota;
	    }

	    public int getTipo() {
		return tipo;
	    }

	    public void setTipo(int tipo) {
		this.tipo = tipo;
	    }

	    public String getImaBase64() {
		return imaBase64;
	    }

	    public void setImaBase64(String imaBase64) {
		this.imaBase64 = imaBase64;
	    }

	    public String getIdguia() {
		return idguia;
	    }

	    public void setIdguia(String idguia) {
		this.idguia = idguia;
	    }

	    public String getNombrefirma() {
		return nombrefirma;
	    }

	    public void setNombrefirma(String nombrefirma) {
		this.nombrefirma = nombrefirma;
	    }

	    public int getTransmitido() {
		return transmitido;
	    }

	    public void setTransmitido(int transmitido) {
		this.transmitido = transmitido;
	    }

	    public int getIndice() {
		return indice;
	    }

	    public void setIndice(int indice) {
		this.indice = indice;
	    }



	    public long getRowid() {
		return rowid;
	    }

	    public void setRowid(long rowid) {
		this.rowid = rowid;
	    }

	    public String getUuid() {
		return uuid;
	    }

	    public void setUuid(String uuid) {
		this.uuid = uuid;
	    }

	    public String getIdfirma() {
		return idfirma;
  	    }

	    public void setIdfirma(String idfirma) {
		this.idfirma = idfirma;
  	    }

	    public String getLatitud() {
		return latitud;
	    }

	    public void setLatitud(String latitud) {
		this.latitud = latitud;
	    }

	    public String getLongitud() {
		return longitud;
	    }

	    public void setLongitud(String longitud) {
		this.longitud = longitud;
	    }
	    public String getIdtipodocumento() {
		return idtipodocumento;
	    }

	    public void setIdtipodocumento(String idtipodocumento) {
		this.idtipodocumento = idtipodocumento;
	    }

}
