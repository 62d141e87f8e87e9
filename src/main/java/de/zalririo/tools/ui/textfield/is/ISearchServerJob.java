/*
 * Runs one incremental search as a server job. ISearcher sets the search value, hands the job to
 * ServerJobList and reads getResult afterwards. execute stores the result from ISearchDB, and
 * cleanup drops the inputs but leaves the result.
 */
package de.zalririo.tools.ui.textfield.is;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.table.XMLTableDBResult;

public class ISearchServerJob extends AbstractServerJob {
	private ISearchParameter parameter;
	
	private String sSearchValue;		// Suchbegriff
	
	// Ausgabe
	private XMLTableDBResult result;	// Ergebnis der Datenbanksuche

	/**
	 * Standard Konstruktor.
	 */
	public ISearchServerJob(ISearchParameter parameter) {
		super();
		
		this.parameter = parameter;
	}
	
	public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception {
		ISearchDB searchDB = new ISearchDB();
		// The search term comes from setSearchValue, so it must be set before the job is executed.
		result = searchDB.getSearchResultData(db, log, parameter, null, sSearchValue);
	}
	
	/**
	 * Gibt die benutzten Ressoucen des Jobs frei.
	 */
	public void cleanup() {
		// result is not cleared, so getResult still returns the last search after cleanup.
		parameter = null;
		sSearchValue = null;
	}

	public String getSearchValue() {
		return sSearchValue;
	}

	public void setSearchValue(String sSearchValue) {
		this.sSearchValue = sSearchValue;
	}

	public XMLTableDBResult getResult() {
		return result;
	}
}
