/*
 * Base tag handler that supplies a DataPreSelector and holds the panel XML handler, which
 * BrowserTagHandler sets right after registering it.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.xml.AbstractXMLTagHandler;
import de.zalririo.tools.xmlpanel.PanelXMLHandler;

/**
 *
 * Tag-Handler fuer einen DataPreSelectors
 */
public abstract class DataPreSelectorTagHandler extends AbstractXMLTagHandler
{
	private PanelXMLHandler xmlHandler;

	public abstract DataPreSelector getDataPreSelector();

	public PanelXMLHandler getXMLHandler()
	{
		return xmlHandler;
	}

	public void setXMLHandler(PanelXMLHandler xmlHandler)
	{
		this.xmlHandler=xmlHandler;
	}

}
