/*
 * Contract for border builders: attributes are fed in one by one, then getBorder builds the
 * border.
 */
package de.zalririo.tools.xmlpanel.border;

import java.util.ResourceBundle;

import org.xml.sax.SAXException;

public interface BorderWrapper
{
	public boolean setAttribute(String sAttribute, String sValue)
			throws SAXException;

	public Object getBorder(ResourceBundle panelRB)
			throws SAXException;
}
