/*
 * Runs CheckVersionThread against a local AgencyServer that serves the file written by writeSite,
 * then checks which NewVersionDialog and NewMessagesDialog windows are showing. setUp writes a
 * first site file and sets the system property "standin.program" to its path before the server and
 * the program start. All tests share one server, program and main frame. Each test stores the
 * ignore settings through Client, rewrites the file, then runs the check. closeDialogs disposes
 * the dialogs after every test, so the next test starts with none showing.
 */
package de.obnoro.photography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.tools.Version;
import de.obnoro.photography.dialogs.NewMessagesDialog;
import de.obnoro.photography.dialogs.NewVersionDialog;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AgencyServer;

/**
 * The version check at the start (CheckVersionThread) against the program's web site stand-in
 * (stubs/agencies, standin.ProgramSite on port 80; the JVM needs -Djdk.net.hosts.file=stubs/hosts): a newer version
 * and a new message open NewVersionDialog and NewMessagesDialog; a version and a message number that are the
 * stored ones (the "do not show again" settings) open nothing.
 */
class CheckVersionThreadTest
{
	@TempDir
	static Path dir;

	private static Path siteData;
	private static AgencyServer server;
	private static MainFrame mainFrame;
	private static int nFileVersion;

	@BeforeAll
	static void setUp () throws Exception
	{
		siteData = dir.resolve("program.txt");
		writeSite("version | 1.0");
		System.setProperty("standin.program", siteData.toString());
		server = new AgencyServer(Files.createFile(dir.resolve("agencies.txt")), dir.resolve("standin"));
		server.start(80, 443);
		TestProgram.setUpAndStart(dir.resolve("wd"));
		mainFrame = TestProgram.openMainFrame();
	}

	@AfterAll
	static void tearDown () throws Exception
	{
		if (mainFrame != null) TestProgram.onEventThread(mainFrame::dispose);
		TestProgram.shutdown();
		if (server != null) server.stop();
		System.clearProperty("standin.program");
	}

	@AfterEach
	void closeDialogs () throws Exception
	{
		TestProgram.onEventThread(() -> {
			for (Window window : dialogs()) window.dispose();
		});
	}

	@Test
	void newVersionAndNewMessageAreShown () throws Exception
	{
		// With no ignored version and message 1 stored as the ignore setting, the test expects the
		// dialog to list message 2 but not message 1, and the change text to hold the 1.1 entry
		// but not the 1.0 one.
		Client.getInstance().removeDataSetting("CHECK_VERSION_IGNORE", true);
		Client.getInstance().setDataSetting("CHECK_MESSAGES_IGNORE", "1", true);
		writeSite("version | 1.1",
			"change | 1.1 | en | Faster upload",
			"change | 1.0 | en | First version",
			"message | 2 | en | Version 1.1 is out | Get it with the update dialog",
			"message | 1 | en | Welcome | Thank you");

		// run() is called directly rather than start(), so the check finishes on the test thread;
		// the dialogs appear on the event thread, which is why the result is polled with
		// waitForDialogs.
		new CheckVersionThread().run();
		List<Window> windows = waitForDialogs(2);

		NewVersionDialog versionDialog = find(windows, NewVersionDialog.class);
		assertEquals(Version.getVersion(), label(versionDialog, "jLocalVarLabel"));
		assertEquals("1.1", label(versionDialog, "jWebVarLabel"));
		String sChanges = text(versionDialog);
		assertTrue(sChanges.contains("Faster upload") && !sChanges.contains("First version"), sChanges);

		String sMessages = text(find(windows, NewMessagesDialog.class));
		assertTrue(sMessages.contains("Version 1.1 is out") && !sMessages.contains("Welcome"), sMessages);
	}

	@Test
	void nothingWhenVersionAndMessageAreTheStoredOnes () throws Exception
	{
		Client.getInstance().setDataSetting("CHECK_VERSION_IGNORE", "1.1", true);
		Client.getInstance().setDataSetting("CHECK_MESSAGES_IGNORE", "2", true);
		writeSite("version | 1.1",
			"message | 2 | en | Version 1.1 is out | Get it with the update dialog");

		new CheckVersionThread().run();
		SwingUtilities.invokeAndWait(() -> {});	// the dialogs would open on the event thread
		// An empty list means neither dialog type is showing once every event queued by run has
		// been handled.
		assertEquals(List.of(), dialogs());
	}

	/** The site's data file; each version gets its own time stamp, so the site reads it again. */
	private static void writeSite (String... lines) throws Exception
	{
		Files.write(siteData, List.of(lines));
		// nFileVersion starts at 0, so the write in setUp gets 1000 ms after the epoch, the next
		// write 2000 ms, and so on; the time therefore grows with every write in one run.
		Files.setLastModifiedTime(siteData, FileTime.fromMillis(++nFileVersion * 1000L));
	}

	private static List<Window> dialogs ()
	{
		List<Window> list = new ArrayList<>();
		for (Window window : Window.getWindows())
		{
			// Only showing windows are counted, so dialogs already disposed by closeDialogs do not
			// count toward later tests.
			if (window.isShowing() && (window instanceof NewVersionDialog || window instanceof NewMessagesDialog)) list.add(window);
		}
		return list;
	}

	private static List<Window> waitForDialogs (int nCount) throws Exception
	{
		// Polls every 100 ms for up to 20 s and stops as soon as at least nCount dialogs show; the
		// assertion then fails for too few and for too many.
		long end = System.currentTimeMillis() + 20000;
		List<Window> windows = dialogs();
		while (windows.size() < nCount && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			windows = dialogs();
		}
		assertEquals(nCount, windows.size(), "dialogs shown: " + windows);
		return windows;
	}

	private static <T> T find (List<Window> windows, Class<T> c)
	{
		// orElseThrow throws NoSuchElementException if no window of class c is in the list, which
		// fails the test.
		return c.cast(windows.stream().filter(c::isInstance).findFirst().orElseThrow());
	}

	private static String label (Object dialog, String sField) throws Exception
	{
		// The field is looked up by name through TestProgram.field, so renaming the label field in
		// the dialog class breaks this lookup.
		return ((JLabel) TestProgram.field(dialog.getClass(), sField).get(dialog)).getText();
	}

	private static String text (Window dialog) throws Exception
	{
		return ((JTextPane) TestProgram.field(dialog.getClass(), "jTextPane").get(dialog)).getText();
	}
}
