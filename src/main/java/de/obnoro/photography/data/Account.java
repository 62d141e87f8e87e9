/*
 * Plain settings of one user account: number, name, commission factor, two languages, currency,
 * agency, colour, upload and FTP options, and for images and sales a source code plus a delay. The
 * getters and setters only store values. isParseEmails derives whether either source is set to
 * email, and toString returns the name.
 */
package de.obnoro.photography.data;

/**
 * Daten eines Nutzeraccounts
 */
public class Account
{
	/**
	 * Codes for cImagesSource and cSalesSource; the setters accept any char without checking it
	 * against these values.
	 */
	public static final char SOURCE_DEACTIVATED 	= 'D';
	public static final char SOURCE_WEB		 		= 'W';
	public static final char SOURCE_EMAIL			= 'E';
	               
	private int nNr;
	private String sName;
	private float fSaleCommissionFactor = 1f;
	private Language language;
	private Language language2;
	private Currency currency;
	private Agency agency;
	private int nColor;
	private boolean bUploadEnabled;
	private boolean bFTPUpload;
	/**
	 * Starts as 'N'; setFTPEncryption stores any char unchecked.
	 */
	private char cFTPEncryption = 'N';

	/**
	 * Both sources start deactivated, and both delays start at 60.
	 */
	private char cImagesSource = SOURCE_DEACTIVATED;
	private int nImagesDelay = 60;
	private char cSalesSource = SOURCE_DEACTIVATED;
	private int nSalesDelay = 60;
	private int nPageDelay;
	private int nRatingDuration;

	public Account()
	{
	}

	public Account(int nNr, String sName)
	{
		this.nNr = nNr;
		this.sName = sName;
	}

	public int getNr()
	{
		return nNr;
	}

	public void setNr(int nNr)
	{
		this.nNr = nNr;
	}

	public String getName()
	{
		return sName;
	}

	public void setName(String sName)
	{
		this.sName = sName;
	}
	
	public float getSaleCommissionFactor()
	{
		return fSaleCommissionFactor;
	}

	public void setSaleCommissionFactor(float fSaleCommissionFactor)
	{
		this.fSaleCommissionFactor = fSaleCommissionFactor;
	}
	
	public Language getLanguage()
	{
		return language;
	}

	public void setLanguage(Language language)
	{
		this.language = language;
	}

	public Language getLanguage2()
	{
		return language2;
	}

	public void setLanguage2(Language language2)
	{
		this.language2 = language2;
	}

	public Currency getCurrency()
	{
		return currency;
	}

	public void setCurrency(Currency currency)
	{
		this.currency = currency;
	}

	public Agency getAgency()
	{
		return agency;
	}
	
	public void setAgency(Agency agency)
	{
		this.agency = agency;
	}
	
	public int getColor()
	{
		return nColor;
	}
	
	public void setColor(int nColor)
	{
		this.nColor = nColor;
	}
	
	public boolean isUploadEnabled()
	{
		return bUploadEnabled;
	}
	
	public void setUploadEnabled(boolean bUploadPossible)
	{
		this.bUploadEnabled = bUploadPossible;
	}

	public boolean isFTPUpload()
	{
		return bFTPUpload;
	}
	
	public void setFTPUpload(boolean bFTPUpload)
	{
		this.bFTPUpload = bFTPUpload;
	}
	
	public char getFTPEncryption()
	{
		return cFTPEncryption;
	}
	
	public void setFTPEncryption(char cFTPEncryption)
	{
		this.cFTPEncryption = cFTPEncryption;
	}
	
	public char getImagesSource()
	{
		return cImagesSource;
	}
	
	public void setImagesSource(char cImagesSource)
	{
		this.cImagesSource = cImagesSource;
	}

	public char getSalesSource()
	{
		return cSalesSource;
	}
	
	/**
	 * Sets cSalesSource despite its differing name; it pairs with getSalesSource.
	 */
	public void setSalesDatasource(char cSalesSource)
	{
		this.cSalesSource = cSalesSource;
	}

	/**
	 * True if at least one of the two sources is SOURCE_EMAIL; for example, images 'E' with sales
	 * 'D' gives true, and both 'W' gives false.
	 */
	public boolean isParseEmails()
	{
		return (cImagesSource == SOURCE_EMAIL) || (cSalesSource == SOURCE_EMAIL);
	}

	public int getImagesDelay()
	{
		return nImagesDelay;
	}
	
	/**
	 * Stores the images delay; the parameter name differs from the field it sets.
	 */
	public void setImagesDelay(int nStatesDelay)
	{
		this.nImagesDelay = nStatesDelay;
	}
	
	public int getSalesDelay()
	{
		return nSalesDelay;
	}

	public void setSalesDelay(int nSalesDelay)
	{
		this.nSalesDelay = nSalesDelay;
	}

	public int getPageDelay()
	{
		return nPageDelay;
	}

	public void setPageDelay(int nPageDelay)
	{
		this.nPageDelay = nPageDelay;
	}

	public int getRatingDuration()
	{
		return nRatingDuration;
	}

	public void setRatingDuration(int nRatingDuration)
	{
		this.nRatingDuration = nRatingDuration;
	}

	/**
	 * Returns only the name, which stays null for an account built with the no-argument
	 * constructor until setName is called.
	 */
	@Override
	public String toString()
	{
		return sName;
	}
}
