/*
 * Stand-in agency server (see AgencyServer): 123RF. Start page, login exchange (success and failure both answer
 * with a Location header; a failure's contains "error"; the cookie is valid for all of .123rf.com), the upload
 * manager list (newest first, 20 a page by start offset), the public portfolio (the second IDs) and the
 * earnings AJAX pages: months, days of a month, downloads of a day.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class OneTwoThreeRFSite extends Site {
	private static final int PER_PAGE = 20;

	@Override
	public String name() {
		return "123rf";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.123rf.com", "de.123rf.com"};
	}

	@Override
	protected String cookieDomain() {
		return ".123rf.com";
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/logindone.php")) {
			if (r.isPost() && logIn(r, r.param("uid"), r.param("password")) != null) {
				r.htmlWithLocation("<html><body>OK</body></html>\n", "http://www.123rf.com/");
			} else {
				r.htmlWithLocation(loginPage(), "https://www.123rf.com/login.php?error=1");
			}
			return;
		}
		if (r.path().equals("/login.php")) {
			r.html(loginPage());
			return;
		}
		if (r.host().equals("www.123rf.com") && r.path().equals("/")) {
			r.html("<html><body><h1>123RF</h1></body></html>\n");
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		if (r.path().startsWith("/portfolio/")) {
			// public: /portfolio/<user>/new/<page - 1>.html
			String[] path = r.path().split("/");
			StandInData.Account account = null;
			for (StandInData.Account a : accounts()) {
				if (a.user.equals(java.net.URLDecoder.decode(path[2], java.nio.charset.StandardCharsets.ISO_8859_1))) {
					account = a;
				}
			}
			if (account == null) {
				r.notFound();
			} else {
				r.html(portfolioPage(account, Integer.parseInt(path[4].replace(".html", "")) + 1));
			}
			return;
		}
		StandInData.Account account = loggedIn(r);
		if (account == null) {
			r.html(loginPage());
		} else if (r.path().equals("/upload/manage_image.php")) {
			r.html(imagesPage(account, r.intParam("start", 0) / PER_PAGE + 1));
		} else if (r.path().equals("/contributor/earnings_ajax.php")) {
			r.html(earningsPage(account, r.param("showtab"), r.param("date")));
		} else {
			r.notFound();
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<div class="loginbox"><span>Login</span> | <a href="/register.php">Registrieren</a>
				<form method="post" action="https://www.123rf.com/logindone.php">
				<input type="text" name="uid"><input type="password" name="password">
				</form></div>
				</body></html>
				""";
	}

	private static List<StandInData.Image> newestFirst(StandInData.Account account, boolean bAcceptedOnly) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (!bAcceptedOnly || image.is(StandInData.ACCEPTED)) {
				list.add(0, image);
			}
		}
		return list;
	}

	private static String imagesPage(StandInData.Account account, int nPage) {
		List<StandInData.Image> list = newestFirst(account, false);
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"paging\">Seite <select name=\"jumppage\">\n");
		for (int i = 1; i <= pageCount(list.size(), PER_PAGE); i++) {
			sb.append("<option value=\"").append((i - 1) * PER_PAGE).append("\">").append(i).append("</option>");
		}
		sb.append("\n</select></div>\n");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			sb.append("<div class=\"col-title-item2\" style=\"color:").append(image.is(StandInData.ACCEPTED) ? "#00ff59"
					: image.is(StandInData.REJECTED) ? "#fa3232" : "#999999").append("\">").append(image.state).append("</div>\n");
			sb.append("<div class=\"thumb\"><img src=\"http://de.123rf.com/thumbs/upload/").append(image.id).append(".jpg\"></div>\n");
			sb.append("<div class=\"date\">").append(format("yyyy-MM-dd", image.uploaded)).append("</div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	private static String portfolioPage(StandInData.Account account, int nPage) {
		List<StandInData.Image> list = newestFirst(account, true);
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"pages\"><div>Seite</div><div>").append(nPage)
				.append("</div><div>von</div>\n<div>").append(pageCount(list.size(), PER_PAGE)).append("</div></div>\n");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			sb.append("<a href=\"/photo_").append(image.id2).append("/similar-images/").append(image.id2).append("\" id='img")
					.append(image.id).append("'><img src=\"http://de.123rf.com/thumbs/").append(image.id2).append(".jpg\"></a>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	/** Sales grouped by a key of their date, in date order. */
	private static Map<String, List<StandInData.Sale>> group(StandInData.Account account, String pattern, String filterPattern, String filter) {
		Map<String, List<StandInData.Sale>> map = new TreeMap<>();
		for (StandInData.Sale sale : account.sales) {
			if (filter == null || format(filterPattern, sale.date).equals(filter)) {
				map.computeIfAbsent(format(pattern, sale.date), k -> new ArrayList<>()).add(sale);
			}
		}
		return map;
	}

	private static float sum(List<StandInData.Sale> list) {
		float f = 0;
		for (StandInData.Sale sale : list) {
			f += sale.profit;
		}
		return f;
	}

	private static void values(StringBuilder sb, Object... values) {
		for (Object value : values) {
			sb.append("<div class=\"left\">\n").append(value).append("\n</div>\n");
		}
	}

	private static String earningsPage(StandInData.Account account, String tab, String date) {
		StringBuilder sb = new StringBuilder("<div class=\"earnings\">\n");
		if ("monthly".equals(tab)) {
			for (Map.Entry<String, List<StandInData.Sale>> e : group(account, "yyyy-MM", null, null).entrySet()) {
				String month = e.getKey().substring(5) + "-" + e.getKey().substring(0, 4);
				sb.append("<div class=\"row\" id='").append(month).append("'>\n");
				values(sb, month, "0", "0", "0", "0", e.getValue().size(), "$" + money(sum(e.getValue())));
				sb.append("<div class=\"clear\"></div>\n");
			}
		} else if ("daily".equals(tab)) {
			for (Map.Entry<String, List<StandInData.Sale>> e : group(account, "yyyy-MM-dd", "MM-yyyy", date).entrySet()) {
				sb.append("<div class=\"row\" id='").append(e.getKey()).append("'>\n");
				values(sb, e.getKey(), "0", "0", "0", "0", "0", "0", e.getValue().size(), "$" + money(sum(e.getValue())));
				sb.append("<div class=\"clear\"></div>\n");
			}
		} else if ("download".equals(tab)) {
			Map<String, List<StandInData.Sale>> byImage = new LinkedHashMap<>();
			for (StandInData.Sale sale : account.sales) {
				if (format("yyyy-MM-dd", sale.date).equals(date)) {
					byImage.computeIfAbsent(sale.id, k -> new ArrayList<>()).add(sale);
				}
			}
			for (Map.Entry<String, List<StandInData.Sale>> e : byImage.entrySet()) {
				sb.append("<div class=\"item\"><img src=\"http://de.123rf.com/thumbs/").append(e.getKey()).append(".jpg\"></div>\n");
				sb.append("<div class=\"id\">#").append(e.getKey()).append("</div>\n");
				for (StandInData.Sale sale : e.getValue()) {
					sb.append("<div style=\"background-color:#f0f0f0\">\n");
					values(sb, sale.isSubscription() ? "Abo-Download" : "Download", sale.license, "XL", "$0.00",
							"$" + money(sale.profit), "$" + money(sale.profit));
					sb.append("</div>\n");
				}
			}
		}
		return sb.append("</div>\n").toString();
	}
}
