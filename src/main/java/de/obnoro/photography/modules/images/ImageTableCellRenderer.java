/*
 * Renders each table cell as a centered image with no text, giving unselected new images a green
 * background and others white. getTableCellRendererComponent stores the cell's ImageData in a
 * field, and paintComponent, which Swing calls after it for that cell, reads the field to draw the
 * scaled image, so both calls share this one renderer instance.
 */
package de.obnoro.photography.modules.images;

import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ImageTableCellRenderer extends DefaultTableCellRenderer {
    private ImageData currentImageData;

    /** Hintergrundfarbe für neu hinzugefügte Bilder */
    private final static Color colorNew = new Color(120, 200, 120);

    public ImageTableCellRenderer() {
        this.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The cell value is cast directly, so the column must hold ImageData objects.
        final ImageData imageData = (ImageData) value;
        this.currentImageData = imageData;
        // Clears the text that super set from the value's string form so only the image shows.
        this.setText(null);
        // Selected cells keep the selection background chosen by super.
        if (!isSelected) {
            this.setBackground(imageData.isNew() ? colorNew : Color.WHITE);
       }
        return this;
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        // bild malen
        if (this.currentImageData != null) {
            UiUtil2.drawScaledImage(this, g, this.currentImageData != null ? this.currentImageData.getImage() : null);
        }
    }
}
