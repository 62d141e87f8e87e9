/*
 * Exercises the five Tools panels against the running program's database. Each test builds a panel
 * through open, then drives it on the event thread with click, type, choose, select and the
 * reflected access or account ID fields. Each test then checks the outcome with rows, a direct SQL
 * query on the program's own connection. TestProgram.onEventThread returns the message boxes shown
 * during a block as a list, so refusals are asserted by their text. The program starts once before
 * all tests and shuts down after them, so all tests share one database and data left by one test
 * stays visible to the others.
 */
package de.obnoro.photography.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalririo.jaf.client.module.ClientModuleDefinition;
import de.zalririo.jaf.client.module.ModuleController;
import de.zalririo.jaf.client.xmlpanel.browserpanel.XMLBrowserPanel;
import de.zalririo.tools.xmlpanel.widgets.ColorButtonWidget;
import de.zalririo.tools.xmlpanel.widgets.DataWidget;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.modules.accounts.AccountsPanel;
import de.obnoro.photography.modules.currencies.CurrenciesPanel;
import de.obnoro.photography.modules.languages.LanguagesPanel;
import de.obnoro.photography.modules.releases.ModelReleasePanel;
import de.obnoro.photography.modules.releases.PropertyReleasePanel;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools > Languages, Currencies, Accounts, Model releases, Property releases: each panel built as MainFrame builds it
 * (panel class + its XML), driven through its tool bar actions and widgets as a user does, checked in the database.
 */
class ToolsPanelsTest
{
	/**
	 * Shared by all tests: the program's setup lives under it, and the language test writes its
	 * dictionary files into it.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp () throws Exception
	{
		// Runs once for the class, so the program and its database stay up for every test.
		TestProgram.setUpAndStart(dir);
		TestProgram.openMainFrame();
	}

	@AfterAll
	static void tearDown () throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void languageWithDictionaryFilesIsCreatedEditedAndDeleted () throws Exception
	{
		// The dictionary has to exist on disk, because a later save with a path that does not
		// exist is refused.
		Path dictionary = Files.writeString(dir.resolve("french.dic"), "bonjour\nmaison\n");
		// 4 is the module number the panel is given, as the Tools action would pass it.
		XMLBrowserPanel panel = open(LanguagesPanel::new, 4);
		TestProgram.onEventThread(() -> {
			click(panel, "NewAction");
			type(panel, "sName", "French");
			type(panel, "sDictionaryFile", dictionary.toString());
			choose(panel, "sCharset", "UTF-8");
			click(panel, "SaveAction");
		});
		// A newly saved language gets state A, as the stored row shows.
		assertEquals(List.of(List.of("French", dictionary.toString(), "UTF-8", "A")),
			rows("SELECT sName, sDictionaryFile, sCharset, cState FROM languages WHERE sName='French'"));

		// a dictionary file that does not exist is refused with the panel's message
		List<String> messages = TestProgram.onEventThread(() -> {
			select(panel, "French");
			click(panel, "EditAction");
			type(panel, "sDictionaryFile", dir.resolve("missing.dic").toString());
			click(panel, "SaveAction");
		});
		// The refusal message names the missing file; messages holds the boxes shown during the
		// block above.
		assertTrue(messages.get(0).contains("missing.dic"), messages.toString());
		// After the refusal the panel is still editing the same record, so fixing the path and
		// renaming saves it, leaving one row named Francais.
		TestProgram.onEventThread(() -> {
			type(panel, "sDictionaryFile", dictionary.toString());
			type(panel, "sName", "Francais");
			click(panel, "SaveAction");
		});
		assertEquals(List.of(List.of("Francais", dictionary.toString())),
			rows("SELECT sName, sDictionaryFile FROM languages WHERE sName LIKE 'Fran%'"));

		// search: the table lists the languages whose name begins with the text (Enter)
		TestProgram.onEventThread(() -> {
			// postActionEvent fires the search field's action listeners the way Enter does; the
			// field is found by its widget id.
			JTextField search = (JTextField) panel.getWidgetFactory().getWidgetComponent("idSearch");
			search.setText("G");
			search.postActionEvent();
		});
		JTable table = TestProgram.find(panel, JTable.class);
		// Only German begins with G, so exactly one row remains.
		assertEquals(1, table.getRowCount());
		assertEquals("German", table.getValueAt(0, 0));
		TestProgram.onEventThread(() -> {
			JTextField search = (JTextField) panel.getWidgetFactory().getWidgetComponent("idSearch");
			search.setText("");
			search.postActionEvent();
		});
		// Three rows with the empty search: Francais still exists here, since it is deleted only
		// on the next step.
		assertEquals(3, table.getRowCount());

		delete(panel, "Francais");
		assertEquals(List.of(), rows("SELECT nNr FROM languages WHERE sName LIKE 'Fran%'"));
	}

	@Test
	void currencyIsCreatedEditedAndDeleted () throws Exception
	{
		// Module number 5, as the Currencies action would pass it.
		XMLBrowserPanel panel = open(CurrenciesPanel::new, 5);
		// the shortcut is required
		List<String> messages = TestProgram.onEventThread(() -> {
			click(panel, "NewAction");
			type(panel, "sName", "Swiss Franc");
			click(panel, "SaveAction");
		});
		// The save is refused with exactly this one message, and no row reaches the table.
		assertEquals(List.of("Please fill in the field \"Shortcut\"."), messages);
		assertEquals(List.of(), rows("SELECT nNr FROM currencies WHERE sName='Swiss Franc'"));

		// The new record is still open after the refusal, so filling the missing fields and saving
		// again creates it.
		TestProgram.onEventThread(() -> {
			type(panel, "sShortcut", "CHF");
			// The combo box is chosen by its shown text; the stored row holds L for it.
			choose(panel, "cShortcutPos", "Left of the amount");
			type(panel, "fExchangeRatio", "0.95");
			click(panel, "SaveAction");
		});
		// ROUND plus the BigDecimal-to-double step in rows make the stored float comparable: a
		// value close to 0.95 rounds to BigDecimal 0.95 and becomes the double 0.95 in the
		// expected list.
		assertEquals(List.of(List.of("CHF", "L", 0.95)),
			rows("SELECT sShortcut, cShortcutPos, ROUND(fExchangeRatio, 2) FROM currencies WHERE sName='Swiss Franc'"));

		// editing a currency of the running program also changes its exchange ratio in memory
		TestProgram.onEventThread(() -> {
			select(panel, "Euro");
			click(panel, "EditAction");
			type(panel, "fExchangeRatio", "1.1");
			click(panel, "SaveAction");
		});
		assertEquals(List.of(List.of(1.1)), rows("SELECT ROUND(fExchangeRatio, 2) FROM currencies WHERE sName='Euro'"));
		Currency euro = null;
		// Configuration holds the currencies in memory; the loop keeps the last one named Euro, or
		// null if there is none.
		for (Currency currency : Configuration.getCurrencies()) if (currency.getName().equals("Euro")) euro = currency;
		// The in-memory Euro must show 1.1 without any reload, compared with a tolerance because
		// the ratio is a float.
		assertEquals(1.1f, euro.getExchangeRatio(), 0.0001f);

		delete(panel, "Swiss Franc");
		assertEquals(List.of(), rows("SELECT nNr FROM currencies WHERE sName='Swiss Franc'"));
	}

	@Test
	void accountIsCreatedWithEncryptedAccessDataEditedAndDeletedWithinTheLicenceLimit () throws Exception
	{
		// Module number 3, as the Accounts action would pass it.
		XMLBrowserPanel panel = open(AccountsPanel::new, 3);
		TestProgram.onEventThread(() -> {
			click(panel, "NewAction");
			type(panel, "sDescription", "Dreamstime");
			choose(panel, "nAgencyNr", "Dreamstime");
			choose(panel, "nLanguageNr", "English");
			choose(panel, "nCurrencyNr", "US Dollar");
			((ColorButtonWidget) widget(panel, "nColor")).setColor(Color.GREEN);	// as the colour chooser's OK
			// Index 0 and 1 of the access fields are the login user and password; the FTP fields
			// are left empty.
			accessField(panel, 0).setText("dream-user");
			accessField(panel, 1).setText("dream-secret");
			click(panel, "SaveAction");
		});
		List<List<Object>> account = rows("SELECT nAgencyNr, nLanguage2Nr, cFTPEncryption, sLoginUser, sLoginPassword, sFTPUser FROM accounts WHERE sDescription='Dreamstime'");
		assertEquals(1, account.size());
		// The agency is chosen by name, and the stored number must equal the number of the agency
		// of that name in Configuration.
		assertEquals(java.util.Arrays.stream(Configuration.getAgencies()).filter(a -> a.getName().equals("Dreamstime")).findFirst().get().getNr(), account.get(0).get(0));
		// Columns 1 and 2: no second language was chosen, so 0 is stored, and the FTP encryption
		// stays N.
		assertEquals(List.of(0, "N"), account.get(0).subList(1, 3));
		AccessData accessData = new AccessData();
		// AccessData is filled with the stored encrypted strings, so decrypting them must give
		// back exactly what was typed.
		accessData.setEncryptedName((String) account.get(0).get(3));
		accessData.setEncryptedPassword((String) account.get(0).get(4));
		assertNotEquals("dream-user", account.get(0).get(3));
		assertEquals("dream-user", accessData.getName());
		assertEquals("dream-secret", accessData.getPassword());
		// The FTP user field was never filled and is stored as null.
		assertEquals(null, account.get(0).get(5));

		// the licence allows three accounts
		List<String> messages = TestProgram.onEventThread(() -> click(panel, "NewAction"));
		assertEquals(List.of("Your licence allows 3 accounts. No further account can be added."), messages);

		TestProgram.onEventThread(() -> {
			// Selecting Fotolia first turns the Dreamstime selection into a change, and the shown
			// login user must then be the decrypted one.
			select(panel, "Fotolia");
			select(panel, "Dreamstime");
			assertEquals("dream-user", accessField(panel, 0).getText());
			click(panel, "EditAction");
			type(panel, "sDescription", "Dreamstime 2");
			click(panel, "SaveAction");
		});
		// The encrypted login user from the first save is matched unchanged after an edit of the
		// description only.
		assertEquals(1, rows("SELECT nNr FROM accounts WHERE sDescription='Dreamstime 2' AND sLoginUser='" + account.get(0).get(3) + "'").size());

		delete(panel, "Dreamstime 2");
		assertEquals(List.of(), rows("SELECT nNr FROM accounts WHERE sDescription LIKE 'Dreamstime%'"));
	}

	@Test
	void modelReleaseWithFileAndAgencyIDIsCreatedEditedAndDeleted () throws Exception
	{
		// Module number 1, as the Model releases action would pass it.
		XMLBrowserPanel panel = open(ModelReleasePanel::new, 1);
		TestProgram.onEventThread(() -> {
			click(panel, "NewAction");
			type(panel, "sDescription", "Anna");
			type(panel, "sFile", "/releases/anna.jpg");
			// The first account's ID field; the stored link row is checked against
			// Accounts.getAccounts()[0] below.
			accountIDField(panel, 0).setText("FT-1");
			click(panel, "SaveAction");
		});
		List<List<Object>> release = rows("SELECT nNr, sFile, dtDate FROM modelreleases WHERE sDescription='Anna'");
		assertEquals("/releases/anna.jpg", release.get(0).get(1));
		// dtDate is filled although the test never types a date.
		assertNotNull(release.get(0).get(2));
		Object nr = release.get(0).get(0);
		assertEquals(List.of(List.of(Accounts.getAccounts()[0].getNr(), "FT-1")),
			rows("SELECT nAccountNr, sID FROM modelreleasesaccounts WHERE nReleaseNr=" + nr));

		TestProgram.onEventThread(() -> {
			select(panel, "Anna");
			click(panel, "EditAction");
			type(panel, "sDescription", "Anna Miller");
			// Clearing the first ID and filling the second leaves one link row, SS-2, so an
			// emptied ID removes that account's row.
			accountIDField(panel, 0).setText("");
			accountIDField(panel, 1).setText("SS-2");
			click(panel, "SaveAction");
		});
		assertEquals(List.of(List.of("Anna Miller")), rows("SELECT sDescription FROM modelreleases WHERE nNr=" + nr));
		assertEquals(List.of(List.of("SS-2")), rows("SELECT sID FROM modelreleasesaccounts WHERE nReleaseNr=" + nr));

		// New while Anna Miller is shown: the new release does not take over her agency IDs
		TestProgram.onEventThread(() -> {
			// Anna Miller is shown with her SS-2 when New is clicked; the check below proves Ben
			// gets no link rows from her.
			select(panel, "Anna Miller");
			click(panel, "NewAction");
			type(panel, "sDescription", "Ben");
			type(panel, "sFile", "/releases/ben.jpg");
			click(panel, "SaveAction");
		});
		assertEquals(List.of(), rows("SELECT T2.sID FROM modelreleases T1, modelreleasesaccounts T2 WHERE T1.nNr=T2.nReleaseNr AND T1.sDescription='Ben'"));

		delete(panel, "Anna Miller");
		assertEquals(List.of(), rows("SELECT nNr FROM modelreleases WHERE nNr=" + nr));
	}

	@Test
	void deletedPropertyReleaseLeavesNoAgencyIDsForTheNextReleaseOfTheSameNumber () throws Exception
	{
		// Module number 2, as the Property releases action would pass it.
		XMLBrowserPanel panel = open(PropertyReleasePanel::new, 2);
		TestProgram.onEventThread(() -> {
			click(panel, "NewAction");
			type(panel, "sDescription", "House");
			type(panel, "sFile", "/releases/house.jpg");
			// Only the second account's ID field is filled.
			accountIDField(panel, 1).setText("SS-7");
			click(panel, "SaveAction");
		});
		Object nr = rows("SELECT nNr FROM propertyreleases WHERE sDescription='House'").get(0).get(0);
		delete(panel, "House");
		// Deleting the release also removes its agency ID rows.
		assertEquals(List.of(), rows("SELECT sID FROM propertyreleasesaccounts WHERE nReleaseNr=" + nr));

		TestProgram.onEventThread(() -> {
			click(panel, "NewAction");
			type(panel, "sDescription", "Garden");
			type(panel, "sFile", "/releases/garden.jpg");
			click(panel, "SaveAction");
		});
		// The next release gets the freed number again, so any leftover ID rows would now belong
		// to Garden; the next check proves there are none.
		assertEquals(List.of(List.of(nr)), rows("SELECT nNr FROM propertyreleases WHERE sDescription='Garden'"));
		assertEquals(List.of(), rows("SELECT sID FROM propertyreleasesaccounts WHERE nReleaseNr=" + nr));
	}

	// ------------------------------------------------------------------------------------------

	/** As MainFrame's Tools actions: the panel with its module number, init and init2. */
	private static XMLBrowserPanel open (Supplier<XMLBrowserPanel> constructor, int nModuleNr) throws Exception
	{
		// The AtomicReference carries the panel out of the event-thread lambda to the caller.
		AtomicReference<XMLBrowserPanel> panel = new AtomicReference<>();
		TestProgram.onEventThread(() -> {
			ClientModuleDefinition cmd = new ClientModuleDefinition();
			cmd.setNr(nModuleNr);
			panel.set(constructor.get());
			// The controller gets null as its first argument; init runs before init2, the order
			// this helper's description gives.
			panel.get().init(new ModuleController(null, cmd));
			panel.get().init2();
		});
		return panel.get();
	}

	/** A click on the tool bar button of the action (NewAction, EditAction, SaveAction, DeleteAction). */
	private static void click (XMLBrowserPanel panel, String sAction)
	{
		for (Action action : panel.getActions())
		{
			// Actions are matched by simple class name, so the first action with that name wins.
			if (action.getClass().getSimpleName().equals(sAction))
			{
				// A disabled action fails the test instead of being skipped; the action is run
				// with a null event.
				assertTrue(action.isEnabled(), sAction + " disabled");
				action.actionPerformed(null);
				return;
			}
		}
		// An action name the panel does not have is a test error.
		throw new IllegalArgumentException(sAction);
	}

	/**
	 * Finds the editor group's data widget whose first column name equals sField; only the first
	 * column name is compared.
	 */
	private static DataWidget widget (XMLBrowserPanel panel, String sField)
	{
		for (DataWidget w : panel.getWidgetFactory().getWidgetGroup("editor").getDataWidgets())
		{
			if (sField.equals(w.getFieldInfo().getColumnNames()[0])) return w;
		}
		throw new IllegalArgumentException(sField);
	}

	/**
	 * type and choose write straight into the Swing component, so the widget must be a text
	 * component or a combo box, or the cast fails.
	 */
	private static void type (XMLBrowserPanel panel, String sField, String sText)
	{
		((JTextComponent) widget(panel, sField).getComponent()).setText(sText);
	}

	private static void choose (XMLBrowserPanel panel, String sField, String sItem)
	{
		((JComboBox<?>) widget(panel, sField).getComponent()).setSelectedItem(sItem);
	}

	/** The text fields that the panel adds to its panel idAccessData (login user, login password, FTP user, FTP password). */
	private static JTextComponent accessField (XMLBrowserPanel panel, int nIndex) throws Exception
	{
		// Read by reflection from AccountsPanel's private field.
		return ((JTextComponent[]) TestProgram.field(AccountsPanel.class, "jAccessFields").get(panel))[nIndex];
	}

	/** The ID field of the n-th account that ReleasePanel adds to its panel idAccountData. */
	private static JTextComponent accountIDField (XMLBrowserPanel panel, int nIndex) throws Exception
	{
		// Looked up on the panel's runtime class, so both release panels use the same helper.
		return ((JTextComponent[]) TestProgram.field(panel.getClass(), "jAccountIDTextFields").get(panel))[nIndex];
	}

	/** A click on the table row whose first column shows the text. */
	private static void select (XMLBrowserPanel panel, String sText)
	{
		JTable table = TestProgram.find(panel, JTable.class);
		// Compares column 0 with equals; the first matching row is selected.
		for (int i = 0; i < table.getRowCount(); i++)
		{
			if (sText.equals(table.getValueAt(i, 0)))
			{
				table.setRowSelectionInterval(i, i);
				return;
			}
		}
		throw new IllegalArgumentException(sText);
	}

	/** Selects the row, clicks Delete and answers the question with Yes. */
	private static void delete (XMLBrowserPanel panel, String sText) throws Exception
	{
		// The delete question has to be the only message box that the block shows.
		List<String> messages = TestProgram.onEventThread(() -> {
			select(panel, sText);
			click(panel, "DeleteAction");
		}, 0);
		assertEquals(List.of("Do you really want to delete the selected data record?"), messages);
	}

	private static List<List<Object>> rows (String sql) throws Exception
	{
		List<List<Object>> rows = new ArrayList<>();
		// Uses the program's own connection from its database manager and hands it back in
		// finally, even when the query fails.
		Connection con = Client.getInstance().getDatabaseManager().getDatabase().getConnection();
		try (PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				List<Object> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				{
					Object value = rs.getObject(i);
					// Decimal results such as ROUND come back as BigDecimal and become double so
					// they equal Double literals like 0.95; all other values stay as JDBC returns
					// them.
					row.add(value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).doubleValue() : value);
				}
				rows.add(row);
			}
		}
		finally
		{
			Client.getInstance().getDatabaseManager().getDatabase().releaseConnection(con);
		}
		return rows;
	}
}
