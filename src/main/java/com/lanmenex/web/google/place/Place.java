package com.lanmenex.web.google.place;

import com.lanmenex.web.google.place.model.Address;
import com.lanmenex.web.google.place.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's nearby place search.
 */
public class Place {

	/**
	 * Places within radius metres of center. The service wants a radius, so a null one gives an
	 * empty list, as does any failure. The addresses carry name, icon and vicinity, no components.
	 */
	public List<Address> place(String apiKey, Location center, Integer radius, String language) {
		// A null center returns at once without a request.
		if (center == null) {
			return new ArrayList<Address>();
		}
		// Unlike GeoCoder, this sends the key.
		return GoogleWeb.results(GoogleWeb.url("place/nearbysearch/json", "location",
				center.toString(), "radius", radius != null ? radius.toString() : null, "key", apiKey,
				"language", language));
	}
}
