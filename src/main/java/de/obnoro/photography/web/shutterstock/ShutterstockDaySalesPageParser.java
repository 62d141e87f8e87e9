/*
 * Turns one day's sales report into Sale records with three cycling states. A line with an image
 * ID starts a sale, and a later line gives the total US$ earnings. A later count line then spreads
 * that total over that many sales added to saleList. Date, license and subscription must be set
 * through the setters before parsing, since they are copied into each new sale.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.ParserUtil;
import de.obnoro.photography.web.SalesPageParser;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShutterstockDaySalesPageParser extends SalesPageParser
{
	private static final byte STATE_ID = 1;
	private static final byte STATE_PROFIT = 2;
	private static final byte STATE_COUNT = 3;

	private final Pattern idPattern;
	private final Pattern countPattern;
	private final Pattern profitPattern;
	private Sale currentSale;
	private float fTotalProfit;
	private Date dtDate;
	private String sLicense;
	private boolean bSubscription;
	private byte nState = STATE_ID;

	public ShutterstockDaySalesPageParser(Account account)
	{
		super(account);
		idPattern = Pattern.compile("www.shutterstock.com/image/[0-9]+\"");
		countPattern = Pattern.compile(">[0-9]+<");
		profitPattern = Pattern.compile(">[0-9\\,]+..US\\$<");
	}

	@Override
	public void reset()
	{
		super.reset();
		nState = STATE_ID;
		// reset also sets the inherited page count to 1, which this parser never raises.
		nPageCount = 1;
	}
	
	@Override
	public void parseLine(String s)
	{
		switch (nState)
		{
			case STATE_ID:
			{
				//<td align=left><a href="/creative-stock-photo-abcdef?cr=sl1&src=Sales-Report&crpt=sl1&plr=0">
				//http://www.shutterstock.com/contributors/legacy/imageview-new.mhtml?id=151256160
				String sID = getValue(s, "?id=", '"');
				// The legacy ?id= link is tried first; failing that, the ID is the digits of an
				// image/<digits>" link, cut between the last slash and the closing quote.
				if (sID == null)
				{
					//www.shutterstock.com/image/213070207"
					Matcher matcher = idPattern.matcher(s);
					if (matcher.find())
					{
						System.out.println("ID:" + matcher.group());
						String sFound = matcher.group();
						sID = sFound.substring(sFound.lastIndexOf('/')+1, sFound.length()-1);
						System.out.println("ID:" + sID);
					}
				}
				if (sID != null)
				{
					currentSale = new Sale();
					currentSale.setAccountNr(account.getNr());
					currentSale.setID(sID);
					currentSale.setSubscription(bSubscription);
					currentSale.setLicense(sLicense);
					currentSale.setDate(dtDate);
					nState = STATE_PROFIT;
				}
				break;
			}
			case STATE_PROFIT:
			{
				Matcher matcher = profitPattern.matcher(s);
				if (matcher.find())
				{
					String sProfit = matcher.group();
					// The leading > is dropped and the decimal comma becomes a dot before
					// ParserUtil.getFloatValue reads the amount.
					fTotalProfit = ParserUtil.getFloatValue(sProfit.substring(1).replace(',', '.'));
					nState = STATE_COUNT;
				}
				break;
			}
			case STATE_COUNT:
			{
				//<td align=center>10</td></tr>
				Matcher matcher = countPattern.matcher(s);
				if (matcher.find())
				{
					String sCount = matcher.group();
					int nImageCount = Integer.parseInt(sCount.substring(1, sCount.length()-1));
					float fSum = 0;
					// Each sale gets an equal share, and the last one takes the total minus the
					// float sum of the others, so the shares add up to the total. For 1.00 over 3
					// images, two get about 0.3333 and the third gets 1.00 minus their sum.
					float fProfit = fTotalProfit / nImageCount;
					currentSale.setProfit(fProfit);
					for (int i=0; i < nImageCount; i++)
					{
						if (i > 0)
						{
							// Every sale after the first is a clone of the previous one, so the
							// list gets a separate Sale per image with the same ID, date and
							// license.
							currentSale = (Sale)currentSale.clone();
						}
						if (i == nImageCount-1)
						{
							currentSale.setProfit(fTotalProfit-fSum);
						}
						saleList.add(currentSale);
						fSum += currentSale.getProfit();
					}
					nState = STATE_ID;
				}
				break;
			}
		}
	}

	public void setDate(Date dtDate)
	{
		this.dtDate = dtDate;
	}

	public void setLicense(String sLicense)
	{
		this.sLicense = sLicense;
	}

	public void setSubscription(boolean bSubscription)
	{
		this.bSubscription = bSubscription;
	}
}
