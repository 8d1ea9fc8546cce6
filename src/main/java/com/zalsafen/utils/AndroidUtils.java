/*
 * Static helpers for the Android UI: coloured toasts, a modal dialog with one button, a vibration
 * with the notification sound, and a fixed list of barcode format names. The methods share no
 * state. The only outside value they read is the functionality label, which comes from
 * Constantes.TIPO through Constantes.map_TipoSistema. Each method that shows something needs a
 * valid Context.
 */
package com.zalsafen.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsafen.android.R;

import java.util.ArrayList;
import java.util.Collection;

public class AndroidUtils {
	
	/**
	 * @return retorna un string con el tipo de funcionalidad para SCM ANDROID
	 */
	public static String tipoFuncionalidad() {
		// This label is returned when TIPO has no entry in the map. With TIPO set to 1, the result
		// is "FUNCIONALIDAD COMPLETA" instead.
		String tipoFuncionalidad_str = "DESCONOCIDA";
		if (Constantes.map_TipoSistema.containsKey(Constantes.TIPO)) {
			tipoFuncionalidad_str = Constantes.map_TipoSistema
					.get(Constantes.TIPO);
		}
		return tipoFuncionalidad_str;
	}	
		
	/**
	 * Only shows errorText as a short toast.
	 */
	public static void errorVibrator(String errorText,Context mcontext,Vibrator vibrator_serv){
	    Toast toast = Toast.makeText(mcontext,errorText, Toast.LENGTH_SHORT);
	    toast.show();	
	}
	
	public static void vibra(Context contexto,Vibrator vibrator_serv) {
		
		// Vibrates for 700 ms. This runs before the try block, so its exceptions are not caught
		// there.
		vibrator_serv.vibrate(700);
		try {
			Uri notificacion = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			final Ringtone ringtone = RingtoneManager.getRingtone(contexto, notificacion);
			
			ringtone.play();
	        // A Handler built with no arguments binds to the calling thread's Looper, so this
	        // method must be called from a thread that has one, such as the main thread. The sound
	        // is stopped 3000 ms after it starts.
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                ringtone.stop();
	            }
	        }, 3000); 			
		} catch (Exception e) {
			// A failure to look up or play the ringtone is only printed; the vibration has already
			// started.
			e.printStackTrace();
		}
		
	}		
	
	public static void errorMessage(String message,Context context) {
		AlertDialog("Error",message,context,R.drawable.delete);
	}
	
	public static void confirmacionMessage(String message,Context context) {
		AlertDialog("Confirmacion",message,context,R.drawable.tick);
	}	
	
	/**
	 * Builds a dialog that cannot be cancelled with the back button. Its single "Aceptar" button
	 * is the only way to close it. errorMessage and confirmacionMessage call it with a fixed title
	 * and icon.
	 */
	public static void AlertDialog(String titulo,String message,Context context, int recurso) {
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage(message)
	    .setTitle(titulo)
	    .setIcon(recurso)
	    .setCancelable(false)
	    .setNeutralButton("Aceptar",
	    new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int id) {
	    dialog.cancel();
	    }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	    
		
	}
	
	
	/**
	 * Builds a new list of 17 format names on each call, so a caller may change its copy without
	 * affecting later calls.
	 */
	public static Collection<String> getFormatosScann() {
		
		Collection<String> desiredBarcodeFormats = new ArrayList<String>();

		desiredBarcodeFormats.add("CODE_128");
		desiredBarcodeFormats.add("PDF_417");
		desiredBarcodeFormats.add("EAN_13");
		desiredBarcodeFormats.add("EAN_8");
		desiredBarcodeFormats.add("QR_CODE");
		desiredBarcodeFormats.add("UPC_A");
		desiredBarcodeFormats.add("UPC_E");
		desiredBarcodeFormats.add("CODE_39");
		desiredBarcodeFormats.add("CODE_93");
		desiredBarcodeFormats.add("ITF");
		desiredBarcodeFormats.add("RSS_14");
		desiredBarcodeFormats.add("RSS_EXPANDED");
		desiredBarcodeFormats.add("DATA_MATRIX");
		desiredBarcodeFormats.add("AZTEC");
		desiredBarcodeFormats.add("CODABAR");
		desiredBarcodeFormats.add("MAXICODE");
		desiredBarcodeFormats.add("UPC_EAN_EXTENSION");
		
		return desiredBarcodeFormats;
	}

	  // Show toast message
	  public static void showMensajeError(Context context, String mensaje) {
		  
      	// A message is skipped when it is null or blank, or when trimming and lower-casing it
      	// gives "true", "false" or "900". For example, " TRUE " shows nothing.
      	if (mensaje!=null && !mensaje.trim().isEmpty() && !("true".equals(mensaje.trim().toLowerCase()))
      			&& !("false".equals(mensaje.trim().toLowerCase())) && !("900".equals(mensaje.trim().toLowerCase())) ) {
      		Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
          	// Colours the default toast layout's message view and then tints its background.
          	TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
          	textView.setTextColor(Color.WHITE);            
          	toast.getView().getBackground().setColorFilter(Color.parseColor("#B22222"), PorterDuff.Mode.SRC_ATOP);
	        toast.show();
      	}		  
	  }
	  
	  public static void showMensajeInfo(Context context, String mensaje) {
		  
      	if (mensaje!=null && !mensaje.trim().isEmpty() && !("true".equals(mensaje.trim().toLowerCase()))
      			&& !("false".equals(mensaje.trim().toLowerCase())) && !("900".equals(mensaje.trim().toLowerCase())) ) {
      		Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
      		
      		TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
      		textView.setTextColor(Color.WHITE);
      		toast.getView().getBackground().setColorFilter(Color.parseColor("#4169E1"), PorterDuff.Mode.SRC_ATOP);
      		toast.show();	  	
      	}		  
	  }

	  public static void showMensajeWarning(Context context, String mensaje) {
		  
     		
     	if (mensaje!=null && !mensaje.trim().isEmpty() && !("true".equals(mensaje.trim().toLowerCase()))
     			&& !("false".equals(mensaje.trim().toLowerCase())) && !("900".equals(mensaje.trim().toLowerCase())) ) {
		     	Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
		     	TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
		     	textView.setTextColor(Color.BLACK);
		     	
		     	// This is the only variant that uses black text and SRC_IN. The other three use
		     	// white text and SRC_ATOP.
		     	toast.getView().getBackground().setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_IN);
	
		     	toast.show();
     	}		  
	  } 
	  
	  public static void showMensajeSuccess(Context context, String mensaje) {
		  
	     		
	     	if (mensaje!=null && !mensaje.trim().isEmpty() && !("true".equals(mensaje.trim().toLowerCase()))
	     			&& !("false".equals(mensaje.trim().toLowerCase())) && !("900".equals(mensaje.trim().toLowerCase())) ) {
			     	Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
			     	TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
		      		textView.setTextColor(Color.WHITE);
	
			     	toast.getView().getBackground().setColorFilter(Color.parseColor("#228B22"), PorterDuff.Mode.SRC_ATOP);
	
			     	toast.show();
	     	}		  
		  }   
	
	

}
