/*
 * Receives the selected rows as primary keys, and values to put into widgets by ID.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.pk.PrimaryKeyData;

/**
 *
 * Listener fuer einen DataBrowser
 */
public interface DataBrowserListener
{
    void selectionChanged(PrimaryKeyData[] selectedPrimaryKey);
    void setDataValue(String sWidgetID, Object value);
}
