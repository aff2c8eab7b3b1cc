/*
 * Stand-in for Google Play services (com.google.android.gms.location.LocationClient), written for
 * this app because no Maven registry serves the 2014-era library. There is no fused provider:
 * the client hands on what Android's LocationManager knows.
 * - connect() marks the client connected and calls ConnectionCallbacks.onConnected(null) at once
 *   (it never fails, so OnConnectionFailedListener is never called).
 * - getLastLocation() returns the newest last-known fix of the GPS and network providers, or null.
 * - requestLocationUpdates(request, listener) registers with the GPS and network providers
 *   (minimum time = the request's interval) and forwards each fix to the listener on the main
 *   looper. It does not deliver the last-known fix by itself.
 * - disconnect() removes every registration and marks the client disconnected.
 * A provider the device lacks, or a missing location permission, is skipped silently.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	private static final String[] PROVIDERS = {
		LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER
	};

	private final LocationManager mLocationManager;
	private final ConnectionCallbacks mConnectionCallbacks;
	private final Map<LocationListener, android.location.LocationListener> mForwarders =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mConnectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		mConnected = true;
		if (mConnectionCallbacks != null) {
			// This runs inside connect(), unlike the real client, which connects asynchronously
			// and calls back later.
			mConnectionCallbacks.onConnected(null);
		}
	}

	public void disconnect() {
		for (android.location.LocationListener forwarder : mForwarders.values()) {
			mLocationManager.removeUpdates(forwarder);
		}
		mForwarders.clear();
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public Location getLastLocation() {
		// This works before connect(), unlike the real client, which throws IllegalStateException
		// until connected.
		Location best = null;
		for (String provider : PROVIDERS) {
			Location location = null;
			try {
				location = mLocationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// no permission: nothing known
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		// A listener registered again replaces its earlier registration.
		android.location.LocationListener old = mForwarders.remove(listener);
		if (old != null) {
			mLocationManager.removeUpdates(old);
		}

		android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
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
		};
		mForwarders.put(listener, forwarder);

		for (String provider : PROVIDERS) {
			try {
				mLocationManager.requestLocationUpdates(provider, request.interval, 0f, forwarder,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				// no permission: no updates from this provider
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
		}
	}
}
