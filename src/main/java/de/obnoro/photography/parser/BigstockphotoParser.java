/*
 * Extracts per-image acceptance states from Bigstockphoto "Upload Status" emails. isMailRelevant
 * accepts matching mails, keeps the mail date and switches to the state sub-mode. parseMailLine is
 * then fed each mail line and reads only the plain-text part. Section headings set the state, and
 * each image-ID line adds an ID, state and date record to data.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;

import java.util.Date;
import java.util.regex.Pattern;

public class BigstockphotoParser extends AgencyParser
{
	private Date dtDate;
	private Pattern idPattern;
	private boolean bParsingMail = false;
	
	/**
	 * Konstruktor
	 */
	public BigstockphotoParser()
	{
		bParseEmailStatesPossible = true;
		bParseStatesPossible = false;
	}

	public void init(byte nMode)
	{
		super.init(nMode);
		if (nMode == MODE_PARSE_EMAIL)
		{
			// Matches any line containing a run of five or more digits; it is compiled only in
			// email mode, so parseMailLine needs init(MODE_PARSE_EMAIL) first.
			idPattern = Pattern.compile(".*[0-9]{5,}.*");
		}
	}

	public void reset()
	{
		super.reset();
	}

	/**
	 * Bigstockphoto versendet die Information per E-Mail
	 * @see AgencyParser#parseLine(String)
	 */
	public void parseLine(String sLine)
	{
		
	}

	@Override
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
	{
		this.dtDate = dtDate;
		if (account.getImagesSource() == 'E'
			&& sFrom.toLowerCase().indexOf("bigstockphoto") >= 0
			&& sSubject.indexOf("Upload Status") >= 0)
		{
			nSubMode = SUB_MODE_STATE;
			return true;
		}
		return false;
	}

	@Override
	public void parseMailLine(String sLine)
	{
		// Parsing starts at the text/plain part and stops at the text/html part, so the HTML copy
		// adds no duplicates.
		if (!bParsingMail && sLine.startsWith("Content-Type: text/plain"))
		{
			bParsingMail = true;
		}
		else if (bParsingMail && sLine.startsWith("Content-Type: text/html"))
		{
			bParsingMail = false;
		}
		if (bParsingMail)
		{
			switch (nSubMode)
			{
				case SUB_MODE_STATE:
				case SUB_MODE_MAIL_IMAGE_ACCEPTED:
				case SUB_MODE_MAIL_IMAGE_REJECTED:
				case SUB_MODE_MAIL_IMAGE_MODIFICATION:
					if (sLine.indexOf("Approved Photos") >= 0)
					{
						nSubMode = SUB_MODE_MAIL_IMAGE_ACCEPTED;
					}
					else 
						if (sLine.indexOf("Not Accepted Photos") >= 0)
					{
						nSubMode = SUB_MODE_MAIL_IMAGE_REJECTED;
					}
					else if (sLine.indexOf("Need Modifications") >= 0)
					{
						nSubMode = SUB_MODE_MAIL_IMAGE_MODIFICATION;
					}
					else 
						if (idPattern.matcher(sLine).matches() && nSubMode != SUB_MODE_MAIL_IMAGE_MODIFICATION)
					{
						int nFirstSp = sLine.indexOf(' ');
						if (nFirstSp > 0)
						{
							ParserImageInfo aii = new ParserImageInfo();
							// The ID is the text before the first space, so "12345 Sunset" gives
							// "12345".
							aii.setID(sLine.substring(0, nFirstSp));
							aii.setState(nSubMode == SUB_MODE_MAIL_IMAGE_ACCEPTED ? ImageAccountState.ACCEPTED : ImageAccountState.REJECTED);
							aii.setDate(dtDate);
							data.add(aii);
						}
					}
					break;
			}
		}
	}

}
