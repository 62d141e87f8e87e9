/*
 * Carries the settings that DefaultLog.setParameter reads: directory, base file name, file and
 * console levels, and how many days of files to keep; the defaults match DefaultLog's own.
 */
package de.zalririo.tools.file;

public class LogParameter implements Cloneable {

	private String sDirectory;
	private String sName;
	private int nLevel;
	private int nLevelConsole = 0;
	private int nMaxLogFiles = 10;
	
	public Object clone() {
		try {
			// A shallow field copy suffices since all fields are strings and ints; the class
			// implements Cloneable, so the null return is not reached.
			return super.clone();
		}
		catch (java.lang.CloneNotSupportedException ex) {
		}
		
		return null;
	}

	public String getDirectory() {
		return sDirectory;
	}

	public void setDirectory(String sDirectory) {
		this.sDirectory = sDirectory;
	}

	public String getName() {
		return sName;
	}

	public void setName(String sName) {
		this.sName = sName;
	}

	public int getLevel() {
		return nLevel;
	}

	public void setLevel(int nLevel) {
		this.nLevel = nLevel;
	}

	public int getLevelConsole() {
		return nLevelConsole;
	}

	public void setLevelConsole(int nLevelConsole) {
		this.nLevelConsole = nLevelConsole;
	}

	public int getMaxLogFiles() {
		return nMaxLogFiles;
	}

	public void setMaxLogFiles(int nMaxLogFiles) {
		this.nMaxLogFiles = nMaxLogFiles;
	}

}
