package de.obnoro.photography.web;

import de.obnoro.photography.data.Account;

/**
 * Abstract implementation for parsers with group data (e.g. page count).
 *
 */
public abstract class AbstractGroupParser extends AbstractParser implements PageGroupParser {
	protected Account account;
	protected PageTask currentTask;
	protected int nPageCount;
	protected int nPage;
	
	public AbstractGroupParser(Account account) {
		super();
		this.account = account;
	}
	
	@Override
	public void reset() {
		nPageCount = 0;
	}

	@Override
	public void setTask(PageTask task) {
		this.currentTask = task;
	}
	
	@Override
	public int getPageCount() {
		return nPageCount;
	}

	/**
	 * @return the page
	 */
	public int getPage() {
		return nPage;
	}

	/**
	 * @param page the page to set
	 */
	@Override
	public void setPage(int page) {
		this.nPage = page;
	}
}
