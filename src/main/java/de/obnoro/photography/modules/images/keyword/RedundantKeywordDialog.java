/*
 * Shows keywords from a RedundantKeywordModel in a table and lets the user merge several selected
 * rows into one keyword. init() builds the columns: fixed ones plus one per additional language,
 * replaced by a saved layout when one exists. It also wires the mouse and selection listeners, and
 * shutdown() stores the column layout again. The selection listener records the first singly
 * selected row in nFirstIndex, which the combine handler prefers as the merge target.
 * Double-clicking a row opens a reused KeywordDialog and hands a confirmed edit to the shared
 * KeywordModel.
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.table.GeneralTableCellRenderer;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.dialogs.AbstractDialog;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;

public class RedundantKeywordDialog extends AbstractDialog
{
  private static final String SETTINGS_KEY_DIALOG = "REDUNDANT_KEYWORD_DIALOG";
  private static final String SETTINGS_KEY_TABLE_COLUMNS = "REDUNDANT_KEYWORD_DIALOG_TABLE";
  private static final Rectangle DEFAULT_BOUNDS = new Rectangle(0, 0, 930, 600);

  private static final ResourceBundle rb = ResourceBundle.getBundle(RedundantKeywordDialog.class.getName());
  
  private JTable jTable;
  private RedundantKeywordModel model;
  private final KeywordModel keywordModel;
  private KeywordDialog keywordDialog;
  
  /**
   * Row that was the only selected row before the selection grew, or -1 once nothing is selected.
   * Example: select row 3, then ctrl-click rows 5 and 7; it stays 3, so row 3 becomes the merge
   * target.
   */
  private int nFirstIndex = -1;

  /**
   * Only the generated components are built here; jTable and model are created in init(), so
   * init() must run before shutdown(), which reads jTable.
   */
  public RedundantKeywordDialog(Frame parent, KeywordModel keywordModel) 
  {
    super(parent);

    this.keywordModel = keywordModel;
    
    initComponents();
  }

  @Override
  public void init() 
  {
    super.init();
    
    // Combine stays disabled until the selection listener sees two or more selected rows.
    jCombineButton.setEnabled(false);

    /* Tabellenspalten */
    DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
    // nIndex is the model column each view column binds to. The language columns sit in the
    // middle, so every later column shifts by the number of additional languages. With two
    // languages, usages gets index 6 instead of 4.
    int nIndex = 0;
    UiUtil2.addTableColumn(dtcm, nIndex++, 120, 10, 300, rb.getString("tableColumn.name"), null);
    UiUtil2.addTableColumn(dtcm, nIndex++, 120, 10, 500, rb.getString("tableColumn.description"), null);
    UiUtil2.addTableColumn(dtcm, nIndex++, 250, 10, 700, rb.getString("tableColumn.path"), null);
    UiUtil2.addTableColumn(dtcm, nIndex++, 50, 10, 200, rb.getString("tableColumn.priority"), new GeneralTableCellRenderer((byte) 1, 4));
    Language[] languages = Configuration.getAdditionalLanguages();
    for (Language language : languages)
      UiUtil2.addTableColumn(dtcm, nIndex++, 120, 10, 250, language.getName(), null);
    UiUtil2.addTableColumn(dtcm, nIndex++, 50, 10, 200, rb.getString("tableColumn.usages"), null);
    UiUtil2.addTableColumn(dtcm, nIndex++, 50, 10, 200, rb.getString("tableColumn.include"), null);
    UiUtil2.addTableColumn(dtcm, nIndex++, 50, 10, 200, rb.getString("tableColumn.synonym"), null);
    UiUtil2.addTableColumn(dtcm, nIndex++, 50, 10, 200, rb.getString("tableColumn.parents"), null);
    UiUtil2.addTableColumn(dtcm, nIndex++, 50, 10, 200, rb.getString("tableColumn.children"), null);
    
    // The layout saved by shutdown() under SETTINGS_KEY_TABLE_COLUMNS may reorder or resize the
    // columns; if this yields null, the freshly built dtcm is used below.
    DefaultTableColumnModel dtcm2 = UiUtil2.getCustomizedTableColumnModel(dtcm, Client.getInstance().getUISetting(SETTINGS_KEY_TABLE_COLUMNS));
    
    // If the model cannot be loaded, the exception is shown and model stays null, so JTable falls
    // back to its own empty default data model.
    try
    {
      model = new RedundantKeywordModel();
    }
    catch(SQLException ex) { Client.getInstance().showException(ex); }
    jTable = new JTable(model, dtcm2 != null ? dtcm2 : dtcm);
    // With auto-resize off, the widths set above are kept and the scroll pane scrolls horizontally
    // instead of squeezing the many columns.
    jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    FontUtil.setTableRowHeight(jTable);
    
    /* Listener */
    jTable.addMouseListener(new MouseAdapter() 
    {
      @Override
      public void mouseClicked(MouseEvent e) 
      {
        jTableMouseClicked(e);
      }
    });
    jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
    {
      @Override
      public void valueChanged(ListSelectionEvent e) 
      {
        jTableValueChanged(e);
      }
    });

    jTableScrollPane.setViewportView(jTable);
  }
  
  private void jTableMouseClicked(MouseEvent e) 
  {
    try 
    {
      // Only double clicks act. The row comes from the selection, which the first click of the
      // pair already set, not from the click point.
      if (e.getClickCount() == 2) 
      {
        int nRow = jTable.getSelectedRow();
        if (nRow >= 0) 
        {
          // The editor dialog is created and initialised once, on first use, then reused for every
          // later double click.
          if(keywordDialog == null)
          {
            keywordDialog = new KeywordDialog(this);
            keywordDialog.init();
          }
          Keyword keyword = model.getKeyword(nRow);
          // Rows whose keyword number is zero or negative are not opened for editing.
          if(keyword.getNr() > 0)
          {
            keywordDialog.setKeywordNode(keyword, null);
            keywordDialog.setVisible(true);
            // The change reaches KeywordModel only after OK. The dialog's change flags and the old
            // name are passed along with the edited keyword.
            if(keywordDialog.isOkClicked())
              keywordModel.changeKeyword(keyword, keywordDialog.isNameChanged(), keywordDialog.getOldName(), keywordDialog.isSynonymChanged(), keywordDialog.isIncludeChanged());
          }
        }
      }
    } 
    catch (SQLException ex) { Client.getInstance().showException(ex); }
  }

  private void jTableValueChanged(ListSelectionEvent e) 
  {
    // Intermediate events during a drag are skipped, so only the final selection updates
    // nFirstIndex and the button.
    if (!e.getValueIsAdjusting()) 
    {
      int[] indices = jTable.getSelectedRows();
      if(indices.length == 0)
      {
        nFirstIndex = -1;
        jCombineButton.setEnabled(false);
      }
      else if(indices.length == 1)
      {
        nFirstIndex = indices[0];  
        jCombineButton.setEnabled(false);
      }
      else
        jCombineButton.setEnabled(true);
    }
  }

  @Override
  public void shutdown() throws Exception
  {
    super.shutdown();
    
    // Stored after the base shutdown so the next init() can restore the same column order and
    // widths.
    Client.getInstance().setUISetting(SETTINGS_KEY_TABLE_COLUMNS, UiUtil2.getTableColumnInfo(jTable));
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
   * Row 0 holds the combine button anchored east. Row 1 holds the table scroll pane, which takes
   * all extra space (fill BOTH, weights 10). Row 2 holds the close button.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    jTopButtonPanel = new javax.swing.JPanel();
    jCombineButton = new javax.swing.JButton();
    jTableScrollPane = new javax.swing.JScrollPane();
    jButtonPanel = new javax.swing.JPanel();
    jCloseButton1 = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(rb.getString("dialog.title"));
    getContentPane().setLayout(new java.awt.GridBagLayout());

    jCombineButton.setText(rb.getString("combineButton.text"));
    jCombineButton.setToolTipText(rb.getString("combineButton.toolTipText"));
    jCombineButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jCombineButtonActionPerformed(evt);
      }
    });

    jTopButtonPanel.add(jCombineButton);

    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    getContentPane().add(jTopButtonPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 10.0;
    gridBagConstraints.weighty = 10.0;
    getContentPane().add(jTableScrollPane, gridBagConstraints);

    jCloseButton1.setText(rb.getString("closeButton.text"));
    jCloseButton1.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jCloseButton1ActionPerformed(evt);
      }
    });

    jButtonPanel.add(jCloseButton1);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    getContentPane().add(jButtonPanel, gridBagConstraints);

    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void jCloseButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCloseButton1ActionPerformed
  {//GEN-HEADEREND:event_jCloseButton1ActionPerformed
    // Hides the dialog without disposing it, so the same instance can be shown again.
    setVisible(false);
  }//GEN-LAST:event_jCloseButton1ActionPerformed

  private void jCombineButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCombineButtonActionPerformed
  {//GEN-HEADEREND:event_jCombineButtonActionPerformed
    try
    {
      // If the remembered row is no longer selected, the first selected row becomes the target.
      // Example: selection {2, 4} with nFirstIndex 7 gives target 2.
      int[] indices = jTable.getSelectedRows();
      boolean bFound = false;
      for(int nIndex : indices)
        bFound |= nIndex == nFirstIndex;
      if(!bFound)
        nFirstIndex = indices[0];
      Keyword keyword = model.getKeyword(nFirstIndex);
      // The target keyword must have its include flag set; otherwise a warning is shown and
      // nothing changes.
      if(!keyword.isInclude())
      {
        UiUtil.showWarningMessageBox(this, rb.getString("keywordNotAssignable.text"));
        return;
      }
      // Sized for every selected row except the target. The target is now always among indices, so
      // exactly length-1 slots get filled; three selected rows give two redundant keywords.
      Keyword[] redundantKeywords = new Keyword[indices.length-1];
      int nCount = 0;
      for(int nIndex : indices)
      {
        Keyword kw = model.getKeyword(nIndex);
        // Every selected name, the target's included, must match the target's ignoring case. Any
        // mismatch aborts before anything is merged.
        if(!keyword.getName().equalsIgnoreCase(kw.getName()))
        {
          UiUtil.showWarningMessageBox(this, rb.getString("keywordsNotEqual.text"));
          return;
        }
        if(nIndex != nFirstIndex)
        {
          // A non-target keyword that has children blocks the merge. All checks finish before
          // combineKeywords, so an abort leaves the data untouched.
          if(Client.getInstance().getKeywords().hasKeywordChilds(kw))
          {
            UiUtil.showWarningMessageBox(this, rb.getString("keywordHasChilds.text"));
            return;
          }
          redundantKeywords[nCount++] = kw;
        }
      }
      // Merge first, then drop every selected row, the target included, from the table model.
      keywordModel.combineKeywords(keyword, redundantKeywords);
      model.deleteRows(indices);
    }
    catch(Exception ex) { Client.getInstance().showException(ex);}
  }//GEN-LAST:event_jCombineButtonActionPerformed

  // Variables declaration - do not modify                     
  private javax.swing.JPanel jButtonPanel;
  private javax.swing.JButton jCloseButton1;
  private javax.swing.JButton jCombineButton;
  private javax.swing.JScrollPane jTableScrollPane;
  private javax.swing.JPanel jTopButtonPanel;
  // End of variables declaration//GEN-END:variables

}
