/*
 * Drives the launcher Act_main through Robolectric and checks what the main screen starts. One
 * test brings up the BBS server from Standins, checks that the app runs under MyApplication with
 * the board button shown, and draws the window into a PNG. The other tests tap buttons and read
 * the Intent each tap queued through shadowOf(...).getNextStartedActivity(). The choice made on
 * one launch is checked by building a fresh Act_main, since the saved choice only acts when the
 * next instance starts.
 */
package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, as the host does it: the stand-in servers, then MyApplication and the launcher
 * Act_main. The README's start command runs this class; it saves a picture of the screen to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startOpensMainScreenAndSavesItsPicture() throws Exception {
		Standins.bbs();
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		assertTrue(main.getApplication() instanceof MyApplication);
		View screen = main.getWindow().getDecorView();
		assertTrue(screen.findViewById(R.id.btn_vboard).isShown());

		// The bitmap takes the decor view's size after setup() has laid it out. The class's NATIVE
		// graphics mode is what lets draw() paint real pixels into it.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/start-screen.png");
		// The path is relative, so it resolves against the test run's working directory. mkdirs
		// creates target when it is absent.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so compress ignores the quality argument of 100.
			assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}

	// The buttons whose screens no other test opens from their tap.
	@Test
	public void eachMainScreenButtonOpensItsScreen() {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		assertOpens(main, R.id.btn_hotboard, List2HOT.class);
		assertOpens(main, R.id.btn_sflag, List2star.class);
		assertOpens(main, R.id.btn_group, Group.class);
		// Here clk2recent is called directly with a null View rather than through a button tap.
		main.clk2recent(null);
		assertEquals(List2star_RECENT.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openOnStartChoiceRunsAtNextStartAndAboutShowsHelp() {
		Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
		main.findViewById(R.id.auto_group).performClick();
		assertEquals("下次開啟時將自動執行!", ShadowToast.getTextOfLatestToast());
		// The tap only saves the choice, so this screen starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		Act_main next = Robolectric.buildActivity(Act_main.class).setup().get();
		// A fresh launch reads the saved choice and starts Group at once.
		assertEquals(Group.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		// The same choice again clears it.
		next.findViewById(R.id.auto_group).performClick();
		// A third launch starts nothing, which shows that the second tap cleared the choice.
		assertNull(shadowOf(Robolectric.buildActivity(Act_main.class).setup().get()).getNextStartedActivity());

		next.findViewById(R.id.btn_about).performClick();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(next.getString(R.string.update_msg), shadowOf(about).getMessage().toString());
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's handling runs through the main looper, so idling is what lets the follow-up
		// help dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("使用教學或建議", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	/**
	 * This pops the next started Intent. If the tap started nothing, started is null and
	 * getComponent() throws instead of failing the assert.
	 */
	private static void assertOpens(Activity main, int button, Class<?> screen) {
		main.findViewById(button).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}
}
