/*
 * Builds a Swing line border whose color and thickness come from XML attributes.
 */
package de.zalririo.tools.xmlpanel.border;

import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

import org.xml.sax.SAXException;

public class LineBorderWrapper implements BorderWrapper
{
	protected Color color;
	/**
	 * Thickness defaults to 1 pixel when no thickness attribute is given.
	 */
	protected int nThickness = 1;

	@Override
	public boolean setAttribute(String sAttribute, String sValue)
			throws SAXException
	{
		boolean bFound = false;
		if (sAttribute.equals("thickness"))
		{
			this.nThickness = WidgetUtil.convertInt(sValue);
			bFound = true;
		}
		else
		if (sAttribute.equals("color"))
		{
			this.color = WidgetUtil.convertColor(sValue);
			bFound = true;
		}
		// Returning false for any other name lets the caller reject the attribute.
		return bFound;
	}

	@Override
	public Object getBorder(ResourceBundle panelRB)
			throws SAXException
	{
		return BorderFactory.createLineBorder(this.color, this.nThickness);
	}
}
