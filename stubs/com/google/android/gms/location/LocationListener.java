/*
 * Stand-in for Google Play services (com.google.android.gms.location.LocationListener), written
 * for this app because no Maven registry serves the 2014-era library. LocationClient calls it on
 * the main looper with each fix that Android's LocationManager reports.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
