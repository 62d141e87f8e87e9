/*
 * Defines a browser panel for currencies whose layout comes from an XML resource. It also keeps
 * the in-memory currency list from Configuration in step with a saved exchange ratio. Before a
 * save in state 4, it finds the saved row's currency by its number and copies the edited ratio
 * into that entry.
 */
package de.obnoro.photography.modules.currencies;

import de.zalririo.jaf.client.panel.PanelDefinition;
import de.zalririo.jaf.client.xmlpanel.browserpanel.XMLBrowserPanel;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.job.ServerJobList;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Currency;

import java.awt.Rectangle;
import java.util.ResourceBundle;

public class CurrenciesPanel extends XMLBrowserPanel
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(CurrenciesPanel.class.getName());

	public CurrenciesPanel()
	{
		// The definition gives the panel its localized name, its XML layout path and its ID.
		PanelDefinition pd = new PanelDefinition();
		pd.setName(rb.getString("panel.name"));
		pd.setParameter("modules/currencies/CurrenciesPanel.xml");
		pd.setID("CURRENCIES");
		setPanelDefinition(pd);

		defaultBounds = new Rectangle(0, 0, 800, 600);
	}

	public boolean isMultipleAllowed()
	{
		return false;
	}
	
	/**
	 * Only state 4 does work here; in any other state nothing is changed and the save goes ahead.
	 */
	protected void userSaveImpending(ServerJobList serverJobList) throws MethodFailedException 
	{
		switch(nState)
		{
			case 4:
				
				// The primary key of the saved row is the currency number that is matched below.
				Integer nr = (Integer)serverJobList.getPrimaryKeyData().getData();
				
				Float value = (Float)widgetFactory.getDataValue("idExchangeRatio");
				// Linear search that stops at the first match; if no currency has this number, the
				// list stays unchanged.
				for(Currency currency: Configuration.getCurrencies())
				{
					if(currency.getNr() == nr)
					{
						currency.setExchangeRation(value);
						break;
					}
				}
				
				return;
		}
	}

}
