/*
 * Database access for the sale search. It builds one query over stored sales and temporary sales
 * from the given filters, and it deletes selected search results. Rows from sales are joined to
 * their image, directory and per-account image ID. Rows from salestmp have no image and come back
 * with image number 0 and empty filename and directory. nAssigned picks the tables searched: 0
 * searches both, joined by UNION, 1 only sales and 2 only salestmp. A result's image number later
 * decides which table deleteSales removes it from.
 */
package de.obnoro.photography.modules.salesearch;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.db.Database;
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

public class SaleSearchDBModule extends DBModule
{
	public static final String ID = "SALE_SEARCH";

	public SaleSearchDBModule(Database db, DBManager dbManager)
	{
		super(db, dbManager);
	}

	public String getID()
	{
		return ID;
	}

	/**
	 * Returns results newest first, or an empty list when no query remains. A filter given as 0,
	 * null or an empty string is skipped. nPartnerNr -1 keeps partner 0 and -2 any other partner.
	 * nSubscription 1 and 2 keep subscription and non-subscription sales. nArt 1 and 2 keep
	 * non-negative and negative profits.
	 */
	public List<SaleSearchResult> getSaleSearchResults(String sDirectory, String sFilename, int nAccountNr, int nPartnerNr, String sID, Date dtFrom, Date dtTo, String sLicense, byte nSubscription, byte nAssigned, byte nArt) throws SQLException
	{
		List<SaleSearchResult> rows = new ArrayList<>();

		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			// A builder is null when its table is not searched, and the filters below add only to
			// builders that still exist.
			StringBuilder sb1 = (nAssigned == 0 || nAssigned == 1 ? new StringBuilder() : null);
			StringBuilder sb2 = (nAssigned == 0 || nAssigned == 2 ? new StringBuilder() : null);
			if (sb1 != null)
			{
				sb1.append("SELECT T1.nImageNr, T1.nAccountNr, T1.dtDate date, T1.nIndex, T1.nPartnerNr, T1.dProfit,")
				   .append(" T1.dSalesTax, T1.sLicense, T1.cSubscription, T2.sFilename, T3.sPath, T4.sID FROM sales T1")
				   .append(" LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr")
				   .append(" LEFT OUTER JOIN directories T3 ON T2.nDirectoryNr=T3.nNr")
				   .append(" LEFT OUTER JOIN imagesaccounts T4 ON T1.nImageNr=T4.nImageNr")
				   .append(" AND T1.nAccountNr=T4.nAccountNr");
			}
			if (sb2 != null)
			{
				// salestmp has no image, so its select returns 0 and empty strings in those
				// columns to match the sales select's column list for the UNION.
				sb2.append("SELECT 0, T5.nAccountNr, T5.dtDate date, T5.nIndex, T5.nPartnerNr, T5.dProfit,")
				   .append(" T5.dSalesTax, T5.sLicense, T5.cSubscription, '', '', T5.sID FROM salestmp T5");
			}

			boolean bWhere1 = false;
			boolean bWhere2 = false;
			// parameter values of both sub selects, bound in order of their placeholders
			List<Object> params1 = new ArrayList<>();
			List<Object> params2 = new ArrayList<>();
			// Only sales rows have a filename and directory. With nAssigned 2 neither select is
			// left, so an empty list is returned; with 0 the salestmp part is dropped.
			if (sFilename != null && sFilename.length() > 0)
			{
				if (nAssigned == 2)
				{
					sb2 = null;
					sb1 = null;
				}
				else if (nAssigned == 0)
				{
					sb2 = null;
				}
				if (sb1 != null)
				{
					bWhere1 = appendWhere(sb1, "T2.sFilename LIKE ?", bWhere1);
					params1.add("%" + sFilename + "%");
				}
			}
			if (sDirectory != null && sDirectory.length() > 0)
			{
				if (nAssigned == 2)
				{
					sb2 = null;
					sb1 = null;
				}
				else if (nAssigned == 0)
				{
					sb2 = null;
				}
				if (sb1 != null)
				{
					bWhere1 = appendWhere(sb1, "T3.sPath LIKE ?", bWhere1);
					params1.add("%" + sDirectory + "%");
				}
			}
			// Numeric filters go straight into the SQL text and take no parameter.
			if (nAccountNr > 0)
			{
				if (sb1 != null) bWhere1 = appendWhere(sb1, "T1.nAccountNr=" + nAccountNr, bWhere1);
				if (sb2 != null) bWhere2 = appendWhere(sb2, "T5.nAccountNr=" + nAccountNr, bWhere2);
			}
			if (nPartnerNr > 0)
			{
				if (sb1 != null) bWhere1 = appendWhere(sb1, "T1.nPartnerNr=" + nPartnerNr, bWhere1);
				if (sb2 != null) bWhere2 = appendWhere(sb2, "T5.nPartnerNr=" + nPartnerNr, bWhere2);
			}
			else if (nPartnerNr == -1)
			{
				if (sb1 != null) bWhere1 = appendWhere(sb1, "T1.nPartnerNr=0", bWhere1);
				if (sb2 != null) bWhere2 = appendWhere(sb2, "T5.nPartnerNr=0", bWhere2);
			}
			else if (nPartnerNr == -2)
			{
				if (sb1 != null) bWhere1 = appendWhere(sb1, "T1.nPartnerNr!=0", bWhere1);
				if (sb2 != null) bWhere2 = appendWhere(sb2, "T5.nPartnerNr!=0", bWhere2);
			}
			if (dtFrom != null)
			{
				Timestamp ts = new Timestamp(dtFrom.getTime());
				if (sb1 != null)
				{
					bWhere1 = appendWhere(sb1, "T1.dtDate>=?", bWhere1);
					params1.add(ts);
				}
				if (sb2 != null)
				{
					bWhere2 = appendWhere(sb2, "T5.dtDate>=?", bWhere2);
					params2.add(ts);
				}
			}
			if (dtTo != null)
			{
				Timestamp ts = DateTime.getEndOfDayTimestamp(dtTo);
				if (sb1 != null)
				{
					bWhere1 = appendWhere(sb1, "T1.dtDate<=?", bWhere1);
					params1.add(ts);
				}
				if (sb2 != null)
				{
					bWhere2 = appendWhere(sb2, "T5.dtDate<=?", bWhere2);
					params2.add(ts);
				}
			}
			if (sLicense != null && sLicense.length() > 0)
			{
				if (sb1 != null)
				{
					bWhere1 = appendWhere(sb1, "T1.sLicense LIKE ?", bWhere1);
					params1.add("%" + sLicense + "%");
				}
				if (sb2 != null)
				{
					bWhere2 = appendWhere(sb2, "T5.sLicense LIKE ?", bWhere2);
					params2.add("%" + sLicense + "%");
				}
			}
			if (nSubscription == 1)
			{
				if (sb1 != null) bWhere1 = appendWhere(sb1, "T1.cSubscription='Y'", bWhere1);
				if (sb2 != null) bWhere2 = appendWhere(sb2, "T5.cSubscription='Y'", bWhere2);
			}
			else if (nSubscription == 2)
			{
				if (sb1 != null) bWhere1 = appendWhere(sb1, "T1.cSubscription='N'", bWhere1);
				if (sb2 != null) bWhere2 = appendWhere(sb2, "T5.cSubscription='N'", bWhere2);
			}
			if (sID != null && sID.length() > 0)
			{
				if (sb1 != null)
				{
					bWhere1 = appendWhere(sb1, "T4.sID=?", bWhere1);
					params1.add(sID);
				}
				if (sb2 != null)
				{
					bWhere2 = appendWhere(sb2, "T5.sID=?", bWhere2);
					params2.add(sID);
				}
			}
			if (nArt == 1)
			{
				if (sb1 != null) bWhere1 = appendWhere(sb1, "T1.dProfit>=0", bWhere1);
				if (sb2 != null) bWhere2 = appendWhere(sb2, "T5.dProfit>=0", bWhere2);
			}
			else if (nArt == 2)
			{
				if (sb1 != null) bWhere1 = appendWhere(sb1, "T1.dProfit<0", bWhere1);
				if (sb2 != null) bWhere2 = appendWhere(sb2, "T5.dProfit<0", bWhere2);
			}
			// Example: nAssigned 0 with a from date and a license gives (sales select) UNION
			// (salestmp select) with four placeholders. params1 fills positions 1 and 2 and
			// params2 fills 3 and 4, matching the order of the two selects in the text.
			if ((sb1 != null) || (sb2 != null))
			{
				StringBuilder sb = new StringBuilder();
				if (sb1 != null && sb2 != null)
				{
					sb.append("(").append(sb1.toString()).append(") UNION (")
					  .append(sb2.toString()).append(")");
				}
				else if (sb1 != null)
				{
					sb.append(sb1.toString());
				}
				else if (sb2 != null)
				{
					sb.append(sb2.toString());
				}
				// date is the alias both selects give to dtDate, so the ordering applies to the
				// union as a whole.
				sb.append(" ORDER BY date DESC");
				ps = con.prepareStatement(sb.toString());
				int nPos = 1;
				if (sb1 != null)
				{
					for (Object param : params1) ps.setObject(nPos++, param);
				}
				if (sb2 != null)
				{
					for (Object param : params2) ps.setObject(nPos++, param);
				}
				rs = ps.executeQuery();
				while (rs.next())
				{
					// Columns are read by position, in the order both select lists share.
					nPos = 1;
					SaleSearchResult row = new SaleSearchResult();
					row.setImageNr(rs.getInt(nPos++));
					row.setAccountNr(rs.getInt(nPos++));
					row.setDate(rs.getTimestamp(nPos++));
					row.setIndex(rs.getInt(nPos++));
					row.setPartnerNr(rs.getInt(nPos++));
					row.setProfit(rs.getFloat(nPos++));
					row.setSalesTax(rs.getFloat(nPos++));
					row.setLicense(rs.getString(nPos++));
					String sSubscription = rs.getString(nPos++);
					row.setSubscription((sSubscription.equals("Y") ? true : false));
					row.setFilename(rs.getString(nPos++));
					row.setDirectory(rs.getString(nPos++));
					row.setID(rs.getString(nPos++));
					rows.add(row);
				}
				// Closed and set to null here so the finally block does not close them a second
				// time.
				rs.close();
				rs = null;
				ps.close();
				ps = null;
			}
		}
		finally
		{
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			// Reached in every case, also when preparing or running the query throws.
			db.releaseConnection(con);
		}

		return rows;
	}
	
	/**
	 * Both delete statements are prepared once and reused for every row. Each row is matched on
	 * account, date and index, plus the image number for sales or the ID for salestmp.
	 */
	public void deleteSales(SaleSearchResult[] data) throws SQLException
	{
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		PreparedStatement psTmp = null;
		try
		{
			String s = "DELETE FROM sales WHERE nImageNr=? AND nAccountNr=? AND dtDate=? AND nIndex=?";
			ps = con.prepareStatement(s);
			s = "DELETE FROM salestmp WHERE sID=? AND nAccountNr=? AND dtDate=? AND nIndex=?";
			psTmp = con.prepareStatement(s);
			for (SaleSearchResult sale : data)
			{
				// Results read from salestmp carry image number 0, which routes them to the
				// salestmp delete.
				if (sale.getImageNr() > 0)
				{
					ps.setInt(1, sale.getImageNr());
					ps.setInt(2, sale.getAccountNr());
					ps.setTimestamp(3, (Timestamp)sale.getDate());
					ps.setInt(4, sale.getIndex());
					ps.executeUpdate();				
				}
				else
				{
					psTmp.setString(1, sale.getID());
					psTmp.setInt(2, sale.getAccountNr());
					psTmp.setTimestamp(3, (Timestamp)sale.getDate());
					psTmp.setInt(4, sale.getIndex());
					psTmp.executeUpdate();
				}
			}
		}
		finally
		{
			if (ps != null) ps.close();
			if (psTmp != null) psTmp.close();
			db.releaseConnection(con);
		}
	}
}
