/*
 * Keeps a catalog of registro types in the InfoRegistros table of the local database
 * DBSCM_INFOREG. For each idregistro it holds a description, a layout string separated by |
 * (estructura), a clasedespacha value and an iscverequerida flag stored as 1 or 0. The catalog is
 * filled either from a list of ClaveExcepcionDto through insert(List), which clears the table
 * first, or from the fixed set in insertCatalog. getEstructuraRegistro looks up one type and
 * getAllRegistros returns all of them. All methods share the writable connection opened in the
 * constructor, and SQL errors are shown as a Toast rather than thrown.
 */
package com.zalsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalsafen.dto.ClaveExcepcionDto;
import com.zalsafen.dto.InfoRegistroDto;

import java.util.ArrayList;
import java.util.List;

public class InfoRegistrosDAO {
	
	Context context=null;
	InfoRegistrosSQLiteHelper dbHelper = null;
	SQLiteDatabase db=null;
	
	public InfoRegistrosDAO(Context ctx){
		
		this.context=ctx;
		dbHelper =	new InfoRegistrosSQLiteHelper(this.context, "DBSCM_INFOREG", null, 2);
		db = dbHelper.getWritableDatabase();
	}
	
	public void closeConexion(){

		if (dbHelper!=null) {
			dbHelper.close();
			dbHelper=null;
		}

		if (db!=null) {
			db.close();
			db=null;
		}

	}
	
	/**
	 * Returns null when no row has this idregistro or when the query fails; if several rows share
	 * the id, only the first in cursor order is used.
	 */
	public InfoRegistroDto getEstructuraRegistro(String idregistro){
		Cursor c = null;
		String[] campos = new String[] {"idregistro","descripcion","estructura","clasedespacha","iscverequerida"};
		String sql_where="idregistro = ?";
		String[] sql_args = new String[] {idregistro};
		try{
			InfoRegistroDto infoRegistroDto=null;
			// A null idregistro as a bind argument makes the query throw, which ends in the Toast
			// and a null result.
			c = db.query("InfoRegistros", campos, sql_where, sql_args, null, null, null);
			if (c.moveToFirst()) {
					infoRegistroDto=new InfoRegistroDto();
					infoRegistroDto.setIdregistro(c.getString(0));
					infoRegistroDto.setDescripcion(c.getString(1));
					infoRegistroDto.setEstructura(c.getString(2));
					infoRegistroDto.setClasedespacha(c.getString(3));
					if (c.getString(4)==null) {//Solo "1" se toma como clave requerida
						infoRegistroDto.setCverequerida(false);
						// Returning from inside the try still runs the finally block, so the
						// cursor is closed on every path.
						return infoRegistroDto;
					}
					if (c.getString(4).trim().isEmpty()) {
						infoRegistroDto.setCverequerida(false);
						return infoRegistroDto;
					}
			        // Values are trimmed first, so " 1 " counts as required; any other text, such
			        // as "2" or "true", falls through to the false default below.
			        if ("1".equals(c.getString(4).trim())) {
			        	infoRegistroDto.setCverequerida(true);	
			        	return infoRegistroDto;
					}
			        if ("0".equals(c.getString(4).trim())) {
			        	infoRegistroDto.setCverequerida(false);	
			        	return infoRegistroDto;
					}
			        infoRegistroDto.setCverequerida(false);
			        return infoRegistroDto;
				 } 
		}catch(Exception ex){
			ex.printStackTrace();
			Toast.makeText(context, "Error en  getEstructuraRegistro "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
		return null;
	}
	
	public List<InfoRegistroDto> getAllRegistros(){
		Cursor c = null;
		String[] campos = new String[] {"idregistro","descripcion","estructura","clasedespacha","iscverequerida"};
		List<InfoRegistroDto> arr =new ArrayList<InfoRegistroDto>();
		try{
			c = db.query("InfoRegistros", campos, null, null, null, null, null);
			if (c.moveToFirst()) {
					do {
						InfoRegistroDto infoRegistroDto =new InfoRegistroDto();
						infoRegistroDto.setIdregistro(c.getString(0));
						infoRegistroDto.setDescripcion(c.getString(1));
						infoRegistroDto.setEstructura(c.getString(2));
						infoRegistroDto.setClasedespacha(c.getString(3));
						// Here the raw column text goes to the String overload of setCverequerida
						// instead of through the null, trim and "1" checks used in
						// getEstructuraRegistro.
						infoRegistroDto.setCverequerida(c.getString(4));
						arr.add(infoRegistroDto);
				        } while(c.moveToNext());
				 } 
		}
		catch(Exception ex){
			// Rows read before a failure remain in the returned list.
			Toast.makeText(context, "Error en getAllRegistros "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}finally{
			if (c!=null){
				c.close();
			}
		}
		return arr;
	}
	
	public void deleteAllRecords(){

		try{
			
			if (db!=null) {
				
				String sql ="DELETE FROM InfoRegistros ";
			    db.execSQL(sql);
			}
			
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en  deleteAllRecords "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A null or empty list keeps the current rows. Otherwise the table is cleared, and each item
	 * is converted and inserted one by one without a transaction, so a failed insert leaves a
	 * partial catalog.
	 */
	public void insert(List<ClaveExcepcionDto> arr_registros){
		
		if (arr_registros!=null) {
			if (arr_registros.size()>0) {
				deleteAllRecords();//Borrar los registros existentes
				for (ClaveExcepcionDto registro : arr_registros) {
					// clasedespacha is not copied from the source item, so it is stored with
					// whatever value a new InfoRegistroDto holds.
					InfoRegistroDto info=new InfoRegistroDto();
					info.setDescripcion(registro.getDescripcion());
					info.setIdregistro(registro.getIdregistro());
					info.setEstructura(registro.getEstructura());
					info.setCverequerida(registro.getCverequerida());
					insert(info);
				}
			}
		}
		
	}
	
	public void insert(InfoRegistroDto info){

		try{
				ContentValues contentValues = new ContentValues();
				contentValues.put("idregistro", info.getIdregistro());
				contentValues.put("descripcion", info.getDescripcion());
				contentValues.put("estructura", info.getEstructura());
				contentValues.put("clasedespacha", info.getClasedespacha());
			    // The boolean is stored as 1 or 0, which getEstructuraRegistro reads back through
			    // getString as "1" or "0".
			    contentValues.put("iscverequerida", info.isCverequerida()?1:0);
				if (db!=null) {
					// SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected,
					// and that result is not checked, so such failures never reach the Toast.
					db.insert("InfoRegistros", null, contentValues);	
				}
				
			}catch(Exception exm){
				Toast.makeText(context, "Error en insert clave excepcion "+exm.getMessage(), Toast.LENGTH_LONG).show();
			}

	}
		
	/**
	 * Seeds ten fixed types through insert(InfoRegistroDto). It does not clear the table first,
	 * unlike insert(List), so each call tries to add all ten again on top of the rows already
	 * there.
	 */
	public void insertCatalog(){
		
		InfoRegistroDto info05 = new InfoRegistroDto();
		info05.setIdregistro("05");
		// Each seeded estructura starts with its own idregistro followed by field names separated
		// by |; every seeded entry leaves descripcion empty and clasedespacha unset.
		info05.setEstructura("05|numGuia|ruta|fecha|oriReg|plaza|nomRecibe|idfirma|empleado");
		info05.setCverequerida(false);
		info05.setDescripcion("");
		insert(info05);
		
		InfoRegistroDto info13 = new InfoRegistroDto();
		info13.setIdregistro("13");
		info13.setEstructura("13|numGuia|ruta|guiadevolucion|fecha|oriReg|plaza|empleado");
		info13.setCverequerida(false);
		info13.setDescripcion("");
		insert(info13);
		
		
		InfoRegistroDto info15 = new InfoRegistroDto();
		info15.setIdregistro("15");
		info15.setEstructura("15|numGuia|ruta|cveLog|plaza|oriReg|plaza|monto|empleado");
		info15.setCverequerida(false);
		info15.setDescripcion("");
		insert(info15);
		
		
		InfoRegistroDto info09 = new InfoRegistroDto();
		info09.setIdregistro("09");
		info09.setEstructura("09|numGuia|ruta|casamiento|fecha|oriReg|plaza|empleado");
		info09.setCverequerida(false);
		info09.setDescripcion("");
		insert(info09);
		
		
		InfoRegistroDto info08 = new InfoRegistroDto();
		info08.setIdregistro("08");
		info08.setEstructura("08|numGuia|fecha|oriReg|plaza|pesoKG|largo|ancho|alto|empleado");
		info08.setCverequerida(false);
		info08.setDescripcion("");
		insert(info08);
		
		InfoRegistroDto info04 = new InfoRegistroDto();
		info04.setIdregistro("04");
		info04.setEstructura("04|numGuia|ruta|cveLog|fecha|oriReg|plaza|empleado");
		info04.setCverequerida(false);
		info04.setDescripcion("");
		insert(info04);
		
		
		InfoRegistroDto info03 = new InfoRegistroDto();
		info03.setIdregistro("03");
		info03.setEstructura("03|numGuia|ruta|cveLog|fecha|oriReg|plaza|empleado");
		// 03 and 21 are the only seeded types marked cverequerida, so they are stored with
		// iscverequerida 1.
		info03.setCverequerida(true);
		info03.setDescripcion("");
		insert(info03);
		
		InfoRegistroDto info02 = new InfoRegistroDto();
		info02.setIdregistro("02");
		info02.setEstructura("02|numGuia|ruta|cveLog|fecha|oriReg|plaza|empleado");
		info02.setCverequerida(false);
		info02.setDescripcion("");
		insert(info02);
		
		
		InfoRegistroDto info01 = new InfoRegistroDto();
		info01.setIdregistro("01");
		info01.setEstructura("01|numGuia|ruta|cveLog|fecha|oriReg|plaza|empleado");
		info01.setCverequerida(false);
		info01.setDescripcion("");
		insert(info01);
		
		
		InfoRegistroDto info21 = new InfoRegistroDto();
		info21.setIdregistro("21");
		info21.setEstructura("21|numGuia|ruta|cveLog|fecha|oriReg|plaza|empleado");
		info21.setCverequerida(true);
		info21.setDescripcion("");
		insert(info21);
	
	}

}
