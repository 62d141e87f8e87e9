package de.obnoro.photography.modules.images.dialogs;

import de.zalririo.tools.file.FileOperationAdapter;
import de.zalririo.tools.file.FileUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingWorker;

/**
 * Allgemeiner Dialog zur Fortschritts-Anzeige bei Dateioperationen
 * auf Verzeichnissen.
 * Vor der Nutzung muss der Dialog mittels der init()-Methode vollstaendig initialisiert werden.
 * Aufgaben werden ueber die Methode <code>addJob()</code> hinzugefuegt.
 * 
 * Die Logik wird erst beim Oeffnen des Dialogs gestartet, mithin erst bei Aufruf der <code>setVisible(true)</code>-Methode
 * 
 * Der Dialog basiert intern auf einer Swing-Worker-Instanz sowie einem Adapter-Objekt. Die Nutzer
 * des Dialogs muessen diese Komponente einsetzen, um adaequate Dateioperationen zu realisieren (siehe
 * Doc des Adapter-Interface)
 * 
 * 
 *
 */

public class FileOperationDialog extends AbstractDialog
{
	private static final ResourceBundle rb = ResourceBundle.getBundle( FileOperationDialog.class.getName() );

	private static final String SETTINGS_KEY_DIALOG = "FILE_OPERATION_DIALOG";
	private static final Rectangle DEFAULT_BOUNDS = new Rectangle( 0, 0, 600, 500 );

	
	// Jobs werden beim Oeffnen des Dialogs ausgefuehrt
	
	private class Job
	{
		public byte nOperation;
		
		public Job( byte nOperation )
		{
			this.nOperation = nOperation;
		}
	}
	
	private class FilesJob extends Job
	{
		public File[] files;
		public File destDir;
		
		public FilesJob( byte nOperation, File[] files, File destDir )
		{
			super( nOperation );
			
			this.files = files;
			this.destDir = destDir;
		}
	}
	
	private class DirectoryJob extends Job
	{
		public File sourceDir;
		public File destDir;
		public boolean bSubDirs;
		public boolean bProcessAllFiles;
		
		public DirectoryJob( byte nOperation, File sourceDir, File destDir, boolean bCopySubDirs, boolean bProcessAllFiles )
		{
			super( nOperation );
			
			this.sourceDir = sourceDir;
			this.destDir = destDir;
			this.bSubDirs = bCopySubDirs;
			this.bProcessAllFiles = bProcessAllFiles;
		}
	}
	
	
	
	/**
	 * Swing-Worker, der im Hintergrund schrittweise alle geforderte Dateioperationen ausfuehrt. Implementiert
	 * zusaetzlich direkt das notwendige Interface.
	 * 
	 */
	
	private class CopyWorker extends SwingWorker<Object,String> implements FileOperationAdapter
	{
		@Override
		protected Object doInBackground() throws Exception
		{
			// kurze Pause vor Beginn der Dateioperationen
			
			try
			{
				Thread.sleep( 500 );
			}
			catch( InterruptedException e ) {}
			
			
			boolean bResult = true;
			
			for( Job job : jobs )
			{
				// Worker abgebrochen?
				
				if( isCancelled() )
					return null;
				
				
				try
				{
					// Verzeichnis-Operation (1 = kopieren, 2 = verschieben)

					if( job instanceof DirectoryJob )
					{
						DirectoryJob djob = (DirectoryJob)job;
						
						if( djob.nOperation == 1 )
							bResult = FileUtil.copyDirectory( djob.sourceDir, djob.destDir, djob.bSubDirs, djob.bProcessAllFiles, this );
						else
						if( djob.nOperation == 2 )
							bResult = FileUtil.moveDirectory( djob.sourceDir, djob.destDir, djob.bSubDirs, djob.bProcessAllFiles, this );
							
					}

					
					// Dateien-Operation (1 = kopieren, 2 = verschieben)

					else if( job instanceof FilesJob )
					{
						FilesJob fjob = (FilesJob)job;

						if( fjob.nOperation == 1 )
							bResult = FileUtil.copyFiles( fjob.files, fjob.destDir, this );
						else
						if( fjob.nOperation == 2 )
							bResult = FileUtil.moveFiles( fjob.files, fjob.destDir, this );
						
					}
					
					// Job erfolgreich?
					
					if( !bResult )
					{
						publish( rb.getString( "fileOperationCancelled" ) + "\n" );
						break;
					}
					
				}
				catch( IOException ex )
				{
					// Fehlermeldung ausgeben
					
					publish( rb.getString( "fileError" ) + " " + ex.getMessage() + "\n" );
					bResult = false;
					break;
				}
				catch( Exception ex )
				{
					Client.getInstance().getLog().logException( ex );
				}
			}
			
			
			if( bResult )
				publish( rb.getString( "fileOperationFinished" ) + "\n" );

			return null;
		}

		@Override
		protected void process( List<String> eventList )
		{
			for( String s : eventList )
			{
				jTextArea.append( s );
				UiUtil2.scrollDown( jScrollPane );
			}
		}

		@Override
		protected void done()
		{
			jCancelButton.setText( rb.getString( "close.text" ) );
			worker = null;
		}
		
		
		
		// * FileOperationAdapter *
		

		@Override
		public boolean canContinue()
		{
			return !isCancelled();
		}

		@Override
		public boolean processFile( File srcFile, File destFile )
		{
			return adapter.processFile( srcFile, destFile );
		}

		@Override
		public void message( String sMessage )
		{
			publish( sMessage );
		}
	}
	
	
	
	private final FileOperationDialogAdapter adapter;	// interner Adapter
	private final List<Job> jobs = new ArrayList<>();	// private Joblist
	
	private CopyWorker worker;	// interner Worker
	

	/**
	 * Dialog erzeugen
	 * 
	 * @param parent		Uebergeordnetes Fenster
	 * @param adapter	Adapter-Objekt, ueber das die Logik erfolgt
	 */
	
	public FileOperationDialog( Frame parent, FileOperationDialogAdapter adapter )
	{
		super( parent );
		
		this.adapter = adapter;
	}

	
	// * AbstractDialog *
	
	
	@Override
	public void init()
	{
		initComponents();
		super.init();
	}

	@Override
	public String getSettingsKeyDialogBounds()
	{
		return SETTINGS_KEY_DIALOG;
	}

	@Override
	public Rectangle getDefaultBounds()
	{
		return DEFAULT_BOUNDS;
	}

	
	
	/**
	 * Fuegt neuen Job fuer Verzeichnisverarbeitung hinzu
	 * 
	 * @param nOperation			Operation
	 * @param sourceDir			Quellverzeichnis
	 * @param destDir			Zielverzeichnis
	 * @param bCopySubDirs		Schalter fuer Verarbeitung von Unterverzeichnissen
	 * @param bProcessAllFiles	Schalter fuer Verarbeitung aller Dateien des Verzeichnis
	 */
	
	public void addJob( byte nOperation, File sourceDir, File destDir, boolean bCopySubDirs, boolean bProcessAllFiles )
	{
		jobs.add( new DirectoryJob( nOperation, sourceDir, destDir, bCopySubDirs, bProcessAllFiles ) );
	}

	
	/**
	 * Fuegt neuen Job fuer Dateiliste hinzu
	 * 
	 * @param nOperation		Operation
	 * @param files			Liste der Dateien (Vollpfad)
	 * @param destDir		Zielverzeichnis
	 */
	
	public void addJob( byte nOperation, File[] files, File destDir )
	{
		jobs.add( new FilesJob( nOperation, files, destDir ) );
	}
	
	
	/**
	 * Oeffnet Dialog zur Fortschrittsverfolgung und startet die Dateioperationen
	 * 
	 */
	@Override
	public void setVisible( boolean b )
	{
		if( b )
		{
			worker = new CopyWorker();
			worker.execute();
		}
		
		super.setVisible( b );
	}
	
	
    // <editor-fold defaultstate="collapsed" desc=" Generated Code (How to Manage) ">//GEN-BEGIN:initComponents
    private void initComponents()
    {

	jScrollPane = new javax.swing.JScrollPane();
	jTextArea = new javax.swing.JTextArea();
	jCancelButton = new javax.swing.JButton();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle(rb.getString("dialog.title"));
	getContentPane().setLayout(new java.awt.GridBagLayout());

	jTextArea.setEditable(false);
	jTextArea.setColumns(20);
	jTextArea.setRows(5);
	jScrollPane.setViewportView(jTextArea);

	java.awt.GridBagConstraints gridBagConstraints;
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 10.0;
	gridBagConstraints.weighty = 10.0;
	getContentPane().add(jScrollPane, gridBagConstraints);

	jCancelButton.setText(rb.getString("cancel.text"));
	jCancelButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jCancelButtonActionPerformed(evt);
	    }
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
	getContentPane().add(jCancelButton, gridBagConstraints);

	pack();
    }//GEN-END:initComponents

	private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCancelButtonActionPerformed
	{//GEN-HEADEREND:event_jCancelButtonActionPerformed
		if( worker != null )
			worker.cancel( true );
		else
			setVisible( false );
	}//GEN-LAST:event_jCancelButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jCancelButton;
    private javax.swing.JScrollPane jScrollPane;
    private javax.swing.JTextArea jTextArea;
    // End of variables declaration//GEN-END:variables

}
