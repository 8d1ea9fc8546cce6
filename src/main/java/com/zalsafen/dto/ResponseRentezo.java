/*
 * Models a reply body with version, code and message strings plus optional nested data: a Usuario,
 * a list of ListMenuOpcion, two lists of ClaveExcepcionDto and an OrdenSutidoDTO. Because Jackson
 * ignores unknown keys, one class can read replies that carry any subset of these parts, and it
 * omits nulls on write.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponseRentezo {

	String version;
	/**
	 * Code is held as a string, so callers compare it as text, not as a number.
	 */
	String code;
	String message;
	Usuario usuario;
	List<ListMenuOpcion> arr_perfiles;
	List<ClaveExcepcionDto> registros;
	/**
	 * Registros and claves share the ClaveExcepcionDto element type but bind to separate keys, and
	 * filling one does not fill the other.
	 */
	List<ClaveExcepcionDto> claves;
	public List<ClaveExcepcionDto> getClaves() {
		return claves;
	}
	public void setClaves(List<ClaveExcepcionDto> claves) {
		this.claves = claves;
	}

	OrdenSutidoDTO ordensurtido;


	public OrdenSutidoDTO getOrdensurtido() {
		return ordensurtido;
	}
	public void setOrdensurtido(OrdenSutidoDTO ordensurtido) {
		this.ordensurtido = ordensurtido;
	}
	public String getVersion() {
		return version;
	}
	public String getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Usuario getUsuario() {
		return usuario;
	}
	public List<ListMenuOpcion> getArr_perfiles() {
		return arr_perfiles;
	}
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
	public void setArr_perfiles(List<ListMenuOpcion> arr_perfiles) {
		this.arr_perfiles = arr_perfiles;
	}
	public List<ClaveExcepcionDto> getRegistros() {
		return registros;
	}
	public void setRegistros(List<ClaveExcepcionDto> registros) {
		this.registros = registros;
	}


}
