/*
 * Stand-in agency server (see AgencyServer): the data file the pages are computed from.
 *
 * Format (one item a line, fields separated by "|", blanks around them ignored, "#" starts a comment):
 *   [site]                                     a site's section, e.g. [bigstockphoto] (the name of a Site)
 *   account | user | password                  an account at that site; the following lines belong to it
 *   image | ID | state | upload date [| rated date [| ID2]]
 *                                              state: accepted, open (waiting for review), rejected,
 *                                              unfinished (uploaded, not yet submitted); dates yyyy-MM-dd
 *   sale | ID | yyyy-MM-dd [HH:mm] | profit | licence [| kind]
 *                                              kind: empty (regular), subscription, extended, or the name of a
 *                                              partner agency (iStock's partner programme)
 * The file is read again when it changes, so images and sales can be added while the server runs.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInData {
	public static final String ACCEPTED = "accepted";
	public static final String OPEN = "open";
	public static final String REJECTED = "rejected";
	public static final String UNFINISHED = "unfinished";

	public static final class Image {
		public String id;
		public String id2;
		public String state;
		public Date uploaded;
		public Date rated;

		public boolean is(String s) {
			return state.equals(s);
		}
	}

	public static final class Sale {
		public String id;
		public Date date;
		public float profit;
		public String license;
		/** "", "subscription", "extended" or a partner agency's name */
		public String kind;

		public boolean isSubscription() {
			return kind.equals("subscription");
		}

		public boolean isPartner() {
			return !kind.isEmpty() && !isSubscription() && !kind.equals("extended");
		}
	}

	public static final class Account {
		public String user;
		public String password;
		/** images in upload order (oldest first) */
		public final List<Image> images = new ArrayList<>();
		/** sales in date order (oldest first) */
		public final List<Sale> sales = new ArrayList<>();

		public Image image(String id) {
			for (Image image : images) {
				if (image.id.equals(id)) {
					return image;
				}
			}
			return null;
		}
	}

	private final Path file;
	private long nLastModified = -1;
	private Map<String, List<Account>> sites = new HashMap<>();

	public StandInData(Path file) {
		this.file = file;
	}

	/** The accounts of a site, read again from the file if it changed. */
	public synchronized List<Account> accounts(String site) throws IOException {
		long n = Files.getLastModifiedTime(file).toMillis();
		if (n != nLastModified) {
			sites = read(file);
			nLastModified = n;
		}
		return sites.getOrDefault(site, List.of());
	}

	public Account account(String site, String user) throws IOException {
		for (Account account : accounts(site)) {
			if (account.user.equals(user)) {
				return account;
			}
		}
		return null;
	}

	private static Map<String, List<Account>> read(Path file) throws IOException {
		Map<String, List<Account>> map = new HashMap<>();
		List<Account> list = null;
		Account account = null;
		int nLine = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			nLine++;
			int n = line.indexOf('#');
			line = (n >= 0 ? line.substring(0, n) : line).trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				list = map.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new ArrayList<>());
				account = null;
				continue;
			}
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			try {
				switch (f[0]) {
				case "account":
					account = new Account();
					account.user = f[1];
					account.password = f[2];
					list.add(account);
					break;
				case "image":
					Image image = new Image();
					image.id = f[1];
					image.state = f[2];
					image.uploaded = date(f[3]);
					image.rated = f.length > 4 && !f[4].isEmpty() ? date(f[4]) : null;
					image.id2 = f.length > 5 && !f[5].isEmpty() ? f[5] : image.id;
					account.images.add(image);
					break;
				case "sale":
					Sale sale = new Sale();
					sale.id = f[1];
					sale.date = date(f[2]);
					sale.profit = Float.parseFloat(f[3]);
					sale.license = f.length > 4 ? f[4] : "";
					sale.kind = f.length > 5 ? f[5] : "";
					account.sales.add(sale);
					break;
				default:
					throw new IllegalArgumentException(f[0]);
				}
			} catch (RuntimeException | ParseException ex) {
				throw new IOException(file + ":" + nLine + ": " + ex, ex);
			}
		}
		for (List<Account> accounts : map.values()) {
			for (Account a : accounts) {
				a.images.sort(Comparator.comparing((Image i) -> i.uploaded).thenComparing(i -> i.id));
				a.sales.sort(Comparator.comparing((Sale s) -> s.date));
			}
		}
		return map;
	}

	private static Date date(String s) throws ParseException {
		return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s);
	}
}
