package de.zalririo.tools.xmlpanel.layout;

import java.awt.GridBagLayout;

/**
 * This is a layout wrapper for the GridBagLayout class.
 *
 */
public class GridBagLayoutWrapper implements LayoutWrapper {

	/**
	 * This implementation does not support any attributes.
	 *
	 * @throws org.xml.sax.SAXException The layout could not be created.
	 * @see de.zalririo.tools.xmlpanel.layout.LayoutWrapper#setAttribute(String,String)
	 */
	public boolean setAttribute(final String sAttribute, final String sValue) throws org.xml.sax.SAXException {
		return false;
	}

	/**
	 * Returns a new GridBagLayout instance.
	 *
	 * @return The GridBagLayout instance.
	 * @throws org.xml.sax.SAXException The layout could not be created.
	 * @see de.zalririo.tools.xmlpanel.layout.LayoutWrapper#getLayout()
	 */
	public Object getLayout() throws org.xml.sax.SAXException {
		return new GridBagLayout();
	}
}
