/*
 * Turns an HTML sales report, fed in one line at a time, into Sale objects using a small state
 * machine. The caller sets the mode and ID, then passes each line to parseLine. After the table
 * marker, each line holding a date starts a sale. The mode then picks which of the next lines give
 * the license or partner. A dollar-amount line completes the sale and adds it to the list read by
 * getSaleList. The table's closing tag moves to an end state that ignores all later lines.
 */
package de.obnoro.photography.web.istockphoto;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.PageParser;
import de.obnoro.photography.web.ParserUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ImageSalesParser implements PageParser {
	public static final byte MODE_REGULAR = 1;
	public static final byte MODE_PARTNER = 2;
	public static final byte MODE_EXTENDED = 3;
	public static final byte MODE_SUBSCRIPTION = 4;

	private static final byte STATE_BEGIN = 1;
	private static final byte STATE_DATE = 2;
	private static final byte STATE_IGNORE = 3;
	private static final byte STATE_LICENSE1 = 4;
	private static final byte STATE_LICENSE2 = 5;
	private static final byte STATE_PARTNER = 6;
	private static final byte STATE_EXTENDED = 7;
	private static final byte STATE_PROFIT = 8;
	private static final byte STATE_END = 10;

	private byte nMode;
	/**
	 * The 12-hour format with an AM/PM marker is tried first, and the 24-hour format is the
	 * fallback.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy hh:mm aa zzz", Locale.ENGLISH);
	private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm zzz", Locale.ENGLISH);
	private final List<Sale> saleList = new ArrayList<Sale>();
	private Sale currentSale;
	private byte nState = STATE_BEGIN;
	private final Pattern datePattern;
	private final int nAccountNr;
	private String sID;

	/**
	 * standard constructor.
	 */
	public ImageSalesParser(int nAccountNr) {
		this.nAccountNr = nAccountNr;
		// A line containing, for example, "3/7/2010 4:05 PM MST" matches, with the trailing group
		// taking the marker and zone letters.
		datePattern = Pattern.compile("[0-9]{1,2}/[0-9]{1,2}/[0-9]{4,4}"
				+ " [0-9:]{4,5} [A-Z ]+");
	}

	/**
	 * Resets the parser state and clears the found sales.
	 */
	public void reset() {
		// The mode and ID are kept, so a new report can be parsed with the same settings.
		nState = STATE_BEGIN;
		saleList.clear();
		currentSale = null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void parseLine(String s) {
		Matcher matcher;
		String sDate;

		switch (nState) {
		case STATE_BEGIN:
			if (s.indexOf("reporttable") > 0) { // begin of sale table
				nState = STATE_DATE;
			}
			break;
		case STATE_DATE:
			if (s.contains("</table>")) { // end of sale table
				nState = STATE_END;
				break;
			}
			matcher = datePattern.matcher(s);
			if (matcher.find()) { // find date
				sDate = matcher.group();
				try {
					currentSale = new Sale();
					currentSale.setAccountNr(nAccountNr);
					currentSale.setID(sID);
					Date dtDate;
					try {
						// "3/7/2010 16:05 MST" fails here because it has no AM/PM and is read by
						// the second format. If both fail, the outer catch reports the error and
						// the state stays at STATE_DATE, so the next date line starts over.
						dtDate = dateFormat.parse(sDate);
					} catch (ParseException ex) {
						dtDate = dateFormat2.parse(sDate);
					}
					currentSale.setDate(dtDate);
					// Subscription sales get a fixed license and go straight to reading the
					// profit.
					if (nMode == MODE_SUBSCRIPTION) {
						currentSale.setLicense("image sub");
						currentSale.setSubscription(true);
					}
					// A mode outside the four, including the unset value 0, leaves the state at
					// STATE_DATE.
					switch (nMode) {
					case MODE_REGULAR:
						nState = STATE_IGNORE;
						break;
					case MODE_PARTNER:
						nState = STATE_PARTNER;
						break;
					case MODE_EXTENDED:
						nState = STATE_EXTENDED;
						break;
					case MODE_SUBSCRIPTION:
						nState = STATE_PROFIT;
						break;
					}
				} catch (ParseException ex) {
					Client.getInstance().showException(ex);
				}
			}
			break;
		case STATE_IGNORE:
			// In regular mode the line right after the date is skipped.
			nState = STATE_LICENSE1; // next line is the license
			break;
		case STATE_LICENSE1:
			int n = s.indexOf("</td>");
			if (n >= 0) {
				// The text before the cell end is the first part of the license. The next line's
				// cell text is appended after a space.
				currentSale.setLicense(s.substring(0, n).trim());
				nState = STATE_LICENSE2;
			} else {
				nState = STATE_DATE; // bad sale entry
			}
			break;
		case STATE_LICENSE2:
			sDate = stripHTMLTags(s);
			if (sDate != null) {
				currentSale.setLicense(currentSale.getLicense() + " " + sDate);
				nState = STATE_PROFIT;
			} else {
				nState = STATE_DATE; // bad sale entry
			}
			break;
		case STATE_PARTNER:
			String sPartner = stripHTMLTags(s);
			if (sPartner != null) {
				// The cell text must exactly equal an agency name, and the first match wins.
				for (Agency partner : Configuration.getAgencies()) {
					if (sPartner.equals(partner.getName())) {
						currentSale.setPartnerNr(partner.getNr());
						nState = STATE_PROFIT;
						break;
					}
				}
			}
			if (nState == STATE_PARTNER) {
				nState = STATE_DATE; // unknown partner name
			}
			break;
		case STATE_EXTENDED:
			sDate = ParserUtil.getValue(s, ">", '<');
			if (sDate != null) {
				// Lines without "</div>" keep this state, so the parser waits for the line that
				// closes the block.
				if (s.contains("</div>")) {
					currentSale.setLicense(sDate);
					nState = STATE_PROFIT;
				}
			}
			break;
		case STATE_PROFIT:
			// The text after "$" up to a space is taken as the amount. Lines without it leave the
			// parser waiting in this state.
			sDate = ParserUtil.getValue(s, "$", ' ');
			if (sDate != null) {
				currentSale.setProfit(Float.parseFloat(sDate));
				saleList.add(currentSale);
				currentSale = null;
				nState = STATE_DATE; // look for next sale
			}
		}
	}

	/**
	 * Strips the HTML table elements <td></td> from a string.
	 * 
	 * @param s
	 *            string to convert.
	 * @return stripped string (if found) or null if not possible.
	 */
	private String stripHTMLTags(String s) {
		int n1 = s.indexOf("<td>");
		int n2 = s.indexOf("</td>");
		if (n1 >= 0 && n2 > n1) {
			// For "<td> 12 </td>" this gives "12". The offset of 4 skips past the opening tag.
			return s.substring(n1 + 4, n2).trim();
		}
		return null;
	}

	/**
	 * Set the istockphoto ID assigned to the found sales.
	 * 
	 * @param sID
	 *            istockphoto ID to assign.
	 */
	public void setID(String sID) {
		this.sID = sID;
	}

	/**
	 * Set the parsing mode.
	 * 
	 * @param nMode
	 *            MODE_REGULAR, MODE_PARTNER, MODE_EXTENDED or
	 *            MODE_SUBSCRIPTION.
	 */
	public void setMode(byte nMode) {
		this.nMode = nMode;
	}

	/**
	 * Returns the list of found sales.
	 * 
	 * @return sale list.
	 */
	public List<Sale> getSaleList() {
		return saleList;
	}
}
