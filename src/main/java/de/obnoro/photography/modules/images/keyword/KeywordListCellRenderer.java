/*
 * Renders Keyword entries in a Swing list. The label is the keyword name, then an asterisk when
 * several images are counted and the keyword is neither marked as applying to all nor present in
 * every image, then extra text from the configuration panel. Unselected rows are tinted by keyword
 * type, or by position for a single image.
 */
package de.obnoro.photography.modules.images.keyword;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public final class KeywordListCellRenderer extends DefaultListCellRenderer {
    
    private final Color colorUnknown = new Color(250, 160, 160);
    private final Color colorAmbiguous = new Color(250, 230, 230);
    private final Color color25 = new Color(250, 255, 250);
    private final Color color50 = new Color(250, 250, 255);
    
    private int nImageCount;
    private final KeywordConfigurationPanel keywordConfigurationPanel;
    
    public KeywordListCellRenderer(final KeywordConfigurationPanel keywordConfigurationPanel) {
        super();
        this.keywordConfigurationPanel = keywordConfigurationPanel;
    }
            
    /**
     * Until this is called the count stays 0, which turns off both the asterisk and the position
     * tint.
     */
    public void setImageCount(final int imageCount) {
        this.nImageCount = imageCount;
    }
    
    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Any element that is not a Keyword fails here with a ClassCastException.
        final Keyword keyword = (Keyword) value;
        final StringBuilder sb = new StringBuilder();
        sb.append(keyword.getName());
        if(nImageCount > 1) {
            if (keyword.getState() != Keyword.STATE_ALL
                    && nImageCount != keyword.getImageCount()) {
                sb.append(" *");
            }
        }
        sb.append(keywordConfigurationPanel.getAdditionalKeywordInfo(keyword));
        setText(sb.toString());
        setToolTipText(keyword.getToolTipText());
        if(!isSelected) {
            if(keyword.getType() == Keyword.TYPE_UNKNOWN) {
                setBackground(colorUnknown);
            } else if(keyword.getType() == Keyword.TYPE_AMBIGUOUS) {
                setBackground(colorAmbiguous);
            } else if(nImageCount == 1 && index < 25) {
                setBackground(color25);
            } else if(nImageCount == 1 && index < 50) {
                setBackground(color50);
            }
        }
        return this;
    }
    
}
