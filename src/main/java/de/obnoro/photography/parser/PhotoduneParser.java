/*
 * Reads image acceptances from mails rather than pasted text, since parseLine ignores every line.
 * isMailRelevant checks the sender, account source and subject, keeps the mail date and sets
 * nSubMode 10. parseMailLine then scans the body for the first item URL.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for Photodune.net
 */
public class PhotoduneParser extends AgencyParser
{
	private Date dtDate;

	private final Pattern urlPattern;

	/**
	 * Set once a URL has yielded an ID, so later body lines of the same mail add nothing; it is
	 * cleared for each relevant mail.
	 */
	private boolean bURLFound;

	public PhotoduneParser()
	{
		bParseIDsPossible = false;

		bParseStateSeparated = false;
		bParseEmailSalesPossible = false;
		bParseEmailStatesPossible = true;

		urlPattern = Pattern.compile("http://.+/item/.+/[0-9]+");
	}

	@Override
	public void reset()
	{
		super.reset();
	}

	@Override
	public void parseLine(String line)
	{
	}

	@Override
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
	{
		this.dtDate = dtDate;

		if (sFrom.toLowerCase().contains("envato.com") &&
			account.getImagesSource() == 'E')
		{
			sSubject = sSubject.toLowerCase();
			if (sSubject.contains("item") && sSubject.contains("approved"))
			{
				nSubMode = 10;

				bURLFound = false;

				return true;
			}
		}

		return false;
	}

	@Override
	public void parseMailLine(String sLine)
	{
		if (!bURLFound)
		{
			switch (nSubMode)
			{
			case 10:
				Matcher m = urlPattern.matcher(sLine);
				if (m.find())
				{
					final String sURL = m.group();

					// The ID is the last path segment, so ".../item/name/123" gives "123".
					String sID = sURL.substring(sURL.lastIndexOf('/') + 1);

					ParserImageInfo iii = new ParserImageInfo();
					iii.setID(sID);
					iii.setState(ImageAccountState.ACCEPTED);
					iii.setDate(dtDate);
					data.add(iii);

					bURLFound = true;
				}
				break;
			}
		}
	}
}
