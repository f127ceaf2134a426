/*
 * Shows the title list of one PTT board, loading it either from the web board page on a background
 * thread or, when the telnet session is kept open, through set_handler_telnet and
 * relink_act2titles. rotate2do builds the screen: it reads the board name and index from the
 * launching Intent, starts the native ad and installs a scroll listener. It runs in onCreate and
 * again on every configuration change. Web results come back as Messages to the handler, whose
 * what code picks parsing the first page (3), adding an older page (4) or reporting failure (10,
 * 11). The is_preload flag is shared by the scroll listener, PRE_Thread2load and the handler so
 * that only one previous-page fetch runs at a time.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovel.net.trek.ads.TKAdN;
import com.dalvovel.net.trek.ads.interfaces.AdListener;
import com.dalvovel.net.trek.model.NativeAd;
import com.dalvovel.net.trek.tracker.TKTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class List2TITLES extends List2TITLES_BASIC {
	/**
	 * Shown by process2getWEB_CONTENT and dismissed by its worker thread after the result has been
	 * posted to the handler.
	 */
	public ProgressDialog myProcess2Dialog = null;

	String glb_str2save = "";
	int glb_board2select = 0;
	boolean see_first = false;
	boolean should_preload = false;

	/**
	 * First visible row, saved across a configuration change so the rebuilt list can be scrolled
	 * back to it.
	 */
	int list_position = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Read the position before rotate2do calls setContentView, which replaces the list view.
		list_position = getListView().getFirstVisiblePosition();

		rotate2do();

		// The existing adapter is reattached instead of fetching the board again, and the saved
		// row is restored; e.g. if row 30 was first visible, setSelection(30) brings it back into
		// view.
		glb_list_now = getListView();
		glb_list_now.setAdapter(glb_title_List);
		glb_list_now.setSelection(list_position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rotate2do();

		if (boardIndex == null) {
			boardIndex = "/index.html";
		}

		// Only the front page may use the kept telnet session; any other index is always loaded
		// over the web with process_case 3.
		if (boardIndex.contains("/index.html")) {
			LINK2BOARD = getString(R.string.root_link_ptt_bbs) + boardName
					+ boardIndex;

			Log.i("TITLES", "LINK2BOARD=" + LINK2BOARD);

			if (Act_main.KEEP_TELNET & BBS2TITLES) {
				Log.i("BBS", "BBS to BOARD..");
				set_handler_telnet();
				relink_act2titles();
			} else {
				// process_case becomes the Message.what code when the fetched page is long enough,
				// so 3 makes the handler parse it as the first page.
				process_case = 3;
				process2getWEB_CONTENT(LINK2BOARD, "進入看板中..");
			}
		} else {
			LINK2BOARD = getString(R.string.root_link_ptt_bbs) + boardName
					+ boardIndex;
			Log.i("TITLES", "LINK2BOARD=" + LINK2BOARD);

			process_case = 3;
			process2getWEB_CONTENT(LINK2BOARD, "進入看板中..");
		}
	}

	/**
	 * Fallback banner, called only from onAdFail: it adds an AdMob smart banner to the same
	 * container the native ad uses and tags the request with the board name as keyword and its
	 * front-page URL as content URL.
	 */
	void admob2set() {

	    // Create the adView.
	    AdView adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(getString(R.string.ad_code));

	    // Add the adView to it's container.
	    LinearLayout ad2layout = (LinearLayout) findViewById(R.id.AD2LISTS_Layout);
	    ad2layout.addView(adView);

	    // Request an ad.
	    adView.loadAd(new AdRequest.Builder()
	    			   .addKeyword(boardName)
	    			   .setContentUrl(getString(R.string.root_link_ptt_bbs)+boardName+"/index.html").build());
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// tkAdN is created in rotate2do during onCreate, so it is normally set here; the check
		// still guards a missing loader.
		if (null != tkAdN) {
            tkAdN.resume();
        }

		// The telnet handler is registered again on return only when a PTT state is active
		// (nonzero) and the activity is in telnet mode.
		if (PTT_LIB.glb_PTT_STATE != 0) {
			if (Act_main.KEEP_TELNET & BBS2TITLES) {
				set_handler_telnet();
			}
		}
	}

	// Dalvovel****************************************************************
	private TKAdN tkAdN = null;
	/**
	 * Set once the first ad failure has been handled; each Dalvovel2init call resets it.
	 */
	boolean glb_Dalvovel_loadfailed=false;
	
	/**
	 * A new native ad loader is made on every rotate2do, so each rotation requests a fresh ad. A
	 * loaded ad is inflated into a search-row layout, appended to AD2LISTS_Layout and registered
	 * with the loader; a failure adds the AdMob banner instead.
	 */
	void Dalvovel2init() {
		glb_Dalvovel_loadfailed=false;
		
        tkAdN = new TKAdN(this, "PTTNOW_List2HOT_POST", "NATIVE");

        tkAdN.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                String adTitle = nativeAd.getAdTitle();
                String adText = nativeAd.getAdText();
                String adActionText = nativeAd.getActionText();
                String adSponser = nativeAd.getAdSponsor();
                String adVertiserName = nativeAd.getAdAdvertiserName();
                String adimg_icon_url = nativeAd.getAdImg_icon();
                nativeAd.getAdImg_icon_hd();
                String adimg_main_url = nativeAd.getAdImg_main();

                Log.i("TMP","**** onAdLoaded ****");
                Log.i("TMP", "adTitle=" + adTitle);
                Log.i("TMP", "adText="+adText);
                Log.i("TMP", "adActionText="+adActionText);
                Log.i("TMP", "adSponser="+adSponser);
                Log.i("TMP", "adVertiserName="+adVertiserName);
                Log.i("TMP", "adimg_icon_url="+adimg_icon_url);
                Log.i("TMP", "adimg_main_url="+adimg_main_url);

                // The ad reuses the search row layout: title in orange, the note starts with a
                // cyan "Ad" label followed by the ad text and advertiser name, and the type field
                // is left empty.
                View view2add_new = LayoutInflater.from(List2TITLES.this).inflate( R.layout.my_list2row_search, null);
    			
    			  TextView text2title = (TextView) view2add_new.findViewById(R.id.text2title);
    			  text2title.setText(Html.fromHtml("<font color='#f0711a'>  "+ adTitle+ "</font>"));

    			  TextView text2note = (TextView) view2add_new.findViewById(R.id.text2note);
    			  TextView text2type = (TextView) view2add_new.findViewById(R.id.type);

    				
    			  text2note.setText(Html.fromHtml("<font color=\"#00FFFF\">     Ad   </font>"+adText+"..."+ adVertiserName));
    			  text2type.setText("");
    			  
     				LinearLayout ll_ad2add = (LinearLayout) findViewById(R.id.AD2LISTS_Layout);
    				ll_ad2add.addView(view2add_new);
                
                
    				// Hands the inflated row to the ad library together with this nativeAd so
    				// interactions with the row belong to that ad.
    				tkAdN.registerViewForInteraction(List2TITLES.this, view2add_new, nativeAd);
            }

            @Override
            public void onAdClicked(NativeAd arg0) {
            }

            @Override
            public void onAdImpression(NativeAd arg0) {
            }

            @Override
            public void onAdFail() {
                Log.i("TMP","****DALVOVEL for onAdFail ****");
                
        		// onAdFail may fire more than once, so the flag keeps it to a single AdMob banner
        		// per Dalvovel2init() call.
        		if(glb_Dalvovel_loadfailed==false){
        			glb_Dalvovel_loadfailed=true;
        			
        			admob2set();	
        		}
            }
        });
    }
	
	
    @Override
    void Dalvovel2sendTracker(String title,String link) { //TRACKER
      	String trackID = BIRD_LIB.getSubString("www.ptt.cc/bbs/", ".html", link)+".html";
        Log.i("TMP","trackID="+trackID);
        
    	TKTracker tkTracker = new TKTracker(this);
    	tkTracker.setID(trackID)
    			 .setTitle(title)
    			 .isPostType()
    			 .setURL(link)
    			 .setReference("ptt")
    			 .setCategories(new String[]{boardName})
    			 .send();
    }

	
	
	//**Dalvovel**********************************************************

	void rotate2do() {

		// setContentView replaces every view, so all steps below must be repeated after each
		// rotation: the ad, the context-menu registration, the header and the scroll listener.
		setContentView(R.layout.titles2list);

		Dalvovel2init();
		
		registerForContextMenu(getListView()); // 註冊ContextMenu

		// ----填上看板名----
		Bundle bundle = getIntent().getExtras();
		// getExtras() must not be null here; an absent "index2board" means the board's front page.
		boardName = bundle.getString("hot2board");
		boardIndex = bundle.getString("index2board", "/index.html");

		TextView TOP_TEXT = (TextView) findViewById(R.id.text2star);
		TOP_TEXT.setText(boardName);

		// ----顯示搜尋----
		ImageView SEARCH_CLK = (ImageView) findViewById(R.id.btn_search);
		// The search icon is made visible and clickable on this screen; clk2search opens the board
		// search with an empty keyword.
		SEARCH_CLK.setVisibility(View.VISIBLE);
		SEARCH_CLK.setClickable(true);

		// ****滾動呈現列表時****//
		// 取得ListView物件
		glb_list_now = getListView();

		// 設定ListView OnScroll
		glb_list_now.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Preloading waits until scrolling stops. It fires only when the last onScroll saw the
			// first visible row below 12 and no previous-page fetch is running. On the telnet
			// front page more titles come from mail2read_more; otherwise the web page above is
			// fetched.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 當不滾動時
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 接近列表頂端時預載上一頁
					if (should_preload == true) {
						if (is_preload == false) {
							if (Act_main.KEEP_TELNET & BBS2TITLES
									& boardIndex.contains("/index.html")) {
								mail2read_more();
							} else {
								PRE_Thread2load();
							}
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Recomputed on every scroll callback; e.g. firstVisibleItem 5 sets should_preload
				// to true, while 12 or more leaves it false.
				see_first = false;
				should_preload = false;
				if (firstVisibleItem < 12) {
					should_preload = true;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		switch (keyCode) { // 根據keyCode判斷所按按鈕
		case KeyEvent.KEYCODE_SEARCH:

			// Only the first press of the search key opens the board search (mode 0, empty
			// keyword); repeats and all other keys get the default handling.
			if (event.getRepeatCount() == 0) { // 根據狀態做對應處理
				go2search(boardName, "", 0);
				isDown = true;// 回傳為true，代表已處理此事件
			} else {
				isDown = super.onKeyDown(keyCode, event);
			}

			break;
		default:
			isDown = super.onKeyDown(keyCode, event);
			break;
		}
		return isDown;
	}

	// ****新增MeMu選單-Add_board功能****
	static final protected int MENU_STAR = Menu.FIRST;
	/**
	 * Menu IDs count up from Menu.FIRST; the third argument of menu.add sets the display order, so
	 * hot posts (order 0) come before the star list (order 1).
	 */
	static final protected int MENU_ABOUT = MENU_STAR + 1;
	static final protected int MENU_HOT = MENU_STAR + 2;
	static final protected int MENU_GROUP = MENU_STAR + 3;
	static final protected int MENU_HOT_POST = MENU_STAR + 4;
	static final protected int MENU_ADD_POST = MENU_STAR + 5;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_HOT, 2, " 熱門看板 ").setIcon(
				android.R.drawable.ic_menu_recent_history);

		menu.add(0, MENU_HOT_POST, 0, " 熱門文章 ").setIcon(
				android.R.drawable.ic_menu_set_as);
		
		menu.add(0, MENU_STAR, 1, " 星號標記 ").setIcon(
				android.R.drawable.ic_menu_myplaces);
		menu.add(0, MENU_GROUP, 3, "群組目錄 ").setIcon(
				android.R.drawable.ic_menu_agenda);
		menu.add(0, MENU_ADD_POST, 5, "發新文章 ").setIcon(
				android.R.drawable.ic_menu_add);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item opens another activity; for a new post the board name is stored in
		// PTT_LIB.BOARD2PUSH before Act_post_new starts.
		Intent intent = null;
		switch (item.getItemId()) {
		case MENU_STAR:
			intent = new Intent();
			intent.setClass(this, List2star.class);
			startActivity(intent);
			break;
		case MENU_HOT:
			intent = new Intent();
			intent.setClass(this, List2HOT.class);
			startActivity(intent);
			break;
		case MENU_GROUP:
			intent = new Intent();
			intent.setClass(this, Group.class);
			startActivity(intent);
			break;
		case MENU_HOT_POST:
			intent = new Intent();
			intent.setClass(this, List2HOT_POST.class);
			startActivity(intent);
			break;
		case MENU_ADD_POST:
			PTT_LIB.BOARD2PUSH = boardName;
			intent = new Intent();
			intent.setClass(this, Act_post_new.class);
			startActivity(intent); 
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// In telnet mode the session stays open: on the front page CMD2LEFT is sent and the cached
		// screen text is cleared. In web mode the PTT connection is closed.
		if (Act_main.KEEP_TELNET & BBS2TITLES) {
			if (boardIndex.contains("/index.html")) {
				PTT_LIB.CMD2LEFT();
				PTT_LIB.screen2text = "";
				Log.i("TMP", "DESTROY of READER ..PTT_LIB.glb_PTT_STATE="
						+ PTT_LIB.glb_PTT_STATE
						+ (PTT_LIB.mThread2TELNET_PAUSE ? "TRUE" : "FALSE"));
			}
		} else {
			PTT_LIB.DISCONNET_PTT();
		}
		super.onDestroy();
	}

	// **************************************
	// ****長壓LIST中的單行****************
	protected static final int Long2click2same = 6;
	/**
	 * IDs of the long-press actions; the order argument in onCreateContextMenu, not the ID, sets
	 * where each one appears.
	 */
	protected static final int Long2click2open_byother = 7;
	protected static final int Long2click2more = 8;
	protected static final int Long2click2star = 9;
	protected static final int Long2click2post = 10;
	protected static final int Long2click2filter = 11; 
	protected static final int Long2click2board_info = 12;
	protected static final int Long2click2same_author = 56;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("要如何處理這個項目?");
		menu.add(0, Long2click2same, 0, "同標題文章串..");
		menu.add(0, Long2click2same_author, 1, "同作者文章串..");
		menu.add(0, Long2click2more, 2, "搜尋相關討論..");
		menu.add(0, Long2click2open_byother, 99, "以瀏覽器開啟..");

		// Board info and push search are offered only on the telnet front page; in every other
		// case starring the title is offered instead.
		if (Act_main.KEEP_TELNET & BBS2TITLES
				& boardIndex.contains("/index.html")) {
			menu.add(0, Long2click2board_info, 11,
					"看板資訊..");
			menu.add(0, Long2click2filter, 10,
					"搜尋推文..");
		} else {
			menu.add(0, Long2click2star, 3,
					"星號標記文章..");
		}
		
		menu.add(0, Long2click2post, 5, "發新文章..");
		
		super.onCreateContextMenu(menu, v, menuInfo);
	};

	// ------長壓後動作------
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Row 0 is rejected with a toast; every other row indexes notes, author and paths by the
		// same position.
		if (info.position != 0) {
			switch (item.getItemId()) {
			/** Action:same_title **/
			case Long2click2same:
				Activity2List2TITLES_Search(notes.get(info.position), null);
				break;
			/** Action:total_same_author **/
			case Long2click2same_author:
				Activity2List2TITLES_Search(null, author.get(info.position));
				break;
			/** Action:open_by Other Browser **/
			case Long2click2open_byother:
				// In telnet mode the row's path is sent to PTT followed by Enter and "Q", then the
				// state is set to 'T', Process_ON is set and the telnet thread is unpaused. In web
				// mode the path is opened as a URL with ACTION_VIEW.
				if (Act_main.KEEP_TELNET & BBS2TITLES) {
					PTT_LIB.TALK2PTT(paths.get(info.position));
					PTT_LIB.PRINT2PTT("\r");
					PTT_LIB.PRINT2PTT("Q");

					PTT_LIB.glb_PTT_STATE = 'T';
					PTT_LIB.Process_ON = true;
					PTT_LIB.mThread2TELNET_PAUSE = false;

					Log.i("BBS", "screen2text=" + "\n" + PTT_LIB.screen2text);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri .parse(paths.get(info.position)));
					startActivity(intent);
				}
				break;
			/** Action:board_info **/
			case Long2click2board_info:
				show_webview2dialog(PTT_LIB.BOARD_INFO,boardName+"看板資訊");
				break;
			/** Action:search by title or author **/
			case Long2click2more:
              // The positive button searches by title (mode 1) and the negative button by author
              // (mode 2), both within the current board.
              new AlertDialog.Builder(List2TITLES.this)
              .setTitle("選擇要搜尋的類型")
              .setPositiveButton("依標題", 
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialoginterface, int i) {
                    	  go2search(boardName, notes.get(info.position),1);
                      }
                  })
                  .setNegativeButton("依作者", 
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialoginterface, int i) {
                    	  go2search(boardName, author.get(info.position),2);
                      }
                  })
                  
                  .show();
				break;
			/** Action:search push **/
			case Long2click2filter:
				key_push_number();
				break;
			/** Action:star_list **/
			case Long2click2star:
				// Stars are kept as one growing string: each entry appends title, newline, path,
				// "+@", author, "#*" and newline to the old value, so earlier stars stay.
				// Duplicates are not checked, and STAR_EMPTY is cleared.
				SharedPreferences MY_STARS = getSharedPreferences("STAR_TITLE", MODE_PRIVATE);
				String glb_str2star = MY_STARS.getString("STAR_ALL2string", "");
				MY_STARS.edit().putBoolean("STAR_EMPTY", false)
						.putString("STAR_ALL2string",glb_str2star + notes.get(info.position)+ "\n" + paths.get(info.position)+"+@"+author.get(info.position)+"#*" +"\n")
						.commit();
				Toast.makeText(List2TITLES.this, "已星號標記此文!",Toast.LENGTH_SHORT).show();
				break;

			case Long2click2post:
				
				PTT_LIB.BOARD2PUSH = this.boardName;
				
				Intent intent = new Intent();
				intent.setClass(this, Act_post_new.class);
				startActivity(intent); 

				break;

			}
		} else {

			Toast.makeText(this, "此為無效的操作!", Toast.LENGTH_SHORT).show();

		}
		return super.onContextItemSelected(item);
	}

	public void clk2search(View CV) {
		go2search(boardName, "", 0);	
	}

	@Override
	public void process2getWEB_CONTENT(String link2show,String msg2loading) {
		myProcess2Dialog = ProgressDialog.show(this, msg2loading,
				"請稍待..", true, true);
		// The fetch runs off the UI thread; the finally block always posts a result to the
		// handler, even after an exception.
		new Thread() {
			public void run() {
				String page = null;
				try {
					Log.i("TITLES", "link2show=" + link2show);
					page = Auto2PTT_URLConnect2getWEB(link2show);
					Log.i("TITLES", "WEB_CONTENT=" + page);
				} catch (Exception e) {
					Log.e("tag", e.getMessage());
				} finally {
					Message msg_listData = new Message();
					if(page != null){
						// A null page or one shorter than 20 characters counts as failure and is
						// sent as 10; e.g. an 18-character reply gives 10, while a full board page
						// gives process_case.
						msg_listData.what =  ((page.length() >= 20) ? process_case :10);	
					}else{
						msg_listData.what = 10;
					}
					msg_listData.obj = page;
					handler.sendMessage(msg_listData);
					myProcess2Dialog.dismiss();
				}
			}
		}.start();
	}

	// *********************************************************

	@Override
	public void PRE_Thread2load() {
			// link2pageup is the link to the page above the one shown. is_preload is set before
			// the thread starts, so the scroll listener and handler case 3 do not start a second
			// fetch; it is cleared only by handler cases 4 and 11.
			if (link2pageup != null) {
				is_preload = true;
				new Thread() {
					public void run() {
						String page = null;
						try {
							page = Auto2PTT_URLConnect2getWEB(link2pageup);
						} catch (Exception e) {
							Log.e("tag", e.getMessage());
						} finally {
							Message msg_listData2re = new Message();
							if(page != null){
								// Same length rule as process2getWEB_CONTENT, but success is
								// always 4 (add to the top) and failure 11, which only releases
								// the preload flag.
								msg_listData2re.what =  ((page.length() >= 20) ? 4 : 11);	
							}else{
								msg_listData2re.what = 11;
							}
							msg_listData2re.obj = page;
							handler.sendMessage(msg_listData2re);
						}
					}
				}.start();
			} else {
				Toast.makeText(this, "已無上一頁..", Toast.LENGTH_LONG).show();
			}
	}

	private Handler handler = new Handler() { // 宣告一Handler物件
		@Override
		public void handleMessage(Message msg) { // 覆寫handleMessage()方法
			switch (msg.what) { // 判斷是handler的哪個message
			// After the first page is parsed, the list jumps to its last row and the page above is
			// preloaded at once unless a fetch is already running.
			case 3:
				WEB_CONTENT = (String) msg.obj;
				Catch_title();
				
				glb_list_now = getListView();
				glb_list_now.setSelection(glb_list_now.getCount());
	            if (!is_preload) {
	            	PRE_Thread2load();
	            }
				break;
			case 4:
				// Titles from the earlier page go through Add_title_from_top; clearing is_preload
				// lets the next idle scroll near the top fetch again.
				WEB_CONTENT = (String) msg.obj;
				Add_title_from_top();

				is_preload = false;
				see_first = false;
				break;
			case 11:
				is_preload = false;
				break;
			case 9:
				Toast.makeText(List2TITLES.this,WEB_CONTENT, Toast.LENGTH_SHORT).show();
				break;
			case 10:
				// The short or empty page text is shown together with the notice that the web
				// board does not support this board.
				WEB_CONTENT = (String) msg.obj;
				Toast.makeText(List2TITLES.this,
						WEB_CONTENT+ "\n抱歉!PTT網頁板不支援此看板~",Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg); // 呼叫基礎Class的handleMessage()方法
		}
	};

	@Override
	Boolean case_List2TITLEforSEARCH() {
		// A board link containing "/search?q=" marks this list as search results rather than a
		// board page.
		return LINK2BOARD.contains("/search?q=");
	}



}
