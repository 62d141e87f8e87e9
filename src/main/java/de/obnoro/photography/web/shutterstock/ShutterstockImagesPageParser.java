/*
 * Reads an image review page into image info entries with a state machine. It first takes the
 * total image count from the header. Then it loops: a thumbnail line gives width and height, and a
 * following line gives the thumbnail URL. The image ID comes from that URL or from a later edit
 * link. A pager block between images switches to collecting the highest page number until its
 * closing div.
 */
package de.obnoro.photography.web.shutterstock;

import de.zalririo.tools.DateTime;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.ImageAccountState;
import de.obnoro.photography.web.ImagesPageParser;

import java.util.Date;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShutterstockImagesPageParser extends ImagesPageParser
{
	private static final ResourceBundle rb = ResourceBundle.getBundle(ShutterstockImagesPageParser.class.getName());
	private static final byte STATE_IMAGE_COUNT = 0;
	private static final byte STATE_PAGE_COUNT = 1;
	private static final byte STATE_SIZE = 2;
	private static final byte STATE_URL_ID = 3;
	private static final byte STATE_ID = 4;

	private final Pattern pagePattern;
	private final Pattern urlPattern;
	private final Pattern urlPatternID;
	private ShutterstockImageParsingInfo currentInfo;
	private byte nState = STATE_IMAGE_COUNT;
	private int nImageCount;
	
	public ShutterstockImagesPageParser(Account account)
	{
		super(account);
		pagePattern = Pattern.compile("review_batch.mhtml.+pg=[0-9]+");
		urlPattern = Pattern.compile("//.+thumb.*\\.jpg");
		urlPatternID = Pattern.compile("http://.+/photo-[0-9]+\\.jpg");
	}

	@Override
	public void reset()
	{
		super.reset();
		// reset returns to STATE_IMAGE_COUNT, so the header count is read again before any image.
		nState = STATE_IMAGE_COUNT;
	}

	@Override
	public void parseLine(String s)
	{
		switch (nState)
		{
			case STATE_IMAGE_COUNT:
			{
				//<div class="toolbar-msg">Review (75 photos)
				//<div class="toolbar-msg">Thumbnails for 2015/01/04 (5 photos)
				String sCount = getValue(s, ">(", ' ');
				if (sCount != null)
				{
					nImageCount = Integer.parseInt(sCount);
					nState = STATE_SIZE;
				}
				break;
			}
			case STATE_PAGE_COUNT:
			{
				//<li class="prev-page"><a href="/review_batch.mhtml?approved=1&type=photos&pg=1&amp;sort=approved&amp;dir=desc">&lt;</a></li>
				//<span> / </span><a href="/review_batch.mhtml?approved=1&amp;type=photos&amp;pg=17&amp;sort=approved&amp;dir=desc">17</a>			
				if (s.contains("</div>"))
				{
					//no more pages
					if (nPageCount == 0)
					{
						nPageCount = 1;
					}
					nState = STATE_SIZE;
					break;
				}
				Matcher matcher = pagePattern.matcher(s);
				if (matcher.find())
				{
					String sPage = matcher.group();
					// The page number is the digits after the last =, so pg=17 gives 17; keeping
					// the largest over all links gives the last page.
					int n = Integer.parseInt(sPage.substring(sPage.lastIndexOf('=')+1));
					if (n > nPageCount)
					{
						nPageCount = n;
					}
				}
				break;
			}
			case STATE_SIZE:
			{
				//<td align=center title="1000 x 670"><div style="padding:5px 1px 5px 0;overflow:hidden;width:75px;height:50px;">
				//<div class="imagestrip" style="width: 100%; height: 245px;">
				//<div class="toolbar-msg">Currently being processed.
				if (s.indexOf("overflow:hidden") > 0)
				{
					String sWidth = getValue(s, "width:", "px");
					String sHeight = getValue(s, "height:", "px");
					if (sWidth != null && sHeight != null)
					{
						currentInfo = new ShutterstockImageParsingInfo();
						currentInfo.setWidth(Math.round(Float.parseFloat(sWidth)));
						currentInfo.setHeight(Math.round(Float.parseFloat(sHeight)));
						nState = STATE_URL_ID;
					}
				}
				else if (s.indexOf("<div class=\"pager\">") > 0)
				{
					nState = STATE_PAGE_COUNT;
				}
				break;
			}
			case STATE_URL_ID:
			{
				//<div class="loadingArea" style="padding:2px;width:272px;height:170px;" data-preview_url="//image1.shutterstock.com/thumb_small/167149457/461229548/stock-photo-samara-russia-july-the-motorcycle-with-the-rider-on-the-road-in-summer-461229548.jpg">
				//<div class="loadingArea" style="padding:2px;width:272px;height:170px;" data-preview_url="//image1.shutterstock.com/thumb_small/167149457/461229548/stock-photo-samara-russia-july-the-motorcycle-with-the-rider-on-the-road-in-summer-461229548.jpg">
				//<img width="75" src="http://image2.imagebam.com/1144/37faef91145189.jpg" id="stock-photo-motorcycle-discord-thumb-341288690.jpg" alt="stock-photo-motorcycle-discord-thumb-341288690.jpg" />&nbsp;
				Matcher matcher = urlPattern.matcher(s);
				if (matcher.find())
				{
					// The match starts with // and has no scheme, so http: is put in front. An ID
					// is taken from between the last - and the last . only when the whole URL has
					// the /photo-<digits>.jpg form.
					String sURL = "http:" + matcher.group();
					currentInfo.setURL(sURL);
					Matcher matcherID = urlPatternID.matcher(sURL);
					if (matcherID.matches())
					{
						currentInfo.setID(sURL.substring(sURL.lastIndexOf('-')+1, sURL.lastIndexOf('.')));
					}
					// Modes 2, 4 and 8 map to open, accepted and rejected; any other mode leaves
					// the state unset.
					switch (currentTask.getMode())
					{
						case 2: // pending
							currentInfo.setAccountState(ImageAccountState.OPEN);
							break;
						case 4: // accepted
							currentInfo.setAccountState(ImageAccountState.ACCEPTED);
							break;
						case 8: // rejected
							currentInfo.setAccountState(ImageAccountState.REJECTED);
							break;
					}

					//if date count equals total image count, set date to current image
					if (((ShutterstockImagesPageTask)currentTask).getDateCount() == nImageCount)
					{
						Date dtDate = ((ShutterstockImagesPageTask)currentTask).getDate((nPage-1) * ShutterstockImagesBrowserJob.IMAGES_PER_PAGE + imageList.size());
						currentInfo.setUploadDate(dtDate);
						if (currentInfo.getAccountState() == ImageAccountState.ACCEPTED ||
								currentInfo.getAccountState() == ImageAccountState.REJECTED)
						{
							// Only accepted and rejected images get a rated date, which is the
							// upload date plus the account's rating duration.
							currentInfo.setRatedDate(DateTime.calcDate(currentInfo.getUploadDate(), account.getRatingDuration()));
						}
					}
					if (currentInfo.getID() != null)
					{
						imageList.add(currentInfo);
						nState = STATE_SIZE;
					}
					else
					{
						// Without an ID from the URL, the entry waits in STATE_ID for a line with
						// an ?id= link.
						nState = STATE_ID;
					}
				}
				break;
			}
			case STATE_ID:
			{
				//<a href="/contributors/legacy/upload_file.mhtml?id=123456789&type=image">
				//500--225 filename: nature idea light sunset abstract clouds thumb-code.jpg
				//currently being processed
				if (s.contains("Currently being processed"))
				{
					// A still-processing image is marked invalid and a message is written. The
					// state stays in STATE_ID, so the entry is added only if a later line brings
					// an ID.
					currentInfo.setValid(false);
					if (currentTask.getBrowserJob() != null)
					{
						currentTask.getBrowserJob().writeMessage(rb.getString("currentlyProcessed.error"));
					}
				}
				else
				{
					String sID = getValue(s, "?id=", '&');
					if (sID != null)
					{
						currentInfo.setID(sID);
						imageList.add(currentInfo);
						nState = STATE_SIZE;
					}
				}
				break;
			}
		}
	}
}
