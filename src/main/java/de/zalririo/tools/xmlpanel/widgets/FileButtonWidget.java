/*
 * A "..." button that opens a JFileChooser and sends the chosen file to a connected text field, a
 * connected ImageWidget, or both, then notifies its own action listeners. setAttribute stores the
 * dialog settings and a raw list of connected widget IDs from the XML. initParsingComplete must
 * run after setAttribute, because only there are those IDs looked up in widgetGroup and turned
 * into jTextField or imageWidget. The chooser is built lazily on the first click from the settings
 * current at that moment. The directory the user last browsed is kept in currentDirectory, so each
 * later opening starts there.
 */
package de.zalririo.tools.xmlpanel.widgets;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.string.StringUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.xml.sax.SAXException;

/**
 * Button which opens a file or image-dialog.
 * Counterpart of a textfield or image.
 * 
 */
public class FileButtonWidget extends AbstractButtonWidget
{
   public FileButtonWidget()
   {
      // The button shows only "..."; each click goes straight to showFileChooser, which decides
      // whether a dialog opens at all.
      JButton jButton = new JButton();
      jButton.setText( "..." );
      jButton.addActionListener( new ActionListener()
      	{
			public void actionPerformed( ActionEvent e )
			{
				showFileChooser();
			}
        }
      );
      
      component = jButton;
   }

   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#setAttribute(java.lang.String, java.lang.String)
    */
   public boolean setAttribute( String sAttribute, String sValue ) throws SAXException
   {
      boolean bFound = false;
      
      // Attribute names are compared case-sensitively; any name not handled here goes to the
      // superclass, whose boolean result tells the parser whether the name was recognised.
      if ( sAttribute.equals( "title" ) )
      {
         // Title and approve text pass through StringUtil.applyResourceBundle with panelRB, while
         // the start directory is stored exactly as written.
         this.sTitle = StringUtil.applyResourceBundle( sValue, panelRB );
         bFound = true;
      }
      else if ( sAttribute.equals( "startDirectory" ) )
      {
         this.sStartDirectory = sValue;
         bFound = true;
      }
      else if ( sAttribute.equals( "approveButtonText" ) )
      {
         this.sApproveButtonText = StringUtil.applyResourceBundle( sValue, panelRB );
         bFound = true;
      }
      else if ( sAttribute.equals( "connectedWidgetIDs" ) )
      {
         // Kept as raw text because lookups in widgetGroup happen only in initParsingComplete.
         sConnectedWidgetIDs = sValue;
         bFound = true;
      }
      else if ( sAttribute.equals( "completePath" ) )
      {
         this.bCompletePath = WidgetUtil.convertBoolean( sValue );
         bFound = true;
      }
      else if ( sAttribute.equals( "fileSelectionMode" ) )
      {
		 // Matching ignores case, so "files_only" gives FILES_ONLY; any other value, such as
		 // "ALL", raises a SAXException with the bundle's "exception.fileSelectionMode" message.
		 if ( sValue.equalsIgnoreCase( "FILES_ONLY" ) )
		 {
			nFileSelectionMode = JFileChooser.FILES_ONLY;
		 }
		 else if ( sValue.equalsIgnoreCase( "DIRECTORIES_ONLY" ) )
		 {
			nFileSelectionMode = JFileChooser.DIRECTORIES_ONLY;
		 }
		 else if ( sValue.equalsIgnoreCase( "FILES_AND_DIRECTORIES" ) )
		 {
			nFileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
		 }
		 else
		 {
			 throw new SAXException( MessageFormat.format( rb.getString( "exception.fileSelectionMode" ), sValue ) );
		 }
         bFound = true;
      }
      else
      {
         bFound = super.setAttribute( sAttribute, sValue );
      }
      return bFound;
   }
   
   /**
    * @see de.zalririo.tools.xmlpanel.widgets.Widget#initParsingComplete(ServerJobList)
    */
   public void initParsingComplete( ServerJobList serverJobList ) throws Exception
   {
	  super.initParsingComplete( serverJobList );
	  
      if ( sConnectedWidgetIDs != null && sConnectedWidgetIDs.length() > 0 )
      {
         // Space, comma and semicolon all separate IDs, so "path, preview;x" yields the three IDs
         // "path", "preview" and "x"; if several text fields are listed, the last one wins.
         StringTokenizer st = new StringTokenizer( sConnectedWidgetIDs, " ,;" );
         while ( st.hasMoreTokens() )
         {
            String sWidgetID = st.nextToken().trim();
            Widget w = widgetGroup.getWidget( sWidgetID );
            if ( w == null )
            {
               throw new MethodFailedException( MessageFormat.format( rb.getString( "exception.widgetID" ), sWidgetID, sID ) );
            }
            if ( w instanceof TextFieldWidget )
            {
               // Keeps the text widget's Swing component rather than the widget itself, because
               // showFileChooser only calls setText on it.
               jTextField = (JTextField)w.getComponent();
            }
            else if ( w instanceof ImageWidget )
            {
               imageWidget = (ImageWidget)w;
            }
            else
            {
               throw new MethodFailedException( MessageFormat.format( rb.getString( "exception.widgetTyp" ), sWidgetID, sID ) );
            }
         }
         // Cleared so that a second call to initParsingComplete does not resolve the IDs again.
         sConnectedWidgetIDs = null;
      }
   }

    /**
    * Shows the file chooser.
    * Filename is copied into the adjusted text-component.
    */
   public void showFileChooser()
   {
      // A connected text field that is read-only or disabled blocks the dialog unless an image
      // widget is also connected; with nothing connected, a click does nothing.
      if ( (jTextField != null && jTextField.isEditable() && jTextField.isEnabled()) ||
		   imageWidget != null )
      {
         // Called for its side effect of filling jFileChooser; its return value is not needed
         // here.
         getFileChooser();

         // sStartDirectory counts only until a directory has been remembered; if both are null,
         // JFileChooser falls back to the user's default directory.
         if ( currentDirectory == null && sStartDirectory != null )
         {
            currentDirectory = new File( sStartDirectory );
         }
         
         jFileChooser.setCurrentDirectory( currentDirectory );

		 // showOpenDialog blocks until the user closes the dialog, with this button as its parent.
		 int returnVal = jFileChooser.showOpenDialog( (Component)component );
		 if ( returnVal == JFileChooser.APPROVE_OPTION )
		 {
			if ( jTextField != null )
			{
			   // With bCompletePath true, choosing /data/a.txt writes "/data/a.txt"; with false it
			   // writes only "a.txt".
			   if ( bCompletePath )
			   {
			      jTextField.setText( jFileChooser.getSelectedFile().getAbsolutePath() );
			   }
			   else
			   {
			      jTextField.setText( jFileChooser.getSelectedFile().getName() );
			   }
			}
			if ( imageWidget != null )
			{
			   // The image widget always gets the absolute path, whatever bCompletePath says.
			   imageWidget.setImage( jFileChooser.getSelectedFile().getAbsolutePath() );
			}
			
			// Listeners are told only after the user approves, and only after the connected
			// widgets have been updated.
			fireActionPerformed();
	     }
		 
		 // The directory is remembered even when the dialog was cancelled.
		 currentDirectory = jFileChooser.getCurrentDirectory();
      }
	}

	/**
	 * Gets FileChooser.
	 */
	public JFileChooser getFileChooser()
	{
	   // Created only once, so title, approve text and selection mode set after the first opening
	   // have no effect; setFileChooser can install a different chooser.
	   if ( jFileChooser == null )
	   {
	       jFileChooser = new JFileChooser( sStartDirectory );
           jFileChooser.setDialogTitle( sTitle );
	       jFileChooser.setApproveButtonText( sApproveButtonText );
	       jFileChooser.setFileSelectionMode( nFileSelectionMode );
	   }
	   return jFileChooser;
	}

   /**
    * Sets FileChooser.
    */
   public void setFileChooser( JFileChooser jFileChooser )
   {
      this.jFileChooser = jFileChooser;
   }
   
   public File getCurrentDirectory()
   {
      return currentDirectory;
   }

   public void setCurrentDirectory( File currentDirectory )
   {
      this.currentDirectory = currentDirectory;
   }
   
   /**
    * Gets TextField.
    */
   public JTextField getTextField()
   {
	  return jTextField;
   }

   /**
    * Sets TextField.
    */
   public void setTextField( JTextField jTextField )
   {
	  this.jTextField = jTextField;
   }
   
   /**
    * Returns referenced ImageWidget (if available).
    */
   public ImageWidget getImageWidget()
   {
      return imageWidget;
   }

   /**
    * References ImageWidget (a file can be selected for this widget)
    */
   public void setImageWidget( ImageWidget imageWidget )
   {
      this.imageWidget = imageWidget;
   }
   
   /**
    * Adds listener.
    */
   public void addActionListener( ActionListener listener )
   {
      // Null is ignored, and duplicates are kept, so a listener added twice is called twice.
      if ( listener != null )
      {
         if ( actionListenerList == null )
         {
            actionListenerList = new ArrayList<ActionListener>( 2 );
         }
         
         actionListenerList.add( listener );
      }
   }

   /**
    * Removes listener.
    */
   public void removeActionListener( ActionListener listener )
   {
      if ( listener != null && actionListenerList != null )
      {
         // List.remove drops only the first matching entry.
         actionListenerList.remove( listener );
      }
   }

   /**
    * Fires action event to all registered listeners.
    */
   protected void fireActionPerformed()
   {
      if ( actionListenerList != null )
      {
         // The event's source is this widget rather than the JButton, with id 1 and no command
         // string.
         ActionEvent event =
            new ActionEvent( this, 1, null );
         for ( ActionListener listener : actionListenerList )
         {
            listener.actionPerformed( event );
         }
      }     
   }
   
   /**
    * Gets directory to start the filechooser.
    */
   public String getStartDirectory()
   {
      return sStartDirectory;
   }

   /**
    * Sets directory to start the filechooser.
    */
   public void setStartDirectory( String sStartDirectory )
   {
      this.sStartDirectory = sStartDirectory;
   }

   /**
    * The bundle has the class's name and is loaded when the class initialises; if it is missing,
    * ResourceBundle.getBundle throws MissingResourceException.
    */
   private static final ResourceBundle rb = ResourceBundle.getBundle( FileButtonWidget.class.getName() );

   /**
    * Filechooser dialog.
    */
   private JFileChooser jFileChooser;

   /**
    * TextField, to connect the filename to.
    */
   protected JTextField jTextField;
   
   /**
    * ImageWidget, to let the user select the image to show
    */
   protected ImageWidget imageWidget;

   /**
    * Current directory; stored so that the user generally gets every time 
    * the same view.
    */
   protected File currentDirectory;
   
   /**
	* Title of the dialog.
	*/
   protected String sTitle = rb.getString( "dialog.title" );
	
   /**
	* ApproveButtonText of the dialog.
	*/
   protected String sApproveButtonText = rb.getString( "dialog.approve" );
	
   /**
    * Start directory of the dialog.
    */
   private String sStartDirectory;
   
   /**
	* Dialog can be for files (default), directories or files and directories.
	*/
   protected int nFileSelectionMode = JFileChooser.FILES_ONLY;
   
   /**
	* Return whole path of the file (default).
	*/
   protected boolean bCompletePath = true;

   /**
    * Temporary variable to store widget-ids joined to a comma-delimtited list.
    */
   protected String sConnectedWidgetIDs;

   /**
    * Listener-list for ActionEvents.
    */
   protected List<ActionListener> actionListenerList;
}
