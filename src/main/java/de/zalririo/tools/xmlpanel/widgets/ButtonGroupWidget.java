/*
 * Combines several button widgets into one data value. addButtonWidget puts each member's Swing
 * button into a shared ButtonGroup and registers this widget as its action listener. showValue
 * selects the member whose RadioButtonWidget value equals the stored value, and storeValue copies
 * the selected member's value back. The index of the selected member is the snapshot used for
 * change detection, and every click triggers the widget group's original-state check.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class ButtonGroupWidget extends DataWidget implements ActionListener {

	private static final ResourceBundle rb = 
		ResourceBundle.getBundle(ButtonGroupWidget.class.getName());

	protected List<AbstractButtonWidget> buttonList;
	protected int nOriginalSelectedIndex;

	public ButtonGroupWidget() {
		super();
		
		buttonList = new Vector<AbstractButtonWidget>();
		component = new ButtonGroup();
	}

	public void checkInput() throws MethodFailedException {
		
		// The obligatory check passes as soon as any member is selected.
		if(bObligatory) {
			boolean bSelected = false;
			for(AbstractButtonWidget w : buttonList) {
				if(((AbstractButton)w.getComponent()).isSelected()) {
					bSelected = true;
					break;
				}
			}
			
			if(!bSelected) {
				throw new MethodFailedException(Util.getLocalizedMessage(rb, "warn.selection.obligatory", sName));
			}
		}
	}

	public void setEditable(boolean bEditable) {

		for(AbstractButtonWidget w : buttonList) {
			w.setEditable(bEditable, bObligatory);
		}
	}

	/**
	 * Markiert den entsprechenden RadioButton
	 */
	
	public void showValue() {
		
		// Clearing first means that a null value, or one matching no member, leaves nothing
		// selected rather than the previous choice.
		clearSelection();
		
		String sValue = getValueString();
		if(sValue != null) {
			for(AbstractButtonWidget w : buttonList) {
				// Members are cast to RadioButtonWidget here and in storeValue, so only radio
				// button widgets may be added when values are used.
				if(sValue.equals(((RadioButtonWidget)w).getValue())) {
					((AbstractButton)w.getComponent()).setSelected(true);
					break;
				}
			}
		}
	}

	public void storeValue() {
		
		// Resetting first keeps the value null when no member is selected.
		value = null;
		for(AbstractButtonWidget w : buttonList) {
			if(((AbstractButton)w.getComponent()).isSelected()) {
				setValue(((RadioButtonWidget)w).getValue());
				break;
			}
		}
	}
	
	/**
	 * Snapshots the selected index. isOriginalStateChanged compares the current index against it,
	 * so switching from the first to the third button reports a change (0 vs 2).
	 */
	public void storeOriginalState() {
		nOriginalSelectedIndex = getSelectedIndex();
	}

	public boolean isOriginalStateChanged() {
		
		return(nOriginalSelectedIndex != getSelectedIndex());
	}
	
	public void addButtonWidget(AbstractButtonWidget w) {
		
		buttonList.add(w);
		((ButtonGroup)component).add((AbstractButton)w.getComponent());
		((AbstractButton)w.getComponent()).addActionListener(this);
	}

	/**
	 * Entfernt die komplette Auswahl der Radiobuttons
	 */

	public void clearSelection() {
		
		// A Swing ButtonGroup refuses to deselect its selected button. Each button is therefore
		// taken out of the group, deselected, and put back.
		for(AbstractButtonWidget w : buttonList) {
			AbstractButton ab = (AbstractButton)w.getComponent();
			((ButtonGroup)component).remove(ab);
			ab.setSelected(false);
			((ButtonGroup)component).add(ab);			
		}
	}

	/**
	 * Voraussetzung: Es wird exakt ein Button selektiert!
	 * 
	 * @return der Index des selektierten Buttons, -1 falls kein Button selektiert ist
	 */

	public int getSelectedIndex() {
		// Returns the position of the first selected member in insertion order. For example,
		// selecting the third added button gives 2, and no selection gives -1.
		int nIndex = 0;
		for(AbstractButtonWidget w : buttonList) {
			if(((AbstractButton)w.getComponent()).isSelected()) {
				return(nIndex);
			}
			++nIndex;
		}
		
		return(-1);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Wird fuer jeden der ButtonWidgets ausgefuehrt, also nach jeder
		// Aenderung im Gruppe je 1x
		widgetGroup.checkOriginalState();
	}
}
