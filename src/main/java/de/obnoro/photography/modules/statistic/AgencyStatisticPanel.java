/*
 * Shows a pie chart of per-agency downloads or profit for the date range chosen in the inherited
 * dataSelectPanel. The constructor only builds the Swing controls, so init must run afterwards: it
 * adds the toolbar actions, places dataSelectPanel in the control row, creates the chart and its
 * generators, colours sections by account and loads the first dataset. The radio buttons reload
 * data through dataChanged, while the label checkbox only swaps generators through setGenerator.
 * The legend checkbox detaches or reattaches the legend, and accountChanged recolours a section
 * when an account's colour changes.
 */
package de.obnoro.photography.modules.statistic;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.general.DefaultPieDataset;

/**
 * This class display a chart with the results of a statistic over all agencies.
 */
public class AgencyStatisticPanel extends StatisticChartPanel {
    /**
     * Supplies the localized titles, control texts and the screenshot file name.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(AgencyStatisticPanel.class.getName());
    private static final String SETTINGS_KEY_FRAME = "AGENCY_STATISTIC_FRAME";
    private PiePlot piePlot;
    /**
     * Index 0 formats download counts and index 1 profit amounts; setGenerator picks between them
     * by the selected type.
     */
    private PieSectionLabelGenerator[] labelGenerator;
    private PieToolTipGenerator[] toolTipGenerator;
    /**
     * Holds the legend taken off the chart while the legend checkbox is cleared, so the same
     * object can be put back; it stays null until the first removal.
     */
    private LegendTitle legend;
    private JPanel jControlPanel;
    private JRadioButton jDownloadsRadioButton;
    private JLabel jDummyLabel;
    private JCheckBox jLabelCheckBox;
    private JCheckBox jLegendCheckBox;
    private JRadioButton jProfitRadioButton;
    private JToolBar jToolBar;
    private ButtonGroup typeButtonGroup;

    /**
     * Creates new form AgencyStatisticPanel
     */
    public AgencyStatisticPanel() {
        initComponents();
    }

    @Override
    public void init() throws Exception {
        // The superclass setup runs before anything here; dataSelectPanel, chart and chartPanel
        // used below are inherited fields.
        super.init();
        addActions(jToolBar);

        // dataSelectPanel takes column 0 and spans both control rows, left of the checkboxes in
        // column 1 and the radio buttons in column 2 laid out in initComponents.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 2;
        jControlPanel.add(dataSelectPanel, constraints);

        // setSelected does not fire action listeners, so no handler runs here before the chart
        // exists; the states match the chart built below, which starts with a legend and labels
        // and with downloads as the type.
        jLegendCheckBox.setSelected(true);
        jLabelCheckBox.setSelected(true);
        jDownloadsRadioButton.setSelected(true);

        // Created without title or dataset, with legend and tooltips on and URLs off; dataChanged
        // supplies the title and the data.
        chart = ChartFactory.createPieChart(null, null, true, true, false);
        piePlot = (PiePlot) chart.getPlot();
        piePlot.setBackgroundPaint(new GradientPaint(0f, 0f, new Color(240, 240, 240), 0f, 100f, new Color(160, 160, 160)));

        labelGenerator = new StandardPieSectionLabelGenerator[3];
        toolTipGenerator = new StandardPieToolTipGenerator[3];

        // nf formats whole counts, nf2 profit values with at most two decimals, and pf the section
        // share with at least one decimal.
        NumberFormat nf = NumberFormat.getNumberInstance();
        NumberFormat nf2 = NumberFormat.getNumberInstance();
        nf2.setMaximumFractionDigits(2);
        NumberFormat pf = NumberFormat.getPercentInstance();
        pf.setMinimumFractionDigits(1);

        // {0} is the section key, {1} its value and {2} its share of the total, so a section A
        // holding 120 of 400 downloads reads "A: 120 (30.0%)" in an English locale.
        labelGenerator[0] = new StandardPieSectionLabelGenerator("{0}: {1} ({2})", nf, pf);
        toolTipGenerator[0] = new StandardPieToolTipGenerator("{0}: {1} ({2})", nf, pf);
        // The profit pattern puts the text returned by the inherited getCurrencyFormat(1) between
        // the key and the percentage, where the download pattern has the plain {1}.
        StringBuilder sb = new StringBuilder("{0}: ");
        sb.append(getCurrencyFormat(1)).append(" ({2})");
        labelGenerator[1] = new StandardPieSectionLabelGenerator(sb.toString(), nf2, pf);
        toolTipGenerator[1] = new StandardPieToolTipGenerator(sb.toString(), nf2, pf);

        // Section colours are keyed by account name, so they apply only to dataset keys equal to
        // an account name; accountChanged keeps them current later.
        Account[] accounts = Accounts.getAccounts();
        for (Account account : accounts) {
            piePlot.setSectionPaint(account.getName(), new Color(account.getColor()));
        }

        chartPanel = new ChartPanel(chart);
        add(chartPanel, BorderLayout.CENTER);

        UiUtil2.correctLayout(this);
        // Loads the first dataset and sets the title and generators for the initial selections.
        dataChanged();
    }

    @Override
    public String getSettingsKeyFrame() {
        return SETTINGS_KEY_FRAME;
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
    public void enter(byte nCause) throws Exception {
        super.enter(nCause);
    }

    /**
     * Reloads the chart data for the selected period and statistic type.
     */
    @Override
    protected void dataChanged() {
        try {
            // Without a dataSelectPanel there is no period to read, so the chart is left
            // unchanged.
            if (dataSelectPanel != null) {
                Date dtStart = dataSelectPanel.getStartDate();
                Date dtEnd = dataSelectPanel.getEndDate();

                // The title key follows the selected type and is filled with the formatted start
                // and end dates.
                chart.setTitle(Util.getLocalizedMessage(rb, (jDownloadsRadioButton.isSelected() ? "chartTitleDownloads.text" : "chartTitleProfit.text"), DateTime.formatDate(dtStart), DateTime.formatDate(dtEnd)));
                // The statistic type passed is 1 when downloads are selected and 3 otherwise, so
                // profit data is loaded whenever the downloads button is not selected.
                DefaultPieDataset dataset = dbModule.getAgencyStatistic(jDownloadsRadioButton.isSelected() ? (byte) 1 : (byte) 3, dtStart, dtEnd);
                piePlot.setDataset(dataset);
                // Reapplied after each reload because the label and tooltip formats depend on the
                // selected type.
                setGenerator();
            }
        } catch (Exception ex) {
            // Any failure, including one while loading, is reported through the client instead of
            // propagating into the Swing event that triggered the reload.
            Client.getInstance().showException(ex);
        }
    }

    @Override
    protected String getScreenshotFilename() {
        return rb.getString("filename.text");
    }

    private void setGenerator() {
        // Labels follow both the label checkbox and the type, and a null generator hides them;
        // tooltips follow only the type, so they stay on while labels are hidden. If neither radio
        // button is selected, the current generators are kept.
        if (jLabelCheckBox.isSelected()) {
            if (jDownloadsRadioButton.isSelected()) {
                piePlot.setLabelGenerator(labelGenerator[0]);
            } else if (jProfitRadioButton.isSelected()) {
                piePlot.setLabelGenerator(labelGenerator[1]);
            }
        } else {
            piePlot.setLabelGenerator(null);
        }

        if (jDownloadsRadioButton.isSelected()) {
            piePlot.setToolTipGenerator(toolTipGenerator[0]);
        } else if (jProfitRadioButton.isSelected()) {
            piePlot.setToolTipGenerator(toolTipGenerator[1]);
        }
    }

    @Override
    public void accountChanged(Account account, int nValues) {
        // bit 2: the account colour has changed
        if (account != null && (nValues & 2) > 0) {
            piePlot.setSectionPaint(account.getName(), new Color(account.getColor()));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Builds the control row above the chart and the toolbar to its left; the chart and
        // dataSelectPanel are added later in init.
        typeButtonGroup = new ButtonGroup();
        jControlPanel = new JPanel();
        jLegendCheckBox = new JCheckBox();
        jLabelCheckBox = new JCheckBox();
        jDownloadsRadioButton = new JRadioButton();
        jProfitRadioButton = new JRadioButton();
        jDummyLabel = new JLabel();
        jToolBar = new JToolBar();

        setLayout(new BorderLayout());

        jControlPanel.setLayout(new GridBagLayout());

        jLegendCheckBox.setText(rb.getString("legend.text"));
        jLegendCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jLegendCheckBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jControlPanel.add(jLegendCheckBox, gridBagConstraints);

        jLabelCheckBox.setText(rb.getString("label.text"));
        jLabelCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jLabelCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jControlPanel.add(jLabelCheckBox, gridBagConstraints);

        // Both radio buttons share typeButtonGroup, so selecting one clears the other.
        typeButtonGroup.add(jDownloadsRadioButton);
        jDownloadsRadioButton.setText(rb.getString("downloads.text"));
        jDownloadsRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jDownloadsRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        jControlPanel.add(jDownloadsRadioButton, gridBagConstraints);

        typeButtonGroup.add(jProfitRadioButton);
        jProfitRadioButton.setText(rb.getString("profit.text"));
        jProfitRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jProfitRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        jControlPanel.add(jProfitRadioButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // The empty label in column 4 takes the spare width through weightx 10, keeping the
        // controls packed at the left.
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jControlPanel.add(jDummyLabel, gridBagConstraints);

        add(jControlPanel, BorderLayout.PAGE_START);

        // A fixed vertical toolbar on the left edge; init fills it through addActions.
        jToolBar.setFloatable(false);
        jToolBar.setOrientation(SwingConstants.VERTICAL);
        jToolBar.setRollover(true);
        add(jToolBar, BorderLayout.LINE_START);
    }

    private void jLegendCheckBoxActionPerformed(ActionEvent evt) {
        // The checkbox starts selected, so the first action removes the legend after storing it,
        // and the next one adds that stored object back.
        if (jLegendCheckBox.isSelected()) {
            chart.addLegend(legend);
        } else {
            legend = chart.getLegend();
            chart.removeLegend();
        }
    }

    private void jLabelCheckBoxActionPerformed(ActionEvent evt) {
        // Only the label generator changes; the dataset is not reloaded.
        setGenerator();
    }

    private void jProfitRadioButtonActionPerformed(ActionEvent evt) {
        // A different type needs a new dataset, so both radio buttons reload through dataChanged.
        dataChanged();
    }

    private void jDownloadsRadioButtonActionPerformed(ActionEvent evt) {
        dataChanged();
    }
}
