/*
 * Configures ReleasePanel for property releases with the PRPanel.xml layout and the ID
 * PROPERTY_RELEASES; not being a ModelReleasePanel, it makes the base class pass false to its
 * server job.
 */
package de.obnoro.photography.modules.releases;

import de.zalririo.jaf.client.panel.PanelDefinition;

import java.util.ResourceBundle;

/**
 * Property release panel
 *
 */
public class PropertyReleasePanel extends ReleasePanel {
    
    private static final ResourceBundle rb = ResourceBundle.getBundle( PropertyReleasePanel.class.getName() );
    
    /**
     * Constructor
     */
    public PropertyReleasePanel() {
        PanelDefinition pd = new PanelDefinition();
        
        pd.setName( rb.getString( "panel.name" ) );
        pd.setParameter( "modules/releases/PRPanel.xml" );
        pd.setID( "PROPERTY_RELEASES" );
        setPanelDefinition( pd );
    }

}
