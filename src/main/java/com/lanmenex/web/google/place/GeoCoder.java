package com.lanmenex.web.google.place;

import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.model.Address;
import com.lanmenex.web.google.place.model.Bounds;
import com.lanmenex.web.google.place.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's geocoding service: addresses for a text or for a point. It sends no key.
 */
public class GeoCoder {

	/**
	 * Addresses matching the text; bounds only biases the search. Empty on any failure.
	 */
	public List<Address> geoCode(String address, Bounds bounds, String language) {
		// No request is sent for blank text.
		if (StringUtils.isBlank(address)) {
			return new ArrayList<Address>();
		}
		return GoogleWeb.results(GoogleWeb.url("geocode/json", "address", address, "bounds",
				bounds != null ? bounds.toString() : null, "language", language));
	}

	/**
	 * Addresses at the point, the most precise first. Empty on any failure.
	 */
	public List<Address> geoCode(double lat, double lon, String language) {
		// There is no input check here: every call sends a request.
		return GoogleWeb.results(GoogleWeb.url("geocode/json", "latlng",
				new Location(lat, lon).toString(), "language", language));
	}
}
