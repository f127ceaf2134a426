package obderel.ptt_now;

import static obderel.ptt_now.BoardListsTest.click;
import static obderel.ptt_now.BoardListsTest.contextItem;
import static obderel.ptt_now.BoardListsTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Data;

/** Stars (starred in Reader, listed from the main screen's star button) and recent (what Reader read). */
@RunWith(RobolectricTestRunner.class)
public class StarsTest {
	static final String EMPTY = "無標記的文章.. |  |  | ";
	static final List<String> UNMARKED = Arrays.asList("", "", "");

	@Before
	public void setUp() throws Exception {
		Standins.web();
		Act_main.KEEP_TELNET = false;
	}

	/** Reads the articles in Reader, starring each, and opens the star list from the main screen. */
	static ActivityController<? extends List2star> stars(Data.Article... starred) {
		for (Data.Article a : starred) {
			ReaderTest.read(a).onOptionsItemSelected(new RoboMenuItem(Reader.MENU_STAR));
			assertEquals("已星號標記此文!", ShadowToast.getTextOfLatestToast());
		}
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		main.findViewById(R.id.btn_sflag).performClick();
		return Robolectric.buildActivity(List2star.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Each row: title | board | mark | author. */
	static List<String> rows(List2star s) {
		return texts(s.getListView(), R.id.TextView2title, R.id.TextView2nos, R.id.TextView2push, R.id.text2author);
	}

	static List<String> rows(List<String> marks, Data.Article... l) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.length; i++) r.add(l[i].title + " | " + l[i].board + " | " + marks.get(i) + " | " + l[i].author);
		return r;
	}

	static void menu(List2star s, int id) {
		s.onOptionsItemSelected(new RoboMenuItem(id));
	}

	/** Checks every row for new pushes and waits for the check to end. */
	static void check(List2star s) {
		menu(s, List2star.MENU_FLASH);
		Standins.until(() -> !s.myProcess2Dialog.isShowing());
	}

	// Newest star on top with its board and author; a push added to the bottom one shows as new, a deleted one as
	// DEL, the unchanged one stays unmarked. Opening the new one starts Reader as a star; what it read is then no
	// longer new.
	@Test
	public void openAndCheckNewPushes() {
		List<Data.Article> g = Data.articles("Gossiping");
		Data.Article a = g.get(2), b = g.get(3), c = g.get(4);
		ActivityController<? extends List2star> ctl = stars(a, b, c);
		List2star s = ctl.get();
		assertEquals(rows(UNMARKED, c, b, a), rows(s));
		Data.addPush(a.board, a.id, "推", "dave", "新推文");
		Data.delete(c.board, c.id);
		check(s);
		assertEquals(rows(Arrays.asList("DEL", "", "NEW"), c, b, a), rows(s));

		click(s.getListView(), 2);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(Reader.class.getName(), open.getComponent().getClassName());
		assertEquals(Arrays.asList(a.url(), a.title, a.author, true),
				Arrays.asList(open.getStringExtra("link"), open.getStringExtra("title2clk"), open.getStringExtra("author2clk"), open.getBooleanExtra("star_history", false)));
		ctl.pause();
		ReaderTest.read(open);
		ctl.resume();
		check(s);
		assertEquals(rows(Arrays.asList("DEL", "", ""), c, b, a), rows(s));
	}

	// Leaving the screen during the check ends it: its dialog closes and the next rows stay unchecked.
	@Test
	public void leavingEndsTheCheck() {
		List<Data.Article> g = Data.articles("Gossiping");
		Data.Article a = g.get(2), b = g.get(3), c = g.get(4);
		ActivityController<? extends List2star> ctl = stars(a, b, c);
		List2star s = ctl.get();
		Data.addPush(b.board, b.id, "推", "dave", "新推文");
		menu(s, List2star.MENU_FLASH);
		ctl.pause().stop().destroy();
		assertFalse(s.myProcess2Dialog.isShowing());
		Standins.until(() -> s.glb_check_star_i == 3);
		assertEquals(rows(UNMARKED, c, b, a), rows(s));
	}

	// Move to top, delete (in delete mode), restore the deleted, back up, clear, restore the backup.
	@Test
	public void moveDeleteRestoreClearBackup() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<Data.Article> g = Data.articles("Gossiping");
		Data.Article a = g.get(2), b = g.get(3), c = g.get(4);
		ActivityController<? extends List2star> ctl = stars(a, b, c);
		List2star s = ctl.get();
		s.onContextItemSelected(contextItem(List2star.Long2click2top, 1));
		assertEquals("該篇已置於最頂!!", ShadowToast.getTextOfLatestToast());
		assertEquals(rows(UNMARKED, b, c, a), rows(s));

		s.onContextItemSelected(contextItem(List2star.Long2click2delete, 0));
		ListView list = s.getListView();
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_delete).performClick();
		assertEquals(rows(UNMARKED, b, a), rows(s));
		menu(s, List2star.MENU_RECOVER);
		assertEquals(rows(UNMARKED, c, b, a), rows(s));

		menu(s, List2star.MENU_BACKUP);
		dialog(AlertDialog.BUTTON_POSITIVE); // back up
		dialog(AlertDialog.BUTTON_POSITIVE); // sure
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ptt_now/star.backup");
		assertEquals("檔案寫入完成!\n" + file.getPath(), ShadowToast.getTextOfLatestToast());
		menu(s, List2star.MENU_CLEAR);
		assertEquals(Arrays.asList(EMPTY), rows(s));
		ctl.pause();
		assertEquals(Arrays.asList(EMPTY), rows(stars().get()));
		ctl.resume();
		menu(s, List2star.MENU_BACKUP);
		dialog(AlertDialog.BUTTON_NEGATIVE); // restore
		dialog(AlertDialog.BUTTON_POSITIVE); // sure
		assertEquals("還原完成!", ShadowToast.getTextOfLatestToast());
		assertEquals(rows(UNMARKED, c, b, a), rows(s));
	}

	static void dialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog runs its choice through the main looper
	}

	// The recent list (main screen): what Reader read, newest on top, read again moves it up; opening one starts
	// Reader, not as a star; a new push shows; with recording off (tap on the title bar) Reader adds nothing.
	@Test
	public void recentListsWhatReaderReadAndChecks() {
		List<Data.Article> g = Data.articles("Gossiping");
		Data.Article a = g.get(2), b = g.get(3), c = g.get(4);
		for (Data.Article r : Arrays.asList(a, b, c, a)) ReaderTest.read(r);
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		main.clk2recent(null);
		ActivityController<List2star_RECENT> ctl = Robolectric.buildActivity(List2star_RECENT.class, shadowOf(main).getNextStartedActivity()).setup();
		List2star_RECENT s = ctl.get();
		assertEquals("最近瀏覽(啟用)", ((TextView) s.findViewById(R.id.text2star)).getText().toString());
		assertEquals(rows(UNMARKED, a, c, b), rows(s));

		click(s.getListView(), 2);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(b.url(), open.getStringExtra("link"));
		assertFalse(open.getBooleanExtra("star_history", true));
		Data.addPush(c.board, c.id, "推", "dave", "新推文");
		check(s);
		assertEquals(rows(Arrays.asList("", "NEW", ""), a, c, b), rows(s));

		s.findViewById(R.id.text2star).performClick();
		assertEquals("最近瀏覽(停用)", ((TextView) s.findViewById(R.id.text2star)).getText().toString());
		ctl.pause();
		ReaderTest.read(g.get(5));
		ctl.resume();
		menu(s, List2star.MENU_RECOVER);
		assertEquals(3, s.getListView().getAdapter().getCount());
	}
}
