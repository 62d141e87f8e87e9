/*
 * Tests EmailThread against mbox files built here. Each test sets an account's data source to
 * e-mail, writes messages with mail, lets runEmailThread read them, and checks the events listed
 * and the states and sales stored. The program and its three accounts are set up once and shared,
 * so account settings made by one test stay for the tests after it. Images come from
 * AgencyParserJobsTest.uploadedImages, in a separate folder per test.
 */
package de.obnoro.photography.parser;

import static de.obnoro.photography.parser.AgencyParserJobsTest.account;
import static de.obnoro.photography.parser.AgencyParserJobsTest.index;
import static de.obnoro.photography.parser.AgencyParserJobsTest.uploadedImages;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.EmailThread;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.data.SaleInfo;
import de.obnoro.photography.frames.EventFrame;
import de.obnoro.photography.frames.EventTableModel;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.modules.saleparser.SaleParserDBModule;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The e-mail notices: EmailThread reads the mbox file of the EMAIL_FILE setting and hands the agencies' mails to their
 * parsers (accounts at Fotolia, Shutterstock and Depositphotos, set up by the wizard, TestProgram).
 */
class AgencyParserMailTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProgram.setUp(dir, TestProgram.LANGUAGES, TestProgram.CURRENCIES,
			List.of("Fotolia", "Shutterstock", "Depositphotos"), TestProgram.PASSWORD);
		TestProgram.start(dir, TestProgram.PASSWORD);
		TestProgram.openMainFrame();
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void emailThreadShowsTheEventsOfTheAgencyMails() throws Exception
	{
		int nDir = uploadedImages(dir, "mails", "Fotolia", "730001", "730002", "730003");
		// Account settings: image states and sales by e-mail
		account("Fotolia").setImagesSource('E');
		account("Fotolia").setSalesDatasource('E');
		// 730001 is accepted, 730002 rejected with its ID in the thumbnail file name, and 730001
		// then sold for 1.38; the fourth mail has no Subject header.
		String sMbox = mail("Wed, 09 Dec 2026 06:27:11 +0100", "Fotolia <noreply@fotolia.com>", "Fotolia - Datei angenommen",
			"<m1@fotolia.com>", null, "Ihr Werk 730001 'Beach' wurde akzeptiert und ist ab morgen zum Verkauf.")
			+ mail("Wed, 09 Dec 2026 09:12:33 +0100", "Fotolia <noreply@fotolia.com>", "Ihre Datei wurde abgelehnt",
				"<m2@fotolia.com>", null, "<img src=\"https://t4.ftcdn.net/jpg/01/240_F_730002_Xb7kQ.jpg\" alt=\"Tree\">")
			+ mail("Wed, 09 Dec 2026 14:05:40 +0100", "Fotolia <sales@fotolia.com>", "Ihre Datei wurde verkauft",
				"<m3@fotolia.com>", null, "Dateinummer: <strong>730001</strong><br>\n"
				+ "Datum der Lizenzierung: <strong>2026-12-09 14:05:33</strong><br>\nLizenz: <strong>M</strong><br>\n"
				+ "Anteil: <strong>1.38</strong><br>")
			// no subject: skipped
			+ mail("Wed, 09 Dec 2026 20:00:00 +0100", "Fotolia <noreply@fotolia.com>", null, "<m4@fotolia.com>", null,
				"Ihr Werk 730003 'Harbour' wurde akzeptiert.");
		List<String> events = new ArrayList<>();
		for (ImageEvent event : runEmailThread(sMbox)) events.add(event.getID() + " " + event.getText());

		// Three events in mail order; the mail without subject adds none, so 730003 stays open
		// below.
		assertEquals(List.of("730001 Image accepted", "730002 Image rejected", "730001 Image sold"), events);
		Map<String, ImageData> images = ((ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES")).getImages(nDir);
		int n = index("Fotolia");
		assertEquals(ImageAccountState.ACCEPTED, images.get("mails1.jpg").getAccountState(n));
		assertEquals(ImageAccountState.REJECTED, images.get("mails2.jpg").getAccountState(n));
		assertEquals(ImageAccountState.OPEN, images.get("mails3.jpg").getAccountState(n));
		SaleParserDBModule module = (SaleParserDBModule) Client.getInstance().getDatabaseModule(SaleParserDBModule.ID);
		assertEquals(1.38f, module.getSaleInfo(account("Fotolia").getNr(), new String[] { "730001" })[0].getProfit(), 0.001f);
	}

	@Test
	void quotedPrintableAndBase64MailsAreDecoded() throws Exception
	{
		Account depositphotos = account("Depositphotos");
		depositphotos.setSalesDatasource('E');
		// MIME Base64 of plain ASCII text for the second mail; the first uses quoted-printable.
		String sBase64 = Base64.getMimeEncoder().encodeToString(("<p>Your file was sold!</p>\r\n"
			+ "<p>File ID: <strong>840001</strong></p><p>Size: <strong>L</strong></p>\r\n"
			+ "<p>Profit: <strong>$0.35</strong></p>").getBytes(StandardCharsets.US_ASCII));
		// =3D decodes to an equals sign, and the = at a line's end is a soft break that joins the
		// halves of a UTF-8 character split across two lines.
		String sMbox = mail("Thu, 10 Dec 2026 08:00:00 +0000", "Depositphotos <noreply@depositphotos.com>",
				"Ihre Datei wurde verkauft", "<d1@depositphotos.com>", "quoted-printable",
				"<p style=3D\"color:#333\">Ihre Datei wurde verkauft!</p>\n<p>Datei ID: <strong>840002</strong></p><p>Gr=C3=\n"
				+ "=B6sse: <strong>M</strong></p>\n<p>Honorar: <strong>$0.46</strong></p>")
			+ mail("Thu, 10 Dec 2026 09:00:00 +0000", "Depositphotos <noreply@depositphotos.com>", "File Sold",
				"<d2@depositphotos.com>", "base64", sBase64);
		runEmailThread(sMbox);

		SaleParserDBModule module = (SaleParserDBModule) Client.getInstance().getDatabaseModule(SaleParserDBModule.ID);
		SaleInfo[] infos = module.getSaleInfo(depositphotos.getNr(), new String[] { "840001", "840002" });
		// Both sales are stored with one download each, so both encodings were decoded far enough
		// for the parser to find ID and profit.
		assertEquals(1, infos[0].getCount());
		assertEquals(0.35f, infos[0].getProfit(), 0.001f);
		assertEquals(1, infos[1].getCount());
		assertEquals(0.46f, infos[1].getProfit(), 0.001f);
	}

	@Test
	void aDateHeaderWithoutWeekdayDoesNotStopTheMailsAfterIt() throws Exception
	{
		uploadedImages(dir, "dates", "Fotolia", "730011", "730012");
		account("Fotolia").setImagesSource('E');
		// The first Date header lacks the weekday; its mail gives no event, but the mail after it
		// still does.
		String sMbox = mail("09 Dec 2026 10:00:00 +0100", "Fotolia <noreply@fotolia.com>", "Fotolia - Datei angenommen",
				"<w1@fotolia.com>", null, "Ihr Werk 730011 'Dune' wurde akzeptiert.")
			+ mail("Wed, 09 Dec 2026 11:00:00 +0100", "Fotolia <noreply@fotolia.com>", "Fotolia - Datei angenommen",
				"<w2@fotolia.com>", null, "Ihr Werk 730012 'Pier' wurde akzeptiert.");
		List<String> events = new ArrayList<>();
		for (ImageEvent event : runEmailThread(sMbox)) events.add(event.getID() + " " + event.getText());

		assertEquals(List.of("730012 Image accepted"), events);
	}

	@Test
	void fotoliaSaleMailsWithACommaOrATwoDigitShare() throws Exception
	{
		Account fotolia = account("Fotolia");
		// The first mail has the detail lines without bold tags and 0,30 EURO with a comma as
		// decimal separator. The second takes the ID from the thumbnail name and has a two-digit
		// share, 12,50.
		fotolia.setSalesDatasource('E');
		// the two mail forms of the parser's samples: detail lines without bold tags, and the thumbnail with the net share
		String sMbox = mail("Thu, 10 Dec 2026 10:45:00 +0100", "Fotolia <sales@fotolia.com>", "Ihre Datei wurde verkauft",
				"<s1@fotolia.com>", null, "Datum der Lizenzierung: 2026-12-10 10:40:07\n"
				+ "Dateinummer: <a href=\"http://de.fotolia.com/id/730021\">730021</a>\nLizenz: M\nAnteil: <strong>0,30 EURO</strong>")
			+ mail("Thu, 10 Dec 2026 11:45:00 +0100", "Fotolia <sales@fotolia.com>", "Ihre Datei wurde verkauft",
				"<s2@fotolia.com>", null, "<img src=\"https://t4.ftcdn.net/jpg/01/240_F_730022_Xb7kQ.jpg\">\n"
				+ "<strong>12,50 EURO</strong> Netto.");
		runEmailThread(sMbox);

		SaleParserDBModule module = (SaleParserDBModule) Client.getInstance().getDatabaseModule(SaleParserDBModule.ID);
		SaleInfo[] infos = module.getSaleInfo(fotolia.getNr(), new String[] { "730021", "730022" });
		assertEquals(0.30f, infos[0].getProfit(), 0.001f);
		assertEquals(12.50f, infos[1].getProfit(), 0.001f);
	}

	/** One message of a Thunderbird mbox file. */
	private static String mail(String sDate, String sFrom, String sSubject, String sMessageID, String sEncoding, String sBody)
	{
		// Each message starts with the mbox separator line From - and ends with a blank line after
		// the body; a null subject or encoding leaves that header out.
		return "From - " + sDate + "\nX-Mozilla-Status: 0001\nDate: " + sDate + "\nFrom: " + sFrom + "\nTo: j11@example.org\n"
			+ (sSubject != null ? "Subject: " + sSubject + "\n" : "") + "Message-ID: " + sMessageID + "\nMIME-Version: 1.0\n"
			+ "Content-Type: text/html; charset=UTF-8\n"
			+ (sEncoding != null ? "Content-Transfer-Encoding: " + sEncoding + "\n" : "") + "\n" + sBody + "\n\n";
	}

	/** Writes the mbox file, lets EmailThread read it (the EMAIL_FILE setting) and returns the events it showed. */
	private static List<ImageEvent> runEmailThread(String sMbox) throws Exception
	{
		// A new file name on each call, so no test reads another test's mails.
		Path file = dir.resolve("Inbox-" + System.nanoTime());
		// ISO-8859-1 writes every character as one byte; the test mails are all ASCII, so the
		// bytes are the text.
		Files.writeString(file, sMbox, StandardCharsets.ISO_8859_1);
		Configuration.setProperty("EMAIL_FILE", file.toString());
		EventTableModel model = (EventTableModel) TestProgram.field(EventFrame.class, "model").get(Client.getInstance().getEventFrame());
		// The event list is emptied first, so the row count shows only this run.
		TestProgram.onEventThread(model::deleteAllEvents);
		EmailThread thread = new EmailThread();
		thread.start();
		// Polls every 200 ms until the first event row appears or 20 seconds pass; a run that
		// shows no event waits the full 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (model.getRowCount() == 0 && System.currentTimeMillis() < end) Thread.sleep(200);
		// The setting is cleared only after join, once the thread has ended.
		thread.stopThread();
		thread.join();
		Configuration.setProperty("EMAIL_FILE", null);
		List<ImageEvent> events = new ArrayList<>();
		for (int i = 0; i < model.getRowCount(); i++) events.add(model.getEvent(i));
		TestProgram.onEventThread(() -> Client.getInstance().getEventFrame().setVisible(false));
		return events;
	}
}
