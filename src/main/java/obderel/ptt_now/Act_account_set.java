/*
 * Loads the saved account ID, password and kick flag from the "MY_SET" preferences and passes them
 * to setPTT_ID after the telnet handler is set. Cancelling either dialog closes the screen.
 * Confirming the ID dialog relinks to the server.
 */
package obderel.ptt_now;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class Act_account_set extends PTT_ACT {

	public void onDestroy() {
		// Leaving the screen drops the telnet connection unless Act_main.KEEP_TELNET asks to keep
		// it.
		if (!Act_main.KEEP_TELNET) PTT_LIB.DISCONNET_PTT();
		super.onDestroy();
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rotate2do();

		SharedPreferences MY_SET2PTT = getSharedPreferences("MY_SET", Context.MODE_PRIVATE);
		set_handler_telnet();
		// Unset values fall back to empty ID and password, with kick on.
		setPTT_ID(null,
		MY_SET2PTT.getString("MY_PTT_ID", ""),
		MY_SET2PTT.getString("MY_PTT_PASSWORD", ""),
		MY_SET2PTT.getBoolean("MY_PTT_KICK", true)
		);
		
	} 
	
	@Override
	void cansel_dialog() {
		finish();
	}
	
	@Override
	void cansel_dialog_idpw() {
		finish();
	}
	
	@Override
	void OK_dialog_idpw() {
		PTT_LIB.PTT_CLEAR();
		// A state of 0 or a session not meant to be kept gets a full disconnect and re-init before
		// linking. Otherwise the live session is reused with the state forced to 2. Both paths
		// then make the same LINK2PTT_AUTO call.
		if (PTT_LIB.glb_PTT_STATE==0 || !Act_main.KEEP_TELNET) {
			PTT_LIB.DISCONNET_PTT();
			PTT_LIB.PTT_INITAIL();
			LINK2PTT_AUTO("","","","",9);
		}
		else {
			PTT_LIB.glb_PTT_STATE=2;
			LINK2PTT_AUTO("","","","",9);
		}
	}

    private void rotate2do() {
    	
    }

}
