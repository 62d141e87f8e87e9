package de.zalririo.tools.db.pk;

import de.zalririo.tools.db.Database;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * this interface abstracts the access to a primary key
 */
public interface PrimaryKeyInfo extends Serializable {

    public void startElement(String uri, String localName, String tag, Attributes attributes)
            throws SAXException;

    public void endElement(String uri, String localName, String tag) throws SAXException;

    public void characters(char[] buf, int offset, int len);

    public PrimaryKeyData create();

    public String[] getColumnNames();

    public byte[] getColumnTypes();

    public String[] getColumnSources();

    public int getColumnCount();

    /**
     * get fields for select statement
     * @return fields for select statement
     */
    public String getSelectFields(String sPrefix);

    /**
     * get where clause of a primary key
     * @return where clause of a primary key
     */
    public String getWhereClause(String sPrefix);

    /**
     * read the primary key from result set
     * @param rs the result set
     * @param nIndex the index in the result set where the primary key can be read from
     * @return the {@link PrimaryKeyData} object read from result set
     */
    public PrimaryKeyData read(ResultSet rs, int nIndex) throws Exception;

    /**
     * write the content into the prepared statement
     * @param ps the prepared statement
     * @param pk where the primary key content is read from
     * @param nIndex the index in the prepared statement where the key can be written to
     */
    public int write(PreparedStatement ps, PrimaryKeyData pk, int nIndex) throws Exception;
    
    /**
     * prepare the insert queries; this can be used to set determined values like AUTO-fields
     */
    public void prepareInsert(Database db, String sTable, PrimaryKeyData pk) throws Exception;

	public String convert2String(PrimaryKeyData pk);
	public PrimaryKeyData convert2PrimaryKey(String s);

}
