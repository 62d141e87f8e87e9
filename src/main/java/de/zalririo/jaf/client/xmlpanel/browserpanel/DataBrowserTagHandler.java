package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.xml.AbstractXMLTagHandler;

/**
 * Verwaltet den Tag fuer einen DataBrowser
 */
public abstract class DataBrowserTagHandler extends AbstractXMLTagHandler
{
	public abstract DataBrowser getDataBrowser();
}
