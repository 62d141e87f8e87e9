/*
 * Stores parsed sales in two tables and reads totals back from them. A sale whose community ID
 * maps to an image number through imagesaccounts is stored in sales under that number. A sale with
 * no mapping goes to salestmp under its ID string, and checkUnassignedSales later moves it once
 * the mapping exists. Rows are keyed by image or ID, account, date and an index that
 * setSaleIndices assigns per batch. Most public methods borrow a connection from db and release it
 * in finally, while SaleInfoReader keeps one connection from init through getSaleInfo until close.
 */
package de.obnoro.photography.modules.saleparser;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.string.StringUtil;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.data.SaleInfo;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Database access goes through the db field inherited from DBModule, and the module is identified
 * by ID through getID.
 */
public class SaleParserDBModule extends DBModule {
    /**
     * Bundle named after this class that holds the imageNotFound.text and saleAlreadySaved.text
     * messages saveSales puts on its events; a missing bundle fails when the class is first
     * loaded.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(SaleParserDBModule.class.getName());
    public static final String ID = "SALE_PARSER";

    public SaleParserDBModule(Database db, DBManager dbManager) {
        super(db, dbManager);
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * Store sale in database
     *
     * @param sale sale
     */
    public void saveSale(Sale sale) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {
            // A sale without a positive image number is skipped: nothing is written and no
            // exception is raised, so such sales can only be stored through saveSales.
            if (sale.getImageNr() > 0) {
                    String s  = "INSERT INTO sales (nImageNr, nAccountNr, dtDate, nIndex, nPartnerNr, dProfit, dSalesTax, sLicense, cSubscription) VALUES (?,?,?,?,?,?,?,?,?)";
                    ps = con.prepareStatement(s);
                    // nPos walks the placeholders in the column order of the INSERT, so adding a
                    // column means changing the SQL and the setter sequence together.
                    int nPos = 1;
                    ps.setInt(nPos++, sale.getImageNr());
                    ps.setInt(nPos++, sale.getAccountNr());
                    // getDate must not be null; the timestamp keeps millisecond precision, and
                    // later key lookups compare dtDate against the same value.
                    ps.setTimestamp(nPos++, new Timestamp(sale.getDate().getTime()));
                    ps.setInt(nPos++, sale.getIndex());
                    ps.setInt(nPos++, sale.getPartnerNr());
                    ps.setFloat(nPos++, sale.getProfit());
                    ps.setFloat(nPos++, sale.getSalesTax());
                    ps.setString(nPos++, sale.getLicense());
                    // The subscription flag is stored as the single character Y or N, which the
                    // cSubscription='N' filters in the read and delete methods rely on.
                    ps.setString(nPos++, (sale.isSubscription()) ? "Y" : "N");
                    ps.executeUpdate();
                    // Closed and nulled on the normal path, so finally only closes ps when an
                    // exception skipped these lines.
                    ps.close();
                    ps = null;
            }
        } finally {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }
    /**
     * Store updated sale in database
     *
     * @param sale         new sale
     * @param dtDateOld old date
     */
    public void changeSale(Sale sale, int nAccountOld, Date dtDateOld) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        try {
            if (sale.getImageNr() > 0) {
                    String s  = "UPDATE sales SET nAccountNr=?, dtDate=?, nPartnerNr=?, dProfit=?, dSalesTax=?, sLicense=?, cSubscription=? WHERE nImageNr=? AND nAccountNr=? AND dtDate=? AND nIndex=?";
                    ps = con.prepareStatement(s);
                    int nPos = 1;
                    ps.setInt(nPos++, sale.getAccountNr());
                    ps.setTimestamp(nPos++, new Timestamp(sale.getDate().getTime()));
                    ps.setInt(nPos++, sale.getPartnerNr());
                    ps.setFloat(nPos++, sale.getProfit());
                    ps.setFloat(nPos++, sale.getSalesTax());
                    ps.setString(nPos++, sale.getLicense());
                    ps.setString(nPos++, (sale.isSubscription()) ? "Y" : "N");
                    ps.setInt(nPos++, sale.getImageNr());
                    // The three key parameters after the SET values use the pre-change account and
                    // date, which must match the stored row exactly.
                    ps.setInt(nPos++, nAccountOld);
                    ps.setTimestamp(nPos++, new Timestamp(dtDateOld.getTime()));
                    ps.setInt(nPos++, sale.getIndex());
                    ps.executeUpdate();
                    ps.close();
                    ps = null;
            }
        } finally {
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
    }

    /**
     * Umsatz speichern
     *
     * @param saleList sales
     * @return Image Events
     */
    public synchronized List<ImageEvent> saveSales(List<Sale> saleList) throws SQLException {
        // Passes false, so sales whose ID has no image mapping are written to salestmp instead of
        // sales.
        return saveSales(saleList, false);
    }

    /**
     * Umsatz speichern
     *
     * @param saleList       sales
     * @param bUseSalesTable store in sales table even if no image was found?
     * @return Image Events
     */
    public synchronized List<ImageEvent> saveSales(List<Sale> saleList, boolean bUseSalesTable) throws SQLException {
        List<ImageEvent> eventList = new ArrayList<>();
        if (saleList != null && saleList.size() > 0) {
            Connection con = db.getConnection();
            PreparedStatement psSelect = null;
            PreparedStatement psCheck = null;
            PreparedStatement psCheckTmp = null;
            PreparedStatement psInsert = null;
            PreparedStatement psInsertTmp = null;
            ResultSet rs = null;
            try {
                StringBuilder sb = new StringBuilder();
                // Left joins keep a mapping row even when images or directories has no match, so
                // the image number is still found and only filename or directory come back null.
                sb.append("SELECT T1.nImageNr, T2.sFilename, T3.sPath FROM imagesaccounts T1")
                  .append(" LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr")
                  .append(" LEFT OUTER JOIN directories T3 ON T2.nDirectoryNr=T3.nNr")
                  .append(" WHERE T1.nAccountNr=? AND T1.sID=?");
                // All five statements are prepared once and reused for every sale in the loop,
                // with only their parameters rebound.
                psSelect = con.prepareStatement(sb.toString());
                String s = "SELECT nImageNr FROM sales WHERE nImageNr=? AND nAccountNr=? AND dtDate=? AND nIndex=?";
                psCheck = con.prepareStatement(s);
                s = "SELECT sID FROM salestmp WHERE sID=? AND nAccountNr=? AND dtDate=? AND nIndex=?";
                psCheckTmp = con.prepareStatement(s);
                s = "INSERT INTO sales (nImageNr, nAccountNr, dtDate, nIndex, nPartnerNr, dProfit, dSalesTax, sLicense, cSubscription) VALUES (?,?,?,?,?,?,?,?,?)";
                psInsert = con.prepareStatement(s);
                s = "INSERT INTO salestmp (sID, nAccountNr, dtDate, nIndex, nPartnerNr, dProfit, dSalesTax, sLicense, cSubscription) VALUES (?,?,?,?,?,?,?,?,?)";
                psInsertTmp = con.prepareStatement(s);
                // durch verkaufe loopen
                setSaleIndices(saleList);
                for (Sale sale : saleList) {
                    ImageEvent event = new ImageEvent(sale);
                    // Cleared first so the flag reflects only whether this call inserted the sale.
                    sale.setUpdated(false);
                    // Sales without an ID skip the lookup and keep the image number they already
                    // carry.
                    if (sale.getID() != null && sale.getID().length() > 0) {
                        psSelect.setInt(1, sale.getAccountNr());
                        psSelect.setString(2, sale.getID());
                        rs = psSelect.executeQuery();
                        if (rs.next()) {
                            // Only the first matching mapping row is used; with no match the image
                            // number the sale already had is left in place.
                            sale.setImageNr(rs.getInt(1));
                            event.setFilename(rs.getString(2));
                            event.setDirectory(rs.getString(3));
                        }
                        rs.close();
                        rs = null;
                    }
                    Timestamp ts = new Timestamp(sale.getDate().getTime());
                    PreparedStatement ps;
                    // Example: image number 0 with bUseSalesTable false checks salestmp by ID; the
                    // same sale with bUseSalesTable true checks sales by image number 0.
                    if (sale.getImageNr() > 0 || bUseSalesTable) {
                        ps = psCheck;
                        ps.setInt(1, sale.getImageNr());
                    } else {
                        ps = psCheckTmp;
                        // Binds the ID string where the sales check would bind an image number;
                        // parameters 2 to 4 are the same for both queries.
                        ps.setString(1, sale.getID());
                    }
                    ps.setInt(2, sale.getAccountNr());
                    ps.setTimestamp(3, ts);
                    ps.setInt(4, sale.getIndex());
                    rs = ps.executeQuery();
                    // Any row with the same four key values counts as already stored, so
                    // re-importing the same statement does not duplicate rows.
                    boolean bExists = rs.next();
                    rs.close();
                    rs = null;
                    if (!bExists) {
                        int nPos = 1;
                        // Must pick the same table as the check above, or a duplicate test against
                        // one table would guard an insert into the other.
                        if (sale.getImageNr() > 0 || bUseSalesTable) {
                            ps = psInsert;
                            ps.setInt(nPos++, sale.getImageNr());
                        } else {
                            ps = psInsertTmp;
                            ps.setString(nPos++, sale.getID());
                        }
                        ps.setInt(nPos++, sale.getAccountNr());
                        ps.setTimestamp(nPos++, ts);
                        ps.setInt(nPos++, sale.getIndex());
                        ps.setInt(nPos++, sale.getPartnerNr());
                        ps.setFloat(nPos++, sale.getProfit());
                        ps.setFloat(nPos++, sale.getSalesTax());
                        ps.setString(nPos++, sale.getLicense());
                        ps.setString(nPos++, sale.isSubscription() ? "Y" : "N");
                        ps.executeUpdate();
                        // True only when exactly one row was inserted; sales found as duplicates
                        // keep the false set at the top of the loop.
                        sale.setUpdated(ps.getUpdateCount() == 1);
                        // Only sales parked in salestmp get the image-not-found text; sales forced
                        // into sales with image 0 get no text.
                        if (sale.getImageNr() == 0 && !bUseSalesTable) {
                            event.setText(rb.getString("imageNotFound.text"));
                        }
                    } else { // schon gespeichert
                        // Marks the event as a duplicate so the caller can tell skipped sales from
                        // inserted ones.
                        event.setText(rb.getString("saleAlreadySaved.text"));
                        event.setAlreadySaved(true);
                    }
                    // Every sale yields exactly one event, so the returned list matches saleList
                    // in size and order.
                    eventList.add(event);
                }
                // On the normal path each statement is closed and nulled here; finally closes
                // whatever an exception left open and always releases the connection.
                psSelect.close();
                psSelect = null;
                psCheck.close();
                psCheck = null;
                psCheckTmp.close();
                psCheckTmp = null;
                psInsert.close();
                psInsert = null;
                psInsertTmp.close();
                psInsertTmp = null;
            } finally {
                if (rs != null)
                    rs.close();
                if (psSelect != null)
                    psSelect.close();
                if (psCheck != null)
                    psCheck.close();
                if (psCheckTmp != null)
                    psCheckTmp.close();
                if (psInsert != null)
                    psInsert.close();
                if (psInsertTmp != null)
                    psInsertTmp.close();
                db.releaseConnection(con);
            }
        }
        return eventList;
    }

    /**
     * Set unique index
     *
     * @param saleList sales
     */
    private void setSaleIndices(List<Sale> saleList) {
        for (int i = 0; i < saleList.size(); i++) {
            Sale sale = saleList.get(i);
            int nMaxIndex = 0;
            for (int j = 0; j < i; j++) {
                Sale lastSale = saleList.get(j);
                // ID and date are compared through the helper equality methods of StringUtil and
                // Util; account and image number are compared directly.
                if (StringUtil.isEqual(lastSale.getID(), sale.getID()) && lastSale.getAccountNr() == sale.getAccountNr()
                    && lastSale.getImageNr() == sale.getImageNr() && Util.isEqual(lastSale.getDate(), sale.getDate())
                    && lastSale.getIndex() > nMaxIndex) {
                    nMaxIndex = lastSale.getIndex();
                }
            }
            sale.setIndex(nMaxIndex + 1);
        }
    }

    /**
     * Nicht zugeordete Verkaufe importieren
     *
     * @return assigned/deleted count
     */
    public synchronized UnassignedSalesInfo checkUnassignedSales() throws SQLException {
        UnassignedSalesInfo info = new UnassignedSalesInfo();
        Connection con = db.getConnection();
        PreparedStatement psSelect = null;
        PreparedStatement psSelectTmp = null;
        PreparedStatement psCheck = null;
        PreparedStatement psInsert = null;
        ResultSet rsSelectTmp = null;
        ResultSet rs = null;
        try {
            String s = "SELECT T1.nImageNr FROM imagesaccounts T1 LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr WHERE T1.nAccountNr=? AND T1.sID=?";
            psSelect = con.prepareStatement(s);
            s = "SELECT sID, nAccountNr, dtDate, nIndex, nPartnerNr, dProfit, dSalesTax, sLicense, cSubscription FROM salestmp";
            // CONCUR_UPDATABLE is needed for deleteRow below, so the driver must support updatable
            // result sets for this query.
            psSelectTmp = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            s = "SELECT nImageNr FROM sales WHERE nImageNr=? AND nAccountNr=? AND dtDate=? AND nIndex=?";
            psCheck = con.prepareStatement(s);
            s = "INSERT INTO sales (nImageNr, nAccountNr, dtDate, nIndex, nPartnerNr, dProfit, dSalesTax, sLicense, cSubscription) VALUES (?,?,?,?,?,?,?,?,?)";
            psInsert = con.prepareStatement(s);
            rsSelectTmp = psSelectTmp.executeQuery();
            while (rsSelectTmp.next()) {
                int nPos = 1;
                String sID = rsSelectTmp.getString(nPos++);
                int nAccountNr = rsSelectTmp.getInt(nPos++);
                Timestamp tsDate = rsSelectTmp.getTimestamp(nPos++);
                int nIndex = rsSelectTmp.getInt(nPos++);
                int nPartnerNr = rsSelectTmp.getInt(nPos++);
                float fProfit = rsSelectTmp.getFloat(nPos++);
                float fSalesTax = rsSelectTmp.getFloat(nPos++);
                String sLicense = rsSelectTmp.getString(nPos++);
                // The subscription flag is copied unchanged, keeping the Y or N value stored by
                // saveSales.
                String sSubsciption = rsSelectTmp.getString(nPos++);
                int nImageNr = 0;
                psSelect.setInt(1, nAccountNr);
                psSelect.setString(2, sID);
                rs = psSelect.executeQuery();
                if (rs.next())
                    nImageNr = rs.getInt(1);
                rs.close();
                rs = null;
                // Rows whose ID still has no image number are neither inserted nor deleted, so
                // they stay in salestmp.
                if (nImageNr > 0) {
                    // sale already in sales table?
                    psCheck.setInt(1, nImageNr);
                    psCheck.setInt(2, nAccountNr);
                    psCheck.setTimestamp(3, tsDate);
                    psCheck.setInt(4, nIndex);
                    rs = psCheck.executeQuery();
                    boolean bExists = rs.next();
                    rs.close();
                    rs = null;
                    // Example: two salestmp rows for the same mapped ID where one key already
                    // exists in sales give nAssignedCount 1 and nDeletedCount 1, and both rows
                    // leave salestmp.
                    if (!bExists) {
                        nPos = 1;
                        psInsert.setInt(nPos++, nImageNr);
                        psInsert.setInt(nPos++, nAccountNr);
                        psInsert.setTimestamp(nPos++, tsDate);
                        psInsert.setInt(nPos++, nIndex);
                        psInsert.setInt(nPos++, nPartnerNr);
                        psInsert.setFloat(nPos++, fProfit);
                        psInsert.setFloat(nPos++, fSalesTax);
                        psInsert.setString(nPos++, sLicense);
                        psInsert.setString(nPos++, sSubsciption);
                        psInsert.executeUpdate();
                        info.nAssignedCount++;
                    } else {
                        // A duplicate is counted as deleted because its salestmp row is removed
                        // without a new sales row.
                        info.nDeletedCount++; // schon gespeichert
                    }
                    // Deletes through the cursor the salestmp row just read, after either the
                    // insert or the duplicate check.
                    rsSelectTmp.deleteRow();
                }
            }
            rsSelectTmp.close();
            rsSelectTmp = null;
            psSelect.close();
            psSelect = null;
            psSelectTmp.close();
            psSelectTmp = null;
            psCheck.close();
            psCheck = null;
            psInsert.close();
            psInsert = null;
        } finally {
            if (rsSelectTmp != null)
                rsSelectTmp.close();
            if (rs != null)
                rs.close();
            if (psSelect != null)
                psSelect.close();
            if (psSelectTmp != null)
                psSelectTmp.close();
            if (psCheck != null)
                psCheck.close();
            if (psInsert != null)
                psInsert.close();
            db.releaseConnection(con);
        }
        return info;
    }

    /**
     * Result of checkUnassignedSales
     */
    public static class UnassignedSalesInfo {
        public int nAssignedCount;
        public int nDeletedCount;
    }

    /**
     * @param nAccountNr account number
     * @param ids        community ids
     * @return SaleInfo
     */
    public SaleInfo[] getSaleInfo(int nAccountNr, String[] ids) throws SQLException {
        SaleInfo[] infos = null;
        SaleInfoReader reader = new SaleInfoReader(db);
        try {
            reader.init(nAccountNr, null, null);
            infos = reader.getSaleInfo(ids);
        } finally {
            reader.close();
        }
        return infos;
    }

    /**
     * @param nAccountNr account number
     * @param ids        community ids
     * @param bPartner   partner sale?
     * @return SaleInfo
     */
    public SaleInfo[] getSaleInfo(int nAccountNr, String[] ids, boolean bPartner) throws SQLException {
        SaleInfo[] infos = null;
        SaleInfoReader reader = new SaleInfoReader(db);
        try {
            // True selects only partner sales; false selects own sales that are not subscriptions.
            // The same clause is used for both tables, which is possible because both have
            // nPartnerNr and cSubscription.
            String sAdditionalWhere = (bPartner) ? " AND nPartnerNr>0" : " AND nPartnerNr=0 AND cSubscription='N'";
            reader.init(nAccountNr, sAdditionalWhere, sAdditionalWhere);
            infos = reader.getSaleInfo(ids);
        } finally {
            reader.close();
        }
        return infos;
    }

    /**
     * @param nAccountNr account number
     * @param sID        id
     * @param bPartner   partner sale?
     */
    public void deleteSaleInfo(int nAccountNr, String sID, boolean bPartner) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement psSelectNr = null;
        PreparedStatement psDelete = null;
        ResultSet rs = null;
        try {
            if (sID != null) {
                int nImageNr = 0;
                String s = "SELECT nImageNr FROM imagesaccounts WHERE nAccountNr=? AND sID=?";
                psSelectNr = con.prepareStatement(s);
                psSelectNr.setInt(1, nAccountNr);
                psSelectNr.setString(2, sID);
                rs = psSelectNr.executeQuery();
                if (rs.next())
                    nImageNr = rs.getInt(1);
                rs.close();
                rs = null;
                if (nImageNr > 0) { // delete from sales table
                    s = "DELETE FROM sales WHERE nImageNr=? AND nAccountNr=?";
                    // Same partner and subscription clause as getSaleInfo with bPartner, so a
                    // delete removes exactly what that read would count for a mapped image.
                    s += (bPartner) ? " AND nPartnerNr>0" : " AND nPartnerNr=0 AND cSubscription='N'";
                    psDelete = con.prepareStatement(s);
                    psDelete.setInt(1, nImageNr);
                    psDelete.setInt(2, nAccountNr);
                    psDelete.executeUpdate();
                } else {
                    // delete from unassigned sales table
                    s = "DELETE FROM salestmp WHERE sID=? AND nAccountNr=?";
                    psDelete = con.prepareStatement(s);
                    psDelete.setString(1, sID);
                    psDelete.setInt(2, nAccountNr);
                    psDelete.executeUpdate();
                }
            }
        } finally {
            if (rs != null)
                rs.close();
            if (psSelectNr != null)
                psSelectNr.close();
            if (psDelete != null)
                psDelete.close();
            db.releaseConnection(con);
        }
    }

    /**
     * @param nAccountNr account number
     * @param ids        community ids
     * @param sLicense   subscription
     * @return SaleInfo
     */
    public SaleInfo[] getSubscriptionSaleInfo(int nAccountNr, String[] ids, String sLicense) throws SQLException {
        SaleInfo[] infos = null;
        SaleInfoReader reader = new SaleInfoReader(db);
        try {
            // The clause brings a placeholder that becomes parameter 3 in both reader queries,
            // since each already has two placeholders before it.
            String sAdditionalWhere = " AND nPartnerNr=0 AND sLicense=?";
            reader.init(nAccountNr, sAdditionalWhere, sAdditionalWhere);
            // Must be called after init, which creates the statements, and before getSaleInfo runs
            // them.
            reader.setAdditionalParameter(3, sLicense);
            infos = reader.getSaleInfo(ids);
        } finally {
            reader.close();
        }
        return infos;
    }

    /**
     * @param nAccountNr account number
     * @param sID        id
     * @param sLicense   subscription
     */
    public void deleteSubscriptionSaleInfo(int nAccountNr, String sID, String sLicense) throws SQLException {
        Connection con = db.getConnection();
        PreparedStatement psSelectNr = null;
        PreparedStatement psDelete = null;
        ResultSet rs = null;
        try {
            if (sID != null) {
                int nImageNr = 0;
                String s = "SELECT nImageNr FROM imagesaccounts WHERE nAccountNr=? AND sID=?";
                psSelectNr = con.prepareStatement(s);
                psSelectNr.setInt(1, nAccountNr);
                psSelectNr.setString(2, sID);
                rs = psSelectNr.executeQuery();
                if (rs.next())
                    nImageNr = rs.getInt(1);
                rs.close();
                rs = null;
                if (nImageNr > 0) { // delete from sales table
                    s = "DELETE FROM sales WHERE nImageNr=? AND nAccountNr=? AND nPartnerNr=0 AND sLicense=?";
                    psDelete = con.prepareStatement(s);
                    psDelete.setInt(1, nImageNr);
                    psDelete.setInt(2, nAccountNr);
                    psDelete.setString(3, sLicense);
                    psDelete.executeUpdate();
                } else {
                    // delete from unassigned sales table
                    s = "DELETE FROM salestmp WHERE sID=? AND nAccountNr=? AND nPartnerNr=0 AND sLicense=?";
                    psDelete = con.prepareStatement(s);
                    psDelete.setString(1, sID);
                    psDelete.setInt(2, nAccountNr);
                    psDelete.setString(3, sLicense);
                    psDelete.executeUpdate();
                }
            }
        } finally {
            if (rs != null)
                rs.close();
            if (psSelectNr != null)
                psSelectNr.close();
            if (psDelete != null)
                psDelete.close();
            db.releaseConnection(con);
        }
    }

    /**
     * @param nAccountNr account number
     * @return sale count
     */
    public int getSaleCount(int nAccountNr) throws SQLException {
        int nCount = 0;
        Connection con = db.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT COUNT(*) FROM salestmp WHERE nAccountNr=" + nAccountNr);
            rs.next();
            nCount += rs.getInt(1);
            rs.close();
            rs = null;
            rs = stmt.executeQuery("SELECT COUNT(*) FROM sales WHERE nAccountNr=" + nAccountNr);
            rs.next();
            nCount += rs.getInt(1);
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
        } finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
            db.releaseConnection(con);
        }
        return nCount;
    }

    /**
     * Reads sale count and profit per ID
     */
    private static class SaleInfoReader {
        private final Database db;
        private Connection con;
        private PreparedStatement psSelectNr = null;
        private PreparedStatement psSelectSales = null;
        private PreparedStatement psSelectSalesTmp = null;
        private ResultSet rs = null;

        /**
         * @param db Database
         */
        public SaleInfoReader(Database db) {
            this.db = db;
        }

        /**
         * Initializer
         *
         * @param nAccountNr           account number
         * @param sAdditionalWhereSales additional where clause for sales
         * @param sAdditionalWhereSalesTmp additional where clause for salestmp
         */
        public void init(int nAccountNr, String sAdditionalWhereSales, String sAdditionalWhereSalesTmp) throws SQLException {
            // The connection is kept in a field until close because the statements prepared here
            // are reused for every ID.
            con = db.getConnection();
            String s = "SELECT nImageNr FROM imagesaccounts WHERE nAccountNr=? AND sID=?";
            psSelectNr = con.prepareStatement(s);
            // The account is bound once here; JDBC keeps parameter values across executions, so
            // getSaleInfo only rebinds the ID or image number.
            psSelectNr.setInt(1, nAccountNr);
            s = "SELECT COUNT(*), SUM(dProfit) FROM sales WHERE nImageNr=? AND nAccountNr=?";
            // The optional clause is appended after the account condition, so any placeholder it
            // holds is numbered from 3.
            s = (sAdditionalWhereSales != null) ? (s + sAdditionalWhereSales) : s;
            System.out.println("" + s);
            psSelectSales = con.prepareStatement(s);
            psSelectSales.setInt(2, nAccountNr);
            s = "SELECT COUNT(*), SUM(dProfit) FROM salestmp WHERE sID=? AND nAccountNr=?";
            s = (sAdditionalWhereSalesTmp != null) ? (s + sAdditionalWhereSalesTmp) : s;
            System.out.println("" + s);
            psSelectSalesTmp = con.prepareStatement(s);
            psSelectSalesTmp.setInt(2, nAccountNr);
        }

        /**
         * Binds a parameter of the additional where clauses in both sales queries
         *
         * @param nIndex parameter index
         * @param sValue value
         */
        public void setAdditionalParameter(int nIndex, String sValue) throws SQLException {
            psSelectSales.setString(nIndex, sValue);
            psSelectSalesTmp.setString(nIndex, sValue);
        }

        /**
         * Close
         */
        public void close() throws SQLException {
            // Each resource is null-checked, so close also works when init failed partway and left
            // some statements unset.
            if (rs != null)
                rs.close();
            if (psSelectNr != null)
                psSelectNr.close();
            if (psSelectSales != null)
                psSelectSales.close();
            if (psSelectSalesTmp != null)
                psSelectSalesTmp.close();
            if (db != null) {
                db.releaseConnection(con);
            }
        }

        /**
         * @param ids ids
         * @return SaleInfo
         */
        public SaleInfo[] getSaleInfo(String[] ids) throws SQLException {
            // For each ID, looks up the image number; mapped IDs are summed from sales by image
            // number, unmapped ones from salestmp by ID. An aggregate query always returns one
            // row, and getFloat reads a NULL sum as 0, so an ID without sales gets count 0 and
            // profit 0.
            SaleInfo[] infos = new SaleInfo[ids.length];
            for (int i = 0; i < ids.length; i++) {
                SaleInfo info = new SaleInfo();
                int nImageNr = 0;
                // Parameter 1, the account, stays bound from init; only the ID changes per
                // iteration.
                psSelectNr.setString(2, ids[i]);
                rs = psSelectNr.executeQuery();
                if (rs.next())
                    nImageNr = rs.getInt(1);
                rs.close();
                rs = null;
                if (nImageNr > 0) { // get sales info from sales table
                    psSelectSales.setInt(1, nImageNr);
                    rs = psSelectSales.executeQuery();
                } else { // get sales info from unassigned sales table
                    psSelectSalesTmp.setString(1, ids[i]);
                    rs = psSelectSalesTmp.executeQuery();
                }
                // Reading the row is enough here because COUNT and SUM without GROUP BY always
                // produce exactly one row.
                rs.next();
                info.setCount(rs.getInt(1));
                info.setProfit(rs.getFloat(2));
                rs.close();
                rs = null;
                infos[i] = info;
            }
            return infos;
        }
    }

    /**
     * Get list with community IDs and corresponding image numbers with test label
     *
     * @param nAccountNr account number
     * @return List with (internal nr/community ID) pairs as ImageTestInfo
     */
    public List<ImageTestInfo> getTestIDs(int nAccountNr) throws SQLException {
        List<ImageTestInfo> infoList = new ArrayList<>();
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String s = "SELECT nImageNr, sID FROM imagesaccounts WHERE nAccountNr=? AND cState='Y' AND sID!=''";
            ps = con.prepareStatement(s);
            ps.setInt(1, nAccountNr);
            rs = ps.executeQuery();
            while (rs.next()) {
                ImageTestInfo info = new ImageTestInfo();
                info.nNr = rs.getInt(1);
                info.sID = rs.getString(2);
                infoList.add(info);
            }
            rs.close();
            rs = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return infoList;
    }

    /**
     * Get sales amount from test images
     *
     * @param nAccountNr account number
     * @param nImageNr   image number
     * @return sales amount
     */
    public float getTestSales(int nAccountNr, int nImageNr) throws SQLException {
        float fResult = 0f;
        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String s = "SELECT SUM(dProfit) FROM sales WHERE nAccountNr=? AND nImageNr=?";
            ps = con.prepareStatement(s);
            ps.setInt(1, nAccountNr);
            ps.setInt(2, nImageNr);
            rs = ps.executeQuery();
            rs.next();
            fResult = rs.getFloat(1);
            rs.close();
            rs = null;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            db.releaseConnection(con);
        }
        return fResult;
    }

    /**
     * Image test info
     */
    public class ImageTestInfo implements Comparable<ImageTestInfo> {
        public int nNr;
        public String sID;

        /**
         * Compares this object with the specified object for order.
         *
         * @param other object to compare
         * @return positive int if this object is greater than the specified object, 0 if they are equal,
         * a negative int if this object is less than the specified object.
         */
        @Override
        public int compareTo(ImageTestInfo other) {
            // Orders by ID string in natural order and ignores nNr, so two entries with the same
            // ID compare as equal.
            return this.sID.compareTo(other.sID);
        }
    }
}
