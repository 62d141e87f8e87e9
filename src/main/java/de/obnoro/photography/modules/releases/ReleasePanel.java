/*
 * Base browser panel for releases that adds one ID text field per account and keeps these IDs in
 * step with the selected release through a single reused ReleaseServerJob. init2 builds the fields
 * and the job. Loading a row queues the job with operation 3, and releaseJobFinished copies the
 * returned IDs into the fields and originalIDs. Saving queues the job with operation 1 or 2 plus
 * the field texts and per-account changed flags, while deleting queues it with DELETE. Document
 * listeners compare the fields with originalIDs to mark the panel dirty, and setState switches
 * whether the fields are editable.
 */
package de.obnoro.photography.modules.releases;

import de.zalririo.jaf.client.xmlpanel.browserpanel.TableDataBrowser;
import de.zalririo.jaf.client.xmlpanel.browserpanel.XMLBrowserPanel;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.job.ServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.job.ServerJobListListener;
import de.zalririo.tools.job.ServerJobListener;
import de.zalririo.tools.xmlpanel.DataRow;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Release panel. This is a super class for model and property release panels.
 *
 */
public abstract class ReleasePanel extends XMLBrowserPanel {
    
    /**
     * Indexed like Accounts.getAccounts(); the same index is used for originalIDs and the job's ID
     * arrays.
     */
    private JTextField[] jAccountIDTextFields;
    /**
     * The same instance serves load, save and delete, and its operation is overwritten before each
     * queueing.
     */
    private ReleaseServerJob releaseServerJob;

    /**
     * IDs as last loaded, or emptied on state 3, used for the dirty check and for the per-account
     * changed flags on save.
     */
    private String[] originalIDs;

    
    /**
     * Constructor
     */
    public ReleasePanel() {
        defaultBounds = new Rectangle( 0, 0, 1000, 700 );
    }
    

    /**
     * Initialize
     * @throws Exception
     */
    public void init2() throws Exception {
        super.init2();
        
        releaseServerJob = new ReleaseServerJob( this instanceof ModelReleasePanel );
        releaseServerJob.setServerJobListener( new ServerJobListener() {
            public void jobFinished( 
                    ServerJobList clientJobList, ServerJobList serverJobList,
                    ServerJob clientJob, ServerJob serverJob ) throws Exception {
      
                releaseJobFinished( clientJobList, serverJobList, clientJob, serverJob );
            }
         } );
        
        JPanel jPanel = (JPanel)widgetFactory.getWidgetComponent( "idAccountData" );        

        Account[] accounts = Accounts.getAccounts();
        originalIDs = new String[accounts.length];
        GridBagConstraints constraints = new GridBagConstraints();
        Insets insetsLabel = new Insets( 5, 5, 0, 0 );
        Insets insetsField = new Insets( 5, 5, 0, 0 );
        jAccountIDTextFields = new JTextField[accounts.length];
        
        // Two accounts per grid row: the label goes in column 0 or 2 and the field in the next
        // column. E.g. i=3 gives a label at gridx 2, gridy 1 and a field at gridx 3.
        for ( int i=0; i<accounts.length; i++ ) {
            JLabel jLabel = new JLabel( accounts[i].getName() + " ID:" );
            constraints.gridx = (i % 2) * 2;
            constraints.gridy = i / 2;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.insets = insetsLabel;
            jPanel.add( jLabel, constraints );

            
            jAccountIDTextFields[i] = new JTextField();
            UiUtil2.setComponentSizeForChars( jAccountIDTextFields[i], 10.0f );
            UiUtil2.addSelectAllFocusListener( jAccountIDTextFields[i] );
            // The listener fires on every insert or remove, including the setText calls made when
            // loading or clearing.
            jAccountIDTextFields[i].getDocument().addDocumentListener( new MyDocumentListener() );
            // Fields start read-only; setState makes them editable only in states 3, 4 and 5.
            jAccountIDTextFields[i].setEditable( false );
            constraints.gridx++;
            
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = insetsField;
            jPanel.add( jAccountIDTextFields[i], constraints );
        }

        JLabel jLabel = new JLabel();
        constraints.gridx = 0;
        // Row accounts.length always lies below the last pair row, which needs only half as many
        // rows. The empty label spans all four columns and takes the extra weight, which pushes
        // the pairs to the top left.
        constraints.gridy = accounts.length;
        constraints.gridwidth = 4;
        constraints.weightx = 10;
        constraints.weighty = 10;
        constraints.fill = GridBagConstraints.BOTH;
        jPanel.add( jLabel, constraints );
        
        
        JTable jTable = ( (TableDataBrowser)dataBrowser ).getXMLTable().getTable();
        jTable.addMouseListener(new MouseAdapter() { 
            public void mouseClicked( MouseEvent e ) {
                jTableMouseClicked( e );
            }
         });
        
        UiUtil2.correctLayout( this );
    }
    
    
    /**
     * Mouse was clicked on table
     * @param e
     */
    private void jTableMouseClicked( MouseEvent e ) {
        // Only double-clicks act, and only when a row is selected.
        if ( e.getClickCount() == 2 ) {
            
            // Double-click
            
            DataRow dataRow = ( (TableDataBrowser)dataBrowser ).getXMLTable().getSelectedDataRow();
            if ( dataRow != null ) {
                // The file path comes from the column named fileColumn in the table parameter.
                int nIndex = ( (TableDataBrowser)dataBrowser ).getXMLTable().getParameter().getColumnIndex( "fileColumn" );
                String sFile = dataRow.getData()[nIndex].toString();
                Client.getInstance().showRelease( new File( sFile ), true );

            }
        
        }
        
    }
    

    /**
     * State changed.
     * Enable or disable the account ID fields depending on the new state
     * and clear them for some states.
     * @param nNewState new state
     * @return true if a state change has actually been done
     */
     protected boolean setState( byte nNewState ) {
        // If the superclass rejects the state, nothing here changes and false is returned.
        if ( super.setState( nNewState ) ) {
            boolean bEditable = false;
            
            switch( nNewState ) {
                case 1:
                    bEditable = false;
                    clearIDFields();
                    break;
                case 2:
                    bEditable = false;
                    break;
                case 3:
                    // State 3 empties originalIDs and the fields, then falls through to 4 and 5 to
                    // become editable, so it starts with empty and unchanged IDs.
                    Arrays.fill( originalIDs, "" );
                    clearIDFields();
                case 4:
                case 5:
                    bEditable = true;
                    break;
                case 6:
                    bEditable = false;
                    break;
                case 7:
                    bEditable = false;
                    clearIDFields();
                    break;
            
            }
            
            // This guard covers calls made before init2 has created the fields.
            if ( jAccountIDTextFields != null ) {
                for ( JTextField jTextField : jAccountIDTextFields ) {
                    jTextField.setEditable( bEditable );
                }
            }

            return true;
        }
        
        return false;
    }

    
    /**
     * Load data row. Retrieve all accounts IDs for this release.
     */
    protected void loadDataRowImpending(ServerJobList serverJobList) {
        
        // Operation 3 is also the value releaseJobFinished checks to fill the fields.
        releaseServerJob.setOperation( (byte)3 );
        serverJobList.addJob( releaseServerJob );
        
    }

    
    /**
     * Save or update account IDs
     */
    protected void userSaveImpending( ServerJobList serverJobList ) {
        
        // Choose the operation depending on the current panel state
        if ( nState != 3 && nState != 5 ) {
            
            releaseServerJob.setOperation( (byte)2 );
            
        } else {
            
            releaseServerJob.setOperation( (byte)1 );
        }

        
        // The job's arrays are filled in place. IDs are trimmed, but the changed flag compares the
        // untrimmed text, so added spaces alone count as a change.
        String[] ids = releaseServerJob.getIDs();
        boolean idsChanged[] = releaseServerJob.getIDsChanged();

        // The loop runs over the job's array length and uses the same i for the fields and
        // originalIDs, so all three must match per account.
        for( int i=0; i<ids.length; i++ ) {
            ids[i] = jAccountIDTextFields[i].getText().trim();
            idsChanged[i] = !jAccountIDTextFields[i].getText().equals( originalIDs[i] );
        }

        serverJobList.addJob( releaseServerJob );
        
        
        // Make sure image list is updated
        serverJobList.addServerJobQueueListener( new ServerJobListListener() {
            public void init(ServerJobList serverJobList) throws Exception {
                // Nothing to initialize
            }
            
            public void finish(ServerJobList clientJobList, ServerJobList serverJobList) throws Exception {
                // Runs after the whole job list has finished and refreshes the releases list of
                // the image data panel.
                Client.getInstance().getMainFrame().getMainPanel().getImageDataPanel().getReleasesPanel().updateList();
            }
        } );
        
    }

    
    /**
     * Delete the account IDs and assignments of the deleted releases
     */
    protected void userDeleteImpending( PrimaryKeyData[] pkDataArray, ServerJobList serverJobList ) {
        releaseServerJob.setOperation( ReleaseServerJob.DELETE );
        serverJobList.addJob( releaseServerJob );
    }

    
    /**
     * Multiple instances are not allowed
     */
    public boolean isMultipleAllowed() {
        return false;
    }
    
    
    /**
     * Clear all ID fields
     */
    private void clearIDFields() {
        // Does nothing before init2; each setText fires the document listener, so clearing can
        // mark an editable panel dirty.
        if ( jAccountIDTextFields != null ) {
            for( int i=0; i<jAccountIDTextFields.length; i++ ) {
                jAccountIDTextFields[i].setText( "" );
            }
        }
    }
    
    
    
    /**
     * Job has finished
     * @param clientJobList
     * @param serverJobList
     * @param clientJob
     * @param serverJob
     * @throws Exception
     */
    private void releaseJobFinished(
            ServerJobList clientJobList, ServerJobList serverJobList,
            ServerJob clientJob, ServerJob serverJob) throws Exception {
        
        // Results are read from the finished server-side job; the client job is not used.
        ReleaseServerJob job = (ReleaseServerJob)serverJob;

        // Show the retrieved account IDs
        if ( job.getOperation() == 3 ) {
            String[] ids = job.getIDs();
            // The flags are reset on the panel's own job, not on the returned one, so the next
            // save starts with every flag cleared.
            boolean[] idsChanged = releaseServerJob.getIDsChanged();
            for( int i=0; i<ids.length; i++ ) {
                idsChanged[i] = false;
                // originalIDs[i] is set before setText, so the listener fired by setText compares
                // the field with its new original.
                originalIDs[i] = ids[i];
                jAccountIDTextFields[i].setText( ids[i] );
            }
        }
        
        
    }
    
    
    /**
     * Check if widgets are dirty.
     */
    private void checkOriginalState() {
        // The ID fields are compared only in editable states and only if the widget check left the
        // panel clean; one differing field, e.g. "A1" against "A2", sets dirty and ends the loop.
        if ( panelInfo.getPanelState().isEditable() ) {
            widgetGroup.checkOriginalState();

            if ( !panelInfo.getPanelState().isDirty() ) {
                for( int i=0; i<originalIDs.length; i++ ) {
                    if ( !jAccountIDTextFields[i].getText().equals( originalIDs[i] ) ) {
                        panelInfo.getPanelState().setDirty( true );
                        break;
                    }
                }
            }
        }
    }

    
    /**
     * Listens for changes in the account ID fields
     *
     */
    class MyDocumentListener implements DocumentListener {
        
        public MyDocumentListener() {
        }
        
        public void insertUpdate( DocumentEvent e ) {
            checkOriginalState();
        }
        
        public void removeUpdate( DocumentEvent e ) {
            checkOriginalState();
        }
        
        public void changedUpdate(DocumentEvent e) {
            
            // Ignore. Only when inserting or deleting text
        }
    }

}
