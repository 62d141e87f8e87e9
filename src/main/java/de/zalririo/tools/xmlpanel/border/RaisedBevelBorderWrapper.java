/*
 * Builds the standard raised bevel border; it takes no attributes, so setAttribute reports each
 * one as unknown.
 */
package de.zalririo.tools.xmlpanel.border;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

import org.xml.sax.SAXException;

public class RaisedBevelBorderWrapper implements BorderWrapper
{
	@Override
	public boolean setAttribute(String sAttribute, String sValue)
			throws SAXException
	{
		return false;
	}

	@Override
	public Object getBorder(ResourceBundle panelRB)
			throws SAXException
	{
		return BorderFactory.createRaisedBevelBorder();
	}
}
