package de.obnoro.photography.modules.stateparser;

import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ParserImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Klasse zur Bereitstellung der zu setzenden Bildstatus
 * für die Tabelle im <code>StateParserPanel</code>.
 */
public class StateParserTableModel extends AbstractTableModel
{
    private final static ResourceBundle rb =
            ResourceBundle.getBundle("de.obnoro.photography.modules.stateparser." +
                "StateParserTableModel");

    protected List<ParserImageInfo> data =
            new ArrayList<ParserImageInfo>();

    public void setData(List<ParserImageInfo> data)
    {
        // The list is kept as given, not copied, so later clear() and changeState() calls change
        // the caller's list too.
        this.data = data;
        fireTableDataChanged();
    }

    public void setData(List<ParserImageInfo> data, ImageAccountState state)
    {
        this.data = data;
        // changeState() already fires the table event, so none is needed here.
        changeState(state);
    }

    public List<ParserImageInfo> getData()
    {
        return data;
    }

    /**
     * Löscht allen Daten des Tabellenmodells.
     */
    public void clear()
    {
        data.clear();
        fireTableDataChanged();
    }

    /**
     * Setzt für alle Zeilen den angegebenen Status. Wird verwendet, wenn
     * die Agenturseite nicht angibt, ob das Bild angenommen wurde oder
     * nicht, sodass der Status per Hand gewählt wird.
     *
     * @param state Der anzunehmende Status entweder <code>ACCEPTED</code>
     * oder <code>REJECTED</code>
     */
    public void changeState(ImageAccountState state)
    {
        // On an empty list only the change event is fired.
        for (ParserImageInfo imageState : data)
            imageState.setState(state);
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount()
    {
        // Must match the cases 0 to 5 in getValueAt(); any other column index yields null.
        return 6;
    }

    @Override
    public int getRowCount()
    {
        return data.size();
    }

    @Override
    public boolean isCellEditable(int nRow, int nColumn)
    {
        return false;
    }

    @Override
    public Object getValueAt(int nRow, int nColumn)
    {
        ParserImageInfo imageState = data.get(nRow);

        switch (nColumn)
        {
            case 0:
                // Shows a 1-based running number rather than a stored value, e.g. row 0 shows 1.
                return (nRow + 1);
            case 1:
                return imageState.getID();
            case 2:
                return imageState.getFilename();
            case 3:
                return imageState.getStateDB();
            case 4:
                return imageState.getState();
            case 5:
                // The text comes from the resource bundle, so it follows the locale.
                return (imageState.isUpdated() ? rb.getString("yes") :
                        rb.getString("no"));
            default:
                return null;
        }
    }
}
