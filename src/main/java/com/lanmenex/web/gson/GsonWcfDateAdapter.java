/*
 * Converts java.util.Date to and from strings of the form "/Date(millis+hhmm)/". Deserializing
 * keeps only the millisecond count and ignores the offset; serializing appends the default time
 * zone's offset produced by the "Z" format.
 */
package com.lanmenex.web.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lanmenex.utils.StringUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

public class GsonWcfDateAdapter implements JsonDeserializer<Date>,
		JsonSerializer<Date>, IGsonAdapter {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Any failure below, including a non-string element or an unparsable number, is swallowed
		// and yields null.
		Date time = null;
		try {
			Pattern pattern = Pattern
					.compile("/(Date\\((.+?)([+-].*)?\\))/");
			String date = json.getAsJsonPrimitive().getAsString();
			if (StringUtils.isNotBlank(date)) {
				Matcher matcher = pattern.matcher(date);
				matcher.matches();
				// throws when the text did not match, leaving the result null
				matcher.group(3);
				// Keeps only group 2, the millis, dropping any "+hhmm" or "-hhmm" suffix.
				String milisecondsStr = matcher.replaceAll("$2");
				// E.g. "/Date(1400000000000+0200)/" leaves "1400000000000", read as milliseconds
				// since the epoch.
				long miliseconds = Long.valueOf(milisecondsStr);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(miliseconds);
				time = calendar.getTime();
			}
		} catch (Exception e) {
		}
		return time;
	}

	@Override
	public JsonElement serialize(Date date, Type typeOfSrc,
			JsonSerializationContext context) {
		// A date 1400000000000 ms after the epoch, in a UTC+2 default zone, is written as
		// "/Date(1400000000000+0200)/", which deserialize reads back to the same instant.
		return new JsonPrimitive("/Date(" + date.getTime()
				+ df.format(date) + ")/");
	}

	@Override
	@NonNull
	public Class<?> getAdaptClass() {
		return Date.class;
	}

	private final SimpleDateFormat df = new SimpleDateFormat("Z", Locale.US);

}
