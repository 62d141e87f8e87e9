/*
 * Builds a record-editing panel that combines a pre-selector, a data browser listing rows, and an
 * editor widget group for one selected row. parsingImpending creates the tag handler, and init2
 * takes the pre-selector and browser from it and wires the listeners. When the pre-selection
 * changes, the browser reloads. A single browser selection loads that row into the editor, and the
 * new, edit, copy, save, delete and cancel handlers each fill one shared ServerJobList around one
 * reused XMLPanelServerJob and execute it. A byte state from the superclass controls what is
 * editable and which actions are enabled.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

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
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.SQLDataValue;
import de.zalririo.tools.db.SQLDataValueProvider;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.job.ServerJobListener;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.panel.PanelState;
import de.zalririo.tools.ui.panel.PanelStateChangeEvent;
import de.zalririo.tools.ui.panel.PanelStateChangeListener;
import de.zalririo.tools.xmlpanel.PanelXMLHandler;
import de.zalririo.tools.xmlpanel.WidgetGroup;
import de.zalririo.tools.xmlpanel.field.AbstractWidgetFieldInfo;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;
import de.obnoro.photography.Client;
import de.obnoro.photography.ShutdownListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class XMLBrowserPanel extends XMLPanel implements MasterPanel, SlavePanel,
	DataBrowserListener, SQLDataValueProvider, ServerJobListener, ShutdownListener
{
	/**
	 * Localized messages and dialog texts, loaded under this class's fully qualified name.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(XMLBrowserPanel.class.getName());

	/**
	 * Entered when the pre-selector input is invalid, or after init2 for slave panels or when
	 * loadDataOnInit is false.
	 */
	public static final byte STATE_NO_PRESELECTION = 6;
	/**
	 * Entered when the browser reports more than one selected row.
	 */
	public static final byte STATE_MULTI_SELECTION = 7;

	/* ----- CONSTANTS & VARIABLES --------------------------------------------------------- */

	public static final String ID = "editor";

	protected DataPreSelector preSelector;
	protected DataBrowser dataBrowser;
	/**
	 * Set by parsingImpending and read only in init2, which clears it once the pre-selector and
	 * browser have been taken from it.
	 */
	protected BrowserTagHandler tagHandler;
	protected WidgetGroup widgetGroup;
	/**
	 * Field info for both the preSelector and editor containers, so userSave also stores
	 * pre-selector values alongside the editor's.
	 */
	protected AbstractWidgetFieldInfo[] fieldInfoComplete;

	/**
	 * Reused for every load, save and delete, and cleared before each is built.
	 */
	protected ServerJobList serverJobList = new ServerJobList();
	/**
	 * One job instance reconfigured per call; operation, field info, data and delete field/value
	 * are all reset each time because values from the previous call would otherwise remain.
	 */
	protected XMLPanelServerJob serverJob;

	protected MasterPanelSupport masterPanelSupport;
	protected SlavePanelSupport slavePanelSupport;

	/**
	 * Index 0 holds the slave where clause from browserWhereClause and stays null for non-slaves;
	 * index 1 holds the pre-selector's where data. Both are passed to the browser together.
	 */
	protected SQLPart[] browserWhereParts;

	/* ----- IMPLEMENTATION ---------------------------------------------------------------- */

	@Override
	public void init2() throws Exception
	{
		// tagHandler must already have been set by parsingImpending, since it is dereferenced
		// below without a null check.
		super.init2();

		// Registration lets shutdown() store the table's UI settings.
		Client.getInstance().addShutdownListener(this);

		// Actions must exist before addComponents builds the toolbar and before setState enables
		// or disables them.
		initActions();

		browserWhereParts = new SQLPart[2];
		// slavePanelSupport exists only if setMasterPanelInfo ran before init2.
		if (slavePanelSupport != null)
		{
			slavePanelSupport.determinePrimaryKeySources(primaryKeyInfo);
			browserWhereParts[0] = new SQLPart();
			browserWhereParts[0].setSQLStatement(attributeMap.get("browserWhereClause"));
		}

		preSelector = tagHandler.getDataPreSelector();
		preSelector.init(this);

		dataBrowser = tagHandler.getDataBrowser();
		// Table browsers restore UI parameters under the panel ID upper-cased plus _FRAME_TABLE,
		// the same key shutdown writes; panel ID "orders" gives ORDERS_FRAME_TABLE.
		if (dataBrowser instanceof TableDataBrowser)
		{
			((TableDataBrowser)dataBrowser).getParameter().setUIParameter(
				Client.getInstance().getUISetting(panelInfo.getID().toUpperCase() + "_FRAME_TABLE"));
		}
		dataBrowser.init(primaryKeyInfo, nXMLCustomerNr);
		dataBrowser.addDataBrowserListener(this);
		dataBrowser.setEditable(true);

		widgetGroup = getWidgetFactory().getWidgetGroup(ID);
		// Without a widget group for ID the editor cannot be shown, so init fails with a localized
		// message.
		if (widgetGroup == null) { throw new MethodFailedException(Util.getLocalizedMessage(
			rb, "exception.panel", ID)); }
		// One PanelState is shared by the panel info and the widget group; its change events drive
		// save enabling, and saveBeforeDispose and userCancel read its dirty flag.
		PanelState panelState = new PanelState();
		panelState.addPanelStateChangeListener(new PanelStateChangeListener()
		{
			public void panelStateChanged(PanelStateChangeEvent e)
			{
				XMLBrowserPanel.this.panelStateChanged(e);
			}
		});
		panelInfo.setPanelState(panelState);
		widgetGroup.setPanelState(panelState);
		fieldInfoComplete = widgetFactory.getFieldInfo("preSelector", ID);

		serverJob = new XMLPanelServerJob();
		serverJob.setServerJobListener(this);
		// Same "table" attribute that deleteData passes to slave support.
		serverJob.setTable(attributeMap.get("table"));

		// Nothing after init2 reads the handler.
		tagHandler = null;

		addComponents();

		// Slave panels never load here; they load in changeModuleState when the module moves to
		// state 1.
		if (attributeMap.getBoolean("loadDataOnInit", true) && slavePanelSupport == null)
		{
			loadBrowserData();
		}
		else
		{
			setState(STATE_NO_PRESELECTION);
		}
	}

	@Override
	protected ConfigurationTagHandler parsingImpending(PanelXMLHandler xmlHandler)
	{
		// The editor container is registered under ID before parsing; addComponents later fetches
		// it by the same ID.
		JPanel editorPanel = new JPanel(new GridBagLayout());
		getWidgetFactory().addContainer(ID, editorPanel);

		tagHandler = new BrowserTagHandler(xmlHandler);
		return tagHandler;
	}

	protected void addComponents()
	{
		JToolBar jToolBar = new JToolBar();
		jToolBar.setFloatable(false);

		// Toolbar order follows the order initActions built.
		for (Action action : actions)
		{
			UiUtil.addToolBarAction(jToolBar, action, true);
		}

		// Split this panel into two parts: the table (top) and the forms (bottom)
		boolean bSplitpane = attributeMap.getBoolean("splitPane", false);
		// Only the exact value HORIZONTAL gives a side-by-side split; any other value, or none,
		// gives top and bottom.
		boolean bSplitHorizontal = false;
		String sValue = attributeMap.get("splitOrientation");
		if (sValue != null && sValue.equals("HORIZONTAL")) { bSplitHorizontal = true; }
		JSplitPane jSplitPane = null;
		JPanel container;
		// In split mode the toolbar, pre-selector and browser go into a new panel in the top or
		// left pane, and the editor goes into the other pane; otherwise everything goes into this
		// panel in one grid column.
		if (bSplitpane)
		{
			jSplitPane = new JSplitPane(bSplitHorizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
			container = new JPanel();
			jSplitPane.add(container, bSplitHorizontal ? JSplitPane.LEFT : JSplitPane.TOP);
			// Defaults to 200 pixels.
			jSplitPane.setDividerLocation(attributeMap.getInt("dividerLocation", 200));
			setLayout(new BorderLayout());
			add(jSplitPane, BorderLayout.CENTER);
		}
		else
		{
			container = this;
		}

		container.setLayout(new GridBagLayout());
		// Rows 1 to 3 hold toolbar, pre-selector and browser; only the browser gets vertical
		// weight 10, so it takes spare height. Anchors 17 and 10 are GridBagConstraints.WEST and
		// CENTER.
		container.add(jToolBar, new GridBagConstraints(0, 1, 1, 1, 10.0, 0.0, 17, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		container.add(preSelector.getComponent(), new GridBagConstraints(0, 2, 1, 1, 10.0, 0.0, 17, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		container.add(dataBrowser.getComponent(), new GridBagConstraints(0, 3, 1, 1, 10.0, 10.0, 10, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JComponent component;
		if (attributeMap.getBoolean("editorVerticalScrollbar", false))
		{
			component = new JScrollPane((JPanel)getWidgetFactory().getContainer(ID));
		}
		else
		{
			component = (JPanel)getWidgetFactory().getContainer(ID);
		}
		if (bSplitpane)
		{
			jSplitPane.add(component, bSplitHorizontal ? JSplitPane.RIGHT : JSplitPane.BOTTOM);
		}
		else
		{
			// Read as an int and used as a vertical weight. The default 0 gives the editor no
			// extra height and only horizontal fill; 5 beside the browser's 10 gives it about a
			// third of the spare height.
			float fHeight = attributeMap.getInt("editorHeight", 0);
			if (fHeight > 0.0)
			{
				add(component, new GridBagConstraints(0, 4, 3, 1, 10.0, fHeight, 10, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			else
			{
				add(component, new GridBagConstraints(0, 4, 3, 1, 10.0, 0.0, 17, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
		}
	}

	/**
	 * Each action is created only if its ...ActionVisible attribute is true (default true); hidden
	 * ones leave their field unassigned, and list order becomes toolbar order.
	 */
	protected void initActions()
	{
		List<Action> actionList = new ArrayList<Action>();

		if (attributeMap.getBoolean("newActionVisible", true))
		{
			newAction = new NewAction();
			actionList.add(newAction);
		}
		if (attributeMap.getBoolean("editActionVisible", true))
		{
			editAction = new EditAction();
			actionList.add(editAction);
		}
		if (attributeMap.getBoolean("cancelActionVisible", true))
		{
			cancelAction = new CancelAction();
			actionList.add(cancelAction);
		}
		if (attributeMap.getBoolean("saveActionVisible", true))
		{
			saveAction = new SaveAction();
			actionList.add(saveAction);
		}
		if (attributeMap.getBoolean("deleteActionVisible", true))
		{
			deleteAction = new DeleteAction();
			actionList.add(deleteAction);
		}
		if (attributeMap.getBoolean("copyActionVisible", true))
		{
			copyAction = new CopyAction();
			actionList.add(copyAction);
		}

		actions = new Action[actionList.size()];
		actions = actionList.toArray(actions);
	}

	@Override
	public void saveBeforeDispose() throws MethodFailedException
	{
		super.saveBeforeDispose();
		// Unsaved changes in an editable editor are saved automatically; on failure the exception
		// is shown and a MethodFailedException with a null message is thrown instead.
		if (widgetGroup.getPanelState().isEditable() && widgetGroup.getPanelState().isDirty())
		{
			try
			{
				userSave();
			}
			catch (Exception ex)
			{
				Client.getInstance().showException(ex, this);
				throw new MethodFailedException(null);
			}
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// State 4 is entered by userEdit only after lockDataRow succeeded, so the row lock is
		// released here; a failure is only shown.
		if (nState == 4)
		{
			try
			{
				unlockDataRow();
			}
			catch (Exception ex)
			{
				Client.getInstance().showException(ex);
			}
		}
	}

	@Override
	public void changeModuleStateImpending(ModuleStateChangeEvent event)
		throws ModuleStateChangeVetoException
	{
		super.changeModuleStateImpending(event);
		// When the module moves to state 1 and checkMasterPanel returns a panel, this panel resets
		// to state 1, warns the user to select a row, and vetoes with that panel.
		if (event.getState() == 1 && slavePanelSupport != null)
		{
			ModulePanel mp = slavePanelSupport.checkMasterPanel();
			if (mp != null)
			{
				setState((byte) 1);
				UiUtil.showWarningMessageBox(this, rb.getString("message.select.dataRow"));
				throw new ModuleStateChangeVetoException(mp);
			}
		}
	}

	@Override
	public void changeModuleState(ModuleStateChangeEvent event)
	{
		super.changeModuleState(event);
		// After an accepted change to state 1, a slave reloads the browser so its where clause is
		// prepared again from current slave-support values.
		if (event.getState() == 1 && slavePanelSupport != null)
		{
			try
			{
				loadBrowserData();
			}
			catch (Exception ex)
			{
				Client.getInstance().showException(ex, this);
			}
		}
	}

	@Override
	protected boolean setState(byte nNewState)
	{
		// Panel-specific enabling runs only when the superclass accepts the transition. States 1
		// and 2 allow selection changes, and 1 also clears the editor; states 3 to 5 lock
		// pre-selector and selection and open the editor.
		if (super.setState(nNewState))
		{
			switch (nNewState)
			{
				case 1:
					preSelector.setEditable(true);
					dataBrowser.setSelectionChangeAllowed(true);
					widgetGroup.clearValues();
					widgetGroup.setEditable(false);
					break;
				case 2:
					preSelector.setEditable(true);
					dataBrowser.setSelectionChangeAllowed(true);
					widgetGroup.setEditable(false);
					break;
				case 3:
					preSelector.setEditable(false);
					dataBrowser.setSelectionChangeAllowed(false);
					widgetGroup.setEditable(true);
					widgetGroup.setFocusToFirstWidget();
					break;
				case 4:
					preSelector.setEditable(false);
					dataBrowser.setSelectionChangeAllowed(false);
					widgetGroup.setEditable(true);
					widgetGroup.setFocusToFirstWidget();
					break;
				case 5:
					preSelector.setEditable(false);
					dataBrowser.setSelectionChangeAllowed(false);
					widgetGroup.setEditable(true);
					widgetGroup.setFocusToFirstWidget();
					break;
				// Every action is disabled until the pre-selection becomes valid.
				case STATE_NO_PRESELECTION:
					setActionEnabled(newAction, false);
					setActionEnabled(editAction, false);
					setActionEnabled(cancelAction, false);
					setActionEnabled(saveAction, false);
					setActionEnabled(deleteAction, false);
					setActionEnabled(copyAction, false);
					preSelector.setEditable(true);
					dataBrowser.setSelectionChangeAllowed(true);
					widgetGroup.setEditable(false);
					break;
				// Only new and delete stay enabled; userDelete acts on every selected key.
				case STATE_MULTI_SELECTION:
					setActionEnabled(newAction, true);
					setActionEnabled(editAction, false);
					setActionEnabled(cancelAction, false);
					setActionEnabled(saveAction, false);
					setActionEnabled(deleteAction, true);
					setActionEnabled(copyAction, false);
					preSelector.setEditable(true);
					dataBrowser.setSelectionChangeAllowed(true);
					widgetGroup.setEditable(false);
					break;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	protected void panelStateChanged(PanelStateChangeEvent e)
	{
		// Save follows the dirty flag only in the editable states 3, 4 and 5; typing a change sets
		// dirty and enables save.
		if (nState == 3 || nState == 4 || nState == 5)
		{
			setActionEnabled(saveAction, ((PanelState)e.getSource()).isDirty());
		}
	}

	public void loadBrowserData() throws Exception
	{
		// Invalid input skips the browser load and moves to state 6.
		if (preSelector.isInputValid())
		{
			// The slave clause is filled through this panel acting as SQLDataValueProvider, whose
			// getValue delegates to slave support.
			if (browserWhereParts[0] != null) { browserWhereParts[0].prepareData(this); }
			browserWhereParts[1] = preSelector.getWhereData();
			dataBrowser.loadData(browserWhereParts);
			setState((byte) 1);
		}
		else
		{
			setState(STATE_NO_PRESELECTION);
		}
	}

	/**
	 * Loads the row for primaryKeyData with operation 3. jobFinished, registered as this job's
	 * listener, distributes the returned data into the widgets. Returns false after a warning when
	 * the server returns no data for the key.
	 */
	protected boolean loadDataRow() throws Exception
	{
		serverJobList.clear();
		serverJobList.setPrimaryKeyInfo(primaryKeyInfo);
		serverJobList.setPrimaryKeyData(primaryKeyData);
		serverJob.setOperation((byte) 3);
		serverJob.setFieldInfo(widgetGroup.getFieldInfo());
		// Clears data left on the shared job by an earlier save or delete.
		serverJob.setData(null);
		serverJob.setDeleteField(attributeMap.get("deleteField"));
		serverJob.setDeleteValue(attributeMap.get("deleteValue"));
		serverJobList.addJob(serverJob);
		widgetGroup.selectWidgetData(serverJobList);
		// Hook for subclasses to add jobs before the list executes.
		loadDataRowImpending(serverJobList);
		ServerJobList jobList = serverJobList.execute(nXMLCustomerNr);
		// The result job is looked up by the name XMLPanelServerJob.
		XMLPanelServerJob job = (XMLPanelServerJob) jobList.getJob("XMLPanelServerJob");
		if (job.getData() != null)
		{
			return true;
		}
		else
		{
			UiUtil.showWarningMessageBox(this, rb.getString("message.dataRow.deleted"));
			return false;
		}
	}

	protected void loadDataRowImpending(ServerJobList serverJobList)
	{

	}

	/**
	 * Called by the pre-selector; exceptions are shown rather than propagated.
	 */
	public void preSelectionChanged()
	{
		try
		{
			loadBrowserData();
		}
		catch (Exception ex)
		{
			Client.getInstance().showException(ex, this);
		}
	}

	// ----------------------------------------------------------------------------------------
	// M E T H O D S   F R O M   I N T E R F A C E   M A S T E R P A N E L
	// ----------------------------------------------------------------------------------------

	@Override
	public void setSlavePanel(SlavePanel[] slavePanel)
	{
		// Each call creates a new support object, replacing earlier slaves.
		masterPanelSupport = new MasterPanelSupport();
		masterPanelSupport.setSlavePanel(slavePanel);
	}

	// ----------------------------------------------------------------------------------------
	// M E T H O D S   F R O M   I N T E R F A C E   S L A V E P A N E L
	// ----------------------------------------------------------------------------------------

	@Override
	public PrimaryKeyInfo getPrimaryKeyInfo()
	{
		return primaryKeyInfo;
	}

	@Override
	public PrimaryKeyData getPrimaryKeyData()
	{
		return primaryKeyData;
	}

	@Override
	public void setMasterPanelInfo(MasterPanelInfo[] masterPanelInfo)
	{
		slavePanelSupport = new SlavePanelSupport();
		slavePanelSupport.setMasterPanelInfo(masterPanelInfo);
	}

	@Override
	public void deleteData(MasterPanel masterPanel, ServerJobList serverJobList,
		PrimaryKeyData[] pkDataArray) throws Exception
	{
		// Makes sure this panel is initialised through the controller before slave support builds
		// the delete jobs with this panel's table and delete attributes.
		controller.assureInitialisation(this);
		slavePanelSupport.deleteData(masterPanel, serverJobList, pkDataArray,
			attributeMap.get("table"), attributeMap.get("deleteField"),
			attributeMap.get("deleteValue"));
	}

	// ----------------------------------------------------------------------------------------
	// M E T H O D S   F R O M   I N T E R F A C E   D A T A B R O W S E R L I S T E N E R
	// ----------------------------------------------------------------------------------------

	public void selectionChanged(PrimaryKeyData[] pkDataArray)
	{
		try
		{
			// Selection is handled only in states 1, 2 and 7. Two rows give state 7 with a cleared
			// editor, one row loads it and gives state 2, and none gives state 1.
			if (nState == 1 || nState == 2
				|| nState == STATE_MULTI_SELECTION)
			{
				if (pkDataArray.length > 1)
				{
					primaryKeyData = null;
					widgetGroup.clearValues();
					setState(STATE_MULTI_SELECTION);
				}
				else if (pkDataArray.length == 1)
				{
					primaryKeyData = pkDataArray[0];
					loadDataRow();
					setState((byte) 2);
				}
				else
				{
					primaryKeyData = null;
					setState((byte) 1);
				}
			}
		}
		catch (Exception ex)
		{
			Client.getInstance().showException(ex, this);
		}
	}

	// ----------------------------------------------------------------------------------------
	// M E T H O D S   F R O M   I N T E R F A C E   S Q L D A T A V A L U E P R O V I D E R
	// ----------------------------------------------------------------------------------------

	public void setDataValue(String sWidgetID, Object value)
	{
		// Unknown widget IDs are ignored.
		DataWidget dw = widgetGroup.getDataWidget(sWidgetID);
		if (dw != null)
		{
			dw.setValue(value);
		}
	}

	public SQLDataValue getValue(String sVar) throws MethodFailedException
	{
		// Delegates to slave support, which exists only after setMasterPanelInfo.
		return slavePanelSupport.getValue(sVar);
	}

	// ----------------------------------------------------------------------------------------
	// M E T H O D S   F R O M   I N T E R F A C E   S E R V E R J O B L I S T E N E R
	// ----------------------------------------------------------------------------------------

	public void jobFinished(ServerJobList clientJobList, ServerJobList serverJobList,
		ServerJob clientJob, ServerJob serverJob) throws Exception
	{
		XMLPanelServerJob job = (XMLPanelServerJob)serverJob;
		// Only load results (operation 3) that carry data are pushed into the widgets.
		if (job.getOperation() == 3 && job.getData() != null)
		{
			widgetGroup.distributeData(job.getData(), true);
		}
	}

	// ----------------------------------------------------------------------------------------
	// M E T H O D S   F R O M   I N T E R F A C E   S H U T D O W N L I S T E N E R
	// ----------------------------------------------------------------------------------------

	public void shutdown() throws Exception
	{
		// Stores the table UI parameters under the key init2 reads.
		if (dataBrowser instanceof TableDataBrowser)
		{
			Client.getInstance().setUISetting(panelInfo.getID().toUpperCase() + "_FRAME_TABLE",
				((TableDataBrowser)dataBrowser).getXMLTable().getUIParameter());
		}
	}

	/* ----- IMPLEMENTATION xmlPanel ------------------------------------------------------- */

	@Override
	protected void userSearch() throws Exception
	{
	}

	@Override
	protected void userNew() throws Exception
	{
		userNewStart();
		widgetGroup.applyDefaultValues();
		// Storing the state after defaults are applied means the dirty flag reflects only user
		// changes.
		widgetGroup.storeOriginalState();
		setState((byte) 3);
		userNewFinished();
	}
	protected void userNewStart() throws MethodFailedException
	{
	}
	protected void userNewFinished()
	{
	}

	@Override
	protected void userEdit() throws Exception
	{
		// The row is locked first; if locking fails nothing is loaded, the state stays, and the
		// finished hook gets false.
		boolean bSuccess = false;
		userEditStart();
		if (lockDataRow())
		{
			bSuccess = loadDataRow();
			if (bSuccess)
			{
				// Storing after the load makes dirtiness measure edits against the loaded row.
				widgetGroup.storeOriginalState();
				setState((byte) 4);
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

	@Override
	protected void userCancel() throws Exception
	{
		userCancelStart();
		// States 3 and 5 drop the unsaved row and return to state 1. Otherwise the edit lock is
		// released, the row is reloaded if dirty to revert the widgets, and the state becomes 2.
		if (nState == 3 || nState == 5)
		{
			primaryKeyData = null;
			setState((byte) 1);
		}
		else
		{
			unlockDataRow();
			if (panelInfo.getPanelState().isDirty())
			{
				loadDataRow();
			}
			setState((byte) 2);
		}
		userCancelFinished();
	}
	protected void userCancelStart() throws MethodFailedException
	{
	}
	protected void userCancelFinished()
	{
	}

	@Override
	protected void userSave() throws Exception
	{
		userSaveStart();

		// The pre-selector group is prepared too, because its data is saved along with the
		// editor's.
		WidgetGroup selectorWG = widgetFactory.getWidgetGroup("preSelector");
		if (selectorWG != null)
		{
			selectorWG.prepareData(true);
		}

		// Input is checked before the job list is built.
		widgetGroup.checkInput();
		serverJobList.clear();
		if (nState == 3 || nState == 5)
		{
			// Insert path: a fresh key is created, and slave support fills it from the master data
			// when present.
			PrimaryKeyData pkData = primaryKeyInfo.create();
			if (slavePanelSupport != null)
			{
				slavePanelSupport.insertPrimaryKeyData(pkData);
			}
			serverJob.setOperation((byte) 1);
			serverJobList.setPrimaryKeyData(pkData);
			widgetGroup.insertWidgetData(serverJobList);
			// New and copy differ only in how the browser prepares its part of the job list.
			if (nState == 3)
			{
				dataBrowser.prepareDataRowCreate(serverJobList);
			}
			else
			{
				dataBrowser.prepareDataRowCopy(serverJobList);
			}
		}
		else
		{
			// Update path keys the job by the row currently edited.
			serverJob.setOperation((byte) 2);
			serverJobList.setPrimaryKeyData(primaryKeyData);
			widgetGroup.updateWidgetData(serverJobList);
			dataBrowser.prepareDataRowUpdate(serverJobList);
		}
		widgetGroup.prepareData(true);
		serverJob.setFieldInfo(fieldInfoComplete);
		// Data from both containers, matching fieldInfoComplete.
		serverJob.setData(widgetFactory.getData("preSelector", ID));
		// Delete markers from an earlier load or delete must not apply to a save.
		serverJob.setDeleteField(null);
		serverJob.setDeleteValue(null);
		serverJobList.addJob(serverJob);
		serverJobList.setPrimaryKeyInfo(primaryKeyInfo);
		userSaveImpending(serverJobList);
		ServerJobList jobList = serverJobList.execute(nXMLCustomerNr);
		// After an insert the new key comes from the result, and selection is re-allowed because
		// states 3 and 5 blocked it, so the browser can select the new row; after an update the
		// edit lock is released.
		if (nState == 3 || nState == 5)
		{
			primaryKeyData = jobList.getPrimaryKeyData();
			dataBrowser.setSelectionChangeAllowed(true);
			dataBrowser.setSelectedDataRow(primaryKeyData);
		}
		else
		{
			unlockDataRow();
		}
		setState((byte) 2);
		userSaveFinished();
	}
	protected void userSaveStart() throws MethodFailedException
	{
	}
	protected void userSaveImpending(ServerJobList serverJobList) throws MethodFailedException
	{
	}
	protected void userSaveFinished()
	{
	}

	@Override
	protected void userDelete() throws Exception
	{
		boolean bSuccess = false;
		userDeleteStart();

		PrimaryKeyData[] pkDataArray = dataBrowser.getSelectedPrimaryKeys();
		// Singular or plural texts depend on whether exactly one key is selected; a dialog result
		// of 0 means yes.
		if (UiUtil.showYesNoDialog(this, rb.getString(pkDataArray.length == 1 ? "deleteDialog.title1" : "deleteDialog.title2"),
			rb.getString(pkDataArray.length == 1 ? "deleteDialog.text1" : "deleteDialog.text2")) == 0)
		{
			// All selected rows are locked; finally unlocks them even if building or executing the
			// jobs throws.
			if (lockDataRows(pkDataArray))
			{
				try
				{
					String sDeleteField = attributeMap.get("deleteField");
					String sDeleteValue = attributeMap.get("deleteValue");
					serverJob.setOperation((byte) 4);
					serverJob.setFieldInfo(widgetGroup.getFieldInfo());
					serverJob.setData(widgetGroup.getData());
					serverJob.setDeleteField(sDeleteField);
					serverJob.setDeleteValue(sDeleteValue);
					serverJobList.clear();
					serverJobList.setPrimaryKeyInfo(primaryKeyInfo);
					serverJobList.setPrimaryKeyDataArray(pkDataArray);
					serverJobList.addJob(serverJob);
					dataBrowser.prepareDataRowDelete(serverJobList, pkDataArray);
					// The flag is true only when deleteField and deleteValue are both non-empty;
					// if either is missing or empty it is false.
					widgetGroup.deleteWidgetData(serverJobList,
						sDeleteField != null && sDeleteField.length() > 0 && sDeleteValue != null && sDeleteValue.length() > 0);
					userDeleteImpending(pkDataArray, serverJobList);
					// As a master, slave deletion jobs join the same list and run in the same
					// execute call.
					if (masterPanelSupport != null)
					{
						masterPanelSupport.deleteSlaveData(this, serverJobList, pkDataArray);
					}
					serverJobList.execute(nXMLCustomerNr);
					setState((byte) 1);

					bSuccess = true;
				}
				finally
				{
					unlockDataRows(pkDataArray);
				}
			}
		}
		// Runs even when the user declined or locking failed, with bSuccess false.
		userDeleteFinished(pkDataArray, bSuccess);
	}
	protected void userDeleteStart() throws MethodFailedException
	{
	}
	protected void userDeleteImpending(PrimaryKeyData[] pkDataArray, ServerJobList serverJobList)
	{
	}
	protected void userDeleteFinished(PrimaryKeyData[] pkDataArray, boolean bSuccessful)
	{
	}

	@Override
	protected void userCopy() throws Exception
	{
		userCopyStart();
		// Clearing the key makes userSave take the insert path in state 5, using the current
		// widget values as the copy.
		primaryKeyData = null;
		widgetGroup.storeOriginalState();
		setState((byte) 5);
		userCopyFinished();
	}
	protected void userCopyStart() throws MethodFailedException
	{
	}
	protected void userCopyFinished()
	{
	}
}
