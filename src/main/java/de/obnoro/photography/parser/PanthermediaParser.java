/*
 * Turns exported text from an agency into image records or sales, depending on the mode given to
 * init. Mode 3 sends each line to parseState and mode 4 to parseSale, and getHelp picks the
 * matching help text. init must run before parseLine, because the sale list is only created there.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * Parser for Panthermedia.net
 */
public class PanthermediaParser extends AgencyParser
{
	private static final ResourceBundle rb = 
		ResourceBundle.getBundle(PanthermediaParser.class.getName());
	private static final SimpleDateFormat dateFormat = 
		new SimpleDateFormat("dd.MM.yyyy");

	private final Pattern idPattern;
	/**
	 * Previous line seen by parseState, so a line repeated directly after itself adds no second
	 * record.
	 */
	private String sLastLine;

	public PanthermediaParser()
	{
		sLastLine = "";

		bParseIDsPossible = false;
		bParseSalesPossible = false;
		bParseStateSeparated = true;
		idPattern = Pattern.compile("[0-9]+");
	}

	@Override
	public void init(byte nMode)
	{
		super.init(nMode);

		if (nMode == 4)
			saleData = new ArrayList<>();
	}

	@Override
	public void reset()
	{
		super.reset();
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
		// Only lines made up entirely of digits count as image IDs.
		if (!sLine.equals(sLastLine) && idPattern.matcher(sLine).matches())
		{
			ParserImageInfo iii = new ParserImageInfo();
			iii.setID(sLine);
			data.add(iii);
		}

		//doppelte aufeinanderfolgende Zeilen nur einmal auswerten
		sLastLine = sLine;
	}

	private void parseSale(String sLine)
	{
		try
		{
			if (!sLine.startsWith("DATUM"))
			{
				String[] sValues = sLine.split(";");
				// Rows with fewer than five fields, or with an ID of "0", are skipped. For
				// example, "05.03.2014;123;x;Abo;1,25" gives ID 123, a subscription sale and a
				// profit of 1.25.
				if (sValues.length >= 5 && !sValues[1].equals("0"))
				{
					Sale sale = new Sale();
					sale.setAccountNr(account.getNr());

					sale.setDate(dateFormat.parse(sValues[0]));
					sale.setID(sValues[1]);
					sale.setSubscription( sValues[3].equalsIgnoreCase("abo") );
					sale.setProfit( Float.parseFloat(sValues[4].replace(',', '.')) );

					saleData.add(sale);
				}
			}
		} 
		catch (ParseException e)
		{
			// A bad date only reports the error; no sale is added for that row.
			Client.getInstance().showException(e);
		}
	}
}
