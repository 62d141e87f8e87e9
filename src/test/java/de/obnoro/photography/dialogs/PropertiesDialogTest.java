/*
 * Sets up and starts the program once in a temporary folder, fills the preferences dialog's fields
 * on the event thread and presses OK. It then rereads the properties file into Configuration and
 * compares each stored value. The upload rate is also checked on FTPClient, which holds it
 * statically; tearDown resets it to 0 for later classes. The distributor credentials are checked
 * both as stored, where the password differs from the typed one, and decrypted with the user
 * password. The exiftool path written by the wizard must survive the save.
 */
package de.obnoro.photography.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obnoro.photography.Configuration;
import de.obnoro.photography.TestProgram;
import it.sauronsoftware.ftp4j.FTPClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File / Preferences: the values typed into the dialog are stored in the properties file when OK is pressed and
 * are read back from it into Configuration (the distributor's user and password encrypted with the user password).
 */
class PropertiesDialogTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp () throws Exception
	{
		TestProgram.setUpAndStart(dir);
	}

	@AfterAll
	static void tearDown () throws Exception
	{
		FTPClient.setMaxUploadRate(0);	// the rate is global: later upload tests run unlimited
		TestProgram.shutdown();
	}

	@Test
	void preferencesAreStoredAndReadBack () throws Exception
	{
		// An existing file, so the mail file path typed below points to a real file.
		Path mbox = Files.createFile(dir.resolve("mbox"));
		AtomicReference<PropertiesDialog> dialogRef = new AtomicReference<>();
		// Construction and init() run on the event thread, as Swing components require; the
		// AtomicReference carries the dialog out of the lambda.
		TestProgram.onEventThread(() -> {
			dialogRef.set(new PropertiesDialog(null));
			dialogRef.get().init();
		});
		PropertiesDialog dialog = dialogRef.get();
		TestProgram.onEventThread(() -> {
			((JSpinner) field(dialog, "jFontSizeSpinner")).setValue(120);
			((AbstractButton) field(dialog, "jCheckVersionCheckBox")).setSelected(false);
			text(dialog, "jEmailFileTextField").setText(mbox.toString());
			((JComboBox<?>) field(dialog, "jIptcCharsetComboBox")).setSelectedItem("ISO-8859-1");
			text(dialog, "jUploadRateTextField").setText("50");
			((AbstractButton) field(dialog, "jDistributorEnabledCheckBox")).doClick();
			// The distributor box is toggled with doClick rather than setSelected, so its action
			// listeners run as on a real click before the distributor fields are filled.
			text(dialog, "jDistributorAccountCountTextField").setText("2");
			text(dialog, "jDistributorHostTextField").setText("upload.distributor.example");
			text(dialog, "jDistributorUserTextField").setText("dist-user");
			text(dialog, "jDistributorPasswordField").setText("dist-pw");
			text(dialog, "jDistributorPathTextField").setText("/incoming");
		});
		// The message boxes opened by OK are answered, and their texts are returned; exactly one
		// is expected, the restart notice for the changed font size.
		List<String> messages = TestProgram.onEventThread(((AbstractButton) field(dialog, "jOkButton"))::doClick);
		assertEquals(1, messages.size(), "the new font size asks for a restart: " + messages);
		assertFalse(dialog.isDisplayable(), "OK closes the dialog");
		assertEquals(50, FTPClient.getMaxUploadRate());

		// Reading the file again shows that the values were written to disk, not only kept in
		// memory.
		Configuration.readProperties();
		assertEquals(120, Configuration.getIntProperty("FONT_SIZE", 100));
		assertFalse(Configuration.getBooleanProperty("CHECK_VERSION", true));
		assertEquals(mbox.toString(), Configuration.getProperty("EMAIL_FILE"));
		assertEquals("ISO-8859-1", Configuration.getProperty("IPTC_CHARSET"));
		assertEquals("50", Configuration.getProperty("FTP_MAX_UPLOAD_RATE"));
		assertTrue(Configuration.getBooleanProperty("DISTRIBUTOR_ENABLED", false));
		// The default Integer.MAX_VALUE, like the default 100 for FONT_SIZE, differs from the
		// expected value, so a missing key fails the check.
		assertEquals(2, Configuration.getIntProperty("DISTRIBUTOR_ACCOUNT_COUNT", Integer.MAX_VALUE));
		assertEquals("upload.distributor.example", Configuration.getProperty("DISTRIBUTOR_FTP_HOST"));
		assertEquals("/incoming", Configuration.getProperty("DISTRIBUTOR_FTP_PATH"));
		assertNotEquals("dist-pw", Configuration.getProperty("DISTRIBUTOR_FTP_PASSWORD"));
		assertEquals("dist-user", Configuration.getCryptedProperty("DISTRIBUTOR_FTP_USER", Configuration.getUserPassword()));
		assertEquals("dist-pw", Configuration.getCryptedProperty("DISTRIBUTOR_FTP_PASSWORD", Configuration.getUserPassword()));
		assertEquals("/usr/bin/exiftool", Configuration.getProperty("EXIFTOOL"), "settings of the wizard are kept");
	}

	/**
	 * Reads a private field of the dialog through TestProgram.field, which also searches
	 * superclasses.
	 */
	private static Object field (Object o, String sName) throws Exception
	{
		return TestProgram.field(o.getClass(), sName).get(o);
	}

	private static JTextComponent text (Object o, String sName) throws Exception
	{
		return (JTextComponent) field(o, sName);
	}
}
