/*
 * Shows the keywords of a KeywordFrameModel in an editable, sortable table and offers an
 * incremental prefix search over it. The constructor builds the widgets. Then init restores the
 * saved window bounds and builds one table column per model column, in the same order the model
 * uses: name, description, priority, one per additional language, four flags, then one per
 * account. It also applies any saved column customization and wraps the model in a TableSorter.
 * Key releases in the search field drive searchKeyword, which moves the table selection; the
 * selection and mouse listeners reset the search state when the user selects some other way. On
 * shutdown the bounds and column layout are saved under the same keys init reads.
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.TableSorter;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;

public class KeywordFrame extends JFrame implements ShutdownListener
{
	private static final String SETTINGS_FRAME = "KEYWORD_FRAME";
	private static final String SETTINGS_KEY_TABLE_COLUMNS =
		"KEYWORD_FRAME_TABLE";
	private static final Rectangle DEFAULT_BOUNDS =
		new Rectangle(0, 0, 800, 600);
	private static final ResourceBundle rb =
		ResourceBundle.getBundle(KeywordFrame.class.getName());
	
	private KeywordFrameModel model;
	private TableSorter sorter;
	private JTable jTable;
	/**
	 * Column of the last search hit, in the search's own numbering: 0 is name, 1 is description, 2
	 * and up are the translations, so priority has no number here. -1 means there is no hit to
	 * continue from. Enter and the cursor keys resume the search after this column.
	 */
	private int nLastSearchFoundColumn;
	/**
	 * Set to false while searchKeyword runs, so the selection changes the search itself makes do
	 * not make jTableValueChanged wipe the search text.
	 */
	private boolean bEnableSearchTextFieldReset = true;
	
	
	private JCheckBox jAllColumnsCheckBox;
	private JPanel jButtonPanel;
	private JButton jCloseButton;
	private JPanel jControlPanel;
	private JScrollPane jScrollPane;
	private JTextField jSearchTextField;
	
	/**
	 * initComponents must run first, because init uses the fields it creates.
	 */
	public KeywordFrame(KeywordFrameModel model)
	{
		initComponents();
		init(model);
	}
	
	private void init(KeywordFrameModel model)
	{
		this.model = model;
		
		Client.getInstance().addShutdownListener(this);
		
		// set frame bounds
		String s = Client.getInstance().getUISetting(SETTINGS_FRAME);
		// Restores the bounds that shutdown saved; with no saved value the frame is 800 by 600 and
		// centred.
		if (s != null)
			setBounds(Util.string2Rectangle(s));
		else
		{
			setBounds(DEFAULT_BOUNDS);
			UiUtil.centerComponent(this);
		}
		
		// enable search text field
		jSearchTextField.addKeyListener(new KeyAdapter()
		{
			// keyReleased is used so that getText already includes the character just typed.
			public void keyReleased(KeyEvent e)
			{
				searchKeyword(e);
			}
		});
		
		// apply all columns search per default
		jAllColumnsCheckBox.setSelected(true);
		
		// create default table column model
		DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
		// nIndex is both the model column index and the renderer's column index. In each call the
		// index argument is evaluated before the nIndex++ in the renderer argument, so both get
		// the same value: 0 for name, after which nIndex is 1.
		int nIndex = 0;
		
		UiUtil2.addTableColumn(
			dtcm,
			nIndex,
			120,
			10,
			200,
			rb.getString("tableColumn.name"),
			new KeywordFrameCellRenderer(this, nIndex++));
			
		UiUtil2.addTableColumn(
			dtcm,
			nIndex,
			120,
			10,
			400,
			rb.getString("tableColumn.description"),
			new KeywordFrameCellRenderer(this, nIndex++));
			
		UiUtil2.addTableColumn(dtcm, nIndex, 50, 10, 100, rb.getString("tableColumn.priority"), new KeywordFrameCellRenderer(this, nIndex++, SwingConstants.RIGHT));
		
		// One column per additional language, in the same order as the entries of
		// Keyword.getTranslations, which the model reads by position.
		Language[] languages = Configuration.getAdditionalLanguages();
		for (int i = 0; i < languages.length; i++)
		{
			UiUtil2.addTableColumn(
				dtcm,
				nIndex,
				120,
				10,
				400,
				languages[i].getName(),
				new KeywordFrameCellRenderer(this, nIndex++));
		}
		
		// The four flag columns and the account columns use the boolean renderer. Only account
		// columns pass true together with their position, so the renderer can alternate shades.
		UiUtil2.addTableColumn(
			dtcm,
			nIndex++,
			50,
			10,
			200,
			rb.getString("tableColumn.include"),
			new KeywordFrameBooleanCellRenderer(false, 0));
		
		UiUtil2.addTableColumn(
			dtcm,
			nIndex++,
			50,
			10,
			200,
			rb.getString("tableColumn.synonym"),
			new KeywordFrameBooleanCellRenderer(false, 0));
		
		UiUtil2.addTableColumn(
			dtcm,
			nIndex++,
			50,
			10,
			200,
			rb.getString("tableColumn.parents"),
			new KeywordFrameBooleanCellRenderer(false, 0));
		
		UiUtil2.addTableColumn(
			dtcm,
			nIndex++,
			50,
			10,
			200,
			rb.getString("tableColumn.children"),
			new KeywordFrameBooleanCellRenderer(false, 0));
			
		// Account columns follow the order of Accounts.getAccounts, which is how the model maps a
		// column back to an account.
		Account accounts[] = Accounts.getAccounts();
		for (int i = 0; i < accounts.length; i++)
			UiUtil2.addTableColumn(
				dtcm,
				nIndex++,
				80,
				10,
				150,
				accounts[i].getName(),
				new KeywordFrameBooleanCellRenderer(true, i));
		
		// create customized table column model
		DefaultTableColumnModel dtcm2 =
			UiUtil2.getCustomizedTableColumnModel(
				dtcm,
				Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));
		
		// create table
		sorter = new TableSorter(model);
		// A saved customization, when present, replaces the freshly built default column model.
		jTable = new JTable(sorter, dtcm2 != null ? dtcm2 : dtcm);
		// Header clicks re-sort through the sorter, so table rows are view rows; searchKeyword
		// maps them to model rows before reading keywords.
		sorter.addMouseListenerToTableHeader(jTable);
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		FontUtil.setTableRowHeight(jTable);
		
		// set list selection listener for reset of search field
		jTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				jTableValueChanged(e);
			}
		});
		
		// set mouse listener for reset search found column
		jTable.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// Clicking the table forgets the last hit column, so the next Enter continues from
				// the start of the selected row.
				nLastSearchFoundColumn = -1;
			}
		});
		
		// default init of scroll pane
		jScrollPane.setViewportView(jTable);
		
		// set size for search text field
		UiUtil2.setComponentSizeForChars(jSearchTextField, 12.0F);
	}
	
	// ---------------------------------------------------------------------------------
	
	private void jTableValueChanged(ListSelectionEvent e)
	{
		// Acts only on selections the user makes (the flag is false during a search) and only once
		// the selection has settled; it then clears the search text and its red marking.
		if (bEnableSearchTextFieldReset && !e.getValueIsAdjusting())
		{
			jSearchTextField.setBackground(Color.WHITE);
			jSearchTextField.setText(null);
			nLastSearchFoundColumn = -1;
		}
	}
	
	/**
	 * Makes a partial search on columns based on the first flushed character.<br>
	 * If return is pressed, search will be done in row context (up/down from the
	 * selected row, cursor on the flushed character)
	 * 
	 * @param e
	 */
	private void searchKeyword(KeyEvent e)
	{
		// lower case search text
		String sResearch = jSearchTextField.getText().toLowerCase();
		
		bEnableSearchTextFieldReset = false;
		
		if (sResearch.length() > 0)
		{
			// where to search, go down or up
			boolean bForward = true;
			
			// start columns and row
			int nStartRow = -1;
			int nColumn = -1;
			
			// Any other key, letters included, leaves nStartRow at -1, so the search starts over
			// from the first row. Enter, Down and Up instead continue from the selected row and
			// the last hit column.
			switch (e.getKeyCode())
			{
				// return and cursor keys continue the search from the selected row
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_UP:
				{
					nStartRow = jTable.getSelectedRow();
					// Continuing needs a selected row; without one the key only beeps.
					if (nStartRow < 0)
					{
						// nothing selected, so only beep
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					
					// Up searches backwards from the last hit.
					if (e.getKeyCode() == KeyEvent.VK_UP)
					{
						nColumn = nLastSearchFoundColumn;
						bForward = false;
					}
					else
					{
						nColumn = nLastSearchFoundColumn;
					}
					break;
				}
			}
			
			// search value over all data
			String sValue;
			// Searchable columns run from 0 to nColumnCount + 1: name, description, then one per
			// translation; priority is not searched. With two languages they are 0 to 3.
			int nColumnCount = Configuration.getAdditionalLanguages().length;
			
			int nRow = nStartRow;
			
			// A fresh all-columns search starts at row 0 with column -1, so its first step lands
			// on row 0, column 0. In name-only mode nRow stays -1 and the first step raises it to
			// 0.
			if (nStartRow < 0 && jAllColumnsCheckBox.isSelected())
				nRow = 0;
			
			int nFoundRow = -1;
			int nRowCount = model.getRowCount();
			
			// if return is pressed, use old found column, otherwise start with column 0
			while (true)
			{
				if (bForward)
				{
					// Moves to the next column in the same row, wrapping to column 0 of the next
					// row after the last column. With two languages, column 3 of row 5 is followed
					// by column 0 of row 6. In name-only mode every step goes to the next row's
					// name.
					if (jAllColumnsCheckBox.isSelected())
					{
						nColumn++;
						if (nColumn > nColumnCount + 1)
						{
							nColumn = 0;
							nRow++;
						}
					}
					else
					{
						nColumn = 0;
						nRow++;
					}
					
					// Past the last row the search ends without a hit; it does not wrap to the
					// top.
					if (nRow >= nRowCount)
					{
						break;
					}
				}
				else
				{
					// Mirrors the forward step: previous column, wrapping from column 0 to the
					// last translation of the previous row.
					if (jAllColumnsCheckBox.isSelected())
					{
						nColumn--;
						if (nColumn < 0)
						{
							nColumn = nColumnCount + 1;
							nRow--;
						}
					}
					else
					{
						nColumn = 0;
						nRow--;
					}
					
					if (nRow < 0)
					{
						break;
					}
				}
				
				// nRow is a view row, and getDataRowIndex maps it to the model row, so rows are
				// searched in their displayed order.
				Keyword k = model.getKeyword(sorter.getDataRowIndex(nRow));
				switch (nColumn)
				{
					case 0:
						sValue = k.getName();
						break;
					
					case 1:
						sValue = k.getDescription();
						break;
					
					default:
						// Columns from 2 on read translation nColumn - 2.
						sValue = k.getTranslations()[nColumn - 2];
						break;
				}
				
				// Null and empty values never match. A match is a case-insensitive prefix match,
				// because both sides are lower-cased.
				if (sValue != null && sValue.length() > 0)
				{
					if (sValue.toLowerCase().startsWith(sResearch))
					{
						nFoundRow = nRow;
					}
				}
				
				if (nFoundRow >= 0)
				{
					// everything's found, so break out
					nLastSearchFoundColumn = nColumn;
					// Selects the view row and remembers the column, so Enter can continue after
					// it and getLastSearchFoundColumn can report it.
					jTable.getSelectionModel().setSelectionInterval(nFoundRow, nFoundRow);
					
					// let scroll pane show cell
					jTable.scrollRectToVisible(jTable.getCellRect(nFoundRow, 0, true));
					jTable.repaint();
					
					// reset search look and feel
					jSearchTextField.setBackground(Color.WHITE);
					break;
				}
			}
			
			if (nFoundRow < 0)
			{
				// Only a fresh search (nStartRow -1) marks the field red and clears the selection.
				// A failed continuation keeps the current selection and only beeps.
				if (nStartRow == -1)
				{
					// when result wasn't found, look and feel changes
					jSearchTextField.setBackground(Color.RED);
					jTable.clearSelection();
				}
				
				Toolkit.getDefaultToolkit().beep();
				// beep, token wasn't found
			}
		}
		else
		{
			// search text is empty, reset search look and feel
			jSearchTextField.setBackground(Color.WHITE);
			// Empty search text clears the selection, scrolls back to the top-left cell and
			// forgets the hit column.
			jTable.clearSelection();
			jTable.scrollRectToVisible(jTable.getCellRect(0, 0, true));
			nLastSearchFoundColumn = -1;
		}
		
		bEnableSearchTextFieldReset = true;
	}
	
	/**
	 * Converts the hit column into model numbering by stepping over the unsearched priority
	 * column. 0 and 1 stay as they are, and 2 and above gain one, so the first translation (2)
	 * becomes model column 3; -1 stays -1.
	 */
	public int getLastSearchFoundColumn()
	{
		// translate internal column into external translated column
		return nLastSearchFoundColumn > 1
			? nLastSearchFoundColumn + 1
			: nLastSearchFoundColumn;
	}
	
	@Override
	public void shutdown() throws Exception
	{
		// Commits any open cell edit to the model before the settings are saved.
		if (jTable.getCellEditor() != null)
			jTable.getCellEditor().stopCellEditing();
		
		// save frame bounds
		Client.getInstance().setUISetting(SETTINGS_FRAME, Util.rectangle2String(getBounds()));

		// save column model
		Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, UiUtil2.getTableColumnInfo(jTable));
	}
	
	
	/**
	 * Builds the search bar at the top, the scroll pane in the centre (init sets its table later)
	 * and the close button at the bottom.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        jControlPanel = new JPanel();
        jSearchTextField = new JTextField();
        jAllColumnsCheckBox = new JCheckBox();
        jScrollPane = new JScrollPane();
        jButtonPanel = new JPanel();
        jCloseButton = new JButton();

        setTitle(rb.getString("frame.title"));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        jSearchTextField.setToolTipText(rb.getString("search.toolTipText"));
        jControlPanel.add(jSearchTextField);

        jAllColumnsCheckBox.setText(rb.getString("allColumns.text"));
        jAllColumnsCheckBox.setToolTipText(rb.getString("allColumns.toolTipText"));
        jControlPanel.add(jAllColumnsCheckBox);

        getContentPane().add(jControlPanel, BorderLayout.PAGE_START);

        getContentPane().add(jScrollPane, BorderLayout.CENTER);

        jCloseButton.setText(rb.getString("closeButton.text"));
        jCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCloseButtonActionPerformed(evt);
            }
        });

        jButtonPanel.add(jCloseButton);

        getContentPane().add(jButtonPanel, BorderLayout.PAGE_END);

        pack();
    }//GEN-END:initComponents
	
	private void jCloseButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_jCloseButtonActionPerformed
	{//GEN-HEADEREND:event_jCloseButtonActionPerformed
		// Commits an open edit, then only hides the frame rather than disposing it.
		if (jTable.getCellEditor() != null)
			jTable.getCellEditor().stopCellEditing();
		setVisible(false);
	}//GEN-LAST:event_jCloseButtonActionPerformed
	
	private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
	{//GEN-HEADEREND:event_formWindowClosing
		// Commits an open cell edit before the window closes.
		if (jTable.getCellEditor() != null)
			jTable.getCellEditor().stopCellEditing();
	}//GEN-LAST:event_formWindowClosing

}
