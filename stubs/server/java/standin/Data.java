// Stand-in data for the PTT BBS and its web site (www.ptt.cc), not the real boards or articles.
package standin;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in data, not the real BBS: the small made-up set of board classes, boards, articles (with
 * pushes and picture links) and digest directories that the web and SSH BBS stand-ins serve.
 * Lists are copy-on-write, so readers may iterate while the synchronized mutators change them;
 * reset() builds everything anew.
 */
public final class Data {
	public static final int PAGE = 20; // titles per index page, as on the site
	public static final String SITE = "https://www.ptt.cc";
	public static final String[][] USERS = {{"alice", "愛麗絲"}, {"bob", "鮑伯"}, {"carol", "卡蘿"}, {"dave", "大衛"}, {"erin", "艾琳"}};
	static final long T0 = 1700000000L; // first generated article time (seconds)
	static final Pattern PIC = Pattern.compile("https?://\\S+\\.(jpg|png)");

	/** A board class (group) of the /cls/ tree; parent 0 is the root's. */
	public static class Cls {
		public final int id, parent;
		public final String name, title;
		Cls(int id, int parent, String name, String title) { this.id = id; this.parent = parent; this.name = name; this.title = title; }
	}

	public static class Board {
		public final String name, category, title;
		public final int clsId;
		public volatile int popularity;
		public final boolean locked; // posting and pushing are forbidden
		public final List<Article> articles = new CopyOnWriteArrayList<Article>(); // oldest first, deleted ones included
		public final Map<String, ManDir> man = new LinkedHashMap<String, ManDir>(); // digest dirs by path, "" is the root
		Board(String name, int clsId, String category, String title, int popularity, boolean locked) {
			this.name = name; this.clsId = clsId; this.category = category; this.title = title; this.popularity = popularity; this.locked = locked;
		}
	}

	public static class Push {
		public final String tag, user, text; // tag is 推, 噓 or →
		public final long time;
		Push(String tag, String user, String text, long time) { this.tag = tag; this.user = user; this.text = text; this.time = time; }
	}

	public static class Article {
		public final String board, id, author, nick; // id is M.<ts>.A.<hex>
		public final long time;
		public volatile String title;
		public volatile List<String> body; // replaced whole on edit; picture links are plain lines
		public final List<Push> pushes = new CopyOnWriteArrayList<Push>();
		public volatile boolean deleted, pinned;
		Article(String board, long time, String author, String nick, String title, List<String> body) {
			this.board = board; this.time = time; this.author = author; this.nick = nick; this.title = title;
			this.body = new ArrayList<String>(body);
			this.id = "M." + time + ".A." + String.format("%03X", (time * 2654435761L >>> 12) & 0xFFF);
		}
		public String url() { return SITE + "/bbs/" + board + "/" + id + ".html"; }
		/** The picture links in the body, in order. */
		public List<String> pictures() {
			List<String> l = new ArrayList<String>();
			for (String s : body) { Matcher m = PIC.matcher(s); while (m.find()) l.add(m.group()); }
			return l;
		}
		/** Count of 推 minus count of 噓. */
		public int score() {
			int n = 0;
			for (Push p : pushes) n += p.tag.equals("推") ? 1 : p.tag.equals("噓") ? -1 : 0;
			return n;
		}
	}

	/** A digest directory: path "" is the board's root, sub-dirs are "D1", "D1/D2". */
	public static class ManDir {
		public final String path, title;
		public final List<ManDir> dirs = new CopyOnWriteArrayList<ManDir>();
		public final List<Article> articles = new CopyOnWriteArrayList<Article>();
		ManDir(String path, String title) { this.path = path; this.title = title; }
	}

	private static volatile List<Cls> classes;
	private static volatile Map<String, Board> boards;
	private static long last;

	static { reset(); }

	/** Back to the initial data. */
	public static synchronized void reset() {
		classes = new CopyOnWriteArrayList<Cls>(Arrays.asList(new Cls(1, 0, "分類看板", "所有看板"),
				new Cls(2, 1, "綜合", "八卦 表特 測試"), new Cls(3, 1, "生活娛樂", "笑話 股票 電影 美食"), new Cls(4, 3, "科技", "手機 工作")));
		Map<String, Board> m = new LinkedHashMap<String, Board>();
		// name|class id|category|title|articles|locked
		String[] rows = {"Gossiping|2|綜合|八卦版|12|0", "Beauty|2|表特|表特版|5|0", "Test|2|測試|測試版|3|0", "Empty|2|測試|沒有文章的看板|0|0",
				"Closed|2|站務|唯讀看板 禁止發文推文|2|1", "Android|4|手機|Android 作業系統|45|0", "MobileComm|4|手機|行動通訊|3|0",
				"Tech_Job|4|工作|科技業工作|3|0", "joke|3|笑話|笑話版|3|0", "Stock|3|股票|股票版|3|0", "movie|3|電影|電影版|3|0",
				"StupidClown|3|笨版|笨版|3|0", "Food|3|美食|美食版|3|0", "Boy-Girl|3|男女|男女版|3|0", "part-time|3|打工|打工版|3|0", "NBA|3|籃球|NBA版|3|0"};
		String[] tags = {"[問題]", "[心得]", "[新聞]", "[閒聊]"};
		last = T0;
		long pics = 0;
		for (int b = 0; b < rows.length; b++) {
			String[] r = rows[b].split("\\|");
			Board bd = new Board(r[0], Integer.parseInt(r[1]), r[2], r[3], 9000 / (b + 1), r[5].equals("1"));
			m.put(bd.name, bd);
			int n = Integer.parseInt(r[4]);
			for (int k = 0; k < n; k++) {
				String[] u = USERS[(k + b) % USERS.length];
				String title = k == 0 ? "[公告] " + bd.name + " 板規" : k % 5 == 4 ? "Re: " + bd.articles.get(k - 1).title
						: tags[k % 4] + " " + bd.name + " 第" + (k + 1) + "篇";
				List<String> body = new ArrayList<String>(Arrays.asList("這是 " + bd.name + " 的第 " + (k + 1) + " 篇文章。", u[0] + " 測試用的內文。"));
				if (bd.name.equals("Beauty") && k > 0) {
					body.add("");
					for (int p = 0; p < 2; p++) body.add(SITE + "/pic/" + (++pics) + (p == 0 ? ".jpg" : ".png"));
				}
				Article a = new Article(bd.name, last += 3 * 3600, u[0], u[1], title, body);
				a.pinned = k == 0;
				a.deleted = bd.name.equals("Android") && k == 7;
				int np = bd.name.equals("Gossiping") && k == 1 ? 105 : (k * 3 + b) % 7;
				for (int j = 0; j < np; j++)
					a.pushes.add(new Push(np > 100 ? "推" : j % 5 == 4 ? "噓" : j % 3 == 2 ? "→" : "推", USERS[(j + k + 1) % USERS.length][0], "推文 " + (j + 1), a.time + 60 * (j + 1)));
				bd.articles.add(a);
			}
			ManDir root = new ManDir("", bd.name + " 精華區");
			bd.man.put("", root);
			if (n >= 3) {
				ManDir d1 = new ManDir("D1", "◆ 精選文章"), d2 = new ManDir("D1/D2", "◆ 更早的文章");
				root.dirs.add(d1);
				root.articles.add(bd.articles.get(0));
				d1.dirs.add(d2);
				d1.articles.add(bd.articles.get(1));
				d2.articles.add(bd.articles.get(2));
				bd.man.put(d1.path, d1);
				bd.man.put(d2.path, d2);
			}
		}
		boards = m;
	}

	public static List<Cls> classes() { return classes; }

	public static Cls cls(int id) {
		for (Cls c : classes) if (c.id == id) return c;
		return null;
	}

	/** All boards in their initial order. */
	public static List<Board> boards() { return new ArrayList<Board>(boards.values()); }

	public static Board board(String name) { return name == null ? null : boards.get(name); }

	/** A board's articles, oldest first, deleted ones included; empty for an unknown board. */
	public static List<Article> articles(String board) {
		Board b = board(board);
		return b == null ? new ArrayList<Article>() : new ArrayList<Article>(b.articles);
	}

	/** Articles of every board, deleted ones included. */
	public static List<Article> allArticles() {
		List<Article> l = new ArrayList<Article>();
		for (Board b : boards.values()) l.addAll(b.articles);
		return l;
	}

	public static Article article(String board, String id) {
		for (Article a : articles(board)) if (a.id.equals(id)) return a;
		return null;
	}

	public static ManDir man(String board, String path) {
		Board b = board(board);
		return b == null ? null : b.man.get(path);
	}

	/** Adds a push; null if the article is missing or deleted or its board forbids pushing. */
	public static synchronized Push addPush(String board, String id, String tag, String user, String text) {
		Article a = article(board, id);
		if (a == null || a.deleted || board(board).locked) return null;
		Push p = new Push(tag, user, text, Math.max(System.currentTimeMillis() / 1000, a.time + 60));
		a.pushes.add(p);
		return p;
	}

	/** Posts a new article at the end of the board; null if the board is missing or forbids posting. */
	public static synchronized Article addArticle(String board, String author, String nick, String title, List<String> body) {
		Board b = board(board);
		if (b == null || b.locked) return null;
		last = Math.max(last + 1, System.currentTimeMillis() / 1000);
		Article a = new Article(b.name, last, author, nick, title, body);
		b.articles.add(a);
		return a;
	}

	/** Marks an article deleted (it stays in the list, as on the site); false if missing. */
	public static synchronized boolean delete(String board, String id) {
		Article a = article(board, id);
		if (a == null || a.deleted) return false;
		a.deleted = true;
		return true;
	}

	/** Replaces an article's body, and its title unless title is null; false if missing or deleted. */
	public static synchronized boolean edit(String board, String id, String title, List<String> body) {
		Article a = article(board, id);
		if (a == null || a.deleted) return false;
		if (title != null) a.title = title;
		a.body = new ArrayList<String>(body);
		return true;
	}

	/** Formats seconds in the site's time zone, e.g. fmt(t, "MM/dd HH:mm"). */
	public static String fmt(long time, String pattern) {
		return DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(ZoneId.of("Asia/Taipei")).format(Instant.ofEpochSecond(time));
	}
}
