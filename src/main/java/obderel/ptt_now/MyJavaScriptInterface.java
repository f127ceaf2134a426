/*
 * Exposes processHTML to WebView JavaScript, which logs and forwards the HTML to catchHTML, empty
 * unless overridden.
 */
package obderel.ptt_now;

import android.util.Log;
import android.webkit.JavascriptInterface;

class MyJavaScriptInterface {
	@JavascriptInterface
	public void processHTML(String html) {
		Log.e("TMP","html by java test");
		catchHTML(html);
	}
	
	public void catchHTML(String html){}
	
}
