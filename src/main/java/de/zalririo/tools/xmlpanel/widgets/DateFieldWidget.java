package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.textfield.JDateTextField;

import java.util.Date;

import org.xml.sax.SAXException;

/**
 * Widget-Klasse fuer Datumswerte.<br>
 * Fuer das Attribut format stehen folgende Werte zur Verfuegung:<br>
 * - DATE: Datum ohne Zeit<br>
 * - DATE_TIME: Datum mit Zeit<br>
 * - TIME: Zeit
 * 
 */

public class DateFieldWidget extends TextWidget {

	public DateFieldWidget() {
		super();
		
		component = jTextComponent = new JDateTextField(); 
	}

	public boolean setAttribute(String sAttribute, String sValue) throws SAXException {
		boolean bFound = false;
		
		if(sAttribute.equals("format")) {
			// Typen: 1 = Datum, 2 = Datum mit Zeit, 3 = Zeit
			if(sValue.equals("DATE")) {
				((JDateTextField)component).setType((byte)1);
			}
			else if(sValue.equals("DATE_TIME")) {
				((JDateTextField)component).setType((byte)2);
			}
			else if(sValue.equals("TIME")) {
				((JDateTextField)component).setType((byte)3);
			}
			else {
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", "format", sValue));
			}
			
			bFound = true;
		}
		else {
			// Attribut sValue im Default-Handler pruefen!
			bFound = super.setAttribute(sAttribute, sValue);
		}
		
		return(bFound);
	}

	public void showValue() {
		((JDateTextField)component).setDate((Date)value);
	}

	public void storeValue() {
		value = ((JDateTextField)component).getDate();
	}

	public void applyDefaultValue() {
		if(sDefaultValue != null && sDefaultValue.length() > 0) {
			value = DateTime.parseExtendedDate(sDefaultValue);
		}
		else {
			value = null;
		}
	}
}
