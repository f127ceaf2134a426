// Stand-in for the web sites www.ptt.cc, trek.dalvovel.net and www.google.com, not the real sites.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in web servers, not the real sites: one server for www.ptt.cc (boards, index pages,
 * search, articles, hot boards, classes, digest, pictures), trek.dalvovel.net (hot-posts JSON) and
 * www.google.com (search results; while sorry is set, its captcha page instead), told apart by the
 * Host header, on 127.0.0.1:443 (TLS) and :80.
 * Every page is computed from Data and the request, in the layout the app's parsers cut.
 */
public final class WebStandin {
	private static HttpServer http;
	private static HttpsServer https;
	static final String HTML = "text/html; charset=utf-8";
	/** While set, www.google.com takes each search for a robot's: a redirect to its captcha page (503). */
	public static volatile boolean sorry;

	/** Opens 443 (key store from -Dstandin.keystore / -Dstandin.password) and 80. */
	public static synchronized void start() throws Exception {
		if (http != null) return;
		char[] pw = System.getProperty("standin.password").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS"); // no provider named: asking for SunJSSE breaks Robolectric's Conscrypt TLS for the whole JVM
		ctx.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getLoopbackAddress();
		https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		for (HttpServer s : new HttpServer[] {https, http}) {
			s.createContext("/", WebStandin::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "web-standin"); t.setDaemon(true); return t; }));
			s.start();
		}
	}

	/** Closes both ports. */
	public static synchronized void stop() {
		if (http == null) return;
		https.stop(0);
		http.stop(0);
		http = null;
		https = null;
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String path = x.getRequestURI().getRawPath(), q = x.getRequestURI().getRawQuery();
			if (host.equals("trek.dalvovel.net")) hot(x, path, q);
			else if (host.equals("www.google.com") && path.equals("/sorry/index")) send(x, 503, HTML, page("Sorry...", "<img src=\"/sorry/image?id=1234&amp;q="
					+ rawParam(q, "q") + "&amp;hl=zh-TW\"><a href=\"index?continue=" + rawParam(q, "continue") + "\">\n"));
			else if (host.equals("www.google.com") && sorry && path.equals("/search")) {
				x.getResponseHeaders().set("Location", "/sorry/index?continue=" + java.net.URLEncoder.encode("https://www.google.com/search?" + q, StandardCharsets.UTF_8) + "&q=abc");
				send(x, 302, HTML, "");
			} else if (host.equals("www.google.com")) send(x, path.equals("/search") ? 200 : 404, HTML, path.equals("/search") ? google(q) : "");
			else ptt(x, URLDecoder.decode(path, "UTF-8"), q);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, HTML, "error");
		}
	}

	static void send(HttpExchange x, int code, String type, Object body) throws IOException {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		boolean head = x.getRequestMethod().equals("HEAD");
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, head ? -1 : b.length);
		if (!head) x.getResponseBody().write(b);
		x.close();
	}

	/** A query parameter, decoded; null if absent. */
	static String param(String raw, String name) {
		if (raw != null) for (String p : raw.split("&"))
			if (p.startsWith(name + "=")) return URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	static String rawParam(String raw, String name) {
		if (raw != null) for (String p : raw.split("&")) if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
		return null;
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static String page(String title, CharSequence body) {
		return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + esc(title) + "</title>\n</head>\n<body>\n" + body + "</body>\n</html>\n";
	}

	// ---------------------------------------------------------------- www.ptt.cc
	static final Pattern INDEX = Pattern.compile("/bbs/([^/]+)/index(\\d*)\\.html"), ART = Pattern.compile("/(bbs|man)/([^/]+)/(.*?)/?(M\\.\\d+\\.A\\.[0-9A-F]+)\\.html"),
			MAN = Pattern.compile("/man/([^/]+)/(.*?)/?index\\.html"), PICS = Pattern.compile("/pic/\\d+\\.(jpg|png)");

	/**
	 * Pages of Gossiping and Beauty are served straight away in this stub, unlike the site, which
	 * first redirects a request without the over18 cookie to its age-confirmation page.
	 */
	static void ptt(HttpExchange x, String path, String q) throws IOException {
		Matcher m;
		String out = null;
		if (path.equals("/bbs/") || path.equals("/bbs")) {
			StringBuilder sb = new StringBuilder();
			for (Data.Board b : Data.boards()) sb.append("<a href=\"/bbs/").append(b.name).append("/index.html\">").append(b.name).append("</a>\n");
			out = page("批踢踢實業坊", sb);
		} else if (path.equals("/bbs/hotboards.html")) {
			List<Data.Board> l = Data.boards();
			l.sort(Comparator.comparingInt((Data.Board b) -> b.popularity).reversed());
			StringBuilder sb = new StringBuilder();
			for (Data.Board b : l) bent(sb, "/bbs/" + b.name + "/index.html", b.name, b.popularity, b.category, "&#9678;" + esc(b.title));
			out = page("熱門看板 - 批踢踢實業坊", sb);
		} else if (path.startsWith("/cls/")) {
			out = cls(path.substring(5));
		} else if ((m = INDEX.matcher(path)).matches()) {
			out = index(m.group(1), m.group(2));
		} else if (path.matches("/bbs/[^/]+/search")) {
			out = search(path.split("/")[2], q);
		} else if ((m = MAN.matcher(path)).matches()) {
			out = man(m.group(1), m.group(2));
		} else if ((m = ART.matcher(path)).matches()) {
			Data.Article a = m.group(1).equals("bbs") ? (m.group(3).isEmpty() ? Data.article(m.group(2), m.group(4)) : null) : manArticle(m.group(2), m.group(3), m.group(4));
			if (a != null && (m.group(1).equals("man") || !a.deleted)) out = article(a, Data.SITE + path);
		} else if (PICS.matcher(path).matches()) {
			for (Data.Article a : Data.allArticles())
				if (a.pictures().contains(Data.SITE + path)) { send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture(path)); return; }
		}
		send(x, out == null ? 404 : 200, HTML, out == null ? page("404", "<div class=\"bbs-screen\">404 - Not Found.</div>\n") : out);
	}

	/** One b-ent block; the hot-boards page and the class pages share it. */
	static void bent(StringBuilder sb, String href, String name, int nuser, String cls, String title) {
		sb.append("<div class=\"b-ent\">\n<a class=\"board\" href=\"").append(href).append("\">\n<div class=\"board-name\">").append(name)
				.append("</div>\n<div class=\"board-nuser\"><span class=\"hl f6\">").append(nuser).append("</span></div>\n<div class=\"board-class\">")
				.append(cls).append("</div>\n<div class=\"board-title\">").append(title).append("</div>\n</a>\n</div>\n");
	}

	static String cls(String id) {
		Data.Cls c = id.matches("\\d+") ? Data.cls(Integer.parseInt(id)) : null;
		if (c == null) return null;
		StringBuilder sb = new StringBuilder();
		for (Data.Cls s : Data.classes())
			if (s.parent == c.id) bent(sb, "/cls/" + s.id, s.name, count(s.id), "群組", "&#931;" + esc(s.title));
		for (Data.Board b : Data.boards())
			if (b.clsId == c.id) bent(sb, "/bbs/" + b.name + "/index.html", b.name, b.popularity, b.category, "&#9678;" + esc(b.title));
		return page(c.name + " - 分類看板 - 批踢踢實業坊", sb);
	}

	/** Boards under a class, sub-classes included. */
	static int count(int id) {
		int n = 0;
		for (Data.Board b : Data.boards()) if (b.clsId == id) n++;
		for (Data.Cls s : Data.classes()) if (s.parent == id) n += count(s.id);
		return n;
	}

	static String index(String board, String num) {
		Data.Board b = Data.board(board);
		if (b == null) return null;
		List<Data.Article> l = Data.articles(board);
		int pages = Math.max(1, (l.size() + Data.PAGE - 1) / Data.PAGE), p = num.isEmpty() ? pages : Integer.parseInt(num);
		if (p < 1 || p > pages) return null;
		String r = "/bbs/" + board + "/index";
		StringBuilder sb = new StringBuilder("<div class=\"btn-group btn-group-paging\">\n<a class=\"btn wide\" href=\"" + r + "1.html\">最舊</a>\n");
		sb.append(p > 1 ? "<a class=\"btn wide\" href=\"" + r + (p - 1) + ".html\">" : "<a class=\"btn wide disabled\">").append("&lsaquo; 上頁</a>\n");
		sb.append(p < pages ? "<a class=\"btn wide\" href=\"" + r + (p + 1) + ".html\">" : "<a class=\"btn wide disabled\">").append("下頁 &rsaquo;</a>\n");
		sb.append("<a class=\"btn wide\" href=\"" + r + ".html\">最新</a>\n</div>\n<div class=\"r-list-container action-bar-margin bbs-screen\">\n");
		for (Data.Article a : l.subList((p - 1) * Data.PAGE, Math.min(l.size(), p * Data.PAGE))) rent(sb, a);
		if (p == pages) {
			sb.append("<div class=\"r-list-sep\"></div>\n");
			for (Data.Article a : l) if (a.pinned && !a.deleted) rent(sb, a);
		}
		return page("看板 " + board + " 文章列表 - 批踢踢實業坊", sb.append("</div>\n"));
	}

	/** One r-ent block: the title line is the third after the push line. */
	static void rent(StringBuilder sb, Data.Article a) {
		int s = a.score();
		String n = s >= 100 ? "爆" : s > 0 ? "" + s : s <= -100 ? "XX" : s <= -10 ? "X" + (-s / 10) : "";
		String c = s >= 100 ? "f1" : s >= 10 ? "f3" : s > 0 ? "f2" : "f0";
		sb.append("<div class=\"r-ent\">\n<div class=\"nrec\">").append(n.isEmpty() ? "" : "<span class=\"hl " + c + "\">" + n + "</span>")
				.append("</div>\n<div class=\"title\">\n\n").append(a.deleted ? "(本文已被刪除) [" + a.author + "]" : "<a href=\"/bbs/" + a.board + "/" + a.id + ".html\">" + esc(a.title) + "</a>")
				.append("\n\n</div>\n<div class=\"meta\">\n<div class=\"author\">").append(a.deleted ? "-" : a.author)
				.append("</div>\n<div class=\"article-menu\"></div>\n<div class=\"date\">").append(String.format("%5s", Data.fmt(a.time, "M/dd")))
				.append("</div>\n<div class=\"mark\">").append(a.pinned ? "M" : "").append("</div>\n</div>\n</div>\n");
	}

	/** q: thread:T (same thread), author:A, or words all in the title; newest first, 20 a page. */
	static String search(String board, String raw) {
		String q = param(raw, "q"), pg = param(raw, "page");
		if (Data.board(board) == null || q == null) return null;
		int p = pg != null && pg.matches("\\d+") ? Integer.parseInt(pg) : 1;
		List<Data.Article> hits = new ArrayList<Data.Article>();
		for (Data.Article a : Data.articles(board)) {
			boolean ok;
			if (q.startsWith("thread:")) ok = thread(a.title).equals(thread(q.substring(7).trim()));
			else if (q.startsWith("author:")) ok = a.author.equalsIgnoreCase(q.substring(7).trim());
			else ok = words(a.title, q.trim(), false);
			if (ok && !a.deleted) hits.add(0, a);
		}
		int from = (p - 1) * Data.PAGE;
		if (p < 1 || (from >= hits.size() && p > 1)) return null;
		StringBuilder sb = new StringBuilder("<div class=\"btn-group btn-group-paging\">\n");
		sb.append(from + Data.PAGE < hits.size() ? "<a class=\"btn wide\" href=\"/bbs/" + board + "/search?page=" + (p + 1) + "&amp;q=" + rawParam(raw, "q") + "\">" : "<a class=\"btn wide disabled\">")
				.append("&lsaquo; 上頁</a>\n</div>\n<div class=\"r-list-container action-bar-margin bbs-screen\">\n");
		for (Data.Article a : hits.subList(Math.min(from, hits.size()), Math.min(hits.size(), from + Data.PAGE))) rent(sb, a);
		return page("看板 " + board + " 文章列表 - 批踢踢實業坊", sb.append("</div>\n"));
	}

	static String thread(String t) { return t.replaceFirst("^((Re|Fw|RE|FW): *)+", "").trim(); }

	/** Exact: the phrase is in the text; loose: every word is; both ignore case. */
	static boolean words(String text, String key, boolean exact) {
		text = text.toLowerCase();
		for (String w : exact ? new String[] {key} : key.split("\\s+")) if (!text.contains(w.toLowerCase())) return false;
		return true;
	}

	static String man(String board, String dir) {
		Data.ManDir d = Data.man(board, dir);
		if (d == null) return null;
		StringBuilder sb = new StringBuilder("<div class=\"m-ent-list\">\n");
		int n = 0;
		for (Data.ManDir s : d.dirs) ment(sb, ++n, "/man/" + board + "/" + s.path + "/index.html", esc(s.title));
		for (Data.Article a : d.articles) ment(sb, ++n, "/man/" + board + "/" + (dir.isEmpty() ? "" : dir + "/") + a.id + ".html", "◇ " + esc(a.title));
		return page(board + " 精華區 - 批踢踢實業坊", sb.append("</div>\n"));
	}

	static void ment(StringBuilder sb, int n, String href, String label) {
		sb.append("<div class=\"m-ent\">\n<div class=\"m-num\">").append(n).append(".</div>\n<div class=\"m-title\"><a href=\"").append(href)
				.append("\">").append(label).append("</a></div>\n<div class=\"m-date\"></div>\n</div>\n");
	}

	static Data.Article manArticle(String board, String dir, String id) {
		Data.ManDir d = Data.man(board, dir);
		if (d != null) for (Data.Article a : d.articles) if (a.id.equals(id)) return a;
		return null;
	}

	static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+");

	/** The article: meta lines, body (links, pictures), signature, one push a line, up to article-polling. */
	static String article(Data.Article a, String url) {
		StringBuilder sb = new StringBuilder("<div id=\"main-container\">\n<div id=\"main-content\" class=\"bbs-screen bbs-content\">");
		String[][] meta = {{"", "作者", a.author + " (" + a.nick + ")"}, {"-right", "看板", a.board}, {"", "標題", a.title}, {"", "時間", Data.fmt(a.time, "EEE MMM d HH:mm:ss yyyy")}};
		for (String[] m : meta)
			sb.append("<div class=\"article-metaline").append(m[0]).append("\"><span class=\"article-meta-tag\">").append(m[1])
					.append("</span><span class=\"article-meta-value\">").append(esc(m[2])).append("</span></div>");
		sb.append("\n");
		for (String line : a.body) {
			Matcher m = URL.matcher(esc(line));
			StringBuilder pics = new StringBuilder();
			StringBuffer l = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(l, "<a href=\"$0\" target=\"_blank\" rel=\"nofollow\">$0</a>");
				if (Data.PIC.matcher(m.group()).matches()) pics.append("<div class=\"richcontent\"><img src=\"").append(m.group()).append("\" alt=\"\" /></div>");
			}
			m.appendTail(l);
			sb.append(l).append("\n").append(pics.length() > 0 ? pics + "\n" : "");
		}
		sb.append("--\n<span class=\"f2\">※ 發信站: 批踢踢實業坊(ptt.cc), 來自: 127.0.0.1 (臺灣)\n</span><span class=\"f2\">※ 文章網址: <a href=\"")
				.append(url).append("\" target=\"_blank\" rel=\"nofollow\">").append(url).append("</a>\n");
		List<Data.Push> ps = new ArrayList<Data.Push>(a.pushes);
		for (Data.Push p : ps)
			sb.append(p == ps.get(0) ? "</span>" : "</span></div>").append("<div class=\"push\"><span class=\"").append(p.tag.equals("推") ? "" : "f1 ").append("hl push-tag\">").append(p.tag)
					.append(" </span><span class=\"f3 hl push-userid\">").append(p.user).append("</span><span class=\"f3 push-content\">: ")
					.append(esc(p.text)).append("</span><span class=\"push-ipdatetime\"> ").append(Data.fmt(p.time, "MM/dd HH:mm")).append("\n");
		sb.append(ps.isEmpty() ? "</span></div>\n" : "</span></div></div>\n");
		sb.append("<div id=\"article-polling\" data-pollurl=\"/poll/").append(a.board).append("/").append(a.id).append(".html\" data-offset=\"")
				.append(ps.size()).append("\"></div>\n</div>\n");
		return page(a.title + " - 看板 " + a.board + " - 批踢踢實業坊", sb);
	}

	/** A solid picture, its colour from its number. */
	static byte[] picture(String path) throws IOException {
		int n = Integer.parseInt(path.replaceAll("\\D", ""));
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor(n * 0.13f, 0.7f, 0.9f));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- trek.dalvovel.net
	/** Hot posts, most pushes first; needs the Basic authorisation made of R.string ad_dalvovel_id/_key. */
	static void hot(HttpExchange x, String path, String q) throws IOException {
		if (!path.equals("/api/dmp/popular")) { send(x, 404, HTML, ""); return; }
		String expect = "Basic " + Base64.getEncoder().encodeToString((res("ad_dalvovel_id") + ":" + res("ad_dalvovel_key")).getBytes(StandardCharsets.UTF_8));
		if (!expect.equals(x.getRequestHeaders().getFirst("Authorization"))) { send(x, 401, "application/json; charset=utf-8", "{\"success\":false}"); return; }
		String cat = param(q, "category"), size = param(q, "size");
		List<Data.Article> l = new ArrayList<Data.Article>();
		for (Data.Article a : Data.allArticles()) if (!a.deleted && (cat == null || cat.isEmpty() || a.board.equals(cat))) l.add(a);
		l.sort(Comparator.comparingInt((Data.Article a) -> a.pushes.size()).thenComparingLong(a -> a.time).reversed());
		l = l.subList(0, Math.min(l.size(), size != null && size.matches("\\d+") ? Integer.parseInt(size) : 100));
		StringBuilder sb = new StringBuilder("{\"success\":true,\"total\":" + l.size() + ",\"data\":[");
		for (Data.Article a : l)
			sb.append(a == l.get(0) ? "" : ",").append("{\"title\":\"").append(a.title.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",\"category\":\"").append(a.board)
					.append("\",\"author\":\"").append(a.author).append("\",\"push\":").append(a.pushes.size()).append(",\"url\":\"").append(a.url()).append("\"}");
		send(x, 200, "application/json; charset=utf-8", sb.append("]}"));
	}

	/** A string of the app's res/values/strings.xml (-Dstandin.strings), so the check follows what the app sends. */
	static String res(String name) throws IOException {
		String xml = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.strings", "src/main/res/values/strings.xml"))), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>(.*?)</string>").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	// ---------------------------------------------------------------- www.google.com
	/** as_q = [allintitle:|allintext:] "key" or 'key' (作者: prefix for author) site:www.ptt.cc/bbs/[board]. */
	static String google(String raw) {
		String q = param(raw, "as_q"), num = param(raw, "num");
		if (q == null) q = "";
		boolean title = q.startsWith("allintitle:");
		q = q.replaceFirst("^allin(title|text):", "").trim();
		String board = "";
		int s = q.lastIndexOf("site:");
		if (s >= 0) {
			board = q.substring(s + 5).trim().replaceFirst("^(https?://)?www\\.ptt\\.cc/bbs/?", "");
			q = q.substring(0, s).trim();
		}
		boolean exact = q.startsWith("\"");
		String key = q.replaceAll("^[\"']|[\"']$", "").trim();
		boolean author = key.startsWith("作者:");
		if (author) key = key.substring(3).trim();
		List<Data.Article> hits = new ArrayList<Data.Article>();
		for (Data.Article a : board.isEmpty() ? Data.allArticles() : Data.articles(board)) {
			if (a.deleted || key.isEmpty()) continue;
			String text = author ? a.author : title ? a.title : a.title + "\n" + String.join("\n", a.body);
			if (author && exact ? a.author.equalsIgnoreCase(key) : words(text, key, exact)) hits.add(a);
		}
		hits.sort(Comparator.comparingLong((Data.Article a) -> a.time).reversed());
		int max = num != null && num.matches("\\d+") ? Integer.parseInt(num) : 10;
		StringBuilder sb = new StringBuilder("<div id=\"res\">\n");
		for (Data.Article a : hits.subList(0, Math.min(max, hits.size()))) {
			String snip = esc(a.body.isEmpty() ? a.title : a.body.get(0));
			if (!author) for (String w : exact ? new String[] {key} : key.split("\\s+")) snip = snip.replace(esc(w), "<b>" + esc(w) + "</b>");
			sb.append("<div class=\"g\"><h3 class=\"r\"><a href=\"/url?q=").append(a.url()).append("&amp;sa=U\">").append(esc(a.title)).append(" - 看板")
					.append(a.board).append(" - 批踢踢實業坊</a></h3><div class=\"s\"><span class=\"st\">").append(snip).append("</span></div></div>\n");
		}
		if (hits.isEmpty()) sb.append("<p>找不到和您查詢的「").append(esc(key)).append("」相符的內容或資訊。</p>\n");
		return page(key + " - Google 搜尋", sb.append("</div>\n"));
	}
}
