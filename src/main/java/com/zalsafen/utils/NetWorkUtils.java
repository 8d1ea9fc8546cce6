/*
 * Answers whether an active network is connected by asking the system ConnectivityManager, without
 * opening any connection.
 */
package com.zalsafen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utilerias de red.
 */
public class NetWorkUtils {

	/**
	 * Indica si el dispositivo tiene una conexion de red activa. Se puede llamar desde un hilo en
	 * segundo plano. Los llamadores pasan siempre (context, null, false): los dos ultimos
	 * parametros no se usan.
	 */
	public static boolean doConn(Context context, Object extra, boolean bandera) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = connectivityManager.getActiveNetworkInfo();

		// getActiveNetworkInfo gives null when no network is active, and this check turns that
		// into false.
		return red != null && red.isConnected();
	}
}
