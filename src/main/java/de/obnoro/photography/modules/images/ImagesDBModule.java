package de.obnoro.photography.modules.images;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.string.StringUtil;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.Agency;
import de.obnoro.photography.data.BasicImageData;
import de.obnoro.photography.data.ImageAccount;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;
import de.obnoro.photography.tools.Util2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DBModule ID: IMAGES<br>
 * Directories, images with their texts, keywords, agency states and sales, release assignments.
 * <p>
 * A release is identified by its type ({@link Release#TYPE_MODEL_RELEASE} or
 * {@link Release#TYPE_PROPERTY_RELEASE}) followed by its number, e.g. "M12".
 */
public final class ImagesDBModule extends DBModule {

	public static final String ID = "IMAGES";

	/** Separator of the unknown and ambiguous keywords in images.sKeywords (see Util2.string2List) */
	private static final char KEYWORD_LIST_SEPARATOR = '\n';

	/**
	 * Result of {@link ImagesDBModule#setAccountState}.
	 */
	public static class SetAccountStateResult {
		/** Number of changed images per account, indexed like Accounts.getAccounts() */
		public int[] count;
		/** Number of images not set to UPLOAD because their size is below the agency's minimum */
		public int nSizeTooSmallCount;
		/** Number of images not set to UPLOAD because their size is above the agency's maximum */
		public int nSizeTooBigCount;
		/** Number of images not set to UPLOAD because their file is bigger than the agency accepts */
		public int nFileSizeTooBigCount;
	}

	public ImagesDBModule(final Database db, final DBManager dbManager) {
		super(db, dbManager);
	}

	public String getID() {
		return ID;
	}

	//-----------------------------------------------------------------------------------------------
	// Directories
	//-----------------------------------------------------------------------------------------------

	public List<Directory> getDirectories() throws SQLException {
		final Connection con = db.getConnection();
		try {
			return getDirectories(con, true);
		} finally {
			db.releaseConnection(con);
		}
	}

	/**
	 * Reads all directories.
	 *
	 * @param con connection to use
	 * @param bReleases whether the release assignments of the directories are read too
	 */
	public List<Directory> getDirectories(final Connection con, final boolean bReleases) throws SQLException {
		final List<Directory> list = new ArrayList<Directory>();
		final Map<Integer, Directory> dirMap = new HashMap<Integer, Directory>();
		readRows(con, "SELECT nNr, sPath, cAddSubDirectories, cLockEdit, nExclusiveAccountNr FROM directories", rs -> {
			final Directory dir = new Directory();
			int nPos = 1;
			dir.setNr(rs.getInt(nPos++));
			dir.setPath(rs.getString(nPos++));
			dir.setAddSubDirectories(DBUtil.getChar(rs, nPos++, 'N') == 'Y');
			dir.setLockEdit(DBUtil.getChar(rs, nPos++, 'N') == 'Y');
			dir.setExclusiveAccount(rs.getInt(nPos++));
			list.add(dir);
			dirMap.put(dir.getNr(), dir);
		});

		if (bReleases) {
			readRows(con, "SELECT nDirectoryNr, cType, nReleaseNr FROM directoriesreleases", rs -> addRelease(rs, dirMap));
			for (Directory dir : list) {
				dir.getReleaseAssignment().storeReleasesSetState();
			}
		}
		return list;
	}

	public void insertDirectory(final Directory dir) throws SQLException {
		final Connection con = db.getConnection();
		try {
			insertDirectory(con, dir);
		} finally {
			db.releaseConnection(con);
		}
	}

	public void insertDirectory(final Connection con, final Directory dir) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			final String s = "INSERT INTO directories (sPath, cAddSubDirectories, cLockEdit, nExclusiveAccountNr) VALUES (?,?,?,?)";
			ps = con.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
			setDirectoryData(ps, dir);
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			rs.next();
			dir.setNr(rs.getInt(1));
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}

	public void updateDirectory(final Directory dir) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			final String s = "UPDATE directories SET sPath=?, cAddSubDirectories=?, cLockEdit=?, nExclusiveAccountNr=? WHERE nNr=?";
			ps = con.prepareStatement(s);
			ps.setInt(setDirectoryData(ps, dir), dir.getNr());
			ps.executeUpdate();
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Deletes a directory and its release assignments.
	 *
	 * @param nDirNr number of the directory
	 * @param bDeleteImages whether the images of the directory are deleted with all their data too
	 *            (<code>false</code> if they were moved to another directory before)
	 */
	public void deleteDirectory(final int nDirNr, final boolean bDeleteImages) throws SQLException {
		final Connection con = db.getConnection();
		try {
			if (bDeleteImages) {
				deleteImages(con, getImageNumbers(con, "SELECT nImageNr FROM images WHERE nDirectoryNr=" + nDirNr));
			}
			DBUtil.executeUpdate(con, "DELETE FROM directoriesreleases WHERE nDirectoryNr=" + nDirNr);
			DBUtil.executeUpdate(con, "DELETE FROM directories WHERE nNr=" + nDirNr);
		} finally {
			db.releaseConnection(con);
		}
	}

	//-----------------------------------------------------------------------------------------------
	// Moving images between directories
	//-----------------------------------------------------------------------------------------------

	/**
	 * Checks whether the destination directory contains an image with the name of an image of the source directory.
	 */
	public boolean existsImages(final int nSrcDirNr, final int nDestDirNr) throws SQLException {
		final Connection con = db.getConnection();
		try {
			return getImageNumbers(con, getDuplicatesSelect("T1.nDirectoryNr=" + nSrcDirNr, nDestDirNr)).length() > 0;
		} finally {
			db.releaseConnection(con);
		}
	}

	/**
	 * Checks whether the destination directory contains an image with the name of one of the given images.
	 */
	public boolean existsImages(final int[] imageNrs, final int nDestDirNr) throws SQLException {
		if (imageNrs == null || imageNrs.length == 0) return false;
		final Connection con = db.getConnection();
		try {
			return getImageNumbers(con, getDuplicatesSelect("T1.nImageNr IN (" + getNumberList(imageNrs) + ")", nDestDirNr)).length() > 0;
		} finally {
			db.releaseConnection(con);
		}
	}

	/**
	 * Moves all images of a directory to another one. Images of the destination directory with the
	 * name of a moved image are replaced by the moved one (their data is deleted).
	 */
	public void moveImagesToDirectory(final int nSrcDirNr, final int nDestDirNr) throws SQLException {
		final Connection con = db.getConnection();
		try {
			deleteImages(con, getImageNumbers(con, getDuplicatesSelect("T1.nDirectoryNr=" + nSrcDirNr, nDestDirNr)));
			DBUtil.executeUpdate(con, "UPDATE images SET nDirectoryNr=" + nDestDirNr + " WHERE nDirectoryNr=" + nSrcDirNr);
		} finally {
			db.releaseConnection(con);
		}
	}

	/**
	 * Moves images to another directory. Images of the destination directory with the
	 * name of a moved image are replaced by the moved one (their data is deleted).
	 */
	public void moveImagesToDirectory(final int[] imageNrs, final int nDestDirNr) throws SQLException {
		if (imageNrs == null || imageNrs.length == 0) return;
		final Connection con = db.getConnection();
		try {
			final String sImageNrs = getNumberList(imageNrs);
			deleteImages(con, getImageNumbers(con, getDuplicatesSelect("T1.nImageNr IN (" + sImageNrs + ")", nDestDirNr)));
			DBUtil.executeUpdate(con, "UPDATE images SET nDirectoryNr=" + nDestDirNr + " WHERE nImageNr IN (" + sImageNrs + ")");
		} finally {
			db.releaseConnection(con);
		}
	}

	/**
	 * Returns the SELECT of the images in the destination directory that have the name of a source image.
	 */
	private String getDuplicatesSelect(final String sSourceCondition, final int nDestDirNr) {
		return "SELECT T2.nImageNr FROM images T1, images T2 WHERE " + sSourceCondition + " AND T2.nDirectoryNr=" + nDestDirNr
			+ " AND T1.nImageNr<>T2.nImageNr AND LOWER(T1.sFilename)=LOWER(T2.sFilename)";
	}

	//-----------------------------------------------------------------------------------------------
	// Images
	//-----------------------------------------------------------------------------------------------

	/**
	 * Reads all images of a directory with all their data except the sales.
	 *
	 * @return the images by their file name in lower case
	 */
	public Map<String, ImageData> getImages(final int nDirNr) throws SQLException {
		final Map<String, ImageData> imageMap = new HashMap<String, ImageData>();
		final Map<Integer, ImageData> nrMap = new HashMap<Integer, ImageData>();

		final Connection con = db.getConnection();
		try {
			String s = "SELECT nImageNr, sFilename, sKeywords, cState, nExclusiveAccountNr, cEditorial, dtEditorial, sEditorialCountry,"
				+ " nExifWidth, nExifHeight, dtCreated FROM images WHERE nDirectoryNr=?";
			readRows(con, s, rs -> {
				final ImageData imageData = new ImageData();
				int nPos = 1;
				imageData.setImageNr(rs.getInt(nPos++));
				imageData.setFilename(rs.getString(nPos++));
				imageData.setInvalidKeywords(Util2.string2List(rs.getString(nPos++)));
				imageData.setValidKeyword(new ArrayList<Integer>());
				imageData.setState(DBUtil.getChar(rs, nPos++, ImageData.STATE_ACTIVE));
				imageData.setExclusiveAccount(rs.getInt(nPos++));
				imageData.setEditorial(DBUtil.getChar(rs, nPos++, 'N') == 'Y');
				imageData.setEditorialDate(rs.getTimestamp(nPos++));
				imageData.setEditorialCountry(rs.getString(nPos++));
				imageData.setExifWidth(rs.getInt(nPos++));
				imageData.setExifHeight(rs.getInt(nPos++));
				imageData.setCreatedDate(rs.getTimestamp(nPos++));
				imageMap.put(imageData.getFilename().toLowerCase(), imageData);
				nrMap.put(imageData.getImageNr(), imageData);
			}, nDirNr);

			// texts
			final Map<Integer, Integer> langIndexMap = Configuration.getLanguageIndexMap();
			s = "SELECT T1.nImageNr, T1.nLanguageNr, T1.sTitle, T1.sDescription FROM imagestexts T1"
				+ " INNER JOIN images T2 ON T1.nImageNr=T2.nImageNr WHERE T2.nDirectoryNr=?";
			readRows(con, s, rs -> {
				final ImageData imageData = nrMap.get(rs.getInt(1));
				final Integer index = langIndexMap.get(rs.getInt(2));
				if (imageData != null && index != null) {
					imageData.getTitles()[index] = rs.getString(3);
					imageData.getDescriptions()[index] = rs.getString(4);
				}
			}, nDirNr);

			// known keywords
			s = "SELECT T1.nImageNr, T1.nKeywordNr FROM imageskeywords T1"
				+ " INNER JOIN images T2 ON T1.nImageNr=T2.nImageNr WHERE T2.nDirectoryNr=? ORDER BY T1.nImageNr, T1.nPosition";
			readRows(con, s, rs -> addKeyword(rs, nrMap), nDirNr);

			// states and IDs at the agencies
			s = "SELECT T1.nImageNr, T1.nAccountNr, T1.cState, T1.sID FROM imagesaccounts T1"
				+ " INNER JOIN images T2 ON T1.nImageNr=T2.nImageNr WHERE T2.nDirectoryNr=?";
			readRows(con, s, rs -> setAccountData(rs, nrMap), nDirNr);

			// releases
			s = "SELECT T1.nImageNr, T1.cType, T1.nReleaseNr FROM imagesreleases T1"
				+ " INNER JOIN images T2 ON T1.nImageNr=T2.nImageNr WHERE T2.nDirectoryNr=?";
			readRows(con, s, rs -> addRelease(rs, nrMap), nDirNr);
		} finally {
			db.releaseConnection(con);
		}

		for (ImageData imageData : nrMap.values()) {
			imageData.setOldState();
			imageData.storeKeywordState();
			imageData.getReleaseAssignment().storeReleasesSetState();
		}
		return imageMap;
	}

	/**
	 * Creates a new image with its texts, keywords and releases.
	 */
	public void createImage(final int nDirNr, final ImageData imageData) throws SQLException {
		final Connection con = db.getConnection();
		try {
			insertImage(con, nDirNr, imageData);
			insertTexts(con, imageData);
			insertKeywords(con, imageData);
			insertReleases(con, "imagesreleases", imageData);
		} finally {
			db.releaseConnection(con);
		}
		imageData.storeKeywordState();
		imageData.getReleaseAssignment().storeReleasesSetState();
	}

	/**
	 * Inserts the row of a new image into the table images and sets its number and creation date.
	 */
	public void insertImage(final Connection con, final int nDirNr, final ImageData imageData) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			final Date dtNow = new Date();
			final String s = "INSERT INTO images (nDirectoryNr, sFilename, sKeywords, cState, nExclusiveAccountNr, cEditorial, dtEditorial,"
				+ " sEditorialCountry, nExifWidth, nExifHeight, dtCreated) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			ps = con.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
			int nPos = 1;
			ps.setInt(nPos++, nDirNr);
			ps.setString(nPos++, imageData.getFilename());
			ps.setString(nPos++, StringUtil.getString(imageData.getInvalidKeywords(), KEYWORD_LIST_SEPARATOR));
			nPos = setEditData(ps, nPos, imageData);
			ps.setInt(nPos++, imageData.getExifWidth());
			ps.setInt(nPos++, imageData.getExifHeight());
			DBUtil.setDate(ps, nPos++, dtNow);
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			rs.next();
			imageData.setImageNr(rs.getInt(1));
			imageData.setCreatedDate(dtNow);
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}

	public void changeEXIFData(final List<ImageData> list) throws SQLException {
		if (list == null || list.size() == 0) return;
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			final String s = "UPDATE images SET nExifWidth=?, nExifHeight=? WHERE nImageNr=?";
			ps = con.prepareStatement(s);
			for (ImageData imageData : list) {
				ps.setInt(1, imageData.getExifWidth());
				ps.setInt(2, imageData.getExifHeight());
				ps.setInt(3, imageData.getImageNr());
				ps.executeUpdate();
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Stores the fingerprint of the image's thumbnail (hex string).
	 */
	public void setFingerprint(final int nImageNr, final String sFingerprint) throws SQLException {
		updateImageColumn(nImageNr, "cFingerprint", sFingerprint);
	}

	/**
	 * Stores the edited data of an image: state, exclusivity, editorial data, texts and the states and IDs at the agencies.
	 */
	public void changeImage(final ImageData imageData) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		AccountStateWriter writer = null;
		try {
			final String s = "UPDATE images SET cState=?, nExclusiveAccountNr=?, cEditorial=?, dtEditorial=?, sEditorialCountry=? WHERE nImageNr=?";
			ps = con.prepareStatement(s);
			ps.setInt(setEditData(ps, 1, imageData), imageData.getImageNr());
			ps.executeUpdate();
			ps.close();
			ps = null;

			deleteTexts(con, imageData);
			insertTexts(con, imageData);

			writer = new AccountStateWriter(con);
			final Account[] accounts = Accounts.getAccounts();
			for (int i = 0; i < accounts.length; i++) {
				// only what the user changed: the other entries may be older than a web sync's
				final ImageAccount imageAccount = imageData.getAccountData(i);
				if (imageAccount.isStateChanged() || imageAccount.isIDChanged()) {
					writer.write(imageData.getImageNr(), accounts[i].getNr(), imageAccount);
				}
			}
		} finally {
			if (ps != null) ps.close();
			if (writer != null) writer.close();
			db.releaseConnection(con);
		}
		imageData.setOldState();
	}

	public void changeImageExclusiveAccounts(final ImageData[] images) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			final String s = "UPDATE images SET nExclusiveAccountNr=? WHERE nImageNr=?";
			ps = con.prepareStatement(s);
			for (ImageData imageData : images) {
				ps.setInt(1, imageData.getExclusiveAccount());
				ps.setInt(2, imageData.getImageNr());
				ps.executeUpdate();
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Stores the titles and descriptions of the images in all languages.
	 */
	public void changeImageTexts(final ImageData[] images) throws SQLException {
		final Connection con = db.getConnection();
		try {
			for (ImageData imageData : images) {
				deleteTexts(con, imageData);
				insertTexts(con, imageData);
			}
		} finally {
			db.releaseConnection(con);
		}
	}

	/**
	 * Stores the changed keywords of the images (unknown/ambiguous keywords and/or known keywords).
	 */
	public void changeImageKeywords(final ImageData[] images) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			for (ImageData imageData : images) {
				if (imageData.isInvalidKeywordsChanged()) {
					if (ps == null) {
						ps = con.prepareStatement("UPDATE images SET sKeywords=? WHERE nImageNr=?");
					}
					ps.setString(1, StringUtil.getString(imageData.getInvalidKeywords(), KEYWORD_LIST_SEPARATOR));
					ps.setInt(2, imageData.getImageNr());
					ps.executeUpdate();
				}
				if (imageData.isValidKeywordsChanged()) {
					DBUtil.executeUpdate(con, "DELETE FROM imageskeywords WHERE nImageNr=" + imageData.getImageNr());
					insertKeywords(con, imageData);
				}
			}
			if (ps != null) {
				ps.close();
				ps = null;
			}
		} finally {
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
		for (ImageData imageData : images) {
			imageData.storeKeywordState();
		}
	}

	public void changeImageFilename(final int nImageNr, final String sFilename) throws SQLException {
		updateImageColumn(nImageNr, "sFilename", sFilename);
	}

	/**
	 * Deletes images with their texts, keywords, agency states and releases. Their sales are kept for the statistics.
	 *
	 * @param sImageNrList image numbers separated by commas
	 */
	public void deleteImages(final String sImageNrList) throws SQLException {
		if (sImageNrList == null || sImageNrList.length() == 0) return;
		final Connection con = db.getConnection();
		try {
			deleteImages(con, sImageNrList);
		} finally {
			db.releaseConnection(con);
		}
	}

	/**
	 * Reloads the states and IDs at the agencies of the images.
	 */
	public void refreshImageAccountData(final List<ImageData> list) throws SQLException {
		final Map<Integer, ImageData> nrMap = getNumberMap(list);
		if (nrMap.size() == 0) return;
		final Connection con = db.getConnection();
		try {
			for (ImageData imageData : list) {
				imageData.clearAccountData();
			}
			final String s = "SELECT nImageNr, nAccountNr, cState, sID FROM imagesaccounts WHERE nImageNr IN ("
				+ getNumberList(list) + ")";
			readRows(con, s, rs -> setAccountData(rs, nrMap));
		} finally {
			db.releaseConnection(con);
		}
		for (ImageData imageData : list) {
			imageData.setOldState();
		}
	}

	/**
	 * Reloads the download counts and profits (in the default currency) of the images per account and in total.
	 * A cancellation (negative profit) takes back a download.
	 */
	public void refreshImageSaleData(final List<ImageData> list) throws SQLException {
		final Map<Integer, ImageData> nrMap = getNumberMap(list);
		if (nrMap.size() == 0) return;
		final Connection con = db.getConnection();
		try {
			for (ImageData imageData : list) {
				for (ImageAccount imageAccount : imageData.getAccountData()) {
					imageAccount.setDownloadCount(0);
					imageAccount.setProfit(0);
				}
			}
			final String s = "SELECT nImageNr, nAccountNr, dProfit FROM sales WHERE nImageNr IN (" + getNumberList(list) + ")";
			readRows(con, s, rs -> {
				final ImageData imageData = nrMap.get(rs.getInt(1));
				final int nIndex = Accounts.getAccountIndex(rs.getInt(2));
				if (imageData != null && nIndex >= 0) {
					final Account account = Accounts.getAccounts()[nIndex];
					final double dProfit = rs.getDouble(3);
					final ImageAccount imageAccount = imageData.getAccountData(nIndex);
					imageAccount.setDownloadCount(imageAccount.getDownloadCount() + (dProfit < 0 ? -1 : 1));
					imageAccount.setProfit(imageAccount.getProfit() + (float) account.getCurrency().convert(dProfit));
				}
			});
		} finally {
			db.releaseConnection(con);
		}
		for (ImageData imageData : list) {
			imageData.calcSales();
		}
	}

	/**
	 * Reloads the known keywords of the images (after keywords were combined).
	 */
	public void updateKeywords(final List<ImageData> list) throws SQLException {
		final Map<Integer, ImageData> nrMap = getNumberMap(list);
		if (nrMap.size() == 0) return;
		final Connection con = db.getConnection();
		try {
			for (ImageData imageData : list) {
				imageData.setValidKeyword(new ArrayList<Integer>());
			}
			final String s = "SELECT nImageNr, nKeywordNr FROM imageskeywords WHERE nImageNr IN (" + getNumberList(list)
				+ ") ORDER BY nImageNr, nPosition";
			readRows(con, s, rs -> addKeyword(rs, nrMap));
		} finally {
			db.releaseConnection(con);
		}
		for (ImageData imageData : list) {
			imageData.storeKeywordState();
		}
	}

	//-----------------------------------------------------------------------------------------------
	// Agency states
	//-----------------------------------------------------------------------------------------------

	/**
	 * Sets the state of the images for the selected accounts.
	 *
	 * @param images images to change
	 * @param selectedAccounts selected accounts, indexed like Accounts.getAccounts()
	 * @param state new state
	 * @param bIgnoreState <code>true</code>: set the state whatever the current state is,
	 *            <code>false</code>: only if the current state may be followed by the new one
	 * @param bIgnoreDisabled with bIgnoreState: also change images that are disabled for the account
	 * @return the number of changed images per account and the numbers of images refused for their size
	 */
	public SetAccountStateResult setAccountState(final ImageData[] images, final boolean[] selectedAccounts,
		final ImageAccountState state, final boolean bIgnoreState, final boolean bIgnoreDisabled) throws SQLException {
		final Account[] accounts = Accounts.getAccounts();
		final SetAccountStateResult result = new SetAccountStateResult();
		result.count = new int[accounts.length];

		final Connection con = db.getConnection();
		AccountStateWriter writer = null;
		try {
			writer = new AccountStateWriter(con);
			for (int i = 0; i < accounts.length; i++) {
				if (!selectedAccounts[i]) continue;
				final Agency agency = accounts[i].getAgency();
				for (ImageData imageData : images) {
					final ImageAccount imageAccount = imageData.getAccountData(i);
					final ImageAccountState oldState = imageAccount.getState();
					if (oldState == state) continue;
					if (bIgnoreState) {
						if (oldState == ImageAccountState.DISABLED && !bIgnoreDisabled) continue;
					} else if (!imageAccount.isNextStateAllowed(state)) {
						continue;
					}
					if (state == ImageAccountState.UPLOAD) {
						// same rules as for a single image in the image data panel
						final float fImageSize = imageData.getMegaPixel();
						if (fImageSize < agency.getMinImageSize()) {
							result.nSizeTooSmallCount++;
							continue;
						}
						if (fImageSize > agency.getMaxImageSize()) {
							result.nSizeTooBigCount++;
							continue;
						}
						if (imageData.getFileSizeMByte() > agency.getMaxImageFileSize()) {
							result.nFileSizeTooBigCount++;
							continue;
						}
					}
					imageAccount.setState(state);
					if (state == ImageAccountState.DEFAULT || state == ImageAccountState.UPLOAD || state == ImageAccountState.DISABLED) {
						imageAccount.setID("");
					}
					writer.write(imageData.getImageNr(), accounts[i].getNr(), imageAccount);
					imageAccount.setOldState();
					result.count[i]++;
				}
			}
		} finally {
			if (writer != null) writer.close();
			db.releaseConnection(con);
		}
		return result;
	}

	//-----------------------------------------------------------------------------------------------
	// Releases
	//-----------------------------------------------------------------------------------------------

	/**
	 * Stores the release assignments of images and directories.
	 */
	public void saveReleaseAssignments(final List<ReleaseTarget> targets) throws SQLException {
		final Connection con = db.getConnection();
		try {
			for (ReleaseTarget target : targets) {
				if (target instanceof Directory) {
					DBUtil.executeUpdate(con, "DELETE FROM directoriesreleases WHERE nDirectoryNr=" + target.getTargetNr());
					insertReleases(con, "directoriesreleases", target);
				} else {
					DBUtil.executeUpdate(con, "DELETE FROM imagesreleases WHERE nImageNr=" + target.getTargetNr());
					insertReleases(con, "imagesreleases", target);
				}
				target.getReleaseAssignment().storeReleasesSetState();
			}
		} finally {
			db.releaseConnection(con);
		}
	}

	/**
	 * Reads model and/or property releases.
	 *
	 * @param bMR model releases
	 * @param bPR property releases
	 * @param sDescription part of the description (case is ignored), empty for all
	 * @param nPeriod releases added in the last 0: any time, 1: week, 2: month, 3: 3 months, 4: 6 months, 5: year
	 */
	public List<Release> getReleases(final boolean bMR, final boolean bPR, final String sDescription, final int nPeriod)
		throws SQLException {
		final List<Release> list = new ArrayList<Release>();
		Date dtFrom = null;
		if (nPeriod > 0) {
			final Calendar cal = Calendar.getInstance();
			switch (nPeriod) {
				case 1: cal.add(Calendar.DAY_OF_MONTH, -7); break;
				case 2: cal.add(Calendar.MONTH, -1); break;
				case 3: cal.add(Calendar.MONTH, -3); break;
				case 4: cal.add(Calendar.MONTH, -6); break;
				default: cal.add(Calendar.YEAR, -1); break;
			}
			dtFrom = cal.getTime();
		}
		final Connection con = db.getConnection();
		try {
			if (bMR) {
				readReleases(con, list, "modelreleases", true, sDescription, dtFrom);
			}
			if (bPR) {
				readReleases(con, list, "propertyreleases", false, sDescription, dtFrom);
			}
		} finally {
			db.releaseConnection(con);
		}
		return list;
	}

	private void readReleases(final Connection con, final List<Release> list, final String sTable, final boolean bModelRelease,
		final String sDescription, final Date dtFrom) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			final StringBuilder sb = new StringBuilder("SELECT nNr, sDescription, sFile, dtDate FROM ").append(sTable);
			boolean bWhere = appendWhere(sb, sDescription != null && sDescription.length() > 0 ? "LOWER(sDescription) LIKE ?" : null, false);
			appendWhere(sb, dtFrom != null ? "dtDate>=?" : null, bWhere);
			sb.append(" ORDER BY sDescription");
			ps = con.prepareStatement(sb.toString());
			int nPos = 1;
			if (sDescription != null && sDescription.length() > 0) {
				ps.setString(nPos++, "%" + sDescription.toLowerCase() + "%");
			}
			if (dtFrom != null) {
				DBUtil.setDate(ps, nPos++, dtFrom);
			}
			final char cType = bModelRelease ? Release.TYPE_MODEL_RELEASE : Release.TYPE_PROPERTY_RELEASE;
			rs = ps.executeQuery();
			while (rs.next()) {
				final Release release = new Release();
				release.setID(String.valueOf(cType) + rs.getInt(1));
				release.setModelRelease(bModelRelease);
				release.setDescription(rs.getString(2));
				release.setFile(rs.getString(3));
				release.setDate(rs.getTimestamp(4));
				list.add(release);
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}

	//-----------------------------------------------------------------------------------------------
	// Helpers
	//-----------------------------------------------------------------------------------------------

	/**
	 * Inserts the release assignments of a target into the table (imagesreleases or directoriesreleases).
	 */
	private void insertReleases(final Connection con, final String sTable, final ReleaseTarget target) throws SQLException {
		if (target.getReleaseAssignment().getReleases().isEmpty()) return;
		PreparedStatement ps = null;
		try {
			final String s = "INSERT INTO " + sTable + " (" + ("imagesreleases".equals(sTable) ? "nImageNr" : "nDirectoryNr")
				+ ", cType, nReleaseNr) VALUES (?,?,?)";
			ps = con.prepareStatement(s);
			ps.setInt(1, target.getTargetNr());
			for (String sReleaseID : target.getReleaseAssignment().getReleases()) {
				ps.setString(2, sReleaseID.substring(0, 1));
				ps.setInt(3, Integer.parseInt(sReleaseID.substring(1)));
				ps.executeUpdate();
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
		}
	}

	/**
	 * Sets path, sub directory and lock flags and exclusive account of a directory from the first parameter on.
	 *
	 * @return the position of the next parameter
	 */
	private static int setDirectoryData(final PreparedStatement ps, final Directory dir) throws SQLException {
		int nPos = 1;
		ps.setString(nPos++, dir.getPath());
		ps.setString(nPos++, dir.isAddSubDirectories() ? "Y" : "N");
		ps.setString(nPos++, dir.isLockEdit() ? "Y" : "N");
		ps.setInt(nPos++, dir.getExclusiveAccount());
		return nPos;
	}

	/**
	 * Sets the state, exclusive account and editorial data of an image (cState, nExclusiveAccountNr, cEditorial,
	 * dtEditorial, sEditorialCountry) from the given parameter on.
	 *
	 * @return the position of the next parameter
	 */
	private static int setEditData(final PreparedStatement ps, int nPos, final ImageData imageData) throws SQLException {
		ps.setString(nPos++, String.valueOf(imageData.getState()));
		ps.setInt(nPos++, imageData.getExclusiveAccount());
		ps.setString(nPos++, imageData.isEditorial() ? "Y" : "N");
		DBUtil.setDate(ps, nPos++, imageData.getEditorialDate());
		ps.setString(nPos++, imageData.getEditorialCountry());
		return nPos;
	}

	/**
	 * Sets one text column of an image.
	 */
	private void updateImageColumn(final int nImageNr, final String sColumn, final String sValue) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			final String s = "UPDATE images SET " + sColumn + "=? WHERE nImageNr=?";
			ps = con.prepareStatement(s);
			ps.setString(1, sValue);
			ps.setInt(2, nImageNr);
			ps.executeUpdate();
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	private void deleteTexts(final Connection con, final ImageData imageData) throws SQLException {
		DBUtil.executeUpdate(con, "DELETE FROM imagestexts WHERE nImageNr=" + imageData.getImageNr());
	}

	/**
	 * Inserts the texts of the image for every language with a title or description.
	 */
	private void insertTexts(final Connection con, final ImageData imageData) throws SQLException {
		PreparedStatement ps = null;
		try {
			final Language[] languages = Configuration.getAllLanguages();
			final String s = "INSERT INTO imagestexts (nImageNr, nLanguageNr, sTitle, sDescription) VALUES (?,?,?,?)";
			ps = con.prepareStatement(s);
			ps.setInt(1, imageData.getImageNr());
			for (int i = 0; i < languages.length; i++) {
				final String sTitle = imageData.getTitles()[i];
				final String sDescription = imageData.getDescriptions()[i];
				if (sTitle != null || sDescription != null) {
					ps.setInt(2, languages[i].getNr());
					ps.setString(3, sTitle);
					ps.setString(4, sDescription);
					ps.executeUpdate();
				}
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
		}
	}

	/**
	 * Inserts the known keywords of the image in their order.
	 */
	private void insertKeywords(final Connection con, final ImageData imageData) throws SQLException {
		final List<Integer> keywords = imageData.getValidKeywords();
		if (keywords == null || keywords.isEmpty()) return;
		PreparedStatement ps = null;
		try {
			final String s = "INSERT INTO imageskeywords (nImageNr, nPosition, nKeywordNr) VALUES (?,?,?)";
			ps = con.prepareStatement(s);
			ps.setInt(1, imageData.getImageNr());
			int nPosition = 1;
			for (Integer nKeywordNr : keywords) {
				ps.setInt(2, nPosition++);
				ps.setInt(3, nKeywordNr);
				ps.executeUpdate();
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
		}
	}

	/**
	 * Runs a SELECT and hands each row to the reader.
	 *
	 * @param params values of the statement's int parameters
	 */
	private static void readRows(final Connection con, final String sSelect, final RowReader reader, final int... params)
		throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sSelect);
			for (int i = 0; i < params.length; i++) {
				ps.setInt(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				reader.readRow(rs);
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}

	/** Reads the current row of a result set (see {@link #readRows}). */
	private interface RowReader {
		void readRow(ResultSet rs) throws SQLException;
	}

	/**
	 * Adds the known keyword of the row (nImageNr, nKeywordNr) to its image.
	 */
	private static void addKeyword(final ResultSet rs, final Map<Integer, ImageData> nrMap) throws SQLException {
		final ImageData imageData = nrMap.get(rs.getInt(1));
		if (imageData != null) {
			imageData.getValidKeywords().add(rs.getInt(2));
		}
	}

	/**
	 * Adds the release of the row (target number, cType, nReleaseNr) to its image or directory.
	 */
	private static void addRelease(final ResultSet rs, final Map<Integer, ? extends ReleaseTarget> targetMap) throws SQLException {
		final ReleaseTarget target = targetMap.get(rs.getInt(1));
		if (target != null) {
			target.getReleaseAssignment().addRelease(rs.getString(2).trim() + rs.getInt(3));
		}
	}

	/**
	 * Sets the state and ID of the row (nImageNr, nAccountNr, cState, sID) into its image.
	 */
	private static void setAccountData(final ResultSet rs, final Map<Integer, ImageData> nrMap) throws SQLException {
		final ImageData imageData = nrMap.get(rs.getInt(1));
		final int nIndex = Accounts.getAccountIndex(rs.getInt(2));
		if (imageData != null && nIndex >= 0) {
			imageData.setAccountState(nIndex, ImageAccountState.getState(rs.getString(3)));
			imageData.setAccountID(nIndex, rs.getString(4));
		}
	}

	/**
	 * Deletes images with all their data except the sales.
	 *
	 * @param sImageNrs image numbers separated by commas
	 */
	private void deleteImages(final Connection con, final String sImageNrs) throws SQLException {
		if (sImageNrs.length() == 0) return;
		final String sWhere = " WHERE nImageNr IN (" + sImageNrs + ")";
		DBUtil.executeUpdate(con, "DELETE FROM imagestexts" + sWhere);
		DBUtil.executeUpdate(con, "DELETE FROM imageskeywords" + sWhere);
		DBUtil.executeUpdate(con, "DELETE FROM imagesaccounts" + sWhere);
		DBUtil.executeUpdate(con, "DELETE FROM imagesreleases" + sWhere);
		DBUtil.executeUpdate(con, "DELETE FROM images" + sWhere);
	}

	/**
	 * Runs a SELECT of image numbers.
	 *
	 * @return the numbers separated by commas, an empty string if there are none
	 */
	private static String getImageNumbers(final Connection con, final String sSelect) throws SQLException {
		final StringBuilder sb = new StringBuilder();
		readRows(con, sSelect, rs -> {
			if (sb.length() > 0) sb.append(',');
			sb.append(rs.getInt(1));
		});
		return sb.toString();
	}

	private static Map<Integer, ImageData> getNumberMap(final List<ImageData> list) {
		final Map<Integer, ImageData> nrMap = new HashMap<Integer, ImageData>();
		if (list != null) {
			for (ImageData imageData : list) {
				nrMap.put(imageData.getImageNr(), imageData);
			}
		}
		return nrMap;
	}

	private static String getNumberList(final List<ImageData> list) {
		return BasicImageData.getImageNumbersList(list.toArray(new ImageData[list.size()]));
	}

	private static String getNumberList(final int[] numbers) {
		final StringBuilder sb = new StringBuilder();
		for (int nr : numbers) {
			if (sb.length() > 0) sb.append(',');
			sb.append(nr);
		}
		return sb.toString();
	}

	/**
	 * Writes the state and ID of an image at an account. No state (DEFAULT) deletes the row.
	 * The upload and rating dates follow the state as in the image search.
	 */
	private static final class AccountStateWriter {
		private final Connection con;
		private PreparedStatement psDelete, psSelect, psUpdate, psInsert;

		public AccountStateWriter(final Connection con) {
			this.con = con;
		}

		public void close() throws SQLException {
			if (psDelete != null) psDelete.close();
			if (psSelect != null) psSelect.close();
			if (psUpdate != null) psUpdate.close();
			if (psInsert != null) psInsert.close();
		}

		public void write(final int nImageNr, final int nAccountNr, final ImageAccount imageAccount) throws SQLException {
			final ImageAccountState state = imageAccount.getState();
			if (state == ImageAccountState.DEFAULT) {
				if (psDelete == null) {
					psDelete = con.prepareStatement("DELETE FROM imagesaccounts WHERE nImageNr=? AND nAccountNr=?");
				}
				psDelete.setInt(1, nImageNr);
				psDelete.setInt(2, nAccountNr);
				psDelete.executeUpdate();
				return;
			}

			// current dates
			if (psSelect == null) {
				psSelect = con.prepareStatement("SELECT dtUpload, dtRated FROM imagesaccounts WHERE nImageNr=? AND nAccountNr=?");
			}
			psSelect.setInt(1, nImageNr);
			psSelect.setInt(2, nAccountNr);
			boolean bExists = false;
			Timestamp tsUpload = null;
			Timestamp tsRated = null;
			final ResultSet rs = psSelect.executeQuery();
			try {
				if (rs.next()) {
					bExists = true;
					tsUpload = rs.getTimestamp(1);
					tsRated = rs.getTimestamp(2);
				}
			} finally {
				rs.close();
			}

			final Timestamp tsNow = new Timestamp(System.currentTimeMillis());
			switch (state) {
				case OPEN:
					if (tsUpload == null) tsUpload = tsNow;
					tsRated = null;
					break;
				case ACCEPTED:
				case REJECTED:
					if (tsUpload == null) tsUpload = tsNow;
					if (tsRated == null) tsRated = tsNow;
					break;
				default: // UPLOAD, DISABLED
					tsUpload = null;
					tsRated = null;
					break;
			}

			final PreparedStatement ps;
			if (bExists) {
				if (psUpdate == null) {
					psUpdate = con.prepareStatement("UPDATE imagesaccounts SET cState=?, sID=?, dtUpload=?, dtRated=? WHERE nImageNr=? AND nAccountNr=?");
				}
				ps = psUpdate;
			} else {
				if (psInsert == null) {
					psInsert = con.prepareStatement("INSERT INTO imagesaccounts (cState, sID, dtUpload, dtRated, nImageNr, nAccountNr) VALUES (?,?,?,?,?,?)");
				}
				ps = psInsert;
			}
			int nPos = 1;
			ps.setString(nPos++, String.valueOf(state.getDBState()));
			ps.setString(nPos++, imageAccount.getID());
			ps.setTimestamp(nPos++, tsUpload);
			ps.setTimestamp(nPos++, tsRated);
			ps.setInt(nPos++, nImageNr);
			ps.setInt(nPos++, nAccountNr);
			ps.executeUpdate();
		}
	}
}
