/*
 * Jackson deserializer that turns an "HH:mm:ss" string into a Long count of milliseconds past
 * midnight, or null for empty text.
 */
package com.zenvatra.daycarechannelbase.data;

import android.text.TextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class DaycareTimeDeserializer extends JsonDeserializer<Long> {

	@Override
	public Long deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		return parseTime(jp, ctxt);
	}

	public Long parseTime(JsonParser jp, DeserializationContext ctxt) throws IOException {
		SimpleDateFormat formatterFull = new SimpleDateFormat("HH:mm:ss", Locale.US);
		// With UTC set, the parsed Date falls on the epoch day, so getTime is just the time of day
		// in milliseconds: "01:30:00" gives 5400000.
		formatterFull.setTimeZone(TimeZone.getTimeZone("UTC"));
		String text = jp.getText();
		// TextUtils.isEmpty treats both null and "" as empty, so either one maps to a null Long.
		if (TextUtils.isEmpty(text)) {
			return null;
		} else {
			try {
				Date date = formatterFull.parse(text);
				return date.getTime();
			} catch (ParseException e) {
				// Malformed text is rethrown unchecked, so one bad time aborts the whole
				// deserialization. The date deserializer returns null in that case instead.
				throw new RuntimeException(e);
			}
		}
	}
}
