package de.obnoro.photography.web;

import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Sale;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to parse parts of a sales HTML page.
 */
public abstract class SalesPageParser extends AbstractGroupParser {
	/**
	 * The list with all sales on the current page.
	 */
	protected List<Sale> saleList = new ArrayList<>();

	/**
	 * Constructor.
	 * @param account The account the sales are assigned to.
	 */
	public SalesPageParser(Account account) {
		super(account);
		this.account = account;
	}

	@Override
	public void reset() {
		super.reset();
		saleList.clear();
	}

	/**
	 * Return the {@link #saleList} with all sales on the current page.
	 * 
	 * @return the {@link #saleList} with all sales on the current page.
	 */
	public List<Sale> getSaleList() {
		return saleList;
	}
}
