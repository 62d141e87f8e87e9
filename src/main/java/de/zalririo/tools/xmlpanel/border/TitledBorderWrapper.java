/*
 * Builds a Swing titled border from XML attributes. setAttribute stores the title text, its
 * justification and position, and a title color; justification and position are parsed from
 * constant names through two lookup tables. getBorder then assembles these values, resolving the
 * title against the panel's resource bundle.
 */
package de.zalririo.tools.xmlpanel.border;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

import org.xml.sax.SAXException;

public class TitledBorderWrapper implements BorderWrapper
{
	/**
	 * Both tables map TitledBorder constant names, matched case-sensitively, to their int values;
	 * text not found in them makes setAttribute throw.
	 */
	private static Map<String,Integer> justificationMap = new HashMap<String,Integer>();
	private static Map<String,Integer> positionMap = new HashMap<String,Integer>();

	static
	{
		justificationMap.put("LEFT", javax.swing.border.TitledBorder.LEFT);
		justificationMap.put("CENTER", javax.swing.border.TitledBorder.CENTER);
		justificationMap.put("RIGHT", javax.swing.border.TitledBorder.RIGHT);
		justificationMap.put("LEADING", javax.swing.border.TitledBorder.LEADING);
		justificationMap.put("TRAILING", javax.swing.border.TitledBorder.TRAILING);

		positionMap.put("ABOVE_TOP", javax.swing.border.TitledBorder.ABOVE_TOP);
		positionMap.put("TOP", javax.swing.border.TitledBorder.TOP);
		positionMap.put("BELOW_TOP", javax.swing.border.TitledBorder.BELOW_TOP);
		positionMap.put("ABOVE_BOTTOM", javax.swing.border.TitledBorder.ABOVE_BOTTOM);
		positionMap.put("BOTTOM", javax.swing.border.TitledBorder.BOTTOM);
		positionMap.put("BELOW_BOTTOM", javax.swing.border.TitledBorder.BELOW_BOTTOM);
	}

	protected String sTitle;
	/**
	 * The DEFAULT_ values leave justification and position to TitledBorder when the attributes are
	 * absent.
	 */
	protected int nTitleJustification = javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION;
	protected int nTitlePosition = javax.swing.border.TitledBorder.DEFAULT_POSITION;
	protected Color titleColor;

	@Override
	public boolean setAttribute(String sAttribute, String sValue)
			throws SAXException
	{
		boolean bFound = false;
		if (sAttribute.equals("title"))
		{
			// The raw text is kept here; translation through the resource bundle happens only in
			// getBorder, where the caller supplies the bundle.
			this.sTitle = sValue;
			bFound = true;
		}
		else
		if (sAttribute.equals("titleJustification"))
		{
			Integer justification = justificationMap.get(sValue);
			if (justification == null)
			{
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", "titleJustification", sValue));
			}
			else
			{
				this.nTitleJustification = justification;
			}
			bFound = true;
		}
		else
		if (sAttribute.equals("titlePosition"))
		{
			Integer position = positionMap.get(sValue);
			// For example titlePosition="BELOW_TOP" stores TitledBorder.BELOW_TOP, while
			// "below_top" throws.
			if (position == null)
			{
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", "titlePosition", sValue));
			}
			else
			{
				this.nTitlePosition = position;
			}
			bFound = true;
		}
		else
		if (sAttribute.equals("color"))
		{
			this.titleColor = WidgetUtil.convertColor(sValue);
			bFound = true;
		}
		return bFound;
	}

	@Override
	public Object getBorder(ResourceBundle panelRB)
			throws SAXException
	{
		// A null border and font let TitledBorder fall back to its look-and-feel defaults;
		// titleColor is also null when no color attribute was given.
		return BorderFactory.createTitledBorder(null, StringUtil.applyResourceBundle(this.sTitle, panelRB), this.nTitleJustification, this.nTitlePosition, null, this.titleColor);
	}
}
