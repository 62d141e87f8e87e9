package de.zalririo.tools.xmlpanel.widgets.checklist;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.checklist.Checklist;
import de.zalririo.tools.ui.checklist.ChecklistStateChangeEvent;
import de.zalririo.tools.ui.checklist.ChecklistStateChangeListener;
import de.zalririo.tools.ui.checklist.ChecklistTableModel;
import de.zalririo.tools.ui.table.XMLTable;
import de.zalririo.tools.ui.table.XMLTableModel;
import de.zalririo.tools.ui.table.XMLTableParameter;
import de.zalririo.tools.xmlpanel.DataRow;
import de.zalririo.tools.xmlpanel.destination.DataDestination;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;
import de.zalririo.tools.xmlpanel.widgets.WidgetUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * General widget for highlighting table rows by checkbox.
 *
 */
public class ChecklistWidget extends DataWidget {

    private static final ResourceBundle rb = ResourceBundle.getBundle(ChecklistWidget.class.getName());

    /**
     * The table parameter
     */
    protected XMLTableParameter parameter = new XMLTableParameter();

    /**
     * The {@link Checklist}
     */
    protected Checklist checklist;

    /**
     * The destination for data import
     */
    protected DataDestination destination;

    /**
     * Original selected table rows
     */
    protected int[] originalSelectedRows;

    /**
     * Specifies, if the user may select multiple rows in the table
     */
    protected boolean bMultipleSelection = false;

    /**
     * flag indicating, that we are currently parsing a destination
     */
    protected boolean bParsingDestination;

    /**
     * The server access job
     */
    protected ChecklistDataServerJob dataServerJob;

    /**
     * {@link ChecklistOperationServerJob} for handling insert, update, delete or select operations
     */
    protected ChecklistOperationServerJob serverJob;

    /**
     * primary keys of selected rows
     */
    protected PrimaryKeyData[] selectedPKArray;

    /**
     * The popup menu
     */
    protected JPopupMenu jPopupMenu;

    /**
     * Constructor
     */
    public ChecklistWidget() {
        super();
        component = new XMLTable();
    }

    /**
     * Set an attribute for this widget. Values supported are:<BR>
     * multipleSelection = true|false
     *
     * @param sAttribute The attribute, which is set
     * @param sValue     The new value
     * @throws SAXException if any attribute value is not valid
     */
    public boolean setAttribute(String sAttribute, String sValue) throws SAXException {
        boolean bFound = false;
        if (sAttribute.equals("multipleSelection")) {
            this.bMultipleSelection = WidgetUtil.convertBoolean(sValue);
            bFound = true;
        } else {
            bFound = parameter.setAttribute(sAttribute, sValue, panelRB);
        }

        if (!bFound)
            bFound = super.setAttribute(sAttribute, sValue);

        return bFound;
    }

    /**
     * If a new XML element is found, it is passed on to the destination, while a destination
     * is being parsed, and to the table parameter otherwise.
     *
     * @param uri       The namespace URI, or the empty string if the element has no namespace URI or if namespace processing is not being performed.
     * @param localName The local name (without prefix), or the empty string if namespace processing is not being performed.
     * @param tag       The qualified name (with prefix), or the empty string if qualified names are not available.
     * @param attrs     Attributes include explicitly specified attributes.
     * @throws SAXException if something went wrong
     */
    public void startElement(String uri, String localName, String tag, Attributes attrs) throws SAXException {
        if (tag.equals("destination")) {
            destination = new DataDestination();
            bParsingDestination = true;
        }

        if (bParsingDestination) {
            destination.startElement(uri, localName, tag, attrs);
        } else {
            parameter.startElement(uri, localName, tag, attrs, panelRB);
        }
    }

    /**
     * End XML element
     *
     * @param uri       The namespace URI, or the empty string if the element has no namespace URI or if namespace processing is not being performed.
     * @param localName The local name (without prefix), or the empty string if namespace processing is not being performed.
     * @param tag       The qualified name (with prefix), or the empty string if qualified names are not available.
     * @throws SAXException if something went wrong
     */
    public void endElement(String uri, String localName, String tag) throws SAXException {
        if (bParsingDestination) {
            destination.endElement(uri, localName, tag);

            if (tag.equals("destination"))
                bParsingDestination = false;
        } else {
            parameter.endElement(uri, localName, tag);
        }
    }

    /**
     * Called by the SAX parser for each character between a start tag and an end tag.
     * The characters are passed on to the destination, while a destination is being parsed,
     * and to the table parameter otherwise.
     *
     * @param buf    The characters
     * @param offset The offset of the first character
     * @param len    The length of the character array
     */
    public void characters(char[] buf, int offset, int len) {
        if (bParsingDestination)
            destination.characters(buf, offset, len);
        else
            parameter.characters(buf, offset, len);
    }

    /**
     * Called from the superclass after the end tag was parsed.<BR>
     * Create the component
     *
     * @throws SAXException if any data is not valid
     */
    public void initEndElement() throws SAXException {
        XMLTableModel model = new XMLTableModel(parameter);
        ChecklistTableModel clModel = new ChecklistTableModel(model);
        clModel.setMultipleSelection(bMultipleSelection);
        clModel.addChecklistStateChangeListener(new ChecklistStateChangeListener() {
            public void checklistStateChanged(ChecklistStateChangeEvent e) {
                widgetGroup.checkOriginalState();
            }
        });

        try {
            ((XMLTable) component).init(parameter, clModel);

            checklist = new Checklist(((XMLTable) component).getTable(), clModel);
        } catch (MethodFailedException ex) {
            Util.getApplicationAdapter().showException(ex, (XMLTable) component);
        }
    }

    /**
     * All data for this component was read. Create the server job.
     *
     * @throws org.xml.sax.SAXException if any data is not valid
     */
    public void endDocument() throws SAXException {
        super.endDocument();
        dataServerJob = new ChecklistDataServerJob(this);
    }

    /**
     * If the parsing is finished, this method is called to initialize the widget.
     *
     * @param serverJobList The server job list
     * @throws Exception if something went wrong
     */
    public void initParsingComplete(ServerJobList serverJobList) throws Exception {
        super.initParsingComplete(serverJobList);

        if (dataServerJob.isExecutionRequired()) {
            serverJobList.addJob(dataServerJob);
        }

        jPopupMenu = new JPopupMenu();
        jPopupMenu.add(new RefreshAction());
        ((XMLTable) component).getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Right mouse button pressed?
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    jPopupMenu.show(((XMLTable) component).getTable(), e.getX(), e.getY());
                }
            }
        });

        ((XMLTable) component).getScrollPane().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Right mouse button pressed?
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    jPopupMenu.show(((XMLTable) component).getScrollPane(), e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * If the widget is obligatory, a row must be selected.
     *
     * @throws MethodFailedException if the widget is obligatory and no row is selected
     */
    public void checkInput() throws MethodFailedException {
        if (bObligatory) {
            int nRow = checklist.getChecklistTableModel().getSelectedRow();
            if (nRow < 0) {
                ((XMLTable) component).getTable().requestFocusInWindow();
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "warn.selection.obligatory", sName));
            }
        }
    }

    /**
     * If editable == true, then we must allow user input or clicks on the widget. If the component is read only or invisible, editable == false.
     *
     * @param bEditable true, if you are allowed to change the data
     */
    public void setEditable(boolean bEditable) {
        checklist.setEditable(bEditable);
        if (bEditable) {
            if (bObligatory) {
                Color background = UIManager.getColor("obligatory.background");
                if (background != null)
                    ((XMLTable) component).getTable().setBackground(background);
            } else {
                ((XMLTable) component).getTable().setBackground(UIManager.getColor("Table.background"));
            }
        } else
            ((XMLTable) component).getTable().setBackground(UIManager.getColor("Table.background"));
    }

    /**
     * Shows the value; only applies to single selection
     */
    public void showValue() {
        if (!bMultipleSelection) {
            if (value != null) {
                PrimaryKeyData pkData = parameter.getPrimaryKeyInfo().create();
                pkData.setData(value);

                int nRow = ((XMLTable) component).getXMLTableModel().getDataRowIndex(pkData);
                checklist.getChecklistTableModel().setSelectedRow(nRow);
            } else
                checklist.getChecklistTableModel().clearSelection();
        }
    }

    /**
     * Stores the primary key data of the selected row as value; only applies to single selection
     */
    public void storeValue() {
        XMLTableModel model = ((XMLTable) component).getXMLTableModel();

        if (!bMultipleSelection) {
            int nRow = checklist.getChecklistTableModel().getSelectedRow();
            if (nRow >= 0) {
                PrimaryKeyData pkData = model.getDataRow(nRow).getPrimaryKeyData();
                Object data = pkData.getData();
                if (data instanceof Object[])
                    value = data;
                else
                    value = data;
            } else
                value = null;
        }
    }

    /**
     * Called by the widget group to store the original state of the widget (e.g. for change detection)
     *
     * @see #isOriginalStateChanged()
     */
    public void storeOriginalState() {
        originalSelectedRows = checklist.getChecklistTableModel().getSelectedRows();
    }

    /**
     * Called by the widget group to check, if the original state of the widget was changed
     *
     * @return true, if the state of the widget was changed
     * @see #storeOriginalState()
     */
    public boolean isOriginalStateChanged() {
        int[] rows = checklist.getChecklistTableModel().getSelectedRows();

        if (rows.length == originalSelectedRows.length) {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != originalSelectedRows[i])
                    return true;
            }

            return false;
        } else
            return true;
    }

    /**
     * The content of the master widget was changed. This method is responsible for updating the content of this slave widget.
     *
     * @param serverJobList The server job list
     * @param masterWidget  The master widget, which causes the update of this slave widget
     */
    protected void updateSlaveWidgetContent(ServerJobList serverJobList, DataWidget masterWidget) {
        if (dataServerJob.isExecutionRequired())
            serverJobList.addJob(dataServerJob);
    }

    /**
     * Reset the selection and the value of this slave widget
     */
    protected void resetSlaveWidget() {
        checklist.getChecklistTableModel().clearSelection();
        selectedPKArray = null;
        applyDefaultValue();
        showValue();
    }

    /**
     * Clears the value and the selection of the checklist
     */
    public void clearValue() {
        super.clearValue();

        checklist.getChecklistTableModel().clearSelection();
    }

    /**
     * Applies the default value, which is an empty selection for this widget
     */
    public void applyDefaultValue() {
        clearValue();
    }

    /**
     * Insert the data for this widget.<BR>
     * At this time, the primary key for the master widgets is defined.
     *
     * @param serverJobList The server job list
     */
    public void insertWidgetData(ServerJobList serverJobList) {
        if (bMultipleSelection) {
            if (serverJob == null)
                serverJob = new ChecklistOperationServerJob(this);
            serverJob.setOperation((byte) 1);
            serverJob.setSelectedPKArray(getSelectedPrimaryKeys());
            serverJobList.addJob(serverJob);
        }
    }

    /**
     * Update the data for this widget.<BR>
     * At this time, the primary key for the master widgets is defined.
     *
     * @param serverJobList The server job list
     */
    public void updateWidgetData(ServerJobList serverJobList) {
        this.insertWidgetData(serverJobList);
    }

    /**
     * Deletes the data of this widget from the database
     *
     * @param serverJobList The server job list
     * @param bDeleteFlagUsed true, if a delete flag exists
     */
    public void deleteWidgetData(ServerJobList serverJobList, boolean bDeleteFlagUsed) {
        if (bMultipleSelection) {
            if (serverJob == null)
                serverJob = new ChecklistOperationServerJob(this);
            serverJob.setOperation((byte) 3);
            serverJob.setSelectedPKArray(null);
            serverJobList.addJob(serverJob);
        }
    }

    /**
     * Select the data for this widget.<BR>
     * Search for new data.
     *
     * @param serverJobList The server job list
     */
    public void selectWidgetData(ServerJobList serverJobList) {
        if (bMultipleSelection) {
            if (serverJob == null)
                serverJob = new ChecklistOperationServerJob(this);
            serverJob.setOperation((byte) 2);
            serverJob.setSelectedPKArray(null);
            serverJobList.addJob(serverJob);
        }
    }

    /**
     * Get all primary keys for selected rows in the table
     *
     * @return The primary keys of the selected rows
     */
    protected PrimaryKeyData[] getSelectedPrimaryKeys() {
        XMLTableModel model = ((XMLTable) component).getXMLTableModel();
        int[] rows = this.checklist.getChecklistTableModel().getSelectedRows();
        PrimaryKeyData[] pkData = new PrimaryKeyData[rows.length];
        for (int i = 0; i < rows.length; i++) {
            DataRow dr = model.getDataRow(rows[i]);
            pkData[i] = dr.getPrimaryKeyData();
        }

        return pkData;
    }

    /**
     * Select the rows of the stored primary keys
     */
    public void setSelectedRows() {
        setSelectedRows(selectedPKArray);
    }

    /**
     * Set the selected rows.\nIf a primary key could not be found, the row was deleted.\nDelete it from the list.
     *
     * @param selectedPKArray the primary keys of the rows, which must be selected
     */
    public void setSelectedRows(PrimaryKeyData[] selectedPKArray) {
        this.selectedPKArray = selectedPKArray;
        if (selectedPKArray != null) {
            XMLTableModel model = ((XMLTable) component).getXMLTableModel();
            int[] rows = new int[selectedPKArray.length];
            int nPos = 0;
            for (int i = 0; i < selectedPKArray.length; i++) {
                rows[nPos] = model.getDataRowIndex(selectedPKArray[i]);
                if (rows[nPos] >= 0)
                    nPos++;
            }

            if (nPos != rows.length) {
                int[] rows2 = new int[nPos];
                System.arraycopy(rows, 0, rows2, 0, nPos);
                rows = rows2;
            }

            checklist.getChecklistTableModel().setSelectedRows(rows);
        } else
            checklist.getChecklistTableModel().clearSelection();
    }

    /**
     * Get the destination for data import
     *
     * @return the destination for data import
     */
    public DataDestination getDestination() {
        return destination;
    }

    /**
     * Set the destination for data import
     *
     * @param destination The destination for data import
     */
    public void setDestination(DataDestination destination) {
        this.destination = destination;
    }

    /**
     * Get the {@link Checklist}
     *
     * @return the {@link Checklist}
     */
    public Checklist getChecklist() {
        return checklist;
    }

    /**
     * Set the {@link Checklist}
     *
     * @param checklist the {@link Checklist}
     */
    public void setChecklist(Checklist checklist) {
        this.checklist = checklist;
    }

    /**
     * Get the parameter for this widget
     *
     * @return the parameter for this widget
     */
    public XMLTableParameter getParameter() {
        return parameter;
    }

    /**
     * Set the parameter for this widget
     *
     * @param parameter the parameter for this widget
     */
    public void setParameter(XMLTableParameter parameter) {
        this.parameter = parameter;
    }

    /**
     * Menu action for reloading the data of this table
     */
    protected class RefreshAction extends AbstractAction {
        public RefreshAction() {
            putValue(AbstractAction.NAME, rb.getString("refreshAction.name"));
            putValue(AbstractAction.SHORT_DESCRIPTION, rb.getString("refreshAction.description"));
            putValue(AbstractAction.SMALL_ICON, Util.getApplicationAdapter().getIconFactory().createIcon("refresh16"));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                if (dataServerJob.isExecutionRequired()) {
                    if (checklist.getChecklistTableModel().isEditable())
                        selectedPKArray = getSelectedPrimaryKeys();
                    ServerJobList.execute(dataServerJob, widgetGroup.getWidgetFactory().getCustomerNr());
                }
            } catch (Exception ex) {
                Util.getApplicationAdapter().showException(ex, (XMLTable) ChecklistWidget.this.component);
            }
        }
    }
}
