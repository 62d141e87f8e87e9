/*
 * Links images from a metadata import to the local image database and copies their metadata into
 * it. There are four ways to find the matching local image: an existing account ID, the file path
 * (which can create directories and images), a unique file name, or a choice made in an ID
 * browser. Each matched image goes through the same workers, which write texts, account state,
 * keywords and editorial data, each over its own prepared statement on one shared connection. In
 * test mode every worker reads and stages its changes and records messages, but writes nothing.
 * Any entry that gets processed is marked finished, so later passes skip it.
 */
package de.obnoro.photography.importexport.deepmeta;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.db.Database;
import de.zalririo.tools.string.StringUtil;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.Keywords;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.data.ImageData;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.modules.idbrowser.IDBrowserData;
import de.obnoro.photography.modules.idbrowser.LocalImageData;
import de.obnoro.photography.modules.images.Directory;
import de.obnoro.photography.modules.images.ImagesDBModule;
import de.obnoro.photography.modules.images.keyword.Keyword;
import de.obnoro.photography.modules.images.keyword.KeywordsDBModule;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepMetaDB extends DBModule
{
	/**
	 * Module identifier returned by getID.
	 */
	public static final String ID = "DEEP_META_IMPORT";

	private static final String IMAGES_ACCOUNTS_SELECT =
		"SELECT nImageNr, nAccountNr, cState, sID, dtUpload, dtRated"
		+ " FROM imagesaccounts";

	/**
	 * Message bundle named after this class. Keys ending in 1 are used in test mode and keys
	 * ending in 2 in a real run.
	 */
	private static final ResourceBundle rb;

	static
		{
		rb = ResourceBundle.getBundle(DeepMetaDB.class.getName());
		}

	/**
	 * Captured by every worker when it is built, so it must be set before any of the import
	 * methods is called.
	 */
	private DeepMetaSettings settings;

	/**
	 * In-memory keyword lookup that KeywordsWorker searches and extends. Like settings, it must be
	 * set before the import methods run.
	 */
	private Keywords keywords;

	/**
	 * Only ever set to true, and only when a directory is really inserted in a non-test run.
	 */
	private boolean bDirectoriesAdded;

	/**
	 * Set to true when a worker that really inserted a keyword is closed.
	 */
	private boolean bKeywordsAdded;

	public DeepMetaDB(Database db, DBManager dbManager)
		{
		super(db, dbManager);
		new DeepMetaCheck();
		}

	public void finish()
	{}

	public String getID()
		{
		return(ID);
		}

	public void setDeepMetaSettings(DeepMetaSettings settings)
		{
		this.settings = settings;
		}

	public void setKeywords(Keywords keywords)
		{
		this.keywords = keywords;
		}

	/**
	 * @return Gibt directoriesAdded zurück.
	 */
	public boolean isDirectoriesAdded()
		{
		return(bDirectoriesAdded);
		}

	/**
	 * @return Gibt keywordsAdded zurück.
	 */
	public boolean isKeywordsAdded()
		{
		return(bKeywordsAdded);
		}

	/**
	 * Matches selected, unfinished images to this account's imagesaccounts rows whose sID equals
	 * the image's metadata ID, then applies all workers to each match. It returns early without
	 * touching the database when nothing is selected and unfinished.
	 */
	public void checkIDAssigned(Account account, List<DeepMetaImageTableData> images, boolean bTest)
		throws
			SQLException,
			MethodFailedException
		{
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		TextWorker textWorker = null;
		AccountWorker accountWorker = null;
		KeywordsWorker keywordsWorker = null;
		EditorialWorker editorialWorker = null;

		try
			{
			int nLanguageNr = account.getLanguage().getNr();

			textWorker = new TextWorker(settings, con, nLanguageNr, bTest);
			// A null connection is passed because only update() is used here, and update() edits
			// the row of the result set below. AccountWorker therefore prepares no statement of
			// its own.
			accountWorker = new AccountWorker(null, account, bTest);
			keywordsWorker = new KeywordsWorker(dbManager, keywords, settings, con, account, bTest);
			editorialWorker = new EditorialWorker(settings, con, bTest);

			// Keyed by the metadata nID, so a stored sID such as "1234" finds its entry after
			// parsing.
			Map<Integer, DeepMetaImageTableData> map = new HashMap<>();

			for (DeepMetaImageTableData image : images)
				{
				if (image.isSelected() && !image.isFinished())
					{
					map.put(image.getDeepMetaImage().nID, image);
					}
				}

			if (map.isEmpty())
				{
				return;
				}

			String s = IMAGES_ACCOUNTS_SELECT + " WHERE nAccountNr=?";
			// The result set must be updatable because accountWorker.update writes state, ID and
			// timestamps straight into the current row.
			ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY,
									  ResultSet.CONCUR_UPDATABLE);
			ps.setInt(1, account.getNr());

			rs = ps.executeQuery();

			while (rs.next())
				{
				int nImageNr = rs.getInt(1);
				String sID = rs.getString(4);

				if (sID != null && sID.length() > 0)
					{
					// A non-numeric sID throws NumberFormatException and ends the whole pass.
					int nID = Integer.parseInt(sID);
					DeepMetaImageTableData image = map.get(nID);

					if (image != null)
						{
							image.appendMessage(rb.getString(bTest ? "idAssigned1" : "idAssigned2"));

							accountWorker.update(rs, image);
							textWorker.execute(image, nImageNr);
							keywordsWorker.execute(image, nImageNr);
							editorialWorker.execute(image, nImageNr);

							image.setFinished(true);
						}
					}
				}
			}
		finally
			{
			// The keyword flag is copied before closing, and every worker and statement is closed
			// before the connection is released, even after an exception.
			if (keywordsWorker != null)
				{
				if (keywordsWorker.isKeywordsAdded())
					{
					bKeywordsAdded = true;
					}

				keywordsWorker.close();
				}

			if (accountWorker != null)
				{
				accountWorker.close();
				}

			if (textWorker != null)
				{
				textWorker.close();
				}

			if (editorialWorker != null)
				{
				editorialWorker.close();
				}

			if (rs != null)
				{
				rs.close();
				}

			if (ps != null)
				{
				ps.close();
				}

			db.releaseConnection(con);
			}
		}

	/**
	 * Finds or creates the directory and the image record for each selected, unfinished entry
	 * whose file exists on disk, then applies all workers. nImageCount is this call's copy of the
	 * current image total and counts up for each new image. Example: with 98 and a maximum of 100,
	 * the third new file raises the count to 101 and throws, even in test mode.
	 */
	public void addFiles(Account account, List<DeepMetaImageTableData> images, boolean bTest,
						 int nImageCount, int nMaxImageCount)
		throws
			SQLException,
			MethodFailedException
		{
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Worker worker = null;

		try
			{
			account.getLanguage().getNr();
			worker = new Worker(con, account, bTest);

			// Existing directories are indexed by path so that the parent folder of each file can
			// be looked up in constant time.
			ImagesDBModule imagesDBModule = (ImagesDBModule) dbManager.getDatabaseModule("IMAGES");
			List<Directory> dirList = imagesDBModule.getDirectories(con, false);
			Map<String, Directory> dirMap = new HashMap<>();

			for (Directory dir : dirList)
				{
				dirMap.put(dir.getPath(), dir);
				}

			String s = "SELECT nImageNr FROM images WHERE nDirectoryNr=? AND sFilename=?";
			ps = con.prepareStatement(s);

			Set<Integer> imageNumbers = new HashSet<>();

			for (DeepMetaImageTableData image : images)
				{
				if (!image.isSelected() || image.isFinished())
					{
					continue;
					}

				DeepMetaImage dmImage = image.getDeepMetaImage();
				String sFilename = dmImage.sFilename;

				if (sFilename != null && sFilename.length() > 0)
					{
					File file = new File(sFilename);

					if (file.exists())
						{
						// Backslashes are turned into slashes so that a Windows-style parent path
						// matches the stored form, e.g. C:\pics\a becomes C:/pics/a.
						String sPath = file.getParent().replace('\\', '/');
						Directory dir = dirMap.get(sPath);

						if (dir == null)
							{
							dir = new Directory();
							dir.setPath(sPath);

							// The new directory is cached even in test mode, so later files in the
							// same folder report it only once.
							dirMap.put(sPath, dir);

							if (!bTest)
								{
								imagesDBModule.insertDirectory(con, dir);

								bDirectoriesAdded = true;
								}

							image.appendMessage(rb.getString(bTest ? "dirAdded1" : "dirAdded2"));
							}

						String sName = file.getName();
						int nImageNr = 0;

						ps.setInt(1, dir.getNr());
						ps.setString(2, sName);

						rs = ps.executeQuery();

						if (rs.next())
							{
							nImageNr = rs.getInt(1);
							}
						else
							{
							// The limit applies only to images not yet in the database. Files
							// already stored never count.
							if (++nImageCount > nMaxImageCount)
								{
								throw new MethodFailedException(Util.getLocalizedMessage(rb,
									"maximumImageCountReached.text",
									Integer.valueOf(nMaxImageCount)));
								}

							if (!bTest)
								{
								ImageData imageData = new ImageData();
								imageData.setFilename(sName);

								imagesDBModule.insertImage(con, dir.getNr(), imageData);
								// In test mode nImageNr stays 0 for a new image, and the workers
								// then run against image number 0.
								nImageNr = imageData.getImageNr();
								}
							}

						rs.close();
						rs = null;

						// Skips an entry whose image was already handled in this call, so two
						// entries pointing at the same file do not both write to it. The second
						// entry stays unfinished.
						if (!imageNumbers.contains(nImageNr))
							{
							image.appendMessage(rb.getString(bTest ? "fileAdded1" : "fileAdded2"));

							// Only real numbers are remembered. Test-mode zeros are never treated
							// as duplicates.
							if (nImageNr > 0)
								{
								imageNumbers.add(nImageNr);
								}

							worker.execute(image, nImageNr);

							image.setFinished(true);
							}
						}
					else
						{
						image.appendMessage(rb.getString("fileNotExists"));
						}
					}
				}
			}
		finally
			{
			if (worker != null)
				{
				worker.close();
				}

			if (rs != null)
				{
				rs.close();
				}

			if (ps != null)
				{
				ps.close();
				}

			db.releaseConnection(con);
			}
		}

	/**
	 * Assigns entries to local images by bare file name, ignoring case and directory. Only names
	 * that occur exactly once in the images table can be assigned.
	 */
	public void assignFilenames(Account account, List<DeepMetaImageTableData> images, boolean bTest)
		throws
			SQLException,
			MethodFailedException
		{
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Worker worker = null;

		try
			{
			worker = new Worker(con, account, bTest);

			Map<String, Integer> map = new HashMap<>();

			String s = "SELECT nImageNr, sFilename FROM images";
			ps = con.prepareStatement(s);

			rs = ps.executeQuery();

			while (rs.next())
				{
				int nImageNr = rs.getInt(1);
				String sFilename = rs.getString(2);

				if (sFilename != null && sFilename.length() > 0)
					{
					sFilename = sFilename.toLowerCase();

					// A name seen a second time is mapped to 0, which marks it as ambiguous.
					// Example: two rows named IMG_1.jpg and img_1.JPG both become img_1.jpg, which
					// maps to 0 and is never assigned.
					if (!map.containsKey(sFilename))
						{
						map.put(sFilename, Integer.valueOf(nImageNr));
						}
					else
						{
						map.put(sFilename, Integer.valueOf(0));
						}
					}
				}

			rs.close();
			rs = null;

			for (DeepMetaImageTableData image : images)
				{
				if (!image.isSelected() || image.isFinished())
					{
					continue;
					}

				DeepMetaImage dmImage = image.getDeepMetaImage();
				String sFilename = dmImage.sFilename;

				if (sFilename != null && sFilename.length() > 0)
					{
					// Reduces the metadata path to its file name. The last '/' is tried first,
					// then the last '\\', so C:\photos\Beach.JPG becomes beach.jpg after
					// lowercasing.
					int n = sFilename.lastIndexOf('/');

					if (n >= 0)
						{
						sFilename = sFilename.substring(n + 1);
						}
					else
						{
						n = sFilename.lastIndexOf('\\');

						if (n > 0)
							{
							sFilename = sFilename.substring(n + 1);
							}
						}

					sFilename = sFilename.toLowerCase();

					Integer imageNr = map.get(sFilename);

					if (imageNr != null && imageNr.intValue() > 0)
						{
						image.appendMessage(rb.getString(bTest ? "fileAssignment1" : "fileAssignment2"));

						worker.execute(image, imageNr);

						image.setFinished(true);

						// Removing the name stops a second entry with the same file name from
						// being assigned to the same image.
						map.remove(sFilename);
						}
					}
				}
			}
		finally
			{
			if (worker != null)
				{
				worker.close();
				}

			if (rs != null)
				{
				rs.close();
				}

			if (ps != null)
				{
				ps.close();
				}

			db.releaseConnection(con);
			}
		}

	/**
	 * Applies the workers to entries for which the user picked a local image in the ID browser.
	 * Entries with no pick, or with an image number of 0 or less, are skipped.
	 */
	public void saveAssignements(Account account, List<IDBrowserData> datas, boolean bTest)
		throws
			SQLException,
			MethodFailedException
		{
		Connection con = db.getConnection();
		Worker worker = null;

		try
			{
			worker = new Worker(con, account, bTest);

			for (IDBrowserData idBrowserData : datas)
				{
				int nImageNr = 0;
				LocalImageData lid = idBrowserData.getSelectedLocalImageData();

				if (lid != null)
					{
					nImageNr = lid.getImageNr();
					}

				// The browser's user data must be the DeepMetaImageTableData that belongs to this
				// row, otherwise the cast fails.
				DeepMetaImageTableData image = (DeepMetaImageTableData) idBrowserData.getUserData();

				if (nImageNr > 0 && image.isSelected() && !image.isFinished())
					{
					image.appendMessage(rb.getString(bTest ? "idAssignment1" : "idAssignment2"));

					worker.execute(image, nImageNr);

					image.setFinished(true);
					}
				}
			}
		finally
			{
			if (worker != null)
				{
				worker.close();
				}

			db.releaseConnection(con);
			}
		}

	/**
	 * Bundles the four workers so the path, file name and browser passes apply one fixed sequence.
	 * Being an inner class, it reads the outer settings and keywords and sets the outer keyword
	 * flag.
	 */
	private class Worker
	{
	private final TextWorker textWorker;
	private final AccountWorker accountWorker;
	private final KeywordsWorker keywordsWorker;
	private final EditorialWorker editorialWorker;

	public Worker(Connection con, Account account, boolean bTest)
		throws SQLException
		{
		int nLanguageNr = account.getLanguage().getNr();

		textWorker = new TextWorker(settings, con, nLanguageNr, bTest);
		// Unlike in checkIDAssigned, the real connection is passed, so AccountWorker can select or
		// insert the account row itself.
		accountWorker = new AccountWorker(con, account, bTest);
		keywordsWorker = new KeywordsWorker(dbManager, keywords, settings, con, account, bTest);
		editorialWorker = new EditorialWorker(settings, con, bTest);
		}

	/**
	 * Texts first, then account data, keywords and editorial fields, all for the same image
	 * number.
	 */
	public void execute(DeepMetaImageTableData image, int nImageNr)
		throws SQLException
		{
		textWorker.execute(image, nImageNr);
		accountWorker.execute(image, nImageNr);
		keywordsWorker.execute(image, nImageNr);
		editorialWorker.execute(image, nImageNr);
		}

	public void close()
		throws SQLException
		{
		if (keywordsWorker != null)
			{
			if (keywordsWorker.isKeywordsAdded())
				{
				bKeywordsAdded = true;
				}

			keywordsWorker.close();
			}

		if (accountWorker != null)
			{
			accountWorker.close();
			}

		if (textWorker != null)
			{
			textWorker.close();
			}

		if (editorialWorker != null)
			{
			editorialWorker.close();
			}
		}
	}

	/**
	 * Writes title and description for one image in the account's language, using an updatable
	 * query against imagestexts.
	 */
	static class TextWorker
	{
	private final DeepMetaSettings settings;
	private final PreparedStatement ps;
	private final int nLanguageNr;
	private final boolean bTest;

	public TextWorker(DeepMetaSettings settings, Connection con, int nLanguageNr, boolean bTest)
		throws SQLException
		{
		this.settings = settings;
		this.nLanguageNr = nLanguageNr;
		this.bTest = bTest;

		String s = "SELECT nImageNr, nLanguageNr, sTitle, sDescription"
			+ " FROM imagestexts"
			+ " WHERE nImageNr=? AND nLanguageNr=?";
		ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY,
								  ResultSet.CONCUR_UPDATABLE);
		// The language parameter is fixed once here. execute only sets the image number.
		ps.setInt(2, nLanguageNr);
		}

	public void execute(DeepMetaImageTableData image, int nImageNr)
		throws SQLException
		{
		DeepMetaImage dmImage = image.getDeepMetaImage();

		ps.setInt(1, nImageNr);

		ResultSet rs = ps.executeQuery();

		if (rs.next())
			{
			boolean bUpdateTitle = false;
			String sTitle = rs.getString(3);

			// An existing title is replaced only when it is empty or overwriting is enabled. The
			// description follows the same rule.
			if (sTitle == null || sTitle.length() == 0 || settings.isOverwriteTexts())
				{
				rs.updateString(3, dmImage.sTitle);
				bUpdateTitle = true;
				}

			boolean bUpdateDescription = false;
			String sDescription = rs.getString(4);

			if (sDescription == null || sDescription.length() == 0 || settings.isOverwriteTexts())
				{
				rs.updateString(4, getDescription(dmImage));
				bUpdateDescription = true;
				}

			// In test mode the staged column updates are never written, but the messages below
			// still report what would change.
			if (!bTest && (bUpdateTitle || bUpdateDescription))
				{
				rs.updateRow();
				}

			if (bUpdateTitle)
				{
				image.appendMessage(rb.getString(bTest ? "titleSet1" : "titleSet2"));
				}

			if (bUpdateDescription)
				{
				image.appendMessage(rb.getString(bTest ? "descriptionSet1" : "descriptionSet2"));
				}
			}
		else
			{
			// If there is no text row for this language yet, both title and description are
			// reported, and the row is inserted only in a real run.
			if (!bTest)
				{
				rs.moveToInsertRow();

				rs.updateInt(1, nImageNr);
				rs.updateInt(2, nLanguageNr);
				rs.updateString(3, dmImage.sTitle);
				rs.updateString(4, getDescription(dmImage));

				rs.insertRow();
				}

			image.appendMessage(rb.getString(bTest ? "titleSet1" : "titleSet2"));
			image.appendMessage(rb.getString(bTest ? "descriptionSet1" : "descriptionSet2"));
			}

		rs.close();
		}

	/**
	 * Builds the description from the metadata and, for editorial images with editorial text,
	 * applies the editorial text mode. Mode 1 replaces the description, mode 2 uses the editorial
	 * text only if the description is empty, and mode 3 appends it. Example for mode 3: "Beach"
	 * plus "Berlin, Germany" gives "Beach\nBerlin, Germany". Any other mode leaves the description
	 * as it is.
	 */
	private String getDescription(DeepMetaImage dmImage)
		{
		String s = dmImage.sDescription;

		if (dmImage.bEditorial)
			{
			if (dmImage.sEditorialText != null && dmImage.sEditorialText.length() > 0)
				{
				switch (settings.getEditorialTextMode())
					{
					case 1:
						{
						s = dmImage.sEditorialText;
						break;
						}
					case 2:
						{
						if (s == null || s.length() == 0)
							{
							s = dmImage.sEditorialText;
							}
						break;
						}
					case 3:
						{
						if (s != null)
							{
							s += "\n" + dmImage.sEditorialText;
							}
						else
							{
							s = dmImage.sEditorialText;
							}
						break;
						}
					}
				}
			}

		// URL blocks are stripped after the editorial merge, so they are also removed from the
		// editorial text.
		return(settings.isRemoveURLs() ? removeURLs(s) : s);
		}

	public void close()
		throws SQLException
		{
		if (ps != null)
			{
			ps.close();
			}
		}
	}

	/**
	 * Maintains the imagesaccounts row that links an image to the account: its state, its metadata
	 * ID and the upload and rating timestamps.
	 */
	static class AccountWorker
	{
	private PreparedStatement ps;
	private final Account account;
	private final boolean bTest;

	public AccountWorker(Connection con, Account account, boolean bTest)
		throws SQLException
		{
		this.account = account;
		this.bTest = bTest;

		// Without a connection no statement is prepared, so only update() may be used, on a result
		// set supplied by the caller.
		if (con != null)
			{
			String s = IMAGES_ACCOUNTS_SELECT + " WHERE nImageNr=? AND nAccountNr=?";
			ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY,
									  ResultSet.CONCUR_UPDATABLE);
			ps.setInt(2, account.getNr());
			}
		}

	public void execute(DeepMetaImageTableData image, int nImageNr)
		throws SQLException
		{
		DeepMetaImage dmImage = image.getDeepMetaImage();

		ps.setInt(1, nImageNr);

		ResultSet rs = ps.executeQuery();

		if (rs.next())
			{
				update(rs, image);
			}
		else
			{
			if (!bTest)
				{
				rs.moveToInsertRow();

				rs.updateInt(1, nImageNr);
				rs.updateInt(2, account.getNr());
				// The state is stored as the string form of its DB state, and the metadata ID as
				// decimal text, the form that checkIDAssigned parses back.
				rs.updateString(3, String.valueOf(dmImage.getAccountState().getDBState()));
				rs.updateString(4, String.valueOf(dmImage.nID));

				updateTimestamps(rs, dmImage, null, null);

				rs.insertRow();
				}

			image.appendMessage(rb.getString(bTest ? "accountInfoInsert1" : "accountInfoInsert2"));
			}

		rs.close();
		}

	/**
	 * Edits the current row of an updatable result set whose columns are ordered as in
	 * IMAGES_ACCOUNTS_SELECT. The state is always aligned with the metadata, while an existing sID
	 * is kept.
	 */
	public void update(ResultSet rs, DeepMetaImageTableData image)
		throws SQLException
		{
		DeepMetaImage dmImage = image.getDeepMetaImage();

		ImageAccountState state = ImageAccountState.getState(rs.getString(3));
		String sID = rs.getString(4);
		Timestamp tsUpload = rs.getTimestamp(5);
		Timestamp tsRated = rs.getTimestamp(6);

		// Wenn bekannt ist, dass das Bild zu dem aktuellen Account gehört, stellen wir
		// den Bildstatus immer so ein, wie er auch im Meta-Datensatz gespeichert ist.

		ImageAccountState dmState = dmImage.getAccountState();

		if (dmState != state)
			{
			rs.updateString(3, String.valueOf(dmState.getDBState()));
			}

		if (sID == null || sID.length() == 0)
			{
			rs.updateString(4, String.valueOf(dmImage.nID));
			}

		// The stored timestamps are passed in so that existing values survive and only empty
		// columns get filled.
		updateTimestamps(rs, dmImage, tsUpload, tsRated);

		if (!bTest)
			{
			rs.updateRow();
			}

		image.appendMessage(rb.getString(bTest ? "accountInfoUpdate1" : "accountInfoUpdate2"));
		}

	/**
	 * Derives the expected dates from the metadata state. DEFAULT and UPLOAD clear both, OPEN sets
	 * only the upload date, and ACCEPTED or REJECTED also set a rating date computed by
	 * DateTime.calcDate from the upload date and the account's rating duration. Any other state
	 * clears both.
	 */
	private void updateTimestamps(ResultSet rs, DeepMetaImage dmImage, Timestamp tsUpload,
								  Timestamp tsRated)
		throws SQLException
		{
		Date dtUpload = null;
		Date dtRated = null;

		switch (dmImage.getAccountState())
			{
			case DEFAULT:
			case UPLOAD:
				{
				dtUpload = null;
				dtRated = null;
				break;
				}
			case OPEN:
				{
				dtUpload = dmImage.dtUploadDate;
				dtRated = null;
				break;
				}
			case ACCEPTED:
			case REJECTED:
				{
				dtUpload = dmImage.dtUploadDate;
				dtRated = DateTime.calcDate(dmImage.dtUploadDate, account.getRatingDuration());
				break;
				}
			}

		// A non-null date is written only when the column is still empty. A null date always
		// clears the column, so an OPEN image loses any stored rating date.
		if (dtUpload != null)
			{
			if (tsUpload == null)
				{
				rs.updateTimestamp(5, new Timestamp(dtUpload.getTime()));
				}
			}
		else
			{
			rs.updateNull(5);
			}

		if (dtRated != null)
			{
			if (tsRated == null)
				{
				rs.updateTimestamp(6, new Timestamp(dtRated.getTime()));
				}
			}
		else
			{
			rs.updateNull(6);
			}
		}

	public void close()
		throws SQLException
		{
		if (ps != null)
			{
			ps.close();
			}
		}
	}

	/**
	 * Adds keyword assignments for an image from the metadata tags, creating keywords that don't
	 * exist yet and appending them after the image's existing positions.
	 */
	static class KeywordsWorker
	{
	private final DBManager dbManager;
	private final DeepMetaSettings settings;
	private Keywords keywords;

	private final PreparedStatement psSelect;
	private final PreparedStatement psDelete;
	private final PreparedStatement psInsert;
	private final Account account;
	private final boolean bTest;

	private int nLangIndex;

	private KeywordsDBModule keywordsDBModule;

	private boolean bKeywordsAdded;

	public KeywordsWorker(DBManager dbManager, Keywords keywords, DeepMetaSettings settings,
						  Connection con, Account account, boolean bTest)
		throws SQLException
		{
		this.dbManager = dbManager;
		this.keywords = keywords;
		this.settings = settings;
		this.account = account;
		this.bTest = bTest;

		keywordsDBModule = (KeywordsDBModule) dbManager.getDatabaseModule("KEYWORDS");

		// Index of the account language among the additional languages, or -1 when it is not one
		// of them, in which case new keywords get no translation.
		nLangIndex = -1;
		int nLangNr = account.getLanguage().getNr();
		Language[] languages = Configuration.getAdditionalLanguages();

		for (int i = 0; i < languages.length; i++)
			{
			if (languages[i].getNr() == nLangNr)
				{
				nLangIndex = i;
				break;
				}
			}

		String s = "SELECT nImageNr, nPosition, nKeywordNr"
			+ " FROM imageskeywords WHERE nImageNr=?"
			+ " ORDER BY nPosition";
		psSelect = con.prepareStatement(s);

		s = "DELETE FROM imageskeywords WHERE nImageNr=?";
		psDelete = con.prepareStatement(s);

		s = "INSERT INTO imageskeywords (nImageNr, nPosition, nKeywordNr) VALUES (?,?,?)";
		psInsert = con.prepareStatement(s);
		}

	public void execute(DeepMetaImageTableData image, int nImageNr)
		throws SQLException
		{
		DeepMetaImage dmImage = image.getDeepMetaImage();
		DeepMetaImageTag[] tags = dmImage.tags;

		Set<Integer> keywordSet = new HashSet<>();
		int nMaxPos = 0;

		// Mode 1 in a real run replaces all assignments, so positions restart at 1. In every other
		// case the existing keyword numbers and the highest position are read, and new keywords
		// are appended after it, e.g. positions 1, 2 and 5 lead to 6, 7 and so on.
		if (settings.getKeywordAssignmentsMode() == 1
			&& !bTest)
			{
			psDelete.setInt(1, nImageNr);
			psDelete.executeUpdate();
			}
		else
			{
			psSelect.setInt(1, nImageNr);

			ResultSet rs = psSelect.executeQuery();

			while (rs.next())
				{
				int nPos = rs.getInt(2);

				if (nPos > nMaxPos)
					{
					nMaxPos = nPos;
					}

				keywordSet.add(rs.getInt(3));
				}

			rs.close();
			}

		psInsert.setInt(1, nImageNr);

		for (DeepMetaImageTag imageTag : tags)
			{
			String sDescriptions = getDescriptions(imageTag);

			// The lookup can give one Keyword or a List of keywords sharing the name. A match also
			// needs the joined term descriptions to equal the keyword's description.
			Object o = keywords.getKeyword(imageTag.tag.sName);
			Keyword keyword = null;

			if (o != null)
				{
				if (o instanceof Keyword && matchesKeyword((Keyword) o, sDescriptions))
					{
					keyword = (Keyword) o;
					}
				else if (o instanceof List)
					{
					@SuppressWarnings("unchecked")
					List<Keyword> list = (List<Keyword>) o;

					for (Keyword kw : list)
						{
						if (matchesKeyword(kw, sDescriptions))
							{
							keyword = kw;
							break;
							}
						}
					}
				}

			// No match leads to a new top-level keyword that uses the tag name and the joined
			// descriptions. It is stored and added to the lookup only in a real run.
			if (keyword == null)
				{
				keyword = new Keyword();

				keyword.setParentNr(-1);
				keyword.setName(imageTag.tag.sName);
				keyword.setDescription(sDescriptions);
				keyword.setPriority(0);
				keyword.setInclude(true);

				if (nLangIndex >= 0)
					{
					keyword.getTranslations()[nLangIndex] = imageTag.tag.sName;
					}

				if (!bTest)
					{
					keywordsDBModule.insertKeyword(keyword);
					keywords.addKeyword(keyword);

					bKeywordsAdded = true;
					}
				}

			// A keyword is linked only in a real run and only if the image didn't already have it.
			// In mode 2 it is also linked only when the image had no keywords before this call.
			// keywordSet holds just the assignments read above.
			if (!bTest && !keywordSet.contains(keyword.getNr())
				&& (settings.getKeywordAssignmentsMode()
					== 2 && keywordSet.isEmpty()
					|| settings.getKeywordAssignmentsMode()
					!= 2))
				{
				psInsert.setInt(2, ++nMaxPos);
				psInsert.setInt(3, keyword.getNr());

				psInsert.executeUpdate();
				}
			}
		}

	/**
	 * Joins the descriptions of the tag's terms with ", ", e.g. sea and sand give "sea, sand". A
	 * tag with no terms gives an empty string.
	 */
	private String getDescriptions(DeepMetaImageTag imageTag)
		{
		StringBuilder sb = new StringBuilder();

		if (imageTag.terms != null)
			{
			for (DeepMetaTerm term : imageTag.terms)
				{
				if (sb.length() > 0)
					{
					sb.append(", ");
					}

				if (term.sDescription != null && term.sDescription.length() > 0)
					{
					sb.append(term.sDescription);
					}
				}
			}

		return(sb.toString());
		}

	/**
	 * Compares the keyword's description with the joined term descriptions using
	 * StringUtil.isEqual.
	 */
	private boolean matchesKeyword(Keyword keyword, String sDescription)
		{
		return(StringUtil.isEqual(keyword.getDescription(), sDescription));
		}

	/**
	 * @return Gibt keywordsAdded zurück.
	 */
	public boolean isKeywordsAdded()
		{
		return(bKeywordsAdded);
		}

	public void close()
		throws SQLException
		{
		if (psInsert != null)
			{
			psInsert.close();
			}

		if (psDelete != null)
			{
			psDelete.close();
			}

		if (psSelect != null)
			{
			psSelect.close();
			}
		}
	}

	/**
	 * Marks editorial images in the images table and sets their editorial date and country.
	 * Non-editorial images are left unchanged.
	 */
	static class EditorialWorker
	{
	private final DeepMetaSettings settings;
	private final PreparedStatement ps;
	private final boolean bTest;

	public EditorialWorker(DeepMetaSettings settings, Connection con, boolean bTest)
		throws SQLException
		{
		this.settings = settings;
		this.bTest = bTest;

		String s = "SELECT nImageNr, cEditorial, dtEditorial, sEditorialCountry"
			+ " FROM images"
			+ " WHERE nImageNr=?";
		ps = con.prepareStatement(s, ResultSet.TYPE_FORWARD_ONLY,
								  ResultSet.CONCUR_UPDATABLE);
		}

	public void execute(DeepMetaImageTableData image, int nImageNr)
		throws SQLException
		{
		DeepMetaImage dmImage = image.getDeepMetaImage();

		if (dmImage.bEditorial)
			{
			ps.setInt(1, nImageNr);

			ResultSet rs = ps.executeQuery();

			// If no images row exists for the number, nothing is changed and no message is added.
			if (rs.next())
				{
				rs.updateString(2, "Y");
				DBUtil.setDate(rs, 3, dmImage.dtEditorialDate);
				rs.updateString(4, dmImage.sEditorialCountry);

				if (!bTest)
					{
					rs.updateRow();
					}

				image.appendMessage(rb.getString(bTest ? "editorialUpdate1" : "editorialUpdate2"));
				}

			rs.close();
			}
		}

	public void close()
		throws SQLException
		{
		if (ps != null)
			{
			ps.close();
			}
		}
	}

	/**
	 * Removes every block from "[url=" to the next "[/url]", then trims the result and collapses
	 * runs of two or more spaces. Example: "See [url=x]site[/url]  now" becomes "See   now" and
	 * then "See now". If a block is never closed, everything from its opening onward is dropped.
	 * Null or empty input comes back unchanged.
	 */
	protected static String removeURLs(String s)
		{
		if (s != null && s.length() > 0)
			{
			StringBuilder sb = new StringBuilder();
			int n = 0;

			while (n < s.length())
				{
				int nEnd;
				int nStart = s.indexOf("[url=", n);

				if (nStart < 0)
					{
					sb.append(s.substring(n));
					break;
					}

				sb.append(s.substring(n, nStart));
				nEnd = s.indexOf("[/url]", nStart);

				if (nEnd < 0)
					{
					break;
					}

				// Resumes the scan just past the closing tag, which is six characters long.
				n = nEnd + 6;
				}

			Matcher matcher = spacePattern.matcher(sb.toString().trim());

			return(matcher.replaceAll(" "));
			}

		return(s);
		}

	/**
	 * Matches two or more spaces. It is built during class initialization, before removeURLs can
	 * run.
	 */
	private static final Pattern spacePattern = Pattern.compile(" {2,}");
}
