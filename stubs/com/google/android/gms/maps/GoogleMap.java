/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), written for this
 * app because no Maven registry serves the 2014-era library. Nothing is drawn and nothing is
 * touched, so the map never calls its click, marker-click or my-location listeners.
 * - addMarker makes a Marker (decoding its icon) and keeps it until it is removed or clear().
 * - animateCamera moves the camera at once and then calls the camera-change listener, if set.
 * - setMyLocationEnabled and the listener setters only store; there is no my-location layer,
 *   so getMyLocation() is always null.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final SupportMapFragment mFragment;
	private final Context mContext;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
	private boolean mMyLocationEnabled;
	private OnMapClickListener mOnMapClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMyLocationChangeListener mOnMyLocationChangeListener;

	/** Made by SupportMapFragment.getMap; the fragment's view gives the size for bounds moves. */
	GoogleMap(SupportMapFragment fragment, Context context) {
		mFragment = fragment;
		mContext = context;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mContext, mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	public void animateCamera(CameraUpdate update) {
		View view = mFragment.getView();
		int width = view == null ? 0 : view.getWidth();
		int height = view == null ? 0 : view.getHeight();
		float density = mContext.getResources().getDisplayMetrics().density;
		mCamera = update.apply(mCamera, width, height, density);
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		return null;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mOnMyLocationChangeListener = listener;
	}
}
