/*
 * Integration tests that run each agency's web jobs from BrowserManager against an AgencyServer on
 * ports 80 and 443, then check what the jobs wrote to accountsimages, salestmp, sales and
 * imagesaccounts. setUp writes one data file with every agency's account, images and sales, starts
 * the server and installs its trust material. It then starts the program with a fresh working
 * directory and stores encrypted access data and a sales start month for every account. Most tests
 * call browser to activate only their own account, run the images job and then the sales job
 * through run, and compare rows read back with accountImages, sales or query. All tests share the
 * static program, database, cookie handler and folder, so tests that change access data, cookies
 * or SSL settings restore them in finally.
 */
package de.obnoro.photography.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.zalririo.tools.CryptUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.DefaultLog;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.file.LogParameter;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.MainFrame;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.modules.idbrowser.IDBrowserData;
import de.obnoro.photography.modules.idbrowser.IDBrowserPanel;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.tools.DBCookieManager;
import de.obnoro.photography.tools.DBCookieStore;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AgencyServer;

/**
 * The web jobs of the agencies with plain HTTP logins, as BrowserManager creates them, against the stand-in agency
 * server (stubs/agencies) on ports 80 and 443; the JVM needs -Djdk.net.hosts.file=stubs/hosts. Each agency: its
 * images job (states, IDs, dates stored in accountsimages) and its sales job (sales of the not yet assigned images
 * in salestmp), the login exchange included; and one login with a wrong password. The agencies that log in through
 * the WebView window (BrowserFrame) read their pages with a session the stand-in issued for their login form, kept
 * in the database over a new start. Tools > ID browser: a downloaded image assigned to the local image of its colours.
 * The licence of a program without licence key allows 3 active accounts: each test activates only its account.
 */
class AgencyBrowsersTest
{
	/**
	 * Static, so one folder serves the whole class: it holds the data file, the server's files,
	 * the program's working directory with its logs, and the photo folders of the image tests.
	 */
	@TempDir
	static Path dir;

	/**
	 * Started in setUp and stopped in tearDown; its trust store is read again whenever a test
	 * restores the trust properties.
	 */
	private static AgencyServer server;
	private static MainFrame mainFrame;
	/**
	 * The JVM's default HTTPS socket factory before setUp replaced it, put back in tearDown; it
	 * stays null if setUp failed before saving it.
	 */
	private static SSLSocketFactory defaultSocketFactory;

	/** dates relative to today, so that the month by month sales jobs have only a few months to read */
	private static final String DAY_35 = day(-35), DAY_30 = day(-30), DAY_20 = day(-20), DAY_5 = day(-5);

	/**
	 * The order matters: the server runs and its trust settings are in place before the program
	 * starts, and the program is started before its database is written through
	 * Client.getInstance().
	 */
	@BeforeAll
	static void setUp () throws Exception
	{
		// Each bracketed section is one agency, holding an account line with user and password,
		// image lines with ID, state, one or two dates and sometimes an extra ID, and sale lines
		// with ID, date (some with time), amount, licence and an optional subscription or partner
		// field; an empty field such as "| 0.80 | |" leaves the licence blank.
		Path data = dir.resolve("agencies.txt");
		Files.writeString(data, String.join("\n",
			"[bigstockphoto]",
			"account | big | pw-big",
			"image | 7100001 | accepted | 2024-01-10",
			"image | 7100002 | rejected | 2024-01-11",
			"image | 7100003 | open | 2024-01-20",
			"sale | 7100001 | " + DAY_35 + " 10:15 | 0.50 | Standard",
			"sale | 7100001 | " + DAY_5 + " 16:40 | 2.50 | Extended",
			"[dreamstime]",
			"account | dream | pw-dream",
			"image | 4100001 | accepted | 2024-01-10 | 2024-01-15",
			"image | 4100002 | open | 2024-01-12",
			"image | 4100003 | rejected | 2024-01-11 | 2024-01-14",
			"image | 4100004 | unfinished | 2024-01-20",
			"sale | 4100001 | " + DAY_35 + " | 0.35 | Standard | subscription",
			"sale | 4100001 | " + DAY_5 + " | 1.25 | Extra",
			"[istockphoto]",
			"account | istock | pw-istock",
			"image | 2100001 | accepted | 2024-01-10 | 2024-01-12",
			"image | 2100002 | open | 2024-01-15",
			"image | 2100003 | rejected | 2024-01-11 | 2024-01-13",
			"sale | 2100001 | " + DAY_35 + " 10:15 | 1.40 | Standard Small",
			"sale | 2100001 | " + DAY_30 + " 11:00 | 0.80 | | Getty Images",
			"sale | 2100001 | " + DAY_20 + " 09:30 | 0.28 | | subscription",
			"[mostphotos]",
			"account | most | pw-most",
			"image | 1400001 | accepted | 2024-01-10 | 2024-01-10",
			"image | 1400002 | accepted | 2024-01-20 | 2024-01-20",
			"sale | 1400001 | " + DAY_35 + " 10:15 | 1.50 | Web",
			"sale | 1400002 | " + DAY_5 + " 12:00 | 3.00 | Print",
			"[123rf]",
			"account | rf | pw-rf",
			"image | 5100001 | accepted | 2024-01-10 | | 9100001",
			"image | 5100002 | rejected | 2024-01-11",
			"image | 5100003 | open | 2024-01-20",
			"sale | 5100001 | " + DAY_35 + " | 0.50 | Standard",
			"sale | 5100001 | " + DAY_35 + " | 0.25 | | subscription",
			"[panthermedia]",
			"account | panther | pw-panther",
			"image | 9100001 | accepted | 2024-01-10",
			"image | 9100002 | rejected | 2024-01-11",
			"image | 9100003 | open | 2024-01-20",
			"sale | 9100001 | " + DAY_35 + " | 1.50 |",
			"sale | 9100001 | " + DAY_5 + " | 0.40 | | subscription",
			"[photodune]",
			"account | dune | pw-dune",
			"image | 1300001 | accepted | 2024-01-10",
			"image | 1300002 | unfinished | 2024-01-20",
			"sale | 1300001 | " + DAY_35 + " | 3.00 | Regular",
			"sale | 1300001 | " + DAY_5 + " | 4.00 | Regular",
			"[pitopia]",
			"account | pitopia | pw-pitopia",
			"image | 1000001 | accepted | 2024-01-10",
			"image | 1000002 | rejected | 2024-01-11",
			"image | 1000003 | open | 2024-01-20",
			"sale | 1000001 | " + DAY_35 + " | 5.00 | Web",
			"[pond5]",
			"account | pond5 | pw-pond5",
			"image | 1500001 | accepted | 2024-01-10",
			"image | 1500002 | open | 2024-01-12",
			"image | 1500003 | rejected | 2024-01-11",
			"image | 1500004 | unfinished | 2024-01-20",
			"[shotshop]",
			"account | shotshop | pw-shotshop",
			"image | 1600001 | accepted | 2024-01-10 | " + DAY_20 + " | SHS-1600001",
			"image | 1600002 | open | 2024-01-15",
			"image | 1600003 | rejected | 2024-01-11 | " + DAY_5,
			"image | 1600004 | unfinished | 2024-01-20",
			"sale | SHS-1600001 | " + DAY_5 + " | 1.20 | Web",
			"[veer]",
			"account | veer | pw-veer",
			"image | 1200001 | accepted | 2024-01-10 | 2024-01-12",
			"image | 1200002 | open | 2024-01-15",
			"image | 1200003 | rejected | 2024-01-11 | 2024-01-13",
			"sale | 1200001 | " + DAY_35 + " | 1.25 | Standard Web",
			"sale | 1200001 | " + DAY_5 + " | 0.30 | Standard | subscription",
			"[zoonar]",
			"account | zoonar | pw-zoonar",
			"image | 1100001 | accepted | 2024-01-10",
			"image | 1100002 | accepted | 2024-01-20",
			"sale | 1100001 | " + DAY_35 + " | 1.80 | Web",
			"sale | 1100002 | " + DAY_5 + " | 2.40 | Web",
			"[fotolia]",
			"account | fotolia | pw-fotolia",
			"image | 1700001 | accepted | 2024-01-10 10:15",
			"image | 1700002 | rejected | 2024-01-11 11:00",
			"image | 1700003 | open | 2024-01-20 09:30",
			"image | 1700004 | unfinished | 2024-01-22",
			"sale | 1700001 | " + DAY_35 + " 10:15 | 0.63 | XS",
			"sale | 1700001 | " + DAY_5 + " 12:00 | 0.25 | M | subscription",
			"[canstockphoto]",
			"account | canstock | pw-canstock",
			"image | 1800001 | accepted | 2024-01-10 | 2024-01-12",
			"image | 1800002 | open | 2024-01-15",
			"image | 1800003 | rejected | 2024-01-11 | 2024-01-13",
			"image | 1800004 | unfinished | 2024-01-20",
			"sale | 1800001 | " + DAY_35 + " | 0.50 | Small",
			"sale | 1800001 | " + DAY_5 + " | 0.25 | Medium | subscription",
			"[depositphotos]",
			"account | deposit | pw-deposit",
			"image | 1900001 | accepted | 2024-01-10 | 2024-01-12",
			"image | 1900002 | open | 2024-01-15",
			"image | 1900003 | rejected | 2024-01-11 | 2024-01-13",
			"image | 1900004 | unfinished | 2024-01-20",
			"sale | 1900001 | " + DAY_35 + " | 0.30 | S | subscription",
			"sale | 1900001 | " + DAY_5 + " | 1.20 | M",
			"[shutterstock]",
			"account | shutter | pw-shutter",
			"image | 3100001 | accepted | 2024-01-10",
			"image | 3100002 | accepted | 2024-01-12",
			"image | 3100003 | open | 2024-01-15",
			"image | 3100004 | rejected | 2024-01-11",
			"sale | 3100001 | " + DAY_35 + " | 0.38 | | subscription",
			"sale | 3100001 | " + DAY_35 + " | 0.38 | | subscription",
			"sale | 3100002 | " + DAY_5 + " | 2.85 |",
			""));
		// The server gets the data file and a folder of its own below dir for the files it
		// creates.
		server = new AgencyServer(data, dir.resolve("standin"));
		server.start(80, 443);
		// the program checks the sites' certificates against the trust store a run passes with -Djavax.net.ssl.trustStore
		System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().toString());
		System.setProperty("javax.net.ssl.trustStorePassword", AgencyServer.STORE_PASSWORD);
		// the trust store a run passes with -Djavax.net.ssl.trustStore, for the pages read with the default factory
		defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Connections the tests open themselves with URL, such as the login post in webViewLogin
		// and the thumbnails of the ID browser test, use this factory.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientSocketFactory());

		Path wd = dir.resolve("wd");
		// The listed agencies are the sixteen that have a section in the data file and a triple in
		// the loop below.
		TestProgram.setUp(wd, TestProgram.LANGUAGES, TestProgram.CURRENCIES, List.of("Bigstockphoto", "Dreamstime",
			"iStockphoto", "Mostphotos", "123RF", "PantherMedia", "PhotoDune", "Pitopia", "Pond5", "Shotshop", "Veer", "Zoonar", "Fotolia",
			"Can Stock Photo", "Depositphotos", "Shutterstock"), TestProgram.PASSWORD);
		TestProgram.start(wd, TestProgram.PASSWORD);
		// Kept so that tearDown can dispose the window on the event thread.
		mainFrame = TestProgram.openMainFrame();
		// Keyed by account number; each value holds the browser settings a job starts from.
		Map<Integer, Map<String, String>> browserData = new HashMap<>();
		// Each triple is agency number, user and password, as in the account lines of the data
		// file.
		for (String[] a : new String[][] { { "6", "big", "pw-big" }, { "4", "dream", "pw-dream" }, { "2", "istock", "pw-istock" },
			{ "14", "most", "pw-most" }, { "5", "rf", "pw-rf" }, { "9", "panther", "pw-panther" }, { "13", "dune", "pw-dune" },
			{ "10", "pitopia", "pw-pitopia" }, { "15", "pond5", "pw-pond5" }, { "16", "shotshop", "pw-shotshop" }, { "12", "veer", "pw-veer" },
			{ "11", "zoonar", "pw-zoonar" }, { "1", "fotolia", "pw-fotolia" }, { "7", "canstock", "pw-canstock" },
			{ "8", "deposit", "pw-deposit" }, { "3", "shutter", "pw-shutter" } })
		{
			// month(-40) is the year and month of the day 40 days back, with no leading zero;
			// since day -40 lies before DAY_35, the first month read always holds the oldest sale.
			// Agency 3 gets "-1" appended, the first day of that month.
			int nAccountNr = accountNr(Integer.parseInt(a[0]));
			// setAccessData also sets the page delay to 0, so the jobs read pages without pausing.
			setAccessData(nAccountNr, a[1], a[2]);
			// the month by month sales jobs start at the month they reached last time
			browserData.put(nAccountNr, Map.of("SALES_CONTINUE_DATE", month(-40)));
		}
		// Shutterstock continues at a day
		browserData.put(accountNr(3), Map.of("SALES_CONTINUE_DATE", month(-40) + "-1"));
		// One call writes the settings of all sixteen accounts.
		Client.getInstance().getGeneralDBModule().setBrowserData(browserData);
	}

	/**
	 * Undoes setUp: window, global cookie handler, HTTPS factory, server, trust properties and
	 * program; the null checks let it run after a setUp that failed partway.
	 */
	@AfterAll
	static void tearDown () throws Exception
	{
		if (mainFrame != null) TestProgram.onEventThread(mainFrame::dispose);
		// Removes the DBCookieManager that webViewLogin may have installed, so no JVM-wide cookie
		// handler outlives the class.
		CookieHandler.setDefault(null);
		if (defaultSocketFactory != null) HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
		if (server != null) server.stop();
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		TestProgram.shutdown();
	}

	/**
	 * Image rows read "ID state date", with Y for accepted, N for rejected and O for open. Sales
	 * keep the data's time, and amounts lose trailing zeros, 0.50 printing as 0.5.
	 */
	@Test
	void bigstockphoto () throws Exception
	{
		Browser browser = browser(6);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("7100001 Y 2024-01-10", "7100002 N 2024-01-11", "7100003 O 2024-01-20"), accountImages(browser));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("7100001 " + DAY_35 + " 10:15 0.5 Standard N 0", "7100001 " + DAY_5 + " 16:40 2.5 Extended N 0"),
			sales(browser));
	}

	/**
	 * Rejected 4100003 has the dates 2024-01-11 and 2024-01-14 and is expected as 2024-01-07, the
	 * second date less seven days, while accepted 4100001 keeps its first date. Date-only sales
	 * come back at 00:00, and the "subscription" field turns into Y.
	 */
	@Test
	void dreamstime () throws Exception
	{
		Browser browser = browser(4);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("4100001 Y 2024-01-10", "4100002 O 2024-01-12", "4100003 N 2024-01-07", "4100004 O 2024-01-20"),
			accountImages(browser));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("4100001 " + DAY_35 + " 00:00 0.35 Standard Y 0", "4100001 " + DAY_5 + " 00:00 1.25 Extra N 0"),
			sales(browser));
	}

	/**
	 * The row without a licence reads "0.8  N 101": the blank licence leaves two spaces, and the
	 * partner number is 101 instead of 0.
	 */
	@Test
	void iStockphoto () throws Exception
	{
		Browser browser = browser(2);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("2100001 Y 2024-01-10", "2100002 O 2024-01-15", "2100003 N 2024-01-11"), accountImages(browser));
		run(browser.getSalesBrowserJob());
		// Getty Images is agency 101 (a partner of iStock's partner programme)
		assertEquals(List.of("2100001 " + DAY_35 + " 10:15 1.4 Standard Small N 0", "2100001 " + DAY_30 + " 11:00 0.8  N 101",
			"2100001 " + DAY_20 + " 09:30 0.28 image sub Y 0"), sales(browser));
	}

	/**
	 * Both images are accepted, and each sale lands on its own image ID with the time given in the
	 * data.
	 */
	@Test
	void mostphotos () throws Exception
	{
		Browser browser = browser(14);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("1400001 Y 2024-01-10", "1400002 Y 2024-01-20"), accountImages(browser));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("1400001 " + DAY_35 + " 10:15 1.5 Web N 0", "1400002 " + DAY_5 + " 12:00 3.0 Print N 0"),
			sales(browser));
	}

	/**
	 * 5100001 carries the second ID 9100001, which accountImages prints because it differs from
	 * the ID. Both sales share DAY_35, so ordering by profit descending puts 0.5 before 0.25.
	 */
	@Test
	void oneTwoThreeRF () throws Exception
	{
		Browser browser = browser(5);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("5100001 Y 2024-01-10 9100001", "5100002 N 2024-01-11", "5100003 O 2024-01-20"),
			accountImages(browser));
		// the manager list of a portfolio of 1000 images and more: the offset without a thousands separator
		assertTrue(browser.getImagesBrowserJob().getTasks()[0].getRequestParameter(51).getURL().endsWith("&start=1000"));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("5100001 " + DAY_35 + " 00:00 0.5 Standard N 0", "5100001 " + DAY_35 + " 00:00 0.25  Y 0"),
			sales(browser));
	}

	/**
	 * substring(0, 9) keeps only "ID state", seven digits, a blank and the letter, since the dates
	 * depend on today. The first sale has an empty licence, giving "1.5  N 0".
	 */
	@Test
	void panthermedia () throws Exception
	{
		Browser browser = browser(9);
		run(browser.getImagesBrowserJob());
		// the media list shows no dates: the job dates them by today and the account's rating duration
		assertEquals(List.of("9100001 Y", "9100002 N", "9100003 O"), accountImages(browser).stream().map(s -> s.substring(0, 9)).toList());
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("9100001 " + DAY_35 + " 00:00 1.5  N 0", "9100001 " + DAY_5 + " 00:00 0.4  Y 0"),
			sales(browser));
	}

	/**
	 * The sales of 3.00 and 4.00 come back as two rows of 3.5 each, their sum 7.00 divided by the
	 * count 2. substring(0, 19) keeps "ID date " and substring(25) skips the six characters
	 * "HH:mm", whose value depends on the run.
	 */
	@Test
	void photodune () throws Exception
	{
		Browser browser = browser(13);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("1300001 Y", "1300002 O"), accountImages(browser).stream().map(s -> s.substring(0, 9)).toList());
		run(browser.getSalesBrowserJob());
		// PhotoDune shows only the number and the sum of an item's purchases: the new ones are dated today
		String today = day(0);
		assertEquals(List.of("1300001 " + today + " 3.5  N 0", "1300001 " + today + " 3.5  N 0"),
			sales(browser).stream().map(s -> s.substring(0, 19) + s.substring(25)).toList());
		// A second run must not add rows: the count stays 2.
		run(browser.getSalesBrowserJob());
		assertEquals(2, sales(browser).size());
	}

	/**
	 * The expected tax 0.95 is 19 percent of the sale's 5.00.
	 */
	@Test
	void pitopia () throws Exception
	{
		Browser browser = browser(10);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("1000001 Y", "1000002 N", "1000003 O"), accountImages(browser).stream().map(s -> s.substring(0, 9)).toList());
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("1000001 " + DAY_35 + " 00:00 5.0 Web N 0"), sales(browser));
		assertEquals(List.of("0.95"), query("SELECT ROUND(dSalesTax, 2) FROM salestmp WHERE nAccountNr=?", browser.getAccount().getNr()));
	}

	/**
	 * Only the images job is checked; the data file has no sales for this agency.
	 */
	@Test
	void pond5 () throws Exception
	{
		Browser browser = browser(15);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("1500001 Y 2024-01-10", "1500002 O 2024-01-12", "1500003 N 2024-01-11", "1500004 O 2024-01-20"),
			accountImages(browser));
	}

	/**
	 * Expected dates: 20 days back less 7 gives day(-27), and 5 days back less 7 gives day(-12).
	 * The images row of 1600001 shows SHS-1600001 as second ID, and the program image linked to
	 * 1600001 now carries that ID with state Y. The sale's ID SHS-1600001 then matches that image,
	 * so the sales job writes it to sales under the image number and leaves salestmp empty.
	 */
	@Test
	void shotshop () throws Exception
	{
		Browser browser = browser(16);
		// an image of the program uploaded as 1600001: accepted, it goes over to the ID that the site shows for it
		Directory directory = new Directory(dir.resolve("shotshop").toString());
		((ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES")).insertDirectory(directory);
		// The image number returned here is what the later queries on imagesaccounts and sales
		// filter by.
		int nImageNr = TestProgram.createImage(directory, "boat.jpg").getImageNr();
		// Links the program image to agency ID 1600001 with state O, as for an upload still under
		// review.
		update("INSERT INTO imagesaccounts (nImageNr, nAccountNr, cState, sID) VALUES (?, ?, 'O', '1600001')", nImageNr, browser.getAccount().getNr());
		run(browser.getImagesBrowserJob());
		// images on sale and rejected ones show their review date (the latter as days left): uploaded a rating duration (7 days) before
		assertEquals(List.of("1600001 Y " + day(-27) + " SHS-1600001", "1600002 O 2024-01-15", "1600003 N " + day(-12), "1600004 O 2024-01-20"),
			accountImages(browser));
		assertEquals(List.of("SHS-1600001 Y"), query("SELECT sID, cState FROM imagesaccounts WHERE nImageNr=?", nImageNr));
		run(browser.getSalesBrowserJob());
		// the sale lands on the image, none is left unassigned
		assertEquals(List.of(), sales(browser));
		assertEquals(List.of(nImageNr + " 1.2 Web"), query("SELECT nImageNr, ROUND(dProfit, 2), sLicense FROM sales WHERE nAccountNr=?", browser.getAccount().getNr()));
	}

	/**
	 * 2024-01-12 less 7 days is 2024-01-05, and 2024-01-13 less 7 is 2024-01-06; the open image
	 * keeps 2024-01-15.
	 */
	@Test
	void veer () throws Exception
	{
		Browser browser = browser(12);
		run(browser.getImagesBrowserJob());
		// approved and rejected images show their review date: uploaded a rating duration (7 days) before
		assertEquals(List.of("1200001 Y 2024-01-05", "1200002 O 2024-01-15", "1200003 N 2024-01-06"), accountImages(browser));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("1200001 " + DAY_35 + " 00:00 1.25 Standard Web N 0", "1200001 " + DAY_5 + " 00:00 0.3 Standard Y 0"),
			sales(browser));
	}

	/**
	 * The expected sales have an empty licence, although the data lines name one.
	 */
	@Test
	void zoonar () throws Exception
	{
		Browser browser = browser(11);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("1100001 Y", "1100002 Y"), accountImages(browser).stream().map(s -> s.substring(0, 9)).toList());
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("1100001 " + DAY_35 + " 00:00 1.8  N 0", "1100002 " + DAY_5 + " 00:00 2.4  N 0"), sales(browser));
	}

	/**
	 * This agency's jobs read their pages with the session cookie that webViewLogin puts into the
	 * program's cookie store, so that call comes before any job.
	 */
	@Test
	void fotolia () throws Exception
	{
		Browser browser = browser(1);
		webViewLogin(browser, "https://de.fotolia.com/Member/Login", "login=fotolia&password=pw-fotolia");
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("1700001 Y 2024-01-10", "1700002 N 2024-01-11", "1700003 O 2024-01-20", "1700004 O 2024-01-22"),
			accountImages(browser));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("1700001 " + DAY_35 + " 10:15 0.63 XS N 0", "1700001 " + DAY_5 + " 12:00 0.25 M Y 0"), sales(browser));
	}

	/**
	 * Same course as the other form logins: cookie first, then images with four states, then two
	 * sales with Y for the subscription one.
	 */
	@Test
	void canStockPhoto () throws Exception
	{
		Browser browser = browser(7);
		webViewLogin(browser, "https://www.canstockphoto.de/auth/login/", "username=canstock&password=pw-canstock");
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("1800001 Y 2024-01-10", "1800002 O 2024-01-15", "1800003 N 2024-01-11", "1800004 O 2024-01-20"),
			accountImages(browser));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("1800001 " + DAY_35 + " 00:00 0.5 Small N 0", "1800001 " + DAY_5 + " 00:00 0.25 Medium Y 0"), sales(browser));
	}

	/**
	 * Rows follow dtDate, so the DAY_35 subscription sale of 0.3 comes before the DAY_5 one.
	 */
	@Test
	void depositphotos () throws Exception
	{
		Browser browser = browser(8);
		webViewLogin(browser, "https://depositphotos.com/login.html", "username=deposit&password=pw-deposit");
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("1900001 Y 2024-01-10", "1900002 O 2024-01-15", "1900003 N 2024-01-11", "1900004 O 2024-01-20"),
			accountImages(browser));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("1900001 " + DAY_35 + " 00:00 0.3 S Y 0", "1900001 " + DAY_5 + " 00:00 1.2 M N 0"), sales(browser));
	}

	/**
	 * The job fills the licence itself, Subscription or On Demand, though the data lines give
	 * none; the two identical 0.38 lines of DAY_35 must come back as two rows.
	 */
	@Test
	void shutterstock () throws Exception
	{
		Browser browser = browser(3);
		webViewLogin(browser, "https://contributor-accounts.shutterstock.com/login", "username=shutter&password=pw-shutter");
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("3100001 Y 2024-01-10", "3100002 Y 2024-01-12", "3100003 O 2024-01-15", "3100004 N 2024-01-11"),
			accountImages(browser));
		run(browser.getSalesBrowserJob());
		// a day's downloads of an image are one line with their sum: the job divides it
		assertEquals(List.of("3100001 " + DAY_35 + " 00:00 0.38 Subscription Y 0", "3100001 " + DAY_35 + " 00:00 0.38 Subscription Y 0",
			"3100002 " + DAY_5 + " 00:00 2.85 On Demand N 0"), sales(browser));
	}

	/**
	 * harbour is the thumbnail of 1500002 scaled up four times, and forest that of 1599999, an ID
	 * the data file doesn't list; only harbour may be matched.
	 */
	@Test
	@SuppressWarnings("unchecked")
	void idBrowserAssignsTheDownloadedImageToTheLocalImageWithTheSameColours () throws Exception
	{
		// the photographer's images: the one that Pond5 shows as 1500002 (bigger) and another one
		Path photos = Files.createDirectories(dir.resolve("photos"));
		ImageIO.write(scaled(ImageIO.read(new URL("https://www.pond5.com/thumbs/1500002.jpg"))), "jpg", photos.resolve("harbour.jpg").toFile());
		ImageIO.write(scaled(ImageIO.read(new URL("https://www.pond5.com/thumbs/1599999.jpg"))), "jpg", photos.resolve("forest.jpg").toFile());
		ImagesDBModule imagesModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES");
		Directory directory = new Directory(photos.toString());
		imagesModule.insertDirectory(directory);
		ImageData harbour = new ImageData();
		// Both records are filled the same way apart from the file name; createImage gives harbour
		// the image number checked after saving.
		for (ImageData image : new ImageData[] { harbour, new ImageData() })
		{
			image.setFilename(image == harbour ? "harbour.jpg" : "forest.jpg");
			image.setInvalidKeywords(new ArrayList<>());
			image.setValidKeyword(new ArrayList<>());
			imagesModule.createImage(directory.getNr(), image);
		}

		// Tools > ID browser with the Pond5 account: all local images, Start download
		Browser browser = browser(15);
		// Replaced through reflection so that the panel works with a manager built after
		// browser(15) left only this account active.
		TestProgram.field(Client.class, "browserManager").set(Client.getInstance(), new BrowserManager());
		IDBrowserPanel panel = new IDBrowserPanel();
		// init and the checkbox click run on the event thread; the returned list holds the
		// messages shown meanwhile.
		List<String> messages = new ArrayList<>(TestProgram.onEventThread(() -> {
			panel.init();
			((JCheckBox) TestProgram.field(IDBrowserPanel.class, "jAllImagesCheckBox").get(panel)).doClick();
		}));
		messages.addAll(waitForIDBrowser(panel));	// the local images' colour fingerprints
		messages.addAll(TestProgram.onEventThread(((JButton) TestProgram.field(IDBrowserPanel.class, "jDownloadButton").get(panel))::doClick));
		messages.addAll(waitForIDBrowser(panel));
		// No message may have been shown at all, errors included.
		assertEquals(List.of(), messages);
		// The table model and its getData method are private, hence the reflection.
		Object model = TestProgram.field(IDBrowserPanel.class, "model").get(panel);
		Method getData = model.getClass().getDeclaredMethod("getData");
		getData.setAccessible(true);
		List<String> rows = new ArrayList<>();
		// isIDCorrect1 marks a row whose first local candidate is taken as the match.
		for (IDBrowserData data : (List<IDBrowserData>) getData.invoke(model))
			if (data.isIDCorrect1()) rows.add(data.getID() + " " + data.getLocalImageData1().getFilename());
		assertEquals(List.of("1500002 harbour.jpg"), rows);

		// Save: the image has the agency's ID and state
		TestProgram.onEventThread(((JButton) TestProgram.field(IDBrowserPanel.class, "jSaveButton").get(panel))::doClick);
		// O is the state that 1500002 has in the data file.
		assertEquals(List.of(harbour.getImageNr() + " 1500002 O"),
			query("SELECT nImageNr, sID, cState FROM imagesaccounts WHERE nAccountNr=?", browser.getAccount().getNr()));
		TestProgram.onEventThread(panel::destroy);
	}

	/**
	 * Stores "wrong" for agency 6's account; other tests share that account in no fixed order, so
	 * finally puts back pw-big and the former cookie handler.
	 */
	@Test
	void wrongPasswordEndsInTheLoginError () throws Exception
	{
		int nAccountNr = accountNr(6);
		setAccessData(nAccountNr, "big", "wrong");
		CookieHandler cookieHandler = CookieHandler.getDefault();
		try
		{
			// a new program start: no login cookie yet
			CookieHandler.setDefault(new CookieManager());
			Browser browser = browser(6);
			List<String> messages = new ArrayList<>();
			List<Exception> errors = run(browser.getSalesBrowserJob(), messages);
			// Exactly one exception event, carrying the login error that names the account.
			assertEquals(1, errors.size());
			assertEquals("Login to the website of account " + browser.getAccount().getName()
				+ " failed. Please check the user name and the password of the web access.", errors.get(0).getMessage());
		}
		finally
		{
			setAccessData(nAccountNr, "big", "pw-big");
			CookieHandler.setDefault(cookieHandler);
		}
	}

	/**
	 * Clearing both trust properties and setting Client's sslSocketFactory field to null makes
	 * getFile fail the handshake. finally restores both properties and sets the field to null once
	 * more.
	 */
	@Test
	void fileFromASiteWhoseCertificateTheTrustStoreLacksIsRefused () throws Exception
	{
		Field sslSocketFactory = TestProgram.field(Client.class, "sslSocketFactory");
		Browser browser = browser(15);
		try
		{
			// a start without the stand-in's trust store: the ID browser's download of a thumbnail
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			sslSocketFactory.set(Client.getInstance(), null);
			assertThrows(SSLHandshakeException.class, () -> browser.getFile(browser.getImagesBrowserJob(),
				"https://www.pond5.com/thumbs/1500002.jpg", dir.resolve("1500002.jpg").toFile(), "image/jpeg"));
		}
		finally
		{
			System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().toString());
			System.setProperty("javax.net.ssl.trustStorePassword", AgencyServer.STORE_PASSWORD);
			sslSocketFactory.set(Client.getInstance(), null);
		}
	}

	// ------------------------------------------------------------------------------------------

	/** The account of the agency's browser, made by a new BrowserManager with only this account active. */
	private static Browser browser (int nAgencyNr) throws Exception
	{
		int nAccountNr = accountNr(nAgencyNr);
		update("UPDATE accounts SET cState=CASE WHEN nNr=? THEN 'A' ELSE 'I' END", nAccountNr);
		Client client = Client.getInstance();
		Accounts.setAccounts(client.getGeneralDBModule().getAccounts(client.getLicAccounts()));
		Browser browser = new BrowserManager().getBrowser(nAccountNr);
		// the browser's log in the test folder, not in ./log of the working directory
		LogParameter para = new LogParameter();
		para.setDirectory(dir.resolve("wd").resolve("log").toString());
		para.setName(browser.getAccount().getName());
		Log log = new DefaultLog();
		log.setParameter(para);
		log.open();
		// The private log field is replaced through reflection; the log is opened before the job
		// writes to it.
		TestProgram.field(Browser.class, "log").set(browser, log);
		return browser;
	}

	/**
	 * A session the stand-in issued for the agency's login form, as the WebView window gets it when the user presses
	 * the page's login button; then a new program start: the cookies are saved in the database at the exit and read
	 * again into the cookie store at the start.
	 */
	private static void webViewLogin (Browser browser, String sLoginURL, String sForm) throws Exception
	{
		// Posts the login form with redirects off, so that the 302 answer carrying the session
		// cookie is checked itself; the default cookie handler takes the cookie.
		HttpURLConnection con = (HttpURLConnection) new URL(sLoginURL).openConnection();
		con.setDoOutput(true);
		con.setInstanceFollowRedirects(false);
		con.getOutputStream().write(sForm.getBytes(StandardCharsets.UTF_8));
		assertEquals(302, con.getResponseCode());
		Client client = Client.getInstance();
		// As at program exit: the cookie map of Client's cookieStore is written to the database.
		client.getGeneralDBModule().setCookies(((DBCookieStore) TestProgram.field(Client.class, "cookieStore").get(client)).getCookieMap());
		// As at a new start: a fresh store is filled from the database and set into Client and a
		// new default handler, so jobs send only cookies that passed through the database.
		DBCookieStore cookieStore = new DBCookieStore();
		client.getGeneralDBModule().getCookies(cookieStore);
		TestProgram.field(Client.class, "cookieStore").set(client, cookieStore);
		CookieHandler.setDefault(new DBCookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
		// The cookie name is "standin_" plus the agency name lowercased without blanks, "Ab Cd"
		// giving "standin_abcd".
		assertTrue(query("SELECT sName FROM cookies").contains("standin_" + browser.getAccount().getAgency().getName().toLowerCase().replace(" ", "")));
	}

	/** Waits until the ID browser's download and its reading of the images have ended; the messages it showed. */
	private static List<String> waitForIDBrowser (IDBrowserPanel panel) throws Exception
	{
		List<String> messages = new ArrayList<>();
		// Waits at most 30 seconds; the assert fails the test after that.
		long end = System.currentTimeMillis() + 30000;
		// Busy while a download runs or the worker reading the local images has not finished.
		while ((Boolean) TestProgram.field(IDBrowserPanel.class, "bDownloading").get(panel)
			|| !((SwingWorker<?, ?>) TestProgram.field(IDBrowserPanel.class, "readImagesWorker").get(panel)).isDone())
		{
			assertTrue(System.currentTimeMillis() < end, "ID browser still busy");
			// Each 100 ms pause runs through onEventThread, so that messages shown meanwhile are
			// collected too.
			messages.addAll(TestProgram.onEventThread(() -> Thread.sleep(100)));
		}
		return messages;
	}

	/** The image four times as big. */
	private static BufferedImage scaled (BufferedImage image)
	{
		// Four times each side, so a 100 by 80 thumbnail becomes 400 by 320; TYPE_INT_RGB drops
		// any alpha, and bilinear interpolation smooths the enlarged pixels.
		BufferedImage big = new BufferedImage(image.getWidth() * 4, image.getHeight() * 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = big.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, big.getWidth(), big.getHeight(), null);
		g.dispose();
		return big;
	}

	/** Runs the job as the scheduler does; fails with the job's messages if it ended with an exception. */
	private static void run (BrowserJob job) throws Exception
	{
		List<String> messages = new ArrayList<>();
		List<Exception> errors = run(job, messages);
		// Reports the first exception followed by every message the job wrote.
		if (!errors.isEmpty()) fail(errors.get(0) + "\n" + String.join("\n", messages));
	}

	/**
	 * Runs the job on the calling thread and returns its exceptions in order; the listener is
	 * removed afterwards, so a later run of the same job object doesn't fill these lists too.
	 */
	private static List<Exception> run (BrowserJob job, List<String> messages)
	{
		List<Exception> errors = new ArrayList<>();
		BrowserJobListener listener = new BrowserJobListener()
		{
			public void write (String s) { messages.add(s); }

			public void stateChanged (BrowserJobEvent event)
			{
				if (event.getType() == BrowserJobEvent.TYPE_EXCEPTION) errors.add(event.getException());
			}
		};
		job.addListener(listener);
		job.run();
		job.removeListener(listener);
		return errors;
	}

	private static int accountNr (int nAgencyNr) throws Exception
	{
		// Takes the first row; an agency without an account makes get(0) throw.
		return Integer.parseInt(query("SELECT nNr FROM accounts WHERE nAgencyNr=?", nAgencyNr).get(0));
	}

	/** The web access data as the accounts panel saves them: encrypted with the master key; no page delay. */
	private static void setAccessData (int nAccountNr, String sUser, String sPassword) throws Exception
	{
		// The password "wrong" is encrypted the same way as a valid one, so the job only fails at
		// the site.
		update("UPDATE accounts SET sLoginUser=?, sLoginPassword=?, nPageDelay=0 WHERE nNr=?",
			CryptUtil.encryptString(sUser, Configuration.getMasterKey()), CryptUtil.encryptString(sPassword, Configuration.getMasterKey()),
			nAccountNr);
	}

	/** accountsimages of the account: "ID state upload-date [ID2]" */
	private static List<String> accountImages (Browser browser) throws Exception
	{
		List<String> list = new ArrayList<>();
		// Rows are split on blanks; the upload date prints with a time part, so the fields are ID,
		// state, date, time and second ID. A row such as "5100001 Y 2024-01-10 00:00:00.0 9100001"
		// becomes "5100001 Y 2024-01-10 9100001".
		for (String s : query("SELECT sID, cAccountState, dtUpload, sID2 FROM accountsimages WHERE nAccountNr=? ORDER BY sID",
			browser.getAccount().getNr()))
		{
			String[] f = s.split(" ");
			// The second ID is left out when it is the string "null", which query writes for SQL
			// NULL, or equal to the ID.
			list.add(f[0] + " " + f[1] + " " + f[2] + (f[4].equals("null") || f[4].equals(f[0]) ? "" : " " + f[4]));
		}
		return list;
	}

	/** salestmp of the account: "ID date time profit licence subscription partner" */
	private static List<String> sales (Browser browser) throws Exception
	{
		List<String> list = new ArrayList<>();
		for (String s : query("SELECT sID, dtDate, ROUND(dProfit, 2), sLicense, cSubscription, nPartnerNr FROM salestmp WHERE nAccountNr=?"
			+ " ORDER BY dtDate, dProfit DESC", browser.getAccount().getNr()))
		{
			// Drops seconds and fraction: "2024-01-10 10:15:00.0 0.5" becomes "2024-01-10 10:15
			// 0.5"; only the first match is replaced, and that is the date.
			list.add(s.replaceFirst(":[0-9]{2}\\.[0-9]+ ", " "));
		}
		return list;
	}

	/** Rows of the query, columns joined by blanks. */
	private static List<String> query (String sql, Object... params) throws Exception
	{
		Database db = Client.getInstance().getDatabaseManager().getDatabase();
		Connection con = db.getConnection();
		List<String> rows = new ArrayList<>();
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					StringBuilder sb = new StringBuilder();
					// append(Object) writes a NULL column as the text "null", which accountImages
					// relies on.
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? " " : "").append(rs.getObject(i));
					rows.add(sb.toString());
				}
			}
		}
		finally
		{
			// The connection goes back to the pool even when the statement fails.
			db.releaseConnection(con);
		}
		return rows;
	}

	private static void update (String sql, Object... params) throws Exception
	{
		Database db = Client.getInstance().getDatabaseManager().getDatabase();
		Connection con = db.getConnection();
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			// The update count is ignored; an UPDATE that matches no row passes silently.
			ps.executeUpdate();
		}
		finally
		{
			db.releaseConnection(con);
		}
	}

	/**
	 * Today in the JVM's time zone plus nDays, negative for the past, as yyyy-MM-dd.
	 */
	private static String day (int nDays)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, nDays);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/**
	 * Takes days, not months; the result is year and month without padding, so January gives "-1"
	 * and December "-12".
	 */
	private static String month (int nDays)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, nDays);
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
	}
}
