package de.zalririo.tools.ui.checklist;

import java.util.EventListener;

/**
 * Listener for changes of the ticked rows of a checklist.
 */

public interface ChecklistStateChangeListener extends EventListener
{
    /**
     * Gets informed when the user ticks or unticks a row.
     *
     * @param e event object.
     */

    void checklistStateChanged(ChecklistStateChangeEvent e);
}
