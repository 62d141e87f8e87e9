package de.zalririo.jaf.client.xmlpanel.browserpanel.selector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Selektorwidget fuer ein ComboBoxWidget: schraenkt auf den ausgewaehlten Eintrag ein (Feld = Wert).
 * Jede Auswahl in der ComboBox laedt den Browser neu.
 */
public class ComboBoxSelectorWidget extends SelectorWidget {
	
	@Override
	public void init() {
		((JComboBox)widget.getComponent()).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireSelectionChanged();
			}
		});
	}
	
	@Override
	protected String getCondition(String sField, byte nType) {
		return sField + " = ?";
	}
}
