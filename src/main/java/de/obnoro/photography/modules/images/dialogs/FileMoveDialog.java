package de.obnoro.photography.modules.images.dialogs;

import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * Modaler Dialog zum Steuern der Verarbeitung durchgefuehrter Aenderungen an Pfad-Angaben fuer eine
 * Bilder-Kollektion oder eine Kollektion.
 * Dateien koennen verschoben oder kopiert werden (Optionen).
 * 
 * Nach dem Schliessen des Dialogs muessen zunaechst die selektierten Optionen ueber die verfuegbaren
 * get-Methoden ermittelt werden. Der Schalter isContinue() gibt an, ob der InputDialog zum regulaeren
 * Beenden das Fenster mit den Werten der &quot;OK&quot;-Schaltflaeche verlassen wurde.
 * 
 *
 */

public class FileMoveDialog extends javax.swing.JDialog
{
	private static final ResourceBundle rb = ResourceBundle.getBundle( FileMoveDialog.class.getName() );

	private boolean bContinue;	// logischer Schalter fuer Erfolg der Dialog-Beendigung
	

	/**
	 * Dialog erzeugen
	 * 
	 * @param parent		Uebergeordnetes Fenster
	 */
	
	public FileMoveDialog( JFrame parent )
	{
		super( parent, true );

		initComponents();
		de.zalririo.tools.ui.UiUtil.centerComponent( this );
	}

	
	/**
	 * Zuruecksetzen der Optionen auf Standards
	 * 
	 */
	
	public void reset()
	{
		jFilesMoveRadioButton.setSelected( true );
	}
	
	
	/**
	 * Zugriff auf logischen Schalter fuer Erfolg der Dialog-Beendigung
	 * 
	 * @return
	 */
	
	public boolean isContinue()
	{
		return bContinue;
	}
	
	
	/**
	 * Zugriff auf Option &quot;Dateien des Verzeichnis kopieren&quot;
	 * 
	 * @return
	 */
	
	public boolean isCopyFiles()
	{
		return jFilesCopyRadioButton.isSelected();
	}

	
	/**
	 * Zugriff auf Option &quot;Dateien des Verzeichnis verschieben&quot;
	 * 
	 * @return
	 */
	
	public boolean isMoveFiles()
	{
		return jFilesMoveRadioButton.isSelected();
	}
	
	
	/**
	 * Zugriff auf Option &quot;keine Verarbeitung der Dateien des Verzeichnis&quot;
	 * 
	 * @return
	 */
	
	public boolean isNoAction()
	{
		return jFilesNoActionRadioButton.isSelected();
	}
	
	
    // <editor-fold defaultstate="collapsed" desc=" Generated Code (How to Manage) ">//GEN-BEGIN:initComponents
    private void initComponents()
    {

	filesButtonGroup = new javax.swing.ButtonGroup();
	jLabel = new javax.swing.JLabel();
	jFilesLabel = new javax.swing.JLabel();
	jFilesCopyRadioButton = new javax.swing.JRadioButton();
	jFilesMoveRadioButton = new javax.swing.JRadioButton();
	jFilesNoActionRadioButton = new javax.swing.JRadioButton();
	jButtonsPanel = new javax.swing.JPanel();
	jContinueButton = new javax.swing.JButton();
	jCancelButton = new javax.swing.JButton();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle(rb.getString("dialog.title"));
	getContentPane().setLayout(new java.awt.GridBagLayout());

	jLabel.setText(rb.getString("label.text"));
	java.awt.GridBagConstraints gridBagConstraints;
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.gridwidth = 4;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 10.0;
	gridBagConstraints.insets = new java.awt.Insets(8, 8, 0, 8);
	getContentPane().add(jLabel, gridBagConstraints);

	jFilesLabel.setText(rb.getString("files.text"));
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
	getContentPane().add(jFilesLabel, gridBagConstraints);

	filesButtonGroup.add(jFilesCopyRadioButton);
	jFilesCopyRadioButton.setText(rb.getString("copyFiles.text"));
	jFilesCopyRadioButton.setToolTipText(rb.getString("copyFiles.toolTipText"));
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 2;
	gridBagConstraints.gridy = 3;
	getContentPane().add(jFilesCopyRadioButton, gridBagConstraints);

	filesButtonGroup.add(jFilesMoveRadioButton);
	jFilesMoveRadioButton.setText(rb.getString("moveFiles.text"));
	jFilesMoveRadioButton.setToolTipText(rb.getString("moveFiles.toolTipText"));
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
	getContentPane().add(jFilesMoveRadioButton, gridBagConstraints);

	filesButtonGroup.add(jFilesNoActionRadioButton);
	jFilesNoActionRadioButton.setText(rb.getString("noActionFiles.text"));
	jFilesNoActionRadioButton.setToolTipText(rb.getString("noActionFiles.toolTipText"));
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 3;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	getContentPane().add(jFilesNoActionRadioButton, gridBagConstraints);

	jButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 5));

	jContinueButton.setText(rb.getString("continue.text"));
	jContinueButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jContinueButtonActionPerformed(evt);
	    }
	});

	jButtonsPanel.add(jContinueButton);

	jCancelButton.setText(rb.getString("cancel.text"));
	jCancelButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jCancelButtonActionPerformed(evt);
	    }
	});

	jButtonsPanel.add(jCancelButton);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 4;
	gridBagConstraints.gridwidth = 4;
	gridBagConstraints.insets = new java.awt.Insets(5, 0, 4, 0);
	getContentPane().add(jButtonsPanel, gridBagConstraints);

	pack();
    }//GEN-END:initComponents

	private void jContinueButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jContinueButtonActionPerformed
	{//GEN-HEADEREND:event_jContinueButtonActionPerformed
		bContinue = true;
		setVisible( false );
	}//GEN-LAST:event_jContinueButtonActionPerformed

	private void jCancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCancelButtonActionPerformed
	{//GEN-HEADEREND:event_jCancelButtonActionPerformed
		bContinue = false;
		setVisible( false );
	}//GEN-LAST:event_jCancelButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup filesButtonGroup;
    private javax.swing.JPanel jButtonsPanel;
    private javax.swing.JButton jCancelButton;
    private javax.swing.JButton jContinueButton;
    private javax.swing.JRadioButton jFilesCopyRadioButton;
    private javax.swing.JLabel jFilesLabel;
    private javax.swing.JRadioButton jFilesMoveRadioButton;
    private javax.swing.JRadioButton jFilesNoActionRadioButton;
    private javax.swing.JLabel jLabel;
    // End of variables declaration//GEN-END:variables

}
