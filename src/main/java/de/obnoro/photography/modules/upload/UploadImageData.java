/*
 * An entry of the upload list adds account number, source directory, status text, upload flags,
 * file size and transferred bytes to the image data inherited from BasicImageData. Apart from
 * plain getters and setters, check() validates the entry before upload. On the first failing test
 * it writes a localized status text and clears bUploadPossible through setCheckFailed.
 */
package de.obnoro.photography.modules.upload;

import de.zalririo.tools.Util;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;
import de.obnoro.photography.data.BasicImageData;

import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Ein Eintrag der Upload-Liste: ein Bild fuer einen Account (Account-Nr. 0 = Webserver-Container)
 */
public class UploadImageData extends BasicImageData
	{
	private static final ResourceBundle	rb	= ResourceBundle.getBundle(UploadImageData.class.getName());

	private int							nAccountNr;
	private String						sDirectory;
	private String						sStatus;
	/**
	 * Starts true; check() can only set it to false, so after a failed check only
	 * setUploadPossible(true) allows the upload again.
	 */
	private boolean						bUploadPossible	= true;
	private boolean						bWebserverUpload;
	private boolean						bFTPUploadStarted;
	private long						nFileSize;
	private long						nTransferedBytes;

	public UploadImageData()
		{
		super();
		}
	public int getAccountNr()
		{
		return nAccountNr;
		}
	public void setAccountNr(int nAccountNr)
		{
		this.nAccountNr = nAccountNr;
		}
	public String getDirectory()
		{
		return sDirectory;
		}
	public void setDirectory(String sDirectory)
		{
		this.sDirectory = sDirectory;
		}
	public String getStatus()
		{
		return sStatus;
		}
	public void setStatus(String sStatus)
		{
		this.sStatus = sStatus;
		}
	public boolean isUploadPossible()
		{
		return bUploadPossible;
		}
	public void setUploadPossible(boolean bUploadPossible)
		{
		this.bUploadPossible = bUploadPossible;
		}
	public boolean isWebserverUpload()
		{
		return bWebserverUpload;
		}
	public void setWebserverUpload(boolean bWebserverUpload)
		{
		this.bWebserverUpload = bWebserverUpload;
		}
	public boolean isFTPUploadStarted()
		{
		return bFTPUploadStarted;
		}
	public void setFTPUploadStarted(boolean bFTPUploadStarted)
		{
		this.bFTPUploadStarted = bFTPUploadStarted;
		}
	public long getFileSize()
		{
		return nFileSize;
		}
	public void setFileSize(long nFileSize)
		{
		this.nFileSize = nFileSize;
		}
	public long getTransferedBytes()
		{
		return nTransferedBytes;
		}
	public void setTransferedBytes(long nTransferedBytes)
		{
		this.nTransferedBytes = nTransferedBytes;
		}
	/**
	 * Prueft vor dem Upload, ob die Datei vorhanden ist und ob Titel, Beschreibung und Keywords fuer die
	 * Sprache des Accounts vorliegen. Ist das nicht der Fall, wird ein Status-Text gesetzt und der Upload
	 * fuer diesen Eintrag unterbunden.
	 * @return true wenn der Eintrag hochgeladen werden kann
	 */
	public boolean check()
		{
		// The tests run in a fixed order (account, file, language, title, description, keywords),
		// and the first failure returns, so the status names only the first problem found.
		Account account = Accounts.getAccount(nAccountNr);
		if (account == null)
			return setCheckFailed(Util.getLocalizedMessage(rb, "accountUnknown", nAccountNr)); //$NON-NLS-1$
		// The file must exist as a regular file; a directory of that name also fails.
		File file = new File(sDirectory + "/" + sFilename); //$NON-NLS-1$
		if (!file.isFile())
			return setCheckFailed(rb.getString("fileNotFound")); //$NON-NLS-1$
		// The account's language number is mapped through the configuration to an index into the
		// inherited titles and descriptions arrays; a missing language or unmapped number both
		// give languageMissing.
		Integer index = account.getLanguage() != null ? Configuration.getLanguageIndexMap().get(account.getLanguage().getNr()) : null;
		if (index == null)
			return setCheckFailed(Util.getLocalizedMessage(rb, "languageMissing", account.getName())); //$NON-NLS-1$
		if (isEmpty(titles[index]))
			return setCheckFailed(Util.getLocalizedMessage(rb, "titleMissing", account.getLanguage().getName())); //$NON-NLS-1$
		if (isEmpty(descriptions[index]))
			return setCheckFailed(Util.getLocalizedMessage(rb, "descriptionMissing", account.getLanguage().getName())); //$NON-NLS-1$
		// Either keyword list suffices: an entry with only invalid keywords still passes this
		// test.
		if (isEmpty(validKeywordList) && isEmpty(invalidKeywordList))
			return setCheckFailed(rb.getString("keywordsMissing")); //$NON-NLS-1$
		return true;
		}

	/*** Helper *******************************/

	private boolean setCheckFailed(String sStatus)
		{
		// Returning false lets check() report the failure and set the status in a single return
		// statement.
		this.sStatus = sStatus;
		bUploadPossible = false;
		return false;
		}
	private static boolean isEmpty(String s)
		{
		// Trimming makes whitespace-only text such as "  " count as missing.
		return s == null || s.trim().length() == 0;
		}
	private static boolean isEmpty(List<?> list)
		{
		return list == null || list.isEmpty();
		}
	}
