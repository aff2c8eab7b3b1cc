/*
 * Gson adapter that reads and writes OrderStatusEnum by its numeric id, with getAdaptClass naming
 * the type it is registered for.
 */
package com.melmetec.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lanmenex.web.gson.IGsonAdapter;
import com.melmetec.services.model.OrderStatusEnum;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.NonNull;

public class OrderStatusEnumDeserializer implements
		JsonDeserializer<OrderStatusEnum>, JsonSerializer<OrderStatusEnum>,
		IGsonAdapter {

	@Override
	public OrderStatusEnum deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// getAsString accepts both 3 and "3"; text that is not an integer throws
		// NumberFormatException.
		Integer statusId = Integer.valueOf(json.getAsJsonPrimitive().getAsString());

		return OrderStatusEnum.valueOfInteger(statusId);
	}

	@Override
	public JsonElement serialize(OrderStatusEnum orederStatus, Type typeOfSrc,
			JsonSerializationContext context) {
		// The id is written as a JSON string, so id 3 becomes "3" rather than the number 3.
		return new JsonPrimitive(String.valueOf(orederStatus.getId()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanmenex.web.gson.IGsonAdapter#getAdaptClass()
	 */
	@Override
	@NonNull
	public Class<?> getAdaptClass() {
		return OrderStatusEnum.class;
	}
}
