package com.lanmenex.web.google.place;

import com.lanmenex.web.JsonWebRequester;
import com.lanmenex.web.google.place.model.Address;
import com.lanmenex.web.google.place.model.AddressComponent;
import com.lanmenex.web.google.place.model.AddressTypeEnum;
import com.lanmenex.web.google.place.model.Location;
import com.lanmenex.web.google.place.model.ServiceStatusEnum;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * What the Google web service calls share: the base address, the GET, and the answer shapes
 * with their mapping onto Address.
 */
final class GoogleWeb {

	/**
	 * System property with the base address of Google's web services, read on every call.
	 */
	static final String BASE_URL_PROPERTY = "google.mapsApiUrl";

	static final String DEFAULT_BASE_URL = "https://maps.googleapis.com/maps/api/";

	private GoogleWeb() {
	}

	/**
	 * The base address, the path and a query of name/value pairs; a pair with a null value is
	 * left out.
	 */
	static String url(String path, String... params) {
		// The property is read per call, so setting it redirects the very next request.
		String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
		StringBuilder url = new StringBuilder(base);
		if (!base.endsWith("/")) {
			url.append('/');
		}
		url.append(path);
		char separator = '?';
		try {
			// A trailing name without a value is ignored. url("a", "x", "1", "y", null) gives base
			// + "a?x=1".
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] != null) {
					url.append(separator).append(params[i]).append('=')
							.append(URLEncoder.encode(params[i + 1], "UTF-8"));
					// Changes only after a pair is written, so skipped pairs never leave a stray
					// '&'.
					separator = '&';
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	/**
	 * GETs the url and reads the answer with the places Gson; null on any failure. A status or a
	 * type missing from its enum fails the parse, so it lands here too.
	 * Nothing is logged: Logger needs Android, and this class runs on a plain JVM as well.
	 */
	static <T> T get(String url, Class<T> type) {
		try {
			return JsonWebRequester.get(url, null, type, PlaceApiGson.getSpecificGson());
		} catch (Exception e) {
			// Callers turn this null into an empty list or a null address.
			return null;
		}
	}

	/**
	 * The results of a geocode or nearby search answer; empty unless the status is OK.
	 */
	static List<Address> results(String url) {
		List<Address> ret = new ArrayList<Address>();
		Response response = get(url, Response.class);
		// ZERO_RESULTS and every other status give an empty list.
		if (response != null && response.status == ServiceStatusEnum.OK
				&& response.results != null) {
			for (Result it : response.results) {
				// The service's order is kept, which for a point is most precise first.
				ret.add(toAddress(it));
			}
		}
		return ret;
	}

	/**
	 * The result of a details answer; null unless the status is OK.
	 */
	static Address result(String url) {
		Response response = get(url, Response.class);
		if (response == null || response.status != ServiceStatusEnum.OK
				|| response.result == null) {
			return null;
		}
		return toAddress(response.result);
	}

	/**
	 * The reference is the place_id (what details takes), or the old reference when there is no
	 * place_id. The formatted address falls back to vicinity, which nearby search sends instead.
	 */
	private static Address toAddress(Result result) {
		Address ret = new Address();
		// The location is null when the result has no geometry.
		ret.setLocation(result.geometry != null ? result.geometry.location : null);
		ret.setTypes(result.types);
		ret.setReference(result.place_id != null ? result.place_id : result.reference);
		ret.setName(result.name);
		ret.setFormatedAddress(result.formatted_address != null ? result.formatted_address
				: result.vicinity);
		ret.setIconUrl(result.icon);
		// An empty component list counts as none.
		if (result.address_components != null && !result.address_components.isEmpty()) {
			ret.setAddressComponents(result.address_components);
			// Only with components: without them these would set "" rather than leave null.
			ret.setCityFromAddressComponent();
			ret.setCountryFromAddressComponent();
			ret.setAdminAreaFromAddressComponent();
		}
		return ret;
	}

	/**
	 * A geocode, nearby search or details answer.
	 */
	private static class Response {
		/**
		 * One shape serves both answer kinds: lists fill results, details fills result.
		 */
		ServiceStatusEnum status;
		List<Result> results;
		Result result;
	}

	/**
	 * As in Response, the field names are the JSON keys Gson reads.
	 */
	private static class Result {
		List<AddressComponent> address_components;
		String formatted_address;
		String vicinity;
		Geometry geometry;
		String icon;
		String name;
		String place_id;
		String reference;
		List<AddressTypeEnum> types;
	}

	private static class Geometry {
		Location location;
	}
}
