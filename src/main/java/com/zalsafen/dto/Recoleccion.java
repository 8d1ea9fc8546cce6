/*
 * Holds one record of sixteen string fields plus an int cantidad and a float peso, which Jackson
 * binds to JSON while ignoring unknown keys and omitting null fields. The record can be built
 * empty and filled through setters, as Jackson does, or built in one call with the
 * fourteen-argument constructor. It implements Serializable, and since every field is a String or
 * a primitive it can also go through Java object serialization.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Recoleccion implements Serializable {
	
	String 	estatus,
			folio,
			empleado,
			operador,
			ayudante,
			economico_vehiculo,
			economico_contenedor,
			cita,
			dir_recolecion,
			dir_entrega,
			generales,
			observacion,
			tipo,
			fecha_recol,
			fecha_entrega,
			contacto;
	/**
	 * Cantidad and peso are primitives, so they are always serialized, as 0 when unset, because
	 * only null values are skipped.
	 */
	int cantidad;
	float peso;
	
	/**
	 * Jackson uses this no-argument constructor to create the object before it calls the setters,
	 * and every field starts as null or 0.
	 */
	public Recoleccion() {
		super();
	}
	/**
	 * The parameter order differs from the field order: fecha_recol and fecha_entrega come before
	 * the addresses, and dir_recol fills dir_recolecion. Empleado, economico_vehiculo,
	 * economico_contenedor and cita have no matching parameter.
	 */
	public Recoleccion(String estatus, String folio, String operador, String ayudante, String fecha_recol,
			String fecha_entrega, String dir_recol, String dir_entrega, String contacto, String observacion,
			String generales, String tipo, int cantidad, float peso) {
		super();
		this.estatus = estatus;
		this.folio = folio;
		// This line and the three like it assign each field to itself, so empleado,
		// economico_vehiculo, economico_contenedor and cita keep their default null until their
		// setters are called.
		empleado = empleado;
		this.operador = operador;
		this.ayudante = ayudante;
		economico_vehiculo = economico_vehiculo;
		economico_contenedor = economico_contenedor;
		cita = cita;
		this.dir_recolecion = dir_recol;
		this.dir_entrega = dir_entrega;
		this.generales = generales;
		this.observacion = observacion;
		this.tipo = tipo;
		this.fecha_recol = fecha_recol;
		this.fecha_entrega = fecha_entrega;
		this.contacto = contacto;
		this.cantidad = cantidad;
		this.peso = peso;
	}
	public String getEstatus() {
		return estatus;
	}
	public void setEstatus(String estatus) {
		this.estatus = estatus;
	}
	public String getFolio() {
		return folio;
	}
	public void setFolio(String folio) {
		this.folio = folio;
	}
	public String getEmpleado() {
		return empleado;
	}
	public void setEmpleado(String empleado) {
		this.empleado = empleado;
	}
	public String getOperador() {
		return operador;
	}
	public void setOperador(String operador) {
		this.operador = operador;
	}
	public String getAyudante() {
		return ayudante;
	}
	public void setAyudante(String ayudante) {
		this.ayudante = ayudante;
	}
	public String getEconomico_vehiculo() {
		return economico_vehiculo;
	}
	public void setEconomico_vehiculo(String economico_vehiculo) {
		this.economico_vehiculo = economico_vehiculo;
	}
	public String getEconomico_contenedor() {
		return economico_contenedor;
	}
	public void setEconomico_contenedor(String economico_contenedor) {
		this.economico_contenedor = economico_contenedor;
	}
	public String getCita() {
		return cita;
	}
	public void setCita(String cita) {
		this.cita = cita;
	}
	/**
	 * The accessors keep the dir_recolecion spelling, so JSON input must use that exact key.
	 * Unknown keys are ignored silently, so a differently spelled key leaves this field null.
	 */
	public String getDir_recolecion() {
		return dir_recolecion;
	}
	public void setDir_recolecion(String dir_recolecion) {
		this.dir_recolecion = dir_recolecion;
	}
	public String getDir_entrega() {
		return dir_entrega;
	}
	public void setDir_entrega(String dir_entrega) {
		this.dir_entrega = dir_entrega;
	}
	public String getGenerales() {
		return generales;
	}
	public void setGenerales(String generales) {
		this.generales = generales;
	}
	public String getObservacion() {
		return observacion;
	}
	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getFecha_recol() {
		return fecha_recol;
	}
	public void setFecha_recol(String fecha_recol) {
		this.fecha_recol = fecha_recol;
	}
	public String getFecha_entrega() {
		return fecha_entrega;
	}
	public void setFecha_entrega(String fecha_entrega) {
		this.fecha_entrega = fecha_entrega;
	}
	public String getContacto() {
		return contacto;
	}
	public void setContacto(String contacto) {
		this.contacto = contacto;
	}
	public int getCantidad() {
		return cantidad;
	}
	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}
	public float getPeso() {
		return peso;
	}
	public void setPeso(float peso) {
		this.peso = peso;
	}

	
	
}
