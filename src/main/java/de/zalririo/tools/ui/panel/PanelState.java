package de.zalririo.tools.ui.panel;

import java.util.List;
import java.util.Vector;

/**
 * Describes the state of a panel.
 */

public class PanelState
{
    protected boolean bDirty;
    protected boolean bEditable;
    protected List<PanelStateChangeListener> listenerList;

    /**
     * Returns whether the panel state is dirty (changed).
     *
     * @return <code>true</code> if it is dirty, <code>false</code> otherwise.
     */

    public boolean isDirty()
    {
        return (bDirty);
    }

    /**
     * Sets the dirty flag of the panel state.
     *
     * @param bDirty <code>true</code> or <code>false</code>.
     */

    public void setDirty(boolean bDirty)
    {
        if ((this.bDirty != bDirty) && (bEditable))
        {
            this.bDirty = bDirty;
            firePanelStateChanged();
        }
    }

    /**
     * Returns whether panel components are editable.
     *
     * @return <code>true</code> if they are editable, <code>false</code> otherwise.
     */

    public boolean isEditable()
    {
        return (bEditable);
    }

    /**
     * Sets a flag that indicates whether panel components are editable.
     *
     * @param bEditable <code>true</code> if components should be editable, <code>false</code> otherwise.
     */

    public void setEditable(boolean bEditable)
    {
        if (this.bEditable != bEditable)
        {
            this.bEditable = bEditable;
            this.bDirty = false; // reset the dirty flag
        }
    }

    /**
     * Adds a listener that receives state changes.
     *
     * @param listener to be added.
     */

    public void addPanelStateChangeListener(PanelStateChangeListener listener)
    {
        if (listener != null)
        {
            if (listenerList == null)
                listenerList = new Vector<PanelStateChangeListener>(2);
            listenerList.add(listener);
        }
    }

    /**
     * Removes the previously registered listener.
     *
     * @param listener to be removed.
     */

    public void removePanelStateChangeListener(PanelStateChangeListener listener)
    {
        if ((listener != null) && (listenerList != null))
            listenerList.remove(listener);
    }

    protected void firePanelStateChanged()
    {
        if (listenerList != null)
        {
            PanelStateChangeEvent event = new PanelStateChangeEvent(this);
            for (PanelStateChangeListener listener : listenerList)
                listener.panelStateChanged(event);
        }
    }
}
