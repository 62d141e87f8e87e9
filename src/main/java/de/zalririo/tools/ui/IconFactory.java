package de.zalririo.tools.ui;

import de.obnoro.photography.Client;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconFactory
// ----------------------------------------------------------------------------
{
    private static final ResourceBundle rb = ResourceBundle.getBundle(IconFactory.class.getName());

    private Properties iconProperties = new Properties();
    // ------------------------------------------------------------------------



	/**
	 * Erzeugt eine neue Instanz mit den Werten aus der Properties-Datei.
     * @param sDefaultProperties   Properties-Datei mit den Icon-Standardeinstellungen
     * @param sApplicationProperties Optionale applikationsspezifische Properties-Datei, deren Werte die Standardwerte überschreiben
     * @throws Exception
     */
    public IconFactory(final String sDefaultProperties, String sApplicationProperties) throws Exception
	// ------------------------------------------------------------------------
    {
		// Standard-Properties laden
	    InputStream in = IconFactory.class.getClassLoader().getResourceAsStream(sDefaultProperties);
	    iconProperties.load(in);
	    in.close();
	    
	    // Applikationsspezifische Properties überladen
	    in = IconFactory.class.getClassLoader().getResourceAsStream(sApplicationProperties);
	    if (in != null)
	    {
		    iconProperties.load(in);
		    in.close();
	    }
    }
	// ------------------------------------------------------------------------




	/**
	 * Erzeugt ein Icon, welches über seinen Namen definiert wird.
	 * Die Zuordnung Name - Icon wird in einer Properies-Datei definiert.
	 * 
	 * @param sIconName Name des Icons.
	 * @return Das Icon, wenn existent, sonst null.
	 */
    public Icon createIcon(final String sIconName)
	// ------------------------------------------------------------------------
    {
        String sIconPath = iconProperties.getProperty(sIconName);
        if (sIconPath != null)
        {
            URL url = IconFactory.class.getClassLoader().getResource(sIconPath);
            if (url != null)
            {
                return new ImageIcon(url);
            }
            else
				Client.getInstance().getLog().
					logError(MessageFormat.format(rb.getString("exception.iconURL"), sIconPath));
        }
        else
			Client.getInstance().getLog().
				logError(MessageFormat.format(rb.getString("exception.iconName"), sIconName));

        return null;
    }
	// ------------------------------------------------------------------------
}
