/*
 * Holds the settings of an incremental search, filled from XML attributes by setAttribute and
 * finished by endElement. Attributes it knows set the search field, row limit, header visibility
 * and delay, and any other name goes to the table parameter base class. When the closing
 * incrementalSearch tag is handled, each column's width is pinned so the popup table keeps fixed
 * columns.
 */
package de.zalririo.tools.ui.textfield.is;

import de.zalririo.tools.ui.table.XMLTableColumn;
import de.zalririo.tools.ui.table.XMLTableParameter;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.util.ResourceBundle;

import org.xml.sax.SAXException;

/**
 * Parameter für die inkrementelle Suche.<br>
 * Alle abgeleiteten Klassen müssen die endElement-Methode überschreiben und nach der Abarbeitung des Parameters {@link #endElement(String, String, String)}
 * aufrufen.
 */
public class ISearchParameter extends XMLTableParameter {
	public final static String TAG = "incrementalSearch";
	
	/**
	 * Shared default delay in milliseconds. A change only affects parameters created afterwards,
	 * because nSearchDelay copies it when the object is built.
	 */
	private static int nSearchDelayDefault = 500; // verzögerung: 500 ms

	private String sSearchField; // Zu durchsuchendes feld
	private transient boolean bShowTableHeader;
	private transient int nSearchDelay = nSearchDelayDefault; // verzögerung der Suchfunktion

	public static int getSearchDelayDefault() {
		return nSearchDelayDefault;
	}
	
	public static void setSearchDelayDefault(int anSearchDelayDefault) {
		nSearchDelayDefault = anSearchDelayDefault;
	}

	/**
	 * Standard-Konstruktor.
	 */
	public ISearchParameter() {
		super();
		// Starts with a limit of 10 rows, which a maxRowCount attribute can replace.
		nMaxRowCount = 10;
	}
	
	/**
	 * Returns true when the attribute was handled here or by the base class. Values are converted
	 * with WidgetUtil, so that class decides what happens with malformed text.
	 */
	public boolean setAttribute(String sAttribute, String sValue, ResourceBundle panelRB) throws SAXException {
		boolean bFound = false;

		if (sAttribute.equals("searchField")) {
			sSearchField = sValue;
			bFound = true;
		} else if (sAttribute.equals("maxRowCount")) { 
			nMaxRowCount = WidgetUtil.convertInt(sValue);
			bFound = true;
		} else if (sAttribute.equals("showTableHeader")) { 
			bShowTableHeader = WidgetUtil.convertBoolean(sValue);
			bFound = true;
		} else if (sAttribute.equals("searchDelay")) { 
			nSearchDelay = WidgetUtil.convertInt(sValue);
			bFound = true;
		} else {
			bFound = super.setAttribute(sAttribute, sValue, panelRB);
		}
		
		return bFound;
	}

	public void endElement(String uri, String localName, String tag) throws SAXException {
		super.endElement(uri, localName, tag);
		
		// Only the closing tag of this element fixes the widths; the base endElement has already
		// run for every tag.
		if (tag.equals(TAG)) {
			// spaltenbreite fixieren
			for (XMLTableColumn col : columns) {
				// Setting both minimum and maximum to the current width stops the user or layout
				// from resizing the column.
				col.setMinWidth(col.getWidth());
				col.setMaxWidth(col.getWidth());
			}
		}
	}

	public String getSearchField() {
		return sSearchField;
	}

	public void setSearchField(String sSearchField) {
		this.sSearchField = sSearchField;
	}

	public boolean isShowTableHeader() {
		return bShowTableHeader;
	}

	public void setShowTableHeader(boolean bShowTableHeader) {
		this.bShowTableHeader = bShowTableHeader;
	}

	public int getSearchDelay() {
		return nSearchDelay;
	}

	public void setSearchDelay(int nSearchDelay) {
		this.nSearchDelay = nSearchDelay;
	}
}
