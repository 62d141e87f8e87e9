/*
 * Collects the search dialog's settings from the panel XML into one SearchDialogParameter and
 * builds the dialog from it when it is first requested. Every SAX callback here, attributes and
 * nested elements alike, goes to that parameter object first. getSearchDialog creates the dialog
 * lazily and caches it in component, showSearchDialog makes it visible, and
 * getSearchDialogParameter hands out the same object the dialog is built from.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.search.SearchDialog;
import de.zalririo.tools.ui.search.SearchDialogParameter;

import java.awt.Component;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//--------------------------------------------------------------------------------------------------
/**
 * Widget zur Implementierung einer Suchdialogs.
 *
 */
public class SearchDialogWidget extends Widget
{
	/**
	 * Filled by the SAX callbacks below and passed to the SearchDialog constructor when the dialog
	 * is first created.
	 */
	protected SearchDialogParameter parameter = new SearchDialogParameter();
	

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean setAttribute(String sAttribute, String sValue) throws SAXException
	{
		boolean bFound = false;

		// The parameter object gets first claim on each attribute, and the base Widget is asked
		// only when it returns false, so a name both would accept goes to the parameter.
		bFound = parameter.setAttribute(sAttribute, sValue, panelRB);
		if (!bFound)
			bFound = super.setAttribute(sAttribute, sValue);
		
		return bFound;
	}
	
	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException
	{
		// Nested elements go only to the parameter object, never to the base Widget.
		parameter.startElement(uri, localName, tag, attributes, panelRB);
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String tag) throws SAXException
	{
		parameter.endElement(uri, localName, tag);
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] buf, int offset, int len)
	{
		parameter.characters(buf, offset, len);
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Erzeugt den Suchdialog und zeigt ihn an.
	 */
	public void showSearchDialog()
	{
		// The first call builds the dialog through getSearchDialog, and later calls show the
		// cached instance again.
		getSearchDialog().setVisible(true);
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Liefert den Suchdialog. Ist er noch nicht erzeugt, wird eine neue Instanz
	 * mit den internen Parametern erzeugt und zurueckgeliefert. 
	 * 
	 * @return der Suchdialog
	 */
	public SearchDialog getSearchDialog()
	{
		// component doubles as the cache, so once it is assigned, every later call returns it
		// unchanged.
		if (component == null)
		{
			try
			{
				// component is assigned before setID, setCustomerNr and init run, so if one of
				// those throws, the partly set-up dialog stays cached and is not rebuilt later.
				// The ID joins the factory ID and sID: "orders" and "find" give "orders_find".
				component = new SearchDialog(null, parameter);
				((SearchDialog)component).setID(widgetGroup.getWidgetFactory().getID() + "_" + sID);
				((SearchDialog)component).setCustomerNr(widgetGroup.getWidgetFactory().getCustomerNr());
				((SearchDialog)component).init();
			}
			catch (MethodFailedException ex)
			{
				// The failure is reported, not rethrown. If the constructor itself threw,
				// component is still null at this point.
				Util.getApplicationAdapter().showException(ex, (Component) component);
			}
		}
		return (SearchDialog)component;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Liefert das SearchDialogParameter-Objekt
	 * 
	 * @return SearchDialogParameter
	 */
	public SearchDialogParameter getSearchDialogParameter()
	{
		return parameter;
	}
}
//--------------------------------------------------------------------------------------------------
