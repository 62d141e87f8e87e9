/*
 * Reads CanStockPhoto approval mails into image state records; pasted page text is not parsed.
 * isMailRelevant remembers the mail date and accepts only mails for e-mail-sourced accounts whose
 * sender and subject match. parseMailLine then follows the Approved and Rejected headings and
 * turns each "File ID:" line into a record dated with the mail.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;

import java.util.ArrayList;
import java.util.Date;

public class CanStockPhotoParser extends AgencyParser
{
	private Date dtDate;

	/**
	 * Konstruktor
	 */
	public CanStockPhotoParser()
	{
		bParseIDsPossible = false;
		bParseStateSeparated = false;
		bParseSalesPossible = false;
		bParseEmailStatesPossible = true;
	}

	public void init(byte nMode)
	{
		super.init(nMode);
		// saleData exists only in sale mode.
		if (nMode == MODE_PARSE_SALE)
		{
			saleData = new ArrayList<>();
		}
	}
	
	public void reset()
	{
		super.reset();
	}

	/**
	 * CanStockPhoto versendet die Information per E-Mail
	 * @see AgencyParser#parseLine(String)
	 */
	public void parseLine(String sLine)
	{
		
	}

	@Override
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
	{
		// Stored before the checks, so records made by parseMailLine carry this mail's date.
		this.dtDate = dtDate;
		if (account.getImagesSource() == 'E'
			&& sFrom.toLowerCase().indexOf("canstockphoto") >= 0
			&& sSubject.startsWith("Approved/Rejected files"))
		{
			return true;
		}
		return false;
	}

	@Override
	public void parseMailLine(String sLine)
	{
		if (sLine.startsWith("Approved"))
		{
			nSubMode = SUB_MODE_MAIL_IMAGE_ACCEPTED;
		}
		else if (sLine.startsWith("Rejected"))
		{
			nSubMode = SUB_MODE_MAIL_IMAGE_REJECTED;
		}
		// Not part of the chain above, so a heading and an ID on the same line both count. An ID
		// seen before any Approved heading is recorded as rejected. For example, "File ID: 12345"
		// gives "12345" after the eight label characters are skipped.
		if (sLine.startsWith("File ID:"))
		{
			ParserImageInfo aii = new ParserImageInfo();
			aii.setID(sLine.substring(8).trim());
			aii.setState(nSubMode == SUB_MODE_MAIL_IMAGE_ACCEPTED ? ImageAccountState.ACCEPTED : ImageAccountState.REJECTED);
			aii.setDate(dtDate);
			data.add(aii);
		}
	}

}
