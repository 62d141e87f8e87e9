/*
 * Number input built on a JFormattedTextField whose NumberFormatter uses a DecimalFormat. The
 * "pattern" attribute replaces the formatter. showValue puts the widget value into the field, and
 * storeValue commits the typed text and writes back the parsed number, or null when the field is
 * blank or cannot be parsed.
 */
package de.zalririo.tools.xmlpanel.widgets;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.xml.sax.SAXException;

/**
 * JFormattedTextField to show and enter numbers.
 * Number-Format can be configured:
 * 0 required digit
 * # place for ouptup
 * . decimal separator
 * , thousand separator
 * e. g.: "#,###,###"
 * see: DecimalFormat
 * 
 */
public class NumberFieldWidget extends TextWidget
{
   public NumberFieldWidget()
   {
      // The default pattern "#" allows whole numbers without grouping; COMMIT makes the field
      // commit valid text when it loses focus.
      component = jTextComponent = new JFormattedTextField( new NumberFormatter( new DecimalFormat( "#" ) ) );
      ((JFormattedTextField)component).setFocusLostBehavior( JFormattedTextField.COMMIT );
   }

   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
    */
   public boolean setAttribute( String sAttribute, String sValue ) throws SAXException
   {
      boolean bFound = false;
      
      if ( sAttribute.equals( "pattern" ) )
      {
         ((JFormattedTextField)component).setFormatterFactory( new DefaultFormatterFactory( new NumberFormatter( new DecimalFormat( sValue ) ) ) );
         bFound = true;
      }
      else
      {
         bFound = super.setAttribute( sAttribute, sValue );
      }
      return bFound;
   }
   
   /**
    * Shows value in formatted-textfield.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#showValue()
    */
   public void showValue()
   {
      ((JFormattedTextField)component).setValue( value );
   }

   /**
    * Stores value from textfield.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#storeValue()
    */
   public void storeValue()
   {
      JFormattedTextField tf = (JFormattedTextField)component;

      try
      {
         tf.commitEdit();
      }
      catch ( ParseException ex )
      {
         // Text that cannot be parsed clears the value rather than keeping the last valid number.
         tf.setValue( null );
      }
      
      // Blank or whitespace-only text also means null.
      if ( tf.getText().trim().length() == 0 )
      {
         tf.setValue( null );
      }
	  
      Object v = tf.getValue();
      if ( v != null )
      {
         // With pattern "#,###", typing "1,234" gives the number 1234, stored through setValue as
         // "1234"; a null value bypasses setValue.
         setValue( v.toString() );
      }
      else
      {
         value = v;
      }
   }
}
