/*
 * Supplies a button widget whose Swing component is a plain JButton.
 */
package de.zalririo.tools.xmlpanel.widgets;

import javax.swing.JButton;

/**
 * Widget-Klasse fuer Buttons
 * 
 */

public class ButtonWidget extends AbstractButtonWidget {

	public ButtonWidget() {
		super();
		
		// Assigned after super() returns, so this JButton is the component kept.
		component = new JButton();
	}
}
