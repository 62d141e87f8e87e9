/*
 * Shows per-agency statistics for a chosen date range in a table, loading them from the statistic
 * database module on a background thread. Date changes, entering the panel and the update button
 * all go through update, which starts a loader thread only when no earlier one is still alive. The
 * thread queries the database and hands the rows to the table model on the Swing event thread.
 * With auto-refresh off, the automatic triggers only mark the update button red until the user
 * presses it. Column layout and the auto-refresh choice are read from UI settings in init and
 * written back on shutdown, which the panel registers for.
 */
package de.obnoro.photography.modules.statistic;

import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.table.TableExtension;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.frames.DockablePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StatisticPanel extends DockablePanel implements ShutdownListener {
    private static final ResourceBundle rb = ResourceBundle.getBundle(StatisticPanel.class.getName());
    private static final String SETTINGS_KEY_FRAME = "STATISTIC_FRAME";
    private static final String SETTINGS_KEY_SELECT_AUTO_REFRESH = "STATISTIC_SELECT_AUTO_REFRESH";
    private static final String SETTINGS_KEY_TABLE_COLUMNS = "STATISTIC_FRAME_TABLE";
    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 485, 430);

    private StatisticDBModule dbModule;
    private StatisticTableModel model;
    private DataSelectPanel dataSelectPanel;
    private JTable jTable;
    private TableExtension tableExtension;
    private ImageIcon busyIcon;
    private UpdateThread updateThread;
    private JCheckBox jAutoRefreshCheckBox;
    private JLabel jBusyLabel;
    private JScrollPane jTableScrollPane;
    private JButton jUpdateButton;

    public StatisticPanel()
    {
        initComponents();
    }

    @Override
    public void init() throws Exception {
        super.init();

        // The cast assumes the module registered under this key is a StatisticDBModule;
        // UpdateThread reads it, so it must be set before any update runs.
        dbModule = (StatisticDBModule)Client.getInstance().getDatabaseModule("STATISTIC");

        // listen to shutdown
        Client.getInstance().addShutdownListener(this);

        // add the start and end date select panel
        dataSelectPanel = new DataSelectPanel(
                new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        dataChanged();
                    }}, true);
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Column 2, spanning rows 0 and 1, puts the date panel to the right of the button, busy
        // label and checkbox laid out in initComponents.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(dataSelectPanel, gridBagConstraints);

        final String value = Client.getInstance().getUISetting(SETTINGS_KEY_SELECT_AUTO_REFRESH);
        // A missing setting counts as selected, so auto-refresh starts on until the user turns it
        // off; shutdown stores "Y" or "N".
        jAutoRefreshCheckBox.setSelected(value == null || value.equals("Y"));

        tableExtension = new TableExtension();
        // The agency column passes no renderer; each of the other fourteen uses a
        // StatisticCellRenderer.
        tableExtension.addColumn(100, 150, rb.getString("agency.column"), null);
        tableExtension.addColumn( 60, 150, rb.getString("total.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("accepted.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("rejected.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("rate.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("open.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("upload.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("withoutID.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("downloads.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("profit.column"), new StatisticCellRenderer());
        // Profit and sales tax each get two columns; the second is labelled with the default
        // currency's shortcut appended to the same heading.
        tableExtension.addColumn( 60, 150, rb.getString("profit.column") + " " + Configuration.getDefaultCurrency().getShortcut(), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("salesTax.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("salesTax.column") + " " + Configuration.getDefaultCurrency().getShortcut(), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("rpd.column"), new StatisticCellRenderer());
        tableExtension.addColumn( 60, 150, rb.getString("rpi.column"), new StatisticCellRenderer());

        // Feeds back the parameter string that shutdown saved from tableExtension.getParameter(),
        // restoring the user's column setup.
        tableExtension.initColumnModel(Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));

        model = new StatisticTableModel();
        jTable = tableExtension.createTable(model, false);
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        FontUtil.setTableRowHeight(jTable);
        jTableScrollPane.setViewportView(jTable);

        // The animated icon comes from the classpath root and is shown in jBusyLabel while a load
        // runs.
        busyIcon = new ImageIcon(StatisticPanel.class.getClassLoader().getResource("circle.gif"));

        // immer laden, außer wenn AutoUpdate aktiv ist
        if (!jAutoRefreshCheckBox.isSelected())
            update(true);
    }

    @Override
    public String getSettingsKeyFrame() {
        return SETTINGS_KEY_FRAME;
    }

    @Override
    public Rectangle getDefaultBounds() {
        return DEFAULT_BOUNDS;
    }

    @Override
    public String getFrameTitle() {
        return rb.getString("frame.title");
    }

    @Override
    public String getTabTitle() {
        return rb.getString("tab.title");
    }

    @Override
    public void enter(byte cause) throws Exception {
        super.enter(cause);
        // Passes false, so with auto-refresh on this loads, and with it off it only marks the
        // button as pending.
        update(false);
    }

    /**
     * Callback from the date panel; exceptions are shown to the user rather than passed back to
     * the change-event source.
     */
    protected void dataChanged() {
        try {
            update(false);
        }
        catch (Exception ex)
        {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * Synchronized together with the isAlive check, so overlapping calls start at most one loader;
     * a call made while a load runs is dropped without marking anything pending.
     */
    private synchronized void update(boolean forceUpdate)
    {
        // nicht Daten ändern wenn gerade welche geladen werden!
        if (updateThread == null || !updateThread.isAlive())
        {
            // forceUpdate is true only for the button and the initial load in init, which bypass
            // the auto-refresh setting.
            if (jAutoRefreshCheckBox.isSelected() || forceUpdate)
            {
                // Busy icon and disabled button are reset by UpdateThread on the event thread when
                // the query finishes or fails.
                jBusyLabel.setIcon(busyIcon);
                jUpdateButton.setEnabled(false);
                // The dates are read here and fixed in the thread, so changing them mid-load does
                // not affect the running query.
                updateThread = new UpdateThread(dataSelectPanel.getStartDate(), dataSelectPanel.getEndDate());
                updateThread.start();
            }
            // mark that an update is pending
            else
                jUpdateButton.setBackground(Color.red);
        }
    }

    //-------------------------------
    // ShutdownListener implementation
    //-------------------------------

    @Override
    public void shutdown() throws Exception {
        // save panel state
        Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, tableExtension.getParameter());
        // Stored as "Y" or "N", matching the check in init where any value other than "Y" means
        // off.
        Client.getInstance().setUISetting(SETTINGS_KEY_SELECT_AUTO_REFRESH, jAutoRefreshCheckBox.isSelected() ? "Y" : "N");
    }

    //------------
    // Inner Class
    //------------
    private final class UpdateThread extends Thread {
        /**
         * Kept final so the query range cannot change after the thread is created.
         */
        private final Date startDate;
        private final Date endDate;

        public UpdateThread(Date startDate, Date endDate)
        {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        public void run() {
            try {
                // Runs off the event thread so a slow query does not block the UI; only the Swing
                // calls below are posted back.
                final List<Statistic> data = dbModule.getStatistic(startDate, endDate);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The posted block restores the busy icon, the enabled button and the
                        // default button colour, which clears a red pending mark.
                        model.setData(data);
                        jUpdateButton.setEnabled(true);
                        jBusyLabel.setIcon(null);
                        jUpdateButton.setBackground(UIManager.getDefaults().getColor("Button.background"));
                        // Cleared on the event thread; update also accepts a finished thread
                        // through isAlive, so a new load can start before this runs.
                        updateThread = null;
                    }});
            } catch (final SQLException ex) {
                // The exception is logged here and shown later on the event thread, where the
                // controls are re-enabled.
                Client.getInstance().getLog().logException(ex);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        jUpdateButton.setEnabled(true);
                        jBusyLabel.setIcon(null);
                        updateThread = null;
                        Client.getInstance().showException(ex);
                    }});
            }
        }
    }
    /**
     * Builds the fixed controls; the date panel and the table are added later in init.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jUpdateButton = new JButton();
        jAutoRefreshCheckBox = new JCheckBox();
        jBusyLabel = new JLabel();
        jTableScrollPane = new JScrollPane();

        setLayout(new GridBagLayout());

        jUpdateButton.setText(rb.getString("update.text"));
        jUpdateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jUpdateButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        // Default constraints place components relatively: the button lands in column 0 of row 0
        // and the busy label after it in column 1.
        add(jUpdateButton, gridBagConstraints);

        jAutoRefreshCheckBox.setText(rb.getString("autoRefresh.text"));
        jAutoRefreshCheckBox.setToolTipText(rb.getString("autoRefresh.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The checkbox spans columns 0 and 1 under the button and busy label.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 2, 0, 0);
        add(jAutoRefreshCheckBox, gridBagConstraints);

        jBusyLabel.setMinimumSize(new Dimension(20, 20));
        jBusyLabel.setOpaque(true);
        // Fixed 20 by 20 size keeps the layout steady while the icon is set and cleared.
        jBusyLabel.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(jBusyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The table row spans all three columns; its weights and BOTH fill give it the extra space
        // when the panel grows.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(jTableScrollPane, gridBagConstraints);
    }//GEN-END:initComponents

    private void jUpdateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jUpdateButtonActionPerformed
        try {
            // Forced, so pressing the button loads even with auto-refresh off, unless a load is
            // already running.
            update(true);
        } catch (Exception ex)
        {
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jUpdateButtonActionPerformed

}
