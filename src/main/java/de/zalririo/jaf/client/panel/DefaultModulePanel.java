/*
 * Base Swing panel that takes its display data from a PanelDefinition and keeps the
 * ModuleController handed to init. setPanelDefinition copies the ID, name, tooltip and optional
 * icon into a ModulePanelInfo and keeps the raw parameter string for subclasses. Most lifecycle
 * hooks are empty and both component getters return null, so a subclass overrides only what it
 * needs. The frame title and the tab title both come from the definition's name.
 */
package de.zalririo.jaf.client.panel;

import de.zalririo.jaf.client.module.ModuleController;
import de.zalririo.tools.MethodFailedException;
import de.obnoro.photography.frames.DockablePanel;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class DefaultModulePanel extends DockablePanel implements GeneralPanel, ModulePanel {

	protected ModuleController controller;
	/**
	 * Created up front so getInfo never returns null, but its fields stay null until
	 * setPanelDefinition runs.
	 */
	protected ModulePanelInfo panelInfo = new ModulePanelInfo();
	protected String sParameter;
	protected Rectangle defaultBounds;
	
	public void setPanelDefinition(PanelDefinition panelDefinition) {
		panelInfo.setID(panelDefinition.getID());
		panelInfo.setName(panelDefinition.getName());
		panelInfo.setToolTipText(panelDefinition.getToolTipText());
		// The icon is loaded only when the definition names a non-empty path, and that path is
		// resolved as a resource through this class's class loader.
		if ((panelDefinition.getIcon() != null) && (panelDefinition.getIcon().length() > 0)) {
			panelInfo.setIcon(new ImageIcon(DefaultModulePanel.class.getClassLoader().getResource(panelDefinition.getIcon())));
		}

		sParameter = panelDefinition.getParameter();
	}
	
	public Component getComponent() {
		return this;
	}
	
	public void init(ModuleController controller) {
		this.controller = controller;
	}
	
	public void init2() throws Exception {
	}
	
	public void saveBeforeDispose() throws MethodFailedException {
	}

	public void dispose() {
	}
	
	public ModulePanelInfo getInfo() {
		return panelInfo;
	}

	public Action[] getActions() {
		return null;
	}
	
	public JComponent[] getTopComponents() {
		return null;
	}
	

	public void changeModuleStateImpending(ModuleStateChangeEvent event) throws ModuleStateChangeVetoException {
	}

	public void changeModuleState(ModuleStateChangeEvent event) {
	}

	/**
	 * Returns the key under which the frame bounds are stored, built from
	 * the panel ID
	 */
	public String getSettingsKeyFrame() {
		// Needs an ID from setPanelDefinition first, or this throws NullPointerException; the ID
		// "orders" gives "ORDERS_FRAME".
		return panelInfo.getID().toUpperCase() + "_FRAME";
	}

	/**
	 * Returns the default bounds of the frame
	 */
	public Rectangle getDefaultBounds() {
		// Nothing in this class assigns defaultBounds, so this returns null unless a subclass sets
		// the field.
		return defaultBounds;
	}
	
	/**
	 * Returns the title of the frame
	 */
	public String getFrameTitle() {
		return panelInfo.getName();
	}
	
	public String getTabTitle() {
		return panelInfo.getName();
	}

}
