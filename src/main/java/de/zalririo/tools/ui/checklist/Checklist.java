package de.zalririo.tools.ui.checklist;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Turns a table into a checklist: the check column of a {@link ChecklistTableModel}
 * is shown as the first column of the table, and the user ticks rows by clicking
 * the checkboxes (only while the checklist is editable).
 */

public class Checklist
{
    protected JTable table;
    protected ChecklistTableModel model;

    /**
     * Installs the check column in the table.
     *
     * @param table the table showing the model (directly or through a sorter).
     * @param model the checklist model.
     */

    public Checklist(JTable table, ChecklistTableModel model)
    {
        this.table = table;
        this.model = model;

        int nCheckColumn = model.getCheckColumn();
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn tc = null;
        int nPos;
        for (nPos = 0; nPos < columnModel.getColumnCount(); nPos++)
        {
            if (columnModel.getColumn(nPos).getModelIndex() == nCheckColumn)
            {
                tc = columnModel.getColumn(nPos);
                break;
            }
        }
        if (tc == null)
        {
            tc = new TableColumn(nCheckColumn);
            columnModel.addColumn(tc);
            nPos = columnModel.getColumnCount() - 1;
        }

        CheckRenderer renderer = new CheckRenderer();
        int nWidth = renderer.getPreferredSize().width + 4;
        tc.setHeaderValue("");
        tc.setCellRenderer(renderer);
        tc.setCellEditor(table.getDefaultEditor(Boolean.class));
        tc.setMinWidth(nWidth);
        tc.setMaxWidth(nWidth);
        tc.setPreferredWidth(nWidth);
        tc.setResizable(false);
        columnModel.moveColumn(nPos, 0);
    }

    public ChecklistTableModel getChecklistTableModel()
    {
        return model;
    }

    /**
     * @param bEditable true, if the user may tick rows.
     */

    public void setEditable(boolean bEditable)
    {
        model.setEditable(bEditable);
        if (!bEditable && table.isEditing())
            table.getCellEditor().cancelCellEditing();
        table.repaint();
    }

    /**
     * Shows the tick state as checkbox, greyed while the checklist is not editable.
     */

    protected class CheckRenderer extends JCheckBox implements TableCellRenderer
    {
        public CheckRenderer()
        {
            setHorizontalAlignment(SwingConstants.CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column)
        {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            setSelected(Boolean.TRUE.equals(value));
            setEnabled(Checklist.this.model.isEditable());
            return this;
        }
    }
}
