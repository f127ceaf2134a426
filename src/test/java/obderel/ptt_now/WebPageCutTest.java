package obderel.ptt_now;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// BIRD_LIB's cutting of ptt.cc pages (in the site's page format), as the star check and the article use it.
@RunWith(RobolectricTestRunner.class)
public class WebPageCutTest {
	static final String ESC = "\u001b";

	// The text after the first head up to the first tail after it; null when either is missing or
	// nothing lies between them, so callers can tell a missing field from a found one.
	@Test
	public void subStringAndPageUp() {
		String pageUp = "<a class=\"btn wide\" href=\"/bbs/Test/index1233.html\">&lsaquo; 上頁</a>";
		assertEquals("Test/index1233.html", BIRD_LIB.getSubString("href=\"/bbs/", "\">&lsaquo; 上頁</a>", pageUp));
		assertNull(BIRD_LIB.getSubString("href=\"/bbs/", "\">&lsaquo; 上頁</a>", "<a class=\"btn wide disabled\">&lsaquo; 上頁</a>"));
		assertNull(BIRD_LIB.getSubString("<div class=\"nrec\">", "</span>", "<div class=\"nrec\"></div>"));
		assertNull(BIRD_LIB.getSubString("<div class=\"nrec\">", "</div>", "<div class=\"nrec\"></div>"));
		// a tail that occurs only before the head does not count
		assertNull(BIRD_LIB.getSubString("<b>", "</b>", "x</b> <b>y"));
		assertNull(BIRD_LIB.getSubString("<b>", "</b>", null));
		// text with no link gives no picture
		assertEquals("", BIRD_LIB.CHK_SHORT2JPG("no link here"));

		assertEquals(1233, BIRD_LIB.findpageup_num("https://www.ptt.cc/bbs/Test/index1233.html"));
		assertEquals(1000, BIRD_LIB.findpageup_num("https://www.ptt.cc/bbs/Test/search?page=2&q=x"));
	}

	// The article body with its pushes is cut by the app's own markers, then each push line becomes
	// "<tag> <user>...", spans close as </> and divs go.
	@Test
	public void articleWithPushes() {
		Context ctx = RuntimeEnvironment.getApplication();
		String page = "<html><body><div id=\"topbar\"><a href=\"/bbs/Test/index.html\">看板 Test</a></div>\n"
				+ "<div id=\"main-content\" class=\"bbs-screen bbs-content\"><div class=\"article-metaline\"><span class=\"article-meta-tag\">作者</span><span class=\"article-meta-value\">alice (Alice)</span></div>\n"
				+ "body line 1\n"
				+ "<span class=\"f3\">colored</span>\n"
				+ "--\n"
				+ "<span class=\"f2\">※ 發信站: 批踢踢實業坊(ptt.cc)\n"
				+ "</span><div class=\"push\"><span class=\"hl push-tag\">推 </span><span class=\"f3 hl push-userid\">bob</span><span class=\"f3 push-content\">: 好文</span><span class=\"push-ipdatetime\"> 09/13 12:30\n"
				+ "</span></div><div class=\"push\"><span class=\"f1 hl push-tag\">噓 </span><span class=\"f3 hl push-userid\">carol</span><span class=\"f3 push-content\">: 不好</span><span class=\"push-ipdatetime\"> 09/13 12:31\n"
				+ "</span></div><div class=\"push\"><span class=\"f1 hl push-tag\">→ </span><span class=\"f3 hl push-userid\">dave</span><span class=\"f3 push-content\">: 補充</span><span class=\"push-ipdatetime\"> 09/13 12:32\n"
				+ "</span></div></div>\n"
				+ "<div id=\"article-polling\" data-offset=\"0\"></div>\n</body></html>\n";
		String body = BIRD_LIB.getSubString(ctx.getString(R.string.STR2text_header), ctx.getString(R.string.STR2text_tail), page);
		assertNotNull(body);
		String expected = "<div class=\"article-metaline\"><span class=\"article-meta-tag\">作者</><span class=\"article-meta-value\">alice (Alice)</>\n"
				+ "body line 1\n"
				+ "<span class=\"f3\">colored</>\n"
				+ "--\n"
				+ "<span class=\"f2\">※ 發信站: 批踢踢實業坊(ptt.cc)\n"
				+ "推 bob</><span class=\"f3 push-content\">: 好文</><span class=\"push-ipdatetime\"> 09/13 12:30\n"
				+ "噓 carol</><span class=\"f3 push-content\">: 不好</><span class=\"push-ipdatetime\"> 09/13 12:31\n"
				+ "→ dave</><span class=\"f3 push-content\">: 補充</><span class=\"push-ipdatetime\"> 09/13 12:32\n"
				+ "</>\n"
				+ "\n";
		assertEquals(expected, BIRD_LIB.PTTWEB_INNER_CHANGE(body));
	}

	// Web colours: a bright "fN hl" span shows the same colour as the BBS's bright code ESC[1;3Nm,
	// a plain "fN" a different (dim) one; text without spans is left alone.
	@Test
	public void ctrl2colorMatchesBbsColours() {
		for (int n = 0; n <= 7; n++) {
			String bbs = PTT_LIB.BBSCTRL_CODE2HTML(ESC, ESC + "[1;3" + n + "mx");
			assertEquals("f" + n + " hl", bbs, BIRD_LIB.CTRL2COLOR_INNER("<span class=\"f" + n + " hl\">x"));
			if (n > 0) {
				String dim = BIRD_LIB.CTRL2COLOR_INNER("<span class=\"f" + n + "\">x");
				assertTrue(dim, dim.startsWith("</><font color='#") && dim.endsWith("'>x"));
				assertNotEquals(bbs, dim);
			}
		}
		assertEquals("plain <b>text</b>", BIRD_LIB.CTRL2COLOR_INNER("plain <b>text</b>"));
	}
}
