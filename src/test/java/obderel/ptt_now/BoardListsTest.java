package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.WebStandin;

// The web-status check, hot boards and a board's titles from the main screen, against the web stand-in.
@RunWith(RobolectricTestRunner.class)
public class BoardListsTest {

	@Before
	public void setUp() throws Exception {
		Standins.web();
		Act_main.KEEP_TELNET = false;
		List2TITLES_BASIC.BBS2TITLES = false;
	}

	// Hot boards, most popular first (NBA made the most popular); a tap opens the board's titles, a long press adds
	// it to the quick boards, where the quick-board row then shows it.
	@Test
	public void hotBoardsListOpenAndAddToQuickBoards() {
		Data.board("NBA").popularity = 99999;
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		main.findViewById(R.id.btn_hotboard).performClick();
		List2HOT hot = Robolectric.buildActivity(List2HOT.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = hot.getListView();
		Standins.until(() -> list.getAdapter() != null);

		List<Data.Board> boards = Data.boards();
		boards.sort(Comparator.comparingInt((Data.Board b) -> b.popularity).reversed());
		List<String> rows = new ArrayList<>();
		for (Data.Board b : boards) rows.add(b.name + " | " + b.popularity + " | " + b.title);
		assertEquals(rows, texts(list, R.id.TextView2title, R.id.TextView2push, R.id.text2author));

		click(list, 2);
		Intent open = shadowOf(hot).getNextStartedActivity();
		assertEquals(List2TITLES.class.getName(), open.getComponent().getClassName());
		assertEquals(boards.get(2).name, open.getStringExtra("hot2board"));
		assertEquals("/index.html", open.getStringExtra("index2board"));

		hot.onContextItemSelected(contextItem(List2HOT.Long2click2copy, 2));
		assertEquals("加入完成!", ShadowToast.getTextOfLatestToast());
		// the first addition keeps the twelve default boards and adds the board once
		assertEquals("Android\nBeauty\njoke\nStock\nMobileComm\nmovie\nStupidClown\nTech_Job\nFood\nBoy-Girl\npart-time\nNBA\n" + boards.get(2).name + "\n",
				hot.getSharedPreferences("MY_SET", 0).getString("NEWBOARDS", null));
		assertEquals(boards.get(2).name, lastQuickBoard());
	}

	// The newest page with its pinned rows and footer, then (by itself) the page before it; an article row opens
	// Reader. Scrolling near the top loads the oldest page above; a deleted post there is not opened.
	@Test
	public void boardTitlesPagesPinnedRowsArticleAndScroll() {
		List2TITLES t = titles("Android");
		ListView list = t.findViewById(android.R.id.list);
		List<Data.Article> all = Data.articles("Android");
		int from = ((all.size() - 1) / Data.PAGE - 1) * Data.PAGE; // the two newest pages
		assertEquals(board(t, "上一頁自動載入中...", all.subList(from, all.size())), texts(list, R.id.TextView2title));
		int last = list.getCount() - 3;
		Data.Article a = all.get(all.size() - 1);
		assertEquals(a.author, texts(list, R.id.text2author).get(last));
		click(list, last);
		Intent read = shadowOf(t).getNextStartedActivity();
		assertEquals(Reader.class.getName(), read.getComponent().getClassName());
		assertEquals(t.getString(R.string.root_link_ptt_bbs) + "Android/" + a.id + ".html", read.getStringExtra("link"));
		assertEquals(a.title, read.getStringExtra("title2clk"));
		assertEquals(a.author, read.getStringExtra("author2clk"));

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 0, 5, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Standins.until(() -> !t.is_preload);
		assertEquals(board(t, "已無上一頁...", all), texts(list, R.id.TextView2title));
		int deleted = 0;
		while (!all.get(deleted).deleted) deleted++;
		click(list, deleted + 1);
		assertEquals("本文已被刪除", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	// The footer row asks: latest (the board again, now with a new post) or digest (List2MAN).
	@Test
	public void footerRowReloadsOrOpensDigest() {
		List2TITLES t = titles("Android");
		ListView list = t.findViewById(android.R.id.list);
		Data.Article added = Data.addArticle("Android", "dave", "大衛", "[心得] 新的一篇", Arrays.asList("內文"));
		click(list, list.getCount() - 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Standins.until(() -> !t.is_preload && texts(list, R.id.TextView2title).contains(added.title));
		List<String> rows = texts(list, R.id.TextView2title);
		assertEquals(added.title, rows.get(rows.size() - 3));

		click(list, list.getCount() - 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog runs its choice through the main looper
		Intent man = shadowOf(t).getNextStartedActivity();
		assertEquals(List2MAN.class.getName(), man.getComponent().getClassName());
		assertEquals("Android", man.getStringExtra("board2man"));
	}

	// Long press, same title / same author: a List2TITLES of the board's search page, oldest first.
	@Test
	public void sameTitleAndSameAuthor() {
		List2TITLES t = titles("Android");
		List<Data.Article> all = Data.articles("Android");
		Data.Article a = all.get(all.size() - 1);
		assertTrue(a.title.startsWith("Re: "));
		int row = ((ListView) t.findViewById(android.R.id.list)).getCount() - 3;

		List<String> thread = new ArrayList<>(Arrays.asList("已無上一頁...")), byAuthor = new ArrayList<>(thread);
		for (Data.Article b : all) {
			if (b.deleted) continue;
			if (b.title.replaceFirst("^Re: ", "").equals(a.title.substring(4))) thread.add(b.title);
			if (b.author.equals(a.author)) byAuthor.add(b.title);
		}
		assertTrue(thread.size() > 2);
		assertEquals(thread, search(t, List2TITLES.Long2click2same, row));
		assertEquals(byAuthor, search(t, List2TITLES.Long2click2same_author, row));
	}

	private static List<String> search(List2TITLES t, int choice, int row) {
		t.onContextItemSelected(contextItem(choice, row));
		Intent search = shadowOf(t).getNextStartedActivity();
		assertEquals("Android", search.getStringExtra("hot2board"));
		List2TITLES s = Robolectric.buildActivity(List2TITLES.class, search).setup().get();
		ListView list = s.findViewById(android.R.id.list);
		Standins.until(() -> list.getAdapter() != null);
		return texts(list, R.id.TextView2title);
	}

	// Opened without an index, as the groups open a board, then turned: the titles stay, and the top loads the oldest page.
	@Test
	public void boardWithoutIndexTurned() {
		ActivityController<List2TITLES> c = Robolectric.buildActivity(List2TITLES.class, new Intent().putExtra("hot2board", "Android")).setup();
		List2TITLES t = c.get();
		Standins.until(() -> ((ListView) t.findViewById(android.R.id.list)).getAdapter() != null && !t.is_preload);
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		ListView list = t.findViewById(android.R.id.list);
		assertEquals(28, list.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 0, 5, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Standins.until(() -> !t.is_preload);
		assertEquals(board(t, "已無上一頁...", Data.articles("Android")), texts(list, R.id.TextView2title));
	}

	// The empty board shows only its two fixed rows. (A board the site lacks, and the site down: GroupsDigestTest.)
	@Test
	public void emptyBoard() {
		List2TITLES empty = Robolectric.buildActivity(List2TITLES.class, titlesIntent("Empty")).setup().get();
		ListView list = empty.findViewById(android.R.id.list);
		Standins.until(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("已無上一頁...", footer(empty, "Empty")), texts(list, R.id.TextView2title));
		assertEquals("已無上一頁..", ShadowToast.getTextOfLatestToast());
	}

	// About, then "批踢踢服務狀態": the OK toast with the site up, the failure dialog with it down.
	@Test
	public void webStatusCheck() throws Exception {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		checkStatus(main);
		Standins.until(() -> ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.msg_pttweb_ok)));

		WebStandin.stop();
		try {
			AlertDialog about = checkStatus(main);
			Standins.until(() -> ShadowAlertDialog.getLatestAlertDialog() != about);
			AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(" 回報 ", shadowOf(fail).getTitle().toString());
			assertTrue(shadowOf(fail).getMessage().toString().startsWith(main.getString(R.string.msg_pttweb_fail)));
			// Left before the check ends: no dialog on the finished screen.
			AlertDialog again = checkStatus(main);
			main.finish();
			long end = System.currentTimeMillis() + 2000;
			Standins.until(() -> System.currentTimeMillis() > end);
			assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			WebStandin.start();
		}
	}

	private static AlertDialog checkStatus(Act_main main) {
		main.findViewById(R.id.btn_about).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return about;
	}

	static Intent titlesIntent(String board) {
		return new Intent().putExtra("hot2board", board).putExtra("index2board", "/index.html");
	}

	/** A board's title list once its first load and the automatic load of the page before have ended. */
	static List2TITLES titles(String board) {
		List2TITLES t = Robolectric.buildActivity(List2TITLES.class, titlesIntent(board)).setup().get();
		ListView list = t.findViewById(android.R.id.list);
		Standins.until(() -> list.getAdapter() != null && !t.is_preload);
		return t;
	}

	static String footer(Activity a, String board) {
		return ("看板 " + board + a.getString(R.string.STR2board_end)).trim();
	}

	/** The title column of an Android-like board: the top row, the articles (deleted ones as the site marks them),
	 * the pinned first article and the footer row. */
	static List<String> board(Activity a, String top, List<Data.Article> l) {
		List<String> t = new ArrayList<>();
		t.add(top);
		for (Data.Article r : l) t.add(r.deleted ? "(本文已被刪除) [" + r.author + "]" : r.title);
		t.add(Data.articles(l.get(0).board).get(0).title);
		t.add(footer(a, l.get(0).board));
		return t;
	}

	/** Each row as the list shows it: the texts of the given views, joined by " | ". */
	static List<String> texts(ListView list, int... ids) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> cells = new ArrayList<>();
			for (int id : ids) cells.add(((TextView) row.findViewById(id)).getText().toString().trim());
			l.add(String.join(" | ", cells));
		}
		return l;
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static MenuItem contextItem(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** The last board on the quick-board button row (the row ends with its "+" button). */
	static String lastQuickBoard() {
		Act_boards_fast fast = Robolectric.buildActivity(Act_boards_fast.class).setup().get();
		LinearLayout row = fast.findViewById(R.id.linearLayout2board);
		return ((Button) row.getChildAt(row.getChildCount() - 2)).getText().toString();
	}
}
