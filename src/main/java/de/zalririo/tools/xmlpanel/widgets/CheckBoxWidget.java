/*
 * Binds a checkbox to a two-state data value. Checked maps to sSelectedValue and unchecked to
 * sNotSelectedValue; these are "1" and "0" unless XML attributes override them. Change detection
 * works on the checkbox state rather than on the value. A click first runs the group's change
 * check, then resets content-dependent slave widgets, then pushes the new state to all slaves.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.string.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.xml.sax.SAXException;

/**
 * Widget-Klasse fuer CheckBoxen.
 * 
 */

public class CheckBoxWidget extends DataWidget {

	protected String sSelectedValue, sNotSelectedValue;
	/* true = Checkbox selektiert, false = Checkbox nicht selektiert
	 * Zum Ueberpruefen, ob anwender eine Eingabe veraendert hat
	 */
	protected boolean bOriginalState;
	
	public CheckBoxWidget() {
		super();
		
		sSelectedValue = "1";
		sNotSelectedValue = "0";
		
		component = new JCheckBox();
		((JCheckBox)component).addActionListener(new ActionListener() {
			// Reset comes before update, so content slaves fall back to their defaults before
			// updateSlaveWidgets stores this checkbox's value and refills them.
			public void actionPerformed(ActionEvent e) {
				widgetGroup.checkOriginalState();
				resetSlaveWidgets();
				updateSlaveWidgets();
			}
		});
	}

	/**
	 * The selected and unselected strings only affect later showValue and storeValue calls; the
	 * current checkbox state is left as it is.
	 */
	public boolean setAttribute(String sAttribute, String sValue) throws SAXException {
		boolean bFound = false;
		
		if(sAttribute.equals("text")) {
			((JCheckBox)component).setText(StringUtil.applyResourceBundle(sValue, panelRB));
			bFound = true;
		}
		else if(sAttribute.equals("selectedValue")) {
			sSelectedValue = sValue;
			bFound = true;
		}
		else if(sAttribute.equals("notSelectedValue")) {
			sNotSelectedValue = sValue;
			bFound = true;
		}
		else {
			// Attribut sValue im Default-Handler pruefen!
			bFound = super.setAttribute(sAttribute, sValue);
		}
		
		return(bFound);
	}

	public void setEditable(boolean bEditable) {
		
		((JCheckBox)component).setEnabled(bEditable);
	}

	/**
	 * The box is checked only when the value string equals sSelectedValue. With the defaults, "1"
	 * checks it, while "0" or "yes" leave it unchecked. Slaves are refreshed afterwards so they
	 * follow the displayed state.
	 */
	public void showValue() {

		((JCheckBox)component).setSelected(StringUtil.isEqual(getValueString(), sSelectedValue));
		updateSlaveWidgets();
	}

	public void storeValue() {

		setValue(((JCheckBox)component).isSelected() ? sSelectedValue : sNotSelectedValue);
	}

	public void storeOriginalState() {
		bOriginalState = ((JCheckBox)component).isSelected();
	}

	public boolean isOriginalStateChanged() {
		
		return(((JCheckBox)component).isSelected() != bOriginalState);
	}
}
