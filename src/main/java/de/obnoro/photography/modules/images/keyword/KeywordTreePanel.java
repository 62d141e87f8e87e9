/*
 * Shows the keyword tree of a KeywordModel in a Swing panel with a toolbar, a search field, a
 * configuration panel and a popup menu, and turns mouse, key and menu input into calls on that
 * model. The tree selection decides which actions are enabled. The search field moves that
 * selection by asking the tree model for the next match, and a left-button drag moves the selected
 * node under another node. A press on the left edge of a row, Space in the tree, or Ctrl+Enter in
 * the search field asks the model to change the node's state for the images the model holds. The
 * constructor builds the components before wiring them, and the expanded nodes are read from a
 * long setting at start and written back on shutdown as comma-separated keyword numbers.
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.Util;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.tools.CommandAction;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Registers itself as a shutdown listener during construction so that shutdown can store which
 * nodes are expanded.
 */
public final class KeywordTreePanel extends JPanel implements ShutdownListener {

    /**
     * Name of the long setting that holds the comma-separated keyword numbers of expanded nodes;
     * init reads it and shutdown writes it.
     */
    private static final String SETTINGS_GROUP_EXPANDED_NODES = "KEYWORD_PANEL_EXPANDED_NODES";

    /**
     * Bundle named after this class; it supplies the labels, tooltips and message texts used
     * below.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(KeywordTreePanel.class.getName());

    /**
     * Key for UI settings.
     *
     */
    private static final String UI_SETTINGS_KEY = "KEYWORD_TREE_SETTINGS";

    /**
     * Created in init rather than initComponents, because it needs the configuration panel and the
     * model; refreshTreeModel swaps its model.
     */
    private JTree jTree;

    private final KeywordModel keywordModel;

    /**
     * Renders rows with the configuration panel's settings; its checkbox flag follows setEnabled
     * and gates changeTreeState.
     */
    private KeywordTreeCellRenderer cellRenderer;

    private JPopupMenu jPopupMenu;

    private Action newAction;

    private Action editAction;

    private Action deleteAction;

    private Action setIncludeParentAction;

    private Action removeIncludeParentAction;

    private Action setIncludeChildrenAction;

    private Action removeIncludeChildrenAction;

    private Action setSynonymAction;

    private Action removeSynonymAction;

    /**
     * Shared by NewAction and userEdit and created on first use, so one dialog instance serves
     * both new and edit sessions.
     */
    private KeywordDialog keywordDialog;

    /**
     * Created the first time KeywordListAction runs and reused afterwards.
     */
    private KeywordFrame keywordFrame;

    /**
     * Cleared while the search handler moves the selection, so that jTreeValueChanged does not
     * wipe the text being typed.
     */
    private boolean bEnableSearchTextFieldReset = true;

    /**
     * Cursor to restore on mouse release; it is set only together with dragNode.
     */
    private Cursor oldCursor = null;

    /**
     * Node being dragged; set by the first qualifying drag event and cleared by the mouse release
     * that ends the drag.
     */
    private DefaultMutableTreeNode dragNode;

    private JScrollPane jScrollPane;

    private JTextField jSearchTextField;

    private JToolBar jToolBar;

    private KeywordConfigurationPanel keywordConfigurationPanel;

    //__________________________________________________________________________
    public KeywordTreePanel(KeywordModel keywordModel) throws Exception {
        // The model has to be stored before init runs, because init builds the tree from its tree
        // model.
        this.keywordModel = keywordModel;

        // Components must exist first, since init adds actions to jToolBar and listeners to
        // jSearchTextField and the configuration panel.
        initComponents();
        init();
    }

    private void init() throws Exception {
        // The registration is what makes shutdown store the expanded nodes when the client shuts
        // down.
        Client.getInstance().addShutdownListener(this);

        jPopupMenu = new JPopupMenu();

        // New, edit and delete start disabled, and jTreeValueChanged enables them once a row is
        // selected; each one appears on the toolbar and in the popup.
        newAction = new NewAction();
        newAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, newAction);
        jPopupMenu.add(newAction);

        editAction = new EditAction();
        editAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, editAction);
        jPopupMenu.add(editAction);

        deleteAction = new DeleteAction();
        deleteAction.setEnabled(false);
        UiUtil.addToolBarAction(jToolBar, deleteAction);
        jPopupMenu.add(deleteAction);

        // The six flag actions go only into the popup and are not disabled here, so they stay
        // enabled until the first selection change sets their state.
        setIncludeParentAction = new SetIncludeParentAction();
        jPopupMenu.add(setIncludeParentAction);
        removeIncludeParentAction = new RemoveIncludeParentAction();
        jPopupMenu.add(removeIncludeParentAction);

        setIncludeChildrenAction = new SetIncludeChildrenAction();
        jPopupMenu.add(setIncludeChildrenAction);
        removeIncludeChildrenAction = new RemoveIncludeChildrenAction();
        jPopupMenu.add(removeIncludeChildrenAction);

        setSynonymAction = new SetSynonymAction();
        jPopupMenu.add(setSynonymAction);
        removeSynonymAction = new RemoveSynonymAction();
        jPopupMenu.add(removeSynonymAction);

        // These four toolbar-only actions don't depend on a selection, and nothing in this class
        // disables them.
        Action action = new ExpandAllAction();
        UiUtil.addToolBarAction(jToolBar, action);

        action = new CollapseAllAction();
        UiUtil.addToolBarAction(jToolBar, action);

        action = new KeywordListAction();
        UiUtil.addToolBarAction(jToolBar, action);

        action = new RedundantKeywordsAction();
        UiUtil.addToolBarAction(jToolBar, action);

        UiUtil2.addSelectAllFocusListener(jSearchTextField);
        UiUtil2.setComponentSizeForChars(jSearchTextField, 12);
        jSearchTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                jSearchTextFieldKeyReleased(e);
            }
        });

        // The configuration panel must be initialised before the renderer is built from it; each
        // change it reports calls updateUI on the tree so rows are drawn again.
        keywordConfigurationPanel.init(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                keywordConfigurationPanelStateChanged();
            }
        }, UI_SETTINGS_KEY);

        jTree = new JTree(keywordModel.getTreeModel());
        cellRenderer = new KeywordTreeCellRenderer(keywordConfigurationPanel);
        jTree.setCellRenderer(cellRenderer);
        // Row 0 is expanded so the first level shows even when no expansion setting is stored.
        jTree.expandRow(0);
        FontUtil.setTreeRowHeight(jTree);
        // Single selection keeps the handlers working on one path; ChangeFlagAction still loops
        // over the selection array.
        jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                jTreeValueChanged(e);
            }
        });
        jTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                jTreeKeyReleased(e);
            }
        });
        // Press handles the checkbox area, click handles the popup and double-click, and drag
        // together with release moves a node.
        jTree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                jTreeMousePressed(e);
            }

            public void mouseClicked(MouseEvent e) {
                jTreeMouseClicked(e);
            }

            public void mouseReleased(MouseEvent e) {
                jTreeMouseReleased(e);
            }
        });
        jTree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                jTreeMouseDragged(e);
            }
        });
        // A JTree shows the renderer's tooltips only once it is registered with the shared tooltip
        // manager.
        ToolTipManager.sharedInstance().registerComponent(jTree);

        // Binds the configured SEARCH key stroke so that it moves the focus to the search field.
        UiUtil.addComponentRequestFocusKeyAction(jSearchTextField, KeyStrokes.getKeyStroke("SEARCH"));

        // Restores the expansion from the previous session; expandNodes resolves the stored
        // keyword numbers against the current model's node map.
        String s = Client.getInstance().getGeneralDBModule().getLongSetting(SETTINGS_GROUP_EXPANDED_NODES);
        expandNodes(s);

        // The tree goes into the scroll pane only after its listeners and expansion are in place.
        jScrollPane.setViewportView(jTree);
    }

    //__________________________________________________________________________
    public void refreshTreeModel() {
        // Expansion is captured as keyword numbers before the refresh, because the new model holds
        // new node objects and old TreePaths would not match; the numbers are looked up again
        // afterwards.
        String s = getExpandedNodes();
        keywordModel.refreshTreeModel();
        jTree.setModel(keywordModel.getTreeModel());
        expandNodes(s);
    }

    //__________________________________________________________________________
    public final void showImageData(ImageData[] imageDataArray) throws Exception {
        jTree.repaint();
    }

    //__________________________________________________________________________
    public void setEnabled(boolean bEnabled) {
        // Besides the panel itself, the renderer's checkbox flag follows the enabled state, and
        // changeTreeState checks that flag before toggling.
        super.setEnabled(bEnabled);

        cellRenderer.setCheckboxEnabled(bEnabled);
    }

    //__________________________________________________________________________
    private boolean isNodeEditable(TreePath tp) {
        // A node counts as editable when its keyword number is positive. A null path, or a number
        // of zero or less, gives false. Edit, delete and drag all use this test.
        if (tp != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
            Keyword keyword = (Keyword)node.getUserObject();
            return keyword.getNr() > 0;
        }
        return false;
    }

    //__________________________________________________________________________
    // EVENT-HANDLING
    //__________________________________________________________________________
    private void keywordConfigurationPanelStateChanged() {
        // updateUI installs the tree's UI again, so every row is rendered and sized anew with the
        // changed configuration.
        jTree.updateUI();
    }

    //__________________________________________________________________________
    private void jTreeValueChanged(TreeSelectionEvent e) {
        // Uses the new lead path; null means the selection was cleared, and that disables every
        // selection-dependent action.
        TreePath tp = e.getNewLeadSelectionPath();
        if (tp != null) {
            newAction.setEnabled(true);
            // Edit and delete also need a positive keyword number, while new and the flag actions
            // accept any selected node.
            editAction.setEnabled(isNodeEditable(tp));
            deleteAction.setEnabled(isNodeEditable(tp));
            setIncludeParentAction.setEnabled(true);
            removeIncludeParentAction.setEnabled(true);
            setIncludeChildrenAction.setEnabled(true);
            removeIncludeChildrenAction.setEnabled(true);
            setSynonymAction.setEnabled(true);
            removeSynonymAction.setEnabled(true);
        } else {
            newAction.setEnabled(false);
            editAction.setEnabled(false);
            deleteAction.setEnabled(false);
            setIncludeParentAction.setEnabled(false);
            removeIncludeParentAction.setEnabled(false);
            setIncludeChildrenAction.setEnabled(false);
            removeIncludeChildrenAction.setEnabled(false);
            setSynonymAction.setEnabled(false);
            removeSynonymAction.setEnabled(false);
        }
        // Any selection change clears the search field unless the search handler is the one moving
        // the selection.
        resetSearchTextField();
    }

    //__________________________________________________________________________
    private void jTreeKeyReleased(KeyEvent e) {
        // Space on the selected row toggles it the same way a press in the checkbox area does.
        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
            TreePath tp = jTree.getSelectionPath();
            if (tp != null)
                changeTreeState((DefaultMutableTreeNode)tp.getLastPathComponent());
        }
    }

    //__________________________________________________________________________
    private void changeTreeState(final DefaultMutableTreeNode node) {
        // Toggling needs three things: the renderer's checkbox enabled, a positive keyword number
        // and the include flag. A node that fails any of these is ignored silently. If the model
        // holds no image data, a warning is shown instead.
        if (cellRenderer.isCheckboxEnabled()) {
            Keyword keyword = (Keyword)node.getUserObject();
            if ((keyword.getNr() > 0) && keyword.isInclude()) {
                if (keywordModel.getImageDataArray() != null)
                    keywordModel.changeTreeState(node);
                else
                    UiUtil.showWarningMessageBox(Client.getInstance().getMainFrame(), rb.getString("noImagesSelected.text"));
            }
        }
    }

    //__________________________________________________________________________
    private void jTreeMousePressed(MouseEvent e) {
        // Only left-button presses on a row count, and the leftmost 16 pixels of the row's bounds
        // act as the checkbox area. Example: for a row starting at x=40, a press at x=52 toggles
        // (12 <= 16) but a press at x=60 does not (20).
        TreePath tp = jTree.getPathForLocation(e.getX(), e.getY());
        if (tp != null) {
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                Rectangle rect = jTree.getPathBounds(tp);
                if (e.getX() - rect.getX() <= 16)
                   changeTreeState((DefaultMutableTreeNode)tp.getLastPathComponent());
            }
        }
    }

    //__________________________________________________________________________
    private void jTreeMouseClicked(MouseEvent e) {
        TreePath tp = jTree.getPathForLocation(e.getX(), e.getY());
        if (tp != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
            Keyword keyword = (Keyword)node.getUserObject();
            // A single right click renames new, edit and delete with the clicked keyword's name
            // through the bundle's MessageFormat patterns. It then selects the row, so the actions
            // work on that row, and shows the popup at the click point.
            if ((e.getClickCount() == 1) && ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)) {
                newAction.putValue(Action.NAME, MessageFormat.format(rb.getString("newAction.text"), keyword.getName()));
                editAction.putValue(Action.NAME, MessageFormat.format(rb.getString("editAction.text"), keyword.getName()));
                deleteAction.putValue(Action.NAME, MessageFormat.format(rb.getString("deleteAction.text"), keyword.getName()));
                jTree.setSelectionPath(tp);
                jPopupMenu.show(jTree, e.getX(), e.getY());
            } else if (e.getClickCount() == 2) {
                if ((node.getChildCount() == 0) || ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0))
                    userEdit();
                if ((keywordModel.getImageDataArray() != null) && (node.getChildCount() > 0) && ((e.getModifiers() & InputEvent.CTRL_MASK) != 0))
                    keywordModel.changeSubNodesStateSelected(node);
            }
        }
    }

    //__________________________________________________________________________
    private void jTreeMouseDragged(MouseEvent e) {
        // The first left-button drag event starts a drag only when the current selection is
        // editable; later events move the selection to the row under the pointer as the drop
        // target.
        if (dragNode == null) {
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                TreePath tp = jTree.getSelectionPath();
                if ((tp != null) && isNodeEditable(tp)) {
                    dragNode = (DefaultMutableTreeNode)tp.getLastPathComponent();
                    oldCursor = jTree.getCursor();
                    jTree.setCursor(DragSource.DefaultMoveDrop);
                }
            }
        } else {
            TreePath tp = jTree.getPathForLocation(e.getX(), e.getY());
            // A row is a valid target unless the dragged node lies on its path, that is, unless
            // the row is the dragged node or one of its descendants. Invalid targets clear the
            // selection, so the release finds no target.
            if ((tp != null) && !isNodeWithinTreePath(dragNode, tp)) {
                jTree.setCursor(DragSource.DefaultMoveDrop);
                jTree.setSelectionPath(tp);
            } else {
                jTree.setCursor(DragSource.DefaultMoveNoDrop);
                jTree.getSelectionModel().clearSelection();
            }
        }
    }

    //__________________________________________________________________________
    private void jTreeMouseReleased(MouseEvent e) {
        try {
            // The drop target is whatever the drag handler left selected; the cursor is restored
            // before any move is tried.
            if (dragNode != null) {
                jTree.setCursor(oldCursor);
                TreePath tp = jTree.getSelectionPath();
                if ((tp != null) && !isNodeWithinTreePath(dragNode, tp)) {
                    DefaultMutableTreeNode newParentNode = (DefaultMutableTreeNode)tp.getLastPathComponent();
                    keywordModel.moveTreeNode(dragNode, newParentNode);
                    // After the move the target is expanded, and the selection is built by
                    // appending the dragged node to the target's path.
                    jTree.expandPath(tp);
                    jTree.setSelectionPath(tp.pathByAddingChild(dragNode));
                }
                oldCursor = null;
                dragNode = null;
            }
        } catch(Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    //__________________________________________________________________________
    private boolean isNodeWithinTreePath(DefaultMutableTreeNode node, TreePath tp) {
        // Compares each node on the path by identity; it is true when node is the last element of
        // the path or any ancestor on it, and false for a null path.
        if (tp != null) {
            Object[] path = tp.getPath();
            for (Object o: path) {
                if (o == node)
                    return true;
            }
        }
        return false;
    }

    //__________________________________________________________________________
    private void resetSearchTextField() {
        // The flag guard keeps the typed text when the selection change comes from the search
        // handler.
        if (bEnableSearchTextFieldReset) {
            jSearchTextField.setBackground(Color.WHITE);
            jSearchTextField.setText(null);
        }
    }

    //__________________________________________________________________________
    private void jSearchTextFieldKeyReleased(KeyEvent e) {
        // The text is lower-cased before it goes to the tree model's searchKeyword, and the reset
        // flag is cleared so that selection changes made here don't empty the field.
        String s = jSearchTextField.getText().toLowerCase();
        bEnableSearchTextFieldReset = false;
        if (s.length() > 0) {
            TreePath tp = null;
            int nKeyCode = e.getKeyCode();
            // Ctrl+Enter toggles the currently selected node instead of searching, or beeps when
            // nothing is selected.
            if ((nKeyCode == KeyEvent.VK_ENTER) && ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)) {
                tp = jTree.getSelectionPath();
                if (tp != null)
                    changeTreeState((DefaultMutableTreeNode)tp.getLastPathComponent());
                else
                    Toolkit.getDefaultToolkit().beep();
                return;
            }
            // Enter and Down search forward from the current selection and Up searches backward;
            // any other key searches from a null start path. With no selection these three keys
            // beep but still search from null.
            boolean bForward = true;
            if ((nKeyCode == KeyEvent.VK_ENTER) || (nKeyCode == KeyEvent.VK_DOWN) || (nKeyCode == KeyEvent.VK_UP)) {
                tp = jTree.getSelectionPath();
                if (tp == null)
                    Toolkit.getDefaultToolkit().beep();
                if (nKeyCode == KeyEvent.VK_UP)
                    bForward = false;
            }
            // Keys with a code of at least VK_SPACE, plus Enter, run a search. Lower codes such as
            // Backspace, Shift or Ctrl trigger no search, so the selection stays on the last
            // match.
            if ((nKeyCode >= KeyEvent.VK_SPACE) || (nKeyCode == KeyEvent.VK_ENTER)) {
                TreePath foundTP = keywordModel.getTreeModel().searchKeyword(s, tp, bForward);
                if (foundTP != null) {
                    jTree.setSelectionPath(foundTP);
                    jTree.expandPath(foundTP);
                    // The scroll rectangle starts two row heights above the match, clamped at 0,
                    // and is as tall as the visible area, so the match ends up about two rows
                    // below the top. Example: a row at y=200 with height 18 gives y=164; a row at
                    // y=20 gives y=0.
                    Rectangle bounds = jTree.getPathBounds(foundTP);
                    bounds.y = Math.max(0, bounds.y - (2 * bounds.height));
                    bounds.height = jTree.getVisibleRect().height;
                    jTree.scrollRectToVisible(bounds);

                    jSearchTextField.setBackground(Color.WHITE);
                } else {
                    // A miss from a null start path turns the field red and clears the selection;
                    // a miss while stepping from a selection keeps that selection and only beeps.
                    if (tp == null) {
                        jSearchTextField.setBackground(Color.RED);
                        jTree.setSelectionPath(null);
                    }
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        } else {
            // Empty text restores the white background and clears the tree selection.
            jSearchTextField.setBackground(Color.WHITE);
            jTree.setSelectionPath(null);
        }
        // Selection changes made by the user reset the search field again from here on.
        bEnableSearchTextFieldReset = true;
    }

    //__________________________________________________________________________
    private void userEdit() {
        try {
            // Edits only an editable selected node; the shared dialog is created on first use.
            TreePath tp = jTree.getSelectionPath();
            if ((tp != null) && isNodeEditable(tp)) {
                if (keywordDialog == null) {
                    keywordDialog = new KeywordDialog(Client.getInstance().getMainFrame());
                    keywordDialog.init();
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
                Keyword keyword = (Keyword)node.getUserObject();
                // Passes null as the second argument, where NewAction passes the parent keyword.
                keywordDialog.setKeywordNode(keyword, null);
                keywordDialog.setVisible(true);
                // Only an OK result reaches the model; the dialog's change flags and old name tell
                // changeKeyword what was altered.
                if (keywordDialog.isOkClicked()) {

                    keywordModel.changeKeyword(keyword, keywordDialog.isNameChanged(), keywordDialog.getOldName(),
                            keywordDialog.isSynonymChanged(), keywordDialog.isIncludeChanged());
                    // After a rename the parent is expanded, and a path is rebuilt from the parent
                    // path and the same node object, then scrolled to and selected.
                    if (keywordDialog.isNameChanged()) {
                        jTree.expandPath(tp.getParentPath());
                        tp = tp.getParentPath().pathByAddingChild(node);
                        jTree.scrollPathToVisible(tp);
                        jTree.setSelectionPath(tp);
                    }
                }
            }
        } catch (Exception ex) {
            Client.getInstance().showException(ex);
        }
    }

    //__________________________________________________________________________
    private void expandNodes(String s) {
        // Each comma-separated token is parsed as a keyword number and looked up in the current
        // model's node map. Unknown numbers are skipped, an empty string expands nothing, and a
        // token that isn't a whole number makes parseInt throw NumberFormatException. Expanding a
        // path also expands its ancestors, which is why getExpandedNodes stores only the deepest
        // nodes.
        Map<Integer,DefaultMutableTreeNode> nodeMap = keywordModel.getTreeModel().getNodeMap();
        StringTokenizer st = new StringTokenizer(s, ",");
        while (st.hasMoreTokens()) {
            DefaultMutableTreeNode node = nodeMap.get(Integer.parseInt(st.nextToken()));
            if (node != null)
                jTree.expandPath(new TreePath(node.getPath()));
        }
    }

    //__________________________________________________________________________
    private String getExpandedNodes() {
        // Collects the keyword numbers of all expanded nodes below the root, then drops every
        // number that is an ancestor of another expanded node. Example: with 1 expanded, 5
        // expanded under 1, 9 expanded under 5, and 3 expanded elsewhere, the result is {9, 3},
        // written as "9,3" or "3,9" because HashSet order is not fixed.
        StringBuilder sb = new StringBuilder();
        // JTree returns null here when the root path is not expanded, and then the empty string is
        // returned.
        Enumeration<TreePath> e = jTree.getExpandedDescendants(new TreePath(keywordModel.getTreeModel().getRoot()));
        if (e != null) {
            Map<Integer,DefaultMutableTreeNode> nodeMap = new HashMap<Integer,DefaultMutableTreeNode>();
            Set<Integer> set = new HashSet<Integer>();
            Set<Integer> targetSet = new HashSet<Integer>();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement().getLastPathComponent();
                Integer nr = ((Keyword)node.getUserObject()).getNr();
                nodeMap.put(nr, node);
                set.add(nr);
                targetSet.add(nr);
            }
            // Walks from each expanded node up to the root and removes each ancestor's number; so
            // the root's own number is dropped whenever any node below it is expanded.
            for (Integer nr: set) {
                DefaultMutableTreeNode node = nodeMap.get(nr);
                node = (DefaultMutableTreeNode)node.getParent();
                while (node != null) {
                    Integer parentNr = ((Keyword)node.getUserObject()).getNr();
                    targetSet.remove(parentNr);
                    node = (DefaultMutableTreeNode)node.getParent();
                }
            }
            for (Integer nr: targetSet)
                sb.append(nr).append(",");
            // Removes the trailing comma left by the loop above.
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    //__________________________________________________________________________
    // ShutdownListener
    //__________________________________________________________________________
    public void shutdown() throws Exception {
        // Saves only while the database connection is valid; otherwise this session's expansion is
        // not stored.
        if (Client.getInstance().isDBConnectionValid())
            Client.getInstance().getGeneralDBModule().saveLongSetting(SETTINGS_GROUP_EXPANDED_NODES, getExpandedNodes());
    }

    //__________________________________________________________________________
    // inner classes
    //__________________________________________________________________________
    private final class NewAction extends CommandAction {

        //______________________________________________________________________
        public NewAction() {
            super.init(rb.getString("newAction.text"),
                    rb.getString("newAction.toolTipText"),
                    "toolbarButtonGraphics/general/New16.gif",
                    "toolbarButtonGraphics/general/New24.gif",
                    "MAP:NEW");
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            // The selected node becomes the parent of a fresh Keyword, and nothing happens without
            // a selection. On OK the model adds the keyword with the dialog's assign-to-images
            // choice, then the tree expands the parent and scrolls to the returned node.
            try {
                TreePath tp = jTree.getSelectionPath();
                if (tp != null) {
                    if (keywordDialog == null) {
                        keywordDialog = new KeywordDialog(Client.getInstance().getMainFrame());
                        keywordDialog.init();
                    }
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)tp.getLastPathComponent();
                    Keyword parentKeyword = (Keyword)parent.getUserObject();
                    Keyword keyword = new Keyword();

                    keywordDialog.setKeywordNode(keyword, parentKeyword);
                    keywordDialog.setVisible(true);
                    if (keywordDialog.isOkClicked()) {
                        DefaultMutableTreeNode node = keywordModel.addKeywordTree(keyword, parent,
                                keywordDialog.isAssignToImages());
                        jTree.expandPath(tp);
                        jTree.scrollPathToVisible(tp.pathByAddingChild(node));
                    }
                }
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    //__________________________________________________________________________
    private final class EditAction extends CommandAction {

        //______________________________________________________________________
        public EditAction() {
            super.init(rb.getString("editAction.text"),
                    rb.getString("editAction.toolTipText"),
                    "toolbarButtonGraphics/general/Edit16.gif",
                    "toolbarButtonGraphics/general/Edit24.gif",
                    "MAP:EDIT");
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            userEdit();
        }
    }

    //__________________________________________________________________________
    private final class DeleteAction extends CommandAction {

        //______________________________________________________________________
        public DeleteAction() {
            super.init(rb.getString("deleteAction.text"),
                    rb.getString("deleteAction.toolTipText"),
                    "toolbarButtonGraphics/general/Delete16.gif",
                    "toolbarButtonGraphics/general/Delete24.gif",
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            try {
                TreePath tp = jTree.getSelectionPath();
                // Picks text1 for a leaf and text2 for a node with children, each filled with the
                // keyword name, before asking yes or no.
                if ((tp != null) && isNodeEditable(tp)) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
                    Keyword keyword = (Keyword)node.getUserObject();
                    byte bResult;
                    if (node.getChildCount() == 0)
                        bResult = UiUtil.showYesNoDialog(Client.getInstance().getMainFrame(),
                                rb.getString("deleteDialog.title"), Util.getLocalizedMessage(rb,
                                "deleteDialog.text1", keyword.getName()));
                    else
                        bResult = UiUtil.showYesNoDialog(Client.getInstance().getMainFrame(),
                                rb.getString("deleteDialog.title"), Util.getLocalizedMessage(rb,
                                "deleteDialog.text2", keyword.getName()));
                    // 0 means "yes"
                    if (bResult == 0)
                        keywordModel.deleteKeyword(node);
                }
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    //__________________________________________________________________________
    private final class ExpandAllAction extends CommandAction {

        //______________________________________________________________________
        public ExpandAllAction() {
            super.init(null,
                    rb.getString("expandAllAction.toolTipText"),
                    null,
                    "ExpandAll24.gif",
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            try {
                expandNode((DefaultMutableTreeNode)keywordModel.getTreeModel().getRoot());
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }

        /**
         * Depth-first: a node with children is expanded before its children are visited; leaves
         * are skipped because they cannot expand.
         */
        private void expandNode(DefaultMutableTreeNode node) {
            if (node.getChildCount() > 0) {
                jTree.expandPath(new TreePath(node.getPath()));
                for (int i = 0; i < node.getChildCount(); i++)
                    expandNode((DefaultMutableTreeNode)node.getChildAt(i));
            }
        }
    }

    //__________________________________________________________________________
    private final class CollapseAllAction extends CommandAction {

        //______________________________________________________________________
        public CollapseAllAction() {
            super.init(null,
                    rb.getString("collapseAllAction.toolTipText"),
                    null,
                    "CollapseAll24.gif",
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            try {
                collapseNode((DefaultMutableTreeNode)keywordModel.getTreeModel().getRoot());
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }

        /**
         * Children are collapsed before their parent, so nested expansions are cleared too and
         * don't come back when the parent is opened again; the root is never collapsed, which
         * keeps the first level visible.
         */
        private void collapseNode(DefaultMutableTreeNode node) {
            if (node.getChildCount() > 0) {
                for (int i = 0; i < node.getChildCount(); i++)
                    collapseNode((DefaultMutableTreeNode)node.getChildAt(i));
                if (node != keywordModel.getTreeModel().getRoot())
                    jTree.collapsePath(new TreePath(node.getPath()));
            }
        }
    }

    //__________________________________________________________________________
    private final class KeywordListAction extends CommandAction {

        //______________________________________________________________________
        public KeywordListAction() {
            super.init(null,
                    rb.getString("keywordListAction.toolTipText"),
                    null,
                    "KeywordList24.gif",
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            try {
                // The frame is built once from the model's frame model and shown again on later
                // uses.
                if (keywordFrame == null)
                    keywordFrame = new KeywordFrame(keywordModel.getFrameModel());

                keywordFrame.setVisible(true);
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    //__________________________________________________________________________
    private final class RedundantKeywordsAction extends CommandAction {

        //______________________________________________________________________
        public RedundantKeywordsAction() {
            super.init(null,
                    rb.getString("redundantKeywordsAction.toolTipText"),
                    null,
                    "RedundantKeywords24.gif",
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            try {
                // A new dialog is built on each use, and destroy is called once setVisible
                // returns.
                RedundantKeywordDialog dialog = new RedundantKeywordDialog(Client.getInstance().getMainFrame(), keywordModel);
                dialog.init();
                dialog.setVisible(true);
                dialog.destroy();
            } catch (Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    //__________________________________________________________________________
    private abstract class ChangeFlagAction extends CommandAction {

        /**
         * Applies one flag value to each selected node through the tree model; in single selection
         * mode that is at most one node. A null selection does nothing, and exceptions are shown
         * rather than thrown.
         */
        protected void changeFlag(byte nFlag, boolean bValue) {
            try {
                TreePath[] tpArray = jTree.getSelectionPaths();
                if (tpArray != null) {
                    for (TreePath tp: tpArray) {
                        keywordModel.getTreeModel().changeKeywordFlag((DefaultMutableTreeNode)tp.getLastPathComponent(), nFlag, bValue);
                    }
                }
            } catch(Exception ex) {
                Client.getInstance().showException(ex);
            }
        }
    }

    //__________________________________________________________________________
    private final class SetIncludeParentAction extends ChangeFlagAction {

        //______________________________________________________________________
        public SetIncludeParentAction() {
            super.init(rb.getString("setIncludeParentAction.text"),
                    rb.getString("setIncludeParentAction.toolTipText"),
                    null,
                    null,
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            // Sets flag 1; RemoveIncludeParentAction clears the same flag.
            changeFlag((byte) 1, true);
        }
    }

    //__________________________________________________________________________
    private final class RemoveIncludeParentAction extends ChangeFlagAction {

        //______________________________________________________________________
        public RemoveIncludeParentAction() {
            super.init(rb.getString("removeIncludeParentAction.text"),
                    rb.getString("removeIncludeParentAction.toolTipText"),
                    null,
                    null,
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            changeFlag((byte) 1, false);
        }
    }

    //__________________________________________________________________________
    private final class SetIncludeChildrenAction extends ChangeFlagAction {

        //______________________________________________________________________
        public SetIncludeChildrenAction() {
            super.init(rb.getString("setIncludeChildrenAction.text"),
                    rb.getString("setIncludeChildrenAction.toolTipText"),
                    null,
                    null,
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            // Sets flag 2; RemoveIncludeChildrenAction clears the same flag.
            changeFlag((byte) 2, true);
        }
    }

    //__________________________________________________________________________
    private final class RemoveIncludeChildrenAction extends ChangeFlagAction {

        //______________________________________________________________________
        public RemoveIncludeChildrenAction() {
            super.init(rb.getString("removeIncludeChildrenAction.text"),
                    rb.getString("removeIncludeChildrenAction.toolTipText"),
                    null,
                    null,
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            changeFlag((byte) 2, false);
        }
    }

    //__________________________________________________________________________
    private final class SetSynonymAction extends ChangeFlagAction {

        //______________________________________________________________________
        public SetSynonymAction() {
            super.init(rb.getString("setSynonymAction.text"),
                    rb.getString("setSynonymAction.toolTipText"),
                    null,
                    null,
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            // Sets flag 3; RemoveSynonymAction clears the same flag.
            changeFlag((byte) 3, true);
        }
    }

    //__________________________________________________________________________
    private final class RemoveSynonymAction extends ChangeFlagAction {

        //______________________________________________________________________
        public RemoveSynonymAction() {
            super.init(rb.getString("removeSynonymAction.text"),
                    rb.getString("removeSynonymAction.toolTipText"),
                    null,
                    null,
                    null);
        }

        //______________________________________________________________________
        public void actionPerformed(ActionEvent e) {
            changeFlag((byte) 3, false);
        }
    }

    //__________________________________________________________________________
    private void initComponents() {
        // Only creates and lays out the components; init adds the tree to jScrollPane later.
        jToolBar = new JToolBar();
        jSearchTextField = new JTextField();
        jScrollPane = new JScrollPane();
        keywordConfigurationPanel = new KeywordConfigurationPanel();

        setLayout(new GridBagLayout());

        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);
        // The toolbar and the search field use relative grid positions, so both land in row 0,
        // with the field in the next column, anchored east and given a 3-pixel right inset.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jToolBar, gridBagConstraints);

        jSearchTextField.setToolTipText(rb.getString("searchTextField.toolTipText"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        add(jSearchTextField, gridBagConstraints);

        // The scroll pane sits in row 2 across both columns and is the only component with
        // weights, so it takes all the extra space.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        add(jScrollPane, gridBagConstraints);

        // The configuration panel sits in row 1, between the toolbar row and the tree, spanning
        // both columns.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        add(keywordConfigurationPanel, gridBagConstraints);
    }
}
