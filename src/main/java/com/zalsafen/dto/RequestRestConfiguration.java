/*
 * Pairs a target url with an untyped body object, so one holder can carry any payload type; both
 * fields start as null.
 */
package com.zalsafen.dto;

/**
 * Peticion REST: url destino y el objeto que se envia como cuerpo.
 */
public class RequestRestConfiguration {

	String url;
	Object object;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Object getObject() {
		return object;
	}
	public void setObject(Object object) {
		this.object = object;
	}
}
