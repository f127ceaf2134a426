package obderel.ptt_now;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startOpensMainScreen() {
		Act_main a = Robolectric.buildActivity(Act_main.class).setup().get();
		assertNotNull(a.findViewById(R.id.btn_vboard));
	}
}
