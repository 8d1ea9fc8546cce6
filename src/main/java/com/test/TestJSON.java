/*
 * Exercises Gson on exception-key DTOs in two shapes, a bare list and a wrapper object, then reads
 * them back. The wrapper JSON from the second serialization goes straight into fromJson. A
 * separate wrapper fills itself from a file stream through its own runJSONParser. Both results are
 * then read through isOK and getLista_excepciones.
 */
package com.test;

import com.google.gson.Gson;
import com.zalsafen.dto.ClaveExcepcionDto;
import com.zalsafen.json.ClavesExcepcionJSON;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TestJSON {

	public static void main(String[] args) {
		List<ClaveExcepcionDto> excepciones = new ArrayList<ClaveExcepcionDto>();
		Gson gson = new Gson();
		
		// Both entries share the key C01 and differ only in tiporegistros; the List keeps both, so
		// the output shows two objects with the same key.
		ClaveExcepcionDto claveExcepcionDto = new ClaveExcepcionDto();
		claveExcepcionDto.setClave("C01");
		claveExcepcionDto.setDescripcion("Descripcion 1");
		claveExcepcionDto.setTiporegistros("01,02,03");
		excepciones.add(claveExcepcionDto);
				
		ClaveExcepcionDto claveExcepcionDto1 = new ClaveExcepcionDto();
		claveExcepcionDto1.setClave("C01");
		claveExcepcionDto1.setDescripcion("Descripcion 1");
		claveExcepcionDto1.setTiporegistros("04,05,06");
		excepciones.add(claveExcepcionDto1);		
		
		// Serializing the raw list yields a top-level JSON array with no enclosing object.
		String json = gson.toJson(excepciones);
		System.out.println("------ SIN OBJETO PROPIO ----");
		System.out.println(json);
				
		ClavesExcepcionJSON objetoJSON = new ClavesExcepcionJSON();
		objetoJSON.setLista_excepciones(excepciones);	
		
		json = gson.toJson(objetoJSON);
		System.out.println("------ CON OBJETO PROPIO ----");
		System.out.println(json);
		
		//Prueba de deserializar
		System.out.println("------ Deserializar ----");
		// The json variable now holds the wrapper form built above, which is why it is parsed as
		// ClavesExcepcionJSON rather than as a list.
		ClavesExcepcionJSON json_to_objeto = gson.fromJson(json, ClavesExcepcionJSON.class);
		System.out.println("isOK ---->"+json_to_objeto.isOK());
		for(ClaveExcepcionDto exc : json_to_objeto.getLista_excepciones()){
			System.out.println("------ Clave ----");
			System.out.println(exc.getClave()+"-"+exc.getDescripcion()+"-"+exc.getTiporegistros());		
		}
		
		//Prueba con input stream
		
		try {
			// Only a missing file is caught; on that path the stream parse and the printing below
			// are skipped.
			InputStream input = new FileInputStream("c:\\Temp\\input-text.txt");
			
			ClavesExcepcionJSON json_to_objeto_input = new ClavesExcepcionJSON();
			json_to_objeto_input.runJSONParser(input);
			System.out.println("------ Deserializar respuesta InputStream----");
			System.out.println("isOK ---->"+json_to_objeto_input.isOK());
			for(ClaveExcepcionDto exc : json_to_objeto_input.getLista_excepciones()){
				System.out.println("------ Clave ----");
				System.out.println(exc.getClave()+"-"+exc.getDescripcion()+"-"+exc.getTiporegistros());		
			}			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

}
