/*
 * Starts the program once with three languages, makes three JPEGs with convert and exiftool and
 * adds two releases, then drives the images tab in the order given by @Order. Each step acts as a
 * user would: a tool bar action starts through a Click, window() waits for the dialog it opens,
 * private fields are filled by reflection on the event thread, and the Click is awaited. Results
 * are checked in the table model, in ImageData objects, in files on disk, and by SQL through the
 * images module's own Database. Later tests rely on the images, states and keywords left by
 * earlier ones, so a test cannot run alone.
 */
package de.obnoro.photography.modules.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.ui.table.TableSorter;
import de.obnoro.photography.Client;
import de.obnoro.photography.MainFrame;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.TestProgram.Click;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.dialogs.SaleDialog;
import de.obnoro.photography.frames.ImageFrame;
import de.obnoro.photography.frames.MetadataFrame;
import de.obnoro.photography.modules.images.dialogs.FileOperationDialog;
import de.obnoro.photography.modules.images.dialogs.FileOperationDialogAdapter;
import de.obnoro.photography.modules.images.keyword.Keyword;
import de.obnoro.photography.modules.images.keyword.KeywordDialog;
import de.obnoro.photography.modules.images.keyword.KeywordListPanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The images tab (MainPanel) of the main window, driven through its tool bars, dialogs and fields as a user does, on a
 * folder of JPEGs the test makes (convert + exiftool). Three languages, so that the table has a third text column.
 * The tests build on each other: the folder of the first is used by the others.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImagesTabTest
{
	/**
	 * Static because the BeforeAll setUp uses it. It holds the program's setup, the photos folder,
	 * the second folder and the tmp folder whose agency copies are checked.
	 */
	@TempDir
	static Path dir;

	/**
	 * The folder added in the first test; later tests rename, move and delete files in it.
	 */
	private static Path photos;
	private static MainFrame mainFrame;
	private static MainPanel mainPanel;

	@BeforeAll
	static void setUp () throws Exception
	{
		// The image table gets one text column per language, so the sorting test counts three text
		// columns.
		TestProgram.setUp(dir, List.of("English", "French", "German"), TestProgram.CURRENCIES, TestProgram.AGENCIES, TestProgram.PASSWORD);
		TestProgram.start(dir, TestProgram.PASSWORD);
		photos = Files.createDirectories(dir.resolve("photos"));
		// 1.9 MP (too small for both agencies), 5 MP, 2 MP
		jpeg("house.jpg", "1600x1200", "-IPTC:ObjectName=Old house", "-IPTC:Caption-Abstract=An old house",
			"-IPTC:Keywords=house", "-IPTC:Keywords=building");
		jpeg("street.jpg", "2500x2000", "-IPTC:ObjectName=Street", "-IPTC:Keywords=street");
		jpeg("beach.jpg", "2000x1000", "-IPTC:ObjectName=Beach");
		// mainPanel is still null here, so sql reaches the database through the client's IMAGES
		// module. The releases are found later by these descriptions.
		sql("INSERT INTO propertyreleases (sDescription, dtDate) VALUES ('Old farm house', CURRENT_TIMESTAMP)");
		sql("INSERT INTO modelreleases (sDescription, dtDate) VALUES ('John Smith', CURRENT_TIMESTAMP)");
		mainFrame = TestProgram.openMainFrame();
		mainPanel = mainFrame.getMainPanel();
	}

	@AfterAll
	static void tearDown () throws Exception
	{
		// Disposes every window still open, each on the event thread, before the program is shut
		// down.
		for (Window window : Window.getWindows()) edt(window::dispose);
		TestProgram.shutdown();
	}

	@Test
	@Order(1)
	void folderAddedWithReleaseListsItsImages () throws Exception
	{
		DirectoryPanel directoryPanel = mainPanel.getDirectoryPanel();
		// The Click is made before window() waits for the dialog. The action shows the
		// DirectoryDialog and does not return until it closes, so the dialog is filled in a
		// separate edt run.
		Click click = new Click(toolBarAction(directoryPanel, "NewAction"));
		DirectoryDialog dialog = window(DirectoryDialog.class);
		edt(() -> {
			((JTextComponent) field(dialog, "jDirectoryTextField")).setText(photos.toString());
			// tick the property release in the releases table (its cell editor sets the next state)
			ReleasesTableModel model = (ReleasesTableModel) field(field(dialog, "releasesPanel"), "model");
			// The row is found by its description. Column 0 is set to getNextReleaseState, the
			// value the cell editor would store.
			model.setValueAt(model.getNextReleaseState(row(model, "Old farm house")), row(model, "Old farm house"), 0);
			((AbstractButton) field(dialog, "jOkButton")).doClick();
		});
		// await returns once the action and its dialog have finished. The images are then read by
		// a worker, so waitForImages follows.
		click.await();
		waitForImages();

		ImageTableModel model = imageModel();
		assertEquals(3, model.getRowCount());
		ImageData house = image("house.jpg");
		assertEquals("Old house", house.getTitles()[0]);
		// Keywords not yet known are kept as invalid keywords with a leading minus.
		assertEquals(List.of("-building", "-house"), house.getInvalidKeywords());
		assertEquals(1600, house.getExifWidth());
		// Thumbnails are written into a thumbnails subfolder of the images folder.
		assertTrue(Files.exists(photos.resolve("thumbnails").resolve("street.jpg")));
		// the folder's release is stored and given to its new images
		assertEquals("P", query("SELECT cType FROM directoriesreleases"));
		// All three new images take the folder's property release, stored with type P.
		assertEquals("3", query("SELECT COUNT(*) FROM imagesreleases WHERE cType='P'"));
		assertEquals("beach.jpg", query("SELECT sFilename FROM images WHERE nImageNr=" + image("beach.jpg").getImageNr()));
	}

	@Test
	@Order(2)
	void textsAndNewKeywordWithTranslationStored () throws Exception
	{
		// The first account's number is written into the translation below in brackets, the form
		// the class comment names as a word not used for that account.
		int nFotolia = Accounts.getAccounts()[0].getNr();
		select("house.jpg");
		ImageDataPanel dataPanel = mainPanel.getImageDataPanel();
		edt(() -> {
			((AbstractButton) field(dataPanel, "editButton")).doClick();
			((JTextComponent[]) field(dataPanel, "jTitleTextFields"))[2].setText("Altes Haus");
		});
		// keyword list: the unknown keyword "house" becomes a keyword with a German translation, one word not for Fotolia
		KeywordListPanel listPanel = (KeywordListPanel) field(dataPanel, "keywordListPanel");
		JList<?> jList = (JList<?>) field(listPanel, "jList");
		// Selects the unknown keyword first, so the add action turns this entry into a keyword.
		edt(() -> jList.setSelectedIndex(indexOf(jList, "house")));
		Click click = new Click(() -> ((Action) field(listPanel, "addUnknownKeywordsAction")).actionPerformed(null));
		KeywordDialog keywordDialog = window(KeywordDialog.class);
		// The translation text holds two comma-separated words, and the first carries the account
		// number in brackets.
		edt(() -> {
			((JTextComponent[]) field(keywordDialog, "translationTextFields"))[1].setText("Haus[" + nFotolia + "],Gebaeude");
			((AbstractButton) field(keywordDialog, "jOkButton")).doClick();
		});
		click.await();
		select("beach.jpg");	// leaving the image saves it

		// The image is read back through the DB module for the current folder, not from the table
		// model, so the stored state is what gets checked.
		ImageData house = mainPanel.getDBModule().getImages(mainPanel.getDirectoryPanel().getCurrentDirectory().getNr()).get("house.jpg");
		assertEquals("Altes Haus", house.getTitles()[2]);
		// house left the invalid list once it became a keyword, while building stays.
		assertEquals(List.of("-building"), house.getInvalidKeywords());
		assertEquals(1, house.getValidKeywords().size());
		Keyword keyword = Client.getInstance().getKeywords().getKeyword(house.getValidKeywords().get(0));
		assertEquals("house", keyword.getName());
		// The stored German translation keeps the bracketed account number exactly as typed.
		assertEquals("Haus[" + nFotolia + "],Gebaeude",
			query("SELECT sTranslation FROM keywordstranslations WHERE nLanguageNr=(SELECT nNr FROM languages WHERE sName='German')"));
	}

	@Test
	@Order(3)
	void copiesForAgenciesCarryTranslatedKeywords () throws Exception
	{
		select("house.jpg");
		// SaveAction writes copies of the selected image for the agencies. The select-all box is
		// ticked in its own edt run before Save is clicked.
		Click click = new Click(toolBarAction(mainPanel.getImagesPanel(), "SaveAction"));
		SaveDialog dialog = window(SaveDialog.class);
		edt(() -> ((AbstractButton) field(dialog, "jSelectAllCheckBox")).doClick());
		edt(() -> ((AbstractButton) field(dialog, "jSaveButton")).doClick());
		String sMessage = answer(JOptionPane.OK_OPTION);	// the save thread's result
		AbstractButton jCloseButton = (AbstractButton) field(dialog, "jCloseButton");
		// Waits up to 100 × 100 ms for the close button to become enabled before clicking it.
		for (int i = 0; i < 100 && !jCloseButton.isEnabled(); i++) Thread.sleep(100);
		edt(jCloseButton::doClick);
		click.await();

		assertTrue(sMessage.contains("Fotolia"), sMessage);
		// Fotolia: English and German (its second language) without the word excluded for it; Shutterstock: English only;
		// the unknown keyword at the end
		assertEquals("house, Gebaeude, building", exiftool("-IPTC:Keywords", dir.resolve("tmp/Fotolia/house.jpg")));
		// The second agency gets only the English keyword and the unknown one, without the German
		// translation.
		assertEquals("house, building", exiftool("-IPTC:Keywords", dir.resolve("tmp/Shutterstock/house.jpg")));
		assertEquals("Old house", exiftool("-IPTC:ObjectName", dir.resolve("tmp/Fotolia/house.jpg")));
	}

	@Test
	@Order(4)
	void releaseAssignedToImage () throws Exception
	{
		select("street.jpg");
		ReleasesPanel releasesPanel = mainPanel.getImageDataPanel().getReleasesPanel();
		ReleasesTableModel model = (ReleasesTableModel) field(releasesPanel, "model");
		// Ticks the model release row the same way the folder dialog's release was ticked.
		edt(() -> model.setValueAt(model.getNextReleaseState(row(model, "John Smith")), row(model, "John Smith"), 0));
		select("beach.jpg");	// the image data panel saves the releases of the image it leaves

		assertEquals("M", query("SELECT cType FROM imagesreleases WHERE nImageNr=" + image("street.jpg").getImageNr() + " AND cType='M'"));
		// No other image may carry a model release, so the tick reached only street.jpg.
		assertEquals("0", query("SELECT COUNT(*) FROM imagesreleases WHERE cType='M' AND nImageNr<>" + image("street.jpg").getImageNr()));
	}

	@Test
	@Order(5)
	void agencyStateSetOnlyWhereTheImageIsBigEnough () throws Exception
	{
		// house.jpg is 1600x1200 (about 1.9 MP) and street.jpg is 2500x2000 (5 MP), so only
		// street.jpg may get the UPLOAD state.
		select("house.jpg", "street.jpg");
		Click click = new Click(toolBarAction(mainPanel.getImagesPanel(), "StateChangeAction"));
		AccountStateChangeDialog dialog = window(AccountStateChangeDialog.class);
		edt(() -> {
			field(dialog, "jStateComboBox", javax.swing.JComboBox.class).setSelectedItem(ImageAccountState.UPLOAD);
			((AbstractButton) field(dialog, "jSelectAllCheckBox")).doClick();
		});
		// The set-state click shows a message box and does not return until it is answered. The
		// click therefore runs through its own Click, the box is answered, and only then is
		// setState awaited.
		Click setState = new Click(() -> ((AbstractButton) field(dialog, "jSetStateButton")).doClick());
		String sMessage = answer(JOptionPane.OK_OPTION);
		setState.await();
		edt(() -> ((AbstractButton) field(dialog, "jCloseButton")).doClick());
		click.await();

		assertTrue(sMessage.contains("too small"), sMessage);
		// street.jpg must have two rows with state U, one per agency account, and house.jpg must
		// have none at all.
		assertEquals("2", query("SELECT COUNT(*) FROM imagesaccounts WHERE cState='U' AND nImageNr=" + image("street.jpg").getImageNr()));
		assertEquals("0", query("SELECT COUNT(*) FROM imagesaccounts WHERE nImageNr=" + image("house.jpg").getImageNr()));
		// The table's ImageData holds the new state too, at account index 0.
		assertEquals(ImageAccountState.UPLOAD, image("street.jpg").getAccountData(0).getState());
	}

	@Test
	@Order(6)
	void accountSetRefreshedToTheCheckedAgenciesIsSavedWhenTheWindowIsClosed () throws Exception
	{
		select("street.jpg");
		Click click = new Click(toolBarAction(mainPanel.getImagesPanel(), "StateChangeAction"));
		AccountStateChangeDialog dialog = window(AccountStateChangeDialog.class);
		// Both account boxes are ticked before the new set is made.
		JCheckBox[] checkboxes = field(dialog, "checkboxes", JCheckBox[].class);
		edt(() -> {
			checkboxes[0].setSelected(true);
			checkboxes[1].setSelected(true);
		});
		// The popup's first item makes a new named set and asks for the name in a message box.
		Action newAction = ((JMenuItem) field(dialog, "jPopupMenu", JPopupMenu.class).getComponent(0)).getAction();
		Click newSet = new Click(() -> newAction.actionPerformed(null));
		JOptionPane pane = optionPane();
		edt(() -> {
			// The input value and then OK are set as a user's typing and click would. The name
			// Both is the settings key checked at the end.
			pane.setInputValue("Both");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		newSet.await();
		edt(() -> {
			// Unticking the second box and running refreshAction leaves the set with the first
			// account only. The WINDOW_CLOSING event then stores it.
			checkboxes[1].setSelected(false);
			field(dialog, "refreshAction", Action.class).actionPerformed(null);
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));	// the window's close button
		});
		click.await();

		// The stored value is the first account's number alone, as a string.
		assertEquals(String.valueOf(Accounts.getAccounts()[0].getNr()), query("SELECT sValue FROM settings WHERE sGroup='"
			+ AccountStateChangeDialog.SETTINGS_GROUP + "' AND sKey='Both'"));
	}

	@Test
	@Order(7)
	void tableSortsByTheAgencyColumnBehindThreeLanguageColumns () throws Exception
	{
		// columns: image, file name, 3 texts, then one per account
		int nFotoliaColumn = 2 + 3;
		// Index 5 is the first account column and 6 the second. street.jpg has UPLOAD in both from
		// the state test, and getSorterValue is what the sorter compares.
		assertEquals(ImageAccountState.UPLOAD, imageModel().getSorterValue(image("street.jpg"), nFotoliaColumn));
		assertEquals(ImageAccountState.UPLOAD, imageModel().getSorterValue(image("street.jpg"), nFotoliaColumn + 1));
	}

	@Test
	@Order(8)
	void saleAddedToImage () throws Exception
	{
		select("street.jpg");
		Click click = new Click(toolBarAction(mainPanel.getImagesPanel(), "AddSaleAction"));
		SaleDialog dialog = window(SaleDialog.class);
		// The expected row below has account number 1.
		edt(() -> {
			((JTextComponent) field(dialog, "jProfitTextField")).setText("1.25");
			((JTextComponent) field(dialog, "jLicenseTextField")).setText("Standard");
			((AbstractButton) field(dialog, "jOkButton")).doClick();
		});
		click.await();

		ImageData street = image("street.jpg");
		// query turns the decimal profit into a float string, so 1.25 matches whatever scale the
		// column returns.
		assertEquals("1 | 1.25 | Standard", query("SELECT nAccountNr, dProfit, sLicense FROM sales WHERE nImageNr=" + street.getImageNr()));
		for (int i = 0; i < 100 && street.getDownloadCount() == 0; i++) Thread.sleep(100);	// the table refreshes the sales later
		assertEquals(1, street.getDownloadCount());
		assertEquals(1.25f, street.getProfit(), 0.001f);
	}

	@Test
	@Order(9)
	void imageAndMetadataWindowsShowTheFile () throws Exception
	{
		select("house.jpg");
		edt(() -> Client.getInstance().showImage(image("house.jpg").getFile(), true));	// what a double click does
		ImageFrame imageFrame = window(ImageFrame.class);
		// The image frame's title is the file's full path.
		assertEquals(photos.resolve("house.jpg").toString(), imageFrame.getTitle());

		// The action returns without waiting for its window, so it runs straight inside edt and
		// window() finds the frame afterwards.
		edt(() -> toolBarAction(mainPanel.getImagesPanel(), "MetadataAction").run());
		MetadataFrame metadataFrame = window(MetadataFrame.class);
		TableModel model = ((JTable) field(metadataFrame, "jTable")).getModel();
		List<String> cells = new ArrayList<>();
		// Every cell is collected as a string, so the asserts need not know the row or column of a
		// value.
		for (int r = 0; r < model.getRowCount(); r++)
			for (int c = 0; c < model.getColumnCount(); c++) cells.add(String.valueOf(model.getValueAt(r, c)));
		assertTrue(cells.contains("Old house"), cells.toString());
		assertTrue(cells.contains("1600 pixels"), cells.toString());
	}

	@Test
	@Order(10)
	void imageRenamedMovedAndDeletedThenFolderDeleted () throws Exception
	{
		ImagesPanel imagesPanel = mainPanel.getImagesPanel();
		// rename
		select("beach.jpg");
		// EditAction asks for the new file name in a message box, which is answered with a typed
		// name and OK.
		Click click = new Click(toolBarAction(imagesPanel, "EditAction"));
		JOptionPane pane = optionPane();
		edt(() -> {
			pane.setInputValue("sunny-beach.jpg");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		click.await();
		// Renaming also renames the thumbnail and the database row.
		assertTrue(Files.exists(photos.resolve("sunny-beach.jpg")));
		assertTrue(Files.exists(photos.resolve("thumbnails/sunny-beach.jpg")));
		assertEquals("sunny-beach.jpg", query("SELECT sFilename FROM images WHERE nImageNr=" + image("sunny-beach.jpg").getImageNr()));

		// move onto a second folder: what the folder tree's drop does after the Move answer
		Path other = Files.createDirectories(dir.resolve("other"));
		// The tree model, the adapter and the jobs are used in the same steps the folder tree
		// takes after a Move answer.
		DirectoryTreeModel treeModel = (DirectoryTreeModel) field(mainPanel.getDirectoryPanel(), "treeModel");
		Directory otherDir = new Directory();
		otherDir.setPath(other.toString());
		// Registers the second folder with the tree model; otherDir.getNr() is compared with the
		// moved image's row at the end.
		edt(() -> treeModel.addDirectory(otherDir));
		ImageData[] moved = { image("sunny-beach.jpg") };
		click = new Click(() -> {
			treeModel.moveFiles(moved, otherDir);
			// the folder tree's own adapter (accepts JPEGs into registered folders)
			Constructor<?> adapter = Class.forName(DirectoryPanel.class.getName() + "$MyFileOperationDialogAdapter")
				.getDeclaredConstructor(DirectoryPanel.class);
			// The adapter is a private inner class of DirectoryPanel, found by name and made
			// accessible. Its constructor takes the enclosing panel.
			adapter.setAccessible(true);
			FileOperationDialog fileOperationDialog = new FileOperationDialog(mainFrame,
				(FileOperationDialogAdapter) adapter.newInstance(mainPanel.getDirectoryPanel()));
			fileOperationDialog.init();
			// The thumbnail job is added before the image job, and each gets its own target
			// folder.
			fileOperationDialog.addJob((byte) 2, new File[] { photos.resolve("thumbnails/sunny-beach.jpg").toFile() },
				other.resolve("thumbnails").toFile());
			fileOperationDialog.addJob((byte) 2, new File[] { photos.resolve("sunny-beach.jpg").toFile() }, other.toFile());
			// setVisible does not return until the test hides the dialog below, which is why this
			// block runs inside a Click. destroy follows once the dialog is hidden.
			fileOperationDialog.setVisible(true);
			fileOperationDialog.destroy();
		});
		FileOperationDialog fileOperationDialog = window(FileOperationDialog.class);
		// Polls up to 100 × 100 ms for the moved file, then hides the dialog so the Click can
		// finish.
		for (int i = 0; i < 100 && !Files.exists(other.resolve("sunny-beach.jpg")); i++) Thread.sleep(100);
		edt(() -> fileOperationDialog.setVisible(false));
		click.await();
		assertTrue(Files.exists(other.resolve("sunny-beach.jpg")));
		// the thumbnail too, into the thumbnails folder that the move creates
		assertTrue(Files.exists(other.resolve("thumbnails/sunny-beach.jpg")));
		assertEquals(String.valueOf(otherDir.getNr()), query("SELECT nDirectoryNr FROM images WHERE nImageNr=" + moved[0].getImageNr()));

		// delete an image from the database (the file stays)
		ImageData house = image("house.jpg");
		select("house.jpg");
		click = new Click(toolBarAction(imagesPanel, "DeleteAction"));
		// The yes answer deletes the image's row and keyword rows; the file itself stays on disk.
		answer(JOptionPane.YES_OPTION);
		click.await();
		assertEquals("0", query("SELECT COUNT(*) FROM images WHERE nImageNr=" + house.getImageNr()));
		assertEquals("0", query("SELECT COUNT(*) FROM imageskeywords WHERE nImageNr=" + house.getImageNr()));
		assertTrue(Files.exists(photos.resolve("house.jpg")));

		// delete the folder with its images
		int nDirNr = mainPanel.getDirectoryPanel().getCurrentDirectory().getNr();
		click = new Click(toolBarAction(mainPanel.getDirectoryPanel(), "DeleteAction"));
		DirectoryDeleteDialog deleteDialog = window(DirectoryDeleteDialog.class);
		edt(() -> ((AbstractButton) field(deleteDialog, "jYesButton")).doClick());
		click.await();
		assertEquals("0", query("SELECT COUNT(*) FROM directories WHERE nNr=" + nDirNr));
		assertEquals("0", query("SELECT COUNT(*) FROM images WHERE nDirectoryNr=" + nDirNr));
		// Deleting the folder leaves no account state rows for any image, while the one sale row
		// stays.
		assertEquals("0", query("SELECT COUNT(*) FROM imagesaccounts"));
		assertEquals("1", query("SELECT COUNT(*) FROM sales"));	// kept for the statistics
	}

	// ------------------------------------------------------------------------------------------

	private static void jpeg (String sName, String sSize, String... iptc) throws Exception
	{
		Path file = photos.resolve(sName);
		// convert draws a gradient picture of the given size. exiftool then writes a Make tag and
		// the IPTC arguments into it in place, without keeping a backup copy.
		run("/usr/bin/convert", "-size", sSize, "gradient:skyblue-green", file.toString());
		List<String> cmd = new ArrayList<>(List.of("/usr/bin/exiftool", "-q", "-overwrite_original", "-Make=Canon"));
		cmd.addAll(Arrays.asList(iptc));
		cmd.add(file.toString());
		run(cmd.toArray(new String[0]));
	}

	private static String exiftool (String sTag, Path file) throws Exception
	{
		// -s3 prints only the value, so the result is the tag's text with its line break trimmed.
		// Several keywords come out joined by a comma and a space.
		return run("/usr/bin/exiftool", "-s3", sTag, file.toString()).trim();
	}

	private static String run (String... cmd) throws Exception
	{
		// Error output is merged into the same stream and read to its end before waitFor. A
		// non-zero exit code fails the test, with that output as the message.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String s = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), s);
		return s;
	}

	private static Database database ()
	{
		// Both branches read the module's private field db. The client's IMAGES module is the
		// source only until the main panel exists.
		return (Database) field(mainPanel != null ? mainPanel.getDBModule()
			: Client.getInstance().getDatabaseModule("IMAGES"), "db");
	}

	private static void sql (String s) throws Exception
	{
		Database db = database();
		Connection con = db.getConnection();
		try
		{
			DBUtil.executeUpdate(con, s);
		}
		finally
		{
			// The connection goes back to the Database in finally, even when the update throws.
			db.releaseConnection(con);
		}
	}

	/** The first row of a query, columns joined by " | ". */
	private static String query (String s) throws Exception
	{
		Database db = database();
		Connection con = db.getConnection();
		try (ResultSet rs = con.createStatement().executeQuery(s))
		{
			// An empty result fails the test, with the SQL as the message.
			assertTrue(rs.next(), s);
			List<String> values = new ArrayList<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			{
				String v = rs.getString(i);
				// Decimals such as 1.2500 or 1.25E0 go through Float, so 1.2500 becomes 1.25.
				// Nulls and other values stay as returned.
				values.add(v != null && v.matches("-?\\d+\\.\\d+(E0)?") ? String.valueOf(Float.parseFloat(v)) : v);
			}
			return String.join(" | ", values);
		}
		finally
		{
			db.releaseConnection(con);
		}
	}

	private static ImageTableModel imageModel ()
	{
		return (ImageTableModel) field(mainPanel.getImagesPanel(), "model");
	}

	private static ImageData image (String sFilename)
	{
		// Looks the image up by file name in the table model, so a renamed file is found under its
		// new name.
		return imageModel().getImageData(sFilename);
	}

	/** Selects the images (the table's rows) as a click does. */
	private static void select (String... filenames) throws Exception
	{
		ImagesPanel imagesPanel = mainPanel.getImagesPanel();
		JTable jTable = (JTable) field(imagesPanel, "jTable");
		edt(() -> {
			// The old selection is cleared first, so only the named rows end up selected.
			jTable.clearSelection();
			for (String sFilename : filenames)
			{
				for (int i = 0; i < imageModel().getRowCount(); i++)
				{
					if (imageModel().getImageData(i).getFilename().equals(sFilename))
					{
						// The model index i is turned into a view row through the sorter, because
						// the table may be sorted.
						int nRow = ((TableSorter) field(imagesPanel, "sorter")).getTableRowIndex(i);
						jTable.addRowSelectionInterval(nRow, nRow);
					}
				}
			}
		});
		// An empty edt run lets events queued by the selection change run before the caller goes
		// on.
		edt(() -> {});
	}

	private static void waitForImages () throws Exception
	{
		// Waits up to 300 × 100 ms for the images worker to exist and be done.
		for (int i = 0; i < 300; i++)
		{
			SwingWorker<?, ?> worker = (SwingWorker<?, ?>) field(mainPanel.getImagesPanel(), "readImagesWorker");
			if (worker != null && worker.isDone()) break;
			Thread.sleep(100);
		}
		Thread.sleep(500);	// the worker's last published rows reach the table a little later
		// Two empty edt runs let events queued by the first one run as well.
		edt(() -> {});
		edt(() -> {});
	}

	private static int row (ReleasesTableModel model, String sDescription)
	{
		// Column 2 of the releases model holds the description. A missing row fails with the
		// description as the message.
		for (int i = 0; i < model.getRowCount(); i++)
			if (sDescription.equals(model.getValueAt(i, 2))) return i;
		throw new AssertionError(sDescription);
	}

	private static int indexOf (JList<?> jList, String sText)
	{
		// Matches an entry by its toString; a missing entry fails with the text.
		for (int i = 0; i < jList.getModel().getSize(); i++)
			if (sText.equals(jList.getModel().getElementAt(i).toString())) return i;
		throw new AssertionError(sText);
	}

	/** The tool bar button's action of the given class (e.g. "NewAction") of a panel with a field jToolBar. */
	private static TestProgram.ThrowingRunnable toolBarAction (Object panel, String sActionClass)
	{
		JToolBar jToolBar = (JToolBar) field(panel, "jToolBar");
		for (Component c : jToolBar.getComponents())
		{
			// Buttons are matched by the simple class name of their action, so the private action
			// classes need not be visible here.
			if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null
				&& ((AbstractButton) c).getAction().getClass().getSimpleName().equals(sActionClass))
			{
				Action action = ((AbstractButton) c).getAction();
				// The returned runnable calls actionPerformed with a null event.
				return () -> action.actionPerformed(null);
			}
		}
		throw new AssertionError(sActionClass);
	}

	private static Object field (Object o, String sName)
	{
		try
		{
			// The field is looked up on o's runtime class. Reflection errors are rethrown
			// unchecked, so the helper can be used inside lambdas.
			return TestProgram.field(o.getClass(), sName).get(o);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	private static <T> T field (Object o, String sName, Class<T> c)
	{
		return c.cast(field(o, sName));
	}

	/** Runs r on the event thread and waits (modal dialogs opened before keep the event thread running). */
	private static void edt (TestProgram.ThrowingRunnable r) throws Exception
	{
		AtomicReference<Exception> error = new AtomicReference<>();
		// An exception thrown by r is caught on the event thread and rethrown on the calling
		// thread, where the test sees it.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				r.run();
			}
			catch (Exception ex)
			{
				error.set(ex);
			}
		});
		if (error.get() != null) throw error.get();
	}

	/** The first showing window of the class (waits for it). */
	private static <T extends Window> T window (Class<T> c) throws Exception
	{
		// Polls up to 300 × 100 ms. Only showing windows count, so a disposed earlier instance of
		// the class is skipped.
		for (int i = 0; i < 300; i++)
		{
			for (Window window : Window.getWindows())
				if (c.isInstance(window) && window.isShowing()) return c.cast(window);
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + c.getSimpleName());
	}

	private static JOptionPane optionPane () throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			for (Window window : Window.getWindows())
			{
				// Searches each showing window for a JOptionPane and returns the first one found.
				JOptionPane pane = window.isShowing() ? TestProgram.find(window, JOptionPane.class) : null;
				if (pane != null) return pane;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box");
	}

	/** Answers the next message box with the option (index for boxes with own buttons: YES_OPTION = first); returns its text. */
	private static String answer (int nOption) throws Exception
	{
		JOptionPane pane = optionPane();
		String sMessage = String.valueOf(pane.getMessage());
		// A pane with its own buttons takes the option object at that index from getOptions; a
		// standard pane takes the Integer itself.
		edt(() -> pane.setValue(pane.getOptions() != null ? pane.getOptions()[nOption] : Integer.valueOf(nOption)));
		return sMessage;
	}
}
