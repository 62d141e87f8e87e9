/*
 * Holds where a panel's data record is stored: a target table, master and slave field lists, and a
 * delete field with its value. These come from the attributes of a "destination" element, read
 * through SAX-style callbacks, or are set afterwards with the setters. startElement passes only
 * the "destination" tag on to startDestinationElement; endElement and characters ignore their
 * input.
 */
package de.zalririo.tools.xmlpanel.destination;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The <code>tools/xmlpanel</code>-library provides classes for specifying
 * panels representing data records from a database.
 */
public class DataDestination implements Serializable {
   /**
    * Each field stays null until its attribute is read or its setter is called.
    */
   protected String sTable;
   protected String []masterFields;
   protected String []slaveFields;
   protected String sDeleteField;
   protected String sDeleteValue;
   
   protected void startDestinationElement(Attributes attributes) throws SAXException {
      // Attributes are matched by qualified name, and absent ones leave their fields as they were.
      // A new attribute needs its own branch, because any unrecognised name aborts parsing with a
      // localized SAXException.
      for (int i=0; i<attributes.getLength(); i++) {
         String sAttribute = attributes.getQName(i);
         String sValue = attributes.getValue(i);
         if (sAttribute.equals("table"))
            sTable = sValue;
         else if (sAttribute.equals("masterFields"))
            masterFields = StringUtil.getTokenArray(sValue, " ,;");
         else if (sAttribute.equals("slaveFields"))
            slaveFields = StringUtil.getTokenArray(sValue, " ,;");
         else if (sAttribute.equals("deleteField"))
            sDeleteField = sValue;
         else if (sAttribute.equals("deleteValue"))
            sDeleteValue = sValue;
         else 
            throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
      }      
   }
   
   public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
      // The match is on the qualified name, so a prefixed tag such as "x:destination" is not
      // handled.
      if (tag.equals("destination"))
         startDestinationElement(attributes);
   }
   
   public void endElement(String uri, String localName, String tag) throws SAXException {
   }
   
   public void characters(char[] buf, int offset, int len) {
   }
   
   public String getTable() {
      return sTable;
   }
   
   public void setTable(String sTable) {
      this.sTable = sTable;
   }
   
   public String[] getMasterFields() {
      return masterFields;
   }
   
   public void setMasterFields(String[] masterFields) {
      this.masterFields = masterFields;
   }
   
   public String[] getSlaveFields() {
      return slaveFields;
   }
   
   public void setSlaveFields(String[] slaveFields) {
      this.slaveFields = slaveFields;
   }
   
   public String getDeleteField() {
      return sDeleteField;
   }
   
   public void setDeleteField(String sDeleteField) {
      this.sDeleteField = sDeleteField;
   }
   
   public String getDeleteValue() {
      return sDeleteValue;
   }
   
   public void setDeleteValue(String sDeleteValue) {
      this.sDeleteValue = sDeleteValue;
   }
}
