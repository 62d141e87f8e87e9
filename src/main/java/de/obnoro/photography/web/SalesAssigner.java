/*
 * Runs as a background task that has the sale-parser database module check unassigned sales. It
 * logs a start message, then the assigned and deleted counts from the returned info.
 */
package de.obnoro.photography.web;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;

import java.util.ResourceBundle;

public class SalesAssigner implements Runnable
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(SalesAssigner.class.getName());
	private SaleParserDBModule dbModule;
	
	public SalesAssigner()
	{
		dbModule = (SaleParserDBModule) Client.getInstance().getDatabaseModule("SALE_PARSER");
	}
	
	@Override
	public void run()
	{
		try
		{
			Client.getInstance().getLog().logInfo(rb.getString("start.text"));
			SaleParserDBModule.UnassignedSalesInfo info = dbModule.checkUnassignedSales();
			Client.getInstance().getLog().logInfo(Util.getLocalizedMessage(rb, "finished.text", info.nAssignedCount,
					info.nDeletedCount));
		}
		catch (Exception ex)
		{
			Client.getInstance().getLog().logException(ex);
		}
	}
}
