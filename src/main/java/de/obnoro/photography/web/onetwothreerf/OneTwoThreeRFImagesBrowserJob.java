/*
 * Collects image data from a contributor's 123rf account. The constructor always sets up a page
 * task over the managed-image list. When login data exists for the account, it also adds a task
 * over the public portfolio, whose path uses the login name. Pages from a task whose mode is 4 are
 * stored as second IDs rather than going through the base handling. After the base browse finishes
 * without being cancelled, the stored second IDs are assigned in the database.
 */
package de.obnoro.photography.web.onetwothreerf;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.data.AccessData;
import de.obnoro.photography.web.AgencyImageParsingInfo;
import de.obnoro.photography.web.Browser;
import de.obnoro.photography.web.ImagesBrowserJob;
import de.obnoro.photography.web.ImagesPageParser;
import de.obnoro.photography.web.ImagesPageTask;
import de.obnoro.photography.web.Order;
import de.obnoro.photography.web.PageGroupParser;
import de.obnoro.photography.web.PageTask;
import de.obnoro.photography.web.RequestParameter;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

public final class OneTwoThreeRFImagesBrowserJob extends ImagesBrowserJob
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(OneTwoThreeRFImagesBrowserJob.class.getName());
	
	private static final String IMAGES_PAGE_URL = "http://de.123rf.com/upload/manage_image.php?subtype=imagerf&displayshow=all&viewdt=&start={0}";
	private static final String PORTFOLIO_PAGE_URL = "http://de.123rf.com/portfolio/";
	
	public OneTwoThreeRFImagesBrowserJob(Browser browser)
	{
		super(browser);
		ImagesPageParser parser = new OneTwoThreeRFImagesPageParser(browser.getAccount());
		ImagesPageTask ipt1 = new ImagesPageTask(parser, 31, IMAGES_PAGE_URL, Order.DESC,
				false);
		ipt1.setURLItemCount(20);
		ipt1.setActivateTask(true);
		// This one-task set stays in place when the login data is missing or empty, or when the
		// lookup throws.
		tasks = new ImagesPageTask[] { ipt1 };
		try
		{
			AccessData accessData = Client.getInstance().getGeneralDBModule().getLoginAccessData(
					browser.getAccount().getNr());
			if (accessData != null && !accessData.isEmpty())
			{
				// The name is URL-encoded with the browser's charset so it can serve as a path
				// segment, and {0} is left open for the page.
				String sURL = PORTFOLIO_PAGE_URL + URLEncoder.encode(accessData.getName(), OneTwoThreeRFBrowser.CHARSET) +
					"/new/{0}.html";
				OneTwoThreeRFPortfolioPageParser portfolioParser = new OneTwoThreeRFPortfolioPageParser(
					browser.getAccount());
				ImagesPageTask ipt3 = new ImagesPageTask(portfolioParser, 4, sURL, Order.DESC, false)
				{
					@Override
					protected void prepareRequest(RequestParameter requestParameter, int nPage)
					{
						requestParameter.setURL(MessageFormat.format(sURLTemplate, Integer.valueOf(nPage - 1)));
					}
				};
				ipt3.setManualPossible(false);
				tasks = new ImagesPageTask[] { ipt1, ipt3 };
			}
		}
		catch (Exception ex)
		{
			// A failure here only leaves out the portfolio task; the job still runs with ipt1.
			Client.getInstance().showException(ex);
		}
	}

	@Override
	protected boolean pageParsed(PageGroupParser parser, PageTask task, int nPage) throws Exception
	{
		// Tasks with any other mode keep the default page handling.
		if (task.getMode() != 4)
		{
			return super.pageParsed(parser, task, nPage);
		}
		List<AgencyImageParsingInfo> imageList = ((ImagesPageParser)parser).getAgencyImageParsingInfoList();
		int nCount = dbModule.saveSecondIDs(browser.getAccount().getNr(), imageList);
		writeMessage(Util.getLocalizedMessage(rb, "secondIDs.text", Integer.valueOf(imageList.size()),
				Integer.valueOf(nCount)));
		return true;
	}

	@Override
	protected void browse() throws Exception
	{
		((OneTwoThreeRFBrowser)browser).getStartPage(this);
		// The start page is fetched before the base browse runs the tasks.
		super.browse();
		if (!isCancelled())
		{
			// This runs after every page has been saved, so it covers all collected second IDs.
			int nCount = dbModule.assignSecondIDs(browser.getAccount().getNr());
			writeMessage(Util.getLocalizedMessage(rb, "assignedIDs.text", Integer.valueOf(nCount)));
		}
	}
}
