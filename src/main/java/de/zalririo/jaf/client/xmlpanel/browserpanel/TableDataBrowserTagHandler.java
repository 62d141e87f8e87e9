/*
 * SAX handler for the "tablebrowser" element that configures one TableDataBrowser while the panel
 * XML is parsed. Attributes of the tablebrowser element itself are applied to the browser's
 * XMLTableParameter. Every other start tag, each end tag and all character data are passed
 * straight to that parameter, which parses the nested content. getDataBrowser returns the
 * configured browser; its init is not called here.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.Util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// ************************************************************************************************************
 
public class TableDataBrowserTagHandler extends DataBrowserTagHandler
{
  protected TableDataBrowser browser; 
  
  public TableDataBrowserTagHandler()
  {
    browser = new TableDataBrowser();
  }
  
// Overrides  
  public String getTag()
  {
    return "tablebrowser";
  }

// ----------------------------------------------------------------------------------------------------------
  protected void startTableBrowserElement(Attributes attributes) throws SAXException
  {
    String sAttribute;
    String sValue;
    
    // Attributes
    for (int i=0; i<attributes.getLength(); i++) {
      sAttribute = attributes.getQName(i);
      sValue = attributes.getValue(i);
      
      // Any attribute the parameter does not accept aborts parsing with a localized SAXException
      // that names the attribute.
      if (!browser.getParameter().setAttribute(sAttribute, sValue, xmlRB)) {
        throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
      }
    }
  }

// Overrides  
  public void startElement (String uri, String localName, String tag, Attributes attributes) throws SAXException
  {
    // Matched on the qualified tag name; only the tablebrowser element itself is handled here, and
    // all other elements go to the parameter.
    if (tag.equals(getTag())) {   
      startTableBrowserElement(attributes);
    }
    else {
      browser.getParameter().startElement(uri, localName, tag, attributes, xmlRB);
    }
  }
  
// Overrides    
  public void endElement (String uri, String localName, String tag) throws SAXException
  {
    browser.getParameter().endElement(uri, localName, tag);
  }
  
// Overrides    
  public void characters(char buf [], int offset, int len)
  {
    browser.getParameter().characters(buf, offset, len);
  }
  
// Overrides
  public DataBrowser getDataBrowser()
  {
    return browser;
  }
}
