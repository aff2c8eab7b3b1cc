package com.lanmenex.web.google.place;

import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.model.Address;
import com.lanmenex.web.google.place.model.AddressTypeEnum;
import com.lanmenex.web.google.place.model.Location;
import com.lanmenex.web.google.place.model.ServiceStatusEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's place autocomplete service. A prediction has no point: its address holds the
 * description as formatted address, the main text as name, the place_id as reference and the
 * types. Details for that reference gives the point.
 */
public class Autocomplete implements IAutocomplete {

	/**
	 * center and radius bias the predictions; type filters them. Empty on any failure.
	 */
	@Override
	public List<Address> autocomplete(String searchText, String apiKey, Location center,
			Integer radius, String language, TypeResultEnum type) {
		List<Address> ret = new ArrayList<Address>();
		// No request is sent for blank text.
		if (StringUtils.isBlank(searchText)) {
			return ret;
		}
		// url() drops pairs with a null value, so a missing center, radius, language or type just
		// leaves that parameter out.
		Response response = GoogleWeb.get(GoogleWeb.url("place/autocomplete/json", "input",
				searchText, "location", center != null ? center.toString() : null, "radius",
				radius != null ? radius.toString() : null, "language", language, "types",
				type != null ? type.getValue() : null, "key", apiKey), Response.class);
		// Statuses other than OK, ZERO_RESULTS included, give the same empty list as a failure.
		if (response == null || response.status != ServiceStatusEnum.OK
				|| response.predictions == null) {
			return ret;
		}
		for (Prediction it : response.predictions) {
			Address address = new Address();
			address.setFormatedAddress(it.description);
			// Without structured_formatting the description doubles as the name.
			address.setName(it.structured_formatting != null
					&& it.structured_formatting.main_text != null
					? it.structured_formatting.main_text : it.description);
			// The place_id comes first because details takes it.
			address.setReference(it.place_id != null ? it.place_id : it.reference);
			address.setTypes(it.types);
			ret.add(address);
		}
		return ret;
	}

	/**
	 * Gson fills these fields from answer keys of the same names, so renaming one loses its value.
	 */
	private static class Response {
		ServiceStatusEnum status;
		List<Prediction> predictions;
	}

	private static class Prediction {
		String description;
		String place_id;
		String reference;
		List<AddressTypeEnum> types;
		Formatting structured_formatting;
	}

	private static class Formatting {
		String main_text;
	}
}
