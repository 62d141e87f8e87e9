/*
 * Database module with the id UPLOAD that reads images queued for upload and records upload
 * outcomes in the imagesaccounts table. getUploadImageList builds one entry per image and selected
 * account, with per-language title and description and the ordered keyword numbers.
 * markImageUploaded, and setState with OPEN, go through UploadStateSetter, which writes open or
 * accepted depending on whether the account's agency auto-accepts. setState with DEFAULT deletes
 * the link instead. Each public method that reaches the database takes a connection from db and
 * releases it in a finally block.
 */
package de.obnoro.photography.modules.upload;

import de.zalririo.tools.db.Database;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;
import de.obnoro.photography.tools.Util2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadDBModule extends DBModule
	{
	public static final String ID = "UPLOAD";

	public UploadDBModule(Database db, DBManager dbManager)
		{
		super(db, dbManager);
		}

	@Override
	public String getID()
		{
		return ID;
		}
	/**
	 * Returns entries whose link is in UPLOAD state and whose images row has state 'A', for the
	 * accounts flagged in selectedAccounts. The flags are indexed like Accounts.getAccounts(), and
	 * results are ordered by account, directory and image. Missing directory or text rows give
	 * null path, title or description.
	 */
	public List<UploadImageData> getUploadImageList(boolean[] selectedAccounts) throws SQLException
		{
		List<UploadImageData> list = new ArrayList<>();
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		PreparedStatement psKeyword = null;
		ResultSet rs = null;
		ResultSet rsKeyword = null;
		try	{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT T1.nImageNr, T1.nAccountNr,"). //$NON-NLS-1$
				append(" T2.sFilename, T2.sKeywords,"). //$NON-NLS-1$
				append(" T3.sPath, T4.nLanguageNr, T5.sTitle, T5.sDescription"). //$NON-NLS-1$
				append(" FROM imagesaccounts T1"). //$NON-NLS-1$
				append(" LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr"). //$NON-NLS-1$
				append(" LEFT OUTER JOIN directories T3 ON T2.nDirectoryNr=T3.nNr"). //$NON-NLS-1$
				append(" LEFT OUTER JOIN accounts T4 ON T1.nAccountNr=T4.nNr"). //$NON-NLS-1$
				append(" LEFT OUTER JOIN imagestexts T5 ON T1.nImageNr=T5.nImageNr AND T4.nLanguageNr=T5.nLanguageNr"). //$NON-NLS-1$
				append(" WHERE T1.cState='").append(ImageAccountState.UPLOAD.getDBState()).append("'"). //$NON-NLS-1$ //$NON-NLS-2$
				append(" AND T2.cState='A' AND T1.nAccountNr IN ("); //$NON-NLS-1$
            // selectedAccounts must be at least as long as the account array, and at least one
            // account must be selected. deleteCharAt removes the last comma; with none selected it
            // would remove the opening parenthesis.
            for (int i=0; i<Accounts.getAccounts().length; i++)
                if (selectedAccounts[i])
                    sb.append(Accounts.getAccounts()[i].getNr()).append(","); //$NON-NLS-1$
			sb.deleteCharAt(sb.length()-1);
			sb.append(") ORDER BY T1.nAccountNr, T3.nNr, T1.nImageNr"); //$NON-NLS-1$
			ps = con.prepareStatement(sb.toString());
			// Prepared once and re-executed for every image row; each keyword result set is closed
			// before the next execution.
			String s = "SELECT nKeywordNr FROM imageskeywords WHERE nImageNr=? ORDER BY nPosition"; //$NON-NLS-1$
			psKeyword = con.prepareStatement(s);
			// Maps a language number to a slot in the titles and descriptions arrays. A language
			// missing from the map leaves both arrays unchanged for that row.
			Map<Integer, Integer> langIndexMap = Configuration.getLanguageIndexMap();
			rs = ps.executeQuery();
			while(rs.next())
				{
				int nPos = 1;
				UploadImageData data = new UploadImageData();
				data.setImageNr(rs.getInt(nPos++));
				data.setAccountNr(rs.getInt(nPos++));
				data.setFilename(rs.getString(nPos++));
				// sKeywords text goes through Util2.string2List and is stored as the invalid
				// keywords; the valid ones are the imageskeywords numbers fetched below.
				data.setInvalidKeywords(Util2.string2List(rs.getString(nPos++)));
				data.setDirectory(rs.getString(nPos++));
				Integer index = langIndexMap.get(rs.getInt(nPos++));
				if (index != null)
					{
					data.getTitles()[index] = rs.getString(nPos++);
					data.getDescriptions()[index] = rs.getString(nPos++);
					}
				// Add keywords for this image
				psKeyword.setInt(1, data.getImageNr());
				rsKeyword = psKeyword.executeQuery();
				List<Integer> keywordList = new ArrayList<>();
				while(rsKeyword.next())
					keywordList.add(rsKeyword.getInt(1));
				rsKeyword.close(); rsKeyword = null;
				data.setValidKeyword(keywordList);
				list.add(data);
				}
			// Closed and nulled here so the finally block skips them. On an exception, finally
			// closes whatever is still open and releases the connection in every case.
			rs.close(); rs = null;
			ps.close(); ps = null;
			psKeyword.close(); psKeyword = null;
			}
		finally
			{
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			if (rsKeyword != null) rsKeyword.close();
			if (psKeyword != null) psKeyword.close();
			db.releaseConnection(con);
			}
		return list;
		}
	/**
	 * Non-positive image numbers and null accounts return before a connection is taken.
	 */
	public void markImageUploaded(int nImageNr, Account account) throws SQLException
		{
		if (nImageNr <= 0 || account == null) return;
		Connection con = db.getConnection();
		UploadStateSetter setter = null;
		try	{
			setter = new UploadStateSetter(con);
			setter.setUploadState(nImageNr, account);
			}
		finally
			{
			if (setter != null)
				setter.close();
			db.releaseConnection(con);
			}
		}
	/**
	 * A null or empty list returns before a connection is taken. States other than DEFAULT and
	 * OPEN leave the table unchanged.
	 */
	public void setState(List<UploadImageData> imageList, ImageAccountState state) throws SQLException
	   {
	   if (imageList == null || imageList.size() <= 0) return;
	   Connection con = db.getConnection();
	   PreparedStatement ps = null;
	   UploadStateSetter setter = null;
	   try	{
	      if (state == ImageAccountState.DEFAULT)
	         {
	         String s = "DELETE FROM imagesaccounts WHERE nImageNr=? AND nAccountNr=?"; //$NON-NLS-1$
	         ps = con.prepareStatement(s);
	         for (UploadImageData image : imageList)
	            {
	            ps.setInt(1, image.getImageNr());
	            ps.setInt(2, image.getAccountNr());
	            ps.executeUpdate();
	            }
	         }
	      else if (state == ImageAccountState.OPEN)
	         {
	         setter = new UploadStateSetter(con);
	         for (UploadImageData image : imageList)
	            setter.setUploadState(image.getImageNr(), Accounts.getAccount(image.getAccountNr()));
	         }
	      }
	   finally
	      {
	      if (ps != null) ps.close();
	      if (setter != null) setter.close();
	      db.releaseConnection(con);
	      }
	   }

	
	/*** Helper class *************************/
	
	private final class UploadStateSetter
		{
		/**
		 * Statements are prepared lazily and cached, so a batch reuses at most two of them. close
		 * only closes those statements; the connection stays with the caller.
		 */
		private final Connection con;
		private PreparedStatement ps1, ps2;

		public UploadStateSetter(Connection con)
			{
			this.con = con;
			}
		public void close() throws SQLException
			{
			if (ps1 != null) ps1.close();
			if (ps2 != null) ps2.close();
			}
		public void setUploadState(int nImageNr, Account account) throws SQLException
			{
			if (nImageNr > 0 && account != null)
				{
				// One timestamp fills both dtUpload and, for auto-accepting agencies, dtRated, so
				// the two values match exactly.
				Timestamp ts = new Timestamp(System.currentTimeMillis());
				int nPos = 1;
				PreparedStatement ps;
				// Parameter positions continue from nPos, so image number and account land at
				// positions 3 and 4 for ps1 and at 4 and 5 for ps2.
				if (!account.getAgency().isAutoAccept()) // Wait for agency response
					{
					if (ps1 == null)
						{
						String s = "UPDATE imagesaccounts SET cState=?, dtUpload=? WHERE nImageNr=? AND nAccountNr=?"; //$NON-NLS-1$
						ps1 = con.prepareStatement(s);
						}
					ps1.setString(nPos++, String.valueOf(ImageAccountState.OPEN.getDBState()));
					ps1.setTimestamp(nPos++, ts);
					ps = ps1;
					}
				else // Don't wait for agency response
					{
					if (ps2 == null)
						{
						String s = "UPDATE imagesaccounts SET cState=?, dtUpload=?, dtRated=? WHERE nImageNr=? AND nAccountNr=?"; //$NON-NLS-1$
						ps2 = con.prepareStatement(s);
						}
					ps2.setString(nPos++, String.valueOf(ImageAccountState.ACCEPTED.getDBState()));
					ps2.setTimestamp(nPos++, ts);
					ps2.setTimestamp(nPos++, ts);
					ps = ps2;
					}
				ps.setInt(nPos++, nImageNr);
				ps.setInt(nPos++, account.getNr());
				ps.executeUpdate();
				}
			}
		}
	}
