/*
 * Checks DateUtils' two output formats and its day count for a fixed date; GregorianCalendar
 * months are 0-based, so month 2 is March.
 */
package com.obdera.lib.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilsTest {

	private final Date date = new GregorianCalendar(2015, 2, 9, 8, 5, 2).getTime();

	@Test
	public void urlTimesAreTheDateAndTheDateWithTime() {
		assertEquals("2015-03-09", DateUtils.formatDate(date));
		assertEquals("2015-03-09 08:05:02", DateUtils.formatDateTime(date));
	}

	@Test
	public void daysBetweenCountsCalendarDays() throws Exception {
		Date end = DateUtils.parse("2015/03/19", "yyyy/MM/dd");
		// 9 to 19 March gives 10; swapping the arguments gives -10.
		assertEquals(10, DateUtils.daysBetween(date, end));
		assertEquals(-10, DateUtils.daysBetween(end, date));
	}
}
