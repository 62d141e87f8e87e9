/*
 * Maps FTP encryption settings among three forms: a one-character stored code, a combo box index
 * and an ftp4j security mode. The index order 0, 1, 2 stands for none, explicit and implicit in
 * every method, matching bundle items 1 to 3. convertEncryption turns stored strings into codes,
 * and every unknown or malformed value falls back to no encryption, except in
 * getEncryptionDescription, which returns an empty string.
 */
package de.obnoro.photography.tools;

import de.zalririo.tools.xmlpanel.widgets.combobox.ComboBoxWidget;

import it.sauronsoftware.ftp4j.FTPClient;

import java.util.ResourceBundle;

import javax.swing.JComboBox;

/**
 * Util methods for dealing with FTP.
 * 
 */
public final class FTPUtil
{
  private static final ResourceBundle rb = ResourceBundle.getBundle(FTPUtil.class.getName());

  /**
   * Stored codes; each is saved as a one-character string through String.valueOf.
   */
  public static final char FTP_ENCRYPTION_NO        = 'N';
  public static final char FTP_ENCRYPTION_EXPLICIT  = 'E';
  public static final char FTP_ENCRYPTION_IMPLICIT  = 'I';
  
  /**
   * Adds the items for the encryption combo box.
   */
  public static void addEncryptionComboBoxItems(JComboBox jComboBox)
  {
    // Existing items are removed first, so repeated calls do not duplicate entries; the
    // ComboBoxWidget overload below does not clear.
    jComboBox.removeAllItems();
    jComboBox.addItem(rb.getString("ftpEncryption.item1"));
    jComboBox.addItem(rb.getString("ftpEncryption.item2"));
    jComboBox.addItem(rb.getString("ftpEncryption.item3"));
  }
  
  /**
   * Adds the items for the encryption combo box.
   */
  public static void addEncryptionComboBoxItems(ComboBoxWidget comboBoxWidget)
  {
    // Each item pairs the stored code as its value with the localized text.
    comboBoxWidget.addItem(String.valueOf(FTP_ENCRYPTION_NO),       rb.getString("ftpEncryption.item1"));
    comboBoxWidget.addItem(String.valueOf(FTP_ENCRYPTION_EXPLICIT), rb.getString("ftpEncryption.item2"));
    comboBoxWidget.addItem(String.valueOf(FTP_ENCRYPTION_IMPLICIT), rb.getString("ftpEncryption.item3"));
  }
  
  /**
   * Returns the description for one encryption.
   */
  public static String getEncryptionDescription(char cEncryption)
  {
    // An unknown code, such as 'X', gives an empty string rather than a fallback text.
    switch (cEncryption)
    {
      case FTP_ENCRYPTION_EXPLICIT:
        return rb.getString("ftpEncryption.item2");
      case FTP_ENCRYPTION_IMPLICIT:
        return rb.getString("ftpEncryption.item3");
      case FTP_ENCRYPTION_NO:
        return rb.getString("ftpEncryption.item1");
      default:
        return "";
    }
  }
  
  /**
   * Selects the saved entry in the encryption combo box.
   */
  public static void selectEncryptionComboBoxItem(JComboBox jComboBox, String sEncryption)
  {
    // Inverse of getEncryption: "E" selects index 1, "I" index 2, and "N", null, "" or anything
    // else selects 0.
    switch (convertEncryption(sEncryption))
    {
      case FTP_ENCRYPTION_EXPLICIT:
        jComboBox.setSelectedIndex(1);
        break;
      case FTP_ENCRYPTION_IMPLICIT:
        jComboBox.setSelectedIndex(2);
        break;
      case FTP_ENCRYPTION_NO:
        jComboBox.setSelectedIndex(0);
        break;
      default:
        jComboBox.setSelectedIndex(0);
        break;
    }
  }
  
  /**
   * Gets the encryption for one combo box index.
   */
  public static String getEncryption(int nComboBoxIndex)
  {
    // Any index outside 1 and 2, including -1 for no selection, yields "N".
    switch (nComboBoxIndex)
    {
      case 1:
        return String.valueOf(FTP_ENCRYPTION_EXPLICIT);
      case 2:
        return String.valueOf(FTP_ENCRYPTION_IMPLICIT);
      case 0:
      default:
        return String.valueOf(FTP_ENCRYPTION_NO);
    }
  }
  
  /**
   * Sets the encryption for the FTP client
   */
  public static void setFTPClientSecurity(FTPClient ftpClient, String sEncryption)
  {
    // Explicit maps to ftp4j FTPES, which upgrades a plain connection to TLS, and implicit to
    // FTPS, which uses TLS from the start; everything else stays plain FTP.
    switch (convertEncryption(sEncryption))
    {
      case FTP_ENCRYPTION_EXPLICIT:
        ftpClient.setSecurity(FTPClient.SECURITY_FTPES);
        break;
      case FTP_ENCRYPTION_IMPLICIT:
        ftpClient.setSecurity(FTPClient.SECURITY_FTPS);
        break;
      case FTP_ENCRYPTION_NO:
        ftpClient.setSecurity(FTPClient.SECURITY_FTP);
        break;
      default:
        ftpClient.setSecurity(FTPClient.SECURITY_FTP);
        break;
    }
  }
  
  /**
   * Converts the stored encryption string to a char
   * @return best matching value 
   */
  public static char convertEncryption(String sEncryption)
  {
    // Only a string of exactly one character is taken as is; "E" gives 'E', while null, "" or "EX"
    // give 'N'. A single unknown character passes through unchanged and reaches the default cases
    // of the callers.
    return
      sEncryption != null
      &&
      sEncryption.length() == 1
      ?
      sEncryption.charAt(0)
      :
      FTP_ENCRYPTION_NO;
  }
}
