/*
 * Reads iStockphoto sales from a pasted sale list and image acceptance or rejection from e-mail
 * subjects. In sale mode 4, each line goes through a state machine driven by nState: a row header
 * gives the file ID and whether the sale is regular or partner. A date line then starts a Sale,
 * followed by license lines for regular sales or a partner agency name for partner sales. The
 * profit line completes the Sale and adds it to saleData. The e-mail path reads its result from
 * the subject alone and adds it to data.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * Parser for iStockphoto sale lists and e-mails.
 *
 */

public class IStockphotoParser extends AgencyParser
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(IStockphotoParser.class.getName());
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa zzz", Locale.ENGLISH);
	private static final byte TYPE_REGULAR = 1;
	private static final byte TYPE_PARTNER = 2;
	private static final byte STATE_TYPE = 0;
	private static final byte STATE_DATE = 1;
	private static final byte STATE_IGNORE = 5;
	private static final byte STATE_LICENSE1 = 6;
	private static final byte STATE_LICENSE2 = 7;
	private static final byte STATE_PARTNER = 10;
	private static final byte STATE_PROFIT = 15;
	
	private Pattern datePattern;
	private byte nType, nState;
	private String sID;
	private Sale currentSale;
	
	public IStockphotoParser() {
		bParseIDsPossible = false;
		bParseSalesPossible = true;	
		bParseStateSeparated = false;
		bParseEmailStatesPossible = true;
	}
	
	@Override
	public void init(byte nMode) {
		super.init(nMode);
		// saleData and datePattern exist only after init in mode 4; parseSale depends on this, and
		// parseLine only calls it in that mode.
		if (nMode == 4) {
			saleData = new ArrayList<>(); 
			datePattern = Pattern.compile(".*[0-9]{1,2}/[0-9]{1,2}/[0-9]{4,4}.*");
		}
	}
	
	@Override
	public void reset() 
	{
		super.reset();
		nState = 0;
		nType = 0;
		sID = null;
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
		switch (nState)
		{
		case STATE_TYPE:
			// The marker must appear after the first character of the line, because indexOf must
			// be greater than 0.
			if (line.indexOf("Regular downloads") > 0) {
				if (line.indexOf("<b>Regular downloads</b>") > 0) {
					nType = TYPE_REGULAR;
				} else if (line.indexOf("<b>Partner program</b>") > 0) {
					nType = TYPE_PARTNER;
				}
				
				if (nType != 0) {
					// The ID ends at whichever comes first after "id=", the next '&' or '"', and
					// both must exist; for example, id=123&x=1" yields "123".
					int n1 = line.indexOf("id="), n2 = line.indexOf('&', n1), n3 = line.indexOf('"', n1);
					if (n1 >= 0 && n2 > n1 && n3 > n1) {
						sID = line.substring(n1+3, n2 < n3 ? n2 : n3);
						nState = STATE_DATE;	
					}
				}
			}
			break;
		case STATE_DATE:
			if (datePattern.matcher(line).matches()) {
				String sDate = stripHTMLTags(line);
				if (sDate != null) {
					try {
						currentSale = new Sale();
						currentSale.setAccountNr(account.getNr());
						currentSale.setID(sID);
						currentSale.setDate(dateFormat.parse(sDate));
						// A regular sale skips one line before its license, while a partner sale
						// expects the partner name next.
						nState = nType == TYPE_REGULAR ? STATE_IGNORE : STATE_PARTNER;
					} catch(ParseException ex) {
						Client.getInstance().showException(ex);
					}
				}
			} 
			break;
		case STATE_IGNORE:
			nState = STATE_LICENSE1;
			break;
		case STATE_LICENSE1:
			int n1 = line.indexOf("</td>");
			if (n1 >= 0) {
				currentSale.setLicense(line.substring(0,n1).trim());
				nState = STATE_LICENSE2;
			} else {
				// Without "</td>" the half-built Sale is dropped, and the next matching date line
				// replaces it.
				nState = STATE_DATE;
			}
			break;
		case STATE_LICENSE2:
			String sType = stripHTMLTags(line);
			if (sType != null) {
				currentSale.setLicense(currentSale.getLicense()+" "+sType);
				nState = STATE_PROFIT;
			} else {
				nState = STATE_DATE;
			}
			break;
		case STATE_PARTNER:
			String sPartner = stripHTMLTags(line);
			for (Agency agency : Configuration.getAgencies()) {
				if (sPartner.equals(agency.getName())) {
					currentSale.setPartnerNr(agency.getNr());
					nState = STATE_PROFIT;
					break;
				}
			}
			// If no configured agency name equals the line, the sale is abandoned and parsing
			// waits for another date.
			if (nState == STATE_PARTNER) { // no partner yet 
				nState = STATE_DATE;
			}
			break;
		case STATE_PROFIT:
			String sProfit = stripHTMLTags(line);
			if (sProfit != null) {
				int n = sProfit.indexOf(' ');
				if (n > 0) {
					// Drops the first character and everything from the first space, so "X2.50
					// rest" yields 2.50.
					currentSale.setProfit(Float.parseFloat(sProfit.substring(1, n)));
					saleData.add(currentSale);
					currentSale = null;
				}
			}
			// Goes back to STATE_DATE, not STATE_TYPE, so following date rows reuse the same sID
			// and nType.
			nState = STATE_DATE;
			break;
		}
	}
	
	@Override
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject) 
	{
		// Returns true for any iStockphoto sender, even when neither subject test matched.
		if (sFrom.toLowerCase().indexOf("istockphoto") >= 0) {
			if (account.getImagesSource() == 'E') {
				if (sSubject.indexOf("acceptance notice for file") >= 0) {
					// For example, "acceptance notice for file #123 ok" gives the ID "123", read
					// up to the next space.
					int n1 = sSubject.indexOf('#'), n2 = sSubject.indexOf(' ', n1);
					if (n1 > 0 && n2 > n1) {
						ParserImageInfo aii = new ParserImageInfo();
						aii.setID(sSubject.substring(n1+1, n2));
						aii.setState(ImageAccountState.ACCEPTED);
						aii.setDate(dtDate);
						data.add(aii);
					}
				} else if (sSubject.indexOf("Notice for File") >= 0) {
					// Rejection subjects end the ID at the first ':' after '#', not at a space.
					int n1 = sSubject.indexOf('#'), n2 = sSubject.indexOf(':', n1);
					if (n1 > 0 && n2 > n1) {
						ParserImageInfo aii = new ParserImageInfo();
						aii.setID(sSubject.substring(n1+1, n2));
						aii.setState(ImageAccountState.REJECTED);
						aii.setDate(dtDate);
						data.add(aii);
					}
				}
			}
			return true;
		}
		return false;
	}
}
