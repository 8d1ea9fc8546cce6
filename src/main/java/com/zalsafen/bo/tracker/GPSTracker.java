/*
 * Wraps LocationManager. The constructor subscribes this listener to every enabled provider,
 * onLocationChanged stores each new fix, and the getters read that fix or fall back to a
 * provider's last known one. canGetLocation only records whether some provider was enabled when
 * the tracker was built.
 */
package com.zalsafen.bo.tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.zalsafen.android.R;

/**
 * Ubicacion del dispositivo por GPS o por red (LocationManager). Se crea desde una actividad en
 * el hilo de la interfaz; las coordenadas valen 0 mientras no hay ubicacion.
 */
public class GPSTracker implements LocationListener {

	static final long TIEMPO_MIN_ACTUALIZACION = 1000 * 60;	// 1 minuto
	static final float DISTANCIA_MIN_ACTUALIZACION = 10;	// 10 metros
	/**
	 * Order matters: GPS is asked before network, both here and in getLocation().
	 */
	static final String[] PROVEEDORES = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	Context context;
	LocationManager locationManager;
	Location location = null;
	/**
	 * Set when any provider is enabled, even if the location permission is missing and no updates
	 * were registered.
	 */
	boolean canGetLocation = false;

	public GPSTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		for (String proveedor : PROVEEDORES) {
			// With both providers enabled, this listener is registered twice, and whichever
			// provider reports last sets location.
			if (locationManager.isProviderEnabled(proveedor)) {
				canGetLocation = true;
				try {
					locationManager.requestLocationUpdates(proveedor, TIEMPO_MIN_ACTUALIZACION, DISTANCIA_MIN_ACTUALIZACION, this);
				} catch (SecurityException e) {
					// sin permiso de ubicacion: las coordenadas quedan en 0
				}
			}
		}
	}

	/**
	 * Ultima ubicacion recibida; mientras no llega ninguna, la ultima conocida del GPS o de la red.
	 */
	Location getLocation() {
		// The loop stops at the first non-null result. Once location is set it is no longer
		// refreshed from last known values, only by onLocationChanged.
		for (int i = 0; location == null && i < PROVEEDORES.length; i++) {
			try {
				location = locationManager.getLastKnownLocation(PROVEEDORES[i]);
			} catch (SecurityException e) {
				// sin permiso de ubicacion
			}
		}
		return location;
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// getLocation() also fills the field, which is why location can be read right after the
		// null check.
		return getLocation() == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return getLocation() == null ? 0 : location.getLongitude();
	}

	/**
	 * Avisa que el GPS esta apagado y ofrece abrir la configuracion de ubicacion.
	 */
	public void showSettingsAlert() {
		// context must be able to show a dialog, such as the Activity that EntregasActivity passes
		// in.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.GPSAlertDialogTitle);
		builder.setMessage(R.string.GPSAlertDialogMessage);
		builder.setPositiveButton(R.string.configuracion, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		// Cancel just closes the dialog, with no callback.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
