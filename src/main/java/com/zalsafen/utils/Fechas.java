/*
 * Formats a date as text using a SimpleDateFormat pattern. When the Calendar is null, the current
 * time is used. The one-argument overload always formats the current time.
 */
package com.zalsafen.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Fechas {

    public static String formatoFecha(Calendar fecha, String elFormato) {
        StringBuffer sb;
        SimpleDateFormat simpleDateFormat;
        Calendar calendar;

        sb = new StringBuffer();
        if (fecha == null){
        	calendar = Calendar.getInstance();
        }else {
        	calendar = fecha;
        }

        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. An invalid pattern throws IllegalArgumentException.
        simpleDateFormat = new SimpleDateFormat(elFormato);
        sb.append( simpleDateFormat.format(calendar.getTime()) );

        return sb.toString();
    }	

    public static String formatoFecha(String elFormato) {
        return ( Fechas.formatoFecha(Calendar.getInstance(), elFormato) );
    }	
}
