package de.zalririo.tools.ui.search;

import de.zalririo.tools.Util;
import de.zalririo.tools.string.StringUtil;

import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements a predefined search. Is used in conjunction with the predefined-search element in
 * an element definition.
 */

public class PredefinedSearch
{
    private String sDescription;
    private String sWhereClause;

    /**
     * Creates a new predefined search object.
     */

    public PredefinedSearch()
    {
    }

    /*
     * Creates a new predefined search object from the attributes of the predefined-search
     * XML element.
     *
     * @param attributes of the predefined-search element as contained in an element definition.
     * @param panelRB for resource bundle resolution in some of the attributes.
     */

    public PredefinedSearch(Attributes attributes, ResourceBundle panelRB) throws SAXException
    {
        for (int i = 0; i < attributes.getLength(); i++)
        {
            String sAttribute = attributes.getQName(i);
            String sValue = attributes.getValue(i);

            if (sAttribute.equals("text"))
                sDescription = StringUtil.applyResourceBundle(sValue, panelRB);
            else if (sAttribute.equals("where"))
                sWhereClause = sValue;
            else
                throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
        }
    }

    /**
     * Returns the description of the predefined search.
     *
     * @return search description.
     */

    public String getDescription()
    {
        return (sDescription);
    }

    /**
     * Sets the description of the predefined search.
     *
     * @param sDescription to set.
     */

    public void setDescription(String sDescription)
    {
        this.sDescription = sDescription;
    }

    /**
     * Returns the WHERE clause of the predefined search.
     *
     * @return search where clause.
     */

    public String getWhereClause()
    {
        return (sWhereClause);
    }

    /**
     * Sets the WHERE clause of the predefined search.
     *
     * @param sWhereClause to set.
     */

    public void setWhereClause(String sWhereClause)
    {
        this.sWhereClause = sWhereClause;
    }

    /**
     * Returns the description for use in combo boxes, etc.
     *
     * @return description of the predefined search.
     */

    @Override
    public String toString()
    {
        return (sDescription);
    }
}
