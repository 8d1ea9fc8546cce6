/*
 * Jackson data object shared by two server payloads; unknown JSON fields are ignored when reading,
 * and null fields are left out when writing.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Clave de excepcion (clave, descripcion, tiporegistros). El servidor usa la misma clase para la
 * estructura de los registros (idregistro, descripcion, estructura, cverequerida).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClaveExcepcionDto {

	String clave;
	String descripcion;
	String tiporegistros;
	/**
	 * These three hold the record-structure form; every value is a string, cverequerida included.
	 */
	String idregistro;
	String estructura;
	String cverequerida;

	/**
	 * Jackson needs this no-argument constructor to build instances when reading JSON.
	 */
	public ClaveExcepcionDto(){
	}

	/**
	 * Leaves the other four fields null, so they are omitted from the JSON.
	 */
	public ClaveExcepcionDto(String clave, String descripcion){
		this.clave = clave;
		this.descripcion = descripcion;
	}

	/**
	 * JSON property names come from the getters; getTiporegistros, for example, maps to
	 * "tiporegistros".
	 */
	public String getClave() {
		return clave;
	}
	public void setClave(String clave) {
		this.clave = clave;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getTiporegistros() {
		return tiporegistros;
	}
	public void setTiporegistros(String tiporegistros) {
		this.tiporegistros = tiporegistros;
	}
	public String getIdregistro() {
		return idregistro;
	}
	public void setIdregistro(String idregistro) {
		this.idregistro = idregistro;
	}
	public String getEstructura() {
		return estructura;
	}
	public void setEstructura(String estructura) {
		this.estructura = estructura;
	}
	public String getCverequerida() {
		return cverequerida;
	}
	public void setCverequerida(String cverequerida) {
		this.cverequerida = cverequerida;
	}
}
