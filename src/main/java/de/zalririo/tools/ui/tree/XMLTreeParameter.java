/*
 * Holds the settings for a tree read from one database table, filled from XML either attribute by
 * attribute through setAttribute or through the plain setters. It also forwards the SAX events of
 * a nested primaryKey element to a PrimaryKeyInfo created by PrimaryKeyInfoFactory. Forwarding
 * starts with the primaryKey start tag and ends with its end tag, so the caller must pass
 * startElement, characters and endElement in document order. Fields marked transient are skipped
 * by Java serialization and come back as null or false in a deserialized copy.
 */
package de.zalririo.tools.ui.tree;

import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.db.pk.PrimaryKeyInfoFactory;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.io.Serializable;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLTreeParameter implements Serializable {

  // PrimaryKeyInfo Field setter values
  protected PrimaryKeyInfo primaryKeyInfo;
  protected String sTable;
  protected String[] parentFields;
  /**
   * Stored with resource bundle references already applied, so the getter returns the resolved
   * text.
   */
  protected transient String sDescriptionFormat;
  protected String sDescriptionFields;
  // Select Field setter values
  protected String sWhere;
  protected String sOrderBy;
  // XMLTree Field setter values
  protected transient boolean bRootVisible = true;
  protected transient String sRootDescription;
  protected transient String sRootData;
  protected transient boolean bDragAllowed;

  // Work variables
  private transient boolean bParsingPrimaryKeyInfo;


  /**
   * Applies a single XML attribute; returns true if the attribute is known.
   */
  public boolean setAttribute(String sAttribute, String sValue, ResourceBundle panelRB) throws SAXException {
    // Names are matched exactly and case-sensitively. An unknown name changes nothing and returns
    // false, which tells the caller the attribute was not handled here.
    boolean bFound = false;

    if (sAttribute.equals("table")) {
      sTable = sValue;
      bFound = true;
    } else if (sAttribute.equals("parentFields")) {
      // The value is split at spaces, commas and semicolons, and each "*" token becomes null. The
      // null keeps that slot in the array, so callers reading getParentFields must allow null
      // entries.
      parentFields = StringUtil.getTokenArray(sValue, " ,;");
      for (int i = 0; i < parentFields.length; i++) {
        if (parentFields[i].equals("*")) parentFields[i] = null;
      }
      bFound = true;
    } else if (sAttribute.equals("descriptionFormat")) {
      // Only descriptionFormat and rootDescription pass through the resource bundle; every other
      // string attribute is stored as written.
      sDescriptionFormat = StringUtil.applyResourceBundle(sValue, panelRB);
      bFound = true;
    } else if (sAttribute.equals("descriptionFields")) {
      sDescriptionFields = sValue;
      bFound = true;
    } else if (sAttribute.equals("where")) {
      sWhere = sValue;
      bFound = true;
    } else if (sAttribute.equals("orderBy")) {
      sOrderBy = sValue;
      bFound = true;
    } else if (sAttribute.equals("rootVisible")) {
      // rootVisible and dragAllowed are both parsed by WidgetUtil.convertBoolean.
      bRootVisible = WidgetUtil.convertBoolean(sValue);
      bFound = true;
    } else if (sAttribute.equals("rootDescription")) {
      sRootDescription = StringUtil.applyResourceBundle(sValue, panelRB);
      bFound = true;
    } else if (sAttribute.equals("rootData")) {
      sRootData = sValue;
      bFound = true;
    } else if (sAttribute.equals("dragAllowed")) {
      bDragAllowed = WidgetUtil.convertBoolean(sValue);
      bFound = true;
    }

    return bFound;
  }


  public void startElement(String uri, String localName, String tag, Attributes attributes, ResourceBundle panelRB) throws SAXException {
    // Create PrimaryKeyInfo object
    if (tag.equals("primaryKey")) {
      // The flag is raised before the forwarding check below, so the primaryKey start tag itself
      // also reaches the new PrimaryKeyInfo.
      bParsingPrimaryKeyInfo = true;
      // Each primaryKey element replaces any earlier primaryKeyInfo.
      primaryKeyInfo = PrimaryKeyInfoFactory.createPrimaryKeyInfo(attributes);
    }

    if (bParsingPrimaryKeyInfo) primaryKeyInfo.startElement(uri, localName, tag, attributes);
  }


  public void endElement(String uri, String localName, String tag) throws SAXException {
    if (bParsingPrimaryKeyInfo) {
      // The end tag is forwarded before the flag is cleared, so the closing primaryKey tag also
      // reaches primaryKeyInfo.
      primaryKeyInfo.endElement(uri, localName, tag);

      // finish parsing primary key info
      if (tag.equals("primaryKey")) bParsingPrimaryKeyInfo = false;
    }
  }


  public void characters(char[] buf, int offset, int len) {
    // Character data outside a primaryKey element is dropped.
    if (bParsingPrimaryKeyInfo) primaryKeyInfo.characters(buf, offset, len);
  }


  // set and get methods
  public PrimaryKeyInfo getPrimaryKeyInfo() {
    return primaryKeyInfo;
  }

  public void setPrimaryKeyInfo(PrimaryKeyInfo primaryKeyInfo) {
    this.primaryKeyInfo = primaryKeyInfo;
  }

  public String getTable() {
    return sTable;
  }

  public void setTable(String sTable) {
    this.sTable = sTable;
  }

  public String[] getParentFields() {
    // Returns the stored array itself, not a copy, with null where the XML had "*".
    return parentFields;
  }

  public void setParentFields(String[] parentFields) {
    this.parentFields = parentFields;
  }

  public String getDescriptionFormat() {
    return sDescriptionFormat;
  }

  public void setDescriptionFormat(String sDescriptionFormat) {
    this.sDescriptionFormat = sDescriptionFormat;
  }

  public String getDescriptionFields() {
    return sDescriptionFields;
  }

  public void setDescriptionFields(String sDescriptionFields) {
    this.sDescriptionFields = sDescriptionFields;
  }

  public String getWhere() {
    return sWhere;
  }

  public void setWhere(String sWhere) {
    this.sWhere = sWhere;
  }

  public String getOrderBy() {
    return sOrderBy;
  }

  public void setOrderBy(String sOrderBy) {
    this.sOrderBy = sOrderBy;
  }

  public boolean isRootVisible() {
    return bRootVisible;
  }

  public void setRootVisible(boolean bRootVisible) {
    this.bRootVisible = bRootVisible;
  }

  public String getRootDescription() {
    return sRootDescription;
  }

  public void setRootDescription(String sRootDescription) {
    this.sRootDescription = sRootDescription;
  }

  public String getRootData() {
    return sRootData;
  }

  public void setRootData(String sRootData) {
    this.sRootData = sRootData;
  }

  public boolean isDragAllowed() {
    return bDragAllowed;
  }

  public void setDragAllowed(boolean bDragAllowed) {
    this.bDragAllowed = bDragAllowed;
  }
}
