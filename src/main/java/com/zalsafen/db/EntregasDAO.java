/*
 * Keeps delivery records in the Entregas table of the local SQLite database DBSCM_ENTREGAS, each
 * row carrying an istransmitido flag that separates pending rows (0) from sent ones. The
 * constructor opens one writable connection that every method shares, and closeConexion drops it.
 * After that, the write methods skip their work because of their db null checks, while
 * getAllRegistros fails inside its try. Errors raised by the SQL calls don't reach the caller:
 * they show as a Toast on the stored context, and the method returns normally. insert(List) writes
 * rows as pending, getAllRegistros(true) reads them back, updateTransmitido changes the flag and
 * deleteTransmitidos removes rows marked 1.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalsafen.dto.MovimientoTransmision;

import java.util.ArrayList;
import java.util.List;

public class EntregasDAO {
	
	Context context=null;
	EntregasSQLiteHelper dbHelper = null; 			
	SQLiteDatabase db=null;
	
	public EntregasDAO(Context ctx){
		this.context=ctx;
		// Version 2 is handed to the helper; SQLiteOpenHelper compares it with the version stored
		// in the file and runs the helper's upgrade or downgrade step when they differ.
		dbHelper =	new EntregasSQLiteHelper(this.context, "DBSCM_ENTREGAS", null, 2);
		// The database is opened here, outside any try, so a failure to create or open the file
		// throws from the constructor instead of becoming a Toast.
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
	
	public List<MovimientoTransmision> getAllRegistros(boolean onlyPendientes){
		Cursor c = null;
		// The cursor indexes 0 to 9 used below follow this order, so adding or moving a column
		// means renumbering every getString call.
		String[] campos = new String[] {"idguia","orireg","plaza","ruta","cofecha","conombre","empleado","imaBase64","latitud","longitud"};
		List<MovimientoTransmision> arr =new ArrayList<MovimientoTransmision>();
		try{
			String istransmitido=null;
			if (onlyPendientes) {//Consultar solo los pendientes
				istransmitido =	" istransmitido=0";
			}
			// A null selection returns every row; the filter text is a constant, so no arguments
			// are bound.
			c = db.query("Entregas", campos, istransmitido, null, null, null, null);
			if (c.moveToFirst()) {
					do {
						MovimientoTransmision entrega =new MovimientoTransmision();
						entrega.setIdguia(c.getString(0));
						entrega.setOriReg(c.getString(1));
						entrega.setPlaza(c.getString(2));
						entrega.setRuta(c.getString(3));
						entrega.setFecha(c.getString(4));
						entrega.setNomRecibe(c.getString(5));
						entrega.setEmpleado(c.getString(6));
						entrega.setImaBase64(c.getString(7));
						entrega.setLatitud(c.getString(8));
						entrega.setLongitud(c.getString(9));
						arr.add(entrega);
				    } while(c.moveToNext());
				 } 
		}
		catch(Exception ex){
			// Rows read before the failure stay in the list, so a caller may get a partial result
			// with no sign of it besides the Toast.
			Toast.makeText(context, "Error en getAllRegistros "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		finally{
			if (c!=null) {
				c.close();
			}
		}
		return arr;
	}
	
	public void deleteAllRecords(){
		try{
			if (db!=null) {
				
				String sql ="DELETE FROM Entregas ";
				db.execSQL(sql);
			}
			
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en deleteAllRecords "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only rows set to exactly 1 are removed; a row given another non-zero value through
	 * updateTransmitido stays, unlike FirmaFotoDAO.deleteTransmitidos, which removes anything not
	 * 0.
	 */
	public void deleteTransmitidos(){//Eliminar y dejar solo los pendientes
		try{
			if (db!=null) {
				
				String sql ="DELETE FROM Entregas WHERE istransmitido=1 ";
			    db.execSQL(sql);
			}
			
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en deleteAllRecords "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Each element is stored as pending (flag 0) in its own statement with no transaction, so a
	 * failed row doesn't undo earlier ones; a null list throws here because the loop is outside
	 * any try.
	 */
	public void insert(List<MovimientoTransmision> entregas){
	
		for (MovimientoTransmision entrega : entregas) {
			insert(entrega,0);	
		}
	}
	
	public void insert(MovimientoTransmision entrega,int istransmitido){

			try{
				if (db!=null) {
				  // The column order here differs from getAllRegistros (plaza comes before
				  // orireg); the argument array below follows this list, not that one.
				  String insert_sql="INSERT INTO Entregas (idguia, plaza,orireg,ruta,cofecha,conombre,empleado,imaBase64, "
						        	+ " latitud, longitud,istransmitido) "
						        	+ "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
				  db.execSQL(insert_sql, new Object[] {entrega.getIdguia(), entrega.getPlaza(), entrega.getOriReg(), entrega.getRuta(), entrega.getFecha(),
						        	entrega.getNomRecibe(), entrega.getEmpleado(), entrega.getImaBase64(), entrega.getLatitud(), entrega.getLongitud(),
						        	istransmitido});
				}
				
			}catch(Exception exm){
				Toast.makeText(context, "Error en insert entrega "+exm.getMessage(), Toast.LENGTH_LONG).show();
			 }

	}
	
	/**
	 * The flag is concatenated as an int while idguia is bound; every row with that idguia is
	 * changed, and an unknown idguia changes nothing without any error.
	 */
	public void updateTransmitido(String idguia,int transmitidoSI_NO){//se guarda 1 si se envió
			try{
						String sql="UPDATE Entregas  SET  istransmitido="+transmitidoSI_NO+" WHERE idguia=?";
				  if (db!=null) {
					    db.execSQL(sql, new Object[] {idguia});
				  }
				
			}catch(Exception exm){
				Toast.makeText(context, "Error en updateTransmitido "+exm.getMessage(), Toast.LENGTH_LONG).show();
			 }

	}

}
