/*
 * Stand-in agency server (see AgencyServer): Pitopia. Login on /scripts/login.php (success = Location to
 * index.php), the picture list (all pictures, newest first, page by page), the bills overview (one bill a
 * month with sales, paid once the month is over) and each bill's lines.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class PitopiaSite extends Site {
	private static final int PER_PAGE = 10;

	@Override
	public String name() {
		return "pitopia";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.pitopia.de"};
	}

	@Override
	public void handle(Request r) throws IOException {
		switch (r.path()) {
		case "/scripts/login.php" -> {
			if (r.isPost() && logIn(r, r.param("username"), r.param("password")) != null) {
				r.htmlWithLocation("<html><body>OK</body></html>\n", "https://www.pitopia.de/index.php");
			} else if (r.isPost()) {
				r.htmlWithLocation(loginPage(), "https://www.pitopia.de/scripts/login.php?error=1");
			} else {
				r.html(loginPage());
			}
			return;
		}
		case "/index.php", "/" -> {
			r.html("<html><body><h1>Pitopia</h1></body></html>\n");
			return;
		}
		default -> {
		}
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		if (account == null) {
			r.html("<html><body><p>Keine Berechtigung</p></body></html>\n");
		} else if (r.path().equals("/scripts/pictures/listpictures.php")) {
			r.html(picturesPage(account, r.intParam("pageID", 1)));
		} else if (r.path().equals("/scripts/ordering/bills.php")) {
			r.html(billsPage(account));
		} else if (r.path().equals("/scripts/ordering/showaccount.php")) {
			r.html(billPage(account, r.param("invoicenumber")));
		} else {
			r.notFound();
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<form method="post" action="/scripts/login.php">
				<input type="text" name="username"><input type="password" name="password">
				</form>
				</body></html>
				""";
	}

	private static String picturesPage(StandInData.Account account, int nPage) {
		List<StandInData.Image> list = new ArrayList<>(account.images);
		java.util.Collections.reverse(list);
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"paginator\">");
		for (int i = 1; i <= pageCount(list.size(), PER_PAGE); i++) {
			sb.append("<a href=\"listpictures.php?state=author-%25&amp;pageID=").append(i).append("\">").append(i).append("</a> ");
		}
		sb.append("</div>\n");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			sb.append("<div class=\"picture\"><img src=\"/pictures/thumbs/").append(image.id.length() > 2 ? image.id.substring(0, 2) : image.id)
					.append("/bild_").append(image.id).append(".jpg\" alt=\"\"></div>\n");
			sb.append("<div class=\"previewoptions ").append(switch (image.state) {
				case StandInData.ACCEPTED -> "backgroundonline";
				case StandInData.REJECTED -> "backgrounduploadrejected";
				case StandInData.UNFINISHED -> "backgroundmetadatarequested";
				default -> "backgrounduploaded";
			}).append("\">").append(image.state).append("</div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	/** Months (yyyyMM) with sales: the bills' numbers. */
	private static Set<Integer> bills(StandInData.Account account) {
		Set<Integer> set = new TreeSet<>();
		GregorianCalendar cal = new GregorianCalendar();
		for (StandInData.Sale sale : account.sales) {
			cal.setTime(sale.date);
			set.add(cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH) + 1);
		}
		return set;
	}

	private static String billsPage(StandInData.Account account) {
		GregorianCalendar now = new GregorianCalendar();
		int nCurrent = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1;
		StringBuilder sb = new StringBuilder("<html><body>\n<table>\n");
		for (int n : bills(account)) {
			GregorianCalendar cal = new GregorianCalendar(n / 100, n % 100 - 1, 1);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			sb.append("<tr><td><a href=\"showaccount.php?type=author&amp;invoicenumber=").append(n).append("\">").append(n).append("</a></td>\n");
			sb.append("<td>").append(format("dd.MM.yy", cal.getTime())).append("</td>\n");
			sb.append("<td>").append(n < nCurrent ? "bezahlt" : "offen").append("</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}

	private static String billPage(StandInData.Account account, String number) {
		StringBuilder sb = new StringBuilder("<html><body>\n<table>\n<tr><th>Datum</th><th>Bild-Nr.</th><th>Bildbeschreibung</th><th>Betrag</th><th>MwSt. %</th><th>MwSt.</th></tr>\n");
		for (StandInData.Sale sale : account.sales) {
			if (format("yyyyMM", sale.date).equals(number)) {
				sb.append("<tr><td>").append(format("dd.MM.yyyy", sale.date)).append("</td>\n");
				sb.append("<td>").append(sale.id).append("</td>\n");
				sb.append("<td>Bild ").append(sale.id).append(" (").append(sale.license).append("-Aufl&ouml;sung)</td>\n");
				sb.append("<td>").append(moneyDE(sale.profit * 2)).append("</td>\n");
				sb.append("<td>19</td>\n");
				sb.append("<td>").append(moneyDE(sale.profit * 2 * 0.19f)).append("</td></tr>\n");
			}
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
