/*
 * Tests the image search module against two images stored through the images module in one
 * directory, each with a state and an ID at the first two accounts. The search helper mirrors the
 * search button with the date and exclusivity filters off. Each image and account gives one row,
 * so the unfiltered search returns 4 rows for 2 images times 2 accounts. Finally changeData alters
 * the found rows, and a new search shows that the change was stored.
 */
package de.obnoro.photography.modules.imagesearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obnoro.photography.Client;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools: Image search over images whose agency states and IDs the images tab stored; the search panel's edit dialog
 * changes the found rows.
 */
class ImageSearchDBModuleTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProgram.setUpAndStart(dir);
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void searchFindsImagesByAccountStateAndIDAndChangesThem() throws Exception
	{
		// Indices 0 and 1 match getAccountData(0) and getAccountData(1) below.
		Account fotolia = Accounts.getAccounts()[0];
		Account shutterstock = Accounts.getAccounts()[1];
		ImagesDBModule images = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
		Directory directory = new Directory("/photos/search");
		images.insertDirectory(directory);
		ImageData sunset = TestProgram.createImage(directory, "sunset.jpg");
		sunset.getAccountData(0).setState(ImageAccountState.ACCEPTED);
		sunset.getAccountData(0).setID("1001");
		sunset.getAccountData(1).setState(ImageAccountState.REJECTED);
		sunset.getAccountData(1).setID("2001");
		// changeImage writes the states and IDs set on the image's account data, so the database
		// search can find them.
		images.changeImage(sunset);
		ImageData forest = TestProgram.createImage(directory, "forest.jpg");
		forest.getAccountData(0).setState(ImageAccountState.OPEN);
		forest.getAccountData(1).setState(ImageAccountState.ACCEPTED);
		forest.getAccountData(1).setID("2002");
		images.changeImage(forest);

		ImageSearchDBModule module = (ImageSearchDBModule) Client.getInstance().getDatabaseModule("IMAGE_SEARCH");
		// the panel's empty fields: no filter
		assertEquals(4, search(module, "", "", 0, ImageAccountState.DEFAULT, "", false).size());

		// Only forest is ACCEPTED at the second account; sunset is REJECTED there.
		List<SearchResult> hits = search(module, "", "", shutterstock.getNr(), ImageAccountState.ACCEPTED, "", false);
		assertEquals(1, hits.size());
		assertEquals("forest.jpg", hits.get(0).getFilename());
		assertEquals("/photos/search", hits.get(0).getDirectory());
		assertEquals("2002", hits.get(0).getID());
		// The hit has a rated date, though the test never set one.
		assertNotNull(hits.get(0).getRatedDate());

		// "search" and "sun" match parts of "/photos/search" and "sunset.jpg". ID 1001 narrows the
		// result to sunset's row at the first account.
		hits = search(module, "search", "sun", 0, ImageAccountState.DEFAULT, "1001", false);
		assertEquals(1, hits.size());
		assertEquals(fotolia.getNr(), hits.get(0).getAccountNr());
		assertEquals(ImageAccountState.ACCEPTED, hits.get(0).getState());

		// No image has ID 9999, and sunset is ACCEPTED, not REJECTED, at the first account.
		assertTrue(search(module, "", "", 0, ImageAccountState.DEFAULT, "9999", false).isEmpty());
		assertTrue(search(module, "", "", fotolia.getNr(), ImageAccountState.REJECTED, "", false).isEmpty());

		// without ID: the open image at Fotolia; the edit dialog accepts it and sets its ID to N/A
		hits = search(module, "", "", 0, ImageAccountState.DEFAULT, "", true);
		// Forest at the first account is the only row without an ID: sunset has both IDs, and
		// forest has 2002 at the second account.
		assertEquals(1, hits.size());
		assertEquals(ImageAccountState.OPEN, hits.get(0).getState());
		// As the comment above says, this call accepts the row and sets its ID, which the search
		// below finds as "N/A".
		module.changeData(hits.toArray(new SearchResult[0]), true, ImageAccountState.ACCEPTED, true);

		// Once the ID is set, no row without an ID is left.
		assertTrue(search(module, "", "", 0, ImageAccountState.DEFAULT, "", true).isEmpty());
		hits = search(module, "", "forest", fotolia.getNr(), ImageAccountState.ACCEPTED, "N/A", false);
		assertEquals(1, hits.size());
		assertNotNull(hits.get(0).getRatedDate());
	}

	/** The search button: directory, filename, account, state, ID, without ID; no dates, any exclusivity. */
	private static List<SearchResult> search(ImageSearchDBModule module, String sDirectory, String sFilename, int nAccountNr,
		ImageAccountState state, String sID, boolean bNoID) throws Exception
	{
		// The four nulls leave the date fields empty, and the final byte 0 stands for any
		// exclusivity.
		return module.getSearchResults(sDirectory, sFilename, nAccountNr, state, sID, bNoID, null, null, null, null, (byte) 0);
	}
}
