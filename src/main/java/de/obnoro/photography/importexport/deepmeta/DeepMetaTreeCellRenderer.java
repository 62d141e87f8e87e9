package de.obnoro.photography.importexport.deepmeta;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer für den Schlagwortbaum eines Deep Meta Bildes (siehe DeepMetaTreeModel):
 * die Tags (1. Ebene) fett, die Terms (2. Ebene) normal, ohne Ordner- und Blatt-Icons.
 */
public class DeepMetaTreeCellRenderer extends DefaultTreeCellRenderer {

  private Font treeFont;
  private Font boldFont;

  public DeepMetaTreeCellRenderer() {
    super();
    setLeafIcon(null);
    setOpenIcon(null);
    setClosedIcon(null);
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

    Font font = tree.getFont();
    if (font != treeFont) {
      treeFont = font;
      boldFont = font.deriveFont(Font.BOLD);
    }
    // level 1 = tag, level 2 = term (the root is hidden)
    setFont(((DefaultMutableTreeNode) value).getLevel() == 1 ? boldFont : treeFont);

    return this;
  }

}
