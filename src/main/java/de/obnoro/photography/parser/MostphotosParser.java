/*
 * Turns a Mostphotos sales page, fed one HTML line at a time, into Sale objects, and only works in
 * mode 4. A line containing class="income" opens a new sale. The following lines fill in its ID,
 * date and license. The amount line completes it and appends it to saleData. init(4) must run
 * before parsing so that saleData exists.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Parser for the HTML sales pages downloaded from the Mostphotos website.
 *
 */

public class MostphotosParser extends AgencyParser 
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(MostphotosParser.class.getName());
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
 
	/**
	 * Null while waiting for the next income marker; non-null while a sale is being filled in.
	 */
	private Sale currentSale;
	
	public MostphotosParser() {
		bParseStatesPossible = false;
		bParseSalesPossible = true;
	}
	
	@Override
	public void init(byte nMode) {
		super.init(nMode);
		if (nMode == 4) {
			saleData = new ArrayList<>();
		}
	}
	
	@Override
	public void reset() 
	{
		super.reset();
		currentSale = null;
	}
	
	@Override
	public String getHelp() {
		switch (nMode) {
		case 4:
			return rb.getString("helpSale.text");
		default:
			return null;
		}
	}
	
	@Override
	public void parseLine(String line) {
		if (nMode == 4) {
			parseSale(line);
		}
	}
	
	private void parseSale(String line)
	{
		if (currentSale == null) {
			if (line.indexOf("class=\"income\"") >= 0) {
				currentSale = new Sale();
				currentSale.setAccountNr(account.getNr());
				currentSale.setSubscription(true);
			}
		} else if (line.indexOf("<a href=") >= 0) {			
			// The ID is the text between the first and second slash, so a line with href="/123/x"
			// yields "123".
			int n1 = line.indexOf('/'), n2 = line.indexOf('/', n1+1);
			if (n1 > 0 && n2 > n1) {
				currentSale.setID(line.substring(n1+1, n2));
			}
		} else if (line.indexOf("dateCol") > 0) {			
			int n1 = line.indexOf('>'), n2 = line.indexOf('<', n1+1);
			if (n1 > 0 && n2 > n1) {
				try {
					currentSale.setDate(dateFormat.parse(line.substring(n1+1, n2)));
				} catch(ParseException ex) {
					Client.getInstance().showException(ex);
				}
			}
		} else if (line.indexOf("labelCol") > 0) {			
			int n1 = line.indexOf('>'), n2 = line.indexOf('<', n1+1);
			if (n1 > 0 && n2 > n1) {
				currentSale.setLicense(line.substring(n1+1, n2));
			}
		} else if (line.indexOf("amountCol") > 0) {			
			// Adding 5 skips the five characters of "</em>", leaving the number up to the next
			// '<'. A non-numeric amount throws NumberFormatException out of parseLine.
			int n1 = line.indexOf("</em>"), n2 = line.indexOf('<', n1+1);
			if (n1 > 0 && n2 > n1) {
				currentSale.setProfit(Float.parseFloat(line.substring(n1+5, n2)));
				saleData.add(currentSale);
				// Clearing the sale lets the next income marker start a new one.
				currentSale = null;
			}
		}
	}
}
