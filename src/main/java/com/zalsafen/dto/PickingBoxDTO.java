/*
 * Plain data holder for one scanned box or product movement. It has no JSON annotations, no logic
 * and only the default constructor, so every field starts as null.
 */
package com.zalsafen.dto;

/**
 * Caja/producto de picking, recepcion o entrada-salida de pallet que se envia al servidor.
 */
public class PickingBoxDTO {

	/**
	 * All fields are strings, including fecha, latitud and longitud, so any formatting happens
	 * where the values are set.
	 */
	String almacen;
	String bodega;
	String empleado;
	String fecha;
	String guiacaja;
	String iddocumento;
	String idproducto;
	String idrecord;
	/**
	 * Coordinates as text, like the ones EntregasActivity builds from GPSTracker readings.
	 */
	String latitud;
	String longitud;
	String pedido;
	String serie;
	String siglasplaza;
	String talon;
	/**
	 * tipoMovimiento is camel case while the other fields are lower case; a serializer that goes
	 * by the getters keeps these spellings unchanged.
	 */
	String tipoMovimiento;
	String ubicacion;

	public String getAlmacen() {
		return almacen;
	}
	public void setAlmacen(String almacen) {
		this.almacen = almacen;
	}
	public void setBodega(String bodega) {
		this.bodega = bodega;
	}
	public String getEmpleado() {
		return empleado;
	}
	public void setEmpleado(String empleado) {
		this.empleado = empleado;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getGuiacaja() {
		return guiacaja;
	}
	public void setGuiacaja(String guiacaja) {
		this.guiacaja = guiacaja;
	}
	public void setIddocumento(String iddocumento) {
		this.iddocumento = iddocumento;
	}
	public String getIdproducto() {
		return idproducto;
	}
	public void setIdproducto(String idproducto) {
		this.idproducto = idproducto;
	}
	public String getIdrecord() {
		return idrecord;
	}
	public void setIdrecord(String idrecord) {
		this.idrecord = idrecord;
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
	public void setPedido(String pedido) {
		this.pedido = pedido;
	}
	public String getSerie() {
		return serie;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	public void setSiglasplaza(String siglasplaza) {
		this.siglasplaza = siglasplaza;
	}
	public String getTalon() {
		return talon;
	}
	public void setTalon(String talon) {
		this.talon = talon;
	}
	public String getTipoMovimiento() {
		return tipoMovimiento;
	}
	public void setTipoMovimiento(String tipoMovimiento) {
		this.tipoMovimiento = tipoMovimiento;
	}
	public String getUbicacion() {
		return ubicacion;
	}
	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}
}
