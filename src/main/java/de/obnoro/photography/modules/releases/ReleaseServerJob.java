/*
 * Reads and writes the per-account ID strings of one model release or one property release, and
 * cleans up after deleted releases. The work done depends on an operation byte that must be set
 * before execute is called. The arrays ids and idsChanged share the order of
 * Accounts.getAccounts(). SELECT fills ids from the database. CREATE inserts the non-empty ids,
 * and UPDATE rewrites only the accounts whose change flag is set. DELETE removes the account rows
 * and the image and directory assignments for every primary key in the job list.
 */
package de.obnoro.photography.modules.releases;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ReleaseServerJob extends AbstractServerJob {
    public static final String ID = "ReleaseServerJob";
    public static final int PRIORITY = 2000;

    public static final byte CREATE = 1;
    public static final byte UPDATE = 2;
    public static final byte SELECT = 3;
    public static final byte DELETE = 4;

    /**
     * Chooses between the modelreleasesaccounts and propertyreleasesaccounts tables, and between
     * the type codes "M" and "P" used in DELETE.
     */
    private boolean bModelRelease;
    /**
     * Left at its default of 0, this matches no case in execute, so the job does nothing.
     */
    private byte nOperation;
    private String[] ids = null;
    private boolean[] idsChanged = null;

    public ReleaseServerJob(boolean bModelRelease) {
        super(ID, PRIORITY);
        this.bModelRelease = bModelRelease;
        // Both arrays are sized to the current account count, but their entries start as null, so
        // CREATE and UPDATE need setIDs, or a SELECT, to fill every entry before they can call
        // length() on it.
        ids = new String[Accounts.getAccounts().length];
        idsChanged = new boolean[Accounts.getAccounts().length];
    }

    @Override
    public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception {
        // An unrecognised operation falls through to default and silently does no database work.
        switch (nOperation) {
            case CREATE: executeCreate(serverJobList, log, db); break;
            case UPDATE: executeUpdate(serverJobList, log, db); break;
            case SELECT: executeSelect(serverJobList, log, db); break;
            case DELETE: executeDelete(serverJobList, log, db); break;
            default: break;
        }

    }

    protected void executeCreate(ServerJobList serverJobList, Log log, Database db) throws Exception {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {
            PrimaryKeyData primaryKeyData = serverJobList.getPrimaryKeyData();
            // The release number is expected to be an Integer inside the job list's primary key
            // data; any other type makes this cast throw.
            int nMRNr = ((Integer)primaryKeyData.getData()).intValue();

            String s;
            if (bModelRelease) {
                s = "INSERT INTO modelreleasesaccounts (nReleaseNr, nAccountNr, sID) VALUES (?,?,?)";
            } else {
                s = "INSERT INTO propertyreleasesaccounts (nReleaseNr, nAccountNr, sID) VALUES (?,?,?)";
            }
            ps = con.prepareStatement(s);
            ps.setInt(1, nMRNr);
            Account[] accounts = Accounts.getAccounts();
            for (int i=0; i<accounts.length; i++) {
                // An empty string means the account has no ID, so no row is written for it.
                if (ids[i].length() > 0) {
                    ps.setInt(2, accounts[i].getNr());
                    ps.setString(3, ids[i]);
                    ps.executeUpdate();
                }
            }
            // Closing the statement and then setting it to null keeps the finally block from
            // closing it a second time.
            ps.close();
            ps = null;
        } finally {
            if (ps != null) ps.close();
            db.releaseConnection(con);
        }
    }

    protected void executeUpdate(ServerJobList serverJobList, Log log, Database db) throws Exception {
        Connection con = db.getConnection();
        PreparedStatement psInsert = null;
        PreparedStatement psDelete = null;
        try {
            boolean bIDChanged = false;
            // If no flag is set, no statements are prepared and the connection is only released.
            for (int i = 0; i < idsChanged.length; i++) {
                if (idsChanged[i])
                    bIDChanged = true;
            }

            if (bIDChanged) {
                PrimaryKeyData primaryKeyData = serverJobList.getPrimaryKeyData();
                int nMRNr = ((Integer) primaryKeyData.getData()).intValue();

                String s;
                if (bModelRelease) {
                    s = "INSERT INTO modelreleasesaccounts (nReleaseNr, nAccountNr, sID) VALUES (?,?,?)";
                } else {
                    s = "INSERT INTO propertyreleasesaccounts (nReleaseNr, nAccountNr, sID) VALUES (?,?,?)";
                }

                psInsert = con.prepareStatement(s);
                psInsert.setInt(1, nMRNr);
                if (bModelRelease) {
                    s = "DELETE FROM modelreleasesaccounts WHERE nReleaseNr=? AND nAccountNr=?";
                } else {
                    s = "DELETE FROM propertyreleasesaccounts WHERE nReleaseNr=? AND nAccountNr=?";
                }
                psDelete = con.prepareStatement(s);
                psDelete.setInt(1, nMRNr);
                Account[] accounts = Accounts.getAccounts();
                // For each flagged account the old row is always deleted, and a new row is
                // inserted only if the new ID is non-empty, so setting an ID to "" removes it. For
                // example, flags {false,true} with ids {"a",""} leave account 0 untouched and only
                // delete the row of account 1.
                for (int i=0; i<accounts.length; i++) {
                    if (idsChanged[i]) {
                        psDelete.setInt(2, accounts[i].getNr());
                        psDelete.executeUpdate();
                        if (ids[i].length() > 0) {
                            psInsert.setInt(2, accounts[i].getNr());
                            psInsert.setString(3, ids[i]);
                            psInsert.executeUpdate();
                        }
                    }
                }
                psInsert.close();
                psInsert = null;
                psDelete.close();
                psDelete = null;
            }
        } finally {
            if (psInsert != null) psInsert.close();
            if (psDelete != null) psDelete.close();
            db.releaseConnection(con);
        }
    }

    protected void executeSelect(ServerJobList serverJobList, Log log, Database db) throws Exception {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Every slot is reset to "" first, so an account with no stored row reads as having no
            // ID, which is the same rule CREATE and UPDATE use.
            for (int i=0; i<ids.length; i++) {
                ids[i] = "";
            }
            PrimaryKeyData primaryKeyData = serverJobList.getPrimaryKeyData();
            int nMRNr = ((Integer)primaryKeyData.getData()).intValue();

            String s;
            if (bModelRelease) {
                s = "SELECT nAccountNr, sID FROM modelreleasesaccounts WHERE nReleaseNr=?";
            } else {
                s = "SELECT nAccountNr, sID FROM propertyreleasesaccounts WHERE nReleaseNr=?";
            }
            ps = con.prepareStatement(s);
            ps.setInt(1, nMRNr);
            rs = ps.executeQuery();
            while (rs.next()) {
                // The stored account number is turned into an array index, and a row whose account
                // gives a negative index is skipped.
                int nIndex = Accounts.getAccountIndex(rs.getInt(1));
                if (nIndex >= 0) {
                    ids[nIndex] = rs.getString(2);
                }
            }
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Deletes the account IDs and the image and directory assignments of the deleted releases, so that a new release
     * that gets the same number does not inherit them.
     */
    protected void executeDelete(ServerJobList serverJobList, Log log, Database db) throws Exception {
        Connection con = db.getConnection();
        try {
            // The "M" or "P" code is matched against the cType column of the image and directory
            // assignment tables.
            String sType = bModelRelease ? "M" : "P";
            // Unlike the other operations, this loops over the whole primary key array, so one job
            // can clean up several deleted releases.
            for (PrimaryKeyData primaryKeyData : serverJobList.getPrimaryKeyDataArray()) {
                int nMRNr = ((Integer)primaryKeyData.getData()).intValue();
                DBUtil.executeUpdate(con, "DELETE FROM " + (bModelRelease ? "modelreleasesaccounts" : "propertyreleasesaccounts") + " WHERE nReleaseNr=" + nMRNr);
                DBUtil.executeUpdate(con, "DELETE FROM imagesreleases WHERE cType='" + sType + "' AND nReleaseNr=" + nMRNr);
                DBUtil.executeUpdate(con, "DELETE FROM directoriesreleases WHERE cType='" + sType + "' AND nReleaseNr=" + nMRNr);
            }
        } finally {
            db.releaseConnection(con);
        }
    }

    public byte getOperation() {
        return nOperation;
    }

    public void setOperation(byte nOperation) {
        this.nOperation = nOperation;
    }

    /**
     * This returns the array the job itself holds, so a caller's changes to it are what CREATE and
     * UPDATE will later write.
     */
    public String[] getIDs() {
        return ids;
    }

    /**
     * The array is stored as given, and its length should be at least the account count, because
     * CREATE and UPDATE index it by account position.
     */
    public void setIDs(String[] ids) {
        this.ids = ids;
    }

    public boolean[] getIDsChanged() {
        return idsChanged;
    }

    /**
     * The flags are matched to ids by position and are read only by UPDATE.
     */
    public void setIDsChanged(boolean[] idsChanged) {
        this.idsChanged = idsChanged;
    }
}
