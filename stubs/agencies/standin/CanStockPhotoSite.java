/*
 * Stand-in agency server (see AgencyServer): Can Stock Photo, logged in through the program's WebView window.
 * The login page /auth/login/ has a search form first and the login form second (forms[1]: username, password,
 * the page's own "Log in" button); its POST answers a redirect to http://www.canstockphoto.de/myaccount.php on
 * success (which closes the window) and the login page again otherwise. The portfolio lists (approved,
 * unfinished, pending, rejected; by ID, offset/limit) as the JSON argument of the page's portfolio script, and
 * the sales table (oldest first, 25 to a page). A page without login shows the login form (type="password").
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class CanStockPhotoSite extends Site {
	private static final int SALES_PER_PAGE = 25;

	@Override
	public String name() {
		return "canstockphoto";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.canstockphoto.de"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/auth/login/")) {
			if (r.isPost() && logIn(r, r.param("username"), r.param("password")) != null) {
				r.redirect("http://www.canstockphoto.de/myaccount.php");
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
		} else if (r.path().equals("/myaccount.php")) {
			r.html("<html><body>\n<h1>My Account</h1>\n<p>Welcome " + account.user + "</p>\n</body></html>\n");
		} else if (r.path().startsWith("/portfolio/")) {
			String state = switch (r.path()) {
				case "/portfolio/" -> StandInData.ACCEPTED;
				case "/portfolio/unfinished/" -> StandInData.UNFINISHED;
				case "/portfolio/pending/" -> StandInData.OPEN;
				case "/portfolio/rejected/" -> StandInData.REJECTED;
				default -> null;
			};
			if (state == null) {
				r.notFound();
			} else {
				r.html(portfolioPage(account, state, r.intParam("offset", 0), r.intParam("limit", 25)));
			}
		} else if (r.path().equals("/sales/")) {
			r.html(salesPage(account, r.intParam("page", 1)));
		} else {
			r.notFound();
		}
	}

	private static String loginPage(boolean bError) {
		return "<html><head><title>Can Stock Photo - Log in</title></head>\n<body style=\"font-family:sans-serif\">\n"
				+ "<form action=\"/search/\" method=\"get\"><input type=\"text\" name=\"q\" placeholder=\"Search\"></form>\n"
				+ "<h2>Log in</h2>\n" + (bError ? "<p style=\"color:red\">Wrong username or password.</p>\n" : "")
				+ "<form action=\"/auth/login/\" method=\"post\">\n"
				+ "<p>Username <input type=\"text\" name=\"username\"></p>\n"
				+ "<p>Password <input type=\"password\" name=\"password\"></p>\n"
				+ "<p><input type=\"submit\" value=\"Log in\" style=\"width:300px;height:60px;font-size:24px\"></p>\n"
				+ "</form>\n</body></html>\n";
	}

	private static String date(Date date) {
		return format("MMM dd, yyyy", date);
	}

	private static String portfolioPage(StandInData.Account account, String state, int nOffset, int nLimit) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(state)) {
				list.add(image);
			}
		}
		list.sort((a, b) -> a.id.compareTo(b.id));
		StringBuilder sb = new StringBuilder();
		for (StandInData.Image image : page(list, nOffset / nLimit + 1, nLimit)) {
			Date rated = image.rated != null ? image.rated : image.uploaded;
			sb.append(sb.length() > 0 ? "," : "").append("{\"id\":\"").append(image.id).append("\",\"src\":\"http://www.canstockphoto.de/thumbs/")
					.append(image.id).append(".jpg\",\"uploaded\":\"").append(date(image.uploaded)).append("\",\"approved\":\"").append(date(rated))
					.append("\",\"updated\":\"").append(date(rated)).append("\",\"processed\":true}");
		}
		return "<html><body>\n<div id=\"portfolio\"></div>\n<script type=\"text/javascript\">$(\"div#portfolio\").portfolio({\"meta\":{\"total\":"
				+ list.size() + ",\"offset\":" + nOffset + ",\"limit\":" + nLimit + "},\"objects\":[" + sb + "]});</script>\n</body></html>\n";
	}

	private static String salesPage(StandInData.Account account, int nPage) {
		List<StandInData.Sale> list = account.sales;
		int nFrom = Math.min(list.size(), (nPage - 1) * SALES_PER_PAGE);
		StringBuilder sb = new StringBuilder("<html><body>\n<p>Showing ").append(nFrom + 1).append(" to ")
				.append(Math.min(list.size(), nFrom + SALES_PER_PAGE)).append(" of ").append(list.size()).append(" sales</p>\n<table>\n");
		for (StandInData.Sale sale : page(list, nPage, SALES_PER_PAGE)) {
			sb.append("<tr>\n<td><img class=\"img-thumbnail\" src=\"http://www.canstockphoto.de/thumbs/").append(sale.id).append(".jpg\"></td>\n");
			sb.append("<td><a href=\"#\" data-id=\"").append(sale.id).append("\">").append(sale.id).append("</a></td>\n");
			sb.append("<td>").append(format("MMM d, yyyy", sale.date)).append("</td>\n");
			sb.append("<td>").append(sale.isSubscription() ? "Subscription" : "Credits").append("</td>\n");
			sb.append("<td>").append(sale.license.isEmpty() ? "Small" : sale.license).append("</td>\n");
			sb.append("<td>$").append(money(sale.profit)).append(" USD</td>\n</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
