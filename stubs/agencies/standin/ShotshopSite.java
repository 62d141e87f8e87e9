/*
 * Stand-in agency server (see AgencyServer): Shotshop. Login POST /main/login (success = the page with "Ihre
 * Bilder"; a wrong password gets the login form again), the four image lists (images on sale with their second
 * ID and release date, newest first; images to keyword; images waiting for review; rejected images with the days
 * left before they are deleted), 100 to a page by offset, thumbnails under /thumbs/id/<ID>, and the current
 * conversion (sales) table, one line per sale. A page without login shows the login form ("password").
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class ShotshopSite extends Site {
	private static final int PER_PAGE = 100;
	private static final String URL = "https://photographer.shotshop.com";

	@Override
	public String name() {
		return "shotshop";
	}

	@Override
	public String[] hosts() {
		return new String[] {"photographer.shotshop.com"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/main/login") && r.isPost()) {
			if (logIn(r, r.param("email"), r.param("password")) != null) {
				r.html("<html><body>\n<div class=\"menu\"><a href=\"/image/sale/page/0\">Ihre Bilder</a></div>\n</body></html>\n");
			} else {
				r.html(loginPage());
			}
			return;
		}
		if (r.path().equals("/page/briefing")) {
			r.html(loginPage());
			return;
		}
		if (r.path().startsWith("/thumbs/id/")) {
			r.send(200, "image/jpeg", Thumbnails.jpeg(r.host() + r.path()));
			return;
		}
		StandInData.Account account = loggedIn(r);
		String[] path = r.path().split("/");
		if (account == null) {
			r.html(loginPage());
		} else if (path.length == 5 && path[1].equals("image") && path[3].equals("page")) {
			int nOffset = Integer.parseInt(path[4]);
			switch (path[2]) {
			case "sale" -> r.html(imagesPage(account, StandInData.ACCEPTED, nOffset));
			case "meta" -> r.html(imagesPage(account, StandInData.UNFINISHED, nOffset));
			case "waiting" -> r.html(imagesPage(account, StandInData.OPEN, nOffset));
			case "rejected" -> r.html(imagesPage(account, StandInData.REJECTED, nOffset));
			default -> r.notFound();
			}
		} else if (r.path().equals("/conversion/current")) {
			r.html(salesPage(account));
		} else {
			r.notFound();
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<form method="post" action="/main/login">
				<input type="text" name="email"><input type="password" name="password">
				<input type="submit" name="anmelden" value="Login">
				</form>
				</body></html>
				""";
	}

	private static String imagesPage(StandInData.Account account, String state, int nOffset) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(state)) {
				list.add(image);
			}
		}
		if (state.equals(StandInData.ACCEPTED)) {
			Collections.reverse(list);	// newest first
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<ul class=\"tabs\">\n");
		sb.append("<li>").append(switch (state) {
			case StandInData.ACCEPTED -> "Bilder im Verkauf (" + list.size() + ")";
			case StandInData.UNFINISHED -> "Bilder verschlagworten (" + list.size() + ")";
			case StandInData.OPEN -> "Auf Freigabe wartend (" + list.size() + ")";
			default -> "Abgelehnte Bilder (<span class=\"count\">" + list.size() + "</span>)";
		}).append("</li>\n</ul>\n");
		long nToday = System.currentTimeMillis() / (24L * 3600 * 1000);
		for (StandInData.Image image : page(list, nOffset / PER_PAGE + 1, PER_PAGE)) {
			switch (state) {
			case StandInData.ACCEPTED -> {
				sb.append("<div class=\"image\"><img src=\"").append(URL).append("/thumbs/id/").append(image.id).append("?size=s\"></div>\n");
				sb.append("<div class=\"number\"><strong>").append(image.id2).append("</strong></div>\n");
				sb.append("<div class=\"date\">").append(format("dd.MM.yyyy", rated(image))).append("</div>\n");
			}
			case StandInData.UNFINISHED -> {
				sb.append("<div class=\"image\"><img src=\"").append(URL).append("/thumbs/id/").append(image.id).append("?size=s\"></div>\n");
				sb.append("<div class=\"action\"><a href=\"/image/delete/").append(image.id).append("\">L&ouml;schen</a></div>\n");
				sb.append("<div class=\"date\">").append(format("dd.MM.yyyy", image.uploaded)).append("</div>\n");
			}
			case StandInData.OPEN -> {
				sb.append("<div class=\"image\"><img src=\"").append(URL).append("/thumbs/id/").append(image.id).append("/s\"></div>\n");
				sb.append("<div class=\"date\">").append(format("dd.MM.yyyy", image.uploaded)).append("</div>\n");
			}
			default -> {
				// deleted 14 days after the review
				long nDays = rated(image).getTime() / (24L * 3600 * 1000) + 14 - nToday;
				sb.append("<div class=\"image\"><img src=\"").append(URL).append("/thumbs/id/").append(image.id).append("?size=s\"></div>\n");
				sb.append("<div class=\"info\">Wird in ").append(nDays).append(" Tagen gel&ouml;scht</div>\n");
			}
			}
		}
		return sb.append("</body></html>\n").toString();
	}

	private static Date rated(StandInData.Image image) {
		return image.rated != null ? image.rated : image.uploaded;
	}

	private static String salesPage(StandInData.Account account) {
		StringBuilder sb = new StringBuilder("<html><body>\n<table>\n<tr><th>Bild</th><th>Datum</th><th>Lizenz</th><th>Honorar</th></tr>\n");
		for (StandInData.Sale sale : account.sales) {
			sb.append("<tr class=\"conversion-current\"><td>").append(sale.id).append("</td><td>").append(format("dd.MM.yyyy", sale.date))
					.append("</td><td>").append(sale.license.isEmpty() ? "Standard" : sale.license).append("</td><td>")
					.append(moneyDE(sale.profit)).append(" EUR</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
