/*
 * Activity that browses a web forum's group directory as a list: each level is an HTML page
 * fetched on a worker thread, kept in a static map keyed by link, and passed through a message
 * handler to Catch_list, which turns its lines into four parallel lists for the adapter. Tapping a
 * directory row loads that link and pushes it on myStack_link, whose top is the link last
 * requested, and the back key and back menu pop it to return a level. Tapping a board row, or
 * naming a board in the go-to dialog, opens List2TITLES with the board name. A long press can add
 * a board to the quick-board list kept in shared preferences.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/*
 * ALL_board list, just read it as list
 */
public class Group extends Act_basic2ptt_list {
	/**
	 * Static, so fetched pages outlive this activity instance and are reused by any Group opened
	 * later; keys are full links and values are the raw page text. It is filled from the worker
	 * thread inside a synchronized block and emptied in onDestroy.
	 */
	private static HashMap<String, String> glb_webdata_hash=new HashMap<String, String>();
	MyAdapter glb_title_List;
	public  ProgressDialog myProcess2Dialog=null;
	/**
	 * Item IDs of the long-press menu, matched in onContextItemSelected.
	 */
	protected static final int Long2click2show=11;
	protected static final int Long2click2copy =12;
	// .go to a board by menu .. 	
	protected static final int MENU_GOTO_BOARD = Menu.FIRST+3;
	/**
	 * MENU_QUIT is Menu.FIRST itself; the order values given in onCreateOptionsMenu, not these
	 * IDs, set where the items appear.
	 */
	protected static final int MENU_BACK = Menu.FIRST+2;
	protected static final int MENU_QUIT = Menu.FIRST+0;
	// history of visited group links
	Stack<String> myStack_link;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Both links start at the root group page; LINK2ROOT_BACK is later overwritten with
		// whatever the back handling pops.
		LINK2ROOT_GROUP=getString(R.string.root_link_ptt_group);              //設定實際列表位址 
		LINK2ROOT_BACK =getString(R.string.root_link_ptt_group);     // memory_link
		
		// The layout must be set before anything calls getListView or findViewById.
		rotate2do();
		
		myStack_link=new Stack<String>();
		myStack_link.clear();
		 
		// @check link
		 process_case=6;
		 // The worker thread reads process_case only when its load ends, so the 6 set above makes
		 // the handler parse the page with Catch_list.
		 process2getWEB_CONTENT(LINK2ROOT_GROUP,"前往群組目錄..");
		 // The root is pushed as the bottom entry; back handling treats a stack emptied by a
		 // single pop as being at the root.
		 myStack_link.push(LINK2ROOT_GROUP);
		 
	}
		 
		



	/**
	 * Starts List2TITLES with the board name under the extra key "hot2board", the same key
	 * onListItemClick uses for board rows.
	 */
	private void go2the_board_act(String board_name2go) {
		Intent intent = new Intent();
		intent.setClass(Group.this, List2TITLES.class); // 要開啟的Activity  
		Bundle bundle1 = new Bundle();
		bundle1.putString("hot2board", board_name2go);
		intent.putExtras(bundle1);
		startActivity(intent);
	}
	// opens the options menu from a layout button
	public void clk2menu(View view) {
		openOptionsMenu();    	
	}

	/**
	 * Builds the screen: the star2list layout titled for the group directory, a visible search
	 * button, a smart-banner ad appended to AD2LISTS_Layout and loaded with an empty request, and
	 * the list registered so long presses open the context menu.
	 */
	private void rotate2do() {
		// set up to be new title
		setContentView(R.layout.star2list);
		TextView text2star=(TextView)findViewById(R.id.text2star);
		text2star.setText("群組目錄");
		// set special search btn;
		ImageView BTN2SEARCH=(ImageView) findViewById(R.id.btn_search);
		BTN2SEARCH.setVisibility(View.VISIBLE);
		BTN2SEARCH.setClickable(true);

		AdView adView = new AdView(this);
		   adView.setAdSize(AdSize.SMART_BANNER);
		   adView.setAdUnitId(getString(R.string.ad_code));
           LinearLayout ad2layout=(LinearLayout)findViewById(R.id.AD2LISTS_Layout);
           ad2layout.addView(adView);
		   adView.loadAd(new AdRequest.Builder().build());
		
		registerForContextMenu(getListView());  


	}



	@Override
	public void onDestroy() {
		// Clearing the static page map here drops every cached page, also for any other Group
		// instance still alive.
		glb_webdata_hash.clear();
		super.onDestroy();
	}

	// ==========Special keyboard
	// ==1. MENU

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b_out=false;

		// The first pop removes the current page; if the stack is then empty the root was showing
		// and the activity finishes. Otherwise the previous link is popped, reloaded and pushed
		// again so it is the new top. Example: [root, A, B] pops B, pops A, loads A and ends as
		// [root, A].
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))  {
			if(!myStack_link.empty())  LINK2ROOT_BACK= myStack_link.pop();
			if(myStack_link.empty()){ // save memory				
				finish();
			}
			else{ 
				LINK2ROOT_BACK= myStack_link.pop();
				process_case=6;
				process2getWEB_CONTENT(LINK2ROOT_BACK,"返回上一層..");
				myStack_link.push(LINK2ROOT_BACK);
			}

			b_out=true;
		}
		
		//===search keyboard
		else if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {		
			// The search key opens the Search activity with the board fixed to "Android" under
			// "search_board".
			Intent intent = new Intent();
			intent.setClass(Group.this,Search.class); // 要開啟的Activity

			Bundle bundle1 = new Bundle();
			bundle1.putString("search_board", "Android");
			intent.putExtras(bundle1);				      
			startActivity(intent);  
			b_out = true;
		}
		else b_out = super.onKeyDown(keyCode, event);
		
		return b_out;

	}
	// 建立主選單1
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order values 7 to 9 list back, go-to-board and quit in that order.
		menu.add(0 , MENU_BACK , 7 , "返回上層目錄.. ").setIcon(android.R.drawable.ic_menu_revert);
		menu.add(0 , MENU_GOTO_BOARD , 8 , "直接前往看板.. ").setIcon(android.R.drawable.ic_menu_compass);
		menu.add(0 , MENU_QUIT , 9 , "離開群組目錄.. ").setIcon(android.R.drawable.ic_menu_directions);
		return super.onCreateOptionsMenu(menu);    	
	}

	// 選單項目顯示
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		switch (menuItem.getItemId()) {
		
		case MENU_BACK:  // check
			// Same stack walk as the back key, but at the root the popped link is pushed back and
			// a toast is shown instead of finishing.
			LINK2ROOT_BACK= myStack_link.pop();
			if(myStack_link.empty()){ 
				Toast.makeText(Group.this,"已位於根目錄!!",Toast.LENGTH_SHORT).show();
				myStack_link.push(LINK2ROOT_BACK);				
			}
			else{ 
				
				LINK2ROOT_BACK= myStack_link.pop();
				process_case=6;
				process2getWEB_CONTENT(LINK2ROOT_BACK,"返回上一層..");

				myStack_link.push(LINK2ROOT_BACK);
				
			}

			break;

		case MENU_GOTO_BOARD: //direct to a board
			goto_board();
			break;		


		case MENU_QUIT:
			finish();
			break;			

		}
		return super.onOptionsItemSelected(menuItem);
	}
	/**
	 * Shows a dialog with an auto-complete field over the names in R.array.ptt_allboards;
	 * suggestions appear after two typed characters, the field starts with the last board entered,
	 * and the clear icon empties it. Confirm saves the text to glb_BOARD_NAME and opens that
	 * board; cancel does nothing.
	 */
	void goto_board() {
		
    	LayoutInflater factory2set = LayoutInflater.from(Group.this);	
    	final View edit2view = factory2set.inflate(R.layout.edit2view_just1, null);
		
		final AutoCompleteTextView BOARD_NAME1_EDIIT  =(AutoCompleteTextView) edit2view.findViewById(R.id.input2BBone);
		
		BOARD_NAME1_EDIIT.setHint("請注意英文的大小寫!");
		BOARD_NAME1_EDIIT.setText(glb_BOARD_NAME);
	    BOARD_NAME1_EDIIT.setThreshold(2);
		String [] auto_board_list =getResources().getStringArray(R.array.ptt_allboards);
		ArrayAdapter<String> auto_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, auto_board_list);
	    BOARD_NAME1_EDIIT.setAdapter(auto_adapter);
		ImageView clk2clear=(ImageView) edit2view.findViewById(R.id.imageView2clr);
		clk2clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BOARD_NAME1_EDIIT.setText("");
			}
		});		
		new AlertDialog.Builder(Group.this)
		.setView(edit2view)
		.setTitle("請輸入看板名稱")
		.setPositiveButton("確認",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {					
						glb_BOARD_NAME = BOARD_NAME1_EDIIT.getText().toString();
						go2the_board_act(glb_BOARD_NAME);

					}
				})
		.setNegativeButton("取消", null)
		.show();
	}



















	// define long_select
	@Override   
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {      

		menu.setHeaderTitle("要如何處理這個項目?");



		// The copy item sits in group Menu.FIRST with order 1 and the show item in Menu.NONE with
		// order 0, so show is listed first.
		menu.add(Menu.FIRST,  Long2click2copy,1,"加入到快速看板");
		menu.add(Menu.NONE ,  Long2click2show, 0, "檢視詳細內容");

		super.onCreateContextMenu(menu, v, menuInfo);     
	}
	// menu_long click event
	@SuppressWarnings("unchecked")
	@Override  
	public boolean onContextItemSelected(MenuItem item) {      
		//AdapterView.AdapterContextMenuInfo是ListView的資訊內容的Class      
		AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();         
		// info.position indexes the four parallel lists filled by Catch_list, so each case reads
		// the same row from them.
		switch (item.getItemId()){

		case Long2click2show:           
			// Both branches toast the row's note, whether it is a directory or a board.
			if(dir.get(info.position)) Toast.makeText(this,notes.get(info.position),Toast.LENGTH_SHORT).show();
			else Toast.makeText(this,notes.get(info.position),Toast.LENGTH_SHORT).show(); 		
			break;
		case Long2click2copy:           

			// Directory rows are refused here; only board rows reach the preferences write.
			if(dir.get(info.position))  Toast.makeText(this,items.get(info.position)+"是一個目錄，不是看板!",Toast.LENGTH_SHORT).show();
			else{
				  String board2add=items.get(info.position); 				
				  SharedPreferences sharedata = getSharedPreferences("MY_SET",MODE_PRIVATE);
				  // The default list is built before BOARD12 is written, so slot 12 of that list
				  // keeps the user's board.
				  String fast_board_text=sharedata.getString("BOARD1", "Android")+"\n"
		                                +sharedata.getString("BOARD2", "Beauty")+"\n"
		                                +sharedata.getString("BOARD3", "joke" )+"\n"
		                                +sharedata.getString("BOARD4", "Stock")+"\n"
		                                +sharedata.getString("BOARD5", "MobileComm")+"\n"
		                                +sharedata.getString("BOARD6", "movie")+"\n"
		                                +sharedata.getString("BOARD7", "StupidClown")+"\n"
		                                +sharedata.getString("BOARD8", "Tech_Job")+"\n"
		                                +sharedata.getString("BOARD9", "Food")+"\n"
		                                +sharedata.getString("BOARD10","Boy-Girl")+"\n"
		                                +sharedata.getString("BOARD11","part-time")+"\n"
		                                +sharedata.getString("BOARD12","NBA")+"\n";		               		                          
				  // BOARD12 is overwritten with the chosen board and the same name is appended to
				  // NEWBOARDS. If NEWBOARDS was never saved, the twelve-name default list starts
				  // it, so the first addition yields thirteen lines.
				  sharedata.edit().putString("BOARD12", board2add).commit();   
			      sharedata.edit().putString("NEWBOARDS", (sharedata.getString("NEWBOARDS",fast_board_text))+board2add+"\n").commit();  
				  Toast.makeText(this,"加入完成!",Toast.LENGTH_SHORT).show(); 
			}
			break; 
		}  
		return super.onContextItemSelected(item);  
	}
















	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		glb_title_List.color_title(glb_title2sel,position); 

		// A directory row loads its link in this activity and pushes it as the new top of the
		// history; a board row opens List2TITLES with the row's name. The link is pushed right
		// after the load starts, before its result is known.
		if(dir.get(position)) {
			process_case=6;
			process2getWEB_CONTENT(paths.get(position),"尋找看板..");
			myStack_link.push(paths.get(position));
		} 
		else {
			Intent intent = new Intent();
			intent.setClass(Group.this, List2TITLES.class); // 要開啟的Activity  
			Bundle bundle1 = new Bundle();
			bundle1.putString("hot2board", items.get(position));
			intent.putExtras(bundle1);
			startActivity(intent);
		}
	}


	// ====== button2 to func
	// =======Parse the grep from web
	private void Catch_list() {
		// k holds the index of the newline that ends the previous line, so each line is the text
		// from k+1 up to the next newline ENT; when an entry marker is found, k steps forward line
		// by line through its fixed follow-up lines. The newline appended below lets indexOf find
		// the end of the last line.
		int str_len=0;
		int k=0; // allways the basic cursor  ==== initial :int k=str_len

		// ======condition-1: count enter to line--- find str LEN
		glb_WEB_CONTENT=glb_WEB_CONTENT+"\n";
		str_len = (glb_WEB_CONTENT==null)?0:glb_WEB_CONTENT.length(); 
		// All four lists are cleared and refilled together; each recognized entry adds exactly one
		// element to every list, which keeps them aligned by index for the adapter and the click
		// handlers.
		items.clear(); paths.clear(); dir.clear(); notes.clear();


		while(k+1<str_len){
			int ENT=0; // the pointor for Enter
			String ThisLine="";


			//=====  line1 IDENTIFy=========
			ENT=k+1;
			ENT=glb_WEB_CONTENT.indexOf("\n",ENT);
			ThisLine=glb_WEB_CONTENT.substring(k+1,ENT);
			String line2tmp ="";


			// A group-page entry spans the marker line plus five more: link, title, one ignored
			// line, a class name and a feature text.
			if (ThisLine.indexOf("<div class=\"b-ent\">")!=-1 ){

				//1.path
				k=ENT;ENT=k+1;
				ENT=glb_WEB_CONTENT.indexOf("\n",ENT);			
				ThisLine=glb_WEB_CONTENT.substring(k+1,ENT);
				line2tmp=BIRD_LIB.getSubString("href=\"", "\">",ThisLine);
				if (line2tmp!=null){
					paths.add(getString(R.string.root_link_ptt_basic)+line2tmp);
					// Links without "/index.html" are treated as directories; a link such as
					// ".../Foo/index.html" counts as a board.
					dir.add(!line2tmp.contains("/index.html"));




					//2. title
					k=ENT;ENT=k+1;
					ENT=glb_WEB_CONTENT.indexOf("\n",ENT);			
					ThisLine=glb_WEB_CONTENT.substring(k+1,ENT);
					line2tmp=BIRD_LIB.getSubString("\">", "</",ThisLine);			
					items.add(line2tmp);

					//3.skip
					k=ENT;ENT=k+1;
					ENT=glb_WEB_CONTENT.indexOf("\n",ENT);			
					ThisLine=glb_WEB_CONTENT.substring(k+1,ENT);

					//4. is_class_name
					k=ENT;ENT=k+1;
					ENT=glb_WEB_CONTENT.indexOf("\n",ENT);			
					ThisLine=glb_WEB_CONTENT.substring(k+1,ENT);
					line2tmp=BIRD_LIB.getSubString("\">", "</",ThisLine);

					//5. feature
					k=ENT;ENT=k+1;
					ENT=glb_WEB_CONTENT.indexOf("\n",ENT);
					ThisLine=glb_WEB_CONTENT.substring(k+1,ENT);
					// Class and feature are joined, so class A with feature B gives "[A]   B", and
					// then two numeric character references are removed from the text.
					line2tmp="["+line2tmp+"]"+"   "+BIRD_LIB.getSubString("\">", "</",ThisLine);
					line2tmp=line2tmp.replaceAll("&#931;","").replaceAll("&#9678;","");
					notes.add(line2tmp);				
				}

			}	
			// the last line read is checked for a board entry as well
			if (ThisLine.indexOf("<!-- 看板 -->")!=-1 ){

				//1.Title
				k=ENT;ENT=k+1;
				// A board-page entry keeps everything on the single line after the marker: title
				// before " - ", note between " - " and "</a>", and the link inside href.
				ENT=glb_WEB_CONTENT.indexOf("\n",ENT);			
				ThisLine=glb_WEB_CONTENT.substring(k+1,ENT);	
				line2tmp=BIRD_LIB.getSubString("\">", " - ",ThisLine);

				if (line2tmp!=null){
					// Spaces are removed from the title so the row can be used directly as a board
					// name.
					items.add(line2tmp.replaceAll(" ","").trim());		
					//2.note
					notes.add(BIRD_LIB.getSubString(" - ", "</a>",ThisLine));
					//3.path
					line2tmp=BIRD_LIB.getSubString("<a href=\"", "\">",ThisLine);
					paths.add(getString(R.string.root_link_ptt_basic)+line2tmp);
					//4. dir - false means board
					dir.add(false);
				}
			}

			// move the cursor to the end of the last line read
			k=ENT;

		}//WHILE_END

		// A new adapter is built on each parse, so the previous level's rows are replaced.
		glb_title_List = new MyAdapter(Group.this,items,paths,dir,notes);	
		setListAdapter(glb_title_List);
		// An empty result is reported by a toast while the list still shows the empty adapter.
		if(items.size()==0)Toast.makeText(this,"無相關看板..\n",Toast.LENGTH_LONG).show();
	}

	/**
	 * Parallel lists indexed by row: display name, absolute link (base link plus href), directory
	 * flag and note text.
	 */
	private List<String> items = new ArrayList<String>();
	private List<String> paths = new ArrayList<String>();
	private List<Boolean> dir = new ArrayList<Boolean>();
	private List<String> notes = new ArrayList<String>();

private String LINK2ROOT_GROUP=""; 
private String LINK2ROOT_BACK="";

String glb_title2sel="別跟我一樣的空白DUMMY標題"; 
String glb_WEB_CONTENT="";


int process_case=0; // message code sent to the handler when loading succeeds

/**
 * Last name confirmed in the go-to dialog; it prefills that dialog the next time it opens.
 */
String glb_BOARD_NAME="";
List<String> path2search=new Stack<String>();





/**
 * Runs on a worker thread. The page comes from the static cache when the link is present,
 * otherwise from the network, and goes to the handler with its message.
 */
public void process2getWEB_CONTENT(final String link2show, String msg2loading){
	// The progress dialog can be cancelled by the user and is dismissed from the worker thread
	// after the message is sent.
	myProcess2Dialog = ProgressDialog.show( Group.this, msg2loading, "請稍待..", false,true);		    	                
	(new Thread(){ 
		@Override
		public void run(){
			String page=null;
			try{
				// ======load from cache or WEB
				if(glb_webdata_hash.containsKey(link2show))    page=glb_webdata_hash.get(link2show);
				else				                      page=Auto2PTT_URLConnect2getWEB(link2show);  
			}catch (Exception e){
				Log.e("tag", ""+e.getMessage());     	
			}finally{
				// Only a page longer than 20 characters counts as loaded: it is cached unless
				// another thread already stored that link, and it is sent with process_case. A
				// null, short or failed result is sent with code 10.
				Message msg_listData = new Message();
				msg_listData.obj=page;
				//Make sure content
				if (page!=null && page.length()> 20)
				{    
					synchronized(glb_webdata_hash){ if(!glb_webdata_hash.containsKey(link2show))   glb_webdata_hash.put(link2show, page); }
					msg_listData.what=process_case;
				} 
				else msg_listData.what=10;

				handler.sendMessage(msg_listData);
				myProcess2Dialog.dismiss();
			}	                 	                
		}
	}).start(); 
}


/**
 * Created with the no-argument constructor on the thread that builds the activity, so
 * handleMessage runs there and may update the list and show toasts. Code 6 stores the page and
 * parses it, code 10 shows a checklist toast about the connection, the board name's case and the
 * site, and other codes are ignored.
 */
private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg){  
		switch (msg.what){  
		case 6:{
			glb_WEB_CONTENT=(String)msg.obj;
			Catch_list();
		}break; 
	
		case 10:{
			Toast.makeText(Group.this,"   請確認:\n"+
					"1. 正常的網路連線.\n"+       
					"2. 看板名稱是否正確(大小寫區分).\n"+
					"3. PTT網頁版是否正常.\n",Toast.LENGTH_LONG).show();	
		}break;

		}
		super.handleMessage(msg);
	}
};

}
