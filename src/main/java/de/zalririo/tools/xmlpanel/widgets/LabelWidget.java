/*
 * Static text widget backed by a JLabel; the "text" attribute, after
 * StringUtil.applyResourceBundle with panelRB, becomes the label text.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.string.StringUtil;

import javax.swing.JLabel;

import org.xml.sax.SAXException;

/**
 * Shows static text.
 * 
 */
public class LabelWidget extends Widget
{
   public LabelWidget()
   {
      component = new JLabel();
   }

   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
    */
   public boolean setAttribute( String sAttribute, String sValue ) throws SAXException
   {
      boolean bFound = false;
      
      // Only the exact name "text" is handled here; every other attribute is passed to
      // Widget.setAttribute.
      if ( sAttribute.equals( "text" ) )
      {
         ((JLabel)component).setText( StringUtil.applyResourceBundle( sValue, panelRB ) );
         bFound = true;
      }
      else
      {
         bFound = super.setAttribute( sAttribute, sValue );
      }
      return bFound;
   }
}
