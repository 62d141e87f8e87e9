/*
 * Polls, once a minute, the mail file named by the EMAIL_FILE configuration property, and re-reads
 * it whenever its modification time changes. The file is read as messages separated by "From - "
 * lines. Each message's folded headers are unfolded and scanned for date, sender, subject, message
 * id and transfer encoding, and the first interested agency parser receives the body lines.
 * Messages up to and including the remembered last message id are only counted, so only newer mail
 * reaches the parsers. That id is loaded at start and saved when the loop stops.
 */
package de.obnoro.photography;

import de.zalririo.tools.DateTime;
import de.zalririo.tools.Util;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.ImageEvent;
import de.obnoro.photography.parser.AgencyParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class EmailThread extends Thread {
	private static final ResourceBundle rb = ResourceBundle.getBundle(EmailThread.class.getName());
	private static final long SLEEP_TIME = 60000L; // 60s
	private static final String DATA_KEY_LAST_MAIL_ID = "LAST_MAIL_ID";
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	private boolean bRunning;
	/**
	 * Zero means "not read yet", so the next loop pass always sees a change and parses the file.
	 */
	private long nLastModified = 0L;
	private String sLastMessageID = null;
	private final List<AgencyParser> parser = new ArrayList<>();
	/**
	 * Set by parseAllEmailsAgain on another thread and consumed under the object lock at the start
	 * of parseFile.
	 */
	private boolean bResetLastMessageID = false;

	@Override
	public void run() {
		try {
			// Each account whose agency names a parser class gets its own instance, created by
			// reflection. Any failure here shows the exception and ends the thread before polling
			// starts.
			for (Account account : Accounts.getAccounts()) {
				String sParserClass = account.getAgency().getParserClass();
				if (sParserClass != null && sParserClass.length() > 0) {
					Class parserClass = Class.forName(sParserClass);
					AgencyParser ap = (AgencyParser) parserClass.newInstance();
					ap.setAccount(account);
					ap.init((byte) 5);
					parser.add(ap);
				}
			}
			sLastMessageID = Client.getInstance().getDataSetting(DATA_KEY_LAST_MAIL_ID);
			Client.getInstance().getLog().logDebug(Util.getLocalizedMessage(rb, "lastMail.log", sLastMessageID));
		} catch (Exception ex) {
			Client.getInstance().showException(ex);
			return;
		}
		String sCurrentEmailFile = null;
		File file = null;

		bRunning = true;
		while (bRunning) {
			String sEmailFile = Configuration.getProperty("EMAIL_FILE");
			if (sEmailFile != null && sEmailFile.length() > 0) {
				// On the first pass the stored message id is kept. Only a later change of path
				// clears it and the timestamp, so the new file is read from its first message.
				if (sCurrentEmailFile == null || !sCurrentEmailFile.equals(sEmailFile)) {
					Client.getInstance().getLog().logInfo(Util.getLocalizedMessage(rb, "observeFile.log", sEmailFile));
					file = new File(sEmailFile);
					if (sCurrentEmailFile != null) {
						nLastModified = 0L;
						sLastMessageID = null;
					}
					sCurrentEmailFile = sEmailFile;
				}
				if (file != null && file.isFile()) {
					long nModified = file.lastModified();
					// Inequality rather than "newer" is tested, so any timestamp change, or the
					// zero set by parseAllEmailsAgain, triggers a pass.
					if (nLastModified != nModified) {
						nLastModified = nModified;
						Client.getInstance().getLog().logInfo(Util.getLocalizedMessage(rb, "fileChanged.log", DateTime.formatDDMMYYYY_HHMMSS(new Date())));
						try {
							parseFile(file);
						} catch (Exception ex) {
							Client.getInstance().showException(ex);
						}
					}
				}
			}
			// An interrupt from stopThread or parseAllEmailsAgain only cuts the sleep short, so
			// the loop rechecks bRunning or reparses at once.
			try { sleep(SLEEP_TIME); } catch (InterruptedException e) {}
		}
		try {
			if (Client.getInstance().isDBConnectionValid()) {
				Client.getInstance().getGeneralDBModule().saveSetting("DATA", DATA_KEY_LAST_MAIL_ID, sLastMessageID);
			}
		} catch (SQLException ex) {
			Client.getInstance().showException(ex);
		}
	}

	public void stopThread() {
		bRunning = false;
		interrupt();
	}

	/**
	 * Zeroing the timestamp makes the worker see a change, and the interrupt wakes it. The flag is
	 * cleared in parseFile on the worker thread itself.
	 */
	public synchronized void parseAllEmailsAgain() {
		bResetLastMessageID = true;
		nLastModified = 0L;
		interrupt();
	}

	private void parseFile(File file) throws Exception {
		for (AgencyParser ap: parser) { ap.reset(); }
		BufferedReader in = new BufferedReader(new FileReader(file));
		String s;
		AgencyParser currentParser = null;

		boolean bParsingHeader = true;
		Date dtDate = null;
		String sFrom = null;
		String sSubject = null;
		String sMessageID = null;
		String sContentTransferEncoding = null;

		synchronized (this) {
			if (bResetLastMessageID) {
				sLastMessageID = null;
				bResetLastMessageID = false;
			}
		}
		// With no remembered id, every message is handed to the parsers from the start of the
		// file.
		boolean bLastParsedMessageFound = (sLastMessageID == null || sLastMessageID.length() == 0);
		int nCount = 0;
		int nParsed = 0;
		HeaderLineBuffer buf = new HeaderLineBuffer();
		while ((s = in.readLine()) != null) {
			if (bParsingHeader) {
				buf.addLine(s);
				// A logical line is emitted only once the next physical line shows it isn't
				// continued. For example, "Subject: a" followed by "\tb" yields "Subject: a\tb"
				// when the next header or the blank line arrives.
				s = buf.getLine();
				if (s != null) {
					String s2 = s.toLowerCase();
					if (s2.startsWith("date:")) {
						try {
							// Header names are matched case-insensitively on the lowered copy. The
							// substring offset skips the name, the colon and one more character.
							dtDate = dateFormat.parse(s.substring(6).trim());
						} catch (ParseException ex) {
							dtDate = null;
						}
					} else if (s2.startsWith("from:")) {
						sFrom = s.substring(6).trim();
					} else if (s2.startsWith("subject:")) {
						sSubject = s.substring(9).trim();
					} else if (s2.startsWith("message-id:")) {
						sMessageID = s.substring(12).trim();
					} else if (s2.startsWith("content-transfer-encoding:")) {
						sContentTransferEncoding = s.substring(26).trim();
					}
				}
				if (buf.isHeaderEnd()) {
					buf.reset();
					// An incomplete header clears its fields but leaves header mode on. Following
					// lines are then scanned as headers until the next blank line.
					if (dtDate == null || sFrom == null || sSubject == null) {
						Client.getInstance().getLog().logWarning(rb.getString("incompleteHeader.log"));
						dtDate = null;
						sFrom = null;
						sSubject = null;
						sMessageID = null;
						sContentTransferEncoding = null;
						currentParser = null;
					} else {
						nCount++;
						if (bLastParsedMessageFound) {
							nParsed++;
							// Advanced for every parsed message, so after a full pass it holds the
							// id of the newest parsed message.
							if (sMessageID != null) { sLastMessageID = sMessageID; }
							for (AgencyParser ap: parser) {
								// Only the first accepting parser, in account order, gets the
								// message.
								if (ap.getAccount().isParseEmails() && ap.isMailRelevant(dtDate, sFrom, sSubject)) {
									currentParser = ap;
									break;
								}
							}
							if (currentParser != null) {
								currentParser.setContentTransferEncoding(sContentTransferEncoding);
								currentParser.mailHeaderParsed();
							}
						} else if (sMessageID != null && sMessageID.equals(sLastMessageID)) {
							bLastParsedMessageFound = true;
						}
						bParsingHeader = false;
					}
				}
			} else {
				if (s.startsWith("From - ")) {
					bParsingHeader = true;
					dtDate = null;
					sFrom = null;
					sSubject = null;
					sMessageID = null;
					sContentTransferEncoding = null;
					if (currentParser != null) {
						try {
							currentParser.mailEndReached();
						} catch (Exception ex) {
							Client.getInstance().showException(ex);
						}
						currentParser = null;
					}
				} else if (currentParser != null) {
					currentParser.parseMailLine(s.trim());
				}
			}
		}
		in.close();
		// The final message has no following separator, so its end is signalled here.
		if (currentParser != null) { currentParser.mailEndReached(); }
		List<ImageEvent> eventList = new ArrayList<>();
		boolean bStateChanged = false;
		boolean bSaleDataChanged = false;
		for (AgencyParser ap: parser) {
			try {
				eventList.addAll(ap.allMailsParsed());
				if (ap.isDataChanged()) bStateChanged = true;
				if (ap.isSaleDataChanged()) bSaleDataChanged = true;
			} catch (Exception ex) {
				Client.getInstance().showException(ex);
			}
		}
		Client.getInstance().showEvents(eventList);
		if (bStateChanged) { Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshAccountData(); }
		if (bSaleDataChanged) { Client.getInstance().getMainFrame().getMainPanel().getImagesPanel().refreshSaleData(); }
		// If the remembered id never appeared, both id and timestamp are cleared, so the next poll
		// reparses the whole file from its start.
		if (!bLastParsedMessageFound) {
			sLastMessageID = null;
			nLastModified = 0L;   
		}

		Client.getInstance().getLog().logInfo(Util.getLocalizedMessage(rb, "result.log", nCount, nParsed));
	}

	/**
	 * s2 holds the header line still being unfolded, and s1 holds a completed line waiting for
	 * getLine.
	 */
	private class HeaderLineBuffer {
		private String s1;
		private String s2;
		private boolean bHeaderEnd;

		public void reset() {
			s2 = null;
			s1 = null;
			bHeaderEnd = false;
		}

		public void addLine(String s) {
			// The blank line that ends the header still shifts the previous line into s1, so the
			// last header is emitted before isHeaderEnd is checked.
			if (s.length() == 0) { bHeaderEnd = true; }
			if (s2 == null) {
				s2 = s;
			} else {
				if (!s.startsWith(" ") && !s.startsWith("\t")) {
					s1 = s2;
					s2 = s;
				} else {
					s2 = s2 + s;
				}
			}
		}

		public String getLine() {
			if (s1 != null) {
				String s = s1;
				s1 = null;
				return s;
			}
			return null;
		}
		
		public boolean isHeaderEnd() {
			return bHeaderEnd;
		}
	}
}
