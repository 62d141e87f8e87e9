/*
 * Declares what a client module supplies: initialisation from its definition, a controller link,
 * info, its panels, state-change handling and disposal.
 */
package de.zalririo.jaf.client.module;

import de.zalririo.jaf.client.panel.ModulePanel;
import de.zalririo.jaf.client.panel.ModuleStateChangeEvent;

/**
 * JAF: ClientModule interface
 */

public interface ClientModule {

	void init(ClientModuleDefinition definition) throws Exception;

	void setModuleController(ModuleController ctrl);

	void dispose();

	ClientModuleInfo getInfo();

	ModulePanel[] getPanel();
	
    void changeModuleState(ModuleStateChangeEvent event);
}
