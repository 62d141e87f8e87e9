/*
 * Runs the setup wizard against a local MySQL server, with the database page filled in so that the
 * wizard creates a new database. It then checks that the created tables match the table names in
 * the schema resource, and starts the program on the result. Every test works on one database
 * named after the process ID. That database is dropped both before and after each test, so each
 * test begins without it. The second test clicks the page's connection test with a wrong password,
 * then fills in the right one so that the wizard can still finish.
 */
package de.obnoro.photography.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Currency;
import de.obnoro.photography.data.Language;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The setup wizard on the local MariaDB/MySQL server (.ci/run installs and starts it and creates the user spm with the
 * rights on the databases spm_test*): the database page with "Create the database", the schema built by the MySQLAdapter,
 * and a later start of the program on it.
 */
class SetupDatabasePanelMySQLTest
{
	/**
	 * The server URL without a database. Connections into the test database append DATABASE, while
	 * the drop uses this bare form because it must work when the database does not exist yet.
	 */
	private static final String SERVER = "jdbc:mysql://localhost:3306";
	/** one database per test run, so that runs at the same time don't meet */
	private static final String DATABASE = "spm_test_" + ProcessHandle.current().pid();
	/**
	 * The account on the server. Unlike TestProgram.PASSWORD, PASSWORD below is what fillIn types
	 * into the database page's two password fields.
	 */
	private static final String USER = "spm";
	private static final String PASSWORD = "spm42";

	@TempDir
	Path dir;

	@AfterEach
	void tearDown () throws Exception
	{
		// The program is shut down first, then the database it ran on is dropped.
		TestProgram.shutdown();
		// dropDatabase is also the @BeforeEach method, so a database left behind by an aborted run
		// is removed on the next run either way.
		dropDatabase();
	}

	@BeforeEach
	void dropDatabase () throws Exception
	{
		try (Connection con = DriverManager.getConnection(SERVER, USER, PASSWORD))
		{
			// The name is concatenated rather than bound, because SQL identifiers cannot be
			// statement parameters. It is built only from the fixed prefix and the digits of the
			// PID.
			con.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + DATABASE);
		}
	}

	@Test
	void wizardCreatesTheDatabaseAndTheNextStartReadsIt () throws Exception
	{
		// The lambda gets the wizard's panel and fills in the database page, so the wizard
		// finishes with a MySQL database instead of its HSQLDB default.
		TestProgram.setUp(dir, TestProgram.LANGUAGES, TestProgram.CURRENCIES, TestProgram.AGENCIES, TestProgram.PASSWORD,
			panel -> fillIn(panel, PASSWORD));

		Set<String> tables = new TreeSet<>();
		// The catalog is DATABASE and the type filter is TABLE only, so views are not counted. The
		// TreeSet sorts the names, which makes the comparison with schemaTables independent of
		// order.
		try (Connection con = DriverManager.getConnection(SERVER + "/" + DATABASE, USER, PASSWORD);
			ResultSet rs = con.getMetaData().getTables(DATABASE, null, "%", new String[] {"TABLE"}))
		{
			while (rs.next()) tables.add(rs.getString("TABLE_NAME"));
		}
		assertEquals(schemaTables(), tables);

		// A second start in the same folder must pick MySQL from the stored settings and read back
		// the data the wizard wrote.
		Client client = TestProgram.start(dir, TestProgram.PASSWORD);
		assertTrue(client.getDatabaseManager().isMySQL());
		assertEquals(TestProgram.LANGUAGES, Arrays.stream(Configuration.getAllLanguages()).map(Language::getName).toList());
		assertEquals(TestProgram.CURRENCIES, Arrays.stream(Configuration.getCurrencies()).map(Currency::getName).toList());
		assertEquals(TestProgram.AGENCIES, Arrays.stream(Accounts.getAccounts()).map(a -> a.getAgency().getName()).toList());
		assertEquals("Euro", Accounts.getAccounts()[0].getCurrency().getName());
	}

	@Test
	void wrongPasswordEndsInTheTestMessage () throws Exception
	{
		List<String> messages = new ArrayList<>();
		// The lambda fills in a wrong password, clicks Test, then fills in the right password.
		// Without the refill the wizard could not finish, and setUp would not return.
		TestProgram.setUp(dir, TestProgram.LANGUAGES, TestProgram.CURRENCIES, TestProgram.AGENCIES, TestProgram.PASSWORD, panel -> {
			fillIn(panel, "wrong");
			JButton testButton = (JButton) TestProgram.field(SetupDatabasePanel.class, "jDBTestButton").get(panel);
			// onEventThread returns the messages shown while the click ran. Here that is the test
			// button's failure dialog.
			messages.addAll(TestProgram.onEventThread(testButton::doClick));
			fillIn(panel, PASSWORD);
		});
		// Exactly one message is expected, and the full list becomes the failure text.
		assertEquals(1, messages.size(), messages.toString());
		assertTrue(messages.get(0).startsWith("The connection to the database failed:\nAccess denied for user 'spm'"), messages.get(0));
	}

	/** What the user does on the database page: untick HSQLDB, enter URL, user and password, tick "Create the database". */
	private static void fillIn (SetupPanel panel, String sPassword) throws Exception
	{
		// The components are found by field name through TestProgram.field. Renaming one in
		// SetupDatabasePanel breaks this test.
		JCheckBox hsqldb = (JCheckBox) TestProgram.field(SetupDatabasePanel.class, "jDBHSQLDBCheckBox").get(panel);
		// doClick runs the box's action listeners, which setSelected alone would not. The box is
		// clicked only if it is ticked, so it always ends up unticked.
		if (hsqldb.isSelected()) TestProgram.onEventThread(hsqldb::doClick);
		text(panel, "jDBUrlTextField").setText(SERVER + "/" + DATABASE);
		text(panel, "jDBUserTextField").setText(USER);
		text(panel, "jDBPasswordField1").setText(sPassword);
		text(panel, "jDBPasswordField2").setText(sPassword);
		((JCheckBox) TestProgram.field(SetupDatabasePanel.class, "jDBCreateDatabaseCheckBox").get(panel)).setSelected(true);
	}

	private static JTextComponent text (SetupPanel panel, String sField) throws Exception
	{
		return (JTextComponent) TestProgram.field(SetupDatabasePanel.class, sField).get(panel);
	}

	/** The table names in db/application.xml. */
	private static Set<String> schemaTables () throws Exception
	{
		Set<String> tables = new TreeSet<>();
		// The resource is read from the test class path as UTF-8 text.
		try (InputStream in = SetupDatabasePanelMySQLTest.class.getClassLoader().getResourceAsStream("db/application.xml"))
		{
			// Each `<table name="...">` with a name made only of word characters is collected. A
			// name with any other character would be missed here.
			Matcher m = Pattern.compile("<table name=\"(\\w+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			while (m.find()) tables.add(m.group(1));
		}
		return tables;
	}
}
