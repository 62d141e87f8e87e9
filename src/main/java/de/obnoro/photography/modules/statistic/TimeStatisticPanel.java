/*
 * Shows one selectable statistic over a date range as a JFreeChart time chart inside a Swing panel
 * derived from StatisticChartPanel. The constructor builds only the Swing controls, and init()
 * must run afterwards to fill the two combo boxes, create four interchangeable renderers, assemble
 * plot and chart, select the first renderer and load the first data. dataChanged() reads the
 * selected DataInfo and the start and end dates from dataSelectPanel, asks dbModule for a
 * TimeTableXYDataset and hands it to the plot. The representation combo box swaps the plot's
 * renderer, and all renderers share series colours taken from the account list by position, which
 * accountChanged() keeps up to date.
 */
package de.obnoro.photography.modules.statistic;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartTheme;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Panel mit Diagramm über Dateien im Zeitverlauf
 */
public class TimeStatisticPanel extends StatisticChartPanel
{
    // ResourceBundle für Texte
    private static final ResourceBundle rb =
            ResourceBundle.getBundle(TimeStatisticPanel.class.getName());

    /**
     * Returned unchanged by getSettingsKeyFrame().
     */
    private static final String SETTINGS_KEY_FRAME = "TIME_STATISTIC_FRAME";

    /** Arrays mit Infos zu den Daten */
    private DataInfo dataInfoArray[];

    /** Plot im JFreeChart */
    private XYPlot plot;

    /** Renderer für verschiedene Arten der Darstellung: gestapelte Balken, gruppierte Balken, Linie, Spline */
    private AbstractXYItemRenderer rendererArray[];

    /** Wertachse */
    private NumberAxis valueAxis;

    /** Legende */
    private LegendTitle legend;

    /**
     * Konstruktor, erzeugt Komponenten
     */
    public TimeStatisticPanel()
    {
        // Only Swing controls exist after construction; plot and renderers stay null until init(),
        // and the null check on plot in jRepresentationComboBoxActionPerformed relies on that.
        initComponents();
    }

    /**
     * Initialisierung
     *
     * @throws java.lang.Exception Indikation eines Fehler
     */
    @Override
    public void init() throws Exception
    {
        // The base-class initialisation runs before any of this panel's own setup.
        super.init();

        // Aktionen in die Toolbar einfügen
        addActions(jToolBar);

        // Interface zur Datenauswahl an dafür vorgesehene Stelle im Control-Panel einfügen
        GridBagConstraints gbc = new GridBagConstraints();
        // The data selection panel takes column 0 and spans both rows, left of the legend checkbox
        // in column 1 and the labels and combo boxes in columns 2 and 3.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        jControlPanel.add(dataSelectPanel, gbc);

        // UI anpassen
        jLegendCheckBox.setSelected(true);
        // The dummy label is only a filler with a large weightx that pushes the controls to the
        // left, so its placeholder text is cleared.
        jDummyLabel.setText(null);

        // Array der DataInfo-Objekte mit Einheit und Anzahl der Nachkommastellen
        Currency curren = Configuration.getDefaultCurrency();
        // Each entry pairs the byte code passed unchanged to dbModule.getTimeStatistic with its
        // texts and number format; the array order is the order in the combo box. Counts use 0
        // fraction digits and the tooltip pattern "{0}: {2}", which puts the series name before
        // the y value; currency values use 2 digits and the pattern built by getCurrencyFormat(2).
        dataInfoArray = new DataInfo[] {
            new DataInfo(
                (byte) 1,
                rb.getString("dataDownloads.description"),
                rb.getString("dataDownloads.chartTitle"),
                rb.getString("dataDownloads.axisLabel"),
                0,
                "{0}: {2}"),

            new DataInfo(
                (byte) 3,
                rb.getString("dataProfit.description"),
                rb.getString("dataProfit.chartTitle"),
                Util.getLocalizedMessage(rb, "dataProfit.axisLabel", curren.getShortcut()),
                2,
                "{0}: " + getCurrencyFormat(2)),

            new DataInfo(
                (byte) 4,
                rb.getString("dataRPD.description"),
                rb.getString("dataRPD.chartTitle"),
                Util.getLocalizedMessage(rb, "dataRPD.axisLabel", curren.getShortcut()),
                2,
                "{0}: " + getCurrencyFormat(2)),

            new DataInfo(
                (byte) 5,
                rb.getString("dataUploads.description"),
                rb.getString("dataUploads.chartTitle"),
                rb.getString("dataUploads.axisLabel"),
                0,
                "{0}: {2}")
        };

        // Datentypen in die Combobox einfügen
        for (DataInfo dataInfo : dataInfoArray) {
            // The combo box shows each entry through DataInfo.toString(), i.e. its description.
            // Adding to an empty combo box selects the first entry, so a data type is always
            // selected once this loop has run.
            jDataTypeComboBox.addItem(dataInfo);
        }

        // Liste der Darstellung einstellen, muss mit Renderer-Array korrespondieren
        jRepresentationComboBox.addItem(rb.getString("representationStackedBar.text"));
        // The order of these four entries must match rendererArray, because the selected index is
        // used directly as the array index: 0 stacked bars, 1 clustered bars, 2 line, 3 spline.
        jRepresentationComboBox.addItem(rb.getString("representationClustered.text"));
        jRepresentationComboBox.addItem(rb.getString("representationLine.text"));
        jRepresentationComboBox.addItem(rb.getString("representationSpline.text"));

        // Liste der Komponenten-Renderer für die verschiedenen Darstellungsvarianten erstellen
        rendererArray = new AbstractXYItemRenderer[] {
            new StackedXYBarRenderer(),
            new ClusteredXYBarRenderer(),
            new XYLineAndShapeRenderer(true, true),
            new XYSplineRenderer()
        };

        // Konten-Farben
        Account accountArray[] = Accounts.getAccounts();
        // Colours are assigned by position: series i is painted in the colour of account i, for
        // every renderer, so switching the representation keeps the colours.
        for (XYItemRenderer renderer : rendererArray) {
            for (int i = 0; i < accountArray.length; i++) {
                // The account's colour is an int passed to the Color(int) constructor, i.e. an RGB
                // value.
                renderer.setSeriesPaint(i, new Color(accountArray[i].getColor()));
            }

            // Bei den Balken-Renderern extra Einstellungen
            if (renderer instanceof XYBarRenderer) {
                ((XYBarRenderer) renderer).setMargin(0.1);
                ((XYBarRenderer) renderer).setBarPainter(new StandardXYBarPainter());
            }
        }

        // Zeitachse
        ValueAxis domainAxis = new PeriodAxis(null);
        // The period axis gets no label and no tick marks; zero lower and upper margins let the
        // first and last periods touch the plot edges.
        domainAxis.setTickMarksVisible(false);
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);

        // Wertachse
        valueAxis = new NumberAxis();

        // Zusammenfügen des Plots
        plot = new XYPlot(null, domainAxis, valueAxis, null);
        // The last argument true creates a legend, which the legend checkbox later removes and
        // adds again.
        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        // Erzeugung des Gesamtdiagramms und Panels
        ChartTheme chartTheme = new StandardChartTheme("JFree");
        // The theme is applied once, after the plot has been assembled into the chart.
        chartTheme.apply(chart);
        chartPanel = new ChartPanel(chart);
        // The chart fills the centre of the BorderLayout, between the control panel at the top and
        // the toolbar on the left.
        add(chartPanel, BorderLayout.CENTER);

        // UI aktualisieren
        jRepresentationComboBoxActionPerformed(null);

        // Fensteranpassung
        UiUtil2.correctLayout(this);

        // Statistik
        dataChanged();
    }

    @Override
    public String getSettingsKeyFrame()
    {
        return SETTINGS_KEY_FRAME;
    }

    @Override
    public String getFrameTitle()
    {
        // Frame and tab titles come from the same resource bundle as all other texts of this
        // panel.
        return rb.getString("frame.title");
    }

    @Override
    public String getTabTitle()
    {
        return rb.getString("tab.title");
    }

    @Override
    protected void dataChanged()
    {
        try {
            // Until init() has built the chart and the data selection panel exists, this method
            // does nothing, so early calls, for example from combo box events during setup, are
            // harmless.
            if ((chart != null) && (dataSelectPanel != null)) {
                // Datenfelder besorgen
                DataInfo dataInfo = (DataInfo) jDataTypeComboBox.getSelectedItem();

                // Wertachsen-Beschriftung setzen
                valueAxis.setLabel(dataInfo.sValueAxisLabel);
                // The same NumberFormat instance is used by the tooltip generator, so axis ticks
                // and tooltips always show the same number of fraction digits.
                valueAxis.setNumberFormatOverride(dataInfo.valueNumberFormat);

                // Anfang und Ende der Zeitperiode besorgen
                Date dtStart = dataSelectPanel.getStartDate();
                // The chart title pattern receives the formatted start date as {0} and the end
                // date as {1}.
                Date dtEnd = dataSelectPanel.getEndDate();

                // Diagramm-Titel setzen
                chart.setTitle(MessageFormat.format(dataInfo.sChartTitle, DateTime.formatDate(dtStart), DateTime.formatDate(dtEnd)));

                // Neue Daten abfragen
                TimeTableXYDataset ds = dbModule.getTimeStatistic(dataInfo.nDataType, dtStart, dtEnd);

                // Only the currently active renderer gets the new tooltip generator; the other
                // renderers receive it when they are activated via
                // jRepresentationComboBoxActionPerformed.
                plot.getRenderer().setBaseToolTipGenerator(dataInfo.toolTipGenerator);
                // The new dataset replaces the previous one completely.
                plot.setDataset(ds);
            }

        } catch (Exception ex) {
            // Any failure, for example in the database query, is shown to the user instead of
            // being passed on to the caller.
            Client.getInstance().showException(ex);
        }
    }

    @Override
    protected String getScreenshotFilename()
    {
        // Name used for screenshot files, taken from the resource bundle.
        return rb.getString("filename.text");
    }

    @Override
    public void accountChanged(Account account, int nValues)
    {
        if (account != null) {
            // Only reacts when the value 2 is set in the bit mask nValues; e.g. nValues 3 (binary
            // 11) updates the colours, nValues 1 does not.
            if ((nValues & 2) > 0) {
                // Konten-Farben aktualisieren
                Account accountArray[] = Accounts.getAccounts();

                for (XYItemRenderer renderer : rendererArray) {
                    for (int i = 0; i < accountArray.length; i++) {
                        // Accounts are matched by number rather than by object identity, so the
                        // passed account may be a different instance from the one in the list.
                        // Every renderer is updated, so the new colour also appears after
                        // switching the representation.
                        if (account.getNr() == accountArray[i].getNr()) {
                            renderer.setSeriesPaint(i, new Color(account.getColor()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Erstelle die GUI-Komponenten und füge sie in den Container ein.
     */
    private void initComponents()
    {
        // Layout of the panel: control panel at the top, vertical toolbar on the left; the chart
        // is added to the centre later in init().
        jControlPanel = new JPanel();
        jRepresentationLabel = new JLabel();
        jRepresentationComboBox = new JComboBox<>();
        jDataTypeLabel = new JLabel();
        jDataTypeComboBox = new JComboBox<>();
        jDummyLabel = new JLabel();
        jLegendCheckBox = new JCheckBox();
        jToolBar = new JToolBar();

        setLayout(new BorderLayout());

        jControlPanel.setLayout(new GridBagLayout());

        jRepresentationLabel.setText(rb.getString("representation.label"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The representation label and combo box form row 1 in columns 2 and 3, below the data
        // type label and combo box in row 0.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        jControlPanel.add(jRepresentationLabel, gridBagConstraints);

        // Wahl der Chart-Art
        jRepresentationComboBox.setToolTipText(rb.getString("representation.toolTipText"));
        jRepresentationComboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRepresentationComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 6, 0);
        jControlPanel.add(jRepresentationComboBox, gridBagConstraints);

        jDataTypeLabel.setText(rb.getString("dataType.label"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jControlPanel.add(jDataTypeLabel, gridBagConstraints);

        // Wahl des darzustellenden Datentyps
        jDataTypeComboBox.setToolTipText(rb.getString("dataType.toolTipText"));
        jDataTypeComboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jDataTypeComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jControlPanel.add(jDataTypeComboBox, gridBagConstraints);

        // Placeholder text only; init() clears it.
        jDummyLabel.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The high weightx gives this filler column all extra horizontal space, keeping the other
        // controls left-aligned.
        gridBagConstraints.weightx = 10.0;
        jControlPanel.add(jDummyLabel, gridBagConstraints);

        // Legenden-Checkbox
        jLegendCheckBox.setText(rb.getString("legend.text"));
        jLegendCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jLegendCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jControlPanel.add(jLegendCheckBox, gridBagConstraints);

        // The control panel sits above the chart.
        add(jControlPanel, BorderLayout.PAGE_START);

        // Toolbar
        jToolBar.setFloatable(false);
        // The toolbar stands vertically on the left edge and cannot be detached; the actions are
        // added in init().
        jToolBar.setOrientation(SwingConstants.VERTICAL);
        jToolBar.setRollover(true);
        add(jToolBar, BorderLayout.LINE_START);
    }

    /**
     * Wahl des Darstellungsstils in der Statistik.
     *
     * @param evt Ereignis
     */
    private void jRepresentationComboBoxActionPerformed(ActionEvent evt)
    {
        // During init() the combo box can fire while entries are being added, before the plot
        // exists; this check skips those calls.
        if (plot != null) {
            // Aktuelle Auswahl
            int nIndex = jRepresentationComboBox.getSelectedIndex();

            // Setze Renderer
            XYItemRenderer renderer = rendererArray[nIndex];
            // The tooltip generator of the current data type is copied into the renderer before it
            // is installed, because each renderer keeps the generator it was given last.
            DataInfo dataInfo = (DataInfo) jDataTypeComboBox.getSelectedItem();
            renderer.setBaseToolTipGenerator(dataInfo.toolTipGenerator);
            plot.setRenderer(renderer);
        }
    }

    /**
     * Auswahl des darzustellenden Wertes geändert.
     *
     * @param evt Ereignis
     */
    private void jDataTypeComboBoxActionPerformed(ActionEvent evt)
    {
        // Statistik neu erzeugen
        dataChanged();
    }

    /**
     * Legende ein-/ausschalten
     *
     * @param evt Ereignis
     */
    private void jLegendCheckBoxActionPerformed(ActionEvent evt)
    {
        // The legend is created together with the chart and the checkbox starts selected, so the
        // first click always removes it; the removed LegendTitle is kept in the legend field and
        // added again on the next click.
        if (jLegendCheckBox.isSelected()) {
            chart.addLegend(legend);
        } else {
            legend = chart.getLegend();
            chart.removeLegend();
        }
    }

    /**
     * Hilfsklasse für Anzeige- und Konfigurationsdaten der verschiedenen Diagramme
     */
    private class DataInfo
    {
        /**
         * Code passed unchanged to dbModule.getTimeStatistic to select the data.
         */
        public byte nDataType;

        /** Beschreibung */
        public String sDescription;

        /** Titel des Diagramms */
        public String sChartTitle;

        /** Beschriftung der Wertachse */
        public String sValueAxisLabel;

        /** ToolTip-Generator für das Diagramm */
        public XYToolTipGenerator toolTipGenerator;

        /** Zahlenformat für Wertachse und ToolTips */
        public NumberFormat valueNumberFormat;

        /**
         * Konstruktor, initialisiert Attribute entsprechend
         *
         * @param nDataType Datentyp
         * @param sDescription Beschreibung
         * @param sChartTitle Titel des Diagramms
         * @param sValueAxisLabel Beschriftung der Wertachse
         * @param nFractionDigits Anzahl der Nachkommastellen
         * @param sToolTipTextFormat Format für den ToolTip
         */
        public DataInfo(byte nDataType, String sDescription, String sChartTitle, String sValueAxisLabel,
                        int nFractionDigits, String sToolTipTextFormat)
        {
            this.nDataType = nDataType;
            this.sDescription = sDescription;
            this.sChartTitle = sChartTitle;
            this.sValueAxisLabel = sValueAxisLabel;

            // The format uses the default locale.
            NumberFormat nf = NumberFormat.getNumberInstance();
            // Setting minimum and maximum to the same value fixes the number of fraction digits:
            // with 2, the value 3.5 becomes "3.50"; with 0, 2.6 is rounded to "3".
            nf.setMinimumFractionDigits(nFractionDigits);
            nf.setMaximumFractionDigits(nFractionDigits);

            // Tooltips use the pattern given in the constructor, the default DateFormat for x
            // values and the same number format as the value axis.
            this.toolTipGenerator = new StandardXYToolTipGenerator(
                sToolTipTextFormat,
                DateFormat.getInstance(),
                nf);

            this.valueNumberFormat = nf;
        }

        /**
         * Text, der für das Objekt in der Combobox angezeigt wird.
         *
         * @return Anzeigetext
         */
        @Override
        public String toString()
        {
            // The combo box shows this text for the entry.
            return sDescription;
        }
    }

    // Variablen-Deklaration
    private JPanel jControlPanel;
    private JComboBox jDataTypeComboBox;
    private JLabel jDataTypeLabel;
    private JLabel jDummyLabel;
    private JCheckBox jLegendCheckBox;
    private JComboBox jRepresentationComboBox;
    private JLabel jRepresentationLabel;
    private JToolBar jToolBar;
    // Ende der Variablendeklaration
}
