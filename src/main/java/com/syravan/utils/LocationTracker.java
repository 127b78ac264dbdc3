/*
 * Gets a position for the app. The constructor registers this listener with each enabled provider
 * among GPS and network, and seeds the position from the first last-known fix it finds.
 * onLocationChanged then replaces that position with each later fix and sets canGetLocation. The
 * getters read the shared position and give 0 while none is known, so canGetLocation tells that
 * case apart from a real zero coordinate. stopUsingGPS unregisters the listener, and
 * showSettingsAlert stands apart from the tracking.
 */
package com.syravan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

/**
 * Takes the last known position from the enabled providers and listens for a new fix until
 * stopUsingGPS is called. canGetLocation turns true as soon as a position is known.
 */
public class LocationTracker implements LocationListener {

	public boolean canGetLocation = false;
	private Location location;
	private final LocationManager locationManager;

	public LocationTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried before network, so when both are enabled and both hold a last-known fix,
		// the GPS one is kept.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// Updates come at most once every 60000 ms and only after a move of 100 metres.
				// This listener stays registered until removeUpdates.
				locationManager.requestLocationUpdates(provider, 60000, 100, this);
				if (location == null)
					location = locationManager.getLastKnownLocation(provider);
			}
		}
		canGetLocation = location != null;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Unregisters from every provider the constructor used. The last position stays readable
	 * through the getters.
	 */
	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		canGetLocation = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/** Offers to open the location settings. */
	public static void showSettingsAlert(final Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Light_Dialog));
		alertDialog.setTitle("Localisation d\u00e9sactiv\u00e9e");
		alertDialog.setMessage("Voulez-vous activer la localisation dans les param\u00e8tres ?");
		alertDialog.setPositiveButton("Param\u00e8tres", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
