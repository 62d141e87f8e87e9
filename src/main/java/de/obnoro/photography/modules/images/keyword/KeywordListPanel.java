package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.tools.CommandAction;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class holding the list of the assigned keywords for the selected image or the common assigned keywords for a selection
 * of multiple images.
 */
public final class KeywordListPanel extends JPanel {
	private static final ResourceBundle rb = ResourceBundle.getBundle(KeywordListPanel.class.getName());

	/**
	 * Key under which the configuration panel stores its settings.
	 */
	private static final String UI_SETTINGS_KEY = "KEYWORD_LIST_SETTINGS";

	private final KeywordModel keywordModel;
	private KeywordListCellRenderer listCellRenderer;
	private KeywordListModel listModel;
	/**
	 * Copied from the list model in showImageData and checked by every move path.
	 */
	private boolean bOrderChangeAllowed;
	private JPopupMenu jPopupMenu;
	private JPopupMenu jAmbiguousPopupMenu;
	private Action firstAction;
	private Action lastAction;
	private Action upAction;
	private Action downAction;
	private Action editAction;
	private Action deleteAction;
	private Action resetAction;
	private Action addUnknownKeywordsAction;
	private Action infoAction;

	/**
	 * Cursor of the list before a drag started, put back on release.
	 */
	private Cursor oldCursor = null;
	/**
	 * Non-null only between the first drag event and the mouse release. Entries that cannot be
	 * moved hold -1.
	 */
	private int[] dragIndices;
	/**
	 * The images currently shown. It may be null, which disables adding, editing, deleting and
	 * reset.
	 */
	private ImageData[] currentImageDataArray;
	private KeywordDialog keywordDialog;
	private KeywordInfoDialog keywordInfoDialog;
	private JLabel jAmbiguousCountLabel;
	private JLabel jAmbiguousLabel;
	private JPanel jInfoPanel;
	private JComboBox jInsertPosComboBox;
	private JLabel jInsertPosLabel;
	private JLabel jKeywordsCountLabel;
	private JLabel jKeywordsLabel;
	private JList jList;
	private JScrollPane jScrollPane;
	private JTextField jSearchTextField;
	private JToolBar jToolBar;
	private JLabel jUnknownCountLabel;
	private JLabel jUnknownLabel;
	private KeywordConfigurationPanel keywordConfigurationPanel;

	/**
	 * Creates new form KeywordListPanel
	 *
	 * @param keywordModel The keyword model object holding all keywords.
	 */
	public KeywordListPanel(KeywordModel keywordModel) {
		this.keywordModel = keywordModel;

		// initComponents must run first, because init wires listeners, actions and the renderer
		// onto the components it creates.
		initComponents();
		init();
	}

	/**
	 * Initializes the panel.
	 */
	private void init() {
		this.listModel = this.keywordModel.getListModel();
		this.jList.setModel(this.listModel);
		// The renderer reads display options from the configuration panel. Changes there only
		// repaint the list.
		this.listCellRenderer = new KeywordListCellRenderer(this.keywordConfigurationPanel);
		this.jList.setCellRenderer(this.listCellRenderer);

		this.jList.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				jListKeyReleased(e);
			}

			@Override
			public void keyPressed(KeyEvent e) {
				jListKeyPressed(e);
			}
		});

		this.jList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jListMouseClicked(evt);
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				jListMouseReleased(evt);
			}
		});
		this.jList.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent evt) {
				jListMouseDragged(evt);
			}
		});
		this.jList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				jListValueChanged(e);
			}
		});

		this.jPopupMenu = new JPopupMenu();
		this.jAmbiguousPopupMenu = new JPopupMenu();

		// Actions

		this.firstAction = new FirstAction();
		UiUtil.addToolBarAction(this.jToolBar, this.firstAction);
		this.jPopupMenu.add(this.firstAction);
		this.upAction = new UpAction();
		UiUtil.addToolBarAction(this.jToolBar, this.upAction);
		this.jPopupMenu.add(this.upAction);
		this.downAction = new DownAction();
		UiUtil.addToolBarAction(this.jToolBar, this.downAction);
		this.jPopupMenu.add(this.downAction);
		this.lastAction = new LastAction();
		UiUtil.addToolBarAction(this.jToolBar, this.lastAction);
		this.jPopupMenu.add(this.lastAction);
		this.editAction = new EditAction();
		UiUtil.addToolBarAction(this.jToolBar, this.editAction);
		this.jPopupMenu.add(this.editAction);
		this.deleteAction = new DeleteAction();
		UiUtil.addToolBarAction(this.jToolBar, this.deleteAction);
		this.jPopupMenu.add(this.deleteAction);
		this.resetAction = new ResetAction();
		UiUtil.addToolBarAction(this.jToolBar, this.resetAction);
		this.jPopupMenu.add(this.resetAction);
		this.addUnknownKeywordsAction = new AddUnknownKeywordsAction();
		UiUtil.addToolBarAction(this.jToolBar, this.addUnknownKeywordsAction);
		this.jPopupMenu.add(this.addUnknownKeywordsAction);
		this.infoAction = new InfoAction();
		UiUtil.addToolBarAction(this.jToolBar, this.infoAction);
		this.jPopupMenu.add(this.infoAction);

		// Add searcher to the search text field

		KeywordSearcher.create(this.jSearchTextField, new KeywordSearchListener() {
			@Override
			public boolean setKeyword(Object keyword) {
				try {
					// Database errors are shown to the user and reported as "not added".
					return addKeyword(keyword);
				} catch (SQLException ex) {
					Client.getInstance().showException(ex);
					return false;
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Key events handed over by the searcher are redispatched to the list, so its
				// Ctrl+arrow, Ctrl+Home/End and Delete handling also works from the search field.
				jList.dispatchEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				jList.dispatchEvent(e);
			}
		});

		// Init insert position combo box

		this.jInsertPosComboBox.addItem(rb.getString("insertPosItem.priority"));
		this.jInsertPosComboBox.addItem(rb.getString("insertPosItem.selection"));
		this.jInsertPosComboBox.addItem(rb.getString("insertPosItem.begin"));
		this.jInsertPosComboBox.addItem(rb.getString("insertPosItem.end"));

		// Init configuration panel

		this.keywordConfigurationPanel
				.init(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						keywordConfigurationPanelStateChanged();
					}
				}, UI_SETTINGS_KEY);

		// Fixed widths keep the count labels from resizing as the numbers change.
		UiUtil2.setComponentSizeForChars(this.jKeywordsCountLabel, 2.5F);
		FontUtil.setFontToBold(this.jKeywordsCountLabel);
		UiUtil2.setComponentSizeForChars(this.jAmbiguousCountLabel, 2.5F);
		FontUtil.setFontToBold(this.jAmbiguousCountLabel);
		UiUtil2.setComponentSizeForChars(this.jUnknownCountLabel, 2.5F);
		FontUtil.setFontToBold(this.jUnknownCountLabel);

		// Let the search key stroke move the focus to the search text field

		UiUtil2.setComponentSizeForChars(this.jSearchTextField, 12F);
		UiUtil.addComponentRequestFocusKeyAction(this.jSearchTextField, KeyStrokes.getKeyStroke("SEARCH"));
	}

	/**
	 * Shows the keywords for the passed images.
	 *
	 * @param imageDataArray The images for which the keywords are shown.
	 * @throws Exception In case of an error.
	 */
	public final void showImageData(ImageData[] imageDataArray) throws Exception {
		// A null array is allowed. In that case the renderer's image count and the scroll position
		// keep their previous values.
		this.currentImageDataArray = imageDataArray;

		if (this.currentImageDataArray != null) {
			this.listCellRenderer.setImageCount(imageDataArray.length);
			this.jScrollPane.getVerticalScrollBar().setValue(0);
		}

		// Let the model decide if the order may change
		this.bOrderChangeAllowed = this.listModel.isOrderChangeAllowed();

		updateKeywordsCount();

		// Enable / disable actions

		this.firstAction.setEnabled(false);
		this.upAction.setEnabled(false);
		this.downAction.setEnabled(false);
		this.lastAction.setEnabled(false);
		this.editAction.setEnabled(false);
		this.deleteAction.setEnabled(false);
		this.addUnknownKeywordsAction.setEnabled(false);
		// Info and the insert position are only available for exactly one image.
		this.infoAction.setEnabled(this.currentImageDataArray != null && this.currentImageDataArray.length == 1);

		this.jInsertPosComboBox.setEnabled(this.currentImageDataArray != null && this.currentImageDataArray.length == 1);

		setComponentState2();
	}

	/**
	 * Enables / disables the reset action and the search text field.
	 */
	private void setComponentState2() {
		// Reset and search need shown images and an enabled panel.
		this.resetAction.setEnabled(this.currentImageDataArray != null && isEnabled());
		this.jSearchTextField.setEditable(this.currentImageDataArray != null && isEnabled());
	}

	@Override
	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);

		// Both state methods include isEnabled(), so they are recomputed whenever the panel is
		// enabled or disabled.
		setComponentState();
		setComponentState2();
	}

	/**
	 * Updates the count values.
	 */
	public void updateKeywordsCount() {
		this.jKeywordsCountLabel.setText(String.valueOf(this.listModel.getSize()));

		int nAmbiguous = 0;
		int nUnknown = 0;

		// Keywords of any other type count only toward the total.
		for (int i = 0; i < this.listModel.getSize(); i++) {
			Keyword keyword = (Keyword) this.listModel.getElementAt(i);

			if (keyword.getType() == Keyword.TYPE_AMBIGUOUS) {
				nAmbiguous++;
			} else if (keyword.getType() == Keyword.TYPE_UNKNOWN) {
				nUnknown++;
			}
		}

		this.jAmbiguousCountLabel.setText(String.valueOf(nAmbiguous));
		this.jUnknownCountLabel.setText(String.valueOf(nUnknown));
	}

	/**
	 * Moves the selected keywords at the top of the list.
	 */
	private void moveSelectedKeywordsTop() {
		if (this.bOrderChangeAllowed) {
			// The model returns the new indices, or null when nothing moved. Reselecting them lets
			// the selection follow the moved keywords.
			int[] indices = this.listModel.moveSelectedKeywordsTop(this.jList.getSelectedIndices());

			if (indices != null) {
				this.jList.setSelectedIndices(indices);
				scrollPositionToVisible(0);
			}
		}
	}

	/**
	 * Moves the selected keywords at the bottom of the list.
	 */
	private void moveSelectedKeywordsBottom() {
		if (this.bOrderChangeAllowed) {
			int[] indices = this.listModel.moveSelectedKeywordsBottom(this.jList.getSelectedIndices());

			if (indices != null) {
				this.jList.setSelectedIndices(indices);
				scrollPositionToVisible(this.listModel.getSize() - 1);
			}
		}
	}

	/**
	 * Moves the selected keywords up one row in the list.
	 */
	private void moveSelectedKeywordsUp() {
		if (this.bOrderChangeAllowed) {
			int[] indices = this.listModel.moveSelectedKeywordsUp(this.jList.getSelectedIndices());

			if (indices != null) {
				this.jList.setSelectedIndices(indices);

				// Guards the scroll against an empty result.
				if (indices.length > 0) scrollPositionToVisible(indices[0]);
			}
		}
	}

	/**
	 * Moves the selected keywords down one row in the list.
	 */
	private void moveSelectedKeywordsDown() {
		if (this.bOrderChangeAllowed) {
			int[] indices = this.listModel.moveSelectedKeywordsDown(this.jList.getSelectedIndices());

			if (indices != null) {
				this.jList.setSelectedIndices(indices);
				if (indices.length > 0) scrollPositionToVisible(indices[indices.length - 1]);
			}
		}
	}

	/**
	 * Adds the passed keyword to the common assigned keywords.
	 *
	 * @param key The keyword to add (may also be a String for a new keyword).
	 * @return false if the keyword was not added because it is already assigned or the dialog was cancelled.
	 * @throws SQLException In case of an error.
	 */
	private boolean addKeyword(Object key) throws SQLException {
		// If there are no images, no key, or the panel is disabled, nothing is added and true is
		// still returned.
		if (this.currentImageDataArray != null && key != null && isEnabled()) {
			Keyword keyword;

			if (key instanceof Keyword) {
				keyword = (Keyword) key;

				// Check if it is already assigned to the images
				if (keyword.getState() == Keyword.STATE_ALL) {
					UiUtil
							.showInfoMessageBox(Client.getInstance().getMainFrame(), Util.getLocalizedMessage(
									rb, "keywordAlreadyAssigned.info", keyword.getName()));

					return false;
				}
			} else {
				String sKeyword = key.toString();

				// Created on first use and reused afterwards. init runs only once.
				if (this.keywordDialog == null) {
					this.keywordDialog = new KeywordDialog(Client.getInstance().getMainFrame());
					this.keywordDialog.init();
				}

				// Create the new keyword
				keyword = new Keyword();
				keyword.setName(sKeyword);

				// isOkClicked is read right after setVisible, so this relies on the dialog being
				// closed by then.
				this.keywordDialog.setKeyword(keyword, null, true);
				this.keywordDialog.setVisible(true);

				if (!this.keywordDialog.isOkClicked()) return false;

				// Delete the keyword from the unknown keywords as the keyword is now available / or updated
				this.keywordModel.deleteUnknownKeyword(sKeyword);
				// Add the new keyword to the full keyword tree model
				this.keywordModel.addKeyword(keyword, null);
			}

			// Add the keyword on the selected position.

			if (keyword.getState() != Keyword.STATE_SOME) {
				int nInsertPos = this.listModel.addKeywordToList(keyword, getInsertPos(), this.jList.getSelectedIndex());

				if (nInsertPos >= 0) {
					this.jList.setSelectedIndex(nInsertPos);
					scrollPositionToVisible(nInsertPos);
				}
			} else {
				// The keyword is already in the list, just select it
				int nPos = this.listModel.indexOf(keyword);

				this.jList.setSelectedIndex(nPos);
				scrollPositionToVisible(nPos);
			}

			// Assign the keyword to the selected images
			keyword.assignToImages(this.currentImageDataArray);

			// Add included parents, children and synonyms

			if (key instanceof Keyword) {
				// Starts at the row of the keyword just inserted or selected, so dependent
				// keywords follow it.
				int nInsertPos = this.jList.getSelectedIndex();
				List<Keyword> keywordList = null;

				// Add all parents
				if (keyword.isIncludeParents()) {
					keywordList = this.keywordModel.getTreeModel().getParentKeywords(keyword);
					nInsertPos = addDependendKeywords(keywordList, nInsertPos);
					// Reset so the synonym check below sees only the result of the children step.
					// Synonyms are added when children are not included, or when the child lookup
					// returned null.
					keywordList = null;
				}

				// Add all children
				if (keyword.isIncludeChildren()) {
					keywordList = this.keywordModel.getTreeModel().getSubKeywords(keyword);
					nInsertPos = addDependendKeywords(keywordList, nInsertPos);
				}

				// Add all synonyms if no children are added
				if (keywordList == null) {
					keywordList = this.keywordModel.getTreeModel().getSynonyms(keyword);
					addDependendKeywords(keywordList, nInsertPos);
				}
			}

			this.keywordModel.setDirty(true);
			updateKeywordsCount();
		}

		return true;
	}

	/**
	 * Scrolls to the passed keyword in the list.
	 *
	 * @param nPos The position of the keyword to show.
	 */
	private void scrollPositionToVisible(int nPos) {
		if (nPos >= 0) {
			this.jList.scrollRectToVisible(this.jList.getCellBounds(nPos, nPos));
		}
	}

	/**
	 * Gets the selected insert position.
	 *
	 * @return The insert position (1 priority, 2 behind selection, 3 first, 4 last).
	 */
	private byte getInsertPos() {
		// Maps combo index 0..3 to the codes 1..4. The order must match the addItem calls in init.
		// No selection (-1) falls back to priority.
		switch (this.jInsertPosComboBox.getSelectedIndex()) {
			case 0: // Priority
				return 1;

			case 1: // Selected keyword
				return 2;

			case 2: // First position
				return 3;

			case 3: // Last position
				return 4;
		}

		return 1;
	}

	/**
	 * Adds the passed keywords (most times parents, children or synonyms) to the common assigned images.
	 *
	 * @param keywordList The keywords to add.
	 * @param nInsertPos  The insert position for the keywords
	 * @return The position for the last added keyword.
	 */
	private int addDependendKeywords(List<Keyword> keywordList, int nInsertPos) {
		if (keywordList != null) {
			for (Keyword keyword : keywordList) {
				// Reads the combo index directly; index 0 is the priority entry. In this branch
				// nInsertPos is not changed, so the value returned is the one passed in.
				if (this.jInsertPosComboBox.getSelectedIndex() == 0) {
					// At the priority position the list model determines the position itself.
					this.listModel.addKeywordToList(keyword);
				} else {
					// At other positions increase the position for each keyword to keep the given order.
					nInsertPos = this.listModel.addKeywordToList(keyword, ++nInsertPos);
				}

				if (nInsertPos >= 0) {
					this.jList.addSelectionInterval(nInsertPos, nInsertPos);
				}

				keyword.assignToImages(this.currentImageDataArray);
			}
		}

		return nInsertPos;
	}

	/**
	 * Edits the selected keyword.
	 *
	 * @throws SQLException In case of an error.
	 */
	private void changeKeyword() throws SQLException {
		if (this.currentImageDataArray != null) {
			int[] indices = this.jList.getSelectedIndices();

			if (indices.length == 1) {
				if (this.keywordDialog == null) {
					this.keywordDialog = new KeywordDialog(Client.getInstance().getMainFrame());
					this.keywordDialog.init();
				}

				Keyword keyword = (Keyword) this.listModel.getElementAt(indices[0]);

				// Only keywords with a positive number are edited; others are ignored.
				if (keyword.getNr() > 0) {
					this.keywordDialog.setKeywordNode(keyword, null);
					this.keywordDialog.setVisible(true);

					if (this.keywordDialog.isOkClicked()) {
						// Change the keyword.
						this.keywordModel.changeKeyword(keyword, this.keywordDialog.isNameChanged(), this.keywordDialog
								.getOldName(), this.keywordDialog.isSynonymChanged(), this.keywordDialog
								.isIncludeChanged());
					}
				}
			}
		}
	}

	/**
	 * Deletes the assignment of the selected keywords to the common assigned images.
	 */
	private void deleteSelectedKeywords() {
		if (this.currentImageDataArray != null) {
			int[] indices = this.jList.getSelectedIndices();

			if (indices != null && indices.length > 0) {
				// Change list and keywords' assignments
				this.keywordModel.deleteSelectedKeywords(indices);

				// Select next item after the deleted one.
				int nFirst = indices[0];

				if (nFirst < this.listModel.getSize()) {
					this.jList.setSelectedIndex(nFirst);
				} else if (nFirst - 1 >= 0) {
					this.jList.setSelectedIndex(nFirst - 1);
				}

				updateKeywordsCount();
			}
		}
	}

	/**
	 * Resets the keyword assignments after a confirmation.
	 *
	 * @throws Exception In case of an error.
	 */
	private void resetKeywords() throws Exception {
		// Only a dialog result of 0 proceeds. Showing the same images again rebuilds counts and
		// action states after the reset.
		if (this.currentImageDataArray != null && this.currentImageDataArray.length > 0) {
			if (UiUtil
					.showYesNoDialog(Client.getInstance().getMainFrame(),
							rb.getString("resetDialog.title"),
							rb.getString("resetDialog.text")) == 0) {

				this.keywordModel.resetKeywords();
				showImageData(this.currentImageDataArray);
			}
		}
	}

	private void jListKeyReleased(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_END:
				// Move selected keywords at the bottom
				if (this.bOrderChangeAllowed && (e.getModifiers() & InputEvent.CTRL_MASK) > 0) {
					moveSelectedKeywordsBottom();
					e.consume();
				}

				break;

			case KeyEvent.VK_HOME:
				// Move selected keywords at the top
				if (this.bOrderChangeAllowed && (e.getModifiers() & InputEvent.CTRL_MASK) > 0) {
					moveSelectedKeywordsTop();
					e.consume();
				}

				break;

			case KeyEvent.VK_DELETE:
				// Delete is handled on release and only while the panel is enabled.
				if (isEnabled()) deleteSelectedKeywords();
				break;
		}
	}

	private void jListKeyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
				// Move selected keywords up.

				if (this.bOrderChangeAllowed && (e.getModifiers() & InputEvent.CTRL_MASK) > 0) {
					moveSelectedKeywordsUp();
					e.consume();
				}

				break;

			case KeyEvent.VK_DOWN:
				// Move selected keywords down
				if (this.bOrderChangeAllowed && (e.getModifiers() & InputEvent.CTRL_MASK) > 0) {
					moveSelectedKeywordsDown();
					e.consume();
				}

				break;
		}
	}

	/**
	 * Only left-button drags start a move, and only while the order may change. The first drag
	 * event takes a snapshot of the selection. Later events leave it unchanged until the mouse is
	 * released.
	 */
	private void jListMouseDragged(MouseEvent evt) {
		// Check if order change is allowed
		if (!this.bOrderChangeAllowed || (evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;

		if (this.dragIndices == null) {
			// Remove all keywords which can't be moved from the selected keywords if it is the first drag event.

			// Get the index of the first list element which can be moved
			int nFirstIndex = this.listModel.getListFirstCorrectIndex();
			this.dragIndices = this.jList.getSelectedIndices();

			// Set keywords held before the first index no longer in the selection.
			int nSkipped = 0;
			// Entries above the model's first movable index are set to -1 rather than removed, so
			// the array keeps its length. For example, with first index 2 and selection {0, 3, 4},
			// the array becomes {-1, 3, 4}.
			for (int i = 0; i < this.dragIndices.length; i++) {
				if (this.dragIndices[i] < nFirstIndex) {
					this.dragIndices[i] = -1;
					nSkipped++;
				}
			}

			// The move cursor is shown only if at least one entry can move. dragIndices stays
			// non-null even when every entry was skipped, so the release handler still runs.
			if (nSkipped < this.dragIndices.length) {
				this.oldCursor = this.jList.getCursor();
				this.jList.setCursor(DragSource.DefaultMoveDrop);
			}
		}
	}

	/**
	 * Either shows the context menu or opens the edit dialog.
	 *
	 * @param e The mouse event.
	 */
	private void jListMouseClicked(MouseEvent e) {
		try {
			// A right single click selects the row nearest the pointer. locationToIndex returns -1
			// only for an empty list.
			if (e.getClickCount() == 1 && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
				Keyword keyword = null;
				int nIndex = this.jList.locationToIndex(new Point(e.getX(), e.getY()));
				if (nIndex >= 0) {
					this.jList.setSelectedIndex(nIndex);

					keyword = (Keyword) this.listModel.getElementAt(nIndex);
				}

				// For an ambiguous keyword, the popup offers each candidate found for its name. If
				// the lookup does not return a list, no menu is shown.
				if (keyword != null && keyword.getType() == Keyword.TYPE_AMBIGUOUS) {
					this.jAmbiguousPopupMenu.removeAll();

					Object found = Client.getInstance().getKeywords().getKeyword(keyword.getName());
					if (found instanceof List) {
						//noinspection unchecked
						List<Keyword> list = (List<Keyword>) found;

						for (Keyword kw : list) {
							this.jAmbiguousPopupMenu.add(new ChooseAmbiguousAction(kw));
						}

						this.jAmbiguousPopupMenu.show(this.jList, e.getX(), e.getY());
					}
				} else {
					this.jPopupMenu.show(this.jList, e.getX(), e.getY());
				}
			} else if (e.getClickCount() == 2) {
				changeKeyword();
			}
		} catch (SQLException ex) {
			Client.getInstance().showException(ex);
		}
	}

	private void jListMouseReleased(MouseEvent evt) {
		if (this.dragIndices != null) {
			this.jList.setCursor(this.oldCursor);
			this.oldCursor = null;

			// The selected index at release is used as the drop position for the snapshot taken on
			// the first drag event. The selection is then cleared and the snapshot dropped, so the
			// next drag starts fresh.
			this.listModel.moveSelectedKeywordsToPosition(this.dragIndices, this.jList.getSelectedIndex());

			this.jList.clearSelection();

			this.dragIndices = null;
		}
	}

	private void jListValueChanged(ListSelectionEvent e) {
		// Intermediate events while the selection is still adjusting are skipped. Null is accepted
		// for direct calls.
		if (e != null && e.getValueIsAdjusting()) return;

		setComponentState();
	}

	/**
	 * Move actions need at least one normal keyword selected, a changeable order and an enabled
	 * panel. Edit depends only on exactly one selected row.
	 */
	private void setComponentState() {
		boolean bUnknownSelected = false;
		boolean bNormalSelected = false;
		int[] indices = this.jList.getSelectedIndices();

		for (int nIndex : indices) {
			Keyword keyword = (Keyword) this.listModel.getElementAt(nIndex);

			if (keyword.getType() == Keyword.TYPE_UNKNOWN) {
				bUnknownSelected = true;
			} else if (keyword.getType() == Keyword.TYPE_NORMAL) {
				bNormalSelected = true;
			}
		}

		int nCount = indices.length;

		this.firstAction.setEnabled(bNormalSelected && this.bOrderChangeAllowed && isEnabled());
		this.lastAction.setEnabled(bNormalSelected && this.bOrderChangeAllowed && isEnabled());
		this.upAction.setEnabled(bNormalSelected && this.bOrderChangeAllowed && isEnabled());
		this.downAction.setEnabled(bNormalSelected && this.bOrderChangeAllowed && isEnabled());
		this.editAction.setEnabled(nCount == 1);
		this.deleteAction.setEnabled(nCount > 0 && isEnabled());
		this.addUnknownKeywordsAction.setEnabled(bUnknownSelected && isEnabled());
	}

	private void keywordConfigurationPanelStateChanged() {
		this.jList.repaint();
	}

	/**
	 * Creates and lays out the form components.
	 */
	private void initComponents() {
		this.jToolBar = new JToolBar();
		this.jInfoPanel = new JPanel();
		this.jKeywordsLabel = new JLabel();
		this.jKeywordsCountLabel = new JLabel();
		this.jAmbiguousLabel = new JLabel();
		this.jAmbiguousCountLabel = new JLabel();
		this.jUnknownLabel = new JLabel();
		this.jUnknownCountLabel = new JLabel();
		this.keywordConfigurationPanel = new KeywordConfigurationPanel();
		this.jSearchTextField = new JTextField();
		this.jInsertPosLabel = new JLabel();
		this.jInsertPosComboBox = new JComboBox<String>();
		this.jScrollPane = new JScrollPane();
		this.jList = new JList<Keyword>();

		setLayout(new GridBagLayout());

		this.jToolBar.setFloatable(false);
		this.jToolBar.setRollover(true);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(this.jToolBar, gridBagConstraints);

		this.jKeywordsLabel.setText(rb.getString("keywords.label")); // NOI18N
		this.jInfoPanel.add(this.jKeywordsLabel);

		this.jInfoPanel.add(this.jKeywordsCountLabel);

		this.jAmbiguousLabel.setText(rb.getString("ambiguous.label")); // NOI18N
		this.jInfoPanel.add(this.jAmbiguousLabel);

		this.jInfoPanel.add(this.jAmbiguousCountLabel);

		this.jUnknownLabel.setText(rb.getString("unknown.label")); // NOI18N
		this.jInfoPanel.add(this.jUnknownLabel);

		this.jInfoPanel.add(this.jUnknownCountLabel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(this.jInfoPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		add(this.keywordConfigurationPanel, gridBagConstraints);

		this.jSearchTextField.setToolTipText(rb.getString("searchTextField.toolTipText")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 2, 0, 2);
		add(this.jSearchTextField, gridBagConstraints);

		this.jInsertPosLabel.setText(rb.getString("insertPos.label")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 5, 2, 0);
		add(this.jInsertPosLabel, gridBagConstraints);

		this.jInsertPosComboBox.setToolTipText(rb.getString("insertPos.toolTipText")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 2, 0);
		add(this.jInsertPosComboBox, gridBagConstraints);

		this.jScrollPane.setViewportView(this.jList);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.weighty = 10.0;
		gridBagConstraints.insets = new Insets(2, 2, 0, 2);
		add(this.jScrollPane, gridBagConstraints);
	}

	/**
	 * Action for moving the selected keywords to the top.
	 */
	private final class FirstAction extends CommandAction {
		public FirstAction() {
			super.init(
					rb.getString("firstAction.name"),
					rb.getString("firstAction.toolTipText"),
					"First16.gif",
					"First24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				moveSelectedKeywordsTop();
			} catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for moving the selected keywords to the bottom.
	 */
	private final class LastAction extends CommandAction {
		public LastAction() {
			super.init(
					rb.getString("lastAction.name"),
					rb.getString("lastAction.toolTipText"),
					"Last16.gif",
					"Last24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				moveSelectedKeywordsBottom();
			} catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for moving the selected keywords up.
	 */
	private final class UpAction extends CommandAction {
		public UpAction() {
			super.init(
					rb.getString("upAction.name"),
					rb.getString("upAction.toolTipText"),
					"toolbarButtonGraphics/navigation/Up16.gif",
					"toolbarButtonGraphics/navigation/Up24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				moveSelectedKeywordsUp();
			} catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for moving the selected keywords down.
	 */
	private final class DownAction extends CommandAction {
		public DownAction() {
			super.init(
					rb.getString("downAction.name"),
					rb.getString("downAction.toolTipText"),
					"toolbarButtonGraphics/navigation/Down16.gif",
					"toolbarButtonGraphics/navigation/Down24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				moveSelectedKeywordsDown();
			} catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for changing the keyword.
	 */
	private final class EditAction extends CommandAction {
		public EditAction() {
			super.init(
					rb.getString("editAction.name"),
					rb.getString("editAction.toolTipText"),
					"toolbarButtonGraphics/general/Edit16.gif",
					"toolbarButtonGraphics/general/Edit24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				changeKeyword();
			} catch (SQLException ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for deleting the selected keywords.
	 */
	private final class DeleteAction extends CommandAction {
		public DeleteAction() {
			super.init(
					rb.getString("deleteAction.name"),
					rb.getString("deleteAction.toolTipText"),
					"toolbarButtonGraphics/general/Delete16.gif",
					"toolbarButtonGraphics/general/Delete24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				deleteSelectedKeywords();
			} catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for resetting the common keywords of the selected images.
	 */
	private final class ResetAction extends CommandAction {
		public ResetAction() {
			super.init(
					rb.getString("resetAction.name"),
					rb.getString("resetAction.toolTipText"),
					"toolbarButtonGraphics/general/Refresh16.gif",
					"toolbarButtonGraphics/general/Refresh24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				resetKeywords();
			} catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for adding the selected unknown keywords as new keywords.
	 */
	private final class AddUnknownKeywordsAction extends CommandAction {
		public AddUnknownKeywordsAction() {
			super.init(
					rb.getString("addUnknownKeywordAction.name"),
					rb.getString("addUnknownKeywordAction.toolTipText"),
					"AddUnknownKeywords16.gif",
					"AddUnknownKeywords24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				int[] indices = KeywordListPanel.this.jList.getSelectedIndices();

				if (indices.length >= 0) {
					List<Keyword> keywordList = new ArrayList<Keyword>();

					// Check if there are unknown keywords selected
					for (int i = 0; i < indices.length; i++) {
						Keyword keyword = (Keyword) KeywordListPanel.this.listModel.getElementAt(indices[i]);

						if (keyword.getType() == Keyword.TYPE_UNKNOWN) {
							keywordList.add(keyword);
						}
					}

					if (KeywordListPanel.this.keywordDialog == null) {
						KeywordListPanel.this.keywordDialog = new KeywordDialog(Client.getInstance().getMainFrame());
						KeywordListPanel.this.keywordDialog.init();
					}

					// One dialog per unknown keyword. Cancel stops the remaining ones, but those
					// already added stay added.
					for (Keyword keyword : keywordList) {
						KeywordListPanel.this.keywordDialog.setKeywordNode(keyword, null);
						KeywordListPanel.this.keywordDialog.setVisible(true);

						if (!KeywordListPanel.this.keywordDialog.isOkClicked()) break;

						KeywordListPanel.this.keywordModel.addUnknownKeyword(keyword);
					}

					updateKeywordsCount();
				}
			} catch (SQLException ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for choosing one of the ambiguous keywords.
	 */
	private final class ChooseAmbiguousAction extends CommandAction {
		private final Keyword keyword;

		/**
		 * Name and tooltip show the keyword's name and description so candidates with the same
		 * name can be told apart.
		 */
		public ChooseAmbiguousAction(Keyword keyword) {
			this.keyword = keyword;

			super.init(
					Util.getLocalizedMessage(rb, "chooseAmbiguousAction.name",
							keyword.getName(),
							keyword.getDescription()),
					Util.getLocalizedMessage(rb, "chooseAmbiguousAction.toolTipText",
							keyword.getName(),
							keyword.getDescription()),
					null,
					null,
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				int nIndex = KeywordListPanel.this.jList.getSelectedIndex();

				// The target row is the one selected by the right click that opened this menu.
				if (nIndex >= 0) {
					KeywordListPanel.this.keywordModel.chooseAmbiguousKeyword(nIndex, this.keyword);
				}
			} catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
	}

	/**
	 * Action for showing all keywords assigned to the chosen image.
	 */
	private final class InfoAction extends CommandAction {
		public InfoAction() {
			super.init(rb.getString("infoAction.name"),
					rb.getString("infoAction.toolTipText"),
					"toolbarButtonGraphics/general/Information16.gif",
					"toolbarButtonGraphics/general/Information24.gif",
					null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				if (KeywordListPanel.this.keywordInfoDialog == null) {
					KeywordListPanel.this.keywordInfoDialog =
							new KeywordInfoDialog(Client.getInstance().getMainFrame());

					KeywordListPanel.this.keywordInfoDialog.init();
				}

				// The dialog is created on first use but shown only for exactly one image.
				if (KeywordListPanel.this.currentImageDataArray != null &&
						KeywordListPanel.this.currentImageDataArray.length == 1) {

					KeywordListPanel.this.keywordInfoDialog
							.setImageData(KeywordListPanel.this.currentImageDataArray[0]);

					KeywordListPanel.this.keywordInfoDialog.setVisible(true);
				}
			} catch (Exception ex) {
				Client.getInstance().showException(ex);

			}
		}
	}
}
