package de.zalririo.jaf.client.xmlpanel.browserpanel.selector;

import de.zalririo.jaf.client.xmlpanel.browserpanel.WidgetPreSelector;
import de.zalririo.tools.db.SQLDataValue;
import de.zalririo.tools.xmlpanel.field.AbstractWidgetFieldInfo;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;

import java.util.List;

/**
 * Verbindet ein DataWidget des WidgetPreSelectors mit der WHERE-Bedingung des Browsers.
 * Aus dem Wert des Widgets wird je Feld mit Wert eine Bedingung mit Platzhalter (?) erzeugt,
 * die Werte dazu liefert {@link #appendWhereDataValues(List)} in derselben Reihenfolge.
 */
public abstract class SelectorWidget {
	protected WidgetPreSelector selector;
	protected DataWidget widget;
	
	/**
	 * Initialisiert das Selektorwidget, z.B. durch Anmelden der Listener an der Komponente.
	 * Wird aufgerufen, nachdem Selector und Widget eingestellt wurden.
	 * @throws Exception bei Fehlern
	 */
	public abstract void init() throws Exception;
	
	/**
	 * Liefert die Bedingung fuer ein Feld.
	 * @param sField Feldname
	 * @param nType Feldtyp
	 * @return Bedingung mit einem Platzhalter
	 */
	protected abstract String getCondition(String sField, byte nType);
	
	/**
	 * Liefert den Wert, der fuer den Platzhalter der Bedingung eines Feldes eingesetzt wird.
	 * @param value Wert des Feldes
	 * @param nType Feldtyp
	 * @return Wert fuer den Platzhalter
	 */
	protected Object getConditionValue(Object value, byte nType) {
		return value;
	}
	
	/**
	 * Prueft die Eingabe des Widgets.
	 * @return true, wenn die Eingabe gueltig ist
	 */
	public boolean isInputValid() {
		return true;
	}
	
	/**
	 * Liefert die WHERE-Bedingung zum Wert des Widgets.
	 * @return Bedingung mit Platzhaltern oder null, wenn das Widget nicht einschraenkt
	 */
	public String getWhereClause() {
		Object[] values = getValues();
		if(values == null)
			return null;
		AbstractWidgetFieldInfo fieldInfo = widget.getFieldInfo();
		String[] fields = fieldInfo.getColumnNames();
		byte[] types = fieldInfo.getColumnTypes();
		StringBuilder sb = new StringBuilder();
		for(int i=0; i < fields.length; i++) {
			if(values[i] != null) {
				if(sb.length() > 0)
					sb.append(" AND ");
				sb.append(getCondition(fields[i], types[i]));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Haengt je Platzhalter der WHERE-Bedingung den Wert an die Liste an.
	 * @param list Liste der Werte
	 */
	public void appendWhereDataValues(List<SQLDataValue> list) {
		Object[] values = getValues();
		if(values != null) {
			byte[] types = widget.getFieldInfo().getColumnTypes();
			for(int i=0; i < types.length; i++) {
				if(values[i] == null)
					continue;
				SQLDataValue v = new SQLDataValue();
				v.setType(types[i]);
				v.setValue(getConditionValue(values[i], types[i]));
				list.add(v);
			}
		}
	}
	
	/**
	 * Liefert die Werte je Feld aus dem Wert des Widgets.
	 * @return Werte je Feld oder null, wenn kein Wert eingestellt ist
	 */
	protected Object[] getValues() {
		Object value = widget.getValue();
		if(widget.getFieldInfo() == null || value == null || "".equals(value))
			return null;
		Object[] values = (value instanceof Object[]) ? (Object[])value : new Object[] {value};
		for(Object o : values) {
			if(o != null)
				return values;
		}
		return null;
	}
	
	/**
	 * Meldet eine geaenderte Auswahl an den WidgetPreSelector.
	 */
	protected void fireSelectionChanged() {
		selector.selectionChanged();
	}
	
	public void setSelector(WidgetPreSelector selector) {
		this.selector = selector;
	}
	
	public void setWidget(DataWidget widget) {
		this.widget = widget;
	}
}
