/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions),
 * written for this app because no Maven registry serves the 2014-era library. Holds the position,
 * title and icon that GoogleMap.addMarker copies into a Marker.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
