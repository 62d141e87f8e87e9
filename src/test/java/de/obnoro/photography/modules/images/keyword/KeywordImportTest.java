/*
 * Tests keyword import from end to end. Each test writes a text file into the JUnit temp
 * directory, hands it to the keyword database module's import, and reloads the client's keyword
 * list from that module. It then builds a KeywordTreeModel and renders one top-level subtree as
 * indented text to compare. Both tests share one program and database started once for the class,
 * so the second test's keywords sit beside the first's, and each assertion looks only at its own
 * top-level node.
 */
package de.obnoro.photography.modules.images.keyword;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obnoro.photography.Client;
import de.obnoro.photography.TestProgram;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Import > Lightroom keywords and Grouped keywords: the import as MainFrame / GroupedKeywordsImportDialog call
 * it, then the keywords read again and the keyword tree built as the data panel shows it.
 */
class KeywordImportTest
{
	@TempDir
	static Path dir;

	private static KeywordsDBModule dbModule;

	@BeforeAll
	static void setUp () throws Exception
	{
		// Both tests share this one module instance, taken from the started program and cast to
		// the keyword module.
		dbModule = (KeywordsDBModule) TestProgram.setUpAndStart(dir).getDatabaseModule("KEYWORDS");
	}

	@AfterAll
	static void tearDown () throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void lightroomExportBecomesTheKeywordTree () throws Exception
	{
		Path file = dir.resolve("lightroom.txt");
		// Tabs give the depth of each line, and a blank line separates the two top-level groups.
		Files.writeString(file, "Animals\n\tMammals\n\t\tDog\n\t\t\t{puppy}\n\t\tCat\n\tBirds\n\t\tEagle\n"
			+ "\n[Places]\n\tEurope\n\t\tBerlin\n\t\tParis\n");

		dbModule.importLightroomKeywords(file.toString());
		// The reload comes before the tree model is built, so the tree shows the imported
		// keywords.
		Client.getInstance().getKeywords().readKeywords(dbModule);

		KeywordTreeModel model = new KeywordTreeModel();
		// The children come out sorted by name (Birds before Mammals, Cat before Dog), not in file
		// order.
		assertEquals("Animals\n  Birds\n    Eagle\n  Mammals\n    Cat\n    Dog\n      {puppy}\n", tree(model, "Animals"));
		assertEquals("[Places]\n  Europe\n    Berlin\n    Paris\n", tree(model, "Places"));
	}

	@Test
	void groupedKeywordsGetPrioritiesAndExistingOnesAreKept () throws Exception
	{
		Path file = dir.resolve("grouped.txt");
		Files.writeString(file, "Weather\nsun, rain, snow\nSeasons\nspring, summer\n", StandardCharsets.ISO_8859_1);
		// The expected priorities trace the two numbers: the first keyword of a group gets 50 and
		// each next one 5 less (sun 50, rain 45, snow 40; spring 50, summer 45).
		dbModule.importGroupedKeywords(Client.getInstance().getKeywords(), file.toString(), "ISO-8859-1", 50, -5);
		Client.getInstance().getKeywords().readKeywords(dbModule);
		// The lower-case "weather" lands in the existing Weather group. The existing "rain" keeps
		// 45 rather than taking the new start of 10, and the new "föhn" gets the next value, 10 +
		// 1 = 11.
		Files.writeString(file, "weather\nrain, f\u00f6hn\n", StandardCharsets.ISO_8859_1);
		dbModule.importGroupedKeywords(Client.getInstance().getKeywords(), file.toString(), "ISO-8859-1", 10, 1);
		Client.getInstance().getKeywords().readKeywords(dbModule);

		KeywordTreeModel model = new KeywordTreeModel();
		assertEquals("[Seasons]\n  spring 50\n  summer 45\n", tree(model, "Seasons"));
		assertEquals("[Weather]\n  f\u00f6hn 11\n  rain 45\n  snow 40\n  sun 50\n", tree(model, "Weather"));
	}

	/** The top-level node with that name and its subtree, one line per node: [not assignable], {synonym}, priority. */
	private static String tree (KeywordTreeModel model, String sName)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			// The user object's toString gives the bare name, so "Places" matches a node that
			// prints as "[Places]". With no match the result is empty.
			if (node.getUserObject().toString().equals(sName)) append(sb, node, "");
		}
		return sb.toString();
	}

	private static void append (StringBuilder sb, DefaultMutableTreeNode node, String sIndent)
	{
		Keyword keyword = (Keyword) node.getUserObject();
		// Synonym is checked first, so a synonym prints in braces whatever its include flag.
		sb.append(sIndent).append(keyword.isSynonym() ? "{" + keyword.getName() + "}"
			: keyword.isInclude() ? keyword.getName() : "[" + keyword.getName() + "]");
		// A priority of 0 is left off, which is why the Lightroom keywords print only their names.
		if (keyword.getPriority() != 0) sb.append(' ').append(keyword.getPriority());
		sb.append('\n');
		// Each level of recursion adds two spaces of indent.
		for (int i = 0; i < node.getChildCount(); i++) append(sb, (DefaultMutableTreeNode) node.getChildAt(i), sIndent + "  ");
	}
}
