/*
 * Imports a comma separated text file, whose first line names the columns, into the database table
 * described by a DBTable, running every statement on the connection given through setConnection.
 * doImport first finds the file with getInputStream, trying locale-specific names either on the
 * classpath or on the file system. It then either deletes the table's rows or, if the table may
 * not be cleared, skips any table that already has rows. From the header it builds one INSERT
 * statement, and writeLine parses each further line, binds the values by the column's JDBC type
 * and runs the insert.
 */
package de.zalririo.tools.db.importer;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.builder.beans.DBTable;
import de.zalririo.tools.db.builder.beans.DBTableColumn;
import de.zalririo.tools.file.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * class that imports a comma separated data file into the database
 */
public class TextDBImporter implements DBImporter {

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

	private static final ResourceBundle rb = ResourceBundle.getBundle(
	        TextDBImporter.class.getName());

	// ---------------------------------------------------------------------------------------------

	protected static final String[] FILE_EXTENSIONS = {".txt", ".csv", ""};

    // ---------------------------------------------------------------------------------------------

    protected Log log;
    protected Database db;
    /**
     * Connection that runs the delete, the count, the insert and every prepared statement; it must
     * be set before doImport, which never closes it.
     */
    protected Connection con;

    /**
     * Chooses the lookup in getInputStream: true opens files from the file system, while the
     * default false loads classpath resources.
     */
    protected boolean bUseFilesystem;

	// ---------------------------------------------------------------------------------------------

    public void setLog(Log log) {
        this.log = log;
    }

    public void setDatabase(Database db) {
        this.db = db;
    }

    public void setConnection(Connection con) {
        this.con = con;
    }

    public void setUseFilesystem(boolean bUseFilesystem) {
        this.bUseFilesystem = bUseFilesystem;
    }

	// ---------------------------------------------------------------------------------------------

	public void doImport(String sDataDir, DBTable dbTable) throws Exception {
        // Declared outside the try so the finally block can close whatever the normal path has not
        // already closed and nulled.
        InputStream in = null;
        BufferedReader reader = null;
        PreparedStatement stmt = null;
        try {
            String sTable = dbTable.getName();

            // get the input stream
            in = getInputStream(sDataDir, sTable);
            // A null stream means none of the candidate names was found, so the table is skipped
            // without any delete or log entry.
            if(in == null) {
                // do not throw an exception, but return only
            	return;
            }

            // check if the table may be cleared before importing data
            if(dbTable.isClearBeforeImport()) {
            	// if allowed, clear all table data
	            log.logInfo(MessageFormat.format(rb.getString("info.deleteTableData"), sTable));
                // The delete runs before the header is read, so a file with no lines still leaves
                // the table emptied.
                DBUtil.executeUpdate(con, "DELETE FROM " + sTable);
            } else {
            	// test if the table is empty; only if table is empty, import data from file
                if(!isTableEmpty(sTable)) {
                    log.logInfo(MessageFormat.format(rb.getString("info.tableNotEmpty"), sTable));
                    return;
                }
            }

            // import data
            log.logInfo(MessageFormat.format(rb.getString("info.import"), sTable));

            // read first line and prepare prepared statement
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(sTable).append(" (");
            List<DBTableColumn> columns = new ArrayList<DBTableColumn>();
            // The first line is the header; its comma separated names decide both the INSERT
            // column list and the position of each value in every data line.
            String sLine = reader.readLine();
            if(sLine == null) {
            	return;
            }
            StringTokenizer st = new StringTokenizer(sLine, ",");
            int nFieldCount = 0;
            while(st.hasMoreTokens()) {
            	String sField = st.nextToken().trim();
            	if(sField.startsWith("\"") && sField.endsWith("\"")) {
            		sField = sField.substring(1, sField.length() -1);
            	}
            	// Names not found in the table give null, and that null is still added to columns
            	// so list positions keep matching value positions in the data lines. For example,
            	// the header ID,"NAME",EXTRA with no EXTRA column builds INSERT INTO T (ID,NAME)
            	// VALUES (?,?) and the list [ID, NAME, null].
            	DBTableColumn column = dbTable.getColumn(sField);
            	columns.add(column);
            	if(column != null) {
	                sb.append(sField).append(",");
	                nFieldCount++;
            	}
            }
            // Removes the comma that follows the last appended column name.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(") VALUES (");
            for(int i=0; i<nFieldCount; i++) {
                sb.append("?,");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            stmt = con.prepareStatement(sb.toString());

            // read and process all other lines
            while((sLine = reader.readLine()) != null) {
                // Each data line is parsed and inserted on its own by one executeUpdate, so one
                // row is written per line.
                writeLine(columns, sLine, stmt);
            }

            stmt.close();
            stmt = null;
            reader.close();
            reader = null;
            in.close();
            in = null;
        } catch(Exception ex) {
            // Exceptions are logged and not rethrown, so the caller is not told about them, and
            // the lines after the failing one are not imported.
            log.logException(ex);
        } finally {
        	// Only resources still non-null are closed here, which happens only when the normal
        	// path was left early by an exception or a return.
        	if(stmt != null) {
        		stmt.close();
        	}
            if(in != null) {
                in.close();
            }
            if(reader != null) {
                reader.close();
            }
        }
	}

	// ---------------------------------------------------------------------------------------------

	protected InputStream getInputStream(String sDataDir, String sTable) {
        String sLanguage = System.getProperty("user.language");
        String sCountry = System.getProperty("user.country");
        // With language de, country DE, directory data and table T, the nine names tried in order
        // are data/T_de_DE.txt, .csv and no extension, then data/T_de with the same three
        // extensions, then data/T with them.
        String[] ext1 = new String[]{"_" + sLanguage + "_" + sCountry, "_" + sLanguage, ""};
        for(String e1 : ext1) {
            for(String e2 : FILE_EXTENSIONS) {
                StringBuilder sb = new StringBuilder();
                sb.append(sDataDir).append("/").append(sTable).append(e1).append(e2);
                InputStream in = null;
                // Resource names always use "/" as the separator, and on the file system the name
                // is resolved relative to the working directory unless sDataDir is absolute.
                if(!bUseFilesystem) {
	                in = TextDBImporter.class.getClassLoader().getResourceAsStream(sb.toString());
                } else {
                	File file = new File(sb.toString());
                	if(file.exists()) {
	                	try {
	                		in = new FileInputStream(sb.toString());
	                	} catch(FileNotFoundException ex) {
	                		// should not happen
	                	}
                	}
                }
                // The first candidate that opens wins, so a locale-specific file takes precedence
                // over the plain table name.
                if(in != null) {
                    return in;
                }
            }
        }
        // Returning null makes doImport leave the table untouched.
        return null;
	}

    // ---------------------------------------------------------------------------------------------

    protected void writeLine(List<DBTableColumn> columns, String sLine, PreparedStatement stmt)
            throws SQLException, ParseException {
        // tokenize values
        int nLen = sLine.length();
        // nPos is the scan position in the line; nColumnIndex counts every value to pick its
        // header entry; nPSColumnIndex is the 1-based JDBC parameter index and grows only for
        // known columns.
        int nPos = 0;
        int nColumnIndex = 0;
        int nPSColumnIndex = 1;
        // Using <= lets a trailing comma yield a final empty value: "1," gives "1" and then "",
        // and an empty line gives one empty value.
        while(nPos <= nLen) {
        	String sValue;
        	// A token starting with a quote runs to the matching closing quote, and doubled quotes
        	// inside it stand for one quote.
        	if(nPos < nLen && sLine.charAt(nPos) == '"') {
        		// if the token beings with """, an escaped string is expected
    			nPos++;
    			int n = nPos;
    			while(true) {
    				// Trace for 1,"a ""b""",x: the token starts at index 3; the quote at 5 is
    				// followed by another, so the scan jumps to 7; the same happens at 8; the
    				// quote at 10 is followed by a comma, so the token ends there.
    				n = sLine.indexOf('"', n);
    				if(n + 1 == nLen) {
    					// end of line reached
    					break;
    				}
    				if(sLine.charAt(n + 1) != '"') {
    					// no escaped """ found, we reached the end of the token
    					break;
    				}
    				// skip the escaped '"'
    				n += 2;
    			}
    			int nEnd = n;
    			// The text between the quotes, with each doubled quote collapsed, so a ""b""
    			// becomes a "b".
    			sValue = sLine.substring(nPos, nEnd).replace("\"\"", "\"");
    			// Skips the closing quote and the comma after it; when the quote ends the line,
    			// nPos passes nLen and the loop stops.
    			nPos = nEnd + 2;
        	} else {
        		// An unquoted value runs up to the next comma, or to the end of the line if there
        		// is none, and is not trimmed.
        		int nEnd = sLine.indexOf(',', nPos);
        		if(nEnd < 0) {
        			nEnd = nLen;
        		}
        		sValue = sLine.substring(nPos, nEnd);
        		nPos = nEnd + 1;
        	}
			// Values are paired with header entries by position; a null entry means the value is
			// parsed but not bound.
			DBTableColumn column = columns.get(nColumnIndex++);
	        if(column != null) {
				// set the value in the prepared statement
		        int nType = column.getType();
		        switch(nType) {
		            case Types.CHAR:
		            case Types.VARCHAR:
		                stmt.setString(nPSColumnIndex, sValue);
		                break;
		            case Types.TINYINT:
		                // For each numeric type an empty value is bound as SQL NULL instead of
		                // being parsed.
		                if(sValue.length() > 0) {
		                    stmt.setInt(nPSColumnIndex, Integer.parseInt(sValue));
		                } else {
		                    stmt.setNull(nPSColumnIndex, nType);
		                }
		                break;
		            case Types.SMALLINT:
		                if(sValue.length() > 0) {
		                    stmt.setInt(nPSColumnIndex, Integer.parseInt(sValue));
		                } else {
		                    stmt.setNull(nPSColumnIndex, nType);
		                }
		                break;
		            case Types.INTEGER:
		                if(sValue.length() > 0) {
		                    stmt.setInt(nPSColumnIndex, Integer.parseInt(sValue));
		                } else {
		                    stmt.setNull(nPSColumnIndex, nType);
		                }
		                break;
		            case Types.BIGINT:
		                if(sValue.length() > 0) {
		                    stmt.setLong(nPSColumnIndex, Long.parseLong(sValue));
		                } else {
		                    stmt.setNull(nPSColumnIndex, nType);
		                }
		                break;
		            case Types.FLOAT:
		                if(sValue.length() > 0) {
		                    stmt.setFloat(nPSColumnIndex, Float.parseFloat(sValue));
		                } else {
		                    stmt.setNull(nPSColumnIndex, nType);
		                }
		                break;
		            case Types.DOUBLE:
		                if(sValue.length() > 0) {
		                    stmt.setDouble(nPSColumnIndex, Double.parseDouble(sValue));
		                } else {
		                    stmt.setNull(nPSColumnIndex, nType);
		                }
		                break;
		            case Types.DECIMAL:
		                if(sValue.length() > 0) {
		                    stmt.setBigDecimal(nPSColumnIndex, new BigDecimal(sValue));
		                } else {
		                    stmt.setNull(nPSColumnIndex, nType);
		                }
		                break;
		            case Types.CLOB:
		                stmt.setString(nPSColumnIndex, sValue);
		                break;
		            case Types.TIMESTAMP:
		            	// The parse pattern is picked by the exact text length: 23 characters use
		            	// the millisecond pattern, 19 seconds, 16 minutes and 10 the date only.
		            	// Any other length throws a ParseException, which ends the import through
		            	// doImport's catch.
		            	int nLength = sValue.length();
		                if(nLength > 0) {
		                    boolean bFound = false;
		                    for(DateTimeFormat format : dateTimeFormats) {
		                    	if(format.nLength == nLength) {
		                    		stmt.setTimestamp(nPSColumnIndex,
		                            		new Timestamp(format.simpleDateFormat.parse(sValue).getTime()));
		                    		bFound = true;
		                    		break;
		                    	}
		                    }
		                    if(!bFound) {
		                    	throw new ParseException(rb.getString("exception.dateTimeFormat"), 0);
		                    }
		                } else {
		                    stmt.setNull(nPSColumnIndex, nType);
		                }
		                break;
		            // Binary values are never taken from the text; whatever the file holds, NULL
		            // is bound.
		            case Types.BINARY:
		            case Types.VARBINARY:
		            case Types.BLOB:
		                // do not write binary nor long fields, set them to null
		                stmt.setNull(nPSColumnIndex, nType);
		                break;
		        }
		        // Advanced only for known columns, so the parameter count matches the placeholders
		        // built from the header.
		        nPSColumnIndex++;
	        }
        }

        stmt.executeUpdate();
    }

    // ---------------------------------------------------------------------------------------------

    private DateTimeFormat[] dateTimeFormats = new DateTimeFormat[] {
            new DateTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"), 23),
            new DateTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), 19),
            new DateTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"), 16),
            new DateTimeFormat(new SimpleDateFormat("yyyy-MM-dd"), 10)};

    // ---------------------------------------------------------------------------------------------

    private class DateTimeFormat {
        /**
         * The pattern used when a value has exactly nLength characters; each importer instance
         * shares these objects across all its writeLine calls.
         */
        public SimpleDateFormat simpleDateFormat;
        public int nLength;

        public DateTimeFormat(SimpleDateFormat simpleDateFormat, int nLength) {
            this.simpleDateFormat = simpleDateFormat;
            this.nLength = nLength;
        }
    }

	// ---------------------------------------------------------------------------------------------

	protected boolean isTableEmpty(String sTable) throws SQLException {
	    boolean bResult;
	    Statement st = null;
	    ResultSet rs = null;
	    try {
	        st = con.createStatement();
	        // COUNT(*) always returns exactly one row, so next() is called once without a check.
	        rs = st.executeQuery("SELECT COUNT(*) FROM " + sTable);
	        rs.next();
	        bResult = (rs.getInt(1) == 0);
	    } finally {
	    	DBUtil.close(rs);
	        DBUtil.close(st);
	    }
	    return bResult;
	}

    // ---------------------------------------------------------------------------------------------
}
