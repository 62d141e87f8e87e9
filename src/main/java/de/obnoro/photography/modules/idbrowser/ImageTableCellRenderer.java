/*
 * Draws IDBrowserData cells as scaled images on a background that shows assignment state. When the
 * table model shows alternatives, odd rows stand for the second candidate and even rows for the
 * first. getTableCellRendererComponent stores the row's data, its index and the mode in fields
 * that paintComponent reads later, so each cell must be configured before it is painted.
 */
package de.obnoro.photography.modules.idbrowser;

import de.obnoro.photography.tools.UiUtil2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class ImageTableCellRenderer extends DefaultTableCellRenderer {
    private IDBrowserData currentBrowserData;
    private int nCurrentRow;
    private boolean bShowAlternatives;
    private boolean bShowWebImage;

    public ImageTableCellRenderer(final boolean bShowWebImage) {
        this.bShowWebImage = bShowWebImage;
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        bShowAlternatives = ((IDBrowserTableModel)table.getModel()).isShowAlternatives();
        currentBrowserData = (IDBrowserData)value;
        nCurrentRow = row;
        setText(null);
        // Selected cells keep the selection background set by the superclass call.
        if (!isSelected) {
            // With alternatives shown, row 3 is highlighted only when candidate 2 is marked
            // correct, and row 2 only when candidate 1 is. With alternatives hidden, every row
            // follows candidate 1. Any other row gets the uncertain color or white.
            if ((bShowAlternatives && row % 2 == 1) && (currentBrowserData.isIDCorrect2())) {
                setBackground(IDBrowserPanel.ASSIGN_COLOR);
            }
            else {
                if ((!bShowAlternatives || row % 2 == 0) && currentBrowserData.isIDCorrect1()) {
                    setBackground(IDBrowserPanel.ASSIGN_COLOR);
                }
                else {
                    setBackground(currentBrowserData.isUncertain() ? IDBrowserPanel.UNCERTAIN_COLOR : Color.WHITE);
                }
            }
        }

        return this;
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        Image image = null;
        if (currentBrowserData != null) {
            if (bShowWebImage) {
                image = currentBrowserData.getImage();
            }
            else {
                // Uses the same row-parity rule as the background; a missing candidate draws with
                // a null image.
                LocalImageData lid = bShowAlternatives && nCurrentRow % 2 == 1 ? currentBrowserData.getLocalImageData2() : currentBrowserData.getLocalImageData1();
                if (lid != null) {
                    image = lid.getImage();
                }
            }
        }
        UiUtil2.drawScaledImage(this, g, image);
    }
}
