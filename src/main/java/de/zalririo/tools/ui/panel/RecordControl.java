package de.zalririo.tools.ui.panel;

import de.zalririo.tools.Util;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.ui.KeyStrokes;
import de.zalririo.tools.ui.UiUtil;
import de.zalririo.tools.xmlpanel.DataRow;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This component implements a "RecordControl" to select the current record from
 * a resultset.
 */

public class RecordControl extends JPanel
{
    private static final ResourceBundle rb = ResourceBundle.getBundle(RecordControl.class.getName());
    protected List<RecordControlItem> items;
    protected List<ActionListener> actionListenerList;
    protected String sComboBoxPattern;
    protected boolean bFireActionEvent = true;
    private JComboBox jComboBox;
    private JButton jFirstButton;
    private JLabel jLabel;
    private JButton jLastButton;
    private JButton jNextButton;
    private JButton jPreviousButton;

    /**
     * Creates a new RecordControl.
     */

    public RecordControl()
    {
        initComponents();

        // set up buttons
        prepareButton(jFirstButton, "first24", rb.getString("first.toolTipText"), "DATAROW_FIRST");
        prepareButton(jPreviousButton, "back24", rb.getString("back.toolTipText"), "DATAROW_PREVIOUS");
        prepareButton(jNextButton, "forward24", rb.getString("forward.toolTipText"), "DATAROW_NEXT");
        prepareButton(jLastButton, "last24", rb.getString("last.toolTipText"), "DATAROW_LAST");
    }

    protected void prepareButton(JButton button, String sIconID, String sToolTipText, String sKeyStrokeID)
    {
        Dimension dim = new Dimension(34, 34);
        button.setMinimumSize(dim);
        button.setPreferredSize(dim);
        button.setText(null);
        button.setIcon(Util.getApplicationAdapter().getIconFactory().createIcon(sIconID));
        button.setToolTipText(sToolTipText);
        UiUtil.addKeyStroke(button, KeyStrokes.getKeyStroke(sKeyStrokeID));
    }

    protected void setButtonState()
    {
        if (!isEnabled())
            return;
        int nCount = (items == null ? 0 : items.size());
        int nIndex = jComboBox.getSelectedIndex();
        if ((nCount == 0) || (nIndex <= 0))
        {
            jFirstButton.setEnabled(false);
            jPreviousButton.setEnabled(false);
        }
        else
        {
            jFirstButton.setEnabled(true);
            jPreviousButton.setEnabled(true);
        }
        if ((nCount == 0) || (nIndex == (nCount - 1)))
        {
            jLastButton.setEnabled(false);
            jNextButton.setEnabled(false);
        }
        else
        {
            jLastButton.setEnabled(true);
            jNextButton.setEnabled(true);
        }
    }

    @Override
    public void setEnabled(boolean bEnabled)
    {
        if ((items == null) || (items.size() == 0))
            bEnabled = false;
        super.setEnabled(bEnabled);

        jComboBox.setEnabled(bEnabled);

        if (bEnabled)
            setButtonState();
        else
        {
            jFirstButton.setEnabled(bEnabled);
            jPreviousButton.setEnabled(bEnabled);
            jNextButton.setEnabled(bEnabled);
            jLastButton.setEnabled(bEnabled);
        }
    }

    /**
     * Register a listener for record selection events.
     *
     * @param listener to be notified when a record was selected.
     */

    public void addActionListener(ActionListener listener)
    {
        if (listener != null)
        {
            if (actionListenerList == null)
                actionListenerList = new Vector<ActionListener>();
            actionListenerList.add(listener);
        }
    }

    /**
     * Removes the previously registered action listener.
     *
     * @param listener action listener to be removed.
     */

    public void removeActionListener(ActionListener listener)
    {
        if ((listener != null) && (actionListenerList != null))
            actionListenerList.remove(listener);
    }

    protected void fireActionPerformed()
    {
        if (actionListenerList != null)
        {
            ActionEvent event = new ActionEvent(this, 1, null);
            for (ActionListener listener : actionListenerList)
                listener.actionPerformed(event);
        }
    }

    /**
     * Returns the primary key data of the current record (or null if none is selected).
     *
     * @return primary key data or null.
     */

    public PrimaryKeyData getSelectedItem()
    {
        if (items != null)
        {
            RecordControlItem item = (RecordControlItem) jComboBox.getSelectedItem();
            if (item != null)
                return (item.getPrimaryKeyData());
        }

        return (null);
    }

    /**
     * Sets the current record. If it is not contained in the set of records
     * or null is passed, no record is selected.
     *
     * @param pkData the primary key data that identifies the record.
     */

    public void setSelectedItem(PrimaryKeyData pkData)
    {
        bFireActionEvent = false;
        jComboBox.setSelectedIndex(-1);
        if (items != null)
            for (int i = 0; i < items.size(); i++)
            {
                RecordControlItem item = items.get(i);
                if (item.getPrimaryKeyData().equals(pkData))
                {
                    jComboBox.setSelectedIndex(i);
                    setButtonState();
                    break;
                }
            }
        bFireActionEvent = true;
    }

    /**
     * Returns the list of items displayed. This is normally done by the setDataRows()
     * method that allows to set a List of DataRow objects.
     *
     * @return list of items.
     */

    public List<RecordControlItem> getItems()
    {
        return (items);
    }

    /**
     * Sets a list of items (normally, each item corresponding to a record of a
     * resultset. The list may be null to clear the RecordControl.
     *
     * @param items of items to set.
     */

    public void setItems(List<RecordControlItem> items)
    {
        bFireActionEvent = false;
        this.items = items;

        jComboBox.removeAllItems();
        if (items != null)
            for (RecordControlItem item : items)
                jComboBox.addItem(item);

        bFireActionEvent = true;
    }

    /**
     * Sets the data as a List of DataRow objects. If a combobox pattern is set,
     * they are used to create the displayed strings. The list may be null to clear
     * the RecordControl.
     *
     * @param data list of DataRow objects.
     */

    public void setDataRows(List<DataRow> data)
    {
        if (data != null)
        {
            List<RecordControlItem> newItems = new Vector<RecordControlItem>(data.size());
            MessageFormat messageFormat = null;
            if (sComboBoxPattern != null)
                messageFormat = new MessageFormat(sComboBoxPattern);
            for (DataRow row : data)
            {
                RecordControlItem item = new RecordControlItem();
                item.setPrimaryKeyData(row.getPrimaryKeyData());
                if (sComboBoxPattern != null)
                    item.setDescription(messageFormat.format(row.getData()));
                newItems.add(item);
            }
            setItems(newItems);
        }
        else
            setItems(null);
        setButtonState();
    }

    /**
     * Removes the item matching the primary key data. If it does not exist, nothing happens.
     *
     * @param pkData primary key data to match.
     */

    public void removeItem(PrimaryKeyData pkData)
    {
        bFireActionEvent = false;
        if (items != null)
            for (int i = 0; i < items.size(); i++)
            {
                RecordControlItem item = items.get(i);
                if (item.getPrimaryKeyData().equals(pkData))
                {
                    items.remove(i);
                    jComboBox.removeItemAt(i);
                    jComboBox.setSelectedIndex(-1);
                    setButtonState();
                    break;
                }
            }
        bFireActionEvent = true;
    }

    /**
     * Returns the string pattern for the combobox.
     *
     * @return combobox pattern.
     */

    public String getComboBoxPattern()
    {
        return (sComboBoxPattern);
    }

    /**
     * Sets the string pattern for the combobox. It is used by setDataRows() to
     * create the displayed strings.
     *
     * @param sComboBoxPattern to set.
     */

    public void setComboBoxPattern(String sComboBoxPattern)
    {
        this.sComboBoxPattern = sComboBoxPattern;
    }

    // CHECKSTYLE:OFF
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jFirstButton = new JButton();
        jPreviousButton = new JButton();
        jComboBox = new JComboBox<RecordControlItem>();
        jLabel = new JLabel();
        jNextButton = new JButton();
        jLastButton = new JButton();

        setLayout(new GridBagLayout());

        jFirstButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jFirstButtonActionPerformed(evt);
            }
        });

        add(jFirstButton, new GridBagConstraints());

        jPreviousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jPreviousButtonActionPerformed(evt);
            }
        });

        add(jPreviousButton, new GridBagConstraints());

        jComboBox.setMaximumRowCount(15);
        jComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        add(jComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        add(jLabel, gridBagConstraints);

        jNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jNextButtonActionPerformed(evt);
            }
        });

        add(jNextButton, new GridBagConstraints());

        jLastButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jLastButtonActionPerformed(evt);
            }
        });

        add(jLastButton, new GridBagConstraints());
    }

    private void jFirstButtonActionPerformed(ActionEvent evt) {
        if (items != null)
            jComboBox.setSelectedIndex(0);
    }

    private void jPreviousButtonActionPerformed(ActionEvent evt) {
        if ((items != null) && (jComboBox.getSelectedIndex() > 0))
            jComboBox.setSelectedIndex(jComboBox.getSelectedIndex() - 1);
    }

    private void jNextButtonActionPerformed(ActionEvent evt) {
        if ((items != null) && (jComboBox.getSelectedIndex() < (items.size() - 1)))
            jComboBox.setSelectedIndex(jComboBox.getSelectedIndex() + 1);
    }

    private void jLastButtonActionPerformed(ActionEvent evt) {
        if (items != null)
            jComboBox.setSelectedIndex(items.size() - 1);
    }

    private void jComboBoxActionPerformed(ActionEvent evt) {
        if (items != null)
        {
            int nIndex = jComboBox.getSelectedIndex();
            jLabel.setText(Util.getLocalizedMessage(rb, "info.text", (nIndex + 1), items.size()));

            if (bFireActionEvent)
                fireActionPerformed();

            setButtonState();
        }
    }

    // CHECKSTYLE:ON
}
