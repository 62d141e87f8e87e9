/*
 * Drives one ClientModule and its panels. init fetches the module's panels, hands each this
 * controller, and fully activates only the first; the others get their second-stage init2 lazily,
 * on first selection or through assureInitialisation. Panel switches go through
 * setSelectedPanelIndex, which lets the leaving and the entering panel veto or redirect the switch
 * before it is committed, then notifies the ChangeListeners. Dirty checks, saving, broadcasting of
 * state changes and disposal all walk the same panel array.
 */
package de.zalririo.jaf.client.module;

import de.zalririo.jaf.client.panel.ModulePanel;
import de.zalririo.jaf.client.panel.ModuleStateChangeEvent;
import de.zalririo.jaf.client.panel.ModuleStateChangeVetoException;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.ui.panel.PanelState;

import java.util.Vector;

/**
 * JAF: ModuleController
 */

public class ModuleController {
	protected ClientModule
			module;
	protected ClientModuleDefinition
			clientModuleDefinition;
	protected String
			sRights;
	protected ModulePanel[]
			panel;
	/**
	 * One flag per panel; setSelectedPanelIndex and assureInitialisation set it before calling
	 * init2, so that those paths do not run init2 on the same panel again.
	 */
	protected boolean[]
			panelInitialized;
	/**
	 * Starts at 0, matching the first panel that init activates; a negative value means no panel
	 * is selected.
	 */
	protected int
			nSelectedPanelIndex;
	private boolean
			bWriteAllowed = true;
	/**
	 * Created as a Vector by the first addChangeListener; while it is null, firePanelStateChanged
	 * does nothing.
	 */
	protected java.util.List<javax.swing.event.ChangeListener>
			listenerList;
	private ModuleStateChangeEvent
			moduleStateChangeEvent;

	public ModuleController(ClientModule module,
							ClientModuleDefinition clientModuleDefinition)
			throws Exception {
		this.module = module;
		this.clientModuleDefinition = clientModuleDefinition;
	}

	/**
	 * Reads the panels from the module only here, so the module must have its panels ready.
	 * Calling init again replaces the array and resets all initialised flags.
	 */
	public void init() throws Exception {
		moduleStateChangeEvent = new ModuleStateChangeEvent(this);
		panel = module.getPanel();
		if (panel != null) {
			for (ModulePanel p : panel) {
				p.init(this);
			}
			// Panels initialisieren für das erste Panel
			panelInitialized = new boolean[panel.length];
			if (panel.length > 0) {
				// State 1 is the value this class gives the panel being entered, and 2 the panel
				// being left. The first panel gets the impending notice before the actual change,
				// the same order that setSelectedPanelIndex uses.
				moduleStateChangeEvent.setState((byte) 1);
				panel[0].init2();
				panel[0].changeModuleStateImpending(moduleStateChangeEvent);
				panel[0].changeModuleState(moduleStateChangeEvent);
				panelInitialized[0] = true;
			}
			firePanelStateChanged();
		}
	}

	/**
	 * Only panels whose state reports dirty are asked to save; a panel without a PanelState is
	 * skipped.
	 */
	public void saveBeforeDispose() throws MethodFailedException {
		if (panel != null) {
			for (ModulePanel p : panel) {
				PanelState panelState = p.getInfo().getPanelState();
				if (panelState != null && panelState.isDirty()) {
					p.saveBeforeDispose();
				}
			}
		}
	}

	/**
	 * Panels are disposed before the module that supplied them.
	 */
	public void dispose() {
		// dispose panels
		if (panel != null) {
			for (ModulePanel p : panel) {
				p.dispose();
			}
		}
		// dispose module
		module.dispose();
	}

	/**
	 * Guards setSelectedPanelIndex against re-entry, for example when a panel's state handler
	 * selects another panel; nested calls just return.
	 */
	private boolean
			bSelectedPanelIndex;

	public void setSelectedPanelIndex(int nNewSelectedPanelIndex)
			throws Exception {
		if (bSelectedPanelIndex)
			return;
		bSelectedPanelIndex = true;
		try {
			// A negative index stands for no panel; an index at or beyond the array length throws.
			ModulePanel
					oldPanel = nSelectedPanelIndex >= 0
					? panel[nSelectedPanelIndex]
					: null,
					newPanel = nNewSelectedPanelIndex >= 0
							? panel[nNewSelectedPanelIndex]
							: null;
			try {
				if (oldPanel != null) {
					moduleStateChangeEvent.setState((byte) 2);
					moduleStateChangeEvent.setOldPanel(oldPanel);
					moduleStateChangeEvent.setNewPanel(newPanel);
					oldPanel.changeModuleStateImpending(moduleStateChangeEvent);
				}
			}
			catch (ModuleStateChangeVetoException ex) {
				// A veto without a redirect cancels the switch with nothing changed; with a
				// redirect, the target panel replaces the requested one.
				if (ex.getRedirectPanel() == null) {
					// Wechsel abgelehnt
					return;
				}
				newPanel = ex.getRedirectPanel();
			}
			// Each pass initialises the candidate panel if needed, then asks it. A veto with a
			// redirect tries the redirect panel; a veto with none, or one that points back to the
			// old panel, cancels the switch. For example, for a switch from A to B where B
			// redirects to C and C accepts, C becomes selected.
			while (newPanel != null) {
				try {
					nNewSelectedPanelIndex = getPanelIndex(newPanel);
					// Panels initialisieren, falls noch nicht geschehen
					if (!panelInitialized[nNewSelectedPanelIndex]) {
						panelInitialized[nNewSelectedPanelIndex] = true;
						newPanel.init2();
					}
					// Darf das neue Panel gewählt werden?
					moduleStateChangeEvent.setState((byte) 1);
					moduleStateChangeEvent.setOldPanel(oldPanel);
					moduleStateChangeEvent.setNewPanel(newPanel);
					newPanel.changeModuleStateImpending(moduleStateChangeEvent);
				}
				catch (ModuleStateChangeVetoException ex) {
					if (ex.getRedirectPanel() == null
							|| ex.getRedirectPanel() == oldPanel) {
						// Wechsel abgelehnt
						return;
					}
					newPanel = ex.getRedirectPanel();
					continue;
				}
				break;
			}
			// Commit order: the old panel leaves with state 2, the index is updated, then the new
			// panel enters with state 1. So getSelectedPanel still returns the old panel while it
			// is being notified.
			moduleStateChangeEvent.setState((byte) 2);
			moduleStateChangeEvent.setOldPanel(oldPanel);
			moduleStateChangeEvent.setNewPanel(newPanel);
			if (oldPanel != null)
				oldPanel.changeModuleState(moduleStateChangeEvent);
			nSelectedPanelIndex = nNewSelectedPanelIndex;
			if (newPanel != null) {
				moduleStateChangeEvent.setState((byte) 1);
				newPanel.changeModuleState(moduleStateChangeEvent);
			}
			firePanelStateChanged();
		}
		finally {
			// Cleared even when a panel throws, so later selections are not blocked.
			bSelectedPanelIndex = false;
		}
	}

	public void addChangeListener(javax.swing.event.ChangeListener listener) {
		if (listener != null) {
			if (listenerList == null)
				listenerList = new Vector<>();
			listenerList.add(listener);
		}
	}

	public void removeChangeListener(javax.swing.event.ChangeListener listener) {
		if (listener != null && listenerList != null)
			listenerList.remove(listener);
	}

	/**
	 * One ChangeEvent, with this controller as its source, goes to each listener in the order they
	 * were added.
	 */
	protected void firePanelStateChanged() {
		if (listenerList != null) {
			javax.swing.event.ChangeEvent event = new javax.swing.event.ChangeEvent(
					this);
			for (javax.swing.event.ChangeListener listener : listenerList) {
				listener.stateChanged(event);
			}
		}
	}

	public ClientModule getModule() {
		return module;
	}

	public void setModule(ClientModule module) {
		this.module = module;
	}

	/**
	 * Forwards the event to the module first, then to every panel, whether or not that panel has
	 * been initialised.
	 */
	public void changeModuleState(ModuleStateChangeEvent event) {
		module.changeModuleState(event);
		if (panel != null) {
			for (ModulePanel p : panel) {
				p.changeModuleState(event);
			}
		}
	}

	/**
	 * True as soon as one panel's state is dirty; false when there are no panels.
	 */
	public boolean isDirty() {
		boolean bDirty = false;
		if (panel != null) {
			for (ModulePanel p : panel) {
				PanelState panelState = p.getInfo().getPanelState();
				if (panelState != null && panelState.isDirty()) {
					bDirty = true;
					break;
				}
			}
		}
		return bDirty;
	}

	/**
	 * Assure initialisation of panel mp
	 */
	public void assureInitialisation(ModulePanel mp) throws Exception {
		// A panel not held by this controller gives -1 and is ignored.
		int nIndex = getPanelIndex(mp);
		if (nIndex >= 0 && !panelInitialized[nIndex]) {
			panelInitialized[nIndex] = true;
			mp.init2();
		}
	}

	/**
	 * Linear search by panel ID that returns the first match, or -1.
	 */
	public int getPanelIndex(String sID) {
		if (panel != null && sID != null) {
			for (int i = 0; i < panel.length; i++) {
				String sPanelID = panel[i].getInfo().getID();
				if (sPanelID != null && sPanelID.equals(sID)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Compares panels by identity, not by equals.
	 */
	public int getPanelIndex(ModulePanel modulePanel) {
		if (panel != null && modulePanel != null) {
			for (int i = 0; i < panel.length; i++) {
				if (panel[i] == modulePanel) {
					return i;
				}
			}
		}
		return -1;
	}

	public ModulePanel getPanel(String sID) {
		if (panel != null && sID != null) {
			for (ModulePanel p : panel) {
				String sPanelID = p.getInfo().getID();
				if (sPanelID != null && sPanelID.equals(sID)) {
					return p;
				}
			}
		}
		return null;
	}

	public ModulePanel getPanel(int nIndex) {
		if (panel != null && nIndex >= 0 && nIndex < panel.length)
			return panel[nIndex];
		return null;
	}

	public void selectPanel(int nIndex) {
	}

	public void selectPanel(String sID) {
		int nIndex = getPanelIndex(sID);
		if (nIndex >= 0)
			selectPanel(nIndex);
	}

	public void selectPanel(ModulePanel modulePanel) {
		int nIndex = getPanelIndex(modulePanel);
		if (nIndex >= 0)
			selectPanel(nIndex);
	}

	public int getSelectedPanelIndex() {
		return nSelectedPanelIndex;
	}

	public ModulePanel getSelectedPanel() {
		if (panel != null && nSelectedPanelIndex >= 0)
			return panel[nSelectedPanelIndex];
		return null;
	}

	public boolean isWriteAllowed() {
		return bWriteAllowed;
	}

	public void setWriteAllowed(boolean bWriteAllowed) {
		this.bWriteAllowed = bWriteAllowed;
	}

	public ClientModuleDefinition getClientModuleDefinition() {
		return clientModuleDefinition;
	}

	public String getRights() {
		return sRights;
	}

	public void setRights(String sRights) {
		this.sRights = sRights;
	}
}
