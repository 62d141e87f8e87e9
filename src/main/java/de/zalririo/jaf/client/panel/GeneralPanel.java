package de.zalririo.jaf.client.panel;

/**
 * Interface all panels must implement. It defines a method to pass data
 * from an panel definition to the panels (e.g. from an xml file).
 */
public interface GeneralPanel {
	public void setPanelDefinition(PanelDefinition panelDefinition);
}
