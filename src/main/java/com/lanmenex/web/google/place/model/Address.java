/*
 * Holds one geocoding or place result and derives text from its address components.
 * getFormatedAddress(needTypes, longDesc) scans the components in the order of the requested types
 * and joins the matching names with spaces. getRouteAndStreetNumber does the same for route and
 * street number, joining short names with underscores. The three set...FromAddressComponent
 * methods store the long-name result for locality, country and first-level administrative area
 * into city, country and adminArea.
 */
package com.lanmenex.web.google.place.model;

import com.lanmenex.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class Address implements Serializable {
	private static final long serialVersionUID = 4985110205525143325L;

	@Nullable
	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Nullable
	public String getFormatedAddress() {
		return formatedAddress;
	}

	public void setFormatedAddress(String formatedAddress) {
		this.formatedAddress = formatedAddress;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Nullable
	public List<AddressTypeEnum> getTypes() {
		return types;
	}

	public void setTypes(List<AddressTypeEnum> types) {
		this.types = types;
	}

	@Nullable
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	@Nullable
	public List<AddressComponent> getAddressComponents() {
		return addressComponents;
	}

	public void setAddressComponents(List<AddressComponent> addressComponents) {
		this.addressComponents = addressComponents;
	}

	public boolean containType(AddressTypeEnum type) {
		// A null type or a null types list counts as not contained rather than throwing.
		if (type == null || this.types == null) {
			return false;
		}
		return this.types.contains(type);
	}

	@Nullable
	public String getFormatedAddress(AddressTypeEnum[] needTypes,
			boolean longDesc) {
		// Stays "" when no types are asked for or there are no components; the null result is only
		// for a scan that matched nothing.
		String ret = "";
		if (needTypes != null && needTypes.length != 0
				&& addressComponents != null && addressComponents.size() != 0) {
			StringBuilder retBuilder = new StringBuilder();
			// Looping over needTypes on the outside makes the output follow the requested order,
			// e.g. {route, street_number} over the components "Main St"[route] and
			// "12"[street_number] gives "Main St 12" with long names. A component that lists the
			// same type twice, or that matches two requested types, is appended each time.
			for (AddressTypeEnum needType : needTypes) {
				for (AddressComponent it : addressComponents) {
					// Null components and components without types are skipped rather than
					// failing.
					if (it == null || it.types == null) {
						continue;
					}
					for (AddressTypeEnum componentType : it.types) {
						if (componentType == needType) {
							if (retBuilder.length() != 0) {
								retBuilder.append(" ");
							}
							if (longDesc) {
								retBuilder.append(StringUtils
										.defaultString(it.long_name));
							} else {
								retBuilder.append(StringUtils
										.defaultString(it.short_name));
							}
						}
					}
				}
			}
			// Null, not "", when no component matched any requested type.
			ret = retBuilder.length() != 0 ? retBuilder.toString() : null;
		}
		return ret;
	}

	/**
	 * Uses short names joined by "_" with the route first, so the example above gives "Main
	 * St_12"; returns null when addressComponents is null or nothing matches.
	 */
	public String getRouteAndStreetNumber() {
		StringBuilder retBuilder = new StringBuilder();
		AddressTypeEnum[] needTypes = new AddressTypeEnum[] {
				AddressTypeEnum.route, AddressTypeEnum.street_number };
		if (addressComponents != null) {
			for (AddressTypeEnum needType : needTypes) {
				for (AddressComponent it : addressComponents) {
					if (it == null || it.types == null) {
						continue;
					}
					for (AddressTypeEnum componentType : it.types) {
						if (componentType == needType) {
							if (retBuilder.length() != 0) {
								retBuilder.append("_");
							}
							retBuilder.append(StringUtils
									.defaultString(it.short_name));
						}
					}
				}
			}
		}
		return retBuilder.length() != 0 ? retBuilder.toString() : null;
	}

	@Nullable
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Nullable
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Nullable
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Nullable
	public String getAdminArea() {
		return adminArea;
	}

	public void setAdminArea(String adminArea) {
		this.adminArea = adminArea;
	}

	@SuppressWarnings("nullness")
	public void setCityFromAddressComponent() {
		// City becomes "" when there are no components and null when none is a locality; if
		// several components are localities, their names are joined with spaces.
		setCity(getFormatedAddress(new AddressTypeEnum[] { AddressTypeEnum.locality }, true));
	}

	@SuppressWarnings("nullness")
	public void setCountryFromAddressComponent() {
		setCountry(getFormatedAddress(new AddressTypeEnum[] { AddressTypeEnum.country }, true));
	}

	@SuppressWarnings("nullness")
	public void setAdminAreaFromAddressComponent() {
		setAdminArea(getFormatedAddress(new AddressTypeEnum[] { AddressTypeEnum.administrative_area_level_1 }, true));
	}

	private Location location;
	private List<AddressTypeEnum> types;
	private String reference;
	private String name;
	private String formatedAddress;
	private List<AddressComponent> addressComponents;

	private String iconUrl;

	private String city;
	private String country;
	private String adminArea;
}
