package de.zalririo.jaf.client.panel;

import de.zalririo.jaf.client.module.ModuleController;
import de.zalririo.tools.MethodFailedException;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JComponent;

/*
 * Interface all panels that are part of a module must implement
 */
public interface ModulePanel {
	
	/*
	 * Returns the component that represents this panel. So a panel has
	 * not to be a component itself.
	 */
	public Component getComponent();
	
	public void init(ModuleController controller);
	public void init2() throws Exception;
	public void saveBeforeDispose() throws MethodFailedException;
	public void dispose();

	public ModulePanelInfo getInfo();
	public Action[] getActions();
	public JComponent[] getTopComponents();
	
	public void changeModuleStateImpending(ModuleStateChangeEvent event) throws ModuleStateChangeVetoException;
	public void changeModuleState(ModuleStateChangeEvent event);

}
