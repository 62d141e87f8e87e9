/*
 * Writes a small portfolio folder in the binary layout the importer reads: two assets and a purged
 * one, with photo and thumbnail JPEGs. The first test runs readData, fills a table model owned by
 * a dialog created on the event thread, and transfers all rows to the iStockphoto account through
 * a DeepMetaDB module with "add files" set. It checks the result with SQL joins over images,
 * directories, texts, account data and keywords. The second test cuts three bytes off one asset
 * file and expects readData to refuse it with a message naming that file.
 */
package de.obnoro.photography.importexport.deepmeta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.db.Database;
import de.obnoro.photography.Client;
import de.obnoro.photography.TestProgram;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Import > Deep Meta: a portfolio folder in Deep Meta's binary format is read as the dialog's "Import" button
 * does it and the selected images are transferred as its "Transfer" button does (setting "add files").
 */
public class DeepMetaImportTest
{
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp () throws Exception
	{
		// A third agency beyond the two defaults, so that an iStockphoto account exists for the
		// transfer.
		TestProgram.setUp(dir, TestProgram.LANGUAGES, TestProgram.CURRENCIES,
			List.of("Fotolia", "Shutterstock", "iStockphoto"), TestProgram.PASSWORD);
		TestProgram.start(dir, TestProgram.PASSWORD);
	}

	@AfterAll
	static void tearDown () throws Exception
	{
		TestProgram.shutdown();
	}

	@Test
	void transferAddsImagesWithTextsStateIDAndKeywords () throws Exception
	{
		// Each test writes its own portfolio and photo folders, because the static folder and the
		// database are shared by both tests.
		File portfolio = dir.resolve("portfolio").toFile();
		File photos = dir.resolve("photos").toFile();
		writePortfolio(portfolio, photos);

		DeepMetaImport importer = new DeepMetaImport(portfolio.getAbsolutePath());
		assertEquals(false, importer.isDeepMetaRunning());
		importer.readData();
		AtomicReference<DeepMetaImportDialog> dialog = new AtomicReference<>();
		TestProgram.onEventThread(() -> dialog.set(new DeepMetaImportDialog(null)));
		// The table model takes the dialog as its owner; the model itself is filled on this
		// thread.
		DeepMetaTableModel tableModel = new DeepMetaTableModel(dialog.get());
		tableModel.importData(importer);
		tableModel.selectAll(true);

		Account istock = null;
		for (Account account : Accounts.getAccounts())
		{
			// Keeps the last account whose agency is named iStockphoto; it stays null if there is
			// none.
			if (account.getAgency().getName().equals("iStockphoto")) istock = account;
		}
		DeepMetaSettings settings = new DeepMetaSettings();
		settings.setAddFiles(true);
		Client client = Client.getInstance();
		// The module comes from the database manager and is given the settings and the client's
		// keywords before prepareTransfer and the two transfer calls.
		DeepMetaDB dbModule = (DeepMetaDB) client.getDatabaseManager().createDatabaseModule(DeepMetaDB.class);
		dbModule.setDeepMetaSettings(settings);
		dbModule.setKeywords(client.getKeywords());
		tableModel.prepareTransfer();
		dbModule.checkIDAssigned(istock, tableModel.getAllData(), false);
		dbModule.addFiles(istock, tableModel.getAllData(), false, client.getGeneralDBModule().getImageCount(), client.getLicImages());

		// Active apple is stored with state Y and pending market with O. Only market is editorial,
		// with its country; apple's empty country reads back as null. Keywords show the term
		// description, as in apple(fruit), while red has no term.
		assertEquals(List.of(
				photos.getAbsolutePath() + " apple.jpg Red apple|A red apple on a table N null " + istock.getNr() + " Y 1001 2023-05-10 apple(fruit) red",
				photos.getAbsolutePath() + " market.jpg Street market|Market in Berlin Y Germany " + istock.getNr() + " O 1002 2023-05-02 apple(fruit) market(food)"),
			query("SELECT d.sPath, i.sFilename, t.sTitle, t.sDescription, i.cEditorial, i.sEditorialCountry,"
				+ " a.nAccountNr, a.cState, a.sID, a.dtUpload, i.nImageNr"
				+ " FROM images i JOIN directories d ON d.nNr=i.nDirectoryNr JOIN imagestexts t ON t.nImageNr=i.nImageNr"
				+ " JOIN imagesaccounts a ON a.nImageNr=i.nImageNr ORDER BY i.sFilename"));
		// The transfer reports that it added a directory and new keywords.
		assertEquals(true, dbModule.isDirectoriesAdded());
		assertEquals(true, dbModule.isKeywordsAdded());
	}

	@Test
	void truncatedAssetFileIsRefused () throws Exception
	{
		File portfolio = dir.resolve("broken").toFile();
		writePortfolio(portfolio, dir.resolve("photos2").toFile());
		File assetFile = new File(portfolio, "Dbs/AssetFile/1002.dmb");
		try (RandomAccessFile raf = new RandomAccessFile(assetFile, "rw"))
		{
			// After the cut, the body length stored in the file's header is larger than the data
			// that remains.
			raf.setLength(raf.length() - 3);
		}

		DeepMetaImport importer = new DeepMetaImport(portfolio.getAbsolutePath());
		MethodFailedException ex = assertThrows(MethodFailedException.class, importer::readData);
		// The message names the asset path without its .dmb extension.
		assertEquals("The file " + portfolio.getAbsolutePath() + "/Dbs/AssetFile/1002 contains invalid data.", ex.getMessage());
	}

	/** Rows of the query, columns joined by blanks; the last column (an image nr) is replaced by its keywords. */
	private static List<String> query (String sql) throws Exception
	{
		// The connection is borrowed from the database and given back in finally, even when an
		// assertion inside fails.
		Database db = Client.getInstance().getDatabaseManager().getDatabase();
		Connection con = db.getConnection();
		List<String> rows = new ArrayList<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			int n = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				StringBuilder sb = new StringBuilder();
				// Stops before column n, the image number, which serves only the keyword query.
				// Description is joined to the title with '|', and column 10, the upload
				// timestamp, is cut to its date, e.g. "2023-05-10".
				for (int i = 1; i < n; i++)
				{
					if (i == 4) sb.append('|');
					else if (i > 1) sb.append(' ');
					Object o = rs.getObject(i);
					sb.append(i == 10 ? o.toString().substring(0, 10) : o);
				}
				try (Statement st2 = con.createStatement(); ResultSet rs2 = st2.executeQuery(
					"SELECT k.sName, k.sDescription, k.nParentNr FROM imageskeywords ik JOIN keywords k ON k.nNr=ik.nKeywordNr"
					+ " WHERE ik.nImageNr=" + rs.getInt(n) + " ORDER BY k.sName"))
				{
					while (rs2.next())
					{
						assertEquals(-1, rs2.getInt(3));	// new keywords go to "unsorted"
						sb.append(' ').append(rs2.getString(1));
						// A keyword with a non-empty description appears as name(description).
						if (rs2.getString(2).length() > 0) sb.append('(').append(rs2.getString(2)).append(')');
					}
				}
				rows.add(sb.toString());
			}
		}
		finally
		{
			db.releaseConnection(con);
		}
		return rows;
	}

	// ---- Deep Meta's file format as DeepMetaImport reads it ---------------------------------------------------------

	/**
	 * Writes a Deep Meta portfolio folder with two assets: 1001 "Red apple" (active, keywords apple, red) and 1002
	 * "Street market" (pending, editorial, keywords market, apple); their image files go to photoDir.
	 */
	public static void writePortfolio (File baseDir, File photoDir) throws IOException
	{
		// Layout: Dbs holds the Terms, Tags and AssetFiles tables plus an AssetFile folder with
		// one file per asset; Assets/Max110 holds the thumbnails.
		File dbs = new File(baseDir, "Dbs");
		new File(dbs, "AssetFile").mkdirs();
		File thumbs = new File(baseDir, "Assets/Max110");
		thumbs.mkdirs();
		photoDir.mkdirs();

		// Terms t1 and t2 carry the descriptions fruit and food; tags 1 and 3 point to them, tag 2
		// (red) to none.
		writeTable(new File(dbs, "Terms.dmb"), List.of(term("t1", "fruit"), term("t2", "food")));
		writeTable(new File(dbs, "Tags.dmb"), List.of(tag(1, "apple", "t1"), tag(2, "red"), tag(3, "market", "t2")));

		Asset apple = new Asset(1001, DeepMetaImage.STATE_ACTIVE, false, "Red apple", "A red apple on a table",
			new File(photoDir, "apple.jpg"), ticks(2023, 5, 10), "", 0, "");
		// Each entry pairs a tag key number with the term ID the asset uses it with; an empty ID
		// means no term.
		apple.tags = new Object[][] { { 1, "t1" }, { 2, "" } };
		Asset market = new Asset(1002, DeepMetaImage.STATE_PENDING, true, "Street market", "Market in Berlin",
			new File(photoDir, "market.jpg"), ticks(2023, 5, 2), "BERLIN, GERMANY - May 1, 2023: market",
			ticks(2023, 5, 1), "Germany");
		market.tags = new Object[][] { { 3, "t2" }, { 1, "t1" } };
		// a purged asset: listed, but not significant, so it has no file of its own
		Asset purged = new Asset(999, DeepMetaImage.STATE_PURGED, false, "Old", "", new File(photoDir, "old.jpg"), 0, "", 0, "");

		List<byte[]> rows = new ArrayList<>();
		// All three assets become rows of AssetFiles, but only apple and market get an
		// AssetFile/<id>.dmb file and images.
		for (Asset asset : List.of(apple, market, purged)) rows.add(asset.row());
		writeTable(new File(dbs, "AssetFiles.dmb"), rows);
		for (Asset asset : List.of(apple, market))
		{
			Out out = new Out();
			// Asset file layout: 4 zero bytes, the body length as a little-endian int, then the
			// body.
			out.bytes(new byte[4]);
			byte[] body = asset.file();
			out.integer(body.length);
			out.bytes(body);
			out.writeTo(new File(dbs, "AssetFile/" + asset.nID + ".dmb"));
			writeJpeg(asset.file, asset.nID == 1001 ? Color.RED : Color.ORANGE, 400, 300);
			// The thumbnail is named "<id>-0-0.jpg" and is 110 by 82 pixels.
			writeJpeg(new File(thumbs, asset.nID + "-0-0.jpg"), asset.nID == 1001 ? Color.RED : Color.ORANGE, 110, 82);
		}
	}

	/** Terms, Tags, AssetFiles: a 12 byte header with the row count at 8, then rows each preceded by its length. */
	private static void writeTable (File file, List<byte[]> rows) throws IOException
	{
		// Eight zero bytes, then the row count, give the 12-byte header; a three-row table starts
		// with 8 zeros and then 03 00 00 00.
		Out out = new Out();
		out.bytes(new byte[8]);
		out.integer(rows.size());
		for (byte[] row : rows)
		{
			out.integer(row.length);
			out.bytes(row);
		}
		out.writeTo(file);
	}

	private static byte[] term (String sID, String sDescription)
	{
		// Term row: ID string, five zero bytes, description string.
		return new Out().string(sID).bytes(new byte[5]).string(sDescription).toByteArray();
	}

	private static byte[] tag (int nKey, String sName, String... termIDs)
	{
		// Tag row: 16-byte key, 4 zero bytes, name, 4 zero bytes and the term count, then for each
		// term 4 zero bytes, its ID and 4 zero bytes.
		Out out = new Out().bytes(key(nKey)).bytes(new byte[4]).string(sName).bytes(new byte[4]).integer(termIDs.length);
		for (String sID : termIDs) out.bytes(new byte[4]).string(sID).bytes(new byte[4]);
		return out.toByteArray();
	}

	private static byte[] key (int nKey)
	{
		// The number goes into the first byte and a fixed byte into the last. Tag rows and asset
		// tag references share this builder, so their keys match. The cast keeps only the number's
		// low 8 bits.
		byte[] key = new byte[16];
		key[0] = (byte) nKey;
		key[15] = (byte) 0xA5;
		return key;
	}

	/** 100 ns ticks since DeepMetaImport's base time, at 6:00 UTC of the day (the reader shifts by 6 hours). */
	private static long ticks (int nYear, int nMonth, int nDay)
	{
		// Epoch milliseconds of 06:00 UTC on the given day, shifted by the fixed offset and
		// multiplied by 10000, since one millisecond is 10000 ticks of 100 ns.
		long ms = java.time.LocalDate.of(nYear, nMonth, nDay).atTime(6, 0).toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
		return (ms + 62135603999396L) * 10000;
	}

	private static void writeJpeg (File file, Color color, int nWidth, int nHeight) throws IOException
	{
		// A solid colour with a white oval in the middle: red for apple, orange for market.
		BufferedImage image = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, nWidth, nHeight);
		g.setColor(Color.WHITE);
		g.fillOval(nWidth / 4, nHeight / 4, nWidth / 2, nHeight / 2);
		g.dispose();
		ImageIO.write(image, "jpg", file);
	}

	private static final class Asset
	{
		final int nID;
		final byte nState;
		final boolean bEditorial;
		final String sTitle, sDescription, sEditorialText, sEditorialCountry;
		final File file;
		final long nUpload, nEditorialDate;
		/**
		 * Each entry is an Integer key number and a String term ID; the array is empty unless set.
		 */
		Object[][] tags = new Object[0][];

		Asset (int nID, byte nState, boolean bEditorial, String sTitle, String sDescription, File file, long nUpload,
			String sEditorialText, long nEditorialDate, String sEditorialCountry)
		{
			this.nID = nID;
			this.nState = nState;
			this.bEditorial = bEditorial;
			this.sTitle = sTitle;
			this.sDescription = sDescription;
			this.file = file;
			this.nUpload = nUpload;
			this.sEditorialText = sEditorialText;
			this.nEditorialDate = nEditorialDate;
			this.sEditorialCountry = sEditorialCountry;
		}

		/** The fields both the AssetFiles row and the asset's own file start with. */
		private Out head ()
		{
			// ID and state as ints, 2 zero bytes, a flag byte of 0x10 when editorial, 1 zero byte,
			// then title, description, 20 zero bytes and the absolute path.
			return new Out().integer(nID).integer(nState).bytes(new byte[2]).bytes(new byte[] { (byte) (bEditorial ? 0x10 : 0) })
				.bytes(new byte[1]).string(sTitle).string(sDescription).bytes(new byte[20]).string(file.getAbsolutePath());
		}

		byte[] row ()
		{
			// After the head: 33 zero bytes, upload time, 60 zero bytes, editorial text, date and
			// country, and 4 closing zero bytes.
			return head().bytes(new byte[33]).date(nUpload).bytes(new byte[60])
				.string(sEditorialText).date(nEditorialDate).string(sEditorialCountry).bytes(new byte[4]).toByteArray();
		}

		byte[] file ()
		{
			// After the head: 8 zero bytes and the tag count, then for each tag 4 zero bytes, its
			// key, 8 zero bytes and its term ID.
			Out out = head().bytes(new byte[8]).integer(tags.length);
			for (Object[] tag : tags) out.bytes(new byte[4]).bytes(key((Integer) tag[0])).bytes(new byte[8]).string((String) tag[1]);
			return out.bytes(new byte[4]).integer(0)			// no categories
				.bytes(new byte[89]).string(sEditorialText).date(nEditorialDate).string(sEditorialCountry)
				.integer(0).bytes(new byte[4]).integer(0)		// no further data, no releases
				.toByteArray();
		}
	}

	/** Little-endian numbers, strings with a one or two byte length. */
	private static final class Out extends ByteArrayOutputStream
	{
		Out bytes (byte[] b)
		{
			write(b, 0, b.length);
			return this;
		}

		Out integer (int n)
		{
			// Low byte first; write(int) keeps the low 8 bits of each shifted value, so 1001 gives
			// E9 03 00 00.
			for (int i = 0; i < 4; i++) write(n >>> (8 * i));
			return this;
		}

		Out date (long n)
		{
			// The same as integer() for 8 bytes; the cast is needed because write takes an int.
			for (int i = 0; i < 8; i++) write((int) (n >>> (8 * i)));
			return this;
		}

		Out string (String s)
		{
			// Lengths below 128 take one byte. Longer ones store the low 7 bits with the high bit
			// set, then the rest shifted by 7, so 200 gives C8 01. The second byte keeps only 8
			// bits, which covers lengths up to 32767.
			byte[] b = s.getBytes();
			if (b.length < 0x80) write(b.length);
			else
			{
				write(0x80 | (b.length & 0x7F));
				write(b.length >> 7);
			}
			return bytes(b);
		}

		void writeTo (File file) throws IOException
		{
			try (FileOutputStream out = new FileOutputStream(file))
			{
				// Calls ByteArrayOutputStream.writeTo to copy the buffer into the file, which the
				// try closes.
				writeTo(out);
			}
		}
	}
}
