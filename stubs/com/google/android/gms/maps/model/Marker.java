/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), written for
 * this app because no Maven registry serves the 2014-era library. Nothing is drawn: a marker keeps
 * its position, title, icon bitmap and info-window flag, and remove() takes it off its map. Its
 * icon is decoded when it is created and whenever setIcon is called, so a bad drawable throws
 * there. Markers compare by identity (the app keys a HashMap on them).
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Collection;

public final class Marker {

	private final Context mContext;
	private final Collection<Marker> mMapMarkers;
	private LatLng mPosition;
	private String mTitle;
	private Bitmap mIconBitmap;
	private boolean mInfoWindowShown;

	/**
	 * Made by GoogleMap.addMarker only: context decodes icons, mapMarkers is the live collection of
	 * the map's markers, which this marker has been added to.
	 */
	public Marker(Context context, Collection<Marker> mapMarkers, MarkerOptions options) {
		if (options.position == null) {
			throw new IllegalArgumentException("MarkerOptions without a position");
		}
		mContext = context;
		mMapMarkers = mapMarkers;
		mPosition = options.position;
		mTitle = options.title;
		if (options.icon != null) {
			mIconBitmap = options.icon.decode(context);
		}
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIconBitmap = icon.decode(mContext);
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void remove() {
		mInfoWindowShown = false;
		mMapMarkers.remove(this);
	}
}
