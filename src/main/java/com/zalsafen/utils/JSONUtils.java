/*
 * Turns any object into a JSON string with a new Jackson ObjectMapper per call; serialization
 * errors reach the caller.
 */
package com.zalsafen.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtils {

	/**
	 * Serializa el objeto a JSON con Jackson, los mismos nombres con que se lee de vuelta
	 * (ObjectMapper.readValue) al retransmitir.
	 */
	public static String json(Object objeto) throws Exception {
		return new ObjectMapper().writeValueAsString(objeto);
	}
}
