/*
 * Unit tests of DateUtil: the round trip between Date and "yyyy-MM-dd HH:mm:ss" text, the
 * one-month shift and the short date shown in mail lists. All of it runs in the default time zone
 * and against the current clock.
 */
package com.norsavan.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	/**
	 * Months are 1-based here, hence month - 1. clear() zeroes the milliseconds, so a date
	 * survives a round trip through text that has only whole seconds.
	 */
	private static Date date(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTime();
	}

	/** MailDB/MailListDB store this text and read it back; SQL compares it with datetime(?). */
	@Test
	public void storedFormIsSqliteDatetimeTextAndParsesBack() {
		Date d = date(2000, 1, 31, 8, 5, 9);
		// Single-digit fields are zero-padded, so 8:05:09 becomes "08:05:09".
		assertEquals("2000-01-31 08:05:09", DateUtil.formatDate2(d));
		assertEquals(d, DateUtil.getDateByLongFormat("2000-01-31 08:05:09"));
		assertEquals(d, DateUtil.getDateByLongFormat(DateUtil.formatDate2(d)));
	}

	/** MailDB stores "" for a missing date, and server dates may be absent. */
	@Test
	public void missingOrBrokenDatesGiveEmptyTextAndNull() {
		assertEquals("", DateUtil.formatDate2(null));
		assertNull(DateUtil.getDateByLongFormat(null));
		assertNull(DateUtil.getDateByLongFormat(""));
		assertNull(DateUtil.getDateByLongFormat("yesterday"));
	}

	@Test
	public void prevMonthTimeIsOneCalendarMonthBeforeNowInTheStoredForm() {
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.MONTH, -1);
		Date got = DateUtil.getDateByLongFormat(DateUtil.getPrevOrNextMonthTime(-1));
		// Both sides read the clock at slightly different moments, so they only need to agree
		// within 5 s.
		assertTrue(Math.abs(got.getTime() - expected.getTimeInMillis()) < 5000);
	}

	@Test
	public void mailDateShowsTimeForTodayDayForThisYearAndFullDateOtherwise() {
		Calendar now = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 7);
		today.set(Calendar.MINUTE, 3);
		assertEquals("07:03", DateUtil.getMailDate(today.getTime()));

		Calendar otherDay = Calendar.getInstance();
		// Takes day 1 of this year, or day 2 if today is day 1, so the date is in this year but
		// not today. It falls in January on day 1 or 2, which gives "01-01" or "01-02".
		otherDay.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
		assertEquals("01-0" + otherDay.get(Calendar.DAY_OF_MONTH), DateUtil.getMailDate(otherDay.getTime()));

		// A date in an earlier year shows in full as yyyy-MM-dd.
		assertEquals("1999-12-31", DateUtil.getMailDate(date(1999, 12, 31, 23, 59, 0)));
		assertEquals("", DateUtil.getMailDate(null));
	}
}
