/*
 * Jackson data object for one sku line of a material order, read and written as JSON.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Producto (sku) de un pedido de material con las cantidades solicitada y surtida.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PedidoMaterialDTO {

	String idPedido;
	String id_surtido;
	String sku;
	/**
	 * ints default to 0 and are always written despite NON_NULL, so a quantity that was never set
	 * can't be told apart from zero.
	 */
	int cantidad_solicitada;
	int cantidad_surtida;

	public String getIdPedido() {
		return idPedido;
	}
	public void setIdPedido(String idPedido) {
		this.idPedido = idPedido;
	}
	/**
	 * Names with underscores stay as they are: getId_surtido maps to "id_surtido", and getIdPedido
	 * maps to "idPedido".
	 */
	public String getId_surtido() {
		return id_surtido;
	}
	public void setId_surtido(String id_surtido) {
		this.id_surtido = id_surtido;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public int getCantidad_solicitada() {
		return cantidad_solicitada;
	}
	public void setCantidad_solicitada(int cantidad_solicitada) {
		this.cantidad_solicitada = cantidad_solicitada;
	}
	public int getCantidad_surtida() {
		return cantidad_surtida;
	}
	public void setCantidad_surtida(int cantidad_surtida) {
		this.cantidad_surtida = cantidad_surtida;
	}
}
