package de.zalririo.tools.ui.calendar;

import java.util.EventListener;

/**
 * Listener for calendar events
 *
 */
public interface CalendarChangeListener extends EventListener
{
	/**
	 * Called when calendar shows new month or selects a new day
	 * @param event
	 */
	public void calendarChanged(CalendarChangeEvent event);
}
