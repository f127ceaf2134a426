/*
 * Shows the logged-in account's mailbox as a scrolling list and lets the user read, delete and
 * write mail over the shared PTT_LIB session. onCreate builds the layout and scroll loader, then
 * relink_act2mail resets state and starts the link; screen text later arrives in bbs2update, which
 * parses rows into five index-aligned lists backing the adapter. Scrolling near the top asks for
 * older mail, a click sends a mail number to read it, the context menu deletes one, and writing
 * chains two dialogs before sending Ctrl+P. glb_mail_min_nos (-1 until the first parse) and
 * is_preload are shared across these paths to order requests and block clicks during a load.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import java.util.List;

public class Act_ptt_mail extends PTT_ACT   {
	//onContextMenu 使用的參數
	final static protected int Long2click2delete=Menu.FIRST;
	/**
	 * Declared as a menu id, but onCreateContextMenu adds only the delete entry.
	 */
	final static protected int Long2click2more=Menu.FIRST+1;
	String glb_PTT_ID="MAIL";
	
	@Override
	public void onDestroy() {
		// The telnet link is closed here only when Act_main.KEEP_TELNET is false; otherwise it
		// outlives this screen.
		if(Act_main.KEEP_TELNET==false){
			PTT_LIB.DISCONNET_PTT();//先進行關閉連接∼∼
		}
		super.onDestroy();	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        rotate2do();
        set_handler_telnet();
        relink_act2mail();
	}
	
	/**
	 * Both branches set glb_mail_min_nos back to -1, so the next bbs2update builds a fresh adapter
	 * instead of merging into the old lists.
	 */
	void relink_act2mail(){
		if(!need2relink()){
			PTT_LIB.CMD2END();
			glb_mail_min_nos=-1;
			PTT_LIB.PTT_CLEAR();
			PTT_LIB.glb_PTT_STATE=2;
		}
		else{
			//讓PTT_LIB清空所有資料以及重新啟動∼∼∼
			glb_mail_min_nos=-1;
			PTT_LIB.DISCONNET_PTT();
			PTT_LIB.PTT_INITAIL();
			kill_service2PTT_LIB();
		}
		init2list();
		act2mail();
	}
	
	/**
	 * Reads the saved ID, password and kick flag from the private "MY_SET" preferences, with ""
	 * and true as defaults, and hands them to setPTT_ID.
	 */
	public void clk2behind(View cvView) {
		SharedPreferences MY_SET2PTT=this.getSharedPreferences("MY_SET", MODE_PRIVATE);
		setPTT_ID(null,
				MY_SET2PTT.getString("MY_PTT_ID", ""),
				MY_SET2PTT.getString("MY_PTT_PASSWORD",""),
				MY_SET2PTT.getBoolean("MY_PTT_KICK",true));
	}
	public void clk2search(View cvView) {
		if(PTT_LIB.telnet!=null && PTT_LIB.telnet.isConnected()==true)
			mail2write_id();
		else
			Toast.makeText(this, "請先登入可用信箱功能的帳號..", Toast.LENGTH_LONG).show();
	}
	public void clk2reload(View cvView) {
		relink_act2mail();
	}
	
	/**
	 * Requests the page ten numbers before the smallest loaded mail, but only while
	 * PTT_LIB.glb_PTT_STATE is 71 or 73; in every other case is_preload is cleared so clicks work
	 * again.
	 */
	void mail2read_more(){
		if(glb_mail_min_nos==1){
			is_preload=false;
			Toast.makeText(this, "已無更多信件..", Toast.LENGTH_LONG).show();
		}
		else if(PTT_LIB.glb_PTT_STATE==71 || 
				PTT_LIB.glb_PTT_STATE==73){
			is_preload=true;
			// Jumps ten numbers back from the smallest loaded mail, e.g. 25 gives 15. Results
			// below 1 are clamped to 1, e.g. 5 or 10 gives 1.
			int tmp2read_nos=glb_mail_min_nos-10;
			if(tmp2read_nos<1)	tmp2read_nos=1;
			// The number plus a carriage return is sent to the host, then the state is set to 71
			// and the telnet thread is unpaused so the reply reaches bbs2update.
			PTT_LIB.TALK2PTT(tmp2read_nos+"\r");
			PTT_LIB.CMD2REFLASH();
			PTT_LIB.screen2text="";
			PTT_LIB.glb_PTT_STATE=71;
			PTT_LIB.mThread2TELNET_PAUSE=false;
		}
		else{
			is_preload=false;
		}
	}
	
	private void act2mail() {
		glb_PTT_ID=this.getSharedPreferences("MY_SET", MODE_PRIVATE).getString("MY_PTT_ID", "");
		TextView TOP_TEXT=(TextView)findViewById(R.id.textView2top_board);
		if(glb_PTT_ID.length()==0)
			glb_PTT_ID="[點選設定]";
		else
			glb_PTT_ID+="@Mail";
		TOP_TEXT.setText(glb_PTT_ID);
		TOP_TEXT.setTextColor(getResources().getColor(R.color.color2lightBLUE));
		LINK2PTT_AUTO("","","",
				"",
				7);
	}
//_/_/_/_/_/_/_/_/下面是LISTVIEW所需使用的函數_/_/_/_/_/_/_/_/_/_/_/_/_/
	private List<String> items=null;
	private List<String> paths=null;
	private List<String> notes=null;
	private List<String> author=null;
	private List<String> nos=null;
	private List<String> push=null;
	MyAdapter2title glb_title_List;
	String glb_title2sel="拜託別跟我一樣的我鳥我鳥DUMMY標題"; //預設的假標題，不與任何信件標題相符
	int glb_mail_min_nos=-1;
	int glb_save_list_position=0;
	boolean is_preload=false;
    /**
     * Replaces the lists and the adapter, so anything shown before is dropped.
     */
    private void init2list() {
    	items = new ArrayList<String>();
        paths = new ArrayList<String>();
        notes = new ArrayList<String>();
        author = new ArrayList<String>();
        nos = new ArrayList<String>();
        push = new ArrayList<String>();
		final ListView LISTVIEW2THIS=(ListView)findViewById(android.R.id.list);
		LISTVIEW2THIS.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//要記得先做檢查...
				if(need2relink()){
					Toast.makeText(Act_ptt_mail.this, "需要重新連線!", Toast.LENGTH_LONG).show();
					relink_act2mail();
				}
				else if(is_preload){
					Toast.makeText(Act_ptt_mail.this, "信件載入中..請稍候!", Toast.LENGTH_LONG).show();
				}
				else{
					ListView LISTVIEW2THIS=(ListView)findViewById(android.R.id.list);
					// The first visible row is saved so cansel_dialog can scroll back to it when
					// the reader is closed.
					glb_save_list_position=LISTVIEW2THIS.getFirstVisiblePosition();
					glb_title2sel=notes.get(position);
					glb_title_List.color_title(glb_title2sel, position);
					//下面3行保留給讀取信件時目錄回復用的..
					PTT_LIB.BBS_REPLY_TITLE=glb_title2sel;
					PTT_LIB.bbs_inner_last_line=0;
					PTT_LIB.SHOW_BBS_CTRL_DIFF=false;
					//下面２行是因為結束時沒歸零的關係，故在此清空
					PTT_LIB.BBS_INNER="";
					PTT_LIB.screen2text="";
					// Sends the mail number followed by two carriage returns, then sets the state
					// to 72 and resumes the telnet thread.
					PTT_LIB.TALK2PTT(nos.get(position)+"\r\r");
					PTT_LIB.glb_PTT_STATE=72;
					PTT_LIB.mThread2TELNET_PAUSE=false;  
					PTT_LIB.Process_ON=true;					
				}
			}
		});
		glb_title_List=new MyAdapter2title(this,notes,nos,push,author,items,glb_title2sel);
		LISTVIEW2THIS.setAdapter(glb_title_List);   
    }
    @Override 
    void bbs2update(final String bbs_data) {
    	int tmpcnt=0;
    	//開始拆解這個BBSDATA,抓出信箱內容與編號...
    	String find2mail_kwd="篇) ";
    	// When the start marker is followed by ESC[4 the marker is widened to include it, so that
    	// sequence does not end up inside the first row.
    	if(bbs_data.contains(find2mail_kwd+PTT_LIB.esc2str()+"[4")==true)
    		find2mail_kwd+=PTT_LIB.esc2str()+"[4";
		String tmp=BIRD_LIB.getSubString(find2mail_kwd,
				PTT_LIB.esc2str()+"[34",bbs_data);
		if(tmp!=null) tmp=tmp.replaceFirst(";\\d+H", "");
		//開始處理各行的工作...
		String[] rows_str=null;
		//先尋找游標位置並移除...
		int mail_min_nos_tmp=0;
		// The row under the ">" cursor is rewritten to start with a cursor-position code, so the
		// split below cuts it off like every other row.
		if(tmp!=null)tmp=tmp.replaceFirst("\n>", PTT_LIB.esc2str()+"[0;5H");
		// Rows are split on ESC[row;colH codes whose column digit is 3, 4, 5 or 6.
		if(tmp!=null)rows_str=tmp.split(PTT_LIB.esc2str()+"\\[\\d+;[3|4|5|6]{1}H");
		if(rows_str!=null) for(String row:rows_str){
			row=PTT_LIB.REMOVE_ALL_BBS_CTRL(row).trim();
			//下面算文章編號，以便判斷是不是有新啟始值
			int start=0;
			int end=0;
			// Forces a space after the first run of digits, e.g. "12abc" becomes "12 abc", so the
			// number ends at the first space.
			row=row.replaceFirst("(\\d+)[ ]?", "$1 ");
			end = row.indexOf(" ", start);
			String mail_min_nos_tmp2str=null;
			if(end!=-1){
				mail_min_nos_tmp2str = row.substring(start, end).trim();
				//只留下開頭的數字
				mail_min_nos_tmp2str=mail_min_nos_tmp2str.replaceFirst("(\\d*).*", "$1");
			}
			// A row with no space leaves mail_min_nos_tmp at the previous row's value; an empty
			// number is read as 0.
			if(mail_min_nos_tmp2str!=null){
				if(mail_min_nos_tmp2str.length()==0)
					mail_min_nos_tmp2str="0";
				mail_min_nos_tmp=Integer.parseInt(mail_min_nos_tmp2str);
			}
			// On a preload, parsing stops at the first row whose number is not below the smallest
			// already loaded, e.g. with 25 loaded, rows 15 to 24 are added and 25 stops the loop.
			if(mail_min_nos_tmp>=glb_mail_min_nos && glb_mail_min_nos!=-1) break; //奇怪的GHOST 出現..重複CASE
			if(mail_min_nos_tmp2str!=null){
				nos.add(tmpcnt,"");
				push.add(tmpcnt,"");
				items.add(tmpcnt,"");
				author.add(tmpcnt,"");
				notes.add(tmpcnt,"");
				nos.set(tmpcnt, mail_min_nos_tmp2str);
				start=end;			
				// The first field ends two characters before the first "/" in the row; the next
				// two fields each end at the following space.
				end = row.indexOf("/", start)-2; //第1個欄位=狀態
				push.set(tmpcnt, row.substring(start,end).trim());
				start=end;
				end = row.indexOf(" ", start+2); //第2個欄位
				items.set(tmpcnt, row.substring(start,end).trim());
				start=end;
				end = row.indexOf(" ", start+1); //第3個欄位
				author.set(tmpcnt, row.substring(start,end).trim());
				// The rest of the row is the title, with any ◇ or ● symbols removed.
				notes.set(tmpcnt, row.substring(end,row.length()).trim().replaceAll("[◇●]", ""));
				tmpcnt++;
			}
		}
		final ListView LISTVIEW2THIS=(ListView)findViewById(android.R.id.list);
		if(glb_mail_min_nos==-1){ //第一次進入
			glb_title_List=new MyAdapter2title(this,notes,nos,push,author,items,glb_title2sel);
			LISTVIEW2THIS.setAdapter(glb_title_List);
			// On the first load the list scrolls to its end.
			LISTVIEW2THIS.setSelection(LISTVIEW2THIS.getCount());
		}
		else{
			glb_title_List.notifyDataSetChanged();
			// After a preload, the selection moves down by the number of inserted rows so the rows
			// the user was looking at stay in view.
			LISTVIEW2THIS.setSelection(LISTVIEW2THIS.getFirstVisiblePosition()+tmpcnt);
		}	
		if(nos.size()>0){
			// Because older rows are inserted at the front, index 0 holds the smallest number,
			// e.g. 15 after the page 15 to 24 is merged.
			glb_mail_min_nos=Integer.parseInt(nos.get(0));
		}
		else{
			Toast.makeText(this, "無任何信件..", Toast.LENGTH_LONG).show();  
		}
		is_preload=false;
    }
	@Override
	void cansel_dialog() {
		ListView LISTVIEW2THIS=(ListView)findViewById(android.R.id.list);
		LISTVIEW2THIS.setSelection(glb_save_list_position);
	}
	@Override
	void mail2change_account(){
		if(glb_PTT_ID.equals(this.getSharedPreferences("MY_SET", MODE_PRIVATE).getString("MY_PTT_ID", ""))==false) 
			relink_act2mail();
	}
	/**
	 * Builds the screen's views, hooks the list to the context menu and the preload scroll
	 * listener, and appends a banner ad to the main layout.
	 */
	private void rotate2do() {
		setContentView(R.layout.act_boards_behind);

		ImageView BTN2SEARCH=(ImageView)findViewById(R.id.btn_search); 

		BTN2SEARCH.setImageDrawable(getResources().getDrawable(R.drawable.edit2article));
		final ListView LISTVIEW2THIS=(ListView)findViewById(android.R.id.list);
		//讓lisview進入可以處理的狀況
		registerForContextMenu(LISTVIEW2THIS); 
		LISTVIEW2THIS.setOnScrollListener(new AbsListView.OnScrollListener(){
				private boolean should_preload=false;
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					should_preload=false;
					// A preload is wanted only when one of the top five rows is visible and mail
					// numbered below the smallest loaded one can still exist.
					if(firstVisibleItem<5&&glb_mail_min_nos>1) should_preload=true;
				}
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if(scrollState==SCROLL_STATE_IDLE){
							// The request is sent only once scrolling stops, and a second one is
							// refused while is_preload is still set.
							if(should_preload&&is_preload==false){
								is_preload=true;
								mail2read_more();
							}
							else if(should_preload){
								Toast.makeText(Act_ptt_mail.this, "信件預載中..", Toast.LENGTH_SHORT).show();
							}
					}
				}	
			}
		);
		AdView adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(getString(R.string.ad_code));

	    LinearLayout ad2layout = (LinearLayout)findViewById(R.id.mainLayout);
	    ad2layout.setBackgroundResource(R.drawable.rf2pttnow400_50);
	    ad2layout.addView(adView);

	    AdRequest adRequest = new AdRequest.Builder()
	  	.build();
	    adView.loadAd(adRequest);
	}
	@Override
	View edit2view_mail2read(){
		View edit2view=LayoutInflater.from(this).inflate(R.layout.reader, null);
		LinearLayout LinearLayout_MENU_BAR_ITEM=(LinearLayout)edit2view.findViewById(R.id.linearLayout_MENU_BAR_ITEM);
		// The layout space is kept, but the menu bar is hidden.
		LinearLayout_MENU_BAR_ITEM.setVisibility(View.INVISIBLE);
		//讀取信件內容
		PTT_LIB.BBS_INNER=PTT_LIB.REMOVE_BBS_CTRL(PTT_LIB.BBS_INNER, "(ptt.cc)"); //avoid error code
		PTT_LIB.BBS_INNER=PTT_LIB.REMOVE_BBS_CTRL_2(PTT_LIB.BBS_INNER); //avoid error code
		Log.i("TMP", "FULL BBS_INNER="+PTT_LIB.BBS_INNER+"\n");
		//前三行為信件標頭
		String the_title="";
		int start=0;
		int end=PTT_LIB.BBS_INNER.indexOf("\n", start);
		if(end>start)
			the_title=PTT_LIB.BBS_INNER.substring(start, end);
		start=end+1;
		end=PTT_LIB.BBS_INNER.indexOf("\n", start);
		if(end!=-1)
			the_title+="\n"+PTT_LIB.BBS_INNER.substring(start, end);
		start=end+1;
		end=PTT_LIB.BBS_INNER.indexOf("\n", start);
		if(end!=-1)
			the_title+="\n"+PTT_LIB.BBS_INNER.substring(start, end);
		Log.i("TMP","the_title="+the_title+"\n"+
				"start="+start+"end="+end);
		TextView TEXT2title=(TextView)edit2view.findViewById(R.id.text2title);
		// Newlines become <br> because Html.fromHtml would otherwise collapse them.
		TEXT2title.setText(Html.fromHtml(the_title.replaceAll("\n", "<br>")));
		PTT_LIB.BBS_INNER=PTT_LIB.BBS_INNER.substring(end+1, PTT_LIB.BBS_INNER.length());
		TextView TEXT2inner=(TextView)edit2view.findViewById(R.id.text2inner);
		TEXT2inner.setText(Html.fromHtml(PTT_LIB.BBS_INNER.replaceAll("\n", "<br>")));
		// Below Honeycomb the standard LinkMovementMethod is used; newer versions use
		// LinkCopy_MovementMethod.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
			TEXT2inner.setMovementMethod(LinkMovementMethod.getInstance());
		else
			TEXT2inner.setMovementMethod(LinkCopy_MovementMethod.getInstance());
		return edit2view;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("要如何處理這個項目?");
		menu.add(0, Long2click2delete, Menu.NONE, "刪除..");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()){
			// Deletion sends the mail number, a carriage return and "d", sets state 74, and
			// remembers the row so mail2delete_sort can update the list once the host responds.
			case Long2click2delete:  //刪除...
				if(need2relink()){
					Toast.makeText(Act_ptt_mail.this, "需要重新連線!", Toast.LENGTH_LONG).show();
					relink_act2mail();
				}
				else if(is_preload)
					Toast.makeText(Act_ptt_mail.this, "信件載入尚在處理中..請稍候!", Toast.LENGTH_LONG).show();
				else{
					PTT_LIB.screen2text="";
					glb_mail2delete_pos=info.position;
					PTT_LIB.TALK2PTT(nos.get(info.position)+"\r"+"d");
					PTT_LIB.glb_PTT_STATE=74;
					PTT_LIB.mThread2TELNET_PAUSE=false;  
					PTT_LIB.Process_ON=true;
				}
				break;
			case Long2click2more: //寫信...
				mail2write_id();
				break;
		}
		return super.onContextItemSelected(item);
	}
	int glb_mail2delete_pos=-1;
	@Override
	void mail2delete_sort(){
		ListView LISTVIEW2THIS=(ListView)findViewById(android.R.id.list);
		glb_save_list_position=LISTVIEW2THIS.getFirstVisiblePosition();
		if(glb_mail2delete_pos!=-1){
			for(int pos2add=glb_mail2delete_pos+1;pos2add<nos.size();pos2add++){
				nos.set(pos2add, (Integer.parseInt(nos.get(pos2add))-1)+"");
			}
			notes.remove(glb_mail2delete_pos);
			nos.remove(glb_mail2delete_pos);
			push.remove(glb_mail2delete_pos);
			author.remove(glb_mail2delete_pos);
			items.remove(glb_mail2delete_pos);
			glb_title_List.notifyDataSetChanged();
			LISTVIEW2THIS.setSelection(glb_save_list_position);
		}
		else
			Toast.makeText(Act_ptt_mail.this, "刪除信件失敗..", Toast.LENGTH_LONG).show();
	}
	
	String send_pttid="";
	/**
	 * First step of writing mail: the recipient ID entered here is kept in send_pttid and shown
	 * again the next time the dialog opens.
	 */
	void mail2write_id(){
		View edit2view=LayoutInflater.from(this).inflate(R.layout.edit2view_just1, null);
		final AutoCompleteTextView PTTID2EDIIT=(AutoCompleteTextView)edit2view.findViewById(R.id.input2BBone);
		PTTID2EDIIT.setText(send_pttid);
		PTTID2EDIIT.setHint("ID為英文或數字符號..");
		ImageView clk2clear=(ImageView)edit2view.findViewById(R.id.imageView2clr);
		clk2clear.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				PTTID2EDIIT.setText("");
			}
		});
		new AlertDialog.Builder(this).setView(edit2view).setTitle("請輸入寄信對象的ID..").
			setPositiveButton("確認", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					send_pttid=PTTID2EDIIT.getText().toString();
					mail2write_title();
				} 
		}).setNegativeButton("取消", null).show(); 		
	}
	/**
	 * Second step: the subject defaults to the title of the last opened mail; confirming stores it
	 * in PTT_LIB.BBS_REPLY_TITLE and sends the command.
	 */
	void mail2write_title(){
		View edit2view=LayoutInflater.from(this).inflate(R.layout.edit2view_just1, null);
		final AutoCompleteTextView TITLE2EDIIT=(AutoCompleteTextView)edit2view.findViewById(R.id.input2BBone);
		TITLE2EDIIT.setText(PTT_LIB.BBS_REPLY_TITLE);
		TITLE2EDIIT.setHint("信件標題..");
		ImageView clk2clear=(ImageView)edit2view.findViewById(R.id.imageView2clr);
		clk2clear.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				TITLE2EDIIT.setText("");
			}
		});
		new AlertDialog.Builder(this).setView(edit2view).setTitle("請輸入信件標題..").
			setPositiveButton("確認", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PTT_LIB.BBS_REPLY_TITLE=TITLE2EDIIT.getText().toString();
					mail2write_send_CTRLP();
				} 
		}).setNegativeButton("取消", null).show(); 		
	}
	void mail2write_send_CTRLP(){
		//送出 CTRL+P 開始寫信，再輸入收件者ID
		PTT_LIB.screen2text="";
		PTT_LIB.TALK2PTT("\u0010");
		PTT_LIB.TALK2PTT(send_pttid+"\r");
		PTT_LIB.glb_PTT_STATE=77;
		PTT_LIB.mThread2TELNET_PAUSE=false;
		PTT_LIB.Process_ON=true;
	}	
}
