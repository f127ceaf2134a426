/*
 * Checks that Act_main inflates its layout and shows a terms dialog that cannot be cancelled on
 * every start, until the dialog's positive button is pressed. Dialogs are counted from everything
 * Robolectric has shown during the test.
 */
package obderel.ptt_now;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The main screen inflates its layout and asks for the user terms until they are agreed to.
@RunWith(RobolectricTestRunner.class)
public class UserTermsTest {

	/**
	 * Picks out, by title, the terms dialogs among all dialogs shown in this test, so the list
	 * grows by one for each start that asks.
	 */
	static List<AlertDialog> termsShown() {
		List<AlertDialog> terms = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "請確認使用者條款".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				terms.add((AlertDialog) d);
		return terms;
	}

	@Test
	public void termsAskedUntilAgreed() {
		Act_main first = Robolectric.buildActivity(Act_main.class).setup().get();
		assertNotNull(first.findViewById(R.id.btn_vboard));
		assertNotNull(first.findViewById(R.id.bbs_title));
		assertEquals(1, termsShown().size());
		AlertDialog terms = termsShown().get(0);
		assertTrue(terms.isShowing());
		assertEquals(first.getString(R.string.ugc_content), String.valueOf(shadowOf(terms).getMessage()));
		assertFalse(shadowOf(terms).isCancelable());

		// not answered: the next start asks again
		Robolectric.buildActivity(Act_main.class).setup();
		// The second, unanswered start added a second terms dialog.
		assertEquals(2, termsShown().size());

		termsShown().get(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's handling only runs once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(termsShown().get(1).isShowing());

		// agreed: the next start opens without asking
		Act_main next = Robolectric.buildActivity(Act_main.class).setup().get();
		assertNotNull(next.findViewById(R.id.btn_vboard));
		// Still two: the third start showed no new terms dialog.
		assertEquals(2, termsShown().size());
	}
}
