package de.zalririo.jaf.client.xmlpanel.browserpanel;

import de.zalririo.tools.db.SQLPart;
import de.zalririo.tools.db.pk.PrimaryKeyData;
import de.zalririo.tools.db.pk.PrimaryKeyInfo;
import de.zalririo.tools.job.ServerJobList;

import javax.swing.JComponent;

/**
 *
 * Interface fuer einen Browser-Panel
 */
public interface DataBrowser
{
    void init(PrimaryKeyInfo pkInfo, int nCustomerNr) throws Exception;
    JComponent getComponent();
    void setEditable(boolean bEditable);

    /**
     * Laedt die Daten und fuellt ggfs. vorhandene Widgets
     * @param whereData Suchdaten
     * @throws Exception
     */
    void loadData(SQLPart[] whereData) throws Exception;

    void addDataBrowserListener(DataBrowserListener listener);
    void removeDataBrowserListener(DataBrowserListener listener);

    void clearSelection();
    void setSelectionChangeAllowed(boolean bAllowed);
    /**
     * setzt Selektion - loest keine Ereignisse aus
     * @param selectedPrimaryKey
     */
    void setSelectedDataRow(PrimaryKeyData selectedPrimaryKey);
    PrimaryKeyData[] getSelectedPrimaryKeys();

    /**
     * Vorbereiten eines INSERT-Vorgangs auf dem Datenserver
     * @param serverJobList Container fuer ServerJob's
     * @throws Exception
     */
    void prepareDataRowCreate(ServerJobList serverJobList) throws Exception;

    /**
     * Vorbereiten des Kopierens eines Datensatzes auf dem Datenserver
     * @param serverJobList Container fuer ServerJob's
     * @throws Exception
     */
	void prepareDataRowCopy(ServerJobList serverJobList) throws Exception;

    /**
     * Vorbereiten eines UPDATE-Vorgangs auf dem Datenserver
     * @param serverJobList Container fuer ServerJob's
     * @throws Exception
     */
	void prepareDataRowUpdate(ServerJobList serverJobList) throws Exception;

    /**
     * Vorbereiten eines DELETE-Vorgangs auf dem Datenserver
     * @param serverJobList Container fuer ServerJob's
     * @throws Exception
     */
	void prepareDataRowDelete(ServerJobList serverJobList, PrimaryKeyData[] checkPrimaryKeyData) throws Exception;
}
