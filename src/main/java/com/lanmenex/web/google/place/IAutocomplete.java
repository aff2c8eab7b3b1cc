package com.lanmenex.web.google.place;

import com.lanmenex.web.google.place.model.Address;
import com.lanmenex.web.google.place.model.Location;

import java.util.List;

/**
 * Place autocomplete: predictions for a typed text.
 */
public interface IAutocomplete {

	/**
	 * The "types" filter of a request; null asks for every kind.
	 */
	enum TypeResultEnum {
		/** Geocoding results only, no businesses. */
		GEOCODE("geocode"),
		/** Results with a precise address. */
		ADDRESS("address"),
		/** Businesses only. */
		ESTABLISHMENT("establishment"),
		/** Countries, regions, cities, districts and postal codes. */
		REGIONS("(regions)"),
		/** Cities and towns. */
		CITIES("(cities)");

		/**
		 * Sent through url(), so "(cities)" goes out as "%28cities%29".
		 */
		private final String value;

		TypeResultEnum(String value) {
			this.value = value;
		}

		/** The text sent as the types parameter. */
		public String getValue() {
			return value;
		}
	}

	/**
	 * Predictions as addresses; empty on any failure.
	 */
	List<Address> autocomplete(String searchText, String apiKey, Location center, Integer radius,
			String language, TypeResultEnum type);
}
