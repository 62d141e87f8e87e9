/*
 * Stand-in agency server (see AgencyServer): Bigstockphoto. Login exchange on /de/login/ (a wrong password is
 * answered with a Location header back to the login page), the uploads status list (all images, oldest first,
 * page by page) and the commissions (downloads) list of a date range, page by page.
 */
package standin;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class BigstockphotoSite extends Site {
	private static final int IMAGES_PER_PAGE = 10;
	private static final int SALES_PER_PAGE = 10;

	@Override
	public String name() {
		return "bigstockphoto";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.bigstockphoto.com"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/de/login/")) {
			if (!r.isPost()) {
				r.html(loginPage());
			} else if (logIn(r, r.param("login"), r.param("password")) != null) {
				r.html("<html><body><div class=\"navbar\"><a href=\"/de/account/\">Mein Konto</a></div></body></html>\n");
			} else {
				r.htmlWithLocation(loginPage(), "https://www.bigstockphoto.com/de/login/?error=1");
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		if (r.path().equals("/de/account/uploads/status/")) {
			r.html(account == null ? loginPage() : imagesPage(account, r.intParam("status_ppn", 1)));
		} else if (r.path().equals("/de/account/commissions/downloads/")) {
			r.html(account == null ? loginPage() : salesPage(account, r));
		} else {
			r.notFound();
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<div class="navbar"><a id="toggle_navbar_login" href="/de/login/">Anmelden</a></div>
				<form method="post" action="/de/login/">
				<input type="text" name="login"><input type="password" name="password">
				<input type="hidden" name="account" value="1">
				</form>
				</body></html>
				""";
	}

	private static String imagesPage(StandInData.Account account, int nPage) {
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"navbar\"><a href=\"/de/account/\">Mein Konto</a></div>\n");
		sb.append("<div class=\"bsp-pagination\">Seite ").append(nPage).append(" von ")
				.append(pageCount(account.images.size(), IMAGES_PER_PAGE)).append("</div>\n<table>\n");
		for (StandInData.Image image : page(account.images, nPage, IMAGES_PER_PAGE)) {
			sb.append("<tr><td><img src=\"/thumbs/uploads/").append(image.id).append(".jpg\"></td>\n");
			sb.append("<td valign=\"top\">").append(image.id).append("</td>\n");
			sb.append("<td>").append(format("dd. MMM yyyy", image.uploaded)).append("</td>\n");
			sb.append("<td>").append(switch (image.state) {
				case StandInData.ACCEPTED -> "Approved";
				case StandInData.REJECTED -> "Declined";
				case StandInData.UNFINISHED -> "Pending Edit";
				default -> "Awaiting Approval";
			}).append("</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}

	private static String salesPage(StandInData.Account account, Request r) {
		List<StandInData.Sale> list = new ArrayList<>();
		try {
			SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
			Date from = f.parse(r.param("date[from]"));
			Date to = new Date(f.parse(r.param("date[to]")).getTime() + 24L * 3600 * 1000);
			for (StandInData.Sale sale : account.sales) {
				if (!sale.date.before(from) && sale.date.before(to)) {
					list.add(sale);
				}
			}
		} catch (ParseException | NullPointerException ex) {
			// no range: no sales
		}
		int nPage = r.intParam("pg", 1);
		StringBuilder sb = new StringBuilder("<html><body>\n");
		sb.append("<div class=\"pagination\">Seite ").append(nPage).append(" von ")
				.append(pageCount(list.size(), SALES_PER_PAGE)).append("</div>\n<table>\n");
		for (StandInData.Sale sale : page(list, nPage, SALES_PER_PAGE)) {
			sb.append("<tr><td>").append(format("MMM dd, yyyy", sale.date)).append("</td>\n");
			sb.append("<td>").append(format("KK:mm a", sale.date).toLowerCase()).append("</td>\n");
			sb.append("<td><a href=\"/image-").append(sale.id).append("/\">").append(sale.id).append("</a></td>\n");
			sb.append("<td>").append(sale.license).append("</td>\n");
			sb.append("<td>$").append(money(sale.profit)).append("</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
