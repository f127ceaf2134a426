// Stand-in for the PTT BBS over SSH (ptt.cc:22), not the real BBS.
package standin;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.UserAuthNoneFactory;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the PTT BBS over SSH (ptt.cc port 22), not the real BBS: an Apache MINA SSHD server
 * on 127.0.0.1:22 that lets any SSH user in (auth none or any password; the BBS login happens on
 * the screen) and runs a BbsScreen on each shell channel. Accounts, mailboxes and who is on line
 * live here; boards and articles come from Data, so what is posted here shows on the web stand-in
 * too. Closing a channel logs its user out.
 */
public final class BbsStandin {
	/** A BBS account: the password is checked on the login screen. */
	public static class Account {
		public final String id, password, nick;
		public final List<String> sigs; // signatures, each one's lines joined by "\n"
		public volatile int logins;
		Account(String id, String password, String nick, int logins, String... sigs) {
			this.id = id; this.password = password; this.nick = nick; this.logins = logins; this.sigs = Arrays.asList(sigs);
		}
	}

	public static class Mail {
		public final String from, nick, title;
		public final long time;
		public final List<String> body;
		public volatile boolean read;
		Mail(String from, String nick, String title, long time, List<String> body, boolean read) {
			this.from = from; this.nick = nick; this.title = title; this.time = time; this.body = new ArrayList<String>(body); this.read = read;
		}
	}

	private static SshServer sshd;
	private static volatile Map<String, Account> accounts;
	private static volatile Map<String, List<Mail>> boxes;
	private static final Map<BbsScreen, Account> online = new ConcurrentHashMap<BbsScreen, Account>();

	static { reset(); }

	public static synchronized void start() throws IOException {
		if (sshd != null) return;
		SshServer s = SshServer.setUpDefaultServer();
		s.setHost("127.0.0.1");
		s.setPort(22);
		SimpleGeneratorHostKeyProvider key = new SimpleGeneratorHostKeyProvider(); // no path: the key stays in memory
		key.setAlgorithm("EC");
		s.setKeyPairProvider(key);
		s.setUserAuthFactories(Arrays.asList(UserAuthNoneFactory.INSTANCE, UserAuthPasswordFactory.INSTANCE));
		s.setPasswordAuthenticator((user, password, session) -> true);
		s.setShellFactory(channel -> new BbsScreen());
		s.start();
		sshd = s;
	}

	public static synchronized void stop() throws IOException {
		if (sshd == null) return;
		sshd.stop(true);
		sshd = null;
		online.clear();
	}

	/**
	 * Back to the initial accounts and mailboxes (Data has its own reset). Every user of Data.USERS
	 * has an account with password id+"123"; bob has one signature. alice has 23 mails (the last
	 * 30 lines long, the last three unread), the others 2 each.
	 */
	public static synchronized void reset() {
		Map<String, Account> a = new LinkedHashMap<String, Account>();
		Map<String, List<Mail>> m = new ConcurrentHashMap<String, List<Mail>>();
		String[][] u = Data.USERS;
		for (int i = 0; i < u.length; i++) {
			String id = u[i][0];
			a.put(id, id.equals("bob") ? new Account(id, id + "123", u[i][1], 10 + i, "鮑伯的簽名檔\n歡迎來到測試站")
					: new Account(id, id + "123", u[i][1], 10 + i));
			List<Mail> box = new CopyOnWriteArrayList<Mail>();
			int n = id.equals("alice") ? 23 : 2;
			for (int k = 1; k <= n; k++) {
				String[] f = u[(i + 1 + k % (u.length - 1)) % u.length];
				List<String> body = new ArrayList<String>();
				for (int j = 1; j <= (k == 23 ? 30 : k % 4 + 1); j++) body.add("第 " + k + " 封信的第 " + j + " 行。");
				box.add(new Mail(f[0], f[1], (k % 3 == 0 ? "Re: " : "") + "[通知] 給 " + id + " 的第 " + k + " 封信", Data.T0 + k * 86400L, body, k <= n - 3));
			}
			m.put(id, box);
		}
		accounts = a;
		boxes = m;
		online.clear();
	}

	/** The account of id, in any case; null if none. */
	public static Account account(String id) {
		return id == null ? null : accounts.get(id.trim().toLowerCase(Locale.ROOT));
	}

	/** The mailbox of an account, oldest first. */
	public static List<Mail> mailbox(String id) {
		List<Mail> box = boxes.get(id.toLowerCase(Locale.ROOT));
		return box == null ? new ArrayList<Mail>() : box;
	}

	static void deliver(String to, Mail m) {
		mailbox(to).add(m);
	}

	/** The other screens where id is logged in. */
	static List<BbsScreen> others(String id, BbsScreen me) {
		List<BbsScreen> l = new ArrayList<BbsScreen>();
		for (Map.Entry<BbsScreen, Account> e : online.entrySet()) if (e.getKey() != me && e.getValue().id.equalsIgnoreCase(id)) l.add(e.getKey());
		return l;
	}

	/** Who is on line, one entry per screen. */
	public static List<Account> online() {
		return new ArrayList<Account>(online.values());
	}

	static void login(BbsScreen s, Account a) {
		a.logins++;
		online.put(s, a);
	}

	static void logout(BbsScreen s) {
		online.remove(s);
	}
}
