package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Data;
import standin.WebStandin;

/** Quick boards, vertical (side drawer) and horizontal (button row), opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class QuickBoardsTest {
	static final boolean[] BOTH = {false, true};
	static final List<String> DEFAULTS = Arrays.asList("Android", "Beauty", "joke", "Stock", "MobileComm", "movie", "StupidClown", "Tech_Job", "Food",
			"Boy-Girl", "part-time", "NBA");

	@Before
	public void web() throws Exception {
		Standins.web();
		Act_main.KEEP_TELNET = false;
		List2TITLES_BASIC.BBS2TITLES = false;
	}

	/** Taps the main screen's board button, long-pressed first if its mode is the other one, and opens what it starts. */
	static List2TITLES_BASIC open(boolean horizontal) {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		if ((main.act2board_mode == 1) != horizontal) main.findViewById(R.id.btn_vboard).performLongClick();
		main.findViewById(R.id.btn_vboard).performClick();
		Class<? extends List2TITLES_BASIC> screen = horizontal ? Act_boards_fast.class : Act_boards_behind.class;
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** What a list row shows in one of its text views. */
	static String text(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString().trim();
	}

	static void waitRows(ListView list, int n) {
		Standins.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** Long-presses a list row and picks an item of the context menu that opens. */
	static void menu(ListView list, int pos, String label) {
		list.setSelection(pos);
		Standins.until(() -> list.getFirstVisiblePosition() == pos);
		list.getChildAt(0).performLongClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(label)) {
				items.performItemClick(null, i, i);
				return;
			}
		fail("no menu item " + label);
	}

	/** Presses a button of the dialog on top; the dialog hands the press on through the main looper. */
	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into a field of the dialog on top. */
	static AlertDialog type(int field, String value) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(field)).setText(value);
		return d;
	}

	static LinearLayout row(List2TITLES_BASIC s) {
		return s.findViewById(R.id.linearLayout2board);
	}

	static ListView drawer(List2TITLES_BASIC s) {
		return s.findViewById(R.id.behind2listview);
	}

	/** Picks the i-th quick board: a row of the drawer, or a button of the row. */
	static void pick(List2TITLES_BASIC s, int i) {
		if (s instanceof Act_boards_fast) row(s).getChildAt(i).performClick();
		else drawer(s).performItemClick(null, i, i);
	}

	static void scrollToTop(ListView list) {
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		list.setSelection(0);
		scroll.onScroll(list, 0, 5, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits for the screen's own fetch threads to end, without running the main looper. */
	static void join(Object s) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getName().startsWith(s.getClass().getName() + "$")) t.join(20000);
	}

	/** Android's newest page, the page before it (loaded on its own), then the first page on scrolling to the top. */
	@Test
	public void pickBoardLoadsTitlesAndOlderPages() {
		for (boolean horizontal : BOTH) {
			List2TITLES_BASIC s = open(horizontal);
			if (!horizontal) s.findViewById(R.id.textView2top_board).performClick(); // opens the drawer
			assertEquals(!horizontal, drawer(s) != null && drawer(s).isShown());
			pick(s, 0);
			assertTrue(!horizontal || ((Button) row(s).getChildAt(0)).getCurrentTextColor() == Color.GREEN);
			ListView list = s.findViewById(android.R.id.list);
			List<Data.Article> a = Data.articles("Android");
			waitRows(list, 1 + 20 + 5 + 1 + 1);
			assertEquals("上一頁自動載入中...", text(list, 0, R.id.TextView2title));
			for (int i = 20; i < 45; i++) assertEquals(a.get(i).title, text(list, i - 19, R.id.TextView2title));
			assertEquals(a.get(44).author, text(list, 25, R.id.text2author));
			assertEquals(a.get(0).title, text(list, 26, R.id.TextView2title)); // the pinned rule below the separator
			assertEquals("看板 Android ▼ 最新文章 / 精華區", text(list, 27, R.id.TextView2title));
			scrollToTop(list);
			waitRows(list, 48);
			assertEquals("已無上一頁...", text(list, 0, R.id.TextView2title));
			for (int i = 0; i < 20; i++)
				assertEquals(a.get(i).deleted ? "(本文已被刪除) [" + a.get(i).author + "]" : a.get(i).title, text(list, i + 1, R.id.TextView2title));
			list.performItemClick(null, 3, 3);
			Intent reader = shadowOf(s).getNextStartedActivity();
			assertEquals(Reader.class.getName(), reader.getComponent().getClassName());
			assertEquals(a.get(2).url(), reader.getStringExtra("link"));
			assertEquals(a.get(2).title, reader.getStringExtra("title2clk"));
			assertTrue(a.get(7).deleted);
			list.performItemClick(null, 8, 8);
			assertEquals("本文已被刪除", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(s).getNextStartedActivity());
			if (!horizontal) { // a rightward swipe on the screen opens the drawer
				s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
				assertTrue(s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0)));
				assertTrue(drawer(s).isShown());
			}
		}
	}

	static List<String> boards(List2TITLES_BASIC s) {
		List<String> l = new ArrayList<String>();
		if (s instanceof Act_boards_fast) {
			for (int i = 0; i < row(s).getChildCount() - 1; i++) l.add(((Button) row(s).getChildAt(i)).getText().toString());
			assertEquals("+", ((Button) row(s).getChildAt(row(s).getChildCount() - 1)).getText().toString());
		} else for (int i = 0; i < drawer(s).getAdapter().getCount(); i++) l.add(text(drawer(s), i, R.id.text2title));
		return l;
	}

	/** The add button: the drawer's, or "+" at the end of the row; a long press on "+" backs up. */
	static void add(List2TITLES_BASIC s, boolean longPress) {
		if (s instanceof Act_boards_behind) s.findViewById(longPress ? R.id.btn_behind2backup : R.id.btn_behind2add).performClick();
		else if (longPress) row(s).getChildAt(row(s).getChildCount() - 1).performLongClick();
		else row(s).getChildAt(row(s).getChildCount() - 1).performClick();
	}

	/** A long press on a quick board: move it to seq, or delete it. */
	static void edit(List2TITLES_BASIC s, int i, String seq, boolean delete) {
		if (s instanceof Act_boards_fast) row(s).getChildAt(i).performLongClick();
		else drawer(s).getOnItemLongClickListener().onItemLongClick(drawer(s), null, i, i);
		((CheckBox) type(R.id.input2BBone_seq, seq).findViewById(R.id.check2delete)).setChecked(delete);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void addEditDeleteBackupRestore() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ptt_now/boards.backup");
		for (boolean horizontal : BOTH) {
			RuntimeEnvironment.getApplication().getSharedPreferences("MY_SET", 0).edit().clear().commit();
			List2TITLES_BASIC s = open(horizontal);
			List<String> want = new ArrayList<String>(DEFAULTS);
			assertEquals(want, boards(s));
			add(s, false);
			type(R.id.input2BBone, "Test");
			press(AlertDialog.BUTTON_POSITIVE);
			want.add(horizontal ? 12 : 0, "Test"); // the row adds at its end, the drawer at its top
			add(s, false);
			type(R.id.input2BBone, "Android");
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals("重複加入的看版!!", ShadowToast.getTextOfLatestToast());
			assertEquals(want, boards(s));
			edit(s, want.indexOf("Test"), "2", false);
			want.add(1, want.remove(want.indexOf("Test")));
			edit(s, 2, "3", true);
			assertEquals("刪除看板3", ShadowToast.getTextOfLatestToast());
			want.remove(2);
			assertEquals(want, boards(s));
			add(s, true);
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals("檔案寫入完成!\n" + file.getPath(), ShadowToast.getTextOfLatestToast());
			assertEquals(String.join("\n", want) + "\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			edit(s, 0, "1", true);
			assertEquals(want.subList(1, want.size()), boards(s));
			add(s, true);
			press(AlertDialog.BUTTON_NEGATIVE);
			assertEquals("還原完成!", ShadowToast.getTextOfLatestToast());
			assertEquals(want, boards(s));
			assertEquals(want, boards(open(horizontal))); // kept for the next visit
		}
	}

	/** The long-press menu on a title. */
	@Test
	public void titleLongPressMenu() throws Exception {
		for (boolean horizontal : BOTH) {
			List2TITLES_BASIC s = open(horizontal);
			pick(s, 0);
			ListView list = s.findViewById(android.R.id.list);
			waitRows(list, 28);
			Data.Article re = Data.articles("Android").get(24);
			assertTrue(re.title.startsWith("Re: "));
			String title = re.title.substring(4);
			menu(list, 5, "同標題文章串..");
			Intent i = shadowOf(s).getNextStartedActivity();
			assertEquals(List2TITLES.class.getName(), i.getComponent().getClassName());
			assertEquals("Android", i.getStringExtra("hot2board"));
			assertEquals("/search?q=thread%3A" + URLEncoder.encode(title, "UTF-8"), i.getStringExtra("index2board"));
			menu(list, 5, "同作者文章串..");
			assertEquals("/search?q=author%3A" + re.author, shadowOf(s).getNextStartedActivity().getStringExtra("index2board"));
			menu(list, 5, "搜尋相關討論..");
			press(AlertDialog.BUTTON_POSITIVE);
			i = shadowOf(s).getNextStartedActivity();
			assertEquals(Search.class.getName(), i.getComponent().getClassName());
			assertEquals("Android", i.getStringExtra("search_board"));
			assertEquals(title, i.getStringExtra("search_key"));
			assertTrue(i.getBooleanExtra("search_auto2title", false));
			menu(list, 5, "星號標記文章..");
			assertEquals("已星號標記此文!", ShadowToast.getTextOfLatestToast());
			// the star list reads it back: newest star first, with its board and author
			ListView stars = Robolectric.buildActivity(List2star.class).setup().get().findViewById(android.R.id.list);
			assertEquals(horizontal ? 2 : 1, stars.getAdapter().getCount());
			assertEquals(re.title, text(stars, 0, R.id.TextView2title));
			assertEquals("Android", text(stars, 0, R.id.TextView2nos));
			assertEquals(re.author, text(stars, 0, R.id.text2author));
		}
	}

	/** An empty board, a board name the site doesn't know, an older page that fails and is asked for again. */
	@Test
	public void emptyBoardUnknownBoardAndFailedOlderPage() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("MY_SET", 0).edit().putString("NEWBOARDS", "Empty\nandroid\nAndroid\n").commit();
		for (boolean horizontal : BOTH) {
			List2TITLES_BASIC s = open(horizontal);
			ListView list = s.findViewById(android.R.id.list);
			pick(s, 0);
			waitRows(list, 2);
			assertEquals("已無上一頁...", text(list, 0, R.id.TextView2title));
			assertEquals("看板 Empty ▼ 最新文章 / 精華區", text(list, 1, R.id.TextView2title));
			assertEquals("已無上一頁..", ShadowToast.getTextOfLatestToast());
			pick(s, 1);
			Standins.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("看板名稱是否正確"));
			assertEquals("看板 Empty ▼ 最新文章 / 精華區", text(list, 1, R.id.TextView2title));
			// after a board without older pages, the next board still gets its older page
			pick(s, 2);
			waitRows(list, 28);
			WebStandin.stop();
			try {
				scrollToTop(list);
				Standins.until(() -> !s.is_preload);
			} finally {
				Standins.web();
			}
			assertEquals(28, list.getAdapter().getCount());
			// tapping the page-up row asks again
			list.performItemClick(null, 0, 0);
			assertEquals(s.getString(R.string.msg_autoload_fail), ShadowToast.getTextOfLatestToast());
			waitRows(list, 48);
			// a reload while an older page is fetched: each load parses its own page
			pick(s, 2);
			waitRows(list, 28);
			s.PRE_Thread2load();
			join(s);
			pick(s, 2);
			join(s);
			waitRows(list, 28);
			assertEquals(Data.articles("Android").get(20).title, text(list, 1, R.id.TextView2title));
		}
	}
}
