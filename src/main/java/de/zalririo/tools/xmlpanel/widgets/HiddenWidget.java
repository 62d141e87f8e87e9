package de.zalririo.tools.xmlpanel.widgets;

/**
 * Store a hidden value of the database-table (e.g. primary key). This cannot be edited.
 * Following attributes will be ignored: obligatory, default
 * 
 */
public class HiddenWidget extends DataWidget
{
   /**
    * Hidden-field cannot be edited.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#setEditable(boolean)
    */
   public void setEditable( boolean bEditable )
   {
   }

   /**
    * Hidden-field has no data.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#showValue()
    */
   public void showValue()
   {
   }

   /**
    * Hidden-field has no data.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#storeValue()
    */
   public void storeValue()
   {
   }

   /**
    * Hidden-field has no data.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#storeOriginalState()
    */
   public void storeOriginalState()
   {
   }

   /**
    * Hidden-field has no data, so its changed-status is always false.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#isOriginalStateChanged()
    */
   public boolean isOriginalStateChanged()
   {
	  return false;
   }
   
   /**
    * @see de.zalririo.tools.xmlpanel.widgets.DataWidget#setValue(java.lang.Object)
    */
   public void setValue( Object v )
   {
	  super.setValue( v );
	  
	  updateSlaveWidgets();
   }
}
