/*
 * Stand-in agency server (see AgencyServer): Depositphotos, logged in through the program's WebView window. The
 * login page /login.html has the login form first (forms[0]: username, password, the page's own "Log in"
 * button); its POST answers a redirect to /home.html on success (which closes the window) and the login page
 * again otherwise. The file lists (approved newest first; unfinished, pending, rejected oldest first; one line
 * per file, 50 to a page) and the sales (newest first, one table row per line). A page without login shows the
 * login form (type="password").
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DepositphotosSite extends Site {
	private static final int PER_PAGE = 50;
	private static final String URL = "https://depositphotos.com";

	@Override
	public String name() {
		return "depositphotos";
	}

	@Override
	public String[] hosts() {
		return new String[] {"depositphotos.com"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/login.html")) {
			if (r.isPost() && logIn(r, r.param("username"), r.param("password")) != null) {
				r.redirect(URL + "/home.html");
			} else {
				r.html(loginPage(r.isPost()));
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		String path = r.path();
		if (account == null) {
			r.html(loginPage(false));
		} else if (path.equals("/home.html")) {
			r.html("<html><body>\n<h1>Depositphotos</h1>\n<p>Welcome " + account.user + "</p>\n</body></html>\n");
		} else if (path.matches("/files/([a-z]+/)?page[0-9]+\\.html")) {
			int nPage = Integer.parseInt(path.substring(path.lastIndexOf("page") + 4, path.length() - 5));
			String folder = path.substring(7, path.lastIndexOf('/') + 1);
			String state = switch (folder) {
				case "" -> StandInData.ACCEPTED;
				case "unfinished/" -> StandInData.UNFINISHED;
				case "pending/" -> StandInData.OPEN;
				case "rejected/" -> StandInData.REJECTED;
				default -> null;
			};
			if (state == null) {
				r.notFound();
			} else {
				r.html(filesPage(account, state, nPage));
			}
		} else if (path.matches("/sales/page[0-9]+\\.html")) {
			r.html(salesPage(account, Integer.parseInt(path.substring(11, path.length() - 5))));
		} else {
			r.notFound();
		}
	}

	private static String loginPage(boolean bError) {
		return "<html><head><title>Depositphotos - Log in</title></head>\n<body style=\"font-family:sans-serif\">\n"
				+ "<h2>Log in</h2>\n" + (bError ? "<p style=\"color:red\">Wrong username or password.</p>\n" : "")
				+ "<form action=\"/login.html\" method=\"post\">\n"
				+ "<p>Username <input type=\"text\" name=\"username\"></p>\n"
				+ "<p>Password <input type=\"password\" name=\"password\"></p>\n"
				+ "<p><input type=\"submit\" value=\"Log in\" style=\"width:300px;height:60px;font-size:24px\"></p>\n"
				+ "</form>\n"
				+ "<form action=\"/search.html\" method=\"get\"><input type=\"text\" name=\"q\" placeholder=\"Search\"></form>\n"
				+ "</body></html>\n";
	}

	private static String pager(int nPages) {
		StringBuilder sb = new StringBuilder("<div class=\"pager\">");
		for (int i = 1; i <= nPages; i++) {
			sb.append("<a data-page=\"").append(i).append("\">").append(i).append("</a>");
		}
		return sb.append("</div>\n").toString();
	}

	private static String filesPage(StandInData.Account account, String state, int nPage) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(state)) {
				list.add(image);
			}
		}
		if (state.equals(StandInData.ACCEPTED)) {
			Collections.reverse(list);
		}
		StringBuilder sb = new StringBuilder("<html><body>\n");
		sb.append(pager(pageCount(list.size(), PER_PAGE)));
		sb.append(state.equals(StandInData.UNFINISHED) ? "<div class=\"files\">\n" : "<table class=\"files\">\n");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			String thumb = URL + "/thumbs/" + image.id + ".jpg";
			String uploaded = format("MMM.dd, yyyy", image.uploaded);
			if (state.equals(StandInData.UNFINISHED)) {
				sb.append("<div id=\"").append(image.id).append("\" class=\"dp-item\"><span>").append(uploaded).append("</span><img src=\"")
						.append(thumb).append("\"></div>\n");
			} else {
				sb.append("<tr class=\"dp-item\" id=\"").append(image.id).append("\"><td><img src=\"").append(thumb).append("\"></td><td>")
						.append(uploaded).append("</td>");
				if (image.rated != null && !state.equals(StandInData.OPEN)) {
					sb.append("<td>").append(format("MMM.dd, yyyy", image.rated)).append("</td>");
				}
				sb.append("</tr>\n");
			}
		}
		sb.append(state.equals(StandInData.UNFINISHED) ? "</div>\n" : "</table>\n");
		return sb.append("</body></html>\n").toString();
	}

	private static String salesPage(StandInData.Account account, int nPage) {
		List<StandInData.Sale> list = new ArrayList<>(account.sales);
		Collections.reverse(list);
		StringBuilder sb = new StringBuilder("<html><body>\n").append(pager(pageCount(list.size(), PER_PAGE))).append("<table class=\"sales\">\n");
		for (StandInData.Sale sale : page(list, nPage, PER_PAGE)) {
			sb.append("<tr><td><img class=\"file-thumb\" src=\"").append(URL).append("/thumbs/").append(sale.id).append(".jpg\"></td>")
					.append("<td><a href=\"/stock-photo-").append(sale.id).append(".html\">").append(sale.id).append("</a></td>")
					.append("<td>Photo</td>")
					.append("<td>").append(format("MMM.dd, yyyy", sale.date)).append("</td>")
					.append("<td><span class=\"size-small-icon\">").append(sale.license.isEmpty() ? "S" : sale.license).append("</span></td>")
					.append("<td>").append(sale.isSubscription() ? "Subscription" : "On demand").append("</td>")
					.append("<td>1</td>")
					.append("<td>$0.00 </td>")
					.append("<td>$").append(money(sale.profit)).append("</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
