/*
 * Exercises Dictionary directly on files in a JUnit temp directory, and through Language and
 * SpellingChecker on two text fields in a shown frame. The file tests check both what contains
 * reports after readFile and addWord and the exact text writeFile leaves. The last test fires
 * right-clicks and then calls the checker's static addAllWordsAction, reached by reflection. It
 * checks which field's words reach the user dictionary.
 */
package de.obnoro.photography.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obnoro.photography.TestProgram;
import de.obnoro.photography.tools.SpellingChecker;

import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The spelling checker's user dictionary: a new, empty file must not accept every word; the checker's "add word"
 * then writes the word into it, and "add all words" those of the field that was right-clicked.
 */
class DictionaryTest
{
	/**
	 * Not static, so every test gets a fresh directory and makes its own user.dic in it.
	 */
	@TempDir
	Path dir;

	@Test
	void emptyUserDictionaryKnowsNoWordUntilOneIsAdded () throws Exception
	{
		// Files.createFile gives a zero-length file, which must read as a dictionary with no
		// words.
		Path file = Files.createFile(dir.resolve("user.dic"));
		Dictionary dictionary = new Dictionary(file.toString());
		dictionary.readFile();
		assertFalse(dictionary.contains("barn"));

		assertTrue(dictionary.addWord("barn"));
		dictionary.writeFile();
		assertTrue(dictionary.contains("barn"));
		// A word written by writeFile ends with CR LF.
		assertEquals("barn\r\n", Files.readString(file));
	}

	@Test
	void wordAddedToAFileWithUnixLineBreaks () throws Exception
	{
		// The existing lines end with LF only. The expected text shows they are written back
		// unchanged and the new word is appended with CR LF, so the file ends up with mixed line
		// breaks.
		Path file = Files.writeString(dir.resolve("user.dic"), "apple\nbanana\n");
		Dictionary dictionary = new Dictionary(file.toString());
		dictionary.readFile();
		assertTrue(dictionary.addWord("cherry"));
		dictionary.writeFile();
		assertEquals("apple\nbanana\ncherry\r\n", Files.readString(file));
	}

	@Test
	void addAllWordsTakesTheWordsOfTheFieldRightClickedLast () throws Exception
	{
		Language language = new Language();
		language.setSpellchecking(true);
		// Spellchecking is switched on and the user dictionary file is set before initDictionary
		// is called.
		language.setUserDictionaryFile(Files.createFile(dir.resolve("user.dic")).toString());
		language.initDictionary();
		JTextField first = new JTextField();
		JTextField second = new JTextField();
		JFrame frame = new JFrame();
		// All Swing work, including the clicks and the action, runs in one event-thread block.
		TestProgram.onEventThread(() -> {
			frame.setLayout(new GridLayout(2, 1));
			frame.add(first);
			frame.add(second);
			frame.pack();
			frame.setVisible(true);
			SpellingChecker.addSpellingChecker(first, language);
			SpellingChecker.addSpellingChecker(second, language);
			first.setText("barn");
			second.setText("meadow");
			// Each field gets a right-button click at (2, 2) with the popup flag set. second is
			// clicked last, so addAllWordsAction must take meadow from it and leave barn out.
			for (JTextField field : new JTextField[] { first, second })
				field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, true, MouseEvent.BUTTON3));
			((Action) TestProgram.field(SpellingChecker.class, "addAllWordsAction").get(null)).actionPerformed(null);
			// The frame is disposed before the asserts, which read only the language's user
			// dictionary.
			frame.dispose();
		});
		assertTrue(language.getUserDictionary().contains("meadow"));
		assertFalse(language.getUserDictionary().contains("barn"));
	}
}
