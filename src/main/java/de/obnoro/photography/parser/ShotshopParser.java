/*
 * Parses image states and sales from pasted text, selected by the mode given to init. init also
 * compiles the pattern that mode needs, so it must come before parseLine. State parsing is a small
 * state machine: nothing counts until the "neueste zuerst" line. After that, an ID line opens a
 * record, and the next "Aktiv:" line dates it and adds it to data.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * Parser for Shotshop.com
 */
public class ShotshopParser extends AgencyParser
{
	private static final ResourceBundle rb = 
		ResourceBundle.getBundle(ShotshopParser.class.getName());
	private static final SimpleDateFormat dateFormat = 
		new SimpleDateFormat("dd.MM.yyyy");

	private Pattern idPattern;

	/**
	 * Record opened by an ID line and waiting for its "Aktiv:" line; null while looking for the
	 * next ID.
	 */
	private ParserImageInfo currentParserImageInfo;
	private boolean bParseStates;

	private Pattern datePattern;

	public ShotshopParser()
	{
		bParseStatesPossible = true;
		bParseSalesPossible = true;
	}

	@Override
	public void init(byte nMode)
	{
		super.init(nMode);

		if (nMode == 3)
			idPattern = Pattern.compile("\\w+-\\w+");
		else if (nMode == 4)
		{
			saleData = new ArrayList<>();
			datePattern = Pattern.compile(".*[0-9]{2}.[0-9]{2}.[0-9]{4}.*");
		}
	}

	@Override
	public void reset()
	{
		super.reset();

		bParseStates = false;
		currentParserImageInfo = null;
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
		if (!bParseStates)
		{
			if (sLine.startsWith("neueste zuerst"))
				bParseStates = true;
		}
		else if (currentParserImageInfo == null)
		{
			//ShotShop-52912
			if (idPattern.matcher(sLine).matches())
			{
				currentParserImageInfo = new ParserImageInfo();
				currentParserImageInfo.setID(sLine);
				currentParserImageInfo.setState(ImageAccountState.ACCEPTED);
			}
		}
		else if (sLine.startsWith("Aktiv:"))
		{
			try
			{
			// Skips the six characters of "Aktiv:". If the date fails to parse, the record is
			// still added, undated.
			currentParserImageInfo.setDate(dateFormat.parse(sLine.substring(6).trim()));
			}
			catch (ParseException e)
			{
				Client.getInstance().showException(e);
			}

			data.add(currentParserImageInfo);
			currentParserImageInfo = null;
		}
	}

	private void parseSale(String sLine)
	{
		// Only lines containing a dd.MM.yyyy-like date are considered.
		if (datePattern.matcher(sLine).matches())
		{
			try
			{
			// Lines that split into other than six items, such as those listing several licenses,
			// are skipped. Of the six items, item 0 is the ID, item 1 the license, item 3 the date
			// and item 4 the profit.
			String[] items = sLine.split(" ");

			//manchmal 10x BX, 30x M
			if (items.length == 6)
			{
				Sale sale = new Sale();
				sale.setAccountNr(account.getNr());
				sale.setID(items[0].trim());

				// A trailing comma is cut from the license, so "M," becomes "M".
				String sLic = items[1].trim();
				if (sLic.endsWith(","))
					sLic = sLic.substring(0, sLic.length() - 1);
				sale.setLicense(sLic);

				sale.setDate(dateFormat.parse(items[3].trim()));
				sale.setProfit(Float.parseFloat(items[4].trim().replace(',', '.')));

				saleData.add(sale);
			}
			}
			catch (ParseException e)
			{
				Client.getInstance().showException(e);
			}
		}
	}
}
