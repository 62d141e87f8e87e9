/*
 * Renders one ImageData table cell as multi-line styled text, with one renderer instance per
 * column kind chosen by nType and, for the title/description and account columns, by nIndex. Swing
 * reuses the same component for every cell of a column, so each call resets colours, font, text
 * and paragraph alignment. Inactive images appear grey and italic, and images without a file
 * appear grey only. Account cells take their background from the account state.
 */
package de.obnoro.photography.modules.images;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccount;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.tools.Util2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Stellt eine Tabellenzelle mit {@link ImageData} als mehrzeiligen Text dar.
 */
public class MultiLineCellRenderer extends JTextPane implements TableCellRenderer {

    private static final ResourceBundle rb = ResourceBundle.getBundle(MultiLineCellRenderer.class.getName());
    /**
     * One static DateFormat is shared by every instance; DateFormat instances are not thread-safe,
     * so it must only be used from the thread that paints the tables.
     */
    private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Values for nType; each one selects a case of the switch in getTableCellRendererComponent,
     * and a type with no case leaves the cell empty. No constant uses 0.
     */
    public static final int COLUMN_FILENAME = 1;
    public static final int COLUMN_TEXT = 2;
    public static final int COLUMN_ACCOUNT = 3;
    public static final int COLUMN_DOWNLOADS = 4;
    public static final int COLUMN_PROFIT = 5;
    public static final int COLUMN_DATE = 6;
    public static final int COLUMN_EXCLUSIVE = 7;
    public static final int COLUMN_STATE = 8;
    public static final int COLUMN_EDITORIAL = 9;
    public static final int COLUMN_SIZE = 10;

    private static final Color COLOR_INACTIVE = new Color(160, 160, 160);

    private int nType;

    /**
     * Index into the title and description arrays for COLUMN_TEXT and into the account data for
     * COLUMN_ACCOUNT. It is -1 when built by the one-argument constructor, which suits only the
     * other column types.
     */
    private int nIndex;

    /**
     * Italic variant of the table font. It is derived on the first inactive row and then reused,
     * so a later change of the table font does not reach inactive rows.
     */
    private Font inactiveFont;

    /**
     * Paragraph attributes laid over the whole text after each setText: right alignment for the
     * downloads and profit columns, empty for all others.
     */
    private SimpleAttributeSet attributeSet;

    public MultiLineCellRenderer(int nType) {
        this(nType, -1);
    }

    public MultiLineCellRenderer(int nType, int nIndex) {
        super();
        this.nType = nType;
        this.nIndex = nIndex;

        // Opaque, so the background chosen per cell is actually painted.
        setOpaque(true);
        if ((nType == COLUMN_DOWNLOADS) || (nType == COLUMN_PROFIT)) {
            attributeSet = new SimpleAttributeSet();
            StyleConstants.setAlignment(attributeSet, StyleConstants.ALIGN_RIGHT);
        } else {
            attributeSet = new SimpleAttributeSet();
        }
    }

    /**
     * value must be an ImageData, or the cast fails.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean bFoucs, int nRow, int nColumn) {
        ImageData imageData = (ImageData) value;

        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            // For unselected rows the text is grey when the image is inactive or has no file; an
            // active image whose file is null gets grey text but keeps the normal font.
            if (imageData.isActive() && (imageData.getFile() != null)) {
                setForeground(table.getForeground());
            } else {
                setForeground(COLOR_INACTIVE);
            }
            setBackground(table.getBackground());
        }
        if (imageData.isActive()) {
            setFont(table.getFont());
        } else {
            if (inactiveFont == null) {
                inactiveFont = table.getFont().deriveFont(Font.ITALIC);
            }
            setFont(inactiveFont);
        }

        StringBuilder sb = new StringBuilder();
        switch (nType) {
            case COLUMN_FILENAME:
                sb.append(imageData.getFilename());
                break;
            case COLUMN_SIZE:
                // Example: 6000 x 4000 pixels, 24.0 megapixels and 12.3 MB give the lines "6000 x
                // 4000", "24.0 MP" and "12.3 MByte". String.format uses the default locale, so the
                // decimal mark may be a comma.
                sb.append(imageData.getExifWidth()).append(" x ").append(imageData.getExifHeight()).append("\n")
                        .append(String.format("%.1f MP", imageData.getMegaPixel())).append("\n")
                        .append(String.format("%.1f MByte", imageData.getFileSizeMByte()));
                break;
            case COLUMN_TEXT:
                // Title and description for nIndex are separated by a line of three dashes, and
                // getText replaces a null or empty entry with the bundle's placeholder.
                sb.append(getText(imageData.getTitles()[nIndex]));
                sb.append("\n").append("---").append("\n");
                sb.append(getText(imageData.getDescriptions()[nIndex]));
                break;
            case COLUMN_ACCOUNT:
                // Status des Bildes in diesem Repository
                ImageAccount imageAccount = imageData.getAccountData(nIndex);

                // den Hintergrund je nach Status einfärben
                Color color = imageAccount.getState().getColor();
                sb.append(imageAccount.getState().toString());
                // The state colour replaces the background set above only for unselected rows, and
                // only when the state defines a colour, so the selection highlight always wins.
                if (!isSelected) {
                    if (color != null) {
                        setBackground(color);
                    }
                }

                // BildID im Repository
                String sID = imageAccount.getID();
                sb.append("\n").append(sID != null ? sID : "");

                // Download- und Umsatzdaten eintragen
                if (imageAccount.getDownloadCount() > 0) {
                    // Download and profit lines appear only when this account has at least one
                    // download.
                    sb.append("\n").append(rb.getString("downloads.text")).append(" ").append(imageAccount.getDownloadCount());
                    sb.append("\n").append(rb.getString("profit.text")).append(" ").append(Util2.formatNumber(imageAccount.getProfit()));
                }
                break;
            case COLUMN_DOWNLOADS:
                // A download count of zero leaves the cell blank rather than showing 0; the same
                // holds for zero or negative profit below.
                if (imageData.getDownloadCount() > 0) {
                    sb.append(imageData.getDownloadCount());
                }
                break;
            case COLUMN_PROFIT:
                if (imageData.getProfit() > 0) {
                    sb.append(Util2.formatNumber(imageData.getProfit()));
                }
                break;
            case COLUMN_DATE:
                if (imageData.getCreatedDate() != null) {
                    sb.append(dateFormat.format(imageData.getCreatedDate()));
                }
                break;
            case COLUMN_EXCLUSIVE:
                // An exclusive account id of 0 or less means none, and an id that Accounts does
                // not know also yields an empty cell.
                if (imageData.getExclusiveAccount() > 0) {
                    Account account = Accounts.getAccount(imageData.getExclusiveAccount());
                    if (account != null) {
                        sb.append(account.getName());
                    }
                }
                break;
            case COLUMN_STATE:
                // Only state 'A' counts as active; any other character shows the inactive label.
                sb.append((imageData.getState() == 'A') ? rb.getString("active") : rb.getString("inactive"));
                break;
            case COLUMN_EDITORIAL:
                if (imageData.isEditorial()) {
                    // Three lines are written: the label, the editorial date and the country, with
                    // a blank line where the date or country is missing.
                    sb.append(rb.getString("editorial"))
                            .append("\n").append((imageData.getEditorialDate() != null) ? dateFormat.format(imageData.getEditorialDate()) : "")
                            .append("\n").append((imageData.getEditorialCountry() != null) ? imageData.getEditorialCountry() : "");
                }
                break;
        }

        setText(sb.toString());
        // Alignment is applied after setText because setText replaces the document content.
        // Passing false merges the attributes into the existing paragraph attributes instead of
        // replacing them.
        StyledDocument doc = (StyledDocument) getDocument();
        doc.setParagraphAttributes(0, doc.getLength(), attributeSet, false);
        return this;
    }

    private String getText(String s) {
        // Returns s unless it is null or empty; in that case it returns the bundle's placeholder
        // text.
        return ((s != null) && (s.length() > 0)) ? s : rb.getString("empty");
    }
}
