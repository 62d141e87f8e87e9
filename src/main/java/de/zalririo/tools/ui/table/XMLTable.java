package de.zalririo.tools.ui.table;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.ui.FontUtil;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.ui.checklist.ChecklistTableModel;
import de.zalririo.tools.xmlpanel.DataRow;

import java.awt.BorderLayout;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table configured by an XMLTableParameter: one column per XMLTableColumn, rows from an XMLTableModel
 * (directly or wrapped, e.g. by a ChecklistTableModel), sortable by a click on the column header
 * if the parameter uses a table sorter.
 */
public class XMLTable extends JPanel
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(XMLTable.class.getName());

	protected XMLTableParameter parameter;
	protected XMLTableModel xmlTableModel;
	protected TableExtension tableExtension;
	protected TableSorter tableSorter;

	protected JTable jTable;


	/**
	 * Creates an empty table; it is set up later with {@link #init(XMLTableParameter, TableModel)}.
	 */
	public XMLTable()
	{
		initComponents();
	}

	public XMLTable(XMLTableParameter parameter) throws MethodFailedException
	{
		this(parameter, new XMLTableModel(parameter));
	}

	public XMLTable(XMLTableParameter parameter, XMLTableModel model) throws MethodFailedException
	{
		initComponents();
		init(parameter, model);
	}


	/**
	 * Creates the table for the parameter's columns.
	 *
	 * @param model the XMLTableModel or a ChecklistTableModel wrapping it
	 * @throws MethodFailedException if the parameter defines no columns
	 */
	public void init(XMLTableParameter parameter, TableModel model) throws MethodFailedException
	{
		List<XMLTableColumn> columns = parameter.getColumns();
		if (columns.isEmpty())
			throw new MethodFailedException(rb.getString("exception.noColumns"));

		this.parameter = parameter;

		TableModel innerModel = model;
		if (innerModel instanceof ChecklistTableModel)
			innerModel = ((ChecklistTableModel) innerModel).getModel();
		xmlTableModel = (XMLTableModel) innerModel;

		tableExtension = new TableExtension();
		for (int i = 0; i < columns.size(); i++)
		{
			XMLTableColumn column = columns.get(i);

			TableColumn tc = UiUtil.createTableColumn(i, column.getWidth(), column.getMinWidth(), column.getMaxWidth(), column.getTitle());
			tc.setCellRenderer(new GeneralTableCellRenderer(column.getType(), column.getAlignment(), column.getPattern()));
			tableExtension.addColumn(tc);
		}
		tableExtension.initColumnModel(parameter.getUIParameter());

		jTable = tableExtension.createTable(model, parameter.isUseTableSorter());
		tableSorter = tableExtension.getSorter();
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		FontUtil.setTableRowHeight(jTable);

		jScrollPane.setViewportView(jTable);
	}


	/**
	 * @return the single selected row, null if none or several rows are selected
	 */
	public DataRow getSelectedDataRow()
	{
		if (jTable.getSelectedRowCount() != 1)
			return null;

		return xmlTableModel.getDataRow(getDataRowIndex(jTable.getSelectedRow()));
	}


	/**
	 * @return the primary keys of all selected rows
	 */
	public PrimaryKeyData[] getSelectedPrimaryKeys()
	{
		int[] rows = jTable.getSelectedRows();

		PrimaryKeyData[] pkDataArray = new PrimaryKeyData[rows.length];
		for (int i = 0; i < rows.length; i++)
			pkDataArray[i] = xmlTableModel.getDataRow(getDataRowIndex(rows[i])).getPrimaryKeyData();

		return pkDataArray;
	}


	private int getDataRowIndex(int nTableRow)
	{
		return tableSorter != null ? tableSorter.getDataRowIndex(nTableRow) : nTableRow;
	}


	/**
	 * @return column order and widths of the table ("modelIndex:width,..."), to be given back
	 * with XMLTableParameter.setUIParameter
	 */
	public String getUIParameter()
	{
		return tableExtension.getParameter();
	}


	public XMLTableParameter getParameter()
	{
		return parameter;
	}

	public JTable getTable()
	{
		return jTable;
	}

	public JScrollPane getScrollPane()
	{
		return jScrollPane;
	}

	public XMLTableModel getXMLTableModel()
	{
		return xmlTableModel;
	}

	/**
	 * @return the sorter, null if the parameter does not use a table sorter
	 */
	public TableSorter getTableSorter()
	{
		return tableSorter;
	}


	/*------------------------------------------------------------------------*/
	/* GUI Building                                                           */
	/*------------------------------------------------------------------------*/

	private JScrollPane jScrollPane;

	private void initComponents()
	{
		jScrollPane = new JScrollPane();

		setLayout(new BorderLayout());

		add(jScrollPane, BorderLayout.CENTER);
	}
}
