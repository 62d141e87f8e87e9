package de.obnoro.photography.importexport.deepmeta;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

public class DeepMetaImport {

    private final static ResourceBundle rb = ResourceBundle.getBundle(DeepMetaImport.class.getName());

    private final static long BASE_TIME = -62135603999396L;
    private final static long DATE_INCLUDE_TIME = 0x4000000000000000L;
    private final static long DATE_CURRENT_TIMEZONE = 0x8000000000000000L;

    private final static String[] FILE_EXTENSIONS = new String[] { ".dmb", ".dmd", ".dmo" };

    private final static int BUFFER_SIZE = 0x4000;

    private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss SSSS");

    private final static String ASSET_FILES = "/Dbs/AssetFiles";

    private final String sBaseDir;
    private final Map<String, DeepMetaTerm> termMap = new HashMap<>();
    private final Map<String, DeepMetaTag> tagMap = new HashMap<>();
    private final Map<Integer, DeepMetaImage> imageMap = new HashMap<>();
    private final List<DeepMetaImage> imageList = new ArrayList<>();

    private DeepMetaImportListener listener;

    /**
     * Create a new import instance in the given base directory, no data is read up to this point.
     * @param sBaseDir Deep Meta base directory, e.g. <code>C:/Users/Public/Public Documents/Shutterstock/Deep M 3 Portfolio</code>
     */
    public DeepMetaImport (final String sBaseDir) {
        this.sBaseDir = sBaseDir;
    }

    public void setListener (final DeepMetaImportListener listener) {
        this.listener = listener;
    }

    /**
     * Checks if Deep Meta is currently running, i.e. no <code>AssetFiles</code> file can be found.
     * @return <code>true</code> if Deep Meta is running, otherwise <code>false</code>
     */
    public boolean isDeepMetaRunning () {
        try {
            getNewestFile(sBaseDir + ASSET_FILES);
            return false;
        } catch (MethodFailedException ex) {
            return true;
        }
    }

    /**
     * Read all data from the base directory.
     * @throws Exception Not specified
     */
    public void readData () throws Exception {
        notifyListener(rb.getString("readingTerms"), 0);
        readTerms();
        notifyListener(rb.getString("readingTags"), 1);
        readTags();
        notifyListener(rb.getString("readingAssetFile"), 2);
        readAssetFiles();
        readImageFiles();
    }

    /**
     * Read all terms. The result can be obtained with <code>getTermMap()</code>
     * @throws Exception Not specified
     * @see #getTermMap()
     */
    protected void readTerms () throws Exception {
        termMap.clear();
        BufferedInputStream in = null;
        try {
            final String sFile = sBaseDir + "/Dbs/Terms";
            final File file = getNewestFile(sFile);
            in = new BufferedInputStream(new FileInputStream(file));
            final byte[] data = new byte[BUFFER_SIZE];
            readBytes(in, data, 12, sFile);                         // read header
            final int nDataRowCount = hexToInt(data, 8);            // read count of data rows
            final Position pos = new Position(sFile);
            for (;;) {
                final int nRead = in.read(data, 0, 4);
                if (nRead != 4) {
                    break;
                }
                final int nCount = hexToInt(data, 0);
                if (nCount <= 0 || nCount >= BUFFER_SIZE) {
                    throw new MethodFailedException(Util.getLocalizedMessage(rb, "bufferError",
                            sFile));
                }
                readBytes(in, data, nCount, sFile);
                final DeepMetaTerm term = new DeepMetaTerm();
                pos.nPos = 0;
                pos.nLength = nCount;
                term.sID = getString(data, pos);
                pos.inc(5);
                term.sDescription = getString(data, pos);
                termMap.put(term.sID, term);
                pos.checkEnd();
            }
            if (termMap.size() != nDataRowCount) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "dataRowCountError",
                        sFile));
            }
        } catch (MethodFailedException ex) {
            Client.getInstance().getLog().logException(ex);
            throw ex;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Read all tags. The result can be obtained with <code>getTagMap()</code>
     * @throws Exception Not specified
     * @see #getTagMap()
     */
    protected void readTags () throws Exception {
        tagMap.clear();
        BufferedInputStream in = null;
        try {
            final String sFile = sBaseDir + "/Dbs/Tags";
            final File file = getNewestFile(sFile);
            in = new BufferedInputStream(new FileInputStream(file));
            final byte[] data = new byte[BUFFER_SIZE];
            readBytes(in, data, 12, sFile);                         // read header
            final int nDataRowCount = hexToInt(data, 8);            // read count of data rows
            final Position pos = new Position(sFile);
            for (;;) {
                final int nRead = in.read(data, 0, 4);
                if (nRead != 4) {
                    break;
                }
                final int nCount = hexToInt(data, 0);
                if (nCount <= 0 || nCount >= BUFFER_SIZE) {
                    throw new MethodFailedException(Util.getLocalizedMessage(rb, "bufferError",
                            sFile));
                }
                readBytes(in, data, nCount, sFile);
                final DeepMetaTag tag = new DeepMetaTag();
                pos.nPos = 0;
                pos.nLength = nCount;
                tag.sKey = getHexString(data, pos, 16);
                pos.inc(4);
                tag.sName = getString(data, pos);
                pos.inc(4);
                final int nDescCount = getInt(data, pos);
                for (int i = 0; i < nDescCount; i++) {
                    pos.inc(4);
                    final String sID = getString(data, pos);
                    tag.termSet.add(sID);
                    pos.inc(4);
                }
                tagMap.put(tag.sKey, tag);
                pos.checkEnd();
            }
            if (tagMap.size() != nDataRowCount) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "dataRowCountError",
                        sFile));
            }
        } catch (MethodFailedException ex) {
            Client.getInstance().getLog().logException(ex);
            throw ex;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Read the asset file. The result can be obtained with <code>getImageMap()</code> and
     * <code>getImageList()</code>.
     * @throws Exception Not specified
     * @see #getImageMap()
     * @see #getImageList()
     */
    protected void readAssetFiles () throws Exception {
        imageMap.clear();
        imageList.clear();
        BufferedInputStream in = null;
        try {
            final String sFile = sBaseDir + ASSET_FILES;
            final File file;
            try {
                file = getNewestFile(sFile);
            } catch (MethodFailedException ex) {
                throw new MethodFailedException(ex.getMessage() + "\n" + rb.getString("deepMetaRunning"));
            }
            in = new BufferedInputStream(new FileInputStream(file));
            final byte[] data = new byte[BUFFER_SIZE];
            readBytes(in, data, 12, sFile);                         // read header
            final int nDataRowCount = hexToInt(data, 8);            // read count of data rows
            final Position pos = new Position(sFile);
            for (;;) {
                final int nRead = in.read(data, 0, 4);
                if (nRead != 4) {
                    break;
                }
                final int nCount = hexToInt(data, 0);
                if (nCount <= 0 || nCount >= BUFFER_SIZE) {
                    throw new MethodFailedException(Util.getLocalizedMessage(rb, "bufferError",
                            sFile));
                }
                readBytes(in, data, nCount, sFile);
                final DeepMetaImage image = new DeepMetaImage();
                pos.nPos = 0;
                pos.nLength = nCount;
                image.nID = getInt(data, pos);
                final int nState = getInt(data, pos);
                image.nState = (byte) (nState & 0x000000FF);
                pos.inc(2);
                final byte b = getByte(data, pos);
                image.bEditorial = (b & 0x10) > 0;
                pos.inc(1);
                image.sTitle = getString(data, pos);
                image.sDescription = getString(data, pos);
                pos.inc(20);
                image.sFilename = getString(data, pos);
                pos.inc(33);
                image.dtUploadDate = getDate(data, pos);
                pos.inc(60);
                image.sEditorialText = getString(data, pos);
                image.dtEditorialDate = getDate(data, pos);
                image.sEditorialCountry = getString(data, pos);
                pos.inc(4);
                imageMap.put(image.nID, image);
                imageList.add(image);
                pos.checkEnd();
            }
            if (imageMap.size() != nDataRowCount) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "dataRowCountError",
                        sFile));
            }
        } catch (MethodFailedException ex) {
            Client.getInstance().getLog().logException(ex);
            throw ex;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Read all files from the asset directory. The asset file must be read before. The result is
     * stored in the images which can be obtained with <code>getImageList()</code>.
     * @throws Exception Not specified
     * @see #readAssetFiles()
     * @see #getImageList()
     * @see DeepMetaImage
     */
    protected void readImageFiles () throws Exception {
        final byte[] data = new byte[BUFFER_SIZE];
        int nCount = 0;
        for (DeepMetaImage image : imageList) {
            final int nPercent = (int) (2 + 98 * (nCount) / (double) imageList.size());
            notifyListener(Util.getLocalizedMessage(rb, "readingFile", String.valueOf(image.nID)),
                    nPercent);
            if (image.isSignificant()) {
                readFile(image, data);
            }
            nCount++;
        }
        notifyListener(Util.getLocalizedMessage(rb, "readingFile", ""), 100);
    }

    /**
     * Reads a file from the asset directory and evaluates the data by comparing to the given image.
     * A <code>MethodFailedException</code> is thrown if a mismatch between the found data and the
     * provided image data exists. The found tags are stored in the image.
     * @param image Image to read the file for
     * @param data Byte array to use for buffering file data
     * @throws Exception Not specified
     */
    private void readFile (final DeepMetaImage image, final byte[] data) throws Exception {
        BufferedInputStream in = null;
        try {
            final String sFile = sBaseDir + "/Dbs/AssetFile/" + image.nID;
            final File file = getNewestFile(sFile);
            in = new BufferedInputStream(new FileInputStream(file));
            readBytes(in, data, 8, sFile);      // read header
            final int nCount = hexToInt(data, 4);
            if (nCount <= 0 || nCount >= BUFFER_SIZE) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "bufferError",
                        sFile));
            }
            readBytes(in, data, nCount, sFile);
            final Position pos = new Position(sFile);
            pos.nPos = 0;
            pos.nLength = nCount;
            final int nID = getInt(data, pos);
            if (nID != image.nID) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "idMismatch",
                        sFile));
            }
            final int nState = getInt(data, pos);
            final byte nState2 = (byte) (nState & 0x000000FF);
            if (nState2 != image.nState) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "stateMismatch",
                        sFile));
            }
            pos.inc(2);
            final byte b = getByte(data, pos);
            final boolean bEditorial = (b & 0x10) > 0;
            if (bEditorial != image.bEditorial) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb,
                        "editorialMismatch", sFile));
            }
            pos.inc(1);
            final String sTitle = getString(data, pos);
            if (!sTitle.equals(image.sTitle)) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "titleMismatch",
                        sFile));
            }
            final String sDescription = getString(data, pos);
            if (!sDescription.equals(image.sDescription)) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb,
                        "descriptionMismatch", sFile));
            }
            pos.inc(20);
            final String sFilename = getString(data, pos);
            if (!sFilename.equals(image.sFilename)) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "filenameMismatch",
                        sFile));
            }
            pos.inc(8);
            final int nKeywordCount = getInt(data, pos);
            final DeepMetaImageTag[] imageTags = new DeepMetaImageTag[nKeywordCount];
            for (int i = 0; i < nKeywordCount; i++) {
                final DeepMetaImageTag imageTag = new DeepMetaImageTag();
                pos.inc(4);
                final String sKey = getHexString(data, pos, 16);
                final DeepMetaTag tag = tagMap.get(sKey);
                imageTag.tag = tag;
                if (tag == null) {
                    System.out.println("Tag not found");
                }
                pos.inc(8);
                final String sIDs = getString(data, pos);
                if (sIDs.length() > 0) {
                    final String[] ids = sIDs.split(",");
                    final DeepMetaTerm[] terms = new DeepMetaTerm[ids.length];
                    for (int j = 0; j < terms.length; j++) {
                        terms[j] = termMap.get(ids[j]);
                        if (terms[j] == null) {
                            System.out.println("Term not found");
                        }
                    }
                    imageTag.terms = terms;
                }
                imageTags[i] = imageTag;
            }
            image.tags = imageTags;
            pos.inc(4);
            final int nCategoryCount = getInt(data, pos);
            for (int i = 0; i < nCategoryCount; i++) {
                final int nLen = getInt(data, pos);
                pos.inc(nLen);
            }
            pos.inc(89);
            final String sEditorialText = getString(data, pos);
            if (!sEditorialText.equals(image.sEditorialText)) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb,
                        "editorialTextMismatch", sFile));
            }
            final Date dtEditorialDate = getDate(data, pos);
            if (!Util.isEqual(dtEditorialDate, image.dtEditorialDate)) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb,
                        "editorialDateMismatch", sFile));
            }
            final String sEditorialCountry = getString(data, pos);
            if (!sEditorialCountry.equals(image.sEditorialCountry)) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb,
                        "editorialCountryMismatch", sFile));
            }
            int nLen = getInt(data, pos);
            pos.inc(nLen);
            pos.inc(4);
            final int nReleaseCount = getInt(data, pos);
            for (int i = 0; i < nReleaseCount; i++) {
                nLen = getInt(data, pos);
                pos.inc(nLen);
            }
            pos.checkEnd();
        } catch (MethodFailedException ex) {
            if (Client.getInstance() != null) {
                Client.getInstance().getLog().logException(ex);
            } else {
                ex.printStackTrace();
            }
            throw ex;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Get the found terms. The <code>HashMap</code> maps the ID to the entry.
     * @return Terms
     */
    protected Map<String, DeepMetaTerm> getTermMap () {
        return termMap;
    }

    /**
     * Get the found tags. The <code>HashMap</code> maps the key to the entry.
     * @return Tags
     */
    protected Map<String, DeepMetaTag> getTagMap () {
        return tagMap;
    }

    /**
     * Get the found images. The <code>HashMap</code> maps the ID to the entry.
     * @return Images
     */
    protected Map<Integer, DeepMetaImage> getImageMap () {
        return imageMap;
    }

    /**
     * Get the found images as <code>List</code>.
     * @return Images as <code>List</code>
     */
    protected List<DeepMetaImage> getImageList () {
        return imageList;
    }

    /**
     * Notifies the listener of the current progress.
     * @param sMessage Message to show
     * @param nProgress Percentage of progress (0-100)
     */
    private void notifyListener (final String sMessage, final int nProgress) {
        if (listener != null) {
            listener.progress(sMessage, nProgress);
        }
    }

    /**
     * Gets the newest file of all files having the base name and all supported file extensions. If
     * no file could be found, an exception is thrown.
     * @param sFilename Filename to look for, without file extension
     * @return File that was found
     * @throws MethodFailedException If no file was found
     */
    private File getNewestFile (final String sFilename) throws MethodFailedException {
        File newestFile = null;
        for (String sExtension : FILE_EXTENSIONS) {
            final File file = new File(sFilename + sExtension);
            if (file.exists() && (newestFile == null || newestFile.lastModified()
                    < file.lastModified())) {
                newestFile = file;
            }
        }
        if (newestFile == null) {
            throw new MethodFailedException(Util.getLocalizedMessage(rb, "fileNotFound", sFilename));
        }
        return newestFile;
    }

    /**
     * Reads the specified number of bytes from the stream into the given buffer. An exception is
     * thrown if there was not enough data.
     * @param in Input stream to read data from
     * @param data Data buffer to use
     * @param nCount Number of bytes to read
     * @param sFile Stream file name, used for error messages
     */
    private void readBytes (final InputStream in, final byte[] data, final int nCount,
            final String sFile) throws IOException, MethodFailedException {
        final int nRead = in.read(data, 0, nCount);
        if (nRead != nCount) {
            throw new MethodFailedException(Util.getLocalizedMessage(rb, "dataError", sFile));
        }
    }

    /**
     * Reads a string from the data array. In the data array no trailing zero is used to terminate a
     * string, but instead, a string is preceded by a length marker.
     * @param data Byte array to read data from
     * @param pos Position object
     * @return The string that was read
     * @throws MethodFailedException In case there is not enough data to be read
     */
    private String getString (final byte[] data, final Position pos)
            throws MethodFailedException {
        pos.checkAvailable(1);
        int nLen = data[pos.nPos];
        if (nLen >= 0) {
            pos.inc(1);
        } else {
            pos.checkAvailable(2);
            nLen = (data[pos.nPos] & 0x7F) + data[pos.nPos + 1] * 0x80;
            pos.inc(2);
        }
        pos.checkAvailable(nLen);
        final String s = new String(data, pos.nPos, nLen);
        pos.inc(nLen);
        return s;
    }

    /**
     * Reads bytes from the data array and converts them to a hex string.
     * @param data Byte array to read data from
     * @param pos Position object
     * @param nLen Length to read from byte array
     * @return Hex string
     * @throws MethodFailedException In case there is not enough data to be read
     */
    private String getHexString (final byte[] data, final Position pos, final int nLen)
            throws MethodFailedException {
        pos.checkAvailable(nLen);
        final String s = hexToString(data, pos.nPos, nLen);
        pos.inc(nLen);
        return s;
    }

    private byte getByte (final byte[] data, final Position pos)
            throws MethodFailedException {
        pos.checkAvailable(1);
        final byte nValue = data[pos.nPos];
        pos.inc(1);
        return nValue;
    }

    private int getInt (final byte[] data, final Position pos)
            throws MethodFailedException {
        pos.checkAvailable(4);
        final int nValue = hexToInt(data, pos.nPos);
        pos.inc(4);
        return nValue;
    }

    /**
     * Reads an 8 byte date value. The two highest bits are flags for "includes time" and "current
     * time zone", the rest counts ticks of 100 ns from the base time. A value of 0 means no date.
     */
    private Date getDate (final byte[] data, final Position pos)
            throws MethodFailedException{
        pos.checkAvailable(8);
        long n = hexToLong(data, pos.nPos);
        pos.inc(8);
        if (n == 0) {
            return null;
        }
        boolean bMidnight = true;
        if ((n & DATE_INCLUDE_TIME) == DATE_INCLUDE_TIME) {
            n ^= DATE_INCLUDE_TIME;
            bMidnight = false;
        }
        boolean bCurrentTimeZone = false;
        if ((n & DATE_CURRENT_TIMEZONE) == DATE_CURRENT_TIMEZONE) {
            n ^= DATE_CURRENT_TIMEZONE;
            bCurrentTimeZone = true;
            bMidnight = false;
        }
        n /= 10000;
        n += BASE_TIME;
        if (!bCurrentTimeZone) {
            n += 360 * 60 * 1000;
        }
        n += TimeZone.getDefault().getOffset(n);
        if (bMidnight) {
            final GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(n);
            DateTime.setBeginOfDay(cal);
            return cal.getTime();
        }
        return new Date(n);
    }

    /**
     * Converts a byte array to a hex string.
     * @param data Byte array to convert
     * @param nStart Start index convert from
     * @param nLen Number of bytes to convert
     * @return Hex string with two digits per byte
     */
    private String hexToString (final byte[] data, final int nStart, final int nLen) {
        final StringBuilder sb = new StringBuilder(nLen * 2);
        for (int i = nStart; i < nStart + nLen; i++) {
            sb.append(String.format("%02x", data[i]));
        }
        return sb.toString();
    }

    /**
     * Converts 4 bytes of a byte array to a integer (4 byte).
     * @param data Byte array
     * @param nStart Start index
     * @return Integer, 4 byte long
     */
    private int hexToInt (final byte[] data, final int nStart) {
        int n = 0;
        for (int i = nStart + 4 - 1; i >= nStart; i--) {
            n <<= 8;
            final byte b = data[i];
            n += b < 0 ? b + 256 : b;
        }
        return n;
    }

    /**
     * Converts 8 bytes of a byte array to a long integer (8 byte), stored in little endian format.
     * @param data Byte array
     * @param nStart Start index
     * @return Long integer, 8 byte long
     */
    private long hexToLong (final byte[] data, final int nStart) {
        long n = 0;
        for (int i = nStart + 8 - 1; i >= nStart; i--) {
            n <<= 8;
            final byte b = data[i];
            n += b < 0 ? b + 256 : b;
        }
        return n;
    }

    /**
     * Position used for reading values from the byte buffer.
     */
    private class Position {

        public String sFile;
        public int nPos, nLength;

        /**
         * Creates a new position object.
         * @param sFile Filename to use for error messages
         */
        public Position (final String sFile) {
            this.sFile = sFile;
            this.nPos = 0;
            this.nLength = 0;
        }

        /**
         * Increases the position if there is enough data in the buffer.
         * @param n Number to increase the position by
         * @throws MethodFailedException In case there is not enough data
         */
        public void inc (final int n) throws MethodFailedException {
            checkAvailable(n);
            nPos += n;
        }

        /**
         * Checks if there are at least <code>n</code> more bytes in the buffer from the current
         * position. If not, an exception is thrown.
         * @param n Number of bytes to check
         * @throws MethodFailedException In case there is not enough data
         */
        public void checkAvailable (final int n) throws MethodFailedException {
            if (nPos + n > nLength) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "dataError", sFile));
            }
        }

        /**
         * Checks if the current position equals the length of the buffer. If not, an exception is
         * thrown.
         * @throws MethodFailedException If not all data has been read from the buffer
         */
        public void checkEnd () throws MethodFailedException {
            if (nPos != nLength) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "dataError", sFile));
            }
        }
    }
}
