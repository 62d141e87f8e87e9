/*
 * Plain holder for the options of a DeepMeta import: four on/off flags and two modes, each mode
 * one of three byte constants. The setters do no range check, so any byte can be stored as a mode.
 * DeepMetaSettingsDialog reads these values into its widgets and writes them back.
 */
package de.obnoro.photography.importexport.deepmeta;

public class DeepMetaSettings {
	/**
	 * Keyword modes are numbered 1 to 3, and the editorial modes reuse the same numbers. A value
	 * therefore only has meaning together with the getter it came from.
	 */
	public static final byte KEYWORD_ASSIGNMENT_REPLACE_EXISTEND = 1;
	public static final byte KEYWORD_ASSIGNMENT_KEEP_EXISTEND = 2;
	public static final byte KEYWORD_ASSIGNMENT_APPEND = 3;
	public static final byte EDITORIAL_TEXT_REPLACE_DESCRIPTION = 1;
	public static final byte EDITORIAL_TEXT_KEEP_DESCRIPTION = 2;
	public static final byte EDITORIAL_TEXT_APPEND = 3;

	/**
	 * All flags start off.
	 */
	private boolean bAddFiles = false;
	private boolean bAssignFilenames = false;
	private boolean bOverwriteTexts = false;
	private boolean bRemoveURLs = false;
	/**
	 * Defaults keep the existing keyword assignments and the existing description.
	 */
	private byte nKeywordAssignmentsMode = KEYWORD_ASSIGNMENT_KEEP_EXISTEND;
	private byte nEditorialTextMode = EDITORIAL_TEXT_KEEP_DESCRIPTION;

	public boolean isAddFiles() {
		return bAddFiles;
	}

	public void setAddFiles(boolean bAddFiles) {
		this.bAddFiles = bAddFiles;
	}

	public boolean isAssignFilenames() {
		return bAssignFilenames;
	}

	public void setAssignFilenames(boolean bAssignFilenames) {
		this.bAssignFilenames = bAssignFilenames;
	}

	public boolean isOverwriteTexts() {
		return bOverwriteTexts;
	}

	public void setOverwriteTexts(boolean bOverwriteTexts) {
		this.bOverwriteTexts = bOverwriteTexts;
	}

	public boolean isRemoveURLs() {
		return bRemoveURLs;
	}

	public void setRemoveURLs(boolean bRemoveURLs) {
		this.bRemoveURLs = bRemoveURLs;
	}

	public byte getKeywordAssignmentsMode() {
		return nKeywordAssignmentsMode;
	}

	public void setKeywordAssignmentsMode(byte nKeywordAssignmentsMode) {
		this.nKeywordAssignmentsMode = nKeywordAssignmentsMode;
	}

	public byte getEditorialTextMode() {
		return nEditorialTextMode;
	}

	public void setEditorialTextMode(byte nEditorialTextMode) {
		this.nEditorialTextMode = nEditorialTextMode;
	}
}
