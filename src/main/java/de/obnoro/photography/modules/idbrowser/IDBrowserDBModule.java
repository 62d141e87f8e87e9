/*
 * Links an account's listed images (accountsimages rows, each with an sID, an optional sID2 and a
 * cAssignedState) to local images (images joined to directories), and records each link as an
 * imagesaccounts row. getAccountImageData first recomputes every cAssignedState from
 * imagesaccounts, then counts and pages the rows in state 'U'. getLocalImageData supplies the
 * local candidates. saveAssignments writes the pairings the user chose and sets the matching
 * state, and deactivateAccountImageData sets rows to 'D'. Each method takes its own connection
 * from db and releases it in finally, so the methods share nothing but the database.
 */
package de.obnoro.photography.modules.idbrowser;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.AccountImageData;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;
import de.obnoro.photography.tools.ImageUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IDBrowserDBModule extends DBModule {
    /**
     * One page of results: list holds at most nMaxCount rows, while nCount is the total of all 'U'
     * rows for the account, so a caller can work out how many pages there are.
     */
    public static class ImageInfo {
        public int nCount;
        public List<IDBrowserData> list;
    }

    public static final String ID = "ID_BROWSER";

    public IDBrowserDBModule(final Database db, final DBManager dbManager) {
        super(db, dbManager);
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * The offset and count go into a LIMIT offset,count clause; for example, nOffset 40 and
     * nMaxCount 20 return the 41st to 60th 'U' rows in sort order, while nCount may report 135.
     */
    public ImageInfo getAccountImageData(final int nAccountNr, int nOffset, int nMaxCount) throws SQLException {
        ImageInfo info = new ImageInfo();
        info.list = new ArrayList<IDBrowserData>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Must run before the count, because it can move rows into or out of state 'U'; it
            // takes and releases its own connection from db.
            checkAccountImageDataState(nAccountNr);

            String s = "SELECT COUNT(*) FROM accountsimages WHERE nAccountNr=? AND cAssignedState='U'";
            ps = con.prepareStatement(s);
            ps.setInt(1, nAccountNr);
            rs = ps.executeQuery();
            // COUNT(*) always yields exactly one row, so the result of next() needs no check.
            rs.next();
            info.nCount = rs.getInt(1);
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            // sID breaks ties within the same cAccountState, which keeps the order fixed between
            // calls so that consecutive pages neither repeat nor skip rows.
            s = "SELECT sID, cAccountState, dtUpload, dtRated, cFingerprint FROM accountsimages WHERE nAccountNr=? AND cAssignedState='U' ORDER BY cAccountState DESC, sID LIMIT ?,?";
            ps = con.prepareStatement(s);
            ps.setInt(1, nAccountNr);
            ps.setInt(2, nOffset);
            ps.setInt(3, nMaxCount);
            rs = ps.executeQuery();
            while (rs.next()) {
                // nPos walks the columns in SELECT order, so any column added to the query must be
                // read at the same position.
                int nPos = 1;
                IDBrowserData data = new IDBrowserData();
                data.setID(rs.getString(nPos++));
                data.setAccountState(ImageAccountState.getState(rs.getString(nPos++)));
                data.setUploadDate(rs.getTimestamp(nPos++));
                data.setRatedDate(rs.getTimestamp(nPos++));
                data.setFingerprint(rs.getString(nPos++));

                info.list.add(data);
            }
            // Nulling each resource after closing it marks it as already closed for the finally
            // block.
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        }
        finally {
            DBUtil.close(rs);
            DBUtil.close(ps);
            db.releaseConnection(con);
        }
        return info;
    }

    /**
     * Recomputes cAssignedState for every accountsimages row of the account, using the set of sIDs
     * that imagesaccounts holds for it. Example: a row with sID "x" and sID2 "y", where the set
     * holds only "y", becomes 'S'. If "x" is in the set the row becomes 'A', and if neither is, it
     * becomes 'U'. A 'D' row stays 'D' unless its sID or sID2 turns up in the set.
     */
    private void checkAccountImageDataState(final int nAccountNr) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            Set<String> idSet = new HashSet<String>();

            String s = "SELECT sID FROM imagesaccounts WHERE nAccountNr=?";
            ps = con.prepareStatement(s);
            ps.setInt(1, nAccountNr);
            rs = ps.executeQuery();
            while (rs.next()) {
                idSet.add(rs.getString(1));
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            s = "SELECT nAccountNr, sID, sID2, cAssignedState FROM accountsimages WHERE nAccountNr=?";
            // The result set is opened as updatable so the loop can write the new state straight
            // into the current row with updateRow.
            ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            ps.setInt(1, nAccountNr);
            rs = ps.executeQuery();
            while (rs.next()) {
                String sID1 = rs.getString(2);
                String sID2 = rs.getString(3);
                char cCurrentState = DBUtil.getChar(rs, 4, 'U');

                char cState = cCurrentState;
                if (idSet.contains(sID1)) {
                    cState = 'A';
                }
                else {
                    // An empty or null sID2 can never match, so the row falls through to the
                    // 'U'/'D' branch.
                    if (sID2 != null && sID2.length() > 0 && idSet.contains(sID2)) {
                        cState = 'S';
                    }
                    else {
                        if (cCurrentState != 'D') {
                            cState = 'U';
                        }
                    }
                }

                // Only rows whose state actually changes are written back.
                if (cState != cCurrentState) {
                    rs.updateString(4, String.valueOf(cState));
                    rs.updateRow();
                }
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        }
        finally {
            if (rs != null) { rs.close(); }
            if (ps != null) { ps.close(); }
            db.releaseConnection(con);
        }
    }

    /**
     * With bAll set, returns every image that has no non-empty imagesaccounts sID for the account,
     * including images with no imagesaccounts row at all. Otherwise it returns only images that
     * already have such a row with an empty or null sID. Images whose directory row is missing are
     * logged and left out.
     */
    public List<LocalImageData> getLocalImageData(final int nAccountNr, final boolean bAll) throws SQLException {
        List<LocalImageData> list = new ArrayList<LocalImageData>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String s;
            if (bAll) {
                s = "SELECT T1.nImageNr, T1.sFilename, T1.cFingerprint, T3.sPath " +
                        " FROM images T1" +
                        " LEFT OUTER JOIN imagesaccounts T2 ON T1.nImageNr=T2.nImageNr AND T2.nAccountNr=?" +
                        " LEFT OUTER JOIN directories T3 ON T1.nDirectoryNr=T3.nNr" +
                        " WHERE (T2.sID IS NULL OR T2.sID='')";
            }
            else {
                s = "SELECT T1.nImageNr, T2.sFilename, T2.cFingerprint, T3.sPath " +
                        " FROM imagesaccounts T1" +
                        " LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr" +
                        " LEFT OUTER JOIN directories T3 ON T2.nDirectoryNr=T3.nNr" +
                        " WHERE T1.nAccountNr=? AND (T1.sID IS NULL OR T1.sID='')";
            }
            ps = con.prepareStatement(s);
            // Both queries take exactly one parameter. In the bAll query it sits in the join
            // condition rather than in WHERE, so images with no row for this account still come
            // through with T2.sID null.
            ps.setInt(1, nAccountNr);
            rs = ps.executeQuery();
            while (rs.next()) {
                int nPos = 1;
                LocalImageData data = new LocalImageData();
                data.setImageNr(rs.getInt(nPos++));
                data.setFilename(rs.getString(nPos++));
                String sFingerprint = rs.getString(nPos++);
                // An empty or null stored fingerprint becomes a null array instead of being
                // parsed.
                if (sFingerprint != null && sFingerprint.length() > 0) {
                    data.setFingerprint(ImageUtil.hexstringToFingerprint(sFingerprint));
                }
                else {
                    data.setFingerprint((int[][][])null);
                }
                data.setDirectory(rs.getString(nPos++));
                // The directory is null when the LEFT JOIN to directories found no match; such
                // images are dropped with a logged warning instead of being returned.
                if (data.getDirectory() != null) {
                    list.add(data);
                }
                else {
                    Client.getInstance().getLog().logWarning("Verzeichnis-Datensatz zu der Datei " + data.getFilename() + " existiert nicht");
                }
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        }
        finally {
            if (rs != null) { rs.close(); }
            if (ps != null) { ps.close(); }
            db.releaseConnection(con);
        }
        return list;
    }

    /**
     * For each entry that has a selected local image, inserts or updates the imagesaccounts row
     * for that image and account, then sets the entry's accountsimages state. Entries with no
     * selection are skipped and not counted. For example, five entries of which three have a
     * selection return 3.
     */
    public int saveAssignments(final int nAccountNr, final List<IDBrowserData> list, final boolean bOverwriteUploadDate, final boolean bOverwriteRatedDate) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement psAccountInsert = null;
        PreparedStatement psAccountUpdate = null;
        PreparedStatement psState = null;
        PreparedStatement psSelect = null;
        ResultSet rs = null;
        int nCount = 0;
        try {
            // All four statements are prepared once with nAccountNr already bound; inside the loop
            // only the per-entry parameters change.
            String s = "UPDATE accountsimages SET cAssignedState=? WHERE nAccountNr=? AND sID=?";
            psState = con.prepareStatement(s);
            psState.setInt(2, nAccountNr);

            s = "SELECT cState, dtUpload, dtRated FROM imagesaccounts WHERE nImageNr=? AND nAccountNr=?";
            psSelect = con.prepareStatement(s);
            psSelect.setInt(2, nAccountNr);

            s = "INSERT INTO imagesaccounts (nImageNr, nAccountNr, cState, sID, dtUpload, dtRated) VALUES (?,?,?,?,?,?)";
            psAccountInsert = con.prepareStatement(s);
            psAccountInsert.setInt(2, nAccountNr);

            s = "UPDATE imagesaccounts SET sID=?, cState=?, dtUpload=?, dtRated=? WHERE nImageNr=? AND nAccountNr=?";
            psAccountUpdate = con.prepareStatement(s);
            psAccountUpdate.setInt(6, nAccountNr);

            for (IDBrowserData data: list) {
                LocalImageData lid = data.getSelectedLocalImageData();
                if (lid != null) {
                    Timestamp dtUpload = null;
                    Timestamp dtRated = null;
                    psSelect.setInt(1, lid.getImageNr());
                    rs = psSelect.executeQuery();
                    // Whether a row already exists decides between insert and update; the stored
                    // dates it yields feed the overwrite rules below.
                    boolean bFound = rs.next();
                    if (bFound) {
                        dtUpload = rs.getTimestamp(2);
                        dtRated = rs.getTimestamp(3);
                    }
                    rs.close();
                    rs = null;

                    String sID, sState;
                    // A non-empty ID2 is stored as sID with state 'S', and otherwise ID is stored
                    // with 'A'. This matches the rules in checkAccountImageDataState, so a later
                    // reconcile yields the same state unless ID itself is also present in
                    // imagesaccounts.
                    if (data.getID2() != null && data.getID2().length() > 0) {
                        sID = data.getID2();
                        sState = String.valueOf('S');
                    }
                    else {
                        sID = data.getID();
                        sState = String.valueOf('A');
                    }

                    if (!bFound) {
                        // A new row has no stored dates to protect, so the entry's dates are
                        // written without checking the overwrite flags.
                        psAccountInsert.setInt(1, lid.getImageNr());
                        psAccountInsert.setString(3, String.valueOf(data.getAccountState().getDBState()));
                        psAccountInsert.setString(4, sID);
                        DBUtil.setDate(psAccountInsert, 5, data.getUploadDate());
                        DBUtil.setDate(psAccountInsert, 6, data.getRatedDate());
                        psAccountInsert.executeUpdate();
                    }
                    else {
                        psAccountUpdate.setString(1, sID);
                        ImageAccountState state = data.getAccountState();
                        psAccountUpdate.setString(2, String.valueOf(state.getDBState()));
                        // A new upload date replaces the stored one only if it is non-null and
                        // either nothing is stored or bOverwriteUploadDate is set; otherwise the
                        // stored value, possibly null, is written back.
                        if ((dtUpload == null || bOverwriteUploadDate) && data.getUploadDate() != null) {
                            DBUtil.setDate(psAccountUpdate, 3, data.getUploadDate());
                        }
                        else {
                            psAccountUpdate.setTimestamp(3, dtUpload);
                        }
                        // A rated date is kept only for ACCEPTED or REJECTED. Any other state
                        // clears it to NULL, even if the entry carries a rated date.
                        if (state == ImageAccountState.ACCEPTED || state == ImageAccountState.REJECTED) {
                            if ((dtRated == null || bOverwriteRatedDate) && data.getRatedDate() != null) {
                                DBUtil.setDate(psAccountUpdate, 4, data.getRatedDate());
                            }
                            else {
                                psAccountUpdate.setTimestamp(4, dtRated);
                            }
                        }
                        else {
                            psAccountUpdate.setNull(4, Types.TIMESTAMP);
                        }
                        psAccountUpdate.setInt(5, lid.getImageNr());
                        psAccountUpdate.executeUpdate();
                    }

                    // The accountsimages row is always found by the entry's own ID, even when ID2
                    // was the value stored in imagesaccounts.
                    psState.setString(1, sState);
                    psState.setString(3, data.getID());
                    psState.executeUpdate();

                    nCount++;
                }
            }
            psAccountInsert.close();
            psAccountInsert = null;
            psAccountUpdate.close();
            psAccountUpdate = null;
            psState.close();
            psState = null;
        }
        finally {
            if (rs != null) { rs.close(); }
            if (psAccountInsert != null) { psAccountInsert.close(); }
            if (psAccountUpdate != null) { psAccountUpdate.close(); }
            if (psState != null) { psState.close(); }
            if (psSelect != null) { psSelect.close(); }
            db.releaseConnection(con);
        }
        return nCount;
    }

    /**
     * Sets each non-null element to state 'D'; null elements are skipped. Each deactivated ID is
     * also printed to standard output. A later reconcile keeps such rows at 'D' unless their sID
     * or sID2 appears in imagesaccounts.
     */
    public void deactivateAccountImageData(int nAccountNr, AccountImageData[] data) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {
            String s = "UPDATE accountsimages SET cAssignedState='D' WHERE nAccountNr=? AND sID=?";
            ps = con.prepareStatement(s);
            ps.setInt(1, nAccountNr);

            for (AccountImageData row: data) {
                if (row != null) {
                    System.out.println("Deaktiviere " + nAccountNr + " " + row.getID());
                    ps.setString(2, row.getID());
                    ps.executeUpdate();
                }
            }
            ps.close();
            ps = null;
        }
        finally {
            if (ps != null) { ps.close(); }
            db.releaseConnection(con);
        }
    }
}
