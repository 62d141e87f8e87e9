/*
 * Reads the image listing pages line by line with a state machine whose steps depend on the
 * current task's mode. Each page first waits for the section's image count, from which nPageCount
 * is derived. It then repeats a cycle for each image. An img line opens an entry with its URL and
 * state. Later lines supply the ID or second ID. A date line, or a remaining-days line for
 * rejected images, completes the entry and adds it to imageList.
 */
package de.obnoro.photography.web.shotshop;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShotshopImagesPageParser extends ImagesPageParser {

	private static final SimpleDateFormat dateFormat =
			new SimpleDateFormat("dd.MM.yyyy");

	private static final byte STATE_PAGE = 0;
	private static final byte STATE_URL = 1;
	private static final byte STATE_ID = 2;
	private static final byte STATE_ID2 = 3;
	private static final byte STATE_DATE = 4;
	// Date of rejected images, given as remaining days
	private static final byte STATE_DATE_REJECTED = 5;

	/**
	 * Midnight of the day it is first needed. reset never clears it, so all remaining-day dates
	 * from one parser share the same today.
	 */
	protected GregorianCalendar calToday;

	private final Pattern datePattern;

	private AgencyImageParsingInfo currentInfo;

	private byte nState = STATE_PAGE;

	/**
	 * Constructor
	 * 
	 * @param account
	 */
	public ShotshopImagesPageParser(Account account) {
		super(account);

		datePattern = Pattern.compile(
				"[0-9]{2}.[0-9]{2}.[0-9]{4}");
	}

	@Override
	public void reset() {
		super.reset();

		// Every page must show its count line again before any image on it is read.
		nState = STATE_PAGE;
	}

	@Override
	public void parseLine(String s) {

		switch (nState) {

		case STATE_PAGE:

			String sCount = null;

			switch (currentTask.getMode()) {

			case 4:

				sCount = getValue(s, "Bilder im Verkauf (", ')');
				break;

			case 2:

				sCount = getValue(s, "Auf Freigabe wartend (", ')');
				break;

			case 8:

				sCount = getValue(s, "Abgelehnte Bilder (<span class=\"count\">", 
						"</span>)");

				break;

			case 1:

				sCount = getValue(s, "Bilder verschlagworten (", ')');
				break;
			}

			if (sCount != null) {

				// Example: 250 images give 250/100 = 2, and since 250 > 200 the result becomes 3
				// pages; exactly 200 images stay at 2.
				int nImageCount = Integer.parseInt(sCount);

				// 100 images per page, rounded up
				nPageCount = nImageCount / 100;
				if (nImageCount > nPageCount * 100)

					nPageCount++;

				nState = STATE_URL;
			}

			break;

		case STATE_URL:

			String sURL = getValue(s, "<img src=\"", '"');
			if (sURL != null) {

				currentInfo = new AgencyImageParsingInfo();
				currentInfo.setURL(sURL);

				String sID = null;

				// Sale and rejected IDs end at '?' and waiting IDs at '/'; meta entries take their
				// ID from the next line instead. A mode not listed here leaves the state at
				// STATE_URL, so the entry is never added.
				switch (currentTask.getMode()) {

				case 4:

					currentInfo.setAccountState(ImageAccountState.ACCEPTED);

					sID = getValue(s, "id/", '?');

					nState = STATE_ID2;
					break;

				case 2:

					currentInfo.setAccountState(ImageAccountState.OPEN);

					sID = getValue(s, "id/", '/');

					nState = STATE_DATE;
					break;

				case 8:

					currentInfo.setAccountState(ImageAccountState.REJECTED);

					sID = getValue(s, "id/", '?');

					nState = STATE_DATE_REJECTED;
					break;

				case 1:

					currentInfo.setAccountState(ImageAccountState.OPEN);

					nState = STATE_ID;
					break;
				}

				if (sID != null)

					currentInfo.setID(sID);
			}

			break;

		case STATE_ID:

			// Takes the ID from the line directly after the image line, whatever that line
			// contains.
			String sID = getValue(s, "delete/", '"');
			currentInfo.setID(sID);

			nState = STATE_DATE;
			break;

		case STATE_ID2:

			String sValue = getValue(s, "<strong>", "</strong>");

			if (sValue != null) {

				// Stored as second ID
				currentInfo.setID2(sValue);

				nState = STATE_DATE;
			}
			break;

		case STATE_DATE:

			Matcher md = datePattern.matcher(s);
			if (md.find()) {

				try {

					// Sale pages show the rated date, so the upload date is worked out backwards
					// by the account's rating duration.
					if (currentTask.getMode() == 4) {

						currentInfo.setRatedDate(
								dateFormat.parse(md.group()));

						currentInfo.setUploadDate(DateTime.calcDate(
								currentInfo.getRatedDate(), -account.getRatingDuration()));

					} else if (currentTask.getMode() == 1 ||
							currentTask.getMode() == 2) {

						currentInfo.setUploadDate(
								dateFormat.parse(md.group()));
					}

				} catch (ParseException e) {
				}
				// The entry is added even when the date fails to parse, just without that date.
				imageList.add(currentInfo);

				nState = STATE_URL;
			}
			break;

		case STATE_DATE_REJECTED:

			String sDays = getValue(s, " in ", " Tag");

			// rated date is 14 days before the end of the remaining days
			if (sDays != null) {

				if (calToday == null) {

					calToday = new GregorianCalendar();
					DateTime.setBeginOfDay(calToday);
				}

				// Example: 10 remaining days give 10 - 14 = -4, so the rated date is four days
				// before today, and the upload date is one rating duration earlier still.
				currentInfo.setRatedDate(
						DateTime.calcDate(calToday.getTime(),
								Integer.parseInt(sDays) - 14));

				currentInfo.setUploadDate(
						DateTime.calcDate(currentInfo.getRatedDate(), 
								-account.getRatingDuration()));

				imageList.add(currentInfo);

				nState = STATE_URL;
			}
			break;
		}
	}
}
