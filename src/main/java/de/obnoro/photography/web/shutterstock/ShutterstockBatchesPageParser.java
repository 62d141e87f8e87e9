/*
 * Turns a batches page into one date per image. A line with an MM/dd/yyyy date sets the current
 * batch date. The next line is then read for that batch's image count, and the date is added to
 * the list that many times. The list grows across calls and is handed to the images page task.
 */
package de.obnoro.photography.web.shutterstock;

import de.obnoro.photography.web.PageParser;
import de.obnoro.photography.web.ParserUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShutterstockBatchesPageParser implements PageParser
{
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	private static final byte STATE_DATE = 2;
	private static final byte STATE_COUNT = 3;

	private Pattern datePattern;
	private byte nState = 2;
	private List<Date> dateList = new ArrayList<>();
	private Date currentDate;

	public ShutterstockBatchesPageParser()
	{
		datePattern = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4}");
	}

	@Override
	public void parseLine(String s)
	{
		switch (nState)
		{
			case STATE_DATE:
			{
				//<td align=left><a href="/review_batch.mhtml?id=ABC&approved=0&type=photos&pg=1&sort=pending&dir=desc">
				Matcher matcher = datePattern.matcher(s);
				if (matcher.find())
				{
					try
					{
						currentDate = dateFormat.parse(matcher.group());
					}
					catch (ParseException ex)
					{
						// An unparsable date still moves on to the count step, so its images get
						// null entries and the list length still matches the image total.
						currentDate = null;
					}
					nState = STATE_COUNT;
				}
				break;
			}
			case STATE_COUNT:
			{
				String sCount = ParserUtil.getValue(s, "<td align=center>", '<');
				if (sCount != null)
				{
					int nCount = Integer.parseInt(sCount);
					for (int i=0; i < nCount; i++)
					{
						dateList.add(currentDate);
					}
				}
				// The state goes back to date after the very next line even when that line had no
				// count, so a date not directly followed by its count adds nothing.
				nState = STATE_DATE;
				break;
			}
		}
	}

	public List<Date> getDateList()
	{
		return dateList;
	}
}
