/*
 * Supplies a WidgetPreSelector for the "preSelector" tag, ignoring the element's content, since
 * all three SAX callbacks do nothing.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.xmlpanel.PanelXMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * TagHandler fr WidgetPreSelector
 */
public class WidgetPreSelectorTagHandler extends DataPreSelectorTagHandler {
	WidgetPreSelector preSelector = new WidgetPreSelector();
	
	@Override
	public String getTag() {
		return "preSelector";
	}
	@Override
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
	}
	@Override
	public void endElement(String uri, String localName, String tag) throws SAXException {
	}
	@Override
	public void characters(char[] buf, int offset, int len) {
	}
	@Override
	public DataPreSelector getDataPreSelector() {
		return preSelector;
	}
	
	/**
	 * Bindet den Handler.
	 */
	@Override
	public void setXMLHandler(PanelXMLHandler xmlHandler) {
		super.setXMLHandler(xmlHandler);
		// Registers the same instance that getDataPreSelector returns with the handler's widget
		// factory under WidgetPreSelector.ID, once per call.
		xmlHandler.getWidgetFactory().addContainer(WidgetPreSelector.ID, preSelector);
	}
}
