/*
 * Service reply statuses, matched by exact constant name in PlaceApiGson's adapter.
 */
package com.lanmenex.web.google.place.model;

public enum ServiceStatusEnum {
	OK, ZERO_RESULTS, OVER_QUERY_LIMIT, REQUEST_DENIED, INVALID_REQUEST, NOT_FOUND, UNKNOWN_ERROR
}
