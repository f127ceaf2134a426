package obderel.ptt_now;

import static obderel.ptt_now.QuickBoardsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.WebStandin;

/** Search, from the main screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void web() throws Exception {
		Standins.web();
	}

	static Search open() {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		main.findViewById(R.id.btn_spost).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// Checking the target here makes a wrong button fail at once instead of in a later cast or
		// lookup.
		assertEquals(Search.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(Search.class, started).setup().get();
	}

	/** Taps the view that shows exactly this label. */
	static void tap(Activity a, String label) {
		ArrayList<View> out = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
		// the loop below keeps only an exact match. Every match is cast to TextView.
		a.getWindow().getDecorView().findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : out)
			if (((TextView) v).getText().toString().equals(label)) {
				v.performClick();
				return;
			}
		// Reached only when no view shows the label exactly.
		fail("nothing shows " + label);
	}

	static void search(Search s, String key, String button) {
		((EditText) s.findViewById(R.id.input2KEYWORD)).setText(key);
		tap(s, button);
	}

	/** What the search page finds: newest first. */
	static List<Data.Article> hits(String board, Predicate<Data.Article> p) {
		List<Data.Article> l = new ArrayList<Data.Article>();
		// A null board means every board. Deleted articles are skipped because the page no longer
		// lists them.
		for (Data.Article a : board == null ? Data.allArticles() : Data.articles(board)) if (!a.deleted && p.test(a)) l.add(a);
		// List.sort is stable, so articles with the same time keep Data's order.
		l.sort(Comparator.comparingLong((Data.Article a) -> a.time).reversed());
		return l;
	}

	static void assertRows(ListView list, List<Data.Article> want) {
		waitRows(list, want.size());
		for (int i = 0; i < want.size(); i++) {
			// Each row's title is the article title, then " - 看板" and the board name, then the
			// site suffix.
			assertEquals(want.get(i).title + " - 看板" + want.get(i).board + " - 批踢踢實業坊", text(list, i, R.id.text2title));
			assertEquals(want.get(i).board, text(list, i, R.id.type));
		}
	}

	@Test
	public void titleInAllBoardsOpenShareHelp() {
		Search s = open();
		assertEquals(Color.YELLOW, ((TextView) s.findViewById(R.id.TextView_all)).getCurrentTextColor());
		search(s, "板規", "標題");
		List<Data.Article> want = hits(null, a -> a.title.contains("板規"));
		// Requiring more than ten hits keeps the row, click and share checks from passing on a
		// near-empty result.
		assertTrue(want.size() > 10);
		assertRows(s.getListView(), want);
		// With null as the picked title, the row still shows the title it was given, here "t".
		MyAdapter2search none = new MyAdapter2search(s, List.of("b"), List.of("t"), List.of("n"), null); // no title picked
		assertEquals("t", ((TextView) none.getView(0, null, s.getListView()).findViewById(R.id.text2title)).getText().toString());
		// Position 2 must open the third-newest hit, so its link is compared with want.get(2).
		s.getListView().performItemClick(null, 2, 2);
		Intent reader = shadowOf(s).getNextStartedActivity();
		assertEquals(Reader.class.getName(), reader.getComponent().getClassName());
		assertEquals(want.get(2).url(), reader.getStringExtra("link"));
		shadowOf(s).clickMenuItem(Search.MENU_SHARE);
		Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text must hold one title line for every hit, plus the newest hit's link.
		for (Data.Article a : want) assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(a.title + " - 看板" + a.board + " - 批踢踢實業坊\n"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(want.get(0).url()));
		shadowOf(s).clickMenuItem(Search.MENU_LEARN);
		assertEquals(s.getString(R.string.how2search), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** Exact finds no title with the words in this order, so the loose search runs by itself. */
	@Test
	public void exactFindsNothingThenLooseRetry() {
		Search s = open();
		tap(s, "概略");
		// Tapping 概略 switches the mode, and the label then reads 精確.
		assertEquals("精確", ((TextView) s.findViewById(R.id.TextView2search_mode)).getText().toString());
		search(s, "板規 Android", "標題");
		// The expected rows need both words in any order, with "android" matched
		// case-insensitively. The toast shows that the exact pass found nothing first.
		assertRows(s.getListView(), hits(null, a -> a.title.contains("板規") && a.title.toLowerCase().contains("android")));
		assertTrue(ShadowToast.showedToast("抱歉!無相關搜尋資料~\n"));
	}

	/** One board: its posts by an author, then every post whose text has a word only the bodies hold. */
	@Test
	public void authorThenAllInOneBoard() {
		Search s = open();
		s.findViewById(R.id.TextView_board).performClick();
		type(R.id.input2BBone, "Test");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Test", ((TextView) s.findViewById(R.id.TextView_board)).getText().toString());
		search(s, "carol", "作者");
		List<Data.Article> want = hits("Test", a -> a.author.equals("carol"));
		assertRows(s.getListView(), want);
		search(s, "內文", "全部");
		assertRows(s.getListView(), hits("Test", a -> String.join("\n", a.body).contains("內文")));
	}

	/** A search taken for a robot's gets the captcha page; its refresh builds the same captcha link again. */
	@Test
	public void captchaRefreshKeepsLink() {
		Search s = open();
		WebStandin.sorry = true;
		try {
			search(s, "板規", "標題");
			// String.valueOf turns a link that is still null into "null", so polling never throws
			// before the captcha page arrives.
			Standins.until(() -> String.valueOf(s.glb_captcha2link).endsWith("&q=abc&id=1234"));
			String link = s.glb_captcha2link;
			assertTrue(link.startsWith("https://www.google.com/sorry/index?continue=https"));
			// On the captcha dialog the negative button is 刷新, and it must rebuild the same link.
			press(AlertDialog.BUTTON_NEGATIVE); // 刷新
			assertEquals(link, s.glb_captcha2link);
		} finally {
			WebStandin.sorry = false;
		}
	}

	@Test
	public void noKeyAndSiteDown() throws Exception {
		Search s = open();
		search(s, "", "標題");
		// An empty keyword is rejected with a toast before any request is sent.
		assertEquals("請輸入關鍵字!", ShadowToast.getTextOfLatestToast());
		WebStandin.stop();
		try {
			search(s, "板規", "標題");
			Standins.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("抱歉!搜尋結果有問題.."));
		} finally {
			// Restarts the site and resets Data even when the assertion above fails.
			Standins.web();
		}
	}
}
