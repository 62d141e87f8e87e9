/*
 * Parses the contributor list pages line by line as a state machine. It first looks for the
 * pagination block or the image table, then records the highest page= number until the list
 * closes. After that it alternates between an image line and the date line that follows it. Each
 * pair yields one AgencyImageParsingInfo whose URL, ID, account state and dates come from the
 * current task's mode.
 */
package de.obnoro.photography.web.veer;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VeerImagesPageParser extends ImagesPageParser {

	/**
	 * Matched text is parsed as year-month-day, for example 2014-06-30.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final byte STATE_PAGE_SEARCH = 0;
	private static final byte STATE_PAGE = 1;
	private static final byte STATE_ID_URL = 2;
	private static final byte STATE_DATE = 3;

	private final Pattern pagePattern;
	private final Pattern datePattern;
	private AgencyImageParsingInfo currentInfo;
	private byte nState = STATE_PAGE_SEARCH;

	public VeerImagesPageParser(Account account) {
		super(account);
		pagePattern = Pattern.compile("page=[0-9]+");
		// Any single character may separate month and day, but parsing with dateFormat only
		// succeeds when that character is '-'.
		datePattern = Pattern.compile("[0-9]{4}-[0-9]{2}.[0-9]{2}");
	}

	@Override
	public void reset() {
		// The state goes back to the search state so that the same parser can be reused across
		// tasks and pages.
		super.reset();
		nState = STATE_PAGE_SEARCH;
	}

	@Override
	public void parseLine(String s) {
		switch (nState) {
		case STATE_PAGE_SEARCH:
			// detect page navigation or the image table
			if (s.indexOf("pagination") > 0) {
				nState = STATE_PAGE;
				nPageCount = 1;
			} else if (s.indexOf("dashtable") > 0) {
				nPageCount = 1;
				nState = STATE_ID_URL;
			}
			break;
		case STATE_PAGE:
			if (s.indexOf("</ul>") < 0) {
				Matcher matcher = pagePattern.matcher(s);
				while (matcher.find()) {
					// substring(5) drops "page=", so "page=7" yields 7, and the largest number
					// found becomes the page count.
					int n = Integer.parseInt(matcher.group().substring(5));
					if (n > nPageCount) {
						nPageCount = n;
					}
				}
			} else {
				nState = STATE_ID_URL;
			}
			break;
		case STATE_ID_URL:
			String sURL = getValue(s, "<img src=\"", '"');
			// Only .jpg image sources start an entry. A relative path such as "/img/123456_x.jpg"
			// loses its leading character and gets the contributor prefix.
			if (sURL != null && sURL.toLowerCase().endsWith(".jpg")) {
				if (!sURL.startsWith("http")) {
					sURL = VeerImagesBrowserJob.CONTRIBUTOR_URL + sURL.substring(1);
				}
				currentInfo = new AgencyImageParsingInfo();
				currentInfo.setURL(sURL);

				// ID
				int n = sURL.lastIndexOf('/');
				StringBuilder sb = new StringBuilder();
				// The ID is the run of digits right after the last slash, giving "123456" in that
				// example, or an empty string if the name does not start with a digit.
				for (int i = n + 1; i < sURL.length() && Character.isDigit(sURL.charAt(i)); i++) {
					sb.append(sURL.charAt(i));
				}
				currentInfo.setID(sb.toString());

				// Image account state
				switch (currentTask.getMode()) {
				case 2:
					currentInfo.setAccountState(ImageAccountState.OPEN);
					break;
				case 4:
					currentInfo.setAccountState(ImageAccountState.ACCEPTED);
					break;
				case 8:
					currentInfo.setAccountState(ImageAccountState.REJECTED);
					break;
				}

				nState = STATE_DATE;
			}
			break;
		case STATE_DATE:
			// Lines are skipped until one holds a date, and the image is added only then, so an
			// image whose date never appears is never added.
			Matcher matcher = datePattern.matcher(s);
			if (matcher.find()) {
				try {
					// For accepted and rejected images the date is the rating date, and the upload
					// date is derived by going back by the account's rating duration. For pending
					// images the date is the upload date. If parsing fails, the image is still
					// added, just without those dates.
					if (currentTask.getMode() == 4
							|| currentTask.getMode() == 8) {
						currentInfo.setRatedDate(dateFormat.parse(matcher.group()));
						currentInfo.setUploadDate(DateTime.calcDate(currentInfo.getRatedDate(), -account.getRatingDuration()));
					} else if (currentTask.getMode() == 2) {
						currentInfo.setUploadDate(dateFormat.parse(matcher.group()));
					}
				} catch (ParseException e) {
					// Fehler bei Datumsformatierung, Ignorieren
				}
				imageList.add(currentInfo);
				nState = STATE_ID_URL;
			}
			break;
		}
	}

}
