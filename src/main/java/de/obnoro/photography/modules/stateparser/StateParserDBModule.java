/*
 * Stores the image states parsed from agency pages for one account and reads the currently stored
 * states back. saveStates and readStates each take an account number and a list of ParserImageInfo
 * rows. Each row is looked up in imagesaccounts by agency ID or by filename, and the first row
 * alone decides which. Both methods open one connection from db, run one query per row on reused
 * prepared statements, and hand the connection back in finally. readStates only fills each row's
 * stored state. saveStates writes the new state where the stored state is OPEN and returns one
 * ImageEvent per input row describing what happened.
 */
package de.obnoro.photography.modules.stateparser;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.ParserImageInfo;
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

/**
 * Klasse zu Speicherung von Bildstatusänderungen.
 */
public class StateParserDBModule extends DBModule
{
    /**
     * Message texts for the exception and for the event texts, looked up by key.
     */
    private final static ResourceBundle rb =
            ResourceBundle.getBundle("de.obnoro.photography.modules.stateparser." +
                "StateParserDBModule");

    /**
     * Registration key of this module, returned by getID; the panel fetches the module through
     * getDatabaseModule with this value.
     */
    public final static String ID = "STATE_PARSER";
    
    public StateParserDBModule(Database db, DBManager owner)
    {
        super(db, owner);
    }

    @Override
    public String getID()
    {
        return ID;
    }

    /**
     * Speichert die in der Liste angegebenen Bildstatusänderungen ab, wenn
     * das Bild derzeit im Status "Offen" ist.
     *
     * @param nAccountNr Die Nummer des Accounts, zu dem die Statusänderungen
     * gehören.
     * @param data Die Daten aus der Tabelle.
     *
     * @return Liste der Ereignisse, zu denen Meldungen erzeugt werden sollen.
     *
     * @throws SQLException Bei Datenbankfehler.
     * @throws MethodFailedException Wenn die Daten weder ID noch
     * Dateiname enthalten.
     */
    public List<ImageEvent> saveStates(int nAccountNr, List<ParserImageInfo> data)
            throws SQLException, MethodFailedException
    {
        List<ImageEvent> events = new ArrayList<ImageEvent>();
        ImageEvent event;
        int nImageNr;
        boolean bSearchID, bFound, bAmbiguous;
        ImageAccountState state;
        
        // With no valid account or no rows, an empty list is returned before any connection is
        // taken.
        if (nAccountNr <= 0 || data == null || data.size() <= 0)
            return events;

        // Only the first row decides the search column, and every later row is then searched the
        // same way, whatever it holds.
        if (data.get(0).getID() != null)
            bSearchID = true;
        else if (data.get(0).getFilename() != null)
            bSearchID = false;
        else
            throw new MethodFailedException(rb.getString("invalidData.exception"));

        Connection con = db.getConnection();
        PreparedStatement psSelect = null;
        PreparedStatement psUpdate = null;
        ResultSet rs = null;

        try
        {
            StringBuilder sb = new StringBuilder();

            // The outer joins add filename and directory path for the event text; in filename mode
            // the WHERE on T2.sFilename still needs a matching images row.
            sb.append("SELECT T1.nImageNr, T1.sID, T1.cState, T2.sFilename, T3.sPath")
                .append(" FROM imagesaccounts T1")
                .append(" LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr")
                .append(" LEFT OUTER JOIN directories T3 ON T2.nDirectoryNr=T3.nNr")
                .append(" WHERE T1.nAccountNr=?");

            sb.append(bSearchID ? " AND T1.sID=?" : " AND T2.sFilename=?");

            psSelect = con.prepareStatement(sb.toString());
            // The account number is the same for every row, so it is bound once here; only
            // parameter 2 changes inside the loop.
            psSelect.setInt(1, nAccountNr);
            
            String s = "UPDATE imagesaccounts SET cState=?, dtRated=? " +
                    "WHERE nImageNr=? AND nAccountNr=?";
            psUpdate = con.prepareStatement(s);
            // The account parameter is bound once, like in psSelect; parameters 1 to 3 are set per
            // row before each update.
            psUpdate.setInt(4, nAccountNr);

            for (ParserImageInfo imageState : data)
            {
                event = new ImageEvent(imageState);
                event.setAccountNr(nAccountNr);
                // These variables are declared outside the loop, so they must be reset for every
                // row.
                nImageNr = -1;
                bFound = false;
                bAmbiguous = false;
                state = ImageAccountState.DEFAULT;

                if (bSearchID)
                    psSelect.setString(2, imageState.getID());
                else
                    psSelect.setString(2, imageState.getFilename());

                rs = psSelect.executeQuery();
                // The first result row is taken; if a second one exists, the row counts as
                // ambiguous, bFound is cleared so no update happens, and reading stops. For
                // example, two images with the same filename give the ambiguous text and no
                // update.
                while (rs.next())
                {
                    if (bFound)
                    {
                        event.setText(rb.getString("imageAmbiguous.text"));
                        bFound = false;
                        bAmbiguous = true;
                        break;
                    }
                    else
                    {
                        // The event takes the stored ID, filename and directory, so the message
                        // shows the database values rather than the parsed ones.
                        nImageNr = rs.getInt(1);
                        event.setID(rs.getString(2));
                        state = ImageAccountState.getState(rs.getString(3));
                        event.setFilename(rs.getString(4));
                        event.setDirectory(rs.getString(5));
                        bFound = true;
                    }
                }
                rs.close();
                rs = null;

                // Only a single match whose stored state is OPEN is updated; a match in any other
                // state gets the stateAlreadySet text.
                if (bFound && state == ImageAccountState.OPEN)
                {
                    psUpdate.setString(1, String.valueOf(imageState.getState().getDBState()));
                    // dtRated takes the date parsed from the page if there is one, otherwise the
                    // current time.
                    psUpdate.setTimestamp(2, new Timestamp((imageState.getDate() != null ?
                            imageState.getDate().getTime() : System.currentTimeMillis())));
                    psUpdate.setInt(3, nImageNr);
                    psUpdate.executeUpdate();
                    // Tells the caller's row whether exactly one database row was changed.
                    imageState.setUpdated(psUpdate.getUpdateCount() == 1);
                    // Any target state other than ACCEPTED gets the rejected text.
                    event.setText(imageState.getState() == ImageAccountState.ACCEPTED ?
                        rb.getString("imageAccepted.text") :
                        rb.getString("imageRejected.text"));
                }
                else
                {
                    if (!bFound)
                    {
                        // Meldung bei mehrdeutigem Bild nicht überschreiben
                        if (!bAmbiguous)
                            event.setText(rb.getString("imageNotFound.text"));
                    }
                    else
                        event.setText(rb.getString("stateAlreadySet.text"));

                    // The searched key is copied back from the input, so the event names what was
                    // looked for, also when the fields were partly filled from the first of
                    // several matches.
                    if (bSearchID)
                        event.setID(imageState.getID());
                    else
                        event.setFilename(imageState.getFilename());

                    imageState.setUpdated(false);
                }

                // Ereigniss abspeichern
                events.add(event);
            }

            // Closed and set to null here so that finally does not close them a second time; on an
            // exception finally closes whatever is still open.
            psSelect.close();
            psSelect = null;

            psUpdate.close();
            psUpdate = null;
        }
        finally
        {
            if (rs != null)
                rs.close();

            if (psSelect != null)
                psSelect.close();

            if (psUpdate != null)
                psUpdate.close();

            db.releaseConnection(con);
        }

        // The events are in the same order as the input rows.
        return events;
    }

    /**
     * Liest die Bildstatus ab, anhand der ID oder des Dateinamens,
     * die in der Datenbank hinterlegt sind.
     *
     * @param nAccountNr Die Nummer des Accounts, aus welchem die
     * Daten abgelesen werden sollen.
     * @param data Die zu lesenden Bilder. Nachdem die Daten übertragen
     * wurden, steht der Status aus der Datenbank darin.
     *
     * @throws SQLException Bei Datenbankfehler.
     */
    public void readStates(int nAccountNr, List<ParserImageInfo> data)
            throws SQLException
    {
        // Same early exit as saveStates; the rows are left untouched.
        if (nAccountNr <= 0 || data == null || data.size() <= 0)
            return;

        Connection con = db.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            // The first row picks ID or filename lookup; if it has neither, no row is changed.
            if (data.get(0).getID() != null)
            {
                String s = "SELECT cState FROM imagesaccounts WHERE " +
                        "nAccountNr=? AND sID=?";
                ps = con.prepareStatement(s);
                ps.setInt(1, nAccountNr);

                for (ParserImageInfo row : data)
                {
                    // Reset first, so that rows without a key or without a match show DEFAULT and
                    // not a value from an earlier read.
                    row.setStateDB(ImageAccountState.DEFAULT);
                    // Null or empty IDs are skipped without a query.
                    if (row.getID() != null &&
                        row.getID().length() > 0)
                    {
                        ps.setString(2, row.getID());
                        rs = ps.executeQuery();
                        // Only the first result is used; further matches are ignored.
                        if (rs.next())
                            row.setStateDB(ImageAccountState.getState(rs.getString(1)));
                        rs.close();
                        rs = null;
                    }
                }

                ps.close();
                ps = null;
            }
            else if (data.get(0).getFilename() != null)
            {
                // use fetch by filename instead of id
                String s = "SELECT T1.cState FROM imagesaccounts T1" +
                        " LEFT OUTER JOIN images T2 ON T1.nImageNr=T2.nImageNr" +
                        " WHERE T2.sFilename=? AND T1.nAccountNr=?";
                ps = con.prepareStatement(s);
                // The parameter order is the reverse of the ID query: here the filename is 1 and
                // the account is 2.
                ps.setInt(2, nAccountNr);

                for (ParserImageInfo row : data)
                {
                    row.setStateDB(ImageAccountState.DEFAULT);
                    if (row.getFilename() != null &&
                        row.getFilename().length() > 0)
                    {
                        ps.setString(1, row.getFilename());
                        rs = ps.executeQuery();
                        if (rs.next())
                            row.setStateDB(ImageAccountState.getState(rs.getString(1)));
                        rs.close();
                        rs = null;
                    }
                }

                ps.close();
                ps = null;
            }
        }
        finally
        {
            if (rs != null)
                rs.close();

            if (ps != null)
                ps.close();

            db.releaseConnection(con);
        }
    }
}
