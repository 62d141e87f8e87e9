/*
 * Stand-in agency server (see AgencyServer): Zoonar. Login page /login, the login POST to /appgen/ (success = 200
 * with a Location to the start page; a wrong password gets the login form again, without "Logout"), the resource
 * overview (accepted images, newest first, items_per_page to a page, pages counted from 0, no dates) and the
 * sales list (newest first). A page without login links to /login/, the code's check-login marker.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ZoonarSite extends Site {
	private static final String START_PAGE = "https://www.zoonar.de/appgen/?cl=zoonar&cp=user&cmd=show_home";

	@Override
	public String name() {
		return "zoonar";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.zoonar.de"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/login")) {
			r.html(loginPage());
			return;
		}
		if (r.path().equals("/appgen/") && "do_login".equals(r.param("cmd"))) {
			if (r.isPost() && logIn(r, r.param("loginForm[Username]"), r.param("loginForm[Password]")) != null) {
				r.htmlWithLocation("<html><body>Weiter</body></html>\n", START_PAGE);
			} else {
				r.html(loginPage());
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		if (!r.path().equals("/appgen/")) {
			r.notFound();
		} else if (account == null) {
			r.html("<html><body>\n<p>Bitte <a href=\"/login/\">anmelden</a>.</p>\n</body></html>\n");
		} else if ("show_resource_overview".equals(r.param("cmd"))) {
			r.html(imagesPage(account, r.intParam("pg", 0), r.intParam("items_per_page", 100)));
		} else if ("show_sales".equals(r.param("cmd"))) {
			r.html(salesPage(account, r.intParam("pg", 0), r.intParam("items_per_page", 100)));
		} else {
			r.html("<html><body>\n<p>Willkommen " + account.user + "</p>\n<a href=\"/appgen/?cl=zoonar&amp;cmd=do_logout\">Logout</a>\n</body></html>\n");
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<form method="post" action="/appgen/">
				<input type="hidden" name="cmd" value="do_login">
				<input type="text" name="loginForm[Username]"><input type="password" name="loginForm[Password]">
				</form>
				</body></html>
				""";
	}

	private static String imagesPage(StandInData.Account account, int nPage, int nPerPage) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(StandInData.ACCEPTED)) {
				list.add(image);
			}
		}
		Collections.reverse(list);
		StringBuilder sb = new StringBuilder("<html><body>\n<table class=\"resources\">\n");
		for (StandInData.Image image : page(list, nPage + 1, nPerPage)) {
			sb.append("<tr><td><a href=\"/appgen/?cl=zoonar&amp;cp=user&amp;cmd=show_resource&amp;res_id=").append(image.id)
					.append("\"><img src=\"https://www.zoonar.de/thumbs/").append(image.id).append(".jpg\"></a></td></tr>\n");
		}
		sb.append("</table>\n<p><strong>").append(list.size()).append("</strong> Eintr&auml;ge</p>\n");
		return sb.append("</body></html>\n").toString();
	}

	private static String salesPage(StandInData.Account account, int nPage, int nPerPage) {
		List<StandInData.Sale> list = new ArrayList<>(account.sales);
		Collections.reverse(list);
		StringBuilder sb = new StringBuilder("<html><body>\n<table class=\"sales\">\n");
		for (StandInData.Sale sale : page(list, nPage + 1, nPerPage)) {
			sb.append("<tr>\n<td>").append(format("dd.MM.yyyy", sale.date)).append("</td>\n");
			sb.append("<td>#").append(sale.id).append("</td>\n");
			sb.append("<td class=\"amount\">").append(moneyDE(sale.profit)).append(" EUR</td>\n</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
