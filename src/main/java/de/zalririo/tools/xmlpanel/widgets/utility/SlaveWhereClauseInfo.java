/*
 * Turns a where clause whose $ variables name widgets into a clause with JDBC placeholders, then
 * supplies the widgets' current values for it. processWhereClause hands the clause to
 * StringUtil.parseString with a value provider that answers every variable with "?" and records
 * the variable names in order. Each name, with an optional [n] column suffix, is then resolved to
 * a DataWidget and a column type. At run time, collectData reads the widget values, isDataComplete
 * checks them for null, and writeData or getValues passes them on in placeholder order. The widget
 * and index are transient, so after deserialization only each variable's type and last value
 * remain.
 */
package de.zalririo.tools.xmlpanel.widgets.utility;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.string.ValueProvider;
import de.zalririo.tools.xmlpanel.WidgetFactory;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.xml.sax.SAXException;

public class SlaveWhereClauseInfo
implements Serializable
{
    //#########################################################################
    //# INNER CLASS VariableInfo
    //#########################################################################
    private class VariableInfo
    implements Serializable
    {
        /**
         * Holds the widget and the column index taken from an optional [n] suffix. Both are
         * transient, so they are lost when serialized.
         */
        public transient DataWidget widget;
        public transient byte nIndex;
        /**
         * Column type code taken from the widget's column types at nIndex. writeData uses it to
         * bind the value.
         */
        public byte nFieldType;
        /**
         * The value from the last collectData call, or null before one.
         */
        public Object value;
    }

    //#########################################################################
    //# INNER CLASS MyValueProvider
    //#########################################################################
    private class MyValueProvider implements ValueProvider
    {
        @Override
        public String getValue(String sVariable)
        {
            // Lookup order becomes placeholder order. idList is only non-null during
            // processWhereClause, so the provider only works there.
            idList.add(sVariable);
            return "?";
        }
    }

    //#########################################################################
    //# STATIC METHODS
    //#########################################################################
    //-------------------------------------------------------------------------
    public static boolean isProcessRequired(String sWhereClause)
    //-------------------------------------------------------------------------
    {
        // True only when the clause contains a $, the same test processWhereClause uses to decide
        // whether to rewrite.
        return sWhereClause != null && sWhereClause.indexOf('$')>=0;
    }

    //#########################################################################
    //# MEMBER VARIABLES
    //#########################################################################
    private VariableInfo variableInfo[];

    /**
     * Only set while processWhereClause runs, then cleared.
     */
    private transient List<String> idList;

    //#########################################################################
    //# PARSING
    //#########################################################################
    //-------------------------------------------------------------------------
    public String processWhereClause(WidgetFactory widgetFactory, String sWhereClause)
    throws SAXException
    //-------------------------------------------------------------------------
    {
        // A clause with no $ is returned as is, and variableInfo is left as it was.
        if (sWhereClause == null || sWhereClause.indexOf('$') < 0)
            return sWhereClause;

        //---------------------------------------------------------------------
        // Parse the expression and fetch a list of referenced widgets
        //---------------------------------------------------------------------
        idList = new Vector<String>();
        String sResult = StringUtil.parseString(sWhereClause, new MyValueProvider(), true);

        //---------------------------------------------------------------------
        // Create a variable info object for each variable
        //---------------------------------------------------------------------
        variableInfo = new VariableInfo[idList.size()];

        // There is one entry per recorded lookup, so a variable used twice gets two entries, one
        // for each placeholder.
        for (int i = 0; i < variableInfo.length; i++)
        {
            variableInfo[i] = new VariableInfo();

            //-------------------------------------------------------------
            // Fetch widget from widget factory and determine field type
            //-------------------------------------------------------------
            String sWidgetID;
            String sWidgetInfo = idList.get(i);

            // A name like "city[2]" gives widget ID "city" and nIndex 2. Without a suffix, nIndex
            // stays 0. Because n1 > 0, at least one character must come before the bracket.
            int n1 = sWidgetInfo.indexOf('[');
            int n2 = sWidgetInfo.indexOf(']');

            if (n1 > 0 && n2 > 0 && n2 > n1)
            {
                sWidgetID = sWidgetInfo.substring(0, n1);
                // Byte.parseByte throws NumberFormatException on text that is not a number or on a
                // value above 127.
                variableInfo[i].nIndex = Byte.parseByte(sWidgetInfo.substring(n1+1, n2));
            }
            else
                sWidgetID = sWidgetInfo;

            // An unknown widget ID throws a SAXException that quotes the full variable text,
            // suffix included.
            variableInfo[i].widget = widgetFactory.getDataWidget(sWidgetID);
            if (variableInfo[i].widget == null)
                throw new SAXException(Util.getLocalizedMessage(
                    "xml.exception.id", idList.get(i)));

            byte[] typeArray = variableInfo[i].widget.getFieldInfo().getColumnTypes();
            // An index past the end of the widget's column types throws
            // ArrayIndexOutOfBoundsException.
            variableInfo[i].nFieldType = typeArray[variableInfo[i].nIndex];
        }

        //---------------------------------------------------------------------
        // Free reference list
        //---------------------------------------------------------------------
        idList = null;

        //---------------------------------------------------------------------
        // Done
        //---------------------------------------------------------------------
        return sResult;
    }

    //#########################################################################
    //# ACCESSORS
    //#########################################################################
    //-------------------------------------------------------------------------
    public void collectData()
    //-------------------------------------------------------------------------
    {
        for (VariableInfo vi : variableInfo)
        {
            // storeValue runs before getValue. An array value gives the element at nIndex, and any
            // other value is used whole.
            vi.widget.storeValue();
            Object value = vi.widget.getValue();
            if (value instanceof Object[])
                vi.value = ((Object[])value)[vi.nIndex];
            else
                vi.value = value;
        }
    }

    //-------------------------------------------------------------------------
    public boolean isDataComplete()
    //-------------------------------------------------------------------------
    {
        // False as soon as any variable's value is null. It returns true when there are no
        // variables.
        for (VariableInfo vi : variableInfo)
            if (vi.value == null)
                return false;
        return true;
    }

    //-------------------------------------------------------------------------
    public void writeData(PreparedStatement ps, int nIndex)
    throws SQLException
    //-------------------------------------------------------------------------
    {
        // Binds parameters at consecutive positions from nIndex on. For example, nIndex 3 with two
        // variables binds positions 3 and 4, so the caller must pass the 1-based position of the
        // first placeholder.
        for (int i = 0; i < variableInfo.length; i++)
        {
            VariableInfo vi = variableInfo[i];
            XMLPanelUtil.writeValue(vi.nFieldType, vi.value, ps, nIndex+i);
        }
    }

    //-------------------------------------------------------------------------
    public Object[] getValues()
    //-------------------------------------------------------------------------
    {
        // Values come in the same order as the placeholders in the rewritten clause.
        Object values[] = new Object[variableInfo.length];
        for (int i = 0; i < variableInfo.length; i++)
            values[i] = variableInfo[i].value;
        return values;
    }

}
