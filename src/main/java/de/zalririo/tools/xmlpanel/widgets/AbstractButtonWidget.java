/*
 * Maps the XML "text" attribute onto the Swing button held in the inherited component field and
 * passes every other attribute to the base handler. Editability is expressed through the button's
 * enabled state.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.string.StringUtil;

import javax.swing.AbstractButton;

import org.xml.sax.SAXException;

/**
 * Widget-Klasse fuer Buttons
 * 
 */

public abstract class AbstractButtonWidget extends Widget {

	public AbstractButtonWidget() { }
	
	/**
	 * Returns true when this class or the superclass consumed the attribute. The cast requires
	 * component to already hold an AbstractButton, as ButtonWidget's constructor provides.
	 */
	public boolean setAttribute(String sAttribute, String sValue) throws SAXException {
		boolean bFound = false;
		
		if(sAttribute.equals("text")) {
			// Zeichenkette in der Ressource-Datei wird eingesetzt
			((AbstractButton)component).setText(StringUtil.applyResourceBundle(sValue, panelRB));
			bFound = true;
		}
		else {
			// Attribut sValue im Default-Handler prüfen!
			bFound = super.setAttribute(sAttribute, sValue);
		}
		
		return(bFound);
	}

	public void setEditable(boolean bEditable) {
		
		((AbstractButton)component).setEnabled(bEditable);
	}
	
	/**
	 * The obligatory flag is ignored; this overload lets ButtonGroupWidget pass it to every member
	 * button.
	 */
	public void setEditable(boolean bEditable, boolean bObligatoryInfo) {
		setEditable(bEditable);
	}
}
