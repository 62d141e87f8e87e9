package de.zalririo.jaf.client.xmlpanel.browserpanel.selector;

import de.zalririo.tools.xmlpanel.field.FieldInfo;
import de.zalririo.tools.xmlpanel.field.WidgetFieldInfo;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Selektorwidget fuer ein TextFieldWidget: Zeichenketten werden mit LIKE auf den Anfang
 * eingeschraenkt, alle anderen Typen auf Gleichheit.
 * Der Browser wird mit Enter oder beim Verlassen des geaenderten Feldes neu geladen.
 */
public class TextFieldSelectorWidget extends SelectorWidget {
	/** Text bei der letzten gemeldeten Aenderung */
	protected String sLastText = "";
	
	@Override
	public void init() {
		final JTextField textField = (JTextField)widget.getComponent();
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sLastText = textField.getText();
				fireSelectionChanged();
			}
		});
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if(!e.isTemporary() && !textField.getText().equals(sLastText)) {
					sLastText = textField.getText();
					fireSelectionChanged();
				}
			}
		});
	}
	
	/**
	 * Die Eingabe muss dem Typ des Feldes entsprechen.
	 */
	@Override
	public boolean isInputValid() {
		if(widget.getFieldInfo() instanceof WidgetFieldInfo) {
			byte nType = ((WidgetFieldInfo)widget.getFieldInfo()).getFieldInfo().getType();
			return WidgetUtil.isValueOk(((JTextField)widget.getComponent()).getText(), nType);
		}
		return true;
	}
	
	@Override
	protected String getCondition(String sField, byte nType) {
		return nType == FieldInfo.TYPE_STRING ? sField + " LIKE ?" : sField + " = ?";
	}
	
	@Override
	protected Object getConditionValue(Object value, byte nType) {
		return (nType == FieldInfo.TYPE_STRING && value != null) ? value + "%" : value;
	}
}
