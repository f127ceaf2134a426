/*
 * Shows a bar of user-defined board buttons above a list of article titles and keeps both across
 * restarts and rotations. Button names are stored in the "MY_SET" preferences as newline-separated
 * text under NEWBOARDS, or in twelve BOARDn keys before that key exists. Gen_fastboard rebuilds
 * the bar from that text, and boards_id_list records the button order. A tap runs clk2same and
 * then Update2BOARD, which either uses the telnet path or fetches the board page on a worker
 * thread. The handler parses the result and preloads the previous page; Store2list and
 * Restore2list save and rebuild the rows as six-line records.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses inherited state that it both fills and reads: the row lists (notes, nos, push, author,
 * paths, items), boardName, process_case, is_preload and link2pageup.
 */
public class Act_boards_fast extends List2TITLES_BASIC{
	
	/**
	 * Item ids for the long-press menu on a title row; onContextItemSelected switches on them, so
	 * each value must stay distinct from the others.
	 */
	protected static final int Long2click2board_info = 12;
	protected static final int Long2click2filter = 11;
	protected static final int Long2click2more = 8;
	protected static final int Long2click2open_byother = 7;
	protected static final int Long2click2post = 10;
	protected static final int Long2click2same = 6;
	protected static final int Long2click2same_author = 56;
	protected static final int Long2click2star = 9;
	/**
	 * Option menu item ids handled by onOptionsItemSelected; the order on screen comes from the
	 * third argument to menu.add, not from these values.
	 */
	protected static final int MENU_ABOUT = 2;
	protected static final int MENU_ADD_POST = 6;
	protected static final int MENU_GROUP = 4;
	protected static final int MENU_HOT = 3;
	protected static final int MENU_HOT_POST = 5;
	protected static final int MENU_STAR = 1;
	/**
	 * Static, so the board bar's horizontal scroll offset outlives a recreated activity;
	 * Store2list writes it in portrait and onCreate scrolls back to it.
	 */
	static int scrv_x = 0;// 快速看板列的捲動位置
	static int scrv_y = 0;
	
	// 執行緒 + 對話盒
	public ProgressDialog myProcess2Dialog=null;
	
	/**
	 * Number of board buttons in the bar; Gen_fastboard recounts it from the stored list, and it
	 * bounds the position accepted in the edit dialog.
	 */
	int glb_boars_max=12;
	String glb_str2save="";
	/**
	 * Id of the selected board button, which equals its 1-based position in the bar; saved as
	 * SAVE_BOARD2sel and compared in the handler to drop stale preloads.
	 */
	int glb_board2select=0;
	boolean see_first=false;// 紀錄 是否有觸碰
	/**
	 * Set by the scroll listener while the first visible row index is below 12; when scrolling
	 * then stops, a preload starts.
	 */
	boolean should_preload=false;//紀錄 現在是否 可以預先讀取
	boolean ptt_portrait=false;
	/**
	 * Width given to each board button; rotate2do sets it from the orientation and the screen
	 * width.
	 */
	int FB_width=80;//設定 各英文快看板鈕 寬度
	Boolean ptt2back=false;//返回鍵判斷目前位置
	/**
	 * File that the backup and restore actions of the + button write and read, inside the
	 * R.string.sd_path folder.
	 */
	String FILE_NAME2BOARDS="boards.backup";// 快速看板備份檔名
	
	
	/**
	 * Copy of glb_board2select taken when a preload starts; the handler adds the preloaded rows
	 * only if the selection still matches it.
	 */
	int glb_tmp2save_glb_board2select=0;// 用來避免快速按壓後 順序亂掉
	
	/**
	 * When KEEP_TELNET and BBS2TITLES are both true, the connection stays open. If the shown index
	 * is a board page, a step back is sent and the cached screen text is cleared, so the session
	 * starts from the level above. In any other case the connection is closed.
	 */
	public void onDestroy(){
		super.onDestroy();
		if ( (Act_main.KEEP_TELNET & List2TITLES_BASIC.BBS2TITLES) ){
			if (boardIndex.contains("/index.html")) {
				PTT_LIB.CMD2LEFT(); // 回到上一層
				PTT_LIB.screen2text="";
				Log.i("TMP","DESTROY of READER ..PTT_LIB.glb_PTT_STATE="+PTT_LIB.glb_PTT_STATE+(PTT_LIB.mThread2TELNET_PAUSE?"TRUE":"FALSE"));
			}
		}else
			PTT_LIB.DISCONNET_PTT();
	}
	
	/**
	 * With a live telnet state in telnet mode, only the message handler is reattached; otherwise
	 * the board bar is rebuilt from the stored list.
	 */
	protected void onResume(){
		super.onResume();
		
		if (PTT_LIB.glb_PTT_STATE!=0 && (Act_main.KEEP_TELNET & List2TITLES_BASIC.BBS2TITLES) )
			set_handler_telnet();
		else // 重啟作業
			Gen_fastboard();
	}
	
	/**
	 * Rows and positions are saved only when there is no live telnet session in telnet mode, the
	 * same condition under which onResume skips the rebuild.
	 */
	protected void onStop() {
		if ( !(PTT_LIB.glb_PTT_STATE!=0 && (Act_main.KEEP_TELNET & List2TITLES_BASIC.BBS2TITLES))  )
			Store2list();
		super.onStop();
	}
	
	/**
	 * The current rows must be saved first, because rotate2do swaps the layout and refills the
	 * list from preferences through Restore2list.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Store2list();
		rotate2do();
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);//必須要在setContentView之前呼叫，才有作用!
		
		// rotate2do runs setContentView, the list restore and the board bar build, so the views
		// looked up for the rest of onCreate already exist.
		rotate2do();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
	      
	    // In telnet mode the board is refreshed at once; in web mode the restored rows stay until
	    // a board button or reload is tapped.
	    if ( (Act_main.KEEP_TELNET & List2TITLES_BASIC.BBS2TITLES) )
			   Update2BOARD();//刷新:PTT_BOARDS
		
	}
	/**
	 * Picks the portrait or landscape layout and then derives the button width: 80 in portrait or
	 * 120 in landscape, plus one pixel for every 20 pixels of screen width beyond 540. For
	 * example, a 1080-pixel-wide portrait screen gives 80 + (1080-540)/20 = 107. It also restores
	 * the list and rebuilds the bar, because the new content view starts with empty views.
	 */
	private void rotate2do(){
	   //Checks the orientation of the screen   	   
		ptt_portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; 
		if (!ptt_portrait){
			setContentView(R.layout.act_boards_fast_lands);
		}else
	    	setContentView(R.layout.act_boards_fast);
		Log.i("boards","**** set layout over ****");
	 	// 設定 各英文快看板鈕 寬度
		FB_width=ptt_portrait?80:120;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels > 540){
			FB_width=FB_width+ (dm.widthPixels-540)/20;
		}
		
	    registerForContextMenu(getListView());//註冊ListView為ContextMenu
	    
	    Restore2list();//取得標題訊息<先取出使用者儲存位置>
	    Log.i("boards","**** Restore2list over ****");
	    
	    Gen_fastboard(); //各英文快看板鈕

	    // The scroll is posted so that it runs after the bar has been laid out; before layout the
	    // scroll view has no width to scroll within.
	    if (ptt_portrait){
	    	final HorizontalScrollView SCRV=(HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
	    	SCRV.post(new Runnable() {   
	    	        public void run() {   
	    	              SCRV.scrollTo(scrv_x, scrv_y);   
	    	        }   
	    	});        		
	    }
	    Log.i("boards","**** initial2board over ****");
	    
	    glb_list_now=getListView();	    
	    // -- ListView 監控是否在最上方及觸碰 --
        glb_list_now.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScroll(AbsListView view, int firstVisibleItem, //由ScrollListener這個介面中覆寫OnScroll這個函式，並且決定要做什麼事
                        int visibleItemCount, int totalItemCount) {
            	// Both flags are recomputed on every scroll event, so they reflect only the latest
            	// position; first visible indexes 0 to 11 count as near the top.
            	see_first=false;
            	should_preload=false;
            	if (firstVisibleItem<12)
            	{
            		should_preload=true;
            	}
            }
            public void onScrollStateChanged(AbsListView view,int scrollState) {
            		// A preload starts only when the list comes to rest near the top and none is
            		// in flight; handler cases 4 and 11 clear is_preload again.
            		if ( (scrollState==SCROLL_STATE_IDLE) && should_preload && !is_preload ){//手指離開也不動..
            			if (Act_main.KEEP_TELNET & List2TITLES_BASIC.BBS2TITLES)
            				mail2read_more();
            			else
            				PRE_Thread2load();//預先下載讀取
            		}
            }
        });
		ptt2back=false;// 初始設定--設定 返回鍵的動作

        //AD
	        AdView adView = new AdView(this);
	        // A smart banner is appended to mainLayout, with a separate ad unit in portrait, where
	        // the layout also gets a background image.
	        adView.setAdSize(AdSize.SMART_BANNER);
	        if (ptt_portrait)
	        	adView.setAdUnitId(getString(R.string.ad_code_med2BOARD));
	        else
	        	adView.setAdUnitId(getString(R.string.ad_code));
	        LinearLayout ad2layout=(LinearLayout)findViewById(R.id.mainLayout);
	        if (ptt_portrait)
	        	ad2layout.setBackgroundResource(R.drawable.rf2pttnow400_50);
	        ad2layout.addView(adView);
	        //---  Initiate a generic request  ---
	        AdRequest adRequest = new AdRequest.Builder().build();
	        //---  Load the adView with the ad request  --- 
	        adView.loadAd(adRequest);
	        	
		   // ---廣告呼叫事件處理--- 
		   // 廣告呼叫有回應時呼叫 
	        adView.setAdListener(new AdListener() { 
			    @Override 
			    public void onAdLoaded() {
			        	Log.i("boards","接收廣告: onAdLoaded()");
			    } 
			  // 廣告呼叫失敗時呼叫 
			    @Override 
			    public void onAdFailedToLoad(int errorcode) { 
			    	//顯示錯誤訊息 
			      Log.w("boards","接收廣告失敗: onAdFailedToLoad(errorcode="+errorcode+")"); 
			    } 
		  });
        Log.i("boards","**** set AD over ****");

	}
	
	
	
	/**
	 * Returns true only when an active network exists and reports itself available. Each failing
	 * case shows a toast and returns false; the second case also names the network type.
	 */
	public boolean Check_network(){
		boolean network_ok=false;
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
 	    if(cm.getActiveNetworkInfo() == null)
 	    {
	        Toast.makeText(Act_boards_fast.this, "提示: 網路連線尚未開啟!", 
	                Toast.LENGTH_LONG).show();    		
	    	
	    }else {
	        if(!cm.getActiveNetworkInfo().isAvailable())
	        {
	    		String msg2info="提示: 裝置使用的網路無法正常連線!";
	    		msg2info+="\n網路類型："+ cm.getActiveNetworkInfo().getTypeName();
	            Toast.makeText(Act_boards_fast.this, msg2info, Toast.LENGTH_LONG).show();    		

	        }
	        else 
	        	network_ok=true;
	    }    
		return network_ok;
		
	}
	
	/**
	 * Opens the edit dialog for the button at position ORI_SEQ. With delete checked, that entry
	 * leaves boards_id_list, the remaining names are saved and the bar is rebuilt. Otherwise a
	 * position from 1 to glb_boars_max goes to board_insert_one. A changed name also switches to
	 * that board through clk2same at the new position.
	 */
	public void Board2EDIT_ONE(String ORI_BOARD_NAME,int ORI_SEQ){
		
		View edit2view = LayoutInflater.from(Act_boards_fast.this).inflate(
				R.layout.edit2view_for_board, null);
		final AutoCompleteTextView BOARD_NAME1_EDIIT=(AutoCompleteTextView) edit2view.findViewById(R.id.input2BBone);
		BOARD_NAME1_EDIIT.setText(ORI_BOARD_NAME);
		// Names from the bundled board list are suggested after two typed characters.
		BOARD_NAME1_EDIIT.setThreshold(2);
		BOARD_NAME1_EDIIT.setAdapter(new ArrayAdapter<String>(Act_boards_fast.this,android.R.layout.simple_dropdown_item_1line,getResources().getStringArray(R.array.ptt_allboards)));

		final EditText BOARD_EDIT_SEQ=(EditText) edit2view.findViewById(R.id.input2BBone_seq);
		BOARD_EDIT_SEQ.setText(ORI_SEQ+"");
		final CheckBox check2delete=(CheckBox) edit2view.findViewById(R.id.check2delete);		
		new AlertDialog.Builder(Act_boards_fast.this)
		.setView(edit2view)
		.setTitle("編輯看板"+ORI_SEQ)
		.setMessage("請輸入新的看板名稱或位置(1~"+glb_boars_max+"):")
		.setPositiveButton("確認",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface,int i ){
							 	if (check2delete.isChecked()){
							 		// remove(int) removes by index, and index i of boards_id_list
							 		// is the i-th button, so the button at ORI_SEQ drops out;
							 		// Store_newboards then saves the others in order.
							 		boards_id_list.remove(ORI_SEQ);
									Store_newboards();
									Gen_fastboard();
									Toast.makeText(Act_boards_fast.this, "刪除看板"+ORI_SEQ, Toast.LENGTH_SHORT).show();							 		
							 	}else{
									int NEW_SEQ = ORI_SEQ;
									// An empty field keeps the old position but still shows the
									// range hint, so the move below reinserts the board at its
									// current place.
									if (!BOARD_EDIT_SEQ.getText().toString().equals(""))
										NEW_SEQ = Integer.parseInt(BOARD_EDIT_SEQ.getText().toString());
									else
										Toast.makeText(	Act_boards_fast.this,"請輸入1~" + glb_boars_max+ "的新次序!",Toast.LENGTH_SHORT).show();
									if (NEW_SEQ > 0 && NEW_SEQ <= glb_boars_max)
										board_insert_one(ORI_SEQ, NEW_SEQ, BOARD_NAME1_EDIIT.getText().toString()); 
									else
										Toast.makeText(	Act_boards_fast.this,"請輸入1~" + glb_boars_max+ "的新次序!",Toast.LENGTH_SHORT).show();
									// -- 立刻切換看板 --
									if (!ORI_BOARD_NAME.equals(BOARD_NAME1_EDIIT.getText().toString()))
										clk2same(NEW_SEQ,BOARD_NAME1_EDIIT.getText().toString());//內部已有:Update2BOARD();
							 	}
							}
						}).setNegativeButton("取消", null).show();
	
	}
	

	/**
	 * Moves the button at seq_ori to position insert_num under the name inser_name. The twelve
	 * legacy BOARDn keys are loaded into a list whose index 0 is filler, so each list index equals
	 * its slot number; the list is edited and written back. When seq_ori is beyond 12, the last
	 * slot is dropped instead. The order on screen comes from boards_id_list, whose entry is moved
	 * and saved by Store_newboards before the bar is rebuilt.
	 */
	public void board_insert_one(int seq_ori, int insert_num,
								String inser_name) {
		List<String> boards_array = new ArrayList<String>(glb_boars_max + 1);
		SharedPreferences MYBOARDS = getSharedPreferences("MY_SET",	MODE_PRIVATE);
		boards_array.add("tmp");
		boards_array.add(MYBOARDS.getString("BOARD1", "Android"));
		boards_array.add(MYBOARDS.getString("BOARD2", "Beauty"));
		boards_array.add(MYBOARDS.getString("BOARD3", "joke"));
		boards_array.add(MYBOARDS.getString("BOARD4", "Stock"));
		boards_array.add(MYBOARDS.getString("BOARD5", "MobileComm"));
		boards_array.add(MYBOARDS.getString("BOARD6", "movie"));
		boards_array.add(MYBOARDS.getString("BOARD7", "StupidClown"));
		boards_array.add(MYBOARDS.getString("BOARD8", "Tech_Job"));
		boards_array.add(MYBOARDS.getString("BOARD9", "Food"));
		boards_array.add(MYBOARDS.getString("BOARD10", "Boy-Girl"));
		boards_array.add(MYBOARDS.getString("BOARD11", "part-time"));
		boards_array.add(MYBOARDS.getString("BOARD12", "NBA"));

		// Targets past 12 leave the legacy keys unchanged, because those keys hold only twelve
		// slots.
		if (insert_num <= 12) {
			if (seq_ori <= 12)
					boards_array.remove(seq_ori);// 移除原本
			else
					boards_array.remove(12);
			boards_array.add(insert_num, inser_name);// 增加新的
		}

		// -- 存回 --
		MYBOARDS.edit().putString("BOARD1", boards_array.get(1)).
				putString("BOARD2", boards_array.get(2)).
				putString("BOARD3", boards_array.get(3)).
				putString("BOARD4", boards_array.get(4)).
				putString("BOARD5", boards_array.get(5)).
				putString("BOARD6", boards_array.get(6)).
				putString("BOARD7", boards_array.get(7)).
				putString("BOARD8", boards_array.get(8)).
				putString("BOARD9", boards_array.get(9)).
				putString("BOARD10", boards_array.get(10)).
				putString("BOARD11", boards_array.get(11)).
				putString("BOARD12", boards_array.get(12)).commit();
		// -- 顯示 --
		Button TMP_BUTTON =(Button) findViewById(Integer.parseInt(boards_id_list.get(seq_ori)));			
		// The button keeps its id and only its text changes, so Store_newboards saves the new name
		// at the button's new place in boards_id_list.
		TMP_BUTTON.setText(inser_name);
		// Moving later: the copy is inserted one past the target, because the original still sits
		// at a lower index; then the original is removed. With [0,1,2,3,4], moving 1 to 3 gives
		// [0,1,2,3,1,4] and then [0,2,3,1,4].
		if (insert_num>seq_ori){//往後移
			boards_id_list.add(insert_num+1,boards_id_list.get(seq_ori));
			boards_id_list.remove(seq_ori);
		}else{//往前移
			// Moving earlier: inserting at the target pushes the original one place right, hence
			// removing seq_ori+1. Moving 3 to 1 gives [0,3,1,2,3,4] and then [0,3,1,2,4].
			boards_id_list.add(insert_num,boards_id_list.get(seq_ori));
			boards_id_list.remove(seq_ori+1);
		}
			
		// -- 存新表單及更新看板 --
		Store_newboards();
		// The rebuild numbers the button ids 1 to n again in the new order, so index and id in
		// boards_id_list match again.
		Gen_fastboard();


	}
	/**
	 * Writes the button names in boards_id_list order, skipping the index-0 filler, one
	 * newline-terminated line each, under NEWBOARDS. Once that key exists, Restore2board reads
	 * only it. An empty bar saves an empty string.
	 */
	public void Store_newboards() {
		String str2save_boards_name = "";
		for(int boards_id_cnt=1;boards_id_cnt<boards_id_list.size();boards_id_cnt++){
			Button TMP_BUTTON =(Button) findViewById(Integer.parseInt(boards_id_list.get(boards_id_cnt)));			
			str2save_boards_name+=TMP_BUTTON.getText().toString()+"\n";			
		}
		// -- 存回 --
		Log.i("boards","**** Store_newboards over ****\n"+str2save_boards_name+"<<<");
		SharedPreferences MYBOARDS1 = getSharedPreferences("MY_SET",	MODE_PRIVATE);
		MYBOARDS1.edit().putString("NEWBOARDS",str2save_boards_name ).commit();
	}
	
	//按下 search 才觸發
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the search key opens a search of the current board; repeats from
		// holding the key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			go2search(boardName,"",0);
		    return true;
		}

		return super.onKeyDown(keyCode, event);
	}	

	
	/**
	 * The third argument sets the display order: hot posts, starred, hot boards, groups, then new
	 * post.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		
		menu.add(0, MENU_HOT, 2, " 熱門看板 ").setIcon(android.R.drawable.ic_menu_recent_history);
		menu.add(0, MENU_HOT_POST, 0, " 熱門文章 ").setIcon(android.R.drawable.ic_menu_set_as);
		menu.add(0, MENU_STAR, 1, " 星號標記 ").setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, MENU_GROUP, 3, "群組目錄 ").setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0,MENU_ADD_POST, 5, "發新文章 ").setIcon(android.R.drawable.ic_menu_add);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent=new Intent();
		switch (item.getItemId()){

		case MENU_STAR:
			intent.setClass(this, List2star.class);
			startActivity(intent);
			break;							
		case MENU_GROUP:
			intent.setClass(this, Group.class);
			startActivity(intent);
			break;							
		case MENU_HOT:
			intent.setClass(this, List2HOT.class);
			startActivity(intent);
			break;
		case MENU_HOT_POST:
			intent.setClass(this, List2HOT_POST.class);
			startActivity(intent);
			break;
		case MENU_ADD_POST:
			// The board for the new post is handed over through the static PTT_LIB.BOARD2PUSH
			// before the post screen starts.
			PTT_LIB.BOARD2PUSH=boardName;
			intent.setClass(this, Act_post_new.class);
			startActivity(intent);			
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Builds a centred long toast whose content is the image placed above the toast's own default
	 * view, which is moved into a vertical layout.
	 */
	private void toast_image(String amsg,int img_res){	
		Toast img_toast = Toast.makeText(this, amsg, Toast.LENGTH_LONG);
		// 設定Toast位置
		LinearLayout layout2setimg = new LinearLayout(this);
		layout2setimg.setOrientation(LinearLayout.VERTICAL);

		ImageView img2vw = new ImageView(this);
		img2vw.setImageResource(img_res);
		layout2setimg.addView(img2vw);

		layout2setimg.addView(img_toast.getView());

		img_toast.setView(layout2setimg);
		img_toast.setGravity(Gravity.CENTER, 0, 0);
		img_toast.show();

	}	    
	
	/**
	 * Shows amsg with two buttons, each opening a link from string resources with ACTION_VIEW; the
	 * handler calls it for message codes it has no case for.
	 */
	private void feedback_dialog(String amsg){

		new AlertDialog.Builder(this)
		.setTitle(" Read Me !!")
		.setMessage(amsg)
		.setIcon(R.drawable.icon)
		.setPositiveButton("臉書專頁", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				Uri link1 = Uri.parse(getString(R.string.fb_path));
				Intent intent1 = new Intent(Intent.ACTION_VIEW, link1);
				startActivity(intent1);
			}
			}).setNegativeButton("建議或鼓勵", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialoginterface, int i) {
				Toast.makeText(Act_boards_fast.this,"問題回報請寄信或到臉書專頁留言才有最即時的服務喔!", Toast.LENGTH_LONG).show();
				Uri link1 = Uri.parse(getString(R.string.star5_path));
				Intent intent1 = new Intent(Intent.ACTION_VIEW, link1);
				startActivity(intent1);

			}
		}).show();// dialog
	} 
	/**
	 * LINK2BOARD is the root link plus boardName plus "/index.html". Telnet mode reattaches the
	 * handler and relinks through the base class. Web mode fetches that page with process_case 3,
	 * so the handler parses the result as titles.
	 */
	void Update2BOARD(){
		LINK2BOARD = getString(R.string.root_link_ptt_bbs)+boardName+"/index.html";
		
		if ( (Act_main.KEEP_TELNET & List2TITLES_BASIC.BBS2TITLES) ){
			Log.i("BBS","BBS to BOARD..");
			set_handler_telnet();
			relink_act2titles();
		}else{
			process_case=3;//PTT上的爬蟲
			process2getWEB_CONTENT(LINK2BOARD,"更新中..");						
		}
	}
	   /**
	    * The items depend on the mode: telnet mode adds board info and push search, web mode adds
	    * starring instead. The third argument orders the items, which puts open-in-browser last at
	    * 99.
	    */
	   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)//長按頁面會顯示Context Menu
	    {
			menu.add(0, Long2click2open_byother, 99, "以瀏覽器開啟..");
			menu.add(0, Long2click2same, 0, "同標題文章串..");
			menu.add(0, Long2click2same_author, 1, "同作者文章串..");
			menu.add(0, Long2click2more, 2, "搜尋相關討論..");
			if ( (Act_main.KEEP_TELNET & List2TITLES_BASIC.BBS2TITLES) ){
				menu.add(0, Long2click2board_info, 11, "看板資訊..");
				menu.add(0, Long2click2filter, 10, "搜尋推文..");
			}else
				menu.add(0, Long2click2star, 3, "星號標記文章..");

			menu.add(0, Long2click2post, 5, "發新文章..");			
			
	        super.onCreateContextMenu(menu, v,menuInfo);
	    }

	    public boolean onContextItemSelected(MenuItem item)
	    {//item重點在哪裡被點..很簡單..利用MenuInfo...在這個是:AdapterContextMenuInfo
	        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();//這代表是哪個item
	        // Row 0 is the row whose path Restore2list takes as the previous-page link, so every
	        // action on it is refused with a toast.
	        if (info.position!=0){
	        	
		        switch (item.getItemId()){
		        	case Long2click2post:
		    			PTT_LIB.BOARD2PUSH=boardName;
		    			Intent intent=new Intent();
						intent.setClass(this, Act_post_new.class);
						startActivity(intent);
		        		break;
		        	case Long2click2board_info:
						show_webview2dialog( PTT_LIB.BOARD_INFO,boardName+"看板資訊");
		        		break;
		        		
		        	case Long2click2same:
		        		Activity2List2TITLES_Search(notes.get(info.position),null);
		        		break;
		        	case Long2click2same_author:
		        		Activity2List2TITLES_Search(null,author.get(info.position));
		        		break;
		        		
		        	case Long2click2open_byother:
		        		// Only paths that contain "http" somewhere are opened in a browser.
		        		if ( paths.get(info.position).indexOf("http")!=-1 ){
		        			Intent intent1 = new Intent(Intent.ACTION_VIEW,	Uri.parse(paths.get(info.position)));
		        			startActivity(intent1);
		        		}else{
		        			Toast.makeText(this, "無效的連結!!", Toast.LENGTH_SHORT).show();
		        		}
		        		break;		        		
		        	case Long2click2star:
		        		// Stars are kept as one growing string. Each entry adds the title line,
		        		// then path, "+@", author and "#*" on a second line, appended to
		        		// STAR_ALL2string; STAR_EMPTY is set to false.
		        		SharedPreferences MY_STARS = getSharedPreferences("STAR_TITLE", MODE_PRIVATE);
		        	    String glb_str2star = MY_STARS.getString("STAR_ALL2string","");
		        	    MY_STARS.edit().putBoolean("STAR_EMPTY", false)
		        	    	.putString("STAR_ALL2string", glb_str2star+notes.get(info.position)+"\n"
		        	    		+paths.get(info.position)+"+@"+author.get(info.position)+"#*"+"\n").commit();
		        		Toast.makeText(this, "已星號標記此文!", Toast.LENGTH_SHORT).show();
		        		break;
		        	case Long2click2filter:
		        		key_push_number();
		        		break;
		        	case Long2click2more:
		        		
		        		// Asks whether to search by the row's title (mode 1) or by its author
		        		// (mode 2); mode 0 with empty text is the plain search used by the search
		        		// key.
		        		new AlertDialog.Builder(Act_boards_fast.this)
		        		.setTitle("選擇要搜尋的類型")
		        		.setPositiveButton("依標題", new DialogInterface.OnClickListener(){
		        					public void onClick(DialogInterface dialoginterface,int i )
		        					{	go2search(boardName,notes.get(info.position),1);
		        					}
		        				}).setNegativeButton("依作者", new DialogInterface.OnClickListener(){
		        					public void onClick(DialogInterface dialoginterface,int i )
		        					{	go2search(boardName,author.get(info.position),2);
		        					}
		        				}).show();		        		
		        		break;
		        	default:
		        			break;
		        			}
	        }else
        		Toast.makeText(this, "此為無效的操作!", Toast.LENGTH_SHORT).show();

	        return super.onContextItemSelected(item);
	    }//onContextItemSelected
	    
	    //////////////////////    執行緒 + 對話盒 ..做網路連線..   //////////////////////
	    public void process2getWEB_CONTENT(String link2show,String msg2loading){
	    	
	    	// The case is copied into a final local, so the message carries the case in force when
	    	// the fetch started even if process_case changes meanwhile.
	    	final int thread2save_process_case=process_case;
	    	myProcess2Dialog= ProgressDialog.show(this, msg2loading,"請稍待..", false, true);
        	handler.removeCallbacks(null);
	    	
	    	new Thread(){	

	    		String link2homepage = link2show;

	    		public void run(){ 		    			
	    			String page=null;
	    			try{	
	    				page = Auto2PTT_URLConnect2getWEB(link2homepage);
	    			}
	    			catch(Exception e){
	    				Log.e("tag", e.getMessage());
	    			}	   
	    			finally{    				
	    				// 資料處理中....//
    					Message msg_listData = new Message();
	    					
	    				// A missing page, or one shorter than 20 characters, becomes case 10,
	    				// which shows the connection checklist; any other page is delivered under
	    				// the saved case.
	    				if (page!=null)
	     					msg_listData.what=((page.length()>=20)?thread2save_process_case:10);                        
	    				else
	     					msg_listData.what=10;       					     					
	    				msg_listData.obj=page;
	    				// handler was created on the UI thread, so handleMessage runs there and
	    				// may touch views.
	    				handler.sendMessage(msg_listData);	//send msg2UI thread
	    				myProcess2Dialog.dismiss();//loading over!!
	    			}//finally
	    		}//run
	    		
	    	}.start();	    	
	    }//process (from WEB 2 cloud )
	    

	    //////////////////////    執行緒 + 對話盒 ..下載看上一頁..   //////////////////////
	    public void PRE_Thread2load(){
	    	// Preload results arrive as case 4; the current selection is recorded so the handler
	    	// can tell whether the board changed before the page came back.
	    	process_case=4;
	    	final int thread2save_process_case=process_case;
	    	glb_tmp2save_glb_board2select=glb_board2select;// 用來避免快速按壓後 順序亂掉
	    	// With no previous-page link, only a toast is shown and is_preload is left as it was.
	    	if (link2pageup!=null){
	    	// is_preload blocks further preloads from the scroll listener and from case 3 until
	    	// case 4 or case 11 clears it.
	    	is_preload=true;
	    	
	    	new Thread(){	
	    		public void run(){ 		    			
	    			String page=null;
	    			try{	
	    				page = Auto2PTT_URLConnect2getWEB(link2pageup);
	    			}
	    			catch(Exception e){
	    				Log.e("tag", e.getMessage());
	    			}	   
	    			finally{    				
    					Message msg_listData2re = new Message();
	    				
	    				// A failure or a page under 20 characters maps to case 11, which only
	    				// clears is_preload, so a failed preload shows nothing.
	    				if (page!=null)
	     					msg_listData2re.what=((page.length()>=20)?thread2save_process_case:11);                        
	    				else
	     					msg_listData2re.what=11;
	    				msg_listData2re.obj=page;
	    				handler.sendMessage(msg_listData2re);
	    			}//finally
	    		}//run	    		
	    	}.start();	    	
	    	}else
	    		Toast.makeText(this, "已無上一頁..", Toast.LENGTH_LONG).show();

	    }//PRE_Thread	
	    //////////////////////  HANDLER在主THREAD.網路在新THREAD  ///////////////////////////
	       //refresh the handler in this thread
	    private Handler handler = new Handler(){
	        // Runs on the UI thread and dispatches on msg.what: 3 is a fresh board page, 4 a
	        // preloaded previous page, 10 and 11 the failures of each, and any other code shows
	        // the feedback dialog.
	        public void handleMessage(Message msg){
	        	
	        	switch(msg.what)
	                {//網路爬蟲取得螢幕文字資料中..
	                case 3:
	                	WEB_CONTENT=(String) msg.obj;
	                	// Catch_title fills the row lists from WEB_CONTENT. The list is then
	                	// scrolled to its last row, and the previous page is preloaded unless a
	                	// preload is already running.
	                	Catch_title();
	        			Log.i("TITLES", "**** set CASE3 over ****");
	        			
	        			glb_list_now=getListView();		
			        	glb_list_now.setSelection(glb_list_now.getCount());//紀錄此時位置
			        	process_case=4;
			        	if(!is_preload)
			        		PRE_Thread2load();//預先下載讀取
			        	Log.i("TITLES", "**** set BREAK over ****");

	                	break;
	                	
	                case 4://預先下載讀取有結果
	                	// 預先讀取上一頁回串 ..如果快速按翻頁 會出錯,..加以避免
	                	WEB_CONTENT=(String) msg.obj;
	    				// For example, a preload starts on button 2, the user taps button 5, and
	    				// then the old page arrives; the ids differ, so the page is dropped
	    				// instead of being added to board 5's rows.
	    				if (glb_tmp2save_glb_board2select==glb_board2select){
			        		Add_title_from_top();
	    				}else
	    					WEB_CONTENT=null;
	        			see_first=false;
	                	is_preload=false;
	                	break;
	                	
	                case 10:
	                	Toast.makeText(Act_boards_fast.this , "   請確認:\n1. 正常的網路連線.\n2. 看板名稱是否正確(大小寫區分)."+"\n3. PTT網頁版是否正常.\n", Toast.LENGTH_LONG).show();
	                	break;
	                	
	                case 11://載入上一頁失敗
	                	is_preload=false;
	                	break;
	                	
	                default:
	                	feedback_dialog("異常...");
	                		  break;
	                }

	            super.handleMessage(msg);  
	            
	        }
	    };
    /**
     * 把記錄的最後看版 設定為初始看板
     * 恢復修改上一次看版的名稱
     * 再者是把看板內容存在ArrayList，然後再給ListView
     * 並且還有紀錄最後上次離開看板的標題位置
     */
    private void Restore2list()
    {
	SharedPreferences SAVE_TITLE=getSharedPreferences("MY_SET",MODE_PRIVATE);//讀取前次儲存..並恢復..MODE_PRIVATE 私有模式
	glb_str2save=SAVE_TITLE.getString("SAVE_TITLE2string", "");
	glb_board2select= SAVE_TITLE.getInt("SAVE_BOARD2sel", 0);//default....看板位置
	// Keeps the current glb_title2sel when nothing was saved.
	glb_title2sel=SAVE_TITLE.getString("SAVE_TITLE2sel", glb_title2sel);//default
	boardName=SAVE_TITLE.getString("SAVE_BOARDNAME2sel", "Android");
	Log.i("boards","**** RESTORE SharedPreferences OVER ****");
	int end = -1;//索引停止點
	int echo_length=glb_str2save.length();
	String line;
	items= new ArrayList<String>();
	paths= new ArrayList<String>();
	notes= new ArrayList<String>();
	author= new ArrayList<String>();
	nos= new ArrayList<String>();
	push= new ArrayList<String>();
	// Each row is stored as six lines in the order notes, nos, push, author, paths, items,
	// matching what Store2list writes.
	if (echo_length!=0)
	{
	while (end + 1< echo_length)
    {
		int start = end + 1;//++循環動作
        end = glb_str2save.indexOf("\n", start);
        // The loop stops when no newline follows, so trailing text without one is ignored; the
        // other five lines of each record are read from the newlines that follow.
        if (end == -1) break; //超過範圍..離開
        line = glb_str2save.substring(start, end);
        if (line!=null){
        	notes.add(line);		    			
        	start = end+1;//++循環動作
        	end = glb_str2save.indexOf("\n", start);
        	line = glb_str2save.substring(start, end);
        	nos.add(line);

        	start = end+1;//++循環動作
        	end = glb_str2save.indexOf("\n", start);
        	line = glb_str2save.substring(start, end);
        	push.add(line);

        	start = end+1;//++循環動作
        	end = glb_str2save.indexOf("\n", start);
        	line = glb_str2save.substring(start, end);
        	author.add(line);

        	start = end+1;//++循環動作
        	end = glb_str2save.indexOf("\n", start);
        	line = glb_str2save.substring(start, end);
        	paths.add(line);

        	start = end+1;//++循環動作
        	end = glb_str2save.indexOf("\n", start);
        	line = glb_str2save.substring(start, end);
        	items.add(line);
    	}
    }
	Log.i("boards","**** RESTORE  WHILE OVER****");
	link2pageup=paths.get(0);//連結至下一頁 第一筆是頁數連結..
	}else{
		// With nothing saved, a single hint row is shown, and every list gets one empty entry so
		// that all six stay the same length.
		notes.add("<font color='yellow'>請點選上方的快速看板或最右邊的+來新增看板!</font>");
	    nos.add("");
	    push.add(""); 
	    author.add(""); 
	    paths.add(""); 
	    items.add(""); 
		Log.i("boards","**** NO  ArrayList****");
	}
	Log.i("boards","**** RESTORE ArrayList OVER ****");
	glb_title_List = new MyAdapter2title(this,notes,nos,push, author,  items,glb_title2sel);
	getListView().setAdapter(glb_title_List);
	glb_list_now=getListView();
	// Returns to the first visible row that Store2list saved.
	glb_list_now.setSelection(SAVE_TITLE.getInt("SAVE_LISTview", 0));//設定上次儲存的位置
        
    // The text is needed only while parsing; Store2list rebuilds it from the lists.
    glb_str2save=null;
 }
    
    /**
     * 將listview存入string
     * 並且儲存之後回復到原來的位置
     */
    private void Store2list()
    {
	glb_str2save="";
	glb_list_now=getListView();
	// The row count comes from the ListView, and each row is written as six newline-terminated
	// fields in the order Restore2list reads them.
	for (int i = 0; i < glb_list_now.getCount(); i++)
	{
	 glb_str2save=glb_str2save+notes.get(i)+"\n"+nos.get(i)+"\n"+push.get(i)+"\n"+author.get(i)+"\n"+paths.get(i)+"\n"+items.get(i)+"\n";
	}
	// Only the portrait layout's scroll view is read, so in landscape the saved offset stays
	// unchanged.
	if (ptt_portrait){
	    final HorizontalScrollView SCRV=(HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
    	scrv_x=SCRV.getScrollX();
    	scrv_y=SCRV.getScrollY();
	}
	// Saves the rows, the selected button id, the board name, the first visible row and the chosen
	// title in a single commit.
	SharedPreferences SAVE_TITLE=getSharedPreferences("MY_SET",MODE_PRIVATE);
	SAVE_TITLE.edit()
	.putString("SAVE_TITLE2string",glb_str2save)
	.putInt("SAVE_BOARD2sel",glb_board2select)
	.putString("SAVE_BOARDNAME2sel",boardName)
	.putInt("SAVE_LISTview",glb_list_now.getFirstVisiblePosition())
	.putString("SAVE_TITLE2sel",glb_title2sel)
	.putString("SAVE_BOARDNAME2sel", boardName)
	.commit();//回到原本的看板
	glb_str2save=null;
    }
    
    /**
     * Opens a plain search of the current board, as the search key does.
     */
    public void clk2search(View cvView){
    	go2search(boardName,"",0);
    	
    }
    
    /**
     * Reloads the current board from its index page.
     */
    public void clk2reload(View cvView){
    	Update2BOARD();//先找最後的看板
    }
    
    /**
     * Adds the + button at the end of the bar; board buttons are later inserted at
     * getChildCount()-1, just before it, so + stays last. Tapping it asks for a name and appends a
     * button if that name is not already a line of the stored list. A long press offers a backup
     * of the stored list to a file or a restore from it.
     */
    public void Gen_button2newadd(){
	    LinearLayout boards_tab=(LinearLayout) findViewById(R.id.linearLayout2board);
	    Button board2add=new Button(this);
	    board2add.setSingleLine(true);    
	    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
       			ViewGroup.LayoutParams.WRAP_CONTENT,
       			  ViewGroup.LayoutParams.WRAP_CONTENT);
	    board2add.setLayoutParams(layoutParams);
	    board2add.setWidth(FB_width);
        board2add.setText("+");
        board2add.setTextColor(Color.WHITE);
	    board2add.setBackgroundResource(R.drawable.graybutton75_50);
	    // After removeAllViews the bar is empty, so this index is -1, which addView treats as
	    // append.
	    boards_tab.addView(board2add,boards_tab.getChildCount()-1);    	
	    board2add.setOnClickListener(new Button.OnClickListener() {
		public void onClick(View cView) {
			View edit2view = LayoutInflater.from(Act_boards_fast.this).inflate(
					R.layout.edit2view_just1, null);
			final AutoCompleteTextView BOARD_NAME1_EDIIT=(AutoCompleteTextView) edit2view.findViewById(R.id.input2BBone);
			BOARD_NAME1_EDIIT.setHint("請注意英文的大小寫!");
			BOARD_NAME1_EDIIT.setThreshold(2);
			BOARD_NAME1_EDIIT.setAdapter(new ArrayAdapter<String>(Act_boards_fast.this,android.R.layout.simple_dropdown_item_1line,getResources().getStringArray(R.array.ptt_allboards)));
			ImageView clk2clear=(ImageView) edit2view.findViewById(R.id.imageView2clr);
			clk2clear.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View cView) {
					BOARD_NAME1_EDIIT.setText("");
				}
			});
			
			new AlertDialog.Builder(Act_boards_fast.this)
			.setView(edit2view)
			.setTitle("請輸入新的看板名稱")
			.setPositiveButton("確認",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialoginterface,int i )
								{
									String tmp2new_board_name=BOARD_NAME1_EDIIT.getText().toString();
									// The lookup matches the typed name as a whole line of the
									// stored list, and an empty name too (the list ends with "\n").
									// A match is reported as a duplicate and nothing is added.
									if (("\n"+Restore2board()+"\n").indexOf("\n"+tmp2new_board_name+"\n")==-1){
										// The new button takes the next position number as its id;
										// saving and then rebuilding numbers all buttons again
										// from the saved text.
										glb_boars_max++;
										Add_board(tmp2new_board_name, glb_boars_max);
										Store_newboards();//先記住..
										Gen_fastboard();// <-- 再更新看板
									}else			
										Toast.makeText(Act_boards_fast.this, "重複加入的看版!!",Toast.LENGTH_LONG).show();										
								}
							}).setNegativeButton("取消", null).show();
		}});
	    board2add.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View cView) {
				new AlertDialog.Builder(Act_boards_fast.this)
				.setTitle(" 備份或還原快速看板 ")
				.setMessage("功能需要SD卡!\n備份的檔案路徑:/sdcard/"+getString(R.string.sd_path))
				.setPositiveButton("備份", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						// The bar's current order is saved first, so the file matches what is on
						// screen.
						Store_newboards();
						Toast.makeText(Act_boards_fast.this, 
								BIRD_LIB.WRITE_SDFILE_TXT(getString(R.string.sd_path), FILE_NAME2BOARDS, Restore2board()), Toast.LENGTH_LONG).show();
					}
					}).setNegativeButton("還原",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						// A restore overwrites NEWBOARDS with the file text and rebuilds the bar;
						// Restore2board later strips spaces from that text.
						if (BIRD_LIB.READ_SDFILE_TXT(getString(R.string.sd_path), FILE_NAME2BOARDS)!=null){
							SharedPreferences MYBOARDS1 = getSharedPreferences("MY_SET", MODE_PRIVATE);
							MYBOARDS1.edit()
								.putString("NEWBOARDS",
								BIRD_LIB.READ_SDFILE_TXT(getString(R.string.sd_path), FILE_NAME2BOARDS))
								.commit();
							Gen_fastboard();
							Toast.makeText(Act_boards_fast.this, "還原完成!", Toast.LENGTH_LONG).show();							
						}else
							Toast.makeText(Act_boards_fast.this, "檔案不存在!", Toast.LENGTH_LONG).show();							
					}
				}).show();				
				return true;
			}

		});	    
    }
    static List<String> boards_id_list;//紀錄所有的快捷看板名稱之順序
    /**
     * Clears the bar, adds +, then adds one button for each newline-terminated line of
     * Restore2board, with ids 1, 2, 3 in order. Index 0 of boards_id_list holds "0", so index i
     * maps to the i-th button. For "Android\nNBA\n" this gives buttons with ids 1 and 2 and a
     * boards_id_list of ["0","1","2"]; text after the last newline is ignored.
     */
    public void Gen_fastboard(){
    	Log.i("boards","**** Gen_fastboard start ****");
	    LinearLayout boards_tab=(LinearLayout) findViewById(R.id.linearLayout2board);
	    boards_tab.removeAllViews();
	    Gen_button2newadd();
	    boards_id_list=new ArrayList<String>();
	    if (boards_id_list.size()==0)
	    	boards_id_list.add("0");//把0 先準備好..避免點還原後會出錯
	    
	    // Reset because the ids given to Add_board start again at 1 on each rebuild.
	    glb_boars_max=0;
	    String str2boards=Restore2board();
	    Log.i("boards","**** Restore2board over ****\n"+str2boards+"<<<");
	    int end = -1;//索引停止點
		int echo_length=str2boards.length();
		String line;
		Log.i("boards","echo_length of str2boards="+echo_length);
		while (end + 1< echo_length)
	    {
	    	int start = end + 1;//++循環動作
	        end = str2boards.indexOf("\n", start);//結尾之\n 是否存在..
	        Log.i("boards","end of str2boards="+end);
	        if (end == -1) break; //超過範圍..離開
	        line = str2boards.substring(start, end);
	        if (line!=null){
	        	glb_boars_max++;
	        	Add_board(line, glb_boars_max);
	    	}else{
	    		Log.e("boards","**** Gen_fastboard error ****");
	    	}
	    }
	    // Highlights the button whose name matches the current boardName.
	    all2set_worg();// 設定字的顏色
    	
    }
    /**
     * Creates a fixed-width, ellipsized button whose id is board_id, inserts it before the +
     * button and appends the id to boards_id_list. A tap selects the board by id and current text;
     * a long press opens its edit dialog.
     */
    public void Add_board(String board_name2new,int board_id){
    	
	    Button newboard=new Button(this);
	    newboard.setSingleLine(true);    
	    newboard.setEllipsize(TextUtils.TruncateAt.END);//設定顯示規則->超過使用省略號    
	    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
       			ViewGroup.LayoutParams.WRAP_CONTENT,
       			  ViewGroup.LayoutParams.WRAP_CONTENT);
	    newboard.setLayoutParams(layoutParams);
	    newboard.setWidth(FB_width);
        newboard.setText(board_name2new);
	    newboard.setId(board_id);
        newboard.setTextColor(Color.WHITE);
	    newboard.setBackgroundResource(R.drawable.graybutton75_50);
	    
	    LinearLayout boards_tab=(LinearLayout) findViewById(R.id.linearLayout2board);
	    boards_tab.addView(newboard, boards_tab.getChildCount()-1);//最後面位置要留給添加看板之按鈕
	    // The listeners read the id and text at click time, so a button renamed by
	    // board_insert_one uses its new name.
	    final Button TMP_BUTTON = (Button) findViewById(newboard.getId());
	    newboard.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View cView) {
				clk2same(TMP_BUTTON.getId(),TMP_BUTTON.getText().toString());
			}});
	    newboard.setOnLongClickListener(new View.OnLongClickListener() {
		public boolean onLongClick(View cView) {
			Board2EDIT_ONE(TMP_BUTTON.getText().toString(),TMP_BUTTON.getId());
			return true;// 不要繼續追加
					}
			});
		boards_id_list.add(board_id+"");
	    
    	
    }
    /**
     * The board name is set before recolouring so that the highlight matches; then the button id
     * is recorded and the board is loaded.
     */
    public void clk2same(int board2select,String tmp_boardName){
		boardName=tmp_boardName;
		all2set_worg();
		glb_board2select=board2select;
		Update2BOARD();
    }
	/**
	 * Colours green every button whose text equals boardName and white all the others, walking
	 * boards_id_list from index 1 past the filler.
	 */
	public void all2set_worg(){
		for(int btn_cnt=1;btn_cnt<=boards_id_list.size()-1;btn_cnt++){
			Button TMP_BUTTON = (Button) findViewById(Integer.parseInt(boards_id_list.get(btn_cnt)));
			if (TMP_BUTTON.getText().equals(boardName))
				TMP_BUTTON.setTextColor(Color.GREEN);
			else
				TMP_BUTTON.setTextColor(Color.WHITE);
		}
	}
    
    
	/**
	 * Returns the stored list with one name per line; before NEWBOARDS exists, the list is built
	 * from the twelve legacy BOARDn keys with built-in defaults. All spaces are removed, so " NBA
	 * " becomes "NBA" before names are compared or turned into buttons.
	 */
	public String Restore2board(){
		String fast_board_text = "";
		SharedPreferences MYBOARDS = getSharedPreferences("MY_SET",MODE_PRIVATE);//讀取前次儲存..並恢復..MODE_PRIVATE 私有模式
		if (!MYBOARDS.contains("NEWBOARDS"))//第一次
		{
			fast_board_text = MYBOARDS.getString("BOARD1","Android")+ "\n"
			+ MYBOARDS.getString("BOARD2", "Beauty") + "\n"
			+ MYBOARDS.getString("BOARD3", "joke") + "\n"
			+ MYBOARDS.getString("BOARD4", "Stock") + "\n"
			+ MYBOARDS.getString("BOARD5", "MobileComm") + "\n"
			+ MYBOARDS.getString("BOARD6", "movie") + "\n"
			+ MYBOARDS.getString("BOARD7", "StupidClown") + "\n"
			+ MYBOARDS.getString("BOARD8", "Tech_Job") + "\n"
			+ MYBOARDS.getString("BOARD9", "Food") + "\n"
			+ MYBOARDS.getString("BOARD10", "Boy-Girl") + "\n"
			+ MYBOARDS.getString("BOARD11", "part-time") + "\n"
			+ MYBOARDS.getString("BOARD12", "NBA") + "\n";
		}else{
			fast_board_text = MYBOARDS.getString("NEWBOARDS",fast_board_text);
		}
		return fast_board_text.replaceAll(" ", "");//去除字串中的所有空格
	}
    /**
     * Sets the twelve layout buttons BB1 to BB12 from the legacy BOARDn keys, using the same
     * defaults as Restore2board.
     */
    public void initial2board(){
    //設定所有看板 初始化
    Button BOARD_BUTTON1=(Button) findViewById(R.id.BB1);
    Button BOARD_BUTTON2=(Button) findViewById(R.id.BB2);
    Button BOARD_BUTTON3=(Button) findViewById(R.id.BB3);
    Button BOARD_BUTTON4=(Button) findViewById(R.id.BB4);
    Button BOARD_BUTTON5=(Button) findViewById(R.id.BB5);
    Button BOARD_BUTTON6=(Button) findViewById(R.id.BB6);
    Button BOARD_BUTTON7=(Button) findViewById(R.id.BB7);
    Button BOARD_BUTTON8=(Button) findViewById(R.id.BB8);
    Button BOARD_BUTTON9=(Button) findViewById(R.id.BB9);
    Button BOARD_BUTTON10=(Button) findViewById(R.id.BB10);
    Button BOARD_BUTTON11=(Button) findViewById(R.id.BB11);
    Button BOARD_BUTTON12=(Button) findViewById(R.id.BB12);    
    SharedPreferences MYBOARDS = getSharedPreferences("MY_SET",MODE_PRIVATE);//讀取前次儲存..並恢復..MODE_PRIVATE 私有模式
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
    
}// ----All Class---
