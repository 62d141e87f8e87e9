/*
 * Runs a search-dialog query as a server job: the constructor captures the parameter, the SQL
 * where parts and the search values, and execute passes them together with the supplied Database
 * and Log to a new SearchDialogDB. The query result is stored for getResult. cleanup drops the
 * three inputs but keeps the result, so the result can still be read after cleanup.
 */
package de.zalririo.tools.ui.search;

import de.zalririo.tools.db.Database;
import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.file.Log;
import de.zalririo.tools.job.AbstractServerJob;
import de.zalririo.tools.job.ServerJobList;
import de.zalririo.tools.ui.table.XMLTableDBResult;

public class SearchDialogServerJob extends AbstractServerJob {
    private SearchDialogParameter parameter;
    private SQLPart[] whereParts;
    private Object[][] searchData;
    private XMLTableDBResult result;
    
    public SearchDialogServerJob(SearchDialogParameter parameter, SQLPart[] whereParts, Object[][] searchData) {
        this.parameter = parameter;
        this.whereParts = whereParts;
        this.searchData = searchData;
    }
    
    @Override
    public void execute(ServerJobList serverJobList, Log log, Database db) throws Exception {
        SearchDialogDB searchDialogDB = new SearchDialogDB();
        result = searchDialogDB.getSearchResultData(db, log, parameter, whereParts, searchData);
    }
    
    @Override
    public void cleanup() {
        parameter = null;
        whereParts = null;
        searchData = null;
    }
    
    /**
     * Null until execute has completed; it also stays null if execute threw.
     */
    public XMLTableDBResult getResult() {
        return result;
    }
}
