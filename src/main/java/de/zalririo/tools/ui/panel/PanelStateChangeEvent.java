package de.zalririo.tools.ui.panel;

import java.util.EventObject;

/**
 * Event sent when the state of a panel changes.
 */

public class PanelStateChangeEvent extends EventObject
{
    /**
     * Creates a panel state change event.
     *
     * @param source event source.
     */

    public PanelStateChangeEvent(Object source)
    {
        super(source);
    }
}
