/*
 * Swing panel that pairs web-account thumbnails with local image files by comparing fingerprints,
 * lets the user check and save those pairings, and in normal mode runs an account's image download
 * job. Every reload goes through updateData, which puts a page of at most MAX_IMAGE_COUNT rows
 * into the table model and starts a ReadImagesWorker. That worker loads the thumbnails, computes
 * fingerprints and calls assignImage for each row. The threshold sliders rerun assignAllImages,
 * which waits via bReassignPending while that worker is still running. A WebAccountWorker drives
 * the download job and sends progress, reload requests and log messages back as SwingEvents, and
 * both workers share the panel's fields with the event-dispatch thread.
 */
package de.obnoro.photography.modules.idbrowser;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.TableExtension;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.AccountImageData;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.frames.ProgressFrame;
import de.obnoro.photography.frames.StateCellRenderer;
import de.obnoro.photography.tools.GeneralTableCellRenderer;
import de.obnoro.photography.tools.ImageUtil;
import de.obnoro.photography.tools.UiUtil2;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.BrowserJobEvent;
import de.obnoro.photography.web.BrowserJobListener;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesBrowserJobEvent;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.PageTask;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Dockable panel that registers itself as shutdown listener in init, so its slider values and
 * column layout are saved. The handlers rely on the table, the model and the database module,
 * which init creates after the constructor has built the components.
 */
public final class IDBrowserPanel extends DockablePanel implements ShutdownListener {

	/**
	 * Localized texts for labels, tooltips, column headers and messages, loaded from a bundle
	 * named after this class.
	 */
	private static final ResourceBundle
		rb = ResourceBundle.getBundle(IDBrowserPanel.class.getName());

	/** Maximale Anzahl von simultan angezeigten Bildern */
	private static final int MAX_IMAGE_COUNT = 100;

	/**
	 * Keys under which the client stores the frame bounds, the table column layout and the five
	 * slider values between sessions.
	 */
	private static final String SETTINGS_KEY_FRAME = "ID_BROWSER_FRAME";
	private static final String SETTINGS_KEY_TABLE_COLUMNS = "ID_BROWSER_TABLE";
	/**
	 * Its value is five numbers joined by semicolons, in the order size, auto-assign max
	 * difference, auto-assign min gap, uncertain max gap and max difference, for example
	 * "160;60;200;50;2000"; shutdown writes it and init parses it.
	 */
	private static final String SETTINGS_KEY_SLIDER = "ID_BROWSER_SLIDER";

	/**
	 * Bounds used when no stored frame bounds exist.
	 */
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 600, 600);

	/**
	 * Background for the two auto-assign labels and sliders.
	 */
	public static final Color ASSIGN_COLOR = new Color(0xD2, 0xE6, 0xD2);
	/**
	 * Background for the uncertain-gap label and slider.
	 */
	public static final Color UNCERTAIN_COLOR = new Color(0xD2, 0xB4, 0xB4);

	/**
	 * Defaults for the three assignment thresholds, restored by the default button. Each must lie
	 * inside its slider's range (0 to 100, 100 to 500 and 0 to 200), or the slider clamps it.
	 */
	private static final int AUTO_ASSIGN_MAX_DIFF_DEFAULT = 60;
	private static final int AUTO_ASSIGN_MIN_GAP_DEFAULT = 200;
	private static final int UNCERTAIN_MAX_GAP_DEFAULT = 50;

	/** Datenbankmodul */
	private IDBrowserDBModule dbModule;

	/**
	 * Table model that holds the current page of IDBrowserData; ReadImagesWorker reads and changes
	 * its data list from its background thread.
	 */
	private IDBrowserTableModel model;

	private JTable jTable;
	/**
	 * Creates the table and its column model and serializes the column widths for the settings
	 * key.
	 */
	private TableExtension tableExtension;

	/**
	 * Only the latest worker of each kind is referenced; updateData cancels the old
	 * ReadImagesWorker before it assigns the new one.
	 */
	private ReadImagesWorker readImagesWorker = null;
	private WebAccountWorker webAccountWorker = null;
	/** Neue Zuordnung nach Ende des ReadImagesWorker nötig */
	private boolean bReassignPending = false;

	/** Lokale Bilddaten */
	private List<LocalImageData> localImageDataList = null;
	/**
	 * aktueller Kontobrowser (dieses Feld wird nur im normalen Modus (also
	 * nicht im DeepMeta-Modus) benutzt)
	 */
	private Browser currentBrowser;

	/** Offset der angezeigten Bilddaten in der Gesamtliste */
	private int nImageOffset;
	/** Maximale Anzahl Bilder (Gesamtliste) */
	private int nImageMaxCount;
	/** Download läuft gerade */
	private boolean bDownloading = false;

	/** Aktueller Task */
	private PageTask task;
	/** Aktuelle Seiten-Nr. */
	private int nPage;
	/** Anzahl gefundener Bilder */
	private int nImagesFound;

	/**
	 * Exception-Meldung, die nicht über die normale Exception-Verarbeitung
	 * behandelt werden kann. Sie wird im jTaskLabel dargestellt.
	 */
	private String sExceptionMessage;

	/**
	 * Working copies of the slider values, read by assignImage; each slider listener updates its
	 * field and then reruns the assignment.
	 */
	private int nAutoAssignMaxDiff = AUTO_ASSIGN_MAX_DIFF_DEFAULT;
	private int nAutoAssignMinGap = AUTO_ASSIGN_MIN_GAP_DEFAULT;
	private int nUncertainMaxGap = UNCERTAIN_MAX_GAP_DEFAULT;
	/**
	 * Upper bound for the best difference; Integer.MAX_VALUE means no bound, and the top position
	 * of the max-diff slider maps to it.
	 */
	private int nMaxDiff = Integer.MAX_VALUE;

	/**
	 * Download log window; it is only created in normal mode, so it is null in DeepMeta mode.
	 */
	private DownloadMessageFrame messageFrame;

	/**
	 * Checkboxes indexed like the current job's task array; slots for tasks without a manual
	 * option stay null, and WebAccountWorker reads the entries by the same index.
	 */
	private JCheckBox[] taskCheckBoxes;

	/**
	 * DeepMeta state, set by the second constructor before init runs; bDeepMetaMode decides
	 * throughout between database paging and paging through deepMetaDataList.
	 */
	private boolean bDeepMetaMode;
	private Account deepMetaAccount;
	private List<IDBrowserData> deepMetaDataList;
	private String sDeepMetaThumbnailDir;
	private IDBrowserAdapter deepMetaAdapter;

	private JComboBox jAccountComboBox;
	private JLabel jAccountLabel;
	private JCheckBox jAllImagesCheckBox;
	private JCheckBox jAlternativesCheckBox;
	private JLabel jAutoAssignMaxDiffLabel;
	private JSlider jAutoAssignMaxDiffSlider;
	private JLabel jAutoAssignMinGapLabel;
	private JSlider jAutoAssignMinGapSlider;
	private JPanel jControlPanel;
	private JButton jDeleteButton;
	private JCheckBox jDownloadAllCheckBox;
	private JButton jDownloadButton;
	private JButton jDownloadFrameButton;
	private JPanel jDownloadPanel;
	private JCheckBox jIgnoreThumbnailErrorsCheckBox;
	private JLabel jImagesFoundLabel;
	private JLabel jImagesFoundVarLabel;
	private JLabel jImagesLabel;
	private JLabel jImagesVarLabel;
	private JPanel jInfoPanel;
	private JLabel jLocalImagesLabel;
	private JLabel jLocalImagesVarLabel;
	private JLabel jMaxDiffLabel;
	private JSlider jMaxDiffSlider;
	private JButton jNextButton;
	private JCheckBox jOnlyValidCheckBox;
	private JButton jPreviousButton;
	private JButton jSaveButton;
	private JScrollPane jScrollPane;
	private JCheckBox jSelectallCheckBox;
	private JLabel jSizeLabel;
	private JSlider jSizeSlider;
	private JButton jSliderDefaultButton;
	private JPanel jSliderPanel;
	private JLabel jTaskLabel;
	private JPanel jTasksPanel;
	private JLabel jUncertainMaxGapLabel;
	private JSlider jUncertainMaxGapSlider;
	private JLabel jValidLabel;
	private JLabel jValidVarLabel;

	/**
	 * Erzeugt einen neuen IDBrowserPanel-Formular.
	 */
	public IDBrowserPanel() {
		// Only builds the components; the table, the model and the stored settings come later, in
		// init.
		initComponents();
	}

	/**
	 * Erzeugt einen IDBrowserPanel im "DeepMeta-Modus". Im DeepMeta-Modus
	 * werden die Download-Komponenten entfernt und die Account-Combobox
	 * enthält nur das übergebene Konto.
	 * @param deepMetaAdapter der Deep Meta-Adapter, der
	 *          die Speichermethode bereitstellt
	 * @param deepMetaAccount das Anzuzeigende Konto-Objekt
	 * @param deepMetaDataList Liste mit den Daten der Bilder
	 * @param sDeepMetaThumbnailDir Verzeichnis mit den Thumbnails, auf dem die
	 *          Fingerabdrücke der Bilder berechnet werden sollen
	 */
	public IDBrowserPanel(IDBrowserAdapter deepMetaAdapter, Account deepMetaAccount,
			List<IDBrowserData> deepMetaDataList, String sDeepMetaThumbnailDir) {
		// Runs the plain constructor first so the components exist; the mode flag has to be set
		// before init, which reads it to remove the download parts.
		this();
		bDeepMetaMode = true;
		this.deepMetaAdapter = deepMetaAdapter;
		this.deepMetaAccount = deepMetaAccount;
		this.deepMetaDataList = deepMetaDataList;
		this.sDeepMetaThumbnailDir = sDeepMetaThumbnailDir;
	}

	/**
	 * Initialisiert dieses Formular
	 * @throws java.lang.Exception Fehler
	 */
	@Override
	public void init() throws Exception {
		// Several steps here fire listeners of this panel: setting a slider value and adding the
		// first combo box item both call back into handlers.
		super.init();

		// The module is fetched by key and cast; if the registered module has another type, the
		// cast throws ClassCastException.
		dbModule = (IDBrowserDBModule)Client.getInstance().getDatabaseModule("ID_BROWSER");
		// Registering makes the client call shutdown, which saves the slider values and the column
		// layout.
		Client.getInstance().addShutdownListener(this);

		// Tabelle initialisieren
		tableExtension = new TableExtension();
		// The model listener below treats column 0, the assignment column, as the one whose
		// updates change the valid count.
		tableExtension.addColumn(40, 100, rb.getString("assign.column"), null);
		tableExtension.addColumn(170, 200, rb.getString("webImage.column"), new ImageTableCellRenderer(true));
		tableExtension.addColumn(170, 200, rb.getString("localImage.column"), new ImageTableCellRenderer(false));
		tableExtension.addColumn(60, 200, rb.getString("difference.column"), null);
		tableExtension.addColumn(120, 200, rb.getString("filename.column"), null);
		tableExtension.addColumn(80, 200, rb.getString("id.column"), null);
		tableExtension.addColumn(80, 200, rb.getString("state.column"), new StateCellRenderer());
		tableExtension.addColumn(120, 250, rb.getString("uploadDate.column"), new GeneralTableCellRenderer((byte) 1));
		tableExtension.addColumn(120, 250, rb.getString("ratedDate.column"), new GeneralTableCellRenderer((byte) 1));
		// Applies the stored column widths before the table is created from the extension.
		tableExtension.initColumnModel(Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));
		model = new IDBrowserTableModel();
		jTable = tableExtension.createTable(model, false);
		// Columns keep their set widths, and the scroll pane scrolls horizontally instead of
		// squeezing the image columns.
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jScrollPane.setViewportView(jTable);
		// 168 is the default thumbnail size of 160 plus the 8 pixels that jSizeSliderStateChanged
		// adds.
		jTable.setRowHeight(168);
		// A selection change previews the selected row's local image; the mouse listener
		// additionally forces the image window open on a double click.
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				jTableValueChanged(e);
			}
		});
		jTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				jTableMouseClicked(e);
			}
		});

		// Button icons
		jPreviousButton.setIcon(new ImageIcon(IDBrowserPanel.class.getClassLoader().getResource("toolbarButtonGraphics/navigation/Back16.gif")));
		jNextButton.setIcon(new ImageIcon(IDBrowserPanel.class.getClassLoader().getResource("toolbarButtonGraphics/navigation/Forward16.gif")));
		jDownloadFrameButton.setIcon(new ImageIcon(IDBrowserPanel.class.getClassLoader().getResource("toolbarButtonGraphics/general/History16.gif")));
		UiUtil2.setSize(jDownloadFrameButton, new Dimension(26, 26));
		jDeleteButton.setIcon(new ImageIcon(IDBrowserPanel.class.getClassLoader().getResource("toolbarButtonGraphics/general/Delete16.gif")));
		UiUtil2.setSize(jDeleteButton, new Dimension(26, 26));
		// Alt+Left and Alt+Right page backward and forward.
		UiUtil.addKeyStroke(jPreviousButton, KeyStroke.getKeyStroke("alt LEFT"));
		UiUtil.addKeyStroke(jNextButton, KeyStroke.getKeyStroke("alt RIGHT"));

		// Slider initialisieren
		int nValue = 160;
		// Defaults apply when no setting exists or the stored value does not split into exactly
		// five fields; a non-numeric field throws NumberFormatException out of init.
		String s = Client.getInstance().getUISetting(SETTINGS_KEY_SLIDER);
		if (s != null) {
			String[] fields = s.split(";");
			if (fields.length == 5) {
				nValue = Integer.parseInt(fields[0]);
				nAutoAssignMaxDiff = Integer.parseInt(fields[1]);
				nAutoAssignMinGap = Integer.parseInt(fields[2]);
				nUncertainMaxGap = Integer.parseInt(fields[3]);
				nMaxDiff = Integer.parseInt(fields[4]);
			}
		}

		// The maximum is set before the value, so a stored size up to 160 is not clamped to the
		// default maximum of 100 of a new JSlider.
		jSizeSlider.setMaximum(160);
		jSizeSlider.setValue(nValue);

		jAutoAssignMaxDiffLabel.setBackground(ASSIGN_COLOR);
		jAutoAssignMaxDiffLabel.setOpaque(true);
		jAutoAssignMaxDiffSlider.setBackground(ASSIGN_COLOR);
		// Setting a value that differs from the slider's current one fires its change listener,
		// which copies the value back into the field and calls assignAllImages.
		jAutoAssignMaxDiffSlider.setValue(nAutoAssignMaxDiff);

		jAutoAssignMinGapLabel.setBackground(ASSIGN_COLOR);
		jAutoAssignMinGapLabel.setOpaque(true);
		jAutoAssignMinGapSlider.setBackground(ASSIGN_COLOR);
		jAutoAssignMinGapSlider.setValue(nAutoAssignMinGap);

		jUncertainMaxGapLabel.setBackground(UNCERTAIN_COLOR);
		jUncertainMaxGapLabel.setOpaque(true);
		jUncertainMaxGapSlider.setBackground(UNCERTAIN_COLOR);
		jUncertainMaxGapSlider.setValue(nUncertainMaxGap);

		// A stored Integer.MAX_VALUE, or any value over 2000, is clamped by the slider to its
		// maximum, and the listener then maps that maximum back to Integer.MAX_VALUE.
		jMaxDiffSlider.setValue(nMaxDiff);

		// Keeps the valid counter current when the assignment checkboxes in column 0 are edited,
		// without running the whole of updateInfo.
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 0)
					jValidVarLabel.setText(String.valueOf(model.getRowCountValid()));
			}
		});

		// Fixed widths for the counter labels, so the layout does not shift as the numbers change.
		UiUtil2.setComponentSizeForChars(jImagesFoundVarLabel, 3.0f);
		UiUtil2.setComponentSizeForChars(jImagesVarLabel, 11.0f);
		UiUtil2.setComponentSizeForChars(jValidVarLabel, 3.0f);
		UiUtil2.setComponentSizeForChars(jLocalImagesVarLabel, 3.0f);

		FontUtil.setFontToBold(jImagesFoundVarLabel);
		FontUtil.setFontToBold(jImagesVarLabel);
		FontUtil.setFontToBold(jValidVarLabel);
		FontUtil.setFontToBold(jLocalImagesVarLabel);

		// In normal mode the combo box lists accounts. Adding the first item to the empty combo
		// box selects it, which fires jAccountComboBoxActionPerformed and loads that account's
		// data.
		if (!bDeepMetaMode) {
			messageFrame = new DownloadMessageFrame();

			// Konten mit Bilder-Job ins ComboBox eintragen
			List<Browser> browserList = Client.getInstance().getBrowserManager().getBrowserList();
			// Only browsers that have an images job are offered; the download worker and the task
			// checkboxes both use that job.
			for (Browser browser : browserList) {
				if (browser.getImagesBrowserJob() != null)
					jAccountComboBox.addItem(browser);
			}
		} else {
			// im Deep Meta Modus enthält die Konto-Box nur das übergebene Konto
			jAccountComboBox.addItem(deepMetaAccount);

			// unnötige Komponenten entfernen
			remove(jDownloadPanel);
			// The download row, task list and delete button are removed because DeepMeta mode has
			// no browser job. The Account added to the combo box above is never cast to Browser,
			// since jAccountComboBoxActionPerformed returns early in this mode.
			remove(jTasksPanel);
			jInfoPanel.remove(jDeleteButton);
			jControlPanel.remove(jAllImagesCheckBox);
			// All-images is switched on even though its checkbox is removed, so in this mode
			// updateData passes true to getLocalImageData.
			jAllImagesCheckBox.setSelected(true);

			// Loads the first page of deepMetaDataList and starts the thumbnail worker right away,
			// since no account selection triggers it in this mode.
			updateData(true);
		}
	}

	/**
	 * Reagiert wenn die Tabellen-Auswahl geändert wurde. Das Bild in der Tabelle
	 * wird entsprechend angezeigt.
	 */
	private void jTableValueChanged(ListSelectionEvent e) {
		// Ignores the intermediate events fired while a drag selection is still changing.
		if (e.getValueIsAdjusting())
			return;
		int[] rows = jTable.getSelectedRows();
		// Previews only when exactly one row is selected; -1 clears the preview when none or
		// several rows are selected.
		showImage(rows.length == 1 ? rows[0] : -1, false);
	}

	private void jTableMouseClicked(MouseEvent e) {
		try {
			// A double click passes true, so the client opens the image window for the selected
			// row.
			if (e.getClickCount() == 2) {
				int nRow = jTable.getSelectedRow();
				showImage(nRow, true);
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}

	/**
	 * Finds the local file of a row's candidate and hands it to the client viewer; a null file is
	 * passed when nRow is negative or the row has no candidate.
	 */
	private void showImage(int nRow, boolean bForceOpenWindow) {
		LocalImageData lid = null;
		if (nRow >= 0) {
			IDBrowserData data = model.getRow(nRow);
			// With alternatives shown, odd row indices use the second candidate and even ones the
			// first; for example, row 3 yields getLocalImageData2 of model.getRow(3).
			lid = model.isShowAlternatives() && nRow % 2 == 1 ? data.getLocalImageData2() : data.getLocalImageData1();
		}
		// The path is built by joining the directory and the filename with a slash.
		Client.getInstance().showImage(lid != null ? new File(lid.getDirectory() + "/" + lid.getFilename()) : null, bForceOpenWindow);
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
		return rb.getString("frameTab.title");
	}

	@Override
	public boolean isMultipleAllowed() {
		return false;
	}

	/**
	 * Schließt dieses Formular. Laufende Worker werden gestoppt und das
	 * Meldungsfenster freigegeben.
	 */
	@Override
	public void destroy() {
		// Cancels both workers without interrupting them; each stops at its next cancellation
		// check.
		super.destroy();
		stopReadImagesWorker();
		stopWebAccountWorker();
		// messageFrame is null in DeepMeta mode.
		if (messageFrame != null)
			messageFrame.destroy();
	}

	@Override
	public void shutdown() throws Exception {
		// Builds the SETTINGS_KEY_SLIDER value from the slider positions rather than the fields,
		// so an unbounded max difference is stored as 2000.
		StringBuilder sb = new StringBuilder();
		sb.append(jSizeSlider.getValue()).append(";");
		sb.append(jAutoAssignMaxDiffSlider.getValue()).append(";");
		sb.append(jAutoAssignMinGapSlider.getValue()).append(";");
		sb.append(jUncertainMaxGapSlider.getValue()).append(";");
		sb.append(jMaxDiffSlider.getValue());

		Client.getInstance().setUISetting(SETTINGS_KEY_SLIDER, sb.toString());
		// The column widths from the extension are stored as well.
		Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, tableExtension.getParameter());
	}

	private void stopReadImagesWorker() {
		// cancel(false) does not interrupt the thread: the loops in doInBackground poll
		// isCancelled, and process drops most events once the worker is cancelled.
		if (readImagesWorker != null && !readImagesWorker.isDone())
			readImagesWorker.cancel(false);
	}

	private void stopWebAccountWorker() {
		if (webAccountWorker != null && !webAccountWorker.isDone())
			webAccountWorker.cancel(false);
	}

	/**
	 * Aktualisiert alle Daten aus der Datenbank neu. Diese Methode beinhaltet
	 * die Methode {@link #updateInfo()}, braucht also nicht nochmals aufgerufen
	 * zu werden.
	 * @throws java.sql.SQLException Datenbankfehler
	 */
	private void updateData(boolean bUpdateLocalImageData) throws SQLException {
		// Kontodaten
		Account account = bDeepMetaMode ? deepMetaAccount : currentBrowser.getAccount();

		// Lokale Bildliste einlesen
		if (bUpdateLocalImageData)
			localImageDataList = dbModule.getLocalImageData(account.getNr(), jAllImagesCheckBox.isSelected());

		// Thread zum Einlesen der Bilder stoppen
		stopReadImagesWorker();

		// Bilddaten in das Tabellenmodell übernehmen
		List<IDBrowserData> list;
		// DeepMeta mode pages through the in-memory list, while normal mode pages in the database.
		// Both set nImageMaxCount to the total, which the navigation buttons and updateInfo use.
		if (bDeepMetaMode) {
			list = new ArrayList<IDBrowserData>(MAX_IMAGE_COUNT);
			nImageMaxCount = deepMetaDataList.size();
			// Copies at most MAX_IMAGE_COUNT entries starting at nImageOffset; for example, 250
			// entries with offset 200 copy indices 200 to 249.
			for (int i = nImageOffset; i < nImageOffset + MAX_IMAGE_COUNT && i < nImageMaxCount; i++) {
				list.add(deepMetaDataList.get(i));
			}
		} else {
			// The database query returns the page list together with the total number of the
			// account's images.
			IDBrowserDBModule.ImageInfo info = dbModule.getAccountImageData(account.getNr(), nImageOffset, MAX_IMAGE_COUNT);
			nImageMaxCount = info.nCount;
			list = info.list;
		}
		
		// For example, offset 100 with a total of 250 enables both buttons; offset 200 disables
		// Next, because 300 is not below 250.
		jPreviousButton.setEnabled(nImageOffset > 0);
		jNextButton.setEnabled(nImageOffset + MAX_IMAGE_COUNT < nImageMaxCount);
		// The select-all checkbox is cleared for the new page.
		jSelectallCheckBox.setSelected(false);

		// The new rows replace the table contents before the worker starts, because the worker
		// iterates over model.getData().
		model.setData(list);

		// Worker starten, der die Thumbnails aus dem Cache- bzw.
		// Thumbnail-Verzeichnis holt
		readImagesWorker = new ReadImagesWorker(bUpdateLocalImageData);
		readImagesWorker.execute();

		// The counters show the new page at once; the valid count is refreshed again when the
		// worker publishes TYPE_DETERMINE_VALID_DATA.
		updateInfo();
	}

	/**
	 * Aktualisiert nur die Informations-Labels, keine richtigen Daten.
	 */
	private void updateInfo() {
		// Shows the 1-based range and the total. For example, offset 100 with 100 rows and a total
		// of 250 gives "101 - 200 (250)"; MessageFormat groups large numbers by locale.
		if (nImageMaxCount > 0)
			jImagesVarLabel.setText(MessageFormat.format("{0} - {1} ({2})", nImageOffset + 1, nImageOffset + model.getRowCountAll(), nImageMaxCount));
		else
			jImagesVarLabel.setText(null);
		jValidVarLabel.setText(String.valueOf(model.getRowCountValid()));
		jLocalImagesVarLabel.setText(String.valueOf(localImageDataList != null ? localImageDataList.size() : 0));
		// Priority order: a stored exception message first, then the running download's task
		// description with its page, otherwise an empty label.
		if (sExceptionMessage != null && sExceptionMessage.length() > 0) {
			jTaskLabel.setText(sExceptionMessage);
		} else if (webAccountWorker != null && !webAccountWorker.isDone() && nPage < Integer.MAX_VALUE) {
			// The task description is a MessageFormat pattern that takes the page number; page 0
			// is shown as 1.
			jTaskLabel.setText(task != null ? MessageFormat.format(task.getDescription(), (nPage == 0 ? 1 : nPage)) : null);
		} else {
			jTaskLabel.setText(null);
		}
		jImagesFoundVarLabel.setText(String.valueOf(nImagesFound));
	}

	/**
	 * Versucht, ein Bild automatisch zuzuordnen. Gleichzeitig werden die
	 * Zuordnungsdaten im IDBrowserData-Objekt gesetzt.
	 * @param data die Daten des zuzuordnenden Bildes
	 * @throws java.lang.Exception Fehler
	 * @see IDBrowserData
	 * @see #nAutoAssignMaxDiff
	 * @see #nAutoAssignMinGap
	 * @see #nUncertainMaxGap
	 */
	private void assignImage(IDBrowserData data) throws Exception {
		// Zuordnungsdaten zurücksetzen
		data.resetAssignmentData();

		// Requires the data's fingerprint and a loaded localImageDataList; ReadImagesWorker sets
		// the fingerprint before it calls here.
		int[][][] fingerprint = data.getFingerprint();
		int nMinDiff1 = Integer.MAX_VALUE;
		int nMinDiff2 = Integer.MAX_VALUE;
		LocalImageData foundLid1 = null;
		LocalImageData foundLid2 = null;
		// A single pass keeps the two smallest differences and their images; for example,
		// differences 300, 40 and 120 give nMinDiff1=40 and nMinDiff2=120.
		for (LocalImageData lid : localImageDataList) {
			int nDiff = ImageUtil.getFingerprintDiff(fingerprint, lid.getFingerprint());
			// On a tie with the best, the earlier image stays first, and the later one can still
			// become the second candidate.
			if (nDiff < nMinDiff1) {
				nMinDiff2 = nMinDiff1;
				foundLid2 = foundLid1;
				nMinDiff1 = nDiff;
				foundLid1 = lid;
			} else if (nDiff < nMinDiff2) {
				nMinDiff2 = nDiff;
				foundLid2 = lid;
			}
		}

		// With no local images both minima stay Integer.MAX_VALUE, and this test is false even
		// when nMaxDiff is unbounded, so nothing is assigned.
		if (nMinDiff1 < nMaxDiff) {
			if (foundLid1 != null) {
				setLocalThumbnail(foundLid1);
				data.setLocalImageData1(foundLid1);
				data.setDifference1(nMinDiff1);
				data.setDifference2(nMinDiff2);

				// Auto-assignment needs a close best match and a clear lead. With the defaults,
				// best 30 and second 250 give a gap of 220 > 200, so ID 1 is marked correct; best
				// 80 and second 110 give a gap of 30 < 50, so the row is marked uncertain. With
				// only one local image nMinDiff2 stays Integer.MAX_VALUE, so the gap is very
				// large.
				if (nMinDiff1 < nAutoAssignMaxDiff && (nMinDiff2 - nMinDiff1) > nAutoAssignMinGap)
					data.setIDCorrect1(true);
				else if ((nMinDiff2 - nMinDiff1) < nUncertainMaxGap)
					data.setUncertain(true);
			}
			// The second candidate is attached whenever one exists and the best passed nMaxDiff;
			// its own difference is not checked against nMaxDiff.
			if (foundLid2 != null) {
				setLocalThumbnail(foundLid2);
				data.setLocalImageData2(foundLid2);
			}
		}
	}

	/**
	 * Holt das Thumbnail der lokalen Bilddaten
	 * @param lid Daten des Bildes
	 * @throws java.lang.Exception Fehler
	 */
	private void setLocalThumbnail(LocalImageData lid) throws Exception {
		// Loads the thumbnail for the image number inside the file and stores it on the
		// LocalImageData, where it stays until freeLocalImages clears it.
		File imageDirectory = new File(lid.getDirectory());
		File imageFile = new File(imageDirectory, lid.getFilename());
		ImageUtil.ThumbnailInfo info = ImageUtil.getThumbnail(imageDirectory, imageFile, lid.getImageNr());
		lid.setImage(info.image);
	}

	/**
	 * Ordnet alle Bilder automatisch zu
	 * @throws java.lang.Exception Fehler
	 */
	private void assignAllImages() throws Exception {
		// While the thumbnail worker runs, assignment is deferred; that worker's done() reruns
		// this method once if it was not cancelled.
		if (readImagesWorker != null && !readImagesWorker.isDone()) {
			bReassignPending = true;
			return;
		}
		if (model.getData() != null) {
			// Drops the thumbnails held from before; assignImage then loads only those of the
			// newly chosen candidates.
			freeLocalImages();
			for (IDBrowserData dataRow : model.getData())
				assignImage(dataRow);
			// Validity is evaluated again after all rows have been reassigned, and then the
			// counters are updated.
			model.determineValidData(true);
			updateInfo();
		}
	}

	/**
	 * "Gibt" alle gehaltenen Bilder frei
	 */
	private void freeLocalImages() {
		// Clears the image reference of every local entry, so the thumbnails can be garbage
		// collected.
		if (localImageDataList != null) {
			for (LocalImageData lid : localImageDataList)
				lid.setImage(null);
		}
	}

	//
	// generierter Code unter hier
	//
	private void initComponents() {

		// Builds the form. Row 0 holds the account selector, paging and save; row 1 the download
		// controls and the task label; row 2 the info counters; rows 3 and 4 the table. Column 6
		// holds the option checkboxes, the slider panel and the task panel.
		jAccountLabel = new JLabel();
		jAccountComboBox = new JComboBox();
		jPreviousButton = new JButton();
		jNextButton = new JButton();
		jSaveButton = new JButton();
		jDownloadPanel = new JPanel();
		jDownloadButton = new JButton();
		jDownloadFrameButton = new JButton();
		jDownloadAllCheckBox = new JCheckBox();
		jIgnoreThumbnailErrorsCheckBox = new JCheckBox();
		jImagesFoundLabel = new JLabel();
		jImagesFoundVarLabel = new JLabel();
		jTaskLabel = new JLabel();
		jControlPanel = new JPanel();
		jAllImagesCheckBox = new JCheckBox();
		jOnlyValidCheckBox = new JCheckBox();
		jAlternativesCheckBox = new JCheckBox();
		jInfoPanel = new JPanel();
		jSelectallCheckBox = new JCheckBox();
		jImagesLabel = new JLabel();
		jImagesVarLabel = new JLabel();
		jValidLabel = new JLabel();
		jValidVarLabel = new JLabel();
		jLocalImagesLabel = new JLabel();
		jLocalImagesVarLabel = new JLabel();
		jDeleteButton = new JButton();
		jScrollPane = new JScrollPane();
		jSliderPanel = new JPanel();
		jSizeLabel = new JLabel();
		jSizeSlider = new JSlider();
		jAutoAssignMaxDiffLabel = new JLabel();
		jAutoAssignMaxDiffSlider = new JSlider();
		jAutoAssignMinGapLabel = new JLabel();
		jAutoAssignMinGapSlider = new JSlider();
		jUncertainMaxGapLabel = new JLabel();
		jUncertainMaxGapSlider = new JSlider();
		jMaxDiffLabel = new JLabel();
		jMaxDiffSlider = new JSlider();
		jSliderDefaultButton = new JButton();
		jTasksPanel = new JPanel();

		setLayout(new GridBagLayout());

		jAccountLabel.setText(rb.getString("agency.label"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		add(jAccountLabel, gridBagConstraints);

		// Shows up to 20 accounts before the list scrolls.
		jAccountComboBox.setMaximumRowCount(20);
		jAccountComboBox.setToolTipText(rb.getString("agency.toolTipText"));
		jAccountComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jAccountComboBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		add(jAccountComboBox, gridBagConstraints);

		jPreviousButton.setToolTipText(rb.getString("previous.toolTipText"));
		jPreviousButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jPreviousButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		add(jPreviousButton, gridBagConstraints);

		jNextButton.setToolTipText(rb.getString("next.toolTipText"));
		jNextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jNextButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		add(jNextButton, gridBagConstraints);

		jSaveButton.setText(rb.getString("save.text"));
		jSaveButton.setToolTipText(rb.getString("save.toolTipText"));
		jSaveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jSaveButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		add(jSaveButton, gridBagConstraints);

		jDownloadPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		jDownloadButton.setText(rb.getString("startDownload.text"));
		jDownloadButton.setToolTipText(rb.getString("dataDownload.toolTipText"));
		jDownloadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jDownloadButtonActionPerformed(evt);
			}
		});

		jDownloadPanel.add(jDownloadButton);

		jDownloadFrameButton.setToolTipText(rb.getString("downloadFrame.toolTipText"));
		jDownloadFrameButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jDownloadFrameButtonActionPerformed(evt);
			}
		});

		jDownloadPanel.add(jDownloadFrameButton);

		jDownloadAllCheckBox.setText(rb.getString("downloadAll.text"));
		jDownloadAllCheckBox.setToolTipText(rb.getString("downloadAll.toolTipText"));
		jDownloadPanel.add(jDownloadAllCheckBox);

		jIgnoreThumbnailErrorsCheckBox.setText(rb.getString("ignoreThumbnailErrors.text"));
		jIgnoreThumbnailErrorsCheckBox.setToolTipText(rb.getString("ignoreThumbnailErrors.toolTipText"));
		jDownloadPanel.add(jIgnoreThumbnailErrorsCheckBox);

		jImagesFoundLabel.setText(rb.getString("imagesFound.label"));
		jImagesFoundLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
		jDownloadPanel.add(jImagesFoundLabel);

		jImagesFoundVarLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
		jDownloadPanel.add(jImagesFoundVarLabel);

		// The download row spans five columns, so the task label can sit in column 5.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(1, 0, 0, 0);
		add(jDownloadPanel, gridBagConstraints);

		jTaskLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 2, 1));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(1, 0, 0, 0);
		add(jTaskLabel, gridBagConstraints);

		jControlPanel.setLayout(new GridBagLayout());

		jAllImagesCheckBox.setText(rb.getString("allImages.text"));
		jAllImagesCheckBox.setToolTipText(rb.getString("allImages.toolTipText"));
		jAllImagesCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jAllImagesCheckBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		jControlPanel.add(jAllImagesCheckBox, gridBagConstraints);

		jOnlyValidCheckBox.setText(rb.getString("onlyValid.text"));
		jOnlyValidCheckBox.setToolTipText(rb.getString("onlyValid.toolTipText"));
		jOnlyValidCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jOnlyValidCheckBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		jControlPanel.add(jOnlyValidCheckBox, gridBagConstraints);

		jAlternativesCheckBox.setText(rb.getString("alternatives.text"));
		jAlternativesCheckBox.setToolTipText(rb.getString("alternatives.toolTipText"));
		jAlternativesCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jAlternativesCheckBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		jControlPanel.add(jAlternativesCheckBox, gridBagConstraints);

		// The control checkboxes sit in column 6 across rows 0 to 2.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		add(jControlPanel, gridBagConstraints);

		jInfoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		jSelectallCheckBox.setToolTipText(rb.getString("selectAll.toolTipText"));
		jSelectallCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jSelectallCheckBoxActionPerformed(evt);
			}
		});

		jInfoPanel.add(jSelectallCheckBox);

		jImagesLabel.setText(rb.getString("images.label"));
		jInfoPanel.add(jImagesLabel);

		jInfoPanel.add(jImagesVarLabel);

		jValidLabel.setText(rb.getString("valid.label"));
		jInfoPanel.add(jValidLabel);

		jInfoPanel.add(jValidVarLabel);

		jLocalImagesLabel.setText(rb.getString("localImages.label"));
		jInfoPanel.add(jLocalImagesLabel);

		jInfoPanel.add(jLocalImagesVarLabel);

		jDeleteButton.setToolTipText(rb.getString("delete.toolTipText"));
		jDeleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jDeleteButtonActionPerformed(evt);
			}
		});

		jInfoPanel.add(jDeleteButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		add(jInfoPanel, gridBagConstraints);

		// The large weights give the table nearly all of the extra space when the panel grows.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1000.0;
		gridBagConstraints.weighty = 10.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(jScrollPane, gridBagConstraints);

		jSliderPanel.setMaximumSize(new Dimension(210, 394));
		jSliderPanel.setLayout(new GridBagLayout());

		jSizeLabel.setText(rb.getString("size.label"));
		jSizeLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jSliderPanel.add(jSizeLabel, gridBagConstraints);

		jSizeSlider.setMajorTickSpacing(40);
		// Minimum of 20; the maximum of 160 is set in init.
		jSizeSlider.setMinimum(20);
		jSizeSlider.setPaintLabels(true);
		jSizeSlider.setPaintTicks(true);
		jSizeSlider.setToolTipText(rb.getString("size.toolTipText"));
		jSizeSlider.setMinimumSize(new Dimension(200, 45));
		jSizeSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				jSizeSliderStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jSliderPanel.add(jSizeSlider, gridBagConstraints);

		jAutoAssignMaxDiffLabel.setText(rb.getString("autoAssignMaxDiff.label"));
		jAutoAssignMaxDiffLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jSliderPanel.add(jAutoAssignMaxDiffLabel, gridBagConstraints);

		// No range is set here, so a JSlider's default range of 0 to 100 applies.
		jAutoAssignMaxDiffSlider.setMajorTickSpacing(20);
		jAutoAssignMaxDiffSlider.setPaintLabels(true);
		jAutoAssignMaxDiffSlider.setPaintTicks(true);
		jAutoAssignMaxDiffSlider.setToolTipText(rb.getString("autoAssignMaxDiff.toolTipText"));
		jAutoAssignMaxDiffSlider.setMinimumSize(new Dimension(200, 45));
		jAutoAssignMaxDiffSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				jAutoAssignMaxDiffSliderStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jSliderPanel.add(jAutoAssignMaxDiffSlider, gridBagConstraints);

		jAutoAssignMinGapLabel.setText(rb.getString("autoAssignMinGap.label"));
		jAutoAssignMinGapLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jSliderPanel.add(jAutoAssignMinGapLabel, gridBagConstraints);

		// Range of 100 to 500 for the required gap.
		jAutoAssignMinGapSlider.setMajorTickSpacing(100);
		jAutoAssignMinGapSlider.setMaximum(500);
		jAutoAssignMinGapSlider.setMinimum(100);
		jAutoAssignMinGapSlider.setPaintLabels(true);
		jAutoAssignMinGapSlider.setPaintTicks(true);
		jAutoAssignMinGapSlider.setToolTipText(rb.getString("autoAssignMinGap.toolTipText"));
		jAutoAssignMinGapSlider.setMinimumSize(new Dimension(200, 45));
		jAutoAssignMinGapSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				jAutoAssignMinGapSliderStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jSliderPanel.add(jAutoAssignMinGapSlider, gridBagConstraints);

		jUncertainMaxGapLabel.setText(rb.getString("uncertainMaxGap.label"));
		jUncertainMaxGapLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jSliderPanel.add(jUncertainMaxGapLabel, gridBagConstraints);

		// Range of 0 to 200, since the minimum stays at its default of 0.
		jUncertainMaxGapSlider.setMajorTickSpacing(50);
		jUncertainMaxGapSlider.setMaximum(200);
		jUncertainMaxGapSlider.setPaintLabels(true);
		jUncertainMaxGapSlider.setPaintTicks(true);
		jUncertainMaxGapSlider.setToolTipText(rb.getString("uncertainMaxGap.toolTipText"));
		jUncertainMaxGapSlider.setMinimumSize(new Dimension(200, 45));
		jUncertainMaxGapSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				jUncertainMaxGapSliderStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jSliderPanel.add(jUncertainMaxGapSlider, gridBagConstraints);

		jMaxDiffLabel.setText(rb.getString("maxDiff.label"));
		jMaxDiffLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jSliderPanel.add(jMaxDiffLabel, gridBagConstraints);

		// Range of 500 to 2000; the top position means unbounded, as handled in
		// jMaxDiffSliderStateChanged.
		jMaxDiffSlider.setMajorTickSpacing(500);
		jMaxDiffSlider.setMaximum(2000);
		jMaxDiffSlider.setMinimum(500);
		jMaxDiffSlider.setPaintLabels(true);
		jMaxDiffSlider.setPaintTicks(true);
		jMaxDiffSlider.setToolTipText(rb.getString("maxDiff.toolTipText"));
		jMaxDiffSlider.setMinimumSize(new Dimension(200, 45));
		jMaxDiffSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				jMaxDiffSliderStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jSliderPanel.add(jMaxDiffSlider, gridBagConstraints);

		jSliderDefaultButton.setText(rb.getString("sliderDefault.text"));
		jSliderDefaultButton.setToolTipText(rb.getString("sliderDefault.toolTipText"));
		jSliderDefaultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jSliderDefaultButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new Insets(6, 0, 0, 0);
		jSliderPanel.add(jSliderDefaultButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		add(jSliderPanel, gridBagConstraints);

		// Filled with one checkbox per manual task when an account is selected.
		jTasksPanel.setBorder(BorderFactory.createTitledBorder(rb.getString("tasksBorder.title")));
		jTasksPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		add(jTasksPanel, gridBagConstraints);

	}

	/**
	 * Toggles: starts a download for the selected account, or cancels the one that is running.
	 */
	private void jDownloadButtonActionPerformed(ActionEvent evt) {
		try {
			if (currentBrowser == null)
				return;
	
			// A second press disables the button until the worker's TYPE_FINISHED event re-enables
			// it and restores its text.
			if (bDownloading) {
				jDownloadButton.setEnabled(false);
				stopWebAccountWorker();
				return;
			}
	
			// Refuses to start while the browser already runs a job and shows a warning instead.
			if (!currentBrowser.isJobRunning()) {
				bDownloading = true;
				nImagesFound = 0;
				sExceptionMessage = null;
				// Reloads the page and the local list before the download starts.
				updateData(true);
				// Account, save and delete stay disabled until TYPE_FINISHED, so currentBrowser
				// and taskCheckBoxes cannot change while the worker reads them.
				jAccountComboBox.setEnabled(false);
				jSaveButton.setEnabled(false);
				jDeleteButton.setEnabled(false);
				// Old messages are kept only while the log window is visible.
				if (!messageFrame.isVisible())
					messageFrame.clearMessages();
				webAccountWorker = new WebAccountWorker();
				webAccountWorker.execute();
				jDownloadButton.setText(rb.getString("stopDownload.text"));
			} else {
				UiUtil.showWarningMessageBox(this, rb.getString("jobRunning.text"));
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jDownloadButtonActionPerformed

	/**
	 * Speichert die aktuelle Zuordnung und zeigt die Daten neu an. Im
	 * DeepMeta-Modus werden die gültigen Zuordnungen über den Adapter
	 * gespeichert, im normalen Modus in der Datenbank.
	 */
	private void jSaveButtonActionPerformed(ActionEvent evt) {
		// Saves, reduces the total by the saved count, then reloads the page and refreshes the
		// account data in the images panel.
		try {
			int nCount;
			// Here a non-null adapter marks DeepMeta mode, rather than bDeepMetaMode.
			if (deepMetaAdapter != null) {
				// DeepMeta-Modus
				List<IDBrowserData> validData = model.getValidData();
				nCount = validData.size();
				if (nCount > 0) {
					try {
						// alle gültigen Zuordnungen speichern
						deepMetaAdapter.saveAssignments(validData);
					} catch (MethodFailedException ex) {
						Client.getInstance().showException(ex);
						return;
					}
					// gespeicherte Daten aus der Zuordnungsliste löschen
					for (int i = deepMetaDataList.size() - 1; i >= 0 ; i--) {
						IDBrowserData data = deepMetaDataList.get(i);
						if (data.isIDCorrect1() || data.isIDCorrect2())
							deepMetaDataList.remove(i);
					}
				}
			} else {
				// die Daten in der Datenbank speichern
				nCount = dbModule.saveAssignments(currentBrowser.getAccount().getNr(), model.getData(), false, false);
			}
			// Steps back one page if the offset now lies past the end; for example, a total of
			// 250, offset 200 and 50 saved give a total of 200 and offset 100.
			nImageMaxCount -= nCount;
			if (nImageOffset >= nImageMaxCount && nImageMaxCount > 0)
				nImageOffset -= MAX_IMAGE_COUNT;
			// Daten neu einlesen
			updateData(true);
			// Kontodaten im Bilder-Panel aktualisieren
			Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData();
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jSaveButtonActionPerformed

	/**
	 * Reagiert wenn ein anderes Konto ausgewählt wurde. Der Web-Worker wird
	 * gestoppt und die aktuellen Daten aus der Datenbank angezeigt.
	 */
	private void jAccountComboBoxActionPerformed(ActionEvent evt) {
		try {
			// nicht im DeepMeta-Modus
			if (bDeepMetaMode)
				return;
	
			Browser browser = (Browser)jAccountComboBox.getSelectedItem();
			// Reselecting the current account does nothing.
			if (browser != null && browser != currentBrowser) {
				stopWebAccountWorker();
				currentBrowser = browser;
				messageFrame.setBrowser(currentBrowser);
				// Paging and the found counter start over for the new account.
				nImageOffset = 0;
				nImagesFound = 0;
				updateData(true);
				// The task checkboxes are rebuilt from the new browser's job; each starts checked
				// according to its task's activate flag.
				jTasksPanel.removeAll();
				ImagesPageTask[] tasks = currentBrowser.getImagesBrowserJob().getTasks();
				if (tasks != null) {
					// The array length equals the task count, so the indices stay aligned with
					// job.getTasks() in WebAccountWorker; non-manual tasks leave null slots.
					taskCheckBoxes = new JCheckBox[tasks.length];
					for (int i = 0; i < tasks.length; i++) {
						if (tasks[i].isManualPossible()) {
							taskCheckBoxes[i] = new JCheckBox(tasks[i].getName());
							taskCheckBoxes[i].setSelected(tasks[i].isActivateTask());
							GridBagConstraints gbc = new GridBagConstraints();
							gbc.gridy = i;
							gbc.anchor = GridBagConstraints.WEST;
							gbc.insets = new Insets(5, 0, 0, 0);
							jTasksPanel.add(taskCheckBoxes[i], gbc);
						}
					}
					// Dummy-Label hinzufügen, damit sich die Checkboxen schön oben
					// anordnen
					JLabel jDummyLabel = new JLabel();
					GridBagConstraints gbc = new GridBagConstraints();
					// Filler placed in the row after the last task, spreading across the width.
					gbc.gridy = tasks.length;
					gbc.anchor = GridBagConstraints.WEST;
					gbc.weightx = 10.0;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					jTasksPanel.add(jDummyLabel, gbc);
				}
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}	}//GEN-LAST:event_jAccountComboBoxActionPerformed

	private void jSizeSliderStateChanged(ChangeEvent evt) {
		// Row height is the thumbnail size plus 8 pixels; for example, 160 gives 168.
		jTable.setRowHeight(jSizeSlider.getValue() + 8);
	}//GEN-LAST:event_jSizeSliderStateChanged

	/**
	 * Zeigt die vorher angezeigten Bilder an.
	 */
	private void jPreviousButtonActionPerformed(ActionEvent evt) {
		try {
			// The offset stays a multiple of MAX_IMAGE_COUNT; updateData(false) reuses the local
			// list already loaded.
			if (nImageOffset > 0) {
				nImageOffset -= MAX_IMAGE_COUNT;
				updateData(false);
				// Scrolls back to the first row of the new page.
				jTable.scrollRectToVisible(jTable.getCellRect(0, 0, true));
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}	}//GEN-LAST:event_jPreviousButtonActionPerformed

	/**
	 * Zeigt die nachfolgenden Bilder an.
	 */
	private void jNextButtonActionPerformed(ActionEvent evt) {
		try {
			// Uses the same bound as the Next button's enabled state in updateData.
			if (nImageOffset + MAX_IMAGE_COUNT < nImageMaxCount) {
				nImageOffset += MAX_IMAGE_COUNT;
				updateData(false);
				jTable.scrollRectToVisible(jTable.getCellRect(0, 0, true));
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}	}//GEN-LAST:event_jNextButtonActionPerformed

	private void jAllImagesCheckBoxActionPerformed(ActionEvent evt) {
		try {
			// Reloads the local list with or without all images, according to the checkbox.
			updateData(true);
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jAllImagesCheckBoxActionPerformed

	private void jOnlyValidCheckBoxActionPerformed(ActionEvent evt) {
		// Filters in the model without reloading anything.
		model.setShowOnlyValid(jOnlyValidCheckBox.isSelected());
	}//GEN-LAST:event_jOnlyValidCheckBoxActionPerformed

	private void jAlternativesCheckBoxActionPerformed(ActionEvent evt) {
		if (jAlternativesCheckBox.isSelected()) {
			jSelectallCheckBox.setSelected(false);
			jSelectallCheckBox.setEnabled(false);
		} else {
			jSelectallCheckBox.setEnabled(true);
		}
		model.setShowAlternatives(jAlternativesCheckBox.isSelected());
	}//GEN-LAST:event_jAlternativesCheckBoxActionPerformed

	/**
	 * Löscht die Zeilen, die ausgewählt sind. Dabei wird noch vorher nach einer
	 * Bestätigung gefragt. Das Löschen holt sich aus dem Tabellenmodell die
	 * Bilddaten, die gelöscht werden sollen; diese werden in der Datenbank auf
	 * inaktiv gesetzt.
	 */
	private void jDeleteButtonActionPerformed(ActionEvent evt) {
		try {
			// Asks for confirmation with the row count, then deactivates the selected rows'
			// account images in the database and reloads the page with the existing local list.
			int[] rows = jTable.getSelectedRows();

			if (rows.length > 0) {
				// Bestätigung abfragen
				if (UiUtil.showYesNoDialog(this, rb.getString("deleteDialog.title"), Util.getLocalizedMessage(rb, "deleteDialog.text", rows.length)) == JOptionPane.YES_OPTION) {
					AccountImageData[] data = model.getSelectedAccountImageData(rows);
					dbModule.deactivateAccountImageData(currentBrowser.getAccount().getNr(), data);
					updateData(false);
				}
			} else {
				UiUtil.showWarningMessageBox(this, rb.getString("noRowsSelected.text"));
			}
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}	}//GEN-LAST:event_jDeleteButtonActionPerformed

	private void jAutoAssignMaxDiffSliderStateChanged(ChangeEvent evt) {
		try {
			// Each threshold change reassigns all rows, either now or once the thumbnail worker
			// finishes.
			nAutoAssignMaxDiff = jAutoAssignMaxDiffSlider.getValue();
			assignAllImages();
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jAutoAssignMaxDiffSliderStateChanged

	private void jMaxDiffSliderStateChanged(ChangeEvent evt) {
		try {
			nMaxDiff = jMaxDiffSlider.getValue();
			// The top slider position removes the bound: 2000 becomes Integer.MAX_VALUE.
			if (nMaxDiff == jMaxDiffSlider.getMaximum())
				nMaxDiff = Integer.MAX_VALUE;
			assignAllImages();
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jMaxDiffSliderStateChanged

	private void jAutoAssignMinGapSliderStateChanged(ChangeEvent evt) {
		try {
			nAutoAssignMinGap = jAutoAssignMinGapSlider.getValue();
			assignAllImages();
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jAutoAssignMinGapSliderStateChanged

	private void jUncertainMaxGapSliderStateChanged(ChangeEvent evt) {
		try {
			nUncertainMaxGap = jUncertainMaxGapSlider.getValue();
			assignAllImages();
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jUncertainMaxGapSliderStateChanged

	private void jSliderDefaultButtonActionPerformed(ActionEvent evt) {
		// Each setValue that changes a slider fires its listener, so up to four full reassignments
		// can run.
		jAutoAssignMaxDiffSlider.setValue(AUTO_ASSIGN_MAX_DIFF_DEFAULT);
		jAutoAssignMinGapSlider.setValue(AUTO_ASSIGN_MIN_GAP_DEFAULT);
		jUncertainMaxGapSlider.setValue(UNCERTAIN_MAX_GAP_DEFAULT);
		// Integer.MAX_VALUE is clamped to the slider maximum, which the listener maps back to an
		// unbounded max difference.
		jMaxDiffSlider.setValue(Integer.MAX_VALUE);
	}//GEN-LAST:event_jSliderDefaultButtonActionPerformed

	private void jDownloadFrameButtonActionPerformed(ActionEvent evt) {
		UiUtil2.showFrame(messageFrame);
	}//GEN-LAST:event_jDownloadFrameButtonActionPerformed

	private void jSelectallCheckBoxActionPerformed(ActionEvent evt) {
		model.selectAll(jSelectallCheckBox.isSelected());
	}//GEN-LAST:event_jSelectallCheckBoxActionPerformed

	/**
	 * Worker-Klasse, welche die Thumbnails aus dem Cache-Verzeichnis einliest
	 * und den lokalen Bildern zuordnet.
	 * Folgende Arbeiten führt dieser Worker durch:
	 * <ol>
	 * <li>(optional) Fingerabdruck-Berechnung der lokalen Bilder
	 * <li>Einlesen der Bilder
	 * <li>Fingerabdruck-Berechnung der Bilder
	 * <li>Zuordnung der Bilder
	 * </ol>
	 */
	private class ReadImagesWorker extends SwingWorker<Object,SwingEvent> {

		/** bestimmt ob die lokalen Bilddaten neu eingelesen werden sollen */
		private boolean bCheckLocalImages;

		/** Fortschrittsanzeige */
		private ProgressFrame progressFrame;

		// Konstruktoren:

		/**
		 * Erzeugt einen neuen ReadImagesWorker
		 * @param bCheckLocalImages bestimmt ob die lokalen Bilddaten neu eingelesen werden sollen
		 */
		public ReadImagesWorker(boolean bCheckLocalImages) {
			this.bCheckLocalImages = bCheckLocalImages;
		}

		// "doInBackground()"-Methode:

		@Override
		protected Object doInBackground() throws Exception {
			// Runs off the event-dispatch thread; table and dialog updates go through publish, so
			// that process applies them on the event-dispatch thread.
			try {
				// Missing local fingerprints are computed first, because assignImage compares
				// against them.
				if (bCheckLocalImages)
					checkLocalImages();

				// Releases the thumbnails of the previous assignment round.
				freeLocalImages();

				List<IDBrowserData> dataList = model.getData();
				// Stops early when a newer updateData call or destroy has cancelled this worker.
				for (int i = 0; i < dataList.size() && !isCancelled(); i++) {
					IDBrowserData data = dataList.get(i);

					File file;
					// DeepMeta thumbnail names are built by concatenating the directory string,
					// the ID and "-0-0.jpg", so the directory string has to end with a separator.
					// Normal mode uses the ID plus ".jpg" inside the job's cache directory.
					if (bDeepMetaMode)
						file = new File(sDeepMetaThumbnailDir + data.getID() + "-0-0.jpg");
					else
						file = new File(currentBrowser.getImagesBrowserJob().getImageCacheDir(), data.getID() + ".jpg");

					// Rows without a cached thumbnail are skipped: no image, fingerprint or
					// assignment is set for them.
					if (file.exists()) {
						data.setImage(new ImageIcon(file.toURI().toURL()).getImage());

						// ID mit lokalen Bildern vergleichen
						if (data.getFingerprint() == null)
							data.setFingerprint(ImageUtil.getFingerprint(file));
						// A fingerprint is computed only once per data object and reused on later
						// passes; the assignment itself also runs on this background thread.
						assignImage(data);

						// Zeile anzeigen
						publish(new SwingEvent(SwingEvent.TYPE_REFRESH_TABLE_ROW, i));
					}
				}
				// gültige Bilder markieren
				publish(new SwingEvent(SwingEvent.TYPE_DETERMINE_VALID_DATA));
			} catch (Exception ex) {
				// Any failure ends the loop and is shown through process; in that case
				// TYPE_DETERMINE_VALID_DATA is not published.
				publish(new SwingEvent(ex));
			}
			return null;
		}

		/**
		 * Überprüft alle lokalen Bilder und erstellt den Fingerabdruck, Dabei wird
		 * ein Dialog angezeigt, der die Überprüfung visualisiert.
		 */
		private void checkLocalImages() throws Exception {
			// The first pass only counts entries that lack a fingerprint, to size the progress
			// dialog; the dialog opens only if there are any.
			int nCount = 0;
			for (LocalImageData data : localImageDataList) {
				if (isCancelled())
					break;

				if (data.getFingerprint() == null)
					nCount++;
			}

			if (isCancelled())
				return;

			if (nCount > 0) {
				SwingEvent event = new SwingEvent(SwingEvent.TYPE_PROGRESS_FRAME_OPEN, nCount);
				publish(event);

				// The counter starts over and now tracks progress; for example, the 3rd of 10
				// missing entries sends nRow=3.
				nCount = 0;
				for (LocalImageData data : localImageDataList) {
					if (isCancelled())
						break;

					if (data.getFingerprint() == null) {
						nCount++;
						event = new SwingEvent(SwingEvent.TYPE_PROGRESS_FRAME_UPDATE);
						event.nRow = nCount;
						event.sMessage = data.getFilename();
						publish(event);
						File imageFile = new File(data.getDirectory() + "/" + data.getFilename());
						// The fingerprint is stored on the shared LocalImageData, so later workers
						// skip this entry.
						data.setFingerprint(ImageUtil.getFingerprint(imageFile, data.getImageNr()));
					}
				}

				// Close is published even after a cancelled loop, and process still lets close
				// events through once the worker is cancelled.
				event = new SwingEvent(SwingEvent.TYPE_PROGRESS_FRAME_CLOSE);
				publish(event);
			}
		}

		// "process(List<SwingEvent>)"-Methode:

		@Override
		protected void process(List<SwingEvent> eventList) {
			// Runs on the event-dispatch thread, with events batched by SwingWorker.
			for (SwingEvent event : eventList) {
				if (isCancelled()) {
					// Once cancelled, the first event that is neither a close nor an exception
					// ends processing of the whole batch, so row refreshes for a replaced page are
					// not applied.
					if (event.nType != SwingEvent.TYPE_PROGRESS_FRAME_CLOSE
							&& event.nType != SwingEvent.TYPE_EXCEPTION)
						break;
				}

				switch (event.nType) {
					case SwingEvent.TYPE_REFRESH_TABLE_ROW:
						// Repaints the row at the index i sent from doInBackground.
						model.fireTableRowsUpdated(event.nRow, event.nRow);
						break;
					case SwingEvent.TYPE_EXCEPTION:
						Client.getInstance().showException(event.exception);
						break;
					case SwingEvent.TYPE_DETERMINE_VALID_DATA:
						// Marks the valid rows and refreshes the counters after all rows have been
						// assigned.
						model.determineValidData(true);
						updateInfo();
						break;
					case SwingEvent.TYPE_PROGRESS_FRAME_OPEN:
						// The dialog is created on the first open event and reused after that; on
						// open, nRow carries the total count.
						if (progressFrame == null)
							progressFrame = new ProgressFrame();
						progressFrame.setImageCount(event.nRow);
						progressFrame.update(0, "");
						UiUtil2.showFrame(progressFrame);
						break;
					case SwingEvent.TYPE_PROGRESS_FRAME_UPDATE:
						if (progressFrame != null)
							progressFrame.update(event.nRow, event.sMessage);
						break;
					case SwingEvent.TYPE_PROGRESS_FRAME_CLOSE:
						if (progressFrame != null)
							progressFrame.setVisible(false);
						break;
				}
			}
		}

		// "done()"-Methode:

		@Override
		protected void done() {
			// Runs the reassignment that a slider requested during the run; a cancelled worker
			// leaves bReassignPending set for the next worker.
			if (!isCancelled() && bReassignPending) {
				bReassignPending = false;
				try {
					assignAllImages();
				} catch (Exception ex) {
					Client.getInstance().showException(ex);
				}
			}
		}
	}

	/**
	 * Worker-Klasse, der den Bilder-Job eines Kontos ausführt.
	 */
	private class WebAccountWorker extends SwingWorker<Object,SwingEvent> implements BrowserJobListener {

		// Konstruktoren:

		/**
		 * Erzeugt einen neuen, leeren WebAccountWorker
		 */
		public WebAccountWorker() {
		}

		// "doInBackground()"-Methode:

		@Override
		protected Object doInBackground() throws Exception {
			// Runs the images job of currentBrowser and forwards its events and messages as
			// SwingEvents.
			ImagesBrowserJob job = null;
			try {
				// Header-Zeile ausgeben
				write("---------------------------------------------------");
				// Written lines go to the message frame through write and process.
				write(currentBrowser.getAccount().getName());
	
				// Job-Objekt holen
				job = currentBrowser.getImagesBrowserJob();
				// als Listener anmelden
				job.addListener(this);
	
				// The options are read from the checkboxes once, on this background thread, when
				// the download starts.
				job.setIgnoreThumbnailErrors(jIgnoreThumbnailErrorsCheckBox.isSelected());
	
				// die Manuellen Tasks festlegen
				ImagesPageTask[] tasks = job.getTasks();
				// Tasks without a manual option are always deactivated; manual ones follow their
				// checkbox, and with download-all checked they also reset their page values.
				for (int i = 0; i < tasks.length; i++) {
					if (tasks[i].isManualPossible()) {
						tasks[i].setActive(taskCheckBoxes[i].isSelected());
						// bei "alle laden" die Seitenwerte zurücksetzen
						if (taskCheckBoxes[i].isSelected() && jDownloadAllCheckBox.isSelected())
							tasks[i].resetPageValues();
					} else {
						tasks[i].setActive(false);
					}
				}
	
				// Job starten
				job.run(true, false);
	
			} catch (Exception ex) {
				// A failure is reported as a SwingEvent; finally then removes the listener, and
				// TYPE_FINISHED is still published.
				publish(new SwingEvent(ex));
			} finally {
				// Listener auf jeden Fall wieder freigeben
				if (job != null)
					job.removeListener(this);
			}
	
			// Laden beendet, Ende-Nachricht ausgeben
			publish(new SwingEvent(SwingEvent.TYPE_FINISHED));
	
			return null;
		}

		// "process(List<SwingEvent>)"-Methode:

		@Override
		protected void process(List<SwingEvent> eventList) {
			// Applied on the event-dispatch thread.
			for (SwingEvent event : eventList) {
				switch (event.nType) {
					case SwingEvent.TYPE_UPDATA_INFO:
						updateInfo();
						break;
					// Restores the controls that jDownloadButtonActionPerformed disabled and
					// clears the downloading flag.
					case SwingEvent.TYPE_FINISHED:
						updateInfo();
						jAccountComboBox.setEnabled(true);
						jSaveButton.setEnabled(true);
						jDeleteButton.setEnabled(true);
						jDownloadButton.setText(rb.getString("startDownload.text"));
						jDownloadButton.setEnabled(true);
						bDownloading = false;
						break;
					// Reloads the current page, keeping the local list, after the job reports new
					// images.
					case SwingEvent.TYPE_UPDATA_DATA:
						try {
							updateData(false);
						} catch (Exception ex) {
							Client.getInstance().showException(ex);
						}
						break;
					case SwingEvent.TYPE_EXCEPTION:
						// The message stays in the task label until a new download clears
						// sExceptionMessage.
						sExceptionMessage = event.exception.getMessage();
						updateInfo();
						Client.getInstance().showException(event.exception);
						break;
					case SwingEvent.TYPE_DETERMINE_VALID_DATA:
						model.determineValidData(true);
						updateInfo();
						break;
					case SwingEvent.TYPE_WRITE_MESSAGE:
						messageFrame.writeMessage(event.sMessage);
						break;
				}
			}
		}

		// "done()"-Methode:

		@Override
		protected void done() {
		}

		// Methode von "BrowserJobListener" (zum Schreiben von Meldungen):

		@Override
		public void write(String s) {
			// Called by the job as its listener and by doInBackground; the messages reach the log
			// window as TYPE_WRITE_MESSAGE events.
			publish(new SwingEvent(s));
		}

		// Methode von "BrowserJobListener":

		@Override
		public void stateChanged(BrowserJobEvent event) {
			// Cancellation is passed on to the job here, at the first job event after
			// cancel(false).
			if (isCancelled())
				currentBrowser.getImagesBrowserJob().cancel();

			// Type 1 records the page and task for the task label, type 2 forwards the job's
			// exception, and type 10 adds the new image count and asks for a reload; other types
			// are ignored.
			switch (event.getType()) {
				case 1:
					nPage = event.getPage();
					task = event.getTask();
					publish(new SwingEvent(SwingEvent.TYPE_UPDATA_INFO));
					break;
				case 2:
					publish(new SwingEvent(event.getException()));
					break;
				case 10:
					try {
						// Type 10 events are cast to ImagesBrowserJobEvent; a failure here is
						// published as an exception event.
						nImagesFound += ((ImagesBrowserJobEvent)event).getNewImages();
						publish(new SwingEvent(SwingEvent.TYPE_UPDATA_DATA));
					} catch (Exception ex) {
						publish(new SwingEvent(ex));
					}
					break;
				}
		}
	}

	/**
	 * Ereignis für die Methode "process()" des SwingWorker
	 */
	private class SwingEvent {

		/**
		 * Handled by ReadImagesWorker.process and WebAccountWorker.process; only TYPE_EXCEPTION
		 * and TYPE_DETERMINE_VALID_DATA are handled by both.
		 */
		public final static byte TYPE_REFRESH_TABLE_ROW = 1;
		public final static byte TYPE_UPDATA_INFO = 2;
		public final static byte TYPE_UPDATA_DATA = 3;
		public final static byte TYPE_EXCEPTION = 4;
		public final static byte TYPE_DETERMINE_VALID_DATA = 5;
		public final static byte TYPE_WRITE_MESSAGE = 6;
		public final static byte TYPE_FINISHED = 7;
		/**
		 * Progress-dialog events; nRow carries the total on open and the current count on update.
		 */
		public final static byte TYPE_PROGRESS_FRAME_OPEN = 10;
		public final static byte TYPE_PROGRESS_FRAME_UPDATE = 11;
		public final static byte TYPE_PROGRESS_FRAME_CLOSE = 12;

		/** Typ des Ereignisses */
		public byte nType;
		/** Nummer einer Tabellenzeile */
		public int nRow;
		/** Exception */
		public Exception exception;
		/** Nachricht */
		public String sMessage;

		// Konstruktoren:

		public SwingEvent(byte nType) {
			this.nType = nType;
		}

		public SwingEvent(byte nType, int nRow) {
			this.nType = nType;
			this.nRow = nRow;
		}

		/**
		 * The Exception constructor sets TYPE_EXCEPTION and the String constructor sets
		 * TYPE_WRITE_MESSAGE, so neither needs a type argument.
		 */
		public SwingEvent(Exception exception) {
			this.nType = TYPE_EXCEPTION;
			this.exception = exception;
		}

		public SwingEvent(String sMessage) {
			this.nType = TYPE_WRITE_MESSAGE;
			this.sMessage = sMessage;
		}
	}

}
