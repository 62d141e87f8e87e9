/*
 * Parses one day's download list into Sale objects dated by setDate, which must be called before
 * parsing. A line with an #id starts each image. Each coloured row block collects the texts of its
 * left-class divs into valueList. At the block's closing div, a block with exactly six values
 * becomes a Sale. An img line ends the rows for the current ID, and the search for the next ID
 * resumes.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.SalesPageParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneTwoThreeRFSalesDayPageParser extends SalesPageParser
{
	private static final byte STATE_ID = 1;
	private static final byte STATE_SALE_BEGIN = 2;
	private static final byte STATE_VALUE_BEGIN = 3;
	private static final byte STATE_VALUE = 4;
	private static final byte STATE_VALUE_END = 5;
	
	private final Pattern idPattern;
	
	private byte nState = STATE_ID;

	private String sCurrentID;
	/**
	 * Values of the current row in page order, cleared at each row start and in reset.
	 */
	private final List<String> valueList = new ArrayList<String>(10);
	private int nYear, nMonth, nDay;

	public OneTwoThreeRFSalesDayPageParser(Account account)
	{
		super(account);
		idPattern = Pattern.compile(">#[0-9]+<");
	}

	@Override
	public void reset()
	{
		super.reset();
		nState = STATE_ID;
		sCurrentID = null;
		valueList.clear();
	}

	@Override
	public void parseLine(String line)
	{
		String s;
		switch (nState)
		{
		case STATE_ID:
			Matcher matcher = idPattern.matcher(line);
			if (matcher.find())
			{
				s = matcher.group();
				// A match such as >#1234< loses its first two and last character, giving 1234.
				sCurrentID = s.substring(2, s.length() - 1);
				nState = STATE_SALE_BEGIN;
			}
			break;
		case STATE_SALE_BEGIN:
			if (line.contains("<div style=\"background-color:"))
			{
				nState = STATE_VALUE_BEGIN;
				valueList.clear();
			}
			else if (line.contains("<img"))
				nState = STATE_ID;
			break;
		case STATE_VALUE_BEGIN:
			if (line.contains("<div") && line.contains("class=\"left\""))
				nState = STATE_VALUE;
			else if (line.contains("</div"))
			{
				// Only rows with exactly six values become a sale; any other count is dropped
				// silently. Value 0 is the description, where "abo" marks a subscription, value 1
				// is the license, value 3 the sales tax and value 4 the profit.
				if (valueList.size() == 6)
				{
					Sale sale = new Sale();
					sale.setAccountNr(account.getNr());
					sale.setID(sCurrentID);
					sale.setDate(DateTime.getDate(nYear, nMonth, nDay));
					String sDescription = valueList.get(0);
					sale.setSubscription(sDescription.toLowerCase().contains("abo"));
					if (!sale.isSubscription())
						sale.setLicense(valueList.get(1));
					sale.setProfit(getValue(valueList.get(4)));
					sale.setSalesTax(getValue(valueList.get(3)));

					saleList.add(sale);
				}
				nState = STATE_SALE_BEGIN;
			}
			break;
		case STATE_VALUE:
			// The line right after a left-class div opening is taken, trimmed, as the value.
			valueList.add(line.trim());
			nState = STATE_VALUE_END;
			break;
		case STATE_VALUE_END:
			if (line.contains("</div"))
				nState = STATE_VALUE_BEGIN;
			break;
		}
	}

	/**
	 * Parses a dollar amount: $1.25 gives 1.25 and -$0.40 gives -0.4. Text with neither prefix
	 * gives 0, and a bad number is shown to the client and also gives 0.
	 */
	private float getValue(String sValue)
	{
		float fValue = 0f;
		try
		{
			if (sValue.startsWith("$"))
			{
				fValue = Float.parseFloat(sValue.substring(1));
			}
			else if (sValue.startsWith("-$"))
			{
				fValue = -(Float.parseFloat(sValue.substring(2)));
			}
		}
		catch (NumberFormatException ex)
		{
			Client.getInstance().showException(ex);
		}
		return fValue;
	}

	/**
	 * Date stamped on every sale parsed afterwards; reset leaves it unchanged.
	 */
	public void setDate(int nYear, int nMonth, int nDay)
	{
		this.nYear = nYear;
		this.nMonth = nMonth;
		this.nDay = nDay;
	}
}
