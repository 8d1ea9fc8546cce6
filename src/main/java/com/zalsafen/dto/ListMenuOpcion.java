/*
 * Data holder for a menu option: idMovimiento, an int idIMagen, titulo, descripcion and a cantidad
 * counter. The constructors cover different subsets of these fields; any field a constructor does
 * not set stays null, or 0 for the ints.
 */
package com.zalsafen.dto;

public class ListMenuOpcion {
	String idMovimiento;
	int idIMagen;
	String descripcion;
	String titulo;
	int cantidad=0;
	public ListMenuOpcion(){
	}
	/**
	 * titulo and descripcion are left null by this form.
	 */
	public ListMenuOpcion(String idmovimiento, int idImagen, int cantidad){
		this.idMovimiento = idmovimiento;
		this.idIMagen = idImagen;
		this.cantidad = cantidad;
	}

	/**
	 * cantidad keeps its initial 0 with this form.
	 */
	public ListMenuOpcion(String idmovimiento,String titulo, String descripcion, int idImagen){
		this.idMovimiento = idmovimiento;
		this.idIMagen = idImagen;
		this.descripcion = descripcion;
		this.titulo = titulo;
	}
	/**
	 * The only constructor that sets every field.
	 */
	public ListMenuOpcion(String idmovimiento,String titulo, String descripcion, int idImagen, int cantidad){
		this.idMovimiento = idmovimiento;
		this.idIMagen = idImagen;
		this.descripcion = descripcion;
		this.titulo = titulo;
		this.cantidad = cantidad;
	}
	
	public String getIdMovimiento() {
		return idMovimiento;
	}
	public void setIdMovimiento(String idMovimiento) {
		this.idMovimiento = idMovimiento;
	}
	public int getIdIMagen() {
		return idIMagen;
	}
	public void setIdIMagen(int idIMagen) {
		this.idIMagen = idIMagen;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public int getCantidad() {
		return cantidad;
	}
	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}
	
}
