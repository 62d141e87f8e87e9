/*
 * Searches image-account rows by optional filters and applies bulk state or ID changes to chosen
 * rows, each on a connection from db that is always handed back in a finally block.
 * getSearchResults appends a WHERE condition only for each filter that is set, binds placeholders
 * in that same order and maps each row to a SearchResult. changeData reopens each given row as an
 * updatable result set, writes the changes and mirrors them onto the passed SearchResult, so the
 * caller sees the stored values without searching again.
 */
package de.obnoro.photography.modules.imagesearch;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageSearchDBModule extends DBModule
{
	public static final String ID = "IMAGE_SEARCH";

	public ImageSearchDBModule (Database db, DBManager dbManager)
	{
		super (db, dbManager);
	}

	@Override
	public String getID ()
	{
		return ID;
	}

	/**
	 * Empty or null strings, null dates, an account number of zero or less, state DEFAULT and an
	 * nExclusivity other than 1 or 2 each leave that column unfiltered; bNoID wins over sID. The
	 * left joins keep account rows whose image or directory is missing, with null filename and
	 * path.
	 */
	public List<SearchResult> getSearchResults (String sDirectory, String sFilename, int nAccountNr,
			ImageAccountState state, String sID, boolean bNoID, Date dtUploadFrom, Date dtUploadTo,
			Date dtRatedFrom, Date dtRatedTo, byte nExclusivity)
		throws SQLException
	{
		List<SearchResult> rows = new ArrayList<> ();
		Connection con = db.getConnection ();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			StringBuilder sb = new StringBuilder ();
			sb.append ("SELECT T1.nImageNr, T1.nAccountNr, T1.cState, T1.sID, T1.dtUpload, T1.dtRated,")
			  .append  (" T2.sFilename, T2.nExclusiveAccountNr, T3.sPath FROM imagesaccounts T1")
			  .append  (" LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr")
			  .append  (" LEFT OUTER JOIN directories T3 ON T2.nDirectoryNr=T3.nNr");
			boolean bWhere = false;
			if (sDirectory != null && sDirectory.length () > 0)
				bWhere = appendWhere (sb, "T3.sPath LIKE ?", bWhere);
			if (sFilename != null && sFilename.length () > 0)
				bWhere = appendWhere (sb, "T2.sFilename LIKE ?", bWhere);
			// 1 keeps only images with an exclusive account, 2 only those without; any other value
			// adds no condition.
			if (nExclusivity == 1)
				bWhere = appendWhere (sb, "T2.nExclusiveAccountNr>0", bWhere);
			else if (nExclusivity == 2)
				bWhere = appendWhere (sb, "T2.nExclusiveAccountNr=0", bWhere);
			// Account number and state go into the SQL text itself rather than into placeholders,
			// so they have no bind step below.
			if (nAccountNr > 0)
				bWhere = appendWhere (sb, "T1.nAccountNr=" + nAccountNr, bWhere);
			if (state != ImageAccountState.DEFAULT)
				bWhere = appendWhere (sb, "T1.cState='" + state.getDBState () + "'", bWhere);
			if (bNoID)
				bWhere = appendWhere (sb, "(T1.sID IS NULL OR T1.sID='')", bWhere);
			else if (sID != null && sID.length () > 0)
				bWhere = appendWhere (sb, "T1.sID=?", bWhere);
			if (dtUploadFrom != null)
				bWhere = appendWhere (sb, "T1.dtUpload>=?", bWhere);
			if (dtUploadTo != null)
				bWhere = appendWhere (sb, "T1.dtUpload<=?", bWhere);
			if (dtRatedFrom != null)
				bWhere = appendWhere (sb, "T1.dtRated>=?", bWhere);
			if (dtRatedTo != null)
				bWhere = appendWhere (sb, "T1.dtRated<=?", bWhere);
			sb.append  (" ORDER BY T3.sPath, T2.sFilename, T1.nAccountNr");
			ps = con.prepareStatement (sb.toString ());

			// Bind parameters in the order their placeholders were appended
			int nPos = 1;
			// Each text filter is wrapped in %, making LIKE a substring match: directory '2019'
			// binds as '%2019%' and finds '/photos/2019/june'.
			if (sDirectory != null && sDirectory.length () > 0)
				ps.setString (nPos ++, "%" + sDirectory + "%");
			if (sFilename != null && sFilename.length () > 0)
				ps.setString (nPos ++, "%" + sFilename + "%");
			// Repeats the bNoID test above, because that branch appended a condition without a
			// placeholder.
			if (!bNoID && sID != null && sID.length () > 0)
				ps.setString (nPos ++, sID);
			if (dtUploadFrom != null)
				ps.setTimestamp (nPos ++, new Timestamp (dtUploadFrom.getTime ()));
			// Upper bounds go through DateTime.getEndOfDayTimestamp, while lower bounds use the
			// exact instant given.
			if (dtUploadTo != null)
				ps.setTimestamp (nPos ++, DateTime.getEndOfDayTimestamp (dtUploadTo));
			if (dtRatedFrom != null)
				ps.setTimestamp (nPos ++, new Timestamp (dtRatedFrom.getTime ()));
			if (dtRatedTo != null)
				ps.setTimestamp (nPos ++, DateTime.getEndOfDayTimestamp (dtRatedTo));
			rs = ps.executeQuery ();
			while (rs.next ())
			{
				// Columns are read by position, so this order must follow the SELECT list; an SQL
				// NULL in an int column such as nExclusiveAccountNr comes back as 0.
				nPos = 1;
				SearchResult row = new SearchResult ();
				row.setImageNr (rs.getInt (nPos ++));
				row.setAccountNr (rs.getInt (nPos ++));
				row.setState (ImageAccountState.getState (rs.getString (nPos ++)));
				row.setID (rs.getString (nPos ++));
				row.setUploadDate (rs.getTimestamp (nPos ++));
				row.setRatedDate (rs.getTimestamp (nPos ++));
				row.setFilename (rs.getString (nPos ++));
				row.setExclusiveAccount (rs.getInt (nPos ++));
				row.setDirectory (rs.getString (nPos ++));

				rows.add (row);
			}
			rs.close ();
			rs = null;
			ps.close ();
			ps = null;
		}
		finally
		{
			if (rs != null)
				rs.close ();
			if (ps != null)
				ps.close ();
			db.releaseConnection (con);
		}
		return rows;
	}

	/**
	 * Each row is looked up by image and account number and skipped unchanged if no record exists.
	 * When bSetState is true, newState must not be null, since the switch on it would throw;
	 * bSetID writes the fixed text N/A as the ID.
	 */
	public void changeData (final SearchResult [] data, boolean bSetState,
			ImageAccountState newState, boolean bSetID)
		throws SQLException
	{
		Connection con = db.getConnection ();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			String sql = "SELECT nImageNr, nAccountNr, cState, sID, dtUpload, dtRated"
					   + " FROM imagesaccounts WHERE nImageNr=? AND nAccountNr=?";
			// CONCUR_UPDATABLE lets the update calls write through the result set; column indexes
			// 3 to 6 are cState, sID, dtUpload and dtRated.
			ps = con.prepareStatement (sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

			for (SearchResult row : data)
			{
				ps.setInt (1, row.getImageNr ());
				ps.setInt (2, row.getAccountNr ());
				rs = ps.executeQuery ();
				if (rs.next ())
				{
					Date dtUpload = rs.getTimestamp (5);
					Date dtRated = rs.getTimestamp (6);
					// One timestamp per row, so upload and rated dates filled in the same pass are
					// equal.
					Timestamp tsNow = new Timestamp (System.currentTimeMillis ());

					boolean bUpdateRow = false;
					if (bSetState)
					{
						rs.updateString (3, String.valueOf (newState.getDBState ()));
						row.setState (newState);
						// DEFAULT, UPLOAD and DISABLED clear both dates; OPEN sets a missing
						// upload date and clears the rated date; ACCEPTED and REJECTED fill only
						// missing dates, so a row rated earlier keeps its rated date.
						switch (newState)
						{
							case DEFAULT:
							case UPLOAD:
							case DISABLED:
								rs.updateNull (5);
								rs.updateNull (6);
								row.setUploadDate (null);
								row.setRatedDate (null);
								break;
							case OPEN:
								if (dtUpload == null)
								{
									rs.updateTimestamp (5, tsNow);
									row.setUploadDate (tsNow);
								}
								rs.updateNull (6);
								row.setRatedDate (null);
								break;
							case ACCEPTED:
							case REJECTED:
								if (dtUpload == null)
								{
									rs.updateTimestamp (5, tsNow);
									row.setUploadDate (tsNow);
								}
								if (dtRated == null)
								{
									rs.updateTimestamp (6, tsNow);
									row.setRatedDate (tsNow);
								}
								break;
							default:
								break;
						}
						bUpdateRow = true;
					}
					if (bSetID)
					{
						rs.updateString (4, "N/A");
						bUpdateRow = true;
						row.setID ("N/A");
					}
					// Only rows where something changed are written; with both flags false nothing
					// is stored.
					if (bUpdateRow)
						rs.updateRow ();
				}
				rs.close ();
				rs = null;
			}

			ps.close ();
			ps = null;
		}
		finally
		{
			if (rs != null)
				rs.close ();
			if (ps != null)
				ps.close ();
			db.releaseConnection (con);
		}
	}

}
