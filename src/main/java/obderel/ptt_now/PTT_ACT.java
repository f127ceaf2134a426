package obderel.ptt_now;

/** SKELETON: being written. */
public class PTT_ACT extends Act_basic2ptt {
	void set_handler_telnet() {}
	void LINK2PTT_AUTO(String p1, String board, String p3, String p4, int option) {}
	boolean need2relink() { return true; }
	void kill_service2PTT_LIB() {}
	void setPTT_ID(android.widget.Button b, String id, String pw, boolean kick) {}
	void showPTT_ID(android.widget.Button b, String id) {}
	void call_my_toast(String msg, int duration) {}
	void show_webview2dialog(String html, String title) {}
	void cansel_dialog() {}
	void cansel_dialog_idpw() {}
	void OK_dialog_idpw() {}
	void bbs2update(String bbs_data) {}
	void activity2reader(String link) {}
	void mail2change_account() {}
	void mail2delete_sort() {}
	android.view.View edit2view_mail2read() { return null; }
}
