/*
 * Describes one slaveWidget element: the field settings inherited from FieldInfo, plus the ID of a
 * linked widget and whether it works in content or value mode. The constructor reads these from
 * the SAX attributes. resolveWidgetID later swaps the ID for the DataWidget the WidgetFactory
 * holds. The class's own fields are all transient, so only the FieldInfo state takes part in
 * serialization.
 */
package de.zalririo.tools.xmlpanel.widgets.utility;

import de.zalririo.tools.Util;
import de.zalririo.tools.xmlpanel.WidgetFactory;
import de.zalririo.tools.xmlpanel.field.FieldInfo;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SlaveWidgetInfo
extends FieldInfo
{
    //#########################################################################
    //# MEMBER VARIABLES
    //#########################################################################

    //---------------------------------------------------------------
    // Configuration
    //---------------------------------------------------------------
    protected transient String sWidgetID;
    /**
     * Null until resolveWidgetID finds the widget or setWidget is called.
     */
    protected transient DataWidget widget;
    /**
     * Defaults to false, which is value mode, when the XML has no mode attribute.
     */
    protected transient boolean bContentMode;

    //#########################################################################
    //# CONSTRUCTOR
    //#########################################################################
    //-------------------------------------------------------------------------
    public SlaveWidgetInfo(Attributes attributes) throws SAXException
    //-------------------------------------------------------------------------
    {
        // Recognized attributes set the field, the type, the ID or the mode. Any other name throws
        // a SAXException.
        for (int i = 0; i < attributes.getLength(); i++)
        {
            String sAttribute = attributes.getQName(i);
            String sValue = attributes.getValue(i);
            if (sAttribute.equals("field"))
                setField(sValue);
            else if (sAttribute.equals("type"))
                setType(sValue);
            else if (sAttribute.equals("id"))
                sWidgetID = sValue;
            else if (sAttribute.equals("mode"))
            {
                // CONTENT must match exactly, while any value starting with VALUE selects value
                // mode, for example both "VALUE" and "VALUE_ALL".
                if (sValue.equals("CONTENT"))
                    bContentMode = true;
                else if (sValue.startsWith("VALUE"))
                    bContentMode = false;
                else
                    throw new SAXException(Util.getLocalizedMessage(
                        "xml.exception.value", sAttribute, sValue));
            }
            else
                throw new SAXException(Util.getLocalizedMessage(
                    "xml.exception.attribute", sAttribute));
        }
    }

    //#########################################################################
    //# HELPERS
    //#########################################################################
    //-------------------------------------------------------------------------
    public void resolveWidgetID(WidgetFactory wf) throws SAXException
    //-------------------------------------------------------------------------
    {
        // A missing or empty ID leaves widget unchanged. Since the ID is cleared once resolved, a
        // second call does nothing.
        if (sWidgetID != null && sWidgetID.length() > 0)
        {
            // If the widget found is not a DataWidget, the cast throws a ClassCastException.
            widget = (DataWidget)wf.getWidget(sWidgetID);
            if (widget == null)
                throw new SAXException(Util.getLocalizedMessage("xml.exception.id", sWidgetID));

            // Clearing the ID means repeated calls do not look the widget up again.
            sWidgetID = null;
        }
    }

    //#########################################################################
    //# ACCESSORS
    //#########################################################################
    public DataWidget getWidget()
    {
        return widget;
    }

    public void setWidget(DataWidget widget)
    {
        this.widget = widget;
    }

    public boolean isContentMode()
    {
        return bContentMode;
    }

    public void setContentMode(boolean contentMode)
    {
        this.bContentMode = contentMode;
    }
}
