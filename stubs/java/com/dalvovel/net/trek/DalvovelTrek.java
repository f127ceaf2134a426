// Stand-in for the trek ad SDK's DalvovelTrek (not the real SDK): it serves no ads, so there is
// nothing to set up.
package com.dalvovel.net.trek;

import android.content.Context;

public class DalvovelTrek {
	public static void init(Context context, String id, String key) {
	}
}
