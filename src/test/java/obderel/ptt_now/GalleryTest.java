package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import standin.Data;

/** The gallery, opened by a picture of an article in Reader, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	@Before
	public void setUp() throws Exception {
		Standins.web();
		Act_main.KEEP_TELNET = false;
	}

	// Five pictures, opened on the second: the pages around it load, the menu loads all of them; paging shows each
	// picture's number and link; save one, then save all, queue the pictures' downloads.
	@Test
	public void pagesLoadAllSaveOneSaveAll() {
		Data.Article a = Data.articles("Beauty").get(1);
		List<String> body = new ArrayList<>(a.body);
		for (int i = 0; i < 3; i++) body.add(Data.SITE + "/pic/" + (90 + i) + ".jpg");
		assertTrue(Data.edit(a.board, a.id, null, body));
		List<String> pics = a.pictures();
		assertEquals(5, pics.size());

		Act_gallery g = Robolectric.buildActivity(Act_gallery.class, ReaderTest.tapPicture(ReaderTest.read(a), 1)).setup().get();
		ViewPager pager = g.findViewById(R.id.vPager);
		TextView top = g.findViewById(R.id.text2top);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("(2/5)\n" + pics.get(1) + "\n", top.getText().toString());
		waitLoaded(g, 0, 1, 2, 3);
		assertFalse(loaded(g, 4));
		g.onOptionsItemSelected(new RoboMenuItem(Act_gallery.MENU_LOAD_ALL));
		assertEquals("開始載入全部圖片..", ShadowToast.getTextOfLatestToast());
		waitLoaded(g, 4);

		pager.setCurrentItem(4);
		assertEquals("(5/5)\n" + pics.get(4) + "\n", top.getText().toString());
		g.onOptionsItemSelected(new RoboMenuItem(Act_gallery.MENU_SAVE1));
		assertEquals("開始下載..\n" + pics.get(4), ShadowToast.getTextOfLatestToast());
		g.onOptionsItemSelected(new RoboMenuItem(Act_gallery.MENU_SAVE_ALL));
		assertEquals("開始下載全部圖片.. ", ShadowToast.getTextOfLatestToast());
		ShadowDownloadManager dm = shadowOf((DownloadManager) g.getSystemService(Context.DOWNLOAD_SERVICE));
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ptt_now");
		List<String> want = new ArrayList<>(), got = new ArrayList<>();
		for (String pic : pics.subList(4, 5)) want.add(pic + " > " + Uri.fromFile(new File(dir, pic.substring(pic.lastIndexOf('/') + 1))));
		for (String pic : pics) want.add(pic + " > " + Uri.fromFile(new File(dir, pic.substring(pic.lastIndexOf('/') + 1))));
		for (long id = 0; got.size() < dm.getRequestCount(); id++) // ids in the order queued
			if (dm.getRequest(id) != null) got.add(shadowOf(dm.getRequest(id)).getUri() + " > " + shadowOf(dm.getRequest(id)).getDestination());
		assertEquals(want, got);
	}

	// Two pictures of one file name at different links keep their own cache files.
	@Test
	public void cacheFilePerLink() {
		assertNotEquals(BMP_FileCache.getImage_path(Data.SITE + "/a/1.jpg"), BMP_FileCache.getImage_path(Data.SITE + "/b/1.jpg"));
	}

	/** Waits for the pages' pictures; Picasso hands them over in batches after a delay, so the clock is moved on. */
	static void waitLoaded(Act_gallery g, int... pages) {
		Standins.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (int i : pages) if (!loaded(g, i)) return false;
			return true;
		});
	}

	/** Whether page i shows its picture (the stand-in's pictures are 64 x 48). */
	static boolean loaded(Act_gallery g, int i) {
		ImageView page = (ImageView) ((Act_gallery.MyPagerAdapter) ((ViewPager) g.findViewById(R.id.vPager)).getAdapter()).mListViews.get(i);
		return page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 64;
	}
}
