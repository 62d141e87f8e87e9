/*
 * Builds per-account statistics from the imagesaccounts, sales and salestmp tables for a date
 * range and returns them as a list of Statistic rows, a JFreeChart pie dataset or a monthly time
 * table dataset. Each public method borrows a connection from db, prepares its statements, runs
 * them once per account or per month, and releases the connection in a finally block. Rows of
 * sales and salestmp are merged with UNION ALL, and rows with negative dProfit are treated as
 * cancellations that reduce the download counts. Date bounds are widened to the start and end of
 * their day, through the shared cal field in getStatistic and through each provider's own calendar
 * elsewhere.
 */
package de.obnoro.photography.modules.statistic;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Statistic module. Provides several data from the database.
 */
public class StatisticDBModule extends DBModule {

    /**
     * Bundle looked up by this class's name; getStatistic takes the "total" label for its summary
     * row from it.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(StatisticDBModule.class.getName());

    /**
     * Value returned by getID.
     */
    public static final String ID = "STATISTIC";

    /**
     * Type codes passed to getAgencyStatistic, getTimeStatistic and the data providers to choose
     * the measure; RPD is profit divided by count, as AccountData.getRPD computes it.
     */
    public static final byte DATA_TYPE_DOWNLOADS = 1;

    public static final byte DATA_TYPE_CANCELLATIONS = 2;

    public static final byte DATA_TYPE_PROFIT = 3;

    public static final byte DATA_TYPE_RPD = 4;

    public static final byte DATA_TYPE_UPLOADS = 5;

    /**
     * Shared by every insertTimestamp call and overwritten on each one.
     */
    private final Calendar cal = Calendar.getInstance();

    public StatisticDBModule(Database db, DBManager dbManager) {
        super(db, dbManager);
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * Returns one Statistic per account, in the order of Accounts.getAccounts, followed by a
     * summary row holding the totals. Either date may be null, which leaves that side of the range
     * open.
     */
    public List<Statistic> getStatistic(Date dtStart, Date dtEnd) throws SQLException {
        List<Statistic> data = new ArrayList<Statistic>();
        Connection con = this.db.getConnection();

        PreparedStatement psState = null;
        PreparedStatement psNoID = null;
        PreparedStatement psSale = null;
        PreparedStatement psSaleCancel = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder("SELECT cState, COUNT(*)");
            sb.append(" FROM imagesaccounts WHERE nAccountNr=?");
            // With any bound given, rows in the UPLOAD state are counted whatever their dtUpload,
            // and the other states only inside the range. With dtStart alone the filter reads "
            // AND (cState='<upload>' OR dtUpload>=?)"; getPeriodWhereClause supplies the leading
            // space after OR.
            if (dtStart != null || dtEnd != null) {
                sb.append(" AND (");
                sb.append("cState='").append(ImageAccountState.UPLOAD.getDBState()).append("' OR");
                sb.append(getPeriodWhereClause("dtUpload", dtStart, dtEnd, false));
                sb.append(")");
            }
            sb.append(" GROUP BY cState");
            psState = con.prepareStatement(sb.toString());

            // Counts rows in states O, Y or N whose sID is null or empty; this query has no date
            // filter.
            String s = "SELECT COUNT(*) FROM imagesaccounts"
                    + " WHERE nAccountNr=? AND cState IN ('O','Y','N') AND (sID IS NULL OR sID='')";
            psNoID = con.prepareStatement(s);

            // The clause starts with AND and goes into both halves of each union below, so its
            // placeholders appear twice and must be bound twice.
            String sPeriodWhereClause = getPeriodWhereClause("dtDate", dtStart, dtEnd, true);
            sb = new StringBuilder();
            // Beachte: ungeprüfte Verkäufe (sales) werden zu den Downloads gezählt!
            sb.append("SELECT COUNT(*), SUM(dProfit), SUM(dSalesTax) FROM (");
            sb.append("SELECT nAccountNr, dProfit, dSalesTax FROM sales WHERE nAccountNr=?").append(sPeriodWhereClause);
            sb.append(" UNION ALL ");
            sb.append("SELECT nAccountNr, dProfit, dSalesTax FROM salestmp WHERE nAccountNr=?")
                    .append(sPeriodWhereClause);
            sb.append(") tmp");
            psSale = con.prepareStatement(sb.toString());

            sb = new StringBuilder();
            // Beachte: bei stornierten Verkäufen diese von downloaded abziehen und von den Downloads abziehen!
            sb.append("SELECT COUNT(*) FROM (");
            sb.append("SELECT nAccountNr FROM sales WHERE nAccountNr=? AND dProfit < 0").append(sPeriodWhereClause);
            sb.append(" UNION ALL ");
            sb.append("SELECT nAccountNr FROM salestmp WHERE nAccountNr=? AND dProfit < 0")
                    .append(sPeriodWhereClause);
            sb.append(") tmp");
            psSaleCancel = con.prepareStatement(sb.toString());

            // Collects the totals across all accounts; it is added to the result list only after
            // the loop.
            Statistic sumStat = new Statistic();
            sumStat.setAccountName(rb.getString("total"));
            for (Account account : Accounts.getAccounts()) {
                Statistic stat = new Statistic();
                stat.setAccountNr(account.getNr());
                stat.setAccountName(account.getName());

                // nPos tracks the next parameter index; insertTimestamp binds nothing for a null
                // date, matching the clause, which then has no placeholder for it.
                int nPos = 1;
                psState.setInt(nPos++, account.getNr());
                nPos = insertTimestamp(psState, nPos, dtStart, true);
                insertTimestamp(psState, nPos, dtEnd, false);

                rs = psState.executeQuery();
                // Only the four handled states set counts; other states are ignored.
                while (rs.next()) {
                    ImageAccountState state = ImageAccountState.getState(rs.getString(1));
                    int nCount = rs.getInt(2);
                    switch (state) {
                        case UPLOAD:
                            stat.setUploadCount(nCount);
                            sumStat.setUploadCount(sumStat.getUploadCount() + nCount);
                            break;

                        case OPEN:
                            stat.setOpenCount(nCount);
                            sumStat.setOpenCount(sumStat.getOpenCount() + nCount);
                            break;

                        case ACCEPTED:
                            stat.setAcceptedCount(nCount);
                            sumStat.setAcceptedCount(sumStat.getAcceptedCount() + nCount);
                            break;

                        case REJECTED:
                            stat.setRejectedCount(nCount);
                            sumStat.setRejectedCount(sumStat.getRejectedCount() + nCount);
                            break;
                    }
                }
                rs.close();
                rs = null;

                // The summary is recomputed on every pass, so the last pass reflects the state
                // counts of all accounts.
                stat.calcOtherValues();
                sumStat.calcOtherValues();

                // ohne StockID
                psNoID.setInt(1, account.getNr());
                // COUNT(*) without GROUP BY returns exactly one row, so next() is not checked.
                rs = psNoID.executeQuery();
                rs.next();
                int nCount = rs.getInt(1);
                stat.setMissingIDCount(nCount);
                sumStat.setMissingIDCount(sumStat.getMissingIDCount() + nCount);
                rs.close();
                rs = null;

                // Download, Einnahmen und MwSt
                nPos = 1;
                psSale.setInt(nPos++, account.getNr());
                nPos = insertTimestamp(psSale, nPos, dtStart, true);
                nPos = insertTimestamp(psSale, nPos, dtEnd, false);
                psSale.setInt(nPos++, account.getNr());
                nPos = insertTimestamp(psSale, nPos, dtStart, true);
                nPos = insertTimestamp(psSale, nPos, dtEnd, false);

                rs = psSale.executeQuery();
                // The aggregate returns one row; getFloat yields 0 when SUM is NULL because no
                // rows matched.
                rs.next();
                stat.setDownloadCount(rs.getInt(1));
                stat.setProfit(rs.getFloat(2));
                stat.setSalesTax(rs.getFloat(3));
                // The raw sums stay in the account's currency, and the Default values are
                // converted with the account's currency; the summary adds up both forms.
                stat.setProfitDefault((float) account.getCurrency().convert(stat.getProfit()));
                stat.setSalesTaxDefault((float) account.getCurrency().convert(stat.getSalesTax()));

                sumStat.setDownloadCount(sumStat.getDownloadCount() + stat.getDownloadCount());
                sumStat.setProfit(sumStat.getProfit() + stat.getProfit());
                sumStat.setProfitDefault(sumStat.getProfitDefault() + stat.getProfitDefault());
                sumStat.setSalesTax(sumStat.getSalesTax() + stat.getSalesTax());
                sumStat.setSalesTaxDefault(sumStat.getSalesTaxDefault() + stat.getSalesTaxDefault());

                rs.close();
                rs = null;

                // Abziehen der Stornos von den Downloads
                nPos = 1;
                // Bound in the same order as psSale: account, start, end, then the same three
                // again for salestmp.
                psSaleCancel.setInt(nPos++, account.getNr());
                nPos = insertTimestamp(psSaleCancel, nPos, dtStart, true);
                nPos = insertTimestamp(psSaleCancel, nPos, dtEnd, false);
                psSaleCancel.setInt(nPos++, account.getNr());
                nPos = insertTimestamp(psSaleCancel, nPos, dtStart, true);
                nPos = insertTimestamp(psSaleCancel, nPos, dtEnd, false);

                rs = psSaleCancel.executeQuery();
                rs.next();
                nCount = rs.getInt(1);
                // Subtracts twice: once for the cancellation row that psSale counted, and once for
                // the sale it reverses. Example: 10 rows with 2 negative gives 10 - 2*2 = 6
                // downloads.
                stat.setDownloadCount(stat.getDownloadCount() - 2 * nCount);
                sumStat.setDownloadCount(sumStat.getDownloadCount() - 2 * nCount);

                rs.close();
                rs = null;

                data.add(stat);
            }

            data.add(sumStat);

            // Each statement is nulled after closing so the finally block does not close it a
            // second time.
            psState.close();
            psState = null;
            psNoID.close();
            psNoID = null;
            psSale.close();
            psSale = null;
            psSaleCancel.close();
            psSaleCancel = null;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (psState != null) {
                psState.close();
            }
            if (psNoID != null) {
                psNoID.close();
            }
            if (psSale != null) {
                psSale.close();
            }
            if (psSaleCancel != null) {
                psSaleCancel.close();
            }
            // Runs on success and on exception, so the borrowed connection is always handed back.
            this.db.releaseConnection(con);
        }

        return data;
    }

    /**
     * @param sColumn columnname of the timestamp field in the database
     * @param dtStart maybe null
     * @param dtEnd maybe null
     * @param bAppendAnd should 'AND' appended at the beginning
     * @return where clause without 'WHERE' and without the comparison values
     */
    private String getPeriodWhereClause(String sColumn, Date dtStart, Date dtEnd, boolean bAppendAnd) {
        // Both bounds null yields an empty clause with no placeholders, in line with
        // insertTimestamp binding nothing.
        if (dtStart == null && dtEnd == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (bAppendAnd) {
            sb.append(" AND");
        }
        // Example: column dtDate, both dates, bAppendAnd true gives " AND (dtDate>=? AND
        // dtDate<=?)". The start placeholder always comes before the end one.
        if (dtStart != null && dtEnd != null) {
            sb.append(" (").append(sColumn).append(">=? AND ").append(sColumn).append("<=?)");
        } else if (dtStart != null) {
            sb.append(" ").append(sColumn).append(">=?");
        } else if (dtEnd != null) {
            sb.append(" ").append(sColumn).append("<=?");
        }

        return sb.toString();
    }

    /**
     * Binds the date at nPos and returns the next index, or returns nPos unchanged when the date
     * is null. Start dates move to the start of their day and end dates to the end, so a range
     * within one day still covers the whole day.
     */
    private int insertTimestamp(PreparedStatement ps, int nPos, Date dtDate, boolean bStart) throws SQLException {
        if (dtDate != null) {
            cal.setTime(dtDate);
            if (bStart) {
                DateTime.setBeginOfDay(cal);
            } else {
                DateTime.setEndOfDay(cal);
            }
            ps.setTimestamp(nPos++, new Timestamp(cal.getTimeInMillis()));
        }
        return nPos;
    }

    /**
     * @param nDataType
     * @param dtStart start date
     * @param dtEnd end date
     * @return downloads per agency
     * @throws SQLException for sql problems
     */
    public DefaultPieDataset getAgencyStatistic(byte nDataType, Date dtStart, Date dtEnd) throws SQLException {
        // Produces one pie slice per account name. Values are set only for DOWNLOADS,
        // CANCELLATIONS and PROFIT, and the dates must not be null because the provider hands them
        // to Calendar.setTime.
        DefaultPieDataset dataset = new DefaultPieDataset();
        SalesDataProvider sdp = null;
        Connection con = this.db.getConnection();
        try {
            sdp = new SalesDataProvider(con, nDataType);
            // Beachte: ungeprüfte Verkäufe (sales) werden zu den Downloads gezählt!
            Map<Integer, AccountData> map = sdp.getData(dtStart, dtEnd);

            // Each provider is closed before the next is made, and sdp is nulled so the finally
            // block only closes one that is still open.
            sdp.close();
            sdp = null;

            if (nDataType == DATA_TYPE_DOWNLOADS) {
                // cancellations
                sdp = new SalesDataProvider(con, DATA_TYPE_CANCELLATIONS);
                // Beachte: bei stornierten Verkäufen diese von downloaded abziehen!
                Map<Integer, AccountData> map2 = sdp.getData(dtStart, dtEnd);
                sdp.close();
                sdp = null;

                removeCancellations(map, map2);
            }

            for (Account account : Accounts.getAccounts()) {
                AccountData data = map.get(account.getNr());
                // Accounts with no matching rows get no slice.
                if (data != null) {
                    switch (nDataType) {
                        case DATA_TYPE_DOWNLOADS:
                        case DATA_TYPE_CANCELLATIONS:
                            dataset.setValue(account.getName(), data.nCount);
                            break;

                        case DATA_TYPE_PROFIT:
                            // The slice value is the summed profit converted with the account's
                            // currency.
                            dataset.setValue(account.getName(), account.getCurrency().convert(data.fProfit));
                            break;
                    }
                }
            }
        } finally {
            if (sdp != null) {
                sdp.close();
            }
            this.db.releaseConnection(con);
        }

        return dataset;
    }

    /**
     * For each account in map2 that is also in map1, subtracts the cancellation count and adds the
     * cancellation profit, which is negative. Example: map1 count 5 profit 50, map2 count 1 profit
     * -10 gives 4 and 40. Accounts that appear only in map2 are ignored.
     */
    private void removeCancellations(Map<Integer, AccountData> map1, Map<Integer, AccountData> map2) {
        Iterator<Integer> iter = map2.keySet().iterator();
        while (iter.hasNext()) {
            Integer nr = iter.next();
            AccountData data1 = map1.get(nr);
            AccountData data2 = map2.get(nr);
            if (data1 != null) {
                data1.nCount -= data2.nCount;
                data1.fProfit += data2.fProfit;
            }
        }
    }

    /**
     * Extracts the time series data from the database, one value per month and agency.
     *
     * @param nDataType
     * @param dtStart start date
     * @param dtEnd end date
     * @return time series per agency with the downloads or profit or RPD
     * @throws SQLException for sql problems
     */
    public TimeTableXYDataset getTimeStatistic(byte nDataType, Date dtStart, Date dtEnd) throws SQLException {
        Connection con = this.db.getConnection();

        TimeTableXYDataset dataset = new TimeTableXYDataset();
        DataProvider dp1 = null;
        DataProvider dp2 = null;
        try {
            Account[] accounts = Accounts.getAccounts();

            // RPD and DOWNLOADS both need download and cancellation providers; the other types
            // need only dp1.
            switch (nDataType) {
                case DATA_TYPE_RPD:
                case DATA_TYPE_DOWNLOADS:
                    dp1 = new SalesDataProvider(con, DATA_TYPE_DOWNLOADS);
                    dp2 = new SalesDataProvider(con, DATA_TYPE_CANCELLATIONS);
                    break;

                case DATA_TYPE_CANCELLATIONS:
                    dp1 = new SalesDataProvider(con, DATA_TYPE_CANCELLATIONS);
                    break;

                case DATA_TYPE_PROFIT:
                    dp1 = new SalesDataProvider(con, DATA_TYPE_PROFIT);
                    break;

                case DATA_TYPE_UPLOADS:
                    dp1 = new ImagesDataProvider(con, DATA_TYPE_UPLOADS);
                    break;
            }

            // A local calendar that shadows the cal field.
            GregorianCalendar cal = new GregorianCalendar();

            cal.setTime(dtStart);
            // Calendar months run from 0, so 1 is added to match the 1-based Month used in the
            // dataset. Example: a start in November and an end in February of the next year give
            // four passes: Nov, Dec, Jan, Feb.
            int nMonth = cal.get(Calendar.MONTH) + 1;
            int nYear = cal.get(Calendar.YEAR);

            cal.setTime(dtEnd);
            int nEndMonth = cal.get(Calendar.MONTH) + 1;
            int nEndYear = cal.get(Calendar.YEAR);

            while (nYear < nEndYear || (nYear == nEndYear && nMonth <= nEndMonth)) {
                // first and last day of the month
                cal.set(Calendar.YEAR, nYear);
                cal.set(Calendar.MONTH, nMonth - 1);
                // The day is set to 1 before reading the time, so a leftover day such as 31 cannot
                // roll over into the next month; the time of day that remains is reset by the
                // provider's day-boundary helpers.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                Date dtMonthStart = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date dtMonthEnd = cal.getTime();

                // Beachte: ungeprüfte Verkäufe (sales) werden zu den Downloads gezählt!
                Map<Integer, AccountData> map = dp1.getData(dtMonthStart, dtMonthEnd);
                if (dp2 != null) {
                    // Beachte: bei stornierten Verkäufen diese von downloaded abziehen!
                    Map<Integer, AccountData> map2 = dp2.getData(dtMonthStart, dtMonthEnd);
                    removeCancellations(map, map2);
                }

                for (Account account : accounts) {
                    AccountData data = map.get(account.getNr());
                    if (data != null) {
                        switch (nDataType) {
                            case DATA_TYPE_DOWNLOADS:
                            case DATA_TYPE_CANCELLATIONS:
                            case DATA_TYPE_UPLOADS:
                                // The final false adds the value without firing a change event
                                // each time.
                                dataset.add(new Month(nMonth, nYear), data.nCount, account.getName(), false);
                                break;

                            case DATA_TYPE_PROFIT:
                                dataset.add(new Month(nMonth, nYear), account.getCurrency().convert(data.fProfit),
                                        account.getName(), false);
                                break;

                            case DATA_TYPE_RPD:
                                // The ratio is computed in the account's currency and then
                                // converted.
                                dataset.add(new Month(nMonth, nYear), account.getCurrency().convert(data.getRPD()),
                                        account.getName(), false);
                                break;
                        }
                    } else {
                        // Months without data get 0, so every account's series has an entry for
                        // every month.
                        dataset.add(new Month(nMonth, nYear), 0, account.getName(), false);
                    }
                }

                // Moves to the next month and rolls over into the next year after December.
                nMonth++;
                if (nMonth > 12) {
                    nMonth = 1;
                    nYear++;
                }
            }
        } finally {
            if (dp1 != null) {
                dp1.close();
            }
            if (dp2 != null) {
                dp2.close();
            }
            this.db.releaseConnection(con);
        }

        return dataset;
    }

    /**
     * Data of the specific agency like count of sells and profit.
     */
    private final class AccountData {

        public int nCount;

        public float fProfit;

        public AccountData(int nCount, float fProfit) {
            this.nCount = nCount;
            this.fProfit = fProfit;
        }

        /**
         * Example: profit 30 over 4 rows gives 7.5; a count of zero returns 0 rather than dividing
         * by it.
         */
        public float getRPD() {
            return nCount != 0 ? fProfit / nCount : 0;
        }
    }

    /**
     * Helper class for retrieving specific data for agencies.
     */
    private abstract class DataProvider {

        /**
         * Each provider has its own calendar, so its timestamp helpers do not touch the module's
         * cal field.
         */
        protected GregorianCalendar cal = new GregorianCalendar();

        protected PreparedStatement ps = null;

        /**
         * The type is ignored here; subclasses read it in their own constructors to build the
         * statement that sets ps.
         */
        public DataProvider(byte nDataType) throws SQLException {
        }

        /**
         * Closes only the statement; getData closes its own result sets.
         */
        public void close() throws SQLException {
            if (this.ps != null) {
                this.ps.close();
            }
        }

        /**
         * The date must not be null; the result is the start of that date's day.
         */
        protected Timestamp getStartTimestamp(Date dtStart) {
            this.cal.setTime(dtStart);
            DateTime.setBeginOfDay(this.cal);
            return new Timestamp(this.cal.getTimeInMillis());
        }

        /**
         * The result is the end of that date's day.
         */
        protected Timestamp getEndTimestamp(Date dtEnd) {
            this.cal.setTime(dtEnd);
            DateTime.setEndOfDay(this.cal);
            return new Timestamp(this.cal.getTimeInMillis());
        }

        /**
         * @param dtStart start date
         * @param dtEnd end date
         * @return downloads or profit per agency
         */
        public abstract Map<Integer, AccountData> getData(Date dtStart, Date dtEnd) throws SQLException;
    }

    /**
     * Helper class for retrieving specific data for agencies. This class is for sales data.
     */
    private class SalesDataProvider extends DataProvider {

        /**
         * The two-placeholder WHERE clause goes into both halves of the union, so the statement
         * has four parameters. DOWNLOADS keeps dProfit>=0, CANCELLATIONS keeps dProfit<0, and any
         * other type applies no profit filter, so PROFIT sums both.
         */
        public SalesDataProvider(Connection con, byte nDataType) throws SQLException {
            super(nDataType);
            StringBuilder sb = new StringBuilder();
            sb.append(" WHERE dtDate>=? AND dtDate<=?");

            switch (nDataType) {
                case DATA_TYPE_DOWNLOADS:
                    sb.append(" AND dProfit>=0");
                    break;

                case DATA_TYPE_CANCELLATIONS:
                    sb.append(" AND dProfit<0");
                    break;
            }

            String sWhere = sb.toString();

            sb = new StringBuilder();
            // Beachte: ungeprüfte Verkäufe (sales) werden zu den Downloads gezählt!
            sb.append("SELECT nAccountNr, COUNT(*), SUM(dProfit)");
            sb.append(" FROM (");
            sb.append("SELECT nAccountNr, dProfit FROM sales").append(sWhere);
            sb.append(" UNION ALL ");
            sb.append("SELECT nAccountNr, dProfit FROM salestmp").append(sWhere);
            sb.append(") tmp GROUP BY nAccountNr");
            this.ps = con.prepareStatement(sb.toString());
        }

        @Override
        public Map<Integer, AccountData> getData(Date dtStart, Date dtEnd) throws SQLException {
            Map<Integer, AccountData> map = new HashMap<Integer, AccountData>();

            ResultSet rs = null;
            try {
                Timestamp tsStart = getStartTimestamp(dtStart);
                Timestamp tsEnd = getEndTimestamp(dtEnd);
                // Start and end are bound once for sales and once for salestmp, in that order.
                this.ps.setTimestamp(1, tsStart);
                this.ps.setTimestamp(2, tsEnd);
                this.ps.setTimestamp(3, tsStart);
                this.ps.setTimestamp(4, tsEnd);

                rs = this.ps.executeQuery();
                while (rs.next()) {
                    // Maps each account number to its row count and profit sum; accounts without
                    // rows are absent from the map.
                    map.put(rs.getInt(1), new AccountData(rs.getInt(2), rs.getFloat(3)));
                }
                rs.close();
                rs = null;
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }

            return map;
        }
    }

    /**
     * Helper class for retrieving specific data for agencies. This class is for uploads.
     */
    private class ImagesDataProvider extends DataProvider {

        /**
         * Counts rows per account by dtUpload; the type code is not used in the query.
         */
        public ImagesDataProvider(Connection con, byte nDataType) throws SQLException {
            super(nDataType);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT nAccountNr, COUNT(*) FROM imagesaccounts");
            sb.append(" WHERE dtUpload>=? AND dtUpload<=? GROUP BY nAccountNr");
            this.ps = con.prepareStatement(sb.toString());
        }

        @Override
        public Map<Integer, AccountData> getData(Date dtStart, Date dtEnd) throws SQLException {
            Map<Integer, AccountData> map = new HashMap<Integer, AccountData>();

            ResultSet rs = null;
            try {
                Timestamp tsStart = getStartTimestamp(dtStart);
                Timestamp tsEnd = getEndTimestamp(dtEnd);
                this.ps.setTimestamp(1, tsStart);
                this.ps.setTimestamp(2, tsEnd);

                rs = this.ps.executeQuery();
                while (rs.next()) {
                    // Profit is set to 0 because uploads carry no profit.
                    map.put(rs.getInt(1), new AccountData(rs.getInt(2), 0));
                }
                rs.close();
                rs = null;
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }

            return map;
        }
    }
}
