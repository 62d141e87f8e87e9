package de.zalririo.tools.ui.panel;

import de.zalririo.tools.db.pk.PrimaryKeyData;

/**
 * Ein Eintrag der Combobox von RecordControl: Primärschlüssel eines Datensatzes und sein angezeigter Text.
 */
public class RecordControlItem
{
    protected PrimaryKeyData primaryKeyData;
    protected String sDescription;

    public PrimaryKeyData getPrimaryKeyData()
    {
        return primaryKeyData;
    }

    public void setPrimaryKeyData(PrimaryKeyData primaryKeyData)
    {
        this.primaryKeyData = primaryKeyData;
    }

    public String getDescription()
    {
        return sDescription;
    }

    public void setDescription(String sDescription)
    {
        this.sDescription = sDescription;
    }

    /**
     * Text in der Combobox: die Beschreibung oder, ohne Beschreibung, der Schlüssel.
     */
    @Override
    public String toString()
    {
        if (sDescription != null)
            return sDescription;

        return primaryKeyData != null ? primaryKeyData.getLockKey() : "";
    }
}
