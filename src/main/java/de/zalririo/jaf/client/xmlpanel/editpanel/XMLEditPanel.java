/*
 * Edits one database row through a widget group built from XML configuration, either on its own
 * with a search dialog or as a slave that takes its key from master panels. init2 reads the panel
 * attributes, builds the actions, search dialog, shared PanelState and a single reusable
 * XMLPanelServerJob. Each user action (search, new, edit, cancel, save, delete, copy) fills
 * serverJobList around that job, executes it for nXMLCustomerNr, distributes the result to the
 * widgets and moves the panel through numeric states via setState. primaryKeyData, nState,
 * serverJob and serverJobList are shared by all actions, so init2 must have run before any of
 * them. Edit and delete take a row lock that the matching save, cancel, delete, link switch or
 * dispose releases. Loaded or inserted rows can be recorded as history items, and the current row
 * can be bookmarked.
 */
package de.zalririo.jaf.client.xmlpanel.editpanel;

import de.zalririo.jaf.application.Bookmark;
import de.zalririo.jaf.application.HistoryItem;
import de.zalririo.jaf.client.bookmarks.BookmarkEditDialog;
import de.zalririo.jaf.client.bookmarks.BookmarkFrame;
import de.zalririo.jaf.client.bookmarks.BookmarkFrameListener;
import de.zalririo.jaf.client.history.HistoryFrame;
import de.zalririo.jaf.client.history.HistoryFrameListener;
import de.zalririo.jaf.client.panel.MasterPanel;
import de.zalririo.jaf.client.panel.MasterPanelInfo;
import de.zalririo.jaf.client.panel.MasterPanelSupport;
import de.zalririo.jaf.client.panel.ModulePanel;
import de.zalririo.jaf.client.panel.ModuleStateChangeEvent;
import de.zalririo.jaf.client.panel.ModuleStateChangeVetoException;
import de.zalririo.jaf.client.panel.SlavePanel;
import de.zalririo.jaf.client.panel.SlavePanelSupport;
import de.zalririo.jaf.client.xmlpanel.ConfigurationTagHandler;
import de.zalririo.jaf.client.xmlpanel.XMLPanel;
import de.zalririo.jaf.client.xmlpanel.XMLPanelServerJob;
import de.zalririo.tools.DateTime;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.application.SessionID;
import de.zalririo.tools.db.SQLDataValue;
import de.zalririo.tools.db.SQLDataValueProvider;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.string.StringUtil;
import de.zalririo.tools.string.ValueProvider;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.panel.PanelState;
import de.zalririo.tools.ui.panel.PanelStateChangeEvent;
import de.zalririo.tools.ui.panel.PanelStateChangeListener;
import de.zalririo.tools.ui.panel.RecordControl;
import de.zalririo.tools.ui.table.XMLTableModel;
import de.zalririo.tools.xmlpanel.PanelXMLHandler;
import de.zalririo.tools.xmlpanel.WidgetGroup;
import de.zalririo.tools.xmlpanel.widgets.SearchDialogWidget;
import de.obnoro.photography.Client;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Edit panel for a single data row, usable as master or slave panel.
 */
public class XMLEditPanel extends XMLPanel
       implements MasterPanel, SlavePanel, SQLDataValueProvider, BookmarkFrameListener, HistoryFrameListener
{

    /**
     * Modes come from the "mode" attribute. Full edit has a search dialog. Single slave shows the
     * one row belonging to the master key and hides search, new and copy by default. Multi slave
     * also requires a search dialog.
     */
    private static final byte MODE_FULL_EDIT    = 1;
    private static final byte MODE_SLAVE_SINGLE = 2;
    private static final byte MODE_SLAVE_MULTI  = 3;
    
    /**
     * Error messages, dialog texts and action labels are looked up in a bundle named after this
     * class's fully qualified name.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(XMLEditPanel.class.getName());
    protected WidgetGroup widgetGroup;
    protected SearchDialogWidget searchDialogWidget;
    /**
     * Load, save and delete all reuse this list and clear it first, so jobs from an earlier
     * operation are never executed again.
     */
    protected ServerJobList serverJobList = new ServerJobList();
    /**
     * The one job that carries table, field info, operation, data and delete settings. Each
     * operation overwrites the operation and delete settings before executing.
     */
    protected XMLPanelServerJob serverJob;
    /**
     * Stays full edit when the mode attribute is absent or empty.
     */
    protected byte nMode = MODE_FULL_EDIT;
    protected Action addBookmarkAction;
    protected Action bookmarkAction;
    protected Action historyAction;
    /**
     * Created only when recordControlPattern is configured; every use checks for null.
     */
    protected RecordControl recordControl;
    /**
     * Set only through setSlavePanel; when present, deleteDataRow adds the slaves' delete jobs to
     * the same job list.
     */
    protected MasterPanelSupport masterPanelSupport;
    /**
     * Set only through setMasterPanelInfo; its presence marks this panel as a slave in init2,
     * changeModuleState, getValue and userSave.
     */
    protected SlavePanelSupport slavePanelSupport;
    /**
     * Null unless the panel is a slave with a searchDialogWhereClause attribute; holds one part
     * whose variables are filled from getValue before every search.
     */
    protected SQLPart[] searchDialogWhereParts;
    protected BookmarkEditDialog bookmarkEditDialog;
    protected BookmarkFrame bookmarkFrame;
    protected HistoryFrame historyFrame;
    /**
     * Taken from the deleteQuestion attribute; false makes userDelete delete without asking.
     */
    protected boolean bDeleteQuestion = true;

    /**
     * Initializes the panel.
     */
    @Override
    public void init2() throws Exception
    {
        setLayout(new GridBagLayout());
        super.init2();        

        // An unknown non-empty mode aborts initialization with a localized message naming the
        // value, e.g. "SLAVE" fails while "SLAVE_MULTI" selects multi-slave mode.
        String sMode = attributeMap.get("mode");
        if (sMode != null && sMode.length() > 0)
        {
            if (sMode.equals("FULL_EDIT"))         nMode = MODE_FULL_EDIT;
            else if (sMode.equals("SLAVE_SINGLE")) nMode = MODE_SLAVE_SINGLE;
            else if (sMode.equals("SLAVE_MULTI"))  nMode = MODE_SLAVE_MULTI;
            else throw new MethodFailedException(Util.getLocalizedMessage(rb, "exception.mode", sMode));
        }
        
        // initActions reads nMode, so it must run after the mode is parsed.
        initActions();
        // This branch runs only if setMasterPanelInfo was called before init2; a later call would
        // leave the search where clause unset.
        if (slavePanelSupport != null)
        {
            slavePanelSupport.determinePrimaryKeySources(primaryKeyInfo);

            //optional where clause for the search dialog
            String sWhere = attributeMap.get("searchDialogWhereClause");
            if (sWhere != null && sWhere.length() > 0)
            {
                // Wrapped in a one-element array because the search dialog takes an array of where
                // parts; userSearch prepares element 0 before each search.
                searchDialogWhereParts = new SQLPart[1];
                searchDialogWhereParts[0] = new SQLPart();
                searchDialogWhereParts[0].setSQLStatement(sWhere);
            }
        }
        // Single-slave mode has no search dialog, so only the other two modes require the
        // searchDialog attribute; a missing id or an unknown widget aborts initialization.
        if (nMode == MODE_FULL_EDIT || nMode == MODE_SLAVE_MULTI)
        {
            String sID = attributeMap.get("searchDialog");
            if (sID == null) throw new MethodFailedException(rb.getString("exception.searchDialogID"));

            searchDialogWidget = (SearchDialogWidget)getWidgetFactory().getWidget(sID);
            if (searchDialogWidget == null) throw new MethodFailedException(MessageFormat.format(rb.getString("exception.searchDialogWidget"), sID));

            // The dialog gets this panel's key layout; userSearch later reads the selected key
            // back from it as PrimaryKeyData.
            searchDialogWidget.getSearchDialogParameter().setPrimaryKeyInfo(primaryKeyInfo);
            // Passes null when no where clause is configured.
            searchDialogWidget.getSearchDialog().setWhereParts(searchDialogWhereParts);
        }
        // Falls back to the first widget group when none is named "main"; this fallback requires
        // at least one group to exist.
        widgetGroup = getWidgetFactory().getWidgetGroup("main");
        if (widgetGroup == null) widgetGroup = (WidgetGroup)getWidgetFactory().getWidgetGroupList().get(0);
 
        // panelInfo and the widget group share one PanelState, so the dirty flag set by widget
        // edits is the same one that saveBeforeDispose, openLink and userCancel read.
        PanelState panelState = new PanelState();
        // Forwards every state change to panelStateChanged, which keeps the save action in step
        // with the dirty flag while editing.
        panelState.addPanelStateChangeListener(new PanelStateChangeListener()
        {
            @Override
            public void panelStateChanged(PanelStateChangeEvent e)
            {
                XMLEditPanel.this.panelStateChanged(e);
            }
        });
        panelInfo.setPanelState(panelState);
        widgetGroup.setPanelState(panelState);

        // A failure to create the job is rewrapped with a localized message.
        try { serverJob = new XMLPanelServerJob(); }
        catch (Exception ex) { throw new MethodFailedException(rb.getString("exception.classInstantiation"), ex); }

        // Table and field info are fixed here; later operations only change operation, data and
        // delete settings.
        serverJob.setTable(attributeMap.get("table"));
        serverJob.setFieldInfo(widgetGroup.getFieldInfo());

        // The optional record control is a combo box of rows from the last search; picking an
        // entry loads that row through recordControlActionPerformed.
        String sPattern = attributeMap.get("recordControlPattern");
        if (sPattern != null && sPattern.length() > 0)
        {
            recordControl = new RecordControl();
            recordControl.setComboBoxPattern(sPattern);
            recordControl.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e) { XMLEditPanel.this.recordControlActionPerformed(e); }
            });
        }

        // Defaults to asking for confirmation before deleting.
        bDeleteQuestion = attributeMap.getBoolean("deleteQuestion", true);
        
        // Starts in state 1, no data row: widgets cleared and read-only.
        setState((byte)1);
    }

    /**
     * Called before the XML configuration is parsed.
     * It is overridden to add this panel to the widget factory as container "main".
     */
    @Override
    protected ConfigurationTagHandler parsingImpending(PanelXMLHandler xmlHandler)
    {
        // Registered before parsing so the XML can place widgets into this panel under the
        // container name "main".
        getWidgetFactory().addContainer("main", this);
        return new ConfigurationTagHandler();
    }

    /**
     * Builds the action array. Each standard action can be hidden or shown with a
     * "<name>ActionVisible" attribute whose default depends on the mode. Bookmark and history
     * actions exist only in full edit mode, and a null entry marks a separator. For example, a
     * single-slave panel with no such attributes gets edit, cancel, save and delete.
     */
    protected void initActions()
    {
        boolean bSearch = true;
        boolean bNew = true;
        boolean bEdit = true;
        boolean bCancel = true;
        boolean bSave = true;
        boolean bDelete = true;
        boolean bCopy = true;

        //default button visibility for each mode
        switch (nMode)
        {
            // Only single-slave mode changes the defaults; the other two modes show all seven
            // standard actions unless configured otherwise.
            case MODE_SLAVE_SINGLE:
                bSearch = false;
                bNew = false;
                bCopy = false; 
                break;
        }
        
        List<Action> actionList = new ArrayList<Action>();
        
        //create actions based on configuration (each defaulted as described)
        if (attributeMap.getBoolean("searchActionVisible", bSearch)) { searchAction = new SearchAction(); actionList.add(searchAction); }
        if (attributeMap.getBoolean("newActionVisible",    bNew))    { newAction = new NewAction();       actionList.add(newAction); }
        if (attributeMap.getBoolean("editActionVisible",   bEdit))   { editAction = new EditAction();     actionList.add(editAction); }
        if (attributeMap.getBoolean("cancelActionVisible", bCancel)) { cancelAction = new CancelAction(); actionList.add(cancelAction); }
        if (attributeMap.getBoolean("saveActionVisible",   bSave))   { saveAction = new SaveAction();     actionList.add(saveAction); }
        if (attributeMap.getBoolean("deleteActionVisible", bDelete)) { deleteAction = new DeleteAction(); actionList.add(deleteAction); }
        if (attributeMap.getBoolean("copyActionVisible",   bCopy))   { copyAction = new CopyAction();     actionList.add(copyAction); }

        //additional actions
        boolean bSeparator = false;
        // Both bookmark actions are always created together, which is why setState checks only
        // addBookmarkAction before touching bookmarkAction.
        if (attributeMap.getBoolean("bookmarks", true) && nMode == MODE_FULL_EDIT)
        {
            actionList.add(null);
            bSeparator = true;

            addBookmarkAction = new AddBookmarkAction();
            actionList.add(addBookmarkAction);

            bookmarkAction = new BookmarkAction();
            actionList.add(bookmarkAction);
        }
        if (attributeMap.getBoolean("history", true) && nMode == MODE_FULL_EDIT)
        {
            // Puts a single separator in front of the bookmark and history block, whether one or
            // both are present.
            if (!bSeparator) actionList.add(null);
            
            historyAction = new HistoryAction();
            actionList.add(historyAction);
        }
        // Copied into the inherited actions array, with null separators kept in place.
        actions = new Action[actionList.size()];
        actions = actionList.toArray(actions);
    }

    /**
     * Overridden to show additional components.
     */
    @Override
    public JComponent []getTopComponents()
    {
        // Returns null, not an empty array, when no record control is configured.
        if (recordControl != null) return new JComponent[] { recordControl };
        else return null;
    }

    /**
     * Called before the panel is disposed.
     * Saves pending changes.
     */
    @Override
    public void saveBeforeDispose() throws MethodFailedException
    {
        // Only an editable and dirty panel is saved. A failed save is first shown to the user and
        // then reported to the caller as a MethodFailedException with no message.
        super.saveBeforeDispose();

        //save data to database
        if (widgetGroup.getPanelState().isEditable() && widgetGroup.getPanelState().isDirty())
        {
            try { userSave(); }
            catch (Exception ex)
            {
                Client.getInstance().showException(ex, this);
                throw new MethodFailedException(null);
            }
        }
    }

    /**
     * If the data row is locked when closing the panel,
     * the lock must be released.
     */
    @Override
    public void dispose()
    {
        super.dispose();

        // State 4 is edit, in which lockDataRow has succeeded, so the lock is released on close; a
        // failed unlock is only shown, and disposal goes on.
        if (nState == 4)
        {
            try { unlockDataRow(); }
            catch (Exception ex) { Client.getInstance().showException(ex); }
        }
    }

    /**
     * A state change of this module is being executed.
     */
    @Override
    public void changeModuleStateImpending(ModuleStateChangeEvent event) throws ModuleStateChangeVetoException
    {
        super.changeModuleStateImpending(event);

        // Before this slave enters module state 1, checkMasterPanel returns a master panel that
        // blocks the change, if there is one. The panel then drops back to no row, warns that a
        // data row must be selected and vetoes with that master.
        if (event.getState() == 1 && slavePanelSupport != null)
        {
            ModulePanel mp = slavePanelSupport.checkMasterPanel();
            if (mp != null)
            {
                setState((byte)1);
                UiUtil.showWarningMessageBox(this, rb.getString("message.select.dataRow"));
                throw new ModuleStateChangeVetoException(mp);
            }
        }
    }

    /**
     * A state change of this module is being executed.
     * This method is overridden to react to changed primary key data of the master panels.
     */
    @Override
    public void changeModuleState(ModuleStateChangeEvent event)
    {
        super.changeModuleState(event);

        try
        {
            // Reacts only when module state 1 is reached and the masters' key has changed since it
            // was last taken over.
            if (event.getState() == 1 && slavePanelSupport != null && slavePanelSupport.isMasterPKDataChanged())
            {
                // Single slave: its own key is filled from the master key and the row is loaded at
                // once, without a history entry; state 2 follows even when no row was found.
                if (nMode == MODE_SLAVE_SINGLE)
                {
                    // The key object is created on first use and then refilled in place on later
                    // master changes.
                    if (primaryKeyData == null) primaryKeyData = primaryKeyInfo.create();
                    slavePanelSupport.insertPrimaryKeyData(primaryKeyData);

                    loadDataRow(false);
                    setState((byte)2);
                }
                else
                {
                    // Multi slave: the new master key is stored, and the panel returns to no row
                    // until a row is chosen again.
                    slavePanelSupport.storeMasterPKData();
                    setState((byte)1);
                }
            }
        }
        catch (Exception ex) { Client.getInstance().showException(ex, this); }
    }

    //------------------------------------------------------------------
    // Implementation of MasterPanel
    //------------------------------------------------------------------

    /**
     * Sets slave panels.
     */
    @Override
    public void setSlavePanel(SlavePanel []slavePanel)
    {
        // Replaces any earlier support object; deleteDataRow uses it to add the slaves' deletions
        // to its job list.
        masterPanelSupport = new MasterPanelSupport();
        masterPanelSupport.setSlavePanel(slavePanel);
    }

    /**
     * Returns the primary key information.
     */
    @Override
    public PrimaryKeyInfo getPrimaryKeyInfo() { return primaryKeyInfo; }

    /**
     * Returns the primary key data.
     */
    @Override
    public PrimaryKeyData getPrimaryKeyData() { return primaryKeyData; }

    //------------------------------------------------------------------
    // Implementation of SlavePanel
    //------------------------------------------------------------------

    /**
     * Sets all important information on the master panels.
     */
    @Override
    public void setMasterPanelInfo(MasterPanelInfo []masterPanelInfo)
    {
        // Must be called before init2, which uses this support to find key sources and to read the
        // search where clause.
        slavePanelSupport = new SlavePanelSupport();
        slavePanelSupport.setMasterPanelInfo(masterPanelInfo);
    }

    /**
     * Deletes data for the given primary key data.
     */
    @Override
    public void deleteData(MasterPanel masterPanel, ServerJobList serverJobList, PrimaryKeyData []pkDataArray) throws Exception
    {
        //makes sure this panel is initialized
        controller.assureInitialisation(this);
        // Deletion is delegated with this panel's table and optional deleteField/deleteValue
        // attributes. Jobs go into the caller's list, so a master's deleteDataRow executes them
        // together with its own delete.
        slavePanelSupport.deleteData(masterPanel, serverJobList, pkDataArray, attributeMap.get("table"), attributeMap.get("deleteField"), attributeMap.get("deleteValue"));
    }

    //------------------------------------------------------------------
    // Implementation of SQLDataValueProvider
    //------------------------------------------------------------------

    /**
     * Returns the value of the given variable from the slave panel support.
     *
     * @param sVar variable name
     * @return data value with adjusted type
     */
    @Override
    public SQLDataValue getValue(String sVar) throws MethodFailedException
    {
        // Resolves variables only through the slave support, e.g. for the search where part's
        // prepareData(this), so it is meaningful only on slave panels.
        return slavePanelSupport.getValue(sVar);
    }

    //------------------------------------------------------------------
    // Support for bookmarks and history
    //------------------------------------------------------------------

    /**
     * Called by bookmarks frame to open a link for a bookmark.
     */
    @Override
    public void openBookmark(Bookmark bookmark)
    {
        // Bookmarks and history items both store the key as the string from convert2String, which
        // openLink converts back.
        openLink(bookmark.getPrimaryKey());
    }

    /**
     * Called by history frame to open a link for a history item.
     */
    @Override
    public void openHistoryItem(HistoryItem item)
    {
        openLink(item.getPrimaryKey());
    }

    /**
     * Handles the commands for selecting and deleting a data row,
     * other commands are passed to the super class.
     */
    @Override
    public boolean execute(int nCommand, Object data) throws MethodFailedException
    {
        try
        {
            switch (nCommand)
            {
                //select data
                case 2:
                {
                    // A payload that is not PrimaryKeyData returns false without touching the
                    // panel. After a successful load the panel moves to state 2 and goes straight
                    // into edit if an enabled edit action exists.
                    boolean bSuccess = false;
                    if (data != null && data instanceof PrimaryKeyData)
                    {
                        primaryKeyData = (PrimaryKeyData)data;
                        bSuccess = loadDataRow(true);
                        if (bSuccess)
                        {
                            setState((byte)2);
                            if (editAction != null && editAction.isEnabled()) userEdit();
                            return bSuccess;
                        }
                        else setState((byte)1);
                    }
                    return bSuccess;
                }

                //delete data
                case 4:
                {
                    // The row is loaded first so the widgets hold its current data, which
                    // deleteDataRow sends with the delete job. When loading fails, false is
                    // returned and the row stays unchanged.
                    boolean bSuccess = false;
                    if (data != null && data instanceof PrimaryKeyData)
                    {
                        primaryKeyData = (PrimaryKeyData)data;
                        bSuccess = loadDataRow(true);
                        if (bSuccess)
                        {
                            bSuccess = deleteDataRow();
                            return bSuccess;
                        }
                    }
                    return bSuccess;
                }

                default:
                {
                    return super.execute(nCommand, data);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure in either command or in the superclass is shown to the user and reported
            // as false instead of being rethrown.
            Client.getInstance().showException(ex, this); 
            return false;
        }
    }

    /**
     * Sets a primary key and loads the requested datarow.
     * Also synchronizes any record controls.
     */
    protected void openLink(String sPrimaryKey)
    {
        //Data in the current dataRow was not yet saved, ask the user what to do
        if ((nState == 3 || nState == 5 || nState == 4) && widgetGroup.getPanelState().isDirty())
        {
            // Unsaved changes in new, copy or edit: 0 saves, 1 discards (and releases the edit
            // lock), 2 cancels. A save or unlock that fails also leaves the current row open.
            byte nResult = UiUtil.showYesNoCancelDialog(this, rb.getString("saveDialog.title"), rb.getString("saveDialog.text"));
            switch (nResult)
            {
                //save current data, then proceed with new primary key data
                case 0:
                    try { userSave(); }
                    catch (Exception ex)
                    {
                        Client.getInstance().showException(ex, this);
                        return;
                    }
                    break;
                
                //don't save, discard current data, then proceed with new primary key data
                case 1:
                    // Only edit (state 4) holds a lock; new and copy have nothing to release.
                    if (nState == 4)
                    {
                        try { unlockDataRow(); }
                        catch (Exception ex)
                        {
                            Client.getInstance().showException(ex, this);
                            return;
                        }
                    }
                    break;
                
                //don't open the link, close dialog
                case 2:
                    return;
            }
        }
        else if (nState == 4)
        {
            // An unchanged edit still holds its lock, which is released before switching rows.
            try { unlockDataRow(); }
            catch (Exception ex)
            {
                Client.getInstance().showException(ex, this);
                return;
            }
        }

        // The record control selects the same key so it shows the row being opened.
        primaryKeyData = primaryKeyInfo.convert2PrimaryKey(sPrimaryKey);
        if (recordControl != null) recordControl.setSelectedItem(primaryKeyData);
        
        try
        {
            // Loading with history on means opening a bookmark or history item records it again; a
            // row that no longer exists leaves the panel in state 1.
            if (loadDataRow(true)) setState((byte)2);
            else setState((byte)1);
        }
        catch (Exception ex) { Client.getInstance().showException(ex, this); }
    }

    /**
     * Sets a new state for this panel.
     * Adjusts the widget group, the record control and the bookmark actions.
     */
    @Override
    protected boolean setState(byte nNewState)
    {
        // Panel changes are applied only when the superclass accepts the new state; otherwise
        // false is returned and nothing here changes.
        if (super.setState(nNewState))
        {
            // Widgets are editable only in new, edit and copy; the record control is usable only
            // in states 1 and 2; add-bookmark is enabled when a stored row is shown (2 and 4); the
            // bookmark list only outside editing (1 and 2).
            switch (nNewState)
            {
                //no data row
                case 1:
                    // Only state 1 clears the widgets; state 2 keeps whatever loadDataRow
                    // distributed.
                    widgetGroup.clearValues();
                    widgetGroup.setEditable(false);
                    if (recordControl != null) recordControl.setEnabled(true);
                    if (addBookmarkAction != null)
                    {
                        addBookmarkAction.setEnabled(false);
                        bookmarkAction.setEnabled(true);
                    }
                    break;
                
                //loading finished, fresh data
                case 2:
                    widgetGroup.setEditable(false);
                    if (recordControl != null) recordControl.setEnabled(true);
                    if (addBookmarkAction != null)
                    {
                        addBookmarkAction.setEnabled(true);
                        bookmarkAction.setEnabled(true);
                    }
                    break;
                
                //processing new
                case 3:
                    widgetGroup.setEditable(true);
                    if (recordControl != null) recordControl.setEnabled(false);
                    if (addBookmarkAction != null)
                    {
                        addBookmarkAction.setEnabled(false);
                        bookmarkAction.setEnabled(false);
                    }
                    // Focus moves to the first widget in each editing state so the user can type
                    // at once.
                    widgetGroup.setFocusToFirstWidget();
                    break;
                
                //processing edit
                case 4:
                    widgetGroup.setEditable(true);
                    if (recordControl != null) recordControl.setEnabled(false);
                    if (addBookmarkAction != null)
                    {
                        addBookmarkAction.setEnabled(true);
                        bookmarkAction.setEnabled(false);
                    }
                    widgetGroup.setFocusToFirstWidget();
                    break;

                //processing copy
                case 5:
                    widgetGroup.setEditable(true);
                    if (recordControl != null) recordControl.setEnabled(false);
                    if (addBookmarkAction != null)
                    {
                        addBookmarkAction.setEnabled(false);
                        bookmarkAction.setEnabled(false);
                    }
                    widgetGroup.setFocusToFirstWidget();
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Enables the "save" action when data is modified.
     */
    protected void panelStateChanged(PanelStateChangeEvent e)
    {
        // Save follows the dirty flag only in new, edit and copy; in states 1 and 2 this handler
        // leaves it alone.
        if (nState == 3 || nState == 4 || nState == 5)
            setActionEnabled(saveAction, ((PanelState)e.getSource()).isDirty());
    }

    /**
     * Action event for the datarow record control.
     */
    protected void recordControlActionPerformed(ActionEvent e)
    {
        try 
        {
            // On failure loadDataRow has already warned and removed the row from the control, and
            // the state is not changed here.
            primaryKeyData = recordControl.getSelectedItem();
            if (loadDataRow(true)) setState((byte)2);
        }
        catch (Exception ex) { Client.getInstance().showException(ex, this); }
    }

    /**
     * Saves a new history item to the application module and to the history frame.
     */
    protected void saveHistoryItem() throws Exception
    {
        // History is recorded only when the history action exists, i.e. in full edit mode with the
        // history attribute not false.
        if (historyAction != null)
        {
            SessionID sessionID = Client.getInstance().getUserInfo().getSessionID();

            HistoryItem item = new HistoryItem();
            // A value of -1 falls back to the user's current customer number; AddBookmarkAction
            // uses the same rule.
            item.setCustomerNr(nXMLCustomerNr != -1 ? nXMLCustomerNr : Client.getInstance().getUserInfo().getCurrentCustomerNr());
            item.setModuleNr(controller.getClientModuleDefinition().getNr());
            item.setPanelID(getInfo().getID());
            item.setPrimaryKey(primaryKeyInfo.convert2String(primaryKeyData));
            
            // Variables in the historyTitle template are filled by name from widget data values; a
            // missing value is passed as null.
            String s = attributeMap.get("historyTitle");
            item.setTitle(StringUtil.parseString(s, new ValueProvider()
            {
                @Override
                public String getValue(String sVariable)
                {
                    Object value = widgetFactory.getDataValue(sVariable);
                    return value != null ? value.toString() : null;
                }
            }));

            // The item is stored at the application module first; the timestamp is set afterwards
            // on the local copy that goes to the history frame.
            Client.getInstance().getApplicationModule().setHistoryItem(sessionID, item);

            item.setTimestamp(DateTime.getDate());
            if (historyFrame != null) historyFrame.addOrChangeHistoryItem(item);
        }
    }

    //------------------------------------------------------------------
    // Common methods for actions
    //------------------------------------------------------------------

    /**
     * Loads data for the current primary key data reference.
     * Displays a warning message box when the datarow has been deleted.
     * When recordControl is enabled, remove the data row.
     */
    protected boolean loadDataRow(boolean bSaveHistoryItem) throws Exception
    {
        // Builds a fresh job list with operation 3 for the current key and the configured delete
        // field and value, lets the widgets and the loadDataRowImpending hook add their jobs, then
        // executes it.
        serverJobList.clear();
        serverJobList.setPrimaryKeyInfo(primaryKeyInfo);
        serverJobList.setPrimaryKeyData(primaryKeyData);
        
        serverJob.setOperation((byte)3);
        serverJob.setData(null);
        serverJob.setDeleteField(attributeMap.get("deleteField"));
        serverJob.setDeleteValue(attributeMap.get("deleteValue"));
        serverJobList.addJob(serverJob);
        widgetGroup.selectWidgetData(serverJobList);
        loadDataRowImpending(serverJobList);

        ServerJobList jobList = serverJobList.execute(nXMLCustomerNr);
        // The result is looked up by the job name "XMLPanelServerJob".
        XMLPanelServerJob job = (XMLPanelServerJob)jobList.getJob("XMLPanelServerJob");

        // With data, the widgets are filled and, if asked, a history item is saved. Without data,
        // the widgets get defaults; single slave treats this quietly as a row not yet created,
        // while other modes warn that the row was deleted.
        if (job.getData() != null)
        {
            widgetGroup.distributeData(job.getData(), true);
            if (bSaveHistoryItem) saveHistoryItem();
            return true;
        }
        else
        {
            widgetGroup.applyDefaultValues();
            if (nMode != MODE_SLAVE_SINGLE)
            {
                UiUtil.showWarningMessageBox(this, rb.getString("message.dataRow.deleted"));
                // The missing row is removed from the record control so it cannot be picked again.
                if (recordControl != null) recordControl.removeItem(primaryKeyData);
            }
            return false;
        }
    }

    /**
     * Called before the serverJobList for loading a datarow is executed.
     * May be used to add additional server jobs.
     */
    protected void loadDataRowImpending(ServerJobList serverJobList)
    {
    }

    //------------------------------------------------------------------
    // User actions (default implementation for 'edit')
    //------------------------------------------------------------------

    /**
     * Called when the search action has been executed.
     * Shows the search dialog and loads the selected data row.
     */
    @Override
    protected void userSearch() throws Exception
    {
        // The where part is prepared right before the dialog opens, so the master values used are
        // those current at this moment. If nothing is selected, the state stays unchanged and the
        // finish hook gets false.
        boolean bSuccess = false;
        
        userSearchStart();
        if (searchDialogWhereParts != null) searchDialogWhereParts[0].prepareData(this);
        searchDialogWidget.showSearchDialog();

        if (searchDialogWidget.getSearchDialog().getSelectedPrimaryKeyData() != null)
        {
            primaryKeyData = searchDialogWidget.getSearchDialog().getSelectedPrimaryKeyData();

            if (recordControl != null)
            {
                // The record control receives every row of the search result table, so it then
                // steps among those rows.
                XMLTableModel tm = searchDialogWidget.getSearchDialog().getXMLTable().getXMLTableModel();
                recordControl.setDataRows(tm.getData());
                recordControl.setSelectedItem(primaryKeyData);
                recordControl.setEnabled(true);
            }

            bSuccess = loadDataRow(true);
            if (bSuccess) setState((byte)2);
            else setState((byte)1);
        }
        userSearchFinished(bSuccess);
    }

    /**
     * Empty hook run before the search dialog; throwing from it aborts the search.
     */
    protected void userSearchStart() throws MethodFailedException
    {
    }

    protected void userSearchFinished(boolean bSuccessful)
    {
    }

    /**
     * Called when the new action has been executed.
     */
    @Override
    protected void userNew() throws Exception
    {
        userNewStart();

        // Defaults become the original state, so only changes made after this count as dirty.
        widgetGroup.applyDefaultValues();
        widgetGroup.storeOriginalState();
        setState((byte)3);

        userNewFinished();
    }

    protected void userNewStart() throws MethodFailedException
    {
    }

    protected void userNewFinished()
    {
    }

    /**
     * Called when the edit action has been executed.
     * Loads data, places the panel in editable mode.
     */
    @Override
    protected void userEdit() throws Exception
    {
        boolean bSuccess = false;
        
        userEditStart();
        // Editing requires the lock; if lockDataRow returns false nothing changes and the finish
        // hook gets false. The row is reloaded after locking so the form shows the locked version.
        if (lockDataRow())
        {
            bSuccess = loadDataRow(false);
            if (bSuccess)
            {
                widgetGroup.storeOriginalState();
                setState((byte)4);
            }
            else if (nMode == MODE_SLAVE_SINGLE)
            {
                widgetGroup.applyDefaultValues();
                widgetGroup.storeOriginalState();
                setState((byte)3);
            }
            else
            {
                // Any other mode: the row is gone, so the lock is released and the panel returns
                // to no row.
                unlockDataRow();
                setState((byte)1);
            }
        }
        userEditFinished(bSuccess);
    }

    protected void userEditStart() throws MethodFailedException
    {
    }

    protected void userEditFinished(boolean bSuccessful)
    {
    }

    /**
     * Called when the cancel action has been executed.
     */
    @Override
    protected void userCancel() throws Exception
    {
        userCancelStart();
        // Edit: release the lock, reload only if something changed, and show the stored row. New
        // and copy: drop the key and return to no row.
        if (nState != 3 && nState != 5)
        {
            unlockDataRow();
            if (panelInfo.getPanelState().isDirty()) loadDataRow(false);
            setState((byte)2);
        }
        else
        {
            primaryKeyData = null;
            setState((byte)1);
        }
        userCancelFinished();
    }

    protected void userCancelStart() throws MethodFailedException
    {
    }

    protected void userCancelFinished()
    {
    }

    /**
     * Called when the save action has been executed.
     * Slave panels insert the master primary key data into a new primary key.
     */
    @Override
    protected void userSave() throws Exception
    {
        userSaveStart();
        // Input is checked and widget data prepared before any job is built or executed.
        widgetGroup.checkInput();
        widgetGroup.prepareData(true);
        serverJobList.clear();

        // New and copy insert under a fresh key, filled from the masters on slave panels; the
        // server's key is read back after execute. Edit updates the row with the current key.
        if (nState == 3 || nState == 5)
        {
            //create and set pk data reference
            PrimaryKeyData pkData = primaryKeyInfo.create();
            //Only for slave panels, obtain data to set values for primary key
            if (slavePanelSupport != null) slavePanelSupport.insertPrimaryKeyData(pkData);

            serverJob.setOperation((byte)1);
            serverJobList.setPrimaryKeyData(pkData);
            widgetGroup.insertWidgetData(serverJobList);
        }
        else
        {
            serverJob.setOperation((byte)2);
            serverJobList.setPrimaryKeyData(primaryKeyData);
            widgetGroup.updateWidgetData(serverJobList);
        }
        serverJob.setData(widgetGroup.getData());
        // Delete settings from the last load are cleared so they do not affect the save.
        serverJob.setDeleteField(null);
        serverJob.setDeleteValue(null);

        serverJobList.addJob(serverJob);
        serverJobList.setPrimaryKeyInfo(primaryKeyInfo);
        // Hook for subclasses to add jobs to the same execute.
        userSaveImpending(serverJobList);
        
        ServerJobList jobList = serverJobList.execute(nXMLCustomerNr);
        
        // After an insert the key comes from the result and a history item is saved; single slave
        // also releases the lock taken in userEdit. After an update the edit lock is released.
        if (nState == 3 || nState == 5)
        {
            primaryKeyData = jobList.getPrimaryKeyData();
            if (nMode == MODE_SLAVE_SINGLE) unlockDataRow();
            saveHistoryItem();
        }
        else unlockDataRow();
        setState((byte)2);

        userSaveFinished();
    }

    protected void userSaveStart() throws MethodFailedException
    {
    }

    protected void userSaveImpending(ServerJobList serverJobList)
    {
    }

    protected void userSaveFinished()
    {
    }

    /**
     * Called when the delete action has been executed.
     */
    @Override
    protected void userDelete() throws Exception
    {
        // A dialog result of 0 means yes; with bDeleteQuestion false, the row is deleted without
        // asking.
        boolean bDelete = true;
        if (bDeleteQuestion) bDelete = UiUtil.showYesNoDialog(this, rb.getString("deleteDialog.title"), rb.getString("deleteDialog.text")) == 0;
        if (bDelete) deleteDataRow();
    }

    /**
     * Performs all operations to delete a data row.
     * When a datarecord reference is used, recordControl is updated.
     * @return true if the data row has been deleted
     */
    protected boolean deleteDataRow() throws Exception
    {
        boolean bSuccess = false;
        
        // Locks the row, sets operation 4 with the current widget data and delete settings, lets
        // the widgets, the hook and the slave panels add their jobs, and runs everything in one
        // execute.
        userDeleteStart();
        if (lockDataRow())
        {
            try
            {
                String sDeleteField = attributeMap.get("deleteField");
                String sDeleteValue = attributeMap.get("deleteValue");
                
                serverJob.setOperation((byte)4);
                serverJob.setData(widgetGroup.getData());
                serverJob.setDeleteField(sDeleteField);
                serverJob.setDeleteValue(sDeleteValue);
                serverJobList.clear();
                serverJobList.setPrimaryKeyInfo(primaryKeyInfo);
                serverJobList.setPrimaryKeyData(primaryKeyData);
                serverJobList.addJob(serverJob);

                // The widgets are told whether both deleteField and deleteValue are non-empty; a
                // field set with an empty value gives false.
                widgetGroup.deleteWidgetData(serverJobList, sDeleteField != null && sDeleteField.length() > 0 && sDeleteValue != null && sDeleteValue.length() > 0);
                userDeleteImpending(serverJobList);
                if (masterPanelSupport != null) masterPanelSupport.deleteSlaveData(this, serverJobList, new PrimaryKeyData[] { primaryKeyData });

                serverJobList.execute(nXMLCustomerNr);
                if (recordControl != null) recordControl.removeItem(primaryKeyData);

                setState((byte)1);
                bSuccess = true;
            }
            finally
            {
                // The lock is released even when execute throws; the key is cleared only on
                // success, so a failed delete keeps the row loaded.
                unlockDataRow();
                if (bSuccess) primaryKeyData = null;
            }
        }
        userDeleteFinished(bSuccess);
        return bSuccess;
    }

    protected void userDeleteStart() throws MethodFailedException
    {
    }

    protected void userDeleteImpending(ServerJobList serverJobList)
    {
    }

    protected void userDeleteFinished(boolean bSuccessful)
    {
    }

    /**
     * Called when the copy action has been executed.
     */
    @Override
    protected void userCopy() throws Exception
    {
        userCopyStart();

        // Copy keeps the current widget values but drops the key, so saving inserts a new row; the
        // values are stored as the original state, so they are not dirty yet.
        primaryKeyData = null;
        widgetGroup.storeOriginalState();
        setState((byte)5);
        
        userCopyFinished();
    }

    protected void userCopyStart() throws MethodFailedException
    {
    }

    protected void userCopyFinished()
    {
    }

    //------------------------------------------------------------------
    // Actions
    //------------------------------------------------------------------
    
    /**
     * Adds primary key data to bookmark list.
     */
    protected class AddBookmarkAction extends AbstractAction
    {
        /**
         * Label, tooltip, icons and accelerator come from the bundle, the icon factory and the key
         * stroke table.
         */
        public AddBookmarkAction()
        {
            putValue(Action.NAME, rb.getString("addBookmarkAction.name"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("addBookmarkAction.description"));
            putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("addBookmark16"));
            putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("BOOKMARK_ADD"));
            putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("addBookmark24"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                SessionID sessionID = Client.getInstance().getUserInfo().getSessionID();
                int nCustomerNr = nXMLCustomerNr != -1 ? nXMLCustomerNr : Client.getInstance().getUserInfo().getCurrentCustomerNr();
                int nModuleNr = controller.getClientModuleDefinition().getNr();
                String sPanelID = getInfo().getID();
                String sPrimaryKey = primaryKeyInfo.convert2String(primaryKeyData);

                // An existing bookmark for this customer, module, panel and key is edited instead
                // of being duplicated. A new one gets its title from the bookmarkTitle template
                // filled with widget values.
                Bookmark bookmark = Client.getInstance().getApplicationModule().getBookmark(sessionID, nCustomerNr, nModuleNr, sPanelID, sPrimaryKey);
                boolean bNewBookmark = bookmark == null;
                
                if (bNewBookmark)
                {
                    bookmark = new Bookmark();
                    bookmark.setCustomerNr(nCustomerNr);
                    bookmark.setModuleNr(nModuleNr);
                    bookmark.setPanelID(sPanelID);
                    bookmark.setPrimaryKey(sPrimaryKey);

                    String s = attributeMap.get("bookmarkTitle");
                    bookmark.setTitle(StringUtil.parseString(s, new ValueProvider()
                    {
                        @Override
                        public String getValue(String sVariable)
                        {
                            Object value = widgetFactory.getDataValue(sVariable);
                            return value != null ? value.toString() : null;
                        }
                    }));
                }

                // The dialog is created once and reused; the cast requires the panel's top-level
                // ancestor to be a Frame.
                if (bookmarkEditDialog == null) bookmarkEditDialog = new BookmarkEditDialog((Frame)getTopLevelAncestor());
                bookmarkEditDialog.setBookmark(bookmark);
                bookmarkEditDialog.setVisible(true);
                //name may have changed -> must update item in bookmarksFrame as well

                if (bookmarkEditDialog.isOkClicked())
                {
                    // Only OK stores the bookmark, as new or changed. The timestamp is set
                    // afterwards on the copy shown in the bookmark frame.
                    Client.getInstance().getApplicationModule().setBookmark(sessionID, bookmark, bNewBookmark);

                    if (bookmarkFrame != null)
                    {
                        bookmark.setTimestamp(DateTime.getDate());
                        if (bNewBookmark) bookmarkFrame.addBookmark(bookmark);
                        else bookmarkFrame.changeBookmark(bookmark);
                    }
                }
            }
            catch (Exception ex) { Client.getInstance().showException(ex, XMLEditPanel.this); }
        }
    }

    /**
     * Defines label, icons and accelerator; setState enables it outside editing.
     */
    protected class BookmarkAction extends AbstractAction
    {
        public BookmarkAction()
        {
            putValue(Action.NAME, rb.getString("bookmarkAction.name"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("bookmarkAction.description"));
            putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("bookmark16"));
            putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("BOOKMARK_LIST_LOCAL"));
            putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("bookmark24"));
        }

        @Override
        public void actionPerformed(ActionEvent e) { }
    }

    /**
     * Defines label, icons and accelerator; its presence is also what lets saveHistoryItem record
     * entries.
     */
    protected class HistoryAction extends AbstractAction
    {
        public HistoryAction()
        {
            putValue(Action.NAME, rb.getString("historyAction.name"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("historyAction.description"));
            putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("history16"));
            putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("HISTORY_LIST_LOCAL"));
            putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("history24"));
        }

        @Override
        public void actionPerformed(ActionEvent e) { }
    }
}
