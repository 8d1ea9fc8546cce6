/*
 * Data holder for a register entry: id, descripcion, estructura, clasedespacha and the
 * cverequerida flag. Three setter overloads let the flag be set from a boolean, an int or free
 * text; the flag stays false until one of them is called.
 */
package com.zalsafen.dto;

public class InfoRegistroDto {

	String idregistro;
	String descripcion;
	String estructura;
	String clasedespacha;
	boolean cverequerida = false;
	public String getIdregistro() {
		return idregistro;
	}
	public void setIdregistro(String idregistro) {
		this.idregistro = idregistro;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getEstructura() {
		return estructura;
	}
	public void setEstructura(String estructura) {
		this.estructura = estructura;
	}
	
	public String getClasedespacha() {
		return clasedespacha;
	}
	public void setClasedespacha(String clasedespacha) {
		this.clasedespacha = clasedespacha;
	}
	public boolean isCverequerida() {
		return cverequerida;
	}
	public void setCverequerida(boolean cverequerida) {
		this.cverequerida = cverequerida;
	}

	
	/**
	 * Only exactly 1 gives true; any other value, such as 2 or -1, gives false.
	 */
	public void setCverequerida(int cverequerida) {
		
		if(cverequerida == 1){
			this.cverequerida = true; 
		}else{
		  this.cverequerida = false;		
		}	
	}
	public void setCverequerida(String cverequerida) {
		// Null becomes an empty string and then false. Trimming and lowercasing let " SI " or
		// "True" match; anything outside the listed words, such as "no" or "0", gives false.
		String value = (cverequerida == null)?"":cverequerida.trim().toLowerCase();
		if("1".equals(value) || "true".equals(value) || "si".equals(value) ||"yes".equals(value) ||"ok".equals(value) ||"t".equals(value) ||"y".equals(value) ||"s".equals(value) ){
			this.cverequerida = true; 
		}else{
		  this.cverequerida = false;		
		}	
	}
	
}
