/*
 * Receives the primary key data of the row picked from the search popup.
 */
package de.zalririo.tools.ui.textfield.is;

public interface ISearchListener {
	public void setValue(Object data);
}
