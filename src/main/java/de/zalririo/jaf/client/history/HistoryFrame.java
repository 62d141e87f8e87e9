/*
 * Shows a searchable table of history items for one customer, either for a single module or across
 * all modules, and lets the user delete items or hand one to a listener to open. Fields typed into
 * the title and date boxes become a HistorySearchParameter, the application module returns the
 * matching items, and HistoryModel holds them behind a TableSorter that the JTable displays. Table
 * selection drives which toolbar actions are enabled and which item is current. A module number
 * above zero searches as soon as the frame is built; a global frame waits for the user to search.
 * addOrChangeHistoryItem lets outside code push a new or edited item into the open table.
 */
package de.zalririo.jaf.client.history;

import de.zalririo.jaf.application.HistoryItem;
import de.zalririo.jaf.application.HistorySearchParameter;
import de.zalririo.tools.DateTime;
import de.zalririo.tools.application.SessionID;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.GeneralTableCellRenderer;
import de.zalririo.tools.ui.table.TableSorter;
import de.zalririo.tools.ui.textfield.JDateTextField;
import de.obnoro.photography.Client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class HistoryFrame extends JFrame {
	//	Attribute ----------------------------------------------------------------------------------
	private final static ResourceBundle rb = ResourceBundle.getBundle(HistoryFrame.class.getName());
	/**
	 * Receives open requests from a double-click or the open action; the double-click path skips
	 * the call when this is null.
	 */
	protected HistoryFrameListener listener;

	//	Actions 
	protected Action deleteAction;
	/**
	 * Enabled by selectionChanged only while exactly one row is selected, so the item it opens is
	 * always currentItem.
	 */
	protected Action openHistoryAction;
	protected Action searchAction;
	protected Action clearInputAction;
	//	Tabelle 
	protected HistoryModel model;
	/**
	 * Displays the sorter, not the model, so its row indexes are view indexes that must be
	 * converted before indexing HistoryModel.
	 */
	protected JTable jTable;
	/**
	 * Maps between view rows and model rows in both directions: getDataRowIndex for reading the
	 * model, getTableRowIndex for selecting a row after the model changes.
	 */
	protected TableSorter sorter;
	//	Parameter 
	protected int nCustomerNr;
	/**
	 * Zero builds the global four-column view with module and panel names; a value above zero
	 * picks the title and module search and the automatic first search.
	 */
	protected int nModuleNr;
	protected String sPanelID;
	//	Übergabe 
	protected HistoryItem currentItem;
	/**
	 * A single instance reused by every search; searchData clears it and sets every field again
	 * each time.
	 */
	protected HistorySearchParameter searchParameter = new HistorySearchParameter();
	//	Swing-Objekte ------------------------------------------------------------------------------
	private JLabel jResultLabel;
	private JScrollPane jTableScrollPane;
	private JLabel jTimestampBeginLabel;
	private JDateTextField jTimestampBeginTextField;
	private JLabel jTimestampEndLabel;
	private JDateTextField jTimestampEndTextField;
	private JLabel jTitleLabel;
	private JTextField jTitleTextField;
	private JToolBar jToolBar;

	//	Konstruktoren ------------------------------------------------------------------------------
	public HistoryFrame(HistoryFrameListener listener, int nCustomerNr, int nModuleNr,
			String sPanelID) {
		//	Parameter merken 
		this.listener = listener;
		this.nCustomerNr = nCustomerNr;
		this.nModuleNr = nModuleNr;
		this.sPanelID = sPanelID;

		// Must run before anything below, because it creates the text fields, toolbar and scroll
		// pane that the rest of the constructor configures.
		initComponents();
		setIconImage(Client.getInstance().getWindowImage());

		//	Fenstertitel 
		if (nModuleNr > 0)
			setTitle(rb.getString("frame.title")); //$NON-NLS-1$
		else
			setTitle(rb.getString("frameGlobal.title")); //$NON-NLS-1$

		//	Datumsfelder 
		jTimestampBeginTextField.setType((byte) 1);
		jTimestampEndTextField.setType((byte) 1);

		//	Tabelle 
		model = new HistoryModel(nModuleNr == 0);
		//		Delete 
		deleteAction = new DeleteAction();
		UiUtil.addToolBarAction(jToolBar, deleteAction, true);

		//		Open 
		openHistoryAction = new OpenHistoryItemAction();
		UiUtil.addToolBarAction(jToolBar, openHistoryAction, true);

		//		Suche 
		jToolBar.addSeparator();
		searchAction = new SearchAction();
		UiUtil.addToolBarAction(jToolBar, searchAction, true);

		//		Clear Input 
		clearInputAction = new ClearInputAction();
		UiUtil.addToolBarAction(jToolBar, clearInputAction, true);

		//	Actions bei Erzeugung zunächst disablen 
		deleteAction.setEnabled(false);
		// Nothing is selected yet, so both selection-dependent actions start off until
		// selectionChanged turns them on.
		openHistoryAction.setEnabled(false);

		//	Spalten anlegen 
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
		// Counts model column indexes: the global view uses 0 to 3, the module view uses 0 and 1,
		// which HistoryModel shifts by two so they still mean title and timestamp.
		int nPos = 0;
		//		Modulname/Panelname auf globaler Ebene 
		if (nModuleNr == 0) {
			// Module name and panel name columns exist only in the global view, matching the four
			// columns HistoryModel reports when its global flag is set.
			dtcm.addColumn(UiUtil.createTableColumn(nPos++, 150, 10, 300, rb
					.getString("column1.title"))); //$NON-NLS-1$
			dtcm.addColumn(UiUtil.createTableColumn(nPos++, 150, 10, 300, rb
					.getString("column2.title"))); //$NON-NLS-1$
		}
		//		Titel 
		dtcm.addColumn(UiUtil.createTableColumn(nPos++, 370, 10, 500, rb.getString("column3.title"))); //$NON-NLS-1$
		//		Zugriffszeitpunkt 
		TableColumn tc = UiUtil.createTableColumn(nPos++, 105, 10, 120, rb
				.getString("column4.title")); //$NON-NLS-1$
		// Shows the timestamp column with the day, month, year, hour and minute format from
		// DateTime.
		tc.setCellRenderer(new GeneralTableCellRenderer((byte) 3,
				2, DateTime.getFormatDDMMYYYYHHMM()));
		dtcm.addColumn(tc);

		//		Wrapper-Modell 
		sorter = new TableSorter(model);
		// Uses the explicit column model, so only the columns added above are shown, with their
		// set widths.
		jTable = new JTable(sorter, dtcm);
		// With auto-resize off the columns keep their widths and the scroll pane scrolls sideways
		// when they exceed the window.
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Clicks on the column headers re-sort the view through the sorter, which changes the
		// mapping between view and model rows.
		sorter.addMouseListenerToTableHeader(jTable);

		//	Komponenten im ScrollPane 
		jTableScrollPane.setViewportView(jTable);

		//	Key-Mapping für Tabelle 
		UiUtil.addTableRequestFocusKeyAction(jTable);

		// Pressing the cancel key while the table has focus hides the frame.
		UiUtil.addKeyAction(jTable, KeyStrokes.getKeyStroke("CANCEL"), "closeWindow",
				new CloseWindowAction());
		//	Tabelle mit Selection-Listener 
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				//	Noch laufende Selektionsänderungen ignorieren 
				if (e.getValueIsAdjusting())
					return;

				HistoryFrame.this.selectionChanged(e);
			}
		});
		jTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click opens the current item; the single-row selection that sets
				// currentItem is handled by the selection listener.
				HistoryFrame.this.tableMouseClicked(e);
			}
		});

		//	Enter in den Textfeldern triggert Suche 
		ActionListener searchActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HistoryFrame.this.searchData();
			}
		};
		// Enter in any of the three search fields runs the same search as the toolbar search
		// action.
		jTimestampBeginTextField.addActionListener(searchActionListener);
		jTimestampEndTextField.addActionListener(searchActionListener);
		jTitleTextField.addActionListener(searchActionListener);

		//	Suche ausführen, wenn nicht global 
		if (nModuleNr > 0)
			searchData();

		//	Fenstergröße 
		setSize(nModuleNr == 0 ? 750 : 500, 400);

		//	Position 
		UiUtil.centerComponent(this);
	}

	//	Methods ------------------------------------------------------------------------------------
	/**
	 * Selektionsänderungen verarbeiten
	 */
	protected void selectionChanged(ListSelectionEvent e) {
		// Uses the view's selection count to decide which actions apply and whether a single
		// current item exists.
		int nSelectionCount = jTable.getSelectedRowCount();

		//	Actions je nach Selektionsanzahl ein-/ausschalten
		deleteAction.setEnabled(nSelectionCount > 0);
		// Delete accepts any number of rows, but opening needs one: for 3 selected rows delete is
		// on, open is off and currentItem becomes null.
		openHistoryAction.setEnabled(nSelectionCount == 1);

		//	Aktuelles HistoryItem merken
		if (nSelectionCount == 1) {
			// The selected row is a view index; with the table sorted, view row 0 may be model row
			// 5, so it must go through the sorter first.
			int nRow = sorter.getDataRowIndex(jTable.getSelectedRow());
			currentItem = model.getHistoryItem(nRow);
		} else
			currentItem = null;
	}

	/**
	 * Mausklicks auf Tabelle
	 */
	protected void tableMouseClicked(MouseEvent e) {
		// Acts only on a double-click while exactly one row is selected, since currentItem is null
		// otherwise.
		if (e.getClickCount() == 2 && currentItem != null && listener != null)
			listener.openHistoryItem(currentItem);
	}

	/**
	 * Übergebene Parameter übernehmen und dann mit Datenbankabfrage HistoryItem auf Client bringen
	 */
	public void searchData() {
		// Builds the query from the frame's fixed customer, module and panel plus the three input
		// fields, fetches the list from the application module and replaces the whole table
		// content.
		try {
			//	Abfrageparameter anlegen
			SessionID sessionID = Client.getInstance().getUserInfo().getSessionID();
			// Clearing first keeps values from the previous search from leaking into this one, for
			// example an end date the user has since erased.
			searchParameter.clear();
			searchParameter.setCustomerNr(nCustomerNr);
			searchParameter.setModuleNr(nModuleNr);
			searchParameter.setPanelID(sPanelID);

			//	Zeitpunkt von
			searchParameter.setTimestampBegin(jTimestampBeginTextField.getDate());
			//	Zeitpunkt bis -> bis zum Ende dieses Tages
			if (jTimestampEndTextField.getDate() != null) {
				// Moves the end bound to the last millisecond of the chosen day, so items from
				// that whole day match: a day starting at 00:00:00.000 becomes 23:59:59.999 of the
				// same day.
				GregorianCalendar cal = DateTime.getGregorianCalendar();
				cal.setTime(jTimestampEndTextField.getDate());
				cal.add(Calendar.DATE, 1);
				cal.add(Calendar.MILLISECOND, -1);
				searchParameter.setTimestampEnd(cal.getTime());
			}

			// A blank or whitespace-only title is sent as null, not as an empty string.
			String title = jTitleTextField.getText().trim();
			searchParameter.setTitle(title.length() > 0 ? title : null);

			// The session of the logged-in user is passed with the parameters, and the returned
			// list becomes the model's backing list.
			List<HistoryItem> itemList = Client.getInstance().getApplicationModule().getHistory(
					sessionID, searchParameter);

			//	Liste setzen 
			model.setHistoryList(itemList);

			//	Ergebnis anzeigen 
			updateResultLabel();
		} catch (Exception ex) {
			// Any failure while querying or updating is shown to the user against this frame
			// instead of being thrown to the caller.
			Client.getInstance().showException(ex, rootPane);
		}
	}

	/**
	 * Infofeld mit der Anzahl der Ergebnisse aktualisieren
	 */
	protected void updateResultLabel() {
		//	Anzahl der Ergebnisse anzeigen
		if (model.getRowCount() == 0)
			jResultLabel.setText(rb.getString("resultLabel0")); //$NON-NLS-1$
		else if (model.getRowCount() == 1)
			jResultLabel.setText(rb.getString("resultLabel1")); //$NON-NLS-1$
		else
			jResultLabel
					.setText(MessageFormat.format(rb.getString("resultLabel2"), model.getRowCount())); //$NON-NLS-1$
	}

	/**
	 * Wird für Focus auf Textfeld benötigt
	 */
	public void setVisible(boolean b) {
		// Each time the frame is shown, the title field is to receive the keyboard focus.
		if (b) {
			// The focus request is queued on the event thread so it runs after super.setVisible
			// below has made the window visible.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					jTitleTextField.requestFocusInWindow();
				}
			});
		}
		// The window is shown or hidden here; the queued focus request runs later.
		super.setVisible(b);
	}

	/**
	 * Anzeige hinzufügen/ändern
	 */
	public void addOrChangeHistoryItem(HistoryItem item) {
		//	Wenn aktuelles geändert wurde
		if (currentItem != null && currentItem.isKeyEqual(item))
			currentItem = item;

		// Nur gegebenenfalls hinzufügen
		int nPos = model.changeHistoryItem(item);
		// Replaces an item with the same key if the table has one and appends the item only when
		// none matches, so pushing an existing item again does not duplicate it.
		if (nPos < 0)
			nPos = model.addHistoryItem(item);

		//	Gegebenenfalls auswählen
		int nTablePos = sorter.getTableRowIndex(nPos);
		// The model index is turned into a view index; selecting that row runs selectionChanged,
		// which updates the actions and currentItem, and a negative view index leaves the
		// selection as it was.
		if (nTablePos >= 0)
			jTable.getSelectionModel().setSelectionInterval(nTablePos, nTablePos);

		//	Infofeld anpassen
		updateResultLabel();
	}

	//	Inner classes ------------------------------------------------------------------------------
	/**
	 * Action zum Löschen der selektierten Anzeigen
	 */
	protected class DeleteAction extends AbstractAction {
		//	Konstruktoren 
		public DeleteAction() {
			// Shows a tooltip and the large delete icon, and binds the delete key.
			putValue(AbstractAction.SHORT_DESCRIPTION, rb.getString("deleteAction.description")); //$NON-NLS-1$
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon(
					"delete24")); //$NON-NLS-1$
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("DELETE")); //$NON-NLS-1$
		}

		//	AbstractAction 
		public void actionPerformed(ActionEvent e) {
			try {
				//	Selektierte(n) Anzeigen holen
				int[] rows = jTable.getSelectedRows();
				// With nothing selected no server call is made.
				if (rows.length > 0) {
					HistoryItem[] itemArray = new HistoryItem[rows.length];
					for (int i = 0; i < rows.length; i++) {
						// The array is reused: each view index is overwritten by its model index,
						// and the same array later tells the model which rows to remove.
						rows[i] = sorter.getDataRowIndex(rows[i]);
						// Anzeige holen und daraus eine Anzeige nur mit den
						// Schlüsselfeldern erzeugen
						HistoryItem sourceItem = model.getHistoryItem(rows[i]);

						// Only the key fields are copied, so the server receives just what
						// identifies each item: customer, module, panel and primary key.
						HistoryItem keyItem = new HistoryItem();
						keyItem.setCustomerNr(sourceItem.getCustomerNr());
						keyItem.setModuleNr(sourceItem.getModuleNr());
						keyItem.setPanelID(sourceItem.getPanelID());
						keyItem.setPrimaryKey(sourceItem.getPrimaryKey());
						itemArray[i] = keyItem;
					}
					//	Auf Server löschen
					SessionID sessionID = Client.getInstance().getUserInfo().getSessionID();
					// The server delete comes first; if it throws, the local rows are kept and the
					// error is shown.
					Client.getInstance().getApplicationModule().deleteHistoryItems(sessionID,
							itemArray);
					//	Lokal löschen
					model.deleteHistoryItems(rows);
				}
			} catch (Exception ex) {
				// Errors are reported against the table area and the action does not rethrow them.
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}

	/**
	 * Action zum Öffnen der selektierten Anzeige
	 */
	protected class OpenHistoryItemAction extends AbstractAction {
		//	Konstruktoren 
		public OpenHistoryItemAction() {
			// Shows a tooltip and the open icon, and binds the history-open keystroke.
			putValue(AbstractAction.SHORT_DESCRIPTION, rb
					.getString("openHistoryItemAction.description")); //$NON-NLS-1$
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon(
					"openHistoryItem24")); //$NON-NLS-1$
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("HISTORY_OPEN")); //$NON-NLS-1$
		}

		//	AbstractAction 
		public void actionPerformed(ActionEvent e) {
			// Passes currentItem, which the enabled state of this action guarantees to be the
			// single selected item.
			try {
				//	Öffnen
				listener.openHistoryItem(currentItem);
			} catch (Exception ex) {
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}

	/**
	 * Action zum Aktualisieren der Tabelle mit der eingegebenen Parametern
	 */
	protected class SearchAction extends AbstractAction {
		//	Konstruktoren 
		public SearchAction() {
			// Shows a tooltip and the find icon, and binds the search keystroke.
			putValue(AbstractAction.SHORT_DESCRIPTION, rb.getString("searchAction.description")); //$NON-NLS-1$
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("find24")); //$NON-NLS-1$
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("SEARCH")); //$NON-NLS-1$
		}

		//	AbstractAction 
		public void actionPerformed(ActionEvent e) {
			try {
				// searchData already shows its own errors; this handler covers anything that
				// escapes it.
				searchData();
			} catch (Exception ex) {
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}

	/**
	 * Action zum Löschen der Eingabe in den Suchfeldern
	 */
	protected class ClearInputAction extends AbstractAction {
		//	Konstruktoren 
		public ClearInputAction() {
			// Shows a tooltip and the clear-input icon, and binds the clear-input keystroke.
			putValue(AbstractAction.SHORT_DESCRIPTION, rb
					.getString("clearInputAction.description")); //$NON-NLS-1$
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon(
					"clearInput24")); //$NON-NLS-1$
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("CLEAR_INPUT")); //$NON-NLS-1$
		}

		//	AbstractAction 
		public void actionPerformed(ActionEvent e) {
			try {
				// Only the inputs are emptied and focus goes back to the title field; the table
				// keeps its rows until the next search.
				jTimestampBeginTextField.setDate(null);
				jTimestampEndTextField.setDate(null);
				jTitleTextField.setText(null);
				jTitleTextField.requestFocusInWindow();
			} catch (Exception ex) {
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}

	/**
	 * Action zum Schließen des aktuellen Fensters
	 */
	protected class CloseWindowAction extends AbstractAction {
		//	Konstruktoren 
		public CloseWindowAction() {
		}

		//	AbstractAction 
		public void actionPerformed(ActionEvent e) {
			// Hides the frame without disposing it, so it can be shown again with its table and
			// inputs kept.
			setVisible(false);
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        // Creates the components and places them in a five-row grid: toolbar, title field, begin
        // and end dates, result table, result count.
        jToolBar = new JToolBar();
        jTitleLabel = new JLabel();
        jTitleTextField = new JTextField();
        jTimestampBeginLabel = new JLabel();
        jTimestampBeginTextField = new JDateTextField();
        jTimestampEndLabel = new JLabel();
        jTimestampEndTextField = new JDateTextField();
        jTableScrollPane = new JScrollPane();
        jResultLabel = new JLabel();

        // Uses a four-column grid: labels in columns 0 and 2, fields in columns 1 and 3, and the
        // toolbar, table and count label spanning all four.
        getContentPane().setLayout(new GridBagLayout());

        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The toolbar spans all four grid columns and stretches across the width.
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(jToolBar, gridBagConstraints);

        jTitleLabel.setText(rb.getString("titleLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jTitleLabel, gridBagConstraints);

        jTitleTextField.setToolTipText(rb.getString("titleTextfield.toolTipText")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The title field spans three columns so it lines up with both date fields below it.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(jTitleTextField, gridBagConstraints);

        jTimestampBeginLabel.setText(rb.getString("timestampBeginLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jTimestampBeginLabel, gridBagConstraints);

        jTimestampBeginTextField.setToolTipText(rb.getString("timestampBeginField.toolTipText")); // NOI18N
        // Both date fields are fixed at 90 by 20 pixels so the grid does not shrink or widen them.
        jTimestampBeginTextField.setMinimumSize(new Dimension(90, 20));
        jTimestampBeginTextField.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jTimestampBeginTextField, gridBagConstraints);

        jTimestampEndLabel.setText(rb.getString("timestampEndLabel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jTimestampEndLabel, gridBagConstraints);

        jTimestampEndTextField.setToolTipText(rb.getString("timestampEndField.toolTipText")); // NOI18N
        jTimestampEndTextField.setMinimumSize(new Dimension(90, 20));
        jTimestampEndTextField.setPreferredSize(new Dimension(90, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        getContentPane().add(jTimestampEndTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The table is the only component with weights, so it takes all extra space when the
        // window is resized.
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        getContentPane().add(jTableScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        getContentPane().add(jResultLabel, gridBagConstraints);

        // Packs to the preferred size; the constructor then sets a fixed size and centres the
        // window.
        pack();
    }//GEN-END:initComponents

}
