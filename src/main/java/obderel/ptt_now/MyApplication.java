/*
 * Starts the imported DalvovelTrek SDK at process start with an id and key from resources.
 */
package obderel.ptt_now;

import android.app.Application;

import com.dalvovel.net.trek.DalvovelTrek;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		DalvovelTrek.init(this, getString(R.string.ad_dalvovel_id),getString(R.string.ad_dalvovel_key));
	}
}
