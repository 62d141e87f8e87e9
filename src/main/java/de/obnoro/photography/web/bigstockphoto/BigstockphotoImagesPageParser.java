/*
 * Extracts image records from upload status pages with a line-driven state machine. It first reads
 * the page count, then repeats URL, ID, upload date and status, and each state waits for its own
 * marker line. A finished record joins imageList only when its status maps to a known state. reset
 * puts the machine back into the page-count state.
 */
package de.obnoro.photography.web.bigstockphoto;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BigstockphotoImagesPageParser extends ImagesPageParser {

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMM yyyy");
	private static final SimpleDateFormat dateFormatEN = new SimpleDateFormat("dd. MMM yyyy", Locale.ENGLISH);
	private static final byte STATE_PAGE = 0;
	private static final byte STATE_URL = 1;
	private static final byte STATE_ID = 2;
	private static final byte STATE_DATE = 3;
	private static final byte STATE_STATE = 4;

	private final Pattern datePattern;
	private AgencyImageParsingInfo currentInfo;
	private byte nState = STATE_PAGE;

	public BigstockphotoImagesPageParser(Account account) {
		super(account);
		datePattern = Pattern.compile("[0-9]{1,2}\\..+[0-9]{4}");
	}

	@Override
	public void reset() {
		super.reset();
		nState = STATE_PAGE;
	}

	@Override
	public void parseLine(String sLine) {
		switch(nState) {
		case STATE_PAGE:
			// A marker at column zero is ignored because the test is > 0. The page count is the
			// text after "von " up to the next '<'.
			if (sLine.indexOf("bsp-pagination")>0) {
				String sValue = getValue(sLine, "von ", '<');
				nPageCount = Integer.valueOf(sValue);
				nState = STATE_URL;
			}
			break;
		case STATE_URL:
			String sURL = getValue(sLine, "<img src=\"", '"');
			if (sURL!=null) {
				currentInfo = new AgencyImageParsingInfo();
				// A source not starting with "http:" is treated as site-relative and gets the site
				// host prefixed.
				if (sURL.startsWith("http:")) {
					currentInfo.setURL(sURL);
				} else {
					currentInfo.setURL("http://www.bigstockphoto.com"+sURL);
				}
				nState = STATE_ID;
			}
			break;
		case STATE_ID:
			String sValue = getValue(sLine, "<td valign=\"top\">", '<');
			if (sValue!=null) {
				currentInfo.setID(sValue);
				nState = STATE_DATE;
			}
			break;
		case STATE_DATE:
			Matcher matcher = datePattern.matcher(sLine);
			// Lines without a day, dot and four-digit-year match leave the state unchanged. A
			// match is parsed first with the default locale's month names, then with English ones.
			// If both fail, the half-built record is dropped by returning to STATE_URL.
			if (matcher.find()) {
				Date dtDate = parseDate(matcher.group(), dateFormat);
				if (dtDate==null) {
					dtDate = parseDate(matcher.group(), dateFormatEN);
				}
				if (dtDate!=null) {
					currentInfo.setUploadDate(dtDate);
					nState = STATE_STATE;
				} else {
					nState = STATE_URL;
				}
			}
			break;
		case STATE_STATE:
			if (sLine.contains("Approved")) {
				currentInfo.setAccountState(ImageAccountState.ACCEPTED);
			} else if (sLine.contains("Declined")) {
				currentInfo.setAccountState(ImageAccountState.REJECTED);
			} else if (sLine.contains("Pending Edit")) {
				currentInfo.setAccountState(ImageAccountState.OPEN);
			} else if (sLine.contains("Awaiting Approval")) {
				currentInfo.setAccountState(ImageAccountState.OPEN);
			}
			// Only one line is examined in this state. If it names none of the four statuses, the
			// record stays DEFAULT and is discarded. Accepted and rejected images get a rated date
			// equal to the upload date plus the account's rating duration.
			if (currentInfo.getAccountState()!=ImageAccountState.DEFAULT) {
				imageList.add(currentInfo);
				if (currentInfo.getAccountState() == ImageAccountState.ACCEPTED
						|| currentInfo.getAccountState() == ImageAccountState.REJECTED) {
					currentInfo.setRatedDate(DateTime.calcDate(currentInfo.getUploadDate(), account.getRatingDuration()));
				}
			}
			nState = STATE_URL;
			break;
		}
	}
	/**
	 * Returns null instead of throwing, so the caller can fall back to the next format.
	 */
	private Date parseDate(String sDate, SimpleDateFormat format) {
		Date dtDate = null;
		try {
			dtDate = format.parse(sDate);
		} catch (ParseException e) {
		}
		return dtDate;
	}
}
