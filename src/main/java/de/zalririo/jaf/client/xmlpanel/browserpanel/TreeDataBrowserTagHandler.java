/*
 * Builds a TreeDataBrowser from the SAX events of a "treebrowser" element. The root element's
 * attributes go either to the browser itself or to its parameter object; every other start tag,
 * and every end tag and text chunk, is forwarded to that parameter, so nested XML configures it.
 * getDataBrowser returns the same instance these events filled.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.Util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** 
 * Tag-Handler fr TreeDataBrowser
 */
public class TreeDataBrowserTagHandler extends DataBrowserTagHandler {
	protected TreeDataBrowser browser = new TreeDataBrowser(); 
	
	public TreeDataBrowserTagHandler() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.WidgetTagHandler#getTag()
	 */
	@Override
	public String getTag() {
		return "treebrowser";
	}
	
	protected void startTreeBrowserElement(Attributes attributes) throws SAXException {
		for(int i=0; i< attributes.getLength(); i++) {
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			
			// parentWidgetIDs is the one attribute set on the browser directly; any other goes to
			// the parameter, and one it rejects (setAttribute returns false) aborts parsing with a
			// localized SAXException naming it.
			if(sAttribute.equals("parentWidgetIDs")) {
				browser.setParentWidgetIDs(sValue);
			} else if(!browser.getParameter().setAttribute(sAttribute, sValue, xmlRB)) {
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
			}
		}
	}
	
	/**
	 * jedes Event gleich an den Parameter Schicken
	 */
	@Override
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
		// Only a tag whose name equals "treebrowser" is read as the browser itself; the end tag is
		// not filtered like this and reaches the parameter too.
		if(tag.equals(getTag())) 
			startTreeBrowserElement(attributes);
		else 
			browser.getParameter().startElement(uri, localName, tag, attributes, xmlRB);
	}
	@Override
	public void endElement(String uri, String localName, String tag) throws SAXException {
		browser.getParameter().endElement(uri, localName, tag);
	}
	@Override
	public void characters(char[] buf, int offset, int len) {
		browser.getParameter().characters(buf, offset, len);
	}
	
	/**
	 * Liefert den TreeDataBrowser
	 */
	@Override
	public DataBrowser getDataBrowser() {
		return browser;
	}
}
