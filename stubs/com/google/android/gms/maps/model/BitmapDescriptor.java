/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor),
 * written for this app because no Maven registry serves the 2014-era library. It keeps the
 * drawable id given to BitmapDescriptorFactory.fromResource (0 for the default marker) and decodes
 * it when a marker is shown with it, so a missing or undecodable image fails there.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/**
	 * The marker image, or null for the default marker. Throws Resources.NotFoundException for an
	 * unknown id and IllegalArgumentException when the resource is not a bitmap image file (an XML
	 * drawable, say) or does not decode.
	 */
	Bitmap decode(Context context) {
		if (mResourceId == 0) {
			return null;
		}
		TypedValue value = new TypedValue();
		context.getResources().getValue(mResourceId, value, true);
		String file = value.string == null ? "" : value.string.toString().toLowerCase();
		if (!(file.endsWith(".png") || file.endsWith(".jpg") || file.endsWith(".jpeg")
				|| file.endsWith(".gif") || file.endsWith(".webp") || file.endsWith(".bmp"))) {
			throw new IllegalArgumentException("Marker icon resource 0x"
					+ Integer.toHexString(mResourceId) + " is not a bitmap image: " + file);
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), mResourceId);
		if (bitmap == null) {
			throw new IllegalArgumentException("Marker icon resource 0x"
					+ Integer.toHexString(mResourceId) + " is not a decodable bitmap");
		}
		return bitmap;
	}
}
