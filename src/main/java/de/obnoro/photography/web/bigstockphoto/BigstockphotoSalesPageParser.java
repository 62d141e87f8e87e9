/*
 * Turns a sales report page, fed to parseLine one line at a time, into Sale records for one
 * account. A state machine first reads the page count from the pagination line. Then, for each
 * sale, it reads the date and time, image ID, license and profit, in that order. When the profit
 * is read, it adds the finished Sale to saleList. reset returns the parser to the page count step.
 */
package de.obnoro.photography.web.bigstockphoto;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BigstockphotoSalesPageParser extends SalesPageParser {
	/**
	 * The English locale lets month names such as "Mar" and the am/pm marker parse whatever the
	 * default locale is.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
	private static final byte STATE_PAGE_COUNT = 1;
	private static final byte STATE_DATE_TIME = 2;
	private static final byte STATE_ID = 3;
	private static final byte STATE_LICENSE_START = 4;
	private static final byte STATE_LICENSE = 5;
	private static final byte STATE_PROFIT = 6;

	/**
	 * The current step of the state machine; each case in parseLine moves it forward.
	 */
	private byte nState = STATE_PAGE_COUNT;
	/**
	 * Holds the last date seen, so times on later lines reuse that day.
	 */
	private GregorianCalendar cal = new GregorianCalendar();
	private GregorianCalendar timeCal = new GregorianCalendar();
	private Pattern datePattern = Pattern.compile("[a-zA-Z]{3} [0-9]{1,2}, [0-9]{4}");
	private Pattern timePattern = Pattern.compile("[0-9]{1,2}:[0-9]{2} [a|p]m");
	private Sale currentSale;

	public BigstockphotoSalesPageParser(Account account) {
		super(account);
	}

	@Override
	public void reset() {
		super.reset();
		nState = STATE_PAGE_COUNT;
		// The page count stays 1 if no pagination value is found.
		nPageCount = 1;
	}

	@Override
	public void parseLine(String sLine) {
		switch (nState) {
		case STATE_PAGE_COUNT:
			if (sLine.indexOf("pagination")>=0) {
				// The text between "von " and the next '<' is the page total, so "von 3<" gives 3.
				String sPageCount = getValue(sLine, "von ", '<');
				if (sPageCount!=null) {
					nPageCount = Integer.parseInt(sPageCount);
				}
				nState = STATE_DATE_TIME;
			}
			break;
		case STATE_DATE_TIME:
			Matcher matcher = datePattern.matcher(sLine);
			// A date line only updates cal; a sale starts at the time line that follows.
			if (matcher.find()) {
				try {
					cal.setTime(dateFormat.parse(matcher.group()));
				} catch (ParseException e) {
					// Ignorieren
				}
			} else {
				matcher = timePattern.matcher(sLine);
				if (matcher.find()) {
					currentSale = new Sale();
					currentSale.setAccountNr(account.getNr());
					try {
						timeCal.setTime(timeFormat.parse(matcher.group()));
						// Only hour and minute are copied onto the date, so Mar 5, 2012 with 02:30
						// pm gives 14:30:00 on that day.
						cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
						cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
						cal.set(Calendar.SECOND, 0);
						currentSale.setDate(cal.getTime());
					} catch (ParseException e) {
						// Ignorieren
					}
					nState = STATE_ID;
				}
			}
			break;
		case STATE_ID:
			String sID = getValue(sLine, "image-", '/');
			if (sID!=null) {
				currentSale.setID(sID);
				nState = STATE_LICENSE_START;
			}
			break;
		case STATE_LICENSE_START:
			// If the cell does not close on this line, the license text is taken from the next
			// line.
			String sLicense = getValue(sLine, "<td>", "</td>");
			if (sLicense!=null) {
				currentSale.setLicense(sLicense);
				nState = STATE_PROFIT;
			} else {
				nState = STATE_LICENSE;
			}
			break;
		case STATE_LICENSE:
			currentSale.setLicense(sLine.trim());
			nState = STATE_PROFIT;
			break;
		case STATE_PROFIT:
			String sProfit = getValue(sLine, ">$", '<');
			if (sProfit!=null) {
				// The sale is added only once its profit is parsed; ">$1.50<" gives 1.5.
				currentSale.setProfit(Float.parseFloat(sProfit));
				saleList.add(currentSale);
				nState = STATE_DATE_TIME;
			}
			break;
		}
	}
}
