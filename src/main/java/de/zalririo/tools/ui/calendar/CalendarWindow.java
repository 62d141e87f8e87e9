/*
 * Shows a borderless pop-up window, owned by another window, that holds a CalendarComponent below
 * a title bar with the month and year between year and month navigation buttons. Buttons, key
 * presses and a double click on the label are all passed on to the calendar component. The label
 * is refreshed when the calendar reports a month change and when a date is set. The window hides
 * itself when focus leaves its buttons for a component outside it, or on a close keystroke;
 * showing it again calls the calendar's open method.
 */
package de.zalririo.tools.ui.calendar;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.KeyStrokes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Provides a calendar dialog which can be opened and closed and allows selecting a date.
 *
 */
@SuppressWarnings("serial")
public class CalendarWindow extends JWindow
{

	/** calendar component */
	protected CalendarComponent calendar;

	/**
	 * Shows the localized month name and the year; only updateTitle writes its text.
	 */
	private JLabel jLabel;
	private JButton jNextMonthButton;
	private JButton jNextYearButton;
	private JButton jPreviousMonthButton;
	private JButton jPreviousYearButton;
	private JPanel jTopPanel;

	/**
	 * Creates the calendar window
	 */
	public CalendarWindow(Window owner)
	{
		super(owner);

		// Must run first: it creates jTopPanel and the buttons that the following lines size and
		// attach listeners to, which would otherwise be null.
		initComponents();
		setSize(222, 205);

		// fixed size of the top panel
		Dimension dim = new Dimension(200, 24);
		// jTopPanel uses a null layout and so cannot compute its own size; these fixed sizes give
		// BorderLayout a 24-pixel-high strip for the 23-pixel buttons.
		jTopPanel.setMaximumSize(dim);
		jTopPanel.setMinimumSize(dim);
		jTopPanel.setPreferredSize(dim);

		// add a gray border around the title bar and calendar
		((JPanel) getContentPane()).setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));

		// Created after initComponents, so the button handlers only reach it once a user can
		// click; updateTitle at the end of the constructor depends on it existing.
		calendar = new CalendarComponent();
		calendar.addCalendarChangeListener(new CalendarChangeListener()
		{
			@Override
			public void calendarChanged(CalendarChangeEvent e)
			{
				// Only month changes affect the label; all other event types are ignored here.
				if (e.getType() == CalendarChangeEvent.MONTH_CHANGED)
					updateTitle();
			}
		});

		// add calendar to middle of window
		add(calendar, BorderLayout.CENTER);

		// register FocusListener to close window if no other component gains focus
		FocusListener focusListener = new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				componentFocusLost(e);
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				// no operation
			}
		};

		// Only the four buttons get this listener, so focus moving between them keeps the window
		// open.
		jNextMonthButton.addFocusListener(focusListener);
		jNextYearButton.addFocusListener(focusListener);
		jPreviousMonthButton.addFocusListener(focusListener);
		jPreviousYearButton.addFocusListener(focusListener);

		// register KeyListener
		KeyListener keyListener = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				componentKeyPressed(e);
			}
		};

		// Lets the navigation shortcuts work while any title-bar button has focus.
		jNextMonthButton.addKeyListener(keyListener);
		jNextYearButton.addKeyListener(keyListener);
		jPreviousMonthButton.addKeyListener(keyListener);
		jPreviousYearButton.addKeyListener(keyListener);

		// set title for initial month
		updateTitle();
	}

	/**
	 * Called when focus is loosing from component of calendar window
	 * @param e
	 */
	protected void componentFocusLost(FocusEvent e)
	{
		// check if any other component of the calendar gains focus
		Component c = e.getOppositeComponent();
		// Hides unless focus moves to a JComponent inside this same window; for example, moving
		// from ">" to "<<" keeps it open, while focus going to the owner window, or a null
		// opposite when focus leaves the application, closes it.
		if ((c == null) || !(c instanceof JComponent) || ((JComponent) c).getTopLevelAncestor() != this)
			setVisible(false);
	}

	/**
	 * Called when a key is pressed while a component of calendar window has focus
	 * @param e
	 */
	protected void componentKeyPressed(KeyEvent e)
	{
		// The first matching keystroke wins and unmatched keys do nothing; the four close
		// keystrokes only hide, days move by 1, weeks by 7 and decades change the year by 10.
		if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_OPEN_CLOSE") || KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_CLOSE1") ||
				KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_CLOSE2") || KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_CLOSE3"))
			setVisible(false);

		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_NEXT_DAY"))
			calendar.moveSelectedDay(1);
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_PREVIOUS_DAY"))
			calendar.moveSelectedDay(-1);
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_NEXT_WEEK"))
			calendar.moveSelectedDay(7);
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_PREVIOUS_WEEK"))
			calendar.moveSelectedDay(-7);
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_NEXT_MONTH"))
			calendar.incrementMonth();
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_PREVIOUS_MONTH"))
			calendar.decrementMonth();
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_NEXT_YEAR"))
			calendar.incrementYear();
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_PREVIOUS_YEAR"))
			calendar.decrementYear();
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_NEXT_DECADE"))
			calendar.changeYear(10);
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_PREVIOUS_DECADE"))
			calendar.changeYear(-10);
		else if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_CURRENT_MONTH"))
			calendar.showCurrentMonth();

	}

	/**
	 * @return The calendar component of this window
	 */
	public CalendarComponent getCalendar()
	{
		return calendar;
	}

	/**
	 * Selects a date in the calendar.
	 * @param dtDate  date to select, can be null to clear previous selection
	 */
	public void setDate(Date dtDate)
	{
		calendar.setDate(dtDate);
		// Refreshes the label directly instead of waiting for a MONTH_CHANGED event from the
		// calendar.
		updateTitle();
	}

	/**
	 * @return the selected date
	 */
	public Date getDate()
	{
		return calendar.getDate();
	}

	/**
	 * Changes the visibility of the calendar window and ensures that the calendar is opened
	 */
	@Override
	public void setVisible(boolean aFlag)
	{
		super.setVisible(aFlag);

		// The calendar is opened only when showing; hiding just calls the superclass.
		if (aFlag)
			calendar.open();
	}

	/**
	 * Updates the title with current month & year
	 */
	protected void updateTitle()
	{
		Calendar cal = calendar.getVisibleMonth();
		// Calendar.MONTH counts from zero, so adding 1 gives resource keys month1 to month12; for
		// March, MONTH is 2 and the key is "month3", followed by a space and the year.
		jLabel.setText(Util.getResource("month" + (cal.get(Calendar.MONTH) + 1)) + " " + cal.get(Calendar.YEAR));
	}

	private void initComponents() {
		jTopPanel = new JPanel();
		jPreviousYearButton = new JButton();
		jPreviousMonthButton = new JButton();
		jLabel = new JLabel();
		jNextMonthButton = new JButton();
		jNextYearButton = new JButton();

		// Absolute positions follow: "<<" at x 0, "<" at 25, the label from 55 to 165, ">" at 168
		// and ">>" at 193, ending at 218 inside the 222-pixel-wide window.
		jTopPanel.setLayout(null);

		jPreviousYearButton.setText("<<");
		jPreviousYearButton.setMargin(new Insets(2, 2, 2, 2));
		jPreviousYearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jPreviousYearButtonActionPerformed(evt);
			}
		});
		jTopPanel.add(jPreviousYearButton);
		jPreviousYearButton.setBounds(0, 0, 25, 23);

		jPreviousMonthButton.setText("<");
		jPreviousMonthButton.setMargin(new Insets(2, 2, 2, 2));
		jPreviousMonthButton.setMinimumSize(new Dimension(25, 23));
		jPreviousMonthButton.setPreferredSize(new Dimension(25, 23));
		jPreviousMonthButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jPreviousMonthButtonActionPerformed(evt);
			}
		});
		jTopPanel.add(jPreviousMonthButton);
		jPreviousMonthButton.setBounds(25, 0, 25, 23);

		// Style 1 is Font.BOLD.
		jLabel.setFont(new Font("Tahoma", 1, 12));
		jLabel.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				jLabelMouseClicked(evt);
			}
		});
		jTopPanel.add(jLabel);
		jLabel.setBounds(55, 2, 110, 20);

		jNextMonthButton.setText(">");
		jNextMonthButton.setMargin(new Insets(2, 2, 2, 2));
		jNextMonthButton.setMinimumSize(new Dimension(25, 23));
		jNextMonthButton.setPreferredSize(new Dimension(25, 23));
		jNextMonthButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jNextMonthButtonActionPerformed(evt);
			}
		});
		jTopPanel.add(jNextMonthButton);
		jNextMonthButton.setBounds(168, 0, 25, 23);

		jNextYearButton.setText(">>");
		jNextYearButton.setMargin(new Insets(2, 2, 2, 2));
		jNextYearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jNextYearButtonActionPerformed(evt);
			}
		});
		jTopPanel.add(jNextYearButton);
		jNextYearButton.setBounds(193, 0, 25, 23);

		// The title bar goes at the top of the content pane; the constructor later places the
		// calendar in the center.
		getContentPane().add(jTopPanel, BorderLayout.PAGE_START);
	}

	/**
	 * No title update happens here; the label changes only through the MONTH_CHANGED listener
	 * registered in the constructor.
	 */
	private void jNextMonthButtonActionPerformed(ActionEvent evt) {
		calendar.incrementMonth();
	}

	private void jPreviousMonthButtonActionPerformed(ActionEvent evt) {
		calendar.decrementMonth();
	}

	private void jPreviousYearButtonActionPerformed(ActionEvent evt) {
		calendar.decrementYear();
	}

	private void jNextYearButtonActionPerformed(ActionEvent evt) {
		calendar.incrementYear();
	}

	private void jLabelMouseClicked(MouseEvent evt) {
		// Single clicks are ignored; only a double click jumps back to the current month.
		if (evt.getClickCount() == 2)
			calendar.showCurrentMonth();
	}
}
