/*
 * Swing list model for the keywords of the images on display. showImageData rebuilds the list from
 * each image's prefixed invalid keyword strings and numeric valid keywords. With one image the
 * stored order is kept and can be edited by the move and insert methods; with several images the
 * keywords are merged, deduplicated and sorted, and reordering is refused. setImageDataKeywords
 * writes the list back into an image, and list changes are reported to listeners through the
 * AbstractListModel interval events.
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.Util;
import de.obnoro.photography.Client;
import de.obnoro.photography.Keywords;
import de.obnoro.photography.data.BasicImageData;
import de.obnoro.photography.data.ImageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractListModel;

public final class KeywordListModel extends AbstractListModel {

    /**
     * Resource bundle
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle(KeywordListModel.class.getName());

    /**
     * Insertion strategies for addKeywordToList(Keyword, byte, int): by priority, at a given
     * index, before the first normal keyword, or at the end.
     */
    public static final byte INSERT_POS_PRIORITY = 1;
    public static final byte INSERT_POS_POSITION = 2;
    public static final byte INSERT_POS_FIRST = 3;
    public static final byte INSERT_POS_LAST = 4;

    /**
     * Marked dirty after every accepted reorder request.
     */
    private KeywordModel keywordModel;

    private List<Keyword> list = new ArrayList<Keyword>();

    /**
     * Images currently shown; its length decides between the editable single-image mode and the
     * merged mode.
     */
    private ImageData[] imageDataArray;
    /**
     * Source of numbers for keywords built from invalid strings, counting down from -1 and reset
     * on each showImageData.
     */
    private int nNextKeywordNr = -1;

    public KeywordListModel(KeywordModel keywordModel) {
        this.keywordModel = keywordModel;
    }

    /**
     * The old contents are removed and announced before the new ones are built, so listeners never
     * see a mix; a null array leaves the list empty.
     */
    public final void showImageData(ImageData[] imageDataArray) throws Exception {
        this.imageDataArray = imageDataArray;
        nNextKeywordNr = -1;

        // clear and show keywords
        int nSize = list.size();
        list.clear();
        // Guarded because an empty list has no interval to announce.
        if (nSize > 0)
            fireIntervalRemoved(this, 0, nSize - 1);

        // fill
        if (this.imageDataArray != null) {
            // A single image appends straight into list, invalid keywords first, so the leading
            // non-normal block and the stored order survive.
            if (this.imageDataArray.length == 1) {
                addInvalidKeywords(this.imageDataArray[0], null, null);
                addValidKeywords(this.imageDataArray[0], null, null);
            } else {
                // get keywords - collect all keywords of all images
                List<Keyword> keywordList = new ArrayList<Keyword>();

                // invalid keywords: create and add
                Map<String, Keyword> invalidKeywordMap = new HashMap<String, Keyword>();
                // The shared name map makes all images carrying the same invalid string use one
                // Keyword object, which collects every image number.
                for (ImageData imageData : this.imageDataArray)
                    addInvalidKeywords(imageData, invalidKeywordMap, keywordList);

                // get list of all valid keywords
                Set<Integer> keywordNrSet = new HashSet<Integer>();
                for (ImageData imageData : this.imageDataArray)
                    addValidKeywords(imageData, keywordNrSet, keywordList);

                // collect and show keywords
                Collections.sort(keywordList);
                for (Keyword keyword : keywordList)
                    list.add(keyword);
            }
        }

        if (list.size() > 0)
            fireIntervalAdded(this, 0, list.size() - 1);
    }

    /**
     * Only strings starting with '+' or '-' are used; others are skipped. Example: "+Sky" becomes
     * a type-2 Keyword named "Sky" numbered -1, and the next one gets -2. Without a map (single
     * image) every entry makes a new Keyword.
     */
    private void addInvalidKeywords(ImageData imageData, Map<String, Keyword> keywordMap, List<Keyword> keywordList) {
        for (String s : imageData.getInvalidKeywords()) {
            char c = s.charAt(0);
            if (c == '+' || c == '-') {
                String sKeyword = s.substring(1);
                Keyword keyword = null;
                if (keywordMap == null || !keywordMap.containsKey(sKeyword)) {
                    // type 2: '+' keyword, type 1: '-' keyword
                    if (c == '+') keyword = new Keyword(nNextKeywordNr--, (byte) 2, sKeyword);
                    else if (c == '-') keyword = new Keyword(nNextKeywordNr--, (byte) 1, sKeyword);
                    if (keyword != null) {
                        if (keywordList != null) keywordList.add(keyword);
                        else list.add(keyword);
                        if (keywordMap != null) keywordMap.put(sKeyword, keyword);
                    }
                }
                // Reached when the name is already in the map, so the existing Keyword is reused.
                if (keyword == null && keywordMap != null) keyword = keywordMap.get(sKeyword);
                if (keyword != null) keyword.addImage(imageData.getImageNr());
            }
        }
    }

    /**
     * Numbers are resolved through the client's Keywords registry. The set stops a number seen on
     * several images from being added twice; it is recorded before lookup, so a missing number is
     * logged once per merge rather than once per image.
     */
    private void addValidKeywords(ImageData imageData, Set<Integer> keywordSet, List<Keyword> keywordList) {
        List<Integer> keywordNrList = imageData.getValidKeywords();
        if (keywordNrList != null && keywordNrList.size() > 0) {
            Keywords keywords = Client.getInstance().getKeywords();
            for (Integer nr : keywordNrList) {
                if (keywordSet == null || !keywordSet.contains(nr)) {
                    if (keywordSet != null) keywordSet.add(nr);
                    Keyword keyword = keywords.getKeyword(nr);
                    if (keyword != null) {
                        if (keywordList != null) keywordList.add(keyword);
                        else  list.add(keyword);
                    } else Client.getInstance().getLog().logError(Util.getLocalizedMessage(rb, "keywordNotFound.log", nr));
                }
            }
        }
    }

    /**
     * Selected indices are expected in ascending order and are updated in place as the new
     * selection. Each selected entry at or after the first normal index goes to the next free slot
     * at the top of the normal block. Example with no leading block, {0,3,5}: 0 stays, 3 moves to
     * 1, 5 to 2, giving {0,1,2}. Returns null when no reorder is allowed.
     */
    public int[] moveSelectedKeywordsTop(int[] indices) {
        if (indices != null && indices.length > 0 && isOrderChangeAllowed()) {
            int nFirstIndex = getListFirstCorrectIndex();
            int nInsertPos = nFirstIndex;
            for(int i=0; i<indices.length; i++) {
                if (indices[i] > i && indices[i] >= nFirstIndex) {
                    Keyword keyword = list.get(indices[i]);
                    list.remove(indices[i]);
                    fireIntervalRemoved(this, indices[i], indices[i]);
                    indices[i] = nInsertPos++;
                    list.add(indices[i], keyword);
                    fireIntervalAdded(this, indices[i], indices[i]);
                } else if (indices[i] >= nFirstIndex) {
                    // An entry already in place pushes the next target slot below itself.
                    nInsertPos = indices[i] + 1;
                }
            }
            keywordModel.setDirty(true);
            return indices;
        }
        return null;
    }

    /**
     * Works from the last selected index down; the target is the list end minus the count of
     * selected entries after it. Example: size 6, {1,4}: 4 moves to 5, then 1 moves to 4, giving
     * {4,5}.
     */
    public int[] moveSelectedKeywordsBottom(int[] indices) {
        if (indices != null && indices.length > 0 && isOrderChangeAllowed()) {
            int nCount = list.size();
            int nFirstIndex = getListFirstCorrectIndex();
            for(int i=indices.length-1; i>=0; i--) {
                int nNewIndex = nCount - 1 - (indices.length - i - 1);
                if (nFirstIndex <= indices[i] && indices[i] < nNewIndex) {
                    Keyword keyword = list.get(indices[i]);
                    list.remove(indices[i]);
                    fireIntervalRemoved(this, indices[i], indices[i]);
                    indices[i] = nNewIndex;
                    list.add(indices[i], keyword);
                    fireIntervalAdded(this, indices[i], indices[i]);
                }
            }
            keywordModel.setDirty(true);
            return indices;
        }
        return null;
    }

    /**
     * Each selected entry moves one step up unless it would leave the normal block or pass a
     * selected entry above it. n counts selected entries inside the leading block so they don't
     * block. Example: first normal index 2, {3,4} becomes {2,3}, while {2,3} stays put.
     */
    public int[] moveSelectedKeywordsUp(int[] indices) {
        if (indices != null && indices.length > 0 && isOrderChangeAllowed()) {
            int nFirstIndex = getListFirstCorrectIndex();
            int n = 0;
            for(int i=0; i<indices.length; i++) {
                if (indices[i] < nFirstIndex) n++;
                if (indices[i] > i && indices[i] > nFirstIndex + i - n) {
                    Keyword keyword = list.get(indices[i]);
                    list.remove(indices[i]);
                    fireIntervalRemoved(this, indices[i], indices[i]);
                    list.add(--indices[i], keyword);
                    fireIntervalAdded(this, indices[i], indices[i]);
                }
            }
            keywordModel.setDirty(true);
            return indices;
        }
        return null;
    }

    /**
     * Mirror of the upward move: from the last index down, each entry moves one step unless it
     * would reach the slots kept for selected entries below it. Example: size 5, {2,3} becomes
     * {3,4}; {3,4} stays.
     */
    public int[] moveSelectedKeywordsDown(int[] indices) {
        if (indices != null && indices.length > 0 && isOrderChangeAllowed()) {
            int nCount = list.size();
            int nFirstIndex = getListFirstCorrectIndex();
            for (int i = indices.length - 1; i >= 0; i--) {
                if (nFirstIndex <= indices[i] && indices[i] < nCount - 1 - (indices.length - i - 1)) {
                    Keyword keyword = list.get(indices[i]);
                    list.remove(indices[i]);
                    fireIntervalRemoved(this, indices[i], indices[i]);
                    list.add(++indices[i], keyword);
                    fireIntervalAdded(this, indices[i], indices[i]);
                }
            }
            keywordModel.setDirty(true);
            return indices;
        }
        return null;
    }

    /**
     * Moves the selection as a block to nIndex, clamped to the first normal index; the indices
     * array is not updated. Example: A B C D E, {0,3}, nIndex 2 gives B A D C E.
     */
    public void moveSelectedKeywordsToPosition(int[] indices, int nIndex) {
        if (indices != null && indices.length > 0 && nIndex >= 0) {
            int nFirstIndex = getListFirstCorrectIndex();
            if (nIndex < nFirstIndex) nIndex = nFirstIndex;
            int nRemoved = 0;
            for (int i = 0; i < indices.length; i++) {
                if (indices[i] >= 0) {
                    if (indices[i] < nIndex) {
                        // Each earlier entry taken out shifts later ones left by one, hence the
                        // nRemoved correction; inserting before removing keeps nIndex pointing at
                        // the right slot.
                        int nOldIndex = indices[i] - nRemoved;
                        list.add(nIndex, list.get(nOldIndex));
                        fireIntervalAdded(this, nIndex, nIndex);
                        list.remove(nOldIndex);
                        fireIntervalRemoved(this, nOldIndex, nOldIndex);
                        nRemoved++;
                    } else if (indices[i] >= nIndex) {
                        Keyword keyword = list.get(indices[i]);
                        list.remove(indices[i]);
                        fireIntervalRemoved(this, indices[i], indices[i]);
                        list.add(nIndex, keyword);
                        fireIntervalAdded(this, nIndex, nIndex);
                        // Entries from at or after the target are placed one after another.
                        nIndex++;
                    }
                }
            }
            keywordModel.setDirty(true);
        }
    }

    /**
     * Swaps the entry at nIndex for keyword, placed by priority, and returns the replaced entry.
     */
    public Keyword convertAmbiguousKeyword(int nIndex, Keyword keyword) {
        if (nIndex >= 0 && keyword != null) {
            Keyword ambiguousKeyword = list.get(nIndex);
            list.remove(nIndex);
            fireIntervalRemoved(this, nIndex, nIndex);
            addKeywordToList(keyword);
            return ambiguousKeyword;
        }
        return null;
    }

    public int addKeywordToList(Keyword keyword) {
        return addKeywordToList(keyword, KeywordListModel.INSERT_POS_PRIORITY, 0);
    }

    public int addKeywordToList(Keyword keyword, int nInsertPos) {
        return addKeywordToList(keyword, KeywordListModel.INSERT_POS_POSITION, nInsertPos);
    }

    /**
     * Returns the insert index, or -1 when keyword is null, already in the list (by equals) or the
     * type is unknown. imageDataArray must be set. With several images the type is ignored and the
     * name order decides.
     */
    public int addKeywordToList(Keyword keyword, byte nInsertType, int nSelectedIndex) {
        int nInsertPos = -1;
        if (keyword != null && !list.contains(keyword)) {
            if (imageDataArray.length == 1) {
                int nFirstIndex = getListFirstCorrectIndex();
                switch (nInsertType) {
                    case KeywordListModel.INSERT_POS_PRIORITY:
                        nInsertPos = getListInsertPosPriority(keyword);
                        break;
                    case KeywordListModel.INSERT_POS_POSITION:
                        nInsertPos = nSelectedIndex;
                        // Nothing may be inserted above the leading non-normal block.
                        if (nInsertPos < nFirstIndex)
                            nInsertPos = nFirstIndex;
                        break;
                    case KeywordListModel.INSERT_POS_FIRST:
                        nInsertPos = nFirstIndex;
                        break;
                    case KeywordListModel.INSERT_POS_LAST:
                        nInsertPos = list.size();
                        break;
                }
            } else {
                nInsertPos = getListInsertPosName(keyword);
            }
            if (nInsertPos >= 0) {
                list.add(nInsertPos, keyword);
                fireIntervalAdded(this, nInsertPos, nInsertPos);
            }
        }
        return nInsertPos;
    }

    /**
     * Index of the first entry ordering after keyword, or the list end.
     */
    private int getListInsertPosName(Keyword keyword) {
        // place keyword in list according to order (alphabetical)
        int i;
        for (i = 0; i < list.size(); i++) {
            Keyword kw = list.get(i);
            if (keyword.compareTo(kw) < 0)
                return i;
        }
        return i;
    }

    /**
     * Non-normal entries are passed over; the new keyword goes before the first normal one of
     * lower priority. Example: priorities 5,3,1 and a new 3 lands at index 2, after the existing
     * 3.
     */
    private int getListInsertPosPriority(Keyword keyword) {
        // place keyword at correct priority position
        int i;
        for (i = 0; i < list.size(); i++) {
            Keyword kw = list.get(i);
            if (kw.getType() == Keyword.TYPE_NORMAL &&
                    keyword.getPriority() > kw.getPriority()) {
                return i;
            }
        }
        return i;
    }

    /**
     * Index of the first normal keyword, or the list size when there is none; move and insert
     * methods treat it as the upper bound for normal keywords.
     */
    public int getListFirstCorrectIndex() {
        // returns the first index from which the priority order must be considered
        for (int i = 0; i < list.size(); i++) {
            Keyword keyword = list.get(i);
            if (keyword.getType() == Keyword.TYPE_NORMAL) {
                return i;
            }
        }
        return list.size();
    }

    /**
     * Clears both lists of the given image and refills them in list order, using the same '-' and
     * '+' prefixes that addInvalidKeywords reads.
     */
    public void setImageDataKeywords(BasicImageData imageData) {
        List<String> invalidKeywords = imageData.getInvalidKeywords();
        List<Integer> validKeywords  = imageData.getValidKeywords();
        invalidKeywords.clear();
        validKeywords.clear();
        for (Keyword keyword : list)
            if (keyword.getType() == Keyword.TYPE_UNKNOWN)
                invalidKeywords.add('-'+keyword.getName());
            else if (keyword.getType() == Keyword.TYPE_AMBIGUOUS)
                invalidKeywords.add('+'+keyword.getName());
            else validKeywords.add(keyword.getNr());
    }

    /**
     * Only a single loaded image allows reordering.
     */
    public boolean isOrderChangeAllowed() {
        return imageDataArray !=null && imageDataArray.length == 1;
    }

    public int indexOf(Keyword keyword) {
        return list.indexOf(keyword);
    }

    public void removeKeyword(Keyword keyword) {
        int nIndex = list.indexOf(keyword);
        if (nIndex >= 0) {
            list.remove(nIndex);
            fireIntervalRemoved(this, nIndex, nIndex);
        }
    }

    /**
     * Indices must be ascending; removing from the highest down keeps the remaining ones valid.
     */
    public void removeKeywords(int[] indices) {
        for (int i = indices.length - 1; i >= 0; i--) {
            list.remove(indices[i]);
            fireIntervalRemoved(this, indices[i], indices[i]);
        }
    }

    /**
     * Re-inserts keyword by priority, e.g. after its priority changed.
     */
    public void correctPosition(Keyword keyword) {
        int nIndex = list.indexOf(keyword);
        if (nIndex >= 0) {
            list.remove(nIndex);
            fireIntervalRemoved(this, nIndex, nIndex);
            addKeywordToList(keyword);
        }
    }

    /**
     * Only the leading run of unknown keywords is searched; the scan stops at the first other
     * type. Returns the removed keyword or null.
     */
    public Keyword removeUnknownKeyword(String sKeyword) {
        for (int i = 0; i < list.size(); i++) {
            Keyword kw = list.get(i);
            if (kw.getType() != Keyword.TYPE_UNKNOWN)
                break;
            if (sKeyword.equals(kw.getName())) {
                list.remove(i);
                fireIntervalRemoved(this, i, i);
                return kw;
            }
        }
        return null;
    }

    /**
     * Lets views repaint a keyword whose contents changed in place.
     */
    public void fireKeywordChanged(Keyword keyword) {
        int nIndex = list.indexOf(keyword);
        if (nIndex >= 0)
            fireContentsChanged(this, nIndex, nIndex);
    }

    public int getSize() {
        return list.size();
    }

    public Object getElementAt(int nIndex) {
        return list.get(nIndex);
    }
}
