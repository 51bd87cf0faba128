package com.mivorio.dev128364.app319852;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates feeds use (RFC 822 as in RSS, W3C/ISO 8601 as in Atom and Dublin Core, a bare
 * year) and writes the stored form, "yyyy-MM-dd HH:mm:ss.SSS" in UTC, which sorts in time order.
 */
final class DateParser
{
	private static final String STORED = "yyyy-MM-dd HH:mm:ss.SSS";

	private static final String[] FORMATS = {
		STORED,
		"EEE, d MMM yyyy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm:ss z",
		"EEE, d MMM yyyy HH:mm Z",
		"EEE, d MMM yyyy HH:mm z",
		"d MMM yyyy HH:mm:ss Z",
		"d MMM yyyy HH:mm:ss z",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mmZ",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd",
		"yyyy"
	};

	/**
	 * Returns null when no format reads the whole text.
	 */
	static Date parse(String text)
	{
		if (text == null)
		{
			return null;
		}
		text = text.trim();
		// ISO 8601: drop fractions of a second and write the zone as +hhmm.
		if (text.matches("\\d{4}-\\d\\d-\\d\\dT.*"))
		{
			text = text.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1").replaceFirst("[zZ]$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		}
		for (String format : FORMATS)
		{
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			parser.setTimeZone(TimeZone.getTimeZone("UTC"));
			ParsePosition position = new ParsePosition(0);
			Date date = parser.parse(text, position);
			if (date != null && position.getIndex() == text.length())
			{
				return date;
			}
		}
		return null;
	}

	/**
	 * The stored form of a date, or "" for none.
	 */
	static String format(Date date)
	{
		if (date == null)
		{
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(STORED, Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date);
	}

	static String now()
	{
		return format(new Date());
	}

	static String getCurrentDate()
	{
		return now();
	}
}
