/*
 * Configures ReleasePanel for model releases with the MRPanel.xml layout and the ID
 * MODEL_RELEASES; because of this type, the base class passes true to its server job.
 */
package de.obnoro.photography.modules.releases;

import de.zalririo.jaf.client.panel.PanelDefinition;

import java.util.ResourceBundle;

/**
 * Model release panel
 *
 */
public class ModelReleasePanel extends ReleasePanel {
    
    private static final ResourceBundle rb = ResourceBundle.getBundle( ModelReleasePanel.class.getName() );
    
    /**
     * Constructor
     */
    public ModelReleasePanel() {
        PanelDefinition pd = new PanelDefinition();
        
        pd.setName( rb.getString( "panel.name" ) );
        pd.setParameter( "modules/releases/MRPanel.xml" );
        pd.setID( "MODEL_RELEASES" );
        setPanelDefinition( pd );
    }

}
