/*
 * Collects four inset sizes from XML attributes and builds an empty Swing border of those sizes.
 */
package de.zalririo.tools.xmlpanel.border;

import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

import org.xml.sax.SAXException;

public class EmptyBorderWrapper implements BorderWrapper
{
	/**
	 * Each inset stays 0 unless its attribute is given, so only top="5" yields insets 5, 0, 0, 0.
	 */
	protected int nTop;
	protected int nLeft;
	protected int nBottom;
	protected int nRight;

	@Override
	public boolean setAttribute(String sAttribute, String sValue)
			throws SAXException
	{
		boolean bFound = false;
		if (sAttribute.equals("top"))
		{
			this.nTop = WidgetUtil.convertInt(sValue);
			bFound = true;
		}
		else
		if (sAttribute.equals("left"))
		{
			this.nLeft = WidgetUtil.convertInt(sValue);
			bFound = true;
		}
		else
		if (sAttribute.equals("bottom"))
		{
			this.nBottom = WidgetUtil.convertInt(sValue);
			bFound = true;
		}
		else
		if (sAttribute.equals("right"))
		{
			this.nRight = WidgetUtil.convertInt(sValue);
			bFound = true;
		}
		// False tells the caller that this border does not know the attribute name.
		return bFound;
	}

	@Override
	public Object getBorder(ResourceBundle panelRB)
			throws SAXException
	{
		return BorderFactory.createEmptyBorder(this.nTop, this.nLeft, this.nBottom, this.nRight);
	}
}
