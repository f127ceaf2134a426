package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.WebStandin;

/** Job 11 (the article screen, its web part), against the web stand-in. Taps on links need native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	static final String FAIL = "   請確認:\n正常的網路連線或PTT網頁版是否正常.\n";

	@Before
	public void setUp() throws Exception {
		Standins.web();
		Act_main.KEEP_TELNET = false;
		List2TITLES_BASIC.BBS2TITLES = false;
	}

	/** Reader started as a board list starts it, once its load has ended. */
	static Reader read(Data.Article a) {
		return read(new Intent().putExtra("link", a.url()).putExtra("title2clk", a.title).putExtra("author2clk", a.author).putExtra("star_history", false));
	}

	static Reader read(Intent open) {
		Reader r = Robolectric.buildActivity(Reader.class, open).setup().get();
		Standins.until(() -> !r.myProcess2Dialog.isShowing());
		return r;
	}

	static String text(Reader r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	/** Taps the n-th "[圖片]" link of the article and returns what the tap started. */
	static Intent tapPicture(Reader r, int n) {
		return tap(r, "[圖片]", n);
	}

	/** Taps the n-th link whose text is label. */
	static Intent tap(Reader r, String label, int n) {
		TextView inner = r.findViewById(R.id.text2inner);
		Standins.until(() -> inner.getLayout() != null);
		Spanned s = (Spanned) inner.getText();
		int off = s.toString().indexOf(label);
		for (int i = 0; i < n; i++) off = s.toString().indexOf(label, off + 1);
		Layout l = inner.getLayout();
		int line = l.getLineForOffset(off + 1);
		float x = l.getPrimaryHorizontal(off + 1) + inner.getTotalPaddingLeft(), y = l.getLineBaseline(line) - 2 + inner.getTotalPaddingTop();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			inner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		return shadowOf(r).getNextStartedActivity();
	}

	// From a board's titles: the meta lines as the header, the body with its links and pictures, one line a push;
	// the recent list gets a record; a link opens the browser, a picture's link the gallery on that picture.
	@Test
	public void articleFromBoardListShowsTextPushesLinksAndPictures() {
		Data.Article a = Data.articles("Beauty").get(4);
		List2TITLES t = Robolectric.buildActivity(List2TITLES.class, BoardListsTest.titlesIntent("Beauty")).setup().get();
		ListView list = t.findViewById(android.R.id.list);
		Standins.until(() -> list.getAdapter() != null);
		BoardListsTest.click(list, list.getCount() - 3);
		Reader r = read(shadowOf(t).getNextStartedActivity());

		assertEquals("作者 : " + a.author + " (" + a.nick + ")\n看板 : Beauty\n標題 : " + a.title + "\n時間 : " + Data.fmt(a.time, "EEE MMM d HH:mm:ss yyyy"),
				text(r, R.id.text2title));
		String body = text(r, R.id.text2inner);
		assertTrue(body.startsWith(a.body.get(0) + "\n" + a.body.get(1) + "\n"));
		List<String> pushes = new ArrayList<>();
		for (Data.Push p : a.pushes) pushes.add(p.tag + " " + p.user + ": " + p.text + " " + Data.fmt(p.time, "MM/dd HH:mm"));
		assertTrue(body.trim().endsWith("※ 文章網址: " + a.url() + "\n" + String.join("\n", pushes)));
		List<String> pics = a.pictures(), links = new ArrayList<>();
		Spanned s = (Spanned) ((TextView) r.findViewById(R.id.text2inner)).getText();
		for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) links.add(u.getURL());
		assertEquals(Arrays.asList(pics.get(0), "pttnow2gallery://" + pics.get(0), pics.get(1), "pttnow2gallery://" + pics.get(1), a.url()), links);

		int len = r.getSharedPreferences("STAR_TITLE", 0).getInt("NEW_LENGTH", 0);
		assertEquals(a.title + "\n" + a.url() + "+@" + a.author + "#*" + len + "^^" + len + "$%\n",
				r.getSharedPreferences("RECENT_TITLE", 0).getString("RECENT_ALL2string", null));

		Intent web = tap(r, a.url(), 0);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(a.url(), web.getDataString());
		Intent gallery = tapPicture(r, 1);
		assertEquals(Act_gallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals(pics.get(1), gallery.getStringExtra("link_pic2clk"));
	}

	// A deleted article and a site that is down: the failure toast, no text, length 0, no recent record.
	@Test
	public void deletedArticleAndSiteDown() throws Exception {
		Data.Article a = Data.articles("Gossiping").get(3);
		assertTrue(Data.delete(a.board, a.id));
		for (boolean down : new boolean[] {false, true}) {
			if (down) WebStandin.stop();
			try {
				ShadowToast.reset();
				Reader r = read(down ? Data.articles("Gossiping").get(4) : a);
				assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
				assertEquals("", text(r, R.id.text2inner));
				assertEquals(0, r.getSharedPreferences("STAR_TITLE", 0).getInt("NEW_LENGTH", -1));
				assertNull(r.getSharedPreferences("RECENT_TITLE", 0).getString("RECENT_ALL2string", null));
			} finally {
				if (down) Standins.web();
			}
		}
	}
}
