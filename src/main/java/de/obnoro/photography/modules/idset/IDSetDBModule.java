/*
 * Reads and writes the per-account image ID kept in the imagesaccounts table. getImageList gathers
 * the account's images that still have no ID, with their directory and file name, oldest upload
 * first. saveID stores an ID for one image after checking that no row of the same account already
 * uses it. Both methods borrow a connection from the shared Database and hand it back in a finally
 * block, which also closes the statement and result set if an earlier step threw.
 */
package de.obnoro.photography.modules.idset;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class IDSetDBModule extends DBModule {
    private static final ResourceBundle rb = ResourceBundle.getBundle(IDSetDBModule.class.getName());

    public static final String ID = "ID_SET";

    public IDSetDBModule(Database db, DBManager dbManager) {
        super(db, dbManager);
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * Returns an empty list, never null, when nothing matches. The LEFT OUTER JOINs keep an
     * imagesaccounts row even if its image or directory row is missing, and directory and file
     * name then come back null.
     */
    public List<IDSetImage> getImageList(int nAccountNr, boolean bIgnoreState) throws SQLException {
        List<IDSetImage> list = new ArrayList<>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT T1.nImageNr, T3.sPath, T2.sFilename ")
                    .append(" FROM imagesaccounts T1")
                    .append(" LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr")
                    .append(" LEFT OUTER JOIN directories T3 ON T2.nDirectoryNr=T3.nNr")
                    .append(" WHERE T1.nAccountNr=? ");
            // Unless bIgnoreState is set, only rows in the OPEN state are listed.
            if (!bIgnoreState) {
                sb.append(" AND T1.cState='").append(ImageAccountState.OPEN.getDBState()).append("'");
            }
            // Rows with a non-empty ID are always excluded, so an image drops out of the next load
            // once saveID has stored its ID.
            sb.append(" AND (T1.sID IS NULL OR T1.SID='')").append(" ORDER BY T1.dtUpload");
            ps = con.prepareStatement(sb.toString());
            int nPos;
            nPos = 1;
            ps.setInt(nPos++, nAccountNr);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Column positions follow the SELECT list: 1 image number, 2 directory path, 3
                // file name.
                nPos = 1;
                IDSetImage data = new IDSetImage();
                data.setImageNr(rs.getInt(nPos++));
                data.setDirectory(rs.getString(nPos++));
                data.setFilename(rs.getString(nPos++));
                list.add(data);
            }
            // Closing and nulling here means the finally block only has work to do after an
            // exception.
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            db.releaseConnection(con);
        }
        return list;
    }

    /**
     * Does nothing when nAccountNr is not positive or data is null. An empty sID skips the
     * duplicate check and is written as is.
     */
    public void saveID(int nAccountNr, IDSetImage data, String sID) throws SQLException, MethodFailedException {
        if (nAccountNr > 0 && data != null) {
            Connection con = db.getConnection();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                // The check is per account: a row of this account already holding sID makes the
                // method throw a localized MethodFailedException naming the ID, before any update.
                if (sID.length() > 0) {
                    String s = "SELECT * FROM imagesaccounts WHERE nAccountNr=? AND sID=?";
                    ps = con.prepareStatement(s);
                    int nPos;
                    nPos = 1;
                    ps.setInt(nPos++, nAccountNr);
                    ps.setString(nPos++, sID);
                    rs = ps.executeQuery();
                    boolean bFound = rs.next();
                    rs.close();
                    rs = null;
                    ps.close();
                    ps = null;
                    if (bFound) {
                        throw new MethodFailedException(Util.getLocalizedMessage(rb, "idExists.exception", sID));
                    }
                }
                // If no row matches image and account, nothing changes and no error is raised.
                String s = "UPDATE imagesaccounts SET sID=? WHERE nImageNr=? AND nAccountNr=?";
                ps = con.prepareStatement(s);
                int nPos;
                nPos = 1;
                ps.setString(nPos++, sID);
                ps.setInt(nPos++, data.getImageNr());
                ps.setInt(nPos++, nAccountNr);
                ps.executeUpdate();
                ps.close();
                ps = null;
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                db.releaseConnection(con);
            }
        }
    }
}
