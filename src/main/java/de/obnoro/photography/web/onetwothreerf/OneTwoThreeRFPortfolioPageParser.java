/*
 * Reads a portfolio page into image entries with two IDs each, plus the total page count, filling
 * imageList and nPageCount. A state machine waits for the "von" navigation cell, takes the page
 * count from the next line, then checks every later line for similar-images links.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ParserUtil;

public class OneTwoThreeRFPortfolioPageParser extends ImagesPageParser
{
	private static final byte STATE_NAVIGATION_START = 1;
	private static final byte STATE_PAGE = 2;
	private static final byte STATE_ID = 3;

	private byte nState = STATE_NAVIGATION_START;
	private int nRowCount;

	public OneTwoThreeRFPortfolioPageParser(Account account)
	{
		super(account);
	}

	@Override
	public void reset()
	{
		super.reset();
		nState = STATE_NAVIGATION_START;
	}

	@Override
	public void parseLine(String line)
	{
		switch (nState)
		{
			case STATE_NAVIGATION_START:
				if (line.contains(">von</div>"))
				{
					nRowCount = 0;
					nState = STATE_PAGE;
				}
				break;
			case STATE_PAGE:
				nRowCount++;
				// Only the first line after the marker is used. If it has no >...< value, later
				// lines are counted but ignored, and the parser stays in this state for the rest
				// of the page.
				if (nRowCount == 1)
				{
					String sPageCount = ParserUtil.getValue(line, ">", '<');
					if (sPageCount != null)
					{
						nPageCount = Integer.parseInt(sPageCount);
						nState = STATE_ID;
					}
				}
				break;
			case STATE_ID:
				// sID2 is the text after /similar-images/ up to the next quote; lines without a
				// matching id attribute are skipped.
				String sID2 = getValue(line, "/similar-images/", '"');
				if (sID2 != null)
				{
					String sID1 = getValue(line, "id='", '\'');
					if (sID1 != null)
					{
						AgencyImageParsingInfo info = new AgencyImageParsingInfo();
						info.setID2(sID2);
						// The ID is the trailing digits of the id attribute, so id='img98765'
						// gives 98765.
						int i = sID1.length() - 1;
						while (i >= 0 && Character.isDigit(sID1.charAt(i)))
						{
							i--;
						}
						info.setID(sID1.substring(i + 1));
						imageList.add(info);
					}
				}
		}
	}
}
