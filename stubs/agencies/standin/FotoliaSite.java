/*
 * Stand-in agency server (see AgencyServer): Fotolia, logged in through the program's WebView window. The login
 * page /Member/Login has a search form first and the login form second (forms[1]: login, password, the page's
 * own "Anmelden" button); its POST answers a redirect to /Member on success (which closes the window) and the
 * login page again otherwise. The contributor pages: all files (oldest first; date, time and state), the files
 * still to be indexed (/Contributor/Indexing/contents_page=N, sic) and the sold files (oldest first, licence
 * and credits). A page without login shows the login form (type="password", the check-login marker).
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class FotoliaSite extends Site {
	private static final String URL = "https://de.fotolia.com";

	@Override
	public String name() {
		return "fotolia";
	}

	@Override
	public String[] hosts() {
		return new String[] {"de.fotolia.com"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/Member/Login")) {
			if (r.isPost() && logIn(r, r.param("login"), r.param("password")) != null) {
				r.redirect(URL + "/Member");
			} else {
				r.html(loginPage(r.isPost()));
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		if (account == null) {
			r.html(loginPage(false));
		} else if (r.path().equals("/Member")) {
			r.html("<html><body>\n<h1>Mein Fotolia</h1>\n<p>Willkommen " + account.user + "</p>\n</body></html>\n");
		} else if (r.path().equals("/Contributor/MyContents/All")) {
			r.html(imagesPage(account, false, r.intParam("contents_page", 1), r.intParam("contents_per_page", 100)));
		} else if (r.path().startsWith("/Contributor/Indexing/contents_page=")) {
			r.html(imagesPage(account, true, Integer.parseInt(r.path().substring(r.path().indexOf('=') + 1)), 100));
		} else if (r.path().equals("/Contributor/SoldContents")) {
			r.html(salesPage(account, r.intParam("sales_page", 1), r.intParam("sales_per_page", 100)));
		} else {
			r.notFound();
		}
	}

	static String loginPage(boolean bError) {
		return "<html><head><title>Fotolia - Anmelden</title></head>\n<body style=\"font-family:sans-serif\">\n"
				+ "<form action=\"/Search\" method=\"get\"><input type=\"text\" name=\"k\" placeholder=\"Suche\"></form>\n"
				+ "<h2>Anmelden</h2>\n" + (bError ? "<p style=\"color:red\">Benutzername oder Passwort falsch.</p>\n" : "")
				+ "<form action=\"/Member/Login\" method=\"post\">\n"
				+ "<p>Benutzername <input type=\"text\" name=\"login\"></p>\n"
				+ "<p>Passwort <input type=\"password\" name=\"password\"></p>\n"
				+ "<p><input type=\"submit\" value=\"Anmelden\" style=\"width:300px;height:60px;font-size:24px\"></p>\n"
				+ "</form>\n</body></html>\n";
	}

	private static String imagesPage(StandInData.Account account, boolean bIndexing, int nPage, int nPerPage) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(StandInData.UNFINISHED) == bIndexing) {
				list.add(image);
			}
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"nav-page\">\n");
		for (int i = 1; i <= pageCount(list.size(), nPerPage); i++) {
			sb.append("<a class=\"nav-page-link-item\" href=\"").append(bIndexing ? "/Contributor/Indexing/contents_page=" + i
					: "/Contributor/MyContents/All?contents_page=" + i + "&amp;contents_per_page=" + nPerPage).append("\">").append(i).append("</a>\n");
		}
		sb.append("</div>\n");
		for (StandInData.Image image : page(list, nPage, nPerPage)) {
			sb.append("<div id=\"content-thumb:").append(image.id).append("\" class=\"content-thumb").append(bIndexing ? " thumb-medium" : "").append("\">\n");
			sb.append("<img src=\"").append(URL).append("/thumbs/").append(image.id).append(".jpg\">\n");
			sb.append("<span class=\"date\">").append(format(bIndexing ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", image.uploaded)).append("</span>\n");
			if (!bIndexing) {
				sb.append(switch (image.state) {
					case StandInData.ACCEPTED -> "<span class=\"sp-16 ico-online\"></span> online";
					case StandInData.REJECTED -> "<span class=\"sp-16 ico-refused\"></span> zur&uuml;ckgewiesen";
					default -> "<span class=\"sp-16 ico-review\"></span> in Pr&uuml;fung";
				}).append("\n");
			}
			sb.append("</div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	private static String salesPage(StandInData.Account account, int nPage, int nPerPage) {
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"nav-page\">\n");
		for (int i = 1; i <= pageCount(account.sales.size(), nPerPage); i++) {
			sb.append("<a class=\"nav-page-link-item\" href=\"/Contributor/SoldContents?sales_page=").append(i).append("\">").append(i).append("</a>\n");
		}
		sb.append("</div>\n");
		for (StandInData.Sale sale : page(account.sales, nPage, nPerPage)) {
			String license = sale.license.isEmpty() ? "XS" : sale.license;
			sb.append("<div id=\"content-thumb:").append(sale.id).append("\" class=\"content-thumb\">\n");
			sb.append("<span class=\"date\">").append(format("dd.MM.yyyy HH:mm:ss", sale.date)).append("</span>\n");
			// a subscription download names only its size, a credit sale its price in credits
			sb.append("<a href=\"/Info/Agreements\">").append(sale.isSubscription() ? license : license + "&nbsp;-&nbsp;1 credits").append("</a>\n");
			sb.append("&nbsp;\n");
			sb.append(moneyDE(sale.profit)).append(" Credits\n");
			sb.append("</div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}
}
