package de.obnoro.photography.modules.images.keyword;

import de.zalririo.tools.MethodFailedException;
import de.zalririo.tools.Util;
import de.obnoro.photography.data.Account;
import de.obnoro.photography.data.Accounts;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Ein Eintrag eines Schlagwort-Textes (Name oder Übersetzung).
 * <p>
 * Ein Text kann mehrere, durch Komma getrennte Wörter enthalten. Jedes Wort kann für
 * einzelne Accounts ausgeschlossen werden; die Nummern der ausgeschlossenen Accounts
 * stehen dann in eckigen Klammern, durch Semikolon getrennt, hinter dem Wort:
 * <pre>Haus[3;7],Gebäude</pre>
 * "Haus" wird für die Accounts 3 und 7 nicht verwendet, "Gebäude" für alle Accounts.
 */
public final class KeywordTranslation {

    private static final ResourceBundle rb = ResourceBundle.getBundle(KeywordTranslation.class.getName());

    /** Trennzeichen der Einträge eines Textes */
    private static final String SEPARATOR = ",";
    /** Beginn der Liste der ausgeschlossenen Accounts */
    private static final char ACCOUNTS_BEGIN = '[';
    /** Ende der Liste der ausgeschlossenen Accounts */
    private static final char ACCOUNTS_END = ']';
    /** Trennzeichen der Accountnummern */
    private static final String ACCOUNTS_SEPARATOR = ";";

    private String sTranslation;

    /** Nummern der ausgeschlossenen Accounts (sortiert, damit die Speicherung stabil ist) */
    private final Set<Integer> excludedAccountsSet = new TreeSet<Integer>();

    public KeywordTranslation(String sTranslation) {
        this.sTranslation = sTranslation;
    }

    /**
     * Zerlegt einen Schlagwort-Text in seine Einträge. Leere Einträge werden übergangen.
     *
     * @param s Text (Name oder Übersetzung), darf null sein
     * @return Liste der Einträge in der Reihenfolge des Textes
     * @throws MethodFailedException wenn ein Eintrag nicht der Syntax entspricht; die Nachricht ist lokalisiert
     */
    public static List<KeywordTranslation> getTranslationList(String s) throws MethodFailedException {
        List<KeywordTranslation> list = new ArrayList<KeywordTranslation>();
        if (s != null) {
            StringTokenizer st = new StringTokenizer(s, SEPARATOR);
            while (st.hasMoreTokens()) {
                String sEntry = st.nextToken().trim();
                if (sEntry.length() > 0) {
                    list.add(parseEntry(sEntry));
                }
            }
        }
        return list;
    }

    /**
     * Prüft die Syntax eines Schlagwort-Textes.
     *
     * @param s Text (Name oder Übersetzung), darf null sein
     * @throws MethodFailedException mit lokalisierter Beschreibung des Fehlers
     */
    public static void checkTranslation(String s) throws MethodFailedException {
        getTranslationList(s);
    }

    private static KeywordTranslation parseEntry(String sEntry) throws MethodFailedException {
        int nBegin = sEntry.indexOf(ACCOUNTS_BEGIN);
        int nEnd = sEntry.indexOf(ACCOUNTS_END);
        if (nBegin < 0) {
            if (nEnd >= 0) {
                throw new MethodFailedException(Util.getLocalizedMessage(rb, "accountsBeginMissing.error", sEntry));
            }
            return new KeywordTranslation(sEntry);
        }
        if (nEnd < nBegin) {
            throw new MethodFailedException(Util.getLocalizedMessage(rb, "accountsEndMissing.error", sEntry));
        }
        if (nEnd < sEntry.length() - 1) {
            throw new MethodFailedException(Util.getLocalizedMessage(rb, "textAfterAccounts.error", sEntry));
        }
        String sWord = sEntry.substring(0, nBegin).trim();
        if (sWord.length() == 0) {
            throw new MethodFailedException(Util.getLocalizedMessage(rb, "translationEmpty.error", sEntry));
        }
        KeywordTranslation translation = new KeywordTranslation(sWord);
        StringTokenizer st = new StringTokenizer(sEntry.substring(nBegin + 1, nEnd), ACCOUNTS_SEPARATOR);
        while (st.hasMoreTokens()) {
            String sNr = st.nextToken().trim();
            if (sNr.length() > 0) {
                try {
                    translation.addExcludedAccount(Integer.parseInt(sNr));
                } catch (NumberFormatException ex) {
                    throw new MethodFailedException(Util.getLocalizedMessage(rb, "accountNrInvalid.error", sNr, sEntry));
                }
            }
        }
        return translation;
    }

    public String getTranslation() {
        return sTranslation;
    }

    public void setTranslation(String sTranslation) {
        this.sTranslation = sTranslation;
    }

    public boolean isAccountExcluded(int nAccountNr) {
        return excludedAccountsSet.contains(nAccountNr);
    }

    public void clearExcludedAccounts() {
        excludedAccountsSet.clear();
    }

    public void addExcludedAccount(int nAccountNr) {
        excludedAccountsSet.add(nAccountNr);
    }

    /**
     * Liefert den Eintrag in der Form, in der er gespeichert wird, z.B. <code>Haus[3;7]</code>.
     */
    public String getTranslationWithAccounts() {
        if (excludedAccountsSet.isEmpty()) {
            return sTranslation;
        }
        StringBuilder sb = new StringBuilder(sTranslation);
        sb.append(ACCOUNTS_BEGIN);
        for (Integer nr : excludedAccountsSet) {
            sb.append(nr).append(ACCOUNTS_SEPARATOR);
        }
        sb.setCharAt(sb.length() - 1, ACCOUNTS_END);
        return sb.toString();
    }

    /**
     * Anzeige in Listen: die Übersetzung und ggf. die Namen der ausgeschlossenen Accounts.
     */
    @Override
    public String toString() {
        if (excludedAccountsSet.isEmpty()) {
            return sTranslation;
        }
        StringBuilder sb = new StringBuilder();
        for (Integer nr : excludedAccountsSet) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            Account account = Accounts.getAccount(nr);
            sb.append(account != null ? account.getName() : String.valueOf(nr));
        }
        return Util.getLocalizedMessage(rb, "excludedAccounts.text", sTranslation, sb.toString());
    }
}
