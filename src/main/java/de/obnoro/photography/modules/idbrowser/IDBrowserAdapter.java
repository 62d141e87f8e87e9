/*
 * Saves a list of ID assignments; an implementation may throw any exception.
 */
package de.obnoro.photography.modules.idbrowser;

import java.util.List;

public interface IDBrowserAdapter
{
	public void saveAssignments(List<IDBrowserData> idList) throws Exception;
}
