/*
 * Handles the browser configuration tag. On start it creates a pre-selector tag handler and a
 * browser tag handler, each from a class named in an attribute or from a default, and registers
 * both with the panel XML handler so they receive the following tags. getDataBrowser and
 * getDataPreSelector delegate to these handlers, so they work only after the start element has
 * been processed.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.jaf.client.xmlpanel.ConfigurationTagHandler;
import de.zalririo.tools.Util;
import de.zalririo.tools.xmlpanel.PanelXMLHandler;

import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *
 * Stellt den Tag zum Einbinden von Browsern dar.
 *
 */
public class BrowserTagHandler extends ConfigurationTagHandler
{
    private static final ResourceBundle rb=ResourceBundle.getBundle(BrowserTagHandler.class.getName());

	private PanelXMLHandler xmlHandler;

    /**
     * Ein DataBrowserTagHandler befuellt das Browser-Panel mit den Daten
     */
    private DataBrowserTagHandler browserTagHandler;

    /**
     * Ein DataPreSelector stellt die Daten zusammen, welche gesucht werden sollen
     */
    private DataPreSelectorTagHandler preSelectorTagHandler;

    public BrowserTagHandler(PanelXMLHandler xmlHandler)
    {
		this.xmlHandler=xmlHandler;
	}

    protected void startConfigurationElement(Attributes attributes) throws SAXException
    {
	    super.startConfigurationElement(attributes);
	    String sValue;
	    Class browserClass;

	    //============== preSelector ============
	    sValue = attributeMap.get("preSelectorTagHandlerClass");
        if(sValue != null && sValue.length() != 0)
        {
	        try
	        {
	            // The class needs an accessible no-argument constructor and must extend
	            // DataPreSelectorTagHandler; a missing class, failed instantiation or wrong type
	            // all turn into a SAXException naming the class and the attribute.
	            browserClass = Class.forName(sValue);
	            preSelectorTagHandler = (DataPreSelectorTagHandler)browserClass.newInstance();
	        }
	        catch(Exception ex)
	        {
	            throw new SAXException(Util.getLocalizedMessage(rb, "exception.class", sValue, "preSelectorTagHandlerClass"), ex);
	        }
		}
        else
        {
			preSelectorTagHandler=new WidgetPreSelectorTagHandler();
		}
        xmlHandler.addTagHandler(preSelectorTagHandler);
        // Only the pre-selector handler is given the XML handler; the browser tag handler receives
        // no such call.
        preSelectorTagHandler.setXMLHandler(xmlHandler);

        //============== Browser ================
        sValue=attributeMap.get("browserTagHandlerClass");
        if(sValue!=null && sValue.length()!=0)
        {
	        try
	        {
	            browserClass = Class.forName(sValue);
	            browserTagHandler = (DataBrowserTagHandler)browserClass.newInstance();
	        }
	        catch(Exception ex)
	        {
	            throw new SAXException(Util.getLocalizedMessage(rb, "exception.class", sValue, "browserTagHandlerClass"), ex);
	        }
		}
        else
        {
			// Used when the attribute is absent or empty.
			browserTagHandler=new TableDataBrowserTagHandler();
		}

        xmlHandler.addTagHandler(browserTagHandler);
    }

    public DataBrowser getDataBrowser()
    {
		// Throws NullPointerException if called before startConfigurationElement has created the
		// handler.
		return browserTagHandler.getDataBrowser();
	}

    public DataPreSelector getDataPreSelector()
    {
		return preSelectorTagHandler.getDataPreSelector();
	}
}
