package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.jaf.client.xmlpanel.browserpanel.selector.ComboBoxSelectorWidget;
import de.zalririo.jaf.client.xmlpanel.browserpanel.selector.SelectorWidget;
import de.zalririo.jaf.client.xmlpanel.browserpanel.selector.TextFieldSelectorWidget;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.SQLDataValue;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.xmlpanel.WidgetGroup;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;
import de.zalririo.tools.xmlpanel.widgets.TextFieldWidget;
import de.zalririo.tools.xmlpanel.widgets.combobox.ComboBoxWidget;

import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * DataPreSelector mit Widgets zum Einstellen von WHERE-Bedingungen.
 */
public class WidgetPreSelector extends JPanel implements DataPreSelector {
	private final static ResourceBundle rb = 
		ResourceBundle.getBundle(WidgetPreSelector.class.getName());
	public final static String ID = "preSelector";
	protected static Map<Class, Class> widgetMappings = new HashMap<Class, Class>();
	
	static {
		widgetMappings.put(ComboBoxWidget.class, ComboBoxSelectorWidget.class); 
		widgetMappings.put(TextFieldWidget.class, TextFieldSelectorWidget.class);
	}
	
	/**
	 * Registriert einen neuen Selectorwidget fr die Erzeugung in diesem DataPreSelector.
	 * 
	 * @param widgetClass Klasse des Widgets
	 * @param selectorClass Klasse des Selectorwidget
	 */
	public static void registerSelectorWidget(Class widgetClass, Class selectorClass) {
		widgetMappings.put(widgetClass, selectorClass);
	}
	
	protected XMLBrowserPanel browserPanel;
	protected WidgetGroup widgetGroup;
	protected SelectorWidget[] selectorWidgets;
	
	public WidgetPreSelector() {
		super();
		setLayout(new GridBagLayout());
	}
	
	/**
	 * Durchsucht die Widget-Liste und erzeugt fr jedes ein SelectorWidget.
	 * @see de.zalririo.jaf.client.xmlpanel.browserpanel.DataPreSelector#init(de.zalririo.jaf.client.xmlpanel.browserpanel.XMLBrowserPanel)
	 */
	@Override
	public void init(XMLBrowserPanel browserPanel) throws Exception {
		this.browserPanel = browserPanel;
		widgetGroup = browserPanel.getWidgetFactory().getWidgetGroup(ID);
		if(widgetGroup != null) {
			DataWidget[] widgets = widgetGroup.getDataWidgets();
			selectorWidgets = new SelectorWidget[widgets.length];
			for(int i=0; i < widgets.length; i++) {
				DataWidget widget = widgets[i];
				// Erzeuge das Selektorwidget
				Class selectorClass = widgetMappings.get(widget.getClass());
				if(selectorClass == null) {
					throw new MethodFailedException(Util.getLocalizedMessage(rb, "exception.selectorClass",
							widget.getClass().getName()));
				}
				selectorWidgets[i] = (SelectorWidget)selectorClass.newInstance();
				selectorWidgets[i].setSelector(this);
				selectorWidgets[i].setWidget(widget);
				selectorWidgets[i].init();
			}
		}
	}
	/**
	 * Komponente wird selbst dargestellt
	 */
	@Override
	public JComponent getComponent() {
		return this;
	}
	/**
	 * Leitet an die Widgets weiter.
	 * @see de.zalririo.jaf.client.xmlpanel.browserpanel.DataPreSelector#setEditable(boolean)
	 */
	@Override
	public void setEditable(boolean bEditable) {
		if(widgetGroup != null)
			widgetGroup.setEditable(bEditable);
	}
	
	/**
	 * Inpur gltig im Sinne der DataWidgets, wenn diese auch alle Gltig sind.
	 * @see de.zalririo.jaf.client.xmlpanel.browserpanel.DataPreSelector#isInputValid()
	 */
	@Override
	public boolean isInputValid() {
		if(widgetGroup != null) {
			for(SelectorWidget sw: selectorWidgets) {
				if(!sw.isInputValid())
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Liefert eine WHERE-Condition mit den Daten der Widgets.
	 */
	@Override
	public SQLPart getWhereData() {
		if(widgetGroup != null) {
			SQLPart part = new SQLPart();
			// Die Werte der Widgets in das Objekt bernehmen
			widgetGroup.storeValues();
			StringBuilder sb = new StringBuilder();
			List<SQLDataValue> list = new Vector<SQLDataValue>();
			boolean bFirst = true;
			// SQLDatenstze abfragen
			for(int i=0; i < selectorWidgets.length; i++) {
				String s = selectorWidgets[i].getWhereClause();
				if(s != null) {
					if(bFirst)
						bFirst = false;
					else 
						sb.append(" AND ");
					sb.append(s);
				}
				selectorWidgets[i].appendWhereDataValues(list);
			}
			// einstellen der Daten
			part.setSQLStatement(sb.toString());
			if(list.size() > 0)
				part.setData(list.toArray(new SQLDataValue[list.size()]));
			return part;
		}
		return null;
	}
	/**
	 * Meldet eine geänderte Vorauswahl an das BrowserPanel.
	 */
	public void selectionChanged() {
		browserPanel.preSelectionChanged();
	}
}
