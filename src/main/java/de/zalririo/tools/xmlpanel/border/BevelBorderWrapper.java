/*
 * Builds a Swing bevel border from XML attribute pairs. setAttribute records the bevel type and
 * optional highlight and shadow colors, and getBorder later turns the stored values into a border.
 */
package de.zalririo.tools.xmlpanel.border;

import de.zalririo.tools.Util;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

import org.xml.sax.SAXException;

public class BevelBorderWrapper implements BorderWrapper
{
	/**
	 * Maps the accepted borderType text, matched case-sensitively, to the BevelBorder constants;
	 * any other text is rejected in setAttribute.
	 */
	private static Map<String,Integer> typeMap = new HashMap<String,Integer>();

	static
	{
		typeMap.put("LOWERED", javax.swing.border.BevelBorder.LOWERED);
		typeMap.put("RAISED", javax.swing.border.BevelBorder.RAISED);
	}

	protected int nType = javax.swing.border.BevelBorder.LOWERED;
	protected Color highlight;
	protected Color shadow;

	@Override
	public boolean setAttribute(String sAttribute, String sValue)
			throws SAXException
	{
		boolean bFound = false;
		if (sAttribute.equals("borderType"))
		{
			Integer type = typeMap.get(sValue);
			// An unknown type such as "lowered" aborts parsing rather than falling back to the
			// default LOWERED.
			if (type == null)
			{
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", "borderType", sValue));
			}
			else
			{
				this.nType = type;
			}
			bFound = true;
		}
		else
		if (sAttribute.equals("highlight"))
		{
			this.highlight = WidgetUtil.convertColor(sValue);
			bFound = true;
		}
		else
		if (sAttribute.equals("shadow"))
		{
			this.shadow = WidgetUtil.convertColor(sValue);
			bFound = true;
		}
		return bFound;
	}

	@Override
	public Object getBorder(ResourceBundle panelRB)
			throws SAXException
	{
		// Custom colors apply only when both are set; with just one, the plain type-only bevel is
		// built and that color is ignored.
		if (this.highlight != null
				&& this.shadow != null)
		{
			return BorderFactory.createBevelBorder(this.nType, this.highlight, this.shadow);
		}
		else
		{
			return BorderFactory.createBevelBorder(this.nType);
		}
	}
}
