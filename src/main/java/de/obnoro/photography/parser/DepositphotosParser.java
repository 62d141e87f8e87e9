/*
 * Reads Depositphotos mails: status mails become accepted or rejected image records, and sale
 * mails become Sale objects. isMailRelevant picks the sub-mode from sender and subject and
 * prepares either the ID pattern or a new Sale. mailHeaderParsed creates a decoder from the
 * transfer encoding. parseMailLine scans status lines directly but only feeds sale lines to the
 * decoder. mailEndReached reads ID, size and profit from the decoded text and stores the sale,
 * with sale, idPattern and emailConverter carrying state between these calls.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.tools.EmailConverter;
import de.obnoro.photography.web.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DepositphotosParser extends AgencyParser
{
	public static final byte STATE_SALE_ID = 2;
	public static final byte STATE_SALE_ID_VALUE = 3;
	public static final byte STATE_SALE_LICENSE = 4;
	public static final byte STATE_SALE_LICENSE_VALUE = 5;
	public static final byte STATE_SALE_PROFIT = 6;
	public static final byte STATE_SALE_PROFIT_VALUE = 7;
	public static final byte STATE_SALE_FINISHED = 8;
	
	private Date dtDate;
	private Sale sale;
	private EmailConverter emailConverter;
	private Pattern idPattern;
	
	/**
	 * Konstruktor
	 */
	public DepositphotosParser()
	{
		bParseEmailSalesPossible = false;
		bParseEmailStatesPossible = true;
	}

	@Override
	public void reset()
	{
		super.reset();
		// Drops the decoder so a converter from an earlier mail is not reused after a reset.
		emailConverter = null;
	}

	/* (non-Javadoc)
	 * @see de.obnoro.photography.parser.AgencyParser#mailHeaderParsed()
	 */
	public void mailHeaderParsed()
	{
		/*
		 * Kodierten Inhalt (quoted-printable oder base64) zum Auswerten dekodieren
		 */
		if (sContentTransferEncoding != null)
		{
			// Any other encoding creates no converter here.
			if (sContentTransferEncoding.equals("quoted-printable"))
			{
				emailConverter = new EmailConverter((byte) 1);
			}
			else if (sContentTransferEncoding.equals("base64"))
			{
				emailConverter = new EmailConverter((byte) 2);
			}
		}
	}

	public void parseLine(String sLine)
	{
	}

	@Override
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
	{
		this.dtDate = dtDate;
		// The status check runs before the sale check, so a subject matching both is read as a
		// status mail; each branch also needs its source to be set to 'E'.
		if (sFrom.toLowerCase().contains("depositphotos"))
		{
			if (account.getImagesSource() == 'E')
			{
				String sLower = sSubject.toLowerCase();
				if (sLower.contains("status") || sLower.contains("ergebnis") || sLower.contains("result") || sLower.contains("state"))
				{
					nSubMode = SUB_MODE_STATE;
					// Finds a digit run between '>' and '<', that is an ID written as HTML element
					// text, such as ">123456<".
					idPattern = Pattern.compile(">[0-9]+<");
					return true;
				}
			}
			if (account.getSalesSource() == 'E')
			{
				if (sSubject.contains("File Sold") || sSubject.contains("was sold") || sSubject.contains("verkauft"))
				{
					nSubMode = SUB_MODE_MAIL_SALE_STANDARD;
					// Created here so mailEndReached can fill in the fields; the sale date is the
					// mail date.
					sale = new Sale(); 
					sale.setAccountNr(account.getNr());
					sale.setDate(dtDate);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void parseMailLine(String sLine)
	{
		switch (nSubMode)
		{
			case SUB_MODE_STATE:
			case SUB_MODE_MAIL_IMAGE_ACCEPTED:
			case SUB_MODE_MAIL_IMAGE_REJECTED:
				// The German heading is tried first, with the English one as fallback.
				int nAcceptedDE = sLine.indexOf("Angenommene");
				if (nAcceptedDE < 0)
				{
					nAcceptedDE = sLine.indexOf("Accepted");
				}
				int nRejectedDE = sLine.indexOf("Abgelehnte");
				if (nRejectedDE < 0)
				{
					nRejectedDE = sLine.indexOf("Rejected");
				}
				// The sub-mode outlasts the line, so IDs on later lines keep the last heading
				// seen. A rejected heading only switches the mode when the same line has no
				// accepted heading.
				if (nAcceptedDE >= 0)
				{
					nSubMode = SUB_MODE_MAIL_IMAGE_ACCEPTED;
				}
				else if (nRejectedDE >= 0 && nRejectedDE > nAcceptedDE)
				{
					nSubMode = SUB_MODE_MAIL_IMAGE_REJECTED;
				}
				Matcher matcher = idPattern.matcher(sLine);
				while (matcher.find())
				{
					ParserImageInfo aii = new ParserImageInfo();
					// Strips the surrounding '>' and '<'.
					aii.setID(matcher.group().substring(1, matcher.group().length() - 1));
					// When the line holds a rejected heading, IDs before it count as accepted and
					// IDs after it as rejected. For example, "Accepted >11< Rejected >22<" gives
					// 11 accepted and 22 rejected; otherwise the current sub-mode decides.
					if (nRejectedDE >= 0)
					{
						aii.setState(matcher.start() < nRejectedDE ? ImageAccountState.ACCEPTED : ImageAccountState.REJECTED);
					}
					else
					{
						aii.setState(nSubMode == SUB_MODE_MAIL_IMAGE_ACCEPTED ? ImageAccountState.ACCEPTED : ImageAccountState.REJECTED);
					}
					aii.setDate(dtDate);
					data.add(aii);
				}
				break;
			case SUB_MODE_MAIL_SALE_STANDARD:
				// Sale lines are collected only through the decoder; without one they are dropped
				// and mailEndReached does nothing.
				if (emailConverter != null)
				{
					try
					{
						emailConverter.addLine(sLine);
					}
					catch (IOException e)
					{
						Client.getInstance().showException(e);
					}
				}
				break;
		}
	}

	public void mailEndReached() throws Exception
	{
		// Acts only at the end of a sale mail whose body was decoded.
		if (nSubMode == SUB_MODE_MAIL_SALE_STANDARD && emailConverter != null)
		{
			String sText = emailConverter.getText();
			
			// Each value is the text between a label and the next "</strong>"; the English label
			// is tried first, then the German one.
			String sID = ParserUtil.getValue(sText, "File ID: <strong>", "</strong>", 0); 
			if (sID == null)
			{
				sID = ParserUtil.getValue(sText, "Datei ID: <strong>", "</strong>", 0); 
			}
			sale.setID(sID);
			String sLicense = ParserUtil.getValue(sText, "Size: <strong>", "</strong>", 0);
			if (sLicense == null)
			{
				// A second and then a third spelling of the German size label are tried.
				sLicense = ParserUtil.getValue(sText, "Grösse: <strong>", "</strong>", 0);
				
				if (sLicense == null)
				{
					sLicense = ParserUtil.getValue(sText, "GrÃ¶sse: <strong>", "</strong>", 0);
				}
			}
			sale.setLicense(sLicense);
			// The dollar sign belongs to the label, so only the number remains; for example
			// "Profit: <strong>$0.35</strong>" gives 0.35.
			String sProfit = ParserUtil.getValue(sText, "Profit: <strong>$", "</strong>", 0);
			if (sProfit == null)
			{
				sProfit = ParserUtil.getValue(sText, "Honorar: <strong>$", "</strong>", 0);
			}
			// An incomplete sale is logged and not stored.
			if (sID == null || sLicense == null || sProfit == null)
			{
				Client.getInstance().getLog().logWarning("DepositphotosParser: Daten nicht vollständig");
			}
			else
			{
				try
				{
					// If the profit is not a number the sale is not added; saleData is created
					// here because this parser does not create it in init.
					sale.setProfit(Float.parseFloat(sProfit));
					if (saleData == null)
					{
						saleData = new ArrayList<Sale>();
					}
					saleData.add(sale);
				}
				catch (NumberFormatException ex)
				{
				}
			}
		}
	}

}
