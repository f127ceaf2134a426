package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BbsStandin;
import standin.Data;

/** Keep-login on the main screen, and a board's titles over the BBS (open one, push filter, article info). */
@RunWith(RobolectricTestRunner.class)
public class BbsTitlesTest {

	@Before
	public void setUp() throws Exception {
		Standins.bbs();
		RuntimeEnvironment.getApplication().getSharedPreferences("MY_SET", 0).edit()
				.putString("MY_PTT_ID", "alice").putString("MY_PTT_PASSWORD", "alice123").putBoolean("MY_PTT_KICK", true).commit();
	}

	@After
	public void tearDown() {
		ReaderBbsTest.unlink();
		Act_main.KEEP_TELNET = false;
		List2TITLES_BASIC.BBS2TITLES = false;
	}

	/** The titles a board's last BBS screen lists: its last 20 rows, the pinned ones (★) at the end; a Re: shows as R:. */
	static List<String> bbsTitles(String board) {
		List<Data.Article> rows = Data.articles(board);
		for (Data.Article a : Data.articles(board)) if (a.pinned && !a.deleted) rows.add(a);
		List<String> l = new ArrayList<>();
		for (Data.Article a : rows.subList(Math.max(0, rows.size() - 20), rows.size()))
			l.add(a.deleted ? "(本文已被刪除) [" + a.author + "]" : a.title.replaceFirst("^Re: ", "R: "));
		return l;
	}

	static List<String> titles(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(QuickBoardsTest.text(list, i, R.id.TextView2title));
		return l;
	}

	/** List2TITLES on a board's front page, as the hot boards open it, with keep-login and the BBS title mode on. */
	static List2TITLES board(String name) {
		Act_main.KEEP_TELNET = true;
		List2TITLES_BASIC.BBS2TITLES = true;
		return board(BoardListsTest.titlesIntent(name), bbsTitles(name).size());
	}

	static List2TITLES board(Intent open, int rows) {
		List2TITLES t = Robolectric.buildActivity(List2TITLES.class, open).setup().get();
		ListView list = t.findViewById(android.R.id.list);
		Standins.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return t;
	}

	static ListView list(List2TITLES_BASIC t) {
		return t.findViewById(android.R.id.list);
	}

	/** Taps a row and waits for what the tap starts. */
	static Intent click(List2TITLES t, int row) {
		BoardListsTest.click(list(t), row);
		Intent[] next = {null};
		Standins.until(() -> (next[0] = shadowOf(t).getNextStartedActivity()) != null);
		return next[0];
	}

	// Keep-login on (its label, and the titles follow it into the BBS mode); the title tap turns the BBS mode off, so the
	// quick boards come from the web with no one logged in; tapped again, the quick boards open on the first one, listed over
	// the BBS with the user on line, the link stays when the board screen closes, and keep-login off logs the user out.
	@Test
	public void keepLoginAndTitleModeListQuickBoardOverBbs() {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		main.findViewById(R.id.btn_fboard).performClick();
		assertEquals("常駐登入(ON)", ((TextView) main.findViewById(R.id.text_telnet)).getText().toString());
		assertEquals("常駐登入模式會一直保持PTT連線!", ShadowToast.getTextOfLatestToast());
		assertTrue(List2TITLES_BASIC.BBS2TITLES);

		for (boolean bbs : new boolean[] {false, true}) {
			main.findViewById(R.id.bbs_title).performClick();
			assertEquals(bbs ? "登入BBS擷取文章列表" : "WEB擷取文章列表", ShadowToast.getTextOfLatestToast());
			main.findViewById(R.id.btn_vboard).performClick();
			ActivityController<Act_boards_behind> bc = Robolectric.buildActivity(Act_boards_behind.class, shadowOf(main).getNextStartedActivity()).setup();
			ListView list = list(bc.get());
			if (bbs) Standins.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
			else {
				QuickBoardsTest.pick(bc.get(), 0); // on the web the user picks the board
				Standins.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
			}
			assertEquals(bbs, titles(list).equals(bbsTitles("Android")));
			assertEquals(bbs ? List.of("alice") : List.of(), ids());
			bc.pause().stop().destroy();
		}
		assertEquals(List.of("alice"), ids());

		main.findViewById(R.id.btn_fboard).performClick();
		assertEquals("常駐登入", ((TextView) main.findViewById(R.id.text_telnet)).getText().toString());
		assertEquals("已登出目前連線!", ShadowToast.getTextOfLatestToast());
		Standins.until(() -> BbsStandin.online().isEmpty());
	}

	static List<String> ids() {
		List<String> l = new ArrayList<>();
		for (BbsStandin.Account a : BbsStandin.online()) l.add(a.id);
		return l;
	}

	// A row tapped: its article's link, read from the BBS's article info, opens in Reader (so does the pinned row, ★), and no
	// progress dialog stays over the list.
	@Test
	public void rowOpensInReaderThroughItsLink() {
		List2TITLES t = board("Gossiping");
		List<Data.Article> a = Data.articles("Gossiping");
		Intent open = click(t, 3);
		assertEquals(Reader.class.getName(), open.getComponent().getClassName());
		assertEquals(a.get(3).url(), open.getStringExtra("link"));
		assertEquals(a.get(3).author, open.getStringExtra("author2clk"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress of the round that found the link
		Reader r = ReaderTest.read(open);
		assertTrue(ReaderTest.text(r, R.id.text2inner).startsWith(a.get(3).body.get(0)));

		assertEquals(a.get(0).url(), click(t, list(t).getAdapter().getCount() - 1).getStringExtra("link"));
	}

	// 搜尋推文 with 3: a new title screen lists only the articles with a score of 3 or more.
	@Test
	public void pushFilterListsRowsWithEnoughPushes() {
		List2TITLES t = board("Gossiping");
		QuickBoardsTest.menu(list(t), 2, "搜尋推文..");
		QuickBoardsTest.type(R.id.input2BBone, "3");
		QuickBoardsTest.press(DialogInterface.BUTTON_POSITIVE);
		Intent open = shadowOf(t).getNextStartedActivity();
		List<String> want = new ArrayList<>();
		for (Data.Article a : Data.articles("Gossiping")) if (!a.deleted && a.score() >= 3) want.add(a.title.replaceFirst("^Re: ", "R: "));
		assertEquals(want, titles(list(board(open, want.size()))));
	}

	// The article info of a row (state 84) shows its link, under a title that tells of no fault; the box is closed, so a tap on another row still opens that one.
	@Test
	public void articleInfoShowsLink() {
		List2TITLES t = board("Gossiping");
		List<Data.Article> a = Data.articles("Gossiping");
		QuickBoardsTest.menu(list(t), 5, "以瀏覽器開啟..");
		AlertDialog info = ReaderBbsTest.next(ShadowDialog.getLatestDialog());
		assertEquals("文章資訊...\n" + a.get(5).url() + "\n", ReaderBbsTest.message(info));
		assertEquals("84. 查詢文章資訊..", shadowOf(info).getTitle().toString());
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.get(7).url(), click(t, 7).getStringExtra("link"));
	}

	// The board info the BBS showed on entering the board, in the web dialog named after the board.
	@Test
	public void boardInfoShowsWhatTheBbsShowed() {
		List2TITLES t = board("Gossiping");
		QuickBoardsTest.menu(list(t), 5, "看板資訊..");
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Gossiping看板資訊", shadowOf(info).getTitle().toString());
		WebView page = info.findViewById(R.id.webview2dialog);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(Data.board("Gossiping").title));
	}
}
