/*
 * Wraps a list of PickingBoxDTO entries; lista stays null until setLista is called.
 */
package com.zalsafen.dto;

import java.util.List;

public class ListPickingBoxDTO {
    List<PickingBoxDTO> lista;

    public List<PickingBoxDTO> getLista() {
        return lista;
    }

    public void setLista(List<PickingBoxDTO> lista) {
        this.lista = lista;
    }
}
