/*
 * A formatted text field for dates and times that can also be filled from a popup calendar.
 * setType picks a date, date-time or time pattern, sizes the field for it and installs a matching
 * date formatter. A right click or the configured key stroke opens a calendar window below the
 * field. That window is created on first use and kept in the shared calendarWindow field. Calendar
 * changes write back into the field's value, and edits to the text are pushed to the calendar
 * while it exists.
 */
package de.zalririo.tools.ui.textfield;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.calendar.CalendarChangeEvent;
import de.zalririo.tools.ui.calendar.CalendarChangeListener;
import de.zalririo.tools.ui.calendar.CalendarWindow;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Erweiterter JFormatedTextField für Datumsangezeigen mit Auswahl im
 * Kalender-Fenster.
 */
public class JDateTextField extends JFormattedTextField {
	/** typ: datum = tt.mm.jjjj */
	public final static byte TYPE_DATE = 1;
	/** typ: datum + zeit = tt.mm.jjjj SS:MM */
	public final static byte TYPE_DATE_TIME = 2;
	/** typ: zeit = SS:MM (militärische zeit) */
	public final static byte TYPE_TIME = 3;

	public CalendarWindow calendarWindow;

	/**
	 * Leerer Konstruktor.
	 */
	public JDateTextField() {
		super();
		// On focus loss, valid text is committed as the value; text that does not parse is kept,
		// but the value does not change.
		setFocusLostBehavior(JFormattedTextField.COMMIT);

		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				fieldKeyPressed(e);
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					showCalendar();
				}
			}
		});

		// Inserts and removals both resync the calendar; changedUpdate reports only attribute
		// changes, which leave the text as it was.
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				fieldDocumentUpdated(e);
			}

			public void removeUpdate(DocumentEvent e) {
				fieldDocumentUpdated(e);
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});

	}

	public JDateTextField(byte nType) {
		this();
		setFocusLostBehavior(JFormattedTextField.COMMIT);
		setType(nType);
	}

	/**
	 * Setzt den typ des datumsfelds
	 * @param nType der typ
	 * @see #TYPE_DATE
	 * @see #TYPE_DATE_TIME
	 * @see #TYPE_TIME
	 */
	public void setType(byte nType) {
		String sFormat = null;

		// An unknown byte throws IllegalArgumentException before the size or formatter is touched.
		switch (nType) {
		case TYPE_DATE:
			sFormat = DateTime.getFormatDDMMYYYY();
			break;
		case TYPE_DATE_TIME:
			sFormat = DateTime.getFormatDDMMYYYYHHMM();
			break;
		case TYPE_TIME:
			sFormat = DateTime.getFormatHHMM();
			break;
		default:
			throw new IllegalArgumentException();
		}

		// The width is derived from the pattern string itself, which is as long as a formatted
		// value.
		UiUtil2.setComponentSizeForText(this, sFormat);
		setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat(sFormat))));
	}

	/**
	 * Setzt ein datum.
	 * @param dtDate das datum
	 */
	public void setDate(Date dtDate) {
		setValue(dtDate);

		// The calendar is only updated if it has already been opened once.
		if (calendarWindow != null) {
			calendarWindow.setDate(dtDate);
		}
	}

	/**
	 * Ermittelt das eingetragene datum.<br>
	 * Ist der wert nicht parsebar oder leer, wird der wert auf null gesetzt und null geliefert.
	 * @return das datum
	 */
	public Date getDate() {
		try {
			// Parsing the current text first means typed but uncommitted input is returned;
			// unparseable text clears the value to null.
			commitEdit();
		} catch (ParseException ex) {
			setValue(null);
		}

		// Blank text always yields null, even if a previous value was still set.
		if (getText().trim().length() == 0) {
			setValue(null);
		}

		return (Date) getValue();
	}

	protected void showCalendar() {
		Point p = getLocationOnScreen();
		int nHeight = getHeight();

		// The listeners are attached only when the window is created, so reopening it does not
		// register them twice.
		if (calendarWindow == null) {
			// This requires the field's top-level ancestor to be a Window.
			calendarWindow = new CalendarWindow((Window) getTopLevelAncestor());
			calendarWindow.setDate(getDate());

			calendarWindow.getCalendar().addCalendarChangeListener(new CalendarChangeListener() {
				public void calendarChanged(CalendarChangeEvent e) {
					// Only change events of type 1 copy the calendar date into the field.
					if (e.getType() == 1) {
						setValue(calendarWindow.getDate());
					}
				}
			});

			calendarWindow.getCalendar().addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					calendarWindow.setVisible(false);
				}
			});
		}

		calendarWindow.setDate(getDate());
		// This places the window directly under the field; for example, a field at screen y 100
		// with height 20 puts it at y 120.
		calendarWindow.setLocation(p.x, p.y + nHeight);
		calendarWindow.setVisible(true);
	}

	// Key Pressed
	protected void fieldKeyPressed(KeyEvent e) {
		// A matching key always calls showCalendar, even when the window is already visible.
		if (KeyStrokes.eventMatchesKeyStroke(e, "CALENDAR_OPEN_CLOSE")) {
			showCalendar();
		}
	}

	// Feld geändert
	protected void fieldDocumentUpdated(DocumentEvent e) {
		if (calendarWindow != null) {
			Date dtDate = null;

			// Committing on every edit updates the field's value while typing. A partial or
			// invalid entry sends null to the calendar.
			try {
				commitEdit();
				dtDate = (Date) getValue();
			} catch (ParseException ex) {
			}

			calendarWindow.setDate(dtDate);
		}
	}
}
