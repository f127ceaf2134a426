/*
 * Runs the new-post screen, which first prepares the shared telnet session and then opens a dialog
 * to confirm the account and options. When Act_main.KEEP_TELNET is set and PTT_LIB.glb_PTT_STATE
 * is nonzero, the existing session is reused. Otherwise it is disconnected and reinitialised.
 * Confirming calls LINK2PTT_AUTO with PTT_LIB.BOARD2PUSH, and cancelling finishes the activity.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Act_post_new extends PTT_ACT{

	private void rotate2do() {
	}
	@Override
	public void onDestroy()
	{
		// The session is closed here only when it is not meant to outlive this activity.
		if (!Act_main.KEEP_TELNET) {
			PTT_LIB.DISCONNET_PTT();
		}
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rotate2do();
		set_handler_telnet();
		PTT_LIB.PTT_CLEAR();
		// Reuse needs both a live state and the keep setting; state is then set to 2 instead of
		// reconnecting.
		if (PTT_LIB.glb_PTT_STATE != 0 && Act_main.KEEP_TELNET)
		{
			PTT_LIB.glb_PTT_STATE = 2;
		}
		else
		{ 	PTT_LIB.DISCONNET_PTT();
			PTT_LIB.PTT_INITAIL();
		}
		act2post_new();
		
	}
	private void act2post_new() {
		// 自訂dialog程式碼
		LayoutInflater inflater = LayoutInflater.from(this);// 載入layout
		final View edit2view = inflater.inflate(R.layout.edit2view_reply, null);
		final LinearLayout MOM2layout = (LinearLayout)edit2view.findViewById( R.id.LL_INNER2SCROLL );
		final LinearLayout SON2layout = (LinearLayout)edit2view.findViewById( R.id.LL_reply_extra );
		// Takes the reply-only section out of the shared reply layout so it is not shown for a new
		// post.
		MOM2layout.removeView(SON2layout);
		
		final Button BTN_PTT_ID = (Button)edit2view.findViewById( R.id.BB2SET_PTTID );
		final SharedPreferences MY_SET2PTT = getSharedPreferences("MY_SET", MODE_PRIVATE); 
		showPTT_ID( BTN_PTT_ID, MY_SET2PTT.getString("MY_PTT_ID", "") );
		BTN_PTT_ID.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Preferences are read at click time, so values saved after the dialog opened are
				// used.
				setPTT_ID(
						BTN_PTT_ID,
						MY_SET2PTT.getString("MY_PTT_ID", ""),
						MY_SET2PTT.getString("MY_PTT_PASSWORD", ""),
						MY_SET2PTT.getBoolean("MY_PTT_KICK", false)
						);
			}
		});
		
		final CheckBox check2reply_signal2pttnow = (CheckBox)edit2view.findViewById( R.id.check2reply_signal2pttnow );

		check2reply_signal2pttnow.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Fires only when the box becomes checked; unchecking shows nothing.
				if (check2reply_signal2pttnow.isChecked())
				call_my_toast(
						"Sent by PTTNOW from my \n"+ 
						 Build.MODEL,
						Toast.LENGTH_LONG);
			}
		});
		
		new AlertDialog.Builder(Act_post_new.this)
		.setView(edit2view).setIcon(R.drawable.icon).setTitle("確認發文帳號與選項")

		.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!Act_main.KEEP_TELNET)
						PTT_LIB.PTT_INITAIL();
						// The checkbox choice is copied to a static PTT_LIB field before linking
						// starts.
						PTT_LIB.OPTION2REPLY_SIGNAL2PTTNOW = check2reply_signal2pttnow.isChecked();
						LINK2PTT_AUTO( "" , PTT_LIB.BOARD2PUSH , "", "",
								6);
					}
				})

		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// EXIT ACT
				finish();
				
			}

		}).show();

	}
	@Override
	void cansel_dialog() {
		// A carriage return is sent only over a kept, live session before closing.
		if (PTT_LIB.glb_PTT_STATE != 0 && Act_main.KEEP_TELNET)
		PTT_LIB.TALK2PTT("\r");
		finish();
	}
}
