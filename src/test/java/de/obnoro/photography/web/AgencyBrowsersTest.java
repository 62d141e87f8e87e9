package de.obnoro.photography.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import java.net.CookieHandler;
import java.net.CookieManager;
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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AgencyServer;

/**
 * The web jobs of the agencies with plain HTTP logins, as BrowserManager creates them, against the stand-in agency
 * server (stubs/agencies) on ports 80 and 443; the JVM needs -Djdk.net.hosts.file=stubs/hosts. Each agency: its
 * images job (states, IDs, dates stored in accountsimages) and its sales job (sales of the not yet assigned images
 * in salestmp), the login exchange included; and one login with a wrong password.
 * The licence of a program without licence key allows 3 active accounts: each test activates only its account.
 */
class AgencyBrowsersTest
{
	@TempDir
	static Path dir;

	private static AgencyServer server;
	private static MainFrame mainFrame;
	private static SSLSocketFactory defaultSocketFactory;

	/** dates relative to today, so that the month by month sales jobs have only a few months to read */
	private static final String DAY_35 = day(-35), DAY_30 = day(-30), DAY_20 = day(-20), DAY_5 = day(-5);

	@BeforeAll
	static void setUp () throws Exception
	{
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
			""));
		server = new AgencyServer(data, dir.resolve("standin"));
		server.start(80, 443);
		// the trust store a run passes with -Djavax.net.ssl.trustStore, for the pages read with the default factory
		defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientSocketFactory());

		Path wd = dir.resolve("wd");
		TestProgram.setUp(wd, TestProgram.LANGUAGES, TestProgram.CURRENCIES, List.of("Bigstockphoto", "Dreamstime",
			"iStockphoto", "Mostphotos", "123RF", "PantherMedia", "PhotoDune", "Pitopia"), TestProgram.PASSWORD);
		TestProgram.start(wd, TestProgram.PASSWORD);
		mainFrame = TestProgram.openMainFrame();
		Map<Integer, Map<String, String>> browserData = new HashMap<>();
		for (String[] a : new String[][] { { "6", "big", "pw-big" }, { "4", "dream", "pw-dream" }, { "2", "istock", "pw-istock" },
			{ "14", "most", "pw-most" }, { "5", "rf", "pw-rf" }, { "9", "panther", "pw-panther" }, { "13", "dune", "pw-dune" },
			{ "10", "pitopia", "pw-pitopia" } })
		{
			int nAccountNr = accountNr(Integer.parseInt(a[0]));
			setAccessData(nAccountNr, a[1], a[2]);
			// the month by month sales jobs start at the month they reached last time
			browserData.put(nAccountNr, Map.of("SALES_CONTINUE_DATE", month(-40)));
		}
		Client.getInstance().getGeneralDBModule().setBrowserData(browserData);
	}

	@AfterAll
	static void tearDown () throws Exception
	{
		if (mainFrame != null) TestProgram.onEventThread(mainFrame::dispose);
		CookieHandler.setDefault(null);
		if (defaultSocketFactory != null) HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
		if (server != null) server.stop();
		TestProgram.shutdown();
	}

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

	@Test
	void oneTwoThreeRF () throws Exception
	{
		Browser browser = browser(5);
		run(browser.getImagesBrowserJob());
		assertEquals(List.of("5100001 Y 2024-01-10 9100001", "5100002 N 2024-01-11", "5100003 O 2024-01-20"),
			accountImages(browser));
		run(browser.getSalesBrowserJob());
		assertEquals(List.of("5100001 " + DAY_35 + " 00:00 0.5 Standard N 0", "5100001 " + DAY_35 + " 00:00 0.25  Y 0"),
			sales(browser));
	}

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
		run(browser.getSalesBrowserJob());
		assertEquals(2, sales(browser).size());
	}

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
		TestProgram.field(Browser.class, "log").set(browser, log);
		return browser;
	}

	/** Runs the job as the scheduler does; fails with the job's messages if it ended with an exception. */
	private static void run (BrowserJob job) throws Exception
	{
		List<String> messages = new ArrayList<>();
		List<Exception> errors = run(job, messages);
		if (!errors.isEmpty()) fail(errors.get(0) + "\n" + String.join("\n", messages));
	}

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
		return Integer.parseInt(query("SELECT nNr FROM accounts WHERE nAgencyNr=?", nAgencyNr).get(0));
	}

	/** The web access data as the accounts panel saves them: encrypted with the master key; no page delay. */
	private static void setAccessData (int nAccountNr, String sUser, String sPassword) throws Exception
	{
		update("UPDATE accounts SET sLoginUser=?, sLoginPassword=?, nPageDelay=0 WHERE nNr=?",
			CryptUtil.encryptString(sUser, Configuration.getMasterKey()), CryptUtil.encryptString(sPassword, Configuration.getMasterKey()),
			nAccountNr);
	}

	/** accountsimages of the account: "ID state upload-date [ID2]" */
	private static List<String> accountImages (Browser browser) throws Exception
	{
		List<String> list = new ArrayList<>();
		for (String s : query("SELECT sID, cAccountState, dtUpload, sID2 FROM accountsimages WHERE nAccountNr=? ORDER BY sID",
			browser.getAccount().getNr()))
		{
			String[] f = s.split(" ");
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
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? " " : "").append(rs.getObject(i));
					rows.add(sb.toString());
				}
			}
		}
		finally
		{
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
			ps.executeUpdate();
		}
		finally
		{
			db.releaseConnection(con);
		}
	}

	private static String day (int nDays)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, nDays);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	private static String month (int nDays)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, nDays);
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
	}
}
