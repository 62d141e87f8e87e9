/*
 * Describes a primary key made of several columns, each read from an XML column element with a
 * name, a type and an optional source. The order of columnList is the shared contract: select
 * fields, where clause placeholders, read and write all walk the columns in that order with
 * consecutive indexes. Keys themselves are MultiPrimaryKeyData objects holding an Object array
 * with one slot per column. prepareInsert fills AUTO columns through a MAX+1 query limited by the
 * other key columns. convert2String and convert2PrimaryKey turn a key into a comma separated
 * string and back, with "@" marking null.
 */
package de.zalririo.tools.db.pk;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.xmlpanel.XMLPanelUtil;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * class that implements {@link PrimaryKeyInfo}
 */
public class MultiPrimaryKeyInfo extends AbstractPrimaryKeyInfo {
    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------

    /**
     * the columns that build up the primary key
     */
    protected List<PrimaryKeyColumn> columnList;

    // -----------------------------------------------------------------------------------------

    public MultiPrimaryKeyInfo() {
        // The list starts empty and is filled as column elements are parsed, so the column order
        // follows the order in the XML.
        this.columnList = new ArrayList<PrimaryKeyColumn>();
    }

    // -----------------------------------------------------------------------------------------

    @Override
    protected void startColumnElement(Attributes attributes) throws SAXException {
    	// read column from xml; the type defaults to int
        PrimaryKeyColumn columnInfo = new PrimaryKeyColumn();
        // Set before the attributes are read, so a column without a type attribute keeps type 3,
        // which getNextValue maps to Integer.
        columnInfo.setType((byte) 3);
        for(int i=0; i<attributes.getLength(); i++) {
            String sAttribute = attributes.getQName(i);
            String sValue = attributes.getValue(i);
            if(sAttribute.equals("name")) {
                columnInfo.setField(sValue);
            } else if(sAttribute.equals("type")) {
                columnInfo.setType(sValue);
            } else if(sAttribute.equals("source")) {
                // Only the exact value "AUTO" is acted on, in prepareInsert.
                columnInfo.sSource = sValue;
            }
        }
        columnList.add(columnInfo);
    }

    // -----------------------------------------------------------------------------------------

    public PrimaryKeyData create() {
    	// create a new primary key object
        MultiPrimaryKeyData pkData = new MultiPrimaryKeyData();
        // Every slot starts as null, one per column.
        Object[] data = new Object[columnList.size()];
        pkData.setData(data);
        return pkData;
    }

    public String[] getColumnNames() {
        String[] cn = new String[columnList.size()];
        for(int i=0; i<columnList.size(); i++) {
            cn[i] = columnList.get(i).getField();
        }
        return cn;
    }

    public byte[] getColumnTypes() {
        byte[] ct = new byte[columnList.size()];
        for(int i=0; i<columnList.size(); i++) {
            ct[i] = columnList.get(i).getType();
        }
        return ct;
    }

    public String[] getColumnSources() {
        String[] cs = new String[columnList.size()];
        for(int i=0; i<columnList.size(); i++) {
            cs[i] = columnList.get(i).getSource();
        }
        return cs;
    }

    public int getColumnCount() {
    	return columnList.size();
    }

    /**
     * With prefix "t." and columns A and B this returns t.A,t.B; the last deleteCharAt removes the
     * trailing comma.
     */
    public String getSelectFields(String sPrefix) {
        StringBuilder sb = new StringBuilder();
        for(PrimaryKeyColumn col : columnList) {
        	if(sPrefix != null) {
	            sb.append(sPrefix);
        	}
            sb.append(col.getField()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * With prefix "t." and columns A and B this returns t.A=? AND t.B=?, whose placeholders write
     * fills in the same order.
     */
    public String getWhereClause(String sPrefix) {
    	StringBuilder sb = new StringBuilder();
        boolean bFirst = true;
        for(PrimaryKeyColumn col : columnList) {
        	if(bFirst) {
        		bFirst = false;
        	} else {
        		sb.append(" AND ");
        	}
        	if(sPrefix != null) {
            	sb.append(sPrefix);
        	}
        	sb.append(col.getField()).append("=?");
        }
    	return sb.toString();
    }

    public PrimaryKeyData read(ResultSet rs, int nIndex) throws java.lang.Exception {
        MultiPrimaryKeyData pk = new MultiPrimaryKeyData();
        Object[] data = new Object[columnList.size()];
        for(int i=0; i<columnList.size(); i++) {
            PrimaryKeyColumn col = columnList.get(i);
            // Reads the columns from consecutive result set indexes starting at nIndex, so the
            // select list must contain them in columnList order.
            data[i] = XMLPanelUtil.readValue(col.getType(), rs, nIndex + i);
        }
        pk.setData(data);
        return pk;
    }

    public int write(PreparedStatement ps, PrimaryKeyData pk, int nIndex) throws java.lang.Exception {
        Object[] data = (Object[]) ((MultiPrimaryKeyData)pk).getData();
        for(int i=0; i<columnList.size(); i++) {
            PrimaryKeyColumn col = columnList.get(i);
            XMLPanelUtil.writeValue(col.getType(), data[i], ps, nIndex + i);
        }
        // Returns the next free parameter index: starting at 1 with two columns, it writes 1 and 2
        // and returns 3.
        return nIndex + columnList.size();
    }

    public void prepareInsert(Database db, String sTable, PrimaryKeyData pk) throws java.lang.Exception {
        Object[] data = (Object[]) ((MultiPrimaryKeyData)pk).getData();
        for(int i=0; i<columnList.size(); i++) {
            PrimaryKeyColumn col = columnList.get(i);
            // The array is changed in place in ascending column order, so a later AUTO column's
            // query already uses any value just assigned to an earlier one.
            if(col.sSource != null && col.sSource.equals("AUTO")) {
                data[i] = getNextValue(db, sTable, data, col, i);
            }
        }
    }

    private Object getNextValue(Database db, String sTable, Object[] data, PrimaryKeyColumn column, int nPos)
            throws Exception {
        Object result = null;
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            // For columns ORDER_ID and POS with POS as AUTO, the query asks for MAX(POS) + 1
            // restricted to rows whose ORDER_ID equals the key's current value.
            sb.append("SELECT MAX(").append(column.getField()).append(") + 1 FROM ").append(sTable);
            boolean bWhere = false;
	        for(int i=0; i<columnList.size(); i++) {
	        	if(i != nPos) {
		        	PrimaryKeyColumn col = columnList.get(i);
		        	// A condition is added for every column except the one being generated; the
		        	// flag returned by appendWhere is passed back in on the next call.
		        	bWhere = DBUtil.appendWhere(sb, col.getField() + "=?", bWhere);
	        	}
	        }
            ps = con.prepareStatement(sb.toString());
            // Parameters are numbered from 1 and skip nPos, in the same order the conditions were
            // appended.
            int n = 1;
            for(int i=0; i<columnList.size(); i++) {
	        	if(i != nPos) {
		        	PrimaryKeyColumn col = columnList.get(i);
		        	XMLPanelUtil.writeValue(col.getType(), data[i], ps, n++);
	        	}
	        }
            rs = ps.executeQuery();
            rs.next();
            result = XMLPanelUtil.readValue(column.getType(), rs, 1);
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            // no rows yet: start with 1 for byte, short, int and long columns
            if(result == null) {
		        // Types 1 to 4 start at 1 as Byte, Short, Integer and Long; any other type with no
		        // existing value throws an Exception.
		        switch(column.getType()) {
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
		                result = new Long(1);
		                break;
		            default:
		                throw new Exception();
		        }
            }
        } finally {
            DBUtil.close(rs);
            DBUtil.close(ps);
            // Each call takes its own connection from db and hands it back here, even when the
            // query fails.
            db.releaseConnection(con);
        }
        return result;
    }

    // -----------------------------------------------------------------------------------------

    public List<PrimaryKeyColumn> getColumnList() {
        // Returns the live list, so changes made through it alter this key definition.
        return columnList;
    }

    public void setColumnList(List<PrimaryKeyColumn> columnList) {
        this.columnList = columnList;
    }

    // -----------------------------------------------------------------------------------------

    public String convert2String(PrimaryKeyData pk) {
    	// A key with values 5 and null becomes "5,@".
    	Object[] data = (Object[])pk.getData();
    	if(data != null) {
    		StringBuilder sb = new StringBuilder();
    		for(Object o : data) {
    			sb.append(o != null ? o.toString() : "@").append(",");
    		}
    		sb.deleteCharAt(sb.length() - 1);
    		return sb.toString();
    	}
    	return "";
    }

	public PrimaryKeyData convert2PrimaryKey(String s) {
		MultiPrimaryKeyData pk = new MultiPrimaryKeyData();
		Object[] data = new Object[columnList.size()];
		if(s != null && s.length() > 0) {
			// The split limit is the column count, so the last token keeps any further commas;
			// "5,@" with two columns gives "5" and "@".
			String[] tokens = s.split(",", data.length);
			for(int n=0; n<tokens.length && n<data.length; n++) {
				String sToken = tokens[n];
				// Only a token that is exactly "@" becomes null; missing trailing tokens, or a
				// null or empty input, leave their slots null as well.
				if(sToken.length() == 1 && sToken.charAt(0) == '@') {
					data[n] = null;
				} else {
                    // Each token is converted with the type of the column at the same position.
                    data[n] = WidgetUtil.stringToObject(sToken, columnList.get(n).getType());
				}
			}
		}
		pk.setData(data);
		return pk;
	}

	// -----------------------------------------------------------------------------------------
}
