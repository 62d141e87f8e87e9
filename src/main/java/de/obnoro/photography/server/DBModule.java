/*
 * Base class for the database modules that DBManager builds and registers, each holding the shared
 * Database and the manager that created it. Subclasses supply their identifier through getID and
 * use appendWhere to build SQL conditions step by step.
 */
package de.obnoro.photography.server;

import de.zalririo.tools.db.Database;

//**********************************************************************
/**
 * DBModule
 */
public abstract class DBModule
{
//**********************************************************************
// Members
//**********************************************************************
	protected Database db;
	protected DBManager dbManager;
	
//**********************************************************************
// Constructor
//**********************************************************************
	public DBModule(Database db, DBManager dbManager)
	{
		this.db = db;
		this.dbManager = dbManager;
	}

//**********************************************************************
// GetID
//**********************************************************************
	public abstract String getID();

//**********************************************************************
// AppendWhere
//**********************************************************************
	protected boolean appendWhere(StringBuilder sb, String sWhere, boolean bWhere)
	{
		// Null or empty conditions leave sb unchanged and return bWhere as given. Example: on an
		// empty builder, appendWhere(sb, "a=1", false) adds " WHERE a=1" and returns true; passing
		// that result to a second call with "b=2" adds " AND b=2".
		if (sWhere != null && sWhere.length() > 0)
		{
			if (!bWhere)
			{
				sb.append(" WHERE ").append(sWhere);
			}
			else
			{
				sb.append(" AND ").append(sWhere);
			}
			return true;
		}
		return bWhere;
	}
}
