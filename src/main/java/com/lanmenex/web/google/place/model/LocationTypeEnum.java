/*
 * Geocode precision values, read and written by exact name in PlaceApiGson.
 */
package com.lanmenex.web.google.place.model;

public enum LocationTypeEnum {
	ROOFTOP, RANGE_INTERPOLATED, GEOMETRIC_CENTER, APPROXIMATE
}
