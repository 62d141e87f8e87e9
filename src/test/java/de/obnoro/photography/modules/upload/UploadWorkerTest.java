/*
 * Uploads one queued image through UploadWorker to a local FTP server, then checks the file that
 * arrives and the state stored afterwards. setUp starts the program, adds two FTP users and writes
 * encrypted access data for both accounts, with a wrong password for Shutterstock. It then creates
 * a small JPEG with title, description and keywords and queues it at both accounts. Each test
 * uploads for one account only, so the two tests share the image without touching each other's
 * entry. upload repeats the upload panel's steps, and queued and imageState read the results back.
 */
package de.obnoro.photography.modules.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.tools.CryptUtil;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.iptc.IptcDirectory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.UploadStandIn;

/**
 * Upload of an image through UploadWorker to the local FTP server (stubs/upload) on port 21, which the agencies'
 * FTP host names reach through stubs/hosts (surefire's -Djdk.net.hosts.file). Both accounts have the image queued;
 * Fotolia's FTP access data are right, Shutterstock's server refuses them.
 */
class UploadWorkerTest
{
	@TempDir
	static Path dir;

	private static UploadStandIn ftpServer;
	/**
	 * The folder the server gives the fotolia user; the Fotolia upload is looked for there.
	 */
	private static File fotoliaFolder;
	private static ImagesDBModule imagesModule;
	private static Directory directory;

	@BeforeAll
	static void setUp () throws Exception
	{
		TestProgram.setUpAndStart(dir);
		// The server root is the ftp folder inside the temporary folder, and each user's files
		// land in a subfolder named after the user, as the Shutterstock test's path shows.
		ftpServer = new UploadStandIn(dir.resolve("ftp").toFile(), UploadStandIn.FTP_PORT);
		fotoliaFolder = ftpServer.addUser("fotolia", "fotolia-pw");
		ftpServer.addUser("shutterstock", "shutterstock-pw");
		// FTP access data as the accounts panel stores them: encrypted with the master key
		setFTPAccessData(account("Fotolia"), "fotolia", "fotolia-pw");
		// The password stored for Shutterstock differs from the one the server knows, so its login
		// is refused.
		setFTPAccessData(account("Shutterstock"), "shutterstock", "wrong-pw");

		File photos = dir.resolve("photos").toFile();
		photos.mkdirs();
		// A blank 64x48 picture is enough: the tests look at the IPTC data and the file name, not
		// the pixels.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "forest.jpg"));
		imagesModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
		directory = new Directory(photos.getPath());
		imagesModule.insertDirectory(directory);
		ImageData image = new ImageData();
		image.setFilename("forest.jpg");
		image.setExifWidth(2600);
		image.setExifHeight(1800);
		image.getTitles()[0] = "Green forest";
		image.getDescriptions()[0] = "A green forest in the morning";
		// The keywords are stored with a leading minus; the first test asserts they arrive in the
		// IPTC data as forest and tree, without it.
		image.setInvalidKeywords(new ArrayList<>(Arrays.asList("-forest", "-tree")));
		image.setValidKeyword(new ArrayList<>());
		imagesModule.createImage(directory.getNr(), image);
		// Queues the image at both accounts, one flag per account in the order of
		// Accounts.getAccounts(); UPLOAD is the state the refused upload is expected to leave in
		// place.
		imagesModule.setAccountState(new ImageData[] { image }, new boolean[] { true, true }, ImageAccountState.UPLOAD, false, false);
	}

	@AfterAll
	static void tearDown () throws Exception
	{
		// The server is null if setUp failed before creating it.
		if (ftpServer != null) ftpServer.close();
		TestProgram.shutdown();
	}

	@Test
	void imageArrivesWithTheAgencysIptcDataAndTheStateIsStored () throws Exception
	{
		// The list collects the listener's messages, which this test does not check.
		List<UploadImageData> list = upload("Fotolia", new ArrayList<>());
		assertEquals(1, list.size());

		File uploaded = new File(fotoliaFolder, "forest.jpg");
		assertTrue(uploaded.isFile());
		IptcDirectory iptc = ImageMetadataReader.readMetadata(uploaded).getDirectory(IptcDirectory.class);
		assertEquals("Green forest", iptc.getString(IptcDirectory.TAG_OBJECT_NAME));
		assertEquals("A green forest in the morning", iptc.getString(IptcDirectory.TAG_CAPTION));
		assertEquals(List.of("forest", "tree"), Arrays.asList(iptc.getStringArray(IptcDirectory.TAG_KEYWORDS)));

		// After the upload the state moves from UPLOAD to OPEN and the entry leaves the queue.
		assertEquals(ImageAccountState.OPEN, imageState(account("Fotolia")));
		assertTrue(queued("Fotolia").isEmpty());
	}

	@Test
	void refusedLoginLeavesTheEntryQueued () throws Exception
	{
		List<String> messages = new ArrayList<>();
		List<UploadImageData> list = upload("Shutterstock", messages);

		// 530 is the FTP reply for a refused login. It must show both in the entry's status and in
		// an error message from the listener; each assert carries those texts as its failure
		// message.
		assertTrue(list.get(0).getStatus().contains("530"), list.get(0).getStatus());
		assertTrue(messages.stream().anyMatch(s -> s.startsWith("Error during the upload") && s.contains("530")), messages.toString());
		assertFalse(new File(dir.resolve("ftp").toFile(), "shutterstock/forest.jpg").exists());
		// Nothing arrived in the user's folder, and the image keeps the state UPLOAD with its
		// entry still queued.
		assertEquals(ImageAccountState.UPLOAD, imageState(account("Shutterstock")));
		assertEquals(1, queued("Shutterstock").size());
	}

	// ------------------------------------------------------------------------------------------

	/** As the upload panel does it: the queued images of the account, checked, then the worker until it ends. */
	private static List<UploadImageData> upload (String sAccount, List<String> messages) throws Exception
	{
		List<UploadImageData> list = queued(sAccount);
		for (UploadImageData data : list)
		{
			// Every entry must pass check(), or the test fails with the entry's status; the file
			// then comes from the entry's directory and name, with its length as the size, before
			// the worker starts.
			assertTrue(data.check(), data.getStatus());
			File file = new File(data.getDirectory(), data.getFilename());
			data.setFile(file);
			data.setFileSize(file.length());
		}
		CountDownLatch finished = new CountDownLatch(1);
		// Runs for each event from the worker: any message is kept, and the finished event
		// releases the latch.
		UploadDataListener listener = event -> {
			if (event.getMessage() != null) messages.add(event.getMessage());
			if (event.isEvent(UploadDataEvent.TYPE_UPLOAD_FINISHED)) finished.countDown();
		};
		// The same listener goes to the worker and to its UploadData; the worker writes each
		// entry's status into list, which the refused-login test reads.
		new UploadWorker(listener, new UploadData(listener), list).execute();
		// Waits at most 60 seconds; a worker that never sends the finished event fails the test
		// here.
		assertTrue(finished.await(60, TimeUnit.SECONDS));
		return list;
	}

	private static List<UploadImageData> queued (String sAccount) throws Exception
	{
		Account[] accounts = Accounts.getAccounts();
		boolean[] selected = new boolean[accounts.length];
		// Marks only the named account, so the list holds that account's queued entries.
		for (int i = 0; i < accounts.length; i++) selected[i] = accounts[i].getName().equals(sAccount);
		UploadDBModule module = (UploadDBModule) Client.getInstance().getDatabaseModule(UploadDBModule.ID);
		return module.getUploadImageList(selected);
	}

	private static ImageAccountState imageState (Account account) throws Exception
	{
		// Reads the image back from the database rather than using the object, so the state is the
		// stored one; the account's index in Accounts.getAccounts() is its index in the image's
		// account states.
		ImageData image = imagesModule.getImages(directory.getNr()).get("forest.jpg");
		return image.getAccountState(Arrays.asList(Accounts.getAccounts()).indexOf(account));
	}

	private static Account account (String sName)
	{
		return Arrays.stream(Accounts.getAccounts()).filter(a -> a.getName().equals(sName)).findFirst().get();
	}

	private static void setFTPAccessData (Account account, String sUser, String sPassword) throws Exception
	{
		// Writes straight into the accounts table, with user and password encrypted by the master
		// key as the accounts panel stores them; it needs the started program's database.
		byte[] key = Configuration.getMasterKey();
		Client.getInstance().getGeneralDBModule().executeSQLStatement(List.of("UPDATE accounts SET sFTPUser='"
			+ CryptUtil.encryptString(sUser, key) + "', sFTPPassword='" + CryptUtil.encryptString(sPassword, key)
			+ "' WHERE nNr=" + account.getNr()));
	}
}
