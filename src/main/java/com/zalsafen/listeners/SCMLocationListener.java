/*
 * Receives location updates from the platform's LocationManager and keeps the latest fix as
 * latitude and longitude strings, which callers read through the getters. When a context was
 * supplied, each location update and each provider event also shows a long toast.
 */
package com.zalsafen.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

public class SCMLocationListener implements LocationListener {

	/**
	 * When this is null, the three provider callbacks show nothing.
	 */
	Context context = null;
	String longitude;
	String latitude;
	public SCMLocationListener(Context context) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(Location location) {

		if (context != null) {
			String cad = String.format("New Location \n Longitude: %1$s \n Latitude: %2$s",
					location.getLongitude(), location.getLatitude());
			Toast.makeText(context, cad, Toast.LENGTH_LONG).show();
		}

		if (location != null) {
			// Both coordinates are turned into decimal text by joining them to an empty string, so
			// 19.5 becomes "19.5". Both stay null until the first non-null update or a setter
			// call.
			this.latitude = location.getLatitude() + "";
			this.longitude = location.getLongitude() + "";
		} else
			Toast.makeText(context, "location is null", Toast.LENGTH_LONG)
					.show();

	}

	@Override
	public void onProviderDisabled(String provider) {
		if (context != null) {
			Toast.makeText(context, "Provider disabled by the user. GPS turned off",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (context != null) {
			Toast.makeText(context, "Provider enabled by the user. GPS turned on",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (context != null) {
			Toast.makeText(context, "Provider status changed", Toast.LENGTH_LONG)
					.show();
		}
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}



}
