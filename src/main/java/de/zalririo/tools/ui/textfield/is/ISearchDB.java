package de.zalririo.tools.ui.textfield.is;

import de.zalririo.tools.db.DBUtil;
import de.zalririo.tools.ui.table.XMLTableDB;
import de.zalririo.tools.ui.table.XMLTableParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

public class ISearchDB extends XMLTableDB {
	/**
	* Fügt Suchdaten in des Preparred-Statement ein.<br>
	* Der Suchbegriff wird als Präfix (mit angehängtem '%') gesetzt.
	* @param parameter XMLTableParameter enthält Feldinformationen
	* @param searchData Suchdaten
	* @param ps PreparedStatement. Enthält das SQL-Statement für die Suche
	* @param nPos nächste freie Position im PreparedStatement. Wird hier gesetzt.
	* @throws SQLException
	*/
	@Override
	protected void insertSearchData(XMLTableParameter parameter, Object searchData, PreparedStatement ps, int nPos) throws SQLException {
		ps.setString(nPos, searchData.toString() + "%");
	}

	/**
	* Hängt die WHERE-Bedingung an das SQL-Statement an
	* @param parameter XMLTableParameter
	* @param searchData Suchdaten
	* @param joinMap Map über die aktuell als Joins durchgeführten Tabellen
	* @param bPredefinedSQL Ist ein individuelles SQL-Statement gesetzt
	* @param bWhere Wurde schon ein WHERE eingetragen
	* @param sb das zusammengebaute SQL-Statement
	*/
	@Override
	protected void extendWhere(XMLTableParameter parameter, Object searchData, Map<String,Integer> joinMap, boolean bPredefinedSQL, boolean bWhere, StringBuilder sb) {
		bWhere = DBUtil.appendWhere(sb, ((ISearchParameter) parameter).getSearchField() + " LIKE ?", bWhere);
	}

}
