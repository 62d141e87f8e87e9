/*
 * Provides a Swing window that searches bookmarks on the server and lists them in a sortable
 * table, for one module panel or globally across all modules when the module number is 0. The
 * constructor builds the form, the toolbar actions and the table columns, then runs a first search
 * only for module windows. searchData turns the filter fields and the remind choice into the
 * shared searchParameter, asks the application module for matching bookmarks and loads them into
 * the model. Selection changes keep currentBookmark, the description area and the enabled state of
 * the actions in step. Edit, delete and open act on the selected rows, first mapping view rows
 * through the sorter to model rows.
 */
package de.zalririo.jaf.client.bookmarks;

import de.zalririo.jaf.application.Bookmark;
import de.zalririo.jaf.application.BookmarkSearchParameter;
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
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Standard-Oberfläche für die Bearbeitung von Merkobjekten.
 */
public class BookmarkFrame extends JFrame
{
	/**
	 * The resource bundle is looked up by the fully qualified class name, so titles, labels,
	 * tooltips, remind choices and result texts all come from a bundle that shares this class's
	 * package and name.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(BookmarkFrame.class.getName());
	
	/**
	 * Receives open requests from a double click and from the open action; the double-click path
	 * checks it for null first.
	 */
	protected BookmarkFrameListener listener;
	protected Action editAction, deleteAction, openBookmarkAction;
	protected Action searchAction, clearInputAction;
	protected BookmarkModel model;
	protected JTable jTable;
	protected TableSorter sorter;
	/**
	 * Customer and module numbers are copied into every search; a module number of 0 switches the
	 * window to global mode, which changes the title, the column layout, the window width and
	 * skips the first search.
	 */
	protected int nCustomerNr, nModuleNr;
	protected String sPanelID;
	/**
	 * Created on first edit and reused afterwards, so every edit shares one dialog instance.
	 */
	protected BookmarkEditDialog bookmarkEditDialog;
	/**
	 * The bookmark of the single selected row, or null when zero or several rows are selected; the
	 * double-click and open paths read it instead of the table.
	 */
	protected Bookmark currentBookmark;
	/**
	 * One parameter object is reused across searches and cleared at the start of each search, so
	 * values from a previous search do not leak into the next one.
	 */
	protected BookmarkSearchParameter searchParameter = new BookmarkSearchParameter();
	
	
	/**
	 * Liefert den Konstruktor.
	 * 
	 * @param listener  Der Listener für diese Oberfläche.
	 * @param nCustomerNr  Die Kundennummer.
	 * @param nModuleNr  Die Modulnummer. Über sie werden die Daten auf dem
	 *           Server gesucht. Über die Modulnummer 0 werden die Merkobjekte
	 *           aller Module angezeigt (globales Merkobjektfenster).
	 * @param sPanelID  Die Panel-ID. Über sie werden die Daten auf dem
	 *           Server gesucht.
	 */
	public BookmarkFrame(BookmarkFrameListener listener, int nCustomerNr, int nModuleNr,
	                     String sPanelID)
	{
		this.listener = listener;
		this.nCustomerNr = nCustomerNr;
		this.nModuleNr = nModuleNr;
		this.sPanelID = sPanelID;
		
		// The form components must exist before anything below uses them, since the fields are
		// only assigned inside initComponents.
		initComponents();
		
		setIconImage(Client.getInstance().getWindowImage());
		if (nModuleNr > 0)
			setTitle(rb.getString("frame.title"));
		else
			setTitle(rb.getString("frameGlobal.title"));
		
		jTimestampBeginTextField.setType((byte) 1);
		jTimestampEndTextField.setType((byte) 1);
		
		// The flag passes whether this is the global window, matching the two extra leading
		// columns added further down for module number 0.
		model = new BookmarkModel(nModuleNr == 0);
		
		editAction = new EditAction();
		UiUtil.addToolBarAction(jToolBar, editAction, true);
		deleteAction = new DeleteAction();
		UiUtil.addToolBarAction(jToolBar, deleteAction, true);
		openBookmarkAction = new OpenBookmarkAction();
		UiUtil.addToolBarAction(jToolBar, openBookmarkAction, true);
		jToolBar.addSeparator();
		searchAction = new SearchAction();
		UiUtil.addToolBarAction(jToolBar, searchAction, true);
		clearInputAction = new ClearInputAction();
		UiUtil.addToolBarAction(jToolBar, clearInputAction, true);
		
		// Edit, delete and open start disabled because nothing is selected yet; selectionChanged
		// enables them once rows are chosen.
		editAction.setEnabled(false);
		deleteAction.setEnabled(false);
		openBookmarkAction.setEnabled(false);
		
		// The empty first entry is index 0 and means no remind filter; searchData gives meaning to
		// indices 1 to 7, so the order of these entries must match its switch.
		jRemindComboBox.addItem("");
		jRemindComboBox.addItem(rb.getString("remindComboBox.item1"));
		jRemindComboBox.addItem(rb.getString("remindComboBox.item2"));
		jRemindComboBox.addItem(rb.getString("remindComboBox.item3"));
		jRemindComboBox.addItem(rb.getString("remindComboBox.item4"));
		jRemindComboBox.addItem(rb.getString("remindComboBox.item5"));
		jRemindComboBox.addItem(rb.getString("remindComboBox.item6"));
		jRemindComboBox.addItem(rb.getString("remindComboBox.item7"));
		
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
		// nPos counts the model column index, so the shared columns follow the two global-only
		// columns; for example the first date column gets model index 2 in the global window and 0
		// in a module window.
		int nPos = 0;
		if (nModuleNr == 0)
		{
			dtcm.addColumn(UiUtil.createTableColumn(nPos++, 150, 10, 300,
			                                        rb.getString("column1.title")));
			dtcm.addColumn(UiUtil.createTableColumn(nPos++, 150, 10, 300,
			                                        rb.getString("column2.title")));
		}
		TableColumn tc = UiUtil.createTableColumn(nPos++, 90, 10, 100,
		                                          rb.getString("column3.title"));
		tc.setCellRenderer(new GeneralTableCellRenderer((byte) 3, 2,
		                                                DateTime.getFormatDDMMYYYY()));
		dtcm.addColumn(tc);
		dtcm.addColumn(UiUtil.createTableColumn(nPos++, 320, 10, 500,
		                                        rb.getString("column4.title")));
		dtcm.addColumn(UiUtil.createTableColumn(nPos++, 200, 10, 500, 
		                                        rb.getString("column5.title")));
		tc = UiUtil.createTableColumn(nPos++, 90, 10, 100,
		                              rb.getString("column6.title"));
		tc.setCellRenderer(new GeneralTableCellRenderer((byte) 3, 2,
		                                                DateTime.getFormatDDMMYYYY()));
		dtcm.addColumn(tc);
		
		// The table shows the sorter rather than the model directly, which is why every selected
		// row index must go through getDataRowIndex before it is used on the model.
		sorter = new TableSorter(model);
		
		jTable = new JTable(sorter, dtcm);
		// With auto-resize off, the column widths set above stay as given and the scroll pane
		// scrolls horizontally when they exceed the viewport.
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		sorter.addMouseListenerToTableHeader(jTable);
		
		jTableScrollPane.setViewportView(jTable);
		
		UiUtil.addTableRequestFocusKeyAction(jTable);
		// Pressing the cancel key in the table hides the window through CloseWindowAction.
		UiUtil.addKeyAction(jTable, KeyStrokes.getKeyStroke("CANCEL"), "closeWindow",
		                    new CloseWindowAction());
		
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Events fired while the selection is still being dragged are skipped, so the
				// actions and the description area update once the selection settles.
				if (e.getValueIsAdjusting() == true)
					return;
				selectionChanged(e);
			}
		});
		jTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				tableMouseClicked(e);
			}
		});
		
		// Pressing Enter in any filter field runs the same search as the toolbar search action.
		ActionListener searchActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchData();
			}
		};
		
		jTimestampBeginTextField.addActionListener(searchActionListener);
		jTimestampEndTextField.addActionListener(searchActionListener);
		jTitleTextField.addActionListener(searchActionListener);
		jDescriptionTextField.addActionListener(searchActionListener);
		jTagsTextField.addActionListener(searchActionListener);
		jRemindBeginTextField.addActionListener(searchActionListener);
		jRemindEndTextField.addActionListener(searchActionListener);
		
		// Only a module window loads its bookmarks right away; the global window waits until the
		// user starts a search.
		if (nModuleNr > 0)
			searchData();
		
		// The global window is wider to make room for the two extra columns.
		setSize(nModuleNr == 0? 900 : 700, 600);
		UiUtil.centerComponent(this);
	}
	
	
	/* ------------------------------------------------------------------------ */
	/*                             Table Handling                               */
	/* ------------------------------------------------------------------------ */
	
	/**
	 * Managt die Änderung der Selektion.
	 * 
	 * @param e  Das Event.
	 */
	protected void selectionChanged(ListSelectionEvent e)
	{
		// Edit and open need exactly one selected row, while delete works on one or more rows.
		int nSelectionCount = jTable.getSelectedRowCount();
		editAction.setEnabled(nSelectionCount == 1);
		deleteAction.setEnabled(nSelectionCount > 0);
		openBookmarkAction.setEnabled(nSelectionCount == 1);
		
		if (nSelectionCount == 1)
		{
			// The view row is converted to the model row, since after a header-click sort the two
			// differ.
			int nRow = sorter.getDataRowIndex(jTable.getSelectedRow());
			currentBookmark = model.getBookmark(nRow);
			jTextArea.setText(currentBookmark.getDescription());
		}
		else
		{
			// With no or several rows selected, the description area is emptied and
			// currentBookmark is reset to null.
			jTextArea.setText(null);
			currentBookmark = null;
		}
	}
	
	/**
	 * Wird ein Merkobjekt per Doppelklick betätigt, so wird es über die
	 * Listener-Schnittstelle gemeldet.
	 * 
	 * @param e  Das Event.
	 */
	protected void tableMouseClicked(MouseEvent e)
	{
		// The first click of a double click already selects the row, so currentBookmark is set by
		// the time the click count reaches 2.
		if (e.getClickCount() == 2 && currentBookmark != null && listener != null)
			listener.openBookmark(currentBookmark);
	}
	
	
	/* ------------------------------------------------------------------------ */
	/*                                  Search                                  */
	/* ------------------------------------------------------------------------ */
	
	/**
	 * Durchsucht die Daten.
	 */
	public void searchData()
	{
		try
		{
			// Any exception from here to the server call, including a missing session, is caught
			// below and shown to the user, leaving the table with its previous contents.
			SessionID sessionID = Client.getInstance().getUserInfo().getSessionID();
			searchParameter.clear();
			searchParameter.setCustomerNr(nCustomerNr);
			searchParameter.setModuleNr(nModuleNr);
			searchParameter.setPanelID(sPanelID);
			
			// A null begin date is passed on unchanged, leaving the lower bound of the creation
			// range open.
			searchParameter.setTimestampBegin(jTimestampBeginTextField.getDate());
			// The end date is stretched to the last millisecond of that day so the range includes
			// it: an end date at midnight on 10.03. becomes 11.03. 00:00 minus 1 ms, that is
			// 10.03. 23:59:59.999.
			if (jTimestampEndTextField.getDate() != null)
			{
				GregorianCalendar cal = DateTime.getGregorianCalendar();
				cal.setTime(jTimestampEndTextField.getDate());
				cal.add(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MILLISECOND, -1);
				searchParameter.setTimestampEnd(cal.getTime());
			}
			
			// Index 0, the empty entry, sets no remind bounds here. Indices 1 to 6 build a range
			// from the start of the current day, and index 7 takes the two manual date fields.
			switch (jRemindComboBox.getSelectedIndex())
			{
				// Begin and end are both the start of today, giving a range of a single instant.
				case 1:
				{
					GregorianCalendar cal = DateTime.getGregorianCalendar();
					DateTime.setBeginOfDay(cal);
					searchParameter.setRemindBegin(cal.getTime());
					searchParameter.setRemindEnd(cal.getTime());
					break;
				}
				// From the start of today to its last millisecond, the whole current day.
				case 2:
				{
					GregorianCalendar cal = DateTime.getGregorianCalendar();
					DateTime.setBeginOfDay(cal);
					searchParameter.setRemindBegin(cal.getTime());
					cal.add(Calendar.DAY_OF_MONTH, 1);
					cal.add(Calendar.MILLISECOND, -1);
					searchParameter.setRemindEnd(cal.getTime());
					break;
				}
				// Shifted one day forward: start of tomorrow to the end of tomorrow.
				case 3:
				{
					GregorianCalendar cal = DateTime.getGregorianCalendar();
					DateTime.setBeginOfDay(cal);
					cal.add(Calendar.DAY_OF_MONTH, 1);
					searchParameter.setRemindBegin(cal.getTime());
					cal.add(Calendar.DAY_OF_MONTH, 1);
					cal.add(Calendar.MILLISECOND, -1);
					searchParameter.setRemindEnd(cal.getTime());
					break;
				}
				// Shifted two days forward: the whole day after tomorrow.
				case 4:
				{
					GregorianCalendar cal = DateTime.getGregorianCalendar();
					DateTime.setBeginOfDay(cal);
					cal.add(Calendar.DAY_OF_MONTH, 2);
					searchParameter.setRemindBegin(cal.getTime());
					cal.add(Calendar.DAY_OF_MONTH, 1);
					cal.add(Calendar.MILLISECOND, -1);
					searchParameter.setRemindEnd(cal.getTime());
					break;
				}
				// Seven days from the start of today; for example starting Monday 00:00 it ends
				// the following Sunday at 23:59:59.999.
				case 5:
				{
					GregorianCalendar cal = DateTime.getGregorianCalendar();
					DateTime.setBeginOfDay(cal);
					searchParameter.setRemindBegin(cal.getTime());
					cal.add(Calendar.DAY_OF_MONTH, 7);
					cal.add(Calendar.MILLISECOND, -1);
					searchParameter.setRemindEnd(cal.getTime());
					break;
				}
				// Fourteen days from the start of today, ending one millisecond before the same
				// weekday two weeks later.
				case 6:
				{
					GregorianCalendar cal = DateTime.getGregorianCalendar();
					DateTime.setBeginOfDay(cal);
					searchParameter.setRemindBegin(cal.getTime());
					cal.add(Calendar.DAY_OF_MONTH, 14);
					cal.add(Calendar.MILLISECOND, -1);
					searchParameter.setRemindEnd(cal.getTime());
					break;
				}
				// The manual remind dates are passed as entered, without the end-of-day extension
				// used for the creation range, and either may be null.
				case 7:
					searchParameter.setRemindBegin(jRemindBeginTextField.getDate());
					searchParameter.setRemindEnd(jRemindEndTextField.getDate());
					break;
			}
			
			// Text filters are trimmed, and an empty or blank field becomes null so that filter is
			// not applied.
			String s = jTitleTextField.getText().trim();
			searchParameter.setTitle(s.length() > 0? s : null);
			
			s = jDescriptionTextField.getText().trim();
			searchParameter.setDescription(s.length() > 0? s : null);
			
			s = jTagsTextField.getText().trim();
			searchParameter.setTags(s.length() > 0? s : null);
			
			List<Bookmark> bookmarkList = Client.getInstance().getApplicationModule().getBookmarks(
				sessionID, searchParameter);
			// The model receives the whole result list at once; the result label is then refreshed
			// from the model's new row count.
			model.setBookmarkList(bookmarkList);
			updateResultLabel();
		}
		catch (Exception ex)
		{
			Client.getInstance().showException(ex, rootPane);
		}
	}
	
	/**
	 * Aktualisiert die Anzeige der Anzahl gefundener Einträge.
	 */
	protected void updateResultLabel()
	{
		// Zero and one rows use their own fixed texts; larger counts are inserted into a
		// MessageFormat pattern, so 5 rows fill the pattern's placeholder with 5.
		if (model.getRowCount() == 0)
			jResultLabel.setText(rb.getString("resultLabel0"));
		else if (model.getRowCount() == 1)
			jResultLabel.setText(rb.getString("resultLabel1"));
		else
			jResultLabel.setText(MessageFormat.format(rb.getString("resultLabel2"),
			                                          model.getRowCount()));
	}
	
	
	/**
	 * Versetzt die Oberfläche in den Darstellungszustand.
	 * 
	 * @param visible  true, wenn alle Komponenten angezeigt werden sollen, sonst false.
	 */
	public void setVisible(boolean visible)
	{
		// The focus request is queued with invokeLater so it runs after the window has actually
		// been shown; before that the combo box cannot take focus.
		if (visible == true)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					jRemindComboBox.requestFocusInWindow();
				}
			});
		}
		super.setVisible(visible);
	}
	
	/**
	 * Bereitet die Suche nach den Merkobjekten mit Erinnerung am heutigen Tag vor.
	 */
	public void prepareRemindSearch()
	{
		// The inputs are cleared first so only the remind filter remains; no search is run here,
		// so the caller has to start one.
		clearInputAction.actionPerformed(null);
		// Index 2 is the whole current day in searchData. Selecting it also fires the combo box
		// listener, which makes the manual remind date fields read-only.
		jRemindComboBox.setSelectedIndex(2);
	}
	
	/**
	 * Fügt dem Fenster ein Merkobjekt hinzu.
	 * 
	 * @param bookmark  Das hinzuzufügende Merkobjekt.
	 */
	public void addBookmark(Bookmark bookmark)
	{
		// Inserts into the model without a new server search and refreshes the count text; the
		// bookmark does not have to match the current filter fields.
		model.addBookmark(bookmark);
		updateResultLabel();
	}
	
	/**
	 * Verändert ein Merkobjekt in der Liste.
	 * 
	 * @param bookmark  Das zu ändernde Merkobjekt.
	 */
	public void changeBookmark(Bookmark bookmark)
	{
		// -1 marks that no selection has to be restored.
		int nSelectedRow = -1;
		// Only when the changed bookmark has the same key as the selected one is the selected view
		// row recorded and currentBookmark replaced with the new object.
		if (currentBookmark != null && currentBookmark.isKeyEqual(bookmark) == true)
		{
			nSelectedRow = jTable.getSelectedRow();
			currentBookmark = bookmark;
		}
		
		// The model finds and replaces the entry itself; the previously recorded view row is then
		// selected again so the same row stays selected.
		model.changeBookmark(bookmark);
		
		if (nSelectedRow >= 0)
			jTable.getSelectionModel().setSelectionInterval(nSelectedRow, nSelectedRow);
	}
	
	
	/* ------------------------------------------------------------------------ */
	/*                                  Actions                                 */
	/* ------------------------------------------------------------------------ */
	
	/**
	 * Aktion zum Editieren eines Merkobjekts.
	 */
	protected class EditAction extends AbstractAction
	{
		/**
		 * Liefert den Konstruktor.
		 */
		public EditAction()
		{
			super();
			putValue(Action.SHORT_DESCRIPTION, rb.getString("editAction.description"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon(
				"edit24"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("EDIT"));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Reads the lead selected row directly instead of currentBookmark, then maps it to
				// the model row.
				int nRow = jTable.getSelectedRow();
				
				if (nRow >= 0)
				{
					nRow = sorter.getDataRowIndex(nRow);
					Bookmark bookmark = model.getBookmark(nRow);
					
					if (bookmarkEditDialog == null)
						bookmarkEditDialog = new BookmarkEditDialog(BookmarkFrame.this);
					bookmarkEditDialog.setBookmark(bookmark);
					// The edit dialog is shown and the code continues after setVisible returns,
					// where it reads whether OK was clicked.
					bookmarkEditDialog.setVisible(true);
					
					// Only an OK click stores the bookmark on the server; the final false argument
					// is passed through unchanged.
					if (bookmarkEditDialog.isOkClicked() == true)
					{
						SessionID sessionID = Client.getInstance().getUserInfo().getSessionID();
						Client.getInstance().getApplicationModule().setBookmark(sessionID,
							bookmark, false);
					}
					
					// The row is repainted and the description area is refreshed whether or not OK
					// was clicked, so both show the object's current state.
					model.fireTableRowsUpdated(nRow, nRow);
					jTextArea.setText(bookmark.getDescription());
				}
			}
			catch (Exception ex)
			{
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}
	
	/**
	 * Aktion zum Löschen eines Merkobjekts.
	 */
	protected class DeleteAction extends AbstractAction
	{
		/**
		 * Liefert den Konstruktor.
		 */
		public DeleteAction()
		{
			super();
			putValue(Action.SHORT_DESCRIPTION, rb.getString("deleteAction.description"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon(
				"delete24"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("DELETE"));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Selected view rows are replaced in place by model rows inside the loop, so the
				// same array is later used to remove the rows from the model.
				int[] rows = jTable.getSelectedRows();
				if (rows.length > 0)
				{
					Bookmark[] bookmarkArray = new Bookmark[rows.length];
					for (int i=0; i<rows.length; ++i)
					{
						rows[i] = sorter.getDataRowIndex(rows[i]);
						Bookmark original = model.getBookmark(rows[i]);
						// The server receives copies holding only customer number, module number,
						// panel ID and primary key rather than the full bookmark objects.
						Bookmark copy = new Bookmark();
						copy.setCustomerNr(original.getCustomerNr());
						copy.setModuleNr(original.getModuleNr());
						copy.setPanelID(original.getPanelID());
						copy.setPrimaryKey(original.getPrimaryKey());
						bookmarkArray[i] = copy;
					}
					
					SessionID sessionID = Client.getInstance().getUserInfo().getSessionID();
					// The server delete runs before the model update, so if it throws, the table
					// still shows every bookmark and the error is displayed.
					Client.getInstance().getApplicationModule().deleteBookmarks(sessionID,
						bookmarkArray);
					
					model.deleteBookmarks(rows);
					
					updateResultLabel();
				}
			}
			catch (Exception ex)
			{
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}
	
	/**
	 * Aktion zum Öffnen des Merkobjekts. Nur wenn ein Merkobjekt ausgewählt ist.
	 */
	protected class OpenBookmarkAction extends AbstractAction
	{
		/**
		 * Liefert den Konstruktor.
		 */
		public OpenBookmarkAction()
		{
			super();
			putValue(Action.SHORT_DESCRIPTION, rb.getString("openBookmarkAction.description"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon(
				"openBookmark24"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("BOOKMARK_OPEN"));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// The action is enabled only while exactly one row is selected, which is also when
				// currentBookmark is not null.
				listener.openBookmark(currentBookmark);
			}
			catch (Exception ex)
			{
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}
	
	/**
	 * Aktion zum Suchen.
	 */
	protected class SearchAction extends AbstractAction
	{
		/**
		 * Liefert den Konstruktor.
		 */
		public SearchAction()
		{
			super();
			putValue(Action.SHORT_DESCRIPTION, rb.getString("searchAction.description"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon(
				"find24"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("SEARCH"));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Runs the same search as the Enter key in the filter fields; searchData handles
				// its own errors, so this catch only sees errors outside it.
				searchData();
			}
			catch (Exception ex)
			{
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}
	
	/**
	 * Aktion zum Löschen aller Paramter.
	 */
	protected class ClearInputAction extends AbstractAction
	{
		/**
		 * Liefert den Konstruktor.
		 */
		public ClearInputAction()
		{
			super();
			putValue(Action.SHORT_DESCRIPTION, rb.getString("clearInputAction.description"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon(
				"clearInput24"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("CLEAR_INPUT"));
		}
		
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Setting index 0 fires the combo box listener, which makes the manual remind date
				// fields read-only again before they are cleared.
				jRemindComboBox.setSelectedIndex(0);
				jRemindBeginTextField.setDate(null);
				jRemindEndTextField.setDate(null);
				jTimestampBeginTextField.setDate(null);
				jTimestampEndTextField.setDate(null);
				jTitleTextField.setText(null);
				jDescriptionTextField.setText(null);
				jTagsTextField.setText(null);
				// Clearing does not start a search; the table keeps the last result until a new
				// search runs.
				jRemindComboBox.requestFocusInWindow();
			}
			catch (Exception ex)
			{
				Client.getInstance().showException(ex, jTableScrollPane);
			}
		}
	}
	
	/**
	 * Aktion zum Betätigen der Escape-Taste an einer Tabelle.
	 */
	protected class CloseWindowAction extends AbstractAction
	{
		/**
		 * Liefert den Konstruktor.
		 */
		public CloseWindowAction()
		{
			super();
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Only hides the window, so the frame and its current state stay available for a later
			// setVisible(true).
			BookmarkFrame.this.setVisible(false);
		}
	}
	
	
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the FormEditor.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		jToolBar = new JToolBar();
		jRemindLabel = new JLabel();
		jRemindComboBox = new JComboBox<>();
		jRemindBeginLabel = new JLabel();
		jRemindBeginTextField = new JDateTextField();
		jRemindEndLabel = new JLabel();
		jRemindEndTextField = new JDateTextField();
		jTitleLabel = new JLabel();
		jTitleTextField = new JTextField();
		jDesciptionLabel = new JLabel();
		jDescriptionTextField = new JTextField();
		jTimestampBeginLabel = new JLabel();
		jTimestampBeginTextField = new JDateTextField();
		jTimestampEndLabel = new JLabel();
		jTimestampEndTextField = new JDateTextField();
		jSplitPane = new JSplitPane();
		jTableScrollPane = new JScrollPane();
		jDescriptionPanel = new JPanel();
		jDescriptionLabel2 = new JLabel();
		jTextScrollPane = new JScrollPane();
		jTextArea = new JTextArea();
		jResultLabel = new JLabel();
		jTagsLabel = new JLabel();
		jTagsTextField = new JTextField();
		
		// The content pane uses a grid of seven columns: toolbar in row 0, remind controls in row
		// 1, title, description and tags in rows 2 to 4, creation dates in row 5, the split pane
		// in row 6 and the result count in row 7.
		getContentPane().setLayout(new GridBagLayout());

		jToolBar.setFloatable(false);
		jToolBar.setRollover(true);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// The toolbar spans all seven grid columns and stretches horizontally.
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(jToolBar, gridBagConstraints);

		jRemindLabel.setText(rb.getString("remindLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jRemindLabel, gridBagConstraints);

		jRemindComboBox.setToolTipText(rb.getString("remindComboBox.toolTipText"));
		// Each change of the remind choice, by the user or by setSelectedIndex, switches the
		// manual date fields between editable and read-only.
		jRemindComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jRemindComboBoxActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jRemindComboBox, gridBagConstraints);

		jRemindBeginLabel.setText(rb.getString("remindBeginLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jRemindBeginLabel, gridBagConstraints);

		jRemindBeginTextField.setToolTipText(rb.getString("remindBeginField.toolTipText"));
		// Minimum and preferred size are both fixed so the date field keeps its width when the
		// window shrinks.
		jRemindBeginTextField.setMinimumSize(new Dimension(90, 20));
		jRemindBeginTextField.setPreferredSize(new Dimension(90, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jRemindBeginTextField, gridBagConstraints);

		jRemindEndLabel.setText(rb.getString("remindEndLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jRemindEndLabel, gridBagConstraints);

		jRemindEndTextField.setToolTipText(rb.getString("remindEndField.toolTipText"));
		jRemindEndTextField.setMinimumSize(new Dimension(90, 20));
		jRemindEndTextField.setPreferredSize(new Dimension(90, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jRemindEndTextField, gridBagConstraints);

		jTitleLabel.setText(rb.getString("titleLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jTitleLabel, gridBagConstraints);

		jTitleTextField.setToolTipText(rb.getString("titleTextfield.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		// Title, description and tags fields span the remaining six grid columns and fill them
		// horizontally.
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(jTitleTextField, gridBagConstraints);

		jDesciptionLabel.setText(rb.getString("descriptionLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jDesciptionLabel, gridBagConstraints);

		jDescriptionTextField.setToolTipText(rb.getString("descriptionTextfield.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(jDescriptionTextField, gridBagConstraints);

		jTimestampBeginLabel.setText(rb.getString("timestampBeginLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jTimestampBeginLabel, gridBagConstraints);

		jTimestampBeginTextField.setToolTipText(rb.getString("timestampBeginField.toolTipText"));
		jTimestampBeginTextField.setMinimumSize(new Dimension(90, 20));
		jTimestampBeginTextField.setPreferredSize(new Dimension(90, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jTimestampBeginTextField, gridBagConstraints);

		jTimestampEndLabel.setText(rb.getString("timestampEndLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jTimestampEndLabel, gridBagConstraints);

		jTimestampEndTextField.setToolTipText(rb.getString("timestampEndField.toolTipText"));
		jTimestampEndTextField.setMinimumSize(new Dimension(90, 20));
		jTimestampEndTextField.setPreferredSize(new Dimension(90, 20));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jTimestampEndTextField, gridBagConstraints);

		// The split pane stacks the table above the description area, with the divider placed 240
		// pixels from the top.
		jSplitPane.setDividerLocation(240);
		jSplitPane.setDividerSize(6);
		jSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		jSplitPane.setLeftComponent(jTableScrollPane);

		jDescriptionPanel.setLayout(new GridBagLayout());

		jDescriptionLabel2.setText(rb.getString("descriptionLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		jDescriptionPanel.add(jDescriptionLabel2, gridBagConstraints);

		jTextArea.setColumns(20);
		// The description area is read-only and only displays the text of the selected bookmark.
		jTextArea.setEditable(false);
		jTextArea.setLineWrap(true);
		jTextArea.setRows(5);
		jTextArea.setWrapStyleWord(true);
		jTextScrollPane.setViewportView(jTextArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.weighty = 10.0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		jDescriptionPanel.add(jTextScrollPane, gridBagConstraints);

		jSplitPane.setRightComponent(jDescriptionPanel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 7;
		// Only the split pane has weights in the content pane, so it takes all extra space when
		// the window is resized while the filter rows keep their size.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.weighty = 10.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		getContentPane().add(jSplitPane, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 0);
		getContentPane().add(jResultLabel, gridBagConstraints);

		jTagsLabel.setText(rb.getString("tagsLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		getContentPane().add(jTagsLabel, gridBagConstraints);

		jTagsTextField.setToolTipText(rb.getString("tagsTextfield.toolTipText"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(jTagsTextField, gridBagConstraints);

		pack();
	}//GEN-END:initComponents
	
	private void jRemindComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRemindComboBoxActionPerformed
	{
		// Index 7 is the manual choice in searchData, the only case that reads the two remind date
		// fields, so they are editable only then.
		if (jRemindComboBox.getSelectedIndex() == 7)
		{
			jRemindBeginTextField.setEditable(true);
			jRemindEndTextField.setEditable(true);
		}
		else
		{
			jRemindBeginTextField.setEditable(false);
			jRemindEndTextField.setEditable(false);
		}
	}//GEN-LAST:event_jRemindComboBoxActionPerformed
	
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel jDesciptionLabel;
	private JLabel jDescriptionLabel2;
	private JPanel jDescriptionPanel;
	private JTextField jDescriptionTextField;
	private JLabel jRemindBeginLabel;
	/**
	 * Editable only while the remind combo box is at index 7; otherwise searchData ignores its
	 * value.
	 */
	private JDateTextField jRemindBeginTextField;
	/**
	 * Its item order is tied to the switch in searchData and to the indices used in
	 * prepareRemindSearch and the clear action.
	 */
	private JComboBox<String> jRemindComboBox;
	private JLabel jRemindEndLabel;
	private JDateTextField jRemindEndTextField;
	private JLabel jRemindLabel;
	/**
	 * Shows the hit count written by updateResultLabel after searches, additions and deletions.
	 */
	private JLabel jResultLabel;
	private JSplitPane jSplitPane;
	private JScrollPane jTableScrollPane;
	private JLabel jTagsLabel;
	private JTextField jTagsTextField;
	/**
	 * Shows the description of the single selected bookmark and is emptied otherwise.
	 */
	private JTextArea jTextArea;
	private JScrollPane jTextScrollPane;
	private JLabel jTimestampBeginLabel;
	/**
	 * The creation-range begin field; its date is used as entered, while the end field's date is
	 * extended to the end of its day.
	 */
	private JDateTextField jTimestampBeginTextField;
	private JLabel jTimestampEndLabel;
	private JDateTextField jTimestampEndTextField;
	private JLabel jTitleLabel;
	private JTextField jTitleTextField;
	private JToolBar jToolBar;
	// End of variables declaration//GEN-END:variables
}
