/*
 * Base wizard page that shows setup rows in a table with up and down buttons for reordering.
 * Subclasses supply the texts, may add columns through addTableColumns and may replace the table
 * model through createModel. init builds the layout, then the column model, then the table model,
 * and links the table's row selection to the button states. check requires at least one row marked
 * as selected. getSelectedRows returns the marked rows in table order, which is the order other
 * pages and the database inserts use.
 */
package de.obnoro.photography.setup;

import de.zalririo.tools.MethodFailedException;
import de.obnoro.photography.tools.UiUtil2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;

public abstract class SetupDataPanel extends SetupPanel {
   /**
    * Created in init by createModel and null until then, so check and getSelectedRows need init to
    * have run.
    */
   protected SetupDataTableModel model;
   private JTable jTable;
   private JLabel jDescriptionLabel;
   private JButton jDownButton;
   private JScrollPane jScrollPane;
   private JButton jUpButton;
   /*__________________________________________________________________________*/
   public SetupDataPanel(SetupDialog dialog) {
      super(dialog);
   }
   /*__________________________________________________________________________*/
   @Override
   public void init() {
      // The components must exist before the label text and the scroll-pane view are set below.
      initComponents();

      jDescriptionLabel.setText(getDescription());

      DefaultTableColumnModel dtcm = new DefaultTableColumnModel();
      int nIndex = 0;
      // Columns 0 and 1 are shared by every page; nIndex is 2 when it is passed on, so subclass
      // columns follow them.
      UiUtil2.addTableColumn(dtcm, nIndex++, 30, 10, 30, null, null);
      UiUtil2.addTableColumn(dtcm, nIndex++, 100, 10, 200, getItemName(), null);
      // This runs before createModel, so a subclass override cannot use model here.
      addTableColumns(dtcm, nIndex);

      model = createModel();
      // With an explicit column model, JTable does not create columns from the table model, so
      // only the columns added above are shown.
      jTable = new JTable(model, dtcm);
      jTable.setRowHeight(18);
      jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      jTable.getTableHeader().setReorderingAllowed(false);
      jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            jTableValueChanged(e);
         }
      });
      // Single selection keeps the up and down buttons working on exactly one row.
      jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jScrollPane.setViewportView(jTable);

      jUpButton.setIcon(new ImageIcon(SetupDataPanel.class.getClassLoader().getResource("toolbarButtonGraphics/navigation/Up16.gif")));
      // Both buttons stay disabled until jTableValueChanged sees a selected row.
      jUpButton.setEnabled(false);
      jDownButton.setIcon(new ImageIcon(SetupDataPanel.class.getClassLoader().getResource("toolbarButtonGraphics/navigation/Down16.gif")));
      jDownButton.setEnabled(false);
   }
   /*__________________________________________________________________________*/
   @Override
   public void check() throws MethodFailedException {
      if (!model.isDatarowSelected()) {
         throw new MethodFailedException(getNoDatarowSelectedMessage());
      }
   }
   /*__________________________________________________________________________*/
   private void jTableValueChanged(ListSelectionEvent e) {
      // Events that arrive while the selection is still changing are ignored; only the final state
      // updates the buttons.
      if (e.getValueIsAdjusting()) {
         return;
      }

      // With 3 rows and row 2 selected, up is enabled and down is disabled. With no selection,
      // getSelectedRow returns -1 and both buttons are disabled.
      jUpButton.setEnabled(jTable.getSelectedRow() >= 1);
      jDownButton.setEnabled(jTable.getSelectedRow() >= 0 && jTable.getSelectedRow() < model.getRowCount()-1);
   }
   /*__________________________________________________________________________*/
   protected void addTableColumns(DefaultTableColumnModel dtcm, int nIndex) {
   }
   /*__________________________________________________________________________*/
   protected SetupDataTableModel createModel() {
      // Default model; the accounts page overrides this to add its own columns.
      return new SetupDataTableModel();
   }
   /*__________________________________________________________________________*/
   protected abstract String getDescription();
   /**
    * Used as the header of column 1.
    */
   protected abstract String getItemName();
   /**
    * Shown by check when no row is marked as selected.
    */
   protected abstract String getNoDatarowSelectedMessage();
   /*__________________________________________________________________________*/
   public List<SetupDatarow> getSelectedRows() {
      // A new list is built on each call, but it holds the model's own row objects, so setNr calls
      // made during the inserts change the model's rows.
      List<SetupDatarow> rows = new ArrayList<SetupDatarow>();
      for (SetupDatarow row : model.getDatarows()) {
         if (row.isSelected()) {
            rows.add(row);
         }
      }
   
      return rows;
   }
   /*__________________________________________________________________________*/
   private void initComponents() {
      jDescriptionLabel = new JLabel();
      jScrollPane = new JScrollPane();
      jUpButton = new JButton();
      jDownButton = new JButton();
      
      // Layout: the label spans two cells at the top, the table fills column 0 across rows 1 and
      // 2, and the up and down buttons sit in column 1 on rows 1 and 2.
      setLayout(new GridBagLayout());
      
      GridBagConstraints gridBagConstraints;
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      add(jDescriptionLabel, gridBagConstraints);
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridheight = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      // Only the scroll pane has weight, so it takes all the extra space when the panel grows.
      gridBagConstraints.weightx = 10.0;
      gridBagConstraints.weighty = 10.0;
      gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
      add(jScrollPane, gridBagConstraints);
      
      jUpButton.addActionListener(new java.awt.event.ActionListener() {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jUpButtonActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
      add(jUpButton, gridBagConstraints);
      
      jDownButton.addActionListener(new java.awt.event.ActionListener() {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jDownButtonActionPerformed(evt);
         }
      });
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
      gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
      add(jDownButton, gridBagConstraints);
   }
   /*__________________________________________________________________________*/
   private void jUpButtonActionPerformed(ActionEvent evt) {
      // The button is enabled only when the selected row is not the first one, so nRow-1 is at
      // least 0.
      int nRow = jTable.getSelectedRow();
      model.moveRowUp(nRow);
      // In single-selection mode this replaces the selection, so the highlight moves with the row
      // to nRow-1.
      jTable.getSelectionModel().addSelectionInterval(nRow-1, nRow-1);
   }
   /*__________________________________________________________________________*/
   private void jDownButtonActionPerformed(ActionEvent evt) {
      int nRow = jTable.getSelectedRow();
      model.moveRowDown(nRow);
      // Down is enabled only below the last row, so nRow+1 is a valid row, and the highlight moves
      // with the row as it does for up.
      jTable.getSelectionModel().addSelectionInterval(nRow+1, nRow+1);
   }
   /*__________________________________________________________________________*/
}
