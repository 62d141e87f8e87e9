/*
 * Abstract base for agency parsers that turn pasted page text or mail lines into image state
 * records and sale records, and then save them through database modules. A caller picks a mode
 * with init and feeds text to the parser. Page text goes through parseLine. Mail goes through
 * isMailRelevant, mailHeaderParsed, parseMailLine and mailEndReached. allMailsParsed then stores
 * what was collected. Subclasses set the capability flags in their constructors and fill the
 * shared data and saleData lists, while nMode and nSubMode carry parsing state from one call to
 * the next.
 */
package de.obnoro.photography.parser;

import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;
import de.obnoro.photography.modules.stateparser.StateParserDBModule;
import de.obnoro.photography.server.GeneralDBModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AgencyParser
{
	/**
	 * Mode values passed to init; subclasses compare nMode against them in parseLine and getHelp.
	 */
	public static final byte MODE_PARSE_ID = 1;
	public static final byte MODE_PARSE_STATE = 3;
	public static final byte MODE_PARSE_SALE = 4;
	public static final byte MODE_PARSE_EMAIL = 5;
	public static final byte SUB_MODE_ID_FIRST_PASS = 1;
	public static final byte SUB_MODE_ID_SECOND_PASS = 2;
	
	/**
	 * Sub-mode values stored in nSubMode by subclasses, mostly from isMailRelevant, to tell
	 * parseMailLine which kind of mail or section is being read.
	 */
	protected static final byte SUB_MODE_STATE = 9;
	protected static final byte SUB_MODE_MAIL_IMAGE_ACCEPTED = 10;
	protected static final byte SUB_MODE_MAIL_IMAGE_REJECTED = 11;
	protected static final byte SUB_MODE_MAIL_IMAGE_MODIFICATION = 12;
	protected static final byte SUB_MODE_MAIL_SALE_STANDARD = 13;
	protected static final byte SUB_MODE_MAIL_SALE_SUBSCRIPTION = 14;
	protected static final byte SUB_MODE_MAIL_SALE_UNKNOWN = 15;
	
	protected Account account;
	protected byte nMode;
	protected byte nSubMode;
	protected List<ParserImageInfo> data = new ArrayList<ParserImageInfo>();
	/**
	 * Stays null until a subclass creates it, so every reader here checks for null first.
	 */
	protected List<Sale> saleData;
	protected boolean bParseStatesPossible = true;
	protected boolean bParseIDsPossible = false;
	protected boolean bParseIDsTwoPasses = false;
	protected boolean bParseSalesPossible = false;
	protected boolean bParseStateSeparated = false;
	protected boolean bParseEmailSalesPossible = false;
	protected boolean bParseEmailStatesPossible = false;
	/**
	 * When true, stateSaved marks IDs as not available for the account after the states have been
	 * written.
	 */
	protected boolean bNoIDWhenRejected = false;
	protected boolean bDataChanged = false;
	protected boolean bSaleDataChanged = false;
	/**
	 * Set by the mail reader before mailHeaderParsed, so a subclass can choose how to decode the
	 * body.
	 */
	protected String sContentTransferEncoding;
	
	public void init(byte nMode)
	{
		this.nMode = nMode;
	}
	
	public void reset()
	{
		// Only the contents are cleared, so a list obtained earlier from getData or getSaleData is
		// emptied but stays the same object.
		if (data != null)
		{
			data.clear();
		}
		if (saleData != null)
		{
			saleData.clear();
		}
		// Zero matches none of the SUB_MODE constants, so no mail section is active after a reset.
		nSubMode = 0;
		bDataChanged = false;
		bSaleDataChanged = false;
	}
	
	public String getHelp()
	{
		return null;
	}
	
	public abstract void parseLine(String sLine);
	
	public Account getAccount()
	{
		return account;
	}
	
	public void setAccount(Account account)
	{
		this.account = account;
	}
	
	/**
	 * Vorbereitung für weiteres Parsen
	 */
	public void setSubMode(byte nSubMode)
	{
		this.nSubMode = nSubMode;
	}
	
	public void setContentTransferEncoding(String sContentTransferEncoding)
	{
		this.sContentTransferEncoding = sContentTransferEncoding;
	}
	
	public List<ParserImageInfo> getData() 
	{
		return data;
	}
	
	public List<Sale> getSaleData()
	{
		return saleData;
	}
	
	public boolean isParseStatesPossible()
	{
		return bParseStatesPossible;
	}
	
	public boolean isParseIDsPossible()
	{
		return bParseIDsPossible;
	}
	
	public boolean isParseIDsTwoPasses()
	{
		return bParseIDsTwoPasses;
	}
	
	public boolean isParseSalesPossible()
	{
		return bParseSalesPossible;
	}
	
	public boolean isParseStateSeparated()
	{
		return bParseStateSeparated;
	}

	public boolean isParseEmailSalesPossible() 
	{
		return bParseEmailSalesPossible;
	}

	public boolean isParseEmailStatesPossible() 
	{
		return bParseEmailStatesPossible;
	}
	
	/**
	 * Called by allMailsParsed right after saveStates; needs an account to be set.
	 */
	public void stateSaved() throws Exception
	{
		if (bNoIDWhenRejected)
		{
			GeneralDBModule dbModule = (GeneralDBModule)Client.getInstance().getDatabaseModule("GENERAL");
			dbModule.setIDNotAvailable(account.getNr());
		}
	}

	public boolean isDataChanged()
	{
		return bDataChanged;
	}
	
	public boolean isSaleDataChanged()
	{
		return bSaleDataChanged;
	}
	
	/**
	 * The default accepts no mail, so agencies without mail support skip every message.
	 */
	public boolean isMailRelevant(Date dtDate, String sFrom, String sSubject)
	{
		return false;
	}

	public void parseMailLine(String sLine)
	{
	}

	public void mailHeaderParsed()
	{
		
	}

	public void mailEndReached() throws Exception
	{
		// Nur in speziellen Fällen
	}

	/**
	 * States are saved first, then stateSaved runs, then sales are saved. The result joins both
	 * event lists and is empty when nothing was stored. An exception from the sale step leaves the
	 * states already written. nMode is reset to 0 afterwards, so subclass parseLine does nothing
	 * until init is called again.
	 */
	public List<ImageEvent> allMailsParsed() throws Exception
	{
		List<ImageEvent> eventList = new ArrayList<ImageEvent>();
		List<ImageEvent> events = saveStates();
		if (events != null && events.size() > 0)
		{
			eventList.addAll(events);
		}
		stateSaved();
		events = saveSales();
		if (events != null && events.size() > 0)
		{
			eventList.addAll(events);
		}
		nMode = 0;
		return eventList;
	}
	
	/**
	 * Returns null when there is nothing to save; the account number keys the saved states, and
	 * bDataChanged only turns true after a save.
	 */
	private List<ImageEvent> saveStates() throws Exception
	{
		List<ImageEvent> eventList = null;
		if (data != null && data.size() > 0)
		{
			StateParserDBModule dbModule = (StateParserDBModule)Client.getInstance().getDatabaseModule("STATE_PARSER");
			eventList = dbModule.saveStates(account.getNr(), data); 
			bDataChanged = true;
		}
		return eventList;
	}

	/**
	 * Returns null when saleData is null or empty; bSaleDataChanged only turns true after a save.
	 */
	private List<ImageEvent> saveSales() throws Exception
	{
		List<ImageEvent> eventList = null;
		if (saleData != null && saleData.size() > 0)
		{
			SaleParserDBModule dbModule = (SaleParserDBModule)Client.getInstance().getDatabaseModule("SALE_PARSER");
			eventList = dbModule.saveSales(saleData); 
			bSaleDataChanged = true;
		}
		return eventList;
	}

	/**
	 * Returns the trimmed text of the first table cell, or null if either tag is missing or the
	 * closing tag comes first; for example "  <td> 42 </td>" gives "42", with nTD + 4 skipping the
	 * four characters of "<td>".
	 */
	protected String stripHTMLTags(String sLine)
	{
		int nTD = sLine.indexOf("<td>");
		int nTD2 = sLine.indexOf("</td>");
		if (nTD >= 0 && nTD2 > nTD)
		{
			return sLine.substring(nTD + 4, nTD2).trim();
		}
		return null;
	}

	@Override
	public String toString()
	{
		// Needs an account to be set.
		return account.getName();
	}
	
}
