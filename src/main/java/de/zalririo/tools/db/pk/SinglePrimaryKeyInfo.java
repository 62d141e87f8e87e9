package de.zalririo.tools.db.pk;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Primary Key Information for One field (AbstractPrimaryKey)
 * Ausgelesen aus einem XML-Dokument
 *
 */
 
public class SinglePrimaryKeyInfo extends AbstractPrimaryKeyInfo {
	private static final ResourceBundle rb = ResourceBundle.getBundle(SinglePrimaryKeyInfo.class.getName());

	protected PrimaryKeyColumn column;
	

	protected void startColumnElement(Attributes attributes) throws SAXException {
		if (column != null)
			throw new SAXException(rb.getString("exception.type"));
		
		column = new PrimaryKeyColumn();
		column.setType((byte) 3);
		for (int i = 0; i < attributes.getLength(); i++) {
			String sAttribute = attributes.getQName(i);
			String sValue = attributes.getValue(i);
			if (sAttribute.equals("name")) {
				column.setField(sValue);
			}
			else if (sAttribute.equals("type")) {
				column.setType(sValue);
			}
			else if (sAttribute.equals("source")) {
				column.sSource = sValue;
			}
		}
	}

	public PrimaryKeyData create() {
		SinglePrimaryKeyData pkData = new SinglePrimaryKeyData();
		return pkData;
	}

	public String[] getColumnNames() {
		String[] cn = new String[1];
		cn[0] = column.getField();
		return cn;
	}

	/**
	 * Liefert die Typen der Felder.
	 */
	public byte[] getColumnTypes() {
		byte[] ct = new byte[1];
		ct[0] = column.getType();
		return ct;
	}

	public String[] getColumnSources() {
		return new String[] {column.getSource()};
	}

	/**
	 * @return Anzahl Felder im Primary Key
	 */
	public int getColumnCount() {
		return 1;
	}
	
	/**
	 * Liefert die Datenbank-Feldnamen der Primary-Key-Spalten
	 * (comma-separated) wie sie in einem SELECT verwendet werden
	 * koennen.
	 * Beispiele
	 * - getSelectFields(null) : COLUMN1
	 * - getSelectFields("TABLE1.") : TABLE1.COLUMN1
	 */
	public String getSelectFields(String sPrefix) {
		return sPrefix != null ? sPrefix + column.getField() : column.getField();
	}
	
	/**
	 * Liefert einen complete where-caluse mit Prepared-Statement-Platzhalter.
	 * Beispiele
	 *  - getWhereClause("TABLE1.") : TABLE1.COLUMN1=?
	 *  - getWhereClause(null) : COLUMN1=?
	 */
	public String getWhereClause(String sPrefix) {
		StringBuilder sb = new StringBuilder();
		if (sPrefix != null)
			sb.append(sPrefix);
		sb.append(column.getField()).append("=?");
		return sb.toString();
	}

	public PrimaryKeyData read(ResultSet rs, int nIndex) throws Exception {
		SinglePrimaryKeyData pk = new SinglePrimaryKeyData();
		pk.setData(XMLPanelUtil.readValue(column.getType(), rs, nIndex));
		return pk;
	}

	public int write(PreparedStatement ps, PrimaryKeyData pk, int nIndex) throws Exception {
		XMLPanelUtil.writeValue(column.getType(), ((SinglePrimaryKeyData) pk).getData(), ps, nIndex);
		return nIndex + 1;
	}


	/**
	 * Liest aus der Datenbank gegebenenfalls schon einen Wert aus.
	 * Wird vor dem Einfuegen einer Zeile aufgerufen.
	 */
	public void prepareInsert(Database db, String sTable, PrimaryKeyData pk) throws Exception {
		if (column.getSource() != null && column.getSource().equals("AUTO")) {
			((SinglePrimaryKeyData) pk).setData(getNextValue(db, sTable));
		}
	}

	/**
	 * Liest aus der Datenbank den naechsten Wert des Primaerschluessels aus.
	 */
	private Object getNextValue(Database db, String sTable) throws Exception {
		Object result = null;
		
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT MAX(").append(column.getField()).append(") + 1 FROM ").append(sTable);
			
			ps = con.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			rs.next();
			result = XMLPanelUtil.readValue(column.getType(), rs, 1);
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			
			// bei Tabellen ohne Daetzen ist result jetzt null
			if (result == null) {
				// die erste ID ist 1
				switch (column.getType()) {
				case 1:
					result = new Byte((byte)1);
					break;
				case 2:
					result = new Short((short)1);
					break;
				case 3:
					result = new Integer(1);
					break;
				case 4:
					result = new Long(1L);
					break;
				default:
					throw new Exception();
				}
			}
		}
		finally {
			DBUtil.close(rs);
			DBUtil.close(ps);
			db.releaseConnection(con);
		}
		
		return result;
	}

	
	public PrimaryKeyColumn getColumn() {
		return column;
	}

	public void setColumn(PrimaryKeyColumn column) {
		this.column = column;
	}

	/**
	 * Konvertiert einen Primary Key in einen String, der in einem HTML-Element (hidden)
	 * uebertragen werden kann.
	 */
	public String convert2String(PrimaryKeyData pk) {
		Object o = ((SinglePrimaryKeyData) pk).getData();
		return o != null ? o.toString() : "";
	}

	public PrimaryKeyData convert2PrimaryKey(String s) {
		SinglePrimaryKeyData pk = new SinglePrimaryKeyData();
		pk.setData(s != null && s.length() > 0 ? WidgetUtil.stringToObject(s, column.getType()) : null);
		return pk;
	}
}
