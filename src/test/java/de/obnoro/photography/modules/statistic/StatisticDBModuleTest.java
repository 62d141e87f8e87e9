/*
 * Checks the statistic module on a started test program. Two images get account states, and four
 * sales are saved through the sale parser module. The overview list, its table model, the pie
 * dataset per agency and the monthly time dataset are then read for overlapping periods. Fotolia's
 * currency gets an exchange ratio of 1.25, so each sum can be told apart in the agency's currency
 * and in the default currency.
 */
package de.obnoro.photography.modules.statistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.Client;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeTableXYDataset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statistic overview and charts over images and sales stored as the images tab and its sale dialog store them, at
 * Fotolia (paid in Euro) and Shutterstock (paid in US Dollar, the default currency).
 */
class StatisticDBModuleTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception
	{
		// Starts the program once for the class on the temporary folder; the images and sales of
		// the test go into that program's database.
		TestProgram.setUpAndStart(dir);
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void sumsPerAgencyInTheirCurrencyAndInTheDefaultCurrency() throws Exception
	{
		Client client = Client.getInstance();
		// The asserts below confirm these are Fotolia and Shutterstock; index 0 and 1 also select
		// their account data on each image.
		Account fotolia = Accounts.getAccounts()[0];
		Account shutterstock = Accounts.getAccounts()[1];
		assertEquals("Euro", fotolia.getCurrency().getName());
		assertEquals("US Dollar", shutterstock.getCurrency().getName());
		// the exchange ratio to the default currency as the currencies tab sets it
		fotolia.getCurrency().setExchangeRation(1.25f);

		ImagesDBModule images = (ImagesDBModule) client.getDatabaseModule("IMAGES");
		Directory directory = new Directory("/photos/statistic");
		images.insertDirectory(directory);
		ImageData sunset = TestProgram.createImage(directory, "sunset.jpg");
		// Sunset is accepted at Fotolia and rejected at Shutterstock, forest is open at Fotolia
		// and accepted at Shutterstock: 2 accepted, 1 rejected and 1 open, the counts asserted
		// below.
		sunset.getAccountData(0).setState(ImageAccountState.ACCEPTED);
		sunset.getAccountData(0).setID("1001");
		sunset.getAccountData(1).setState(ImageAccountState.REJECTED);
		images.changeImage(sunset);
		ImageData forest = TestProgram.createImage(directory, "forest.jpg");
		forest.getAccountData(0).setState(ImageAccountState.OPEN);
		forest.getAccountData(1).setState(ImageAccountState.ACCEPTED);
		forest.getAccountData(1).setID("2002");
		images.changeImage(forest);

		SaleParserDBModule sales = (SaleParserDBModule) client.getDatabaseModule("SALE_PARSER");
		// Fotolia amounts are in Euro: 1.50 + 2.50 = 4.00, which at ratio 1.25 gives 5.00 in the
		// default currency; the 0.25 tax becomes 0.3125.
		sales.saveSale(sale(sunset, fotolia, DateTime.getDate(2024, 3, 5), 1.50f, 0.25f));
		sales.saveSale(sale(sunset, fotolia, DateTime.getDate(2024, 4, 10), 2.50f, 0f));
		sales.saveSale(sale(forest, shutterstock, DateTime.getDate(2024, 4, 20), 2.00f, 0f));
		// before the period
		sales.saveSale(sale(forest, shutterstock, DateTime.getDate(1999, 12, 31), 9.00f, 0f));

		// Overview, period "All" (from 2000 to today)
		StatisticDBModule module = (StatisticDBModule) client.getDatabaseModule("STATISTIC");
		// The 1999 sale lies before the start date, so Shutterstock counts one download of 2.00,
		// not two.
		List<Statistic> data = module.getStatistic(DateTime.getDate(2000, 1, 1), new Date());
		// One entry per account and then a total row: 2 + 1 = 3.
		assertEquals(3, data.size());
		Statistic f = data.get(0);
		assertEquals("Fotolia", f.getAccountName());
		assertEquals(2, f.getDownloadCount());
		assertEquals(4.00f, f.getProfit(), 0.001f);
		assertEquals(5.00f, f.getProfitDefault(), 0.001f);
		assertEquals(0.3125f, f.getSalesTaxDefault(), 0.001f);
		assertEquals(1, f.getAcceptedCount());
		assertEquals(1, f.getOpenCount());
		Statistic s = data.get(1);
		assertEquals(1, s.getDownloadCount());
		assertEquals(2.00f, s.getProfitDefault(), 0.001f);
		assertEquals(1, s.getRejectedCount());
		Statistic total = data.get(2);
		assertEquals("Total", total.getAccountName());
		assertEquals(3, total.getDownloadCount());
		// The total adds the default-currency profits: 5.00 + 2.00 = 7.00.
		assertEquals(7.00f, total.getProfitDefault(), 0.001f);
		assertEquals(2, total.getAcceptedCount());
		// 2/3 fits 2 accepted against 1 rejected, with forest's open entry at Fotolia left out.
		assertEquals(2f / 3, total.getAcceptanceRate(), 0.001f);
		// the panel's table: the total row in the default currency only
		StatisticTableModel model = new StatisticTableModel();
		model.setData(data);
		// Column 9 holds the profit formatted in the agency's currency and column 10 in the
		// default currency; Shutterstock's currency formats the total because US Dollar is the
		// default, and the total has no agency-currency value.
		assertEquals(fotolia.getCurrency().format(4.00f), model.getValueAt(0, 9));
		assertEquals(shutterstock.getCurrency().format(7.00f), model.getValueAt(2, 10));
		assertNull(model.getValueAt(2, 9));

		// Agency statistic: profit in the default currency per agency
		DefaultPieDataset pie = module.getAgencyStatistic(StatisticDBModule.DATA_TYPE_PROFIT,
			DateTime.getDate(2024, 1, 1), DateTime.getDate(2024, 12, 31));
		// Each slice is an agency's 2024 profit in the default currency: Fotolia's 4.00 Euro times
		// 1.25 gives 5.00.
		assertEquals(5.00, pie.getValue("Fotolia").doubleValue(), 0.001);
		assertEquals(2.00, pie.getValue("Shutterstock").doubleValue(), 0.001);

		// Time statistic: profit per month
		TimeTableXYDataset months = module.getTimeStatistic(StatisticDBModule.DATA_TYPE_PROFIT,
			DateTime.getDate(2024, 3, 1), DateTime.getDate(2024, 4, 30));
		// One item per month, March and April 2024, each with one series per agency: Fotolia 0,
		// Shutterstock 1.
		assertEquals(2, months.getItemCount());
		assertEquals(new Month(3, 2024), months.getTimePeriod(0));
		// getYValue takes the series first, then the item. In March Fotolia has 1.50 x 1.25 =
		// 1.875, and in April 2.50 x 1.25 = 3.125.
		assertEquals(1.875, months.getYValue(0, 0), 0.001);
		assertEquals(3.125, months.getYValue(0, 1), 0.001);
		// Shutterstock sold nothing in March, so its value there is 0; its April sale of 2.00 is
		// already in the default currency.
		assertEquals(0, months.getYValue(1, 0), 0.001);
		assertEquals(2.00, months.getYValue(1, 1), 0.001);
	}

	/** A sale as the image's sale dialog stores it. */
	private static Sale sale(ImageData image, Account account, Date date, float fProfit, float fSalesTax)
	{
		Sale sale = new Sale();
		sale.setImageNr(image.getImageNr());
		sale.setAccountNr(account.getNr());
		sale.setDate(date);
		sale.setProfit(fProfit);
		sale.setSalesTax(fSalesTax);
		sale.setLicense("Standard");
		return sale;
	}
}
