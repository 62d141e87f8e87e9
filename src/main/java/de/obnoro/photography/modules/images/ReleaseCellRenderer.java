/*
 * Shows a release state byte as one of three check-box icons, and shares the icon choice with
 * ReleaseCellEditor through setStateIcon.
 */
package de.obnoro.photography.modules.images;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer für eine Tabellenzelle, die den Status eines bestimmten Release anzeigt.
 */
public class ReleaseCellRenderer extends JLabel implements TableCellRenderer {

    /**
     * Die Status-Icons (None, Some, All) im statischen Bereich laden.
     */
    public static Icon noneIcon = new ImageIcon(ReleaseCellRenderer.class.getClassLoader().getResource("CheckBoxStateNone.gif"));
    /**
     * The icons load from the classpath root when the class is initialised, and the renderer and
     * the editor share them.
     */
    public static Icon someIcon = new ImageIcon(ReleaseCellRenderer.class.getClassLoader().getResource("CheckBoxStateSome.gif"));
    public static Icon allIcon = new ImageIcon(ReleaseCellRenderer.class.getClassLoader().getResource("CheckBoxStateAll.gif"));

    public ReleaseCellRenderer() {
        super();
        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    }

    /**
     * A state other than STATE_NONE, STATE_SOME or STATE_ALL leaves the label's current icon
     * unchanged. On a reused renderer that is the icon of the cell painted before.
     */
    public static void setStateIcon(JLabel jLabel, byte nState) {
        switch (nState) {
            case Release.STATE_NONE:
                jLabel.setIcon(noneIcon);
                break;
            case Release.STATE_SOME:
                jLabel.setIcon(someIcon);
                break;
            case Release.STATE_ALL:
                jLabel.setIcon(allIcon);
                break;
        }
    }

    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int nRow, int nColumn) {
        // value must be a Byte.
        setStateIcon(this, ((Byte) value).byteValue());

        return this;
    }
}
