/*
 * Names one piece of an address; toString gives the long name followed by the types list, or only
 * the name when types is null.
 */
package com.lanmenex.web.google.place.model;

import com.lanmenex.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class AddressComponent implements Serializable {
	private static final long serialVersionUID = -4510708933984696954L;

	public String long_name;
	public String short_name;
	public List<AddressTypeEnum> types;

	@Override
	public String toString() {
		return StringUtils.defaultString(long_name)
				+ (types != null ? types.toString() : "");
	}
}
