package de.zalririo.tools.db.pk;

import de.zalririo.tools.xmlpanel.field.FieldInfo;

/**
 * class used by multi column primary keys to store column information
 */
public class PrimaryKeyColumn extends FieldInfo {
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------
	
	/**
	 * the source of the column value, e.g. AUTO
	 */
	protected String sSource;
	
	//-----------------------------------------------------------------------------------------

	public String getSource() {
		return sSource;
	}

	public void setSource(String sSource) {
		this.sSource = sSource;
	}

	//-----------------------------------------------------------------------------------------
}
