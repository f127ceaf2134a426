// Stand-in for one SSH shell of the PTT BBS (ptt.cc:22), not the real BBS.
package standin;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * One shell channel of the stand-in BBS (see BbsStandin), not the real BBS: an 80x24 Big5 screen
 * with the login, the menus, a board's title list, the pager, push, reply, post, edit, delete, the
 * mailbox and the user's data, each screen computed from Data, the accounts and the mailboxes. Keys
 * typed within 25 ms are taken as one batch and answered with one write, which starts at the last
 * full redraw of the batch: the client types ahead and matches text in all it has read, so a
 * screen split over two writes, or a stale redraw (say of its own ^L) before the new one, misleads it.
 */
final class BbsScreen implements Command, Runnable {
	static final String E = "\033", CLR = E + "[H" + E + "[2J", CRLF = "\r\n", P24 = E + "[24;1H" + E + "[K";
	static final String PAUSE = E + "[24;1H" + E + "[1;37;44m 請按任意鍵繼續   \b" + E + "[m";
	static final String SEP = "  \b\b" + E + "[36m" + rep("─", 39) + E + "[4;79H─" + E + "[m";
	static final String B64 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
	static final char UP = 0xE000, DOWN = 0xE001, RIGHT = 0xE002, LEFT = 0xE003, END = 0xE005, PGDN = 0xE007;
	static final List<String> SEQ = Arrays.asList("A", "B", "C", "D", "F", "6~");
	static final char[] SEQ_KEY = {UP, DOWN, RIGHT, LEFT, END, PGDN};
	static final Charset BIG5 = Charset.forName("Big5");
	/**
	 * This stub's main menu has only these five items. The real PTT main menu lists more, such as
	 * the favourites and announcement areas.
	 */
	static final String[][] MAIN = {{"C", "lass", "【 分組討論區 】"}, {"M", "ail", "【 私人信件區 】"}, {"T", "alk", "【 休閒聊天區 】"},
			{"U", "ser", "【 個人設定區 】"}, {"G", "oodbye", "離開，再見…"}};
	static final String BOARD_FOOT = E + "[34;47m 文章選讀 " + E + "[30;47m " + E + "[31m(y)" + E + "[30m回應 " + E + "[31m(X)" + E + "[30m推文 "
			+ E + "[31m(^X)" + E + "[30m轉錄 " + E + "[31m(=[]<>)" + E + "[30m相關主題 " + E + "[31m(/?a)" + E + "[30m找標題/作者 " + E + "[m";
	static final String MAIL_FOOT = E + "[34;47m 鴻雁往返 " + E + "[30;47m " + E + "[31m(R/y)" + E + "[30m回信 " + E + "[31m(x)" + E + "[30m站內轉寄 "
			+ E + "[31m(d)" + E + "[30m刪除 " + E + "[31m(^P)" + E + "[30m寄發新信 " + E + "[m";
	static final int LOGIN_PAUSE = 100; // ms between the password result and the next screen, so the client never sees both in one round

	private InputStream in;
	private OutputStream out;
	private ExitCallback exit;
	private volatile boolean closed;
	private final StringBuilder o = new StringBuilder(); // this batch's output
	private final StringBuilder keys = new StringBuilder(); // decoded input not yet taken
	private int notFound = -1; // where in o a "no such AID" redraw starts: the write keeps it
	private IntConsumer handler;
	private BbsStandin.Account me;
	private String mtitle = "";
	private int msel;
	// the board list (or, with inMail, the mail list) and its cursor
	private Data.Board board;
	private List<Row> rows = new ArrayList<Row>();
	private Integer zf; // push-count filter of the Z view
	private int cur;
	private boolean inMail;
	private final Set<String> read = new HashSet<String>();
	// the pager
	private List<String> pl;
	private int top;
	private Runnable pBack;
	private Data.Article pa;
	private BbsStandin.Mail pm;
	// the editor
	private List<StringBuilder> ed;
	private int etop, ey, ex;
	private boolean ansi, eQuote, eSig, eMail;
	private Consumer<List<String>> eSave;
	private Runnable eAbort;

	/** A row of the board list: an article with its number, or a copy of a pinned one (★) at the end. */
	private static final class Row {
		final Data.Article a;
		final int n;
		final boolean star;
		Row(Data.Article a, int n, boolean star) { this.a = a; this.n = n; this.star = star; }
	}

	public void setInputStream(InputStream in) { this.in = in; }
	public void setOutputStream(OutputStream out) { this.out = out; }
	public void setErrorStream(OutputStream err) {}
	public void setExitCallback(ExitCallback exit) { this.exit = exit; }

	public void start(ChannelSession channel, Environment env) {
		Thread t = new Thread(this, "bbs-standin");
		t.setDaemon(true);
		t.start();
	}

	public void destroy(ChannelSession channel) {
		closed = true;
		BbsStandin.logout(this);
	}

	/** Logs out and closes the channel (also used to kick a duplicate login). */
	void close() {
		if (closed) return;
		closed = true;
		BbsStandin.logout(this);
		exit.onExit(0);
	}

	public void run() {
		CharsetDecoder dec = BIG5.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer bb = ByteBuffer.allocate(8192);
		CharBuffer cb = CharBuffer.allocate(8192);
		byte[] b = new byte[4096];
		try {
			o.append(CLR + E + "[3;1H   【 批踢踢實業坊 】 stand-in    目前線上 " + BbsStandin.online().size() + " 人" + CRLF);
			idPrompt();
			send();
			for (int n; !closed && (n = in.read(b)) >= 0; ) {
				do { // a lead byte left over stays in bb for the next read
					bb.put(b, 0, n).flip();
					dec.decode(bb, cb, false);
					bb.compact();
					keys.append(cb.flip());
					cb.clear();
					Thread.sleep(25);
					n = in.available() > 0 ? in.read(b) : 0;
				} while (n > 0);
				take();
				send();
			}
		} catch (Exception e) {
			if (!closed) e.printStackTrace();
		}
		close();
	}

	/** Turns the input into keys: CR is Enter, a lone LF or NUL is nothing, ESC sequences are the cursor keys. */
	private void take() {
		int i = 0;
		while (i < keys.length() && !closed) {
			char c = keys.charAt(i);
			if (c == 033) {
				int j = i + 1;
				if (j < keys.length() && keys.charAt(j) != '[') { i = j; continue; }
				while (++j < keys.length() && (Character.isDigit(keys.charAt(j)) || keys.charAt(j) == ';'));
				if (j >= keys.length()) break; // the rest comes with the next read
				int k = SEQ.indexOf(keys.substring(i + 2, j + 1));
				i = j + 1;
				if (k >= 0) handler.accept(SEQ_KEY[k]);
			} else {
				i++;
				if (c != '\n' && c != 0) handler.accept(c);
			}
		}
		keys.delete(0, i);
	}

	/** Writes the batch's output from its last full redraw on (or from a "no such AID" redraw). */
	private void send() {
		String s = o.toString();
		o.setLength(0);
		int k = notFound >= 0 ? notFound : s.lastIndexOf(CLR);
		notFound = -1;
		if (k > 0) s = s.substring(k);
		if (s.isEmpty() || closed) return;
		try {
			out.write(s.getBytes(BIG5));
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	static String rep(String s, int n) { return n > 0 ? s.repeat(n) : ""; }
	static int width(String s) { return s.getBytes(BIG5).length; }
	static String field(String init, int w) { return E + "[30;47m" + init + rep(" ", Math.max(1, w - width(init))) + E + "[m"; }
	static Integer num(String s) {
		try { return Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
	}
	/** A key that is a character to type (not a control key nor one of the cursor keys). */
	static boolean text(int k) { return k >= ' ' && k != 127 && (k < UP || k > PGDN); }
	static long now() { return System.currentTimeMillis() / 1000; }

	/** The AID of file name M.<time>.A.<hex>: type (M 0, else 1) << 44 | time << 12 | hex, as 8 base-64 digits. */
	static String aid(String file) {
		String[] p = file.split("\\.");
		long v = (p[0].equals("M") ? 0L : 1L) << 44 | Long.parseLong(p[1]) << 12 | Long.parseLong(p[3], 16);
		char[] c = new char[8];
		for (int i = 7; i >= 0; i--, v >>= 6) c[i] = B64.charAt((int) (v & 63));
		return new String(c);
	}

	/** A line input after prompt: printable keys go in while they fit in max Big5 bytes, BS takes one back, ^Y clears. */
	private void line(String prompt, String init, int max, boolean echo, Consumer<String> done) {
		o.append(prompt);
		StringBuilder b = new StringBuilder(init);
		handler = k -> {
			if (k == '\r') done.accept(b.toString());
			else if ((k == 8 || k == 127) && b.length() > 0) {
				b.setLength(b.length() - 1);
				if (echo) o.append("\b \b");
			} else if (k == 25) b.setLength(0);
			else if (text(k) && width(b.toString() + (char) k) <= max) {
				b.append((char) k);
				if (echo) o.append((char) k);
			}
		};
	}

	private void line(String prompt, int max, Consumer<String> done) { line(prompt, "", max, true, done); }

	private void anyKey(Runnable then) { handler = k -> then.run(); }

	private void vmsg(String text, Runnable then) {
		o.append(E + "[24;1H" + E + "[1;33;44m◆" + E + "[37;44m " + text + " " + E + "[33;44m[按任意鍵繼續]" + E + "[m");
		anyKey(then);
	}

	/** A message screen with the pause bar; any key goes on. */
	private void done(String text, Runnable then) {
		o.append(CLR + E + "[10;1H  " + text + PAUSE);
		anyKey(then);
	}

	// ---- login and menus

	private void idPrompt() {
		line(CRLF + "請輸入代號，或以 guest 參觀，或以 new 註冊: " + E + "[7m" + rep(" ", 13) + E + "[m", "", 20, true, id ->
			line(CRLF + "請輸入您的密碼: ", "", 20, false, pw -> {
				BbsStandin.Account a = BbsStandin.account(id.replaceAll("[, ]+$", ""));
				if (a == null || !a.password.equals(pw)) {
					o.append(CRLF + "密碼不對或無此帳號。" + CRLF);
					idPrompt();
					return;
				}
				o.append(CRLF + "密碼正確！ 開始登入系統...");
				send();
				try {
					Thread.sleep(LOGIN_PAUSE);
				} catch (InterruptedException e) {
					close();
				}
				me = a;
				if (BbsStandin.others(a.id, this).isEmpty()) welcome();
				else line(CLR + E + "[10;1H您有其它連線已登入此帳號。您想刪除其他重複登入的連線嗎？[Y/n] " + field("", 2), 1, s -> {
					if (!s.equalsIgnoreCase("n")) for (BbsScreen other : BbsStandin.others(a.id, this)) other.close();
					welcome();
				});
			}));
	}

	private void welcome() {
		BbsStandin.login(this, me);
		mainMenu();
	}

	/** A menu screen: an item's letter selects it, Enter or → opens the selected one; any other key goes to open as it is. */
	private void menu(String title, String[][] items, Consumer<String> open) {
		if (!title.equals(mtitle)) {
			mtitle = title;
			msel = 0;
		}
		o.append(CLR + E + "[1;1H" + E + "[1;37;44m" + title + "                批踢踢實業坊 " + E + "[m");
		for (int i = 0; i < items.length; i++)
			o.append(E + "[" + (i + 4) + ";20H(" + E + "[1;36m" + items[i][0] + E + "[m)" + items[i][1] + "    " + items[i][2]);
		o.append(E + "[24;1H" + E + "[1;37;46m [" + Data.fmt(now(), "MM/dd HH:mm") + "] 線上 " + BbsStandin.online().size() + " 人, 我是 " + me.id + " " + E + "[m");
		o.append(E + "[" + (msel + 4) + ";18H>");
		handler = k -> {
			for (int i = 0; i < items.length; i++)
				if (Character.toUpperCase(k) == items[i][0].charAt(0)) {
					msel = i;
					menu(title, items, open);
					return;
				}
			open.accept(k == '\r' || k == RIGHT ? items[msel][0] : String.valueOf((char) k));
		};
	}

	private void mainMenu() {
		inMail = false;
		menu("【主功能表】", MAIN, k -> {
			if (k.equals("M")) mailMenu();
			else if (k.equals("U")) userMenu();
			else if (k.equals("T") || k.equals("\u0015")) userList();
			else if (k.equals("s")) boardPrompt(this::mainMenu);
			else if (k.equals("G")) line(P24 + "您確定要離開【 批踢踢實業坊 】嗎(Y/N)？[N] " + field("", 2), 1, s -> {
				if (!s.equalsIgnoreCase("y")) mainMenu();
				else {
					o.append(CLR + "期待您下一次的光臨！" + CRLF);
					send();
					close();
				}
			});
			else mainMenu();
		});
	}

	private void mailMenu() {
		menu("【電子郵件】", new String[][] {{"R", "ead", "讀取信件"}, {"S", "end", "站內寄信"}}, k -> {
			if (k.equals("R")) mailList(true);
			else if (k.equals("S")) sendMail(this::mailMenu);
			else if (k.equals(String.valueOf(LEFT))) mainMenu();
			else mailMenu();
		});
	}

	private void userMenu() {
		menu("【個人設定】", new String[][] {{"I", "nfo", "查詢個人資料"}}, k -> {
			if (k.equals("I")) userInfo();
			else if (k.equals(String.valueOf(LEFT))) mainMenu();
			else userMenu();
		});
	}

	private void userInfo() {
		int posts = 0;
		for (Data.Article a : Data.allArticles()) if (a.author.equalsIgnoreCase(me.id) && !a.deleted) posts++;
		String[] r = {E + "[1;37;44m 使 用 者 資 料 " + E + "[m", "代號暱稱: " + me.id + " (" + me.nick + ")", "上站次數: " + me.logins + " 次",
				"文章篇數: " + posts + " 篇", "私人信箱: " + BbsStandin.mailbox(me.id).size() + " 封", "簽 名 檔: " + me.sigs.size() + " 個"};
		o.append(CLR + E + "[1;1H" + E + "[1;37;44m【個人設定】" + E + "[m" + E + "[K");
		for (int i = 0; i < r.length; i++) o.append(E + "[" + (i + 3) + ";1H        " + r[i] + E + "[K");
		// Whatever is typed here, including 1 to 4, only goes back to the user menu in this stub.
		// On the real BBS these choices open the data, settings, signature and password screens.
		line(P24 + "請選擇 (1)改資料 (2)設定 (3)簽名檔 (4)密碼 [0]結束 " + field("", 2), 1, s -> userMenu());
	}

	/** The user list of the Talk item: r opens the mailbox. */
	private void userList() {
		o.append(CLR + E + "[1;1H" + E + "[1;37;44m【休閒聊天】" + E + "[m" + E + "[3;1H" + E + "[30;47m  編號 代號         暱稱" + rep(" ", 50) + E + "[m");
		List<BbsStandin.Account> on = BbsStandin.online();
		for (int i = 0; i < on.size() && i < 20; i++) o.append(E + "[" + (i + 4) + ";1H" + String.format("%6d %-12s %s", i + 1, on.get(i).id, on.get(i).nick));
		o.append(E + "[24;1H" + E + "[1;37;46m 休閒聊天 " + E + "[30;47m " + E + "[31m(TAB/f)" + E + "[30m排序/好友 " + E + "[31m(t)" + E + "[30m聊天 "
				+ E + "[31m(r)" + E + "[30m讀信 " + E + "[m");
		handler = k -> {
			if (k == 'r') mailList(true);
			else if (k == LEFT) mainMenu();
			else if (k == 12) userList();
		};
	}

	// ---- boards

	private void boardPrompt(Runnable back) {
		line(P24 + "請輸入看板名稱(按空白鍵自動搜尋): ", 20, s -> {
			for (Data.Board b : Data.boards())
				if (b.name.equalsIgnoreCase(s.trim())) {
					board = b;
					zf = null;
					rows = rows();
					cur = 0;
					for (int i = 0; i < rows.size(); i++) if (!rows.get(i).star) cur = i;
					listFull(false);
					return;
				}
			back.run();
		});
	}

	private List<Row> rows() {
		List<Data.Article> as = Data.articles(board.name);
		List<Row> l = new ArrayList<Row>();
		for (int i = 0; i < as.size(); i++) {
			int s = as.get(i).score();
			if (zf == null || !as.get(i).deleted && (zf >= 0 ? s >= zf : s <= zf)) l.add(new Row(as.get(i), i + 1, false));
		}
		if (zf == null) for (int i = 0; i < as.size(); i++) if (as.get(i).pinned && !as.get(i).deleted) l.add(new Row(as.get(i), i + 1, true));
		return l;
	}

	/** The rows anew from Data, the cursor kept on its article (or on a, if given). */
	private void refresh(Data.Article a) {
		Row was = cur < rows.size() ? rows.get(cur) : null;
		rows = rows();
		cur = Math.max(0, Math.min(cur, rows.size() - 1));
		for (int i = 0; i < rows.size(); i++)
			if (a == null && was != null ? rows.get(i).a == was.a && rows.get(i).star == was.star : rows.get(i).a == a && !rows.get(i).star) cur = i;
	}

	/**
	 * In this stub the board manager is the author of the board's first article, or SYSOP for an
	 * empty board. The real BBS keeps its own list of managers for each board.
	 */
	private String bm() { return board.articles.isEmpty() ? "SYSOP" : board.articles.get(0).author; }

	private String row(Row r) {
		Data.Article a = r.a;
		int s = a.score();
		String push = a.deleted || s == 0 || s < 0 && s > -10 ? "  " : s >= 100 ? E + "[1;31m爆" + E + "[m" : s >= 10 ? E + "[1;33m" + s + E + "[m"
				: s > 0 ? E + "[1;32m " + s + E + "[m" : E + "[1;30mX" + (s <= -100 ? "X" : String.valueOf(-s / 10)) + E + "[m";
		String title = a.deleted ? "□ (本文已被刪除) [" + a.author + "]" : a.title.startsWith("Re: ") ? "R: " + a.title.substring(4) : "□ " + a.title;
		return (r.star ? "   ★" : String.format("%5d", r.n)) + " " + (a.deleted || read.contains(a.id) ? ' ' : '+') + push
				+ String.format("%5s %-12s ", Data.fmt(a.time, "M/dd"), a.deleted ? "-" : a.author) + title;
	}

	/** The first shown row of the 20-row screen that holds row c; screens are counted from the end. */
	static int first(int t, int c) { return Math.max(0, t - 1 - (t - 1 - c) / 20 * 20 - 19); }

	/** Rows 4-23, the footer and the cursor mark (drawn last, outside what the app cuts). */
	private void rowsAt(List<String> rs, String foot) {
		int t = rs.size(), s = first(t, cur), e = t - 1 - (t - 1 - cur) / 20 * 20;
		for (int r = 0; r < 20; r++) {
			o.append(E + "[" + (r + 4) + ";1H" + E + "[K");
			if (s + r <= e) o.append(E + "[" + (r + 4) + ";3H" + rs.get(s + r));
		}
		if (t == 0) o.append(E + "[4;3H");
		o.append(E + "[24;1H" + foot + E + "[" + (4 + cur - s) + ";1H>");
	}

	private void listBody() {
		List<String> rs = new ArrayList<String>();
		for (Row r : rows) rs.add(row(r));
		rowsAt(rs, BOARD_FOOT);
		handler = this::listKey;
	}

	/** The whole board list; with nf, row 2 is the one drawn after an AID that is not found, the client's "not found" sign. */
	private void listFull(boolean nf) {
		refresh(null);
		if (nf) notFound = o.length();
		o.append(CLR + E + "[1;1H" + E + "[1;37;44m【板主:" + bm() + "】 " + board.title + " 看板《" + board.name + "》" + E + "[m");
		o.append(E + "[2;1H" + (nf ? "[←" + E + "[2;4H]離開" : "[←]離開") + " [→]閱讀 [Ctrl-P]發表文章 [d]刪除 [z]精華區 [i]看板資訊/設定 [h]說明");
		o.append(E + "[3;1H" + E + "[30;47m   編號    日 期 作  者       文  章  標  題                          人氣:" + board.popularity + " " + E + "[m");
		listBody();
	}

	private int size() { return inMail ? BbsStandin.mailbox(me.id).size() : rows.size(); }

	private void body() {
		if (inMail) mailBody();
		else listBody();
	}

	/** Moves the cursor to row c (wrapping round): the mark alone on the same screen, the rows on another. */
	private void move(int c) {
		int t = size();
		if (t == 0) {
			o.append(E + "[4;1H>");
			return;
		}
		c = (c % t + t) % t;
		int old = cur, s = first(t, old);
		cur = c;
		if (first(t, c) == s) o.append(E + "[" + (4 + old - s) + ";1H " + E + "[" + (4 + c - s) + ";1H>");
		else body();
	}

	/** Keys shared by the board and the mail list; false if k is none of them. */
	private boolean listMove(int k) {
		if (k == UP || k == DOWN) move(cur + (k == UP ? -1 : 1));
		else if (k == END) move(size() - 1);
		else if (k >= '0' && k <= '9') line(P24 + "跳至第幾項: " + (char) k, String.valueOf((char) k), 6, true, s -> {
			Integer n = num(s);
			if (n != null && inMail) cur = Math.max(0, Math.min(n - 1, size() - 1));
			else if (n != null) for (int i = 0; i < rows.size(); i++) if (!rows.get(i).star && (rows.get(i).n <= n || i == 0)) cur = i;
			body();
		});
		else return false;
		return true;
	}

	/**
	 * The z and h keys named on row 2 do nothing in this stub. The real BBS opens the board's
	 * announcement area and its help with them.
	 */
	private void listKey(int k) {
		Row r = rows.isEmpty() ? null : rows.get(cur);
		if (listMove(k)) return;
		if (k == 'x' || k == 12) listFull(false);
		else if (k == LEFT && zf != null) {
			zf = null;
			listFull(false);
		} else if (k == LEFT) mainMenu();
		else if (k == 's') boardPrompt(() -> listFull(false));
		else if (k == 'i') boardInfo();
		else if (k == '#') line(P24 + " 請輸入文章代碼(AID): #" + field("", 10), 10, s -> {
			s = s.trim().replaceFirst("^#", "");
			if (s.isEmpty()) {
				listBody();
				return;
			}
			refresh(null);
			for (int i = 0; i < rows.size(); i++)
				if (!rows.get(i).star && !rows.get(i).a.deleted && aid(rows.get(i).a.id).equals(s)) {
					cur = i;
					listBody();
					return;
				}
			listFull(true);
		});
		else if (k == 'Z') line(P24 + "搜尋推文數(-99~99): ", 3, s -> {
			zf = num(s) != null ? num(s) : zf;
			rows = rows();
			cur = Math.max(0, rows.size() - 1);
			listFull(false);
		});
		else if (k == 16) post();
		else if (r == null) return;
		else if (k == '\r' || k == RIGHT) {
			if (r.a.deleted) return;
			read.add(r.a.id);
			pa = r.a;
			pm = null;
			pager(artLines(r.a), () -> listFull(false));
		} else if (k == 'Q') {
			Data.Article a = r.a;
			// This box always says the article is worth 0 Ptt coins. The real BBS shows a value
			// worked out for each article.
			o.append(E + "[19;1H" + E + "[K┌" + rep("─", 38) + "┐" + E + "[20;1H" + E + "[K│ 文章代碼(AID): " + E + "[1;37m#" + aid(a.id) + E + "[m (" + a.board + ") [ptt.cc] "
					+ a.title + E + "[21;1H" + E + "[K│ 文章網址: " + E + "[1;37m" + a.url() + E + "[m" + E + "[22;1H" + E + "[K│ 這一篇文章值 0 Ptt幣"
					+ E + "[23;1H" + E + "[K└" + rep("─", 38) + "┘" + PAUSE);
			anyKey(() -> listFull(false));
		} else if (k == 'd') {
			if (r.a.deleted || !r.a.author.equalsIgnoreCase(me.id) && !bm().equalsIgnoreCase(me.id)) o.append(P24 + "您不能刪除這篇文章");
			else line(P24 + "請確定刪除(Y/N)?[N] " + field("", 2), 1, s -> {
				if (s.equalsIgnoreCase("y") && Data.delete(board.name, r.a.id)) done("刪除成功", () -> listFull(false));
				else listBody();
			});
		} else if (k == 'E') {
			if (r.a.deleted || board.locked || !r.a.author.equalsIgnoreCase(me.id)) o.append(P24 + "您不能修改這篇文章");
			else editArticle(r.a);
		}
	}

	private void boardInfo() {
		Data.Board b = board;
		o.append(CLR + E + "[3;1H  《" + b.name + "》看板設定" + E + "[5;1H  中文敘述: " + b.title + E + "[6;1H  板主名單: " + bm() + E + "[7;1H  看板分類: " + b.category
				+ E + "[8;1H  文章總數: " + b.articles.size() + " 篇" + E + "[10;1H  * 您目前" + (b.locked ? "無" : "有") + "發文或推文權限" + PAUSE);
		anyKey(() -> listFull(false));
	}

	// ---- the pager

	static String head(String k, String v) { return E + "[34;47m " + k + " " + E + "[44;37m " + v + " " + E + "[m"; }

	private List<String> artLines(Data.Article a) {
		List<String> l = new ArrayList<String>(Arrays.asList(head("作者", a.author + " (" + a.nick + ")") + head("看板", a.board), head("標題", a.title),
				head("時間", Data.fmt(a.time, "EEE MMM d HH:mm:ss yyyy"))));
		l.addAll(a.body);
		if (!a.body.contains("--")) l.add("--");
		l.add("※ 發信站: 批踢踢實業坊(ptt.cc), 來自: 127.0.0.1 (臺灣)");
		l.add("※ 文章網址: " + a.url());
		for (Data.Push p : a.pushes)
			l.add(E + (p.tag.equals("推") ? "[1;37m" : "[1;31m") + p.tag + " " + E + "[33m" + p.user + E + "[m" + E + "[33m: " + p.text + E + "[m "
					+ Data.fmt(p.time, "MM/dd HH:mm"));
		return l;
	}

	private void pager(List<String> lines, Runnable back) {
		pl = lines;
		top = 1;
		pBack = back;
		page();
	}

	/** One page: rows joined by CR LF, the footer on row 24. Page 1 has the separator row, later pages overlap by a line. */
	private void page() {
		int n = pl.size(), bb = Math.min(top == 1 ? 22 : top + 22, n), pages = n <= 22 ? 1 : 1 + (n - 1) / 22;
		List<String> rs = new ArrayList<String>();
		if (top == 1) {
			rs.addAll(pl.subList(0, 3));
			rs.add(SEP);
			rs.addAll(pl.subList(3, bb));
		} else rs.addAll(pl.subList(top - 1, bb));
		while (rs.size() < 23) rs.add("");
		o.append(CLR + String.join(CRLF, rs) + CRLF);
		o.append(bb >= n ? E + "[0;44m  瀏覽 第 " + pages + "/" + pages + " 頁 (100%) "
				: E + "[34;46m 瀏覽 第 " + Math.min(pages, 1 + (top + 20) / 22) + "/" + pages + " 頁 (" + String.format("%3d", bb * 100 / n) + "%) ");
		o.append(E + "[1;30;47m 目前顯示: 第 " + String.format("%02d~%02d", top, bb) + " 行 " + E + "[0;31;47m(y)" + E + "[30m回應" + E + "[31m(X%)" + E + "[30m推文"
				+ E + "[31m(h)" + E + "[30m說明" + E + "[31m(  \b\b←" + E + "[30m)離開 " + E + "[m");
		handler = this::pagerKey;
	}

	private void pagerKey(int k) {
		int n = pl.size();
		if (k == PGDN || k == RIGHT || k == ' ' || k == DOWN) {
			if ((top == 1 ? 22 : top + 22) >= n) return;
			top = top == 1 ? 22 : top + 22;
			if (top + 22 > n) top = Math.max(2, n - 22);
			page();
		} else if (k == UP && top > 1) {
			top = top <= 23 ? 1 : top - 22;
			page();
		} else if (k >= '0' && k <= '9') line(P24 + "跳至第幾行：" + (char) k, String.valueOf((char) k), 6, true, s -> {
			Integer l = num(s);
			if (l != null) top = l <= 3 || n <= 22 ? 1 : Math.min(l, n);
			page();
		});
		else if (k == 12) page();
		else if (k == LEFT) pBack.run();
		else if (k == 'X' && pa != null) push(pa);
		else if ((k == 'r' || k == 'y') && pa != null) replyArticle(pa);
		else if ((k == 'r' || k == 'y') && pm != null) replyMail(pm);
	}

	// ---- push, reply, post, edit

	private void push(Data.Article a) {
		if (board.locked) {
			vmsg("本板禁止推薦", this::page);
			return;
		}
		o.append(P24 + "您覺得這篇文章 " + E + "[1;33m1.值得推薦" + E + "[m " + E + "[1;31m2.給它噓聲" + E + "[m 3.只加→註解 [1]? ");
		handler = k -> {
			int t = k == '\r' ? 1 : k - '0';
			if (t < 1 || t > 3) {
				page();
				return;
			}
			String tag = "推噓→".substring(t - 1, t);
			int m = 56 - me.id.length();
			line(P24 + E + (t == 1 ? "[1;37m" : "[1;31m") + tag + " " + E + "[33m" + me.id + E + "[m " + E + "[33m:" + field("", m + 2), m, s -> {
				if (s.trim().isEmpty()) page();
				else line(P24 + "確定要推文嗎? [y/N]: " + field("", 2), 1, y -> {
					if (!y.equalsIgnoreCase("y")) page();
					else if (Data.addPush(board.name, a.id, tag, me.id, s) == null) vmsg("此文章無法推文", this::page);
					else listFull(false);
				});
			});
		};
	}

	private void replyArticle(Data.Article a) {
		line(P24 + E + "[1;31m▲" + E + "[m " + (board.locked ? "無法回應至看板。 改回應給 (M)作者信箱 (Q)取消？[Q] " : "回應至 (F)看板 (M)作者信箱 (B)二者皆是 (Q)取消？[F] ")
				+ field("", 2), 1, s -> {
			char c = s.isEmpty() ? (board.locked ? 'Q' : 'F') : Character.toUpperCase(s.charAt(0));
			if ((board.locked ? "M" : "FMB").indexOf(c) < 0) page();
			else reply(a.title, a.author, a.nick, a.body, c != 'M', c == 'F' ? null : a.author, () -> listFull(false));
		});
	}

	/** Title, quote, editor and save of a reply to the board (toBoard) and/or to mailTo's mailbox. */
	private void reply(String title, String author, String nick, List<String> body, boolean toBoard, String mailTo, Runnable back) {
		String re = "Re: " + title.replaceFirst("^Re: ", "");
		Consumer<String> quote = t -> line(P24 + "請問要引用原文嗎(Y/N/All/Repost)？[Y] " + field("", 2), 1, q -> {
			List<String> l = new ArrayList<String>();
			if (q.isEmpty() || "YyAa".indexOf(q.charAt(0)) >= 0) {
				l.add("※ 引述《" + author + " (" + nick + ")》之銘言：");
				for (String x : body) l.add(": " + x);
				l.add("");
			}
			String tt = t.trim().isEmpty() ? re : t.trim();
			edit(l, true, true, mailTo != null, b -> {
				if (toBoard && Data.addArticle(board.name, me.id, me.nick, tt, b) == null) {
					done("對不起，您目前無法在此發表文章！", back);
					return;
				}
				if (mailTo != null) BbsStandin.deliver(mailTo, new BbsStandin.Mail(me.id, me.nick, tt, now(), b, false));
				done(toBoard ? "順利貼出文章" : "信件已寄出", back);
			}, () -> done("放棄回應", back));
		});
		line(P24 + "採用原標題[Y/n]? " + field("", 2), 1, s -> {
			if (s.equalsIgnoreCase("n")) line(P24 + "標題：" + field(re, 60), re, 60, true, quote);
			else quote.accept(re);
		});
	}

	private void post() {
		if (board.locked) {
			vmsg("對不起，您目前無法在此發表文章！", () -> listFull(false));
			return;
		}
		String[] cats = {"問題", "建議", "討論", "心得", "閒聊", "請益", "情報", "公告"};
		o.append(CLR + E + "[1;1H" + E + "[1;37;44m【 發表文章 】" + E + "[m" + E + "[3;1H發表文章於【 " + board.name + " 】 " + board.title + " 看板" + E + "[22;1H");
		line("種類：1.問題 2.建議 3.討論 4.心得 5.閒聊 6.請益 7.情報 8.公告 (1-8或不選) ", 1, c -> {
			String tag = num(c) != null && num(c) >= 1 && num(c) <= 8 ? "[" + cats[num(c) - 1] + "] " : "";
			line(E + "[23;1H" + E + "[K標題：" + field("", 60), 60, t -> {
				if (t.trim().isEmpty()) listFull(false);
				else edit(new ArrayList<String>(), false, true, false, b -> {
					Data.Article a = Data.addArticle(board.name, me.id, me.nick, tag + t.trim(), b);
					refresh(a);
					done(a == null ? "對不起，您目前無法在此發表文章！" : "順利貼出文章", () -> listFull(false));
				}, () -> done("放棄發表", () -> listFull(false)));
			});
		});
	}

	/** The whole file in the editor; its header lines give back the title on save. */
	private void editArticle(Data.Article a) {
		List<String> l = new ArrayList<String>(Arrays.asList("作者: " + a.author + " (" + a.nick + ") 看板: " + a.board, "標題: " + a.title,
				"時間: " + Data.fmt(a.time, "EEE MMM d HH:mm:ss yyyy"), ""));
		l.addAll(a.body);
		edit(l, false, false, false, b -> {
			boolean h = b.size() >= 4 && b.get(0).startsWith("作者: ") && b.get(1).startsWith("標題: ");
			Data.edit(board.name, a.id, h ? b.get(1).substring(4).trim() : null, new ArrayList<String>(h ? b.subList(4, b.size()) : b));
			listFull(false);
		}, () -> listFull(false));
	}

	// ---- the editor

	private void edit(List<String> init, boolean quote, boolean sig, boolean mail, Consumer<List<String>> save, Runnable abort) {
		ed = new ArrayList<StringBuilder>();
		for (String s : init) ed.add(new StringBuilder(s));
		if (ed.isEmpty()) ed.add(new StringBuilder());
		etop = 1;
		ey = ex = 0;
		ansi = false;
		eQuote = quote;
		eSig = sig;
		eMail = mail;
		eSave = save;
		eAbort = abort;
		edDraw();
	}

	/** 23 rows from line etop ("~" past the end, ESC shown as * in the colour-code view), then the status row. */
	private void edDraw() {
		List<String> rs = new ArrayList<String>();
		for (int i = etop - 1; i < etop + 22; i++) rs.add(i >= ed.size() ? "~" : ansi ? ed.get(i).toString().replace('\033', '*') : ed.get(i).toString());
		o.append(CLR + String.join(CRLF, rs) + CRLF + E + "[34;46m 編輯文章 " + E + "[31;47m(^Z/F1)" + E + "[30m說明 " + E + "[31m(^P/^G)" + E + "[30m插入符號/範本 "
				+ E + "[31m(^X/^Q)" + E + "[30m離開" + E + "[m");
		handler = this::edKey;
	}

	private void edKey(int k) {
		StringBuilder l = ed.get(ey);
		if (k == '\r') {
			ed.add(++ey, new StringBuilder(l.substring(ex)));
			l.setLength(ex);
			ex = 0;
			o.append(CRLF);
		} else if (k == 8 || k == 127) {
			if (ex > 0) {
				l.deleteCharAt(--ex);
				o.append("\b \b");
			} else if (ey > 0) {
				ex = ed.get(ey - 1).length();
				ed.get(ey - 1).append(l);
				ed.remove(ey--);
			}
		} else if (k == 25) { // ^Y: the line goes, the cursor moves up from the last line
			ed.remove(ey);
			if (ed.isEmpty()) ed.add(new StringBuilder());
			ey = Math.min(ey, ed.size() - 1);
			ex = 0;
		} else if (k == PGDN) {
			etop = Math.min(etop + 22, ed.size());
			ey = Math.min(ey + 22, ed.size() - 1);
			ex = Math.min(ex, ed.get(ey).length());
			edDraw();
		} else if (k == UP || k == DOWN) {
			ey = Math.max(0, Math.min(ey + (k == UP ? -1 : 1), ed.size() - 1));
			ex = Math.min(ex, ed.get(ey).length());
		} else if (k == LEFT || k == RIGHT) ex = Math.max(0, Math.min(ex + (k == LEFT ? -1 : 1), l.length()));
		else if (k == END) ex = l.length();
		else if (k == 12) edDraw();
		else if (k == 22) {
			ansi = !ansi;
			edDraw();
		} else if (k == 21) {
			l.insert(ex++, '\033');
			o.append('*');
		} else if (k == 24) line(P24 + "檔案處理 (S)存檔 (A)放棄 (T)改標題 (E)繼續？ " + field("", 1), 1, s -> {
			char c = s.isEmpty() ? 's' : Character.toLowerCase(s.charAt(0));
			if (c == 'a') eAbort.run();
			else if (c == 's') save(0);
			else edDraw();
		});
		else if (text(k)) {
			l.insert(ex++, (char) k);
			o.append((char) k);
		}
	}

	/** The lines as saved, without the empty ones at the end. */
	private List<String> lines() {
		List<String> l = new ArrayList<String>();
		for (StringBuilder b : ed) l.add(b.toString());
		while (l.size() > 1 && l.get(l.size() - 1).trim().isEmpty()) l.remove(l.size() - 1);
		return l;
	}

	/** The save steps: too many quoted lines (step 0), the signature (1), the mail copy (2), then eSave. */
	private void save(int step) {
		List<String> l = lines();
		int q = 0, all = 0;
		for (String s : l) if (!s.trim().isEmpty()) {
			all++;
			if (s.startsWith(": ") || s.startsWith("※ 引述")) q++;
		}
		if (step == 0 && eQuote && q * 5 > all * 4) line(P24 + E + "[1;33m本文引言過多 " + E + "[m(E)繼續編輯 (W)強制寫入？" + field("", 1), 1, s -> {
			if (s.equalsIgnoreCase("w")) save(1);
			else edDraw();
		});
		else if (step <= 1 && eSig && !me.sigs.isEmpty()) {
			o.append(CLR);
			for (int i = 0; i < me.sigs.size(); i++) o.append("【 簽名檔." + (i + 1) + " 】" + CRLF + me.sigs.get(i).replace("\n", CRLF) + CRLF);
			line(P24 + "選擇簽名檔 (1~" + me.sigs.size() + ", 0=不加 x=隨機)[0]: " + field("", 1), 1, s -> {
				Integer n = s.equalsIgnoreCase("x") ? Integer.valueOf(1 + (int) (now() % me.sigs.size())) : num(s);
				if (n != null && n >= 1 && n <= me.sigs.size()) {
					ed.add(new StringBuilder("--"));
					for (String x : me.sigs.get(n - 1).split("\n")) ed.add(new StringBuilder(x));
				}
				save(2);
			});
		} else if (step <= 2 && eMail) line(P24 + "是否自存底稿(Y/N)？[N] " + field("", 1), 1, s -> {
			if (s.equalsIgnoreCase("y")) BbsStandin.deliver(me.id, new BbsStandin.Mail(me.id, me.nick, "[底稿] " + l.get(0), now(), l, true));
			eSave.accept(l);
		});
		else eSave.accept(l);
	}

	// ---- mail

	/** The mail list; enter puts the cursor on the newest mail. */
	private void mailList(boolean enter) {
		List<BbsStandin.Mail> box = BbsStandin.mailbox(me.id);
		inMail = true;
		cur = enter ? box.size() - 1 : cur;
		cur = Math.max(0, Math.min(cur, box.size() - 1));
		o.append(CLR + E + "[1;1H" + E + "[1;37;44m【郵件選單】  " + me.id + " 的信箱" + E + "[m" + E + "[2;1H [←]離開 [→]閱讀 [Ctrl-P]發送 [d]刪除 [y]回信 [h]說明"
				+ E + "[3;1H" + E + "[30;47m  編號    日 期 作 者          信  件  標  題" + E + "[m   (容量:" + box.size() + "/200篇) ");
		mailBody();
	}

	private void mailBody() {
		List<String> rs = new ArrayList<String>();
		List<BbsStandin.Mail> box = BbsStandin.mailbox(me.id);
		for (int i = 0; i < box.size(); i++) {
			BbsStandin.Mail m = box.get(i);
			rs.add(String.format("%4d %c %5s %-12s ◇ %s", i + 1, m.read ? ' ' : '+', Data.fmt(m.time, "M/dd"), m.from, m.title));
		}
		rowsAt(rs, MAIL_FOOT);
		handler = this::mailKey;
	}

	private void mailKey(int k) {
		List<BbsStandin.Mail> box = BbsStandin.mailbox(me.id);
		BbsStandin.Mail m = box.isEmpty() ? null : box.get(cur);
		if (listMove(k)) return;
		if (k == 'x' || k == 12) mailList(false);
		else if (k == LEFT) mainMenu();
		else if (k == 16) sendMail(() -> mailList(false));
		else if (m == null) return;
		else if (k == '\r' || k == RIGHT) {
			m.read = true;
			pa = null;
			pm = m;
			List<String> l = new ArrayList<String>(Arrays.asList(head("作者", m.from + " (" + m.nick + ")"), head("標題", m.title),
					head("時間", Data.fmt(m.time, "EEE MMM d HH:mm:ss yyyy"))));
			l.addAll(m.body);
			l.addAll(Arrays.asList("", "--", "※ 發信站: 批踢踢實業坊(ptt.cc)"));
			pager(l, () -> mailList(false));
		} else if (k == 'd') line(P24 + "請確定刪除(Y/N)?[N] " + field("", 2), 1, s -> {
			if (s.equalsIgnoreCase("y")) box.remove(m);
			mailList(false);
		});
		else if (k == 'y' || k == 'r') replyMail(m);
	}

	private void replyMail(BbsStandin.Mail m) { reply(m.title, m.from, m.nick, m.body, false, m.from, () -> mailList(false)); }

	private void sendMail(Runnable back) {
		line(P24 + "收信人: ", 12, id -> {
			BbsStandin.Account to = BbsStandin.account(id);
			if (to == null) {
				o.append(P24 + "無此使用者");
				back.run();
			} else line(P24 + "主題：" + field("", 50), 50, t -> {
				if (t.trim().isEmpty()) back.run();
				else edit(new ArrayList<String>(), false, true, true, b -> {
					BbsStandin.deliver(to.id, new BbsStandin.Mail(me.id, me.nick, t.trim(), now(), b, false));
					done("信件已寄出", back);
				}, () -> done("放棄寄信", back));
			});
		});
	}
}
