package de.zalririo.tools.ui.table;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.db.pk.PrimaryKeyInfoFactory;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;
import de.zalririo.tools.xmlpanel.widgets.utility.MasterWidgetInfo;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Definition of an XMLTable read from XML: where the rows come from (table/where/orderBy or a predefined
 * SQL statement), the primary key and the columns.
 */
public class XMLTableParameter implements Serializable
{
	// Select Field setter values
	protected PrimaryKeyInfo primaryKeyInfo;
	protected String sTable;
	protected String sSQLStatement;
	protected String sWhere;
	protected String sOrderBy;
	protected int nMaxRowCount;
	protected boolean bCaseSensitive;
	protected byte nAutoTruncation = MasterWidgetInfo.AUTO_TRUNCATION_NONE;
	protected List<XMLTableColumn> columns = new Vector<XMLTableColumn>();

	// XMLTable Field setter values
	protected transient boolean bUseTableSorter = true;
	protected transient String sUIParameter;

	// Work variables
	protected transient XMLTableColumn column;
	private transient boolean bParsingPrimaryKeyInfo;


	/**
	 * Applies a single XML attribute; returns true if the attribute is known.
	 */
	public boolean setAttribute(String sAttribute, String sValue, ResourceBundle panelRB) throws SAXException
	{
		boolean bFound = true;

		if (sAttribute.equals("table"))
			sTable = sValue;
		else if (sAttribute.equals("sql"))
			sSQLStatement = sValue;
		else if (sAttribute.equals("where"))
			sWhere = sValue;
		else if (sAttribute.equals("orderBy"))
			sOrderBy = sValue;
		else if (sAttribute.equals("maxRowCount"))
			nMaxRowCount = WidgetUtil.convertInt(sValue);
		else if (sAttribute.equals("caseSensitive"))
			bCaseSensitive = WidgetUtil.convertBoolean(sValue);
		else if (sAttribute.equals("autoTruncation"))
		{
			if (sValue.equals("NONE"))
				nAutoTruncation = MasterWidgetInfo.AUTO_TRUNCATION_NONE;
			else if (sValue.equals("END"))
				nAutoTruncation = MasterWidgetInfo.AUTO_TRUNCATION_END;
			else if (sValue.equals("BOTH"))
				nAutoTruncation = MasterWidgetInfo.AUTO_TRUNCATION_BOTH;
			else
				throw new SAXException(Util.getLocalizedMessage("xml.exception.value", sAttribute, sValue));
		}
		else if (sAttribute.equals("useTableSorter"))
			bUseTableSorter = WidgetUtil.convertBoolean(sValue);
		else
			bFound = false;

		return bFound;
	}


	/**
	 * Receives the child elements: &lt;primaryKey&gt; (with its own &lt;column&gt;s) and the table's &lt;column&gt;s
	 * with their children. Other tags (e.g. the start tag of the enclosing element) are ignored.
	 */
	public void startElement(String uri, String localName, String tag, Attributes attributes, ResourceBundle panelRB) throws SAXException
	{
		// Create PrimaryKeyInfo object
		if (column == null && tag.equals("primaryKey"))
		{
			bParsingPrimaryKeyInfo = true;
			primaryKeyInfo = PrimaryKeyInfoFactory.createPrimaryKeyInfo(attributes);
		}

		if (bParsingPrimaryKeyInfo)
			primaryKeyInfo.startElement(uri, localName, tag, attributes);
		else if (column != null)
			column.startElement(uri, localName, tag, attributes, panelRB);
		else if (tag.equals("column"))
		{
			column = createColumn();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String sAttribute = attributes.getQName(i);
				if (!column.setAttribute(sAttribute, attributes.getValue(i), panelRB))
					throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
			}
		}
	}


	public void endElement(String uri, String localName, String tag) throws SAXException
	{
		if (bParsingPrimaryKeyInfo)
		{
			primaryKeyInfo.endElement(uri, localName, tag);

			// finish parsing primary key info
			if (tag.equals("primaryKey"))
				bParsingPrimaryKeyInfo = false;
		}
		else if (column != null)
		{
			column.endElement(uri, localName, tag);

			if (tag.equals("column"))
			{
				columns.add(column);
				column = null;
			}
		}
	}


	public void characters(char[] buf, int offset, int len)
	{
		if (bParsingPrimaryKeyInfo)
			primaryKeyInfo.characters(buf, offset, len);
	}


	/**
	 * Creates the object for a &lt;column&gt; element; subclasses return their own column class.
	 */
	protected XMLTableColumn createColumn()
	{
		return new XMLTableColumn();
	}


	/**
	 * @return the index of the column with this ID, -1 if there is none
	 */
	public int getColumnIndex(String sColumnID)
	{
		for (int i = 0; i < columns.size(); i++)
		{
			String sID = columns.get(i).getID();
			if (sID != null && sID.equals(sColumnID))
				return i;
		}
		return -1;
	}


	// set and get methods
	public List<XMLTableColumn> getColumns()
	{
		return columns;
	}

	public PrimaryKeyInfo getPrimaryKeyInfo()
	{
		return primaryKeyInfo;
	}

	public void setPrimaryKeyInfo(PrimaryKeyInfo primaryKeyInfo)
	{
		this.primaryKeyInfo = primaryKeyInfo;
	}

	public String getTable()
	{
		return sTable;
	}

	public String getSQLStatement()
	{
		return sSQLStatement;
	}

	public void setSQLStatement(String sSQLStatement)
	{
		this.sSQLStatement = sSQLStatement;
	}

	public String getWhere()
	{
		return sWhere;
	}

	public void setWhere(String sWhere)
	{
		this.sWhere = sWhere;
	}

	public String getOrderBy()
	{
		return sOrderBy;
	}

	/**
	 * @return the maximum number of rows read, 0 = all
	 */
	public int getMaxRowCount()
	{
		return nMaxRowCount;
	}

	public boolean isCaseSensitive()
	{
		return bCaseSensitive;
	}

	/**
	 * @return MasterWidgetInfo.AUTO_TRUNCATION_NONE, _END (value%) or _BOTH (%value%)
	 */
	public byte getAutoTruncation()
	{
		return nAutoTruncation;
	}

	public boolean isUseTableSorter()
	{
		return bUseTableSorter;
	}

	public void setUseTableSorter(boolean bUseTableSorter)
	{
		this.bUseTableSorter = bUseTableSorter;
	}

	/**
	 * @return the saved column order and widths ("modelIndex:width,..."), applied when the table is created
	 */
	public String getUIParameter()
	{
		return sUIParameter;
	}

	public void setUIParameter(String sUIParameter)
	{
		this.sUIParameter = sUIParameter;
	}
}
