/*
 * Stand-in agency server (see AgencyServer): Dreamstime. Start page with the login form and its security
 * check, login on /securelogin.php, the four image lists (online, unfinished, pending, refused; oldest first,
 * page by page) and the earnings list (newest first, page by page); thumbnails on thumbs.dreamstime.com.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class DreamstimeSite extends Site {
	private static final int PER_PAGE = 10;

	@Override
	public String name() {
		return "dreamstime";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.dreamstime.com", "thumbs.dreamstime.com"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		switch (r.path()) {
		case "/securelogin.php" -> {
			boolean bOk = r.param("securitycheck") != null && !r.param("securitycheck").isEmpty()
					&& logIn(r, r.param("uname"), r.param("pass")) != null;
			r.html(bOk ? "<html><body><div class=\"account\">Welcome</div></body></html>\n" : loginPage());
		}
		case "/onlinefiles.php" -> r.html(account == null ? loginPage() : imagesPage(account, r, 4, StandInData.ACCEPTED));
		case "/unfinished.php" -> r.html(account == null ? loginPage() : imagesPage(account, r, 1, StandInData.UNFINISHED));
		case "/pendings.php" -> r.html(account == null ? loginPage() : imagesPage(account, r, 2, StandInData.OPEN));
		case "/refused.php" -> r.html(account == null ? loginPage() : imagesPage(account, r, 8, StandInData.REJECTED));
		case "/earnings.php" -> r.html(account == null ? loginPage() : salesPage(account, r.intParam("pg", 1)));
		case "/" -> r.html(account == null ? loginPage() : "<html><body><div class=\"account\">Welcome</div></body></html>\n");
		default -> r.notFound();
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<form method="post" action="/securelogin.php">
				<input type="hidden" name="securitycheck" value="c0ffee42">
				<input type="text" name="uname">
				<input type="password" name="pass">
				</form>
				</body></html>
				""";
	}

	private static String pages(String script, int nPageCount) {
		StringBuilder sb = new StringBuilder("<div class=\"pages\">");
		for (int i = 1; i <= nPageCount; i++) {
			sb.append(i == 1 ? "<a class=\"pagvisited\" href=\"" : " <a href=\"").append(script).append("?pg=").append(i)
					.append("\">").append(i).append("</a>");
		}
		return sb.append("</div>\n").toString();
	}

	private static String imagesPage(StandInData.Account account, Request r, int nMode, String state) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(state)) {
				list.add(image);
			}
		}
		StringBuilder sb = new StringBuilder("<html><body>\n");
		sb.append(pages(r.path().substring(1), pageCount(list.size(), PER_PAGE))).append("<table>\n");
		for (StandInData.Image image : page(list, r.intParam("pg", 1), PER_PAGE)) {
			sb.append("<tr><td><img src=\"https://thumbs.dreamstime.com/t/")
					.append(nMode == 8 ? image.id : "stock-photo-" + image.id).append(".jpg\"></td>\n");
			if (nMode != 8) {
				sb.append("<td>").append(format("MM/dd/yyyy", image.uploaded)).append("</td>\n");
			}
			if (nMode == 4 || nMode == 8) {
				sb.append("<td>").append(format("MM/dd/yyyy", image.rated != null ? image.rated : image.uploaded)).append("</td>\n");
			}
			sb.append("</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}

	private static String salesPage(StandInData.Account account, int nPage) {
		List<StandInData.Sale> list = new ArrayList<>(account.sales);
		java.util.Collections.reverse(list);
		StringBuilder sb = new StringBuilder("<html><body>\n");
		sb.append(pages("earnings.php", pageCount(list.size(), PER_PAGE))).append("<table>\n");
		for (StandInData.Sale sale : page(list, nPage, PER_PAGE)) {
			sb.append("<tr class=\"thumb_row\"><td><a href=\"https://www.dreamstime.com/photo-image.php?imageid=").append(sale.id)
					.append("\">").append(sale.id).append("</a></td>\n");
			sb.append("<td><b>$").append(money(sale.profit)).append("</b></td>\n");
			sb.append("<td>Sale</td>\n");
			sb.append("<td>").append(sale.isSubscription() ? "subscription" : "credits").append("</td>\n");
			sb.append(sale.license.isEmpty() ? "n/a" : sale.license).append("<br>\n");
			sb.append("<span>Download date:").append(format("MM/dd/yyyy", sale.date)).append("</span></td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
