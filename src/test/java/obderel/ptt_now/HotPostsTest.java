package obderel.ptt_now;

import static obderel.ptt_now.QuickBoardsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.WebStandin;

/** Hot posts, from the main screen's button once the over-18 question is answered. */
@RunWith(RobolectricTestRunner.class)
public class HotPostsTest {

	@Before
	public void web() throws Exception {
		Standins.web();
	}

	/** Answers the over-18 question with the given button, taps again and opens the list. */
	static List2HOT_POST open(int answer) {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		// Before the question is answered, the tap only raises the dialog, so no activity may have
		// been started yet.
		main.findViewById(R.id.btn_hpost).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		press(answer);
		main.findViewById(R.id.btn_hpost).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(List2HOT_POST.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(List2HOT_POST.class, started).setup().get();
	}

	/** The posts the API gives, most pushes first. */
	static List<Data.Article> hot(String board, boolean beauty) {
		List<Data.Article> l = new ArrayList<Data.Article>();
		for (Data.Article a : Data.allArticles())
			if (!a.deleted && (board == null || a.board.equals(board)) && (beauty || !a.board.equals("Beauty"))) l.add(a);
		// reversed() flips the whole chain, so both keys run in descending order. For example, of
		// two posts with 3 pushes at times 100 and 200, the one at 200 comes first.
		l.sort(Comparator.comparingInt((Data.Article a) -> a.pushes.size()).thenComparingLong(a -> a.time).reversed());
		return l;
	}

	static void assertRows(ListView list, List<Data.Article> want) {
		// Waiting on the exact count keeps the row reads from racing the fetch thread.
		waitRows(list, want.size());
		for (int i = 0; i < want.size(); i++) {
			assertEquals(want.get(i).title, text(list, i, R.id.text2title));
			assertEquals(want.get(i).board, text(list, i, R.id.text2note));
		}
	}

	@Test
	public void bothTabsAndOpenOne() {
		List2HOT_POST h = open(AlertDialog.BUTTON_POSITIVE);
		ListView list = h.getListView();
		List<Data.Article> all = hot(null, true);
		assertRows(list, all);
		h.findViewById(R.id.hot2today).performClick();
		assertRows(list, hot("Gossiping", true));
		h.findViewById(R.id.hot2now).performClick();
		assertRows(list, all);
		// Position 1 is the second post, which ties the link and title extras to all.get(1).
		list.performItemClick(null, 1, 1);
		Intent reader = shadowOf(h).getNextStartedActivity();
		assertEquals(Reader.class.getName(), reader.getComponent().getClassName());
		assertEquals(all.get(1).url(), reader.getStringExtra("link"));
		assertEquals(all.get(1).title, reader.getStringExtra("title2clk"));
	}

	/** Declined: no Beauty posts; and the API down gives the check-your-network toast. */
	@Test
	public void declinedHidesBeautyAndApiDown() throws Exception {
		List2HOT_POST h = open(AlertDialog.BUTTON_NEGATIVE);
		assertRows(h.getListView(), hot(null, false));
		WebStandin.stop();
		try {
			h.findViewById(R.id.hot2today).performClick();
			// String.valueOf turns a not-yet-shown toast (null) into "null", so the wait keeps
			// polling instead of failing.
			Standins.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("正常的網路連線"));
		} finally {
			Standins.web();
		}
	}

	@Test
	public void longPressMenu() throws Exception {
		List2HOT_POST h = open(AlertDialog.BUTTON_POSITIVE);
		ListView list = h.getListView();
		List<Data.Article> all = hot(null, true);
		waitRows(list, all.size());
		int pos = 0;
		while (!all.get(pos).title.startsWith("Re: ")) pos++;
		Data.Article a = all.get(pos);
		menu(list, pos, "以其他瀏覽器開啟..");
		Intent i = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(a.url(), i.getDataString());
		menu(list, pos, "同標題文章串..");
		i = shadowOf(h).getNextStartedActivity();
		assertEquals(List2TITLES.class.getName(), i.getComponent().getClassName());
		assertEquals(a.board, i.getStringExtra("hot2board"));
		// substring(4) drops the "Re: " so the thread search uses the bare, URL-encoded title.
		assertEquals("/search?q=" + URLEncoder.encode(a.title.substring(4), "UTF-8"), i.getStringExtra("index2board"));
		menu(list, pos, "查詢AID..");
		ShadowAlertDialog d = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals(a.id, PTT_LIB.AID2LINK_DEC(d.getTitle().toString().replaceFirst("^AID=#", ""))); // the AID shown decodes back to the file name
		assertEquals(a.url(), d.getMessage().toString());
		menu(list, pos, "搜尋相關討論..");
		i = shadowOf(h).getNextStartedActivity();
		assertEquals(Search.class.getName(), i.getComponent().getClassName());
		assertEquals(a.board, i.getStringExtra("search_board"));
		assertEquals(a.title, i.getStringExtra("search_key"));
		assertTrue(i.getBooleanExtra("search_auto2all", false));
		// Search runs it at once, in that board: the post itself is what it finds
		ListView found = Robolectric.buildActivity(Search.class, i).setup().get().getListView();
		waitRows(found, 1);
		// Search is expected to title its result as the post's page title, including the board
		// name.
		assertEquals(a.title + " - 看板" + a.board + " - 批踢踢實業坊", text(found, 0, R.id.text2title));
	}
}
