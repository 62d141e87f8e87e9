/*
 * Radio button widget that carries a string value set from the "value" attribute. The
 * "buttonGroupID" attribute is kept as raw text until initParsingComplete, which looks it up in
 * widgetGroup and registers this button with the ButtonGroupWidget found there. setEditable then
 * adjusts the background colour on top of the superclass behaviour.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.job.ServerJobList;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JRadioButton;
import javax.swing.UIManager;

import org.xml.sax.SAXException;

/**
 * RadioButton consists of a button and a static text.
 * It can be joined to a ButtonGroupWidget.
 * 
 */
public class RadioButtonWidget extends AbstractButtonWidget
{
   public RadioButtonWidget()
   {
      component = new JRadioButton();
   }

   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
    */
   public boolean setAttribute( String sAttribute, String sValue ) throws SAXException
   {
      boolean bFound = false;
      
      if ( sAttribute.equals( "value" ) )
      {
         // The parameter has the same name as the field, so this is needed to set the field.
         this.sValue = sValue;
         bFound = true;
      }
      else if ( sAttribute.equals( "buttonGroupID" ) )
      {
          sButtonGroupID = sValue;
          bFound = true;
       }
	  else
	  {
		 bFound = super.setAttribute( sAttribute, sValue );
	  }
	  return bFound;
   }
   
   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#initParsingComplete(ServerJobList)
    */
   public void initParsingComplete( ServerJobList serverJobList ) throws Exception
   {
      super.initParsingComplete( serverJobList );
	  
      if ( sButtonGroupID != null )
      {
         Widget w = widgetGroup.getWidget( sButtonGroupID );
         // A missing ID or a widget of another type raises MethodFailedException naming both this
         // widget's ID and the group ID.
         if ( w == null || !(w instanceof ButtonGroupWidget) )
         {
            throw new MethodFailedException( MessageFormat.format( rb.getString( "exception.buttonGroupID" ), sButtonGroupID, sID ) );
         }
         
         ( (ButtonGroupWidget)w ).addButtonWidget( this );
      }
   }

   /**
    * Sets the editable state and colors the background of obligatory buttons.
    */
   public void setEditable( boolean bEditable, boolean bObligatory )
   {
	  super.setEditable( bEditable, bObligatory );

      // Editable obligatory buttons get the UIManager colour "obligatory.background" if it is
      // defined, and otherwise keep their current background; all other states reset to
      // "RadioButton.background".
      if ( bEditable )
      {
         if ( bObligatory )
         {
            Color background = UIManager.getColor( "obligatory.background" );
            if ( background != null )
            {
               ((JRadioButton)component).setBackground( background );
            }
         }
         else
         {
            ((JRadioButton)component).setBackground( UIManager.getColor( "RadioButton.background" ) );
         }
      }
      else
      {
         ((JRadioButton)component).setBackground( UIManager.getColor( "RadioButton.background" ) );
      }
   }
   
   /**
    * Returns the configured value, not whether the button is selected.
    */
   public String getValue()
   {
	  return sValue;
   }

   public void setValue( String sValue )
   {
	  this.sValue = sValue;
   }

   /**
    * Loaded when the class initialises, from a bundle with the class's name.
    */
   private static final ResourceBundle rb = ResourceBundle.getBundle( RadioButtonWidget.class.getName() );
   
   /**
    * RadioButton-Value.
    */
   protected String sValue;
   
   /**
    * Temporary variable to store a buttonGroupID.
    */
   protected String sButtonGroupID;
}
