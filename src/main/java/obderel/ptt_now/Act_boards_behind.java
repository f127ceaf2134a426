/*
 * Shows the titles of one PTT board as a list, with a left slide-out drawer of user-chosen fast
 * boards stored in the MY_SET preferences. onCreate builds the drawer, then rotate2do sets the
 * layout, Gen_fastboard parses the stored board list into the drawer and Restore2list brings back
 * the last title list; rotation and onStop save that list again with Store2list. Picking a board
 * goes through clk2same to Update2BOARD, which either hands the board to the telnet session or
 * fetches its index page on a worker thread. Results come back through the handler: case 3 shows a
 * fresh page and starts a preload, and case 4 adds an older page. process_case chooses which
 * handler case a fetch reports to, and is_preload keeps to one preload at a time.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovel.net.trek.ads.TKAdN;
import com.dalvovel.net.trek.model.NativeAd;
import com.dalvovel.net.trek.tracker.TKTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends List2TITLES_BASIC, which supplies the title lists, boardName, process_case, is_preload,
 * link2pageup and the fetch and search helpers this activity calls or overrides.
 */
public class Act_boards_behind extends List2TITLES_BASIC{

	

	/**
	 * Loading dialog opened by process2getWEB_CONTENT and dismissed by its worker thread once the
	 * result message has been sent.
	 */
	public ProgressDialog myProcess2Dialog = null;

  

    /**
     * Count of fast boards in the drawer. It starts at the 12 defaults, is recounted by
     * Gen_fastboard, and bounds the positions that Board2EDIT_ONE accepts.
     */
    int glb_boars_max = 12;
    /**
     * Scratch buffer for the serialized title list; Restore2list and Store2list fill it and set it
     * back to null.
     */
    String glb_str2save = "";
    /**
     * Position of the board picked last. It is saved with the title list and compared with
     * glb_tmp2save_glb_board2select when a preload returns.
     */
    int glb_board2select = 0;
    
    private TKAdN tkAdN;



    /**
     * should_preload is set by onScroll while the top rows are in view and is read when scrolling
     * stops; ptt_portrait caches the orientation for the layout and ad choices in rotate2do.
     */
    boolean see_first = false, should_preload = false ,ptt_portrait = false;
    /**
     * Recomputed in rotate2do from the orientation and the screen width.
     */
    int FB_width = 80;
    Boolean ptt2back = false; 
   
    protected static final int  MENU_STAR = Menu.FIRST;
    protected static final int  MENU_HOT = Menu.FIRST + 2;
    protected static final int  MENU_ABOUT = Menu.FIRST + 1;
    protected static final int  MENU_GROUP = Menu.FIRST + 3;
    protected static final int  MENU_HOT_POST = Menu.FIRST + 4;
    protected static final int  MENU_ADD_POST = Menu.FIRST + 5;
    /**
     * Context-menu item ids, handled in onContextItemSelected; their values overlap the options
     * ids, which are dispatched separately to onOptionsItemSelected.
     */
    protected static final int  Long2click2star =Menu.FIRST + 8;
    protected static final int  Long2click2more =Menu.FIRST + 7;
    protected static final int  Long2click2open_byother =Menu.FIRST + 6;
    protected static final int  Long2click2same =Menu.FIRST + 5;
    protected static final int  Long2click2post =Menu.FIRST + 9;
    protected static final int  Long2click2filter =Menu.FIRST + 10;
    protected static final int  Long2click2board_info =Menu.FIRST + 11;
    protected static final int  Long2click2same_author =Menu.FIRST + 55;
    
    /**
     * Left drawer holding the fast-board list and its add and backup buttons; created in onCreate
     * before anything is looked up in it.
     */
    private SimpleSideDrawer mSlidingMenu; 

    /**
     * Copy of glb_board2select taken when a preload starts; a result for a board that no longer
     * matches is dropped in handler case 4.
     */
    int glb_tmp2save_glb_board2select = 0;

    /**
     * Runs on the thread that builds the activity and takes worker results by msg.what: 3 is a
     * freshly loaded board page, 4 an older page from a preload, 10 a failed first load, and 11 a
     * failed preload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
          case 3: 
        	  // The page is stored in WEB_CONTENT and Catch_title is called. The list is then
        	  // scrolled to its last row, the header shows the board name, and process_case
        	  // switches to 4 so later fetches report as preloads.
        	  WEB_CONTENT = (String) msg.obj;
        	  Catch_title();
        	  Log.i("TITLES", "**** set CASE3 over ****");
        	  TextView TOP_TEXT = (TextView) findViewById(R.id.textView2top_board);
        	  TOP_TEXT.setText(boardName);
        	  glb_list_now = getListView();
        	  glb_list_now.setSelection(glb_list_now.getCount());	
        	  process_case = 4;
        	  
        	  
        	  // A preload of link2pageup starts at once unless one is already running.
        	  if(!is_preload) PRE_Thread2load();
        	  
        	  Log.i("TITLES", "**** set BREAK over ****");    
              break; 
          case 4: 
        	  WEB_CONTENT = (String) msg.obj;
        	  // If the user switched boards while the preload ran, the page is discarded instead
        	  // of being added above the current titles; in both cases the flags are reset so the
        	  // next idle scroll can preload again.
        	  if(glb_tmp2save_glb_board2select == glb_board2select ) Add_title_from_top();
       		  else WEB_CONTENT = null;
       		see_first = false;
       		is_preload = false;
            break;  
            case 10: 
          	   	// Shown when a first load throws or returns fewer than 20 characters.
          	   	Toast.makeText(Act_boards_behind.this, "   請確認:\n" 
          	   			+"1. 正常的網路連線.\n"
          	   			+"2. 看板名稱是否正確(大小寫區分).\n" 
	                    +"3. PTT網頁版是否正常.\n",Toast.LENGTH_LONG).show();
                break;
            case 11: 
        	   	   // A failed preload only clears the flag, which lets the next idle scroll near
        	   	   // the top try again.
        	   	   is_preload = false;
          	  break;    
          default:
        	  break;
            }
          super.handleMessage(msg);
        } 
    };

    /**
     * Name of the fast-board backup file inside the SD folder named by R.string.sd_path.
     */
    String FILE_NAME2BOARDS = "boards.backup";
    /**
     * Parallel drawer lists built by Gen_fastboard: board names, each board's 1-based position as
     * text, and one empty string per board for MyAdapter2search.
     */
    private List<String> boards_behind = null;
	private List<String> notes_behind = null;
	private List<String> dmy_behind = null;

	MyAdapter2search adapter2item_behind;
    /**
     * shift_valueX is the rightward swipe distance, in event coordinates, that toggles the drawer;
     * the old values hold the ACTION_DOWN position.
     */
    private float shift_valueX = (float) 80, oldTouchValue_X, oldTouchValue_Y;

	@Override
	public void onDestroy(){

		super.onDestroy();	

		// With telnet kept, only a board index page runs CMD2LEFT and clears screen2text; other pages
		// leave the session as is. Without it the connection is closed.
		if((Act_main.KEEP_TELNET & BBS2TITLES) ) { 	
			if((boardIndex.contains("/index.html"))){		
				PTT_LIB.CMD2LEFT();	
				PTT_LIB.screen2text = "";
				Log.i("TMP", "DESTROY of READER ..PTT_LIB.glb_PTT_STATE="+PTT_LIB.glb_PTT_STATE+(PTT_LIB.mThread2TELNET_PAUSE ? "TRUE" : "FALSE"));				
			}
		}	
		else PTT_LIB.DISCONNET_PTT();			 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With telnet kept and a live session, the telnet handler is reattached. Otherwise only
		// the drawer is rebuilt, so it reflects the board list currently stored in preferences.
		if((PTT_LIB.glb_PTT_STATE != 0) & (Act_main.KEEP_TELNET & BBS2TITLES) ) set_handler_telnet();
		else Gen_fastboard();
	}
	

	@Override
	protected void onStop() {
		// The title list is saved unless a telnet session is live and kept; | evaluates both
		// conditions, but either one is enough to save.
		if((PTT_LIB.glb_PTT_STATE == 0) | (!(Act_main.KEEP_TELNET & BBS2TITLES) )) Store2list();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);      
        // Saving first matters: rotate2do calls setContentView and then Restore2list, which
        // refills the list from what was just saved, so titles and scroll position survive
        // rotation.
        Store2list();
        rotate2do();
	}


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The drawer must exist before rotate2do, because Gen_fastboard looks up its list and
		// buttons through mSlidingMenu.
		mSlidingMenu = new SimpleSideDrawer(this);
		mSlidingMenu.setLeftBehindContentView(R.layout.behine2slide);
		mSlidingMenu.setAnimationDurationLeft(100);
		rotate2do();
		
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

	    // In telnet mode the current board is linked at once. In web mode the list stays as
	    // restored from preferences until a board is picked or reloaded.
	    if((Act_main.KEEP_TELNET & BBS2TITLES) ) Update2BOARD();

    }	
    
    
  

    /**
     * Builds the layout for the current orientation and runs again on each configuration change.
     * It sets the content view, registers the list for long-press menus, rebuilds the drawer,
     * restores the saved titles, installs scroll and touch handling, and adds a banner ad.
     */
    private void rotate2do() {
                   
        ptt_portrait = ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT );   
        
       
        setContentView(R.layout.act_boards_behind);  
        

        registerForContextMenu(getListView());
        Gen_fastboard();
        Log.i("boards", "**** initial2board over ****");  
             
        Restore2list();
        Log.i("boards", "**** Restore2list over ****");  
        
        glb_list_now = getListView();
        glb_list_now.setCacheColorHint(Color.TRANSPARENT);
        glb_list_now.setOnScrollListener(new AbsListView.OnScrollListener()  {
        	@Override
            public void onScroll(AbsListView view,
                    int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                 // Every scroll event recomputes the flag, so it reflects only the latest visible
                 // range.
                 see_first = false;
                 should_preload =false;
                 // near the top of the list: load the previous page when scrolling stops
            	 if(firstVisibleItem < 12) should_preload = true;           	 
        	}

            	 @Override
                 public void onScrollStateChanged(AbsListView view, int scrollState) {  
                         // Loading waits until scrolling stops and is skipped while a preload
                         // runs. Telnet mode fetches more through mail2read_more instead.
                         if(scrollState == SCROLL_STATE_IDLE && should_preload && !is_preload) {
                        	if((Act_main.KEEP_TELNET & BBS2TITLES) ) mail2read_more(); 
                        	else PRE_Thread2load();
                         }                        	
                    }
                   

         });
        
        TextView TOP_TEXT = (TextView) findViewById(R.id.textView2top_board);
    	TOP_TEXT.setText(boardName);
        
        Touch2DO();
        
        Log.i("boards", "**** set layout over ****");    

        // Example: a 1080-pixel-wide portrait screen gives 80 + (1080 - 540) / 20 = 80 + 27 = 107
        // with integer division; screens 540 pixels wide or narrower keep 80 or 120.
        FB_width = (ptt_portrait) ? 80 : 120  ;     
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(dm.widthPixels > 540 ) FB_width += ( dm.widthPixels - 540 )/20 ;

        ptt2back = false;
        
      //google play
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        // Portrait and landscape use different ad unit ids, and only portrait sets a background
        // image on the ad container.
        if(ptt_portrait) adView.setAdUnitId(getString(R.string.ad_code_med2BOARD));
        else adView.setAdUnitId(getString(R.string.ad_code)); 
        LinearLayout ad2layout = (LinearLayout) findViewById(R.id.mainLayout);
        if(ptt_portrait)ad2layout.setBackgroundResource(R.drawable.rf2pttnow400_50);          
        ad2layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build()); 
        adView.setAdListener(new AdListener() { 
        	 @Override
             public void onAdLoaded() {
               Log.i("boards", "接收廣告: onAdLoaded()");
             }
             @Override
             public void onAdFailedToLoad(int errorcode) {
               Log.w("boards", "接收廣告失敗: onAdFailedToLoad(errorcode=" + errorcode + ")");
             } 
            
        }); 
        
               
        Log.i("boards", "**** set AD over ****");  


    }  
    
    /**
     * Creates the native ad client for the named placement. Its listener only logs the fields of a
     * loaded ad and does nothing on click or impression.
     */
    void Dalvovel2init(){
     	tkAdN = new TKAdN(this, "PTTNOW_List2HOT_POST", "NATIVE"); 
		tkAdN.setAdListener(new com.dalvovel.net.trek.ads.interfaces.AdListener() {		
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
				
				Log.i("TMP", "**** onAdLoaded ****");
				Log.i("TMP", "adTitle="+adTitle);
				Log.i("TMP", "adText="+adText);
				Log.i("TMP", "adActionText="+adActionText);
				Log.i("TMP", "adSponser="+adSponser);
				Log.i("TMP", "adVertiserName="+adVertiserName);
				Log.i("TMP", "adimg_icon_url="+adimg_icon_url);
				Log.i("TMP", "adimg_main_url="+adimg_main_url);	
				
			}
			
			@Override
			public void onAdFail() {
				Log.i("TMP", "****DALVOVEL for onAdFail ****");
			}

			@Override
			public void onAdClicked(NativeAd ad) {
				
			}

			@Override
			public void onAdImpression(NativeAd ad) {
				
			}
		});
     }

	@Override
	void Dalvovel2sendTracker(String title, String link) {  
	
		String trackID = BIRD_LIB.getSubString("www.ptt.cc/bbs/", ".html", link)+".html" ;
		Log.i("TMP", "trackID="+trackID);
		TKTracker tkTracker =new TKTracker(this);
		// Sends one post-type record holding the title, the URL, a fixed reference and the current
		// board as its only category.
		tkTracker.setID(trackID)
			.setTitle(title)
			.isPostType()
			.setURL(link)
			.setReference("ptt")
			.setCategories(new String[]{boardName})	
			.send();
	}


    /**
     * Dialog to rename, move or delete one fast board. ORI_SEQ is the board's 1-based position, so
     * its list index is ORI_SEQ - 1.
     */
    public void Board2EDIT_ONE(final String ORI_BOARD_NAME, final int ORI_SEQ) {
        LayoutInflater factory = LayoutInflater.from(this);
        View edit2view = factory.inflate(
        R.layout.edit2view_for_board, null);
        
        final AutoCompleteTextView BOARD_NAME1_EDIIT = (AutoCompleteTextView) edit2view.findViewById(
        R.id.input2BBone);
        BOARD_NAME1_EDIIT.setText(ORI_BOARD_NAME);
        BOARD_NAME1_EDIIT.setThreshold(2);
        ArrayAdapter<String> all_boards_list= new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.ptt_allboards));
        BOARD_NAME1_EDIIT.setAdapter(all_boards_list);
        final EditText BOARD_EDIT_SEQ = (EditText) edit2view.findViewById(R.id.input2BBone_seq);
        BOARD_EDIT_SEQ.setText(""+ORI_SEQ);
        final CheckBox check2delete = (CheckBox) edit2view.findViewById(R.id.check2delete);
        
          
        new AlertDialog.Builder(this).setView(edit2view).setTitle("編輯看板"+ORI_SEQ).setMessage("請輸入新的看板名稱或位置(1~"+glb_boars_max+"):").setPositiveButton("確認",
           new DialogInterface.OnClickListener() { @Override
        public void onClick(DialogInterface dialoginterface, int i) {
            // Deleting ignores the name and position fields.
            if(check2delete.isChecked()){
                boards_behind.remove(ORI_SEQ-1);
                Store_newboards();
                Gen_fastboard();
                Toast.makeText(Act_boards_behind.this, "刪除看板"+ORI_SEQ,Toast.LENGTH_SHORT).show();
            }
        	else { /*** Get the new board name ***/
        		// An empty position field keeps the original position, although the range hint is
        		// still shown.
        		int NEW_SEQ = ORI_SEQ;
                if( !BOARD_EDIT_SEQ.getText().toString().equals("")) NEW_SEQ = Integer.parseInt(BOARD_EDIT_SEQ.getText().toString());
                else   Toast.makeText(Act_boards_behind.this, "請輸入1~"+glb_boars_max+"的新次序!",Toast.LENGTH_SHORT).show();
     
                // Only positions 1 to glb_boars_max are applied; any other value shows the hint
                // and leaves the list unchanged.
                if( (NEW_SEQ > 0) && (NEW_SEQ <= glb_boars_max) ) board_insert_one(ORI_SEQ, NEW_SEQ, BOARD_NAME1_EDIIT.getText().toString());
                else Toast.makeText(Act_boards_behind.this, "請輸入1~"+glb_boars_max+"的新次序!",Toast.LENGTH_SHORT).show();
                
            	/*** auto2clk the reload icon ***/
                if(!ORI_BOARD_NAME.equals(BOARD_NAME1_EDIIT.getText().toString())) clk2same(NEW_SEQ, BOARD_NAME1_EDIIT.getText().toString());
	        	
        	} }
       }).setNegativeButton( "取消", null ).show();
        
    }
        /**
         * Moves or renames a board by 1-based positions. Example: with [A, B, C, D], moving 1 to 3
         * removes A to give [B, C, D], then inserts at index 2 to give [B, C, A, D]. Moving to the
         * last position appends, because the list is one shorter after the removal.
         */
        public void board_insert_one(int seq_ori, int insert_num, String inser_name){
         if(insert_num == seq_ori)  boards_behind.set(seq_ori-1, inser_name);
         else{               
                boards_behind.remove(seq_ori-1);
             
        	 boards_behind.add(insert_num-1, inser_name);
         }         

    	 // Persist first, then rebuild: Gen_fastboard rereads the list from preferences and
    	 // replaces boards_behind.
    	 Store_newboards();
         Gen_fastboard();
         
   }
         
        /**
         * Writes boards_behind as one name per line, each ending in a newline, under NEWBOARDS.
         * Once that key exists, Restore2board uses it instead of the BOARD1..BOARD12 defaults.
         */
        public void Store_newboards(){
        	/*** Store to Mybroad ***/
        	 String str2save_boards_name="";
             for( int boards_id_cnt = 0; boards_id_cnt <  boards_behind.size(); boards_id_cnt++)                 
            	 str2save_boards_name += boards_behind.get(boards_id_cnt)+"\n";
        	
             Log.i("boards", "**** Store_newboards over ****\n"+str2save_boards_name+"<<<");    
             

             SharedPreferences MYBOARDS1 = getSharedPreferences("MY_SET", MODE_PRIVATE);
             MYBOARDS1.edit().putString("NEWBOARDS", str2save_boards_name).commit();
        	
        }

    
/*** menu function ***/    
	/********** Service for KEY DOWN **********/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean found = true;
        // The search key opens a board search on the first press only; auto-repeats fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
        	go2search( boardName,"",0);
        	found = true; // don't go to next handler
        }
        else found = super.onKeyDown(keyCode, event);
        return found;
  }

  	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The third argument of menu.add sets the display order: hot posts first, then stars, hot
		// boards, groups and new post.
		int base = Menu.NONE;
		
		MenuItem item = menu.add(0, MENU_HOT, base +2,
				" 熱門看板 ");
		item.setIcon(android.R.drawable.ic_menu_recent_history);		
		item = menu.add(0, MENU_HOT_POST, base + 0, 
				" 熱門文章 ");
		item.setIcon(android.R.drawable.ic_menu_set_as);
		item = menu.add(0, MENU_STAR, base + 1,
				" 星號標記 ");
		item.setIcon(android.R.drawable.ic_menu_myplaces);
		
		item = menu.add(0, MENU_GROUP , base + 3,
				   "群組目錄 ");
		 item.setIcon(android.R.drawable.ic_menu_agenda);
		
		 item = menu.add(0, MENU_ADD_POST , base + 5,
		   "發新文章 ");
		 item.setIcon(android.R.drawable.ic_menu_add);	
		
		  return super.onCreateOptionsMenu(menu); 
  }
  	
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
      	Intent intent;
      	switch (item.getItemId()) {
      	
      	case MENU_GROUP:
      		  intent = new Intent();
      		  intent.setClass(Act_boards_behind.this, Group.class);      		
      		  Act_boards_behind.this.startActivity(intent);
      		 break;
      	case MENU_STAR:
	        	  intent = new Intent();
        		  intent.setClass(Act_boards_behind.this, List2star.class);      		
        		  Act_boards_behind.this.startActivity(intent);
        		 break;
      	case MENU_HOT: 
	        	  intent = new Intent();
	        	  intent.setClass(Act_boards_behind.this, List2HOT.class);
    		     Act_boards_behind.this.startActivity(intent);
    		     break;
      	case MENU_HOT_POST: 
  	      intent = new Intent();
    	  intent.setClass(Act_boards_behind.this, List2HOT_POST.class);
		     Act_boards_behind.this.startActivity(intent);
		     break;
      	case MENU_ADD_POST: 
  	    	
      		// The current board is handed over through PTT_LIB.BOARD2PUSH before the post screen
      		// starts.
      		PTT_LIB.BOARD2PUSH = boardName;
        	  intent = new Intent();
        	  intent.setClass(Act_boards_behind.this, Act_post_new.class);
		     Act_boards_behind.this.startActivity(intent);
		     break;
      	} 
      	return super.onOptionsItemSelected(item);
  	}   
	

    
    /**
     * Loads the current boardName. In telnet mode it moves the session to the board through
     * relink_act2titles. In web mode it sets process_case to 3 before calling
     * process2getWEB_CONTENT, which captures that value, so the page arrives in handler case 3.
     */
    void Update2BOARD(){

    	
    	
        // For example, boardName Android yields the root link from resources followed by
        // Android/index.html.
        LINK2BOARD = getString(R.string.root_link_ptt_bbs)+ boardName+"/index.html";
        if((Act_main.KEEP_TELNET & BBS2TITLES)) {
			Log.i("BBS", "BBS to BOARD..");
			set_handler_telnet();
			relink_act2titles();
			
	        TextView TOP_TEXT = (TextView) findViewById(R.id.textView2top_board);
	    	TOP_TEXT.setText(boardName);
			
		    }
     	else{ process_case = 3;
              process2getWEB_CONTENT(LINK2BOARD, "更新中..");
              Log.i("boards", "**** link2update ****\n"+LINK2BOARD);   
     	
     	}
 
    	
    	    
    }

    

/***  Long Pick Menu Function ***/
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("要如何處理這個項目?");           
            menu.add(0,Long2click2same,0,"同標題文章串..");  
            menu.add(0,Long2click2same_author,1,"同作者文章串..");  
            menu.add(0,Long2click2more,2,"搜尋相關討論..");   
            menu.add(0,Long2click2post,5,"發新文章..");
            // Board info and push filtering are offered only in telnet mode, and starring only in
            // web mode.
            if(Act_main.KEEP_TELNET & BBS2TITLES) {
            	menu.add(0,Long2click2board_info,11,"看板資訊..");
                menu.add(0,Long2click2filter,10,"搜尋推文..");

            }
            else menu.add(0,Long2click2star,3,"星號標記文章..");
            super.onCreateContextMenu(menu, v, menuInfo); 
    }  
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
  
    final AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    
    // Row 0 is refused for every action.
    if(info.position != 0) {
	    
    	switch(item.getItemId()) {      

	       case Long2click2open_byother:
	   	    Intent intent2open_byother;
	   	    if( paths.get(info.position).indexOf("http") != -1){
		   	    intent2open_byother = new Intent(Intent.ACTION_VIEW, Uri.parse(paths.get(info.position)));
		   	    startActivity(intent2open_byother);  
	   	    }else{ Toast.makeText(this, "無效的連結!!", Toast.LENGTH_SHORT).show();
	   	    }
	   	 	
	            break;
	            
	   	
	       case Long2click2star:
    	     
    	       /***Long2click2 Star the article to my favor list***/
               SharedPreferences MY_STARS = getSharedPreferences("STAR_TITLE", MODE_PRIVATE);
               // Each star appends two lines to STAR_ALL2string: the title, then the link followed
               // by +@, the author and #*. STAR_EMPTY is also set to false.
               String glb_str2star = MY_STARS.getString("STAR_ALL2string","");
               MY_STARS.edit().putBoolean("STAR_EMPTY",false)
               .putString("STAR_ALL2string", glb_str2star+
                    notes.get(info.position)+"\n"
                    +paths.get(info.position)+"+@"+author.get(info.position)+"#*"+"\n"
                    ).commit();
               Toast.makeText(this, "已星號標記此文!",Toast.LENGTH_SHORT).show(); 
               break;
               
	       case Long2click2post:
    	        PTT_LIB.BOARD2PUSH = boardName;
        	    Intent intent2new_post= new Intent();
        	    intent2new_post.setClass(Act_boards_behind.this,Act_post_new.class);      		
        	    Act_boards_behind.this.startActivity(intent2new_post);
        	    break;
	       
               
	       case Long2click2filter:
    	    key_push_number();
            break;
	         
	       case Long2click2board_info:
	    	show_webview2dialog(PTT_LIB.BOARD_INFO,boardName+"看板資訊");
	       

          break;
    	
	       case Long2click2more:
	  	    // The positive button searches by the row's title (type 1) and the negative button by
	  	    // its author (type 2).
	  	    new AlertDialog.Builder(this).setTitle("選擇要搜尋的類型")
	   	       .setPositiveButton( "依標題", 
	   	       new DialogInterface.OnClickListener() { @Override
	   	       public void onClick(DialogInterface dialoginterface, int i) {       
	   	    	go2search( boardName,notes.get(info.position),1);
	   	       } })  
	   	       .setNegativeButton("依作者",  
	   	       new DialogInterface.OnClickListener() { @Override
	   	       public void onClick(DialogInterface dialoginterface, int i) {       
	   	    	go2search( boardName,author.get(info.position),2);
	   	       } }) .show();
	   	   break;

	       case Long2click2same_author:
	    	   // Same-author and same-title threads pass one filter value and null for the other.
	    	   Activity2List2TITLES_Search(null,author.get(info.position));
	   		 break;
		    

	       case Long2click2same:
	    	   Activity2List2TITLES_Search(notes.get(info.position),null);
           break ;
	
       default: 
       break;
	    	} }else Toast.makeText(this, "此為無效的操作!", Toast.LENGTH_SHORT).show();
        return super.onContextItemSelected(item);
    
    }


    @Override
    public void process2getWEB_CONTENT(final String link2show, String msg2loading) {
        final int thread2save_process_case = process_case;
        myProcess2Dialog = ProgressDialog.show(this, msg2loading, "請稍待..", false, true);
        handler.removeCallbacks(null);
        new Thread() {
            @Override
            public void run() {
                String page = null;
                try {
                    page = Auto2PTT_URLConnect2getWEB(link2show);
                } catch (Exception e) {
                    // The return still runs the finally block with page null, so the handler
                    // receives case 10 and the dialog is closed.
                    Log.e("tag", e.getMessage());
                    return;
                } finally {
                    // too short content is treated as a failed load
                    Message msg_listData = new Message();
                    if (page != null && page.length() >= 20) msg_listData.what = thread2save_process_case;
                    else msg_listData.what = 10;
                    msg_listData.obj = page;
                    handler.sendMessage(msg_listData);
                    myProcess2Dialog.dismiss();
                }
            }
        }.start();
    }


    @Override
    public void PRE_Thread2load() {
        process_case = 4;
        final int thread2save_process_case = process_case;
        // Snapshot of the board selection, checked in case 4 to drop a result for a board the user
        // has left.
        glb_tmp2save_glb_board2select = glb_board2select;
        if (link2pageup != null) {
            is_preload = true;
            new Thread() {
                @Override
                public void run() {
                    String page = null;
                    try {
                        page = Auto2PTT_URLConnect2getWEB(link2pageup);
                    } catch (Exception e) {
                        Log.e("tag", e.getMessage());
                        return;
                    } finally {
                        Message msg_listData2re = new Message();
                        if (page != null && page.length() >= 20) msg_listData2re.what = thread2save_process_case;
                        else msg_listData2re.what = 11;
                        msg_listData2re.obj = page;
                        handler.sendMessage(msg_listData2re);
                    }
                }
            }.start();
        }
        else Toast.makeText(this, "已無上一頁..", Toast.LENGTH_LONG).show();
    }


    /*** Restore the saved title list (6 lines per entry) ***/
    private void Restore2list() {
        // Reads the saved board, its selection and the serialized titles from MY_SET; boardName
        // falls back to Android when nothing was saved.
        SharedPreferences SAVE_TITLE = getSharedPreferences("MY_SET", MODE_PRIVATE);
        glb_str2save = SAVE_TITLE.getString("SAVE_TITLE2string", "");
        glb_board2select = SAVE_TITLE.getInt("SAVE_BOARD2sel", 0);
        glb_title2sel = SAVE_TITLE.getString("SAVE_TITLE2sel", glb_title2sel);
        boardName = SAVE_TITLE.getString("SAVE_BOARDNAME2sel", "Android");
        Log.i("boards", "**** RESTORE SharedPreferences OVER ****");

        int end = -1, echo_length = glb_str2save.length();
        items = new ArrayList<String>();
        paths = new ArrayList<String>();
        notes = new ArrayList<String>();
        author = new ArrayList<String>();
        nos = new ArrayList<String>();
        push = new ArrayList<String>();

        // Each entry is six lines in the order notes, nos, push, author, paths, items, matching
        // Store2list; parsing stops when no further newline is found.
        if (echo_length != 0) {
            while ((end + 1) < echo_length) {
                int start = end + 1;
                end = glb_str2save.indexOf("\n", start);
                if (end == -1) break;
                String line = glb_str2save.substring(start, end);
                if (line != null) {
                    notes.add(line);
                    start = end + 1;
                    end = glb_str2save.indexOf("\n", start);
                    line = glb_str2save.substring(start, end);
                    nos.add(line);
                    start = end + 1;
                    end = glb_str2save.indexOf("\n", start);
                    line = glb_str2save.substring(start, end);
                    push.add(line);
                    start = end + 1;
                    end = glb_str2save.indexOf("\n", start);
                    line = glb_str2save.substring(start, end);
                    author.add(line);
                    start = end + 1;
                    end = glb_str2save.indexOf("\n", start);
                    line = glb_str2save.substring(start, end);
                    paths.add(line);
                    start = end + 1;
                    end = glb_str2save.indexOf("\n", start);
                    line = glb_str2save.substring(start, end);
                    items.add(line);
                }
            }
            Log.i("boards", "**** RESTORE  WHILE OVER****");
            // The path of the first saved entry becomes the page-up link for the next preload.
            link2pageup = paths.get(0);
        }
        else {
            // With no saved list, a single hint row with empty fields keeps all six lists the same
            // length.
            notes.add("<font color='yellow'>請點選上方的看板或左上按鈕來切換看板!</font>");
            nos.add("");
            push.add("");
            author.add("");
            paths.add("");
            items.add("");
            Log.i("boards", "**** NO  ArrayList****");
        }
        Log.i("boards", "**** RESTORE ArrayList OVER ****");

        glb_title_List = new MyAdapter2title(this, notes, nos, push, author, items, glb_title2sel);
        getListView().setAdapter(glb_title_List);
        glb_list_now = getListView();
        // Scrolls back to the first visible row that Store2list saved.
        glb_list_now.setSelection(SAVE_TITLE.getInt("SAVE_LISTview", 0));
        // Dropping the buffer lets the saved string be released.
        glb_str2save = null;
    }


    /*** Save the title list, 6 lines per entry ***/
    private void Store2list() {
        // Serializes each list row in the six-line order that Restore2list parses. The loop bound
        // is the list view's count, so all six lists must be at least that long.
        glb_str2save = "";
        glb_list_now = getListView();
        for (int i = 0; i < glb_list_now.getCount(); i++)
            glb_str2save += notes.get(i) + "\n" + nos.get(i) + "\n" + push.get(i) + "\n"
                    + author.get(i) + "\n" + paths.get(i) + "\n" + items.get(i) + "\n";

        SharedPreferences SAVE_TITLE = getSharedPreferences("MY_SET", MODE_PRIVATE);
        SAVE_TITLE.edit().putString("SAVE_TITLE2string", glb_str2save)
                .putInt("SAVE_BOARD2sel", glb_board2select)
                .putString("SAVE_BOARDNAME2sel", boardName)
                .putInt("SAVE_LISTview", glb_list_now.getFirstVisiblePosition())
                .putString("SAVE_TITLE2sel", glb_title2sel)
                .putString("SAVE_BOARDNAME2sel", boardName).commit();
        glb_str2save = null;
    }
    
    /**
     * Asks for a new board name and adds it at the top of the drawer; the clear icon empties the
     * field.
     */
    public void Add_fastboard(){  
        LayoutInflater factory = LayoutInflater.from(this);
        View edit2view = factory.inflate(
        R.layout.edit2view_just1, null);
      final AutoCompleteTextView BOARD_NAME1_EDIIT = (AutoCompleteTextView) edit2view.findViewById(
        R.id.input2BBone);
      BOARD_NAME1_EDIIT.setHint("請注意英文的大小寫!");
        BOARD_NAME1_EDIIT.setThreshold(2);
      ArrayAdapter<String> all_boards_list= new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.ptt_allboards));
        BOARD_NAME1_EDIIT.setAdapter(all_boards_list);
  	    ImageView   clk2clear = (ImageView) edit2view.findViewById(R.id.imageView2clr);
  		clk2clear.setOnClickListener(new View.OnClickListener() {			
  			@Override
  			public void onClick(View arg0) {		
  			   BOARD_NAME1_EDIIT.setText("");
  			}
  		}); 
        
      new AlertDialog.Builder(this).setView(edit2view).setTitle("請輸入新的看板名稱").setPositiveButton("確認",
        new DialogInterface.OnClickListener() { @Override
        public void onClick(DialogInterface dialoginterface, int i) {
        String tmp2new_board_name = BOARD_NAME1_EDIIT.getText().toString();
        	// A match on a whole line of the list counts as a duplicate, and so does an empty name
        	// (the list ends with "\n"). New boards go to the top of the list.
        	if( ("\n"+Restore2board()+"\n").indexOf("\n"+tmp2new_board_name+"\n") == -1){
	  			boards_behind.add( 0, tmp2new_board_name);
				// The adapter is refreshed here. Store_newboards then saves the list, and
				// Gen_fastboard rebuilds the lists and the count from the stored text.
				adapter2item_behind.notifyDataSetChanged();
	  			glb_boars_max++;
	  			Store_newboards();
	  			Gen_fastboard();
        }
       else Toast.makeText(Act_boards_behind.this, "重複加入的看版!!", Toast.LENGTH_LONG).show();
       
        // Scrolls the drawer to the entered name, which is position 0 after an add or the existing
        // row for a duplicate.
        ListView LISTVIEW2BEHIND_SLIDE = (ListView) mSlidingMenu.findViewById(R.id.behind2listview);
        LISTVIEW2BEHIND_SLIDE.setSelection(boards_behind.indexOf(tmp2new_board_name));
        
        
        } }       
      ).setNegativeButton( "取消", null ).show();
       
        
    }
    
    /*** SD BACKUP and Recovery  ***/
    public void Backup_fastboard(){
        // Backup first saves the current list, then writes the Restore2board text to the SD file
        // and shows the message that BIRD_LIB.WRITE_SDFILE_TXT returns. Restore copies the file's
        // text into NEWBOARDS and rebuilds the drawer, and a null read shows file-not-found.
        new AlertDialog.Builder(this).setTitle(" 備份或還原快速看板 ").setMessage("功能需要SD卡!\n"+"備份的檔案路徑:/sdcard/"+getString(R.string.sd_path)).setPositiveButton("備份",
          new DialogInterface.OnClickListener() { @Override
          public void onClick(DialogInterface dialoginterface, int i) {  
        	  
        	  Store_newboards();
        	  Toast.makeText(Act_boards_behind.this, BIRD_LIB.WRITE_SDFILE_TXT(getString(R.string.sd_path), FILE_NAME2BOARDS, Restore2board()),Toast.LENGTH_LONG).show();
        	  
          } }).setNegativeButton("還原",
     new DialogInterface.OnClickListener() { @Override
     public void onClick(DialogInterface dialoginterface, int i) {
	         
     	 
		        if(BIRD_LIB.READ_SDFILE_TXT(getString(R.string.sd_path), FILE_NAME2BOARDS) != null){
		  	   
		            SharedPreferences MYBOARDS1 = getSharedPreferences("MY_SET", MODE_PRIVATE);
		      	    MYBOARDS1.edit().putString("NEWBOARDS", BIRD_LIB.READ_SDFILE_TXT(getString(R.string.sd_path), FILE_NAME2BOARDS)).commit();                          
		      	    Gen_fastboard(); 
		      	    Toast.makeText(Act_boards_behind.this, "還原完成!",Toast.LENGTH_LONG).show();
		        }else  Toast.makeText(Act_boards_behind.this, "檔案不存在!",Toast.LENGTH_LONG).show();
      
     		  	  
     } }) .show();
   
    	
    }
    

   /**
    * Rebuilds the drawer from the Restore2board text. It wires the add and backup buttons, splits
    * the text into one board per line, and sets click and long-click handlers on the rows.
    */
   public void Gen_fastboard()  { 
    	
     Log.i("boards", "**** Gen_fastboard start ****");    
       
     // Reset so the loop below counts the boards from zero.
     glb_boars_max = 0;
   	 String str2boards =  Restore2board();
   	 
     Log.i("boards", "**** Restore2board over ****\n"+str2boards+"<<<");  
       
   	 int end = -1, start =-1, echo_length = str2boards.length();  		 
   	 Log.i("boards", "echo_length of str2boards="+echo_length);
   
     Log.i("boards", "***********all2set_worg over**********");   
    	 
 		 /*** Set BTN 2 ADD BOARD ***/	 
       final ImageView  BTN_SLIDE2ADD = (ImageView) mSlidingMenu.findViewById(R.id.btn_behind2add);
       BTN_SLIDE2ADD.setOnClickListener(new View.OnClickListener() {			
  		     @Override
  		     public void onClick(View arg0) {		
              Add_fastboard();   
  		     }
      } );
      /*** Set BTN 2 BACKUP BOARD ***/	
       final ImageView  BTN_SLIDE2BACKUP = (ImageView) mSlidingMenu.findViewById(R.id.btn_behind2backup);
       BTN_SLIDE2BACKUP.setOnClickListener(new View.OnClickListener() {			
  		     @Override
  		     public void onClick(View arg0) {		

              Backup_fastboard();   
  		     }
      } );       
       
    	 
   	 boards_behind = new ArrayList<String>();   	
     notes_behind = new ArrayList<String>();
     dmy_behind = new ArrayList<String>();
     end = -1;
     start = -1;  			 
                          
     // Example: the text Android, newline, Beauty, newline gives boards [Android, Beauty], numbers
     // ["1", "2"] and glb_boars_max 2; any text after the last newline is not added.
     while ((end + 1) <  str2boards.length()) {
     start = end + 1;
   	 end = str2boards.indexOf("\n", start);
   	 Log.i("boards", "end of str2boards="+end);
   	 if( end == -1 ) break;
   	 String item = str2boards.substring(start , end );
     if(item != null){    	 
    	 boards_behind.add(item);
    	 notes_behind.add(""+(glb_boars_max+1));
    	 dmy_behind.add("");
   		 glb_boars_max++;
	     }
     else Log.e("boards", "**** Gen_fastboard error ****"); 
                 
     }
     
  	 adapter2item_behind = new MyAdapter2search(this,dmy_behind, boards_behind,notes_behind,glb_title2sel);
   	 final ListView LISTVIEW2BEHIND_SLIDE = (ListView) mSlidingMenu.findViewById(R.id.behind2listview);
   	 LISTVIEW2BEHIND_SLIDE.setAdapter(adapter2item_behind);
  	 LISTVIEW2BEHIND_SLIDE.setTextFilterEnabled(true);
  	 LISTVIEW2BEHIND_SLIDE.setOnItemClickListener(
    	       new AdapterView.OnItemClickListener() {
    		      public void onItemClick(AdapterView<?> parent, View view,
    		                int position, long id) {
    		             // A tap loads the board with its 0-based row as the selection and toggles
    		             // the open drawer shut.
    		             clk2same(position, boards_behind.get(position));
    		             mSlidingMenu.toggleLeftDrawer();
    		    	 
    		         }
    		 }); 
   	 LISTVIEW2BEHIND_SLIDE.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> ada, android.view.View view, final int position, long id)  {
            // A long press opens the edit dialog with the board's 1-based position.
            Board2EDIT_ONE(boards_behind.get(position),position+1);
            return true;
        }
    });


   }
     
    public void clk2behind(View view){	
		mSlidingMenu.toggleLeftDrawer();		

    }
    public void clk2search(View view){
    	
    	go2search( boardName,"",0);

	}
    
    
    public void clk2reload(View view){
          	
    	Update2BOARD();

	}
    

    /**
     * Makes a board current and loads it; the selection value is what case 4 compares to drop
     * stale preloads.
     */
    public void clk2same(int board2select,String tmp_boardName){  
	 	
     boardName = tmp_boardName ;
     glb_board2select = board2select ;
     Update2BOARD();
          
    }
    
    
    
    
    /**
     * Returns the fast-board list as newline-ended names. This is the NEWBOARDS text once one has
     * been saved, otherwise the twelve BOARD1..BOARD12 keys with their defaults. All spaces are
     * removed from the result.
     */
    public String Restore2board(){
    	String fast_board_text = "";
    	SharedPreferences MYBOARDS = getSharedPreferences("MY_SET", MODE_PRIVATE);

    	if( !MYBOARDS.contains("NEWBOARDS") ) 
    		fast_board_text =  MYBOARDS.getString("BOARD1","Android")+"\n"+
   			  MYBOARDS.getString("BOARD2","Beauty")+"\n"+
   			  MYBOARDS.getString("BOARD3","joke")+"\n"+
   			  MYBOARDS.getString("BOARD4","Stock")+"\n"+
   			  MYBOARDS.getString("BOARD5","MobileComm")+"\n"+
   			  MYBOARDS.getString("BOARD6","movie")+"\n"+
   			  MYBOARDS.getString("BOARD7","StupidClown")+"\n"+
   			  MYBOARDS.getString("BOARD8","Tech_Job")+"\n"+
   			  MYBOARDS.getString("BOARD9","Food")+"\n"+
   			  MYBOARDS.getString("BOARD10","Boy-Girl")+"\n"+
   			  MYBOARDS.getString("BOARD11","part-time")+"\n"+
   			  MYBOARDS.getString("BOARD12","NBA")+"\n" ;
   			 
    	else fast_board_text = MYBOARDS.getString("NEWBOARDS", fast_board_text);
 
          return fast_board_text.replaceAll(" ","");
    	
   
    }
    
    /**
     * Labels the twelve board buttons from BOARD1..BOARD12, with the same defaults Restore2board
     * uses.
     */
    public void initial2board() {
        Button BOARD_BUTTON1 = (Button) findViewById(R.id.BB1);
        Button BOARD_BUTTON2 = (Button) findViewById(R.id.BB2);
        Button BOARD_BUTTON3 = (Button) findViewById(R.id.BB3);
        Button BOARD_BUTTON4 = (Button) findViewById(R.id.BB4);
        Button BOARD_BUTTON5 = (Button) findViewById(R.id.BB5);
        Button BOARD_BUTTON6 = (Button) findViewById(R.id.BB6);
        Button BOARD_BUTTON7 = (Button) findViewById(R.id.BB7);
        Button BOARD_BUTTON8 = (Button) findViewById(R.id.BB8);
        Button BOARD_BUTTON9 = (Button) findViewById(R.id.BB9);
        Button BOARD_BUTTON10 = (Button) findViewById(R.id.BB10);
        Button BOARD_BUTTON11 = (Button) findViewById(R.id.BB11);
        Button BOARD_BUTTON12 = (Button) findViewById(R.id.BB12);

    	SharedPreferences MYBOARDS = getSharedPreferences("MY_SET", MODE_PRIVATE);

        BOARD_BUTTON1.setText(MYBOARDS.getString("BOARD1","Android"));
        BOARD_BUTTON2.setText(MYBOARDS.getString("BOARD2","Beauty"));
        BOARD_BUTTON3.setText(MYBOARDS.getString("BOARD3","joke"));
        BOARD_BUTTON4.setText(MYBOARDS.getString("BOARD4","Stock"));
        BOARD_BUTTON5.setText(MYBOARDS.getString("BOARD5","MobileComm"));
        BOARD_BUTTON6.setText(MYBOARDS.getString("BOARD6","movie"));
        BOARD_BUTTON7.setText(MYBOARDS.getString("BOARD7","StupidClown"));
        BOARD_BUTTON8.setText(MYBOARDS.getString("BOARD8","Tech_Job"));
        BOARD_BUTTON9.setText(MYBOARDS.getString("BOARD9","Food"));
        BOARD_BUTTON10.setText(MYBOARDS.getString("BOARD10","Boy-Girl"));
        BOARD_BUTTON11.setText(MYBOARDS.getString("BOARD11","part-time"));
        BOARD_BUTTON12.setText(MYBOARDS.getString("BOARD12","NBA"));
        
      
    }
  
/*** Touch DO   ***/

	private MotionEvent Touch2EVENT(MotionEvent event)
	 {
		     // ACTION_DOWN records the start point and ACTION_UP compares the end point with it; X
		     // is relative to the view, while Y uses raw screen coordinates.
		     switch (event.getAction()) 
		      {
		      case MotionEvent.ACTION_DOWN:
                  // 取得X,Y軸上的座標
                  oldTouchValue_X = event.getX(); 
                  oldTouchValue_Y = event.getRawY(); 
		          break;
	          case MotionEvent.ACTION_UP:
		         float currentX = event.getX();
		         float currentY = event.getRawY();
	             float shift_X =Math.abs(( currentX - oldTouchValue_X));
	             float shift_Y =Math.abs(( currentY - oldTouchValue_Y)); 
		         // a mostly horizontal swipe to the right opens the side drawer
		         if( (( currentX - oldTouchValue_X > shift_valueX))& (shift_Y/shift_X < (float)0.3)) { 
		        	 mSlidingMenu.toggleLeftDrawer();
		        	 // A null return tells onTouchEvent that the swipe was consumed.
		        	 event =null;
		        		
		        	}
		         
		         break;
	         default:
		         break;
		      }
		     
		    return event;
		     
		  }
     
		  @Override
		  public boolean onTouchEvent(MotionEvent event)
		  {
			  event = Touch2EVENT(event);
		      // A consumed swipe returns true without reaching the default handler.
		      return event == null || super.onTouchEvent(event);
		  }
				  
		  private void Touch2DO() {
	          // Touches on the list go through the same swipe check, but its result is ignored and
	          // the event is always passed on. The list therefore keeps scrolling, and a swipe on
	          // it both toggles the drawer and reaches the list.
	          getListView().setOnTouchListener(new View.OnTouchListener() {
	              @Override
	              public boolean onTouch(View view, MotionEvent event) {
	              Touch2EVENT(event);
	              return view.onTouchEvent(event);
	              }
	          });
	    }   
        
      

}/*** BIG END ***/
