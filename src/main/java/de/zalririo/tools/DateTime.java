package de.zalririo.tools;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility-Methoden für Datum und Uhrzeit.
 * <p>
 * Datumsausdrücke (parseExtendedDate): {@code NOW} ist der aktuelle Zeitpunkt; danach dürfen Abstände
 * folgen, z. B. {@code NOW-7d}, {@code NOW+1M}, {@code NOW-1y+2w}. Einheiten: {@code d} Tage (Standard, wenn
 * keine Einheit angegeben ist), {@code w} Wochen, {@code M} Monate, {@code y} Jahre.
 * Außerdem werden Datumsangaben im Format {@code dd.MM.yyyy} und {@code dd.MM.yyyy HH:mm} erkannt.
 */
public final class DateTime
{
	private static final String FORMAT_DDMMYYYY = "dd.MM.yyyy";
	private static final String FORMAT_DDMMYYYYHHMM = "dd.MM.yyyy HH:mm";
	private static final String FORMAT_HHMM = "HH:mm";

	/**
	 * The whole string must match, so "NOW" alone leaves group 1 empty and yields the current
	 * time. Units are case-sensitive: "M" is months, and "m" is not accepted.
	 */
	private static final Pattern NOW_PATTERN = Pattern.compile("NOW((?:\\s*[+-]\\s*\\d+\\s*[dwMy]?)*)");
	private static final Pattern OFFSET_PATTERN = Pattern.compile("([+-])\\s*(\\d+)\\s*([dwMy]?)");

	private DateTime()
	{
	}

	/**
	 * Liefert einen Kalender mit dem aktuellen Zeitpunkt.
	 */
	public static GregorianCalendar getGregorianCalendar()
	{
	GregorianCalendar cal = new GregorianCalendar();
	cal.setTimeInMillis(getCurrentTimeMillis());
	return cal;
	}

	/**
	 * Liefert die aktuelle Zeit in Millisekunden.
	 */
	public static long getCurrentTimeMillis()
	{
	return System.currentTimeMillis();
	}

	/**
	 * Liefert den aktuellen Zeitpunkt.
	 */
	public static Date getDate()
	{
	return new Date(getCurrentTimeMillis());
	}

	/**
	 * Liefert den Tagesbeginn (00:00 Uhr) des angegebenen Tages.
	 *
	 * @param nYear Jahr
	 * @param nMonth Monat (1 = Januar)
	 * @param nDay Tag im Monat
	 */
	public static Date getDate(int nYear, int nMonth, int nDay)
	{
	// Calendar months count from 0, hence the -1: nMonth 1 becomes January (0). This calendar is
	// lenient, so nMonth 13 rolls over into January of the next year.
	return new GregorianCalendar(nYear, nMonth - 1, nDay).getTime();
	}

	/**
	 * Liefert das aktuelle Datum im Format yyyyMMdd.
	 */
	public static String getCurrentDate()
	{
	// A new SimpleDateFormat is made on every call because its instances must not be shared
	// between threads.
	return new SimpleDateFormat("yyyyMMdd").format(getDate());
	}

	/**
	 * Liefert die aktuelle Uhrzeit im Format HH:mm:ss.
	 */
	public static String getCurrentTime()
	{
	return new SimpleDateFormat("HH:mm:ss").format(getDate());
	}

	/**
	 * Wandelt ein Datum im Format yyyyMMdd um.
	 */
	public static Date parseDateYYYYMMDD(String s) throws ParseException
	{
	return parseStrict("yyyyMMdd", s);
	}

	/**
	 * Wandelt einen Datumsausdruck um (siehe Klassenbeschreibung).
	 *
	 * @return das Datum oder null, wenn der String kein Datumsausdruck ist
	 */
	public static Date parseExtendedDate(String s)
	{
	if(s == null)
		return null;

	// Blanks around the expression are dropped before any pattern is tried; the patterns allow
	// blanks inside the offsets.
	s = s.trim();
	Matcher m = NOW_PATTERN.matcher(s);
	if(m.matches())
		{
		GregorianCalendar cal = getGregorianCalendar();
		Matcher mOffset = OFFSET_PATTERN.matcher(m.group(1));
		// Offsets apply left to right. The order matters because adding months clamps the day: on
		// day 30 of a month before a 28-day month, "+1M+1d" gives day 28 and then day 1 of the
		// month after, while "+1d+1M" gives day 31 and then day 28.
		while(mOffset.find())
			{
			// Digits beyond the int range make parseInt throw NumberFormatException instead of
			// returning null.
			int n = Integer.parseInt(mOffset.group(2));
			if(mOffset.group(1).equals("-"))
				n = -n;

			String sUnit = mOffset.group(3);
			if(sUnit.equals("w"))
				cal.add(Calendar.WEEK_OF_YEAR, n);
			else if(sUnit.equals("M"))
				cal.add(Calendar.MONTH, n);
			else if(sUnit.equals("y"))
				cal.add(Calendar.YEAR, n);
			else
				cal.add(Calendar.DAY_OF_MONTH, n);
			}
		return cal.getTime();
		}

	// Only text that is not a NOW expression reaches the fixed formats. Each format must consume
	// the whole string, so trying them in the other order gives the same result.
	try
		{
		return parseStrict(FORMAT_DDMMYYYYHHMM, s);
		}
	catch(ParseException ex)
		{
		}
	try
		{
		return parseStrict(FORMAT_DDMMYYYY, s);
		}
	catch(ParseException ex)
		{
		return null;
		}
	}

	/**
	 * Formatiert einen Zeitpunkt für SQL (yyyy-MM-dd HH:mm:ss).
	 */
	public static String formSQLDateTime(Date date)
	{
	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * Formatiert einen Zeitpunkt im Format yyyyMMdd_HHmmss (z. B. für Dateinamen).
	 */
	public static String formDateTimeYYYYMMDD_HHMMSS(Date date)
	{
	return new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
	}

	/**
	 * Formatiert einen Zeitpunkt im Format dd.MM.yyyy HH:mm:ss.
	 */
	public static String formatDDMMYYYY_HHMMSS(Date date)
	{
	return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
	}

	/**
	 * Formatiert das Datum (ohne Uhrzeit) im Format dd.MM.yyyy.
	 */
	public static String formatDate(Date date)
	{
	return new SimpleDateFormat(FORMAT_DDMMYYYY).format(date);
	}

	/**
	 * Addiert Tage zu einem Datum (negative Werte ziehen ab); die Uhrzeit bleibt erhalten.
	 *
	 * @return das neue Datum oder null, wenn date null ist
	 */
	public static Date calcDate(Date date, int nDays)
	{
	if(date == null)
		return null;

	GregorianCalendar cal = new GregorianCalendar();
	cal.setTime(date);
	// Adding days carries into month and year; for example, day 31 plus 1 becomes day 1 of the
	// next month.
	cal.add(Calendar.DAY_OF_MONTH, nDays);
	return cal.getTime();
	}

	/**
	 * Liefert das Tagesende (23:59:59.999) des Tages als Timestamp (für Bis-Bedingungen mit &lt;=).
	 */
	public static Timestamp getEndOfDayTimestamp(Date date)
	{
	GregorianCalendar cal = new GregorianCalendar();
	cal.setTime(date);
	setEndOfDay(cal);
	return new Timestamp(cal.getTimeInMillis());
	}

	/** SimpleDateFormat-Muster für Datum: dd.MM.yyyy */
	public static String getFormatDDMMYYYY()
	{
	return FORMAT_DDMMYYYY;
	}

	/** SimpleDateFormat-Muster für Datum mit Uhrzeit: dd.MM.yyyy HH:mm */
	public static String getFormatDDMMYYYYHHMM()
	{
	return FORMAT_DDMMYYYYHHMM;
	}

	/** SimpleDateFormat-Muster für Uhrzeit: HH:mm */
	public static String getFormatHHMM()
	{
	return FORMAT_HHMM;
	}

	/**
	 * Setzt die Uhrzeit auf den Tagesbeginn (00:00:00.000).
	 */
	public static void setBeginOfDay(Calendar cal)
	{
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Setzt die Uhrzeit auf das Tagesende (23:59:59.999).
	 */
	public static void setEndOfDay(Calendar cal)
	{
	cal.set(Calendar.HOUR_OF_DAY, 23);
	cal.set(Calendar.MINUTE, 59);
	cal.set(Calendar.SECOND, 59);
	// The milliseconds are set too; 23:59:59.000 would leave out the fractions of the last second.
	cal.set(Calendar.MILLISECOND, 999);
	}

	/**
	 * Setzt den Kalender auf den Beginn des Monats (1. Tag, 00:00:00.000).
	 */
	public static void setBeginOfMonth(Calendar cal)
	{
	cal.set(Calendar.DAY_OF_MONTH, 1);
	setBeginOfDay(cal);
	}

	/**
	 * Wandelt den ganzen String streng (nicht lenient) nach dem Muster um.
	 */
	private static Date parseStrict(String sPattern, String s) throws ParseException
	{
	SimpleDateFormat format = new SimpleDateFormat(sPattern);
	// Non-lenient, so day 32 or month 13 is rejected instead of rolling over.
	format.setLenient(false);
	ParsePosition pos = new ParsePosition(0);
	Date date = format.parse(s, pos);
	// A prefix match still returns a date, but with the index short of the end. For example, a
	// date with a time parsed against dd.MM.yyyy stops after ten characters, and that counts as a
	// failure here.
	if(date == null || pos.getIndex() != s.length())
		throw new ParseException(s, pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());

	return date;
	}
}
