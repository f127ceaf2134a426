package obderel.ptt_now;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.BbsStandin;
import standin.Data;
import standin.WebStandin;

/** Starts the stand-ins with fresh data, and runs the UI until a screen shows what a test waits for. */
final class Standins {

	static void web() throws Exception {
		WebStandin.start();
		Data.reset();
	}

	/** The BBS stand-in with fresh data, and no link left over from an earlier test. */
	static void bbs() throws Exception {
		web();
		BbsStandin.start();
		BbsStandin.reset();
		PTT_LIB.DISCONNET_PTT();
		if (PTT_LIB.mThread2TELNET != null) PTT_LIB.mThread2TELNET.interrupt();
		PTT_LIB.mThread2TELNET = null;
		PTT_LIB.telnet = null;
		PTT_LIB.handler_telnet = null;
		Act_main.KEEP_TELNET = false;
		List2TITLES_BASIC.BBS2TITLES = false;
	}

	/** Runs the main looper until done holds; the app loads pages on its own threads. */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
