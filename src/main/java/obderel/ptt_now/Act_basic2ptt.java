/*
 * Base activity with two web helpers that pick their BIRD_LIB call by Android version. Below N
 * (API 24) each call also gets a stream of the bundled "pttweb_new.cer" asset. From N on, other
 * BIRD_LIB calls are used without it. It also keeps a one-time agreement to the user terms in the
 * "UGC_AGREE" preferences and shows the terms dialog until that flag is stored.
 */
package obderel.ptt_now;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class Act_basic2ptt extends Activity {

	/**
	 * The stored agreement is looked up under this key, so a different key makes every user see
	 * the terms dialog again.
	 */
	String glb_Tag_UGC_AGREE = "SET_UGC_AGREE_v1";
	
	public boolean Auto2PTT_URLConnect_HEADER2CHECK_OK(String linkString)
			throws IOException {
		boolean HEADER2CHECK_OK = false;
		// Only the pre-N path opens the certificate asset; an IOException from opening it
		// propagates to the caller.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
			HEADER2CHECK_OK = BIRD_LIB.PTT_URLConnect_HEADER2CHECK_OK(
					linkString,
					this.getAssets().open("pttweb_new.cer"));
		} 
		else {
			HEADER2CHECK_OK = BIRD_LIB.HEADER2CHECK_OK(linkString);
		}
		return HEADER2CHECK_OK;
	}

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

    Boolean UGC_agree(){
		//init SET_UGC_AGREE
		SharedPreferences MY_SET2UGC = getSharedPreferences("UGC_AGREE", MODE_PRIVATE);
		// Defaults to false, so on a first run the dialog is shown.
		Boolean UGC_AGREE = MY_SET2UGC.getBoolean(glb_Tag_UGC_AGREE, false);  //one-time
		Boolean res=true;
		
		if (UGC_AGREE){
			res=true;
		}
		else {
			// show() does not block, so this returns false even if the user then agrees. A later
			// call returns true once the flag has been written.
			show_UGC_agree();
			res=false;
		}
		
		return res;
	}
	
	void show_UGC_agree(){
		// Not cancelable and with only a positive button, so the dialog closes only by agreeing,
		// which stores the flag.
		new AlertDialog.Builder(this)
		.setTitle("請確認使用者條款")						    	
		.setMessage(this.getString(R.string.ugc_content))
		.setIcon(R.drawable.icon)
		.setCancelable(false)
		.setPositiveButton("我同意", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences MY_SET2UGC = getSharedPreferences("UGC_AGREE", MODE_PRIVATE);				
				// commit() writes synchronously and returns only after the value is stored.
				MY_SET2UGC.edit().
				putBoolean(glb_Tag_UGC_AGREE, true).
				commit();						//use commit()
			}
		}).show();
	}

}
