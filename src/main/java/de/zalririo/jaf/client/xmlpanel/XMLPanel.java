package de.zalririo.jaf.client.xmlpanel;

import de.zalririo.jaf.client.panel.DefaultModulePanel;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.application.RemoteControllable;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.xml.XMLAttributeMap;
import de.zalririo.tools.xmlpanel.PanelXMLHandler;
import de.zalririo.tools.xmlpanel.WidgetFactory;
import de.obnoro.photography.Client;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The <em>XMLPanel</em> class
 */
public abstract class XMLPanel extends DefaultModulePanel
		implements RemoteControllable {

	//====================================================
	// RESOURCES
	//====================================================
	/** resources */
	private final static ResourceBundle rb = ResourceBundle.getBundle(XMLPanel.class.getName());
	
	//====================================================
	// CONSTANTS
	//====================================================
	// STATES
	/** initial state (no data row etc.) */
	public final static byte STATE_INITIAL = 1;
	
	/** information state */
	public final static byte STATE_INFO = STATE_INITIAL + 1;
	
	/** new data state */
	public final static byte STATE_NEW = STATE_INFO + 1;
	
	/** edit data state */
	public final static byte STATE_EDIT = STATE_NEW + 1;
	
	/** copy data state*/
	public final static byte STATE_COPY = STATE_EDIT + 1;
	
	/** max state */
	public final static byte STATE_MAX = STATE_COPY;
	
	//====================================================
	// DATA
	//====================================================
	// global data
	/** state */
	protected byte nState;
	
	/** widget factory */
	protected WidgetFactory widgetFactory;
	
	/** attribute map */
	protected XMLAttributeMap attributeMap;

	/** customer */
	protected int nXMLCustomerNr = -1;
	
	/** primary key info */
	protected PrimaryKeyInfo primaryKeyInfo;
	
	/** primary key data */
	protected PrimaryKeyData primaryKeyData;
	
	/** slave panel whoch gets data from its master */
	protected boolean bSlavePanel = false;
	
	// ACTIONS
	/** search data action */
	protected Action searchAction;
	
	/** new data action */
	protected Action newAction;
	
	/** edit data action */
	protected Action editAction;
	
	/** cancel action */
	protected Action cancelAction;
	
	/** save data action */
	protected Action saveAction;
	
	/** delete action */
	protected Action deleteAction;
	
	/** copy action */
	protected Action copyAction;
	
	/** actions */
	protected Action[] actions;
	
	//====================================================
	// PUBLIC METHODS
	//====================================================
    public void init2() throws Exception {
    	super.init2();
    	
		// xml handler
		PanelXMLHandler xmlHandler = new PanelXMLHandler();
		
		// create widget factory
		widgetFactory = new WidgetFactory();
		widgetFactory.setID("MODULE_"+ controller.getClientModuleDefinition().getNr()+"_"+panelInfo.getID());
		
		// create configuration tag handler
		ConfigurationTagHandler tagHandler = parsingImpending(xmlHandler);
		xmlHandler.addTagHandler(tagHandler);
		
		// parse xml file
		widgetFactory.parseFile(xmlHandler, sParameter);
		
		// get some information
		attributeMap = tagHandler.getAttributeMap();
		primaryKeyInfo = tagHandler.getPrimaryKeyInfo();
		
		// customer
		String sCustomer = attributeMap.get("customer");	
		if (sCustomer != null && sCustomer.length() > 0) {
			if (sCustomer.equalsIgnoreCase("SYSTEM")) {
				nXMLCustomerNr = 0;
			}
			else {
				nXMLCustomerNr = Integer.parseInt(sCustomer);
			}
		}
		widgetFactory.setCustomerNr(nXMLCustomerNr);

		// initialize widgets
		widgetFactory.init(attributeMap.get("table"));
    }
    
    protected abstract ConfigurationTagHandler parsingImpending(PanelXMLHandler xmlHandler);
    
	public WidgetFactory getWidgetFactory() {
		return widgetFactory;
	}

	public Action[] getActions() {
		return actions;
	}
	
	protected boolean setState(byte nNewState) {
		// set state if new and actual state are different
		if (nState != nNewState) {
			switch (nNewState) {
				case STATE_INITIAL:
					// initial
					setActionEnabled(searchAction, true);
					setActionEnabled(newAction, true);
					setActionEnabled(editAction, false);
					setActionEnabled(cancelAction, false);
					setActionEnabled(saveAction, false);
					setActionEnabled(deleteAction, false);
					setActionEnabled(copyAction, false);
					break;
					
				case STATE_INFO:
					// system or data information
					setActionEnabled(searchAction, true);
					setActionEnabled(newAction, true);
					setActionEnabled(editAction, true);
					setActionEnabled(cancelAction, false);
					setActionEnabled(saveAction, false);
					setActionEnabled(deleteAction, true);
					setActionEnabled(copyAction, true);
	        		break;
	        		
				case STATE_NEW:
					// new
					setActionEnabled(searchAction, false);
					setActionEnabled(newAction, false);
					setActionEnabled(editAction, false);
					setActionEnabled(cancelAction, true);
					setActionEnabled(saveAction, false);
					setActionEnabled(deleteAction, false);
					setActionEnabled(copyAction, false);
					break;

				case STATE_EDIT:
					// edit
					setActionEnabled(searchAction, false);
					setActionEnabled(newAction, false);
					setActionEnabled(editAction, false);
					setActionEnabled(cancelAction, true);
					setActionEnabled(saveAction, false);
					setActionEnabled(deleteAction, true);
					setActionEnabled(copyAction, false);
	        		break;
	        		
				case STATE_COPY:
					// copy
					setActionEnabled(searchAction, false);
					setActionEnabled(newAction, false);
					setActionEnabled(editAction, false);
					setActionEnabled(cancelAction, true);
					setActionEnabled(saveAction, false);
					setActionEnabled(deleteAction, false);
					setActionEnabled(copyAction, false);
        			break;
			}

			// save new state
			nState = nNewState;

			return true;
		}
		return false;
	}

	protected void setActionEnabled(Action action, boolean bEnabled) {
		if (action != null) {
			
			// if no write allowed disable some actions
			if (! controller.isWriteAllowed()) {
				if (action == newAction
						|| action == editAction
						|| action == deleteAction
						|| action == copyAction) {
					bEnabled = false;
				}
			}
	    	
			action.setEnabled(bEnabled);
		}
	}
    
    /**
     * Overwrite, if derived Panel use databases!
     */
    protected boolean lockDataRow() throws Exception {
    	return true;
    }

    /**
     * Overwrite, if derived Panel use databases!
     */
    protected void unlockDataRow() throws Exception {
    }
    
    /**
     * Builds the lock keys (table name + primary key lock key) of the given rows
     */
    private String[] getLocks(PrimaryKeyData[] pkDataArray) {
    	String sTable = attributeMap.get("table");
    	String[] lockArray = new String[pkDataArray.length];
    	for (int i=0; i<pkDataArray.length; i++) {
    		lockArray[i] = sTable + pkDataArray[i].getLockKey();
    	}
    	return lockArray;
    }
    
	/**
     * Overwrite, if derived Panel use databases!
     */
    protected boolean lockDataRows(PrimaryKeyData[] pkDataArray) throws Exception {
    	return true;
    }

    /**
     * Overwrite, if derived Panel use databases!
     */
    protected void unlockDataRows(PrimaryKeyData[] pkDataArray) throws Exception {
    }
    
	public boolean execute(int nCommand, Object data) throws MethodFailedException {
		try {
			switch (nCommand) {

				case 1:
					// new data command => invoce new action if allowed
					if (newAction != null && newAction.isEnabled()) {
						userNew();
					}
					return true;
					
				case 3:
					// save data command => invoke save action if allowed
					if (saveAction != null && saveAction.isEnabled()) {
						userSave();
					}
					return true;
					
				default:
					// do not know what to do...
					return false;
			}
		}
		catch (Exception ex) {
			// show the user what happened!
			Client.getInstance().showException(ex, this);
		}
		
		// failed
		return false;
	}
	
	public void setRCValue(int nValue, Object value) {
		switch (nValue) {
			
			case 1:
				// primary key data
				if (value != null) {
					if (value instanceof PrimaryKeyData) {
						// set panel
						primaryKeyData = (PrimaryKeyData)value;
					}
				}
				else {
					// reset panel
					primaryKeyData = null;
				}
				break;
				
		}
	}

	public Object getRCValue(int nValue) {
		switch (nValue) {

			case 1:
				// primary key data
				return primaryKeyData;
				
			default:
				return null;
		}
	}

	//====================================================
	// PROTECTED METHODS
	//====================================================
    /**
     * User default action search data
     */
    protected abstract void userSearch() throws Exception;
    
    /**
     * User default action new data
     */
    protected abstract void userNew() throws Exception;
    
    /**
     * User default action edit data
     */
    protected abstract void userEdit() throws Exception;
    
    /**
     * User default action cancel
     */
    protected abstract void userCancel() throws Exception;
    
    /**
     * User default action save data
     */
    protected abstract void userSave() throws Exception;
    
    /**
     * User default action delete data
     */
    protected abstract void userDelete() throws Exception;

    /**
     * User default action copy data
     */
    protected abstract void userCopy() throws Exception;
    
    //====================================================
	// ACTIONs
	//====================================================
    /**
     * Search
     */
    protected class SearchAction extends AbstractAction {
    	public SearchAction() {
    		putValue(Action.NAME, rb.getString("searchAction.name"));
    		putValue(Action.SHORT_DESCRIPTION, rb.getString("searchAction.description"));
    		putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("find16"));
    		putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("SEARCH"));
    		putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("find24"));
    	}

    	public void actionPerformed(ActionEvent e) {
    		try {
    			// search data
    			userSearch();
    		}
    		catch (Exception ex) {
    			// show the user what happened
				Client.getInstance().showException(ex, XMLPanel.this);
			}
    	}
    }
	
    /**
     * New
     */
    protected class NewAction extends AbstractAction {
    	public NewAction() {
    		putValue(Action.NAME, rb.getString("newAction.name"));
    		putValue(Action.SHORT_DESCRIPTION, rb.getString("newAction.description"));
    		putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("new16"));
    		putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("NEW"));
    		putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("new24"));
    	}

    	public void actionPerformed(ActionEvent e) {
    		try {
    			// new data
    			userNew();
    		}
    		catch (Exception ex) {
    			// show the user what happened
				Client.getInstance().showException(ex, XMLPanel.this);
			}
    	}
    }
	
	/**
	 * Edit
	 */
	protected class EditAction extends AbstractAction {
		public EditAction() {
			putValue(Action.NAME, rb.getString("editAction.name"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("editAction.description"));
			putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("edit16"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("EDIT"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("edit24"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// edit data
				userEdit();
			}
			catch (Exception ex) {
				// show the user what happened
				Client.getInstance().showException(ex, XMLPanel.this);
			}
		}
	}

	/**
	 * Cancel
	 */
	protected class CancelAction extends AbstractAction {
		public CancelAction() {
			putValue(Action.NAME, rb.getString("cancelAction.name"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("cancelAction.description"));
			putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("cancel16"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("CANCEL"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("cancel24"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// cancel user action
				userCancel();
			}
			catch (Exception ex) {
				// show the user what happened
				Client.getInstance().showException(ex, XMLPanel.this);
			}
		}
	}

	/**
	 * Save
	 */
	protected class SaveAction extends AbstractAction {
		public SaveAction() {
			putValue(Action.NAME, rb.getString("saveAction.name"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("saveAction.description"));
			putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("save16"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("SAVE"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("save24"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// save data
				userSave();
			}
			catch (Exception ex) {
				// show the user what happened
				Client.getInstance().showException(ex, XMLPanel.this);
			}
		}
	}
	
	/**
	 * Delete
	 */
	protected class DeleteAction extends AbstractAction {
		public DeleteAction() {
			putValue(Action.NAME, rb.getString("deleteAction.name"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("deleteAction.description"));
			putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("delete16"));
			putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("DELETE"));
			putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("delete24"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// delete data
				userDelete();
			}
			catch (Exception ex) {
				// show the user what happened
				Client.getInstance().showException(ex, XMLPanel.this);
			}
		}
	}

    /**
     * Copy
     */
    protected class CopyAction extends AbstractAction {
    	public CopyAction() {
    		putValue(Action.NAME, rb.getString("copyAction.name"));
    		putValue(Action.SHORT_DESCRIPTION, rb.getString("copyAction.description"));
    		putValue(Action.SMALL_ICON, Client.getInstance().getIconFactory().createIcon("copy16"));
    		putValue(Action.ACCELERATOR_KEY, KeyStrokes.getKeyStroke("COPY"));
    		putValue("LargeIcon", Client.getInstance().getIconFactory().createIcon("copy24"));
    	}

    	public void actionPerformed(ActionEvent e) {
    		try {
    			// copy data
    			userCopy();
    		}
    		catch (Exception ex) {
    			// show the user what happened
				Client.getInstance().showException(ex, XMLPanel.this);
			}
    	}
    }

}
