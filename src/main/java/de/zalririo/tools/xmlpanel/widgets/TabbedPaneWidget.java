/*
 * Builds a JTabbedPane whose tabs come from the panel XML. Each tab element is parsed into a
 * TabData (name, icon, tooltip) and appended to a queue. Each child widget passed to addWidget
 * then takes the oldest queued entry, so the tab elements must appear in the same order as the
 * child widgets they label. Once every entry is used, the queue is dropped and further children
 * add nothing.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;

import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//--------------------------------------------------------------------------------------------------
/**
 * Ein Widget zur Darstellung mehrerer Reiter
 *
 */
public class TabbedPaneWidget extends ContainerWidget
{
	/**
	 * Bundle named after this class, used only for this widget's own error messages.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(TabbedPaneWidget.class.getName());
	/**
	 * FIFO queue of parsed tab descriptions waiting for their child widget. It is set to null once
	 * emptied by addWidget.
	 */
	private List<TabData> tabDataList = new ArrayList<TabData>();

	//--------------------------------------------------------------------------------------------------
	private class TabData
	{
		public String sName;
		public Icon icon;
		public String sToolTipText;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Parst die Attribute fuer ein einzelnes Tab
	 * 
	 * @param attributes Die Attribute
	 * @throws SAXException Falls ein Parse-Fehler aufgetreten ist  
	 */
	private void startTabElement(Attributes attributes) throws SAXException
	{
		// Neues Tab anlegen
		TabData td = new TabData();

		// Any attribute other than name, icon or toolTipText aborts parsing with a SAXException.
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);

			// Name
			if (sAttribute.equals("name"))
			{
				// The name is resolved against panelRB, and the tooltip below is handled the same
				// way.
				td.sName = StringUtil.applyResourceBundle(sValue, panelRB);
			}
			// Icon
			else if (sAttribute.equals("icon"))
			{
				// The value is looked up as a class-path resource, such as "icons/tab.png", not as
				// a file path.
				URL url = TabbedPaneWidget.class.getClassLoader().getResource(sValue);
				if (url == null)
					throw new SAXException(Util.getLocalizedMessage(rb, "exception.iconNotFound", sValue));

				td.icon = new ImageIcon(url);
			}
			// ToolTipText
			else if (sAttribute.equals("toolTipText"))
			{
				td.sToolTipText = StringUtil.applyResourceBundle(sValue, panelRB);
			}
			// Unbekanntes Attribut
			else
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
		}

		// Mindestens einer der Parameter sollte vorhanden sein
		if (td.sName == null && td.icon == null)
			throw new SAXException(rb.getString("exception.parameter"));

		// A tab needs a name or an icon, and the tooltip alone is not enough.
		tabDataList.add(td);
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException
	{
		// Tags other than tab are ignored here and are not passed to the base class.
		if (tag.equals("tab"))
		{
			startTabElement(attributes);
		}
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#createComponent()
	 */
	public void createComponent() 
	{
		component = new JTabbedPane();
	}

	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.ContainerWidget#setLayout(java.lang.Object)
	 */
	public void setLayout(Object layout) throws SAXException 
	{
		// Nicht benoetigt
	}
	
	//--------------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see de.zalririo.tools.xmlpanel.widgets.Widget#addWidget(de.zalririo.tools.xmlpanel.widgets.Widget)
	 */
	public void addWidget(Widget widget) throws SAXException
	{
		// Das naechste Tab anlegen
		if (tabDataList != null && tabDataList.size() > 0)
		{
			// The oldest entry pairs with this child. With tabs A then B, the first child gets A
			// and the second gets B.
			TabData td = tabDataList.get(0);
			// A child whose component is not an AWT Component still uses up its tab entry but adds
			// no tab.
			if (widget.getComponent() instanceof Component)
				((JTabbedPane)component).addTab(td.sName, td.icon, (Component)widget.getComponent(), td.sToolTipText);
			// Once the last entry is removed the list is set to null, and the guard above then
			// skips every later widget.
			tabDataList.remove(0);
			// Wenn alle Tabs angelegt sind, die Liste loeschen
			if (tabDataList.size() == 0)
				tabDataList = null;
		}
	}

}
//--------------------------------------------------------------------------------------------------
