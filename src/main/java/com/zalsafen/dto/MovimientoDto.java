/*
 * Extends MovimientoTransmision with package dimensions and an entry flag, for sending to the
 * server.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Movimiento que se envia al servidor: el de transmision mas las dimensiones (alto, ancho, largo)
 * y si se crea la entrada.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MovimientoDto extends MovimientoTransmision {

	/**
	 * Primitive fields are never null, so NON_NULL always writes them: an unset size goes out as
	 * 0.0, and an unset creaEntrada as false.
	 */
	float alto;
	float ancho;
	float largo;
	boolean creaEntrada;

	public float getAlto() {
		return alto;
	}
	public void setAlto(float alto) {
		this.alto = alto;
	}
	public float getAncho() {
		return ancho;
	}
	public void setAncho(float ancho) {
		this.ancho = ancho;
	}
	public float getLargo() {
		return largo;
	}
	public void setLargo(float largo) {
		this.largo = largo;
	}
	public boolean isCreaEntrada() {
		return creaEntrada;
	}
	public void setCreaEntrada(boolean creaEntrada) {
		this.creaEntrada = creaEntrada;
	}
}
