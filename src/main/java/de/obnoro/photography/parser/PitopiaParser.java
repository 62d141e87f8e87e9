/*
 * Parses image states and sales from pasted text, and image states from mail subjects. The mode
 * given to init chooses state or sale parsing for parseLine and getHelp. Mode 4 also creates the
 * sale list and line pattern, so init must come first. State lines count as accepted until the
 * rejected-images notice appears.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class PitopiaParser extends AgencyParser
{
	private static final ResourceBundle rb = 
		ResourceBundle.getBundle(PitopiaParser.class.getName());
	private static final SimpleDateFormat dateFormat = 
		new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Applies to every later state line once the rejected-images notice is seen; reset sets it
	 * back to true.
	 */
	private boolean bAccepted;

	private Pattern salePosPattern;

	public PitopiaParser()
	{
		bAccepted = true;

		bParseIDsPossible = false;
		bParseStateSeparated = false;
		bParseSalesPossible = false;

		bParseEmailStatesPossible = true;
	}

	@Override
	public void init(byte nMode)
	{
		super.init(nMode);

		if (nMode == 4)
		{
			saleData = new ArrayList<>();
			salePosPattern = Pattern.compile("[0-9]+.+[0-9]+.[0-9]+.[0-9]+.*");
		}
	}

	@Override
	public void reset()
	{
		super.reset();

		bAccepted = true;
	}

	@Override
	public String getHelp()
	{
		switch (nMode)
		{
		case 3:
			return rb.getString("helpState.text");
		case 4:
			return rb.getString("helpSale.text");
		}

		return null;
	}

	@Override
	public void parseLine(String sLine)
	{
		if (nMode == 3)
			parseState(sLine);
		else if (nMode == 4)
			parseSale(sLine);
	}

	private void parseState(String sLine)
	{
		if (sLine.indexOf("Abgelehnte Bilder werden automatisch") >= 0)
			bAccepted = false;

		if (sLine.startsWith("Bild-Nr."))
		{
			int nSpace = sLine.indexOf(' ');
			if (nSpace > 0)
			{
				ParserImageInfo iii = new ParserImageInfo();
				iii.setID(sLine.substring(nSpace + 1).trim());
				iii.setState(bAccepted ? ImageAccountState.ACCEPTED : ImageAccountState.REJECTED);

				data.add(iii);
			}
		}
	}

	private void parseSale(String sLine)
	{
		//Zeile muss mindestens mit Zahl beginnen
		if (salePosPattern.matcher(sLine).matches())
		{
			StringTokenizer st = new StringTokenizer(sLine);

			Sale sale = new Sale();
			sale.setAccountNr(account.getNr());

			// Skips the first token; the second token is the date and the third is the image ID.
			st.nextElement();
			try
			{
			sale.setDate(dateFormat.parse(st.nextToken()));
			}
			catch (ParseException e)
			{
				// On a bad date the error is shown, and the sale is still added without a date.
				Client.getInstance().showException(e);
			}
			sale.setID(st.nextToken().trim());

			// The license is the text inside the first pair of parentheses, and the profit is the
			// first token after ')'. Without parentheses the sale gets neither.
			int nIndex = sLine.indexOf('(');
			if (nIndex > 0)
			{
				int nIndex2 = sLine.indexOf(')', nIndex);
				if (nIndex2 > nIndex)
				{
					sale.setLicense(sLine.substring(nIndex + 1, nIndex2));

					st = new StringTokenizer(sLine.substring(nIndex2 + 1));
					// The profit is halved, so "5,00" gives 2.5. For a halved value of 3.456, the
					// next step computes 345.6 - 0.5 = 345.1, which rounds to 345, giving 3.45.
					float profit = Float.parseFloat(st.nextToken().replace(',', '.')) / 2.0f;
					//auf 2 Stellen hinter dem Komma runden, ausreichend genau
					sale.setProfit(Math.round(profit * 100.0f - 0.5f) / 100.0f);
				}
			}

			saleData.add(sale);
		}
	}

	@Override
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
	{
		if (sFrom.toLowerCase().indexOf("pitopia") >= 0 &&
		    account.getImagesSource() == 'E')
		{
			if (sSubject.indexOf("Ihr Bild ist jetzt online") >= 0)
			{
				addImageInfo(dtDate, sSubject, ImageAccountState.ACCEPTED);
			}
			else if (sSubject.indexOf("Ihr Bild wurde abgelehnt") >= 0)
			{
				addImageInfo(dtDate, sSubject, ImageAccountState.REJECTED);
			}
		}

		// Always returns false; records come from the subject alone.
		return false;
	}

	private void addImageInfo(Date dtDate, String sSubject, ImageAccountState state)
	{
		int nIndex = sSubject.indexOf("Bildnr.");
		if (nIndex > 0)
		{
			ParserImageInfo iii = new ParserImageInfo();
			// Skips "Bildnr." and the character after it, so "... Bildnr. 4711" yields "4711".
			iii.setID(sSubject.substring(nIndex + 8));

			iii.setState(state);
			iii.setDate(dtDate);

			data.add(iii);
		}
	}
}
