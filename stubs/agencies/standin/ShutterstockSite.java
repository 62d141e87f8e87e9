/*
 * Stand-in agency server (see AgencyServer): Shutterstock, logged in through the program's WebView window. The
 * login page https://contributor-accounts.shutterstock.com/login has the login form first (forms[0]: username,
 * password with id="login-password", the page's own "Log in" button); its POST answers a redirect to
 * https://submit.shutterstock.com/home.mhtml on success (which closes the window; the cookie is valid for all of
 * .shutterstock.com) and the login page again otherwise. On submit.shutterstock.com: the batches pages (upload
 * days with their image counts, newest first) and the review pages (approved, pending - not yet submitted
 * included - and rejected images, oldest first, 20 to a page, with their crop size and thumbnail on
 * image1.shutterstock.com), the month earnings table (one row of 11 cells per day, the active months as JSON)
 * and the day pages per category (images with their earnings and downloads). A page without login shows the
 * login form (the password input with id="login-password", the check-login marker).
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ShutterstockSite extends Site {
	private static final int PER_PAGE = 20;
	/** the categories of the day pages, in the order of the month table's cells 2 to 5 */
	private static final String[] CATEGORIES = {"25_a_day", "on_demand", "enhanced", "single_image_and_other"};

	@Override
	public String name() {
		return "shutterstock";
	}

	@Override
	public String[] hosts() {
		return new String[] {"contributor-accounts.shutterstock.com", "submit.shutterstock.com", "image1.shutterstock.com"};
	}

	@Override
	protected String cookieDomain() {
		return ".shutterstock.com";
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.host().equals("contributor-accounts.shutterstock.com")) {
			if (!r.path().equals("/login")) {
				r.notFound();
			} else if (r.isPost() && logIn(r, r.param("username"), r.param("password")) != null) {
				r.redirect("https://submit.shutterstock.com/home.mhtml");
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
			return;
		}
		switch (r.path()) {
		case "/home.mhtml" -> r.html("<html><body>\n<h1>Shutterstock contributor</h1>\n<p>Welcome " + account.user + "</p>\n</body></html>\n");
		case "/review.mhtml" -> r.html(batchesPage(images(account, r.param("approved"))));
		case "/review_batch.mhtml" -> r.html(reviewPage(images(account, r.param("approved")), r.param("approved"), r.intParam("pg", 1)));
		case "/earnings" -> r.html(monthPage(account, r.intParam("year", 2000), r.intParam("month", 1)));
		case "/earnings/daily" -> r.html(dayPage(account, r.param("category"), r.param("date")));
		default -> r.notFound();
		}
	}

	private static String loginPage(boolean bError) {
		return "<html><head><title>Shutterstock - Log in</title></head>\n<body style=\"font-family:sans-serif\">\n"
				+ "<h2>Log in</h2>\n" + (bError ? "<p style=\"color:red\">Wrong username or password.</p>\n" : "")
				+ "<form action=\"/login\" method=\"post\">\n"
				+ "<p>Username <input type=\"text\" name=\"username\"></p>\n"
				+ "<p>Password <input type=\"password\" id=\"login-password\" name=\"password\"></p>\n"
				+ "<p><input type=\"submit\" value=\"Log in\" style=\"width:300px;height:60px;font-size:24px\"></p>\n"
				+ "</form>\n</body></html>\n";
	}

	/** The images of a review list (approved=1, -1 or none for pending), oldest first. */
	private static List<StandInData.Image> images(StandInData.Account account, String approved) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			boolean b = switch (approved == null ? "0" : approved) {
				case "1" -> image.is(StandInData.ACCEPTED);
				case "-1" -> image.is(StandInData.REJECTED);
				default -> image.is(StandInData.OPEN) || image.is(StandInData.UNFINISHED);
			};
			if (b) {
				list.add(image);
			}
		}
		return list;
	}

	private static String batchesPage(List<StandInData.Image> list) {
		Map<String, Integer> days = new TreeMap<>((a, b) -> b.compareTo(a));	// newest first
		for (StandInData.Image image : list) {
			days.merge(format("yyyy-MM-dd", image.uploaded), 1, Integer::sum);
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<table class=\"batches\">\n");
		for (Map.Entry<String, Integer> day : days.entrySet()) {
			String d = day.getKey();
			sb.append("<tr><td align=left><a href=\"/review_batch.mhtml?id=").append(d.replace("-", "")).append("&amp;type=photos\">")
					.append(d.substring(5, 7)).append('/').append(d.substring(8)).append('/').append(d, 0, 4).append("</a></td>\n");
			sb.append("<td align=center>").append(day.getValue()).append("</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}

	private static String reviewPage(List<StandInData.Image> list, String approved, int nPage) {
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"toolbar-msg\">(").append(list.size()).append(" photos)</div>\n<table>\n<tr>\n");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			sb.append("<td align=center title=\"200 x 150\"><div style=\"padding:5px 1px 5px 0;overflow:hidden;width:200px;height:150px;\">\n");
			sb.append("<img src=\"//image1.shutterstock.com/thumb_small/1/photo-").append(image.id).append(".jpg\">\n");
			sb.append("</div></td>\n");
		}
		sb.append("</tr>\n</table>\n<div class=\"toolbar\"> <div class=\"pager\">\n");
		for (int i = 1; i <= pageCount(list.size(), PER_PAGE); i++) {
			sb.append("<a href=\"/review_batch.mhtml?approved=").append(approved == null ? "0" : approved).append("&amp;type=photos&amp;pg=").append(i)
					.append("\">").append(i).append("</a>\n");
		}
		return sb.append("</div></div>\n</body></html>\n").toString();
	}

	private static int category(StandInData.Sale sale) {
		return sale.isSubscription() ? 0 : sale.kind.isEmpty() ? 1 : sale.kind.equals("extended") ? 2 : 3;
	}

	/** The earnings of a month: the active months (JSON), one row per day up to today, 11 cells a day. */
	private static String monthPage(StandInData.Account account, int nYear, int nMonth) {
		Map<String, List<Integer>> activeMonths = new TreeMap<>();
		for (StandInData.Sale sale : account.sales) {
			List<Integer> months = activeMonths.computeIfAbsent(format("yyyy", sale.date), k -> new ArrayList<>());
			int m = Integer.parseInt(format("M", sale.date)) - 1;
			if (!months.contains(m)) {
				months.add(m);
			}
		}
		StringBuilder json = new StringBuilder();
		for (Map.Entry<String, List<Integer>> e : activeMonths.entrySet()) {
			json.append(json.length() > 0 ? "," : "").append('"').append(e.getKey()).append("\":").append(e.getValue().toString().replace(" ", ""));
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<script type=\"text/javascript\">var activeMonths = {").append(json).append("};</script>\n<table class=\"earnings\">\n");
		GregorianCalendar cal = new GregorianCalendar(nYear, nMonth - 1, 1);
		GregorianCalendar today = new GregorianCalendar();
		int nDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (nYear == today.get(Calendar.YEAR) && nMonth == today.get(Calendar.MONTH) + 1) {
			nDays = today.get(Calendar.DAY_OF_MONTH);
		} else if (cal.after(today)) {
			nDays = 0;
		}
		for (int nDay = 1; nDay <= nDays; nDay++) {
			cal.set(Calendar.DAY_OF_MONTH, nDay);
			String day = format("yyyy-MM-dd", cal.getTime());
			int[] counts = new int[CATEGORIES.length];
			float fTotal = 0;
			for (StandInData.Sale sale : account.sales) {
				if (format("yyyy-MM-dd", sale.date).equals(day)) {
					counts[category(sale)]++;
					fTotal += sale.profit;
				}
			}
			sb.append("<tr class=\"day\">\n<td class=\"date\"><a href=\"/earnings/daily?language=en&date=").append(day).append("\">")
					.append(format("M/d/yyyy", cal.getTime())).append("</a></td>\n");
			int nSum = counts[0] + counts[1] + counts[2] + counts[3];
			// date, downloads, the four categories (a day page each), downloads, earnings, three referral amounts
			List<String> cells = new ArrayList<>(List.of(format("M/d/yyyy", cal.getTime()), String.valueOf(nSum)));
			for (int n : counts) {
				cells.add(n > 0 ? String.valueOf(n) : "&ndash;");
			}
			cells.addAll(List.of(String.valueOf(nSum), money(fTotal), "&ndash;", "&ndash;", "&ndash;"));
			for (String cell : cells) {
				sb.append("<td class=\"num\">\n").append(cell).append("\n</td>\n");
			}
			sb.append("</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}

	/** The sales of a day in a category: one row per image with its earnings and downloads. */
	private static String dayPage(StandInData.Account account, String category, String day) {
		Map<String, float[]> images = new LinkedHashMap<>();
		for (StandInData.Sale sale : account.sales) {
			if (format("yyyy-MM-dd", sale.date).equals(day) && CATEGORIES[category(sale)].equals(category)) {
				float[] f = images.computeIfAbsent(sale.id, k -> new float[2]);
				f[0] += sale.profit;
				f[1]++;
			}
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<table class=\"daily\">\n");
		for (Map.Entry<String, float[]> e : images.entrySet()) {
			sb.append("<tr><td align=left><a href=\"https://submit.shutterstock.com/imageview.mhtml?id=").append(e.getKey()).append("\">")
					.append(e.getKey()).append("</a></td>\n");
			sb.append("<td class=\"num\">").append(moneyDE(e.getValue()[0])).append("  US$</td>\n");
			sb.append("<td align=center>").append((int) e.getValue()[1]).append("</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
