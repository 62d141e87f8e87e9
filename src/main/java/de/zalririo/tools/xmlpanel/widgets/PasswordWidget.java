/*
 * Password field over a JPasswordField. With encryption on, which is the default, any stored value
 * is shown as six asterisks. storeValue then passes only newly typed text through
 * CryptUtil.getMD5Value and sets fieldInfo's writable-on-update flag so that an untouched field is
 * not written back. With "deactivateDBHandling" set, storeValue changes nothing.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.CryptUtil;
import de.zalririo.tools.Util;

import java.awt.Component;
import java.security.NoSuchAlgorithmException;

import javax.swing.JPasswordField;

import org.xml.sax.SAXException;

/**
 * TextField for password-editing.
 * Stored passwords are replaced by asteriks (approved).
 * Following attributes will be ignored: maxLength
 * 
 */
public class PasswordWidget extends TextWidget
{
   public PasswordWidget()
   {
      component = jTextComponent = new JPasswordField();
   }
   
   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
    */
   public boolean setAttribute( String sAttribute, String sValue ) throws SAXException
   {
      boolean bFound = false;
      
      if ( sAttribute.equals( "encryptPassword" ) )
      {
         this.bEncryptPassword = WidgetUtil.convertBoolean( sValue );
         bFound = true;
      }
      else if ( sAttribute.equals( "deactivateDBHandling" ) )
      {
         this.bDeactivateDBHandling = WidgetUtil.convertBoolean( sValue );
         bFound = true;
      }
      else
      {
         bFound = super.setAttribute( sAttribute, sValue );
      }
      return bFound;
   }
   
   /**
    * Shows a modified password.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#showValue()
    */
   public void showValue()
   {
      if ( bEncryptPassword )
      {
         // Any non-empty stored value appears as STARS, so the stored text is never shown; an
         // empty or null value leaves the field blank.
         if ( value != null && value.toString().length() > 0 )
         {
            jTextComponent.setText( STARS );
         }
         else
         {
            jTextComponent.setText( null );
         }
      }
      else
      {
         // Without encryption the stored text is shown as it is.
         jTextComponent.setText( value != null ? value.toString() : null );
      }
   }

   /**
    * Stores a changed password.
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#storeValue()
    */
   public void storeValue()
   {
      // Returns before touching value or fieldInfo.
      if ( bDeactivateDBHandling )
      {
    	   return;
      }

      char[] password = ((JPasswordField)jTextComponent).getPassword();
      if ( password != null && password.length > 0 )
      {
         if ( bEncryptPassword )
         {
            try
            {
               String s = String.valueOf( password );
               // If the field still holds STARS, the user has not changed it, so writableOnUpdate
               // is set false and the stored value stays; typing exactly six asterisks also counts
               // as unchanged.
               if ( !s.equals( STARS ) )
               {
            	  setValue( CryptUtil.getMD5Value( s ) );
            	  fieldInfo.setWritableOnUpdate( true );
               }
               else
               {
            	  fieldInfo.setWritableOnUpdate( false );
               }
            }
            catch ( NoSuchAlgorithmException ex )
            {
               // If hashing fails, the exception is shown relative to this component and value is
               // left unchanged.
               Util.getApplicationAdapter().showException( ex, (Component)component );
            }
         }
         else
         {
            // Without encryption the plain text is stored, and the writable flag is not touched.
            setValue( String.valueOf( password ) );
         }
      }
      else
      {
         // An empty field stores null and is marked writable, so clearing it clears the stored
         // password.
         setValue( null );
         fieldInfo.setWritableOnUpdate( true );
      }
      
   }

   /**
    * Shown in place of a stored password, and compared against the typed text to detect an
    * unchanged field.
    */
   private static final String STARS = "******";
   
   /** If member is true a new password will be encrypted (MD5) before saving. */
   private boolean bEncryptPassword = true;
   
   /** If member is true no changes will stored. */
   private boolean bDeactivateDBHandling = false;
}
