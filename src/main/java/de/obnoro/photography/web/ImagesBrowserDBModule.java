/*
 * Keeps the account image tables in step with what was parsed from an agency's image listing
 * pages. Each method takes a connection from db, runs parameterised queries, changes rows through
 * forward-only updatable result sets and releases the connection in its finally block.
 * accountsimages holds each image as the account lists it, keyed by account and sID, with a second
 * ID sID2 and an assignment flag cAssignedState. imagesaccounts links local image numbers to an
 * account's sID. checkImageAccountState and checkAccountImageData update rows that already exist,
 * the new items returned by the latter are inserted by saveAccountImageData, and assignSecondIDs
 * later moves second IDs into imagesaccounts and flags the rows 'S'.
 */
package de.obnoro.photography.web;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.data.AccountImageData;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public final class ImagesBrowserDBModule
  extends DBModule
{
  /**
   * Supplies the event texts under the keys imageAccepted.text and imageRejected.text.
   */
  private static final ResourceBundle rb = ResourceBundle.getBundle(ImagesBrowserDBModule.class.getName());

  /**
   * Same value ImagesBrowserJob passes to getDatabaseModule to find this module.
   */
  public static final String ID = "IMAGES_BROWSER";

  public ImagesBrowserDBModule(Database db, DBManager dbManager)
  {
    super(db, dbManager);
  }

  public String getID()
  {
    return ID;
  }

  /**
   * Looks up each parsed item in accountsimages. For a row whose stored state differs, it writes
   * the parsed state and both dates, plus the second ID when bHandleSecondID is set and the new
   * state is ACCEPTED. A row whose state already matches is left alone even if its dates differ.
   * Items without a row are returned only when valid, so the caller can insert them, and invalid
   * ones are dropped.
   */
  public List<AgencyImageParsingInfo> checkAccountImageData(int nAccountNr, List<AgencyImageParsingInfo> list, boolean bHandleSecondID)
    throws SQLException
  {
    List<AgencyImageParsingInfo> newItemList = new ArrayList<AgencyImageParsingInfo>();

    Connection con = db.getConnection();
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      String s = "SELECT nAccountNr, sID, sID2, cAccountState, dtUpload, dtRated"
        + " FROM accountsimages"
        + " WHERE nAccountNr=? AND sID=?";
      // Updatable so the row can be written back through rs. Updates address columns by index 3 to
      // 6, so this column order must be kept.
      ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      // The account number stays bound for every execution, and only the sID parameter changes per
      // item.
      ps.setInt(1, nAccountNr);
      for (AgencyImageParsingInfo data: list)
      {
        ps.setString(2, data.getID());
        rs = ps.executeQuery();
        if (rs.next())
        {
          // Column 4 holds the single-character state code, which getState maps back to the enum
          // constant so it can be compared by identity.
          ImageAccountState state = ImageAccountState.getState(rs.getString(4));
          if (state != data.getAccountState())
          {
            if (bHandleSecondID
              && data.getAccountState() == ImageAccountState.ACCEPTED)
            {
              // Unlike checkImageAccountState, this writes ID2 without checking that it is
              // non-empty.
              rs.updateString(3, data.getID2());
            }

            rs.updateString(4, String.valueOf(data.getAccountState().getDBState()));
            // The stored dates are replaced by the parsed ones, which pageParsed has already
            // filled in when the page lacked them.
            DBUtil.setDate(rs, 5, data.getUploadDate());
            DBUtil.setDate(rs, 6, data.getRatedDate());

            rs.updateRow();
          }
        }
        else
          if (data.isValid())
            newItemList.add(data);

        // Closing and nulling each per-item result set means finally only has to close one that
        // was left open by an exception.
        rs.close();
        rs = null;
      }
      ps.close();
      ps = null;
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
      // Runs even when a query throws, so every getConnection is paired with a release.
      db.releaseConnection(con);
    }

    return newItemList;
  }

  /**
   * Inserts one accountsimages row per item that has a fingerprint and skips the rest. Every
   * inserted row starts with cAssignedState 'U'.
   */
  public void saveAccountImageData(int nAccountNr, List<AccountImageData> list)
    throws SQLException
  {
    Connection con = db.getConnection();
    PreparedStatement psInsert = null;
    try
    {
      String s = "INSERT INTO accountsimages (nAccountNr, sID, sID2, cAccountState,"
        + " dtUpload, dtRated, cAssignedState, cFingerprint)"
        + " VALUES (?,?,?,?,?,?,?,?)";
      psInsert = con.prepareStatement(s);
      // Columns 1 and 7 are the same for every row, so they are bound once. JDBC keeps a bound
      // parameter across executions until it is rebound.
      psInsert.setInt(1, nAccountNr);
      psInsert.setString(7, String.valueOf('U'));
      for (AccountImageData data: list)
      {
        // An item whose thumbnail gave no fingerprint gets no row. It is therefore reported as new
        // again by checkAccountImageData on the next parse.
        if (data.getFingerprint() != null)
        {
          psInsert.setString(2, data.getID());
          psInsert.setString(3, data.getID2());
          psInsert.setString(4, String.valueOf(data.getAccountState().getDBState()));
          DBUtil.setDate(psInsert, 5, data.getUploadDate());
          DBUtil.setDate(psInsert, 6, data.getRatedDate());
          // The fingerprint is stored in its hex string form.
          psInsert.setString(8, data.getFingerprintHexstring());

          psInsert.executeUpdate();
        }
      }
      psInsert.close();
      psInsert = null;
    }
    finally
    {
      if (psInsert != null)
        psInsert.close();
      db.releaseConnection(con);
    }
  }

  /**
   * For each parsed item with an imagesaccounts row, it compares the stored state with the parsed
   * one. On a change it writes the new state and builds an ImageEvent carrying the account, ID,
   * rated date, state, a text for ACCEPTED or REJECTED, and the file name and directory of the
   * local image. Missing upload dates, and missing rated dates of accepted or rejected items, are
   * filled in as well. Items without a row produce nothing, and events come back in list order.
   */
  public List<ImageEvent> checkImageAccountState(int nAccountNr, List<AgencyImageParsingInfo> list, boolean bHandleSecondID)
    throws SQLException
  {
    List<ImageEvent> eventList = new ArrayList<ImageEvent>();

    Connection con = db.getConnection();
    PreparedStatement ps = null;
    PreparedStatement psImage = null;
    PreparedStatement psAccountImages = null;
    ResultSet rs = null;
    ResultSet rsImage = null;

    try
    {
      String s = "SELECT nImageNr, nAccountNr, cState, sID, dtUpload, dtRated"
        + " FROM imagesaccounts"
        + " WHERE nAccountNr=? AND sID=?";
      ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      ps.setInt(1, nAccountNr);

      // The outer join still returns the filename when the image's directory row is missing, with
      // the path then null.
      s = "SELECT T1.sFilename, T2.sPath FROM images T1"
        + " LEFT OUTER JOIN directories T2 ON T1.nDirectoryNr=T2.nNr"
        + " WHERE T1.nImageNr=?";
      psImage = con.prepareStatement(s);

      // Prepared only when second IDs are handled. It stays null otherwise and is used only inside
      // that branch.
      if (bHandleSecondID)
      {
        // 'S' marks the row as already switched, so assignSecondIDs, which selects only 'A' rows,
        // skips it.
        s = "UPDATE accountsimages SET cAssignedState='S'"
          + " WHERE nAccountNr=? AND sID=?";
        psAccountImages = con.prepareStatement(s);
        psAccountImages.setInt(1, nAccountNr);
      }

      for (AgencyImageParsingInfo data: list)
      {
        ps.setString(2, data.getID());
        rs = ps.executeQuery();
        if (rs.next())
        {
          int nImageNr = rs.getInt(1);
          // A null stored date here means the column is filled from the parsed data further down.
          Timestamp dtUpload = rs.getTimestamp(5);
          Timestamp dtRated = rs.getTimestamp(6);
          // Gathers every change, so updateRow runs at most once per row and not at all when
          // nothing changed.
          boolean bUpdateRow = false;

          // Status prüfen
          ImageAccountState state = ImageAccountState.getState(rs.getString(3));
          if (state != data.getAccountState())
          {
            rs.updateString(3, String.valueOf(data.getAccountState().getDBState()));
            bUpdateRow = true;

            if (bHandleSecondID)
            {
              // On acceptance with a non-empty ID2, the imagesaccounts row is rekeyed to the
              // second ID and the accountsimages row, still keyed by the first ID, is flagged 'S'
              // in the same step. After this, lookups by the first ID no longer find the
              // imagesaccounts row.
              if (data.getAccountState() == ImageAccountState.ACCEPTED
                && data.getID2() != null
                && data.getID2().length() > 0)
              {
                rs.updateString(4, data.getID2());
                psAccountImages.setString(2, data.getID());
                psAccountImages.executeUpdate();
              }
            }

            ImageEvent event = new ImageEvent();
            event.setType((byte)1);
            event.setAccountNr(nAccountNr);
            event.setID(data.getID());
            event.setDate(data.getRatedDate());
            event.setState(data.getAccountState());
            // Any other state leaves the event without text.
            if (data.getAccountState() == ImageAccountState.ACCEPTED)
              event.setText(rb.getString("imageAccepted.text"));
            else if (data.getAccountState() == ImageAccountState.REJECTED)
              event.setText(rb.getString("imageRejected.text"));

            psImage.setInt(1, nImageNr);
            rsImage = psImage.executeQuery();
            // If no images row matches, the event keeps no file name or directory but is still
            // added.
            if (rsImage.next())
            {
              event.setFilename(rsImage.getString(1));
              event.setDirectory(rsImage.getString(2));
            }
            rsImage.close();
            rsImage = null;

            eventList.add(event);
          }

          // Upload-Datum prüfen
          if (dtUpload == null)
          {
            DBUtil.setDate(rs, 5, data.getUploadDate());
            bUpdateRow = true;
          }

          // The rated date is filled only for final states. For example, a row with a null dtRated
          // that is now ACCEPTED gets the parsed rated date, which pageParsed derives from the
          // upload date when the page had none.
          if (dtRated == null
            && (data.getAccountState() == ImageAccountState.ACCEPTED
            || data.getAccountState() == ImageAccountState.REJECTED))
          {
            DBUtil.setDate(rs, 6, data.getRatedDate());
            bUpdateRow = true;
          }

          if (bUpdateRow)
            rs.updateRow();
        }

        rs.close();
        rs = null;
      }
      ps.close();
      ps = null;
      psImage.close();
      psImage = null;

      // Null when bHandleSecondID was false, since the statement was never prepared then.
      if (psAccountImages != null)
      {
        psAccountImages.close();
        psAccountImages = null;
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (rsImage != null)
        rsImage.close();
      if (ps != null)
        ps.close();
      if (psImage != null)
        psImage.close();
      if (psAccountImages != null)
        psAccountImages.close();
      db.releaseConnection(con);
    }

    return eventList;
  }

  /**
   * Writes each item's ID2 into its accountsimages row when the stored value is null or differs,
   * and counts the rows written. For example, stored "123" with parsed "124" is updated and
   * counted, while stored "124" is left as is. A stored null always counts as a change, and items
   * without a row are ignored.
   */
  public int saveSecondIDs(int nAccountNr, List<AgencyImageParsingInfo> list)
    throws SQLException
  {
    Connection con = db.getConnection();
    PreparedStatement ps = null;
    ResultSet rs = null;
    int nCount = 0;
    try
    {
      String s = "SELECT nAccountNr, sID, sID2"
        + " FROM accountsimages"
        + " WHERE nAccountNr=? AND sID=?";
      ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      ps.setInt(1, nAccountNr);
      for (AgencyImageParsingInfo data: list)
      {
        ps.setString(2, data.getID());
        rs = ps.executeQuery();
        if (rs.next())
        {
          String sID2 = rs.getString(3);
          if (sID2 == null || !sID2.equals(data.getID2()))
          {
            rs.updateString(3, data.getID2());
            rs.updateRow();
            nCount++;
          }
        }

        rs.close();
        rs = null;
      }
      ps.close();
      ps = null;
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
      db.releaseConnection(con);
    }
    return nCount;
  }

  /**
   * Takes this account's rows that have a non-empty sID2 and cAssignedState 'A', and rekeys the
   * matching imagesaccounts row from sID to sID2. It returns the number of rows moved.
   */
  public int assignSecondIDs(int nAccountNr)
    throws SQLException
  {
    int nCount = 0;

    Connection con = db.getConnection();
    PreparedStatement ps = null;
    PreparedStatement psUpdate = null;
    ResultSet rs = null;
    try
    {
      String s = "SELECT nAccountNr, sID, sID2, cAssignedState"
        + " FROM accountsimages"
        + " WHERE nAccountNr=? AND sID2 IS NOT NULL AND sID2!='' AND cAssignedState='A'";
      ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      ps.setInt(1, nAccountNr);

      s = "UPDATE imagesaccounts SET sID=? WHERE nAccountNr=? AND sID=?";
      psUpdate = con.prepareStatement(s);
      // The account number is bound once. Only the new and old IDs change per row.
      psUpdate.setInt(2, nAccountNr);

      String sStateAssigned = String.valueOf('S');

      rs = ps.executeQuery();
      while (rs.next())
      {
        String sID = rs.getString(2);
        String sID2 = rs.getString(3);

        psUpdate.setString(1, sID2);
        psUpdate.setString(3, sID);
        // The row is flagged 'S' only when exactly one imagesaccounts row was renamed. With zero
        // or several matches it stays 'A' and is tried again on the next call.
        if (psUpdate.executeUpdate() == 1)
        {
          rs.updateString(4, sStateAssigned);
          rs.updateRow();
          nCount++;
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;
      psUpdate.close();
      psUpdate = null;
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
      if (psUpdate != null)
        psUpdate.close();
      db.releaseConnection(con);
    }
    return nCount;
  }

  /**
   * Scans every sID of the account and stops with true at the first one that Integer.parseInt
   * rejects. For example "12345" passes, while "A12", an empty string, null or a number beyond int
   * range all give true. An account with no rows gives false.
   */
  public boolean existsShotshopWrongSecondID(int nAccountNr)
    throws SQLException
  {
    boolean bFound = false;

    Connection con = db.getConnection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      ps = con.prepareStatement("SELECT sID FROM accountsimages WHERE nAccountNr=?");
      ps.setInt(1, nAccountNr);
      rs = ps.executeQuery();
      while (rs.next())
      {
        String sID = rs.getString(1);
        try
        {
          Integer.parseInt(sID);
        }
        catch (NumberFormatException ex)
        {
          bFound = true;
          break;
        }
      }
      rs.close();
      rs = null;
      ps.close();
      ps = null;
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
      db.releaseConnection(con);
    }
    return bFound;
  }

  /**
   * For each item that has both IDs and a row stored under its second ID: if a row under the first
   * ID also exists, that row takes sID2, the ACCEPTED state and the rated date of the second-ID
   * row, and the second-ID row is deleted. Otherwise the second-ID row itself is rekeyed to the
   * first ID. Items with no second-ID row are skipped.
   */
  public void moveShotshopSecondID(int nAccountNr, List<AgencyImageParsingInfo> imageList)
    throws SQLException
  {
    Connection con = db.getConnection();
    PreparedStatement ps1 = null;
    PreparedStatement ps2 = null;
    ResultSet rs1 = null;
    ResultSet rs2 = null;
    try
    {
      String sStateAccepted = String.valueOf(ImageAccountState.ACCEPTED.getDBState());

      String s = "SELECT nAccountNr, sID, sID2, cAccountState, dtRated"
        + " FROM accountsimages"
        + " WHERE nAccountNr=? AND sID=?";

      // Two statements run the same query so that the row under each ID can be held open and
      // changed at the same time.
      ps1 = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      ps2 = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      ps1.setInt(1, nAccountNr);
      ps2.setInt(1, nAccountNr);

      for (AgencyImageParsingInfo info: imageList)
      {
        String sID1 = info.getID();
        String sID2 = info.getID2();
        if (sID1 != null && sID2 != null)
        {
          ps2.setString(2, sID2);
          rs2 = ps2.executeQuery();
          if (rs2.next())
          {
            ps1.setString(2, sID1);
            rs1 = ps1.executeQuery();
            if (rs1.next())
            {
              rs1.updateString(3, sID2);
              rs1.updateString(4, sStateAccepted);
              // The rated date is copied from rs2 before deleteRow removes that row.
              rs1.updateTimestamp(5, rs2.getTimestamp(5));
              rs1.updateRow();
              rs2.deleteRow();
            }
            else
            {
              rs2.updateString(2, sID1);
              rs2.updateString(3, sID2);
              rs2.updateRow();
            }

            // rs1 is opened only in this branch, so it is closed here rather than after the outer
            // if.
            rs1.close();
            rs1 = null;
          }

          rs2.close();
          rs2 = null;
        }
      }

      ps1.close();
      ps1 = null;
      ps2.close();
      ps2 = null;
    }
    finally
    {
      if (rs1 != null)
        rs1.close();
      if (rs2 != null)
        rs2.close();
      if (ps1 != null)
        ps1.close();
      if (ps2 != null)
        ps2.close();
      db.releaseConnection(con);
    }
  }
}
