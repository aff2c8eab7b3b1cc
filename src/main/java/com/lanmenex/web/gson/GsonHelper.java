/*
 * Builds Gson instances, either with default settings or with serializeNulls and custom adapters,
 * each registered for the class it reports.
 */
package com.lanmenex.web.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import org.eclipse.jdt.annotation.NonNull;

public class GsonHelper {

	@NonNull
	public static Gson getGson() {
		Gson ret = new GsonBuilder().create();
		if (ret == null) {
			// failed
			ret = new Gson();
		}
		return ret;
	}
	
	@NonNull
	public static Gson getGson(IGsonAdapter[] typeAdapters) {
		GsonBuilder builder = new GsonBuilder();
		// Null fields are written as explicit JSON nulls instead of being left out.
		builder.serializeNulls();
		if (typeAdapters != null) {
			for (IGsonAdapter it : typeAdapters) {
				// Entries that are null, report no class, or are neither a serializer nor a
				// deserializer are skipped without any error.
				if (it != null && it.getAdaptClass() != null
						&& (it instanceof JsonDeserializer || it instanceof JsonSerializer)) {
					builder.registerTypeAdapter(it.getAdaptClass(), it);
				}
			}
		}
		Gson ret = builder.create();
		if (ret == null) {
			// failed
			ret = getGson();
		}
		return ret;	
	}
	
}
