/*
 * Nullable latitude/longitude pair; the getters and toString treat a missing coordinate as 0.0.
 */
package com.lanmenex.web.google.place.model;

import java.io.Serializable;
import java.util.Locale;

public class Location implements Serializable {
	private static final long serialVersionUID = -2601508377913856235L;

	public Double lat;

	public Double lng;

	public Location(Double lat, Double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public String toString() {
		// Locale.US keeps "." as the decimal separator: (48.85, 2.35) prints
		// "48.85000000,2.35000000".
		return String.format(Locale.US, "%.8f,%.8f", lat != null ? lat : 0.0,
				lng != null ? lng : 0.0);
	}
	
	public double getLatitude(){
		return lat!=null?lat:0.0;
	}
	
	public double getLongitude(){
		return lng!=null?lng:0.0;
	}

}
