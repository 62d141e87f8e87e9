package de.obnoro.photography;

/**
 * Contains shared constants used by the SPM Application
 */
public final class AppConstants
{	
	/**
	 * The base URL of the SPM Website incl. protocol.
	 */
	public static final String SPM_URL = Client.getInstance().isDebugMode() ? "http://website.local" : "http://www.photo-site.example";
	
	/**
	 * The maximum allowed length of <b>en</b> or <b>de</b> keywords.
	 * 
	 * @see DB_KEYWORDS_DESCRIPTION_LENGTH
	 */
	public static final int DB_KEYWORDS_NAME_LENGTH = 64;
	
	/**
	 * The maximum allowed length of <b>en</b> or <b>de</b> keyword <b>descriptions</b>.
	 * 
	 * @see DB_KEYWORDS_NAME_LENGTH
	 */
	public static final int DB_KEYWORDS_DESCRIPTION_LENGTH = 128;
	
	
	/**
	 * The maximum allowed length of <b>en</b> or <b>de</b> names and descriptions in the <i>keywordstranslation</i> table.
	 */
	public static final int DB_KEYWORDSTRANSLATION_TRANSLATION_LENGTH = 128; // = DB_KEYWORDS_DESCRIPTION_LENGTH
}
