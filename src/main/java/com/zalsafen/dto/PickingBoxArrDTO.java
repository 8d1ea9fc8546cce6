/*
 * Wraps a list of PickingBoxDTO under the single JSON property lista.
 */
package com.zalsafen.dto;

import java.util.List;

public class PickingBoxArrDTO {

	List<PickingBoxDTO> lista;

	public List<PickingBoxDTO> getLista() {
		return lista;
	}

	public void setLista(List<PickingBoxDTO> lista) {
		this.lista = lista;
	}
	
}
