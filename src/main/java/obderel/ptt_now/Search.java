/*
 * Activity that searches forum posts through Google search, lists the hits and opens a chosen hit
 * in the Reader activity. A search builds a query URL from the keyword box, the board label and
 * the exact/rough toggle, then process2getWEB_CONTENT fetches it on a worker thread with the
 * shared static HTTP client and posts a status code to handler. On the UI thread the handler does
 * one of four things: it parses the page into the parallel paths/titles/boards/notes lists through
 * Catch_title, retries without exact quoting, reports an error, or opens the captcha dialog.
 * glb_WEB_CONTENT, glb_link2now and glb_captcha2link carry state between these steps, so the
 * captcha dialog depends on the page and link left by the fetch before it. The last keyword and
 * board are kept in the MY_SET preferences and reloaded when the screen opens.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Search extends ListActivity {

	/**
	 * Context-menu item IDs 7, 8 and 9; onContextItemSelected switches on these same values, so
	 * they must stay distinct from each other.
	 */
	protected static final int Long2click2open_byother = 7,
			Long2click2more = Long2click2open_byother + 1,
			Long2click2star = Long2click2more + 1;

	/**
	 * Menu.FIRST is 1, so these options-menu IDs are 1, 2, 3 and 4 in order.
	 */
	protected static final int MENU_LEARN = Menu.FIRST,
			MENU_SEARCH = MENU_LEARN + 1, MENU_WEB = MENU_SEARCH + 1,
			MENU_SHARE = MENU_WEB + 1;

	/**
	 * A DefaultHttpClient keeps its own cookie store, and this one is static, so cookies set by
	 * any response (for example after a captcha) go out with later requests from every Search
	 * instance.
	 */
	static HttpClient glb_myclient = new DefaultHttpClient();

	MyAdapter2search glb_title_List;

	/**
	 * search_same appends the whole query right after as_q=, and the handler's retry rewrites the
	 * query parameter in this string.
	 */
	String link2search = "https://www.google.com/search?as_q=";
	/**
	 * Chooses the quote put around the keyword: %22 when true, %27 when false; the handler's retry
	 * detects exact mode by looking for %22.
	 */
	Boolean glb_search_exact = false;
	String root2pttweb = "www.ptt.cc/bbs/";
	/**
	 * Last URL requested; the no-result retry, the menu dump and both captcha dialogs read and
	 * rewrite it.
	 */
	String glb_link2now = "";

	/**
	 * Set from the launching extras; once a fetch yields at least one hit, the first hit is opened
	 * in Reader and the flag is cleared, so this happens only once.
	 */
	Boolean glb_search_auto2result1 = false;
	/**
	 * When true, search_same leaves the board out of the site: filter, so the query covers the
	 * whole board root.
	 */
	Boolean search_all = false;

	private ProgressDialog myProcess2Dialog;

	/**
	 * Written by the worker thread, read by the handler on the UI thread; Catch_title cuts it down
	 * and then empties it, while the captcha path reads it unchanged.
	 */
	String glb_WEB_CONTENT = "";
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread; the
	 * worker thread in process2getWEB_CONTENT chooses msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// The raw body is appended, so a short error string from GET2getWEB_UTF8 such as
				// "entity=null..204" is shown to the user.
				Toast.makeText(Search.this,
						"抱歉!搜尋結果有問題..\n" + "1. 請確認正常的網路連線!!\n"
								+ "2. 若非網路問題再請回報作者信箱..\n"
								+ glb_WEB_CONTENT, Toast.LENGTH_LONG).show();
				break;
			case 8:
				feedback_dialog2captcha();
				break;
			case 1:
				// Catch_title rebuilds the lists before the auto-open check, so paths.size()
				// reflects the page just fetched.
				Catch_title();
				if (glb_search_auto2result1) {
					if (paths.size() > 0) {
						search2reader(0);
						glb_search_auto2result1 = false;
					}
				}
				break;
			case 0:
				Toast.makeText(Search.this, "抱歉!無相關搜尋資料~\n",
						Toast.LENGTH_LONG).show();
				// Only exact mode puts %22 in the link, since search_same turns a typed "%" into
				// "*"; the rerun swaps every %22 for %27, so it cannot trigger this retry a second
				// time.
				if (glb_link2now.contains("%22")) {
					glb_link2now = glb_link2now.replaceFirst("&as_epq=",
							"&as_q=").replaceAll("%22", "%27");
					process2getWEB_CONTENT(glb_link2now, "自動進行概略搜尋~");
				}
				break;
			default:
				// Any code other than 0, 1, 8 and 10 ends up here; process2getWEB_CONTENT sends
				// only those four.
				feedback_dialog("異常...");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Parallel lists: entry i of each describes the same hit, and list positions from the adapter
	 * and context menu index all four directly; they stay null until the first Catch_title.
	 */
	private List<String> paths = null;
	private List<String> notes = null;
	private List<String> titles = null;
	private List<String> boards = null;
	/**
	 * Passed to the adapter as the selected title; it starts as a placeholder text and
	 * search2reader later replaces it with the tapped title.
	 */
	String glb_title2sel = "拜託別跟我一樣的我鳥我鳥DUMMY標題";

	final String key2split_google_result_old = "<li class=\"g\">";
	/**
	 * Not final: Catch_title switches it to the old list-item marker when a page lacks this one,
	 * and the switch lasts for the rest of the activity.
	 */
	String key2split_google_result = "<div class=\"g\">";
	/**
	 * Holds the cut result section from the last MENU_WEB dump so the "ori_data" button of
	 * feedback_dialog can share it.
	 */
	String ori_web_data = "";
	/**
	 * Markers that process2getWEB_CONTENT and feedback_dialog2captcha use to spot and parse a
	 * captcha page; glb_captcha2link is the captcha submit URL assembled in stages.
	 */
	String glb_key2link2continue = "continue=",
			glb_key2link2pic_capt = "<img src=\"/sorry/image?",
			glb_captcha2link_root = "https://ipv4.google.com", glb_captcha2link = null;

	/**
	 * Kept as a field so the WebViewClient callback in feedback_dialog2captcha_new can dismiss it.
	 */
	AlertDialog dialog2captcha_webview = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		create2do();

	}

	/**
	 * Expects the launching intent to carry extras with at least "search_board"; "search_key" may
	 * be empty, and the three search_auto2* booleans default to false.
	 */
	private void create2do() {
		setContentView(R.layout.search);
		Bundle bundle = getIntent().getExtras();
		String my_search_key = bundle.getString("search_key");

		// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~廣告!
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.ad_code));

		LinearLayout ad2layout = (LinearLayout) findViewById(R.id.AD2SEARCH_Layout);
		ad2layout.addView(adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest.Builder().build());
		// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~廣告!

		SharedPreferences SAVE_SEARCH = getSharedPreferences("MY_SET", MODE_PRIVATE);
		// 處理search key
		TextView BOARD2EDIIT = (TextView) findViewById(R.id.TextView_board);
		// An empty board means search all boards; the label then shows the saved board (or
		// "Android"), so a later tap on the board label starts from it.
		if (bundle.getString("search_board").equals("")) {
			mode2search_all();
			BOARD2EDIIT
					.setText(SAVE_SEARCH.getString(
							getString(R.string.tag_SAVE_SEARCH_BOARD),
							"Android"));
		} else {
			BOARD2EDIIT.setText(bundle.getString("search_board"));
		}

		EditText KEYWORD2EDIIT = (EditText) findViewById(R.id.input2KEYWORD);
		KEYWORD2EDIIT.requestFocus();

		KEYWORD2EDIIT.setText(my_search_key);
		// An empty keyword from the caller falls back to the last saved keyword.
		if (KEYWORD2EDIIT.getText().toString().equals("")) {
			KEYWORD2EDIIT.setText(SAVE_SEARCH.getString(
					getString(R.string.tag_SAVE_SEARCH_KEY), ""));
		}

		// ~~~~~~~~~~註冊長按選單!
		registerForContextMenu(getListView());

		glb_search_auto2result1 = bundle.getBoolean("search_auto2result1",
				false);

		// At most one automatic search starts, tried in the order all, author, title.
		if (bundle.getBoolean("search_auto2all", false)) {
			search_same2all();
		} else if (bundle.getBoolean("search_auto2author", false)) {
			search_same2author();
		} else if (bundle.getBoolean("search_auto2title", false)) {
			search_same2title();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void clk2all(View cvView) {
		mode2search_all();
	}

	/**
	 * Yellow marks the active scope and gray the inactive one; clk2key_board reverses both
	 * colours.
	 */
	private void mode2search_all() {
		search_all = true;
		((TextView) findViewById(R.id.TextView_all)).setTextColor(Color.YELLOW);
		((TextView) findViewById(R.id.TextView_board)).setTextColor(Color.GRAY);
	}

	/**
	 * Switches to board scope at once, even if the dialog is then cancelled; the label keeps its
	 * old board in that case.
	 */
	public void clk2key_board(View cvView) {
		search_all = false;
		final TextView BOARD2EDIIT = (TextView) findViewById(R.id.TextView_board);
		BOARD2EDIIT.setTextColor(Color.YELLOW);
		((TextView) findViewById(R.id.TextView_all)).setTextColor(Color.GRAY);

		LayoutInflater factory = LayoutInflater.from(this);
		final View edit2view = factory.inflate(R.layout.edit2view_just1, null);
		final AutoCompleteTextView BOARD_NAME1_EDIIT = (AutoCompleteTextView) edit2view
				.findViewById(R.id.input2BBone);
		BOARD_NAME1_EDIIT.setText(BOARD2EDIIT.getText().toString());
		BOARD_NAME1_EDIIT.setHint("請注意英文的大小寫!");
		BOARD_NAME1_EDIIT.setThreshold(2); // suggestions start from the second
											// character
		BOARD_NAME1_EDIIT.setAdapter(new ArrayAdapter<String>(Search.this,
				android.R.layout.simple_dropdown_item_1line,
				getString(R.string.ptt_allboards).split("\n")));

		ImageView CLK2CLR = (ImageView) edit2view
				.findViewById(R.id.imageView2clr);
		CLK2CLR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BOARD_NAME1_EDIIT.setText("");
			}
		});

		new AlertDialog.Builder(this)
				.setView(edit2view)
				.setMessage("請輸入要搜尋的看板名稱")
				.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TextView BOARD2EDIIT = (TextView) findViewById(R.id.TextView_board);
						// An empty entry leaves the current board label unchanged.
						if (!BOARD_NAME1_EDIIT.getText().toString().equals("")) {
							BOARD2EDIIT.setText(BOARD_NAME1_EDIIT.getText()
									.toString());
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Builds the Google query for the mode in search_mod and fetches it. Example: keyword "a b&c",
	 * board Gossiping, rough mode, title search gives
	 * ...as_q=allintitle:%20%27a%20b%26c%27%20site: plus the board root and Gossiping, followed by
	 * the fixed parameters.
	 */
	public void search_same(String search_mod, String tag) {

		TextView BOARD2EDIIT = (TextView) findViewById(R.id.TextView_board);
		EditText KEYWORD2EDIIT = (EditText) findViewById(R.id.input2KEYWORD);

		String input2board = "";
		// In all-boards mode the site: filter ends at the board root.
		if (search_all) {
			input2board = "";
		} else {
			input2board = input2board + BOARD2EDIIT.getText();
		}
		String input2keyword = KEYWORD2EDIIT.getText().toString();
		// Keyword and board are saved only for a non-empty keyword, and the board label is saved
		// even in all-boards mode.
		if (!input2keyword.equals("")) {
			// ~~~~~~~~~~~~~~~~~~~~~~~~~~ save input2keyword
			SharedPreferences SAVE_SEARCH = getSharedPreferences("MY_SET", MODE_PRIVATE);
			SAVE_SEARCH
					.edit()
					.putString(getString(R.string.tag_SAVE_SEARCH_KEY),
							input2keyword)
					.putString(getString(R.string.tag_SAVE_SEARCH_BOARD),
							BOARD2EDIIT.getText() + "").commit();

			// FULL2HALF_STRING runs first, so the escaping below works on its output.
			input2keyword = BIRD_LIB.FULL2HALF_STRING(input2keyword);
			// "%" becomes "*" before "&", "#", "+" and spaces become escapes, so the inserted
			// escapes are not rewritten.
			input2keyword = input2keyword.replaceAll("%", "*").replaceAll("&", "%26")
					.replaceAll("#", "%23").replaceAll("\\+", "%2B").replaceAll(" ",
					"%20");
			// Spaces are already %20 at this point, so trim only strips other leading or trailing
			// control characters.
			input2keyword = input2keyword.trim();

			// search_mod selects allintitle:, allintext: or no operator by substring; tag goes
			// inside the quotes, ahead of the keyword.
			glb_link2now = link2search
					+ (search_mod.indexOf("title") != -1 ? "allintitle:%20"
							: (search_mod.indexOf("body") != -1 ? "allintext:%20"
									: ""))
					+ (glb_search_exact ? "%22" : "%27")
					+ tag
					+ input2keyword
					+ (glb_search_exact ? "%22" : "%27") + "%20site:"
					+ root2pttweb + input2board;

			// &num: 結果數量, qdr: 時間範圍 (qdr:d qdr:w qdr:m qdr:y ...)
			glb_link2now += ("&as_qdr=all&num=100");
			glb_link2now += ("&tbs=sbd:1,qdr:100y");
			glb_link2now += ("&hl=zh-TW");

			// The dialog label reads "any" as all, "body" as author and anything else as title,
			// matching the three search_same2* callers.
			process2getWEB_CONTENT(glb_link2now, input2board + "..搜尋"
					+ (search_mod.indexOf("any") != -1 ? "全部"
							: (search_mod.indexOf("body") != -1 ? "作者" : "標題")));
		} else {
			Toast.makeText(Search.this, "請輸入關鍵字!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a modal progress dialog that cannot be cancelled, then does the network fetch off the
	 * UI thread; every outcome reaches handler as exactly one message, and the dialog is dismissed
	 * after it is sent.
	 */
	public void process2getWEB_CONTENT(final String link2show,
			String msg2loading) {
		myProcess2Dialog = ProgressDialog.show(Search.this, msg2loading,
				"請稍待..", true, false);

		new Thread() {
			@Override
			public void run() {
				try {
					glb_WEB_CONTENT = GET2getWEB_UTF8(link2show);
				} catch (Exception e) {
					// GET2getWEB_UTF8 catches its own exceptions and returns "", so a failed fetch
					// normally arrives here as an empty body rather than an exception.
					Log.e("tag", e.getMessage());
				} finally {
					// Checks run in order: under 20 characters (including "" on failure) gives 10,
					// a results marker gives 1, a page with both captcha markers gives 8, and
					// anything else gives 0.
					Message msg_listData = new Message();
					// It indicates if it's OK after reading
					// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~更新標題和動作
					if (glb_WEB_CONTENT.length() < 20) {
						msg_listData.what = 10;
					} else if (glb_WEB_CONTENT.contains(key2split_google_result)) {
						msg_listData.what = 1;
					} else if (glb_WEB_CONTENT
							.contains(glb_key2link2continue)
							&& glb_WEB_CONTENT.contains(glb_key2link2pic_capt)) {
						msg_listData.what = 8; // captcha page
					} else {
						msg_listData.what = 0; // Haven't any result
					}

					// The message is queued before dismiss, so the handler can open a new progress
					// dialog for a retry without clashing with this one.
					Search.this.handler.sendMessage(msg_listData);

					// Close the Dialog
					myProcess2Dialog.dismiss();

				}

			}
		}.start();
	}

	/**
	 * Turns glb_WEB_CONTENT into the four parallel lists and installs a new adapter; it runs only
	 * on the UI thread, from the handler.
	 */
	private void Catch_title() {
		String tmp_result;
		boards = new ArrayList<String>();
		paths = new ArrayList<String>();
		notes = new ArrayList<String>();
		titles = new ArrayList<String>();

		String[] match_array = null;
		String string_cell;

		if (glb_WEB_CONTENT != null) {
			// If the page lacks the current marker, it tries the old one before giving up.
			if (!glb_WEB_CONTENT.contains(key2split_google_result)) {
				// fall back to the <li> result markup
				key2split_google_result = key2split_google_result_old;
			}
			if (glb_WEB_CONTENT.contains(key2split_google_result)) {
				// Keeps only the part from the first marker to </body>, so header markup never
				// becomes a hit.
				glb_WEB_CONTENT = BIRD_LIB.getSubString(
						key2split_google_result, "</body>", glb_WEB_CONTENT);
			} else {
				glb_WEB_CONTENT = null;
			}
		}

		if (glb_WEB_CONTENT != null) {
			// Each split piece is one result block; glb_WEB_CONTENT is then emptied, so a later
			// menu or dialog cannot parse the same page again.
			match_array = glb_WEB_CONTENT.split(key2split_google_result);
			glb_WEB_CONTENT = "";

			for (int cnt_search_result = 0; cnt_search_result < match_array.length; cnt_search_result++) {
				string_cell = match_array[cnt_search_result];

				// The hit URL is the target of the first result redirect link in the block, cut at
				// its first escaped ampersand.
				tmp_result = BIRD_LIB.getSubString("<a href=\"/url?q=", "&amp;",
						string_cell);
				if (tmp_result != null) {
					// Only links that contain "/M." become hits; other results are dropped without
					// a log.
					if (tmp_result.contains("/M.")) {

						paths.add(tmp_result);
						// Defaults go in first so all four lists grow together; the set calls
						// below overwrite them at index cell_size - 1.
						boards.add("");
						titles.add("無標題");
						notes.add("...");
						int cell_size = paths.size();

						// The first 20 characters of the block are skipped before the title is
						// looked for.
						tmp_result = string_cell.substring(20);
						if (tmp_result != null) {

							tmp_result = BIRD_LIB.getSubString("\">", "</a></h3>",
									tmp_result);
							titles.set(cell_size - 1, tmp_result);

							// The board name is taken from the title text after "看板" up to the
							// next space, with <b> tags removed; if that fails, the "" default
							// stays.
							tmp_result = BIRD_LIB.getSubString("看板", " ",
									tmp_result);
							if (tmp_result != null) {
								boards.set(
										cell_size - 1,
										tmp_result.replaceAll("</b>", "")
												.replaceAll("<b>", ""));
							}
						}

						// The snippet may contain <b> highlight tags; the Long2click2more preview
						// turns those into orange text.
						notes.set(cell_size - 1, BIRD_LIB.getSubString(
								"<span class=\"st\">", "</span>", string_cell));
					}
				} else {
					Log.e("search", "NOMAPING string_cell=\n" + string_cell);
				}
			}
		} else {
			// 不包含keyword的狀況
			Toast.makeText(Search.this, "抱歉!無相關資訊~", Toast.LENGTH_SHORT).show();
			// This retry looks for "&as_epq=", while the handler's case 0 retry looks for %22.
			if (glb_link2now.contains("&as_epq=")) {
				glb_link2now = glb_link2now.replaceFirst("&as_epq=", "&as_q=");
				process2getWEB_CONTENT(glb_link2now, "自動進行概略搜尋~");
			}

		}

		// The adapter is rebuilt even when no hits were found, so an empty search clears the old
		// list.
		glb_title_List = new MyAdapter2search(this, boards, titles, notes,
				glb_title2sel);
		setListAdapter(glb_title_List);
		getListView().setCacheColorHint(Color.TRANSPARENT);

	}

	/**
	 * Remembers the title without a first "Re: " prefix so the adapter can mark the tapped row and
	 * the threads that match it, then opens the hit in Reader without an author.
	 */
	public void search2reader(int position) {
		glb_title2sel = titles.get(position).replaceFirst("Re: ", "");
		glb_title_List.color_title(glb_title2sel, position);

		activity2reader(paths.get(position), titles.get(position), "");

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		search2reader(position);
	}

	// ~~~~~~~長按選單!!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("要如何處理這個項目?");
		menu.add(0, Long2click2open_byother, 0, "以瀏覽器開啟..");
		menu.add(0, Long2click2more, 1, "查看預覽資訊..");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is a list row, which indexes paths, titles and notes directly because all
		// three grow in step.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case Long2click2open_byother:
			Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(paths
					.get(info.position)));
			startActivity(intent1);
			break;
		// Each <b> becomes bold orange text and each </b> closes the font first, so the tags stay
		// nested correctly.
		case Long2click2more: {
			feedback_dialog2webview(
					true,
					(titles.get(info.position)
							+ "<br><br>"
							+ notes.get(info.position))
									.replaceAll("</b>", "</font></b>")
									.replaceAll("<b>",
											"<b><font color=\"#FF8000\">"));
			break;
		}
		case Long2click2star:
			// Each star appends a record of title, newline, path, "+@   #*" and newline to one
			// string in the STAR_TITLE preferences, and clears the STAR_EMPTY flag.
			SharedPreferences MY_STARS = getSharedPreferences("STAR_TITLE", MODE_PRIVATE);
			String str2star = MY_STARS.getString("STAR_ALL2string", "");
			MY_STARS.edit()
					.putBoolean("STAR_EMPTY", false)
					.putString(
							"STAR_ALL2string",
							str2star + titles.get(info.position) + "\n"
									+ paths.get(info.position) + "+@"
									+ "   " + "#*" + "\n").commit();
			Toast.makeText(this, "已星號標記此文!", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

		// The result of the superclass call is returned for every item, whether handled here or
		// not.
		return super.onContextItemSelected(item);
	}

	/**
	 * Only flips the flag; the quote change takes effect on the next search.
	 */
	public void clk2search_mode(View cvView) {
		glb_search_exact = !glb_search_exact;
		final String s;

		if (glb_search_exact) {
			s = "精確";
		} else {
			s = "概略";
		}
		TextView search_mode = (TextView) findViewById(R.id.TextView2search_mode);
		search_mode.setText(s);
		Toast.makeText(this, "切換搜尋模式: " + s, Toast.LENGTH_LONG).show();
	}

	public void clk2clear(View cvView) {
		((EditText) findViewById(R.id.input2KEYWORD)).setText("");
	}

	public void search_title(View cvView) {
		search_same2title();
	}

	public void search_inner(View cvView) {
		search_same2author();
	}

	public void search_all(View cvView) {
		search_same2all();
	}

	private void search_same2title() {
		search_same("&as_occt=title", "");
	}

	private void search_same2author() {
		// The author search puts this tag before the keyword inside the quotes and searches the
		// page body.
		search_same("&as_occt=body", "作者%3A%20");
	}

	private void search_same2all() {
		search_same("&as_occt=any", "");
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ Menu Setup!!!
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item has order 0 and the help item order 1, so share is listed first.
		menu.add(0, MENU_LEARN, 1, "搜尋教學").setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_SHARE, 0, "分享搜尋").setIcon(
				android.R.drawable.ic_menu_share);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_LEARN: {
			new AlertDialog.Builder(Search.this)
					.setTitle(" 搜尋教學 ")
					.setMessage(getString(R.string.how2search)).show();
			break;
		}
		case MENU_WEB: {
			// Fetches on the calling thread and shows, for each result block, its URL, title and
			// snippet separated by "=======" lines.
			String web_data = BIRD_LIB.GET2getWEB_AUTO(glb_link2now);
			web_data = BIRD_LIB.getSubString(key2split_google_result,
					"</body>", web_data);

			String[] match_array = web_data.split(key2split_google_result);

			// The cut section, not the whole page, is kept for the "ori_data" share button.
			ori_web_data = web_data;
			web_data = "";
			for (String string_cell : match_array) {
				web_data += BIRD_LIB.getSubString("<a href=\"/url?q=", "&amp;",
						string_cell)
						+ "\n\n"
						+ BIRD_LIB.getSubString("\">", "</a></h3>",
								string_cell.substring(20))
						+ "\n\n"
						+ BIRD_LIB.getSubString("<span class=\"st\">",
								"</span>", string_cell)
						+ "\n=======\n";
			}
			feedback_dialog(glb_link2now + "\n=======\n" + web_data);
			break;
		}
		case MENU_SHARE: {
			// titles stays null until the first search, which this double check covers before
			// anything is shared.
			boolean ena_search_result = false;
			if (titles != null) {
				if (titles.size() > 0) {
					String share_search_result = "";
					for (int cnt_search_result = 0; cnt_search_result < titles
							.size(); cnt_search_result++) {
						share_search_result += ""
								+ titles.get(cnt_search_result) + "\n"
								+ notes.get(cnt_search_result) + "\n"
								+ paths.get(cnt_search_result) + "\n\n";
					}
					share_ptt_content(share_search_result);
					ena_search_result = true;
				}
			}

			if (!ena_search_result) {
				Toast.makeText(this, "無任何搜尋結果可分享...", Toast.LENGTH_LONG).show();
			}
			break;
		}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shares plain text through the system chooser, adding a footer line and a link from
	 * resources.
	 */
	private void share_ptt_content(String share_content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "與您分享批踢踢文章");
		intent.putExtra(Intent.EXTRA_TEXT, share_content
						+ "\n"
						+ "\n由<批踢踢一下>分享:"
						+ "\n"
						+ getString(R.string.star5_path_all_short));

		startActivity(Intent.createChooser(intent, getTitle()));

	}

	/**
	 * Starts Reader with the extras it reads: link, title2clk, author2clk, and star_history set to
	 * false for a search hit.
	 */
	public void activity2reader(String str2link, String str2title,
			String str2author) {
		final Intent myIntent = new Intent();
		myIntent.setClass(this, Reader.class);

		Bundle bundleRet = new Bundle();

		bundleRet.putString("link", str2link);
		bundleRet.putString("title2clk", str2title);
		bundleRet.putString("author2clk", str2author);

		bundleRet.putBoolean("star_history", false);

		myIntent.putExtras(bundleRet);

		startActivity(myIntent);
	}

	/**
	 * The positive button shares the message shown; the negative one shares ori_web_data, which
	 * holds only what the last MENU_WEB dump stored.
	 */
	private void feedback_dialog(String amsg) {
		new AlertDialog.Builder(Search.this)
				.setTitle(" 回報 ")
				.setMessage(amsg)
				.setPositiveButton("SHARE_result",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT, "");
								intent.putExtra(Intent.EXTRA_TEXT, amsg);
								startActivity(Intent.createChooser(intent,
										getTitle()));
							}
						})
				.setNegativeButton("ori_data",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT, "");
								intent.putExtra(Intent.EXTRA_TEXT, ori_web_data);
								startActivity(Intent.createChooser(intent,
										getTitle()));
							}
						}).show();

	}

	/**
	 * When add_html_head is true, the text is wrapped in white-font HTML so it shows on the black
	 * WebView background.
	 */
	private void feedback_dialog2webview(Boolean add_html_head, String INNER_MSG) {
		String my2web2read = "" + INNER_MSG;

		LayoutInflater factory = LayoutInflater.from(this);
		final View webview2dialog = factory.inflate(R.layout.webview2dialog,
				null);
		WebView webView2reader = (WebView) webview2dialog
				.findViewById(R.id.webview2dialog);
		webView2reader.getSettings().setBuiltInZoomControls(true);
		webView2reader.setBackgroundColor(Color.BLACK); // dark background for
														// the white text
		webView2reader.loadDataWithBaseURL("",
				(add_html_head ? "<html><font color='white'>" + my2web2read
						+ "</font></html>" : my2web2read), "text/html",
				"UTF-8", null);

		new AlertDialog.Builder(this).setTitle(" 預覽 ").setView(webview2dialog)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Lets the user solve the captcha inside a WebView that starts at glb_link2now; every page
	 * that finishes loading becomes the new glb_link2now.
	 */
	private void feedback_dialog2captcha_new() {
		glb_captcha2link = glb_link2now;
		LayoutInflater factory = LayoutInflater.from(this);
		final View webview2dialog = factory.inflate(R.layout.webview2dialog,
				null);
		WebView webView2captcha = (WebView) webview2dialog
				.findViewById(R.id.webview2dialog);
		webView2captcha.getSettings().setBuiltInZoomControls(true);
		webView2captcha.loadUrl(glb_link2now);

		// hidden soft keyboard!
		EditText kb2hack = new EditText(this);
		kb2hack.setVisibility(View.GONE);
		LinearLayout parent2layout = (LinearLayout) webview2dialog
				.findViewById(R.id.ll_parent);
		parent2layout.addView(kb2hack);
		webView2captcha.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL here keeps every redirect inside this WebView
			// instead of opening a browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.e("search_new", "\nURL=" + url);
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				glb_link2now = url;
				// When a finished URL contains the fixed marker string, the dialog closes and that
				// URL is fetched as a new search page.
				if (url.contains("+path%3D/%3B+domain%3Dgoogle.com%3B+expire")) {
					dialog2captcha_webview.dismiss();
					process2getWEB_CONTENT(url, "驗證碼確認中...");
				}
			}
		});

		// Cannot be cancelled by back or outside taps; the negative button only closes it, and the
		// positive one fetches the current URL again.
		dialog2captcha_webview = new AlertDialog.Builder(this).create();
		dialog2captcha_webview.setTitle("請進行驗證碼確認");
		dialog2captcha_webview.setCancelable(false);
		dialog2captcha_webview.setView(webview2dialog);
		dialog2captcha_webview.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		dialog2captcha_webview.setButton(DialogInterface.BUTTON_POSITIVE, "刷新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						process2getWEB_CONTENT(glb_link2now, "驗證碼確認中...");
					}
				});

		dialog2captcha_webview.show();
	}

	/**
	 * Builds the captcha submit URL from the captcha page in glb_WEB_CONTENT and shows the picture
	 * with a number entry box; "確認" submits it, and "刷新" runs this method again on the same page.
	 */
	private void feedback_dialog2captcha() {
		// captcha image on the page looks like:
		// <img src="/sorry/image?id=...&amp;hl=zh-TW">

		String link2continue = BIRD_LIB.getSubString(glb_key2link2pic_capt,
				"\n", glb_WEB_CONTENT);
		// The continue value is cut at the first quote, and the q= value up to the next & is added
		// again after it as &q=.
		if (link2continue != null) {
			link2continue = BIRD_LIB.getSubString(glb_key2link2continue, "\"",
					link2continue)
					+ "&q=" + BIRD_LIB.getSubString("q=", "&", link2continue);
		}

		String link2pic = BIRD_LIB.getSubString(glb_key2link2pic_capt, "\"",
				glb_WEB_CONTENT);
		// The relative image path becomes an absolute URL on glb_captcha2link_root, with &hl=zh-TW
		// added.
		if (link2pic != null) {
			// The image is requested from glb_captcha2link_root with &amp; unescaped.
			link2pic = glb_captcha2link_root + "/sorry/image?"
					+ link2pic.replaceAll("&amp;", "&") + "&hl=zh-TW";
		}
		Log.i("search", "link2pic=" + link2pic);
		String id2capt = null;
		if (link2pic != null) {
			// Example: ...image?id=12345&hl=zh-TW gives 12345; when no match is found,
			// replaceFirst returns the whole link, so id2capt is null only when link2pic is null.
			id2capt = link2pic.replaceFirst(".*id=([\\d]+).*", "$1");
		}

		Log.e("search", ">>>id2capt=" + id2capt);

		// Without both parts no submit URL can be built, so the dialog is not shown.
		if (link2continue == null || id2capt == null) {
			Toast.makeText(this, "驗證碼截取錯誤..請重試~", Toast.LENGTH_LONG).show();
			return;
		}
		// Builds on the prefix up to the first "continue=" that GET2getWEB_UTF8 stored on a 503, so
		// that prefix must already be in glb_captcha2link, and a refresh that reruns this on the
		// same page builds the same link again.
		glb_captcha2link = BIRD_LIB.getSubString("@", glb_key2link2continue,
				"@" + glb_captcha2link) + glb_key2link2continue
				+ link2continue.replaceAll("&amp;", "&") + "&id="
				+ id2capt;
		// HTML numeric entities for the single and double quote become their percent escapes in
		// the URL.
		glb_captcha2link = glb_captcha2link.replaceAll("&#39", "%27")
				.replaceAll("&#34", "%22");

		LayoutInflater factory = LayoutInflater.from(this);
		final View edit2view = factory.inflate(R.layout.edit2view_just1, null);

		final AutoCompleteTextView CAPTCHA2EDIIT = (AutoCompleteTextView) edit2view
				.findViewById(R.id.input2BBone);
		CAPTCHA2EDIIT.setText("");

		// Numeric input only, so the soft keyboard shows digits for the captcha.
		CAPTCHA2EDIIT.setInputType(InputType.TYPE_CLASS_NUMBER);

		ImageView clk2clear = (ImageView) edit2view
				.findViewById(R.id.imageView2clr);
		clk2clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CAPTCHA2EDIIT.setText("");
			}
		});
		// Shows a sync icon until the worker thread swaps in the fetched picture.
		ImageView ImageView2captcha = new ImageView(this);
		ImageView2captcha.setImageDrawable(getResources().getDrawable(
				R.drawable.stat_notify_sync_anim0));

		// The image is fetched on its own thread; what needs it runs on the UI thread through the
		// handler, once the picture is already in the dialog below.
		final String link2pic2get = link2pic;
		// The picture is fetched off the UI thread; if getCodeImage throws, nothing is posted and
		// the icon stays.
		new Thread() {
			@Override
			public void run() {
		try {
			final Bitmap bmp2captcha = getCodeImage(link2pic2get);
			handler.post(new Runnable() {
				public void run() {
			ImageView2captcha.setImageBitmap(bmp2captcha);

			// A null bitmap (non-200 reply or bytes that cannot be decoded) keeps the default size
			// of 100 by 50 pixels.
			int pic2width = 100;
			int pic2height = 50;
			if (bmp2captcha != null) {
				pic2width = bmp2captcha.getWidth();
				pic2height = bmp2captcha.getHeight();
			}
			Log.i("search", "pic2width,pic2height=" + pic2width + ","
					+ pic2height);
			// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ 偵測可顯示的螢幕寬
			final float scale = Search.this.getResources().getDisplayMetrics().density;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			// 先判斷是否大於最小限制的螢幕寬度
			if (displayMetrics.widthPixels > 200 * scale) {
				// On screens wider than 200 dp the picture is shown at 200 by 100 dp; with density
				// 2.0 and a 1080-pixel width that is 400 by 200 pixels.
				pic2height = (int) (100 * scale);
				pic2width = (int) (200 * scale);
			}
			Log.i("search", "scale,pic2width,pic2height=" + scale + ","
					+ pic2width + "," + pic2height);

			// The picture is in the table by now, so its size goes in the table's own params.
			ImageView2captcha.setLayoutParams(new TableLayout.LayoutParams(new ViewGroup.LayoutParams(pic2width,
					pic2height)));
			// Padding is in raw pixels, 10 on each side.
			ImageView2captcha.setPadding(10, 10, 10, 10);
				}
			});

		} catch (ClientProtocolException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
			}
		}.start();

		TableLayout top_view = (TableLayout) edit2view
				.findViewById(R.id.TableLayout01);
		// Index 0 puts the picture above the entry field in the dialog layout.
		top_view.addView(ImageView2captcha, 0);

		new AlertDialog.Builder(this).setTitle(" 請輸入驗證碼以繼續.. ")
				.setView(edit2view)
				.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The trimmed entry is appended to the submit URL, which is fetched like
						// any search page, so a new captcha or the results go through the handler
						// again.
						glb_captcha2link += "&captcha="
								+ CAPTCHA2EDIIT.getText().toString().trim();
						Log.e("search", "glb_captcha2link=\n"
								+ glb_captcha2link);
						process2getWEB_CONTENT(glb_captcha2link, "驗證碼確認中...");
					}
				}).setNegativeButton("刷新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						feedback_dialog2captcha();
					}
				}).show();
	}

	/**
	 * Does a blocking GET with the shared client and returns the body as text; it never throws,
	 * and it returns "" on any exception, including a link that URI.create rejects.
	 */
	String GET2getWEB_UTF8(String linkString) {

		String strRet = "";

		try {
			URI link2uri = URI.create(linkString);

			HttpGet GET2LINK = new HttpGet(link2uri);

			HttpResponse httpResponse = glb_myclient.execute(GET2LINK);
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				// UTF-8 is used when the response does not declare a charset.
				strRet = EntityUtils.toString(entity, "UTF-8");

				// A 503 reply is treated as a captcha page; the URL prefix up to "continue=" is
				// stored for feedback_dialog2captcha to build on.
				if (httpResponse.getStatusLine().getStatusCode() == 503) {
					URI NOW_PAGE_URI = URI.create(BIRD_LIB
							.GET2BACK_NOW_PAGE_URI(linkString));
					Log.e("COOKIE", "GET2BACK_NOW_PAGE_URI=" + NOW_PAGE_URI);

					// Prefixing "@" gives the start marker a match at the very beginning of the
					// URI string, so the prefix is taken from the first character.
					glb_captcha2link = BIRD_LIB.getSubString("@", glb_key2link2continue,
							"@" + NOW_PAGE_URI)
							+ glb_key2link2continue;
					Log.e("COOKIE", "glb_captcha2link=" + glb_captcha2link);
				}

			} else {
				// Example: a 204 reply without a body gives "entity=null..204", 16 characters,
				// which process2getWEB_CONTENT classifies as code 10.
				strRet = "entity=null.." + httpResponse.getStatusLine().getStatusCode();
			}
			Log.e("COOKIE",
					"HttpStatus=" + httpResponse.getStatusLine().getStatusCode());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}

	/**
	 * Synchronized: a refresh while the image still loads waits for that fetch, as the shared
	 * client serves one request at a time.
	 */
	private synchronized Bitmap getCodeImage(String CodeImageUrl)
			throws ClientProtocolException, IOException {
		Bitmap bitmap = null;
		HttpGet httprequest = new HttpGet(CodeImageUrl);
		HttpResponse httpResponse = glb_myclient.execute(httprequest);
		// Any status other than 200 returns null without reading the body.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());

			// decodeByteArray returns null for bytes it cannot decode, which the posted code
			// treats like a missing picture.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bitmap;
	}

}
