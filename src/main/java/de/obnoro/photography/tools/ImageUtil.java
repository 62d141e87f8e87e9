package de.obnoro.photography.tools;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.iptc.IptcDirectory;
import com.drew.metadata.jpeg.JpegDirectory;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.BasicImageData;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.modules.images.ImagesDBModule;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

public class ImageUtil {
	/**
	 * Resource bundle
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(ImageUtil.class.getName()); 
	
	private static final int FINGERPRINT_ROWS = 3; 
	
	private static final int FINGERPRINT_COLUMNS = 3; 
	
	private static final String ZERO = "000000"; 
	
	/**
	 * Read IPTC data (title, caption, keywords) for the given image and set the
	 * returned data into the ImageData object 
	 * @param imageData Basic data of the image
	 * @param bOnlyKeywords if only keywords are required
	 * @throws Exception if something goes wrong while getting the IPTC data
	 */
	public static void readIPTCData(ImageData imageData, boolean bOnlyKeywords) throws Exception {
		Metadata metadata = getMetadata(imageData.getFile());
		Directory directory = metadata.getDirectory(IptcDirectory.class);
		if (directory != null) {
			if (!bOnlyKeywords) { 
				if (imageData.getTitles().length > 0) { 
					imageData.getTitles()[0] = directory.getString(IptcDirectory.TAG_OBJECT_NAME);
					imageData.getDescriptions()[0] = directory.getString(IptcDirectory.TAG_CAPTION);
				} 
			} 
			imageData.setKeywords(directory.getStringArray(IptcDirectory.TAG_KEYWORDS));
		} else { 
			imageData.setKeywords(null);
		} 
		readEXIFData(imageData, metadata); 
		if (imageData.getExifWidth() == 0) { 
			readJPEGData(imageData, metadata);
		} 
	}
	
	/**
	 * Read EXIF data from the given image and set the returned data
	 * into the ImageData object 
	 * @param imageData Basic data of the image
	 * @throws Exception if something goes wrong while reading the EXIF data
	 */
	public static void readEXIFData(ImageData imageData) throws Exception {
		Metadata metadata = getMetadata(imageData.getFile());
		readEXIFData(imageData, metadata); 
		if (imageData.getExifWidth() == 0) { 
			readJPEGData(imageData, metadata);
		} 
	}
	
	/**
	 * Get the Metadata object for a given file
	 * @param file File to get the Metadata object for
	 * @return Metadata object
	 * @throws Exception its hard to say what exception may happen
	 */
	public static Metadata getMetadata(File file) throws Exception {
		String sCharset = Configuration.getProperty("IPTC_CHARSET");
		Metadata metadata = ImageMetadataReader.readMetadata(file);
		IptcDirectory iptcDirectory = metadata.getDirectory(IptcDirectory.class);
		if (sCharset != null && sCharset.length() > 0 && iptcDirectory != null && !iptcDirectory.containsTag(IptcDirectory.TAG_CODED_CHARACTER_SET)) {
			// IPTC texts without declared charset: read again, the IPTC reader decodes them with the preset charset
			metadata = new Metadata();
			metadata.getOrCreateDirectory(IptcDirectory.class).setString(IptcDirectory.TAG_CODED_CHARACTER_SET, sCharset);
			try (InputStream in = new FileInputStream(file)) {
				JpegMetadataReader.process(metadata, in);
			}
		}
		return metadata;
	} 
	
	/**
	 * Read EXIF data based on ImageData and Metadata 
	 * @param imageData data object of the image
	 * @param metadata Metadata object
	 */
	private static void readEXIFData(ImageData imageData, Metadata metadata) throws MetadataException {
		Directory exifDirectory = metadata.getDirectory(ExifSubIFDDirectory.class);
		if (exifDirectory != null) { 
			if (exifDirectory.containsTag(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH)) { 
				imageData.setExifWidth(exifDirectory.getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH));
			} 
			if (exifDirectory.containsTag(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT)) { 
				imageData.setExifHeight(exifDirectory.getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT));
			} 
		} 
	} 
	
	/**
	 * Read JPEG data based on ImageData and Metadata 
	 * @param imageData data object of the image
	 * @param metadata Metadata object
	 */
	private static void readJPEGData(ImageData imageData, Metadata metadata) throws MetadataException {
		Directory jpegDirectory = metadata.getDirectory(JpegDirectory.class);
		if (jpegDirectory != null) { 
			if (jpegDirectory.containsTag(JpegDirectory.TAG_IMAGE_WIDTH)) { 
				imageData.setExifWidth(jpegDirectory.getInt(JpegDirectory.TAG_IMAGE_WIDTH));
			} 
			if (jpegDirectory.containsTag(JpegDirectory.TAG_IMAGE_HEIGHT)) { 
				imageData.setExifHeight(jpegDirectory.getInt(JpegDirectory.TAG_IMAGE_HEIGHT));
			} 
		} 
	} 
	
	/**
	 * Call the external tool exiftool to change metadata of an image file 
	 * @param sDirectory Path of the file
	 * @param data Basic image data
	 * @param account User account which does the upload
	 * @param destFile Destination file
	 * @throws Exception if something goes wrong
	 */
	public static void callExifTool(String sDirectory, BasicImageData data, Account account, File destFile) throws Exception { 
		if (destFile.exists()) { 
			destFile.delete();
		} 
		if (destFile.exists()) { 
			throw new MethodFailedException(Util.getLocalizedMessage(rb,
				 "fileExists.exception", destFile.getCanonicalPath())); 
		} else { 
			List<String> list = new ArrayList<String>(); 
			list.add(Configuration.getProperty("EXIFTOOL")); 
			if (Util2.isOSWindows()) {
				list.add("-L"); 
			} 
			list.add("-o"); 
			list.add(destFile.getCanonicalPath()); 
			Integer index = (Integer) Configuration.getLanguageIndexMap().get(account.getLanguage().getNr());
			if (null != index) {
				String s = data.getTitles()[index.intValue()];
				s = s != null ? correctExifToolString(s) : "";
				list.add("-ObjectName=" + s);
				list.add("-Title=" + s);
				s = data.getDescriptions()[index.intValue()];
				s = s != null ? correctExifToolString(s) : "";
				list.add("-Caption-Abstract=" + s);
				list.add("-ImageDescription=" + s);
				list.add("-Description=" + s);
			}
			list.add("-Software=Stock Photo Manager @ Example Author - http://www.vendor.example"); 
			String[] keywords = Client.getInstance().getKeywords().getTranslatedKeywords(data, account);
			if (null != keywords) {
				for (String sKeyword : keywords) {
					list.add("-Keywords=" + sKeyword); 
					list.add("-Subject=" + sKeyword); 
				} 
			} 
			list.add(sDirectory + "/" + data.getFilename());
			Process p = Runtime.getRuntime().exec(list.toArray(new String[list.size()])); 
			p.waitFor(); 
			if (p.exitValue() != 0) { 
				throw new MethodFailedException(Util.getLocalizedMessage(rb,
					 "exiftool.exception", p.exitValue())); 
			} 
		} 
	} 
	
	private static String correctExifToolString(String s) {
		return s.replaceAll("\"", "\\\\\"");
	}

	/**
	 * Call the external tool exiftool to create a thumbnail of an image 
	 * @param sourceFile Image file
	 * @param destFile Destination for the thumbnail
	 * @return always null
	 * @throws Exception if something goes wrong
	 */
	private static String createThumbnail(File sourceFile, File destFile) throws Exception { 
		String sRet = null; 
		if (sourceFile.exists()) { 
			if (destFile.exists()) { 
				destFile.delete();
			} 
			if (destFile.exists()) { 
				throw new MethodFailedException(Util.getLocalizedMessage(rb,
					 "fileExists.exception", destFile.getCanonicalPath())); 
			} 
			String[] s = {Configuration.getProperty("EXIFTOOL"), 
				"-b", "-ThumbnailImage", sourceFile.getCanonicalPath()};
			Process p = Runtime.getRuntime().exec(s); 
			FileOutputStream out = new FileOutputStream(destFile); 
			InputStream in = p.getInputStream(); 
			Util.transfer(in, out);
			in.close(); 
			out.close(); 
			p.waitFor(); 
			if (p.exitValue() != 0) { 
				throw new MethodFailedException(Util.getLocalizedMessage(rb,
					 "exiftool.exception", p.exitValue())); 
			} 
			if (!destFile.exists() || destFile.length() == 0) { 
				createThumbnailAlternative(sourceFile, destFile);
			} 
		} else { 
			Client.getInstance().getLog().logWarning("Die Datei " + 
				sourceFile.getCanonicalPath() + " existiert nicht"); 
		} 
		return sRet;
	} 

	/**
	 * Create a thumbnail (max. 160 pixels) of an image by scaling it, with RGB color model and jpeg encoding
	 * @param sourceFile source file
	 * @param destFile destination file
	 * @throws Exception if something fails
	 */
	private static void createThumbnailAlternative(File sourceFile, File destFile)
			throws Exception {
		BufferedImage img = ImageIO.read(sourceFile);
		int nWidth = img.getWidth(null);
		int nHeight = img.getHeight(null);
		int nNewWidth, nNewHeight;
		double d1, d2;
		d1 = nWidth / 160.0;
		d2 = nHeight / 160.0;
		if (d1 > d2) {
			nNewWidth = 160;
			nNewHeight = (int) (nHeight / d1);
		} else {
			nNewWidth = (int) (nWidth / d2);
			nNewHeight = 160;
		}
		BufferedImage thumb = new BufferedImage(nNewWidth, nNewHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) thumb.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawImage(img, 0, 0, nNewWidth, nNewHeight, null);
		g.dispose(); 
		img.flush(); 
		img = null; 
		System.gc(); 
		ImageIO.write(thumb, "jpeg", destFile);
	}
	
	/**
	 * Strip right or bottom border of an image
	 * @param imageFile Image file
	 * @param destFile Destination image file
	 * @param nWidth Width of the (previous) image
	 * @param nHeight Height of the (previous) image
	 * @throws IOException if something goes wrong
	 */
	public static void stripRightOrBottomBorder(File imageFile, File destFile, int nWidth, int nHeight) throws IOException {
		if (imageFile.exists()) {
			BufferedImage image = ImageIO.read(imageFile);
			BufferedImage image2 = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
			image2.getGraphics().drawImage(image, 0, 0, nWidth, nHeight, 0, 0, nWidth, nHeight, null); //repaint
			saveImage(destFile, image2, 0.98f, "jpg"); 
		} 
	}

	/**
	 * Strip border of an image
	 * @param imageFile Image file
	 * @param destFile Destination image file
	 * @throws IOException if something goes wrong
	 */
	public static void stripBorder(File imageFile, File destFile) throws IOException {
		if (imageFile.exists()) {
			BufferedImage image = ImageIO.read(imageFile);
			int nWidth = image.getWidth(null);
			int nHeight = image.getHeight(null);
			int x1 = getBorderColumn(image, nWidth, nHeight, true);
			int x2 = getBorderColumn(image, nWidth, nHeight, false);
			int y1 = getBorderRow(image, nWidth, nHeight, true);
			int y2 = getBorderRow(image, nWidth, nHeight, false);
			BufferedImage image2 = new BufferedImage(x2 - x1 + 1, y2 - y1 + 1, BufferedImage.TYPE_INT_RGB);
			image2.getGraphics().drawImage(image, 0, 0, x2 - x1 + 1, y2 - y1 + 1, x1, y1, x2 + 1, y2 + 1, null); //repaint
			saveImage(destFile, image2, 0.98f, "jpg"); 
		} 
	}

	/**
	 * Scan left or right border of an image
	 * @param image Image
	 * @param nWidth image width
	 * @param nHeight Image height
	 * @param bLeft true, if the left border shall be scanned
	 * @return coordinate of the border col, -1 or >= nWidth if no border found
	 */
	private static int getBorderColumn(BufferedImage image, int nWidth, int nHeight, boolean bLeft) {
		int x, y, v, nCount;
		int r, g, b;
		nCount = 0;
		x = bLeft ? 0 : nWidth - 1;
		int nOffset = bLeft ? 1 : -1;
		while (x >= 0 && x < nWidth) {
			r = 0; g = 0; b = 0;
			for (y = 0; y < nHeight; y++) {
				v = image.getRGB(x, y);
				r += (v >> 16) & 0xFF;
				g += (v >> 8) & 0xFF;
				b += v & 0xFF;
			}
			r /= nHeight; g /= nHeight; b /= nHeight;
			if (r < 255 || g < 255 || b < 255) {
				nCount++;
				if (nCount == 4 || r < 250 || g < 250 || b < 250) 
					break;
			} 
			x += nOffset;
		}
		return x;
	}

	/**
	 * Scan upper or lower border of an image
	 * @param image Image
	 * @param nWidth image width
	 * @param nHeight Image height
	 * @param bUpper true, if the upper border shall be scanned
	 * @return coordinate of the border row, -1 or >= nHeight if no border found
	 */
	private static int getBorderRow(BufferedImage image, int nWidth, int nHeight, boolean bUpper) {
		int x, y, v, nCount;
		int r, g, b;
		nCount = 0;
		y = bUpper ? 0 : nHeight - 1;
		int nOffset = bUpper ? 1 : -1;
		while (y >= 0 && y < nHeight) {
			r = 0; g = 0; b = 0;
			for (x = 0; x < nWidth; x++) {
				v = image.getRGB(x, y);
				r += (v >> 16) & 0xFF;
				g += (v >> 8) & 0xFF;
				b += v & 0xFF;
			}
			r /= nWidth; g /= nWidth; b /= nWidth;
			if (r < 255 || g < 255 || b < 255) {
				nCount++;
				if (nCount == 4 || r < 250 || g < 250 || b < 250) 
					break;
			} 
			y += nOffset;
		}
		return y;
	}
	
	/**
	 * Save an image file with specific compression
	 * @param destFile Destination file
	 * @param image Image
	 * @param fCompression Compression
	 * @param sFormat Format
	 * @throws IOException on error
	 */
	public static void saveImage(File destFile, BufferedImage image, float fCompression, String sFormat) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
		ImageWriter writer = ImageIO.getImageWritersByFormatName(sFormat).next(); 
		ImageOutputStream ios = ImageIO.createImageOutputStream(out); 
      writer.setOutput(ios); 
      
      ImageWriteParam iwparam = new JPEGImageWriteParam(Locale.getDefault()); 

      // setCompressionMode(int comp) takes int constants(MODE_DISABLED,   
      // MODE_EXPLICIT, MODE_COPY_FROM_METADATA, MODE_DEFAULT)  
      iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);  
      iwparam.setCompressionQuality(fCompression);
      writer.write(null, new IIOImage(image, null, null), iwparam);
      ios.flush(); 
      ios.close();
      out.close(); 
      writer.dispose();		
	}
	
	public static class ThumbnailInfo {
		public Image image; 
		public File file; 
		public int[][][] fingerprint; 
	} 

	/**
	 * Get thumbnail file for an image. If the thumbnail is older than the 
	 * image it will be deleted and created new with the external 
	 * EXIFTOOL-program.
	 * @param imageDirectory directory of the image
	 * @param imageFile image file
	 * @param nImageNr DB-number of the image 
	 * @return ThumbnailInfo object
	 * @throws Exception if something goes wrong 
	 */
	public static ThumbnailInfo getThumbnail(File imageDirectory, File imageFile, int nImageNr) throws Exception {
		ThumbnailInfo info = new ThumbnailInfo(); 
		info.file = new File(imageDirectory, "thumbnails/" + imageFile.getName()); 
		if (info.file.exists() && info.file.lastModified() > imageFile.lastModified()) { 
			info.image = new ImageIcon(info.file.toURI().toURL()).getImage(); 
		} else { 
			// Create folder (thumbnails)
			File thumbnailDir = new File(imageDirectory, "thumbnails"); 
			if (!thumbnailDir.exists()) { 
				thumbnailDir.mkdir(); 
			} 
			
			// Create thumbnail using EXIFTOOL
			createThumbnail(imageFile, info.file); 
			info.image = new ImageIcon(info.file.toURI().toURL()).getImage(); 
			info.fingerprint = getFingerprint(info.file.getCanonicalPath()); 
			ImagesDBModule dbModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES"); 
			dbModule.setFingerprint(nImageNr, fingerprintToHexstring(info.fingerprint)); 
		} 
		return info;
	} 
	
	/**
	 * Get the fingerprint of an image from its thumbnail. If the thumbnail is missing
	 * or older than the image it will be created new with the external 
	 * EXIFTOOL-program. The fingerprint is stored in the database.
	 * @param imageFile image file
	 * @param nImageNr DB-number of the image 
	 * @return fingerprint
	 * @throws Exception if something goes wrong 
	 */
	public static int[][][] getFingerprint(File imageFile, int nImageNr) throws Exception {
		File thumbnailDir = new File(imageFile.getParentFile(), "thumbnails"); 
		File file = new File(thumbnailDir, imageFile.getName()); 
		if (!file.exists() || file.lastModified() < imageFile.lastModified()) { 
			// Create folder (thumbnails)
			if (!thumbnailDir.exists()) { 
				thumbnailDir.mkdir(); 
			} 
			
			// Create thumbnail using EXIFTOOL
			createThumbnail(imageFile, file); 
		}
		int[][][] fingerprint = getFingerprint(file);
		ImagesDBModule dbModule = (ImagesDBModule) Client.getInstance().getDatabaseModule("IMAGES"); 
		dbModule.setFingerprint(nImageNr, fingerprintToHexstring(fingerprint)); 
		return fingerprint;
	} 
	
	public static int[][][] getFingerprint(String sFilename) throws IOException { 
		return getFingerprint(new File(sFilename)); 
	} 

	/**
	 * Get the fingerprint of an image. 
	 * Splits the original image up into 9 cells
	 * @param file the image file
	 * @return fingerprint, or null if the file does not exist or can't be read
	 * @throws IOException if something fails
	 */
	public static int[][][] getFingerprint(File file) throws IOException {
		int[][][] res = null;
		if (file.exists()) {
			BufferedImage image = ImageIO.read(file); 
			if (image != null) { 
				int x, y, nRow, nColumn, nColor, nWidth, nHeight, nCellWidth, nCellHeight, v;
				int[][] rowData;
				int[] pixelData;
				nWidth = image.getWidth(null);
				nHeight = image.getHeight(null); 
				nCellWidth = (int) (nWidth / FINGERPRINT_COLUMNS);
				nCellHeight = (int) (nHeight / FINGERPRINT_ROWS);
				res = new int[FINGERPRINT_ROWS][FINGERPRINT_COLUMNS][3];
				for (y = 0; y < nHeight; y++) { 
					nRow = y / nCellHeight;
					if (nRow >= FINGERPRINT_ROWS) 
						nRow = FINGERPRINT_ROWS - 1;
					rowData = res[nRow];
					for (x = 0; x < nWidth; x++) { 
						nColumn = x / nCellWidth;
						if (nColumn >= FINGERPRINT_COLUMNS)
							nColumn = FINGERPRINT_COLUMNS - 1;
						v = image.getRGB(x, y);
						pixelData = rowData[nColumn]; 
						pixelData[0] += (v >> 16) & 0xFF; 
						pixelData[1] += (v >> 8) & 0xFF;
						pixelData[2] += v & 0xFF;
					} 
				} 
				for (nRow = 0; nRow < FINGERPRINT_ROWS; nRow++) {
					int h = nRow < FINGERPRINT_ROWS - 1 
						? nCellHeight : nHeight - nRow * nCellHeight;
					for (nColumn = 0; nColumn < FINGERPRINT_COLUMNS; nColumn++) {
						int w = nColumn < FINGERPRINT_COLUMNS - 1 
							? nCellWidth : nWidth - nColumn * nCellWidth;
						for (nColor = 0; nColor < 3; nColor++)
							res[nRow][nColumn][nColor] /= w * h;
					} 
				} 
			} 
		} 
		return res;
	} 

	/**
	 * Compares two fingerprints
	 * @param fingerprint1 fingerprint of the first image
	 * @param fingerprint2 fingerprint of the second image
	 * @return the difference between both fingerprints, 
	 * returns Integer.MAX_VALUE if one of the fingerprints is null
	 */
	public static int getFingerprintDiff(int[][][] fingerprint1, int[][][] fingerprint2) {
		int nRow, nColumn, nColor;
		int nDiff = 0;
		if (fingerprint1 == null || fingerprint2 == null) {
			nDiff = Integer.MAX_VALUE;
		} else {
			for (nRow = 0; nRow < FINGERPRINT_ROWS; nRow++) {
				for (nColumn = 0; nColumn < FINGERPRINT_COLUMNS; nColumn++) {
					for (nColor = 0; nColor < 3; nColor++) {
						nDiff += Math.abs(fingerprint1[nRow][nColumn][nColor] - 
							fingerprint2[nRow][nColumn][nColor]);
					}
				} 
			} 
		} 
		return nDiff;
	} 
	
	/**
	 * Convert a fingerprint into the database representation (string)
	 * @param fingerprint fingerprint
	 * @return hex string, or null if the fingerprint is null
	 */
	public static String fingerprintToHexstring(int[][][] fingerprint) { 
		String sRet = null; 
		if (null != fingerprint) { 
			StringBuilder sb = new StringBuilder(); 
			for (int i = 0; i < FINGERPRINT_ROWS; i++) {
				for (int j = 0; j < FINGERPRINT_COLUMNS; j++) {
					int nValue = (fingerprint[i][j][0] << 8 | 
							fingerprint[i][j][1]) << 8 | 
							fingerprint[i][j][2]; 
					String sHexValue = Integer.toHexString(nValue); 
					if (sHexValue.length() < 6) { 
						sb.append(ZERO.substring(0, 6 - sHexValue.length()));
					} 
					sb.append(sHexValue); 
				} 
			} 
			sRet = sb.toString(); 
		} 
		return sRet;
	} 
	
	/**
	 * Convert the database representation (string) into a fingerprint
	 * @param sFingerprint fingerprint (database)
	 * @return fingerprint
	 */
	public static int[][][] hexstringToFingerprint(String sFingerprint) {
		int[][][] fingerprint = new int[FINGERPRINT_ROWS][FINGERPRINT_COLUMNS][3]; 
		if (null != sFingerprint && sFingerprint.length() == FINGERPRINT_ROWS * FINGERPRINT_COLUMNS * 6) { 
			int n = 0; 
			for (int i = 0; i < FINGERPRINT_ROWS; i++) { 
				for (int j = 0; j < FINGERPRINT_COLUMNS; j++) { 
					int nValue = Integer.parseInt(sFingerprint.substring(n, n+6), 16); 
					fingerprint[i][j][0] = (nValue >> 16) & 0xFF; 
					fingerprint[i][j][1] = (nValue >> 8) & 0xFF; 
					fingerprint[i][j][2] = nValue & 0xFF; 
					n += 6; 
				} 
			} 
		} else { 
			throw new IllegalArgumentException("Invalid fingerprint"); 
		} 
		return fingerprint; 
	} 
}
