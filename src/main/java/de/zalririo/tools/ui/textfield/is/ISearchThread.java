/*
 * Waits for the configured search delay, then runs the search. An interrupt only cancels it during
 * the sleep.
 */
package de.zalririo.tools.ui.textfield.is;

public class ISearchThread extends Thread {
	private ISearcher iSearcher;

	public ISearchThread(ISearcher iSearcher) {
		super();
		this.iSearcher = iSearcher;
	}

	public void run() {
		try {
			sleep(iSearcher.getParameter().getSearchDelay());
			iSearcher.search();
		} catch (InterruptedException e) {
		}
	}

	public void stopThread() {
		// Once search has started, the interrupt no longer stops it.
		interrupt();
	}
}
