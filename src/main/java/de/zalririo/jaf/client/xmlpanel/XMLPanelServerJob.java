/*
 * Runs one database operation for an XML panel on its base table: insert, update, read, or delete
 * or soft-delete by key, chosen by nOperation. Each execute method builds its SQL from the
 * descriptors in fieldInfo, using only the fields flagged for that operation. It binds values from
 * the index-parallel data array and binds the primary key taken from the server job list. Callers
 * set operation, table, field info, data and optionally delete field, delete value and user number
 * before execute. After a SELECT the values read are left in data, and cleanup keeps data only for
 * SELECT, so they survive it.
 */
package de.zalririo.jaf.client.xmlpanel;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.xmlpanel.field.AbstractWidgetFieldInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Server-Job fuer die Datenoperationen eines XML-Panels
 */
public class XMLPanelServerJob extends AbstractServerJob
{
	/** ID des Jobs */
	public static final String ID="XMLPanelServerJob";

	/** Prioritaet des Jobs */
	public static final int PRIORITY=1000;

	/**
	 * Operation codes held in nOperation; setSpecialValues compares against the literal numbers 1,
	 * 2 and 4, so these values must stay as they are.
	 */
	public static final byte CREATE=1; //insert
	public static final byte UPDATE=2; //update
	public static final byte SELECT=3; //select only
	public static final byte DELETE=4; //update if delField not null, otherwise delete

	/** Operation */
	protected byte nOperation;

	/** Basis-Tabellenname */
	protected String sTable;

	/**
	 * Field descriptors, index-parallel to data: entry i says how data[i] is written and read and
	 * how many columns it spans.
	 */
	protected AbstractWidgetFieldInfo[] fieldInfo;

	/** zu schreibende Daten */
	protected Object[] data;

	/** Delete-Feld - wenn nicht null, dann wird das angegebene Feld auf sDeleteValue gesetzt anstatt einen DELETE zu Executen */
	protected String sDeleteField;
	/**
	 * Value written into sDeleteField on a soft delete and excluded by SELECT; it takes effect
	 * only when both it and sDeleteField are non-empty.
	 */
	protected String sDeleteValue;
	/**
	 * User number that setSpecialValues stores into fields flagged to receive it.
	 */
	protected int nUserNr;

	/**
	 * Konstruktor
	 */
	public XMLPanelServerJob()
	{
		super(ID,PRIORITY);
	}

	/**
	 * Any operation value other than the four codes matches no case, so nothing is executed and no
	 * error is raised.
	 */
	public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception
	{
		switch(nOperation)
		{
			case CREATE:
				executeCreate(serverJobList,log,db);
				break;
			case UPDATE:
				executeUpdate(serverJobList,log,db);
				break;
			case SELECT:
				executeSelect(serverJobList,log,db);
				break;
			case DELETE:
				executeDelete(serverJobList,log,db);
				break;
		}
	}

	/**
	 * Builds "INSERT INTO t (key columns, field columns) VALUES (...)" with one placeholder per
	 * key column plus one per column of each insert-writable field; for example a two-column key
	 * and fields of one and two columns give five placeholders.
	 */
	protected void executeCreate(ServerJobList serverJobList, Log log, Database db) throws Exception
	{
		Connection con=db.getConnection();
		PreparedStatement ps=null;
		try
		{
			PrimaryKeyInfo primaryKeyInfo=serverJobList.getPrimaryKeyInfo();
			PrimaryKeyData primaryKeyData=serverJobList.getPrimaryKeyData();

			// Runs before the values are bound, so timestamp and user fields are written with
			// current values.
			setSpecialValues();

			StringBuilder sb=new StringBuilder();

			sb.append("INSERT INTO ").append(sTable).append(" (");

			sb.append(primaryKeyInfo.getSelectFields(null));
			for(AbstractWidgetFieldInfo fi: fieldInfo)
				if(fi.isWritableOnInsert())
				{
					sb.append(",");
					fi.appendFieldsInsert(sb);
				}

			sb.append(") VALUES (");

			for(int i=0;i<primaryKeyInfo.getColumnCount();i++)
				sb.append("?,");
			for(AbstractWidgetFieldInfo fi: fieldInfo)
				if(fi.isWritableOnInsert())
					for(int i=0;i<fi.getFieldCount();i++)
						sb.append("?,");

			// Drops the comma after the last placeholder.
			sb.deleteCharAt(sb.length()-1);
			sb.append(")");

			//PK-Vorbereitung und INSERT unter Tabellensperre
			synchronized(db.getTableLockObject(sTable))
			{
				// Key preparation and the insert run under the same table lock object, so nothing
				// else holding that lock acts on the table between them.
				primaryKeyInfo.prepareInsert(db,sTable,primaryKeyData);

				ps=con.prepareStatement(sb.toString());
				// write binds the key from parameter 1 and returns the next free index, where the
				// field values continue.
				int nIndex=primaryKeyInfo.write(ps,primaryKeyData,1);
				// Iterates over data, so data must not be longer than fieldInfo; writeValue
				// returns the index after the columns it bound.
				for(int i=0;i<data.length;i++)
					if(fieldInfo[i].isWritableOnInsert())
						nIndex=fieldInfo[i].writeValue(data[i],ps,nIndex);
				ps.executeUpdate();
				ps.close();
				// Nulled after closing so the finally block does not close it a second time.
				ps=null;
			}
		}
		finally
		{
			if(ps!=null) ps.close();
			// The connection goes back to db on success and on exception alike.
			db.releaseConnection(con);
		}
	}

	/**
	 * Builds "UPDATE t SET fields WHERE key"; field values are bound first and key values after
	 * them, matching the placeholder order in the SQL.
	 */
	protected void executeUpdate(ServerJobList serverJobList, Log log, Database db) throws Exception
	{
		Connection con=db.getConnection();
		PreparedStatement ps=null;
		try
		{
			PrimaryKeyInfo primaryKeyInfo=serverJobList.getPrimaryKeyInfo();
			PrimaryKeyData primaryKeyData=serverJobList.getPrimaryKeyData();

			setSpecialValues();

			StringBuilder sb=new StringBuilder();
			sb.append("UPDATE ").append(sTable).append(" SET ");
			for(AbstractWidgetFieldInfo fi: fieldInfo)
				if(fi.isWritableOnUpdate())
				{
					fi.appendFieldsUpdate(sb);
					sb.append(",");
				}
			sb.deleteCharAt(sb.length()-1);
			sb.append(" WHERE ").append(primaryKeyInfo.getWhereClause(null));

			ps=con.prepareStatement(sb.toString());
			int nIndex=1;
			for(int i=0;i<data.length;i++)
				if(fieldInfo[i].isWritableOnUpdate())
					nIndex=fieldInfo[i].writeValue(data[i],ps,nIndex);
			primaryKeyInfo.write(ps,primaryKeyData,nIndex);
			ps.executeUpdate();
			ps.close();
			ps=null;
		}
		finally
		{
			if(ps!=null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Reads one row by key into a fresh data array; fields that are not readable stay null, and if
	 * no row matches, data keeps its previous contents.
	 */
	protected void executeSelect(ServerJobList serverJobList, Log log, Database db) throws Exception
	{
		Connection con=db.getConnection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		try
		{
			PrimaryKeyInfo primaryKeyInfo=serverJobList.getPrimaryKeyInfo();
			PrimaryKeyData primaryKeyData=serverJobList.getPrimaryKeyData();

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			for(AbstractWidgetFieldInfo fi: fieldInfo)
				if(fi.isReadable())
				{
					// The select list uses the same column names as the insert list.
					fi.appendFieldsInsert(sb);
					sb.append(",");
				}
			sb.deleteCharAt(sb.length()-1);
			sb.append(" FROM ").append(sTable);
			sb.append(" WHERE ").append(primaryKeyInfo.getWhereClause(null));

			boolean bDeleteField=false;
			// Soft-deleted rows are filtered out only when delete field and value are both
			// non-empty; a row whose delete column is NULL still counts as present.
			if(sDeleteField!=null && sDeleteField.length()>0 && sDeleteValue!=null && sDeleteValue.length()>0)
			{
				bDeleteField=true;
				sb.append(" AND (").append(sDeleteField).append(" IS NULL OR ").append(sDeleteField).append("!=?)");
			}

			ps=con.prepareStatement(sb.toString());
			int nIndex=primaryKeyInfo.write(ps,primaryKeyData,1);
			// The delete value fills the one placeholder that follows the key parameters.
			if(bDeleteField)
				ps.setObject(nIndex,sDeleteValue);

			rs=ps.executeQuery();
			if(rs.next())
			{
				// nIndex counts result columns: each readable field consumes getFieldCount
				// columns, so fields of one and two columns read column 1 and columns 2 to 3.
				data=new Object[fieldInfo.length];
				nIndex=1;
				for(int i=0;i<fieldInfo.length;i++)
					if(fieldInfo[i].isReadable())
					{
						data[i]=fieldInfo[i].readValue(rs,nIndex);
						nIndex+=fieldInfo[i].getFieldCount();
					}
			}
			rs.close();
			rs=null;
			ps.close();
			ps=null;
		}
		finally
		{
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * With delete field and value set, this marks rows by UPDATE; otherwise it issues a real
	 * DELETE. Either way it runs once per key in primaryKeyDataArray, or once for the single key
	 * when that array is null.
	 */
	protected void executeDelete(ServerJobList serverJobList, Log log, Database db) throws Exception
	{
		Connection con=db.getConnection();
		PreparedStatement ps=null;
		try
		{
			PrimaryKeyInfo primaryKeyInfo=serverJobList.getPrimaryKeyInfo();
			StringBuilder sb=new StringBuilder();

			if(sDeleteField!=null && sDeleteField.length()>0 && sDeleteValue!=null && sDeleteValue.length()>0)
			//UPDATE-STATEMENT fuer Datumsfelder / User-Felder - sonst DELETE
			{
				// With DELETE as the operation, this stamps only the fields that are writable on
				// delete.
				setSpecialValues();

				sb.append("UPDATE ").append(sTable);
				sb.append(" SET ").append(sDeleteField).append("=?,");
				for(AbstractWidgetFieldInfo fi: fieldInfo)
					if(fi.isWritableOnDelete())
					{
						fi.appendFieldsUpdate(sb);
						sb.append(",");
					}
				sb.deleteCharAt(sb.length()-1);
				sb.append(" WHERE ").append(primaryKeyInfo.getWhereClause(null));

				ps=con.prepareStatement(sb.toString());

				int nIndex=1;
				// The delete value takes the first placeholder; the delete-writable fields follow
				// it.
				ps.setObject(nIndex++,sDeleteValue);
				for(int i=0;i<data.length;i++)
					if(fieldInfo[i].isWritableOnDelete())
						nIndex=fieldInfo[i].writeValue(data[i],ps,nIndex);

				PrimaryKeyData[] primaryKeyDataArray=serverJobList.getPrimaryKeyDataArray();
				if(primaryKeyDataArray!=null)
					for(PrimaryKeyData pkData: primaryKeyDataArray)
					{
						// One prepared statement serves every key: field parameters stay bound,
						// and only the key parameters from nIndex on are replaced before each
						// executeUpdate.
						primaryKeyInfo.write(ps,pkData,nIndex);
						ps.executeUpdate();
					}
				else
				{
					primaryKeyInfo.write(ps,serverJobList.getPrimaryKeyData(),nIndex);
					ps.executeUpdate();
				}
			}
			else //DELETE-Statement ausfuehren
			{
				sb.append("DELETE FROM ").append(sTable);
				sb.append(" WHERE ").append(primaryKeyInfo.getWhereClause(null));

				ps=con.prepareStatement(sb.toString());

				PrimaryKeyData[] primaryKeyDataArray=serverJobList.getPrimaryKeyDataArray();
				if(primaryKeyDataArray!=null)
					for(PrimaryKeyData pkData: primaryKeyDataArray)
					{
						// The key always starts at parameter 1, because the DELETE has no other
						// placeholders.
						primaryKeyInfo.write(ps,pkData,1);
						ps.executeUpdate();
					}
				else
				{
					primaryKeyInfo.write(ps,serverJobList.getPrimaryKeyData(),1);
					ps.executeUpdate();
				}
			}
			ps.close();
			ps=null;
		}
		finally
		{
			if(ps!=null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Overwrites data entries in place: timestamp fields get the current Date and user fields get
	 * nUserNr, but only if writable for the current operation (1 insert, 2 update, 4 delete). A
	 * field flagged for both ends up holding the user number, since that check runs second; for
	 * SELECT nothing changes.
	 */
	protected void setSpecialValues()
	{
		for(int i=0;i<data.length;i++)
		{
			AbstractWidgetFieldInfo fi=fieldInfo[i];
			if(fi.isWriteTimestamp() &&
				((nOperation==1 && fi.isWritableOnInsert()) ||
				 (nOperation==2 && fi.isWritableOnUpdate()) ||
				 (nOperation==4 && fi.isWritableOnDelete())))
				data[i]=new Date();
			if(fi.isWriteUserNr() && (nOperation==1 && fi.isWritableOnInsert() ||
				 (nOperation==2 && fi.isWritableOnUpdate()) ||
				 (nOperation==4 && fi.isWritableOnDelete())))
				data[i]=new Integer(nUserNr);
		}
	}

	/**
	 * @see AbstractServerJob#cleanup()
	 */
	@Override
	public void cleanup()
	{
		// Clears the job's references; data is kept for SELECT so getData still returns the row
		// read. nOperation and nUserNr are not reset.
		super.cleanup();
		sTable=null;
		fieldInfo=null;
		if(nOperation!=SELECT)
			data=null;
		sDeleteField=null;
		sDeleteValue=null;
	}

	public byte getOperation()
	{
		return nOperation;
	}

	public void setOperation(byte nOperation)
	{
		this.nOperation=nOperation;
	}

	public String getTable()
	{
		return sTable;
	}

	public void setTable(String sTable)
	{
		this.sTable=sTable;
	}

	public AbstractWidgetFieldInfo[] getFieldInfo()
	{
		return fieldInfo;
	}

	public void setFieldInfo(AbstractWidgetFieldInfo[] fieldInfo)
	{
		this.fieldInfo=fieldInfo;
	}

	public Object[] getData()
	{
		return data;
	}

	public void setData(Object[] data)
	{
		this.data=data;
	}

	public String getDeleteField()
	{
		return sDeleteField;
	}

	public void setDeleteField(String sDeleteField)
	{
		this.sDeleteField=sDeleteField;
	}

	public String getDeleteValue()
	{
		return sDeleteValue;
	}

	public void setDeleteValue(String sDeleteValue)
	{
		this.sDeleteValue=sDeleteValue;
	}

	public int getUserNr()
	{
		return nUserNr;
	}

	public void setUserNr(int nUserNr)
	{
		this.nUserNr=nUserNr;
	}

}
