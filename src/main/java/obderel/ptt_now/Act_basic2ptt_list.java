/*
 * Fetches a page's text for list screens, passing the bundled certificate asset to BIRD_LIB below
 * Android N and using another BIRD_LIB fetch from N on.
 */
package obderel.ptt_now;

import android.app.ListActivity;

import java.io.IOException;

public class Act_basic2ptt_list extends ListActivity {
	
	public String Auto2PTT_URLConnect2getWEB(String linkString)
			throws IOException {
		String web2text = null;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			web2text = BIRD_LIB.PTT_URLConnect2getWEB(linkString, this
					.getAssets().open("pttweb_new.cer"));
		} 
		else {
			web2text = BIRD_LIB.GET2getWEB_UTF8_COOKIE_PTT18(linkString);
		}
		return web2text;
	}
		
	
}
