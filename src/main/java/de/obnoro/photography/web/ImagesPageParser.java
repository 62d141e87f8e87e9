/*
 * Abstract group parser that gathers the images found on a page into imageList. reset empties the
 * list, and ImagesPageTask reads the live list directly through the getter.
 */
package de.obnoro.photography.web;

import de.obnoro.photography.data.Account;

import java.util.ArrayList;
import java.util.List;

public abstract class ImagesPageParser extends AbstractGroupParser {

    protected List<AgencyImageParsingInfo> imageList = new ArrayList<AgencyImageParsingInfo>();

    public ImagesPageParser(Account account) {
		super(account);
		this.account = account;
	}

    @Override
    public void reset() {
        super.reset();
        imageList.clear();
    }

    public List<AgencyImageParsingInfo> getAgencyImageParsingInfoList() {
        return imageList;
    }
}
