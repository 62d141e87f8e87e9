/*
 * Stand-in agency server (see AgencyServer): Mostphotos. Login (multipart form; success = 200 with a Location
 * to the account page, which names the user id), the user's published images as the AJAX JSON answer (newest
 * first, offset/limit), the sales overview (months with sales) and each month's transactions as JSON.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class MostphotosSite extends Site {
	private static final int LIMIT = 10;

	@Override
	public String name() {
		return "mostphotos";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.mostphotos.com"};
	}

	/** The user id Mostphotos gives the account. */
	private static String userID(StandInData.Account account) {
		return String.valueOf(100000 + Math.abs(account.user.hashCode() % 900000));
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals("/login")) {
			if (r.isPost() && logIn(r, r.param("email"), r.param("password")) != null) {
				r.htmlWithLocation("<html><body>Logged in</body></html>\n", "https://www.mostphotos.com/account");
			} else {
				r.html(loginPage());
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		String[] path = r.path().split("/");
		if (account == null) {
			r.html(loginPage());
		} else if (r.path().equals("/account")) {
			r.html("<html><body>\n<script>var user = {\"id\":\"" + userID(account) + "\",\"name\":\"" + account.user
					+ "\"};</script>\n</body></html>\n");
		} else if (r.path().startsWith("/users/images/")) {
			r.html(path[3].equals(userID(account)) ? imagesPage(account, r.intParam("offset", 0)) : loginPage());
		} else if (r.path().equals("/sales")) {
			r.html(salesMainPage(account));
		} else if (r.path().startsWith("/transactions/sales_at/")) {
			r.html(salesPage(account, Integer.parseInt(path[3]), Integer.parseInt(path[4])));
		} else {
			r.notFound();
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<form action="/login" method="post">
				<input type="text" name="email"><input type="password" name="password">
				</form>
				</body></html>
				""";
	}

	private static String imagesPage(StandInData.Account account, int nOffset) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(StandInData.ACCEPTED)) {
				list.add(0, image);
			}
		}
		StringBuilder sb = new StringBuilder("while(1);{\"data\":{\"total\":").append(list.size()).append(",\"limit\":")
				.append(LIMIT).append(",\"images\":{\"batch\":[");
		List<StandInData.Image> page = nOffset >= list.size() ? List.of() : list.subList(nOffset, Math.min(list.size(), nOffset + LIMIT));
		for (StandInData.Image image : page) {
			sb.append(image == page.get(0) ? "" : ",").append("{\"id\":").append(image.id)
					.append(",\"sizes\":{\"thumb\":{\"url\":\"\\/\\/www.mostphotos.com\\/thumbs\\/").append(image.id)
					.append(".jpg\"}},\"published\":").append((image.rated != null ? image.rated : image.uploaded).getTime() / 1000)
					.append("}");
		}
		return sb.append("]}}}\n").toString();
	}

	private static String salesMainPage(StandInData.Account account) {
		Set<Integer> months = new TreeSet<>();
		GregorianCalendar cal = new GregorianCalendar();
		for (StandInData.Sale sale : account.sales) {
			cal.setTime(sale.date);
			months.add(-(cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH) + 1));
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<ul class=\"months\">\n");
		for (int n : months) {
			sb.append("<li data-year=\"").append(-n / 100).append("\" data-month=\"").append(-n % 100).append("\">")
					.append(-n / 100).append("-").append(-n % 100).append("</li>\n");
		}
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	private static String salesPage(StandInData.Account account, int nYear, int nMonth) {
		StringBuilder sb = new StringBuilder("{\"data\":{\"transactions\":[");
		GregorianCalendar cal = new GregorianCalendar();
		boolean bFirst = true;
		for (StandInData.Sale sale : account.sales) {
			cal.setTime(sale.date);
			if (cal.get(Calendar.YEAR) == nYear && cal.get(Calendar.MONTH) + 1 == nMonth) {
				sb.append(bFirst ? "" : ",").append("{\"date\":\"").append(format("yyyy-MM-dd HH:mm:ss", sale.date))
						.append("\",\"details\":{\"info\":\"").append(sale.license).append(": ").append(sale.id)
						.append(" (Image ").append(sale.id).append(")\"},\"amount\":\"<span class=\\\"amount\\\">")
						.append(money(sale.profit)).append("</span> EUR\"}");
				bFirst = false;
			}
		}
		return sb.append("]}}\n").toString();
	}
}
