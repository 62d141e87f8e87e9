/*
 * Tests Configuration's static property storage, its user password check and its agency catalogue.
 * Before each test, useTemporaryFile points the static propertiesFile at a file in a new temporary
 * directory. Because the state lives in static members, each test sets the user password itself
 * before storing or reading.
 */
package de.obnoro.photography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obnoro.photography.data.Agency;
import de.obnoro.photography.parser.AgencyParser;
import de.obnoro.photography.web.Browser;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void useTemporaryFile ()
	{
		Configuration.propertiesFile = dir.resolve("StockPhotoManager.properties").toFile();
	}

	@Test
	void propertiesAreStoredAndReadBack () throws Exception
	{
		Configuration.setUserPassword("secret");
		Configuration.setProperty("TMP_DIR", "tmp");
		// The value is encrypted with the current user password. The checks below show that the
		// stored form differs from the plain value and that decrypting with the same password
		// bytes returns it.
		Configuration.setCryptedProperty("DB_USER", "SA", Configuration.getUserPassword());
		Configuration.storeProperties();

		Configuration.readProperties();
		assertFalse(Configuration.isPropertiesEmpty());
		assertEquals("tmp", Configuration.getProperty("TMP_DIR"));
		assertNotEquals("SA", Configuration.getProperty("DB_USER"));
		assertEquals("SA", Configuration.getCryptedProperty("DB_USER", "secret".getBytes()));
	}

	@Test
	void wrongPasswordIsToldApart () throws Exception
	{
		Configuration.setUserPassword("secret");
		Configuration.setProperty("TMP_DIR", "tmp");
		Configuration.storeProperties();
		Configuration.readProperties();

		// This password differs from the stored one only in the case of one letter and must be
		// rejected, so the check is case sensitive.
		Configuration.setUserPassword("Secret");
		assertFalse(Configuration.checkUserPassword());
		Configuration.setUserPassword("secret");
		assertTrue(Configuration.checkUserPassword());
	}

	@Test
	void agencyCatalogueNamesLoadableClasses () throws Exception
	{
		Configuration.readConfiguration();
		Agency[] agencies = Configuration.getAgencies();
		// Each agency must be found again as the same instance by its number. Dependent agencies
		// skip the class checks; every other agency must name loadable parser and browser classes.
		assertTrue(agencies.length >= 16);
		for (Agency agency : agencies)
		{
			assertSame(agency, Configuration.getAgency(agency.getNr()));
			if (!agency.isDependent())
			{
				assertTrue(AgencyParser.class.isAssignableFrom(load(agency.getParserClass())), agency.getName());
				assertTrue(Browser.class.isAssignableFrom(load(agency.getBrowserClass())), agency.getName());
			}
		}
	}

	/** Loads a class without initialising it (its resource bundles are not needed here). */
	private static Class<?> load (String sClass) throws ClassNotFoundException
	{
		// A missing class throws ClassNotFoundException, which fails the test.
		return Class.forName(sClass, false, ConfigurationTest.class.getClassLoader());
	}
}
