/*
 * Reads Pond5 state lines, but only in mode 3. A line starting with "photo " opens a pending
 * record holding the ID, and a later line starting with "Online" marks it accepted and stores it
 * in data. Lines that match neither are skipped. A new "photo " line is ignored while a record is
 * still pending.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;

import java.util.ResourceBundle;

/**
 * Parser for Pond5.com
 */
public class PondFiveParser extends AgencyParser
{
	private static final ResourceBundle rb = 
		ResourceBundle.getBundle(PondFiveParser.class.getName());

	private ParserImageInfo currentParserImageInfo;

	public PondFiveParser()
	{
		bParseStatesPossible = true;
	}

	@Override
	public void init(byte nMode)
	{
		super.init(nMode);
	}

	@Override
	public void reset()
	{
		super.reset();
		
		// Drops any half-read record so that it cannot carry over into the next parse.
		currentParserImageInfo = null;
	}

	@Override
	public String getHelp()
	{
		switch (nMode)
		{
		case 3:
			return rb.getString("helpState.text");
		}

		return null;
	}

	@Override
	public void parseLine(String sLine)
	{
		if (nMode == 3)
			parseState(sLine);
	}

	private void parseState(String sLine)
	{
		if (currentParserImageInfo == null)
		{
			if (sLine.startsWith("photo "))
			{
				currentParserImageInfo = new ParserImageInfo();
				// The ID runs from index 6 to the next space, or to the end of the line; "photo
				// 12345 x" gives substring(6, 11) = "12345".
				int nSpace = sLine.indexOf(' ', 6);
				if (nSpace < 0)
					nSpace = sLine.length();
				currentParserImageInfo.setID(sLine.substring(6, nSpace).trim());
			}
		}
		else if (sLine.startsWith("Online"))
		{
			// Only images shown as online are recorded, all as accepted.
			currentParserImageInfo.setState(ImageAccountState.ACCEPTED);
			data.add(currentParserImageInfo);
			currentParserImageInfo = null;
		}
	}
}
