/*
 * Drives the Tools panels that read text copied from agency web pages. Each test makes images in
 * its own folder with uploadedImages, opens a panel in the main frame and selects the agency. It
 * then puts the page text on the system clipboard, clicks the panel's buttons through reflection,
 * and reads the saved states, IDs or sales back from the database modules. The program with its
 * three accounts is set up once and shared by all tests, so each test uses its own folder and its
 * own IDs. Every step that touches Swing runs on the event thread through
 * TestProgram.onEventThread.
 */
package de.obnoro.photography.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obnoro.photography.Client;
import de.obnoro.photography.MainFrame;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.SaleInfo;
import de.obnoro.photography.frames.DockablePanel;
import de.obnoro.photography.modules.idparser.IDParserPanel;
import de.obnoro.photography.modules.idparser.IDParserTableModel;
import de.obnoro.photography.modules.idset.IDSetDBModule;
import de.obnoro.photography.modules.idset.IDSetImage;
import de.obnoro.photography.modules.idset.IDSetPanel;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;
import de.obnoro.photography.modules.saleparser.SaleParserPanel;
import de.obnoro.photography.modules.stateparser.StateParserPanel;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools: State parser, Sale parser, Set IDs and ID parser on the program the wizard set up (TestProgram) with accounts
 * at Dreamstime, Shutterstock and 123RF (three: the limit without a licence).
 */
class AgencyParserJobsTest
{
	@TempDir
	static Path dir;

	/**
	 * Opened once in setUp; open adds each panel to this frame's module container.
	 */
	private static MainFrame frame;
	private static ImagesDBModule imagesModule;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProgram.setUp(dir, TestProgram.LANGUAGES, TestProgram.CURRENCIES,
			List.of("Dreamstime", "Shutterstock", "123RF"), TestProgram.PASSWORD);
		TestProgram.start(dir, TestProgram.PASSWORD);
		frame = TestProgram.openMainFrame();
		imagesModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void stateParserSavesTheStatesOfAPastedDreamstimeListImportedTwice() throws Exception
	{
		// Three images, states1.jpg to states3.jpg, open at Dreamstime with these IDs.
		int nDir = uploadedImages(dir, "states", "Dreamstime", "4100001", "4100002", "4100003");
		StateParserPanel panel = open(new StateParserPanel(), "jAgencyComboBox", "Dreamstime");
		// 4100001 stands under Approved files and 4100002 under Refused files; 4100003 is not in
		// the text.
		paste("Approved files\nBeach\t4100001 This is a level 2 image\nRefused files\nThumbnail\tFile\tReason\n"
			+ "Tree\t4100002 Blurry\nEdit or Resubmit\n");
		// a second import of the same text in the same tab reads it as the first did
		click(panel, "jImportButton");
		click(panel, "jImportButton");
		click(panel, "jSaveButton");

		// getImages maps the folder's images by file name.
		Map<String, ImageData> images = imagesModule.getImages(nDir);
		int n = index("Dreamstime");
		assertEquals(ImageAccountState.ACCEPTED, images.get("states1.jpg").getAccountState(n));
		assertEquals(ImageAccountState.REJECTED, images.get("states2.jpg").getAccountState(n));
		// not in the list: still open
		assertEquals(ImageAccountState.OPEN, images.get("states3.jpg").getAccountState(n));
	}

	@Test
	void stateParserReadsTheEnglish123RFStates() throws Exception
	{
		int nDir = uploadedImages(dir, "st123", "123RF", "9100001", "9100002", "9100003");
		StateParserPanel panel = open(new StateParserPanel(), "jAgencyComboBox", "123RF");
		paste("Filename: 9100001\nRejected\nFilename: 9100002\nPending\nFilename: 9100003\nAccepted\n");
		click(panel, "jImportButton");
		click(panel, "jSaveButton");

		Map<String, ImageData> images = imagesModule.getImages(nDir);
		int n = index("123RF");
		assertEquals(ImageAccountState.REJECTED, images.get("st1231.jpg").getAccountState(n));
		// Pending keeps the image OPEN, the state uploadedImages gave all three.
		assertEquals(ImageAccountState.OPEN, images.get("st1232.jpg").getAccountState(n));
		assertEquals(ImageAccountState.ACCEPTED, images.get("st1233.jpg").getAccountState(n));
	}

	@Test
	void saleParserSavesShutterstockSalesAndKeepsUnknownIDsUntilAssigned() throws Exception
	{
		// The third image gets no ID, so the sale for 1850000199 below has no image yet.
		int nDir = uploadedImages(dir, "sales", "Shutterstock", "1850000101", "1850000103", null);
		SaleParserPanel panel = open(new SaleParserPanel(), "jAgencyComboBox", "Shutterstock");
		// Two downloads of 1850000101 for $0.66 together, one of the unknown 1850000199 for $0.33
		// and one of 1850000103 for $2.85; 0.66 + 0.33 + 2.85 = 3.84, the total line.
		paste("Daily earnings\n2026-12-08\n25-A-Day\n1850000101\n2\t$0.66\n1850000199\n1\t$0.33\n"
			+ "On Demand\n1850000103\n1\t$2.85\nTotal\t$3.84\n");
		click(panel, "jImportButton");
		click(panel, "jSaveButton");

		SaleParserDBModule module = (SaleParserDBModule) Client.getInstance().getDatabaseModule(SaleParserDBModule.ID);
		int nAccountNr = account("Shutterstock").getNr();
		// The infos come back in the order of the IDs asked for.
		SaleInfo[] infos = module.getSaleInfo(nAccountNr, new String[] { "1850000101", "1850000103", "1850000199" });
		// The count is the number of downloads, 2, and the profit is their sum, 0.66.
		assertEquals(2, infos[0].getCount());
		assertEquals(0.66f, infos[0].getProfit(), 0.001f);
		assertEquals(1, infos[1].getCount());
		assertEquals(2.85f, infos[1].getProfit(), 0.001f);
		// no image has the ID yet: kept in salestmp
		assertEquals(1, infos[2].getCount());

		// saving the same list again stores nothing twice
		click(panel, "jSaveButton");
		// 2 + 1 + 1 downloads make 4 sales, the kept one included; saving twice would have given
		// 8.
		assertEquals(4, module.getSaleCount(nAccountNr));

		// the ID is given to the third image: the kept sale moves to it
		ImageData third = imagesModule.getImages(nDir).get("sales3.jpg");
		((IDSetDBModule) Client.getInstance().getDatabaseModule(IDSetDBModule.ID)).saveID(nAccountNr, idSetImage(third), "1850000199");
		// After the Set IDs module stores the ID for sales3.jpg, checkUnassignedSales matches the
		// kept sale against it and reports one sale assigned.
		SaleParserDBModule.UnassignedSalesInfo result = module.checkUnassignedSales();
		assertEquals(1, result.nAssignedCount);
		assertEquals(1, module.getSaleInfo(nAccountNr, new String[] { "1850000199" })[0].getCount());
	}

	@Test
	void setIDsStoresTheTypedIDsAndRefusesOnesNotMatchingThePattern() throws Exception
	{
		int nDir = uploadedImages(dir, "ids", "Dreamstime", null, null, null);
		IDSetPanel panel = open(new IDSetPanel(), "jAccountComboBox", "Dreamstime");
		// The ID field is read by reflection, like the buttons and combo boxes.
		JTextField idField = (JTextField) TestProgram.field(IDSetPanel.class, "jIDTextField").get(panel);

		TestProgram.onEventThread(() -> idField.setText("F-77"));
		// F-77 does not fit Dreamstime's ID pattern, so exactly one message box opens and the
		// panel stays on the first image.
		List<String> messages = click(panel, "jNextButton");
		assertEquals(1, messages.size());
		TestProgram.onEventThread(() -> idField.setText("620001"));
		click(panel, "jNextButton");
		TestProgram.onEventThread(() -> idField.setText("620002"));
		click(panel, "jNextButton");

		Map<String, ImageData> images = imagesModule.getImages(nDir);
		int n = index("Dreamstime");
		// the refused ID kept the first image: the next valid ID belongs to it, the one after to the second
		assertEquals("620001", images.get("ids1.jpg").getAccountID(n));
		assertEquals("620002", images.get("ids2.jpg").getAccountID(n));
		// Only two valid IDs were typed, so the third image has none, stored as null or empty.
		assertTrue(images.get("ids3.jpg").getAccountID(n) == null || images.get("ids3.jpg").getAccountID(n).isEmpty());
	}

	@Test
	void idParserAssigns123RFIDsInTwoPasses() throws Exception
	{
		int nDir = uploadedImages(dir, "idparser", "123RF", null, null, null);
		IDParserPanel panel = open(new IDParserPanel(), "jAccountComboBox", "123RF");
		// Each Dateiname line gives the new 123RF ID and the next line the old file name without
		// extension; harbour_night has no image in the folder.
		paste("Meine Bilder\nDateiname: 9001234\nAlter Dateinamen: idparser1\nDateiname: 9001235\nAlter Dateinamen: idparser2\n"
			+ "Dateiname: 9001299\nAlter Dateinamen: harbour_night\n");
		click(panel, "jImportButton");
		click(panel, "jSaveButton");

		JCheckBox secondPass = (JCheckBox) TestProgram.field(IDParserPanel.class, "jSecondPassCheckBox").get(panel);
		// The second pass reads page HTML instead of the list.
		TestProgram.onEventThread(secondPass::doClick);
		// The image URL ends in the first-pass ID 9001234, an underscore and the img id 45012345,
		// which then replaces it.
		paste("<img id=\"45012345\" src=\"https://us.123rf.com/450wm/j11/j11/9001234_45012345.jpg\" alt=\"Beach\" />\n");
		click(panel, "jImportButton");
		// the table shows this page only, not the rows of the first pass
		assertEquals(1, ((IDParserTableModel) TestProgram.field(IDParserPanel.class, "model").get(panel)).getRowCount());
		click(panel, "jSaveButton");

		Map<String, ImageData> images = imagesModule.getImages(nDir);
		int n = index("123RF");
		assertEquals("45012345", images.get("idparser1.jpg").getAccountID(n));
		// idparser2 is not on the second page and keeps its first-pass ID.
		assertEquals("9001235", images.get("idparser2.jpg").getAccountID(n));
	}

	// ----------------------------------------------------------------------------------------------------------------

	/** Images in a new directory, "open" at the account, the IDs (null: none) set as Set IDs does; returns the directory number. */
	static int uploadedImages(Path dir, String sDir, String sAgency, String... ids) throws Exception
	{
		ImagesDBModule imagesModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
		File folder = dir.resolve(sDir).toFile();
		folder.mkdirs();
		Directory directory = new Directory(folder.getPath());
		imagesModule.insertDirectory(directory);
		ImageData[] images = new ImageData[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			// One image per element of ids, named sDir plus 1, 2, 3: "states" gives states1.jpg to
			// states3.jpg. Each file is a blank 60x40 JPEG, while the record holds 3000x2000.
			String sName = sDir + (i + 1) + ".jpg";
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, sName));
			images[i] = new ImageData();
			images[i].setFilename(sName);
			images[i].setKeywords(null);
			images[i].setExifWidth(3000);
			images[i].setExifHeight(2000);
			imagesModule.createImage(directory.getNr(), images[i]);
		}
		boolean[] selected = new boolean[Accounts.getAccounts().length];
		// Only the given agency's account is selected for the state OPEN; index throws for an
		// agency without an account.
		selected[index(sAgency)] = true;
		imagesModule.setAccountState(images, selected, ImageAccountState.OPEN, true, false);
		IDSetDBModule idModule = (IDSetDBModule) Client.getInstance().getDatabaseModule(IDSetDBModule.ID);
		for (int i = 0; i < ids.length; i++)
		{
			// IDs are saved after the state, through the Set IDs module, and only for the non-null
			// entries.
			if (ids[i] != null) idModule.saveID(account(sAgency).getNr(), idSetImage(images[i]), ids[i]);
		}
		return directory.getNr();
	}

	static IDSetImage idSetImage(ImageData image)
	{
		IDSetImage data = new IDSetImage();
		// Only the image number is filled in, which is all that the saveID calls here pass on from
		// the image.
		data.setImageNr(image.getImageNr());
		return data;
	}

	/** Opens the panel as the Tools menu does and picks the entry of the agency in its combo box. */
	private static <T extends DockablePanel> T open(T panel, String sComboBox, String sAgency) throws Exception
	{
		// The panel is opened on the event thread first, and its combo box is then found by field
		// name through reflection.
		TestProgram.onEventThread(() -> frame.getModuleContainer().openDockablePanel(panel));
		JComboBox<?> comboBox = (JComboBox<?>) TestProgram.field(panel.getClass(), sComboBox).get(panel);
		TestProgram.onEventThread(() -> {
			for (int i = 0; i < comboBox.getItemCount(); i++)
			{
				// Matches the entry's text: with no match the selection stays as it was, and with
				// several matches the last one wins.
				if (comboBox.getItemAt(i).toString().equals(sAgency)) comboBox.setSelectedIndex(i);
			}
		});
		return panel;
	}

	/** What the user copied from the agency's web page. */
	private static void paste(String sText) throws Exception
	{
		// The clipboard is set with no owner; the panel's Import button then finds the text there.
		TestProgram.onEventThread(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sText), null));
	}

	/** Clicks the button; message boxes it opens, also those it queues on the event thread, are closed with OK. */
	private static List<String> click(DockablePanel panel, String sButton) throws Exception
	{
		JButton button = (JButton) TestProgram.field(panel.getClass(), sButton).get(panel);
		return TestProgram.onEventThread(() -> {
			button.doClick();
			// invokeLater puts exit behind every event the click has queued, so enter keeps
			// dispatching them, message boxes included, and returns only after they ran. Without
			// it, a box the click queued would open after this method returned.
			SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			SwingUtilities.invokeLater(loop::exit);
			loop.enter();
		});
	}

	static Account account(String sAgency)
	{
		// Accounts.getAccounts() and the images' account states share this index.
		return Accounts.getAccounts()[index(sAgency)];
	}

	static int index(String sAgency)
	{
		Account[] accounts = Accounts.getAccounts();
		for (int i = 0; i < accounts.length; i++)
		{
			if (accounts[i].getAgency().getName().equals(sAgency)) return i;
		}
		// Matches the agency name, not the account name; an agency without an account fails the
		// test at once.
		throw new IllegalArgumentException(sAgency);
	}
}
