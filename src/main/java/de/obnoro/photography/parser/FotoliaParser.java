package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.web.ParserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for fotolia e-mails and image state lists.
 *
 */

public class FotoliaParser extends AgencyParser
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(FotoliaParser.class.getName());
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private ParserImageInfo currentImageState;
	private final Pattern srcPattern;
	private final Pattern profitPattern;	
	private final Pattern idPattern;
	private final Pattern statePattern;
	private Date dtDate;
	private String sSaleID, sSaleID2, sSaleDate, sSaleLicense, sSaleProfit;
	private float fSaleProfit;
	
	public FotoliaParser() 
	{
		bParseIDsPossible = false;
		bParseStateSeparated = false;
		bParseEmailSalesPossible = true;
		bParseEmailStatesPossible = true;
		
		idPattern = Pattern.compile("[0-9]+");
		// A state line begins with a time of day such as 06:27:11; while an ID is pending, lines
		// that do not start this way are skipped.
		statePattern = Pattern.compile("^[0-2][0-9]:[0-5][0-9]:[0-5][0-9].*");
		srcPattern = Pattern.compile("src=\"http.*\\.jpg");
		profitPattern = Pattern.compile(">([0-9]+(,|\\.)[0-9]+|[0-9]+) .*<");
	}
	
	@Override
	public void reset() 
	{
		super.reset();
		currentImageState = null;
	}
	
	@Override
	public String getHelp() {
		switch (nMode) {
		case 3:
			return rb.getString("helpState.text");
		default:
			return null;
		}
	}
	
	@Override
	public void parseLine(String line) 
	{
		if (nMode != 3) return;
			
		// The list is read in pairs. A line of digits only opens an entry, and the next
		// time-stamped line closes it. If the state line says neither accepted nor rejected, the
		// entry is dropped and the parser waits for the next ID.
		if (currentImageState == null) {
			if (idPattern.matcher(line).matches()) {
				currentImageState = new ParserImageInfo();
				currentImageState.setID(line);
			}
		} else {
			if (statePattern.matcher(line).matches()) {
				if (line.indexOf("Werk wurde akzeptiert") >= 0) {
					currentImageState.setState(ImageAccountState.ACCEPTED);
					data.add(currentImageState);
				} else if (line.indexOf("Datei wurde abgelehnt") >= 0) {
					currentImageState.setState(ImageAccountState.REJECTED);
					data.add(currentImageState);
				}
				currentImageState = null;
			}
		}
	}
	
	@Override
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject) {
		// Stored for every mail, relevant or not. It dates the state entries and the sales built
		// from the image link and profit markup.
		this.dtDate = dtDate;
		
		if (sFrom.toLowerCase().indexOf("fotolia") >= 0) {
			if (account.getImagesSource() == 'E') {
				// Sub-modes are 10 accepted, 11 rejected, 13 credits sale, 14 subscription sale
				// and 15 normal sale.
				if (sSubject.indexOf("Bild angenommen") >= 0 || sSubject.indexOf("Datei zugelassen") >= 0 || sSubject.contains("Datei angenommen")) {
					nSubMode = 10;
					return true;
				} else if (sSubject.indexOf("abgelehnt") >= 0) {
					nSubMode = 11;
					return true;
				}
			}
			if (account.getSalesSource() == 'E') {
				// normal sale => "Datei" or "Werk"
				//subscription => "Abo"
				//fotolia credits => "Fotolia credits"

				if ((sSubject.contains("Datei") || sSubject.contains("Werk")) && sSubject.contains("verkauft")) {
					if (sSubject.contains("Abo")) {
						nSubMode = 14;
					} else if (sSubject.contains("credits")) {
						nSubMode = 13;
					} else {
						nSubMode = 15;
					}

					//need to init/clear the sale infos
					sSaleID = null;
					sSaleDate = null;
					sSaleLicense = null;
					sSaleProfit = null;

					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	@Override
	public void parseMailLine(String line) {
		switch (nSubMode) {
		case 10: // accepted
			String sID = null;
			// Sample:
			//Date/Time: 06:27:11
			//Maximaler Verkaufspreis: 4,74 EURO
			//Dateinummer: <a href="http://de.fotolia.com/id/38843232or<img src="https://a.fsdn.com/con/app/i/entry_34x37.png" class="webapp_logo" />zoom 100%">38843232</a>
			//http://img1.fotolia.com/thumbs/1/5/200/8/102552734_P.jpg
			//Ihr Bild 25225153 'Delicate beauty of a woman and a garden' wurde akzeptiert und ab dem Tag darauf zum Verkauf.
			//Datei Nr 31902174 ist akzeptiert.

			if (line.startsWith("Ihr Werk")) {
				// 'Ihr Werk ' is nine characters, so the ID runs from index 9 to the next space:
				// 'Ihr Werk 25225153 ...' gives 25225153. With no later space, nothing is taken.
				int n = line.indexOf(' ', 9);
				if (n > 0) {
					sID = line.substring(9, n);
				}
			} else if (line.startsWith("Dateinummer:")) {
				// Skips the 12-character label and takes the first run of digits, whether the
				// number is plain or wrapped in a link.
				Matcher idMatcher = idPattern.matcher(line.substring(12));
				if (idMatcher.find()) {
					sID = idMatcher.group();
				}
			} else {
				Matcher matcher = srcPattern.matcher(line);
				if (matcher.find()) {
					sID = ParserUtil.getValue(matcher.group(), "_F_", '_');
				}
			}

			if (sID != null) {
				ParserImageInfo aii = new ParserImageInfo();
				aii.setID(sID);
				aii.setState(ImageAccountState.ACCEPTED);
				aii.setDate(dtDate);
				data.add(aii);
			}
			break;
		case 11: // rejected
			// Sample:
			//Sehr geehrter ...,
			//
			//Ihre Datei Nr. 175422823 wurde am Sonntag von unseren Kuratoren nicht akzeptiert.

			sID = null;
			if (line.startsWith("Datei Nr")) {
				Matcher idMatcher = idPattern.matcher(line);
				if (idMatcher.find()) {
					sID = idMatcher.group();
				}
			} else {
				Matcher matcher = srcPattern.matcher(line);
				if (matcher.find()) {
					sID = ParserUtil.getValue(matcher.group(), "_F_", '_');
				}
			}

			if (sID != null) {
				ParserImageInfo aii = new ParserImageInfo();
				aii.setID(sID);
				aii.setState(ImageAccountState.REJECTED);
				aii.setDate(dtDate);
				data.add(aii);
			}
			break;
		case 15: // sale
		case 13: // credits sale
		case 14: // subscription sale
			//Date/Time: 06:27:11
			//Dateinummer: 38458216
			//Verkauft als: Dateien

			//Date/Time: 08:52:55
			//Maximaler Verkaufspreis: 0.08 EURO
			//Dateinummer: <a href="http://de.fotolia.com/id/37840012or<img src="https://a.fsdn.com/con/app/i/entry_34x37.png" class="webapp_logo" />zoom 100%">37840012</a>
			//Lizenz: M
			//http://img2.fotolia.com/thumbs/9/9/37/6/98573631_P.jpg

			//Datum der Lizenzierung: 2015-06-26 10:40:07
			//Dateinummer: <a href="http://de.fotolia.com/id/105831639or<img src="https://a.fsdn.com/con/app/i/entry_34x37.png" class="webapp_logo" />zoom 100%">105831639</a>
			//Lizenz: M
			//Anteil: <strong>0,30 EURO</strong>
			//http://img0.fotolia.com/thumbs/6/1/200/3/102925902_P.jpg
			//																					<img src="http://img0.fotolia.com/thumbs/6/1/200/3/102925902_P.jpg
			//																					<strong>5,28 CHF</strong> Netto. Wir schlagen 67.00% zu viel.

			if (line.startsWith("Dateinummer:")) {
				sSaleID = getEmailLineValue(line);
			} else if (line.startsWith("Datum der Lizenzierung:")) {
				sSaleDate = getEmailLineValue(line);
			} else if (line.startsWith("Lizenz:")) {
				sSaleLicense = getEmailLineValue(line);
			} else if (line.startsWith("Anteil:") || line.startsWith("Preis:") || line.startsWith("Kommission:")) {
				sSaleProfit = getEmailLineValue(line);

				// A 'Kommission:' line turns a normal sale into a subscription sale, so
				// mailEndReached stores it as a subscription and applies no commission factor.
				if (nSubMode == 15 && line.startsWith("Kommission:")) {
					nSubMode = 14;
				}
			}

			//but we are already looking for the ID (#2) and the profit value (#2) anyway, so just pick up always these values.
			Matcher matcher = srcPattern.matcher(line);
			if (matcher.find()) {
				sSaleID2 = ParserUtil.getValue(matcher.group(), "_F_", '_');
			}

			matcher = profitPattern.matcher(line);
			if (matcher.find()) {
				// The match starts at the '>' before the amount. '<strong>5,28 CHF</strong>'
				// yields '>5,28 CHF</strong', and the text between '>' and the first space becomes
				// 5.28. A later matching line overwrites the earlier value.
				int n = matcher.group().indexOf(' ');
				fSaleProfit = Float.parseFloat(matcher.group().substring(1, n).replace(',', '.'));
			}
			break;
		}
	}
	
	@Override
	public void mailEndReached() throws Exception {
		// Runs at the end of each mail. A sale is built only when one of the two sources is
		// complete, and its fields are cleared only after it is stored.
		if (nSubMode == 13 || nSubMode == 14 || nSubMode == 15) {
			//preferably use Email #1
			if (sSaleID != null && sSaleID.length() > 0 && sSaleDate != null && sSaleDate.length() > 0
					&& sSaleLicense != null && sSaleLicense.length() > 0
					&& sSaleProfit != null && sSaleProfit.length() > 0) {
				try {
					Sale sale = new Sale();
					sale.setAccountNr(account.getNr());
					sale.setID(sSaleID);
					sale.setDate(dateTimeFormat.parse(sSaleDate));
					sale.setLicense(sSaleLicense);
					sale.setSubscription(nSubMode == 14);

					sale.setProfit(getSaleProfit(sSaleProfit));

					if (!sale.isSubscription()) {
						sale.setProfit(sale.getProfit() * account.getSaleCommissionFactor());
					}

					if (saleData == null) {
						saleData = new ArrayList<>();
					}
					saleData.add(sale);

					sSaleID = null;
					sSaleDate = null;
					sSaleLicense = null;
					sSaleProfit = null;

					nMode = 0;
				} catch(Exception ex) {
					// A date that fails to parse adds no sale and leaves the collected fields and
					// nMode as they were.
					Client.getInstance().showException(ex);
				}
			} else if (sSaleID2 != null && fSaleProfit > 0) {
				Sale sale = new Sale();
				sale.setAccountNr(account.getNr());
				sale.setID(sSaleID2);
				sale.setDate(dtDate);
				sale.setLicense("-");//currently we do not know the license if we don't have email #1
				sale.setProfit(fSaleProfit);//no correction factor applied to Email #2 values

				if (saleData == null) {
					saleData = new ArrayList<>();
				}
				saleData.add(sale);

				sSaleID2 = null;
				fSaleProfit = 0;

				nMode = 0;
			}//otherwise wait till all the information is reached (for example several lines #1, a line #2 and again several more lines #1)
		}
	}
	
	/**
	 * Prefers the text inside <strong>, which must not open the line. Otherwise takes the text
	 * between the last '>' before the last '<' (never before the colon) and that '<'. 'Lizenz: M'
	 * gives M, and a 'Dateinummer:' link line gives the number between the tags.
	 */
	private String getEmailLineValue(String line) {
		int n1 = line.indexOf("<strong>");
		int n2 = line.indexOf("</strong>", n1);

		if (n1 > 0 && n2 > n1) {
			return line.substring(n1+8, n2).trim();
		}

		int n3 = line.lastIndexOf('<');
		if (n3 < 0) {
			n3 = line.length();
		}
		return line.substring(Math.max(line.indexOf(':') + 1, line.lastIndexOf('>', n3) + 1), n3).trim();
	}

	/**
	 * Keeps the first token with a decimal point, so '0,123 EURO' becomes 0.123. Values with more
	 * than two decimals round up to the next cent: 0.123 becomes 0.13. Values with two or fewer
	 * decimals are parsed as they are.
	 */
	private float getSaleProfit(String sSaleProfit) {
		sSaleProfit = sSaleProfit.replace(',', '.').trim().split(" ")[0];
		//not all values are all times the same precision.
		//check if need to round up.
		int n = sSaleProfit.indexOf('.');//the stored profit values are using a decimal point.

		if (n > 0 && sSaleProfit.length() > n+3) {
			float fProfit = Float.parseFloat(sSaleProfit)*100;
			fProfit = (float)(Math.ceil(fProfit)/100.0);

			return fProfit;
		}

		return Float.parseFloat(sSaleProfit);
	}
}
