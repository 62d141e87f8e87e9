/*
 * Stand-in agency server (see AgencyServer): the base of one agency's (or other web site's) stand-in. A site
 * answers the host names it names, keeps its logged-in sessions (a cookie), and computes its pages from the
 * accounts of its section in the data file.
 */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Site {
	/** login cookie values and the user and password ("user\npassword") they were given for */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private StandInData data;

	/** The section name in the data file, e.g. "bigstockphoto". */
	public abstract String name();

	/** The host names this site answers (HTTP and HTTPS). */
	public abstract String[] hosts();

	/** Answers a request to one of the site's hosts. */
	public abstract void handle(Request r) throws IOException;

	void setData(StandInData data) {
		this.data = data;
	}

	public List<StandInData.Account> accounts() throws IOException {
		return data.accounts(name());
	}

	/** The domain of the login cookie, for sites whose pages lie on several hosts; null = the host itself. */
	protected String cookieDomain() {
		return null;
	}

	private String cookieName() {
		return "standin_" + name();
	}

	/** The account whose login cookie the request carries, or null. */
	protected StandInData.Account loggedIn(Request r) throws IOException {
		String token = r.cookie(cookieName());
		String session = token != null ? sessions.get(token) : null;
		if (session == null) {
			return null;
		}
		// a changed password ends the account's sessions
		StandInData.Account account = data.account(name(), session.substring(0, session.indexOf('\n')));
		return account != null && session.endsWith('\n' + account.password) ? account : null;
	}

	/** Checks user and password; on success sets the login cookie and returns the account, else null. */
	protected StandInData.Account logIn(Request r, String user, String password) throws IOException {
		StandInData.Account account = user != null ? data.account(name(), user) : null;
		if (account == null || !account.password.equals(password)) {
			return null;
		}
		startSession(r, account);
		return account;
	}

	/** Sets the login cookie of a new session of the account. */
	protected void startSession(Request r, StandInData.Account account) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, account.user + '\n' + account.password);
		r.addHeader("Set-Cookie", cookieName() + "=" + token + "; Path=/; Expires="
				+ DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(30))
				+ (cookieDomain() != null ? "; Domain=" + cookieDomain() : ""));
	}

	/** Answers a thumbnail request (any path ending in .jpg, no login needed); false if it is none. */
	protected boolean thumbnail(Request r) throws IOException {
		if (r.path().endsWith(".jpg")) {
			r.send(200, "image/jpeg", Thumbnails.jpeg(r.host() + r.path()));
			return true;
		}
		return false;
	}

	/** The items of page nPage (1-based) of a list shown nPerPage to a page. */
	protected static <T> List<T> page(List<T> list, int nPage, int nPerPage) {
		int nFrom = Math.max(0, (nPage - 1) * nPerPage);
		return nFrom >= list.size() ? List.of() : list.subList(nFrom, Math.min(list.size(), nFrom + nPerPage));
	}

	protected static int pageCount(int nCount, int nPerPage) {
		return Math.max(1, (nCount + nPerPage - 1) / nPerPage);
	}

	protected static String format(String pattern, Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}

	protected static String money(float f) {
		return String.format(Locale.ENGLISH, "%.2f", f);
	}

	/** German number format as the German sites show amounts: 1,50. */
	protected static String moneyDE(float f) {
		return money(f).replace('.', ',');
	}
}
