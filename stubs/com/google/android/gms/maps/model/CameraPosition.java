/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.CameraPosition),
 * written for this app because no Maven registry serves the 2014-era library. Only the target and
 * zoom of the (undrawn) map's camera; no tilt or bearing.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	/**
	 * Play services rejects a null target here; this stub keeps it.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
