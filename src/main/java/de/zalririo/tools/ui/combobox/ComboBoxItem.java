/*
 * Pairs a text shown in a combobox with an arbitrary value that the caller gets back through
 * getValue. The combobox displays the entry through toString, which returns the text, so the value
 * itself never has to produce readable text.
 */
package de.zalririo.tools.ui.combobox;

import java.io.Serializable;

/**
 * Ein Eintrag einer Combobox: angezeigter Text und zugehöriger Wert.
 */
public class ComboBoxItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String sText;
    protected Object value;

    public ComboBoxItem()
    {
    }

    public ComboBoxItem(String sText, Object value)
    {
        this.sText = sText;
        this.value = value;
    }

    public String getText()
    {
        return sText;
    }

    public void setText(String sText)
    {
        this.sText = sText;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Die Combobox zeigt den Text an.
     */
    @Override
    public String toString()
    {
        return sText;
    }
}
