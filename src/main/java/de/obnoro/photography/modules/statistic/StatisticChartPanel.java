/*
 * Provides the shared base for dockable statistic chart panels that redraw when the date selection
 * changes and offer save, print and properties actions in a toolbar. init fetches the statistic
 * database module, builds a DataSelectPanel whose every change calls the subclass's dataChanged,
 * and registers the panel for account changes. destroy undoes that registration and disposes the
 * screenshot dialog if one was made. The actions read the protected chartPanel and chart fields,
 * which this class never assigns, so they must be set before the toolbar is used.
 */
package de.obnoro.photography.modules.statistic;

import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.AccountChangeListener;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.tools.CommandAction;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public abstract class StatisticChartPanel extends DockablePanel implements AccountChangeListener {

    /**
     * Bundle looked up by this class's name; supplies the name and tooltip texts of all three
     * toolbar actions.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(StatisticChartPanel.class.getName());

    /**
     * Formats the selected start and end dates inside the screenshot file name.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 900, 700);

    protected StatisticDBModule dbModule;

    protected DataSelectPanel dataSelectPanel;

    protected ChartPanel chartPanel;

    protected JFreeChart chart;

    /**
     * Created on the first save and then reused for later saves, so it is null until then.
     */
    private SaveScreenshotDialog saveScreenshotDialog;

    @Override
    public Rectangle getDefaultBounds() {
        return DEFAULT_BOUNDS;
    }

    @Override
    public void init() throws Exception {
        super.init();

        // Looked up by ID and cast, so a module registered under that ID with another type fails
        // here with a ClassCastException.
        this.dbModule = (StatisticDBModule) Client.getInstance().getDatabaseModule(StatisticDBModule.ID);

        this.dataSelectPanel = new DataSelectPanel(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                StatisticChartPanel.this.dataChanged();
            }
        }, false);

        // destroy removes this listener again, so the two calls must stay paired.
        Accounts.addAccountChangeListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The dialog exists only if the save action has run at least once.
        if (this.saveScreenshotDialog != null) {
            this.saveScreenshotDialog.destroy();
        }

        Accounts.removeAccountChangeListener(this);
    }

    /**
     * Adds the actions in the order save, print, preferences.
     */
    protected void addActions(JToolBar jToolBar) {
        UiUtil.addToolBarAction(jToolBar, new SaveAction());
        UiUtil.addToolBarAction(jToolBar, new PrintAction());
        UiUtil.addToolBarAction(jToolBar, new PreferencesAction());
    }

    /**
     * @param nIndex is for example 1 if {0} is used as value placeholder in all
     * other areas of the chart
     * @return format string with value placeholder and currency
     */
    protected String getCurrencyFormat(int nIndex) {
        // With shortcut "EUR" and nIndex 1, a right-side shortcut gives "{1} EUR" and a left-side
        // one gives "EUR {1}".
        Currency currency = Configuration.getDefaultCurrency();
        StringBuilder sb = new StringBuilder();
        if (currency.isShortcutRight()) {
            sb.append("{").append(nIndex).append("} ").append(currency.getShortcut());
        } else {
            sb.append(currency.getShortcut()).append(" {").append(nIndex).append("}");
        }

        return sb.toString();
    }

    /**
     * Called each time the data selection panel reports a change.
     */
    protected abstract void dataChanged();

    /**
     * Used as the first part of the saved file name, before the two dates.
     */
    protected abstract String getScreenshotFilename();

    /**
     * Action to save an screenshot from the chart.
     */
    private final class SaveAction extends CommandAction {

        public SaveAction() {
            super.init(rb.getString("saveAction.name"), rb.getString("saveAction.toolTipText"),
                    "toolbarButtonGraphics/general/Save16.gif",
                    "toolbarButtonGraphics/general/Save24.gif", null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // The parent is the top-level ancestor cast to JFrame; if it is not a JFrame, the
                // cast fails and the catch block shows the error.
                if (StatisticChartPanel.this.saveScreenshotDialog == null) {
                    StatisticChartPanel.this.saveScreenshotDialog = new SaveScreenshotDialog(
                            (JFrame) StatisticChartPanel.this.getTopLevelAncestor());
                    StatisticChartPanel.this.saveScreenshotDialog.init();
                }
                // Size is taken again on every save, so the dialog always sees the chart's current
                // on-screen dimensions.
                StatisticChartPanel.this.saveScreenshotDialog.setOriginalWidth(chartPanel.getWidth());
                StatisticChartPanel.this.saveScreenshotDialog.setOriginalHeight(chartPanel.getHeight());

                // Builds "<prefix>_<start>_<end>" with both dates in yyyy-MM-dd form.
                StringBuilder sb = new StringBuilder();
                sb.append(getScreenshotFilename()).append("_");
                sb.append(dateFormat.format(dataSelectPanel.getStartDate())).append("_");
                sb.append(dateFormat.format(dataSelectPanel.getEndDate()));

                StatisticChartPanel.this.saveScreenshotDialog.setFilename(sb.toString());
                StatisticChartPanel.this.saveScreenshotDialog.setChart(chart);
                StatisticChartPanel.this.saveScreenshotDialog.setVisible(true);
            } catch (Exception ex) {
                // Errors go to the client's exception display instead of escaping the event
                // handler.
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * Action to print chart.
     */
    private final class PrintAction extends CommandAction {

        public PrintAction() {
            super.init(rb.getString("printAction.name"), rb.getString("printAction.toolTipText"),
                    "toolbarButtonGraphics/general/Print16.gif",
                    "toolbarButtonGraphics/general/Print24.gif", null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // JFreeChart's ChartPanel opens the print dialog and prints the chart.
                StatisticChartPanel.this.chartPanel.createChartPrintJob();
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    /**
     * Action to show chart properties.
     */
    private final class PreferencesAction extends CommandAction {

        public PreferencesAction() {
            super.init(rb.getString("preferencesAction.name"), rb.getString("preferencesAction.toolTipText"),
                    "toolbarButtonGraphics/general/Preferences16.gif",
                    "toolbarButtonGraphics/general/Preferences24.gif", null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Opens JFreeChart's chart properties editor for the shown chart.
                StatisticChartPanel.this.chartPanel.doEditChartProperties();
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }
}
