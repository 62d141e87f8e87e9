/*
 * Checks the user dictionary's read, add and write cycle on files in a fresh temporary folder. An
 * empty file yields no known word. An added word is found at once and written with a CR LF ending,
 * even when it is appended after lines ending in a bare LF.
 */
package de.obnoro.photography.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The spelling checker's user dictionary: a new, empty file must not accept every word; the checker's "add word"
 * then writes the word into it.
 */
class DictionaryTest
{
	@TempDir
	Path dir;

	@Test
	void emptyUserDictionaryKnowsNoWordUntilOneIsAdded () throws Exception
	{
		// The file exists but has zero length.
		Path file = Files.createFile(dir.resolve("user.dic"));
		Dictionary dictionary = new Dictionary(file.toString());
		dictionary.readFile();
		assertFalse(dictionary.contains("barn"));

		assertTrue(dictionary.addWord("barn"));
		dictionary.writeFile();
		assertTrue(dictionary.contains("barn"));
		// The written file holds only the added word, ended by "\r\n".
		assertEquals("barn\r\n", Files.readString(file));
	}

	@Test
	void wordAddedToAFileWithUnixLineBreaks () throws Exception
	{
		Path file = Files.writeString(dir.resolve("user.dic"), "apple\nbanana\n");
		Dictionary dictionary = new Dictionary(file.toString());
		dictionary.readFile();
		assertTrue(dictionary.addWord("cherry"));
		dictionary.writeFile();
		// The expected text keeps the earlier lines' "\n" endings; only the appended line ends
		// with "\r\n".
		assertEquals("apple\nbanana\ncherry\r\n", Files.readString(file));
	}
}
