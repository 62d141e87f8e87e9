/*
 * Lists image events in a sortable table, shows the image of a single selected event, and lets the
 * user delete selected or all events and choose whether the window opens automatically. Events
 * arrive through addEvents into an EventTableModel, and every model change and selection change
 * refreshes the total and selected counts. Row indices from the table are view indices and go
 * through the sorter before reaching the model. Hiding the window resets the main frame's event
 * state and stores the auto-open choice; shutdown additionally stores the column layout and the
 * bounds.
 */
package de.obnoro.photography.frames;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.TableExtension;
import de.zalririo.tools.ui.table.TableSorter;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.tools.GeneralTableCellRenderer;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EventFrame extends JFrame implements ShutdownListener {
	private static final ResourceBundle rb = ResourceBundle.getBundle(EventFrame.class.getName());

	/**
	 * UI setting keys for the window bounds and the column layout, both read in init and written
	 * in shutdown.
	 */
	private static final String SETTINGS_KEY_EVENT_FRAME = "EVENT_FRAME";
	private static final String SETTINGS_KEY_EVENT_FRAME_TABLE_COLUMNS = "EVENT_FRAME_TABLE_COLUMNS";

	/**
	 * Data setting holding AUTO_OPEN_YES or AUTO_OPEN_NO; a missing value counts as yes.
	 */
	public static final String DATA_KEY_AUTO_OPEN = "EVENT_FRAME_AUTO_OPEN";
	public static final String AUTO_OPEN_YES = "Y";
	public static final String AUTO_OPEN_NO = "N";
	
	/**
	 * Used, centered on screen, when no bounds are stored yet.
	 */
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 850, 500);
	
	private TableSorter sorter;
	
	private JTable jTable;
	private TableExtension tableExtension;
	private EventTableModel model;

	public EventFrame() {
		// initComponents must run first, since init puts the table into jScrollPane and formats
		// labels that it creates.
		initComponents();
		init();
	}

	private void init() {
		Client.getInstance().addShutdownListener(this);

		this.setIconImage(Client.getInstance().getWindowImage());

		// The eight columns added here must stay in the order of EventTableModel.getValueAt, cases
		// 0 to 7; the stored layout is applied only once all of them are added.
		tableExtension = new TableExtension();
		tableExtension.addColumn(120,250,rb.getString("date.column"),new GeneralTableCellRenderer((byte) 1));
		tableExtension.addColumn(80,250,rb.getString("agency.column"),null);
		tableExtension.addColumn(80,250,rb.getString("id.column"),null);
		tableExtension.addColumn(130,250,rb.getString("filename.column"),null);
		tableExtension.addColumn(80,200,rb.getString("state.column"),new StateCellRenderer());
		tableExtension.addColumn(50,200,rb.getString("profit.column"),new GeneralTableCellRenderer((byte) 2,4,null));
		// Profit converted to the default currency, whose short form is placed into the header
		// text.
		tableExtension.addColumn(50,200,Util.getLocalizedMessage(rb,"profit2.column",Configuration.getDefaultCurrency().getShortcut()),new GeneralTableCellRenderer((byte) 2,4,null));
		tableExtension.addColumn(300,500,rb.getString("event.column"),null);
		tableExtension.initColumnModel(Client.getInstance().getUISetting(SETTINGS_KEY_EVENT_FRAME_TABLE_COLUMNS));
		
		model = new EventTableModel();
		jTable = tableExtension.createTable(model);
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		FontUtil.setTableRowHeight(jTable);
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				jTableValueChanged(e);
			}
		});
		jTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jTableMouseClicked(e);
			}
		});
		jTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				jTableKeyPressed(e);
			}
		});
		
		// The sorter maps view rows to model rows; every handler below converts through it before
		// calling the model.
		sorter = tableExtension.getSorter();
		jScrollPane.setViewportView(jTable);
		
		// Keeps the count labels in step with additions and deletions.
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateInfo();
			}
		});
		
		// Without a stored value the default AUTO_OPEN_YES makes the box start selected.
		jAutoOpenCheckBox.setSelected(Client.getInstance().getDataSetting(DATA_KEY_AUTO_OPEN,AUTO_OPEN_YES).equals(AUTO_OPEN_YES));
		
		String s = Client.getInstance().getUISetting(SETTINGS_KEY_EVENT_FRAME);
		if (s != null) {
			this.setBounds(Util.string2Rectangle(s));
		}
		else {
			this.setBounds(DEFAULT_BOUNDS);
			UiUtil.centerComponent(this);
		}
		
		UiUtil.addKeyStroke(jCloseButton,KeyStroke.getKeyStroke("ESCAPE"));
		
		FontUtil.setFontToBold(jEventCountVarLabel);
		FontUtil.setFontToBold(jEventSelectedCountVarLabel);
		
		// Mac look and feel only: a two-pixel empty top border on the four count labels.
		if (UiUtil2.isMacLookAndFeel()) {
			Border border = BorderFactory.createEmptyBorder(2,0,0,0);
			
			jEventCountLabel.setBorder(border);
			jEventCountVarLabel.setBorder(border);
			jEventSelectedCountLabel.setBorder(border);
			jEventSelectedCountVarLabel.setBorder(border);
		}
		
		// Fills both count labels once the table and model exist.
		updateInfo();
	}
	
	private void jTableValueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while a selection is still being dragged.
		if (e.getValueIsAdjusting()) {
			return;
		}
		
		int[] rows = jTable.getSelectedRows();
		ImageEvent imageEvent = null;
		
		// Only a single selection picks an event; with none or several, showImage gets null.
		// Example: selecting view row 3 that the sorter maps to model row 0 shows the first event
		// of the model's sorted list.
		if (rows.length==1) {
			int nRow = rows[0]>=0 ? sorter.getDataRowIndex(rows[0]) : rows[0];
			imageEvent = model.getEvent(nRow);
		}
		
		// The path is the directory plus "/" plus the file name, built only when both are set.
		Client.getInstance().showImage(imageEvent!=null && imageEvent.getDirectory()!=null && imageEvent.getFilename()!=null ? new File(imageEvent.getDirectory()+"/"+imageEvent.getFilename()) : null, false);
		
		updateInfo();
	}
	
	private void jTableMouseClicked(MouseEvent e) {
		try {
			// A double click shows the selected event's image with the second flag true, unlike
			// single selection; with no row selected the index stays -1, getEvent returns null and
			// null is passed on.
			if (e.getClickCount()==2) {
				int nRow = jTable.getSelectedRow();
				nRow = nRow>=0 ? sorter.getDataRowIndex(nRow) : nRow;
				
				ImageEvent imageEvent = model.getEvent(nRow);
				Client.getInstance().showImage(imageEvent!=null && imageEvent.getDirectory()!=null && imageEvent.getFilename()!=null ? new File(imageEvent.getDirectory()+"/"+imageEvent.getFilename()) : null, true);
			}
		}
		catch (Exception ex) {
			Client.getInstance().showException(ex);
		}
	}
	
	private void jTableKeyPressed(KeyEvent e) {
		// The Delete key deletes the selected rows just like the delete button.
		if (e.getKeyCode()==KeyEvent.VK_DELETE) {
			deleteSelectedEvents();
		}
	}
	
	private void updateInfo() {
		jEventCountVarLabel.setText(String.valueOf(model.getRowCount()));
		jEventSelectedCountVarLabel.setText(String.valueOf(jTable.getSelectedRowCount()));
	}
	
	private void deleteSelectedEvents() {
		// Converts each selected view row to its model row in place; the model then sorts the
		// array and removes from the highest index down.
		int[] rows = jTable.getSelectedRows();
		
		for (int i=0; i<rows.length; i++) {
			rows[i] = sorter.getDataRowIndex(rows[i]);
		}
		
		model.deleteEvents(rows);
	}

	/**
	 * 
	 * @param eventList
	 * @param bIgnoreAlreadySaved
	 * @return Anzahl der hinzugefügten Events
	 */
	public int addEvents(List<ImageEvent> eventList, boolean bIgnoreAlreadySaved) {
		// Delegates to the model, which returns the number of events actually added and resorts
		// its list.
		return model.addEvents(eventList,bIgnoreAlreadySaved);
	}
	
	/**
	 * Every hide, whether by the close button, Escape or the window control, resets the main
	 * frame's event state and stores the auto-open choice; a SQLException there is shown, not
	 * thrown.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		
		if (!b) {
			try {
				Client.getInstance().getMainFrame().setEventState(false);
				Client.getInstance().setDataSetting(DATA_KEY_AUTO_OPEN,jAutoOpenCheckBox.isSelected() ? AUTO_OPEN_YES : AUTO_OPEN_NO,false);
			}
			catch (SQLException ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Unlike setVisible, this stores the auto-open choice with the third argument true, and also
	 * saves the column layout and the bounds.
	 */
	public void shutdown() throws Exception {
		Client.getInstance().setUISetting(SETTINGS_KEY_EVENT_FRAME_TABLE_COLUMNS, tableExtension.getParameter());
		Client.getInstance().setUISetting(SETTINGS_KEY_EVENT_FRAME, Util.rectangle2String(this.getBounds()));
		Client.getInstance().setDataSetting(DATA_KEY_AUTO_OPEN,jAutoOpenCheckBox.isSelected() ? AUTO_OPEN_YES : AUTO_OPEN_NO,true);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents

		jControlPanel = new javax.swing.JPanel();
		jDeleteSelectedButton = new javax.swing.JButton();
		jDeleteAllButton = new javax.swing.JButton();
		jAutoOpenCheckBox = new javax.swing.JCheckBox();
		jEventCountLabel = new javax.swing.JLabel();
		jEventCountVarLabel = new javax.swing.JLabel();
		jEventSelectedCountLabel = new javax.swing.JLabel();
		jEventSelectedCountVarLabel = new javax.swing.JLabel();
		jScrollPane = new javax.swing.JScrollPane();
		jButtonPanel = new javax.swing.JPanel();
		jCloseButton = new javax.swing.JButton();

		setTitle(rb.getString("dialog.title")); //NOI18N

		jControlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

		jDeleteSelectedButton.setText(rb.getString("deleteSelected.text")); //NOI18N
		jDeleteSelectedButton.setToolTipText(rb.getString("deleteSelected.toolTipText")); //NOI18N
		jDeleteSelectedButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jDeleteSelectedButtonActionPerformed(evt);
			}
		});
		jControlPanel.add(jDeleteSelectedButton);

		jDeleteAllButton.setText(rb.getString("deleteAll.text")); //NOI18N
		jDeleteAllButton.setToolTipText(rb.getString("deleteAll.toolTipText")); //NOI18N
		jDeleteAllButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jDeleteAllButtonActionPerformed(evt);
			}
		});
		jControlPanel.add(jDeleteAllButton);

		jAutoOpenCheckBox.setText(rb.getString("autoOpen.text")); //NOI18N
		jAutoOpenCheckBox.setToolTipText(rb.getString("autoOpen.toolTipText")); //NOI18N
		jAutoOpenCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jAutoOpenCheckBoxActionPerformed(evt);
			}
		});
		jControlPanel.add(jAutoOpenCheckBox);

		jEventCountLabel.setText(rb.getString("eventCount.label")); //NOI18N
		jControlPanel.add(jEventCountLabel);

		// Placeholder text, replaced by updateInfo at the end of init.
		jEventCountVarLabel.setText("jLabel1"); //NOI18N
		jControlPanel.add(jEventCountVarLabel);

		jEventSelectedCountLabel.setText(rb.getString("eventSelectedCount.label")); //NOI18N
		jControlPanel.add(jEventSelectedCountLabel);

		jEventSelectedCountVarLabel.setText("jLabel1"); //NOI18N
		jControlPanel.add(jEventSelectedCountVarLabel);

		getContentPane().add(jControlPanel, java.awt.BorderLayout.PAGE_START);

		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);

		jCloseButton.setText(rb.getString("close.text")); //NOI18N
		jCloseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCloseButtonActionPerformed(evt);
			}
		});
		jButtonPanel.add(jCloseButton);

		getContentPane().add(jButtonPanel, java.awt.BorderLayout.PAGE_END);

		pack();
	}//GEN-END:initComponents

	private void jCloseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCloseButtonActionPerformed
		setVisible(false);
	}//GEN-LAST:event_jCloseButtonActionPerformed

	private void jDeleteAllButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jDeleteAllButtonActionPerformed
		// Resets the main frame's event state before emptying the model; the model change then
		// sets both counts to zero.
		Client.getInstance().getMainFrame().setEventState(false);
		model.deleteAllEvents();
	}//GEN-LAST:event_jDeleteAllButtonActionPerformed

	private void jDeleteSelectedButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jDeleteSelectedButtonActionPerformed
		deleteSelectedEvents();
	}//GEN-LAST:event_jDeleteSelectedButtonActionPerformed

	private void jAutoOpenCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jAutoOpenCheckBoxActionPerformed
		try {
			// Stored as soon as the box is clicked, not only on hide or shutdown.
			Client.getInstance().setDataSetting(DATA_KEY_AUTO_OPEN,jAutoOpenCheckBox.isSelected() ? AUTO_OPEN_YES : AUTO_OPEN_NO,false);
		}
		catch (SQLException ex) {
			Client.getInstance().showException(ex);
		}
	}//GEN-LAST:event_jAutoOpenCheckBoxActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JCheckBox jAutoOpenCheckBox;
	private javax.swing.JPanel jButtonPanel;
	private javax.swing.JButton jCloseButton;
	private javax.swing.JPanel jControlPanel;
	private javax.swing.JButton jDeleteAllButton;
	private javax.swing.JButton jDeleteSelectedButton;
	private javax.swing.JLabel jEventCountLabel;
	private javax.swing.JLabel jEventCountVarLabel;
	private javax.swing.JLabel jEventSelectedCountLabel;
	private javax.swing.JLabel jEventSelectedCountVarLabel;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
