/*
 * Stand-in agency server (see AgencyServer): the program's own web site (AppConstants.SPM_URL,
 * www.photo-site.example; website.local in debug mode), as the program reads it: the current version
 * (/downloads/spm/current-version.txt, CheckVersionThread), the messages (/downloads/spm/messages.html and
 * messages-en.html, newest first, one <h3 id="nr"> a message; CheckVersionThread reads the first line's id,
 * NewMessagesDialog the messages newer than the stored one), the change log (NewVersionDialog: the changes
 * newer than the running version), the update archive of the current version (UpdateDialog:
 * /downloads/spm/spm-<version>.tar.gz, .zip on Windows) and the download page the "Website" buttons open.
 * Everything is computed from a small data file of its own, stubs/agencies/program.txt (another one with
 * -Dstandin.program=<file>), read again when it changes:
 *   version | 1.1                                     the current version
 *   change  | version | en or de | text               a change of a version (change log)
 *   message | nr | en or de | title | text [| versions]
 *                                                     a message; versions as NewMessagesDialog reads them,
 *                                                     e.g. "<1.1" or ">=1.0;<1.2" (shown only to those versions)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarOutputStream;

final class ProgramSite extends Site {
	private static final String DOWNLOADS = "/downloads/spm/";

	private final Path file = Paths.get(System.getProperty("standin.program", "stubs/agencies/program.txt"));
	private long nLastModified = -1;
	private String version = "";
	/** lines "version | lang | text" and "nr | lang | title | text | versions", as in the file */
	private final List<String[]> changes = new ArrayList<>();
	private final List<String[]> messages = new ArrayList<>();

	@Override
	public String name() {
		return "program";
	}

	@Override
	public String[] hosts() {
		return new String[] {"www.photo-site.example", "website.local"};
	}

	@Override
	public void handle(Request r) throws IOException {
		read();
		String archive = DOWNLOADS + "spm-" + version;
		switch (r.path()) {
		case DOWNLOADS + "current-version.txt" -> r.send(200, "text/plain", (version + "\n").getBytes(StandardCharsets.UTF_8));
		case DOWNLOADS + "messages.html" -> messagesPage(r, "de");
		case DOWNLOADS + "messages-en.html" -> messagesPage(r, "en");
		case "/downloads/stock-photo-manager/aenderungsdokumentation.html" -> r.html(changeLog("de", "&Auml;nderungsdokumentation"));
		case "/downloads/stock-photo-manager-en/changelog.html" -> r.html(changeLog("en", "Change log"));
		case "/downloads/stock-photo-manager.html" -> r.html("<html><body><h1>Stock Photo Manager " + version + "</h1>\n<p><a href=\""
				+ archive + ".tar.gz\">spm-" + version + ".tar.gz</a> <a href=\"" + archive + ".zip\">spm-" + version + ".zip</a></p>\n</body></html>\n");
		default -> {
			if (r.path().equals(archive + ".tar.gz")) {
				r.send(200, "application/gzip", tarGz());
			} else if (r.path().equals(archive + ".zip")) {
				r.send(200, "application/zip", zip());
			} else {
				r.notFound();
			}
		}
		}
	}

	/** The messages of a language, newest first; none: 404, as if the file had not been put up. */
	private void messagesPage(Request r, String lang) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] m : messages) {
			if (m[1].equals(lang)) {
				sb.append("<h3 id=\"").append(m[0]).append('"').append(m.length > 4 && !m[4].isEmpty() ? " version=\"" + m[4] + '"' : "")
						.append('>').append(m[2]).append("</h3>\n<p>").append(m[3]).append("</p>\n");
			}
		}
		if (sb.length() == 0) {
			r.notFound();
		} else {
			r.html(sb.toString());
		}
	}

	/** The changes of all versions, newest first: a <h2>V1.1</h2> and a list for each version. */
	private String changeLog(String lang, String title) {
		StringBuilder sb = new StringBuilder("<html><body>\n<h1>" + title + "</h1>\n<div class=\"changelog\">\n");
		String last = null;
		for (String[] c : changes) {
			if (c[1].equals(lang)) {
				if (!c[0].equals(last)) {
					sb.append(last != null ? "</ul>\n" : "").append("<h2>V").append(c[0]).append("</h2>\n<ul>\n");
					last = c[0];
				}
				sb.append("<li>").append(c[2]).append("</li>\n");
			}
		}
		return sb.append(last != null ? "</ul>\n" : "").append("</div>\n</body></html>\n").toString();
	}

	/** The files of the update: the version's release notes (the English changes of the version). */
	private byte[] releaseNotes() {
		StringBuilder sb = new StringBuilder("Stock Photo Manager " + version + "\n\n");
		for (String[] c : changes) {
			if (c[0].equals(version) && c[1].equals("en")) {
				sb.append("- ").append(c[2]).append('\n');
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** jtar takes the entries' headers from files: the notes are written to a temporary folder first. */
	private byte[] tarGz() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Path dir = Files.createTempDirectory("standin-program");
		try (TarOutputStream out = new TarOutputStream(new GZIPOutputStream(bytes))) {
			Path doc = Files.createDirectory(dir.resolve("doc"));
			Path notes = Files.write(doc.resolve("release-notes.txt"), releaseNotes());
			out.putNextEntry(new TarEntry(doc.toFile(), "doc/"));
			out.putNextEntry(new TarEntry(notes.toFile(), "doc/release-notes.txt"));
			out.write(Files.readAllBytes(notes));
		} finally {
			try (var files = Files.walk(dir)) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		return bytes.toByteArray();
	}

	private byte[] zip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry("doc/"));
			out.putNextEntry(new ZipEntry("doc/release-notes.txt"));
			out.write(releaseNotes());
		}
		return bytes.toByteArray();
	}

	private synchronized void read() throws IOException {
		long n = Files.getLastModifiedTime(file).toMillis();
		if (n == nLastModified) {
			return;
		}
		version = "";
		changes.clear();
		messages.clear();
		int nLine = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			nLine++;
			int i = line.indexOf('#');
			line = (i >= 0 ? line.substring(0, i) : line).trim();
			if (line.isEmpty()) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			for (int k = 0; k < f.length; k++) {
				f[k] = f[k].trim();
			}
			switch (f[0]) {
			case "version" -> version = f[1];
			case "change" -> changes.add(new String[] {f[1], f[2], f[3]});
			case "message" -> messages.add(new String[] {f[1], f[2], f[3], f[4], f.length > 5 ? f[5] : ""});
			default -> throw new IOException(file + ":" + nLine + ": " + f[0]);
			}
		}
		// newest first, as the pages list them
		changes.sort(Comparator.comparing((String[] c) -> c[0], ProgramSite::compareVersions).reversed());
		messages.sort(Comparator.comparing((String[] m) -> Integer.parseInt(m[0])).reversed());
		nLastModified = n;
	}

	/** Compares "1.10" and "1.9" part by part, as numbers. */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int nb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (na != nb) {
				return Integer.compare(na, nb);
			}
		}
		return 0;
	}
}
