package obderel.ptt_now;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Base of the screens that work over the BBS. LINK2PTT_AUTO links to PTT over SSH and runs the
 * state machine of PTT_LIB in PTT_LIB.mThread2TELNET; the handler made by set_handler_telnet does
 * on the UI thread what each state leaves to the UI. The screens override the hooks below.
 */
@SuppressWarnings("deprecation")
public class PTT_ACT extends Act_basic2ptt {

	void cansel_dialog() {}
	void cansel_dialog_idpw() {}
	void OK_dialog_idpw() { mail2change_account(); }
	void bbs2update(String bbs_data) {}
	void activity2reader(String link) {}
	void mail2change_account() {}
	void mail2delete_sort() {}
	View edit2view_mail2read() { return null; }

	private ProgressDialog progress2telnet = null;

	/**
	 * The link thread reports to the screen in front: each screen calls this when it starts or comes
	 * back.
	 */
	void set_handler_telnet() {
		PTT_LIB.handler_telnet = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				telnet2ui(msg.what);
			}
		};
	}

	/**
	 * link is an article link (its AID is searched for), title its title and msg the push text.
	 * option picks the job: 1 push, 2 reply, 3 read, 4 delete, 5 edit, 6 new post, 7 mail, 8 titles,
	 * 9 account. A live link goes on from the state the caller set; otherwise it logs in anew.
	 */
	void LINK2PTT_AUTO(String link, String board, String title, String msg, int option) {
		SharedPreferences MY_SET2PTT = getSharedPreferences("MY_SET", MODE_PRIVATE);
		PTT_LIB.PTT_ID = MY_SET2PTT.getString("MY_PTT_ID", "");
		PTT_LIB.PTT_PASSWORD = MY_SET2PTT.getString("MY_PTT_PASSWORD", "");
		PTT_LIB.PTT_KICK_YES = MY_SET2PTT.getBoolean("MY_PTT_KICK", false);
		if (link.length() > 0) {
			PTT_LIB.LINK2ARTICLE = link;
			PTT_LIB.AID2FIND = PTT_LIB.LINK2AID_DEC(link);
		}
		PTT_LIB.BOARD2PUSH = board;
		PTT_LIB.TITLE2FIND = title;
		PTT_LIB.MSG2PUSH = msg;
		PTT_LIB.PTT_ACTION_OPTION = option;

		boolean link2new = PTT_LIB.glb_PTT_STATE == 0 || PTT_LIB.telnet == null || !PTT_LIB.telnet.isConnected();
		if (link2new) {
			PTT_LIB.PTT_INITAIL();
			link2id = PTT_LIB.PTT_ID;
		} else if (PTT_LIB.glb_PTT_STATE == 85) {
			// The push filter was typed in the board list: list it again without entering the board.
			PTT_LIB.jump2ptt_state_branch();
		}
		PTT_LIB.Process_ON = true;
		PTT_LIB.mThread2TELNET_PAUSE = false;
		if (link2new) {
			startService(new Intent(this, PTT_LIB.class));
			// Keys go through a pipe that JSch's channel thread sends, so no UI thread writes to the
			// network.
			final PipedInputStream key2ptt = new PipedInputStream(65536);
			try {
				PTT_LIB.out = new PrintStream(new PipedOutputStream(key2ptt), false, "BIG5");
			} catch (Exception e) {
				e.printStackTrace();
			}
			PTT_LIB.mThread2TELNET = new Thread() {
				@Override
				public void run() {
					link2ptt(this, key2ptt);
				}
			};
			PTT_LIB.mThread2TELNET.start();
		}
		telnet2ui(-1);
	}

	/**
	 * The link thread: an SSH shell on ptt.cc (user bbs, host key not checked, JSch's default pty
	 * vt100 80x24). Each round appends what arrived, as Big5, to PTT_LIB.screen2text and runs the current
	 * state; with nothing arriving a round still runs every second, for the states that wait or give
	 * up.
	 */
	private static void link2ptt(Thread me, PipedInputStream key2ptt) {
		Session session = null;
		try {
			session = PTT_LIB.jsch.getSession("bbs", "ptt.cc", 22);
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(10000);
			Channel telnet = session.openChannel("shell");
			telnet.setInputStream(key2ptt);
			InputStream in = telnet.getInputStream();
			telnet.connect(10000);
			PTT_LIB.session = session;
			PTT_LIB.telnet = telnet;
			PTT_LIB.in = in;
			// A BBS over SSH sends no HTTP line: state 0 takes this one as the mark of the link made.
			PTT_LIB.screen2text += "HTTP/1.1 200 OK";

			// The decoder keeps a Big5 character split between two reads for the next one.
			CharsetDecoder big5 = Charset.forName("BIG5").newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
			ByteBuffer byte2ptt = ByteBuffer.allocate(PTT_LIB.ret_piece);
			CharBuffer char2ptt = CharBuffer.allocate(PTT_LIB.ret_piece);
			long time2round = 0;
			while (PTT_LIB.mThread2TELNET == me && PTT_LIB.mThread2TELNET_RUN && !me.isInterrupted()) {
				if (!telnet.isConnected() && in.available() == 0) break;
				if (!PTT_LIB.mThread2TELNET_PAUSE
						&& (in.available() > 0 || System.currentTimeMillis() - time2round > 1000)) {
					if (in.available() > 0) {
						int n = in.read(byte2ptt.array(), byte2ptt.position(), byte2ptt.remaining());
						byte2ptt.position(byte2ptt.position() + n);
						byte2ptt.flip();
						big5.decode(byte2ptt, char2ptt, false);
						byte2ptt.compact();
						char2ptt.flip();
						PTT_LIB.screen2text += char2ptt.toString();
						char2ptt.clear();
					}
					PTT_LIB.handler_telnet_state(PTT_LIB.glb_PTT_STATE);
					// State 100 has no case: the rounds stop there and the UI shows STATE_REPORT.
					if (PTT_LIB.glb_PTT_STATE == 100) PTT_LIB.mThread2TELNET_PAUSE = true;
					if (PTT_LIB.handler_telnet != null) PTT_LIB.handler_telnet.sendEmptyMessage(PTT_LIB.glb_PTT_STATE);
					time2round = System.currentTimeMillis();
				}
				Thread.sleep(PTT_LIB.SLEEP_TIME);
			}
		} catch (InterruptedException e) {
			// kill_service2PTT_LIB ends the thread.
		} catch (Exception e) {
			e.printStackTrace();
			if (PTT_LIB.mThread2TELNET == me) {
				PTT_LIB.STATE_REPORT = "連線失敗!\n\n請確認網路連線或批踢踢主機服務狀態!\n\n" + e;
				PTT_LIB.glb_PTT_STATE = 100;
				PTT_LIB.mThread2TELNET_PAUSE = true;
				if (PTT_LIB.handler_telnet != null) PTT_LIB.handler_telnet.sendEmptyMessage(100);
			}
		} finally {
			if (session != null) session.disconnect();
		}
	}

	/** The ID the live link logged in with. */
	static String link2id = "";

	/**
	 * True when the link cannot be reused: none, closed, not logged in yet, failed, or logged in with
	 * another ID than the stored one.
	 */
	boolean need2relink() {
		return PTT_LIB.telnet == null || !PTT_LIB.telnet.isConnected()
				|| PTT_LIB.glb_PTT_STATE < 2 || PTT_LIB.glb_PTT_STATE == 100
				|| !link2id.equals(getSharedPreferences("MY_SET", MODE_PRIVATE).getString("MY_PTT_ID", ""));
	}

	/**
	 * Comes after DISCONNET_PTT and PTT_INITAIL, which set mThread2TELNET_RUN back to true; the
	 * interrupt ends the old thread even while its link is still up.
	 */
	void kill_service2PTT_LIB() {
		stopService(new Intent(this, PTT_LIB.class));
		if (PTT_LIB.mThread2TELNET != null) PTT_LIB.mThread2TELNET.interrupt();
	}

	/**
	 * Asks for the PTT ID, password and kick choice and stores them in "MY_SET", where
	 * LINK2PTT_AUTO and the screens read them.
	 */
	void setPTT_ID(final Button btn, String id, String pw, boolean kick) {
		View edit2view = LayoutInflater.from(this).inflate(R.layout.edit2view_idpw, null);
		final EditText input2id = (EditText) edit2view.findViewById(R.id.input2id);
		final EditText input2pw = (EditText) edit2view.findViewById(R.id.input2pw);
		final CheckBox check2kick = (CheckBox) edit2view.findViewById(R.id.check2kick);
		input2id.setText(id);
		input2pw.setText(pw);
		check2kick.setChecked(kick);
		new AlertDialog.Builder(this).setView(edit2view).setIcon(R.drawable.icon).setTitle("設定PTT帳號")
		.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String new_id = input2id.getText().toString().trim();
				getSharedPreferences("MY_SET", MODE_PRIVATE).edit()
				.putString("MY_PTT_ID", new_id)
				.putString("MY_PTT_PASSWORD", input2pw.getText().toString())
				.putBoolean("MY_PTT_KICK", check2kick.isChecked())
				.commit();
				if (btn != null) showPTT_ID(btn, new_id);
				OK_dialog_idpw();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cansel_dialog_idpw();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cansel_dialog_idpw();
			}
		}).show();
	}

	void showPTT_ID(Button btn, String id) {
		btn.setText(id.length() == 0 ? "[點選設定]" : id);
	}

	void call_my_toast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	void show_webview2dialog(String html, String title) {
		Act_main.feedback_dialog2webview(this, title, html, false);
	}

	/**
	 * Runs on the UI thread after each round (state2round is the state the round ended in): the status
	 * text, then whatever the state left to the UI. Those flags are read only while the thread is
	 * paused, so no round changes them meanwhile, and each is cleared once done.
	 */
	private void telnet2ui(int state2round) {
		int state = PTT_LIB.glb_PTT_STATE;
		if (PTT_LIB.Process_ON && state != 100) {
			if (progress2telnet == null) progress2telnet = new ProgressDialog(this);
			progress2telnet.setMessage(PTT_LIB.PTT_STA_CODE_MAP());
			progress2telnet.show();
		} else if (progress2telnet != null) {
			progress2telnet.dismiss();
		}
		if (!PTT_LIB.mThread2TELNET_PAUSE) return;

		if (PTT_LIB.dialog2report) {
			PTT_LIB.dialog2report = false;
			if (state == 35 || state == 52) {
				dialog2editor(state == 35 ? 36 : 53);
			} else if (state == 61) {
				dialog2input(null, 62);
			} else if (state == 37) {
				dialog2input(PTT_LIB.REMOVE_ALL_BBS_CTRL(PTT_LIB.BBS_SIGNAL), 37);
			} else if (state == 73) {
				dialog2report(edit2view_mail2read(), null);
			} else {
				// A deleted mail (74, 78, 79) comes back in state 71 with this report.
				if ("信件已刪除!!".equals(PTT_LIB.STATE_REPORT)) mail2delete_sort();
				// In state 2 the report is HTML (account data of 99, board info without rights).
				dialog2report(null, state == 2 ? Html.fromHtml(PTT_LIB.STATE_REPORT) : PTT_LIB.STATE_REPORT);
			}
		} else if (PTT_LIB.BBS2UPDATE_INNER) {
			PTT_LIB.BBS2UPDATE_INNER = false;
			bbs2update(PTT_LIB.BBS_INNER);
		} else if (state2round == state && state == 83) {
			// Any key closes the article info box, as state 84 does, before the next row is typed.
			PTT_LIB.CMD2DOWN();
			// The thread stays paused in 83, so no later round closes this round's progress.
			if (progress2telnet != null) progress2telnet.dismiss();
			activity2reader(PTT_LIB.LINK2ARTICLE);
		} else if (state2round == state && state == 100) {
			dialog2report(null, PTT_LIB.STATE_REPORT);
		}
	}

	private void go2state(int state) {
		PTT_LIB.TRY_COUNT = 0;
		PTT_LIB.glb_PTT_STATE = state;
		PTT_LIB.Process_ON = true;
		PTT_LIB.mThread2TELNET_PAUSE = false;
	}

	private void dialog2report(View view, CharSequence msg) {
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(PTT_LIB.PTT_STA_CODE_MAP())
		.setView(view).setMessage(msg)
		.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cansel_dialog();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cansel_dialog();
			}
		}).show();
	}

	/**
	 * States 35 and 52: the BBS editor has been emptied, so the text sent here (the quote or the
	 * article, as edited) is all it will hold. ^X then leads to the save prompt of 36 or 53.
	 */
	private void dialog2editor(final int state2next) {
		View edit2view = LayoutInflater.from(this).inflate(R.layout.edit2view_reply, null);
		edit2view.findViewById(R.id.LL_reply_extra).setVisibility(View.GONE);
		edit2view.findViewById(R.id.BB2SET_PTTID).setVisibility(View.GONE);
		final CheckBox check2signal = (CheckBox) edit2view.findViewById(R.id.check2reply_signal2pttnow);
		check2signal.setChecked(PTT_LIB.OPTION2REPLY_SIGNAL2PTTNOW);
		final EditText input2reply = (EditText) edit2view.findViewById(R.id.input2reply);
		input2reply.setText(PTT_LIB.BBS_REPLY_INNER);
		DialogInterface.OnClickListener send2ptt = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String inner = input2reply.getText().toString();
				if (check2signal.isChecked()) inner += "\n\nSent by PTTNOW from my " + Build.MODEL;
				// Lines end with CR; in the colour view of an edit (52) ESC shows as "*" and ^U types it.
				inner = inner.replaceAll("\r", "").replace("\n", "\r");
				if (state2next == 53) inner = inner.replace("*[", PTT_LIB.ctrlu2str() + "[");
				PTT_LIB.BBS_REPLY_SENDOUT = which == DialogInterface.BUTTON_POSITIVE;
				PTT_LIB.screen2text = "";
				PTT_LIB.PRINT2PTT(inner);
				PTT_LIB.CMD2CTRL_X();
				go2state(state2next);
			}
		};
		new AlertDialog.Builder(this).setView(edit2view).setTitle(PTT_LIB.PTT_STA_CODE_MAP()).setCancelable(false)
		.setPositiveButton("送出", send2ptt).setNegativeButton("放棄", send2ptt).show();
	}

	/**
	 * State 61 asks for the title of a new post, state 37 for the signature (msg shows the choices).
	 * The answer is typed with Enter.
	 */
	private void dialog2input(String msg, final int state2next) {
		View edit2view = LayoutInflater.from(this).inflate(R.layout.edit2view_just1, null);
		final AutoCompleteTextView input2BBone = (AutoCompleteTextView) edit2view.findViewById(R.id.input2BBone);
		edit2view.findViewById(R.id.imageView2clr).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				input2BBone.setText("");
			}
		});
		new AlertDialog.Builder(this).setView(edit2view).setTitle(PTT_LIB.PTT_STA_CODE_MAP()).setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PTT_LIB.screen2text = "";
				PTT_LIB.TALK2PTT(input2BBone.getText().toString() + "\r");
				go2state(state2next);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cansel_dialog();
			}
		}).show();
	}
}
