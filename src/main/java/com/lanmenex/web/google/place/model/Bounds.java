/*
 * Builds a square box of half-width epsilon degrees around a point, after checking the input
 * ranges, with each edge passed through Clamp.clamp using the valid latitude or longitude range.
 */
package com.lanmenex.web.google.place.model;

import com.lanmenex.utils.Clamp;

public class Bounds {
	private final Double latMin;
	private final Double lngMin;
	private final Double latMax;
	private final Double lngMax;

	public Bounds(double latitude, double longitude, double epsilon) {
		if (latitude < -90.0 || latitude > 90.0) {
			throw new IllegalArgumentException("latitude == " + latitude);
		}

		if (longitude < -180.0 || longitude > 180.0) {
			throw new IllegalArgumentException("longitude == " + longitude);
		}

		if (epsilon < 0.0) {
			throw new IllegalArgumentException("epsilon == " + epsilon);
		}
		latMin = Clamp.clamp(latitude - epsilon, -90.0, 90.0);
		lngMin = Clamp.clamp(longitude - epsilon, -180.0, 180.0);

		latMax = Clamp.clamp(latitude + epsilon, -90.0, 90.0);
		lngMax = Clamp.clamp(longitude + epsilon, -180.0, 180.0);
	}

	@Override
	public String toString() {
		// Prints "latMin,lngMin|latMax,lngMax", e.g. "9.5,19.5|10.5,20.5" for (10, 20, 0.5).
		return latMin + "," + lngMin + "|" + latMax + "," + lngMax;
	}
}
