/*
 * Pairs an id_surtido string with a list of PedidoMaterialDTO entries for Jackson binding,
 * ignoring unknown keys on read and omitting nulls on write.
 */
package com.zalsafen.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)

public class OrdenSutidoDTO {
	String id_surtido;

	public String getId_surtido() {
		return id_surtido;
	}

	public void setId_surtido(String id_surtido) {
		this.id_surtido = id_surtido;
	}

	public List<PedidoMaterialDTO> getProductos() {
		return productos;
	}

	public void setProductos(List<PedidoMaterialDTO> productos) {
		this.productos = productos;
	}

	/**
	 * The setter stores the list reference as passed, and the getter returns it without copying.
	 */
	List<PedidoMaterialDTO> productos;
}
