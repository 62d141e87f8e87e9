/*
 * Stand-in agency server (see AgencyServer): Veer. Login page https://secure.veer.com/user/ (a verification
 * token on the line of the form's /user/login action), the AJAX login POST (success = "window.location = '';";
 * the cookie is valid for all of .veer.com), the contributor dashboard lists on contributor.veer.com (approved
 * and rejected images by review date, pending ones - not yet submitted included - by upload date; the program
 * asks for the approved list with a double slash "//dashboard/...") and the sales table of a date range. A
 * dashboard page without login shows "Getting Started", the code's check-login marker.
 */
package standin;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class VeerSite extends Site {
	private static final int PER_PAGE = 10;

	/** verification tokens of the login pages served */
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	@Override
	public String name() {
		return "veer";
	}

	@Override
	public String[] hosts() {
		return new String[] {"secure.veer.com", "contributor.veer.com"};
	}

	@Override
	protected String cookieDomain() {
		return ".veer.com";
	}

	@Override
	public void handle(Request r) throws IOException {
		String path = r.path().replaceFirst("^//", "/");
		if (r.host().equals("secure.veer.com")) {
			if (path.equals("/user/")) {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				r.html("<html><body>\n<h2>Sign in</h2>\n<form action=\"/user/login\" method=\"post\"><input name=\"__RequestVerificationToken\" type=\"hidden\" value=\""
						+ token + "\">\n<input type=\"text\" name=\"UserName\"><input type=\"password\" name=\"Password\">\n</form>\n</body></html>\n");
			} else if (path.equals("/user/login") && r.isPost()) {
				if (r.param("__RequestVerificationToken") != null && tokens.remove(r.param("__RequestVerificationToken"))
						&& logIn(r, r.param("UserName"), r.param("Password")) != null) {
					r.html("<script type=\"text/javascript\">\nwindow.location = '';\n</script>\n");
				} else {
					r.html("<div class=\"error\">The user name or password provided is incorrect.</div>\n");
				}
			} else {
				r.notFound();
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		if (account == null) {
			r.html("<html><body>\n<h2>Getting Started</h2>\n<p>Please sign in.</p>\n</body></html>\n");
			return;
		}
		int nPage = r.intParam("page", 1);
		switch (path) {
		case "/dashboard/Approved" -> r.html(imagesPage(images(account, StandInData.ACCEPTED), nPage, true));
		case "/dashboard/Pending" -> r.html(imagesPage(images(account, StandInData.OPEN, StandInData.UNFINISHED), nPage, false));
		case "/dashboard/Rejected" -> r.html(imagesPage(images(account, StandInData.REJECTED), nPage, true));
		case "/dashboard/stats" -> r.html(salesPage(account, r.param("startdate"), r.param("enddate")));
		default -> r.notFound();
		}
	}

	private static List<StandInData.Image> images(StandInData.Account account, String... states) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (List.of(states).contains(image.state)) {
				list.add(image);
			}
		}
		return list;
	}

	private static Date rated(StandInData.Image image) {
		return image.rated != null ? image.rated : image.uploaded;
	}

	/** A list page: approved and rejected images sorted by their review date (shown), pending by upload date. */
	private static String imagesPage(List<StandInData.Image> list, int nPage, boolean bRated) {
		if (bRated) {
			list.sort(Comparator.comparing(VeerSite::rated));
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"pagination\">\n<ul>\n");
		for (int i = 1; i <= pageCount(list.size(), PER_PAGE); i++) {
			sb.append("<li><a href=\"?mode=List&amp;page=").append(i).append("\">").append(i).append("</a></li>\n");
		}
		sb.append("</ul>\n</div>\n<table class=\"dashtable\">\n");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			sb.append("<tr><td><img src=\"/thumbs/").append(image.id).append("_small.jpg\"></td>\n");
			sb.append("<td>").append(format("yyyy-MM-dd", bRated ? rated(image) : image.uploaded)).append("</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}

	private static String salesPage(StandInData.Account account, String start, String end) {
		List<StandInData.Sale> list = new ArrayList<>();
		try {
			SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
			Date from = f.parse(start);
			Date to = new Date(f.parse(end).getTime() + 24L * 3600 * 1000);
			for (StandInData.Sale sale : account.sales) {
				if (!sale.date.before(from) && sale.date.before(to)) {
					list.add(sale);
				}
			}
		} catch (ParseException | NullPointerException ex) {
			// no range: no sales
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<table>\n<tr><th>Date</th><th>Product</th><th>Sales Type</th><th>License</th><th>Size</th><th>Royalty</th></tr>\n");
		for (StandInData.Sale sale : list) {
			// the licence: its type, then (three lines later) its size or n/a
			String license = sale.license.isEmpty() ? "Royalty Free" : sale.license;
			int n = license.indexOf(' ');
			sb.append("<tr>\n<td>").append(format("dd.MM.yyyy", sale.date)).append("</td>\n");
			sb.append("<td><a href=\"http://www.veer.com/products/").append(sale.id).append("\">").append(sale.id).append("</a></td>\n");
			sb.append("<td>").append(sale.isSubscription() ? "Subscription" : "Single").append("</td>\n");
			sb.append("<td>").append(n > 0 ? license.substring(0, n) : license).append("</td>\n");
			sb.append("<td>\n<span class=\"size\">\n").append(n > 0 ? license.substring(n + 1) : "n/a").append("\n</span>\n</td>\n");
			sb.append("<td class=\"amount\">$").append(money(sale.profit)).append(" USD</td>\n</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
