/*
 * Draws a row's image scaled into the table cell instead of text. getTableCellRendererComponent
 * stores the row object and sets the background, and paintComponent then paints that stored image.
 * The two calls must therefore run in that order for each cell.
 */
package de.obnoro.photography.importexport.deepmeta;

import de.obnoro.photography.tools.UiUtil2;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DeepMetaImageTableCellRenderer extends DefaultTableCellRenderer {

  private DeepMetaImageTableData data;

  public DeepMetaImageTableCellRenderer() {
    super();
    this.setHorizontalAlignment(JLabel.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    // The cell value must be a DeepMetaImageTableData; any other type throws ClassCastException.
    data = (DeepMetaImageTableData) value;

    setText(null);
    // Selected cells keep the selection colour set by the base call; other cells show the finished
    // colour or the table background.
    if (!isSelected) {
      setBackground(data.isFinished() ? DeepMetaMultiLineCellRenderer.colorFinished : table.getBackground());
    }
    return this;
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (data != null) {
      UiUtil2.drawScaledImage(this, g, data != null ? data.getImage() : null);
    }
  }

}
