/*
 * Tests the sale search. Three sales of one image at two accounts are saved through the sale
 * parser module, then searched through getSaleSearchResults with an account, a start date and a
 * licence. The hits are totalled in SaleSearchTableModel. One found sale is then edited in a
 * SaleDialog built on the Swing event thread: its private fields are filled by reflection and its
 * OK button clicked. The exchange rate and the database persist for the whole test, so later
 * searches see the edit.
 */
package de.obnoro.photography.modules.salesearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.Client;
import de.obnoro.photography.MainFrame;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.dialogs.SaleDialog;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools: Sale search over sales stored through the images tab's sale dialog, its totals in both currencies, and a
 * found sale changed in the sale dialog as the panel's edit button opens it.
 */
class SaleSearchDBModuleTest
{
	@TempDir
	static Path dir;

	private static MainFrame frame;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProgram.setUpAndStart(dir);
		// The main frame is kept as the owner of the sale dialog opened later.
		frame = TestProgram.openMainFrame();
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void searchFindsSalesAndStoresTheEditedSale() throws Exception
	{
		Account fotolia = Accounts.getAccounts()[0];
		Account shutterstock = Accounts.getAccounts()[1];
		// This rate feeds the total in the default currency: 1.50 × 1.2 = 1.80, plus 2.00 from the
		// other account, gives the expected 3.80.
		fotolia.getCurrency().setExchangeRation(1.2f);
		ImagesDBModule images = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
		Directory directory = new Directory("/photos/sales");
		images.insertDirectory(directory);
		ImageData image = TestProgram.createImage(directory, "sunset.jpg");
		SaleParserDBModule saleParser = (SaleParserDBModule) Client.getInstance().getDatabaseModule("SALE_PARSER");
		saleParser.saveSale(sale(image, fotolia, DateTime.getDate(2024, 3, 5), 1.50f, "Standard"));
		saleParser.saveSale(sale(image, shutterstock, DateTime.getDate(2024, 3, 9), 2.00f, "Enhanced"));
		// before the searched period
		saleParser.saveSale(sale(image, shutterstock, DateTime.getDate(2024, 2, 28), 4.00f, "Enhanced"));

		SaleSearchDBModule module = (SaleSearchDBModule) Client.getInstance().getDatabaseModule("SALE_SEARCH");
		// Starting on March 1 leaves out the February 28 sale. No end date is given.
		Date from = DateTime.getDate(2024, 3, 1);
		List<SaleSearchResult> hits = search(module, 0, from, "");
		assertEquals(2, hits.size());
		// newest first, with the image's file
		assertEquals(shutterstock.getNr(), hits.get(0).getAccountNr());
		assertEquals("sunset.jpg", hits.get(1).getFilename());
		assertEquals("/photos/sales", hits.get(1).getDirectory());
		// the panel's totals: per currency and in the default currency
		SaleSearchTableModel model = new SaleSearchTableModel();
		model.setData(hits);
		// Each currency sums only its own sales, with no conversion.
		assertEquals(1.50f, model.getSum(fotolia.getCurrency()), 0.001f);
		assertEquals(2.00f, model.getSum(shutterstock.getCurrency()), 0.001f);
		assertEquals(3.80f, model.getSum(), 0.001f);

		assertEquals(1, search(module, fotolia.getNr(), from, "").size());
		// With no start date, "Enh" matches both Enhanced sales, February 28 included, so the
		// licence filter matches part of the text.
		assertEquals(2, search(module, 0, null, "Enh").size());
		assertTrue(search(module, 0, null, "Extended").isEmpty());

		// edit button: the Fotolia sale in the sale dialog, new profit and licence, OK
		SaleSearchResult found = search(module, fotolia.getNr(), from, "Standard").get(0);
		// The reference carries the dialog out of the event-thread lambda, since a lambda can only
		// capture effectively final locals.
		AtomicReference<SaleDialog> dialogRef = new AtomicReference<>();
		TestProgram.onEventThread(() -> {
			SaleDialog dialog = new SaleDialog(frame, false);
			dialog.init();
			dialog.setSale(found);
			dialogRef.set(dialog);
		});
		// The fields are reached by reflection. The profit is typed as "3,25" with a comma, and
		// the search below reads it back as 3.25.
		SaleDialog dialog = dialogRef.get();
		((JTextField) TestProgram.field(SaleDialog.class, "jProfitTextField").get(dialog)).setText("3,25");
		((JTextField) TestProgram.field(SaleDialog.class, "jLicenseTextField").get(dialog)).setText("Extended");
		((AbstractButton) TestProgram.field(SaleDialog.class, "jSubscriptionCheckBox").get(dialog)).setSelected(true);
		AbstractButton okButton = (AbstractButton) TestProgram.field(SaleDialog.class, "jOkButton").get(dialog);
		assertEquals(List.of(), TestProgram.onEventThread(okButton::doClick));
		// The dialog is destroyed on the event thread after OK has stored the sale.
		TestProgram.onEventThread(dialog::destroy);
		// the panel's row shows the changed object
		assertEquals("Extended", found.getLicense());

		// Only the edited sale now has the Extended licence. Its date is unchanged and its
		// subscription flag is set.
		hits = search(module, 0, null, "Extended");
		assertEquals(1, hits.size());
		assertEquals(fotolia.getNr(), hits.get(0).getAccountNr());
		assertEquals(3.25f, hits.get(0).getProfit(), 0.001f);
		assertEquals(DateTime.getDate(2024, 3, 5), hits.get(0).getDate());
		assertTrue(hits.get(0).isSubscription());
		// There are still three sales, so the edit updated the existing sale and added none.
		assertEquals(3, search(module, 0, null, "").size());
	}

	/** The search button with an account, a start date and a licence; the other fields empty. */
	private static List<SaleSearchResult> search(SaleSearchDBModule module, int nAccountNr, Date from, String sLicense)
		throws Exception
	{
		// The empty strings, 0 and null leave the other panel fields unfiltered, and the three
		// bytes 0 leave their options unset.
		return module.getSaleSearchResults("", "", nAccountNr, 0, "", from, null, sLicense, (byte) 0, (byte) 0, (byte) 0);
	}

	/** A sale as the image's sale dialog stores it. */
	private static Sale sale(ImageData image, Account account, Date date, float fProfit, String sLicense)
	{
		// Only image, account, date, profit and licence are set; every other field keeps the
		// default of a new Sale.
		Sale sale = new Sale();
		sale.setImageNr(image.getImageNr());
		sale.setAccountNr(account.getNr());
		sale.setDate(date);
		sale.setProfit(fProfit);
		sale.setLicense(sLicense);
		return sale;
	}
}
