/*
 * Base for widgets that hold other widgets. It handles the "widgetGroupID" XML attribute itself
 * and leaves component creation, layout and child insertion to subclasses.
 */
package de.zalririo.tools.xmlpanel.widgets;

import org.xml.sax.SAXException;

public abstract class ContainerWidget extends Widget {

	protected String sWidgetGroupID;
	
	public ContainerWidget() { }
	
	/**
	 * Unknown attributes fall through to Widget's handler; the result tells whether either level
	 * consumed the attribute.
	 */
	public boolean setAttribute(String sAttribute, String sValue) throws SAXException {
		boolean bFound = false;
		
		if(sAttribute.equals("widgetGroupID")) {
			sWidgetGroupID = sValue;
			bFound = true;
		}
		else {
			// Attribut sValue im Default-Handler pruefen!
			bFound = super.setAttribute(sAttribute, sValue);
		}
		
		return(bFound);
	}
	
	public abstract void createComponent();
	public abstract void setLayout(Object layoutInfo) throws SAXException;
	public abstract void addWidget(Widget widget) throws SAXException;
	
	public String getWidgetGroupID() {
		return sWidgetGroupID;
	}
	public void setWidgetGroupID(String widgetGroupID) {
		this.sWidgetGroupID = widgetGroupID;
	}	
}
