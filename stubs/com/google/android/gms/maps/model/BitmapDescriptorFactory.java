/*
 * Stand-in for Google Play services maps
 * (com.google.android.gms.maps.model.BitmapDescriptorFactory), written for this app because no
 * Maven registry serves the 2014-era library. fromResource keeps the id; the bitmap is decoded
 * when a marker is added or given the icon (see BitmapDescriptor). defaultMarker's hue is
 * ignored: there is no drawn pin.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		if (resourceId == 0) {
			throw new IllegalArgumentException("Marker icon resource id 0");
		}
		return new BitmapDescriptor(resourceId);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0);
	}
}
