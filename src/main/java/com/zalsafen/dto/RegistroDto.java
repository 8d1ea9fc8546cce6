/*
 * Holds the guide, movement and ri values of one capture plus a child list. Only lista can be read
 * back through this class; the other three fields are only set.
 */
package com.zalsafen.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Registro (RI) capturado de una guia. lista agrupa los registros que se envian juntos, y nunca
 * es null.
 */
public class RegistroDto {

	String idGuia;
	String idMovimiento;
	String ri;
	List<RegistroDto> lista = new ArrayList<RegistroDto>();

	public void setIdGuia(String idGuia) {
		this.idGuia = idGuia;
	}
	public void setIdMovimiento(String idMovimiento) {
		this.idMovimiento = idMovimiento;
	}
	public void setRi(String ri) {
		this.ri = ri;
	}
	public List<RegistroDto> getLista() {
		return lista;
	}
}
