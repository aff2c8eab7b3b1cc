/*
 * Stand-in for Google Play services (com.google.android.gms.location.LocationRequest), written
 * for this app because no Maven registry serves the 2014-era library. It keeps the settings the
 * app makes; LocationClient uses only the interval (as LocationManager's minimum time). The
 * fastest interval and the priority are stored but change nothing.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval;
	long fastestInterval;
	int priority;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		// No check here, unlike the real class, which throws IllegalArgumentException for a
		// negative interval.
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
