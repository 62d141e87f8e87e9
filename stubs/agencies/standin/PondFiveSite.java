/*
 * Stand-in agency server (see AgencyServer): Pond5 (images only). Start page, the AJAX login POST
 * /ajax/user/login/<user> (success = a JSON answer naming the userName), and the uploads list (all images,
 * oldest first, pages counted from 0 in at_page, one table row per image). A page without login shows the
 * login form (with "password", the code's check-login marker).
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class PondFiveSite extends Site {
	private static final int PER_PAGE = 10;
	private static final String LOGIN_POST = "/ajax/user/login/";

	@Override
	public String name() {
		return "pond5";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.pond5.com"};
	}

	@Override
	public void handle(Request r) throws IOException {
		if (r.path().startsWith(LOGIN_POST) && r.isPost()) {
			String user = URLDecoder.decode(r.path().substring(LOGIN_POST.length()), StandardCharsets.UTF_8);
			if (logIn(r, user, r.param("password")) != null) {
				r.send(200, "application/json", ("{\"success\":true,\"userName\":\"" + user + "\"}\n").getBytes(StandardCharsets.UTF_8));
			} else {
				r.send(200, "application/json", "{\"success\":false,\"error\":\"Invalid login\"}\n".getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		if (thumbnail(r)) {
			return;
		}
		StandInData.Account account = loggedIn(r);
		if (r.path().equals("/") || r.path().isEmpty()) {
			r.html("<html><body>\n<h1>Pond5</h1>\n<a href=\"/login\">Sign in</a>\n</body></html>\n");
		} else if (r.path().equals("/index.php") && "my_uploads".equals(r.param("page"))) {
			r.html(account == null ? loginPage() : uploadsPage(account, r.intParam("at_page", 0)));
		} else {
			r.notFound();
		}
	}

	private static String loginPage() {
		return """
				<html><body>
				<form method="post" action="/ajax/user/login/">
				<input type="text" name="username"><input type="password" name="password">
				</form>
				</body></html>
				""";
	}

	/** Page nPage (counted from 0) of all uploads, oldest first. */
	private static String uploadsPage(StandInData.Account account, int nPage) {
		StringBuilder sb = new StringBuilder("<html><body>\n<h1>My uploads</h1>\n<div class=\"pages\">");
		for (int i = 0; i < pageCount(account.images.size(), PER_PAGE); i++) {
			sb.append("<a href=\"/index.php?page=my_uploads&amp;ordby=2&amp;at_page=").append(i).append("\">").append(i + 1).append("</a> ");
		}
		sb.append("</div>\n<table>\n");
		for (StandInData.Image image : page(account.images, nPage + 1, PER_PAGE)) {
			sb.append("<tr itemid=\"").append(image.id).append("\">\n");
			sb.append("<td><img src=\"https://www.pond5.com/thumbs/").append(image.id).append(".jpg\"></td>\n");
			sb.append("<td><span class=\"status is-").append(switch (image.state) {
				case StandInData.ACCEPTED -> "online";
				case StandInData.REJECTED -> "rejected";
				case StandInData.UNFINISHED -> "needstagging";
				default -> "pending";
			}).append("\"></span></td>\n");
			sb.append("<td data-info=\"{&quot;folder&quot;:&quot;Photos\\/").append(format("yyyy-MM-dd", image.uploaded))
					.append("&quot;}\">").append(format("yyyy-MM-dd", image.uploaded)).append("</td>\n</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
