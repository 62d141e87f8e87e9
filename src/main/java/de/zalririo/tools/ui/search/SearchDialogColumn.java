package de.zalririo.tools.ui.search;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.ui.combobox.ComboBoxItem;
import de.zalririo.tools.ui.table.XMLTableColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class implements a column in a search dialog.
 */

public class SearchDialogColumn extends XMLTableColumn
{
    /**
     * Table column type COMBOBOX. Represents a column with a single combobox.
     */

    public static final byte TYPE_COMBOBOX = 5;
    protected static Map<String, Byte> typeMap2 = new HashMap<String, Byte>();

    static
    {
        typeMap2.put("COMBOBOX", new Byte(TYPE_COMBOBOX));
    }

    protected transient List<ComboBoxItem> comboBoxItems;
    protected String sWhere;
    protected String sOrderBy;


    @Override
    protected boolean setAttribute(String sAttribute, String sValue, ResourceBundle panelRB) throws SAXException
    {
        boolean bFound = false;

        Byte type;

        if (sAttribute.equals("type"))
        {
            if (sValue.length() > 0)
            {
                type = typeMap2.get(sValue);
                if (type != null)
                    nType = type.byteValue();
                else
                {
                    type = typeMap.get(sValue);
                    if (type == null)
                        throw new SAXException(Util.getLocalizedMessage("xml.exception.value", "type", sValue));
                    nType = type.byteValue();
                }
            }
            bFound = true;
        }
        else if (sAttribute.equals("where"))
        {
            sWhere = sValue;
            bFound = true;
        }
        else if (sAttribute.equals("orderBy"))
        {
            sOrderBy = sValue;
            bFound = true;
        }
        else
            bFound = super.setAttribute(sAttribute, sValue, panelRB);

        return (bFound);
    }

    protected void startItemElement(Attributes attributes, ResourceBundle panelRB) throws SAXException
    {
        String sText = null;
        String sValue = null;
        for (int i = 0; i < attributes.getLength(); i++)
        {
            String sAttribute = attributes.getQName(i);
            String sValue2 = attributes.getValue(i);

            if (sAttribute.equals("text"))
                sText = StringUtil.applyResourceBundle(sValue2, panelRB);
            else if (sAttribute.equals("value"))
                sValue = sValue2;
            else
                throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
        }

        if ((sText != null) && (sValue != null))
        {
            if (comboBoxItems == null)
                comboBoxItems = new Vector<ComboBoxItem>();
            comboBoxItems.add(new ComboBoxItem(sText, sValue));
        }
    }

    @Override
    public void startElement(String uri, String localName, String tag, Attributes attributes, ResourceBundle panelRB) throws SAXException
    {
        if (tag.equals("item"))
            startItemElement(attributes, panelRB);
        else
            super.startElement(uri, localName, tag, attributes, panelRB);
    }

    @Override
    public void endElement(String uri, String localName, String tag) throws SAXException
    {
        super.endElement(uri, localName, tag);

        if (tag.equals("column"))
            if ((comboBoxItems != null) && (replaceMap == null))
            {
                replaceMap = new HashMap<String, String>();
                for (ComboBoxItem item : comboBoxItems)
                   replaceMap.put(item.getValue().toString(), item.getText());
            }
    }

    /**
     * Returns a List of ComboBoxItem objects that is used for combobox columns.
     *
     * @return comboBoxItems.
     */

    public List<ComboBoxItem> getComboBoxItems()
    {
        return (comboBoxItems);
    }

    /**
     * Sets a List of ComboBoxItem objects that is used for combobox columns.
     *
     * @param comboBoxItems to set.
     */

    public void setComboBoxItems(List<ComboBoxItem> comboBoxItems)
    {
        this.comboBoxItems = comboBoxItems;
    }

    /**
     * Returns the optional WHERE clause used for combobox columns.
     *
     * @return where clause.
     */

    public String getWhere()
    {
        return (sWhere);
    }

    /**
     * Sets the optional WHERE clause used for combobox columns.
     *
     * @param sWhere to set.
     */

    public void setWhere(String sWhere)
    {
        this.sWhere = sWhere;
    }

    /**
     * Returns the optional ORDER BY clause used for combobox columns.
     *
     * @return order by clause.
     */

    public String getOrderBy()
    {
        return (sOrderBy);
    }

    /**
     * Sets the optional ORDER BY clause used for combobox columns.
     *
     * @param sOrderBy to set.
     */

    public void setOrderBy(String sOrderBy)
    {
        this.sOrderBy = sOrderBy;
    }
}
