/*
 * Lets the user pick a date range in three linked ways: typed start and end dates, a month and
 * year per side, or one preset period or past year. Every edit goes through updateFields, which
 * derives a date in the shared calendar from the edited control, writes it into that side's other
 * controls and, when a date text changed, calls the listener, so callers read the range from
 * getStartDate and getEndDate. bHandleEvents is false while updateFields writes, so listeners
 * fired by those writes return at once. The constructor fills the combo boxes before it enables
 * events and selects the initial period.
 */
package de.obnoro.photography.modules.statistic;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.textfield.JDateTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is a reusable component to select data for specific periods. It fires a change event, when the selected data
 * has changed and the focus leaves or changes to another field. The change event has not a reference to the firing event
 * source, so the selected period has to be determined by the method <code>getStartDate()</code> and/or <code>getEndDate()</code>.
 */
@SuppressWarnings(value = {"unchecked"})
public class DataSelectPanel extends JPanel {
    private static final ResourceBundle rb = ResourceBundle.getBundle(DataSelectPanel.class.getName());
    // Start of the whole-period preset and the value an emptied start field is refilled with.
    private static final Date MIN_DATE = DateTime.getDate(2000, 1, 1);
    // Bit flags naming the control that drives updateFields: that control is read, and the date
    // field or month and year controls that are not the source are written.
    private static final byte FIELD_DATE = 1, FIELD_MONTH_YEAR = 2, FIELD_PERIOD = 4;
    // Scratch calendar shared by init and every updateFields call; the month-and-year and
    // year-item paths set only some fields and keep the rest from its previous use.
    private final GregorianCalendar cal = new GregorianCalendar();
    private final ChangeListener changeListener;
    // Re-entry guard: false until init has filled the combo boxes, and false while updateFields is
    // writing to the controls.
    private boolean bHandleEvents;
    // Start and end texts as recorded at the last notification; a differing text marks a change.
    // Both are null until the first notification.
    private String sStartDate, sEndDate;
    private boolean bDataChanged; // true, if the dates of one of the elements has been changed during one execution of updateFields().
    private JDateTextField jEndDateTextField;
    private JLabel jEndLabel;
    private JComboBox jEndMonthComboBox;
    private JSpinner jEndYearSpinner;
    private JComboBox jPeriodComboBox;
    private JDateTextField jStartDateTextField;
    private JLabel jStartLabel;
    private JComboBox jStartMonthComboBox;
    private JSpinner jStartYearSpinner;

    /**
     * Creates new form DataSelectPanel
     *
     * @param changeListener   The listener which is notified, when the selected dates have changed.
     * @param bShowWholePeriod <code>true</code>: the whole period is preselected; <code>false</code>: the current year
     *                         is preselected.
     */
    public DataSelectPanel(ChangeListener changeListener, boolean bShowWholePeriod) {
        this.changeListener = changeListener;
        initComponents();
        init(bShowWholePeriod);
    }

    private void init(boolean bShowWholePeriod) {
        // Month items 0 to 11 line up with Calendar.MONTH, which updateFields relies on when it
        // reads and sets the selected index.
        jStartDateTextField.setType((byte) 1);
        jEndDateTextField.setType((byte) 1);

        for (int i = 1; i <= 12; i++) {
            jStartMonthComboBox.addItem(rb.getString("month" + i));
            jEndMonthComboBox.addItem(rb.getString("month" + i));
        }

        // Period items: index 0 is empty and means no preset, 1 to 9 are the presets handled in
        // updateFields, and 10 to 14 are Integer items for the current year minus 1 down to minus
        // 5.
        jPeriodComboBox.addItem("");
        for (int i = 1; i <= 9; i++) {
            jPeriodComboBox.addItem(rb.getString("period" + i));
        }
        cal.setTimeInMillis(System.currentTimeMillis());
        int nYear = cal.get(Calendar.YEAR) - 1;
        for (int i = 0; i < 5; i++) {
            jPeriodComboBox.addItem(nYear--);
        }

        // Items added above can fire the combo listeners, but updateFields ignores them until this
        // flag is set, so the selection below makes the first real update and notifies the
        // listener from inside the constructor.
        bHandleEvents = true;
        // Index 9 is the whole period from MIN_DATE to today, index 4 the current year up to
        // today.
        jPeriodComboBox.setSelectedIndex(bShowWholePeriod ? 9 : 4);
    }

    /**
     * Gets the date, which represents the start date.
     * @return The start date.
     */
    public Date getStartDate() {
        return jStartDateTextField.getDate();
    }

    /**
     * Gets the date, which represents the end date.
     * @return The end date.
     */
    public Date getEndDate() {
        return jEndDateTextField.getDate();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Start controls sit in row 0 and end controls in row 1: label in column 0, date field
        // across columns 1 and 2, month in 3, year in 4, and the period combo in column 5 of row
        // 0.
        jStartLabel = new JLabel();
        jStartDateTextField = new JDateTextField();
        jEndLabel = new JLabel();
        jEndDateTextField = new JDateTextField();
        jPeriodComboBox = new JComboBox<>();
        jStartMonthComboBox = new JComboBox<>();
        jStartYearSpinner = new JSpinner();
        jEndMonthComboBox = new JComboBox<>();
        jEndYearSpinner = new JSpinner();

        setLayout(new GridBagLayout());

        jStartLabel.setText(rb.getString("startDate.label"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jStartLabel, gridBagConstraints);

        jStartDateTextField.setToolTipText(rb.getString("startDate.toolTipText"));
        // Typed dates are taken over only when the field loses focus, not on each keystroke.
        jStartDateTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jStartDateTextFieldFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jStartDateTextField, gridBagConstraints);

        jEndLabel.setText(rb.getString("endDate.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        add(jEndLabel, gridBagConstraints);

        jEndDateTextField.setToolTipText(rb.getString("endDate.toolTipText"));
        jEndDateTextField.setName(""); // NOI18N
        jEndDateTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jEndDateTextFieldFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        add(jEndDateTextField, gridBagConstraints);

        // Fifteen rows show all period items without scrolling.
        jPeriodComboBox.setMaximumRowCount(15);
        jPeriodComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jPeriodComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jPeriodComboBox, gridBagConstraints);

        jStartMonthComboBox.setMaximumRowCount(12);
        jStartMonthComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jStartMonthComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jStartMonthComboBox, gridBagConstraints);

        // Years 2000 to 2100 in steps of 1; the "0000" pattern shows four digits without a
        // grouping separator.
        jStartYearSpinner.setModel(new SpinnerNumberModel(2000, 2000, 2100, 1));
        jStartYearSpinner.setEditor(new JSpinner.NumberEditor(jStartYearSpinner, "0000"));
        jStartYearSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jStartYearSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jStartYearSpinner, gridBagConstraints);

        jEndMonthComboBox.setMaximumRowCount(12);
        jEndMonthComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jEndMonthComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        add(jEndMonthComboBox, gridBagConstraints);

        jEndYearSpinner.setModel(new SpinnerNumberModel(2000, 2000, 2100, 1));
        jEndYearSpinner.setEditor(new JSpinner.NumberEditor(jEndYearSpinner, "0000"));
        jEndYearSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jEndYearSpinnerStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        add(jEndYearSpinner, gridBagConstraints);
    }

    /**
     * Synchronizes the date field and the month and year fields of the start or end date with the given source field.
     *
     * @param bStart       true, if the start date fields should be changed; otherwise the end date fields.
     * @param nSourceField The date or field, on which the settings of the other fields are based.
     * @param bFireEvent   true, when a change event should be fired; otherwise false.
     */
    private void updateFields(boolean bStart, byte nSourceField, boolean bFireEvent) {
        // Calls made while bHandleEvents is false do nothing, which absorbs the combo, spinner and
        // period events caused by the writes below.
        if (bHandleEvents) {
            bHandleEvents = false;
            // The old text is the one recorded at the last notification, not the one before this
            // call.
            String sOldDate = bStart ? sStartDate : sEndDate;
            JDateTextField jDateTextField = bStart ? jStartDateTextField : jEndDateTextField;
            JComboBox jMonthComboBox = bStart ? jStartMonthComboBox : jEndMonthComboBox;
            JSpinner jYearSpinner = bStart ? jStartYearSpinner : jEndYearSpinner;

            if ((nSourceField & FIELD_DATE) != 0) {
                // An emptied field is refilled first: the start with MIN_DATE, the end with today.
                if (jDateTextField.getDate() == null) {
                    jDateTextField.setDate(bStart ? MIN_DATE : new Date());
                }
                cal.setTime(jDateTextField.getDate());
            } else if ((nSourceField & FIELD_MONTH_YEAR) != 0) {
                // Day 1 is set first so a leftover day such as 31 cannot push a shorter month into
                // the next one; the end side then moves to that month's last day, so February of a
                // leap year gives 29.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, jMonthComboBox.getSelectedIndex());
                cal.set(Calendar.YEAR, ((Integer) jYearSpinner.getValue()).intValue());
                cal.set(Calendar.DAY_OF_MONTH, bStart ? 1 : cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else if ((nSourceField & FIELD_PERIOD) != 0) {
                // Cases 1 to 9 end on today; they differ only in how the start is derived from
                // today.
                switch (jPeriodComboBox.getSelectedIndex()) {
                    case 0:
                        break; // Do nothing, if the field is cleared.
                    case 1: // Current month
                        cal.setTimeInMillis(System.currentTimeMillis());
                        if (bStart) {
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                        }
                        break;
                    case 2: // Current quarter
                        cal.setTimeInMillis(System.currentTimeMillis());
                        if (bStart) {
                            // Integer division finds the quarter's first month: month index 7
                            // gives 7 / 3 * 3 = 6.
                            cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3);
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                        }
                        break;
                    case 3: // Current half year
                        cal.setTimeInMillis(System.currentTimeMillis());
                        if (bStart) {
                            // Integer division finds the half year's first month: index 7 gives 6,
                            // index 5 gives 0.
                            cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 6) * 6);
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                        }
                        break;
                    case 4: // Current year
                        cal.setTimeInMillis(System.currentTimeMillis());
                        if (bStart) {
                            cal.set(Calendar.MONTH, 0);
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                        }
                        break;
                    case 5: // Last month
                        cal.setTimeInMillis(System.currentTimeMillis());
                        if (bStart) {
                            // The "last" presets are rolling windows ending today: the start goes
                            // back the given months and forward one day, so a today on the 15th
                            // starts on the 16th of the previous month.
                            cal.add(Calendar.MONTH, -1);
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        break;
                    case 6: // Last quarter
                        cal.setTimeInMillis(System.currentTimeMillis());
                        if (bStart) {
                            cal.add(Calendar.MONTH, -3);
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        break;
                    case 7: // Last half year
                        cal.setTimeInMillis(System.currentTimeMillis());
                        if (bStart) {
                            cal.add(Calendar.MONTH, -6);
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        break;
                    case 8: // Last year
                        cal.setTimeInMillis(System.currentTimeMillis());
                        if (bStart) {
                            cal.add(Calendar.MONTH, -12);
                            cal.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        break;
                    case 9: // All
                        if (bStart) {
                            cal.setTime(MIN_DATE);
                        } else {
                            cal.setTimeInMillis(System.currentTimeMillis());
                        }
                        break;
                    default: // Years
                    {
                        // Year items are Integers; the start becomes January 1 and the end
                        // December 31 of that year.
                        Object o = jPeriodComboBox.getSelectedItem();
                        if (o != null && o instanceof Integer) {
                            cal.set(Calendar.YEAR, ((Integer) o).intValue());
                            cal.set(Calendar.MONTH, bStart ? 0 : 11);
                            cal.set(Calendar.DAY_OF_MONTH, bStart ? 1 : 31);
                        }
                        break;
                    }
                }
            }

            // The source control keeps its own value and only the other controls of this side are
            // rewritten from cal; the period source rewrites both.
            if ((nSourceField & FIELD_DATE) == 0) {
                jDateTextField.setDate(cal.getTime());
            }
            if ((nSourceField & FIELD_MONTH_YEAR) == 0) {
                jMonthComboBox.setSelectedIndex(cal.get(Calendar.MONTH));
                jYearSpinner.setValue((int) cal.get(Calendar.YEAR));
            }

            // A changed date text marks the range as changed, and after a manual edit the period
            // combo is cleared to its empty item since the range no longer matches a preset; that
            // selection change is absorbed because bHandleEvents is false.
            if (!Util.isEqual(sOldDate, jDateTextField.getText())) {
                bDataChanged = true;
                if ((nSourceField & FIELD_PERIOD) == 0) {
                    jPeriodComboBox.setSelectedIndex(0);
                }
            }
            // bDataChanged can carry over from an earlier non-firing call: for a period choice the
            // start update only sets it, and the end update fires once for both.
            if (bFireEvent && bDataChanged) {
                bDataChanged = false; // set it to false before the change event is fired to avoid a loop!
                changeListener.stateChanged(null);
                // Recorded only after a notification, so changes made by non-firing calls still
                // count as changes in the next firing call.
                sStartDate = jStartDateTextField.getText();
                sEndDate = jEndDateTextField.getText();
            }
            bHandleEvents = true;
        }
    }

    private void jStartMonthComboBoxActionPerformed(ActionEvent evt) {
        // Month and year edits rebuild the date from both controls of that side.
        updateFields(true, FIELD_MONTH_YEAR, true);
    }

    private void jEndMonthComboBoxActionPerformed(ActionEvent evt) {
        updateFields(false, FIELD_MONTH_YEAR, true);
    }

    private void jStartYearSpinnerStateChanged(ChangeEvent evt) {
        updateFields(true, FIELD_MONTH_YEAR, true);
    }

    private void jEndYearSpinnerStateChanged(ChangeEvent evt) {
        updateFields(false, FIELD_MONTH_YEAR, true);
    }

    private void jStartDateTextFieldFocusLost(FocusEvent evt) {
        updateFields(true, FIELD_DATE, true);
    }

    private void jEndDateTextFieldFocusLost(FocusEvent evt) {
        updateFields(false, FIELD_DATE, true);
    }

    private void jPeriodComboBoxActionPerformed(ActionEvent evt) {
        // Index 0 is the empty item and is ignored; the start is updated without notifying so that
        // the end update sends a single notification for the whole range.
        if (jPeriodComboBox.getSelectedIndex() > 0) {
            updateFields(true, FIELD_PERIOD, false);
            updateFields(false, FIELD_PERIOD, true);
        }
    }
}
