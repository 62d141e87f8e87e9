/*
 * Receives a keyword value (answering with a boolean) and the key pressed and released events of
 * the search.
 */
package de.obnoro.photography.modules.images.keyword;

import java.awt.event.KeyEvent;

public interface KeywordSearchListener
{
    public boolean setKeyword(Object value);
    public void keyPressed(KeyEvent e);
    public void keyReleased(KeyEvent e);
}
