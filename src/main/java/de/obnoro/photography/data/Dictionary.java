package de.obnoro.photography.data;

import de.zalririo.tools.MethodFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Arrays;

/**
 * Enables reading and updating a dictionary. The dictionary is read into a <code>byte</code>-array and updated in this array. To save the dictionary the array is written to the file.
 * 
 */
public class Dictionary {
  /**
   * Filename of the dictionary.
   */
  private final String sFilename;

  /**
   * Dictionary's contents taken from the dictionary file.
   */
  private byte[] data;

  /**
   * Character set for transferring the file's <code>byte</code>s into strings.
   */
  private Charset charset = Charset.defaultCharset();

  /**
   * Dictionary's comparator based on the file's language.
   */
  private Collator collator = Collator.getInstance();

  /**
   * Data class for the result of the search.
   */
  private class SearchData {
    /**
     * Index of the first character of the last compared word.
     */
    public int w1;
    /**
     * Index of the last character of the last compared word.
     */
    public int w2;
    /**
     * Last <code>collator</code> comparation result or <code>0</code> if the word has been found.
     */
    public int nLastCompareResult;
  }

  /**
   * Initializes the dictionary with the given filename. Does not read the dictionary file!
   * 
   * @param sFilename
   *          filename of the dictionary.
   */
  public Dictionary(String sFilename) {
    this.sFilename = sFilename;
  }

  /**
   * Sets the character set for transferring the file's <code>byte</code>s into strings.
   * 
   * @param charset
   *          charset for converting.
   * @see java.nio.charset.Charset
   */
  public void setCharset(Charset charset) {
    // Words are split on the raw bytes 10 and 13. The charset must therefore never use those bytes
    // inside other characters.
    this.charset = charset;
  }

  /**
   * Sets the dictionary's comparator based on the file's language. Default is the default character set and the default collator.
   * 
   * @param collator
   *          comparator for the dictionary's words.
   */
  public void setCollator(Collator collator) {
    // The file must already be sorted by this collator. The binary search and the insert positions
    // rely on that order.
    this.collator = collator;
  }

  /**
   * Reads the dictionary's file.
   * 
   * @throws Exception
   */
  public void readFile() throws Exception {
    InputStream in = null;

    try {
      // file may not exist or be empty => just return (no data: search() would "find" every word)
      File file = new File(sFilename);
      // A missing or empty file leaves data unchanged, so content loaded or added earlier is kept.
      if (!file.exists() || file.length() == 0) {
        return;
      }

      // read everything in one block
      data = new byte[(int) file.length()];
      in = new FileInputStream(sFilename);
      int nPos = 0;
      int nRead;
      // read() may return fewer bytes than asked, so the loop repeats until the array is full or
      // -1 signals the end of the file.
      while (nPos < data.length && (nRead = in.read(data, nPos, data.length - nPos)) >= 0) {
        nPos += nRead;
      }

      // check whether everything was read
      if (nPos != data.length) {
        throw new MethodFailedException("Dictionary could not be read correctly");
      }

    } // finally => release resources
    finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Writes the dictionary's file.
   * 
   * @throws Exception
   */
  public void writeFile() throws Exception {
    OutputStream out = null;

    // dictionary not yet loaded
    if (data == null) {
      // could throw exception, currently no issue
      return;
    }

    try {
      // write dictionary file
      out = new FileOutputStream(sFilename);
      // FileOutputStream replaces the existing file contents with the whole array.
      out.write(data);
    }
    // finally => release resources
    finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Indicates whether the word is part of the dictionary.
   * 
   * @param sWord
   *          word that is to be searched.
   * @return <code>true</code> if the word is part of the dictionary, else <code>false</code>.
   */
  public boolean contains(String sWord) {
    SearchData sd = search(sWord);
    // No loaded dictionary counts as not containing the word.
    return sd != null ? sd.nLastCompareResult == 0 : false;
  }

  /**
   * Adds a single word to the dictionary.
   * 
   * @param sWord
   *          word to add.
   * @return <code>true</code> if the word was added, <code>false</code> if the word was already in the dictionary.
   */
  public boolean addWord(String sWord) {
    // new dictionary with one word
    int nInsertPos = 0;

    // dictionary has to be read to contain words => find insert position
    if (data != null) {
      SearchData sd = search(sWord);

      // word has to be inserted before word 'w1'
      if (sd.nLastCompareResult < 0) {
        nInsertPos = sd.w1;

      } // word has to be inserted after word 'w2'
      else if (sd.nLastCompareResult > 0) {
        nInsertPos = sd.w2 + 1;
        // Skip the line break after w2 so the new word starts the following line.
        while (nInsertPos < data.length && (data[nInsertPos] == 10 || data[nInsertPos] == 13)) {
          nInsertPos++;
        }
        // last word has no line break => terminate it before inserting
        if (nInsertPos == sd.w2 + 1) {
          // The last word has no line break, e.g. "a\r\nb" (4 bytes, w2 = 3). CR LF is appended,
          // giving 6 bytes, and the word goes at 6.
          data = Arrays.copyOf(data, data.length + 2);
          data[data.length - 2] = 13;
          data[data.length - 1] = 10;
          nInsertPos = data.length;
        }

      } // word already contained
      else {
        return false;
      }
    }

    // get word and create new data
    byte[] word = sWord.getBytes(charset);
    // The two extra bytes hold the CR LF written after the new word.
    byte[] newData = new byte[data != null ? data.length + word.length + 2 : word.length + 2];

    // copy data
    if (data != null) {
      System.arraycopy(data, 0, newData, 0, nInsertPos);
      // The tail moves right by word plus CR LF. For example, adding "a" at 0 to "b\r\n" gives
      // "a\r\nb\r\n".
      System.arraycopy(data, nInsertPos, newData, nInsertPos + word.length + 2, data.length - nInsertPos);
    }

    // copy word
    System.arraycopy(word, 0, newData, nInsertPos, word.length);
    newData[nInsertPos + word.length] = 13;
    newData[nInsertPos + word.length + 1] = 10;

    // new data becomes current data
    data = newData;
    return true;
  }

  /**
   * Searches the given word in the dictionary. If the word is found the result states this. If the word is not found the two indexes and the last compare result states the two positions where the word could be inserted.
   * 
   * @param sWord
   *          word that is to be searched.
   * @return a <code>SearchData</code> object containing the search result data or <code>null</code> if no dictionary is loaded.
   * @see Dictionary.SearchData
   */
  private SearchData search(String sWord) {
    // dictionary not yet loaded
    if (data == null) {
      // could throw exception, currently no issue
      return null;
    }

    // initialize result object
    SearchData sd = new SearchData();

    // binary search
    int n1 = 0;
    int n2 = data.length - 1;

    // search until only two words are left
    while (n1 + 1 < n2) {
      // get word in the middle
      int n = (n2 + n1) / 2;

      // find first character of the word
      int w1 = n;
      int w2;
      boolean bCharFound = false;
      byte b;
      // Scan back from the midpoint byte. Break bytes at the midpoint are skipped until a
      // character is met, so a midpoint on a separator selects the preceding word. The scan stops
      // at the break before that word, or at -1 at the start of data.
      while (w1 >= 0) {
        // find end character or first character of the word
        b = data[w1];
        boolean bEndChar = b == 10 || b == 13;
        // find first character of the word
        if (bEndChar && bCharFound) {
          break;
        } else if (!bEndChar) {
          bCharFound = true;
        }

        // check next character
        w1--;
      }
      w1++;

      // find last character of the word
      w2 = n;
      while (w2 < data.length) {
        // find end character of the word
        b = data[w2];
        boolean bEndChar = b == 10 || b == 13;
        if (!bEndChar) {
          w2++;
        } else {
          // two characters for end where found at w2-1 and w2, set w2 at the end of the word
          if (w2 > 0) {
            b = data[w2 - 1];
            if (b == 10 || b == 13) {
              w2--;
            }
          }
          break;
        }
      }
      w2--;

      // get word from the dictionary
      String s = new String(data, w1, w2 - w1 + 1, charset);

      // store word data into search result object
      sd.w1 = w1;
      sd.w2 = w2;
      sd.nLastCompareResult = collator.compare(sWord, s);

      // A negative result means sWord sorts before s. The next range then ends just before the
      // compared word, or starts just after it.
      if (sd.nLastCompareResult < 0) {
        // searched word left of word
        n2 = w1 - 1;
      } else if (sd.nLastCompareResult > 0) {
        // searched word right of word
        n1 = w2 + 1;
      } else {
        // word found
        return sd;
      }
    }

    // return search result
    return sd;
  }
}
