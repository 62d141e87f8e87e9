/*
 * Shows a Swing combo box whose visible texts are paired with key values held as PrimaryKeyData.
 * Entries come from 'item' elements of the panel XML, from an optional empty item, or from a
 * 'dataSource' element whose server job loads them. valueList, positionMap and the combo box are
 * filled and cleared together, so a combo box index is also a valueList index and the value stored
 * for that key in positionMap. showValue turns the stored value into a position and storeValue
 * turns the selected index back into key data. If the value has no entry, a second job fetches a
 * text that the renderer shows in the closed box, while bDisableEvent keeps programmatic changes
 * away from the action listener.
 */
package de.zalririo.tools.xmlpanel.widgets.combobox;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.MultiPrimaryKeyInfo;
import de.zalririo.tools.db.pk.PrimaryKeyColumn;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.db.pk.SinglePrimaryKeyInfo;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xmlpanel.field.FieldInfo;
import de.zalririo.tools.xmlpanel.field.WidgetFieldArrayInfo;
import de.zalririo.tools.xmlpanel.field.WidgetFieldInfo;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Die Darstellungskomponente ist ein ComboBox.
 */
public class ComboBoxWidget extends DataWidget
{
   /** Resource Bundle */
   private static final ResourceBundle rb = ResourceBundle.getBundle(ComboBoxWidget.class.getName());
   
   /** Liste der in der ComboBox eingetragenen Werte */
   protected List<PrimaryKeyData> valueList = new Vector<PrimaryKeyData>();
   
   /** Map mit Werten -> Position */
   protected Map<PrimaryKeyData,Integer> positionMap = new HashMap<PrimaryKeyData,Integer>();
   
   /** Urspr&uuml;nglicher Inhalt des Felds */
   protected String sOriginalValue;
   
   /** Datenquelle */
   protected ComboBoxDataSource dataSource;

   /** Schl&uuml;ssel-Information */
   protected PrimaryKeyInfo primaryKeyInfo;
   
   /** W&auml;hrend des Parsens des XML-Dokuments wird das XML-Element 'dataSource' geparst */
   protected boolean bParsingDataSource;
   
   /** Text, der f&uuml;r den ersten, leeren Eintrag dargestellt wird (optional) */
   protected String sEmptyItemText;
   
   /** Wert, der f&uuml;r den ersten, leeren Eintrag gespeichert wird */
   protected String sEmptyItemValue;
   
   /** Savewert, das nicht da ist, aber trotzdem gezeigt wird */
   protected String sDeprecatedValue;
   
   /** Server-Job zum Laden der Daten */
   protected ComboBoxServerJob comboBoxServerJob;
   
   /** Server-Job zum Laden eines einzelnen Wertes */
   protected ComboBoxServerJob2 comboBoxServerJob2;
   
   /** Flag zum Deaktivieren des ActionListeners */
   protected boolean bDisableEvent;
   
   /** Popup-Men&uuml;, wenn rechts geklickt wird */
   protected JPopupMenu jPopupMenu;
   
   /**************************************************************************
    * Konstruktor
    */
   public ComboBoxWidget()
   {
      // The renderer and listener are fixed here; the popup menu and load job are added later in
      // endDocument, and only when a data source was parsed.
      component = new JComboBox();
      ((JComboBox)component).setRenderer(new MyRenderer());
      ((JComboBox)component).addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // addItem, removeAllItems and showValue set bDisableEvent around their own changes, so
            // selections made by code neither mark the group as changed nor reset the slave
            // widgets.
            if (!bDisableEvent)
            {
               widgetGroup.checkOriginalState();
               // A user choice replaces any fallback text, and the slaves are reset before they
               // are updated so they reload against the new selection.
               sDeprecatedValue = null;
               resetSlaveWidgets();
               updateSlaveWidgets();
            }
         }
      });
   }
   
   /**************************************************************************
    * Setzt das Attribut.
    * @param sAttribute Das Attribut.
    * @param sValue Der Wert des Attributs.
    */
   public boolean setAttribute(String sAttribute, String sValue)
      throws SAXException
   {
      // Returns whether the attribute was recognised; names not handled here are passed to the
      // superclass.
      boolean bFound = false;
      if (sAttribute.equals("maximumRowCount"))
      {
         int n = WidgetUtil.convertInt(sValue);
         ((JComboBox)component).setMaximumRowCount(n);
         bFound = true;
      }
      else if (sAttribute.equals("emptyItemText"))
      {
         // Only stored here; the empty item is added later by initStartElement or
         // updateSlaveWidgetContent, and only while the list has no entries.
         sEmptyItemText = sValue;
         bFound = true;
      }
      else if (sAttribute.equals("emptyItemValue"))
      {
         sEmptyItemValue = sValue;
         bFound = true;
      }
      else if (sAttribute.equals("editable"))
      {
         ((JComboBox)component).setEditable(WidgetUtil.convertBoolean(sValue));
         bFound = true;
      }
      else bFound = super.setAttribute(sAttribute, sValue);
      
      return bFound;
   }

   /**************************************************************************
    * Analysiert das XML-Element 'item'.
    */
   protected void startItemElement(Attributes attributes)
      throws SAXException
   {
      // An 'item' needs both 'text' and 'value'; if either is missing the element adds nothing,
      // and any other attribute name throws.
      String sItemText = null;
      String sItemValue = null;
      for (int i = 0; i < attributes.getLength(); i++)
      {
         String sAttribute = attributes.getQName(i);
         String sValue = attributes.getValue(i);
         if (sAttribute.equals("text"))
            sItemText = StringUtil.applyResourceBundle(sValue, panelRB);
         else if (sAttribute.equals("value"))
            sItemValue = sValue;
         else throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
      }
      
      // The value goes through addItem(String, String), so it is converted by fieldInfo before
      // becoming key data.
      if (sItemText != null && sItemValue != null)
         addItem(sItemValue, sItemText);
   }
   
   /***************************************************************************
    * Beginn eines Elements.
    */
   public void startElement(String uri, String localName, String tag, Attributes attributes)
         throws SAXException
   {
      // The 'dataSource' start tag itself and every element until its end tag are forwarded to the
      // new data source, not parsed as widget elements.
      if (tag.equals("dataSource"))
      {
         dataSource = new ComboBoxDataSource();
         bParsingDataSource = true;
      }
      if (bParsingDataSource)
         dataSource.startElement(uri, localName, tag, attributes);
      else if (tag.equals("item"))
         startItemElement(attributes);
      else super.startElement(uri, localName, tag, attributes);
   }

   /***************************************************************************
    * Ende eines Elements.
    */
   public void endElement(String uri, String localName, String tag)
         throws SAXException
   {
      if (bParsingDataSource)
      {
         // The closing 'dataSource' tag also reaches the data source before parsing mode ends, so
         // it can finish its own state first.
         dataSource.endElement(uri, localName, tag);
         if (tag.equals("dataSource"))
         {
            bParsingDataSource = false;
            // Key information from the data source is used from now on instead of being derived
            // from the field information.
            primaryKeyInfo = dataSource.getPrimaryKeyInfo();
            
            // The check only runs if field information is already known when the data source ends:
            // counts must match and types must match pairwise, e.g. fields of types X,Y need key
            // columns X,Y in the same order.
            if (fieldInfo != null && fieldInfo.getFieldCount() > 0)
            {
               if (fieldInfo.getFieldCount() != primaryKeyInfo.getColumnCount())
                  throw new SAXException(rb.getString("exception.fieldCount"));
               byte[] pkTypes = primaryKeyInfo.getColumnTypes();
               byte[] fiTypes = fieldInfo.getColumnTypes();
               for (int i = 0; i < pkTypes.length; i++)
                  if (pkTypes[i] != fiTypes[i])
                     throw new SAXException(rb.getString("exception.fieldTypes"));
            }
            
            // A one-column key must be a SinglePrimaryKeyInfo; the same rule is kept for fields in
            // initStartElement.
            if (primaryKeyInfo instanceof MultiPrimaryKeyInfo
             && primaryKeyInfo.getColumnCount() == 1)
               throw new SAXException(rb.getString("exception.primaryKeyInfo"));
         }
      }
      else super.endElement(uri, localName, tag);
   }
   
   /***************************************************************************
    * Laden des Inhalts eines Elements.
    */
   public void characters(char[] buf, int offset, int len)
   {
      // Text inside the data source element belongs to the data source.
      if (bParsingDataSource)
         dataSource.characters(buf, offset, len);
      else super.characters(buf, offset, len);
   }
   
   /**************************************************************************
    * Initialisierung des Widgets.
    */
   public void initStartElement()
      throws SAXException
   {
      super.initStartElement();
      
      // A field array with a single field is rejected, matching the rule that one-column keys use
      // the single form.
      if (fieldInfo instanceof WidgetFieldArrayInfo
       && ((WidgetFieldArrayInfo)fieldInfo).getFieldCount() == 1)
         throw new SAXException(rb.getString("exception.fieldArray"));
      
      // The empty item is added only while no entries exist yet, which puts it at position 0.
      if (sEmptyItemText != null
       && valueList.size() == 0)
         addItem(sEmptyItemValue, sEmptyItemText);
      
      // Typing in an editable box does not fire an action event per key, so the editor document is
      // watched to update the changed state on each insert and removal; attribute changes are
      // ignored.
      if (((JComboBox)component).isEditable())
      {
         Component c = ((JComboBox)component).getEditor().getEditorComponent();
         if (c instanceof JTextField)
            ((JTextField)c).getDocument().addDocumentListener(new DocumentListener()
            {
               public void insertUpdate(DocumentEvent e)
               {
                  widgetGroup.checkOriginalState();
               }
               
               public void removeUpdate(DocumentEvent e)
               {
                  widgetGroup.checkOriginalState();
               }
               
               public void changedUpdate(DocumentEvent e)
               { }
            });
      }
   }

   /**************************************************************************
    * Beenden der Initialisierung des Widgets.
    */
   public void initEndElement()
      throws SAXException
   {
      super.initEndElement();
   }
   
   /**************************************************************************
    * Legt nach dem Einlesen bei vorhandener Datenquelle den Server-Job und
    * das Popup-Men&uuml; zum Neuladen an.
    */
   public void endDocument()
      throws SAXException
   {
      super.endDocument();
      // Without a data source the entries are fixed, so no load job and no reload menu are
      // created.
      if (dataSource != null)
      {
         comboBoxServerJob = new ComboBoxServerJob(this);
         
         jPopupMenu = new JPopupMenu();
         jPopupMenu.add(new RefreshAction());
         
         ((JComboBox)component).addMouseListener(new MouseAdapter()
         {
            public void mouseClicked(MouseEvent e)
            {
               // Only a right-button click opens the reload menu.
               if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
                  jPopupMenu.show((JComboBox)component, e.getX(), e.getY());
            }
         });
      }
   }
   
   /**************************************************************************
    * Vervollst&auml;ndigt das Einlesen der XML-Daten.
    */
   public void initParsingComplete(ServerJobList serverJobList)
      throws Exception
   {
      super.initParsingComplete(serverJobList);
      // The initial load is queued in the given list rather than run here.
      if (dataSource != null)
         serverJobList.addJob(comboBoxServerJob);
   }
   
   /**
    * Pr&uuml;ft, ob die Eingabe in Ordnung ist. Ist sie es nicht, so wird eine
    * aussagekr&auml;ftige Exception geworfen.
    */
   public void checkInput()
      throws MethodFailedException
   {
      // An editable box is checked by its text; a non-editable one is checked only for a selection
      // when it is obligatory.
      if (((JComboBox)component).isEditable())
      {
         // Bei editierbarem Feld testen wir nur, ob der String ein 
         // sinnvoller String ist
         Object o = ((JComboBox)component).getSelectedItem();
         String sValue = (o != null)? o.toString(): null;
         
         // An empty string counts as missing, just like no selected item.
         if (bObligatory && (sValue == null || sValue.length() == 0))
         {
            ((JComboBox)component).requestFocusInWindow();
            throw new MethodFailedException(Util.getLocalizedMessage(rb, "warn.input.obligatory", sName));
         }
         
         // The type check only applies to a single field; field arrays are not checked here.
         if (fieldInfo instanceof WidgetFieldInfo)
         {
            byte nType = ((WidgetFieldInfo)fieldInfo).getFieldInfo().getType();
            if (!WidgetUtil.isValueOk(sValue, nType))
            {
               ((JComboBox)component).requestFocusInWindow();
               throw new MethodFailedException(Util.getLocalizedMessage(rb, "warn.input", sName));
            }
         }
      }
      else if (bObligatory && sDeprecatedValue == null)
      {
         // A shown fallback value counts as a selection even though the selected index is -1.
         int nIndex = ((JComboBox)component).getSelectedIndex();
         if (nIndex < 0)
         {
            ((JComboBox)component).requestFocusInWindow();
            throw new MethodFailedException(Util.getLocalizedMessage(rb, "warn.selection.obligatory", sName));
         }
      }
   }
   
   /**
    * Diese Methode setzt das Bearbeitungsfeld auf "editierbar" bzw.
    * nicht editierbar.
    * @param bEditable
    */
   public void setEditable(boolean bEditable)
   {
      ((JComboBox)component).setEnabled(bEditable);
      
      // Dann setzen wir auch gleich die Hintergrundfarbe
      Color bgColor = null;
      // Only the enabled state changes here; the combo box's own editable flag comes from the
      // 'editable' attribute. If "obligatory.background" is not defined, bgColor stays null.
      if (bEditable)
      {
         if (bObligatory)
         {
            Color background = UIManager.getColor("obligatory.background");
            if (background != null) bgColor = background;
         }
         else bgColor = UIManager.getColor("ComboBox.background");
      }
      else bgColor = UIManager.getColor("ComboBox.disabledBackground");
      ((JComboBox)component).setBackground(bgColor);
      
      // In an editable box the editor field paints its own background, so it gets the same color.
      if (((JComboBox)component).isEditable())
      {
         Component editor = ((JComboBox)component).getEditor().getEditorComponent();
         editor.setBackground(bgColor);
      }
   }
   
   /**
    * Zeigt den Inhalt der Variable 'value' im Bearbeitungsfeld an.
    */
   public void showValue()
   {
      // The single-value job may run when the value has no entry.
      showValue(true);
   }
   
   /**
    * Zeigt den Inhalt der Variable 'value' im Bearbeitungsfeld an.
    * @param bShowDeprecatedValue true === wenn das Item nicht gefunden wird,
    *        wird ein Server-Job zum Laden gestartet.
    */
   public void showValue(boolean bShowDeprecatedValue)
   {
      // The flag stays set for the whole method, so setSelectedIndex does not run the listener;
      // slaves are updated once at the end instead.
      bDisableEvent = true;
      if (value != null)
      {
         // An editable box shows the value's string as it is, without looking for an entry.
         if (((JComboBox)component).isEditable())
            ((JComboBox)component).setSelectedItem(value.toString());
         else if (primaryKeyInfo != null)
         {
            // The new key object finds a position only if it is equal, by equals and hashCode, to
            // one stored by addItem; e.g. entries added as A, B, C sit at 0, 1, 2, so a value of B
            // selects index 1.
            PrimaryKeyData pkData = primaryKeyInfo.create();
            pkData.setData(value);
            Integer pos = positionMap.get(pkData);
            if (pos != null)
            {
               sDeprecatedValue = null;
               ((JComboBox)component).setSelectedIndex(pos);
            }
            else
            {
               ((JComboBox)component).setSelectedIndex(-1);
               // No entry matches, so the selection is cleared; the job's text is kept in
               // sDeprecatedValue and drawn by the renderer while the index stays -1.
               if (dataSource != null && bShowDeprecatedValue)
               {
                  try
                  {
                     if (!Util.isNull(value))
                     {
                        // The single-value job is created on first use and reused; its key data is
                        // replaced before each run.
                        if (comboBoxServerJob2 == null)
                           comboBoxServerJob2 = new ComboBoxServerJob2(this);
                        // When the job reports it need not run, no fallback text is shown.
                        if (comboBoxServerJob2.isExecutionRequired())
                        {
                           comboBoxServerJob2.setPrimaryKeyData(pkData);
                           ComboBoxServerJob2 job =
                              (ComboBoxServerJob2)ServerJobList.execute(comboBoxServerJob2,
                                                                        widgetGroup.getWidgetFactory().getCustomerNr());
                           sDeprecatedValue = job.getItem();
                        }
                        else sDeprecatedValue = null;
                     }
                     else sDeprecatedValue = null;
                  }
                  catch (Exception ex)
                  {
                     // Job errors are shown to the user and not rethrown; sDeprecatedValue then
                     // keeps the content it had before.
                     Util.getApplicationAdapter().showException(ex, (Component)component);
                  }
               }
            }
         }
      }
      else
      {
         // A null value clears both the selection and any fallback text.
         sDeprecatedValue = null;
         ((JComboBox)component).setSelectedIndex(-1);
      }
      bDisableEvent = false;
      // The listener was blocked during the change, so slaves are refreshed here explicitly.
      updateSlaveWidgets();
   }
   
   /**
    * In der Methode wird der Inhalt der Bearbeitungsfelds in der Variable
    * 'value' abgespeichert.
    */
   public void storeValue()
   {
      // An editable box stores the string of its selected item, not key data.
      if (((JComboBox)component).isEditable())
      {
         Object o = ((JComboBox)component).getSelectedItem();
         setValue((o != null)? o.toString(): null);
      }
      else
      {
         // While fallback text is shown, value is left untouched, so a stored value without an
         // entry survives storing unchanged.
         if (sDeprecatedValue == null)
         {
            int nIndex = ((JComboBox)component).getSelectedIndex();
            if (nIndex >= 0)
            {
               // The index can be used directly in valueList because addItem and removeAllItems
               // change both lists and the combo box together.
               PrimaryKeyData pkData = valueList.get(nIndex);
               setValue(pkData.getData());
            }
            else value = null;
         }
      }
   }
   
   /**
    * Diese Methode speichert den urspr&uuml;nglichen Zustand des Felds ab.
    */
   public void storeOriginalState()
   {
      Object o = ((JComboBox)component).getSelectedItem();
      // The displayed text is recorded, not the key, and isOriginalStateChanged compares against
      // the same kind of text.
      sOriginalValue = (o != null)? o.toString(): null;
   }
   
   /**
    * Diese Methode pr&uuml;ft, ob sich der Zustand des Felds seit der
    * letzten Speicherung ge&auml;ndert hat.
    */
   public boolean isOriginalStateChanged()
   {
      String sCurrentValue = null;
      
      // The editor's text is read directly, so typing that the combo box has not taken over yet
      // still counts as a change.
      if (((JComboBox)component).isEditable())
      {
         Component c = ((JComboBox)component).getEditor().getEditorComponent();
         if (c instanceof JTextField)
            sCurrentValue = ((JTextField)c).getText();
      }
      else
      {
         Object o = ((JComboBox)component).getSelectedItem();
         sCurrentValue = (o != null)? o.toString(): null;
      }
      
      return !StringUtil.isEqual(sOriginalValue, sCurrentValue);
   }
   
   /**
    * Diese Methode aktualisiert den Inhalt dieses Widgets.
    * @param serverJobList Liste, in die die Server-Jobs eingetragen werden k&ouml;nnen.
    * @param masterWidget Das Widget "oberhalb" von diesem im Namensraum.
    */
   protected void updateSlaveWidgetContent(ServerJobList serverJobList, DataWidget masterWidget)
   {
      // Boxes without a data source keep their fixed entries when the master changes.
      if (dataSource != null)
      {
         // Static items are dropped as well; right after clearing, the list is empty, so the empty
         // item is always re-added when its text is set.
         removeAllItems();
         if (sEmptyItemText != null
          && valueList.size() == 0)
            addItem(sEmptyItemValue, sEmptyItemText);
         
         // The load job is queued only when it reports that it must run.
         if (comboBoxServerJob.isExecutionRequired()) serverJobList.addJob(comboBoxServerJob);
      }
   }
   
   /**
    * Setzt das Slave-Widget auf den Ausgangszustand zur&uuml;ck.
    */
   protected void resetSlaveWidget()
   {
      super.resetSlaveWidget();
      // Besides the superclass reset, any fallback text is dropped so the renderer stops showing
      // it.
      sDeprecatedValue = null;
   }
   
   /**************************************************************************
    * Generiert die Schl&uuml;ssel-Information basierend auf den Felddaten,
    * falls die Informationen nicht bereits aus der Datenquelle ermittelt
    * wurden.
    */
   private void createPrimaryKeyInfo()
   {
      // One field gives a single key column of its type; a field array gives one column per field
      // in the same order; for any other field information the key information stays unset.
      if (fieldInfo instanceof WidgetFieldInfo)
      {
         primaryKeyInfo = new SinglePrimaryKeyInfo();
         PrimaryKeyColumn col = new PrimaryKeyColumn();
         col.setType(((WidgetFieldInfo)fieldInfo).getFieldInfo().getType());
         ((SinglePrimaryKeyInfo)primaryKeyInfo).setColumn(col);
      }
      else if (fieldInfo instanceof WidgetFieldArrayInfo)
      {
         primaryKeyInfo = new MultiPrimaryKeyInfo();
         List<PrimaryKeyColumn> columns = new Vector<PrimaryKeyColumn>();
         FieldInfo[] fieldInfoArray = ((WidgetFieldArrayInfo)fieldInfo).getFieldInfo();
         for (FieldInfo fi : fieldInfoArray)
         {
            PrimaryKeyColumn col = new PrimaryKeyColumn();
            col.setType(fi.getType());
            columns.add(col);
         }
         ((MultiPrimaryKeyInfo)primaryKeyInfo).setColumnList(columns);
      }
   }
   
   /**************************************************************************
    * F&uuml;gt einen Eintrag hinzu.
    * @param sValue der Wert
    * @param sText der Text, der in der Liste sichtbar ist
    */
   public void addItem(String sValue, String sText)
   {
      // Key information is derived from the fields only when no data source has supplied it.
      if (primaryKeyInfo == null)
      {
         // Versuche, die Schlüssel-Information zu erzeugen
         createPrimaryKeyInfo();
      }
      
      PrimaryKeyData pkData = primaryKeyInfo.create();
      // The string is converted by fieldInfo first, so a numeric field stores its converted value
      // and not the text.
      pkData.setData(fieldInfo.convertValue(sValue));
      addItem(pkData, sText);
   }
   
   /**************************************************************************
    * F&uuml;gt einen Eintrag hinzu.
    * @param value der Wert
    * @param sText der Text, der in der Liste sichtbar ist
    */
   public void addItem(Object value, String sText)
   {
      // Unlike the string variant, the value is stored as given, with no conversion.
      if (primaryKeyInfo == null)
      {
         // Versuche, die Schlüssel-Information zu erzeugen
         createPrimaryKeyInfo();
      }
      
      PrimaryKeyData pkData = primaryKeyInfo.create();
      pkData.setData(value);
      addItem(pkData, sText);
   }
   
   /**************************************************************************
    * F&uuml;gt einen Eintrag hinzu.
    * @param pkData Daten
    * @param sText der Text, der in der Liste sichtbar ist
    */
   public void addItem(PrimaryKeyData pkData, String sText)
   {
      // Keys must be distinct: the position recorded is the map's current size, which equals the
      // new item's index in valueList and the combo box only while no key repeats.
      valueList.add(pkData);
      positionMap.put(pkData, positionMap.size());
      // Adding the first element to an empty combo box model selects it, which would otherwise
      // fire the action listener.
      bDisableEvent = true;
      ((JComboBox)component).addItem(sText);
      bDisableEvent = false;
   }
   
   /**************************************************************************
    * L&ouml;scht alle Eintr&auml;ge.
    */
   public void removeAllItems()
   {
      // Removing the items changes the selection and would fire the listener; both lists are
      // cleared after it so they stay in step with the box.
      bDisableEvent = true;
      ((JComboBox)component).removeAllItems();
      bDisableEvent = false;
      valueList.clear();
      positionMap.clear();
   }

   /**************************************************************************
    * Renderer
    */
   private class MyRenderer extends BasicComboBoxRenderer
   {
      /**
       * Index -1 is the closed box's own display; when fallback text exists it replaces the empty
       * text there, while the open list is drawn unchanged.
       */
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         if (index == -1
          && sDeprecatedValue != null)
            ((JLabel)c).setText(sDeprecatedValue);
         return c;
      }
   }

   /**************************************************************************
    * Lade die Daten neu
    */
   protected class RefreshAction extends AbstractAction
   {
      public RefreshAction()
      {
         // Name and tooltip come from the widget's resource bundle, and the icon comes from the
         // application's icon factory.
         putValue(NAME, rb.getString("refreshAction.name"));
         putValue(SHORT_DESCRIPTION, rb.getString("refreshAction.description"));
         putValue(SMALL_ICON, Util.getApplicationAdapter().getIconFactory().createIcon("refresh16"));
      }
      
      public void actionPerformed(ActionEvent e)
      {
         try
         {
            // Refresh clears every entry and then runs the full load job through
            // ServerJobList.execute instead of queueing it; errors are shown to the user.
            removeAllItems();
            ServerJobList.execute(comboBoxServerJob, widgetGroup.getWidgetFactory().getCustomerNr());
         }
         catch (Exception ex)
         {
            Util.getApplicationAdapter().showException(ex, (Component)component);
         }
      }
   }

   /**
    * Liefert die Datenquelle zur&uuml;ck
    * @return the dataSource
    */
   public ComboBoxDataSource getDataSource()
   {
      // This is the data source built while parsing, or the one set through setDataSource; it is
      // null when neither happened.
      return dataSource;
   }

   /**
    * Setzt die Datenquelle
    * @param dataSource the dataSource to set
    */
   public void setDataSource(ComboBoxDataSource dataSource)
   {
      // endDocument creates the load job and the reload menu only if a data source exists at that
      // time, so setting one after it does not add them.
      this.dataSource = dataSource;
   }
}
