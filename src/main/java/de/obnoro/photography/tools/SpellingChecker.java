/*
 * Underlines words not found in a language's dictionaries in registered Swing text components, and
 * offers a right-click menu to add them to the user dictionary. Each checker listens to its
 * document and rescans the whole text on every change, collecting unknown words and highlighting
 * their ranges. A static registry lets dictionary loading or user-dictionary edits trigger
 * rechecks. Components may be registered before dictionaries load; setDictionariesInitialized
 * later drops those whose language cannot be checked and refreshes the rest. Slot 0 of the
 * dictionaries array holds the language dictionary and slot 1 the user dictionary, which may be
 * null.
 */
package de.obnoro.photography.tools;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.Dictionary;
import de.obnoro.photography.data.Language;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class SpellingChecker
{
  public static synchronized void setDictionariesInitialized() {
    bDictionariesInitialized = true;
    // Walks backwards so that removing index i does not shift entries still to be visited.
    for (int i = list.size() - 1; i >= 0; i--) {
      final SpellingChecker checker = list.get(i);
      if (!checker.language.isSpellCheckingPossible()) list.remove(i);
      else checker.setDictionaries();
    }
    // The recheck of every showing component is deferred to the Swing event thread instead of
    // running inside this lock.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        checkSpellingAll(null);
      }
    });
  }


  public static synchronized void addSpellingChecker(final JTextComponent jTextComponent, final Language language) {
    // Before initialization a language is accepted on isSpellchecking alone; afterwards it must
    // also report isSpellCheckingPossible. Null arguments are silently ignored.
    if (jTextComponent != null && language != null && language.isSpellchecking() && (!bDictionariesInitialized || language.isSpellCheckingPossible())) {
      list.add(new SpellingChecker(jTextComponent, language));
    }
  }


  public static void checkSpellingAll(final Language language) {
    for (final SpellingChecker checker : list) {
      // A null language selects all checkers; hidden components are skipped until their next
      // document change.
      if (language == null || language.equals(checker.language)) {
        if (checker.jTextComponent.isShowing()) checker.checkSpelling();
      }
    }
  }


  private SpellingChecker(final JTextComponent jTextComponent, final Language language) {
    super();
    this.jTextComponent = jTextComponent;
    this.language = language;
    this.dictionaries = new Dictionary[2];
    setDictionaries();
    jTextComponent.getDocument().addDocumentListener(new MyDocumentListener());
    highlighter = new UnderlineHighlighter();
    // Replaces the component's existing highlighter with the underline highlighter.
    jTextComponent.setHighlighter(highlighter);
    jTextComponent.addMouseListener(new MouseAdapter() {
      public void mouseClicked(final MouseEvent e) { jTextComponentMouseClicked(e); }
    });
  }

  private void setDictionaries() {
    dictionaries[0] = language.getDictionary();
    dictionaries[1] = language.getUserDictionary();
  }


  private void jTextComponentMouseClicked(final MouseEvent e) {
    // Reacts only to a single click with the third (right) mouse button.
    if (e.getClickCount() == 1 && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      // The menu and the info action are static, shared by all checkers and created on first use;
      // the menu is emptied and refilled for the clicked component each time.
      if (jPopupMenu == null) {
        jPopupMenu = new JPopupMenu();
        noUserDictionaryAction = new NoUserDictionaryAction();
      }
      jPopupMenu.removeAll();
      addAllWordsAction = new AddAllWordsAction();
      if (dictionaries[1] != null) {
        // The add-all entry is disabled when the last scan found no unknown words; each unknown
        // word also gets its own entry.
        addAllWordsAction.setEnabled(unknownWordsList.size() > 0);
        jPopupMenu.add(addAllWordsAction);
        for (final String sWord : unknownWordsList) {
          jPopupMenu.add(new AddWordAction(sWord));
        }
      }
      else {
        jPopupMenu.add(noUserDictionaryAction);
      }
      jPopupMenu.show(jTextComponent, e.getX(), e.getY());
    }
  }


  private void checkSpelling() {
    unknownWordsList.clear();
    highlighter.removeAllHighlights();
    final String s = jTextComponent.getText();
    boolean bSentenceBegin = true;
    // Each pass skips to the next letter at w1 and extends w2 over the following letters, so a
    // word is a maximal run of letters. When no letter remains, w1 equals the length and w2 is one
    // past it, which the range test rejects. For "Das Bild." the words are [0,3) and [4,8), and
    // the '.' at 8 starts a new sentence.
    for (int w1 = 0; w1 < s.length(); w1++) {
      for (; w1 < s.length(); w1++) {
        final char c = s.charAt(w1);
        if (Character.isLetter(c)) break;
      }
      int w2 = w1 + 1;
      for (; w2 < s.length(); w2++) {
        final char c = s.charAt(w2);
        if (!Character.isLetter(c)) break;
      }
      if (w1 < w2 && w2 <= s.length()) {
        final String sWord = s.substring(w1, w2);
        boolean bWordFound = false;
        for (final Dictionary dict : dictionaries) {
          // At a sentence start a word also counts as known if its lower-case form is listed, so a
          // leading "Bild" passes when only "bild" is in a dictionary.
          if (dict != null && (dict.contains(sWord) ||
            bSentenceBegin && dict.contains(sWord.toLowerCase()))) {
            bWordFound = true;
            break;
          }
        }
        if (!bWordFound) {
          try {
            // Every occurrence is recorded, so a repeated unknown word appears that many times in
            // the list and the menu; the word stays listed even if highlighting fails.
            unknownWordsList.add(sWord);
            highlighter.addHighlight(w1, w2);
          }
          catch (final BadLocationException ex) { /* Ignore */ }
        }
        bSentenceBegin = false;
      }
      // Only a period directly after a word starts a new sentence; a space before the period does
      // not.
      if (w2 < s.length() && s.charAt(w2) == '.') bSentenceBegin = true;
      // With the loop increment this skips the non-letter that ended the word.
      w1 = w2;
    }
  }


  private final class MyDocumentListener implements DocumentListener {
    /**
     * Any insert, removal or attribute change triggers a full rescan.
     */
    public void insertUpdate(DocumentEvent e) { checkSpelling();  }
    public void removeUpdate(DocumentEvent e) { checkSpelling(); }
    public void changedUpdate(DocumentEvent e) { checkSpelling(); }
  }


  private final class NoUserDictionaryAction extends CommandAction {
    public NoUserDictionaryAction() {
      super.init(rb.getString("noUserDictionaryAction.name"), rb.getString("noUserDictionaryAction.toolTipText"),
        "toolbarButtonGraphics/general/Information16.gif", null, null);
    }
    
    /**
     * Informational entry; selecting it does nothing.
     */
    public void actionPerformed(final ActionEvent e) { }
  }
  
  
  private final class AddAllWordsAction extends CommandAction {
    public AddAllWordsAction() {
      super.init(rb.getString("addAllWordsAction.name"), rb.getString("addAllWordsAction.toolTipText"),
        "toolbarButtonGraphics/general/Add16.gif", null, null);
    }
    
    public void actionPerformed(final ActionEvent e) {
      try {
        if (dictionaries[1] != null) {
          for (final String sWord : unknownWordsList) {
            dictionaries[1].addWord(sWord);
          }
          dictionaries[1].writeFile();
          // Rechecks every showing component of this language so the added words lose their
          // underline everywhere.
          checkSpellingAll(language);
        }
      }
      catch (final Exception ex) {
       Client.getInstance().showException(ex);
      }
    }
  }

  
  private final class AddWordAction extends CommandAction {
    public AddWordAction(final String sWord) {
      this.sWord = sWord;
      super.init(Util.getLocalizedMessage(rb, "addWordAction.name", sWord), Util.getLocalizedMessage(rb, "addWordAction.toolTipText", sWord),
        "toolbarButtonGraphics/general/Add16.gif", null, null);
    }
    
    public void actionPerformed(final ActionEvent e) {
      try {
        // The file is written and components rechecked only when addWord returns true.
        if (dictionaries[1] != null && dictionaries[1].addWord(sWord)) {
          dictionaries[1].writeFile();
          checkSpellingAll(language);
        }
      }
      catch (final Exception ex) {
       Client.getInstance().showException(ex);
      }
    }
    
    private final String sWord;
  }
  
  
  private final JTextComponent jTextComponent;
  private final Language language;
  private final Dictionary[] dictionaries;
  private final UnderlineHighlighter highlighter;
  /**
   * Unknown words from the latest scan in text order; feeds the popup menu and AddAllWordsAction.
   */
  private final List<String> unknownWordsList = new ArrayList<String>();
  
  private static JPopupMenu jPopupMenu;
  private static Action noUserDictionaryAction;
  private static Action addAllWordsAction;
  private static final ResourceBundle rb = ResourceBundle.getBundle(SpellingChecker.class.getName());
  /**
   * Registry of all checkers; changed only inside the synchronized static methods.
   */
  private static final List<SpellingChecker> list = new ArrayList<SpellingChecker>();
  /**
   * False until setDictionariesInitialized runs; decides whether addSpellingChecker tests
   * isSpellCheckingPossible.
   */
  private static boolean bDictionariesInitialized; 
}
