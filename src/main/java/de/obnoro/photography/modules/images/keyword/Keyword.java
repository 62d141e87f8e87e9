/*
 * Models one keyword that can be attached to images: its number, parent number, name, description,
 * priority, per-language translations, and a type marking it as normal, unknown or ambiguous. The
 * keyword records the image numbers it is assigned to, along with a selection state of none, some
 * or all that switchState cycles through. reset empties both, and assignToImages then refills them
 * and registers the keyword on each image. compareTo orders keywords by type and then by name, and
 * the account exclusion set is only created when the first account is added.
 */
package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.Util;
import de.obnoro.photography.Configuration;
import de.obnoro.photography.data.BasicImageData;

import java.text.Collator;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

public final class Keyword
    implements Comparable<Keyword>
{
    private static final ResourceBundle rb = ResourceBundle.getBundle(Keyword.class.getName());
    /**
     * Built once for the default locale and shared by every compareTo call.
     */
    private static final Collator collator = Collator.getInstance();

    public static final byte FIELD_INCLUDE_PARENTS = 1;
    public static final byte FIELD_INCLUDE_CHILDREN = 2;
    public static final byte FIELD_SYNONYM = 3;

    public static final char CHAR_AMBIGUOUS = '+';
    public static final char CHAR_UNKNOWN = '-';

    public static final byte STATE_NONE = 0;
    public static final byte STATE_SOME = 1;
    public static final byte STATE_ALL  = 2;

    public static final byte TYPE_UNKNOWN   = 1;
    public static final byte TYPE_AMBIGUOUS = 2;
    public static final byte TYPE_NORMAL    = 3;

    public static final int UNSORTED_KEYWORD_NR = -1;

    private int nNr;
    private int nParentNr;
    private String sName;
    private String sDescription;
    private int nPriority;

    /**
     * Holds one slot per configured additional language; entries left null or empty are skipped
     * when translations are displayed.
     */
    private String[] translations;

    private byte nState = STATE_NONE;
    private byte nType = TYPE_NORMAL;

    private final Set<Integer> imagesSet = new HashSet<Integer>();

    private boolean bInclude;
    private boolean bIncludeParents;
    private boolean bIncludeChildren;
    private boolean bSynonym;

    private Set<Integer> excludeAccountsSet;

    public Keyword() {
        // The array length comes from the configuration at construction time, and every slot
        // starts as null.
        translations = new String[Configuration.getAdditionalLanguages().length];
    }

    public Keyword(int nNr, byte nType, String sName) {
        // Delegating first ensures the translations array exists before the other fields are set.
        this();
        this.nNr = nNr;
        this.nType = nType;
        this.sName = sName;
    }

    public int getNr() {
        return nNr;
    }

    public void setNr(int nNr) {
        this.nNr = nNr;
    }

    public int getParentNr() {
        return nParentNr;
    }

    public void setParentNr(int nParentNr) {
        this.nParentNr = nParentNr;
    }

    public String getName() {
        return sName;
    }

    public void setName(String sName) {
        this.sName = sName;
    }

    /**
     * The type's marker character is prepended to the name, so an unknown keyword "fog" becomes
     * "-fog" and an ambiguous one "+fog"; a normal type or any other value returns the bare name.
     */
    public String getDBName() {
        switch (nType) {
        case TYPE_UNKNOWN  : return CHAR_UNKNOWN + sName;
        case TYPE_AMBIGUOUS: return CHAR_AMBIGUOUS + sName;
        default: return sName;
        }
    }

    public String getDescription() {
        return sDescription;
    }

    public void setDescription(String sDescription) {
        this.sDescription = sDescription;
    }

    public String[] getTranslations() {
        return translations;
    }

    public void setTranslations(String[] translations) {
        this.translations = translations;
    }

    public int getPriority() {
        return nPriority;
    }

    public void setPriority(int nPriority) {
        this.nPriority = nPriority;
    }

    public byte getState() {
        return nState;
    }

    public void setState(byte nState) {
        this.nState = nState;
    }

    /**
     * From NONE, a keyword on no image or on all nImageCount images jumps straight to ALL, and
     * otherwise to SOME. SOME then goes to ALL, and ALL goes back to NONE. For example, on 3 of 5
     * images it cycles SOME, ALL, NONE; on 5 of 5 it cycles ALL, NONE. A state value outside the
     * three constants is left unchanged.
     */
    public void switchState(int nImageCount) {
        switch (nState) {
        case STATE_NONE:
            int n = getImageCount();
            nState = (n == 0 || n == nImageCount) ? STATE_ALL : STATE_SOME;
            break;
        case STATE_SOME: nState = STATE_ALL; break;
        case STATE_ALL : nState = STATE_NONE; break;
        }
    }

    public byte getType() {
        return nType;
    }

    public void setType(byte nType) {
        this.nType = nType;
    }

    public boolean isInclude() {
        return bInclude;
    }

    public void setInclude(boolean bInclude) {
        this.bInclude = bInclude;
    }

    public boolean isIncludeParents() {
        return bIncludeParents;
    }

    public void setIncludeParents(boolean bIncludeParents) {
        this.bIncludeParents = bIncludeParents;
    }

    public boolean isIncludeChildren() {
        return bIncludeChildren;
    }

    public void setIncludeChildren(boolean bIncludeChildren) {
        this.bIncludeChildren = bIncludeChildren;
    }

    public boolean isSynonym() {
        return bSynonym;
    }

    public void setSynonym(boolean bSynonym) {
        this.bSynonym = bSynonym;
    }

    public Set<Integer> getExcludeAccountsSet() {
        return excludeAccountsSet;
    }

    public void setExcludeAccountsSet(Set<Integer> excludeAccountsSet) {
        this.excludeAccountsSet = excludeAccountsSet;
    }

    /**
     * The set is created on first use, and adding an account that is already present has no
     * effect.
     */
    public void addExcludeAccount(int nAccountNr) {
        if (this.excludeAccountsSet == null) {
            this.excludeAccountsSet = new HashSet<Integer>();
        }
        this.excludeAccountsSet.add(nAccountNr);
    }

    public void removeExcludeAccount(int nAccountNr) {
        if (this.excludeAccountsSet != null) {
            this.excludeAccountsSet.remove(nAccountNr);
        }
    }

    /**
     * Drops the whole set rather than emptying it; isAccountExcluded treats null as excluding
     * nothing, and getExcludeAccountsSet then returns null.
     */
    public void clearExcludeAccounts() {
        this.excludeAccountsSet = null;
    }

    public boolean isAccountExcluded(int nAccountNr) {
        return excludeAccountsSet != null && excludeAccountsSet.contains(nAccountNr);
    }

    public void reset() {
        nState = STATE_NONE;
        imagesSet.clear();
    }

    public void addImage(int nImageNr) {
        imagesSet.add(nImageNr);
    }

    /**
     * Replaces the previous assignment outright. A null array leaves the keyword unassigned with
     * state NONE, while any non-null array, even an empty one, ends with state ALL. Each image
     * also receives this keyword through addKeyword.
     */
    public void assignToImages(BasicImageData[] images) {
        reset();

        if (images != null) {
            for (BasicImageData imageData : images) {
                imagesSet.add(imageData.getImageNr());
                imageData.addKeyword(this);
            }
            setState(STATE_ALL);
        }
    }

    public boolean isAssignedToImage(int nImageNr) {
        return imagesSet.contains(nImageNr);
    }

    public int getImageCount() {
        return imagesSet.size();
    }

    /**
     * For a normal keyword the result looks like "description - priority text - translation1 -
     * translation2", where an empty description or empty translations are simply omitted. Unknown
     * and ambiguous keywords get fixed bundle texts, and any other type value yields null.
     */
    public String getToolTipText() {
        if (nType == TYPE_NORMAL) {
            StringBuilder sb = new StringBuilder();
            if (sDescription != null && sDescription.length() > 0) {
                sb.append(sDescription).append(" - ");
            }
            sb.append(Util.getLocalizedMessage(rb, "priority", nPriority));
            if (translations != null) {
                for (String s : translations) {
                    if (s != null && s.length() > 0) {
                        sb.append(" - ").append(s);
                    }
                }
            }
            return sb.toString();
        } else if (nType == TYPE_UNKNOWN) {
            return rb.getString("unknownKeyword.toolTipText");
        } else if (nType == TYPE_AMBIGUOUS) {
            return rb.getString("ambiguousKeyword.toolTipText");
        }
        return null;
    }

    public String getNameAndDescription() {
        if (sDescription != null && sDescription.length() > 0) {
            return sName + " (" + sDescription + ")";
        }
        return sName;
    }

    @Override
    public String toString() {
        return sName;
    }

    /**
     * Sort keywords according to name if of the same type, otherwise according to type.
     *
     * @param   keyword   The Keyword object to compare with.
     *
     * @return  positive quantity if this is greater than {@code keyword} or if {@code keyword} is {@code null},
     *          zero if equal and negative quantity if this is smaller than {@code keyword}.
     */
    @Override
    public int compareTo(Keyword keyword) {
        // Names are lowercased before the collator compares them. When types differ, the byte
        // difference decides the order, so unknown (1) sorts before ambiguous (2), which sorts
        // before normal (3); for example, unknown against normal returns -2.
        if (keyword != null) {
            if (nType == keyword.nType) {
                return collator.compare(sName.toLowerCase(), (keyword).sName.toLowerCase());
            }
            return nType - keyword.nType;
        }
        return 1;
    }
}
