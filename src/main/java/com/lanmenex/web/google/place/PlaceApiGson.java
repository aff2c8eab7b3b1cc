/*
 * Builds and caches one Gson instance that reads and writes three enum types as plain JSON
 * strings. getSpecificGson hands three adapter objects to GsonHelper, which registers each one for
 * the class its getAdaptClass reports, and stores the result in a static field on the first call.
 * Each adapter converts between a string primitive and an enum constant by exact name, so a
 * misspelt or differently cased value is not matched.
 */
package com.lanmenex.web.google.place;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lanmenex.web.google.place.model.AddressTypeEnum;
import com.lanmenex.web.google.place.model.LocationTypeEnum;
import com.lanmenex.web.google.place.model.ServiceStatusEnum;
import com.lanmenex.web.gson.GsonHelper;
import com.lanmenex.web.gson.IGsonAdapter;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.NonNull;

public class PlaceApiGson {

	/**
	 * Built lazily by getSpecificGson and reused for every later call; null until the first call.
	 */
	private static Gson gson;

	public static Gson getSpecificGson() {
		// Only the first call builds the instance; once gson is set, the adapter array is not
		// built again.
		if (gson == null) {
			gson = GsonHelper
					.getGson(new IGsonAdapter[] {
							new ServiceStatusEnumGsonAdapter(),
							new AddressTypeEnumGsonAdapter(),
							new LocationTypeEnumGsonAdapter() });
		}
		return gson;
	}

	public static class ServiceStatusEnumGsonAdapter implements
			JsonDeserializer<ServiceStatusEnum>,
			JsonSerializer<ServiceStatusEnum>, IGsonAdapter {

		@Override
		public ServiceStatusEnum deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// valueOf needs the exact constant name, e.g. "OK" or "ZERO_RESULTS"; any other string
			// throws IllegalArgumentException, and a non-primitive element fails in
			// getAsJsonPrimitive.
			return ServiceStatusEnum.valueOf(json.getAsJsonPrimitive()
					.getAsString());
		}

		@Override
		public JsonElement serialize(ServiceStatusEnum src, Type typeOfSrc,
				JsonSerializationContext context) {
			// Writes the value's toString, the form that deserialize reads back with valueOf.
			return new JsonPrimitive(src.toString());
		}

		@Override
		@NonNull
		public Class<?> getAdaptClass() {
			return ServiceStatusEnum.class;
		}
	}

	public static class AddressTypeEnumGsonAdapter implements
			JsonDeserializer<AddressTypeEnum>, JsonSerializer<AddressTypeEnum>,
			IGsonAdapter {

		@Override
		public AddressTypeEnum deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Same exact-name lookup as the status adapter; an unknown type string throws instead
			// of being skipped.
			return AddressTypeEnum.valueOf(json.getAsJsonPrimitive()
					.getAsString());
		}

		@Override
		public JsonElement serialize(AddressTypeEnum src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

		@Override
		@NonNull
		public Class<?> getAdaptClass() {
			return AddressTypeEnum.class;
		}
	}

	public static class LocationTypeEnumGsonAdapter implements
			JsonDeserializer<LocationTypeEnum>,
			JsonSerializer<LocationTypeEnum>, IGsonAdapter {

		@Override
		public LocationTypeEnum deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			return LocationTypeEnum.valueOf(json.getAsJsonPrimitive()
					.getAsString());
		}

		@Override
		public JsonElement serialize(LocationTypeEnum src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

		@Override
		@NonNull
		public Class<?> getAdaptClass() {
			return LocationTypeEnum.class;
		}
	}
}
