/*
 * Stand-in agency server (see AgencyServer): PhotoDune with the Envato account sign-in. Three-step login
 * (account.envato.com sign_in gives a token; photodune.net/sso/callback an authenticity token; verify_token the
 * session), the portfolio (accepted images, by upload date or by last purchase with the purchase counts and
 * sums), the items ready for review, thumbnails over http.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class PhotoduneSite extends Site {
	private static final int PER_PAGE = 10;

	/** sign-in tokens and their accounts' users */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	@Override
	public String name() {
		return "photodune";
	}

	@Override
	public String[] hosts() {
		return new String[] {"photodune.net", "account.envato.com"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.host().equals("account.envato.com")) {
			if (!r.path().equals("/sign_in")) {
				r.notFound();
			} else if (r.isPost() && checkPassword(r.param("username"), r.param("password"))) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, r.param("username"));
				r.html("<html><body>\n<script>window.sso = {\"token\":\"" + token + "\",\"to\":\"photodune\"};</script>\n</body></html>\n");
			} else {
				r.html("""
						<html><body>
						<form method="post" action="/sign_in"><input type="text" name="username"><input type="password" name="password"></form>
						</body></html>
						""");
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		String path = r.path();
		if (path.equals("/sso/callback")) {
			// The authenticity_token here is one fixed value for every visitor, and verify_token
			// never checks it, while a real authenticity token is issued per session and a POST
			// without the matching one is turned away.
			r.html("<html><body>\n<form method=\"post\" action=\"/sso/verify_token\">\n<input type=\"hidden\" name=\"authenticity_token\" value=\"e5d4c3b2\">\n</form>\n</body></html>\n");
		} else if (path.equals("/sso/verify_token")) {
			String user = r.param("token") != null ? tokens.remove(r.param("token")) : null;
			StandInData.Account a = null;
			for (StandInData.Account acc : accounts()) {
				if (acc.user.equals(user)) {
					a = acc;
				}
			}
			if (a != null) {
				startSession(r, a);
			}
			r.html("<html><body data-user-signed-in=\"" + (a != null) + "\">\n</body></html>\n");
		} else if (path.startsWith("/user/") && path.endsWith("/portfolio")) {
			StandInData.Account owner = null;
			for (StandInData.Account acc : accounts()) {
				if (path.equals("/user/" + acc.user + "/portfolio")) {
					owner = acc;
				}
			}
			if (owner == null) {
				r.notFound();
			} else {
				r.html(portfolioPage(owner, account != null, "last_purchased".equals(r.param("order_by")), r.intParam("page", 1)));
			}
		} else if (path.equals("/item_submissions/ready_for_review")) {
			r.html(account == null ? signedOut() : reviewPage(account, r.intParam("page", 1)));
		} else {
			r.notFound();
		}
	}

	private boolean checkPassword(String user, String password) throws IOException {
		for (StandInData.Account account : accounts()) {
			if (account.user.equals(user) && account.password.equals(password)) {
				return true;
			}
		}
		return false;
	}

	private static String signedOut() {
		return "<html><body data-user-signed-in=\"false\">\n<a href=\"https://account.envato.com/sign_in\">Sign in</a>\n</body></html>\n";
	}

	private static String thumb(StandInData.Image image) {
		return "src=\"https://photodune.net/thumbs/" + image.id + ".jpg\"";
	}

	private static String portfolioPage(StandInData.Account account, boolean bSignedIn, boolean bSales, int nPage) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(StandInData.ACCEPTED)) {
				list.add(image);
			}
		}
		if (bSales) {
			// by last purchase, newest first; items never bought at the end
			list.sort(Comparator.comparing((StandInData.Image i) -> lastSale(account, i.id), Comparator.nullsLast(Comparator.reverseOrder())));
		}
		StringBuilder sb = new StringBuilder("<html><body data-user-signed-in=\"").append(bSignedIn).append("\">\n");
		sb.append("<div class=\"pagination js-pagination\">Page ").append(nPage).append(" of ")
				.append(pageCount(list.size(), PER_PAGE)).append("</div>\n<ul>\n");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			sb.append("<li><img class=\"smart-image-magnifier\" data-item-id=\"").append(image.id).append("\" ")
					.append(thumb(image)).append("></li>\n");
			if (bSales) {
				int nCount = 0;
				float fSum = 0;
				for (StandInData.Sale sale : account.sales) {
					if (sale.id.equals(image.id)) {
						nCount++;
						fSum += sale.profit;
					}
				}
				sb.append("Purchases: <strong>").append(nCount).append("</strong>\n");
				sb.append("Item sales: <strong>$").append(money(fSum)).append("</strong>\n");
			}
		}
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	private static Date lastSale(StandInData.Account account, String id) {
		Date date = null;
		for (StandInData.Sale sale : account.sales) {
			if (sale.id.equals(id)) {
				date = sale.date;
			}
		}
		return date;
	}

	private static String reviewPage(StandInData.Account account, int nPage) {
		List<StandInData.Image> list = new ArrayList<>();
		for (StandInData.Image image : account.images) {
			if (image.is(StandInData.OPEN) || image.is(StandInData.UNFINISHED)) {
				list.add(image);
			}
		}
		StringBuilder sb = new StringBuilder("<html><body data-user-signed-in=\"true\">\n");
		sb.append("<div class=\"pagination js-pagination\">Page ").append(nPage).append(" of ")
				.append(pageCount(list.size(), PER_PAGE)).append("</div>\n");
		for (StandInData.Image image : page(list, nPage, PER_PAGE)) {
			sb.append("<input type=\"checkbox\" id=\"item_submission_").append(image.id).append("\" value=\"").append(image.id).append("\">\n");
			sb.append("<img class=\"smart-image-magnifier\" ").append(thumb(image)).append(">\n");
		}
		return sb.append("</body></html>\n").toString();
	}
}
