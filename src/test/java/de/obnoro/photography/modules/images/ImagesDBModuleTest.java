package de.obnoro.photography.modules.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.DefaultLog;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.file.LogParameter;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.server.GeneralDBModule;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImagesDBModule on an HSQLDB file database built from db/application.xml by Database.checkStructure,
 * as DBManager.init does it at every start.
 */
class ImagesDBModuleTest {

	@TempDir
	static Path tmpDir;

	private static Log log;
	private static Database db;
	private static ImagesDBModule module;

	@BeforeAll
	static void setUp() throws Exception {
		LogParameter logParameter = new LogParameter();
		logParameter.setDirectory(tmpDir.toString());
		logParameter.setName("test");
		logParameter.setLevel(100);
		logParameter.setLevelConsole(0);
		log = new DefaultLog();
		log.setParameter(logParameter);
		log.open();
		// the builder logs through the client's log (Client.init opens it)
		Client client = new Client();
		Field field = Client.class.getDeclaredField("log");
		field.setAccessible(true);
		field.set(client, log);

		db = new Database(log);
		db.open("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:file:" + tmpDir.resolve("stockphoto"), "SA", "");
		Connection con = db.getConnection();
		db.checkStructure(con);
		// languages as the setup wizard inserts them
		DBUtil.executeUpdate(con, "INSERT INTO languages (sName, nPosition, cState) VALUES ('English', 10, 'A')");
		DBUtil.executeUpdate(con, "INSERT INTO languages (sName, nPosition, cState) VALUES ('Deutsch', 20, 'A')");
		db.releaseConnection(con);
		Configuration.readLanguages(new GeneralDBModule(db, null));

		Account account = new Account();
		account.setNr(7);
		account.setName("Test");
		account.setAgency(new Agency("Test agency", null));
		Accounts.setAccounts(new Account[] { account });

		module = new ImagesDBModule(db, null);
	}

	@AfterAll
	static void tearDown() throws Exception {
		Connection con = db.getConnection();
		DBUtil.executeUpdate(con, "SHUTDOWN");
		db.releaseConnection(con);
		db.close();
		log.close();
	}

	@Test
	void directoryAndImageAreStoredWithTextsAndKeywords() throws Exception {
		Directory dir = new Directory("/photos/2024");
		dir.setLockEdit(true);
		module.insertDirectory(dir);
		assertTrue(dir.getNr() > 0);

		ImageData image = new ImageData();
		image.setFilename("Beach.JPG");
		image.getTitles()[0] = "Beach";
		image.getDescriptions()[1] = "Strand am Meer";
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
		ImageData read = images.get("beach.jpg");
		assertNotNull(read);
		assertEquals(image.getImageNr(), read.getImageNr());
		assertEquals("Beach", read.getTitles()[0]);
		assertEquals("Strand am Meer", read.getDescriptions()[1]);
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
		module.createImage(dir.getNr(), image);

		ImagesDBModule.SetAccountStateResult result = module.setAccountState(new ImageData[] { image },
			new boolean[] { true }, ImageAccountState.UPLOAD, false, false);
		assertEquals(1, result.count[0]);

		ImageData read = module.getImages(dir.getNr()).get("tree.jpg");
		assertEquals(ImageAccountState.UPLOAD, read.getAccountState(0));

		// UPLOAD may not become ACCEPTED directly
		result = module.setAccountState(new ImageData[] { read }, new boolean[] { true }, ImageAccountState.ACCEPTED, false, false);
		assertEquals(0, result.count[0]);
		module.refreshImageAccountData(List.of(read));
		assertEquals(ImageAccountState.UPLOAD, read.getAccountState(0));
	}
}
