/*
 * Builds a Swing matte border from attribute name/value pairs giving four insets, a colour and an
 * icon resource path. setAttribute records each value, and getBorder later uses them to make
 * either an icon-tiled or a coloured border. A non-empty icon takes precedence over the colour.
 */
package de.zalririo.tools.xmlpanel.border;

import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.Color;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

import org.xml.sax.SAXException;

public class MatteBorderWrapper implements BorderWrapper
{
	/**
	 * The insets stay 0 unless their attribute is set.
	 */
	protected int nTop;
	protected int nLeft;
	protected int nBottom;
	protected int nRight;
	protected Color color;
	protected String sIcon;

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
		else
		if (sAttribute.equals("color"))
		{
			this.color = WidgetUtil.convertColor(sValue);
			bFound = true;
		}
		else
		if (sAttribute.equals("icon"))
		{
			// The path is only stored here and is resolved in getBorder, so a wrong path fails
			// there rather than during attribute parsing.
			this.sIcon = sValue;
			bFound = true;
		}
		return bFound;
	}

	@Override
	public Object getBorder(ResourceBundle panelRB)
			throws SAXException
	{
		// An empty icon string counts as no icon, so the colour variant is built.
		if (this.sIcon != null && this.sIcon.length() > 0)
		{
			// Resolved through this class's class loader, so the value is a classpath resource
			// name rather than a file-system path.
			URL url = MatteBorderWrapper.class.getClassLoader().getResource(this.sIcon);
			if (url == null)
			{
				throw new SAXException("Icon resource not found: " + this.sIcon);
			}
			return BorderFactory.createMatteBorder(this.nTop, this.nLeft, this.nBottom, this.nRight, new ImageIcon(url));
		}
		else
		{
			// The insets go to BorderFactory in top, left, bottom, right order, matching the icon
			// variant.
			return BorderFactory.createMatteBorder(this.nTop, this.nLeft, this.nBottom, this.nRight, this.color);
		}
	}
}
