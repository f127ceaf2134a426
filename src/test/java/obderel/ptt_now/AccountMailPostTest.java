package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BbsStandin;
import standin.Data;

/** Account, mail and new post over the BBS stand-in, each from the screen the user taps. */
@RunWith(RobolectricTestRunner.class)
public class AccountMailPostTest {
	private ActivityController<? extends Activity> screen;
	private int seen; // dialogs shown before this index have been looked at

	@Before
	public void setUp() throws Exception {
		Standins.bbs();
	}

	/** Leaves the screen as the user does (its onDestroy drops the link) and waits for the logout. */
	@After
	public void tearDown() {
		if (screen != null) screen.pause().stop().destroy();
		PTT_LIB.DISCONNET_PTT();
		Standins.until(() -> BbsStandin.online().isEmpty() && (PTT_LIB.mThread2TELNET == null || !PTT_LIB.mThread2TELNET.isAlive()));
	}

	// Main screen, account button: ID and password set in the dialog, the link logs in and the user's data shows,
	// computed from the stand-in's account, mailbox and posts.
	@Test
	public void accountLogsInAndShowsUserData() {
		Act_account_set a = account("alice", "alice123");
		String data = message(next());
		BbsStandin.Account me = BbsStandin.account("alice");
		int posts = 0;
		for (Data.Article x : Data.allArticles()) if (x.author.equals("alice") && !x.deleted) posts++;
		for (String row : Arrays.asList("代號暱稱: alice (" + me.nick + ")", "上站次數: " + me.logins + " 次", "文章篇數: " + posts + " 篇",
				"私人信箱: " + BbsStandin.mailbox("alice").size() + " 封", "簽 名 檔: 0 個"))
			assertTrue(data, data.contains(row));
		assertEquals(1, BbsStandin.online().size());
		assertEquals("alice", BbsStandin.online().get(0).id);
		assertEquals("alice", prefs().getString("MY_PTT_ID", ""));
		ok();
		assertTrue(a.isFinishing());
	}

	// A wrong password: the error shows and no one is logged in.
	@Test
	public void accountWrongPasswordShowsError() {
		account("alice", "wrong");
		assertEquals("抱歉~密碼不對或無此帳號!", message(next()));
		assertTrue(BbsStandin.online().isEmpty());
	}

	// Main screen, mail button: the newest screen of alice's mailbox; a tap reads a mail (all its pages), a long
	// press deletes one: the row goes and so does the mail.
	@Test
	public void mailListReadAndDelete() {
		Act_ptt_mail m = mailbox("alice", "alice123");
		ListView list = m.findViewById(android.R.id.list);
		List<BbsStandin.Mail> box = BbsStandin.mailbox("alice");
		assertEquals(mails(box, box.size() - 20), BoardListsTest.texts(list, R.id.TextView2nos, R.id.text2author, R.id.TextView2title));
		// scrolled to the top while the link is on another step: no load starts, and a tap still reads
		int state = PTT_LIB.glb_PTT_STATE;
		PTT_LIB.glb_PTT_STATE = 74;
		QuickBoardsTest.scrollToTop(list);
		PTT_LIB.glb_PTT_STATE = state;

		BbsStandin.Mail last = box.get(box.size() - 1);
		BoardListsTest.click(list, list.getCount() - 1);
		AlertDialog read = next();
		assertTrue(((TextView) read.findViewById(R.id.text2title)).getText().toString().contains(last.title));
		String text = ((TextView) read.findViewById(R.id.text2inner)).getText().toString();
		assertTrue(text, text.contains(String.join("\n", last.body) + "\n"));
		assertTrue(last.read);
		ok();

		BbsStandin.Mail gone = box.get(box.size() - 20);
		m.onContextItemSelected(BoardListsTest.contextItem(Act_ptt_mail.Long2click2delete, 0));
		assertEquals("信件已刪除!!", message(next()));
		assertFalse(box.contains(gone));
		assertEquals(mails(box, box.size() - 19), BoardListsTest.texts(list, R.id.TextView2nos, R.id.text2author, R.id.TextView2title));
		ok();
	}

	// The account label of the mail screen: another account set there logs in anew and its own mailbox lists.
	@Test
	public void mailAccountSwitchListsNewMailbox() {
		Act_ptt_mail m = mailbox("bob", "bob123");
		m.findViewById(R.id.textView2top_board).performClick();
		idpw(next(), "carol", "carol123");
		ListView list = m.findViewById(android.R.id.list);
		List<String> want = mails(BbsStandin.mailbox("carol"), 0);
		Standins.until(() -> want.equals(BoardListsTest.texts(list, R.id.TextView2nos, R.id.text2author, R.id.TextView2title)));
		assertEquals("carol@Mail", ((TextView) m.findViewById(R.id.textView2top_board)).getText().toString());
		assertEquals("carol", BbsStandin.online().get(0).id);
	}

	// The write button: recipient, title, the text in the editor; bob's mailbox gains the mail.
	@Test
	public void mailWriteAndSend() {
		Act_ptt_mail m = mailbox("alice", "alice123");
		int had = BbsStandin.mailbox("bob").size();
		m.findViewById(R.id.btn_search).performClick();
		input(next(), "bob");
		input(next(), "午餐");
		editor(next(), "明天中午\n一起吃飯");
		assertEquals("信件已送出!!", message(next()));
		List<BbsStandin.Mail> box = BbsStandin.mailbox("bob");
		assertEquals(had + 1, box.size());
		BbsStandin.Mail got = box.get(had);
		assertEquals("alice", got.from);
		assertEquals("午餐", got.title);
		assertEquals(Arrays.asList("明天中午", "一起吃飯"), got.body);
		ok();
	}

	// A recipient the BBS lacks: the refusal shows, no mailbox changes.
	@Test
	public void mailToUnknownIdIsRefused() {
		Act_ptt_mail m = mailbox("alice", "alice123");
		int mails = 0;
		for (String[] u : Data.USERS) mails += BbsStandin.mailbox(u[0]).size();
		m.findViewById(R.id.btn_search).performClick();
		input(next(), "nobody");
		input(next(), "午餐");
		assertEquals("您要寄信的ID不存在!", message(next()).trim());
		for (String[] u : Data.USERS) mails -= BbsStandin.mailbox(u[0]).size();
		assertEquals(0, mails);
	}

	// The BBS out of reach: the failure shows, and the write button asks for an account that can log in.
	@Test
	public void mailWithBbsDownShowsFailure() throws Exception {
		BbsStandin.stop();
		try {
			Act_ptt_mail m = mail("alice", "alice123");
			assertTrue(message(next()).startsWith("連線失敗!"));
			m.findViewById(R.id.btn_search).performClick();
			assertEquals("請先登入可用信箱功能的帳號..", ShadowToast.getTextOfLatestToast());
		} finally {
			BbsStandin.start();
		}
	}

	// A board's menu, "發新文章": title, text and bob's signature; the article ends the stand-in's board.
	@Test
	public void newPostAppearsOnBoard() {
		int had = Data.articles("Test").size();
		Act_post_new p = post("Test", "bob", "bob123");
		input(next(), "[閒聊] 新文章");
		editor(next(), "第一行\n第二行");
		AlertDialog sig = next();
		assertTrue(message(sig).contains("鮑伯的簽名檔"));
		input(sig, "1");
		assertEquals("文章已送出!!", message(next()));
		List<Data.Article> all = Data.articles("Test");
		assertEquals(had + 1, all.size());
		Data.Article a = all.get(had);
		assertEquals("bob", a.author);
		assertEquals("[閒聊] 新文章", a.title);
		List<String> body = new ArrayList<>(Arrays.asList("第一行", "第二行", "--"));
		body.addAll(Arrays.asList(BbsStandin.account("bob").sigs.get(0).split("\n")));
		assertEquals(body, a.body);
		ok();
		assertTrue(p.isFinishing());
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MY_SET", Context.MODE_PRIVATE);
	}

	/** The screen that Act_main's button (or a board's menu) started. */
	private <T extends Activity> T start(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		ActivityController<T> s = Robolectric.buildActivity(c, i).setup();
		screen = s;
		return s.get();
	}

	private <T extends Activity> T fromMain(Class<T> c, int button) {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		seen = ShadowDialog.getShownDialogs().size(); // the main screen's own (the user terms) stay aside
		main.findViewById(button).performClick();
		return start(c, shadowOf(main).getNextStartedActivity());
	}

	private Act_account_set account(String id, String pw) {
		Act_account_set a = fromMain(Act_account_set.class, R.id.btn_account2set);
		idpw(next(), id, pw);
		return a;
	}

	private static void idpw(AlertDialog d, String id, String pw) {
		((EditText) d.findViewById(R.id.input2id)).setText(id);
		((EditText) d.findViewById(R.id.input2pw)).setText(pw);
		((CheckBox) d.findViewById(R.id.check2kick)).setChecked(false);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	private Act_ptt_mail mail(String id, String pw) {
		prefs().edit().putString("MY_PTT_ID", id).putString("MY_PTT_PASSWORD", pw).commit();
		return fromMain(Act_ptt_mail.class, R.id.btn_ptt2mail);
	}

	/** The mail screen once its list has come. */
	private Act_ptt_mail mailbox(String id, String pw) {
		Act_ptt_mail m = mail(id, pw);
		ListView list = m.findViewById(android.R.id.list);
		Standins.until(() -> list.getAdapter().getCount() > 0);
		return m;
	}

	private Act_post_new post(String board, String id, String pw) {
		prefs().edit().putString("MY_PTT_ID", id).putString("MY_PTT_PASSWORD", pw).commit();
		List2TITLES t = BoardListsTest.titles(board);
		t.onOptionsItemSelected(new RoboMenuItem(List2TITLES.MENU_ADD_POST));
		Act_post_new p = start(Act_post_new.class, shadowOf(t).getNextStartedActivity());
		AlertDialog d = next();
		assertEquals(id, ((TextView) d.findViewById(R.id.BB2SET_PTTID)).getText().toString());
		((CheckBox) d.findViewById(R.id.check2reply_signal2pttnow)).setChecked(false);
		click(d, AlertDialog.BUTTON_POSITIVE);
		return p;
	}

	/** Rows "number | author | title" of the mails from index from on, numbered from 1 as the BBS does. */
	private static List<String> mails(List<BbsStandin.Mail> box, int from) {
		List<String> l = new ArrayList<>();
		for (int i = from; i < box.size(); i++) l.add((i + 1) + " | " + box.get(i).from + " | " + box.get(i).title);
		return l;
	}

	/** The next dialog (not the progress one) that shows, once the link has paused for the user. */
	private AlertDialog next() {
		AlertDialog[] d = new AlertDialog[1];
		Standins.until(() -> {
			List<Dialog> l = ShadowDialog.getShownDialogs();
			for (int i = l.size() - 1; i >= seen && d[0] == null; i--)
				if (l.get(i) instanceof AlertDialog && !(l.get(i) instanceof ProgressDialog) && l.get(i).isShowing()) {
					d[0] = (AlertDialog) l.get(i);
					seen = i + 1;
				}
			return d[0] != null;
		});
		return d[0];
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static void input(AlertDialog d, String text) {
		((EditText) d.findViewById(R.id.input2BBone)).setText(text);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	private static void editor(AlertDialog d, String text) {
		((CheckBox) d.findViewById(R.id.check2reply_signal2pttnow)).setChecked(false);
		((EditText) d.findViewById(R.id.input2reply)).setText(text);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void ok() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		click((AlertDialog) l.get(seen - 1), AlertDialog.BUTTON_POSITIVE);
	}
}
