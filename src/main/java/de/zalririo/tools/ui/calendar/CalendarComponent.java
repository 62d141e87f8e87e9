package de.zalririo.tools.ui.calendar;

import de.zalririo.tools.DateTime;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Provides a swing  calendar component
 *
 */
@SuppressWarnings("serial")
public class CalendarComponent extends JComponent
{
	/** language sensitive strings */
	private static final ResourceBundle rb = ResourceBundle.getBundle(CalendarComponent.class.getName());
	
	/** width of calendar field in pixels */
	private static final int FIELD_WIDTH = 31;
	
	/** height of calendar field in pixels */
	private static final int FIELD_HEIGHT = 25;

	/** font height offset x */
	private static final int TEXT_OFFSET_X = 8;
	
	/** font height offset y*/
	private static final int TEXT_OFFSET_Y = 7;

	/** short names of the week days from resources */
	private static final String[] DAYS = new String[]{rb.getString("weekday.short.1"),
		rb.getString("weekday.short.2"), rb.getString("weekday.short.3"),
		rb.getString("weekday.short.4"), rb.getString("weekday.short.5"),
		rb.getString("weekday.short.6"), rb.getString("weekday.short.7")};

	/** calendar used for painting */
	private GregorianCalendar cal = new GregorianCalendar();

	/** visible month */
	private GregorianCalendar calVisible = new GregorianCalendar();

	/** selected day */
	private GregorianCalendar calSelected;

	/** current day */
	private GregorianCalendar calToday = new GregorianCalendar();

	/** offset first week day (0..6) */
	private int nFirstday;

	/** change listeners */
	protected List<CalendarChangeListener> changeListenerList;  

	/** event object */
	protected CalendarChangeEvent changeEvent;

	/**
	 * constructor
	 */
	public CalendarComponent()
	{
		super();
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				calendarMousePressed(e);
			}
		});

		addMouseWheelListener(new MouseWheelListener()
		{
			@Override
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				calendarMouseWheelMoved(e);
			}
		});
	}

	/**
	 * Updates the current day to the current date
	 */
	public void open()
	{
		calToday.setTimeInMillis(DateTime.getCurrentTimeMillis());
	}

	/**
	 * Shows previous month on calendar
	 */
	public void decrementMonth()
	{
		calVisible.add(Calendar.MONTH, -1);
		repaint();

		fireCalendarChanged(CalendarChangeEvent.MONTH_CHANGED);
	}

	/**
	 * Shows next month on calendar
	 */
	public void incrementMonth()
	{
		calVisible.add(Calendar.MONTH, 1);
		repaint();

		fireCalendarChanged(CalendarChangeEvent.MONTH_CHANGED);
	}

	/**
	 * Shows previous year on calendar
	 */
	public void decrementYear()
	{
		calVisible.add(Calendar.YEAR, -1);
		repaint();

		fireCalendarChanged(CalendarChangeEvent.MONTH_CHANGED);
	}

	/**
	 * Shows next year on calendar
	 */
	public void incrementYear()
	{
		calVisible.add(Calendar.YEAR, 1);
		repaint();

		fireCalendarChanged(CalendarChangeEvent.MONTH_CHANGED);
	}

	/**
	 * Moves the visible month by given amount of years
	 * @param nYears  years to move
	 */
	public void changeYear(int nYears)
	{
		calVisible.add(Calendar.YEAR, nYears);
		repaint();

		fireCalendarChanged(CalendarChangeEvent.MONTH_CHANGED);
	}

	/**
	 * Shows the current month
	 */
	public void showCurrentMonth()
	{
		calVisible.setTimeInMillis(calToday.getTimeInMillis());
		repaint();

		fireCalendarChanged(CalendarChangeEvent.MONTH_CHANGED);
	}

	/**
	 * Moves currently selected day by given number of days.
	 * If no day is current selected the day of the visible month will be selected
	 * 
	 * @param nDays  days to change by
	 */
	public void moveSelectedDay(int nDays)
	{
		if (calSelected == null) // no day selected
		{
			// select day
			calSelected = DateTime.getGregorianCalendar();
			calSelected.setTimeInMillis(calVisible.getTimeInMillis());

			// default day
			if (calVisible.get(Calendar.MONTH) == calToday.get(Calendar.MONTH) && calVisible.get(Calendar.YEAR) == calToday.get(Calendar.YEAR))
				calSelected.set(Calendar.DAY_OF_MONTH, calToday.get(Calendar.DAY_OF_MONTH));
			else
				calSelected.set(Calendar.DAY_OF_MONTH, 15);
		}

		// if another month is visible, move selection into the visible month
		if (calSelected.get(Calendar.MONTH) != calVisible.get(Calendar.MONTH) || calSelected.get(Calendar.YEAR) != calVisible.get(Calendar.YEAR))
		{
			calSelected.set(Calendar.MONTH, calVisible.get(Calendar.MONTH));
			calSelected.set(Calendar.YEAR, calVisible.get(Calendar.YEAR));
			calSelected.set(Calendar.DAY_OF_MONTH, 15);

			fireCalendarChanged(CalendarChangeEvent.MONTH_CHANGED);
		}

		// select day
		calSelected.add(Calendar.DAY_OF_MONTH, nDays);

		// if another month is visible, show month of selected day
		if (calSelected.get(Calendar.MONTH) != calVisible.get(Calendar.MONTH) || calSelected.get(Calendar.YEAR) != calVisible.get(Calendar.YEAR))
		{
			// avoid rolling over into the following month on shorter months
			calVisible.set(Calendar.DAY_OF_MONTH, 1);
			calVisible.set(Calendar.MONTH, calSelected.get(Calendar.MONTH));
			calVisible.set(Calendar.YEAR, calSelected.get(Calendar.YEAR));
			fireCalendarChanged(CalendarChangeEvent.MONTH_CHANGED);
		}
		repaint();

		fireCalendarChanged(CalendarChangeEvent.DATE_CHANGED);
	}

	/**
	 * Selects the given date.
	 * @param dtDate  date to select, should be null to clear previous selection
	 */
	public void setDate(Date dtDate)
	{
		if (dtDate != null)
		{
			if (calSelected == null)
				calSelected = DateTime.getGregorianCalendar();
			calSelected.setTime(dtDate);
			calVisible.setTime(dtDate);
		}
		else
			calSelected = null;

		repaint();
	}

	/**
	 * @return  the selected date or null
	 */
	public Date getDate()
	{
	    return (calSelected!= null) ? calSelected.getTime() : null;
	}

	/**
	 * @return the visible month of the calendar
	 */
	public Calendar getVisibleMonth()
	{
		return calVisible;
	}

	/**
	 * Adds an listener to be informed about change events of the calendar
	 * @param listener
	 */
	public void addCalendarChangeListener(CalendarChangeListener listener)
	{
		if (listener != null)
		{
			if (changeListenerList == null)
				changeListenerList = new Vector<CalendarChangeListener>();

			changeListenerList.add(listener);
		}
	}

	/**
	 * Removes an registered listener from calendar
	 * @param listener
	 */
	public void removeCalendarChangeListener(CalendarChangeListener listener)
	{
		if ((listener != null) && (changeListenerList != null))
			changeListenerList.remove(listener);
	}

	/**
	 * Informs listeners about changes on calendar
	 * @param nType type of the event
	 */
	protected void fireCalendarChanged(byte nType)
	{
		if (changeListenerList != null)
		{
			// create event object
			if (changeEvent == null)
			{
				changeEvent = new CalendarChangeEvent(this);
			}

			changeEvent.setType(nType);

			// inform listeners
			for (CalendarChangeListener listener: changeListenerList)
				listener.calendarChanged(changeEvent);
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.BLACK);
		g.setFont(g.getFont().deriveFont(13F));

		// draw colum headers
		int y = FIELD_HEIGHT - TEXT_OFFSET_Y;
		for (int i = 0; i < 7; i++)
		{
			int x = i * FIELD_WIDTH + (FIELD_WIDTH - g.getFontMetrics().stringWidth(DAYS[i])) / 2;
			g.drawString(DAYS[i], x, y);
		}

		// offset first weekday (0..6)
		cal.setTimeInMillis(calVisible.getTimeInMillis());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		nFirstday = cal.get(Calendar.DAY_OF_WEEK) - 2;
		if (nFirstday < 0)
			nFirstday += 7;

		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH);
		int x = nFirstday * FIELD_WIDTH;
		y = FIELD_HEIGHT;
		int nWeekday = nFirstday;
		int nRows = 2;
		int nDays = cal.getActualMaximum(Calendar.DATE);
		for (int i = 1; i <= nDays; i++)
		{
			// indicate current day
			if (calToday.get(Calendar.YEAR) == nYear && calToday.get(Calendar.MONTH) == nMonth && calToday.get(Calendar.DAY_OF_MONTH) == i)
			{
				g.setColor(getBackground().darker());
				g.fillRect(x, y, FIELD_WIDTH, FIELD_HEIGHT);
			}

			if (calSelected != null)
			if (calSelected.get(Calendar.YEAR) == nYear && calSelected.get(Calendar.MONTH) == nMonth && calSelected.get(Calendar.DAY_OF_MONTH) == i)
			{
				g.setColor(getBackground().brighter());
				g.fillRect(x, y, FIELD_WIDTH, FIELD_HEIGHT);
			}

			// draw day number (red on weekends)
			g.setColor((nWeekday < 5) ? Color.BLACK : Color.RED);
			g.drawString(String.valueOf(i), (i < 10) ? x + TEXT_OFFSET_X + TEXT_OFFSET_Y : x + TEXT_OFFSET_X, y + FIELD_HEIGHT - TEXT_OFFSET_Y);
			x += FIELD_WIDTH;
			if (++nWeekday == 7)
			{
				nWeekday = 0;
				x = 0;
				y += FIELD_HEIGHT;
				if (i < nDays)
					nRows++;
			}
		}

		// draw grid
		g.setColor(new Color(192, 192, 192));
		for (int i = 0; i <= nRows; i++)
			g.drawLine(0, i * FIELD_HEIGHT, 31 * 7, i * FIELD_HEIGHT);
		for (int i = 0; i < 8; i++)
			g.drawLine(i * FIELD_WIDTH, 0, i * FIELD_WIDTH, nRows * FIELD_HEIGHT);
	}

	/**
	 * Called when mouse button pressed.
	 * Selects the day under mouse cursor.
	 * 
	 * @param event
	 */
	protected void calendarMousePressed(MouseEvent event)
	{
		// get column and row
		int nColumn = event.getX() / FIELD_WIDTH;
		int nRow = (event.getY() / FIELD_HEIGHT) - 1;
		int nDay = nRow * 7 + nColumn - nFirstday + 1;
		int nDays = calVisible.getActualMaximum(Calendar.DATE);
		if (nDay >= 1 && nDay <= nDays)
		{
			if (calSelected == null)
			{
				calSelected = DateTime.getGregorianCalendar();
			}
			calSelected.setTimeInMillis(calVisible.getTimeInMillis());
			calSelected.set(Calendar.DAY_OF_MONTH, nDay);

			repaint();
			fireCalendarChanged(CalendarChangeEvent.DATE_CHANGED);
		}
	}

	/**
	 * Called when the mouse wheel has been moved.
	 * Changed the visible month.
	 * 
	 * @param e
	 */
	protected void calendarMouseWheelMoved(MouseWheelEvent e)
	{
		if ((e.getModifiers() & InputEvent.CTRL_MASK) > 0)  // control
		{
			if (e.getWheelRotation() > 0)
				changeYear(10);
			else if (e.getWheelRotation() < 0)
				changeYear(-10);
		}
		else if ((e.getModifiers() & InputEvent.SHIFT_MASK) > 0)  // shift
		{
			if (e.getWheelRotation() > 0)
				incrementYear();
			else if (e.getWheelRotation() < 0)
				decrementYear();
		}
		else if (e.getWheelRotation() > 0)
			incrementMonth();
		else if (e.getWheelRotation() < 0)
			decrementMonth();

	}
}
