/*
 * Builds a started program with its main window and stores one accepted image that carries agency
 * ID 1001 on the first account. It then feeds sales with that ID through the sale parser module's
 * saveSales and Client.showEvents. After each step it reads the event window's table model: a sale
 * that is already stored gives no new row, and the window becomes visible only while its auto-open
 * box is ticked. The steps build on one another and must run in this order.
 */
package de.obnoro.photography.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.Client;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.Sale;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;

import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The event window: events of sales the agencies report (stored as a sales job stores them), without the sales that
 * were already stored; it opens by itself only while "Open automatically" is ticked.
 */
class EventFrameTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProgram.setUpAndStart(dir);
		TestProgram.openMainFrame();
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// The event frame belongs to the Client and is disposed here, on the event thread;
		// shutdown() disposes only the main window.
		TestProgram.onEventThread(() -> Client.getInstance().getEventFrame().dispose());
		TestProgram.shutdown();
	}

	@Test
	void newSaleEventsAreShownAndOpenTheWindowOnlyWhenTicked() throws Exception
	{
		// The first account. Its number goes into each sale, and the image's account data at index
		// 0 carries the matching ID 1001.
		Account fotolia = Accounts.getAccounts()[0];
		ImagesDBModule images = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
		Directory directory = new Directory("/photos/events");
		images.insertDirectory(directory);
		ImageData image = TestProgram.createImage(directory, "sunset.jpg");
		// The accepted state and the ID tie the image to the sales built below; the expected row
		// names sunset.jpg.
		image.getAccountData(0).setState(ImageAccountState.ACCEPTED);
		image.getAccountData(0).setID("1001");
		images.changeImage(image);

		EventFrame eventFrame = Client.getInstance().getEventFrame();
		EventTableModel model = (EventTableModel) TestProgram.field(EventFrame.class, "model").get(eventFrame);
		AbstractButton autoOpen = (AbstractButton) TestProgram.field(EventFrame.class, "jAutoOpenCheckBox").get(eventFrame);
		// Auto-open starts ticked; this doClick unticks it, so the first event must leave the
		// window hidden.
		assertTrue(autoOpen.isSelected());
		TestProgram.onEventThread(autoOpen::doClick);

		showEvents(sale(fotolia, 5, 1.50f));
		assertEquals(1, model.getRowCount());
		// Column 3 of the event table holds the image's file name.
		assertEquals("sunset.jpg", model.getValueAt(0, 3));
		assertFalse(eventFrame.isVisible());

		// the same sale reported again: no new event
		showEvents(sale(fotolia, 5, 1.50f));
		// Account, ID, day and profit are equal to the first sale, so saveSales returns no new
		// event and the count stays at 1.
		assertEquals(1, model.getRowCount());

		// Auto-open is ticked again; a sale on day 6 is new, adds a second row and opens the
		// window.
		TestProgram.onEventThread(autoOpen::doClick);
		showEvents(sale(fotolia, 6, 2.00f));
		assertEquals(2, model.getRowCount());
		assertTrue(eventFrame.isVisible());

		// Delete all empties the model; if a confirmation box appears, onEventThread answers it
		// with OK.
		TestProgram.onEventThread(((AbstractButton) TestProgram.field(EventFrame.class, "jDeleteAllButton").get(eventFrame))::doClick);
		assertEquals(0, model.getRowCount());
	}

	/** A sales job's step: the reported sale stored, its events to the event window. */
	private static void showEvents(Sale sale) throws Exception
	{
		SaleParserDBModule module = (SaleParserDBModule) Client.getInstance().getDatabaseModule("SALE_PARSER");
		List<ImageEvent> events = module.saveSales(List.of(sale));
		Client.getInstance().showEvents(events);
		// the event thread has shown them
		TestProgram.onEventThread(() -> {});
	}

	private static Sale sale(Account account, int nDay, float fProfit)
	{
		Sale sale = new Sale();
		sale.setAccountNr(account.getNr());
		sale.setID("1001");
		// Day and profit are the only parts that differ between the sales built here.
		sale.setDate(DateTime.getDate(2024, 3, nDay));
		sale.setProfit(fProfit);
		return sale;
	}
}
