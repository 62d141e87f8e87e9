package de.zalririo.tools.ui.panel;

import java.util.EventListener;

/**
 * Listener for panel state changes.
 */

public interface PanelStateChangeListener extends EventListener
{
    /**
     * Gets informed when the panel changes (is made dirty).
     *
     * @param e event object.
     */

    void panelStateChanged(PanelStateChangeEvent e);
}
