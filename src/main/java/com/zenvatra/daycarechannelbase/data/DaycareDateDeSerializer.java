/*
 * Jackson date deserializer that first tries a day-first date-time with a zone, then a day-first
 * date alone, and returns null when neither pattern parses the text.
 */
package com.zenvatra.daycarechannelbase.data;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.deser.std.DateDeserializer;

public class DaycareDateDeSerializer extends DateDeserializer {

	@Override
	public Date _parseDate(JsonParser jp, DeserializationContext ctxt) throws IOException {

		// New formatters are built on each call, so no SimpleDateFormat instance is shared between
		// calls or threads.
		SimpleDateFormat formatterFull = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss zzzzz", Locale.US);
		SimpleDateFormat formatterShort = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

		String text = jp.getText();
		try {
			return formatterFull.parse(text);
		} catch (Exception e) {
			// fall back to the date-only format
			try {
				// Date-only text fails the full pattern and lands here, parsed as midnight in the
				// device's default time zone.
				return formatterShort.parse(text);
			} catch (Exception e1) {
				// Text that fits neither pattern gives a null Date, not an exception.
				return null;
			}
		}
	}
}
