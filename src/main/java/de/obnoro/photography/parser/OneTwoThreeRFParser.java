package de.obnoro.photography.parser;

import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Parser for 123RF.com
 */
public class OneTwoThreeRFParser extends AgencyParser
{
	private static final ResourceBundle rb = 
		ResourceBundle.getBundle(OneTwoThreeRFParser.class.getName());
	private static final SimpleDateFormat dateFormat = 
		new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

	private static final String[] salesGroups = {
		"Sub", "S", "M", "ML", "L", "XL",
		"XXL TF", "XXL", "PEL", "LEL", "EEL", "CEL", "MS",
		"100MB", "200MB", "300MB", "240", "480", "720", "1080",
		"AIF", "MP3", "WAV",
		"LOGO"
	};

	private ParserImageInfo currentImageState;

	private Pattern idPattern;

	public OneTwoThreeRFParser()
	{
		bParseIDsPossible = true;
		bParseIDsTwoPasses = true;
		bParseSalesPossible = true;

		bParseStateSeparated = false;
	}

	@Override
	public void init(byte nMode)
	{
		super.init(nMode);

		if (nMode == 4)
		{
			saleData = new ArrayList<>();
			// parseSale needs this pattern, so sale parsing requires init with mode 4 first.
			idPattern = Pattern.compile("#[0-9]+.*");
		}
	}

	@Override
	public void reset()
	{
		super.reset();

		currentImageState = null;
	}

	@Override
	public String getHelp()
	{
		switch (nMode)
		{
		case 1:
			if (nSubMode == 1)	return rb.getString("helpID1.text");
			else if (nSubMode == 2)	return rb.getString("helpID2.text");
			//sonst weiter zur Status-Hilfe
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
		if (nMode == 1)
		{
			if (nSubMode == 1)
				parseID(sLine);
			else if (nSubMode == 2)
				parseIDSecondPass(sLine);
		}
		else if (nMode == 3)
			parseState(sLine);
		else if (nMode == 4)
			parseSale(sLine);
	}

	private void parseID(String sLine)
	{
		// Only one image is open at a time; further file name lines are ignored until its old file
		// name arrives.
		if (currentImageState == null)
		{
			String sID = getID(sLine);
			if (sID != null)
			{
				currentImageState = new ParserImageInfo();
				currentImageState.setID(sID);
			}
		}
		else if (sLine.startsWith("Alter Dateinamen"))
		{
			//".jpg" an den alten Dateinamen anhängen
			currentImageState.setFilename(sLine.substring(18).trim() + ".jpg");

			data.add(currentImageState);
			currentImageState = null;
		}
	}

	private void parseIDSecondPass(String sLine)
	{
		//<img id="4050080"...
		//012345678
		if (sLine.startsWith("<img id="))
		{
			ParserImageInfo iii = new ParserImageInfo();
			// The ID starts after the 9 characters of <img id=" and ends at the next quote.
			int nIndex = sLine.indexOf('"', 9);
			iii.setID(sLine.substring(9, nIndex));

			//ID nochmal folgen nach <img id="54545"; davor steht der Dateiname
			//jetzt die Ziffern davor rückwärts überspringen, um den Anfang des Dateinamens zu finden
			int nIndex2 = sLine.indexOf(iii.getID(), nIndex) - 1;
			// If the ID does not occur again, indexOf gives -1 and nIndex2 is -2, so the line is
			// dropped.
			if (nIndex2 > 0)
			{
				nIndex = nIndex2 - 1;
				while (nIndex > 0 && Character.isDigit(sLine.charAt(nIndex)))
					nIndex--;

				iii.setFilename(sLine.substring(nIndex + 1, nIndex2));
				data.add(iii);
			}
		}
	}

	private String getID(String sLine)
	{
		if (sLine.startsWith("Dateiname:") ||
		    sLine.startsWith("Filename:"))
		{
			//erste Ziffer in der restlichen Zeile suchen, damit je nach Sprache "Dateiname: " bzw. "Filename: "
			//ignoriert wird und nur die ID bleibt
			int i = 0;
			while (i < sLine.length())
			{
				if (Character.isDigit(sLine.charAt(i)))
					break;
				i++;
			}

			// With no digit in the line, the result is an empty ID.
			return sLine.substring(i).trim();
		}

		return null;
	}

	private void parseState(String sLine)
	{
		if (currentImageState == null)
		{
			String sID = getID(sLine);
			if (sID != null)
			{
				currentImageState = new ParserImageInfo();
				currentImageState.setID(sID);
			}
		}
		else if (sLine.equals("Akzeptiert") || sLine.equals("Accepted"))
		{
			currentImageState.setState(ImageAccountState.ACCEPTED);
			data.add(currentImageState);
			currentImageState = null;
		}
		else if (sLine.equals("Abgelehnt") || sLine.equals("Rejected"))
		{
			currentImageState.setState(ImageAccountState.REJECTED);
			data.add(currentImageState);
			currentImageState = null;
		}
		else if (sLine.equals("Unerledigt") || sLine.equals("Pending"))
		{
			//unerledigte Bilder verwerfen
			currentImageState = null;
		}
	}

	private void parseSale(String sLine)
	{
		//ID überprüfen, da es irgendwo oben eine Zeile mit ID (E-Mail:) gibt
		//außerdem ist eine ID immer eine Zahl und beginnt mit # in der Datei
		if (idPattern.matcher(sLine).matches())
		{
			String sID = null, sMonth = null;
			int nDay = 0, nYear = 0;
			float fProfit = 0.0f;
			// Token layout: 0 is "#ID", 1 to 24 are the counts per salesGroups entry, 25 is
			// skipped, then month, day, year and profit, 30 tokens in all.
			int[] count = new int[salesGroups.length];
			int nGroups = 0;
			int nIndex = 0;
			String sToken;
			StringTokenizer st = new StringTokenizer(sLine);
			while (st.hasMoreTokens())
			{
				sToken = st.nextToken().trim();

				if (nIndex == 0)
					sID = sToken.substring(1); //ohne #
				else if (nIndex <= salesGroups.length)	//ACHTUNG: IndexGröße ist 1 höher als Index immer
				{
					count[nIndex - 1] = Integer.parseInt(sToken);
					if (count[nIndex - 1] > 0)
						nGroups++;
				}
				else if (nIndex == salesGroups.length + 2)
					sMonth = sToken;
				else if (nIndex == salesGroups.length + 3)
				{
					//Komma entfernen
					int nKomma = sToken.indexOf(',');
					// The day token is expected with a trailing comma, e.g. "12," gives 12.
					nDay = Integer.parseInt(sToken.substring(0, nKomma));
				}
				else if (nIndex == salesGroups.length + 4)
					nYear = Integer.parseInt(sToken);
				else if (nIndex == salesGroups.length + 5)
					fProfit = Float.parseFloat(sToken);

				nIndex++;
			}

			//Prüfen, ob das auch alles stimmig ist
			if (nIndex == salesGroups.length + 6 &&
			    nDay > 0 &&
			    nYear > 0 &&
			    fProfit != 0.0)
			{
				// The profit covers one license group only, so a line with sales in several groups
				// cannot be split and is rejected.
				if (nGroups == 1)
				{
					Sale sale = new Sale();
					sale.setAccountNr(account.getNr());
					sale.setID(sID);

					try
					{
					sale.setDate(dateFormat.parse(nDay + " " + sMonth + " " + nYear));
					}
					catch (ParseException e)
					{
						Client.getInstance().showException(e);
					}

					for (int i = 0; i < salesGroups.length; i++)
					{
						if (count[i] > 0)
						{
							sale.setLicense(salesGroups[i]);
							sale.setSubscription(i == 0); //die erste Lizenz 0. Gruppe ist Subscription

							//wenn Bild mehrfach verkauft wurde, teile den Profit auf alle Verkäufe auf
							sale.setProfit(fProfit / count[i]);

							//das erste Objekt ist das Original, die weiteren sind Clones
							Sale current = sale;
							// License, subscription flag and profit are set before cloning, so
							// every copy carries them.
							for (int j = 0; j < count[i]; j++)
							{
								if (j > 0)
									current = (Sale) current.clone();

								saleData.add(current);
							}

							break;
						}
					}
				}
				else
					UiUtil.showWarningMessageBox(Client.getInstance().getMainFrame(), 
												 rb.getString("splitPrice.exception"));
			}
			else
				UiUtil.showWarningMessageBox(Client.getInstance().getMainFrame(), 
											 rb.getString("unknownFormat.exception"));
		}
	}
}
