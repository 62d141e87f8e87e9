/*
 * Keeps an ordered list of widgets and, once prepare has run, parallel arrays of the data widgets,
 * their field info and one value slot per data widget, so that index i refers to the same widget
 * everywhere. Most bulk operations (show, store, clear, defaults, input check, server job inserts,
 * updates, deletes and selects) loop over the data widget array, so prepare must run after the
 * last addWidget and before any of them. prepareData and distributeData move values between the
 * widgets and the value array. An optional PanelState receives the editable flag and the dirty
 * flag worked out from the widgets' original state.
 */
package de.zalririo.tools.xmlpanel;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.panel.PanelState;
import de.zalririo.tools.xmlpanel.field.AbstractWidgetFieldInfo;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;
import de.zalririo.tools.xmlpanel.widgets.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * A group of widgets
 */
public class WidgetGroup {
   protected WidgetFactory widgetFactory;
   protected String sID;

   /**
    * Keeps every added widget in insertion order, including widgets that are not DataWidgets.
    */
   protected List<Widget> widgetList = new Vector<Widget>();
   /**
    * Stays null until prepare runs, so a for-each over it before then throws a
    * NullPointerException.
    */
   protected DataWidget[] dataWidgetArray;
   protected AbstractWidgetFieldInfo[] fieldInfoArray;
   /**
    * Slot i holds the value of dataWidgetArray[i]; its length matches the data widget count only
    * when prepare created it.
    */
   protected Object[] dataArray;

   /**
    * Only widgets with a non-empty ID are entered here; a later widget with the same ID replaces
    * the earlier entry.
    */
   protected Map<String, Widget> widgetMap = new HashMap<String, Widget>();

   protected PanelState panelState;

   public WidgetGroup() {
   }

    public void addWidget(Widget w) {
        widgetList.add(w);

        String sWidgetID = w.getID();

        if (sWidgetID != null && sWidgetID.length()>0)
            widgetMap.put(sWidgetID, w);

        // The widget keeps a back reference to this group.
        w.setWidgetGroup(this);
    }

   /**
    * Counts the data widgets first so all three arrays can be sized exactly, then fills them in
    * list order; with five widgets of which three are data widgets, each array gets length 3.
    */
   public void prepare() {
      int n = 0;
      for (Widget w : widgetList) {
         if(w instanceof DataWidget)
            n++;
      }
      dataWidgetArray = new DataWidget[n];
      fieldInfoArray = new AbstractWidgetFieldInfo[n];
      // Creates a new value array, so any array set earlier through setData is dropped.
      dataArray = new Object[n];

      n = 0;
      for (Widget w : widgetList) {
         if (w instanceof DataWidget) {
               dataWidgetArray[n] = (DataWidget)w;
               fieldInfoArray[n] = ((DataWidget)w).getFieldInfo();
               n++;
         }
      }
   }

   public void checkInput() throws MethodFailedException {
       for(DataWidget dw : dataWidgetArray)
           dw.checkInput();
   }

   public void setEditable(boolean bEditable) {
      for(Widget w: widgetList)
         w.setEditable(w.isLocked() ? false : bEditable);

      if(panelState != null) {
         panelState.setEditable(bEditable);
      }
   }

   public void showValues() {
     for(DataWidget dw : dataWidgetArray)
         dw.showValue();
   }

   public void storeValues() {
       for(DataWidget dw : dataWidgetArray)
           dw.storeValue();
   }

   public void clearValues() {
       clearValues(true);
   }

   /**
    * Clears every data widget and, by default, shows the cleared values at once.
    */
   public void clearValues(boolean bShowValues) {
       for(DataWidget dw : dataWidgetArray)
           dw.clearValue();

       if(bShowValues)
           showValues();
   }

   public void applyDefaultValues() {
       applyDefaultValues(true);
   }

   public void applyDefaultValues(boolean bShowValues) {
       for(DataWidget dw : dataWidgetArray)
           dw.applyDefaultValue();

       if(bShowValues)
           showValues();

       // Applying defaults resets the panel's dirty flag, so the defaults do not count as user
       // changes.
       if(panelState != null)
           panelState.setDirty(false);
   }

   public void applyDefaultValue(String sID) {
       applyDefaultValue(sID, true);
   }

   public void applyDefaultValue(String sID, boolean bShowValues) {
       DataWidget dw = getDataWidget(sID);

       if (dw != null) {
           dw.applyDefaultValue();

           if(bShowValues)
               dw.showValue();
       }
   }

   /**
    * Copy data from widgets to array
    */
   public void prepareData(boolean bStoreValues) {
      // When asked, storeValues runs first, so getValue below reads what the widgets have just
      // stored.
      if (bStoreValues)
         storeValues();

      for (int i = 0; i < dataWidgetArray.length; i++)
         dataArray[i] = dataWidgetArray[i].getValue();
   }

   /**
    * Copy data from array to widgets
    */
   public void distributeData() {
      // Reads dataArray by the data widget's index, so an array set through setData must have at
      // least as many entries as there are data widgets.
      for (int i = 0; i < dataWidgetArray.length; i++)
         dataWidgetArray[i].setValue(dataArray[i]);
   }

   /**
    * Copy data from array to widgets
    */
    public void distributeData(Object[] dataArray, boolean bShowData) {
        // Replaces the group's own value array with the caller's array and keeps it afterwards.
        setData(dataArray);
        distributeData();

        if(bShowData)
            showValues();
    }

    public void storeOriginalState() {
       for(DataWidget dw : dataWidgetArray)
           dw.storeOriginalState();
    }

    /*
     * Checks the original state of the data widgets and sets the 'dirty' flag of the associated panel
     */
    public void checkOriginalState() {
       boolean bDirty;

       // Nothing is checked, and the dirty flag stays as it is, when no panel state is set or the
       // panel is not editable.
       if(panelState != null && panelState.isEditable()) {
          // check all widgets, until we find a widgets that is dirty
          bDirty = false;
          for(DataWidget dw : dataWidgetArray) {
             // Stops at the first widget that reports a change; if none does, the flag ends up
             // false.
             bDirty = dw.isOriginalStateChanged();
             if(bDirty)
                break;
          }

          panelState.setDirty(bDirty);       
       }
   }

   public void insertWidgetData(ServerJobList serverJobList) {
       for (DataWidget dw : dataWidgetArray)
           dw.insertWidgetData(serverJobList);
   }

   public void updateWidgetData(ServerJobList serverJobList) {
       for (DataWidget dw : dataWidgetArray)
           dw.updateWidgetData(serverJobList);
   }

   public void deleteWidgetData(ServerJobList serverJobList, boolean bDeleteFlagUsed) {
       for (DataWidget dw : dataWidgetArray)
           dw.deleteWidgetData(serverJobList, bDeleteFlagUsed);
   }

   public void selectWidgetData(ServerJobList serverJobList) {
       for (DataWidget dw : dataWidgetArray)
           dw.selectWidgetData(serverJobList);
   }

   public Widget getWidget(String sID) {
      return widgetMap.get(sID);
   }

   public DataWidget getDataWidget(String sID) {
       Widget w = widgetMap.get(sID);

       // A non-DataWidget stored under the ID gives null here, the same as an unknown ID.
       if (w != null && w instanceof DataWidget)
           return (DataWidget) w;

       return null;
   }

   public Object getWidgetComponent(String sID) {
       Widget w = widgetMap.get(sID);

       return w != null ? w.getComponent() : null;
   }

   public WidgetFactory getWidgetFactory() {
      return widgetFactory;
   }

   public void setWidgetFactory(WidgetFactory widgetFactory) {
      this.widgetFactory = widgetFactory;
   }

   public String getID() {
      return sID;
   }

   public void setID(String sID) {
      this.sID = sID;
   }

   public List<Widget> getWidgetList() {
      return widgetList;
   }

   public void setWidgetList(List<Widget> widgetList) {
      this.widgetList = widgetList;
   }

   public DataWidget[] getDataWidgets() {
      return dataWidgetArray;
   }

   public void setDataWidgets(DataWidget[] dataWidgetArray) {
      this.dataWidgetArray = dataWidgetArray;
   }

   public AbstractWidgetFieldInfo[] getFieldInfo() {
      return fieldInfoArray;
   }

   public void setFieldInfo(AbstractWidgetFieldInfo[] fieldInfoArray) {
      this.fieldInfoArray = fieldInfoArray;
   }

   public Object[] getData() {
      return dataArray;
   }

   public void setData(Object[] dataArray) {
      this.dataArray = dataArray;
   }

   public Object getDataValue(String sID) {
        DataWidget dw = getDataWidget(sID);

        if (dw != null) {
            // The widget stores its value first, so the result reflects the widget at the time of
            // the call.
            dw.storeValue();
            return dw.getValue();
        }

        return null;
   }

   public void setDataValue(String sID, Object value) {
        DataWidget dw = getDataWidget(sID);

        if (dw != null) {
            dw.setValue(value);
            dw.showValue();
        }
   }

   public PanelState getPanelState() {
      return panelState;
   }

   public void setPanelState(PanelState panelState) {
      this.panelState = panelState;
   }

    public void setFocusToFirstWidget() {
        // Gives focus to the first enabled data widget, taking a non-text component at once but a
        // text component only when it is editable; non-Swing components are skipped.
        for(DataWidget dw : dataWidgetArray) {
            if(dw.getComponent() != null && dw.getComponent() instanceof JComponent && ((JComponent)dw.getComponent()).isEnabled()) {
                if(!(dw.getComponent() instanceof JTextComponent)) {
                    ((JComponent)dw.getComponent()).requestFocusInWindow();
                    break;
                }

                else if(((JTextComponent)dw.getComponent()).isEditable()) {
                    ((JComponent)dw.getComponent()).requestFocusInWindow();
                    break;
                }
            }
        }
    }
}
