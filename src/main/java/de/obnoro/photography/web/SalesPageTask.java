/*
 * A page task for the all-sales listing that measures reading progress by sale dates. It creates
 * SalesItemPosition markers and stores the date of the first or last sale on a page into them. It
 * also compares a page's first or last sale date against a stored marker. Its name, text and
 * property prefixes are fixed in the constructor.
 */
package de.obnoro.photography.web;

import de.obnoro.photography.data.Sale;

import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public class SalesPageTask extends PageTask
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(SalesPageTask.class.getName());

	public SalesPageTask(PageGroupParser parser, String sURLTemplate, Order order, boolean bReadAlwaysAllPages)
	{
		super(parser, 0, sURLTemplate, order, bReadAlwaysAllPages);
		super.init(rb.getString("sales.name"), rb.getString("sales.text"), "SALES_ALL_", "all_sales_page_");
	}

	@Override
	protected ItemPosition createItemPosition(String sPrefix)
	{
		return new SalesItemPosition(sPrefix);
	}

	@Override
	protected void storePosition(ItemPosition position, int nPage, Position pos)
	{
		super.storePosition(position, nPage, pos);
		if (position instanceof SalesItemPosition && parser != null && parser instanceof SalesPageParser)
		{
			List<Sale> saleList = ((SalesPageParser) parser).getSaleList();
			if (saleList != null && !saleList.isEmpty())
			{
				// Position.FIRST takes the first sale on the page; any other position takes the
				// last one.
				Sale sale = pos == Position.FIRST ? saleList.get(0) : saleList.get(saleList.size() - 1);
				((SalesItemPosition) position).setDate(sale.getDate());
			}
		}
	}

	@Override
	protected int compareItemTo(ItemPosition pos, Position pagePosition)
	{
		if (parser != null && parser instanceof SalesPageParser)
		{
			List<Sale> saleList = ((SalesPageParser) parser).getSaleList();
			if (saleList != null && !saleList.isEmpty())
			{
				// Which end of the page is compared follows pagePosition, the same way
				// storePosition chooses a sale.
				Date dtDate = pagePosition == Position.FIRST ? saleList.get(0).getDate() : saleList.get(saleList.size() - 1).getDate();
				return pos.compareTo(dtDate);
			}
		}
		// With no sales parser or an empty sale list, -1 is returned without comparing.
		return -1;
	}
}
