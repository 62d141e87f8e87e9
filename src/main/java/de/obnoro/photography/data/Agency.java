/*
 * Describes one image agency: upload limits, FTP settings, parser and browser class names, flags,
 * display colour and partner numbers. Instances come either from the name/host constructor or from
 * the attributes of an XML element during SAX parsing. The latter maps each attribute name to one
 * field, rejects unknown attributes and requires nr and name. Getters only return the stored
 * values, and agencies sort by name ignoring case.
 */
package de.obnoro.photography.data;

import de.zalririo.tools.Util;
import de.obnoro.photography.tools.FTPUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Daten einer Bildagentur
 */
public class Agency implements Comparable<Agency>
{
	private int nNr;
	private String sName;
	/**
	 * Defaults when the attribute is absent: 0 keywords, minimum size 0, and both maxima
	 * Float.MAX_VALUE.
	 */
	private int nKeywordsMax = 0;
	private float fMinImageSize;
	private float fMaxImageSize = Float.MAX_VALUE;
	private float fMaxImageFileSize = Float.MAX_VALUE;
	private String sFTPHost;
	private char cFTPEncryption = 'N';
	private String sFTPImageDir;
	private String sIDPattern;
	private String sParserClass;
	private String sBrowserClass;
	private boolean bAutoAccept = false;
	private boolean bSingleWordKeywords = false;
	private boolean bExclusiveImages;
	private boolean bReplaceUmlauts = false;
	private int nColor;
	/**
	 * Stays null unless the partner attribute is given.
	 */
	private int[] partner;
	private boolean bDependent;
	private String sLanguages;
	private String sCurrencies;

	/**
	 * Sets only name and host; nr stays 0 and all other fields keep their defaults.
	 */
	public Agency(String sName, String sFTPHost)
	{
		this.sName = sName;
		this.sFTPHost = sFTPHost;
	}

	public Agency(Attributes attributes) throws SAXException
	{
		// Attributes are handled in the order given; the first unparsable number or unknown name
		// aborts the whole element with a SAXException.
		for(int i = 0; i < attributes.getLength(); i++)
		{
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if(sAttribute.equals("nr"))
			{
				try
				{
					nNr = Integer.parseInt(sValue);
				}
				catch(NumberFormatException ex)
				{
					throw new SAXException(Util.getLocalizedMessage("xml.exception.number", "nr", sValue));
				}
			}
			else if(sAttribute.equals("name"))
			{
				sName = sValue.trim();
			}
			else if(sAttribute.equals("keywordMaxCount"))
			{
				try
				{
					nKeywordsMax = Integer.parseInt(sValue);
				}
				catch(NumberFormatException ex)
				{
					throw new SAXException(Util.getLocalizedMessage("xml.exception.number", "keywordMaxCount", sValue));
				}
			}
			else if(sAttribute.equals("minImageSize"))
			{
				try
				{
					// A comma is turned into a point first, so both "1,5" and "1.5" parse to 1.5.
					fMinImageSize = Float.parseFloat(sValue.replace(',', '.'));
				}
				catch(NumberFormatException ex)
				{
					throw new SAXException(Util.getLocalizedMessage("xml.exception.number", "minImageSize", sValue));
				}
			}
			else if(sAttribute.equals("maxImageSize"))
			{
				try
				{
					fMaxImageSize = Float.parseFloat(sValue.replace(',', '.'));
				}
				catch(NumberFormatException ex)
				{
					throw new SAXException(Util.getLocalizedMessage("xml.exception.number", "maxImageSize", sValue));
				}
			}
			else if(sAttribute.equals("maxImageFileSize"))
			{
				try
				{
					fMaxImageFileSize = Float.parseFloat(sValue.replace(',', '.'));
				}
				catch(NumberFormatException ex)
				{
					throw new SAXException(Util.getLocalizedMessage("xml.exception.number", "maxImageFileSize", sValue));
				}
			}
			else if(sAttribute.equals("ftpHost"))
			{
				sFTPHost = sValue.trim();
			}
			else if(sAttribute.equals("ftpEncryption"))
			{
				// FTPUtil converts the attribute text to a single encryption char.
				cFTPEncryption = FTPUtil.convertEncryption(sValue);
			}
			else if(sAttribute.equals("ftpImageDir"))
			{
				sFTPImageDir = sValue.trim();
			}
			else if(sAttribute.equals("idPattern"))
			{
				sIDPattern = sValue.trim();
			}
			else if(sAttribute.equals("parser"))
			{
				sParserClass = sValue.trim();
			}
			else if(sAttribute.equals("browser"))
			{
				sBrowserClass = sValue.trim();
			}
			else if(sAttribute.equals("languages"))
			{
				// Languages and currencies are kept as raw, untrimmed strings.
				sLanguages = sValue;
			}
			else if(sAttribute.equals("currencies"))
			{
				sCurrencies = sValue;
			}
			else if(sAttribute.equals("autoAccept"))
			{
				// Boolean attributes are true only for "true" in any case; any other text, such as
				// "yes", gives false.
				bAutoAccept = sValue.equalsIgnoreCase("true");
			}
			else if(sAttribute.equals("singleWordKeywords"))
			{
				bSingleWordKeywords = sValue.equalsIgnoreCase("true");
			}
			else if(sAttribute.equals("exclusiveImages"))
			{
				bExclusiveImages = sValue.equalsIgnoreCase("true");
			}
			else if(sAttribute.equals("replaceUmlauts"))
			{
				bReplaceUmlauts = sValue.equalsIgnoreCase("true");
			}
			else if(sAttribute.equals("color"))
			{
				// Expects three space-separated decimal parts, packed after a leading 0xff byte;
				// e.g. "10 20 30" gives 0xff0a141e. Any other part count leaves nColor at 0.
				String[] parts = sValue.split(" ");
				if(parts.length == 3)
				{
					nColor = 0xff;
					for(int j = 0; j < 3; j++)
					{
						nColor <<= 8;
						nColor |= Integer.parseInt(parts[j]);
					}
				}
			}
			else if(sAttribute.equals("partner"))
			{
				// Comma-separated numbers without trimming; e.g. "3,7" gives {3, 7}.
				String[] parts = sValue.split(",");
				partner = new int[parts.length];
				for(int n = 0; n < parts.length; n++)
				{
					partner[n] = Integer.parseInt(parts[n]);
				}
			}
			else if(sAttribute.equals("dependent"))
			{
				bDependent = sValue.equalsIgnoreCase("true");
			}
			else
			{
				// Any attribute not named above is rejected rather than ignored.
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
			}
		}
		// Checked after all attributes have been read: nr 0 counts as missing, so an explicit nr
		// of 0 is rejected too.
		if(nNr == 0)
		{
			throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing", "nr"));
		}
		if(sName == null)
		{
			throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing", "name"));
		}
	}

	public int getNr()
	{
		return nNr;
	}

	public String getName()
	{
		return sName;
	}

	public int getKeywordsMax()
	{
		return nKeywordsMax;
	}

	public float getMinImageSize()
	{
		return fMinImageSize;
	}

	public float getMaxImageSize()
	{
		return fMaxImageSize;
	}

	public float getMaxImageFileSize()
	{
		return fMaxImageFileSize;
	}

	public String getFTPHost()
	{
		return sFTPHost;
	}

	public char getFTPEncryption()
	{
		return cFTPEncryption;
	}

	public String getFTPImageDir()
	{
		return sFTPImageDir;
	}

	/**
	 * FTP counts as possible only with a non-null, non-empty host; the image directory is not
	 * checked.
	 */
	public boolean isFTPPossible()
	{
		return (sFTPHost != null) && (sFTPHost.length() > 0);
	}

	public String getIDPattern()
	{
		return sIDPattern;
	}

	public String getParserClass()
	{
		return sParserClass;
	}

	public String getBrowserClass()
	{
		return sBrowserClass;
	}

	public boolean isAutoAccept()
	{
		return bAutoAccept;
	}

	public boolean isSingleWordKeywords()
	{
		return bSingleWordKeywords;
	}

	public boolean isExclusiveImages()
	{
		return bExclusiveImages;
	}

	public boolean isReplaceUmlauts()
	{
		return bReplaceUmlauts;
	}

	public int getColor()
	{
		return nColor;
	}

	public int[] getPartner()
	{
		return partner;
	}

	public boolean isDependent()
	{
		return bDependent;
	}

	public String getLanguages()
	{
		return sLanguages;
	}

	public String getCurrencies()
	{
		return sCurrencies;
	}

	@Override
	public String toString()
	{
		return sName;
	}

	@Override
	public int compareTo(Agency other)
	{
		// Orders by name ignoring case; a null other sorts before this agency.
		if(other != null)
		{
			return sName.compareToIgnoreCase(other.sName);
		}
		else
		{
			return 1;
		}
	}
}
