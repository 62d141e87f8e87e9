/*
 * Checks how DateTime parses and formats dates. It covers the compact yyyyMMdd form, the extended
 * expressions (NOW with a day or month offset, and dd.MM.yyyy), the SQL and display formats, the
 * day and month limits, and day arithmetic. Tests that compare with the clock allow a tolerance of
 * a few seconds, because the expected and parsed values are taken at slightly different moments.
 */
package de.zalririo.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateTimeTest
{
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	void logFileDateParsesBack() throws Exception
	{
		// DefaultLog names its files <name><yyyyMMdd>.txt and parses the 8 characters again
		String s = DateTime.getCurrentDate();
		assertEquals(8, s.length());
		Date date = DateTime.parseDateYYYYMMDD(s);
		long age = System.currentTimeMillis() - date.getTime();
		// The age of the parsed date may run from zero up to one day plus an hour. The extra hour
		// leaves room for a 25-hour day at a daylight saving change.
		assertTrue(age >= 0 && age < DAY + 60 * 60 * 1000);

		assertThrows(ParseException.class, () -> DateTime.parseDateYYYYMMDD("2024x101"));
		// Month 13 and day 32 must both be rejected, so the parse is expected not to roll them
		// over into later dates.
		assertThrows(ParseException.class, () -> DateTime.parseDateYYYYMMDD("20241332"));
	}

	@Test
	void nowExpressions()
	{
		long now = System.currentTimeMillis();
		assertTrue(Math.abs(DateTime.parseExtendedDate("NOW").getTime() - now) < 5000);

		GregorianCalendar expected = new GregorianCalendar();
		// The expected value uses calendar arithmetic, so "NOW-7d" is compared with seven calendar
		// days rather than 7 × DAY milliseconds. The two differ across a daylight saving change.
		expected.add(Calendar.DAY_OF_MONTH, -7);
		assertTrue(Math.abs(DateTime.parseExtendedDate("NOW-7d").getTime() - expected.getTimeInMillis()) < 5000);

		expected = new GregorianCalendar();
		expected.add(Calendar.MONTH, 1);
		// Uppercase M is months and lowercase d is days, as in "NOW-7d" above.
		assertTrue(Math.abs(DateTime.parseExtendedDate("NOW+1M").getTime() - expected.getTimeInMillis()) < 5000);
	}

	@Test
	void otherVariablesAreNoDate()
	{
		// SearchDialog keeps a variable unchanged when it is no date expression
		assertNull(DateTime.parseExtendedDate("panel.primaryKey[0]"));
		// The text starts with NOW but is no valid expression, so it must give null like any other
		// unknown variable.
		assertNull(DateTime.parseExtendedDate("NOWHERE"));
		assertEquals(DateTime.getDate(2024, 3, 15), DateTime.parseExtendedDate("15.03.2024"));
	}

	@Test
	void sqlAndDisplayFormats()
	{
		// GregorianCalendar counts months from 0, hence Calendar.MARCH rather than 3. The
		// single-digit fields (5, 7, 8, 9) check the zero padding in every format below.
		Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 7, 8, 9).getTime();
		assertEquals("2024-03-05 07:08:09", DateTime.formSQLDateTime(date));
		assertEquals("05.03.2024", DateTime.formatDate(date));
		assertEquals("05.03.2024 07:08:09", DateTime.formatDDMMYYYY_HHMMSS(date));
		assertEquals("20240305_070809", DateTime.formDateTimeYYYYMMDD_HHMMSS(date));
	}

	@Test
	void dayLimitsForSearches()
	{
		Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 7, 8, 9).getTime();
		// The end of day is the last millisecond of March 5: midnight of March 6 minus 1 ms, that
		// is 23:59:59.999.
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 6).getTimeInMillis() - 1,
			DateTime.getEndOfDayTimestamp(date).getTime());

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		DateTime.setBeginOfMonth(cal);
		// setBeginOfMonth changes the calendar in place. The expected value is midnight of March
		// 1, so the time fields 07:08:09 must be cleared as well.
		assertEquals(DateTime.getDate(2024, 3, 1), cal.getTime());
	}

	@Test
	void calcDateAddsDays()
	{
		// rated date = upload date + rating duration of the account (and back)
		Date upload = DateTime.getDate(2024, 2, 27);
		// 2024 is a leap year, so adding 4 days to February 27 counts Feb 28, Feb 29, Mar 1 and
		// lands on Mar 2.
		assertEquals(DateTime.getDate(2024, 3, 2), DateTime.calcDate(upload, 4));
		assertEquals(DateTime.getDate(2024, 2, 20), DateTime.calcDate(upload, -7));
		// A null date gives null instead of throwing.
		assertNull(DateTime.calcDate(null, 3));
	}
}
