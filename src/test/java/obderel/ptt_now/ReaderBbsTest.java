package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.BbsStandin;
import standin.Data;

/** The article screen, its BBS part: push, reply, edit and delete, against the BBS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBbsTest {

	@Before
	public void setUp() throws Exception {
		Standins.bbs();
	}

	@After
	public void tearDown() {
		unlink();
	}

	/** Ends the link the test made, and waits for its thread to end. */
	static void unlink() {
		PTT_LIB.DISCONNET_PTT();
		Thread t = PTT_LIB.mThread2TELNET;
		if (t != null) t.interrupt();
		Standins.until(() -> t == null || !t.isAlive());
	}

	/** The account the BBS actions log in with, as the ID dialog stores it. */
	static void account(Reader r, String id) {
		r.getSharedPreferences("MY_SET", 0).edit().putString("MY_PTT_ID", id).putString("MY_PTT_PASSWORD", id + "123").putBoolean("MY_PTT_KICK", true).commit();
	}

	/** Reader on an article as the lists open it, logged in as id. */
	static Reader open(Data.Article a, String id) {
		Reader r = ReaderTest.read(a);
		account(r, id);
		return r;
	}

	/** The next dialog (not a progress one) that shows after prev. */
	static AlertDialog next(Dialog prev) {
		AlertDialog[] d = {null};
		Standins.until(() -> {
			Dialog l = ShadowDialog.getLatestDialog();
			if (l == prev || !(l instanceof AlertDialog) || l instanceof ProgressDialog || !l.isShowing()) return false;
			d[0] = (AlertDialog) l;
			return true;
		});
		return d[0];
	}

	static AlertDialog menu(Reader r, int item) {
		Dialog before = ShadowDialog.getLatestDialog();
		r.onOptionsItemSelected(new RoboMenuItem(item));
		return next(before);
	}

	static AlertDialog tap(AlertDialog d, int button) {
		d.getButton(button).performClick();
		return next(d);
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Picks a BBS item of the menu and answers its dialog as a user would; returns the next dialog the flow shows. */
	static AlertDialog start(Reader r, int item, int where) {
		AlertDialog d = menu(r, item);
		if (item == Reader.MENU_PUSH) ((EditText) d.findViewById(R.id.input2BBone)).setText("好文推一個");
		if (item == Reader.MENU_REPLY) {
			LinearLayout extra = d.findViewById(R.id.LL_reply_extra);
			((RadioGroup) extra.getChildAt(0)).check(where);
			((CheckBox) extra.getChildAt(1)).setChecked(true);
			((CheckBox) d.findViewById(R.id.check2reply_signal2pttnow)).setChecked(false);
		}
		return item == Reader.MENU_EDIT ? d : tap(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Types text into the editor dialog (states 35 and 52) and sends it; returns the report. */
	static AlertDialog send(AlertDialog editor, String text) {
		((CheckBox) editor.findViewById(R.id.check2reply_signal2pttnow)).setChecked(false);
		((EditText) editor.findViewById(R.id.input2reply)).setText(text);
		return tap(editor, DialogInterface.BUTTON_POSITIVE);
	}

	static String editorText(AlertDialog editor) {
		return ((EditText) editor.findViewById(R.id.input2reply)).getText().toString();
	}

	/** What a reply with the quote and one more line holds, computed from the article. */
	static List<String> quoted(Data.Article a, String line) {
		List<String> l = new ArrayList<>();
		l.add("※ 引述《" + a.author + " (" + a.nick + ")》之銘言：");
		for (String b : a.body) l.add(": " + b);
		l.addAll(Arrays.asList("", line));
		return l;
	}

	// 推 from the menu: the push lands in Data's article, and after the report Reader shows the article as the BBS now has it.
	@Test
	public void pushLandsAndReaderShowsIt() {
		Data.Article a = Data.articles("Test").get(1);
		int before = a.pushes.size();
		Reader r = open(a, "alice");
		AlertDialog d = start(r, Reader.MENU_PUSH, 0);
		assertEquals("訊息已送出!網頁版要稍候才會更新顯示您的訊息!", message(d));
		assertEquals(before + 1, a.pushes.size());
		Data.Push p = a.pushes.get(before);
		assertEquals(Arrays.asList("推", "alice", "好文推一個"), Arrays.asList(p.tag, p.user, p.text));

		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Standins.until(() -> ReaderTest.text(r, R.id.text2inner).contains("推 alice: 好文推一個"));
		assertTrue(ReaderTest.text(r, R.id.text2title).contains(a.title));
	}

	// Reply to the board: the editor holds the quote, and the board gets "Re: <title>" with it and the typed line.
	@Test
	public void replyToBoard() {
		Data.Article a = Data.articles("Test").get(2);
		// With 18 lines quoted, the editor's screen ends on exactly three "~" rows; it must still be emptied first.
		List<String> lines = new ArrayList<>();
		for (int i = 1; i <= 18; i++) lines.add("第" + i + "行");
		Data.edit("Test", a.id, null, lines);
		int n = Data.articles("Test").size();
		Reader r = open(a, "alice");
		AlertDialog editor = start(r, Reader.MENU_REPLY, 1);
		List<String> body = quoted(a, "我同意");
		assertEquals(String.join("\n", body.subList(0, body.size() - 2)), editorText(editor));
		assertEquals("文章已送出!!", message(send(editor, editorText(editor) + "\n\n我同意")));
		List<Data.Article> now = Data.articles("Test");
		assertEquals(n + 1, now.size());
		Data.Article re = now.get(n);
		assertEquals(Arrays.asList("alice", "Re: " + a.title, body), Arrays.asList(re.author, re.title, re.body));
	}

	// Edit of the user's own article: the editor holds the article's file, and the changed line is what Data's article holds.
	@Test
	public void editChangesOwnArticle() {
		Data.Article a = Data.articles("Test").get(1);
		String title = a.title, old = a.body.get(1);
		Reader r = open(a, a.author);
		AlertDialog editor = start(r, Reader.MENU_EDIT, 0);
		String text = editorText(editor);
		assertTrue(text, text.startsWith("作者: " + a.author + " (" + a.nick + ") 看板: Test\n標題: " + title + "\n"));
		assertTrue(text, text.endsWith("\n\n" + a.body.get(0) + "\n" + old));
		assertEquals("文章編輯結束!!", message(send(editor, text.replace(old, "改過的第二行"))));
		assertEquals(Arrays.asList(a.body.get(0), "改過的第二行"), a.body);
		assertEquals(title, a.title);
	}

	// Delete of the user's own article, after the confirmation: Data's article is deleted.
	@Test
	public void deleteOwnArticle() {
		Data.Article a = Data.articles("Test").get(2);
		Reader r = open(a, a.author);
		AlertDialog ask = menu(r, Reader.MENU_DELETE);
		assertEquals("確定要刪除此文?", message(ask));
		assertEquals("文章已刪除!!", message(tap(ask, DialogInterface.BUTTON_POSITIVE)));
		assertTrue(a.deleted);
	}

	// On Closed, which forbids posting and pushing, the BBS offers a reply only to the author's mailbox: it lands there. Then
	// a push and a reply to the board are each refused with the board's notice, over the kept link, and Data's board stays
	// as it was.
	@Test
	public void closedBoardTakesMailboxReplyAndRefusesTheRest() {
		Data.Article a = Data.articles("Closed").get(1);
		List<String> body = new ArrayList<>(a.body);
		int pushes = a.pushes.size(), posts = Data.articles("Closed").size(), box = BbsStandin.mailbox(a.author).size();
		Reader r = open(a, a.author);
		AlertDialog editor = start(r, Reader.MENU_REPLY, 2);
		AlertDialog sent = send(editor, editorText(editor) + "\n\n收到");
		assertEquals("文章已送出!!", message(sent));
		List<BbsStandin.Mail> mails = BbsStandin.mailbox(a.author);
		assertEquals(box + 1, mails.size());
		assertEquals(Arrays.asList(a.author, "Re: " + a.title, quoted(a, "收到")), Arrays.asList(mails.get(box).from, mails.get(box).title, mails.get(box).body));
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		for (int item : new int[] {Reader.MENU_PUSH, Reader.MENU_REPLY}) {
			AlertDialog d = start(r, item, 1);
			assertTrue(item + ": " + message(d), message(d).contains("您目前無發文或推文權限"));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		assertEquals(Arrays.asList(pushes, posts, body, false), Arrays.asList(a.pushes.size(), Data.articles("Closed").size(), a.body, a.deleted));
	}

	// An article deleted after Reader opened it: its AID is not found, and each action reports it.
	@Test
	public void missingArticleShowsNotFound() {
		Data.Article a = Data.articles("Test").get(1);
		Reader r = open(a, a.author);
		assertTrue(Data.delete(a.board, a.id));
		int pushes = a.pushes.size();
		int[][] items = {{Reader.MENU_PUSH, 7}, {Reader.MENU_REPLY, 30}, {Reader.MENU_DELETE, 40}, {Reader.MENU_EDIT, 50}};
		for (int[] item : items) {
			AlertDialog d = start(r, item[0], 1);
			assertEquals(String.format("code%03d:找不到這個文章，可能是文章已消失或被刪除..", item[1]), message(d));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		assertEquals(pushes, a.pushes.size());
		assertEquals(Arrays.asList(a.body.get(0), a.body.get(1)), a.body);
	}
}
