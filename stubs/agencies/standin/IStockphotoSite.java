/*
 * Stand-in agency server (see AgencyServer): iStockphoto. Sign-in with authenticity token (success = 200 with a
 * Location header), the uploads list (one line per page, as iStock sent it; accepted and pending, or
 * rejected), the partner programme overview with the balance, each file's downloads (regular, partner,
 * extended licence, subscription; 20 a page, oldest first) and the subscription overview.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class IStockphotoSite extends Site {
	private static final int PER_PAGE = 10;
	private static final int SALES_PER_PAGE = 20;
	private static final String SIGN_IN = "/de/sign-in";

	@Override
	public String name() {
		return "istockphoto";
	}

	@Override
	public String[] hosts() {
		return new String[] {"secure.istockphoto.com"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().equals(SIGN_IN)) {
			if (r.isPost() && logIn(r, r.param("new_session[username]"), r.param("new_session[password]")) != null) {
				r.htmlWithLocation("<html><body>Signed in</body></html>\n", "https://secure.istockphoto.com/participate/contributor-lounge");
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
			r.html(loginPage());
		} else if (r.path().equals("/my_uploads.php")) {
			r.html(uploadsPage(account, "R".equals(r.param("Deleted")), r.intParam("page", 1)));
		} else if (r.path().equals("/my_uploads_partner_program.php")) {
			r.html(partnerPage(account, r.intParam("page", 1)));
		} else if (r.path().equals("/file_downloads.php")) {
			r.html(downloadsPage(account, r.param("id"), r.param("PageSetting"), r.intParam("page", 1)));
		} else if (r.path().startsWith("/my-account/my-uploads/subscriptions/")) {
			r.html(subscriptionsPage(account, Integer.parseInt(r.path().split("/")[4])));
		} else {
			r.notFound();
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<div class="sign-in-join-container">
				<form method="post" action="/de/sign-in">
				<input type="hidden" name="authenticity_token" value="a1b2c3d4">
				<input type="text" name="new_session[username]">
				<input type="password" name="new_session[password]">
				</form>
				</div>
				</body></html>
				""";
	}

	private static String uploadsPage(StandInData.Account account, boolean bRejected, int nPage) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(StandInData.REJECTED) == bRejected) {
				list.add(image);
			}
		}
		StringBuilder sb = new StringBuilder("<html><body>\n<div id=\"uploads\"><a href=\"/portfolio/").append(account.user)
				.append("\">Portfolio</a><table><tr><th>File</th><th>Date</th><th>Title</th><th>State</th></tr>");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			String thumb = "<img src=\"https://secure.istockphoto.com/thumbs/" + image.id + ".jpg\">";
			if (bRejected) {
				sb.append("<tr><td><a href=\"/rejected.php?RejectedFileID=").append(image.id).append("\">").append(thumb)
						.append("</a></td><td>Image ").append(image.id).append("</td><td>").append(format("dd/MM/yyyy", image.uploaded))
						.append("</td><td>").append(format("dd/MM/yyyy", image.rated != null ? image.rated : image.uploaded))
						.append("</td></tr>");
			} else {
				sb.append("<tr><td><a href=\"/file_details.php?id=").append(image.id).append("\">").append(thumb)
						.append("</a></td><td>").append(format("dd/MM/yyyy", image.uploaded)).append("</td><td>Image ")
						.append(image.id).append("</td><td>")
						.append(image.is(StandInData.ACCEPTED) ? format("dd/MM/yyyy", image.rated) : "Pending")
						.append("</td></tr>");
			}
		}
		sb.append("</table><div class=\"pages\">");
		for (int i = 1; i <= pageCount(list.size(), PER_PAGE); i++) {
			sb.append("<a href=\"/my_uploads.php?page=").append(i).append("\">").append(i).append("</a> ");
		}
		return sb.append("</div></div>\n</body></html>\n").toString();
	}

	/** Sales of one image of one kind: "" regular, partner, extended, subscription. */
	private static List<StandInData.Sale> sales(StandInData.Account account, String id, String setting) {
		List<StandInData.Sale> list = new ArrayList<>();
		for (StandInData.Sale sale : account.sales) {
			if (sale.id.equals(id) && setting.equals(setting(sale))) {
				list.add(sale);
			}
		}
		return list;
	}

	private static String setting(StandInData.Sale sale) {
		return sale.isSubscription() ? "Subscriptions" : sale.isPartner() ? "PartnerProgram"
				: sale.kind.equals("extended") ? "ExtendedLicense" : "";
	}

	private static String partnerPage(StandInData.Account account, int nPage) {
		Map<String, int[]> counts = new LinkedHashMap<>();
		float fBalance = 0;
		for (StandInData.Sale sale : account.sales) {
			fBalance += sale.profit;
			if (!sale.isSubscription()) {
				counts.computeIfAbsent(sale.id, k -> new int[2])[sale.isPartner() ? 0 : 1]++;
			}
		}
		List<String> ids = new ArrayList<>(counts.keySet());
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"paginator\">");
		for (int i = 1; i <= pageCount(ids.size(), PER_PAGE); i++) {
			sb.append("<a href=\"?page=").append(i).append("\">").append(i).append("</a> ");
		}
		sb.append("</div>\n<table>\n");
		for (String id : page(ids, nPage, PER_PAGE)) {
			int[] n = counts.get(id);
			sb.append("<tr><td><a href=\"/file_downloads.php?id=").append(id).append("\"><img src=\"https://secure.istockphoto.com/thumbs/")
					.append(id).append(".jpg\"></a></td>\n");
			sb.append("<td>").append(n[0]).append(" (").append(n[1]).append(")</td></tr>\n");
		}
		sb.append("</table>\n<p>Balance: <strong>$").append(money(fBalance)).append("</strong></p>\n</body></html>\n");
		return sb.toString();
	}

	private static String downloadsPage(StandInData.Account account, String id, String setting, int nPage) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm zzz", java.util.Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("MST"));
		StringBuilder sb = new StringBuilder("<html><body>\n<table class=\"reporttable\">\n");
		for (StandInData.Sale sale : page(sales(account, id, setting == null ? "" : setting), nPage, SALES_PER_PAGE)) {
			sb.append("<tr><td>").append(f.format(sale.date)).append("</td>\n");
			if (sale.isPartner()) {
				sb.append("<td>").append(sale.kind).append("</td>\n");
			} else if (sale.kind.equals("extended")) {
				sb.append("<div class=\"license\">").append(sale.license).append("</div>\n");
			} else if (!sale.isSubscription()) {
				int n = sale.license.indexOf(' ');
				sb.append("<td class=\"license\">\n");
				sb.append(n > 0 ? sale.license.substring(0, n) : sale.license).append("</td>\n");
				sb.append("<td>").append(n > 0 ? sale.license.substring(n + 1) : "").append("</td>\n");
			}
			sb.append("<td>$").append(money(sale.profit)).append(" USD</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}

	private static String subscriptionsPage(StandInData.Account account, int nPage) {
		Map<String, List<StandInData.Sale>> map = new LinkedHashMap<>();
		for (StandInData.Sale sale : account.sales) {
			if (sale.isSubscription()) {
				map.computeIfAbsent(sale.id, k -> new ArrayList<>()).add(sale);
			}
		}
		List<String> ids = new ArrayList<>(map.keySet());
		int nFrom = Math.min(ids.size(), (nPage - 1) * SALES_PER_PAGE + 1);
		StringBuilder sb = new StringBuilder("<html><body>\n<div class=\"paginator\">\n");
		sb.append("<span>").append(nFrom).append(" - ").append(Math.min(ids.size(), nPage * SALES_PER_PAGE)).append(" of ")
				.append(ids.size()).append("</span></div>\n<table>\n");
		for (String id : page(ids, nPage, SALES_PER_PAGE)) {
			List<StandInData.Sale> list = map.get(id);
			float fSum = 0;
			for (StandInData.Sale sale : list) {
				fSum += sale.profit;
			}
			StandInData.Image image = account.image(id);
			sb.append("<tr><td><a href=\"/file_downloads.php?id=").append(id).append("\">").append(id).append("</a></td>\n");
			sb.append("<td>").append(image != null ? format("dd/MM/yyyy", image.uploaded) : "").append("</td>\n");
			sb.append("<td>").append(list.size()).append("</td>\n");
			sb.append("<td>$").append(money(fSum)).append("</td>\n");
			sb.append("<td>").append(format("dd/MM/yyyy", list.get(list.size() - 1).date)).append("</td></tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
