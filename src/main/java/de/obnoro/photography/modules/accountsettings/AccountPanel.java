/*
 * Shows and edits the settings of one account in a Swing panel, and runs that account's images and
 * sales browser jobs on background threads. Construction builds the components, looks up the
 * account's Browser and an optional agency parser, and enables each control only when the matching
 * job or parser capability exists. User edits are written straight into the Account object, while
 * a flag raised during construction stops the initial setValue calls from writing back. The two
 * start/stop buttons each start or cancel one job thread and disable the other button while it
 * runs. Callers append log lines through write, and destroy unregisters the listeners and cancels
 * running jobs.
 */
package de.obnoro.photography.modules.accountsettings;

import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.parser.AgencyParser;
import de.obnoro.photography.tools.UiUtil2;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJobEvent;
import de.obnoro.photography.web.BrowserJobListener;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageTask;

import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Implements BrowserJobListener so the panel can register itself on both the images job and the
 * sales job of its browser; the registration happens in init and is undone in destroy.
 */
final class AccountPanel extends javax.swing.JPanel implements BrowserJobListener {

    /**
     * Bundle looked up under the fully qualified class name, so the properties file must sit next
     * to this class; every visible text, including the start, stop and stopping button labels,
     * comes from it.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(AccountPanel.class.getName());
    /**
     * The account edited by this panel; handlers change it directly with no copy and no separate
     * save step.
     */
    private final Account account;
    /**
     * Browser for this account's number, or null when the browser manager has none; every use
     * checks for null, and with null all job-related controls stay disabled.
     */
    private Browser browser;
    /**
     * True only while the constructor runs, so the change listeners ignore the values set by init
     * instead of writing them back into the account.
     */
    private boolean bInit;
    /**
     * Non-null exactly while an images job thread started by this panel is alive; the thread
     * clears it in its finally block, and the start/stop handler reads it to choose between
     * starting and cancelling.
     */
    private ImagesBrowserThread imagesBrowserThread;
    /**
     * Same role as imagesBrowserThread, for the sales job.
     */
    private SalesBrowserThread salesBrowserThread;

    /**
     * initComponents must run before init because init configures the components it creates; bInit
     * stays true across both so that spinner and slider setValue calls do not change the account.
     */
    public AccountPanel(Account account) throws Exception {
        this.account = account;
        bInit = true;
        initComponents();
        init();
        bInit = false;
    }

    private void init() throws Exception {
        // Title
        Font titleFont = jTitleLabel.getFont();
        if (titleFont != null) {
            // Bold and 1.6 times larger, for example a 12 pt font becomes 19.2 pt; a null font is
            // left as it is.
            jTitleLabel.setFont(titleFont.deriveFont(Font.BOLD, titleFont.getSize() * 1.6f));
        }
        jTitleLabel.setText(account.getName());

        // Browser
        this.browser = Client.getInstance().getBrowserManager().getBrowser(account.getNr());
        if (browser != null) {
            if (browser.getImagesBrowserJob() != null) {
                browser.getImagesBrowserJob().addListener(this);
            }
            if (browser.getSalesBrowserJob() != null) {
                browser.getSalesBrowserJob().addListener(this);
            }
            // The global save-webpages setting overrides the browser's own: the box is then shown
            // checked and locked. When browser is null this whole block is skipped and the box
            // stays unchecked but enabled, and its handler then does nothing.
            if (Browser.isSaveWebpagesGlobal()) {
                jSaveWebpagesCheckBox.setSelected(true);
                jSaveWebpagesCheckBox.setEnabled(false);
            } else {
                jSaveWebpagesCheckBox.setSelected(browser.isSaveWebpages());
            }
        }

        // Agency parser.
        // Agency parser specific indicators used for enabling the data source radio buttons .
        AgencyParser parser = null;
        String sParserClass = account.getAgency().getParserClass();
        // A null or empty parser class name leaves parser null, which disables both e-mail source
        // buttons and the ignore-thumbnail-errors box below.
        if (sParserClass != null && sParserClass.length() > 0) {
            // Loaded by reflection from the agency's configured class name; a missing class, a
            // failing constructor or a class that is not an AgencyParser throws out of init and so
            // out of the constructor. The instance is only asked for its capability flags here.
            Class parserClass = Class.forName(sParserClass);
            parser = (AgencyParser) parserClass.newInstance();
        }

        // States
        // "Images Update" can only be done if there is a web job for this special task.
        jStatesWebRadioButton.setEnabled(browser != null && browser.getImagesBrowserJob() != null);
        // "Parse E-Mails" can only be done
        // - if the parser is able to handle this kind of update.
        jStatesEmailRadioButton.setEnabled(parser != null && parser.isParseEmailStatesPossible());
        // "Ignore Thumbnail Errors" can only be set
        // - if there is a parser
        // - if there is an ImagesBrowserJob
        jStatesIgnoreThumbnailErrorsCheckBox.setEnabled(parser != null && browser != null && browser.getImagesBrowserJob() != null);

        // Sales
        // "Update" can only be done if there is a web job for this special task.
        jSalesWebRadioButton.setEnabled(browser != null && browser.getSalesBrowserJob() != null);
        // "Parse E-Mails" can only be done
        // - if the parser is able to handle this kind of update.
        jSalesEmailRadioButton.setEnabled(parser != null && parser.isParseEmailSalesPossible());

        // Set the current state of configuration for the images data source
        switch (account.getImagesSource()) {
            // Setting a radio button programmatically fires no ActionEvent, so the account's
            // source is not rewritten here; a character other than D, E or W leaves no button of
            // the group selected.
            case 'D':
                jStatesDeactivatedRadioButton.setSelected(true);
                break;
            case 'E':
                jStatesEmailRadioButton.setSelected(true);
                break;
            case 'W':
                jStatesWebRadioButton.setSelected(true);
                break;
        }

        // Set the current state of configuration for the sales data source
        switch (account.getSalesSource()) {
            case 'D':
                jSalesDeactivatedRadioButton.setSelected(true);
                break;
            case 'E':
                jSalesEmailRadioButton.setSelected(true);
                break;
            case 'W':
                jSalesWebRadioButton.setSelected(true);
                break;
        }

        // Spinners
        jStatesSleepTimeSpinner.setValue(account.getImagesDelay());
        // The change listeners of both spinners run on these setValue calls, but bInit keeps them
        // from writing the values back into the account.
        jSalesSleepTimeSpinner.setValue(account.getSalesDelay());

        // Slider
        jPageSleepTimeSlider.setMinimum(5);
        // The minimum of 5 is set here, on top of the maximum of 60 from initComponents. The
        // slider model clamps values into that range, so a stored delay of 2 is shown as 5 and 90
        // as 60, while the account keeps its own value because bInit is still true.
        jPageSleepTimeSlider.setValue(account.getPageDelay());

        // Duration of rating
        if (account.getRatingDuration() < 0 || account.getRatingDuration() > 99) {
            // Any stored duration outside the spinner's 0 to 99 range is reset to 7 in the account
            // itself (for example -3 or 150 become 7, 99 stays), so the spinner never receives a
            // value its model does not allow.
            account.setRatingDuration(7);
        }
        jRatingDurationSpinner.setValue(account.getRatingDuration());

        // Buttons
        jStatesStartStopButton.setText(rb.getString("start"));
        jStatesStartStopButton.setEnabled(browser != null && browser.getImagesBrowserJob() != null);
        // Both buttons start out labelled start; each is usable only when its job exists, which
        // matches the checks in the start/stop handlers and in the threads.
        jSalesStartStopButton.setText(rb.getString("start"));
        jSalesStartStopButton.setEnabled(browser != null && browser.getSalesBrowserJob() != null);

        // Switch the input elements off, when no browser is there
        jPageSleepTimeSlider.setEnabled(browser != null && (browser.getImagesBrowserJob() != null || browser.getSalesBrowserJob() != null));

        // Layout of spinner
        UiUtil2.setComponentSizeForChars(jStatesSleepTimeSpinner, 7f);
        UiUtil2.setComponentSizeForChars(jSalesSleepTimeSpinner, 7f);
        UiUtil2.setComponentSizeForChars(jRatingDurationSpinner, 4f);

        // Runs after the source buttons are set so the delay spinners reflect the account's
        // current sources.
        updateComponentState();
    }

    /**
     * Re-reads the page delay into the slider. Because bInit is false by now, a value change here
     * runs the slider listener, which stores the slider's possibly clamped value back into the
     * account.
     */
    public void enter() throws Exception {
        jPageSleepTimeSlider.setValue(account.getPageDelay());
    }

    /**
     * Unregisters the panel from both jobs and asks any running job thread to cancel. The thread
     * still runs its finally block afterwards and resets the buttons, and an exception from any of
     * these calls is shown through the client.
     */
    public void destroy() {
        try {
            if (browser != null) {
                if (browser.getImagesBrowserJob() != null) {
                    browser.getImagesBrowserJob().removeListener(this);
                }
                if (browser.getSalesBrowserJob() != null) {
                    browser.getSalesBrowserJob().removeListener(this);
                }
                // Cancelling only signals the job; the threads themselves end when the job's run
                // call returns.
                if (imagesBrowserThread != null) {
                    imagesBrowserThread.cancel();
                }
                if (salesBrowserThread != null) {
                    salesBrowserThread.cancel();
                }
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    /**
     * May be called from any thread: the update is queued on the Swing event thread through
     * invokeLater, so messages appear in call order.
     */
    public void write(String s) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A newline is added only between messages, so the text never starts with an empty
                // line.
                if (jMessageTextArea.getDocument().getLength() > 0) {
                    jMessageTextArea.append("\n");
                }
                jMessageTextArea.append(s);
                if (jMessageTextArea.getLineCount() > 1000) {
                    try {
                        jMessageTextArea.replaceRange(null, 0, jMessageTextArea.getLineEndOffset(0));
                    } catch (BadLocationException ex) {
                    }
                }
                UiUtil2.scrollDown(jMessageTextArea);
            }
        });
    }

    /**
     * Receives the events of the jobs it was registered on in init; the body does nothing with
     * them.
     */
    public void stateChanged(BrowserJobEvent event) {
    }

    /**
     * Aktiviert/Deaktiviert die Komponentenen, je nach eingestellter
     * Datenquelle(Web/E-Mail/Deaktiviert)
     */
    private void updateComponentState() {
        // Only the web source 'W' enables its delay spinner; 'D', 'E' or any other character
        // disables it. This is called after every source change and once at the end of init.
        jStatesSleepTimeSpinner.setEnabled(account.getImagesSource() == 'W');
        jSalesSleepTimeSpinner.setEnabled(account.getSalesSource() == 'W');
    }

    /**
     * Creates every component, wires each listener to its handler method and lays the panel out on
     * a GridBagLayout; the texts come from rb, so a missing key throws here.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        statesButtonGroup = new javax.swing.ButtonGroup();
        salesbuttonGroup = new javax.swing.ButtonGroup();
        jTitleLabel = new javax.swing.JLabel();
        jStatesPanel = new javax.swing.JPanel();
        jStatesSourcePanel = new javax.swing.JPanel();
        jStatesDeactivatedRadioButton = new javax.swing.JRadioButton();
        jStatesWebRadioButton = new javax.swing.JRadioButton();
        jStatesEmailRadioButton = new javax.swing.JRadioButton();
        jStatesSleepTimeLabel = new javax.swing.JLabel();
        jStatesSleepTimeSpinner = new javax.swing.JSpinner();
        jStatesSleepTimeUnitLabel = new javax.swing.JLabel();
        jStatesIgnoreThumbnailErrorsCheckBox = new javax.swing.JCheckBox();
        jStatesStartStopButton = new javax.swing.JButton();
        jSalesPanel = new javax.swing.JPanel();
        jSalesSourcePanel = new javax.swing.JPanel();
        jSalesDeactivatedRadioButton = new javax.swing.JRadioButton();
        jSalesWebRadioButton = new javax.swing.JRadioButton();
        jSalesEmailRadioButton = new javax.swing.JRadioButton();
        jSalesSleepTimeLabel = new javax.swing.JLabel();
        jSalesSleepTimeSpinner = new javax.swing.JSpinner();
        jSalesSleepTimeUnitLabel = new javax.swing.JLabel();
        jSalesDummyLabel = new javax.swing.JLabel();
        jSalesStartStopButton = new javax.swing.JButton();
        jPageSleepPanel = new javax.swing.JPanel();
        jPageSleepTimeSlider = new javax.swing.JSlider();
        jRatingDurationLabel = new javax.swing.JLabel();
        jRatingDurationSpinner = new javax.swing.JSpinner();
        jRatingDurationUnitLabel = new javax.swing.JLabel();
        jSaveWebpagesCheckBox = new javax.swing.JCheckBox();
        jDeleteMessagesButton = new javax.swing.JButton();
        jMessageScrollPane = new javax.swing.JScrollPane();
        jMessageTextArea = new javax.swing.JTextArea();

        // Row 0 holds the title; rows 1 to 3 hold the states, sales and page-delay panels in
        // columns 0 to 2 and the rating, save and delete controls in columns 3 to 5; row 4 holds
        // the message area.
        setLayout(new java.awt.GridBagLayout());

        jTitleLabel.setForeground(new java.awt.Color(128, 128, 128));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(6, 8, 3, 0);
        add(jTitleLabel, gridBagConstraints);

        jStatesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("statesBorder.title")));  // NOI18N
        jStatesPanel.setLayout(new java.awt.GridBagLayout());

        // Each group makes its three source buttons mutually exclusive; the states and sales
        // groups are independent of each other.
        statesButtonGroup.add(jStatesDeactivatedRadioButton);
        jStatesDeactivatedRadioButton.setText(rb.getString("deactivated"));  // NOI18N
        jStatesDeactivatedRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jStatesDeactivatedRadioButtonActionPerformed(evt);
            }
        });
        jStatesSourcePanel.add(jStatesDeactivatedRadioButton);

        statesButtonGroup.add(jStatesWebRadioButton);
        jStatesWebRadioButton.setText(rb.getString("web"));  // NOI18N
        jStatesWebRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jStatesWebRadioButtonActionPerformed(evt);
            }
        });
        jStatesSourcePanel.add(jStatesWebRadioButton);

        statesButtonGroup.add(jStatesEmailRadioButton);
        jStatesEmailRadioButton.setText(rb.getString("email"));  // NOI18N
        jStatesEmailRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jStatesEmailRadioButtonActionPerformed(evt);
            }
        });
        jStatesSourcePanel.add(jStatesEmailRadioButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        jStatesPanel.add(jStatesSourcePanel, gridBagConstraints);

        jStatesSleepTimeLabel.setText(rb.getString("statesSleepTime.label"));  // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jStatesPanel.add(jStatesSleepTimeLabel, gridBagConstraints);

        // Starts at 30, minimum 30, step 30 and no upper bound, so the arrows move the value 30,
        // 60, 90 and so on; the unit comes from the resource bundle.
        jStatesSleepTimeSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(30), Integer.valueOf(30), null, Integer.valueOf(30)));
        jStatesSleepTimeSpinner.setToolTipText(rb.getString("statesSleepTime.toolTipText"));  // NOI18N
        jStatesSleepTimeSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jStatesSleepTimeSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jStatesPanel.add(jStatesSleepTimeSpinner, gridBagConstraints);

        jStatesSleepTimeUnitLabel.setText(rb.getString("statesSleepUnitTime.label"));  // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jStatesPanel.add(jStatesSleepTimeUnitLabel, gridBagConstraints);

        jStatesIgnoreThumbnailErrorsCheckBox.setText(rb.getString("statesIgnoreThumbnailErrors.text"));  // NOI18N
        jStatesIgnoreThumbnailErrorsCheckBox.setToolTipText(rb.getString("statesIgnoreThumbnailErrors.toolTipText"));  // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        jStatesPanel.add(jStatesIgnoreThumbnailErrorsCheckBox, gridBagConstraints);

        jStatesStartStopButton.setToolTipText(rb.getString("statesStartStop.toolTipText"));  // NOI18N
        jStatesStartStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jStatesStartStopButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        jStatesPanel.add(jStatesStartStopButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans rows 1 to 3 in column 0, beside the sales and page-delay panels that span the same
        // rows.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jStatesPanel, gridBagConstraints);

        jSalesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("salesBorder.title")));  // NOI18N
        jSalesPanel.setLayout(new java.awt.GridBagLayout());

        salesbuttonGroup.add(jSalesDeactivatedRadioButton);
        jSalesDeactivatedRadioButton.setText(rb.getString("deactivated"));  // NOI18N
        jSalesDeactivatedRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSalesDeactivatedRadioButtonActionPerformed(evt);
            }
        });
        jSalesSourcePanel.add(jSalesDeactivatedRadioButton);

        salesbuttonGroup.add(jSalesWebRadioButton);
        jSalesWebRadioButton.setText(rb.getString("web"));  // NOI18N
        jSalesWebRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSalesWebRadioButtonActionPerformed(evt);
            }
        });
        jSalesSourcePanel.add(jSalesWebRadioButton);

        salesbuttonGroup.add(jSalesEmailRadioButton);
        jSalesEmailRadioButton.setText(rb.getString("email"));  // NOI18N
        jSalesEmailRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSalesEmailRadioButtonActionPerformed(evt);
            }
        });
        jSalesSourcePanel.add(jSalesEmailRadioButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        jSalesPanel.add(jSalesSourcePanel, gridBagConstraints);

        jSalesSleepTimeLabel.setText(rb.getString("salesSleepTime.label"));  // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jSalesPanel.add(jSalesSleepTimeLabel, gridBagConstraints);

        jSalesSleepTimeSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(30), Integer.valueOf(30), null, Integer.valueOf(30)));
        jSalesSleepTimeSpinner.setToolTipText(rb.getString("salesSleepTime.toolTipText"));  // NOI18N
        jSalesSleepTimeSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSalesSleepTimeSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jSalesPanel.add(jSalesSleepTimeSpinner, gridBagConstraints);

        jSalesSleepTimeUnitLabel.setText(rb.getString("salesSleepUnitTime.label"));  // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jSalesPanel.add(jSalesSleepTimeUnitLabel, gridBagConstraints);

        // The empty label gets all the vertical weight of the sales panel, pushing the start/stop
        // button to the bottom of the panel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 10.0;
        jSalesPanel.add(jSalesDummyLabel, gridBagConstraints);

        jSalesStartStopButton.setToolTipText(rb.getString("salesStartStop.toolTipText"));  // NOI18N
        jSalesStartStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSalesStartStopButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        jSalesPanel.add(jSalesStartStopButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jSalesPanel, gridBagConstraints);

        jPageSleepPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("pageSleepBorder.title")));  // NOI18N

        // The maximum is fixed here and the minimum of 5 is set later in init; labelled ticks are
        // drawn every 10 units.
        jPageSleepTimeSlider.setMajorTickSpacing(10);
        jPageSleepTimeSlider.setMaximum(60);
        jPageSleepTimeSlider.setPaintLabels(true);
        jPageSleepTimeSlider.setPaintTicks(true);
        jPageSleepTimeSlider.setToolTipText(rb.getString("sleepTime.toolTipText"));  // NOI18N
        jPageSleepTimeSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jPageSleepTimeSliderStateChanged(evt);
            }
        });
        jPageSleepPanel.add(jPageSleepTimeSlider);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jPageSleepPanel, gridBagConstraints);

        jRatingDurationLabel.setText(rb.getString("ratingDuration.label"));  // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(8, 5, 0, 0);
        add(jRatingDurationLabel, gridBagConstraints);

        // Range 0 to 99 with step 1, the same range that init enforces by resetting out-of-range
        // durations to 7.
        jRatingDurationSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 99, 1));
        jRatingDurationSpinner.setToolTipText(rb.getString("ratingDuration.toolTipText"));  // NOI18N
        jRatingDurationSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jRatingDurationSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jRatingDurationSpinner, gridBagConstraints);

        jRatingDurationUnitLabel.setText(rb.getString("ratingDurationUnit.label"));  // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jRatingDurationUnitLabel, gridBagConstraints);

        jSaveWebpagesCheckBox.setText(rb.getString("saveWebpages.text"));  // NOI18N
        jSaveWebpagesCheckBox.setToolTipText(rb.getString("saveWebpages.toolTipText"));  // NOI18N
        jSaveWebpagesCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSaveWebpagesCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 0, 0);
        add(jSaveWebpagesCheckBox, gridBagConstraints);

        jDeleteMessagesButton.setText(rb.getString("deleteMessages.text"));  // NOI18N
        jDeleteMessagesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jDeleteMessagesButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jDeleteMessagesButton, gridBagConstraints);

        jMessageTextArea.setEditable(false);
        jMessageTextArea.setColumns(20);
        jMessageTextArea.setRows(5);
        jMessageScrollPane.setViewportView(jMessageTextArea);

        // Spans all six columns and takes every weight, so the message area absorbs any extra
        // width and height of the panel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        add(jMessageScrollPane, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Runs only on user action, because init's setSelected fires no ActionEvent; it writes the
     * source character and then refreshes the enabled state of the delay spinners.
     */
    private void jStatesDeactivatedRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jStatesDeactivatedRadioButtonActionPerformed
        account.setImagesSource('D');
        updateComponentState();
    }//GEN-LAST:event_jStatesDeactivatedRadioButtonActionPerformed

    private void jStatesWebRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jStatesWebRadioButtonActionPerformed
        account.setImagesSource('W');
        updateComponentState();
    }//GEN-LAST:event_jStatesWebRadioButtonActionPerformed

    private void jStatesEmailRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jStatesEmailRadioButtonActionPerformed
        account.setImagesSource('E');
        updateComponentState();
    }//GEN-LAST:event_jStatesEmailRadioButtonActionPerformed

    /**
     * Sales handlers store the source through setSalesDatasource, while reading in init and
     * updateComponentState uses getSalesSource.
     */
    private void jSalesDeactivatedRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSalesDeactivatedRadioButtonActionPerformed
        account.setSalesDatasource('D');
        updateComponentState();
    }//GEN-LAST:event_jSalesDeactivatedRadioButtonActionPerformed

    private void jSalesWebRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSalesWebRadioButtonActionPerformed
        account.setSalesDatasource('W');
        updateComponentState();
    }//GEN-LAST:event_jSalesWebRadioButtonActionPerformed

    private void jSalesEmailRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSalesEmailRadioButtonActionPerformed
        account.setSalesDatasource('E');
        updateComponentState();
    }//GEN-LAST:event_jSalesEmailRadioButtonActionPerformed

    private void jPageSleepTimeSliderStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jPageSleepTimeSliderStateChanged
        // Ignores slider changes made while the constructor runs; afterwards every value change,
        // including a drag in progress, is stored immediately.
        if (!bInit) {
            account.setPageDelay(jPageSleepTimeSlider.getValue());
        }
    }//GEN-LAST:event_jPageSleepTimeSliderStateChanged

    private void jRatingDurationSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jRatingDurationSpinnerStateChanged
        if (!bInit) {
            // The cast holds because the spinner's model is built from int values and so returns
            // Integer.
            account.setRatingDuration((Integer) jRatingDurationSpinner.getValue());
        }
    }//GEN-LAST:event_jRatingDurationSpinnerStateChanged

    private void jDeleteMessagesButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jDeleteMessagesButtonActionPerformed
        // Clears only the visible log; the line count used by write starts again from the empty
        // text.
        jMessageTextArea.setText(null);
    }//GEN-LAST:event_jDeleteMessagesButtonActionPerformed

    private void jStatesSleepTimeSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jStatesSleepTimeSpinnerStateChanged
        if (!bInit) {
            account.setImagesDelay((Integer) jStatesSleepTimeSpinner.getValue());
        }
    }//GEN-LAST:event_jStatesSleepTimeSpinnerStateChanged

    private void jSalesSleepTimeSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSalesSleepTimeSpinnerStateChanged
        if (!bInit) {
            account.setSalesDelay((Integer) jSalesSleepTimeSpinner.getValue());
        }
    }//GEN-LAST:event_jSalesSleepTimeSpinnerStateChanged

    /**
     * Toggles the images job: cancels a running thread, starts a new one if the browser is idle,
     * or warns when some other job already runs on the browser. Exceptions are shown through the
     * client rather than thrown.
     */
    private void jStatesStartStopButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jStatesStartStopButtonActionPerformed
        try {
            if (browser == null || browser.getImagesBrowserJob() == null) {
                return;
            }
            // While stopping, the button is disabled with the stopping text; the thread's finally
            // block re-enables it and restores the start text once the job has returned.
            if (imagesBrowserThread != null) {
                jStatesStartStopButton.setText(rb.getString("stopping"));
                jStatesStartStopButton.setEnabled(false);
                imagesBrowserThread.cancel();
            } else if (!browser.isJobRunning()) {
                jStatesStartStopButton.setText(rb.getString("stop"));
                // The sales button is disabled so the two jobs of this panel are not started
                // together; the images thread re-enables it when it ends.
                jSalesStartStopButton.setEnabled(false);
                imagesBrowserThread = new ImagesBrowserThread();
                imagesBrowserThread.start();
            } else {
                UiUtil.showWarningMessageBox(this, rb.getString("jobRunning.text"));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jStatesStartStopButtonActionPerformed

    /**
     * Mirror of the states handler for the sales job: the images button is disabled while the
     * sales thread runs, and the sales thread's finally block restores both buttons.
     */
    private void jSalesStartStopButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSalesStartStopButtonActionPerformed
        try {
            if (browser == null || browser.getSalesBrowserJob() == null) {
                return;
            }
            if (salesBrowserThread != null) {
                jSalesStartStopButton.setText(rb.getString("stopping"));
                jSalesStartStopButton.setEnabled(false);
                salesBrowserThread.cancel();
            } else if (!browser.isJobRunning()) {
                jSalesStartStopButton.setText(rb.getString("stop"));
                jStatesStartStopButton.setEnabled(false);
                salesBrowserThread = new SalesBrowserThread();
                salesBrowserThread.start();
            } else {
                UiUtil.showWarningMessageBox(this, rb.getString("jobRunning.text"));
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }//GEN-LAST:event_jSalesStartStopButtonActionPerformed

    /**
     * Changes the browser's own flag only; when the global setting is active the box was disabled
     * in init and this handler cannot run.
     */
    private void jSaveWebpagesCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSaveWebpagesCheckBoxActionPerformed
        if (browser != null) {
            browser.setSaveWebpages(jSaveWebpagesCheckBox.isSelected());
        }
    }//GEN-LAST:event_jSaveWebpagesCheckBoxActionPerformed
    /**
     * Component fields created in initComponents; init, the handlers and both job threads read and
     * change them.
     */
    private javax.swing.JButton jDeleteMessagesButton;
    private javax.swing.JScrollPane jMessageScrollPane;
    private javax.swing.JTextArea jMessageTextArea;
    private javax.swing.JPanel jPageSleepPanel;
    private javax.swing.JSlider jPageSleepTimeSlider;
    private javax.swing.JLabel jRatingDurationLabel;
    private javax.swing.JSpinner jRatingDurationSpinner;
    private javax.swing.JLabel jRatingDurationUnitLabel;
    private javax.swing.JRadioButton jSalesDeactivatedRadioButton;
    private javax.swing.JLabel jSalesDummyLabel;
    private javax.swing.JRadioButton jSalesEmailRadioButton;
    private javax.swing.JPanel jSalesPanel;
    private javax.swing.JLabel jSalesSleepTimeLabel;
    private javax.swing.JSpinner jSalesSleepTimeSpinner;
    private javax.swing.JLabel jSalesSleepTimeUnitLabel;
    private javax.swing.JPanel jSalesSourcePanel;
    private javax.swing.JButton jSalesStartStopButton;
    private javax.swing.JRadioButton jSalesWebRadioButton;
    private javax.swing.JCheckBox jSaveWebpagesCheckBox;
    private javax.swing.JRadioButton jStatesDeactivatedRadioButton;
    private javax.swing.JRadioButton jStatesEmailRadioButton;
    private javax.swing.JCheckBox jStatesIgnoreThumbnailErrorsCheckBox;
    private javax.swing.JPanel jStatesPanel;
    private javax.swing.JLabel jStatesSleepTimeLabel;
    private javax.swing.JSpinner jStatesSleepTimeSpinner;
    private javax.swing.JLabel jStatesSleepTimeUnitLabel;
    private javax.swing.JPanel jStatesSourcePanel;
    private javax.swing.JButton jStatesStartStopButton;
    private javax.swing.JRadioButton jStatesWebRadioButton;
    private javax.swing.JLabel jTitleLabel;
    private javax.swing.ButtonGroup salesbuttonGroup;
    private javax.swing.ButtonGroup statesButtonGroup;
    // End of variables declaration//GEN-END:variables

    /**
     * Thread, in dem der web states browser ausgeführt wird.
     */
    private class ImagesBrowserThread extends Thread {

        /**
         * Runs the images job on this thread. The early return covers a browser or job that has
         * disappeared since the click, and the finally block still resets the buttons in that
         * case.
         */
        public void run() {
            try {
                if (browser == null || browser.getImagesBrowserJob() == null) {
                    return;
                }

                ImagesBrowserJob job = browser.getImagesBrowserJob();
                // The checkbox is read once at start, so toggling it while the job runs has no
                // effect on that run.
                job.setIgnoreThumbnailErrors(jStatesIgnoreThumbnailErrorsCheckBox.isSelected());
                ImagesPageTask[] m_tasks = job.getTasks();
                // Every task of the job is marked active before the run, so the run covers all its
                // pages regardless of earlier flags.
                for (int i = 0; i < m_tasks.length; i++) {
                    m_tasks[i].setActive(true);
                }
                job.run(false, false);

            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            } finally {
                // Runs on success, on exception and after cancel, so the start button always
                // returns to its start state; the sales button comes back only if a sales job
                // exists.
                jStatesStartStopButton.setText(rb.getString("start"));
                jStatesStartStopButton.setEnabled(true);
                jSalesStartStopButton.setEnabled(browser != null && browser.getSalesBrowserJob() != null);
                // Clearing the field last lets the next click of the start/stop button start a
                // fresh thread instead of cancelling this one.
                imagesBrowserThread = null;
            }
        }

        /**
         * Asks the images job to stop; the thread ends once the job's run call returns and then
         * runs its finally block.
         */
        public void cancel() {
            if (browser != null && browser.getImagesBrowserJob() != null) {
                browser.getImagesBrowserJob().cancel();
            }
        }
    }

    /**
     * Thread, in dem der web sales-browser ausgeführt wird.
     */
    private class SalesBrowserThread extends Thread {

        /**
         * Runs the sales job on this thread; unlike the images thread it changes no job settings
         * and no tasks before the run.
         */
        public void run() {
            try {
                if (browser == null || browser.getSalesBrowserJob() == null) {
                    return;
                }

                browser.getSalesBrowserJob().run(false, false);

            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            } finally {
                // Restores the sales button and, if an images job exists, re-enables the images
                // button that was disabled when this thread started, then clears the field so the
                // next click starts a new thread.
                jSalesStartStopButton.setText(rb.getString("start"));
                jSalesStartStopButton.setEnabled(true);
                jStatesStartStopButton.setEnabled(browser != null && browser.getImagesBrowserJob() != null);
                salesBrowserThread = null;
            }
        }

        /**
         * Only signals the sales job; destroy and the start/stop handler both rely on the thread's
         * own finally block for cleanup.
         */
        public void cancel() {
            if (browser != null && browser.getSalesBrowserJob() != null) {
                browser.getSalesBrowserJob().cancel();
            }
        }
    }
}
