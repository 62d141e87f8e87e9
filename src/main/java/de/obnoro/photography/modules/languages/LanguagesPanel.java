/*
 * Sets up the language panel from an XML layout, fills the charset and language-code combo boxes,
 * and keeps them consistent with the two dictionary file fields. The constructor only sets the
 * panel definition and default size; init2 must run after the superclass has built the widgets,
 * because it looks them up through widgetFactory. Before a save, the dictionary file is checked.
 * The save and delete callbacks set a shared flag, and destroy reads it to show an info message.
 */
package de.obnoro.photography.modules.languages;

import de.zalririo.jaf.client.panel.PanelDefinition;
import de.zalririo.jaf.client.xmlpanel.browserpanel.XMLBrowserPanel;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.xmlpanel.widgets.FileButtonWidget;
import de.zalririo.tools.xmlpanel.widgets.combobox.ComboBoxWidget;
import de.obnoro.photography.Client;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.SortedMap;

import javax.swing.JTextField;

/**
 * Languages panel
 *
 */
public class LanguagesPanel extends XMLBrowserPanel {
    
    private static final String ID_DICTIONARY_FILE = "idDictionaryFile";
    private static final String ID_DICTIONARY_FILE_BUTTON = "idDictionaryFileButton";
    private static final String ID_USER_DICTIONARY_FILE = "idUserDictionaryFile";
    private static final String ID_USER_DICTIONARY_FILE_BUTTON = "idUserDictionaryFileButton";
    private static final String ID_CHARSET = "idCharset";
    private static final String ID_LANGUAGE_CODE = "idLanguageCode";
    
    private static final ResourceBundle rb = ResourceBundle.getBundle( LanguagesPanel.class.getName() );
    
    /**
     * Set by a save or a successful delete and read only in destroy; it is never reset, so a
     * single change during the panel's life is enough to trigger the message.
     */
    private boolean bDataChanged;


    /**
     * Constructor
     */
    public LanguagesPanel() {
        PanelDefinition pd = new PanelDefinition();
        
        pd.setName( rb.getString( "panel.name" ) );
        pd.setParameter( "modules/languages/LanguagesPanel.xml" );
        pd.setID( "LANGUAGES" );
        setPanelDefinition( pd );
        
        defaultBounds = new Rectangle( 0, 0, 800, 600 );
    }

    
    /**
     * Initialize
     * @throws Exception
     */
    public void init2() throws Exception {
        // Runs first so the superclass builds the panel before the widgets below are looked up
        // through widgetFactory.
        super.init2();
        
        // Add listeners to dictionary and user dictionary file
        FocusListener focusListener = new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
                String sFilename1 = (String)widgetFactory.getDataValue( ID_DICTIONARY_FILE );
                String sFilename2 = (String)widgetFactory.getDataValue( ID_USER_DICTIONARY_FILE );
                // Charset and language code are cleared only when both file names are null or
                // empty; one filled field keeps them. The same listener is attached to both
                // fields, so leaving either one triggers this check.
                if ( (sFilename1 == null || sFilename1.length() == 0) && (sFilename2 == null || sFilename2.length() == 0 ) ) {
                    widgetFactory.setDataValue( ID_CHARSET, "" );
                    widgetFactory.setDataValue( ID_LANGUAGE_CODE, "" );
                }
            }
        };

        JTextField dictionaryField = (JTextField)widgetFactory.getWidgetComponent( ID_DICTIONARY_FILE );
        dictionaryField.addFocusListener( focusListener );

        JTextField userDictionaryField = (JTextField)widgetFactory.getWidgetComponent( ID_USER_DICTIONARY_FILE );
        userDictionaryField.addFocusListener( focusListener );

        // Add list of supported charsets to combo box
        ComboBoxWidget charsetWidget = (ComboBoxWidget)widgetFactory.getWidget( ID_CHARSET );
        // The leading empty entry lets the charset stay unset, matching the empty value the focus
        // listener writes.
        charsetWidget.addItem( "", "" );
        
        // availableCharsets returns a map sorted by canonical name, so entries are added in that
        // order, each with its canonical name and display name.
        SortedMap<String,Charset> map = Charset.availableCharsets();
        for( String s : map.keySet() ) {
            charsetWidget.addItem( s, map.get( s ).displayName() );
        }
        
        
        ComboBoxWidget languageCodeWidget = (ComboBoxWidget)widgetFactory.getWidget( ID_LANGUAGE_CODE );
        languageCodeWidget.addItem( "", "" );
        
        Locale[] locales = Collator.getAvailableLocales();
        // getAvailableLocales promises no order, so the locales are sorted by their toString form,
        // e.g. "de" before "de_DE" before "en".
        Arrays.sort( locales, new Comparator<Locale>() {
            public int compare( Locale o1, Locale o2 ) {
                return o1.toString().compareTo( o2.toString() );
            }
        } );
        
        for( Locale locale : locales ) {
            String sLocale = locale.toString();
            // The root locale's toString is empty, so it is skipped here; the empty entry added
            // above already stands for no language.
            if ( sLocale != null && sLocale.length() > 0 ) {
                languageCodeWidget.addItem( locale.toString(), locale.toString() );
            }
        }
          

        // Set start directory of file dialog to current directory
        FileButtonWidget dictionaryButtonWidget = (FileButtonWidget)widgetFactory.getWidget( ID_DICTIONARY_FILE_BUTTON );
        FileButtonWidget userDictionaryButtonWidget = (FileButtonWidget)widgetFactory.getWidget( ID_USER_DICTIONARY_FILE_BUTTON );
        // The absolute path of "." is the process working directory, and it becomes the starting
        // folder of both file buttons.
        String sDirectory = new File( "." ).getAbsolutePath();
        dictionaryButtonWidget.setStartDirectory( sDirectory );
        userDictionaryButtonWidget.setStartDirectory( sDirectory );
    }
    
    
    /**
     * Multiple instances are not allowed
     */
    public boolean isMultipleAllowed() {
        return false;
    }
    
    
    
    /**
     * Check if a dictionary file exists. If not, show a warning
     */
     protected void userSaveStart() throws MethodFailedException {
        String sFilename = (String)widgetFactory.getDataValue( ID_DICTIONARY_FILE );
        // An empty or missing dictionary name passes. A non-empty name must be an existing regular
        // file, so a directory fails too.
        if ( sFilename != null && sFilename.length() > 0 ) {
            File file = new File( sFilename );
            if ( !file.exists() || !file.isFile() ) {
                UiUtil.showWarningMessageBox( getTopLevelAncestor(), 
                       Util.getLocalizedMessage( rb, "fileNotValid.text", sFilename ) );
               JTextField jTextField = (JTextField)widgetFactory.getWidgetComponent( ID_DICTIONARY_FILE );
               jTextField.requestFocusInWindow();
               // After the warning, focus is moved to the field and the exception reports the save
               // start as failed.
               throw new MethodFailedException();
            }
        }
   }
    
   
    // Callback
    protected void userSaveImpending( ServerJobList serverJobList ) 
        throws MethodFailedException {
        
        // The flag is set while the save is being prepared, not from its outcome, whereas deletes
        // count only when successful.
        bDataChanged = true;
        
    }
    
    protected void userDeleteFinished( PrimaryKeyData[] pkDataArray, 
                                       boolean bSuccessful ) {
        if ( bSuccessful ) bDataChanged = true;
    }

    
    public void destroy() {
        // The message uses the main frame as its parent rather than this panel, which has just
        // been destroyed.
        super.destroy();

        if ( bDataChanged ) {
            UiUtil.showInfoMessageBox( Client.getInstance().getMainFrame(),
                                       rb.getString( "changed.info" ) );
        }
    
    }
    
}
