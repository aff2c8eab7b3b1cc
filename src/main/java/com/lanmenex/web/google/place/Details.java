package com.lanmenex.web.google.place;

import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.model.Address;

/**
 * Google's place details service.
 */
public class Details {

	/**
	 * The place with the given place_id (Address.getReference of a search result); null when
	 * it is unknown or on any failure.
	 */
	public Address details(String apiKey, String placeId, String language) {
		// No request is sent for a blank id.
		if (StringUtils.isBlank(placeId)) {
			return null;
		}
		// Unlike GeoCoder, this sends the key.
		return GoogleWeb.result(GoogleWeb.url("place/details/json", "placeid", placeId, "key",
				apiKey, "language", language));
	}
}
