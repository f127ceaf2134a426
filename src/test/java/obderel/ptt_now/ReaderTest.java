package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.WebStandin;

/** The article screen, its web part, against the web stand-in. Taps on links need native graphics. */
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

	// What the help page promises: share (title and link), display settings (font size, pictures in place, kept for the next
	// article), the volume keys scroll a page, a swipe left opens the gallery on the first picture, a swipe right closes.
	@Test
	public void shareDisplaySettingsVolumeKeysAndSwipes() {
		Data.Article a = Data.articles("Beauty").get(4);
		Reader r = read(a);
		r.onOptionsItemSelected(new RoboMenuItem(Reader.MENU_SHARE));
		Intent share = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Intent.ACTION_SEND, "text/plain", a.title + "\n" + a.url()),
				Arrays.asList(share.getAction(), share.getType(), share.getStringExtra(Intent.EXTRA_TEXT)));

		r.onOptionsItemSelected(new RoboMenuItem(Reader.MENU_SET));
		AlertDialog set = (AlertDialog) ShadowDialog.getLatestDialog();
		View view = set.findViewById(android.R.id.custom);
		find(view, SeekBar.class).setProgress(20);
		find(view, CheckBox.class).setChecked(true);
		set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (Reader shown : new Reader[] {r, read(a)}) {
			TextView inner = shown.findViewById(R.id.text2inner);
			assertEquals(30f, inner.getTextSize(), 0.01f);
			Spanned s = (Spanned) inner.getText();
			Standins.until(() -> { // Picasso hands the pictures over in batches after a delay
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return s.getSpans(0, s.length(), ImageSpan.class).length == 2 && s.getSpans(0, s.length(), ImageSpan.class)[1].getDrawable().getLevel() == 1;
			});
			Drawable pic = s.getSpans(0, s.length(), ImageSpan.class)[0].getDrawable();
			assertEquals(Arrays.asList(1, 64, 48), Arrays.asList(pic.getLevel(), pic.getBounds().width(), pic.getBounds().height()));
		}

		ScrollView scroll = r.findViewById(R.id.scroll2inner);
		r.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		scroll.computeScroll(); // as the next frame's draw does, once the smooth scroll has had its time
		assertEquals(scroll.getHeight(), scroll.getScrollY());

		swipe(r, -200);
		Intent gallery = shadowOf(r).getNextStartedActivity();
		assertEquals(Act_gallery.class.getName(), gallery.getComponent().getClassName());
		Act_gallery g = Robolectric.buildActivity(Act_gallery.class, gallery).setup().get();
		assertEquals("(1/2)\n" + a.pictures().get(0) + "\n", ((TextView) g.findViewById(R.id.text2top)).getText().toString());
		assertFalse(r.isFinishing());
		swipe(r, 200);
		assertTrue(r.isFinishing());
	}

	static void swipe(Reader r, float dx) {
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 200, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240 + dx, 210, 0));
	}

	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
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
