package com.zalvilio.mobilemanager.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MethodUtil {

	/** True for a string of decimal digits, with an optional leading minus sign. */
	public static boolean isDigit(String text) {
		return text != null && text.matches("-?\\d+");
	}

	/** The time the text gives in the pattern, or null when it doesn't parse. */
	public static Calendar strToCalendar(String pattern, String text) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat(pattern).parse(text));
			return calendar;
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
