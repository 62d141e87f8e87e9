/*
 * Reads and writes a tree of keywords kept in the keywords table, with side tables for
 * per-language translations, per-account exclusions and the image-to-keyword links in
 * imageskeywords. Each public method that touches the database takes a connection from db and
 * releases it in its finally block. Private helpers reuse the caller's connection. insertKeyword
 * and updateKeyword write the main row first and then rewrite the side rows through
 * insertTranslations and insertExcludeAccounts. The two text-file imports share one insert
 * statement through addKeyword, which stores the generated number back into the Keyword so later
 * lines can use it as a parent. Boolean flags are stored as "Y" or "N".
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.db.Database;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.Keywords;
import de.obnoro.photography.data.Language;
import de.obnoro.photography.server.DBManager;
import de.obnoro.photography.server.DBModule;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * DBModule ID: KEYWORDS
 */
public final class KeywordsDBModule extends DBModule {

	/**
	 * Returned by getID to identify this module.
	 */
	public static final String ID = "KEYWORDS";

	public KeywordsDBModule(final Database db, final DBManager dbManager) {
		super(db, dbManager);
	}

	public String getID() {
		return ID;
	}

	/**
	 * Runs three queries on one connection: the keyword rows first, then translations and
	 * exclusions attached by keyword number. Parents stay as plain numbers, so no tree is built.
	 * The list keeps the row order of the first query, which has no ORDER BY.
	 */
	public List<Keyword> getKeywords() throws SQLException {
		final List<Keyword> keywordList = new ArrayList<Keyword>();

		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Indexes the loaded keywords by nNr so the later queries can find their keyword
			// directly. Rows that point at a number not loaded here are skipped.
			final Map<Integer, Keyword> keywordMap = new HashMap<Integer, Keyword>();

			String s = "SELECT nNr, nParentNr, sName, sDescription, nPriority, cInclude, cIncludeParents, cIncludeChildren, cSynonym FROM keywords";
			ps = con.prepareStatement(s);
			rs = ps.executeQuery();
			while (rs.next()) {
				final Keyword keyword = new Keyword();
				int nPos = 1;
				keyword.setNr(rs.getInt(nPos++));
				keyword.setParentNr(rs.getInt(nPos++));
				keyword.setName(rs.getString(nPos++));
				keyword.setDescription(rs.getString(nPos++));
				keyword.setPriority(rs.getInt(nPos++));
				// Only a first character of 'Y' counts as true; any other character reads as
				// false.
				keyword.setInclude(rs.getString(nPos++).charAt(0) == 'Y');
				keyword.setIncludeParents(rs.getString(nPos++).charAt(0) == 'Y');
				keyword.setIncludeChildren(rs.getString(nPos++).charAt(0) == 'Y');
				keyword.setSynonym(rs.getString(nPos++).charAt(0) == 'Y');
				keywordList.add(keyword);
				keywordMap.put(keyword.getNr(), keyword);
			}
			// Closed and set to null before the variables are reused, so the finally block only
			// closes what is still open.
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			// Maps each language number to its position in getAdditionalLanguages, which is also
			// the slot in every keyword's translations array. For example, languages numbered 7
			// and 9 give 7→0 and 9→1, so a row for language 9 lands in translations[1]. Rows for
			// languages not configured are dropped.
			final Map<Integer, Integer> langIndexMap = new HashMap<Integer, Integer>();
			final Language[] languages = Configuration.getAdditionalLanguages();
			for (int i = 0; i < languages.length; i++) {
				langIndexMap.put(languages[i].getNr(), i);
			}

			s = "SELECT nKeywordNr, nLanguageNr, sTranslation FROM keywordstranslations";
			ps = con.prepareStatement(s);
			rs = ps.executeQuery();
			while (rs.next()) {
				final int nKeywordNr = rs.getInt(1);
				final int nLanguageNr = rs.getInt(2);
				final String sTranslation = rs.getString(3);
				final Keyword keyword = keywordMap.get(nKeywordNr);
				if (keyword != null) {
					final Integer index = langIndexMap.get(nLanguageNr);
					if (index != null) {
						keyword.getTranslations()[index] = sTranslation;
					}
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			// Each exclusion row adds one account number to its keyword; several rows for one
			// keyword accumulate.
			s = "SELECT nKeywordNr, nAccountNr FROM keywordsexcludeaccounts";
			ps = con.prepareStatement(s);
			rs = ps.executeQuery();
			while (rs.next()) {
				final int nKeywordNr = rs.getInt(1);
				final int nAccountNr = rs.getInt(2);
				final Keyword keyword = keywordMap.get(nKeywordNr);
				if (keyword != null) {
					keyword.addExcludeAccount(nAccountNr);
				}
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}

		return keywordList;
	}

	/**
	 * The database generates nNr. It is written into the keyword before the side rows are
	 * inserted, because both helpers bind keyword.getNr().
	 */
	public void insertKeyword(final Keyword keyword) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String s = "INSERT INTO keywords (nParentNr, sName, sDescription, nPriority, cInclude, cIncludeParents, cIncludeChildren, cSynonym) VALUES (?,?,?,?,?,?,?,?)";
			ps = con.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
			int nPos = 1;
			ps.setInt(nPos++, keyword.getParentNr());
			ps.setString(nPos++, keyword.getName());
			ps.setString(nPos++, keyword.getDescription());
			ps.setInt(nPos++, keyword.getPriority());
			ps.setString(nPos++, keyword.isInclude() ? "Y" : "N");
			ps.setString(nPos++, keyword.isIncludeParents() ? "Y" : "N");
			ps.setString(nPos++, keyword.isIncludeChildren() ? "Y" : "N");
			ps.setString(nPos++, keyword.isSynonym() ? "Y" : "N");
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			rs.next();
			keyword.setNr(rs.getInt(1));
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			insertTranslations(con, keyword);
			insertExcludeAccounts(con, keyword);
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Writes every column except nParentNr; moveKeyword is the way to change the parent.
	 * Translations and exclusions are replaced by deleting all rows for the keyword and inserting
	 * the current ones.
	 */
	public void updateKeyword(final Keyword keyword) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			String s = "UPDATE keywords SET sName=?, sDescription=?, nPriority=?, cInclude=?, cIncludeParents=?, cIncludeChildren=?, cSynonym=? WHERE nNr=?";
			ps = con.prepareStatement(s);
			int nPos = 1;
			ps.setString(nPos++, keyword.getName());
			ps.setString(nPos++, keyword.getDescription());
			ps.setInt(nPos++, keyword.getPriority());
			ps.setString(nPos++, keyword.isInclude() ? "Y" : "N");
			ps.setString(nPos++, keyword.isIncludeParents() ? "Y" : "N");
			ps.setString(nPos++, keyword.isIncludeChildren() ? "Y" : "N");
			ps.setString(nPos++, keyword.isSynonym() ? "Y" : "N");
			ps.setInt(nPos++, keyword.getNr());
			ps.executeUpdate();
			ps.close();

			s = "DELETE FROM keywordstranslations WHERE nKeywordNr=?";
			ps = con.prepareStatement(s);
			ps.setInt(1, keyword.getNr());
			ps.executeUpdate();
			ps.close();
			insertTranslations(con, keyword);

			s = "DELETE FROM keywordsexcludeaccounts WHERE nKeywordNr=?";
			ps = con.prepareStatement(s);
			ps.setInt(1, keyword.getNr());
			ps.executeUpdate();
			ps.close();
			ps = null;
			insertExcludeAccounts(con, keyword);
		} finally {
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Inserts one row per additional language, using array index i for both the language and the
	 * translation slot. A null translation is stored as an empty string, so every configured
	 * language gets a row. The keyword number is bound once and reused for each execution.
	 */
	private void insertTranslations(final Connection con, final Keyword keyword) throws SQLException {
		PreparedStatement ps = null;
		try {
			final Language[] languages = Configuration.getAdditionalLanguages();
			final String s = "INSERT INTO keywordstranslations (nKeywordNr,nLanguageNr,sTranslation) VALUES (?,?,?)";
			ps = con.prepareStatement(s);
			ps.setInt(1, keyword.getNr());
			for (int i = 0; i < languages.length; i++) {
				ps.setInt(2, languages[i].getNr());
				String sTranslation = keyword.getTranslations()[i];
				if (sTranslation == null) sTranslation = "";
				ps.setString(3, sTranslation);
				ps.executeUpdate();
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
		}
	}

	private void insertExcludeAccounts(final Connection con, final Keyword keyword) throws SQLException {
		PreparedStatement ps = null;
		try {
			final Set<Integer> accountsSet = keyword.getExcludeAccountsSet();
			// With a null or empty set no statement is prepared and nothing is written.
			if (accountsSet != null && accountsSet.size() > 0) {
				final String s = "INSERT INTO keywordsexcludeaccounts (nKeywordNr,nAccountNr) VALUES (?,?)";
				ps = con.prepareStatement(s);
				ps.setInt(1, keyword.getNr());
				for (Integer account : accountsSet) {
					ps.setInt(2, account);
					ps.executeUpdate();
				}
				ps.close();
				ps = null;
			}
		} finally {
			if (ps != null) ps.close();
		}
	}


	/**
	 * Sets one Y/N column of a single keyword. The column name comes only from the fixed literals
	 * below, and the value and key are bound as parameters. cInclude has no flag number here.
	 */
	public void updateKeywordFlag(final Keyword keyword, final byte nFlag, final boolean bValue) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			String sFlag = null;
			// flag number to column name; unknown flags are ignored
			switch (nFlag) {
				case 1: sFlag = "cIncludeParents"; break;
				case 2: sFlag = "cIncludeChildren"; break;
				case 3: sFlag = "cSynonym"; break;
			}
			// For an unknown flag no statement runs, but the connection is still released in
			// finally.
			if (sFlag != null) {
				final String s = "UPDATE keywords SET " + sFlag + "=? WHERE nNr=?";
				ps = con.prepareStatement(s);
				int nPos = 1;
				ps.setString(nPos++, bValue ? "Y" : "N");
				ps.setInt(nPos++, keyword.getNr());
				ps.executeUpdate();
				ps.close();
				ps = null;
			}
		} finally {
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Prepares four delete statements once and runs them for each number in turn. This removes the
	 * keyword row, its image links, its translations and its exclusions. Keywords whose nParentNr
	 * points at a deleted number are left as they are.
	 */
	public void deleteKeywords(final List<Integer> keywordNumbers) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement psKeywords = null;
		PreparedStatement psImages = null;
		PreparedStatement psTranslations = null;
		PreparedStatement psExcludeAccounts = null;
		try {
			String s = "DELETE FROM keywords WHERE nNr=?";
			psKeywords = con.prepareStatement(s);
			s = "DELETE FROM imageskeywords WHERE nKeywordNr=?";
			psImages = con.prepareStatement(s);
			s = "DELETE FROM keywordstranslations WHERE nKeywordNr=?";
			psTranslations = con.prepareStatement(s);
			s = "DELETE FROM keywordsexcludeaccounts WHERE nKeywordNr=?";
			psExcludeAccounts = con.prepareStatement(s);
			for (Integer nr : keywordNumbers) {
				psKeywords.setInt(1, nr);
				psKeywords.executeUpdate();
				psImages.setInt(1, nr);
				psImages.executeUpdate();
				psTranslations.setInt(1, nr);
				psTranslations.executeUpdate();
				psExcludeAccounts.setInt(1, nr);
				psExcludeAccounts.executeUpdate();
			}
			psKeywords.close();
			psKeywords = null;
			psImages.close();
			psImages = null;
			psTranslations.close();
			psTranslations = null;
			psExcludeAccounts.close();
			psExcludeAccounts = null;
		} finally {
			if (psKeywords != null) psKeywords.close();
			if (psImages != null) psImages.close();
			if (psTranslations != null) psTranslations.close();
			if (psExcludeAccounts != null) psExcludeAccounts.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Changes only the parent number of the keyword; names, flags and side rows stay the same.
	 */
	public void moveKeyword(final int nKeywordNr, final int nNewParentNr) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			final String s = "UPDATE keywords SET nParentNr=? WHERE nNr=?";
			ps = con.prepareStatement(s);
			ps.setInt(1, nNewParentNr);
			ps.setInt(2, nKeywordNr);
			ps.executeUpdate();
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Merges the redundant keywords into keyword. Image links are moved to keyword's number, and
	 * any second link on the same image is deleted. Then the redundant keywords are removed
	 * together with their translations and exclusions.
	 */
	public void combineKeywords(final Keyword keyword, final Keyword[] redundantKeywords) throws SQLException {
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Builds a comma list of the redundant numbers and drops the trailing comma. At least
			// one redundant keyword is needed, since with none deleteCharAt gets index -1 and
			// throws.
			final StringBuilder sbRedundantKeywords = new StringBuilder();
			for (Keyword kw : redundantKeywords) {
				sbRedundantKeywords.append(kw.getNr()).append(",");
			}
			sbRedundantKeywords.deleteCharAt(sbRedundantKeywords.length() - 1);

			final StringBuilder sb = new StringBuilder();
			sb.append("SELECT nImageNr, nPosition, nKeywordNr FROM imageskeywords WHERE nKeywordNr IN (");
			sb.append(keyword.getNr()).append(",");
			sb.append(sbRedundantKeywords.toString());
			// Ordering by image and position groups each image's rows so that the first row seen
			// per image has its lowest position among these keywords.
			sb.append(") ORDER BY nImageNr, nPosition");
			ps = con.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			int nLastImageNr = -1;
			int nUnchangedCount = 0;
			final List<int[]> changeList = new ArrayList<int[]>();
			final List<int[]> deleteList = new ArrayList<int[]>();
			// Keeps the first row of each image and marks every later row of that image for
			// deletion, because after the merge they would all be duplicates. For example, image 5
			// with (pos 0, redundant 12) and (pos 3, target 10) gives change (5,0) and delete
			// (5,3). Image 6 with only the target at pos 1 counts as unchanged.
			while (rs.next()) {
				final int nImageNr = rs.getInt(1);
				final int nPos = rs.getInt(2);
				if (nImageNr != nLastImageNr) {
					final int nKeywordNr = rs.getInt(3);
					if (nKeywordNr != keyword.getNr()) {
						changeList.add(new int[] { nImageNr, nPos });
					} else {
						nUnchangedCount++;
					}
					nLastImageNr = nImageNr;
				} else {
					deleteList.add(new int[] { nImageNr, nPos });
				}
			}
			rs.close();
			rs = null;
			ps.close();

			// The target number is bound once; only the image and position change per row.
			ps = con.prepareStatement("UPDATE imageskeywords SET nKeywordNr=? WHERE nImageNr=? AND nPosition=?");
			ps.setInt(1, keyword.getNr());
			for (int[] data : changeList) {
				ps.setInt(2, data[0]);
				ps.setInt(3, data[1]);
				ps.executeUpdate();
			}
			ps.close();

			ps = con.prepareStatement("DELETE FROM imageskeywords WHERE nImageNr=? AND nPosition=?");
			for (int[] data : deleteList) {
				ps.setInt(1, data[0]);
				ps.setInt(2, data[1]);
				ps.executeUpdate();
			}
			ps.close();

			// The counts go to standard output.
			System.out.println("Combine keywords, Unchanged: " + nUnchangedCount + " Changed: " + changeList.size() + " Deleted: " + deleteList.size());

			// Side rows are deleted before the keyword rows themselves, using the same comma list
			// as the link query.
			ps = con.prepareStatement("DELETE FROM keywordstranslations WHERE nKeywordNr IN (" + (sbRedundantKeywords.toString()) + ")");
			ps.executeUpdate();
			ps.close();

			ps = con.prepareStatement("DELETE FROM keywordsexcludeaccounts WHERE nKeywordNr IN (" + (sbRedundantKeywords.toString()) + ")");
			ps.executeUpdate();
			ps.close();

			ps = con.prepareStatement("DELETE FROM keywords WHERE nNr IN (" + (sbRedundantKeywords.toString()) + ")");
			ps.executeUpdate();
			ps.close();
			ps = null;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Returns image-link counts parallel to the input array; a keyword with no links keeps 0. For
	 * null or empty input it returns null without opening a connection. A number given twice only
	 * gets its count at the first index. For example, input {4, 9, 4} with rows (4,3) and (9,1)
	 * gives {3, 1, 0}.
	 */
	public int[] getKeywordCount(final int[] keywordNumbers) throws SQLException {
		if (keywordNumbers != null && keywordNumbers.length > 0) {
			final int[] count = new int[keywordNumbers.length];
			final Connection con = db.getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				final StringBuilder sb = new StringBuilder();
				sb.append("SELECT nKeywordNr, COUNT(*) FROM imageskeywords WHERE nKeywordNr IN (");
				for (int n : keywordNumbers) sb.append(n).append(",");
				sb.deleteCharAt(sb.length() - 1);
				sb.append(") GROUP BY nKeywordNr");
				ps = con.prepareStatement(sb.toString());
				rs = ps.executeQuery();
				while (rs.next()) {
					final int nKeywordNr = rs.getInt(1);
					final int nCount = rs.getInt(2);
					for (int i = 0; i < keywordNumbers.length; i++) {
						if (keywordNumbers[i] == nKeywordNr) {
							count[i] = nCount;
							break;
						}
					}
				}
				rs.close();
				rs = null;
				ps.close();
				ps = null;
			} finally {
				if (rs != null) rs.close();
				if (ps != null) ps.close();
				db.releaseConnection(con);
			}

			return count;
		}

		return null;
	}

	/**
	 * Reads one keyword per line, with nesting given by the number of leading tabs. stack holds
	 * the last keyword inserted at each depth, so a line at depth n takes stack[n-1] as its
	 * parent. This works because addKeyword has already set that parent's number.
	 */
	public void importLightroomKeywords(final String sFilename) throws Exception {
		BufferedReader in = null;
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			ps = getAddKeywordPreparedStatement(con);
			final List<Keyword> stack = new ArrayList<Keyword>();
			in = new BufferedReader(new FileReader(sFilename));
			String s;
			while ((s = in.readLine()) != null) {
				if (s.trim().length() > 0) {
					int n = 0;
					while (n < s.length() && s.charAt(n) == '\t') n++;
					s = s.trim();
					final Keyword keyword = new Keyword();
					// A name in square brackets is stored as not included. A name in braces is a
					// synonym that also includes its parents. Both bracket kinds are removed by
					// dropping the first and last character. For example, "\t\t{Pup}" gives depth
					// 2, name "Pup", a synonym whose parent is stack[1].
					keyword.setInclude(s.charAt(0) != '[');
					keyword.setSynonym(s.charAt(0) == '{');
					if (keyword.isSynonym()) keyword.setIncludeParents(true);
					if (s.charAt(0) == '[' || s.charAt(0) == '{') s = s.substring(1, s.length() - 1);
					keyword.setName(s);
					keyword.setPriority(0);
					if (n == 0) keyword.setParentNr(0);
					else keyword.setParentNr(stack.get(n - 1).getNr());
					// The stack grows only when a line reaches a new depth and never shrinks;
					// shallower lines overwrite their slot. A line at depth n needs an earlier
					// line at depth n-1, otherwise stack.get fails.
					if (n <= stack.size()) stack.add(null);
					stack.set(n, keyword);
					addKeyword(ps, keyword);
				}
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
			if (in != null) in.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * The file alternates between a caption line and a comma-separated keyword line; blank lines
	 * are skipped. Each keyword becomes a child of its caption. Priorities restart at
	 * nFirstPriority for every group and rise by nPriorityDifference per token. For example, first
	 * 100 and difference 10 give "a, b, c" the priorities 100, 110 and 120.
	 */
	public void importGroupedKeywords(final Keywords keywords, final String sFilename, final String sCharset, int nFirstPriority, final int nPriorityDifference) throws Exception {
		BufferedReader in = null;
		final Connection con = db.getConnection();
		PreparedStatement ps = null;
		try {
			ps = getAddKeywordPreparedStatement(con);
			final Map<String, Keyword> map = new HashMap<String, Keyword>();
			// Values of the keyword map are either a single Keyword or a List of keywords with the
			// same name, and the first entry is used. The name is lowercased so caption lookup
			// ignores case.
			for (Object o : keywords.getKeywordMap().values()) {
				final Keyword kw = (o instanceof Keyword ? (Keyword) o : ((List<Keyword>) o).get(0));
				map.put(kw.getName().toLowerCase(), kw);
			}
			Keyword captionKeyword = null;
			int nPriority = nFirstPriority;
			in = new BufferedReader(new InputStreamReader(new FileInputStream(sFilename), sCharset));
			String s;
			while ((s = in.readLine()) != null) {
				s = s.trim();
				if (s.length() > 0) {
					if (captionKeyword == null) {
						// Captions are cut to 64 characters before lookup and creation.
						if (s.length() > 64) s = s.substring(0, 64);
						captionKeyword = map.get(s.toLowerCase());
						if (captionKeyword == null) {
							captionKeyword = new Keyword();
							captionKeyword.setName(s);
							captionKeyword.setParentNr(0);
							captionKeyword.setInclude(false);
							captionKeyword.setIncludeParents(false);
							captionKeyword.setIncludeChildren(false);
							captionKeyword.setPriority(0);
							captionKeyword.setSynonym(false);
							addKeyword(ps, captionKeyword);
							// A new caption is added to the map so a later group with the same
							// caption reuses it instead of inserting it again.
							map.put(captionKeyword.getName().toLowerCase(), captionKeyword);
						}
						nPriority = nFirstPriority;
					} else {
						final StringTokenizer st = new StringTokenizer(s, ",");
						while (st.hasMoreTokens()) {
							String sKeyword = st.nextToken().trim();
							boolean bCreate = false;
							final Object o = keywords.getKeyword(sKeyword);
// The label lets break search leave the whole if/else chain as soon as a same-named keyword under
// this caption is found, leaving bCreate false.
search:                 	if (o == null) bCreate = true;
							else if (!(o instanceof Keyword)) {
								bCreate = true;
								for (Keyword kw : (List<Keyword>) o) {
									if (kw.getParentNr() == captionKeyword.getNr()) {
										bCreate = false;
										break search;
									}
								}
							} else {
								final Keyword kw = (Keyword) o;
								if (kw.getParentNr() != captionKeyword.getNr()) bCreate = true;
							}
							if (bCreate) {
								final Keyword keyword = new Keyword();
								keyword.setName(sKeyword);
								keyword.setParentNr(captionKeyword.getNr());
								keyword.setInclude(true);
								keyword.setIncludeParents(false);
								keyword.setIncludeChildren(false);
								keyword.setPriority(nPriority);
								keyword.setSynonym(false);
								addKeyword(ps, keyword);
							}
							// The priority advances even for tokens that already exist, so each
							// position in the line keeps its own priority.
							nPriority += nPriorityDifference;
						}
						// Resetting the caption makes the next non-blank line a caption again.
						captionKeyword = null;
					}
				}
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) ps.close();
			if (in != null) in.close();
			db.releaseConnection(con);
		}
	}

	/**
	 * Asks for generated keys so addKeyword can read the new nNr after each insert.
	 */
	private PreparedStatement getAddKeywordPreparedStatement(final Connection con) throws SQLException {
		final String s = "INSERT INTO keywords (nParentNr, sName, sDescription, nPriority, cInclude, cIncludeParents, cIncludeChildren, cSynonym) VALUES (?,?,?,?,?,?,?,?)";
		return con.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
	}

	/**
	 * Binds one keyword into the shared insert statement with an empty description and stores the
	 * generated number in the keyword. The statement stays open for reuse, and the caller closes
	 * it.
	 */
	private void addKeyword(final PreparedStatement ps, final Keyword keyword) throws SQLException {
		ResultSet rs = null;
		try {
			int nPos = 1;
			ps.setInt(nPos++, keyword.getParentNr());
			ps.setString(nPos++, keyword.getName());
			ps.setString(nPos++, "");
			ps.setInt(nPos++, keyword.getPriority());
			ps.setString(nPos++, keyword.isInclude() ? "Y" : "N");
			ps.setString(nPos++, keyword.isIncludeParents() ? "Y" : "N");
			ps.setString(nPos++, keyword.isIncludeChildren() ? "Y" : "N");
			ps.setString(nPos++, keyword.isSynonym() ? "Y" : "N");
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			rs.next();
			keyword.setNr(rs.getInt(1));
			rs.close();
			rs = null;
		} finally {
			if (rs != null) rs.close();
		}
	}
}
