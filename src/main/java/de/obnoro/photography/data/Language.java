package de.obnoro.photography.data;

import de.zalririo.tools.Version;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Locale;

/**
 * Contains information about a language.
 * 
 */
public class Language {
  /**
   * Number of the language in the database.
   */
  private int nNr;

  /**
   * Name of the language.
   */
  private String sName;

  /**
   * Indicates whether the spellchecking is activated for this language.
   */
  private boolean bSpellchecking;

  /**
   * Filename of the dictionary file.
   */
  private String sDictionaryFile;

  /**
   * Filename of the user dictionary file.
   */
  private String sUserDictionaryFile;

  /**
   * Character set for the dictionary.
   */
  private String sCharset;

  /**
   * Language code for the sorting of the dictionary.
   */
  private String sLanguageCode;

  /**
   * Dictionary for the spellchecking.
   */
  private Dictionary dictionary;

  /**
   * User dictionary for the spellchecking.
   */
  private Dictionary userDictionary;

  /**
   * Returns the number of the language in the database.
   * 
   * @return number of the language.
   */
  public int getNr() {
    return nNr;
  }

  /**
   * Sets the number of the language in the database.
   * 
   * @param nNr
   *          new number of the language.
   */
  public void setNr(int nNr) {
    this.nNr = nNr;
  }

  /**
   * Returns the name of the language.
   * 
   * @return language's name.
   */
  public String getName() {
    return sName;
  }

  /**
   * Sets the name of the language.
   * 
   * @param sName
   *          new language's name.
   */
  public void setName(String sName) {
    this.sName = sName;
  }

  /**
   * Returns whether the spellchecking is activated for this language.
   * 
   * @return <code>true</code> if the spellchecking is activated for this language, else <code>false</code>.
   */
  public boolean isSpellchecking() {
    return bSpellchecking;
  }

  /**
   * Sets whether the spellchecking is activated for this language.
   * 
   * @param bSpellchecking
   *          whether the spellchecking is activated for this language.
   */
  public void setSpellchecking(boolean bSpellchecking) {
    this.bSpellchecking = bSpellchecking;
  }

  /**
   * Sets the filename of the dictionary file.
   * 
   * @param sDictionaryFile
   *          filename of the dictionary file.
   */
  public void setDictionaryFile(String sDictionaryFile) {
    this.sDictionaryFile = sDictionaryFile;
  }

  /**
   * Sets the user's filename of the dictionary file.
   * 
   * @param sUserDictionaryFile
   *          user's filename of the dictionary file.
   */
  public void setUserDictionaryFile(String sUserDictionaryFile) {
    this.sUserDictionaryFile = sUserDictionaryFile;
  }

  /**
   * Sets the character set for the dictionary.
   * 
   * @param sCharset
   *          character set for the dictionary.
   */
  public void setCharset(String sCharset) {
    this.sCharset = sCharset;
  }

  /**
   * Sets the language code for the sorting of the dictionary.
   * 
   * @param sLanguageCode
   *          language code for the sorting of the dictionary.
   */
  public void setLanguageCode(String sLanguageCode) {
    this.sLanguageCode = sLanguageCode;
  }

  /**
   * Returns the dictionary for the spellchecking.
   * 
   * @return dictionary for the spellchecking.
   */
  public Dictionary getDictionary() {
    return dictionary;
  }

  /**
   * Returns the user's dictionary for the spellchecking.
   * 
   * @return user's dictionary for the spellchecking.
   */
  public Dictionary getUserDictionary() {
    return userDictionary;
  }

  /**
   * Initializes dictionaries with the filename for the spellchecking if the spellchecking is activated for this language.
   * 
   * @throws Exception
   */
  public void initDictionary() throws Exception {
    // set new dictionaries
    if (bSpellchecking) {
      // init dictionary, if available
      if (sDictionaryFile != null && sDictionaryFile.length() > 0) {
        dictionary = new Dictionary(sDictionaryFile);

        dictionary.readFile();

        // set character set
        if (sCharset != null && sCharset.length() > 0) {
          dictionary.setCharset(Charset.forName(sCharset));
        }

        // set language code
        if (sLanguageCode != null && sLanguageCode.length() > 0) {
          dictionary.setCollator(getCollator(sLanguageCode));
        }
      }

      // init user dictionary, if available
      if (sUserDictionaryFile != null && sUserDictionaryFile.length() > 0) {
        userDictionary = new Dictionary(sUserDictionaryFile);

        userDictionary.readFile();

        // set character set
        if (sCharset != null && sCharset.length() > 0) {
          userDictionary.setCharset(Charset.forName(sCharset));
        }

        // set language code
        if (sLanguageCode != null && sLanguageCode.length() > 0) {
          userDictionary.setCollator(getCollator(sLanguageCode));
        }
      }
    }
  }

  /**
   * Returns the <code>Collator</code> for the language code.
   * 
   * @param sLanguageCode
   *          language code to get the <code>Collator</code> for.
   * @return <code>Collator</code> for the language code or <code>null</code> if none was found.
   */
  private Collator getCollator(String sLanguageCode) {
    // Java version 7 used => get used directly
    if (Version.getJavaVersion() >= 7) {
      return Collator.getInstance(Locale.forLanguageTag(sLanguageCode));
    } else {
      // match the language code against the available locales
      Locale[] locales = Collator.getAvailableLocales();
      for (Locale locale : locales) {
        if (sLanguageCode.equals(locale.toString())) {
          return Collator.getInstance(locale);
        }
      }

      // collator not found
      return null;
    }
  }

  /**
   * Indicates whether a spellchecking is possible at the moment. This "possible" can change and be wrong when initializing the dictionaries failed.
   * 
   * @return <code>true</code> if spellchecking is possible, else <code>false</code>.
   */
  public boolean isSpellCheckingPossible() {
    return bSpellchecking && (dictionary != null || userDictionary != null);
  }

  public String toString() {
    return sName;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Language other = (Language) obj;
    return nNr == other.nNr;
  }
}
