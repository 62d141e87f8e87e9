/*
 * Stand-in agency server (see AgencyServer): PantherMedia. Sign-in page with form session id and permalink,
 * login (multipart; success = 200 with a Location header; the cookie is valid for all of .panthermedia.net),
 * the media list as the AJAX answer to a POST (one line, oldest first, page by page) and the account statement
 * (Kontoauszug) of a date range, 20 rows a page.
 */
package standin;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class PanthermediaSite extends Site {
	private static final int SALES_PER_PAGE = 20;

	@Override
	public String name() {
		return "panthermedia";
	}

	@Override
	public String[] hosts() {
		return new String[] {"anbieter.panthermedia.net", "www.panthermedia.net"};
	}

	@Override
	protected String cookieDomain() {
		return ".panthermedia.net";
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/pm/sign-in")) {
			if (r.isPost() && logIn(r, r.param("edtUsernameS"), r.param("edtPasswordS")) != null) {
				r.htmlWithLocation("<html><body>OK</body></html>\n", "https://anbieter.panthermedia.net/pm/mymedia");
			} else {
				r.html(loginPage());
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		if (account == null) {
			r.html("<html><body>Bitte <a href=\"https://anbieter.panthermedia.net/pm/sign-in\">anmelden</a></body></html>\n");
		} else if (r.path().equals("/contributor/index.ajax.php")) {
			r.html(imagesPage(account, r.intParam("pm_Pager_page", 1), r.intParam("cboMediaPerPage", 100)));
		} else if (r.path().equals("/index.php") && "user_kontoauszug.php".equals(r.param("page"))) {
			r.html(salesPage(account, r));
		} else {
			r.notFound();
		}
	}

	private static String loginPage() {
		// The mvc_form_session_id in this form is one fixed value for every visitor, and the
		// sign-in handler never reads it, while a real form session id differs from session to
		// session.
		return """
				<html><body>
				<form method="post" action="/pm/sign-in" enctype="multipart/form-data">
				<input type="hidden" name="mvc_form_session_id" value="f3a9c2e1">
				<input type="hidden" name="mvc_permalink" value="pm/sign-in">
				<input type="text" name="edtUsernameS"><input type="password" name="edtPasswordS">
				</form>
				</body></html>
				""";
	}

	private static String imagesPage(StandInData.Account account, int nPage, int nPerPage) {
		StringBuilder sb = new StringBuilder("<div id=\"pnlMediaListContainer\"><div class=\"pager\">Seite ").append(nPage)
				.append(" von ").append(pageCount(account.images.size(), nPerPage)).append("</div>");
		for (StandInData.Image image : page(account.images, nPage, nPerPage)) {
			sb.append("<div id=\"pm_Panel").append(image.id).append("\" class=\"media ").append(switch (image.state) {
				case StandInData.ACCEPTED -> "green";
				case StandInData.REJECTED -> "red";
				case StandInData.UNFINISHED -> "black";
				default -> "yellow";
			}).append("\"><img src=\"https://anbieter.panthermedia.net/thumbs/").append(image.id).append(".jpg\" alt=\"")
					.append(image.id).append("\"></div>");
		}
		return sb.append("</div>\n").toString();
	}

	private static String salesPage(StandInData.Account account, Request r) {
		List<StandInData.Sale> list = new ArrayList<>();
		try {
			SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
			Date from = f.parse(r.param("edtDtFrom"));
			Date to = new Date(f.parse(r.param("edtDtTo")).getTime() + 24L * 3600 * 1000);
			for (StandInData.Sale sale : account.sales) {
				if (!sale.date.before(from) && sale.date.before(to)) {
					list.add(sale);
				}
			}
		} catch (ParseException | NullPointerException ex) {
			// no range: no sales
		}
		int nPage = r.intParam("current", 0) / SALES_PER_PAGE + 1;
		StringBuilder sb = new StringBuilder("<html><body>\n");
		sb.append("<div class=\"pager\"><select onchange=\"js_pager_goto(this.value)\"><option>").append(nPage)
				.append("</option></select> von ").append(pageCount(list.size(), SALES_PER_PAGE)).append("</div>\n<table>\n");
		for (StandInData.Sale sale : page(list, nPage, SALES_PER_PAGE)) {
			sb.append("<tr class=\"row\">\n<td>").append(format("dd.MM.yyyy", sale.date)).append("</td>\n");
			sb.append("<td>").append(sale.isSubscription() ? "ABO-Verkauf" : "Fotoverkauf").append("</td>\n");
			sb.append("<td><a href=\"#\" title=\"Bild-Nr.: ").append(String.format("%7s", sale.id).replace(' ', '0'))
					.append("\">Bild</a></td>\n");
			sb.append("<td>").append(moneyDE(sale.profit)).append("</td>\n</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
