package de.zalririo.tools.ui.table;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A column of an XMLTable, defined by a &lt;column&gt; element:
 * the database field it shows, how it is displayed (title, width, type, pattern, alignment)
 * and optional texts shown instead of stored values (&lt;item value="" text=""/&gt;).
 */
public class XMLTableColumn implements Serializable, ColumnTypes
{
	/** values of the attribute type */
	protected static Map<String, Byte> typeMap = new HashMap<String, Byte>();

	/** values of the attribute alignment */
	private static Map<String, Integer> alignmentMap = new HashMap<String, Integer>();

	static
	{
		typeMap.put("STRING", Byte.valueOf(TYPE_STRING));
		typeMap.put("NUMBER", Byte.valueOf(TYPE_NUMBER));
		typeMap.put("DATE", Byte.valueOf(TYPE_DATE));
		typeMap.put("COLOR", Byte.valueOf(TYPE_COLOR));

		alignmentMap.put("LEFT", SwingConstants.LEFT);
		alignmentMap.put("RIGHT", SwingConstants.RIGHT);
		alignmentMap.put("CENTER", SwingConstants.CENTER);
		alignmentMap.put("LEADING", SwingConstants.LEADING);
		alignmentMap.put("TRAILING", SwingConstants.TRAILING);
	}

	protected String sID;
	protected String sField;
	protected String sJoinTable;
	protected String sJoinField;
	protected String sJoinKeyField;
	protected byte nType = TYPE_STRING;

	// display only
	protected transient String sTitle;
	protected transient int nWidth = 100;
	protected transient int nMinWidth = 0;
	protected transient int nMaxWidth = Integer.MAX_VALUE;
	protected transient int nAlignment = -1;
	protected transient String sPattern;
	/** value.toString() -> text shown instead of the value */
	protected transient Map<String, String> replaceMap;


	/**
	 * Applies a single XML attribute; returns true if the attribute is known.
	 */
	protected boolean setAttribute(String sAttribute, String sValue, ResourceBundle panelRB) throws SAXException
	{
		boolean bFound = true;

		if (sAttribute.equals("id"))
			sID = sValue;
		else if (sAttribute.equals("field"))
			sField = sValue;
		else if (sAttribute.equals("title"))
			sTitle = StringUtil.applyResourceBundle(sValue, panelRB);
		else if (sAttribute.equals("type"))
		{
			Byte type = typeMap.get(sValue);
			if (type == null)
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", sAttribute, sValue));
			nType = type.byteValue();
		}
		else if (sAttribute.equals("width"))
			nWidth = WidgetUtil.convertInt(sValue);
		else if (sAttribute.equals("minWidth"))
			nMinWidth = WidgetUtil.convertInt(sValue);
		else if (sAttribute.equals("maxWidth"))
			nMaxWidth = WidgetUtil.convertInt(sValue);
		else if (sAttribute.equals("alignment"))
		{
			Integer alignment = alignmentMap.get(sValue);
			if (alignment == null)
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", sAttribute, sValue));
			nAlignment = alignment.intValue();
		}
		else if (sAttribute.equals("pattern"))
			sPattern = StringUtil.applyResourceBundle(sValue, panelRB);
		else if (sAttribute.equals("joinTable"))
			sJoinTable = sValue;
		else if (sAttribute.equals("joinField"))
			sJoinField = sValue;
		else if (sAttribute.equals("joinKeyField"))
			sJoinKeyField = sValue;
		else
			bFound = false;

		return bFound;
	}


	/**
	 * Child elements of &lt;column&gt;: &lt;item value="stored value" text="shown text"/&gt;.
	 */
	public void startElement(String uri, String localName, String tag, Attributes attributes, ResourceBundle panelRB) throws SAXException
	{
		if (tag.equals("item"))
		{
			String sValue = attributes.getValue("value");
			String sText = attributes.getValue("text");
			if (sValue == null)
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing", "value"));
			if (sText == null)
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attributeMissing", "text"));

			if (replaceMap == null)
				replaceMap = new HashMap<String, String>();
			replaceMap.put(sValue, StringUtil.applyResourceBundle(sText, panelRB));
		}
		else
			throw new SAXException(Util.getLocalizedMessage("xml.exception.tag", tag));
	}


	/**
	 * Receives the end tags of the children and of the &lt;column&gt; element itself.
	 */
	public void endElement(String uri, String localName, String tag) throws SAXException
	{
		// the base column has nothing to complete; subclasses finish their children here
	}


	/**
	 * @return the text to show for a value: the replacement text if one is defined, else the value itself
	 */
	public Object getDisplayValue(Object value)
	{
		if (replaceMap != null && value != null)
		{
			String sText = replaceMap.get(value.toString());
			if (sText != null)
				return sText;
		}
		return value;
	}


	// set and get methods
	public String getID()
	{
		return sID;
	}

	public String getField()
	{
		return sField;
	}

	public String getTitle()
	{
		return sTitle;
	}

	public byte getType()
	{
		return nType;
	}

	public int getWidth()
	{
		return nWidth;
	}

	public int getMinWidth()
	{
		return nMinWidth;
	}

	public void setMinWidth(int nMinWidth)
	{
		this.nMinWidth = nMinWidth;
	}

	public int getMaxWidth()
	{
		return nMaxWidth;
	}

	public void setMaxWidth(int nMaxWidth)
	{
		this.nMaxWidth = nMaxWidth;
	}

	/**
	 * @return the horizontal alignment (SwingConstants); numbers are right aligned by default, everything else leading
	 */
	public int getAlignment()
	{
		if (nAlignment >= 0)
			return nAlignment;
		return nType == TYPE_NUMBER ? SwingConstants.RIGHT : SwingConstants.LEADING;
	}

	public String getPattern()
	{
		return sPattern;
	}

	public String getJoinTable()
	{
		return sJoinTable;
	}

	public String getJoinField()
	{
		return sJoinField;
	}

	public String getJoinKeyField()
	{
		return sJoinKeyField;
	}
}
