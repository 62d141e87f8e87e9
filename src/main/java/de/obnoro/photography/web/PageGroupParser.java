/*
 * Line parser that can be reset, bound to a task and a page, and asked for its page count.
 */
package de.obnoro.photography.web;

public interface PageGroupParser extends PageParser {

	public void reset();
	
	public void setTask(PageTask task);

	public void setPage(int page);

	public int getPageCount();
}
