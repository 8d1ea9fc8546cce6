/*
 * Builds ten record-description DTOs, wraps them in InfoRegistrosJSON and prints the Gson
 * serialization. It then fills a fresh wrapper from a file stream with runJSONParser and prints
 * its isOK flag and each returned record. The generated list and the file-read list are
 * independent.
 */
package com.test;

import com.google.gson.Gson;
import com.zalsafen.dto.InfoRegistroDto;
import com.zalsafen.json.InfoRegistrosJSON;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TestJSONInfoRegistros {

	public static void main(String[] args) {
		List<InfoRegistroDto> lista = new ArrayList<InfoRegistroDto>();
		
		Gson gson = new Gson();		
		
		//Generamos los registros
		for(int i=0;i<10;i++){
			
			// Each field derives from i: for i = 3 the id is "03", the description "Registro03"
			// and the structure "03" followed by eight pipes; ids stay two characters only because
			// i stops at 9.
			InfoRegistroDto infoRegistros = new InfoRegistroDto();
			infoRegistros.setIdregistro("0"+i);
			infoRegistros.setDescripcion("Registro"+infoRegistros.getIdregistro());
			infoRegistros.setEstructura(infoRegistros.getIdregistro()+"||||||||");
			infoRegistros.setClasedespacha("com.android.algo.Clase");
			
			lista.add(infoRegistros);
		}
			
		InfoRegistrosJSON objetoJSON = new InfoRegistrosJSON();
		objetoJSON.setLista_regitros(lista);
		
		String json = gson.toJson(objetoJSON);
		System.out.println("------ CON OBJETO PROPIO ----");
		System.out.println(json);		
		
		//Prueba con input stream
		System.out.println("------ DESERIALIZA  InfoRegistrosJSON----");
		try {
			// A missing file is reported with a stack trace, and the parse and printing are
			// skipped.
			InputStream input = new FileInputStream("c:\\Temp\\input-text-info-reg.txt");
			
			InfoRegistrosJSON json_to_objeto_input = new InfoRegistrosJSON();
			json_to_objeto_input.runJSONParser(input);
			System.out.println("------ Deserializar respuesta InputStream----");
			System.out.println("isOK ---->"+json_to_objeto_input.isOK());
			for(InfoRegistroDto registro : json_to_objeto_input.getLista_regitros()){
				System.out.println("------ Registro ----");
				System.out.println(registro.getIdregistro()+"-"+registro.getDescripcion()+"-"+registro.getEstructura()+"-"+registro.getClasedespacha());		
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
	}

}
