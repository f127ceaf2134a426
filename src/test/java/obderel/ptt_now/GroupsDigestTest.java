package obderel.ptt_now;

import static obderel.ptt_now.BoardListsTest.click;
import static obderel.ptt_now.BoardListsTest.contextItem;
import static obderel.ptt_now.BoardListsTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.WebStandin;

// Groups and the digest, against the web stand-in.
@RunWith(RobolectricTestRunner.class)
public class GroupsDigestTest {
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Before
	public void setUp() throws Exception {
		Standins.web();
		Act_main.KEEP_TELNET = false;
		List2TITLES_BASIC.BBS2TITLES = false;
		// Both screens keep the pages they fetched in a static map until they are destroyed.
		for (Class<?> c : new Class<?>[] {Group.class, List2MAN.class}) {
			Field f = c.getDeclaredField("glb_webdata_hash");
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
		}
	}

	// From the main screen: the root classes, into a class and a sub-class, back, and a board opens its titles.
	@Test
	public void groupsDrillInBackAndOpenBoard() {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		main.findViewById(R.id.btn_group).performClick();
		Group g = Robolectric.buildActivity(Group.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = g.getListView();
		Standins.until(() -> list.getAdapter() != null);
		assertEquals(entries(1), texts(list, R.id.text2title));
		assertEquals("[目錄]", texts(list, R.id.type).get(0));

		int life = entries(1).indexOf(Data.cls(3).name);
		load(list, () -> click(list, life));
		assertEquals(entries(3), texts(list, R.id.text2title));
		int tech = entries(3).indexOf(Data.cls(4).name);
		load(list, () -> click(list, tech));
		assertEquals(entries(4), texts(list, R.id.text2title));
		load(list, () -> g.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(entries(3), texts(list, R.id.text2title));

		int board = entries(3).indexOf("Stock");
		assertEquals("", texts(list, R.id.type).get(board));
		click(list, board);
		Intent open = shadowOf(g).getNextStartedActivity();
		assertEquals(List2TITLES.class.getName(), open.getComponent().getClassName());
		assertEquals("Stock", open.getStringExtra("hot2board"));
		load(list, () -> g.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(entries(1), texts(list, R.id.text2title));
	}

	// Back while a class still loads: the root, from the cache, shows its own page though the class's page has come in.
	@Test
	public void groupsBackWhileAClassLoads() throws Exception {
		Group g = Robolectric.buildActivity(Group.class).setup().get();
		ListView list = g.getListView();
		Standins.until(() -> list.getAdapter() != null);
		ListAdapter root = list.getAdapter();
		click(list, entries(1).indexOf(Data.cls(3).name));
		g.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		QuickBoardsTest.join(g); // the class's page is in
		while (list.getAdapter() == root) shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(entries(1), texts(list, R.id.text2title));
	}

	// The menu's "go to a board" opens the typed board (here one the site lacks: the titles screen shows its failure
	// toast); a long press adds a board, not a class, to the quick boards.
	@Test
	public void groupsGoToBoardByNameAndAddToQuickBoards() {
		Group g = Robolectric.buildActivity(Group.class).setup().get();
		ListView list = g.getListView();
		Standins.until(() -> list.getAdapter() != null);
		g.onOptionsItemSelected(new RoboMenuItem(Group.MENU_GOTO_BOARD));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.input2BBone)).setText("NoSuchBoard");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(g).getNextStartedActivity();
		assertEquals(List2TITLES.class.getName(), open.getComponent().getClassName());
		assertEquals("NoSuchBoard", open.getStringExtra("hot2board"));
		List2TITLES t = Robolectric.buildActivity(List2TITLES.class, open).setup().get();
		Standins.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("抱歉!PTT網頁板不支援此看板~"));
		assertNull(((ListView) t.findViewById(android.R.id.list)).getAdapter());

		g.onContextItemSelected(contextItem(Group.Long2click2copy, 0));
		assertEquals(entries(1).get(0) + "是一個目錄，不是看板!", ShadowToast.getTextOfLatestToast());
		load(list, () -> click(list, 0));
		int board = entries(2).indexOf("Beauty");
		g.onContextItemSelected(contextItem(Group.Long2click2copy, board));
		assertEquals("加入完成!", ShadowToast.getTextOfLatestToast());
		assertEquals("Beauty", BoardListsTest.lastQuickBoard());
	}

	// The digest of a board: into a directory and back, and an article opens Reader.
	@Test
	public void digestDirectoriesAndArticle() {
		List2MAN man = digest("Android");
		ListView list = man.getListView();
		assertEquals(digestRows("Android", ""), texts(list, R.id.text2title));
		load(list, () -> click(list, 0));
		assertEquals(digestRows("Android", "D1"), texts(list, R.id.text2title));
		load(list, () -> man.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		List<String> root = digestRows("Android", "");
		assertEquals(root, texts(list, R.id.text2title));

		Data.Article a = Data.man("Android", "").articles.get(0);
		click(list, root.size() - 1);
		Intent read = shadowOf(man).getNextStartedActivity();
		assertEquals(Reader.class.getName(), read.getComponent().getClassName());
		assertEquals(man.getString(R.string.root_link_ptt_basic) + "/man/Android/" + a.id + ".html", read.getStringExtra("link"));
		assertEquals("◇ " + a.title, read.getStringExtra("title2clk"));
	}

	// An empty digest says so; a board without one, and hot boards and groups with the site down, show their failure
	// toasts.
	@Test
	public void emptyDigestMissingDigestAndSiteDown() throws Exception {
		List2MAN empty = digest("Empty");
		assertEquals(0, empty.getListView().getCount());
		assertEquals("尚無精華文章..\n", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		Intent i = new Intent().putExtra("board2man", "NoSuchBoard");
		List2MAN missing = Robolectric.buildActivity(List2MAN.class, i).setup().get();
		Standins.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("本版是否有精華區."));
		assertNull(missing.getListView().getAdapter());

		WebStandin.stop();
		try {
			for (Class<? extends ListActivity> c : Arrays.asList(List2HOT.class, Group.class)) {
				ShadowToast.reset();
				ListActivity down = Robolectric.buildActivity(c).setup().get();
				Standins.until(() -> ShadowToast.getTextOfLatestToast() != null);
				assertTrue(ShadowToast.getTextOfLatestToast().contains("PTT網頁版是否正常"));
				assertNull(down.getListView().getAdapter());
			}
		} finally {
			WebStandin.start();
		}
	}

	/** The rows of a class page: its sub-classes, then its boards. */
	static List<String> entries(int cls) {
		List<String> l = new ArrayList<>();
		for (Data.Cls c : Data.classes()) if (c.parent == cls) l.add(c.name);
		for (Data.Board b : Data.boards()) if (b.clsId == cls) l.add(b.name);
		return l;
	}

	/** The rows of a digest directory: its directories, then its articles. */
	static List<String> digestRows(String board, String path) {
		List<String> l = new ArrayList<>();
		Data.ManDir d = Data.man(board, path);
		for (Data.ManDir s : d.dirs) l.add(s.title);
		for (Data.Article a : d.articles) l.add("◇ " + a.title);
		return l;
	}

	static List2MAN digest(String board) {
		List2MAN man = Robolectric.buildActivity(List2MAN.class, new Intent().putExtra("board2man", board)).setup().get();
		Standins.until(() -> man.getListView().getAdapter() != null);
		return man;
	}

	/** Runs a step that loads a page, and waits until the list shows the new page. */
	static void load(ListView list, Runnable step) {
		ListAdapter before = list.getAdapter();
		step.run();
		Standins.until(() -> list.getAdapter() != before);
	}
}
