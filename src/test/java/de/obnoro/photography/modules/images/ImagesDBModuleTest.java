/*
 * Calls ImagesDBModule of a started program directly, with no UI. Each test inserts a directory of
 * its own, creates images in it and reads them back through getImages. It then checks what was
 * stored: texts, keywords, the creation date, agency states and IDs. getImages is keyed by
 * lower-cased file name, as the Beach.JPG lookup shows. The module is fetched once in setUp and
 * shared by every test, and the program is shut down after all of them.
 */
package de.obnoro.photography.modules.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obnoro.photography.Client;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.ImagesBrowserDBModule;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImagesDBModule of the started program, on the HSQLDB database the setup wizard built (TestProgram).
 */
class ImagesDBModuleTest {

	@TempDir
	static Path tmpDir;

	/**
	 * Set once in setUp; each test uses its own directory path, so their images stay apart.
	 */
	private static ImagesDBModule module;

	@BeforeAll
	static void setUp() throws Exception {
		module = (ImagesDBModule) TestProgram.setUpAndStart(tmpDir).getDatabaseModule("IMAGES");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestProgram.shutdown();
	}

	@Test
	void directoryAndImageAreStoredWithTextsAndKeywords() throws Exception {
		Directory dir = new Directory("/photos/2024");
		dir.setLockEdit(true);
		// insertDirectory puts the new number into the passed object.
		module.insertDirectory(dir);
		assertTrue(dir.getNr() > 0);

		ImageData image = new ImageData();
		image.setFilename("Beach.JPG");
		image.getTitles()[0] = "Beach";
		image.getDescriptions()[1] = "Strand am Meer";
		// Unknown keywords are strings with their sign prefix; known keywords are numbers.
		image.setInvalidKeywords(new ArrayList<>(Arrays.asList("-sand", "+sea")));
		image.setValidKeyword(new ArrayList<>(Arrays.asList(12, 5)));
		module.createImage(dir.getNr(), image);
		assertTrue(image.getImageNr() > 0);

		Directory dirRead = null;
		for (Directory d : module.getDirectories()) {
			if (d.getNr() == dir.getNr()) dirRead = d;
		}
		assertNotNull(dirRead);
		assertEquals("/photos/2024", dirRead.getPath());
		assertTrue(dirRead.isLockEdit());

		Map<String, ImageData> images = module.getImages(dir.getNr());
		// Created as Beach.JPG and looked up as beach.jpg, because the map's keys are lower case.
		ImageData read = images.get("beach.jpg");
		assertNotNull(read);
		assertEquals(image.getImageNr(), read.getImageNr());
		assertEquals("Beach", read.getTitles()[0]);
		assertEquals("Strand am Meer", read.getDescriptions()[1]);
		// Both keyword lists keep their order through the round trip, with 12 before 5 as given.
		assertEquals(List.of("-sand", "+sea"), read.getInvalidKeywords());
		assertEquals(List.of(12, 5), read.getValidKeywords());
		assertNotNull(read.getCreatedDate());
	}

	@Test
	void agencyStateIsSetAndRead() throws Exception {
		Directory dir = new Directory("/photos/states");
		module.insertDirectory(dir);
		ImageData image = new ImageData();
		image.setFilename("tree.jpg");
		image.setKeywords(null);
		// 6 megapixels: above Fotolia's minimum image size
		image.setExifWidth(3000);
		image.setExifHeight(2000);
		module.createImage(dir.getNr(), image);

		// The boolean array picks the accounts, here only the first; count[0] is 1 for the one
		// image that got the state.
		ImagesDBModule.SetAccountStateResult result = module.setAccountState(new ImageData[] { image },
			new boolean[] { true, false }, ImageAccountState.UPLOAD, false, false);
		assertEquals(1, result.count[0]);

		ImageData read = module.getImages(dir.getNr()).get("tree.jpg");
		assertEquals(ImageAccountState.UPLOAD, read.getAccountState(0));

		// UPLOAD may not become ACCEPTED directly
		result = module.setAccountState(new ImageData[] { read }, new boolean[] { true, false }, ImageAccountState.ACCEPTED, false, false);
		// count[0] stays 0 when the change is not allowed.
		assertEquals(0, result.count[0]);
		// refreshImageAccountData reloads the state into read, so the assertion checks the stored
		// state and not just the object.
		module.refreshImageAccountData(List.of(read));
		assertEquals(ImageAccountState.UPLOAD, read.getAccountState(0));
	}

	@Test
	void savingAnEditKeepsTheStatesOfAWebSyncAndStoresATypedID() throws Exception {
		Directory dir = new Directory("/photos/sync");
		module.insertDirectory(dir);
		ImageData image = TestProgram.createImage(dir, "boat.jpg");
		image.setAccountID(0, "81001");
		// Both accounts are set to OPEN, and the first keeps the ID set above.
		module.setAccountState(new ImageData[] { image }, new boolean[] { true, true }, ImageAccountState.OPEN, true, false);
		// shown is a copy read before the sync, as the images tab would hold it.
		ImageData shown = module.getImages(dir.getNr()).get("boat.jpg");

		// the web sync of the first account finds the image rejected; the images tab still shows it open
		AgencyImageParsingInfo info = new AgencyImageParsingInfo();
		info.setID("81001");
		// The sync result is matched to the image through its ID 81001 for the first account.
		info.setAccountState(ImageAccountState.REJECTED);
		((ImagesBrowserDBModule) Client.getInstance().getDatabaseModule(ImagesBrowserDBModule.ID))
			.checkImageAccountState(Accounts.getAccounts()[0].getNr(), List.of(info), false);

		// the user edits the German title and types the second account's ID
		shown.getTitles()[1] = "Boot";
		shown.setAccountID(1, "SS-55");
		// changeImage saves from the stale copy; the assertions show that the sync's REJECTED
		// state survives while the edited title and the typed ID are stored.
		module.changeImage(shown);

		ImageData read = module.getImages(dir.getNr()).get("boat.jpg");
		assertEquals("Boot", read.getTitles()[1]);
		assertEquals(ImageAccountState.REJECTED, read.getAccountState(0));
		assertEquals("SS-55", read.getAccountID(1));
	}
}
