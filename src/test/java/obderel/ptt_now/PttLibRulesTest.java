package obderel.ptt_now;

import static org.junit.Assert.*;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// PTT_LIB's rules for the AID shown on hot posts, the push pieces sent to the BBS and the BBS colours.
@RunWith(RobolectricTestRunner.class)
public class PttLibRulesTest {
	static final Charset BIG5 = Charset.forName("BIG5");
	static final String ESC = "\u001b";

	// AID = 48 bits (4 bits M/G, 32 bits of the decimal part, 12 bits of the hex part) in 8 base-64
	// digits of 0-9A-Za-z-_. 1234567890 = 0x499602D2, so M.1234567890.A.ABC is 0x0499602D2ABC =
	// 1,9,37,32,11,18,42,60 = "19bWBIgy"; 1700000000 = 0x6553F100 with FFF is 1,37,20,63,4,0,63,63.
	@Test
	public void aidCodec() {
		assertEquals("19bWBIgy", PTT_LIB.LINK2AID_DEC("https://www.ptt.cc/bbs/Test/M.1234567890.A.ABC.html"));
		assertEquals("1bK_40__", PTT_LIB.LINK2AID_DEC("https://www.ptt.cc/bbs/Gossiping/M.1700000000.A.FFF.html"));
		// http and text after .html are accepted; 1609459200 with F3E gives a '-' digit.
		assertEquals("1VxcO0y-", PTT_LIB.LINK2AID_DEC("http://www.ptt.cc/bbs/Test/M.1609459200.A.F3E.html?x=1"));
		assertNull(PTT_LIB.LINK2AID_DEC("https://www.ptt.cc/bbs/Test/index.html"));
		assertNull(PTT_LIB.LINK2AID_DEC(null));

		assertEquals("M.1234567890.A.ABC", PTT_LIB.AID2LINK_DEC("19bWBIgy"));
		// top four bits set: a G. file; a small hex part keeps its leading zero
		assertEquals("G.1234567890.A.ABC", PTT_LIB.AID2LINK_DEC("59bWBIgy"));
		assertEquals("M.1700000000.A.05A", PTT_LIB.AID2LINK_DEC("1bK_401Q"));
		assertEquals("M.1609459200.A.F3E", PTT_LIB.AID2LINK_DEC(PTT_LIB.LINK2AID_DEC("https://www.ptt.cc/bbs/Test/M.1609459200.A.F3E.html")));
		assertEquals("19bWBIg", PTT_LIB.AID2LINK_DEC("19bWBIg"));
		assertNull(PTT_LIB.AID2LINK_DEC(null));
	}

	// A push longer than the BBS input field is sent in pieces: each fits in the limit in Big5 bytes,
	// no character is cut, nothing is lost, and a piece ends only where the next character won't fit.
	@Test
	public void big5SplitOfLongPush() {
		String sixteen = "一二三四五六七八九十一二三四五六";
		assertArrayEquals(new String[]{sixteen}, PTT_LIB.STR_UTF2BIG52UTF8_split(sixteen, 32, "\r"));
		// "a" shifts every character by one byte: byte 32 is the middle of the 16th character,
		// so the first piece holds 31 bytes.
		String twenty = "一二三四五六七八九十一二三四五六七八九十";
		assertArrayEquals(new String[]{"a" + twenty.substring(0, 15), twenty.substring(15)},
				PTT_LIB.STR_UTF2BIG52UTF8_split("a" + twenty, 32, "\r"));

		String msg = "今天天氣很好, let's go! 推推ABC 測試一下長推文的切法 x 這裡還有更多的字 123 結尾";
		// odd limit, mixed widths
		String[] pieces = PTT_LIB.STR_UTF2BIG52UTF8_split(msg, 9, "\r");
		assertTrue(pieces.length > 1);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < pieces.length; i++) {
			int len = pieces[i].getBytes(BIG5).length;
			assertTrue("piece " + i + " too long", len <= 9 && len > 0);
			assertFalse("cut character", pieces[i].contains("\ufffd"));
			if (i < pieces.length - 1)
				assertTrue("piece " + i + " could hold more", len + pieces[i + 1].substring(0, 1).getBytes(BIG5).length > 9);
			all.append(pieces[i]);
		}
		assertEquals(msg, all.toString());
	}

	// BBS colour codes become font tags for Html.fromHtml: the foreground 3x picks the colour
	// whatever comes before or after it; a background alone and the reset are left as they are,
	// and text that looks like markup is shown as text.
	@Test
	public void bbsColourCodesToHtml() {
		assertEquals("", PTT_LIB.BBSCTRL_CODE2HTML(ESC, null));
		assertEquals("&lt;b&gt;x&lt;/b&gt;", PTT_LIB.BBSCTRL_CODE2HTML(ESC, "<b>x</b>"));
		assertEquals("</><font color='#FF6666'>紅" + ESC + "[m",
				PTT_LIB.BBSCTRL_CODE2HTML(ESC, ESC + "[1;31m紅" + ESC + "[m"));
		assertEquals("</><font color='#FFFF66'>黃", PTT_LIB.BBSCTRL_CODE2HTML(ESC, ESC + "[0;33;44m黃"));
		assertEquals("</><font color='#6666FF'>藍", PTT_LIB.BBSCTRL_CODE2HTML(ESC, ESC + "[47;34m藍"));
		assertEquals(ESC + "[41m底", PTT_LIB.BBSCTRL_CODE2HTML(ESC, ESC + "[41m底"));
	}
}
