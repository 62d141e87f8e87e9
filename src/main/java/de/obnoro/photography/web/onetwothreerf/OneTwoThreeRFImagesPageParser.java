/*
 * Parses the image list page line by line with a state machine, adding one AgencyImageParsingInfo
 * per image to imageList and setting nPageCount. After the jumppage marker, the next line with
 * option tags gives the page count. Each image then runs through three steps: state colour, image
 * URL and ID, and upload date. The col-title-item2 line starts each image. Without a jumppage line
 * the parser never leaves its first state and collects nothing. reset returns to the page-count
 * search, so one instance can parse page after page.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneTwoThreeRFImagesPageParser extends ImagesPageParser
{
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");

	private static final byte STATE_PAGE_START = 0;
	private static final byte STATE_PAGE = 1;
	private static final byte STATE_ID_URL = 2;
	private static final byte STATE_UPLOAD_DATE = 3;
	private static final byte STATE_AGENCY_STATE = 4;

	private final Pattern pagePattern;
	private final Pattern datePattern;

	private AgencyImageParsingInfo currentInfo;
	
	private byte nState = STATE_PAGE_START;

	public OneTwoThreeRFImagesPageParser(Account account)
	{
		super(account);
		pagePattern = Pattern.compile(">[0-9]+</option>");
		datePattern = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
	}

	@Override
	public void reset()
	{
		super.reset();
		nState = STATE_PAGE_START;
	}

	@Override
	public void parseLine(String line)
	{
		int i;
		String s;
		switch (nState)
		{
		case STATE_PAGE_START: // search for start of page count
			if (line.contains("jumppage"))
			{
				nState = STATE_PAGE;
			}
			break;
		case STATE_PAGE: // page count
			if (line.contains("<option"))
			{
				// The count starts at 1 and becomes the largest option label on the line; labels 1
				// to 7 give 7.
				nPageCount = 1;
				Matcher matcher = pagePattern.matcher(line);
				while (matcher.find())
				{
					s = matcher.group();
					// A match such as >12</option> is cut from after '>' up to '<', giving 12.
					int nTmpPage = Integer.parseInt(s.substring(1, s.indexOf('<')));
					if (nTmpPage > nPageCount)
						nPageCount = nTmpPage;
				}
				nState = STATE_AGENCY_STATE;
			}
			break;
		case STATE_ID_URL: // ID and URL
			s = getValue(line, "img src=\"", '"');
			if (s != null)
			{
				currentInfo.setURL(s);
				// The ID is the run of digits just before the last dot of the URL:
				// .../photo_4567.jpg gives 4567, and with no digits there the ID is empty.
				int nDot = s.lastIndexOf('.');
				i = nDot - 1;
				while (i >= 0 && Character.isDigit(s.charAt(i)))
					i--;
				currentInfo.setID(s.substring(i + 1, nDot));
				nState = STATE_UPLOAD_DATE;
			}
			break;
		case STATE_UPLOAD_DATE: // upload date
			Matcher matcher = datePattern.matcher(line);
			if (matcher.find())
			{
				try
				{
					// The image is added only once a date line is found; a ParseException drops it
					// but the state still moves on to the next image.
					currentInfo.setUploadDate(dateTimeFormat.parse(matcher.group()));
					if (currentInfo.getAccountState() == ImageAccountState.ACCEPTED ||
							currentInfo.getAccountState() == ImageAccountState.REJECTED)
					{
						// Only accepted or rejected images get a rated date, which is the upload
						// date plus the account's rating duration.
						currentInfo.setRatedDate(
								DateTime.calcDate(currentInfo.getUploadDate(), account.getRatingDuration()));
					}
					imageList.add(currentInfo);
				}
				catch (ParseException e)
				{}
				nState = STATE_AGENCY_STATE;
			}
			break;
		case STATE_AGENCY_STATE: // start description
			if (line.contains("col-title-item2"))
			{
				currentInfo = new AgencyImageParsingInfo();
				// The state is read from a colour code on the title line: green means accepted,
				// red means rejected, and anything else means open.
				if (line.contains("#00ff59"))
					currentInfo.setAccountState(ImageAccountState.ACCEPTED);
				else if (line.contains("#fa3232"))
					currentInfo.setAccountState(ImageAccountState.REJECTED);
				else
					currentInfo.setAccountState(ImageAccountState.OPEN);
				nState = STATE_ID_URL;
			}
			break;
		}
	}
}
