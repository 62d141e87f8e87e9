/*
 * Holds the settings of one master widget as they are read from XML through SAX callbacks: the
 * table, show field, where clause, SQL statement, primary key info, auto truncation mode and the
 * slave widgets, split into value and content lists. startElement routes each event. Once a
 * primaryKey tag opens, every start, end and character event goes to the PrimaryKeyInfo until that
 * tag closes. After parsing, resolveWidgetID binds the slave widget IDs, so it can only run once
 * the WidgetFactory knows those widgets. The fields marked transient are not serialized, including
 * the content slave list and the run-time search and row state.
 */
package de.zalririo.tools.xmlpanel.widgets.utility;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.db.pk.PrimaryKeyInfoFactory;
import de.zalririo.tools.xmlpanel.WidgetFactory;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MasterWidgetInfo
implements Serializable
{
    //#########################################################################
    //# CONSTANTS
    //#########################################################################
    public static final byte AUTO_TRUNCATION_NONE = 0;
    /**
     * Byte codes stored in nAutoTruncation, set from the autoTruncation attribute values NONE, END
     * and BOTH.
     */
    public static final byte AUTO_TRUNCATION_END = 1;
    public static final byte AUTO_TRUNCATION_BOTH = 2;
    /**
     * startElement compares tags to this name to send the attributes to startMasterWidgetElement.
     */
    public static final String MASTER_WIDGET_TAG = "masterWidget";

    //#########################################################################
    //# MEMBER VARIABLES
    //#########################################################################

    //---------------------------------------------------------------
    // Master widget specific
    //---------------------------------------------------------------
    protected String sTable;
    protected String sShowField;
    protected String sWhere;
    protected String sSQLStatement;
    /**
     * Slave widgets whose mode is not CONTENT. The list is created on the first such slave, so it
     * stays null when there are none.
     */
    protected List<SlaveWidgetInfo> valueSlaveWidgetList;

    //---------------------------------------------------------------
    // Constraint specific
    //---------------------------------------------------------------
    protected PrimaryKeyInfo primaryKeyInfo;
    /**
     * Keeps NONE when the XML has no autoTruncation attribute.
     */
    protected byte nAutoTruncation = AUTO_TRUNCATION_NONE;

    //---------------------------------------------------------------
    // Temporarily used during parsing
    //---------------------------------------------------------------
    protected transient boolean bParsingPrimaryKeyInfo;
    /**
     * Transient, so after deserialization this is null even if content slaves were parsed, while
     * the value list survives.
     */
    protected transient List<SlaveWidgetInfo> contentSlaveWidgetList;

    //---------------------------------------------------------------
    // Temporarily used during run-time
    //---------------------------------------------------------------
    protected transient String searchDialogColumnID;
    /**
     * A byte, so it only holds -128 to 127. Only the accessors below touch it.
     */
    protected transient byte nRowsFound;

    //#########################################################################
    //# PARSING
    //#########################################################################
    //-------------------------------------------------------------------------
    protected void startMasterWidgetElement(Attributes attributes)
    throws SAXException
    //-------------------------------------------------------------------------
    {
        // Each known attribute name sets one field. Any other name throws a SAXException with a
        // localized message, so a misspelled attribute stops the whole parse.
        for (int i = 0; i < attributes.getLength(); i++)
        {
            String sAttribute = attributes.getQName(i);
            String sValue = attributes.getValue(i);
            if (sAttribute.equals("table"))
                sTable = sValue;
            else if (sAttribute.equals("showField"))
                sShowField = sValue;
            else if (sAttribute.equals("where"))
                sWhere = sValue;
            else if (sAttribute.equals("sql"))
                sSQLStatement = sValue;
            else if (sAttribute.equals("searchDialogColumnID"))
                searchDialogColumnID = sValue;
            else if (sAttribute.equals("autoTruncation"))
            {
                // Matching is exact and case-sensitive, so for example "end" falls through to the
                // exception.
                if (sValue.equals("NONE"))
                    nAutoTruncation = AUTO_TRUNCATION_NONE;
                else if (sValue.equals("END"))
                    nAutoTruncation = AUTO_TRUNCATION_END;
                else if (sValue.equals("BOTH"))
                    nAutoTruncation = AUTO_TRUNCATION_BOTH;
                else
                    throw new SAXException(Util.getLocalizedMessage("xml.exception.value",
                        sAttribute, sValue));
            }
            else
                throw new SAXException(MessageFormat.format(
                    Util.getResourceBundle().getString("xml.exception.attribute"),
                    sAttribute));
        }
    }

    //-------------------------------------------------------------------------
    public void startElement(String uri, String localName, String tag,
        Attributes attributes)
    throws SAXException
    //-------------------------------------------------------------------------
    {
        // The factory builds the info from the tag's own attributes. The flag set here makes the
        // check below forward this same start event to that info as well.
        if (tag.equals("primaryKey"))
        {
            bParsingPrimaryKeyInfo = true;
            primaryKeyInfo = PrimaryKeyInfoFactory.createPrimaryKeyInfo(attributes);
        }

        // While the flag is set, every start tag goes to primaryKeyInfo, even one named
        // masterWidget or slaveWidget. Outside it, tags that match none of the names are ignored
        // without error.
        if (bParsingPrimaryKeyInfo)
            primaryKeyInfo.startElement(uri, localName, tag, attributes);
        else if (tag.equals(MASTER_WIDGET_TAG))
            startMasterWidgetElement(attributes);
        else if (tag.equals("slaveWidget"))
        {
            // The constructor checks the slave's attributes and throws a SAXException on an
            // unknown name or mode.
            SlaveWidgetInfo swi = new SlaveWidgetInfo(attributes);
            if (swi.isContentMode())
            {
                // The list is created lazily, so a null list means no slave of that mode was seen.
                if (contentSlaveWidgetList == null)
                    contentSlaveWidgetList = new Vector<SlaveWidgetInfo>();
                contentSlaveWidgetList.add(swi);
            }
            else
            {
                if (valueSlaveWidgetList == null)
                    valueSlaveWidgetList = new Vector<SlaveWidgetInfo>();
                valueSlaveWidgetList.add(swi);
            }
        }
    }

    //-------------------------------------------------------------------------
    public void endElement(String uri, String localName, String tag)
    throws SAXException
    //-------------------------------------------------------------------------
    {
        // The closing primaryKey tag is forwarded before the flag clears, so the PrimaryKeyInfo
        // sees its own end tag.
        if (bParsingPrimaryKeyInfo)
        {
            primaryKeyInfo.endElement(uri, localName, tag);
            if (tag.equals("primaryKey"))
                bParsingPrimaryKeyInfo = false;
        }
    }

    //-------------------------------------------------------------------------
    public void characters(char[] buf, int offset, int len)
    //-------------------------------------------------------------------------
    {
        // Character data outside a primary key section is dropped.
        if (bParsingPrimaryKeyInfo)
            primaryKeyInfo.characters(buf, offset, len);
    }

    //-------------------------------------------------------------------------
    public void resolveWidgetID(WidgetFactory wf) throws SAXException
    //-------------------------------------------------------------------------
    {
        // Either list may be null when no slave of that mode was parsed. Any unknown ID throws
        // from the slave's own resolveWidgetID.
        if (valueSlaveWidgetList != null)
            for (SlaveWidgetInfo swi : valueSlaveWidgetList)
                swi.resolveWidgetID(wf);

        if (contentSlaveWidgetList != null)
            for (SlaveWidgetInfo swi : contentSlaveWidgetList)
                swi.resolveWidgetID(wf);
    }

    //#########################################################################
    //# ACCESSORS
    //#########################################################################
    public String getTable()
    {
        return sTable;
    }

    public void setTable(String table)
    {
        this.sTable = table;
    }

    public String getShowField()
    {
        return sShowField;
    }

    public void setShowField(String showField)
    {
        this.sShowField = showField;
    }

    public String getWhere()
    {
        return sWhere;
    }

    public void setWhere(String where)
    {
        this.sWhere = where;
    }

    public String getSQLStatement()
    {
        return sSQLStatement;
    }

    public void setSQLStatement(String sqlStatement)
    {
        this.sSQLStatement = sqlStatement;
    }

    public List<SlaveWidgetInfo> getValueSlaveWidgetList()
    {
        // Returns the held list itself, or null when no value-mode slave exists.
        return valueSlaveWidgetList;
    }

    public void setValueSlaveWidgetList(List<SlaveWidgetInfo> valueSlaveWidgetList)
    {
        this.valueSlaveWidgetList = valueSlaveWidgetList;
    }

    public List<SlaveWidgetInfo> getContentSlaveWidgetList()
    {
        // Null when no content slave was parsed or after deserialization, since the field is
        // transient.
        return contentSlaveWidgetList;
    }

    public void setContentSlaveWidgetList(List<SlaveWidgetInfo> contentSlaveWidgetList)
    {
        this.contentSlaveWidgetList = contentSlaveWidgetList;
    }

    public PrimaryKeyInfo getPrimaryKeyInfo()
    {
        return primaryKeyInfo;
    }

    public void setPrimaryKeyInfo(PrimaryKeyInfo primaryKeyInfo)
    {
        this.primaryKeyInfo = primaryKeyInfo;
    }

    public byte getAutoTruncation()
    {
        return nAutoTruncation;
    }

    public void setAutoTruncation(byte autoTruncation)
    {
        // The byte is stored without checking that it is one of the AUTO_TRUNCATION codes.
        this.nAutoTruncation = autoTruncation;
    }

    public byte getRowsFound()
    {
        return nRowsFound;
    }

    public void setRowsFound(byte rowsFound)
    {
        this.nRowsFound = rowsFound;
    }

    public String getSearchDialogColumnID()
    {
        return searchDialogColumnID;
    }

    public void setSearchDialogColumnID(String searchDialogColumnID)
    {
        this.searchDialogColumnID = searchDialogColumnID;
    }
}
