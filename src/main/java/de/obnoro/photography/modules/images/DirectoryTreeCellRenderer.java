package de.obnoro.photography.modules.images;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer für den Verzeichnisbaum: Name des Verzeichnisses, Tooltip mit dem vollständigen Pfad.
 * Verzeichnisse, die auf der Festplatte nicht mehr existieren, werden rot dargestellt
 * (bei der Auswahl bietet das DirectoryPanel an, den Pfad zu ändern).
 */
public class DirectoryTreeCellRenderer extends DefaultTreeCellRenderer {

    /** Textfarbe für nicht mehr vorhandene Verzeichnisse */
    private static final Color colorMissing = new Color(200, 0, 0);

    public DirectoryTreeCellRenderer() {
        super();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObject instanceof Directory) {
            Directory directory = (Directory) userObject;
            setToolTipText(directory.getPath());
            if (!selected && !new File(directory.getPath()).isDirectory()) {
                setForeground(colorMissing);
            }
        } else {
            setToolTipText(null);
        }

        return this;
    }
}
