/*
 * Lets the user pick a color through a button that opens a modal JColorChooser dialog. The current
 * color is held in the color field and shown as the button's background. storeValue and showValue
 * convert between color and an Integer RGB value. The chooser and dialog are created on first use
 * and reused. Change detection compares the saved original Integer with the current color, so a
 * picked color counts as a change before storeValue runs.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;

import org.xml.sax.SAXException;

/**
 * Widget-Klasse fuer Farbauswahlen
 * 
 */

public class ColorButtonWidget extends DataWidget {

	private static final ResourceBundle rb = 
		ResourceBundle.getBundle(ColorButtonWidget.class.getName());
	
	protected Color color;
	protected JColorChooser chooser;
	protected JDialog dialog;
	protected boolean bOkClicked;
	protected Object originalValue;

	public ColorButtonWidget() {
		super();
		
		JButton button = new JButton();
		button.setText("...");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showColorChooser();
			}
		});
		component = button;
	}

	public boolean setAttribute(String sAttribute, String sValue) throws SAXException {
		boolean bFound = false;
		
		if(sAttribute.equals("text")) {
			// Zeichenkette in der Ressource-Datei wird eingesetzt
			((JButton)component).setText(StringUtil.applyResourceBundle(sValue, panelRB));
			bFound = true;
		}
		else {
			// Attribut sValue im Default-Handler pruefen!
			bFound = super.setAttribute(sAttribute, sValue);
		}
		
		return(bFound);
	}

	public void checkInput() throws MethodFailedException {
		// The check looks at the color field rather than value, so a color picked but not yet
		// stored satisfies it.
		if(bObligatory && color == null) {
			((JButton)component).requestFocusInWindow();
			throw new MethodFailedException(Util.getLocalizedMessage(rb, "warn.selection.obligatory", sName));
		}
	}

	public void setEditable(boolean bEditable) {
		((JButton)component).setEnabled(bEditable);
	}

	public void showValue() {

		// A value that is not an Integer, for example a String, yields a null color and clears the
		// button background.
		if(value != null && value instanceof Integer) {
			color = new Color(((Integer)value).intValue());
		}
		else {
			color = null;
		}
		
		((JButton)component).setBackground(color);
	}

	public void storeValue() {
		// getRGB includes the alpha byte, so opaque red is stored as -65536 (0xFFFF0000).
		// showValue's new Color(int) treats the value as opaque RGB.
		value = color != null ? new Integer(color.getRGB()) : null;
	}
	
	public void storeOriginalState() {
		originalValue = value;
	}

	public boolean isOriginalStateChanged() {
		// Three cases: both present compare RGB integers; both absent means unchanged; exactly one
		// absent means changed.
		if(originalValue != null && color != null) {
			return(((Integer)originalValue).intValue() != color.getRGB());
		}
		else if(originalValue == null && color == null) {
			return(false);
		}
		else {
			return(true);
		}
	}

	public void showColorChooser() {
		if(chooser == null) {
			chooser = new JColorChooser();
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					bOkClicked = true;
				}
			};
			// Only an OK listener is given. Cancelling or closing the dialog therefore leaves
			// bOkClicked false and keeps the old color.
			dialog = 
				JColorChooser.createDialog((JButton)component, rb.getString("dialog.title"), true, chooser, al, null);
		}
		chooser.setColor(color);
		// The flag is reset before each show because the dialog is reused. setVisible on the modal
		// dialog blocks until it closes, so the flag is read only after the user has finished.
		bOkClicked = false;
		dialog.setVisible(true);

		if(bOkClicked) {
			Color newColor = chooser.getColor();
			((JButton)component).setBackground(newColor);
			// Only color and the button are updated here; value changes later through storeValue.
			color = newColor;
			widgetGroup.checkOriginalState();
		}
	}
	
	public Color getColor() {
		return(color);
	}

	/**
	 * Neither the button background nor the widget group is updated; a following showValue or
	 * storeValue decides what is displayed or stored.
	 */
	public void setColor(Color color) {
		this.color = color;
	}
}
