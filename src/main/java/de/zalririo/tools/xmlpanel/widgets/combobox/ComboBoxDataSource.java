/*
 * Holds the settings that tell a combo box where its rows come from: a table, an item column,
 * extra where and order clauses, two SQL templates and a primary key description. SAX callbacks
 * fill these settings. startElement reads the dataSource element's attributes. From a primaryKey
 * start tag until its end tag, every start, end and character event goes to the PrimaryKeyInfo
 * built for it. The parse flag is transient, so a serialized copy keeps only the settings.
 */
package de.zalririo.tools.xmlpanel.widgets.combobox;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.db.pk.PrimaryKeyInfoFactory;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ComboBoxDataSource implements Serializable {
	protected String sTable;
	protected String sItemField;
	protected String sWhere;
	protected String sOrderBy;
	protected String sSQLStatement;
	protected String sSQLStatement2;
	protected PrimaryKeyInfo primaryKeyInfo;

	protected transient boolean bParsingPrimaryKeyInfo;

	protected void startDataSourceElement(
			Attributes attributes) throws SAXException {
		// Each attribute must be one of the six known names. Any other name aborts parsing with a
		// SAXException, so a new setting also needs a new branch here.
		for (int i = 0; i < attributes.getLength(); i++) {
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("table")) {
				sTable = sValue;
			} else if (sAttribute.equals("itemField")) {
				sItemField = sValue;
			} else if (sAttribute.equals("where")) {
				sWhere = sValue;
			} else if (sAttribute.equals("orderBy")) {
				sOrderBy = sValue;
			} else if (sAttribute.equals("sql")) {
				sSQLStatement = sValue;
			} else if (sAttribute.equals("sql2")) {
				sSQLStatement2 = sValue;
			} else
				throw new SAXException(Util.getLocalizedMessage("xml.exception.attribute", sAttribute));
		}
	}

	public void startElement(
			String uri,
			String localName,
			String tag,
			Attributes attributes) throws SAXException {
		// The flag is set before the delegation check below, so the new PrimaryKeyInfo also
		// receives the primaryKey start tag itself. Outside a primary key, any tag other than
		// dataSource is ignored.
		if (tag.equals("primaryKey")) {
			bParsingPrimaryKeyInfo = true;
			primaryKeyInfo = PrimaryKeyInfoFactory.createPrimaryKeyInfo(attributes);
		}
		if (bParsingPrimaryKeyInfo)
			primaryKeyInfo.startElement(uri, localName, tag, attributes);
		else {
			if (tag.equals("dataSource"))
				startDataSourceElement(attributes);
		}
	}

	public void endElement(
			String uri,
			String localName,
			String tag) throws SAXException {
		// The end tag is delegated first and the flag is cleared afterwards, so PrimaryKeyInfo
		// also sees its own closing primaryKey tag.
		if (bParsingPrimaryKeyInfo) {
			primaryKeyInfo.endElement(uri, localName, tag);
			if (tag.equals("primaryKey"))
				bParsingPrimaryKeyInfo = false;
		}
	}

	public void characters(
			char[] buf,
			int offset,
			int len) {
		if (bParsingPrimaryKeyInfo)
			primaryKeyInfo.characters(buf, offset, len);
	}

	public String getTable() {
		return sTable;
	}

	public void setTable(
			String sTable) {
		this.sTable = sTable;
	}

	public String getItemField() {
		return sItemField;
	}

	public void setItemField(
			String sItemField) {
		this.sItemField = sItemField;
	}

	public String getWhere() {
		return sWhere;
	}

	public void setWhere(
			String sWhere) {
		this.sWhere = sWhere;
	}

	public String getOrderBy() {
		return sOrderBy;
	}

	public void setOrderBy(
			String sOrderBy) {
		this.sOrderBy = sOrderBy;
	}

	public String getSQLStatement() {
		return sSQLStatement;
	}

	public void setSQLStatement(
			String sSQLStatement) {
		this.sSQLStatement = sSQLStatement;
	}

	public String getSQLStatement2() {
		return sSQLStatement2;
	}

	public void setSQLStatement2(
			String sSQLStatement2) {
		this.sSQLStatement2 = sSQLStatement2;
	}

	public PrimaryKeyInfo getPrimaryKeyInfo() {
		return primaryKeyInfo;
	}

	public void setPrimaryKeyInfo(
			PrimaryKeyInfo primaryKeyInfo) {
		this.primaryKeyInfo = primaryKeyInfo;
	}

}
