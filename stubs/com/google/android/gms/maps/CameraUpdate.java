/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), written for
 * this app because no Maven registry serves the 2014-era library. A camera move made by
 * CameraUpdateFactory: a new target with or without a new zoom, or a box to fit. GoogleMap applies
 * it at once (there is no animation).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;
	/** Width of the whole world at zoom 0, in dp. */
	private static final float WORLD_DP = 256f;

	private final LatLng mTarget;
	private final float mZoom;
	private final LatLngBounds mBounds;
	private final int mPadding;

	/** zoom NaN keeps the current zoom; bounds, when not null, replaces target and zoom. */
	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mPadding = padding;
	}

	/**
	 * The camera after this move. A box is centred and zoomed to fit a map view of the given size
	 * in pixels less the padding; with no laid-out view the zoom stays as it is.
	 */
	CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight, float density) {
		if (mBounds == null) {
			return new CameraPosition(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
		}

		double south = mercatorY(mBounds.southwest.latitude);
		double north = mercatorY(mBounds.northeast.latitude);
		double centerLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2)));
		double centerLng = (mBounds.southwest.longitude + mBounds.northeast.longitude) / 2;
		LatLng center = new LatLng(centerLat, centerLng);

		int width = viewWidth - 2 * mPadding;
		int height = viewHeight - 2 * mPadding;
		// A view of zero size keeps the zoom, unlike the real map, which throws
		// IllegalStateException for a bounds move before layout.
		if (width <= 0 || height <= 0) {
			return new CameraPosition(center, current.zoom);
		}
		double world = WORLD_DP * density;
		double lngFraction = (mBounds.northeast.longitude - mBounds.southwest.longitude) / 360;
		double latFraction = (north - south) / (2 * Math.PI);
		double zoom = MAX_ZOOM;
		if (lngFraction > 0) {
			zoom = Math.min(zoom, log2(width / (world * lngFraction)));
		}
		if (latFraction > 0) {
			zoom = Math.min(zoom, log2(height / (world * latFraction)));
		}
		return new CameraPosition(center, (float) Math.max(MIN_ZOOM, zoom));
	}

	private static double mercatorY(double latitude) {
		double rad = Math.toRadians(latitude);
		return Math.log(Math.tan(Math.PI / 4 + rad / 2));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
