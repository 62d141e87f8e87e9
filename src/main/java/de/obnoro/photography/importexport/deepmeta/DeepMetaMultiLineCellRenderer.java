/*
 * Renders one cell of an image table as a multi-line text pane, with the value formatted chosen by
 * the column type fixed at construction. Each cell value must be a DeepMetaImageTableData, and the
 * chosen branch formats one aspect of its DeepMetaImage or its message. The background is decided
 * in order: selection colors, then the finished colour, then, in the state column only, a colour
 * for the state code. The method returns this same pane, so every call sets colours and text
 * afresh.
 */
package de.obnoro.photography.importexport.deepmeta;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;

/**
 * This <code>JTextPane</code> component can be used as cell renderer for a <code>JTable</code>.
 */
public class DeepMetaMultiLineCellRenderer extends JTextPane implements TableCellRenderer {

    /**
     * Background for unselected rows whose table data reports finished.
     */
    public final static Color colorFinished = new Color(200, 230, 200);

    /**
     * Bundle named after this class; supplies the state labels and the placeholder for a missing
     * title or description.
     */
    private final static ResourceBundle rb = ResourceBundle.getBundle(
            DeepMetaMultiLineCellRenderer.class.getName());
    /**
     * Medium-style date in the default locale, used for both upload and editorial dates.
     */
    private final static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Column type codes passed as nType; they pick a branch in getTableCellRendererComponent and
     * are not the table's column indexes.
     */
    public final static int COLUMN_ID = 1;
    public final static int COLUMN_TEXT = 2;
    public final static int COLUMN_FILENAME = 3;
    public final static int COLUMN_DATE = 4;
    public final static int COLUMN_STATE = 5;
    public final static int COLUMN_EDITORIAL = 6;
    public final static int COLUMN_MESSAGE = 7;

    private final static Color COLOR_OPEN = new Color(192, 192, 192);
    private final static Color COLOR_ACCEPTED = new Color(100, 217, 100);
    private final static Color COLOR_REJECTED = new Color(217, 100, 100);

    private int nType;
    private int nIndex;
    private SimpleAttributeSet attributeSet;

    public DeepMetaMultiLineCellRenderer (final int nType) {
        this(nType, -1);
    }

    public DeepMetaMultiLineCellRenderer (final int nType, final int nIndex) {
        this.nType = nType;
        this.nIndex = nIndex;
        // Opaque so the background colours set per cell are actually painted.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent (final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // A value of any other type fails this cast, and a null value fails on the next line.
        final DeepMetaImageTableData tableData = (DeepMetaImageTableData) value;
        final DeepMetaImage image = tableData.getDeepMetaImage();
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(tableData.isFinished() ? colorFinished : table.getBackground());
        }
        // Stays null when the branch has nothing to show or nType matches no column type.
        String sText = null;
        switch (nType) {
            case COLUMN_ID:
                sText = String.valueOf(image.nID);
                break;
            case COLUMN_TEXT:
                final StringBuilder sb = new StringBuilder();
                // Title "Harbor" with a null description gives "Harbor", a "---" line, then the
                // bundle's empty label.
                sb.append(getText(image.sTitle));
                sb.append("\n---\n");
                sb.append(getText(image.sDescription));
                sText = sb.toString();
                break;
            case COLUMN_FILENAME:
                sText = image.sFilename;
                break;
            case COLUMN_DATE:
                if (image.dtUploadDate != null) {
                    sText = dateFormat.format(image.dtUploadDate);
                }
                break;
            case COLUMN_STATE:
                Color color = null;
                // An unlisted state code leaves the text null and keeps the background chosen
                // above.
                switch (image.nState) {
                    case 10:
                        sText = rb.getString("toEdit");
                        color = COLOR_OPEN;
                        break;
                    case 20:
                        sText = rb.getString("upload");
                        color = COLOR_OPEN;
                        break;
                    case 70:
                        sText = rb.getString("pending");
                        color = COLOR_OPEN;
                        break;
                    case 80:
                        sText = rb.getString("accepted");
                        color = COLOR_ACCEPTED;
                        break;
                    case 90:
                        sText = rb.getString("rejected");
                        color = COLOR_REJECTED;
                        break;
                }
                // Applied only when unselected, so the selection highlight still wins.
                if (!isSelected && color != null) {
                    setBackground(color);
                }
                break;
            case COLUMN_EDITORIAL:
                // When bEditorial is true, dtEditorialDate must be set, since the formatter is
                // called on it unchecked.
                if (image.bEditorial) {
                    final StringBuilder sb1 = new StringBuilder();
                    sb1.append(dateFormat.format(image.dtEditorialDate)).append(" - ").append(
                            image.sEditorialCountry).append("\n").append(image.sEditorialText);
                    sText = sb1.toString();
                }
                break;
            case COLUMN_MESSAGE:
                // The message is shown through its toString form.
                if (tableData.getMessage() != null) {
                    sText = tableData.getMessage().toString();
                }
                break;
        }
        setText(sText);
        return this;
    }

    /**
     * Null or zero-length text falls back to the bundle's "empty" label, so the title and
     * description lines are never blank.
     */
    private String getText (final String s) {
        return s == null || s.length() <= 0 ? rb.getString("empty") : s;
    }
}
