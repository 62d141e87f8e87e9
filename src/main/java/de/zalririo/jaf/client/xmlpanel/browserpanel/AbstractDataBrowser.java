/*
 * Base for data browsers: it stores the customer number from init and a listener list created on
 * first registration. Subclasses call the fire methods to pass selection changes and widget values
 * to every registered listener, in registration order.
 */
package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;

import java.util.List;
import java.util.Vector;

/**
 * Basisklasse zur Implementierung eines Browsers fuer den XMLBrowserPanel
 */
public abstract class AbstractDataBrowser implements DataBrowser
{
	protected List<DataBrowserListener> listenerList;
	/**
	 * Only stored here; nothing in this class reads it.
	 */
	protected boolean bSelectionChangeAllowed=true;
	/**
	 * Stays -1 until init has been called.
	 */
	protected int nCustomerNr=-1;

	public void init(PrimaryKeyInfo pkInfo, int nCustomerNr) throws Exception
	{
		this.nCustomerNr=nCustomerNr;
	}

	/**
	 * Fuegt einen Listener hinzu
	 * @see DataBrowser#addDataBrowserListener(DataBrowserListener)
	 * @param listener
	 */
	public void addDataBrowserListener(DataBrowserListener listener)
	{
		if(listenerList==null)
			listenerList=new Vector<DataBrowserListener>(2);
		// Duplicates are not checked, so a listener added twice is notified twice.
		listenerList.add(listener);
	}

	/**
	 * Entfernt einen Listener
	 * @see DataBrowser#removeDataBrowserListener(DataBrowserListener)
	 * @param listener
	 */
	public void removeDataBrowserListener(DataBrowserListener listener)
	{
		if(listenerList!=null)
			listenerList.remove(listener);
	}

	protected void fireSelectionChanged(PrimaryKeyData[] pkDataArray)
	{
		if(listenerList!=null)
		{
			for(DataBrowserListener l: listenerList)
				l.selectionChanged(pkDataArray);
		}
	}

	protected void fireSetDataValue(String sWidgetID, Object value)
	{
		if(listenerList!=null)
		{
			for(DataBrowserListener l: listenerList)
				l.setDataValue(sWidgetID, value);
		}
	}

	public void setSelectionChangeAllowed(boolean bSelectionChangeAllowed)
	{
		this.bSelectionChangeAllowed=bSelectionChangeAllowed;
	}

}
