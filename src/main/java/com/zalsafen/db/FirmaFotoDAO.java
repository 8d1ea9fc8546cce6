/*
 * Stores Base64 text (imaBase64) with a note and a tipo in the FotoFirma table of the local
 * database DBSCM_FIRMAFOTO, linked to a record by idguia and flagged transmitido 0 while pending.
 * One idguia can own several rows, so getFotosFirma also returns SQLite's implicit rowid. The long
 * overloads of updateTransmitido and deleteAllRecords use that rowid to act on a single row. The
 * constructor opens the writable connection shared by most methods; closeConexion nulls it, after
 * which the db-guarded methods do nothing. SQL errors become a Toast instead of reaching the
 * caller.
 */
package com.zalsafen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalsafen.dto.FotoFirmaDto;

import java.util.ArrayList;

public class FirmaFotoDAO {
	
	Context context=null;
	FirmaFotoSQLiteHelper dbHelper = null;
	SQLiteDatabase db=null;
	
	public FirmaFotoDAO(Context ctx){
		this.context=ctx;
		dbHelper =	new FirmaFotoSQLiteHelper(this.context, "DBSCM_FIRMAFOTO", null, 2);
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
	
	
	public ArrayList<FotoFirmaDto> getFotosFirma(boolean onlyPendientes){
		Cursor c = null;
		// rowid is not a declared column but SQLite's implicit row id; it is read with getLong at
		// index 3 so single rows can be addressed later.
		String[] campos = new String[] {"idguia","nota","imaBase64","rowid"};
		ArrayList<FotoFirmaDto> fotos =new ArrayList<FotoFirmaDto>();
		try{
			String sql_where=null;
			if (onlyPendientes) {
				// Pending rows are those whose transmitido is exactly 0.
				sql_where =	" transmitido=0";
			}
			c = db.query("FotoFirma", campos, sql_where, null, null, null, null);
			if (c.moveToFirst()) {
					do {
						FotoFirmaDto foto = new FotoFirmaDto();
						foto.setIdguia(c.getString(0));
						foto.setNota(c.getString(1));
						foto.setImaBase64(c.getString(2));
						foto.setRowid(c.getLong(3));
						fotos.add(foto);
				        } while(c.moveToNext());
				 } 
		}
		catch(Exception ex){
			// Rows read before a failure remain in the returned list.
			Toast.makeText(context, "Error en FotoFirmaDto "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		finally{
			if (c!=null) {
				c.close();
			}
		}
		return fotos;
	}
	
	/**
	 * Removes every image of this idguia, not just one. It uses a connection taken from the helper
	 * instead of the db field; the helper hands back the same cached connection, so it is left
	 * open. After closeConexion, dbHelper is null and the call ends in the Toast.
	 */
	public void deleteRecord(String idguia){
		try{
			SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
			if (sqlDB!=null) {
				String whereClause = "idguia=?";
				String[] whereArgs = new String[] {idguia};
				// Both deletes run in one transaction; setTransactionSuccessful marks it for
				// commit, and endTransaction without that mark would roll it back.
				sqlDB.beginTransaction();
				sqlDB.delete("FotoFirma", whereClause, whereArgs);
				String sql ="DELETE FROM FotoFirma WHERE idguia = ?";
			    sqlDB.execSQL(sql, whereArgs);
			    sqlDB.setTransactionSuccessful();
			    sqlDB.endTransaction();
			}
			
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en deleteAllRecords "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void deleteAllRecords(){
		
		try{
			if (db!=null) {
				
				String sql ="DELETE FROM FotoFirma ";
			    db.execSQL(sql);
			}
			
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en deleteAllRecords "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Deletes every row that is no longer pending (transmitido other than 0).
	 */
	public void deleteTransmitidos(){
		try{
			if (db!=null) {
				
				String sql ="DELETE FROM FotoFirma WHERE transmitido<>0 ";
			    db.execSQL(sql);
			}
			
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en deleteTransmitidos "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Despite its name, this removes a single row, the one with the given rowid; the long is
	 * concatenated, so rowid 42 gives DELETE FROM FotoFirma WHERE rowid=42.
	 */
	public void deleteAllRecords(long rowid){
		try{
			if (db!=null) {
				
				String sql ="DELETE FROM FotoFirma WHERE rowid="+rowid;
			    db.execSQL(sql);
			}
			
		}
		catch(Exception ex){
			Toast.makeText(context, "Error en deleteAllRecords "+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Unlike EntregasDAO, the transmitido flag and tipo come from the DTO, so a caller must set
	 * transmitido to 0 for getFotosFirma(true) to treat the row as pending.
	 */
	public void insert(FotoFirmaDto foto){

			try{
				if (db!=null) {
				  String insert_sql="INSERT INTO FotoFirma (idguia,nota, imaBase64,tipo,transmitido) VALUES (?,?,?, ?,?)";
				  db.execSQL(insert_sql, new Object[] {foto.getIdguia(), foto.getNota(), foto.getImaBase64(), foto.getTipo(), foto.getTransmitido()});
				}
				
			}catch(Exception exm){
				Toast.makeText(context, "Error en insert foto/imagen "+exm.getMessage(), Toast.LENGTH_LONG).show();
			}

	}
	
	/**
	 * Marks every row of that idguia at once; the int is concatenated and idguia is bound.
	 */
	public void updateTransmitido(String idguia,int transmitidoSI_NO){//se guarda 1 si se envió
			try{
						String sql="UPDATE FotoFirma  SET  transmitido="+transmitidoSI_NO+" WHERE idguia=?";
				  if (db!=null) {
					    db.execSQL(sql, new Object[] {idguia});
				  }
				
			}catch(Exception exm){
				Toast.makeText(context, "Error en updateTransmitido "+exm.getMessage(), Toast.LENGTH_LONG).show();
			 }

	}
	
	/**
	 * Marks a single row by rowid: rowIndex 7 with flag 1 gives UPDATE FotoFirma SET transmitido=1
	 * WHERE rowid=7.
	 */
	public void updateTransmitido(long rowIndex,int transmitidoSI_NO){//se guarda 1 si se envió
			try{
						String sql="UPDATE FotoFirma  SET  transmitido="+transmitidoSI_NO+" WHERE rowid="+rowIndex;
				  if (db!=null) {
					    db.execSQL(sql);
				  }
				
			}catch(Exception exm){
				Toast.makeText(context, "Error en updateTransmitido "+exm.getMessage(), Toast.LENGTH_LONG).show();
			 }

	}

}
