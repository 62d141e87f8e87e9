/*
 * Builds the columns of a JTable and restores their order and widths from a saved string. Callers
 * add columns first, then call initColumnModel once with the string saved earlier by getParameter,
 * and then call createTable. initColumnModel sets the column list to null, so addColumn cannot be
 * used after it. The table can be wrapped in a TableSorter, and a right-click on its header opens
 * a small window. That window has a check box for each column, which hides the column by setting
 * its width to 0 or shows it again at its default width, and a reset item that restores the
 * default widths and order.
 */
package de.zalririo.tools.ui.table;

import de.obnoro.photography.Client;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class TableExtension {
    private static final ResourceBundle rb = ResourceBundle.getBundle(TableExtension.class.getName());
    /**
     * Columns waiting for initColumnModel; their position in this list is the index that the saved
     * string refers to.
     */
    private List<TableColumn> columns = new ArrayList<TableColumn>();
    private DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
    /**
     * Widths from before any saved width was applied, indexed by model index; the column check
     * boxes and the reset action restore widths from here.
     */
    private int[] defaultWidths;
    private TableSorter sorter;
    private JTable jTable;
    private JWindow popupWindow;
    private JCheckBoxMenuItem[] menuItems;
    
    public void addColumn(int nWidth, int nMaxWidth, String sTitle, TableCellRenderer renderer) {
        addColumn(nWidth, nMaxWidth, sTitle, renderer, null);
    }

    /**
     * The model index is the column's position in the list, so the first column added maps to
     * model column 0. Setting the minimum width to 0 lets a column be hidden by giving it a width
     * of 0.
     */
    public void addColumn(int nWidth, int nMaxWidth, String sTitle, TableCellRenderer renderer, TableCellEditor editor) {
        TableColumn tc = new TableColumn(columns.size(), nWidth);
        tc.setMinWidth(0);
        tc.setMaxWidth(nMaxWidth);
        tc.setHeaderValue(sTitle);
        if ( renderer != null ) {
            tc.setCellRenderer(renderer);
        }
        if ( editor != null ) {
            tc.setCellEditor(editor);
        }
        columns.add(tc);
    }
    
    public void addColumn(TableColumn tableColumn) {
        columns.add(tableColumn);
    }

    /**
     * Reads entries of the form modelIndex:width, or just a width, separated by commas and in view
     * order. For example, with three columns, 2:80,0:120,1:50 shows model column 2 first at width
     * 80, then 0 at 120, then 1 at 50.
     */
    public void initColumnModel(String sParameter) {
        defaultWidths = new int[columns.size()];

        if ( sParameter != null && sParameter.length() > 0 ) {
            String[] info = sParameter.split(",");
            
            // A saved string whose entry count differs from the column count, for instance after a
            // column was added, is ignored and the default order is used.
            if ( info.length == columns.size() ) {
                boolean[] added = new boolean[info.length];
                
                for (int i = 0; i < info.length; i++) {
                    int nWidth = -1;
                    // If an entry cannot be parsed, the column keeps its position in the list and
                    // a width of -1, which leaves its preferred width unchanged.
                    int nIndex = i;
                    
                    String[] colInfo = info[i].split(":");
                    if ( colInfo.length == 2 ) {
                        try {
                            nIndex = Integer.parseInt(colInfo[0]);
                        } catch (NumberFormatException ex) {}
                        
                        try {
                            nWidth = Integer.parseInt(colInfo[1]);
                        } catch (NumberFormatException ex) {}
                    }
                    else if ( colInfo.length == 1 ) {
                        try {
                            nWidth = Integer.parseInt(colInfo[0]);
                        } catch (NumberFormatException ex) {}
                    }
                    
                    // One out-of-range index throws away the order built so far; the empty model
                    // then leads to the default layout below.
                    if ( nIndex < 0 || nIndex >= info.length ) {
                        columnModel = new DefaultTableColumnModel();
                        break;
                    }
                    
                    TableColumn tc = columns.get(nIndex);
                    
                    // The default width is taken before the saved width is applied, so a reset
                    // returns to the width the column had when it was added.
                    defaultWidths[nIndex] = tc.getPreferredWidth();
                    if ( nWidth >= 0 ) {
                        tc.setPreferredWidth(nWidth);
                    }

                    columnModel.addColumn(tc);
                    added[nIndex] = true;
                }
                
                // Every column must appear in the saved order; if one is missing, the whole saved
                // order is thrown away and the default layout is used.
                for (boolean b : added) {
                    if ( !b ) {
                        columnModel = new DefaultTableColumnModel();
                        break;
                    }
                }
            }
        }

        // The default layout is used when there is no saved string or when it was rejected: all
        // columns in the order they were added, at their preferred widths.
        if ( columnModel.getColumnCount() == 0 ) {
            for (int i = 0; i < columns.size(); i++) {
                TableColumn tc = columns.get(i);
                
                defaultWidths[i] = tc.getPreferredWidth();
                columnModel.addColumn(tc);
            }
        }        

        columns.clear();
        columns = null;
    }

    public JTable createTable(TableModel model) {
        return createTable(model, true);
    }
    
    /**
     * JTable does not build columns from the model when it is given a column model, so
     * initColumnModel must have run first or the table has no columns.
     */
    public JTable createTable(TableModel model, boolean bSorter) {
        if ( bSorter ) {
            sorter = new TableSorter(model);
            // A model that also implements TableSorterValueProvider is used by the sorter as its
            // value source.
            if ( model instanceof TableSorterValueProvider ) {
                sorter.setValueProvider((TableSorterValueProvider)model);
            }
            
            jTable = new JTable(sorter, columnModel);
            sorter.addMouseListenerToTableHeader(jTable);
        }
        else {
            jTable = new JTable(model, columnModel);
        }
        
        // The column menu listener is added whether or not a sorter is used.
        jTable.getTableHeader().addMouseListener(new HeaderMouseListener());
        
        return jTable;
    }

    public TableSorter getSorter() {
        return sorter;
    }

    /**
     * Writes the current view order as modelIndex:width pairs that initColumnModel can read back.
     * A hidden column is saved with width 0 and comes back hidden, since initColumnModel accepts
     * any width of 0 or more.
     */
    public String getParameter() {
        StringBuilder sb = new StringBuilder();
        if ( columnModel != null ) {
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn tc = columnModel.getColumn(i);
                sb.append(tc.getModelIndex()).append(":").append(tc.getWidth()).append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        
        return sb.toString();
    }
    
    private final class HeaderMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a right-click opens the column menu.
            if ( e.getButton() == MouseEvent.BUTTON3 ) {
                // The window is built on the first right-click and reused afterwards.
                if ( popupWindow == null ) {
                    // The items are indexed by model index rather than view position, so each item
                    // matches its entry in defaultWidths.
                    menuItems = new JCheckBoxMenuItem[columnModel.getColumnCount()];
                    for (int i = 0; i < columnModel.getColumnCount(); i++) {
                        TableColumn tc = columnModel.getColumn(i);
                        int n = tc.getModelIndex();
                        menuItems[n] = new JCheckBoxMenuItem((tc.getHeaderValue() != null ? tc.getHeaderValue().toString() : ""), true);
                        menuItems[n].addActionListener(new CheckBoxItemActionListener(tc));
                    }
                    
                    // The window is owned by the table's top-level window, and the grid has one
                    // row per column plus one row for the reset item.
                    popupWindow = new JWindow((Window)jTable.getTopLevelAncestor());
                    if ( popupWindow.getContentPane() instanceof JPanel ) {
                        ((JPanel)popupWindow.getContentPane()).setBorder(BorderFactory.createLineBorder(new Color(196, 196, 196), 1));
                    }
                    
                    popupWindow.setLayout(new GridLayout(menuItems.length + 1, 1));
                    for (JCheckBoxMenuItem item : menuItems) {
                        popupWindow.add(item);
                    } 
                    popupWindow.add(new JMenuItem(new ResetColumnsAction()));
                    popupWindow.pack();
                    // The visible glass pane covers the items and receives the mouse events; a
                    // left click is passed on to the item under the pointer, and moving the
                    // pointer out of the window hides it.
                    popupWindow.getGlassPane().setVisible(true);
                    popupWindow.getGlassPane().addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            if ( e.getButton() == MouseEvent.BUTTON1 ) {
                                Component c = popupWindow.getContentPane().getComponentAt(e.getX(), e.getY());
                                if ( c != null && c instanceof JMenuItem ) {
                                    ((JMenuItem)c).doClick();
                                }
                            }
                        }
                        @Override
                        public void mouseExited(MouseEvent e) {
                            popupWindow.setVisible(false);
                        }
                    });
                }
                
                // The check marks are refreshed each time the window opens, because columns can be
                // resized to or from width 0 by dragging too.
                for (int i = 0; i < columnModel.getColumnCount(); i++) {
                    TableColumn tc = columnModel.getColumn(i);
                    JCheckBoxMenuItem item = menuItems[tc.getModelIndex()];
                    item.setState(tc.getWidth() > 0);
                }
                
                Point p = jTable.getTableHeader().getLocationOnScreen();
                // The window opens 5 pixels up and left of the click, so the pointer starts inside
                // it and leaving the window hides it.
                popupWindow.setLocation(p.x + e.getX() - 5, p.y + e.getY() - 5);
                popupWindow.setVisible(true);
            }
        }
    }
    
    private final class CheckBoxItemActionListener implements ActionListener {
        private final TableColumn tableColumn;
        
        public CheckBoxItemActionListener(TableColumn tableColumn) {
            this.tableColumn = tableColumn;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Toggles by the current width: a visible column is hidden with width 0, and a hidden
            // one gets its default width back.
            if ( tableColumn.getWidth() > 0 ) {
                tableColumn.setPreferredWidth(0);
            }
            else {
                tableColumn.setPreferredWidth(defaultWidths[tableColumn.getModelIndex()]);
            }
        }
    }
    
    private final class ResetColumnsAction extends AbstractAction {
        public ResetColumnsAction() {
            putValue(NAME, rb.getString("resetColumnsAction.text"));
            putValue(SHORT_DESCRIPTION, rb.getString("resetColumnsAction.toolTipText"));
            putValue(SMALL_ICON, new ImageIcon(ResetColumnsAction.class.getClassLoader().getResource("toolbarButtonGraphics/general/Undo16.gif")));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The loop restores each column's default width and moves every column back to the
            // position of its model index. After a move, the same position is checked again, and
            // the loop only advances when the column there already belongs there. For example, the
            // order 2,0,1 becomes 0,1,2 after one move, and then positions 0 to 2 are passed.
            try {
                int n = 0;
                while ( n < columnModel.getColumnCount() ) {
                    TableColumn tc = columnModel.getColumn(n);
                    tc.setPreferredWidth(defaultWidths[tc.getModelIndex()]);
                    if ( tc.getModelIndex() != n ) {
                        columnModel.moveColumn(n, tc.getModelIndex());
                    }
                    else {
                        n++;
                    }
                }
                
                popupWindow.setVisible(false);
            }
            catch (Exception ex) {
                // Any error is reported through the client's exception display instead of being
                // passed to the Swing event thread.
                Client.getInstance().showException(ex);
            }
        }
    }
}
