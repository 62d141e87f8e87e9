package de.obnoro.photography.modules.images.keyword;

import de.obnoro.photography.modules.images.ReleaseCellRenderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer für den Schlagwortbaum.
 * <p>
 * Zuweisbare Schlagworte (Nr. &gt; 0, "include") zeigen statt des Ordner-Icons ein
 * Checkbox-Icon mit drei Zuständen (keinem / einigen / allen ausgewählten Bildern
 * zugewiesen); ein Klick auf die ersten 16 Pixel des Nodes ändert den Zustand.
 * Nicht zuweisbare Gruppen-Schlagworte, die Wurzel und der Node für unsortierte
 * Schlagworte werden fett, Synonyme kursiv dargestellt.
 */
public final class KeywordTreeCellRenderer extends DefaultTreeCellRenderer {

    private final KeywordConfigurationPanel keywordConfigurationPanel;

    private boolean bCheckboxEnabled = true;

    /** Ausgegraute Status-Icons (None, Some, All), werden bei Bedarf erzeugt */
    private final Icon[] disabledIcons = new Icon[3];

    private Font treeFont;
    private Font boldFont;
    private Font italicFont;

    public KeywordTreeCellRenderer(KeywordConfigurationPanel keywordConfigurationPanel) {
        super();
        this.keywordConfigurationPanel = keywordConfigurationPanel;
    }

    /**
     * Die Checkboxen sind nur im Bearbeitungsmodus aktiv.
     *
     * @param bCheckboxEnabled aktiv
     */
    public void setCheckboxEnabled(boolean bCheckboxEnabled) {
        this.bCheckboxEnabled = bCheckboxEnabled;
    }

    public boolean isCheckboxEnabled() {
        return bCheckboxEnabled;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        Keyword keyword = (Keyword) ((DefaultMutableTreeNode) value).getUserObject();

        if (keyword.getNr() > 0) {
            setText(keyword.getName() + keywordConfigurationPanel.getAdditionalKeywordInfo(keyword));
            setToolTipText(keyword.getToolTipText());
        } else {
            setToolTipText(null);
        }

        if (keyword.getNr() > 0 && keyword.isInclude()) {
            ReleaseCellRenderer.setStateIcon(this, keyword.getState());
            if (!bCheckboxEnabled) {
                setIcon(getDisabledIcon(keyword.getState()));
            }
        }

        Font font = tree.getFont();
        if (font != treeFont) {
            treeFont = font;
            boldFont = font.deriveFont(Font.BOLD);
            italicFont = font.deriveFont(Font.ITALIC);
        }
        if (keyword.getNr() <= 0 || !keyword.isInclude()) {
            setFont(boldFont);
        } else if (keyword.isSynonym()) {
            setFont(italicFont);
        } else {
            setFont(treeFont);
        }

        return this;
    }

    private Icon getDisabledIcon(byte nState) {
        if (disabledIcons[nState] == null) {
            disabledIcons[nState] = UIManager.getLookAndFeel().getDisabledIcon(this, getIcon());
        }
        return disabledIcons[nState];
    }
}
