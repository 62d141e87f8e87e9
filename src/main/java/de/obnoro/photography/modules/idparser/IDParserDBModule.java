/*
 * Stores image IDs parsed for one account in the imagesaccounts table, in one of two passes.
 * saveIDs maps each parsed filename to an image number through the images table and fills in the
 * account's ID for that image. saveIDsSecondPass finds the account's rows whose stored ID equals
 * the parsed filename and replaces it with the parsed ID. Both walk the list in order and record
 * the outcome on each ParserImageInfo through setUpdated. Both borrow a connection from db and
 * release it, with any open statement or result set, in their finally block.
 */
package de.obnoro.photography.modules.idparser;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ParserImageInfo;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class IDParserDBModule extends DBModule {
	private static final ResourceBundle rb = ResourceBundle.getBundle(IDParserDBModule.class.getName());
	public static final String ID = "ID_PARSER";

	public IDParserDBModule(Database db, DBManager dbManager) {
		super(db, dbManager);
	}
	/**
	 * Returns the ID of the module for identification
	 */
	public String getID() {
		return ID;
	}

	/**
	 * Returns without touching the database for a non-positive account number or a null or empty
	 * list; the account number is bound once, as parameter 3 of the update, because it is the same
	 * for every entry.
	 */
	public void saveIDs(int nAccountNr, List<ParserImageInfo> data) throws SQLException {
		if (nAccountNr <= 0 || data == null || data.size() <= 0)
			return;
		Connection con = db.getConnection();
		PreparedStatement psSelect = null;
		PreparedStatement psUpdate = null;
		ResultSet rs = null;
		try {
			// prepare statements
			String s = "SELECT nImageNr FROM images WHERE sFilename=?";
			psSelect = con.prepareStatement(s);
			// The condition on sID means an ID already stored for that image and account is never
			// overwritten by this pass.
			s = "UPDATE imagesaccounts SET sID=? WHERE nImageNr=? AND nAccountNr=? AND (sID IS NULL OR sID='')";
			psUpdate = con.prepareStatement(s);
			psUpdate.setInt(3, nAccountNr);
			// loop through all entries and update them
			ParserImageInfo info;
			int nCount, nImageNr;
			for (Iterator<ParserImageInfo> i = data.iterator(); i.hasNext();) {
				info = i.next();
				// get the image number
				psSelect.setString(1, info.getFilename());
				rs = psSelect.executeQuery();
				nCount = 0;
				nImageNr = -1;
				// Counting stops at two because only "exactly one" versus "more than one" matters:
				// a filename matching three images leaves nCount at 2, logs a warning and updates
				// nothing, while a filename matching no image leaves its entry untouched.
				while (rs.next()) {
					nImageNr = rs.getInt(1);
					if (++nCount > 1)
						break;
				}
				rs.close();
				rs = null;
				if (nCount == 1) {
					psUpdate.setString(1, info.getID());
					psUpdate.setInt(2, nImageNr);
					psUpdate.executeUpdate();
					// The update count is 1 only when the row existed and its sID was null or
					// empty; an already filled ID gives 0 and marks the entry as not updated.
					info.setUpdated(psUpdate.getUpdateCount() == 1);
				} else if (nCount > 1) {
					Client.getInstance().getLog().logWarning(Util.getLocalizedMessage(rb, "ambiguousFilename.log", info.getFilename()));
				}
			}
			// close
			psSelect.close();
			// Nulling each reference after closing it keeps the finally block from closing it a
			// second time.
			psSelect = null;
			psUpdate.close();
			psUpdate = null;
		} finally {
			if (rs != null)
				rs.close();
			if (psSelect != null)
				psSelect.close();
			if (psUpdate != null)
				psUpdate.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Second pass: a row of this account whose sID currently holds the parsed filename gets the
	 * parsed ID instead; entries with no such row keep their updated flag unchanged.
	 */
	public void saveIDsSecondPass(int nAccountNr, List<ParserImageInfo> data) throws SQLException {
		if (nAccountNr <= 0 || data == null || data.size() <= 0)
			return;
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// prepare statement
			String s = "SELECT nImageNr, nAccountNr, sID FROM imagesaccounts WHERE nAccountNr=? AND sID=?";
			// The result set must be updatable because the ID is written back through
			// rs.updateString and rs.updateRow rather than through an UPDATE statement; sID is
			// selected as column 3 for that reason.
			ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			ps.setInt(1, nAccountNr);
			// loop through all entries and update them
			ParserImageInfo info;
			for (Iterator<ParserImageInfo> i = data.iterator(); i.hasNext();) {
				info = i.next();
				// find the entry whose ID matches the parsed filename
				ps.setString(2, info.getFilename());
				rs = ps.executeQuery();
				// Only the first matching row is changed, even if several rows of the account hold
				// the same value.
				if (rs.next()) {
					rs.updateString(3, info.getID());
					rs.updateRow();
					info.setUpdated(true);
				}
				rs.close();
				rs = null;
			}
			// close
			ps.close();
			ps = null;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			db.releaseConnection(con);
		}
	}
}
