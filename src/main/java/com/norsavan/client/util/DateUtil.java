package com.norsavan.client.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the database and the mail list. The stored form is "yyyy-MM-dd HH:mm:ss" in local
 * time, the form the server sends and the one SQLite's datetime() compares.
 */
public class DateUtil {
	private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The stored form of date, such as "2000-01-31 08:05:09"; "" for null.
	 */
	public static String formatDate2(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat(LONG_FORMAT, Locale.US).format(date);
	}

	/**
	 * Parses the stored form back; null for null, "" (MailDB's empty date) or any other text that
	 * does not parse.
	 */
	public static Date getDateByLongFormat(String text) {
		if (text == null || text.length() == 0)
			return null;
		try {
			return new SimpleDateFormat(LONG_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Now moved by months (negative for the past), in the stored form.
	 */
	public static String getPrevOrNextMonthTime(int months) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		return formatDate2(c.getTime());
	}

	/**
	 * Date text of a mail list row: the time "HH:mm" for today, "MM-dd" for another day of this
	 * year, "yyyy-MM-dd" otherwise; "" for null.
	 */
	public static String getMailDate(Date date) {
		if (date == null)
			return "";
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String pattern;
		if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd";
		} else if (c.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
