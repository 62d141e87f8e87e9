/*
 * Builds Sale records from the current conversions page. Each line with the conversion-current
 * marker is split into <td> cells, read in order as ID, date, license and profit.
 */
package de.obnoro.photography.web.shotshop;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.SalesPageParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShotshopSalesPageParser extends SalesPageParser {

	private static final SimpleDateFormat dateFormat =
			new SimpleDateFormat("dd.MM.yyyy");

	private final Pattern itemPattern =
			Pattern.compile("<td.*?>.+?</td>");

	/**
	 * Constructor
	 * 
	 * @param account
	 */
	public ShotshopSalesPageParser(Account account) {
		super(account);
	}

	@Override
	public void parseLine(String s) {

		int n = s.indexOf("conversion-current");

		if (n > 0) {

			Sale sale = new Sale();
			sale.setAccountNr(account.getNr());

			Matcher matcher = itemPattern.matcher(s);

			// columns: id, date, license, profit
			int nState = 1;
			// Each search starts at the end of the previous cell. Setting sale to null ends the
			// loop, so one line yields at most one sale.
			while (sale != null &&
					matcher.find(n)) {

				String sValue = getValue(matcher.group(), ">", '<').trim();

				switch (nState) {

				case 1:

					sale.setID(sValue);

					break;

				case 2:

					try {

						sale.setDate(dateFormat.parse(sValue));

					} catch (ParseException e) {

						// A date that fails to parse drops the whole row.
						sale = null;

						break;
					}

					break;

				case 3:

					sale.setLicense(sValue);
					break;

				case 4:

					int n2 = sValue.indexOf(' ');

					if (n2 > 0) {

						// Example: "1,50 EUR" keeps "1,50" before the space and parses as 1.5. A
						// value without a space is never added.
						sale.setProfit(Float.parseFloat(
								sValue.substring(0, n2).trim().replace(',', '.')));

						saleList.add(sale);
					}

					sale = null;
					break;
				}

				n = matcher.end();

				nState++;
			}
		}
	}
}
