/*
 * Shows a list of post or mail titles for one board and handles taps on its rows. The rows come
 * either from a telnet screen or from a web page. Six parallel lists (number or mark, push count,
 * date, author, title, and link or number) hold the rows, and MyAdapter2title reads them by index,
 * so every insert or removal must touch all six at the same position. On the telnet side,
 * relink_act2titles resets the session and calls init2list and act2mail, bbs2update turns each
 * screen into rows, and mail2read_more asks for the previous batch. On the web side, Catch_title
 * rebuilds the list from WEB_CONTENT, Add_title_from_top prepends an earlier page, and getListView
 * installs the tap handler that opens readers, dialogs or the page-up load. Several methods here
 * are empty or return a constant, so overriding them changes what this shared code does.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class List2TITLES_BASIC extends PTT_ACT {
	static boolean BBS2TITLES = false;

	/**
	 * Set to 3 by the "latest articles" choice in getListView right before process2getWEB_CONTENT
	 * is called.
	 */
	int process_case = 1;

	/**
	 * Link, title and author of the last tapped row; activity2reader passes the title and author
	 * to Reader.
	 */
	String LINK2READER = "";
	String TITLE2READER = "";
	String AUTHOR2READER = "";

	/**
	 * True while a load of earlier rows is running: mail2read_more sets it, bbs2update clears it
	 * at the end, and both tap handlers refuse the tap or only warn while it holds.
	 */
	boolean is_preload = false;
	/**
	 * Raw page text that Catch_title and Add_title_from_top parse line by line; both set it to
	 * null when done, so it must be filled again before each parse.
	 */
	String WEB_CONTENT = "";
	/**
	 * Absolute link of the previous page found during parsing; it stays null when the page has no
	 * page-up link, which adds the "no previous page" row instead.
	 */
	String link2pageup = "";

	/**
	 * boardName is used in searches, intents and the closing row; LINK2BOARD decides whether
	 * Catch_title adds that closing row (only when it contains /index.html).
	 */
	String boardName = "";
	String boardIndex = "";
	String LINK2BOARD = "";
	/**
	 * Initial highlighted title handed to the adapter before any row is tapped; each tap replaces
	 * it with the tapped row's title, which color_title then receives.
	 */
	String glb_title2sel = "拜託別跟我一樣的我鳥我鳥DUMMY標題";
	/**
	 * Row i is the i-th entry of all six lists: items holds dates, paths holds a web link or
	 * (telnet) a plain message number as text, and notes holds the display title, possibly wrapped
	 * in a font tag.
	 */
	List<String> items = null;
	List<String> paths = null;
	List<String> notes = null;

	/**
	 * author, nos and push complete a row: author name, the number or mark column (★N or N+ for
	 * derived telnet numbers), and the push count.
	 */
	List<String> author = null;
	List<String> nos = null;
	List<String> push = null;

	/**
	 * -1 means no telnet batch has been parsed since the last reset; otherwise it is the number in
	 * paths[0], the lowest loaded so far, which mail2read_more counts down from.
	 */
	int glb_mail_min_nos = -1; // email client
	int glb_save_list_position = 0;
	/**
	 * Overwritten with findpageup_num of the page-up link times pageup_num_cnt each time such a
	 * link is found; for example, 150 gives 3000.
	 */
	int glb_title_number = 20000;
	int pageup_num_cnt = 20;
	/**
	 * glb_list_now is refreshed by Add_title_from_top; glb_title_List is replaced whenever a
	 * parser builds a new adapter.
	 */
	ListView glb_list_now;
	MyAdapter2title glb_title_List;

	/**
	 * Returns the telnet session to a fresh title list. A live link is cleared, and unless the
	 * state is 85 (set by key_push_number) it gets state 2 and CMD2END. A link that needs
	 * relinking is disconnected, reinitialized and its service stopped. Both paths reset
	 * glb_mail_min_nos, so the next bbs2update builds a new adapter and scrolls to the bottom.
	 */
	void relink_act2titles() {
		if (!need2relink()) {
			glb_mail_min_nos = -1; // 需要清除最小的信件編號
			PTT_LIB.PTT_CLEAR();
			if (PTT_LIB.glb_PTT_STATE != 85) {
				PTT_LIB.glb_PTT_STATE = 2;
				PTT_LIB.CMD2END();// 回上頭
			}
		} else {
			glb_mail_min_nos = -1; // 需要清除最小的信件編號
			PTT_LIB.DISCONNET_PTT();
			PTT_LIB.PTT_INITAIL();
			kill_service2PTT_LIB();
		}
		// The lists are recreated before act2mail runs, so rows parsed afterwards start from empty
		// lists.
		init2list();
		act2mail();
	}

	/**
	 * Installs the telnet tap handler and an adapter over six new empty lists; earlier rows and
	 * adapter are dropped.
	 */
	void init2list() {
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		notes = new ArrayList<String>();
		author = new ArrayList<String>();
		nos = new ArrayList<String>();
		push = new ArrayList<String>();

		ListView LISTVIEW2THIS = (ListView) findViewById(android.R.id.list);
		LISTVIEW2THIS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A stale link is rebuilt instead of acting on the tap, and a tap during a batch
				// load is refused because the lists are about to change.
				if (need2relink()) {
					Toast.makeText(List2TITLES_BASIC.this, "需要重新連線!", Toast.LENGTH_LONG).show();
					relink_act2titles();
				} else if (is_preload) {
					Toast.makeText(List2TITLES_BASIC.this, "文章列表載入中..請稍候!", Toast.LENGTH_LONG).show();
				} else {
					ListView LISTVIEW2THIS = (ListView) findViewById(android.R.id.list);
					glb_save_list_position = LISTVIEW2THIS.getFirstVisiblePosition();
					// The tapped title becomes the highlighted title and is also copied to
					// PTT_LIB.BBS_REPLY_TITLE.
					glb_title2sel = notes.get(position);
					glb_title_List.color_title(glb_title2sel, position);
					PTT_LIB.BBS_REPLY_TITLE = glb_title2sel;

					// 資料復原
					PTT_LIB.bbs_inner_last_line = 0;
					// Reader screen state is reset so the next article starts from an empty
					// buffer.
					PTT_LIB.SHOW_BBS_CTRL_DIFF = false;
					PTT_LIB.BBS_INNER = "";
					PTT_LIB.screen2text = "";

					int cnt2send_up = 0;
					// 簡單版本:不進入看板
					if (nos.get(position).contains("★")) {
						// Starred rows have no number of their own on screen (their paths value is
						// a running count), so the cursor goes to the end and steps up by the
						// count difference. For example, if paths ends with 101 and 102 and the
						// row with 101 is tapped, the code sends CMD2END and then 102 - 101 = 1
						// CMD2UP.
						PTT_LIB.CMD2END();
						cnt2send_up = Integer.parseInt(paths.get(paths.size() - 1)) - Integer.parseInt(paths.get(position));
						while (cnt2send_up > 0) {
							PTT_LIB.CMD2UP();
							cnt2send_up--;
						}
					} else {
						// Numbered rows are opened by typing the number followed by Enter.
						PTT_LIB.TALK2PTT(paths.get(position) + "\r");
					}

					// After positioning, "Q" is sent and state 82 is set; the reader title and
					// author are stored before the telnet thread is unpaused.
					PTT_LIB.PRINT2PTT("Q");
					PTT_LIB.glb_PTT_STATE = 82;

					TITLE2READER = notes.get(position);
					AUTHOR2READER = author.get(position);

					PTT_LIB.mThread2TELNET_PAUSE = false;
					PTT_LIB.Process_ON = true;

				} // end of xREADER..
			} // end of itemclick
		});
		// The adapter shares these list objects, so later add and set calls appear after
		// notifyDataSetChanged.
		glb_title_List = new MyAdapter2title(this, notes, nos, push, author, items, glb_title2sel);
		LISTVIEW2THIS.setAdapter(glb_title_List);
	}

	void act2mail() {
		LINK2PTT_AUTO("", boardName, "", "", 8);
	}

	/**
	 * Parses one telnet screen into rows and inserts them ahead of the existing ones, then
	 * rebuilds or refreshes the adapter and records the lowest number.
	 */
	@Override
	void bbs2update(String bbs_data) {
		Log.i("BBS", "TITLE bbs_data=1>>>\n" + bbs_data);

		int tmpcnt = 0;

		// Keeps only the text between ESC[4; and ESC[34. When this yields null, no rows are
		// parsed, but the adapter refresh below still runs.
		bbs_data = BIRD_LIB.getSubString(PTT_LIB.esc2str() + "[4;", PTT_LIB.esc2str() + "[34", bbs_data);
		// Removes the leftover cursor tail, such as "9H" of ESC[4;9H, so the first row is not
		// glued to it.
		if (bbs_data != null) {
			//<br>
			//&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&gt;[4;9H97<br>
			bbs_data = bbs_data.replaceFirst("\\d+H", "");
		}
		if (bbs_data != null) {
			// The highlighted cursor row starts with "> ESC[1;33m" instead of a cursor move, so it
			// is rewritten to ESC[99;2H and the split treats it like every other row; the double
			// backslash in the replacement yields a plain "[".
			String like_head2search = "> " + PTT_LIB.esc2str() + "\\[1;33m";
			String tag2search = PTT_LIB.esc2str() + "\\[99;2H";
			bbs_data = bbs_data.replaceFirst(like_head2search, tag2search);
		}

		// 以下處理每一行的內容
		int mail_now_nos=0;
		if (bbs_data != null) {
			// Splits at every cursor move to a column from 2 to 6, whatever the row number, giving
			// one piece per screen row.
			for (String bbs_data_cell : bbs_data.split(PTT_LIB.esc2str() + "\\[\\d+;[2|3|4|5|6]{1}H")) {
				// Reset codes become spaces so fields stay apart, other control codes are
				// stripped, and only the first line of the piece is kept.
				bbs_data_cell = PTT_LIB.REMOVE_ALL_BBS_CTRL(bbs_data_cell.replaceAll(PTT_LIB.esc2str() + "\\[m", " ")).trim().replaceAll("\n.*", "").replaceAll("\r", "");
				Log.i("BBS", "bbs_data_cell=\n" + bbs_data_cell);
				String mail_min_nos_tmp2str = null;
				int start = 0;
				int end = 0;
				Boolean bbs_bottom_tag = false;
				// Rows with a spaced ★ carry no number; they take the next running count, are
				// labelled ★N, and later get the cyan title color.
				if (bbs_data_cell.matches("^.*[ ]*★[ ]+.*")) {
					bbs_bottom_tag = true;
					mail_now_nos++;
					mail_min_nos_tmp2str = "★" + (mail_now_nos);
				} else if (bbs_data_cell.matches("^[\\d]+ .*")) {
					// A leading number with fewer digits than the running count is treated as cut
					// off. For example, after 1000, a row starting with "1" becomes 1001 with the
					// label "1001+". Otherwise the count jumps to the number read.
					mail_min_nos_tmp2str = bbs_data_cell.replaceFirst("^(\\d+) .*", "$1");
					if (mail_min_nos_tmp2str != null) {
						if (mail_min_nos_tmp2str.length() < ("" + mail_now_nos).length()) {
							mail_now_nos++;
							mail_min_nos_tmp2str = mail_now_nos + "+";
						} else {
							mail_now_nos = Integer.parseInt(mail_min_nos_tmp2str);
						}
					}
					// end marks the space after the number; for ★ rows it stays 0, so slicing
					// starts at the beginning of the line.
					end = bbs_data_cell.indexOf(" ", start);
				} else {
					mail_min_nos_tmp2str = null;
					Log.i("TMP", "mail_min_nos_tmp2str = null , bbs_data_cell=\n" + bbs_data_cell);
				}

				// Rows are inserted at tmpcnt, which restarts at 0 for each screen, so a new batch
				// lands in screen order ahead of rows loaded earlier.
				if (mail_min_nos_tmp2str != null) {
					Log.i("TMP", "mail_now_nos=\n" + mail_now_nos);
					// Placeholders are added to all six lists first so the set calls below target
					// the same index.
					nos.add(tmpcnt, "");
					paths.add(tmpcnt, "");
					push.add(tmpcnt, "");
					items.add(tmpcnt, "");
					author.add(tmpcnt, "");
					notes.add(tmpcnt, "");

					nos.set(tmpcnt, mail_min_nos_tmp2str);
					paths.set(tmpcnt, "" + mail_now_nos);

					start = end;
					// The slicing assumes the date contains the first "/" with two characters
					// before it, so every row must contain "/". Trace for "97 +  1/05 someone ◇
					// Re: hi": the number ends at 2, push is (2,5), which becomes "" once "+" is
					// removed, the date is (5,10) giving "1/05", the author is (10,18) giving
					// "someone", and the title is the rest with ◇ removed.
					end = bbs_data_cell.indexOf("/", start) - 2;
					push.set(tmpcnt, bbs_data_cell.substring(start, end).trim().replace("+", ""));

					start = end;
					end = bbs_data_cell.indexOf(" ", start + 2);
					items.set(tmpcnt, bbs_data_cell.substring(start, end).trim());

					start = end;
					end = bbs_data_cell.indexOf(" ", start + 1);
					author.set(tmpcnt, bbs_data_cell.substring(start, end).trim());

					notes.set(tmpcnt, bbs_data_cell.substring(end, bbs_data_cell.length()).trim().replaceAll("[◇●□]", ""));

					if (bbs_bottom_tag) {
						notes.set(tmpcnt, "<font color='#00F3F3'>" + notes.get(tmpcnt) + "</font>");
					}
					tmpcnt++;
				}
			}
		} // end of bbs_data!=null

		ListView LISTVIEW2THIS = (ListView) findViewById(android.R.id.list);
		// For the first batch, a new adapter is built and the list jumps to the last row. For
		// later batches, the same lists are refreshed and the selection moves down by the number
		// of inserted rows, so the rows on screen stay put.
		if (glb_mail_min_nos == -1) {
			glb_title_List = new MyAdapter2title(List2TITLES_BASIC.this, notes, nos, push, author, items, glb_title2sel);
			LISTVIEW2THIS.setAdapter(glb_title_List);
			LISTVIEW2THIS.setSelection(LISTVIEW2THIS.getCount()); // 到最底下的一列
		} else {
			glb_title_List.notifyDataSetChanged();
			LISTVIEW2THIS.setSelection(LISTVIEW2THIS.getFirstVisiblePosition() + tmpcnt); // 從最底下的上一次的再上面一排開始
		}

		// Row 0 now holds the lowest loaded number; an empty result leaves glb_mail_min_nos
		// unchanged and only shows the "no mail" toast.
		if (paths.size() > 0) {
			glb_mail_min_nos = Integer.parseInt(paths.get(0));
		} else {
			Toast.makeText(List2TITLES_BASIC.this, "無任何信件..", Toast.LENGTH_LONG).show();
		}
		is_preload = false;
	}

	/**
	 * Requests the screen holding the ten numbers before the lowest loaded one. For example, a
	 * minimum of 25 asks for 15, and a minimum of 5 is clamped to 1; at a minimum of 1 nothing is
	 * sent.
	 */
	void mail2read_more() {
		if (glb_mail_min_nos == 1) {
			is_preload = false;
			Toast.makeText(List2TITLES_BASIC.this, "已無更多信件..", Toast.LENGTH_LONG).show();
		} else {
			is_preload = true;
			// Sends "#", then the target number and Enter, clears the captured text and redraws
			// under state 80.
			PTT_LIB.TALK2PTT("#\r");
			int tmp2read_nos = (glb_mail_min_nos - 10);
			if (tmp2read_nos < 1) {
				tmp2read_nos = 1;
			}
			PTT_LIB.TALK2PTT(tmp2read_nos + "\r");
			PTT_LIB.screen2text = "";
			PTT_LIB.CMD2REFLASH();
			PTT_LIB.glb_PTT_STATE = 80;
			PTT_LIB.mThread2TELNET_PAUSE = false;
		}
	}

	/**
	 * Parses an earlier web page from WEB_CONTENT and inserts its rows at the top in place of the
	 * old page-up row, keeping the scroll position. It stops at the first bottom marker.
	 */
	void Add_title_from_top() {
		// To catch items

		WEB_CONTENT += "\n";
		// The newline appended above lets the last line be cut out with indexOf; lines are read
		// only while more than ten characters remain past the last break.
		int echo_length = (WEB_CONTENT == null) ? 0 : (WEB_CONTENT.length());

		int start = 0;
		int end = 0;
		String line = "";

		Boolean find2pageup = false;
		link2pageup = null;
		Boolean bottom_tag = false;

		int tmpcnt = 0;
		// 先清空，再更新
		int from_top_new_cnt = 0;
		// Row 0 is the old page-up or "no previous page" row; all six lists drop it before the new
		// rows go in.
		push.remove(0);
		nos.remove(0);
		author.remove(0);
		items.remove(0);
		notes.remove(0);
		paths.remove(0);

		while ((end + 10) < echo_length && end != -1) {
			start = end + 1;
			end = WEB_CONTENT.indexOf("\n", start);
			if (end == -1) { // 沒有了!
				break;
			}
			line = WEB_CONTENT.substring(start, end);
			String line2tmp = null;

			// Only the first page-up link counts; its href has &amp; and &#43; unescaped and is
			// made absolute, and a loading placeholder row points at it.
			if (!find2pageup & ((line2tmp = BIRD_LIB.getSubString("href=\"/bbs/", "\">&lsaquo; 上頁</a>", line)) != null)) {
				glb_title_number = BIRD_LIB.findpageup_num(line2tmp) * pageup_num_cnt;
				author.add(tmpcnt, "");
				nos.add(tmpcnt, "");
				items.add(tmpcnt, "");
				notes.add(tmpcnt, "上一頁自動載入中...");

				line2tmp = line2tmp.replaceAll("&amp;", "&");
				line2tmp = line2tmp.replaceAll("&#43;", "+");

				link2pageup = getString(R.string.root_link_ptt_bbs) + line2tmp;
				paths.add(tmpcnt, link2pageup);
				push.add(tmpcnt, "");
				from_top_new_cnt++;
				tmpcnt++;
				find2pageup = true;
				Log.i("TITLES", "**** set 上頁 over ****");
			}

			// A title header starts one entry. The inner loop reads on until push, date, author
			// and mark are all set or the text runs out, and any field never found stays null in
			// the row.
			if (line.indexOf(getString(R.string.STR2title2all_header)) != -1) {
				Log.i("TITLES", "**** 開始 擷取 文章 ****");
				String tmp2items = null;
				String tmp2paths = null;
				String tmp2notes = null;
				String tmp2author = null;
				String tmp2nos = null;
				String tmp2push = null;

				while ((tmp2items == null || tmp2notes == null || tmp2author == null || tmp2nos == null || tmp2push == null) && (end + 10) < echo_length) {
					start = end + 1;
					end = WEB_CONTENT.indexOf("\n", start);
					if (end == -1) { // 沒有了!
						break;
					}
					line = WEB_CONTENT.substring(start, end);

					// The title and link sit three lines after the push line, and the two lines in
					// between are skipped. Without an anchor, the trimmed raw line becomes the
					// title.
					if (line.indexOf(getString(R.string.STR2push_header)) != -1) {
						tmp2push = BIRD_LIB.getSubString(getString(R.string.STR2push_header), getString(R.string.STR2push_tail), line);
						if (tmp2push == null) {
							tmp2push = "";
						}
						Log.i("TITLES", "**** set 推文 over ****");

						start = end + 1;
						end = WEB_CONTENT.indexOf("\n", start);
						if (end == -1) { // 沒有了!
							break;
						}
						line = WEB_CONTENT.substring(start, end);// 這一行沒用

						start = end + 1;
						end = WEB_CONTENT.indexOf("\n", start);
						if (end == -1) { // 沒有了!
							break;
						}
						line = WEB_CONTENT.substring(start, end);// 這一行沒用

						start = end + 1;
						end = WEB_CONTENT.indexOf("\n", start);
						if (end == -1) { // 沒有了!
							break;
						}
						line = WEB_CONTENT.substring(start, end);

						tmp2notes = BIRD_LIB.getSubString("html\">", "</a>", line);
						if (tmp2notes != null) {
							if (bottom_tag) {
								tmp2notes = "<font color='#00F3F3'>" + tmp2notes + "</font>";
							}
						} else {
							tmp2notes = line.trim();
						}

						tmp2paths = getString(R.string.root_link_ptt_bbs) + BIRD_LIB.getSubString("href=\"/bbs/", "\">", line);
					} else if (line.indexOf(getString(R.string.STR2author_header)) != -1) {
						tmp2author = BIRD_LIB.getSubString(getString(R.string.STR2author_header), getString(R.string.STR2author_tail), line);
						if (tmp2author == null) {
							tmp2author = "";
						}
						Log.i("TITLES", "**** set 作者 over ****");
					} else if (line.indexOf(getString(R.string.STR2date_header)) != -1) {
						tmp2items = BIRD_LIB.getSubString(getString(R.string.STR2date_header), getString(R.string.STR2date_tail), line);
						if (tmp2items == null) {
							tmp2items = "";
						}
						Log.i("TITLES", "**** set 日期 over ****");
					} else if (line.indexOf(getString(R.string.STR2mark_header)) != -1) {
						tmp2nos = BIRD_LIB.getSubString(getString(R.string.STR2mark_header), getString(R.string.STR2mark_tail), line);
						if (tmp2nos == null) {
							tmp2nos = "";
						}
						Log.i("TITLES", "**** set 編號 over ****");
					}
				}
				// 更新資料
				author.add(tmpcnt, tmp2author);
				nos.add(tmpcnt, tmp2nos);
				items.add(tmpcnt, tmp2items);
				notes.add(tmpcnt, tmp2notes);
				paths.add(tmpcnt, tmp2paths);
				push.add(tmpcnt, tmp2push);

				from_top_new_cnt++;
				// In search mode every row goes to index 0, or to index 1 after a page-up row, so
				// the page is stored in reverse; otherwise rows keep page order.
				if (case_List2TITLEforSEARCH()) { // 只有多一個刪除動作
					tmpcnt = (tmpcnt == 0) ? 0 : 1;
				} else {
					tmpcnt++;
				}

				continue;// 不管結果確認有沒有都往下一行跑
			} else if (!bottom_tag & line.indexOf(getString(R.string.STR2bottom_tag)) != -1) {
				// 索引結尾，原則上不會存在這個。這裡假設只有ALL模式會有這個結尾。檢查而已。
				break;
			}
		}
		// 缺少上一頁標籤，補常數
		if (!find2pageup & (link2pageup == null)) {
			// Without a page-up link, a "no previous page" row with a null link takes index 0,
			// which the row-0 tap handler checks.
			tmpcnt = 0;
			author.add(tmpcnt, "");
			nos.add(tmpcnt, "");
			items.add(tmpcnt, "");
			notes.add(tmpcnt, " 已無上一頁...");
			paths.add(tmpcnt, null);
			push.add(tmpcnt, "");
		}

		glb_list_now = getListView();
		glb_title_List.notifyDataSetChanged();
		// Moves the selection by the rows added minus the one removed; for example, a page-up row
		// plus 20 titles gives 21 - 1 = 20, so the row in view stays in view.
		glb_list_now.setSelection(glb_list_now.getFirstVisiblePosition() + from_top_new_cnt - 1);
		WEB_CONTENT = null;
	}

	/**
	 * Rebuilds all rows from one web page: the page-up row if found, the titles (cyan after the
	 * bottom marker), a "no previous page" row if needed and, for an index page, a closing row
	 * linking to the board.
	 */
	void Catch_title() {
		// To catch items
		WEB_CONTENT += "\n";


		//**********************************
		int echo_length = (WEB_CONTENT == null) ? 0 : (WEB_CONTENT.length());

		int start = 0;
		int end = 0;
		String line = "";

		Boolean find2pageup = false;
		link2pageup = null;
		Boolean bottom_tag = false;

		int tmpcnt = 0;
		// New list objects are created, so the old adapter keeps its old rows until the new one is
		// set at the end.
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		notes = new ArrayList<String>();
		author = new ArrayList<String>();
		nos = new ArrayList<String>();
		push = new ArrayList<String>();

		// 以下處理每一行的內容
		while ((end + 10) < echo_length && end != -1) {
			start = end + 1;
			end = WEB_CONTENT.indexOf("\n", start);
			if (end == -1) { // 沒有了!
				break;
			}
			line = WEB_CONTENT.substring(start, end);
			String line2tmp = null;

			if (!find2pageup) {
				if ((line2tmp = BIRD_LIB.getSubString("href=\"/bbs/", "\">&lsaquo; 上頁</a>", line)) != null) {
					glb_title_number = BIRD_LIB.findpageup_num(line2tmp) * pageup_num_cnt;
					author.add(tmpcnt, "");
					nos.add(tmpcnt, "");
					items.add(tmpcnt, "");
					notes.add(tmpcnt, "上一頁自動載入中...");
					line2tmp = line2tmp.replaceAll("&amp;", "&").replaceAll("&#43;", "+");
					link2pageup = getString(R.string.root_link_ptt_bbs) + line2tmp;
					paths.add(tmpcnt, link2pageup);
					push.add(tmpcnt, "");

					tmpcnt++;
					find2pageup = true;
					Log.i("TMP", "****Catch_title set 上頁 over ****\n" + link2pageup);
				}
			}

			if (line.indexOf(getString(R.string.STR2title2all_header)) != -1) { // 開始擷取文章
				Log.i("TITLES", "**** 開始 擷取 文章 ****");
				String tmp2items = null;
				String tmp2paths = null;
				String tmp2notes = null;
				String tmp2author = null;
				String tmp2nos = null;
				String tmp2push = null;

				while ((tmp2items == null || tmp2notes == null || tmp2author == null || tmp2nos == null || tmp2push == null) && (end + 10) < echo_length) {
					start = end + 1;
					end = WEB_CONTENT.indexOf("\n", start);
					if (end == -1) { // 沒有了!
						break;
					}
					line = WEB_CONTENT.substring(start, end);

					if (line.indexOf(getString(R.string.STR2push_header)) != -1) {
						tmp2push = BIRD_LIB.getSubString(getString(R.string.STR2push_header), getString(R.string.STR2push_tail), line);
						if (tmp2push == null) {
							tmp2push = "";
						}
						Log.i("TITLES", "**** set 推文 over ****");

						start = end + 1;
						end = WEB_CONTENT.indexOf("\n", start);
						if (end == -1) { // 沒有了!
							break;
						}
						line = WEB_CONTENT.substring(start, end);// 這一行沒用

						start = end + 1;
						end = WEB_CONTENT.indexOf("\n", start);
						if (end == -1) { // 沒有了!
							break;
						}
						line = WEB_CONTENT.substring(start, end);// 這一行沒用

						start = end + 1;
						end = WEB_CONTENT.indexOf("\n", start);
						if (end == -1) { // 沒有了!
							break;
						}
						line = WEB_CONTENT.substring(start, end);

						tmp2notes = BIRD_LIB.getSubString("html\">", "</a>", line);
						if (tmp2notes != null) {
							if (bottom_tag) {
								tmp2notes = "<font color='#00F3F3'>" + tmp2notes + "</font>";
							}
						} else {
							tmp2notes = line.trim();
						}

						tmp2paths = getString(R.string.root_link_ptt_bbs) + BIRD_LIB.getSubString("href=\"/bbs/", "\">", line);
					} else if (line.indexOf(getString(R.string.STR2author_header)) != -1) {
						tmp2author = BIRD_LIB.getSubString(getString(R.string.STR2author_header), getString(R.string.STR2author_tail), line);
						if (tmp2author == null) {
							tmp2author = "";
						}
						Log.i("TITLES", "**** set 作者 over ****");
					} else if (line.indexOf(getString(R.string.STR2date_header)) != -1) {
						tmp2items = BIRD_LIB.getSubString(getString(R.string.STR2date_header), getString(R.string.STR2date_tail), line);
						if (tmp2items == null) {
							tmp2items = "";
						}
						Log.i("TITLES", "**** set 日期 over ****");
					} else if (line.indexOf(getString(R.string.STR2mark_header)) != -1) {
						tmp2nos = BIRD_LIB.getSubString(getString(R.string.STR2mark_header), getString(R.string.STR2mark_tail), line);
						if (tmp2nos == null) {
							tmp2nos = "";
						}
						Log.i("TITLES", "**** set 編號 over ****");
					}
				}
				// 更新資料
				author.add(tmpcnt, tmp2author);
				nos.add(tmpcnt, tmp2nos);
				items.add(tmpcnt, tmp2items);
				notes.add(tmpcnt, tmp2notes);
				paths.add(tmpcnt, tmp2paths);
				push.add(tmpcnt, tmp2push);

				if (case_List2TITLEforSEARCH()) {
					tmpcnt = (tmpcnt == 0) ? 0 : 1;
				} else {
					tmpcnt++;
				}
				// Unlike in Add_title_from_top, the bottom marker does not stop this scan; it sets
				// bottom_tag, so titles after it are colored cyan.
				continue;// 不管結果確認有沒有都往下一行跑
			} else if (!bottom_tag & line.indexOf(getString(R.string.STR2bottom_tag)) != -1) {
				// 索引結尾，原則上不會存在這個。這裡假設只有ALL模式會有這個結尾。檢查而已。
				bottom_tag = true;
			}
		}

		Log.i("TITLES", "**** set WHILE over ****");

		// 缺少上一頁標籤，補常數
		if (!find2pageup & (link2pageup == null)) {
			// Inserted at index 0 so position 0 holds the page-up slot the tap handler checks.
			tmpcnt = 0;
			author.add(tmpcnt, "");
			nos.add(tmpcnt, "");
			items.add(tmpcnt, "");
			notes.add(tmpcnt, " 已無上一頁...");
			paths.add(tmpcnt, null);
			push.add(tmpcnt, "");
		}

		// 索引結束，原則上不會存在這個。這裡假設只有ALL模式會有這個結尾。添加而已。
		if (LINK2BOARD.contains("/index.html")) {
			// Index pages get a final row whose link contains /index.html; tapping it opens the
			// dialog in getListView.
			push.add("");
			nos.add("");
			author.add("");
			items.add("");
			notes.add("<font color='#f0711a'><b>看板 " + boardName + getString(R.string.STR2board_end) + "</b></font>");
			paths.add(LINK2BOARD);
			Log.i("TITLES", "**** set 置底 over ****");
		}
		// 所有文章、推文、日期、作者、編號，塞到主要的類別裡
		glb_title_List = new MyAdapter2title(List2TITLES_BASIC.this, notes, nos, push, author, items, glb_title2sel);
		// getListView also installs the web tap handler here, replacing the telnet one from
		// init2list.
		getListView().setAdapter(glb_title_List);
		WEB_CONTENT = null;
		Log.i("TITLES", "**** set CATCH over ****");

	}

	/**
	 * Always false here; an override returning true makes both web parsers store rows in reverse
	 * order.
	 */
	Boolean case_List2TITLEforSEARCH() {
		return false;
	}

	/**
	 * Opens Search for a board with the key stripped of its first "Re:" and "Fw:". Mode 1 flags a
	 * title search, mode 2 an author search, and any other mode sets neither flag.
	 */
	public void go2search(String str2boardName, String str2key, int mode) {
		Intent intent = new Intent();
		intent.setClass(List2TITLES_BASIC.this, Search.class);
		Bundle bundle = new Bundle();
		bundle.putString("search_board", str2boardName);
		bundle.putString("search_key", str2key.replaceFirst("Re:", "").replaceFirst("Fw:", "").trim()); // 1
																										// 標題，2
																										// 作者
		if (mode == 1) {
			bundle.putBoolean("search_auto2title", true);
		} else if (mode == 2) {
			bundle.putBoolean("search_auto2author", true);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	void Activity2MAN() {
		Intent intent = new Intent();
		intent.setClass(List2TITLES_BASIC.this, List2MAN.class);
		Bundle bundle = new Bundle();
		bundle.putString("board2man", boardName);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Opens Reader with the link plus the title and author stored by the last tap, with
	 * star_history set to false.
	 */
	@Override
	void activity2reader(String str2link) {
		Log.i("TMP", "from TITLES-->READER str2link = " + str2link);
		Intent intent = new Intent();
		intent.setClass(List2TITLES_BASIC.this, Reader.class);
		Bundle bundle = new Bundle();
		bundle.putString("link", str2link);
		bundle.putString("title2clk", TITLE2READER);
		bundle.putString("author2clk", AUTHOR2READER);
		bundle.putBoolean("star_history", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * These three methods are empty here. getListView calls PRE_Thread2load on a tap of row 0,
	 * process2getWEB_CONTENT from the refresh dialog, and Dalvovel2sendTracker after opening an
	 * article, so overriding them supplies that behavior.
	 */
	void PRE_Thread2load() {
	};

	void process2getWEB_CONTENT(String str2link, String msg) {
	};

	void Dalvovel2sendTracker(String str1, String str2) {
	};

	/**
	 * Opens another title list for a thread or author search on the same board. The title loses a
	 * leading "Re: " (regex R, any number of e, colon, space) and is URL-encoded as UTF-8. An
	 * encoding failure falls back to the author, and if both are null only a toast is shown.
	 */
	void Activity2List2TITLES_Search(String title2search, String author2search) {
		if (title2search != null) {
			try {
				title2search = URLEncoder.encode(title2search.replaceFirst("^R[e]*: ", ""), "UTF-8");
			} catch (Exception e) {
				title2search = null;
			}
		}
		if (title2search != null) {
			Intent intent = new Intent();
			intent.setClass(List2TITLES_BASIC.this, List2TITLES.class);
			Bundle bundle = new Bundle();
			bundle.putString("hot2board", boardName);
			bundle.putString("index2board", "/search?q=thread%3A" + title2search);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (author2search != null) {
			Intent intent = new Intent();
			intent.setClass(List2TITLES_BASIC.this, List2TITLES.class);
			Bundle bundle = new Bundle();
			bundle.putString("hot2board", boardName);
			// The author is appended without URL encoding.
			bundle.putString("index2board", "/search?q=author%3A" + author2search);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Toast.makeText(List2TITLES_BASIC.this, "無同標題討論串資訊...", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Installs the web tap handler on the list and returns the list; each call replaces the
	 * previous handler.
	 */
	ListView getListView() {
		ListView LISTVIEW2THIS = (ListView) findViewById(android.R.id.list);

		LISTVIEW2THIS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the page-up slot. While no load runs, a tap starts one through
				// PRE_Thread2load; during a load the tap only reports progress, and reports
				// nothing when the slot's link is null.
				if (position == 0) {
					if (!is_preload) {// 通知預讀..無結果再補
						Toast.makeText(List2TITLES_BASIC.this, getString(R.string.msg_autoload_fail), Toast.LENGTH_SHORT).show();
						PRE_Thread2load();
					} else if (paths.get(position) != null) {
						Toast.makeText(List2TITLES_BASIC.this, getString(R.string.msg_autoload_ing), Toast.LENGTH_SHORT).show();
					}

				} else if (paths.get(position) == null) {
					Toast.makeText(List2TITLES_BASIC.this, "無效的連結..", Toast.LENGTH_SHORT).show();
				} else {
					// Links without /index.html are articles; unless the title marks the post as
					// deleted, the title minus its first "Re: " becomes the highlighted title
					// before Reader opens.
					if (!paths.get(position).contains("/index.html")) {
						LINK2READER = paths.get(position);
						TITLE2READER = notes.get(position);
						AUTHOR2READER = author.get(position);
						if (TITLE2READER.indexOf("(本文已被刪除)") == -1) {
							glb_title2sel = TITLE2READER.replaceFirst("Re: ", "");
							glb_title_List.color_title(glb_title2sel, position);
							activity2reader(LINK2READER);
							Dalvovel2sendTracker(TITLE2READER, LINK2READER);
						} else {
							Toast.makeText(List2TITLES_BASIC.this, "本文已被刪除", Toast.LENGTH_SHORT).show();
						}

					} else {
						// 按 上頁 或是 置底。
						final String link2update = paths.get(position);

						// Board links ask whether to reload the newest page (process_case 3, then
						// process2getWEB_CONTENT) or open List2MAN for the board.
						new AlertDialog.Builder(List2TITLES_BASIC.this).setPositiveButton("最新文章", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								process_case = 3;
								process2getWEB_CONTENT(link2update, "更新中..");
							}
						}).setNegativeButton("精華區", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Activity2MAN();
							}
						}).show();
					}
				}
			}
		});
		return LISTVIEW2THIS;
	} // end of getListView

	/**
	 * Asks for a push count from -99 to 99, offering common values as suggestions. A valid entry
	 * is sent over telnet as "Z", the number and Enter, state 85 is set, and the board's index
	 * list opens; other text only shows a toast.
	 */
	void key_push_number() {
		View edit2view = LayoutInflater.from(this).inflate(R.layout.edit2view_just1, null);
		final AutoCompleteTextView BOARD_NAME1_EDIIT = (AutoCompleteTextView) edit2view.findViewById(R.id.input2BBone);
		BOARD_NAME1_EDIIT.setHint("請輸入-99~99!");
		BOARD_NAME1_EDIIT.setInputType(InputType.TYPE_CLASS_PHONE);
		BOARD_NAME1_EDIIT.setThreshold(1); // Will start working from first
											// character
		BOARD_NAME1_EDIIT.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, "99,50,-50,-99".split(",")));

		ImageView clk2clear = (ImageView) edit2view.findViewById(R.id.imageView2clr);
		clk2clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BOARD_NAME1_EDIIT.setText("");
			}
		});

		new AlertDialog.Builder(List2TITLES_BASIC.this).setView(edit2view).setTitle("請輸入推文數").setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				String tmp2new_board_name = BOARD_NAME1_EDIIT.getText().toString();
				// Accepts an optional minus and one or two digits, such as "-50" or "7"; inputs
				// like "100" or "+5" are rejected.
				if (tmp2new_board_name.matches("[-]?\\d{1,2}")) {
					PTT_LIB.screen2text = "";
					PTT_LIB.PRINT2PTT("Z");
					PTT_LIB.PRINT2PTT(tmp2new_board_name);
					PTT_LIB.PRINT2PTT("\r");
					// State 85 makes relink_act2titles skip its state-2 and CMD2END step.
					PTT_LIB.glb_PTT_STATE = 85;
					// 建立index.html的連結。
					Intent intent = new Intent();
					intent.setClass(List2TITLES_BASIC.this, List2TITLES.class);
					Bundle bundle = new Bundle();
					bundle.putString("hot2board", boardName);
					bundle.putString("index2board", "/index.html");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(List2TITLES_BASIC.this, "請輸入純數字99~-99!!", Toast.LENGTH_LONG).show();
				}
			}
		}).setNegativeButton("取消", null).show();
	}
} // end of ACT
