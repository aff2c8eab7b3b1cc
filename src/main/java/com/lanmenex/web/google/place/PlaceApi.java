package com.lanmenex.web.google.place;

import com.lanmenex.web.google.place.model.Address;
import com.lanmenex.web.google.place.model.Bounds;
import com.lanmenex.web.google.place.model.Location;

import java.util.List;

/**
 * Static entry points for geocoding, place details, nearby search and autocomplete; each call
 * builds a new worker object, so no state is kept between calls.
 */
public class PlaceApi {

	/**
	 * Get Address list from an address text within bounds
	 */
	public static List<Address> geoCode(String address, Bounds bounds,
			String language) {
		return new GeoCoder().geoCode(address, bounds, language);
	}

	/**
	 * Get Address from lat, lon
	 */
	public static List<Address> geoCode(double lat, double lon, String language) {
		return new GeoCoder().geoCode(lat, lon, language);
	}

	/**
	 * Get place details
	 */
	public static Address details(String apiKey, String placeId, String language) {
		return new Details().details(apiKey, placeId, language);
	}

	/**
	 * Places around a center within a radius
	 */
	public static List<Address> place(String apiKey, Location center,
			Integer radius, String language) {
		return new Place().place(apiKey, center, radius, language);
	}
	
	/**
	 * Takes the search text first and the key second, the reverse of details and place; radius and
	 * type are passed through unchanged.
	 */
	public static List<Address> autocomplete(String searchText, String apiKey, Location center, Integer radius, String language, IAutocomplete.TypeResultEnum type) {
		return new Autocomplete().autocomplete(searchText, apiKey, center, radius, language, type);
	}

}
