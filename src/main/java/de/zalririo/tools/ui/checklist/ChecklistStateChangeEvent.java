package de.zalririo.tools.ui.checklist;

import java.util.EventObject;

/**
 * Event sent when the user ticks or unticks a row of a checklist.
 */

public class ChecklistStateChangeEvent extends EventObject
{
    /**
     * Creates a checklist state change event.
     *
     * @param source event source (the {@link ChecklistTableModel}).
     */

    public ChecklistStateChangeEvent(Object source)
    {
        super(source);
    }
}
