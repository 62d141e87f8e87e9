/*
 * Renders JTable cells according to a ColumnTypes code. Color cells paint their background from an
 * Integer RGB value and show no text. Number and date cells are formatted with a pattern, and all
 * other values are shown with toString.
 */
package de.zalririo.tools.ui.table;

import de.zalririo.tools.DateTime;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class GeneralTableCellRenderer extends DefaultTableCellRenderer implements ColumnTypes {
    protected byte nType = TYPE_STRING;
    protected Format format;
    protected Color defaultBackground;
    
    public GeneralTableCellRenderer(byte nType) {
        this(nType, LEADING, null);
    }

    public GeneralTableCellRenderer(byte nType, int nAlignment) {
        this(nType, nAlignment, null);
    }
    
    /**
     * The pattern is used only for number and date types; a date column without a pattern falls
     * back to the DateTime day-month-year format, and a number column without one keeps a null
     * format and uses toString. For example, the pattern #,##0.00 in an English locale turns
     * 1234.5 into 1,234.50.
     */
    public GeneralTableCellRenderer(byte nType, int nAlignment, String sPattern) {
        this.nType = nType;
        setHorizontalAlignment(nAlignment);
        
        if ( sPattern != null && sPattern.length() > 0 ) {
            if ( nType == TYPE_NUMBER ) {
                format = new DecimalFormat(sPattern);
            }
            else if ( nType == TYPE_DATE ) {
                format = new SimpleDateFormat(sPattern);
            }
        }
        else if ( nType == TYPE_DATE ) {
            format = new SimpleDateFormat(DateTime.getFormatDDMMYYYY());
        }
        
        // The starting background is saved for color columns so that a later null cell can restore
        // it.
        if (nType == TYPE_COLOR) {
            defaultBackground = getBackground();
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call comes first and sets the selection colors, focus border and font;
        // the text it sets is then replaced below.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String sText = null;
        
        if ( value != null ) {
            if (nType == TYPE_COLOR) {
                // Color values must be Integer; the int is read as packed RGB, so 0xFF0000 paints
                // the cell red.
                setBackground(new Color( ((Integer)value).intValue() ));
            }
            else if (format != null) {
                sText = format.format(value);
            }
            else {
                sText = value.toString();
            }
        }
        else {
            // DefaultTableCellRenderer keeps a background set through setBackground as its
            // unselected background, so an empty, unselected color cell puts the saved default
            // back instead of showing the previous cell's color.
            if ( nType == TYPE_COLOR && !isSelected ) {
                setBackground(defaultBackground);
            }
        }
        
        // Text stays null for color cells and for null values, so those cells show no text.
        setText(sText);

        return this;
    }
}
