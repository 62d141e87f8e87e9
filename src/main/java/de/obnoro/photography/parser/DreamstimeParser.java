/*
 * Parses Dreamstime data from pasted page text in state or sale mode, and from selection mails.
 * init picks the mode and compiles only the pattern that mode needs. parseLine dispatches to
 * parseState or parseSale, which keep line-to-line state in bParseRejected, sPreviousLine and
 * currentSale. On the mail path, isMailRelevant sets the accepted or rejected sub-mode from the
 * subject, and parseMailLine takes at most one ID per line. Help texts come from a resource bundle
 * named after the class.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.ParserUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DreamstimeParser extends AgencyParser
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(DreamstimeParser.class.getName());
	/**
	 * Sale dates put the month before the day.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	
	private boolean bParseRejected = false;
	private String sPreviousLine = null;
	private Date dtDate;
	private Pattern idPattern;
	private Pattern saleIDPattern;
	
	private Sale currentSale;
	
	/**
	 * Konstruktor
	 */
	public DreamstimeParser()
	{
		bParseIDsPossible = false;
		bParseSalesPossible = true;		
		bParseStateSeparated = false;
		bParseEmailStatesPossible = true;
	}

	public void init(byte nMode)
	{
		super.init(nMode);
		if (nMode == MODE_PARSE_EMAIL)
		{
			// Matches text like "-image123?"; parseMailLine cuts the six characters of "-image"
			// and the trailing '?' to get "123".
			idPattern = Pattern.compile("-image[0-9]+\\?");
		}
		else if (nMode == MODE_PARSE_SALE)
		{
			saleData = new ArrayList<Sale>();
			// Only a line whose imageid has at least five digits starts a sale.
			saleIDPattern = Pattern.compile(".*imageid=[0-9]{5,}.*");
		}
	}
	
	public void reset()
	{
		super.reset();
		bParseRejected = false;
		sPreviousLine = null;
		dtDate = null;
		currentSale = null;
	}
	
	@Override
	public String getHelp()
	{
		// Only state and sale modes have help text; any other mode returns null.
		switch (nMode)
		{
			case MODE_PARSE_STATE:
				return rb.getString("helpState.text");
			case MODE_PARSE_SALE:
				return rb.getString("helpSale.text");
		}
		return null;
	};
	
	public void parseLine(String sLine)
	{
		if (nMode == MODE_PARSE_STATE)
		{
			parseState(sLine);
		}
		else if (nMode == MODE_PARSE_SALE)
		{
			parseSale(sLine);
		}
	}

	private void parseState(String sLine)
	{
		// Uses > 0, so the phrase at the very start of a line does not count; accepted lines are
		// read at once.
		if (sLine.indexOf("This is a level") > 0)
		{
			parseStateID(sLine, ImageAccountState.ACCEPTED);
		}
		else
		{
			/* Abgelehnte Bilder erst nach der Zeile "Thumbnail" auswerten;
			 * die ID steht in der ersten gemerkten Zeile vor "Resubmit"
			 */
			if (!bParseRejected)
			{
				if (sLine.startsWith("Thumbnail"))
				{
					bParseRejected = true;
				}
			}
			else if (sLine.indexOf("Resubmit") > 0)
			{
				// The ID comes from the first line kept since the last Resubmit, or since the
				// Thumbnail line, falling back to the Resubmit line itself. Clearing the kept line
				// lets the next rejected image start fresh.
				parseStateID(sPreviousLine != null ? sPreviousLine : sLine, ImageAccountState.REJECTED);
				sPreviousLine = null;
			}
			else
			{
				// Only the first line is kept; further lines before Resubmit are ignored.
				if (sPreviousLine == null)
				{
					sPreviousLine = sLine; 
				}
			}
		}
	}

	private void parseStateID(String sLine, ImageAccountState state)
	{
		// The ID is the text between the first tab and the next space, so "x\t12345 title" gives
		// "12345"; a tab at position 0 is not accepted.
		int n1 = sLine.indexOf('\t');
		int n2 = sLine.indexOf(' ', n1 + 1);
		if (n1 > 0 && n2 > 0)
		{
			ParserImageInfo aii = new ParserImageInfo();
			aii.setID(sLine.substring(n1 + 1, n2));
			aii.setState(state);
			data.add(aii);
		}
	}

	private void parseSale(String sLine)
	{
		// A sale starts at an imageid line, the following lines fill its fields, and the
		// resolution line closes it; while no sale is open, all other lines are ignored.
		if (currentSale == null)
		{
			if (saleIDPattern.matcher(sLine).matches())
			{
				currentSale = new Sale();
				currentSale.setAccountNr(account.getNr());
				int n1 = sLine.indexOf("imageid");
				int n2 = sLine.indexOf('"', n1);
				// n1 + 8 skips "imageid=", so ...imageid=12345" gives "12345".
				currentSale.setID(sLine.substring(n1 + 8, n2));
			}
		}
		else if (sLine.indexOf("download date") > 0)
		{
			int n1 = sLine.indexOf('>');
			int n2 = sLine.indexOf('<', n1);
			try
			{
				currentSale.setDate(dateFormat.parse(sLine.substring(n1 + 1, n2)));
			}
			catch (ParseException e)
			{
				Client.getInstance().showException(e);
			}
		}
		else if (sLine.indexOf("price") > 0)
		{
			// Marked as a subscription sale when the price line mentions subscription.
			currentSale.setSubscription(sLine.indexOf("subscription") > 0);
		}
		else if (sLine.indexOf("earnings") > 0)
		{
			int n1 = sLine.indexOf('>');
			int n2 = sLine.indexOf('<', n1);
			// n1 + 2 skips the '>' and the character after it; a value that is not a number throws
			// NumberFormatException to the caller.
			currentSale.setProfit(Float.parseFloat(sLine.substring(n1 + 2, n2)));
		}
		else if (sLine.indexOf("resolution") > 0)
		{
			int n1 = sLine.indexOf('>');
			int n2 = sLine.indexOf('<', n1);
			// The resolution line is the last field, so only here is the sale stored and closed; a
			// sale whose resolution line never arrives is not stored.
			currentSale.setLicense(sLine.substring(n1 + 1, n2));
			saleData.add(currentSale);
			currentSale = null;
		}
	}

	@Override
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
	{
		this.dtDate = dtDate;
		// Only e-mail-sourced accounts are checked; any other subject leaves the mail unread.
		if (sFrom.toLowerCase().contains("dreamstime") 
			&& account.getImagesSource() == 'E')
		{
			if (sSubject.startsWith("Selected image"))
			{
				nSubMode = SUB_MODE_MAIL_IMAGE_ACCEPTED;
				return true;
			}
			if (sSubject.startsWith("Images not selected") || sSubject.startsWith("Image not selected"))
			{
				nSubMode = SUB_MODE_MAIL_IMAGE_REJECTED;
				return true;
			}
		}
		return false;
	}

	@Override
	public void parseMailLine(String sLine)
	{
		switch (nSubMode)
		{
			case SUB_MODE_MAIL_IMAGE_ACCEPTED:
				String sID = null;
				// The ID is the text between '>' and '<' after "ID:"; otherwise it is taken from a
				// background image URL.
				int nID = sLine.indexOf("ID:");
				if (nID > 0)
				{
					sID = ParserUtil.getValue(sLine, ">", "<", nID);
				}
				else
				{
					nID = sLine.indexOf("background-image:");
					if (nID > 0)
					{
						Matcher idMatcher = idPattern.matcher(sLine);
						if (idMatcher.find())
						{
							sID = idMatcher.group();
							sID = sID.substring(6, sID.length() - 1);
						}
					}
				}
				if (sID != null)
				{
					ParserImageInfo aii = new ParserImageInfo();
					aii.setID(sID);
					aii.setState(ImageAccountState.ACCEPTED);
					aii.setDate(dtDate);
					data.add(aii);
				}
				break;
			case SUB_MODE_MAIL_IMAGE_REJECTED:
				// The ID is the text of a centered cell up to the next '<'.
				sID = ParserUtil.getValue(sLine, "<td align=\"center\">", '<');
				if (sID != null)
				{
					ParserImageInfo aii = new ParserImageInfo();
					aii.setID(sID);
					aii.setState(ImageAccountState.REJECTED);
					aii.setDate(dtDate);
					data.add(aii);
				}
				break;
		}
	}

}
