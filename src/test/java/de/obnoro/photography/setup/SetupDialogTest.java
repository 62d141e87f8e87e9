/*
 * Runs the setup wizard through TestProgram in a new temporary folder, then checks what later
 * starts of the program read back from it. The checks cover the properties file's database, temp
 * folder and exiftool entries, the languages, currencies and accounts, and the licence limits of a
 * program without a key. A second test builds the currencies page under a locale without a country
 * and checks the first currency it offers. A third test shows that a start with a wrong program
 * password is refused, while a start with the right one still works afterwards.
 */
package de.obnoro.photography.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.data.Language;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The setup wizard's pages and finish path in an empty working folder, then later starts of the program there. */
class SetupDialogTest
{
	@TempDir
	Path dir;

	@AfterEach
	void tearDown () throws Exception
	{
		// This ends the program a test started, so the next test can run setUp again.
		TestProgram.shutdown();
	}

	@Test
	void wizardStoresSettingsAndDataThatTheNextStartReads () throws Exception
	{
		// The later checks compare against TestProgram.LANGUAGES, CURRENCIES, AGENCIES and
		// PASSWORD, so setUp(dir) must run the wizard with exactly these.
		TestProgram.setUp(dir);

		Properties properties = new Properties();
		// The wizard writes this properties file into the working folder, and it is read here as
		// plain java.util.Properties.
		try (InputStream in = new FileInputStream(dir.resolve("StockPhotoManager.properties").toFile()))
		{
			properties.load(in);
		}
		// The HSQLDB file database lives under db/stockphoto in the working folder.
		assertEquals("jdbc:hsqldb:file:" + dir.resolve("db/stockphoto"), properties.getProperty("DB_URL"));
		assertEquals("true", properties.getProperty("DB_HSQLDB"));
		assertEquals(dir.resolve("tmp").toString(), properties.getProperty("TMP_DIR"));
		assertEquals("/usr/bin/exiftool", properties.getProperty("EXIFTOOL"));
		// Only the value SA is ruled out; the user the wizard actually stores is not checked.
		assertNotEquals("SA", properties.getProperty("DB_USER"));

		Client client = TestProgram.start(dir, TestProgram.PASSWORD);
		assertEquals(TestProgram.LANGUAGES, Arrays.stream(Configuration.getAllLanguages()).map(Language::getName).toList());
		assertEquals(TestProgram.CURRENCIES, Arrays.stream(Configuration.getCurrencies()).map(Currency::getName).toList());
		// the locale's currency (en_US) gets its own symbol
		assertEquals(List.of("$", "\u20ac"), Arrays.stream(Configuration.getCurrencies()).map(Currency::getShortcut).toList());
		// The accounts follow the order of TestProgram.AGENCIES, so index 0 and index 1 below
		// refer to the first and second agency.
		Account[] accounts = Accounts.getAccounts();
		assertEquals(TestProgram.AGENCIES, Arrays.stream(accounts).map(a -> a.getAgency().getName()).toList());
		// languages and currency as the agency catalogue proposes them: Fotolia "#en,de" / "EUR,USD", Shutterstock "en" / "USD"
		assertEquals(List.of("English", "German", "Euro"), List.of(accounts[0].getLanguage().getName(),
			accounts[0].getLanguage2().getName(), accounts[0].getCurrency().getName()));
		assertEquals(List.of("English", "US Dollar"), List.of(accounts[1].getLanguage().getName(), accounts[1].getCurrency().getName()));
		// These are the limits of a program without a licence key: no licence info, 3 accounts and
		// 200 images.
		assertTrue(client.getLicInfo() == null && client.getLicAccounts() == 3 && client.getLicImages() == 200);
	}

	@Test
	void currencyPageOffersTheEuroWhenTheLocaleHasNoCountry () throws Exception
	{
		TestProgram.setUp(dir);
		// The default locale is changed only after setUp, and only while the panel is built. The
		// finally block restores Locale.US, which the other tests depend on.
		Locale.setDefault(Locale.ENGLISH);	// as with LANG=C
		AtomicReference<SetupCurrenciesPanel> panel = new AtomicReference<>();
		try
		{
			// The panel is built and initialised on the event thread, with a dialog that has no
			// owner window.
			TestProgram.onEventThread(() -> {
				panel.set(new SetupCurrenciesPanel(new SetupDialog(null)));
				panel.get().init();
			});
		}
		finally
		{
			Locale.setDefault(Locale.US);
		}
		// The table model is read by its field name. Row 0 is the first currency the page offers.
		SetupDataTableModel model = (SetupDataTableModel) TestProgram.field(SetupCurrenciesPanel.class, "model").get(panel.get());
		assertEquals("EUR", model.getDatarows().get(0).getID());
	}

	@Test
	void wrongPasswordIsRefused () throws Exception
	{
		TestProgram.setUp(dir);
		// The refusal is an IllegalArgumentException whose message contains "wrong".
		IllegalArgumentException ex = assertThrows(IllegalArgumentException.class, () -> TestProgram.start(dir, "secret43"));
		assertTrue(ex.getMessage().contains("wrong"), ex.getMessage());
		// After the refused attempt, a start with the right password still succeeds and sees both
		// accounts, so the failed start left the data intact.
		TestProgram.start(dir, TestProgram.PASSWORD);
		assertEquals(2, Accounts.getAccounts().length);
	}
}
