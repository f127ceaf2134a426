/*
 * Keeps a list of starred forum articles as seven parallel lists (titles, links, boards, status
 * tags, authors, old and new lengths), loads it from shared preferences on create and writes it
 * back on each pause as one text string. The menu's check walks the rows one at a time: a worker
 * thread fetches one row's page, cuts out the article and compares its length with the stored one,
 * then posts a message whose handler moves glb_check_star_i on and starts the next row, until the
 * end or a cancel. Tapping a row opens Reader, and on resume the length Reader stored becomes that
 * row's old length. Long press moves a row to the top, toggles delete mode or opens the link in a
 * browser, and the backup menu copies the stored string to or from a file on the SD card.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//###############
/*###############
 * 抓星號的部分:
 * 1.抓到頁面內所有的資訊進行對應
 * 2.利用processbar進行過程動作
 * 3.hamdler:連接資訊 NEW/DEL/""
 * 4.清空/更新/新增 星號功能
 * 5.利用intent(bundle)進行star2reader的資訊交換
 * 6.利用sharedpreference進行reader2star的資訊交換
 * 7.利用sharedpreference + bundle
 *   進行startup2reader的資訊交換
 */
//###############
/*###############
 * 比較特別的地方:
 * 1.利用sharedpreference來暫存所有BBS內星號超連結資
 *   訂閱表及更新內容長度
 * 2.利用sharedpreference來暫存看到的文章長度用於修
 *   改star到星號表
 * 3.利用長按刪除星號
 */
//###############
public class List2star extends Act_basic2ptt_list
{ 
	/**
	 * Parallel lists: index i in each list describes the same row, so rows are only added or
	 * removed through ADD_STAR_CELL and REMOVE_STAR_CELL, which touch all seven at that index.
	 */
	List<String>items=null,paths=null,boards=null,dummys=null,authors=null;
	/**
	 * OLD_length is the article length last seen by the user (from Reader or the stored string);
	 * NEW_length is the length found by the last check, with -1 marking a page that came back
	 * empty or too short.
	 */
	List<Integer>OLD_length=null,NEW_length=null;
	
	/**
	 * Each row is stored as two lines: the title, then link+"+@"+author+"#*"+old+"^^"+new+"$%".
	 */
	String glb_str2star="";//全域star list字串	
	/**
	 * True while the list holds only the placeholder row, so check, backup and delete mode are
	 * refused and nothing is serialized.
	 */
	boolean glb_empty2star=true;//全域star list null
			
	/**
	 * glb_position is the row opened in Reader, or -1 when none. glb_check_star_i is the row the
	 * check is on; the worker thread reads it and the handler and cancel paths change it.
	 */
	int glb_position=-1,glb_check_star_i;
	
	public ProgressDialog myProcess2Dialog=null;
	
	String glb_WEB_CONTENT="";
	/**
	 * Title of the selected row, which the adapter uses to highlight it; it starts as a fixed
	 * placeholder text.
	 */
	String glb_title2sel="拜託別跟我一樣的我鳥我鳥DUMMY標題";
	String FILE_NAME="star.backup";//backup file NAME	
	
	//#################KEY DEF of long button#################
	protected static final int Long2click2delete=13,
	Long2click2top=15,
	Long2click2debug=16,
	Long2click2open=17;
	//##############MENU
	protected static final int MENU_CLEAR=1,
	MENU_RECOVER=4,
	MENU_FLASH=6,
	MENU_BACKUP=9;
	//#####################
	//#####into list format#####
	MyAdapter2title glb_title_List;
	//############################
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
     super.onConfigurationChanged(newConfig); //記錄方向改變的事件 horizontal portrait 
	 rotate2do();
	} 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
     super.onCreate(savedInstanceState);
	 
	 // The layout must be in place before Restore2list builds the adapter and sets it on the list
	 // view.
	 rotate2do();
	 
	 Restore2list();	 
	}//end create
	
	void rotate2do()
	{
	 setContentView(R.layout.star2list);
	 // Re-registered on every layout change, because setContentView creates a new list view.
	 registerForContextMenu(getListView());
	 //#############AD############
	 AdView adView=new AdView(this);
	 adView.setAdSize(AdSize.SMART_BANNER);
	 adView.setAdUnitId(getString(R.string.ad_code));

	 //******set the container is added into layout**************
	 LinearLayout ad2layout=(LinearLayout)findViewById(R.id.AD2LISTS_Layout);
	 ad2layout.addView(adView);
	 //******genaral setting for AD put below****
	 adView.loadAd(new AdRequest.Builder().build());
	 //-----------------------------
	 setTopBar();
	}
	
	void setTopBar()
	{
     TextView 
	 text2star=(TextView)findViewById(R.id.text2star); 
	 text2star.setClickable(true);// !!!!!!不加無法去觸發事件!!!!!!
	}
	
	//#### Top bar event
	public void clk2menu(View crView)
	{
	 openOptionsMenu();
	}	
		
	public void clk2recent(View crView)
	{
	 Intent go2star=new Intent();
	 go2star.setClass(this,List2star_RECENT.class);
	 startActivity(go2star);
	}
	////#####reader2star
	private void Write_length()
	{
	 //從reader回來時讀回最新的文章長度
	SharedPreferences MY_STARS=getSharedPreferences("STAR_TITLE",MODE_PRIVATE); 
	//#########
	if(glb_position!=-1)
	{
	 // Replaces the opened row's old length with the NEW_LENGTH value Reader saved, or 0 if none
	 // was saved. Example: row 3 has old 1200 and Reader saved 1500, so row 3's old length becomes
	 // 1500 and a later check only tags it NEW if the page grows past 1500.
	 OLD_length.remove(glb_position);
	 OLD_length.add(glb_position,MY_STARS.getInt("NEW_LENGTH",0));
	 // Reset so that later resumes that did not come from opening a row change no length.
	 glb_position=-1;//回bbs不能再更新
	}
	}
	
	@Override
    protected void onResume()
	{
     super.onResume();
	 
	 // Also runs right after onCreate, where glb_position is still -1 and nothing changes.
	 Write_length();	 
	}
	
	@Override
	protected void onPause()
	{
     super.onPause();
	 
	 // Saves on every pause, including when Reader is opened, so the preferences always hold the
	 // list as it was when the screen was left.
	 Store2list();
	}

	@Override
	protected void onDestroy()
	{
     super.onDestroy();
	 
	 // Ends the star check as its cancel button does, and closes its dialog while this screen
	 // still has its window, so the handler checks no further row and shows no dialog here.
	 glb_check_star_i=getListView().getCount()-1;
	 if(myProcess2Dialog!=null)
	 {myProcess2Dialog.dismiss();}
	}

	//###########################Process
	public void process2Check2ALL(String title2loading)
	{
	 // Called once per row. The first call finds the dialog built but not shown (the check menu
	 // creates it) and shows it; later calls only update the message with the current index.
	 // myProcess2Dialog must be non-null here.
	 if(myProcess2Dialog.isShowing())
	 {
	  myProcess2Dialog.setMessage("視網路速度可能會耗費較長的時間。\n(建議網路連接WIFI時執行此動作!)\n正在檢察星號標記"+glb_check_star_i);		  
	 }
	 else
	 {
	  myProcess2Dialog=new ProgressDialog(this);
	  myProcess2Dialog.setTitle(title2loading);
	  myProcess2Dialog.setMessage("視網路速度可能會耗費較長的時間。\n(建議網路連接WIFI時執行此動作!)\n正在檢察星號標記"+glb_check_star_i);
	  myProcess2Dialog.setCancelable(true);
	  // Cancel sets the index to the last row, so the handler's next increment reaches getCount()
	  // and dismisses the dialog. Example: 5 rows, index set to 4, the handler raises it to 5 and
	  // stops; the row being fetched still finishes.
	  myProcess2Dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消中斷",
	  new DialogInterface.OnClickListener()
	  {
	   public void onClick(DialogInterface dialog,int which)
	   {glb_check_star_i=getListView().getCount()-1;}	  
	  });//end setbutton
	  // Back cancels the dialog; it ends the check the same way as the button.
	  myProcess2Dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	  {
	   public void onCancel(DialogInterface dialog)
	   {glb_check_star_i=getListView().getCount()-1;}
	  });
	  myProcess2Dialog.show();//!!!!!!
	 }//end else to new ProgressDialog	
	 
	 // One thread per row. The message in finally is sent even when the check throws, so the
	 // handler still moves on to the next row.
	 new Thread()
	 {
	 @Override
	 public void run()
	 {
	  try
	  {
	   Check2STAR_1by1();
	  }//end try
      catch(Exception error)       	   
      {
       Log.e("tag",error.getMessage());
      }//end catch
	  finally
      {
	   Message msg_listData=new Message();
	   msg_listData.what=1;
	   handler.sendMessage(msg_listData);		   
      }//finally	   
	 }//end run
	 }.start();	
	}//end process2Check2ALL
	
	private void list_change(int position)
	{
	 // Asks the adapter to recolor with the selected title and row; -1 is passed after a move to
	 // the top.
	 glb_title_List.color_title(glb_title2sel,position);
	}
	
	private void Check2STAR_1by1()throws IOException
	{
     String tmp_WEB;
     // The index is copied once so this call keeps working on one row even if the handler or a
     // cancel changes glb_check_star_i meanwhile.
     int tmp_length=0,i=glb_check_star_i;//同步化用
	 //###############
	 if(!dummys.get(i).equals(getString(R.string.TAG_NEW)))
	 {
	  tmp_WEB=Auto2PTT_URLConnect2getWEB(paths.get(i));		 	  
	  tmp_WEB=CUT2INNER(this,paths.get(i),tmp_WEB);
	  //-----
	  if(tmp_WEB!=null)
	  {
	   tmp_length=tmp_WEB.length();
	   // Text shorter than 10 characters counts as 0, which the branch below marks DEL with length
	   // -1. Example: old 1200 and fetched 1350 gives NEW with 1350; fetched 1100 gives blank with
	   // 1100; fetched 5 gives DEL with -1. An equal length gives blank.
	   if(tmp_length<10)
	   {tmp_length=0;}
	  }
	   else
	   {tmp_length=0;}

	   // Each set replaces the value at i in place, so the lists the adapter reads on the UI
	   // thread keep the same size and order.
	   if(tmp_length>OLD_length.get(i))
	   {
	    NEW_length.set(i,tmp_length); dummys.set(i,getString(R.string.TAG_NEW));
	   }
	   else if(tmp_length==0)
	   {
	    NEW_length.set(i,-1); dummys.set(i,"DEL");
	   }
	   else
	   {
	    NEW_length.set(i,tmp_length); dummys.set(i,"");//原來的啥鳥都別加入
	   }	  

	  }//end if not NEW	
      //###############
	}//end void Check2STAR_1by1
	
	/**
	 * Cuts the article out of a fetched page, the same way for the star check and for Reader, so the
	 * length Reader stores equals the length checked here. A null page gives null.
	 */
	static String CUT2INNER(Context ctx,String link,String tmp_WEB)
	{
	 String tmp2save_tmp_WEB;
	  //--
	  if(tmp_WEB!=null)
	  {
	   // Links on the 8G host use their own header and tail markers and their own cleanup; other
	   // links use the standard markers.
	   if(link.contains(ctx.getString(R.string.root_link_8g)))
	   {
		tmp_WEB=BIRD_LIB.getSubString(ctx.getString(R.string.STR2text_header_8G),ctx.getString(R.string.STR2text_tail_8G),tmp_WEB);
		if(tmp_WEB!=null)
		{tmp_WEB=BIRD_LIB.PTTWEB_INNER_CHANGE_8G(tmp_WEB);}		
	   }
	   else
	   {
	    // The full page is kept so that, if the standard markers are not found, the text between
	    // the pre tags can be cut from it instead, with a newline added. If that cut also returns
	    // null, the concatenation yields the word null plus a newline, five characters, which the
	    // check's under-10 rule turns into length 0.
	    tmp2save_tmp_WEB=tmp_WEB;
		tmp_WEB=BIRD_LIB.getSubString(ctx.getString(R.string.STR2text_header),ctx.getString(R.string.STR2text_tail),tmp2save_tmp_WEB);
	    if(tmp_WEB!=null)
	    {tmp_WEB=BIRD_LIB.PTTWEB_INNER_CHANGE(tmp_WEB);}
	    else
	    {tmp_WEB=BIRD_LIB.getSubString(";\"><pre>","</pre></div>",tmp2save_tmp_WEB)+"\n";}		
	   }
	  }//end if web not null
	 return tmp_WEB;
	}
	
	private void Check2ALL()
	{
     String tmp_WEB,tmp2save_tmp_WEB;
     int tmp_length=0;
	 //###############
	 ListView list=getListView();
	 for(int i=list.getCount()-1;i>=0;i--)
     {
	 if(!dummys.get(i).equals(getString(R.string.TAG_NEW)))
	 {
	  tmp_WEB=BIRD_LIB.GET_PTTWEB_INNER(paths.get(i));
	  if(tmp_WEB!=null)
	  {
	   if(paths.get(i).contains(getString(R.string.root_link_8g)))
	   {
		tmp_WEB=BIRD_LIB.getSubString(getString(R.string.STR2text_header_8G),getString(R.string.STR2text_tail_8G),tmp_WEB);
		if(tmp_WEB!=null)
		{tmp_WEB=BIRD_LIB.PTTWEB_INNER_CHANGE_8G(tmp_WEB);}		
	   }
	   else
	   {
	    tmp2save_tmp_WEB=tmp_WEB;
		tmp_WEB=BIRD_LIB.getSubString(getString(R.string.STR2text_header),getString(R.string.STR2text_tail),tmp2save_tmp_WEB);
	    if(tmp_WEB!=null)
	    {tmp_WEB=BIRD_LIB.PTTWEB_INNER_CHANGE(tmp_WEB);}
	    else
	    {tmp_WEB=BIRD_LIB.getSubString(";\"><pre>","</pre></div>",tmp2save_tmp_WEB)+"\n";}		
	   }
	  }//end if web not null
	 
	  if(tmp_WEB!=null)
	  {
	   tmp_length=tmp_WEB.length();
	   if(tmp_length<10)
	   {tmp_length=0;}
	  }
	   else
	   {tmp_length=0;}

	   if(tmp_length>OLD_length.get(i))
	   {
	    NEW_length.remove(i); dummys.remove(i);
	    NEW_length.add(i,tmp_length); dummys.add(i,getString(R.string.TAG_NEW));
	   }
	   else if(tmp_length==0)
	   {
	    NEW_length.remove(i); dummys.remove(i);
	    NEW_length.add(i,-1); dummys.add(i,"DEL");
	   }
	   else
	   {
	    NEW_length.remove(i); dummys.remove(i);
	    NEW_length.add(i,tmp_length); dummys.add(i,"");//原來的啥鳥都別加入
	   }	  

	  }//end if not NEW 
      //###############
	 }//end for
	}//end void Check2ALL	
	
	//###########MENU
    //int group, int itemid, int order, 
	@Override
    public boolean onCreateOptionsMenu(Menu crMenu)
    {
	 add2MENU_list(crMenu);
	 return super.onCreateOptionsMenu(crMenu);
	}
	
	/**
	 * The order values (1, 2, 7, 11) set the display order: restore, check, backup, clear.
	 */
	void add2MENU_list(Menu crMenu)
	{crMenu.add(0,MENU_RECOVER,1,"還原已刪除 ").setIcon(android.R.drawable.ic_menu_revert);
	 crMenu.add(0,MENU_CLEAR,11,"清空所有標記 ").setIcon(android.R.drawable.ic_menu_delete);
	 crMenu.add(0,MENU_FLASH,2,"檢查新推文 ").setIcon(android.R.drawable.ic_menu_recent_history);
	 crMenu.add(0,MENU_BACKUP,7,"備份還原 ").setIcon(android.R.drawable.ic_menu_save);	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem it)
    {
	switch(it.getItemId())
	{
	 case MENU_CLEAR:
	 // Clearing replaces the five string lists and shows the placeholder. The preferences still
	 // hold the old list until the next pause, so restore can bring it back until then.
	 glb_empty2star=true;//設定為是null star list
	 glb_str2star="";
	 items=new ArrayList<String>();	
     paths=new ArrayList<String>();
	 boards=new ArrayList<String>();
	 dummys=new ArrayList<String>();
	 authors=new ArrayList<String>();
     ADD_STAR_CELL(0,"無標記的文章..","","","","",0,0);//佔位
	 make_new_MyAdapter2title();
	 break;
	 //----
	 case MENU_RECOVER:
	 // Reloads the list last saved to preferences, undoing deletes, moves and clears made since
	 // the last pause.
	 Restore2list();
	 break;	 
	 //-----
	 case MENU_FLASH:
	 if(!glb_empty2star)
	 {
	  int cnt=dummys.size();
	  // A new unshown dialog makes process2Check2ALL take its branch that builds and shows it, and
	  // the index starts at row 0.
	  myProcess2Dialog=new ProgressDialog(this);
	  //---
	  glb_check_star_i=0;
	  process2Check2ALL("自動檢查星號標記共"+(cnt)+"個");
	  //---
	 }
	 else
	 {Toast.makeText(this,"列表中無任何星號標記!", Toast.LENGTH_SHORT).show();}	 
	 break;

	 case MENU_BACKUP:
	 feedback_dialog("將星號標記備份或還原!\n(此功能需要SD卡)\n備份的檔案路徑:/sdcard/"+getString(R.string.sd_path));
	 break;
	 //-----
	 default:
	 break;
	}
	return super.onOptionsItemSelected(it);
	}//end 
	
	@Override
	protected void onListItemClick(ListView lv,View view,int position,long id)
	{
	// Remembered so onResume can copy Reader's saved length into this row.
	glb_position=position;
    // The NEW tag is cleared because the article is being read now, but a DEL row keeps its tag.
    if(NEW_length.get(position)!=-1)
	{
    dummys.set(position,"");//清空dummy 以免留著
	}
    glb_title2sel=items.get(position);
	list_change(position);
	
	go2reader(position);
	}//end onListItemClick
	
	void go2reader(int position)
	{
	Intent intent=new Intent();
	intent.setClass(this,Reader.class);
	//##########bundle
	Bundle b=new Bundle();
	b.putString("link",paths.get(position));
	b.putString("title2clk",items.get(position));
	b.putString("author2clk",authors.get(position));
	b.putBoolean("star_history",true);//用來通知 返回bbs是否更新	
	//----
	intent.putExtras(b);
	//----
	startActivity(intent);
	}

    //##########long click event##############key def
	
	//######context menu
	@Override
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo)
	{
	 menu.setHeaderTitle("要如何處理這個項目?");		
	 menu.add(0,Long2click2top,1,"將此篇置頂.."); 
	 menu.add(0,Long2click2delete,2,"將此篇刪除..");
	 menu.add(0,Long2click2open,3,"使用瀏覽器開啟..");
     super.onCreateContextMenu(menu,v,menuInfo);	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{//###
	 // info.position is the row that was long-pressed.
	 AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	 switch(item.getItemId())
	 {
	  case Long2click2top:
	  // Moves the row to the top by inserting a copy at 0 and then removing the original, which
	  // the insert shifted down by one. Example: row 3 is copied to row 0, and the original, now
	  // row 4, is removed.
	  ADD_STAR_CELL(0,items.get(info.position),paths.get(info.position),boards.get(info.position),dummys.get(info.position),authors.get(info.position),OLD_length.get(info.position),NEW_length.get(info.position));
      REMOVE_STAR_CELL(info.position+1);
	  list_change(-1);
	  Toast.makeText(List2star.this,"該篇已置於最頂!!", Toast.LENGTH_SHORT).show();
	  break; 
	  //---
	  case Long2click2delete:
	  //#######	
	  if(!glb_empty2star)
	  {
	   // Only toggles the adapter's delete mode; rows are then removed through the adapter's
	   // clk2delete.
	   glb_title_List.delete_ena=!glb_title_List.delete_ena;//點按刪除模式轉換
	   if(glb_title_List.delete_ena)
	   {Toast.makeText(List2star.this,"進入刪除模式,\n再次長按可回到一般模式!\n如須還原請按MENU->還原已刪除!", Toast.LENGTH_SHORT).show();}
	   else
	   {Toast.makeText(List2star.this,"已回到一般模式!",Toast.LENGTH_SHORT).show();}
	  }
	  else
	  {Toast.makeText(this,"無效的操作!", Toast.LENGTH_SHORT).show();}
	  //#######
	  if(items.isEmpty())
	  {
	   glb_empty2star=true;//若內部無資料=等空 
	   glb_str2star="";
	   ADD_STAR_CELL(0,"無標記的文章..","","","","",0,0);//佔位
	  }
      glb_title_List.notifyDataSetChanged();
	  break;
      //----
	  case Long2click2debug:
	  Toast.makeText(this,"OLD="+String.valueOf(OLD_length.get(info.position))+'\n'+"NEW="+String.valueOf(NEW_length.get(info.position)), Toast.LENGTH_SHORT).show();
	  break;
	  //----
	  case Long2click2open:
	  // Only links containing "http" are opened with a view intent; others show a toast.
	  if(paths.get(info.position).contains("http"))
	  {
	  Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(paths.get(info.position)));
	  startActivity(intent);
	  }
	  else
	  {Toast.makeText(this,"無效的網址!", Toast.LENGTH_SHORT).show();}
	  break;
      //----
	  default:
	  break;
	 }//end switch key 	
	 return super.onContextItemSelected(item);	
	}//end long press
	
	//###########################
	void ADD_STAR_CELL(int position,String items_cell,String paths_cell,String boards_cell,String dummys_cell,String authors_cell,int OLD_length_cell,int NEW_length_cell)
	{
	// Inserts one value into each of the seven lists at the same index, keeping them aligned.
	items.add(position,items_cell);//標題
	paths.add(position,paths_cell);//網址	
	boards.add(position,boards_cell);//板名
	dummys.add(position,dummys_cell);//DUMMY
	authors.add(position,authors_cell);//作者
	OLD_length.add(position,OLD_length_cell);//文章長度 / sequence的依據	
	NEW_length.add(position,NEW_length_cell);//文章長度 lenth
	}
	
	private void REMOVE_STAR_CELL(int position)
	{
	 items.remove(position);
	 paths.remove(position);
     boards.remove(position);	
	 dummys.remove(position);
	 authors.remove(position);
	 OLD_length.remove(position);
	 NEW_length.remove(position);
	}//end remove list
	
	//--------backup # 1
	private void Backup_my_star()
	{
	// Builds the same row format as Store2list, last row first, and the toast shows the text
	// returned by the file write.
	if(!glb_empty2star)//非清空狀態
	{
	int i;
	ListView list=getListView();
	glb_str2star="";//初始化
	for(i=list.getCount()-1;i>=0;i--)
	{
	glb_str2star+=items.get(i)+"\n";//加入標題
	glb_str2star+=paths.get(i)+"+@"+authors.get(i)+"#*"+OLD_length.get(i)+"^^"+NEW_length.get(i)+"$%"+'\n';
	}//end for list cnt
	
	Toast.makeText(this,BIRD_LIB.WRITE_SDFILE_TXT(getString(R.string.sd_path), FILE_NAME,glb_str2star),Toast.LENGTH_LONG).show();
	}
	else//清空狀態
	{
	Toast.makeText(this,"無任何星號標記需要備份~",Toast.LENGTH_LONG).show();
	}	
	}//end backup my star
	
	//********Store star list************************************
    void Store2list()
	{
	if(!glb_empty2star)
	{	
	int i;
	ListView list=getListView();
	glb_str2star="";//初始化
	// Rows are written last to first, and Restore2list inserts each row at index 0, so the order
	// comes back unchanged. Example: A, B, C is stored as C, B, A; restoring puts C in, then B
	// before it, then A, giving A, B, C.
	for(i=list.getCount()-1;i>=0;i--)//儲存順序是先到後
	{  
	 String path2add=paths.get(i),link_is8g="";
	 // Links on that host get the fixed text "bbs/Gossiping/M." added right after the link.
	 if(path2add.indexOf("http://www.8z1.net")!=-1){link_is8g="bbs/Gossiping/M.";}
	 	 
	 glb_str2star+=items.get(i)+"\n";//加入標題
	 glb_str2star+=path2add+link_is8g+"+@"+authors.get(i)+"#*"+OLD_length.get(i)+"^^"+NEW_length.get(i)+"$%"+'\n';
	}//end for					
	}//end not empty 
	
	SharedPreferences MY_STARS=getSharedPreferences("STAR_TITLE",MODE_PRIVATE);
	//----
	MY_STARS.edit()
	.putBoolean("STAR_EMPTY",glb_empty2star)//屬於該應用程序的資料放置該應用裡的某個特別的記憶體區塊中
	.putString("STAR_ALL2string",glb_str2star)
	.commit();
	}//-----------------------------------
	
	//********Restore star list**********************************
	void Restore2list()
	{
	// echo_end starts at -1 so the first line begins at index 0. Each pass reads two lines, a
	// title and a data line, and the loop stops at the end of the string or when no newline is
	// left.
	int echo_start=0,echo_length,echo_end=-1;
	String tmp_line,tmp_len;
	
	SharedPreferences MY_STARS=getSharedPreferences("STAR_TITLE",MODE_PRIVATE);
	glb_empty2star=MY_STARS.getBoolean("STAR_EMPTY",true);//default true	
	glb_str2star=MY_STARS.getString("STAR_ALL2string","");
	//還原online list/board/next page link/dummy resault/dummyline+/page
	echo_length=glb_str2star.length();
	items=new ArrayList<String>();
	paths=new ArrayList<String>();
	boards=new ArrayList<String>();
	dummys=new ArrayList<String>();
	authors=new ArrayList<String>();
	OLD_length=new ArrayList<Integer>();//暫存list長度使用- 更新後不妨留著
	NEW_length=new ArrayList<Integer>();	
	if(!glb_empty2star)
	{
	 while(echo_end+1<echo_length)//當結束<尾巴
     {	 
	 echo_start=echo_end+1;
     echo_end=glb_str2star.indexOf("\n",echo_start);
	 if(echo_end==-1)break;
	 //加入標題
	  tmp_line=glb_str2star.substring(echo_start,echo_end);	
      if(tmp_line!=null)
	  {
	  items.add(0,tmp_line);
      //加入連結	 
	  echo_start=echo_end+1;
      echo_end=glb_str2star.indexOf("\n",echo_start);
	  //---
      tmp_line=glb_str2star.substring(echo_start,echo_end);	
	  // The link is rebuilt from the first "http" up to ".html". Example: the data line
	  // "http…/bbs/Test/M.1.html+@u1#*1200^^1350$%" gives board Test, author u1, old 1200 and new
	  // 1350, and because 1200 < 1350 the row is tagged NEW.
	  paths.add(0,"http"+BIRD_LIB.getSubString("http",".html",tmp_line)+".html");
	  //---
	  //加入版名
	  if(tmp_line.contains("www.ptt.cc/man/"))//手冊
	  {boards.add(0,BIRD_LIB.getSubString("man/","/",tmp_line));}//man
	  else//BBS
	  {boards.add(0,BIRD_LIB.getSubString("bbs/","/",tmp_line));}//man else bbs
	  //---
      authors.add(0,BIRD_LIB.getSubString("+@","#*",tmp_line));//作者
	  //---
	  tmp_len=BIRD_LIB.getSubString("#*","^^",tmp_line);
	  // A missing old or new length becomes 0.
	  if(tmp_len==null)
	  {OLD_length.add(0,0);}
	  else
	  {OLD_length.add(0,Integer.parseInt(tmp_len));}	
	  //--- Contain ^^
	  tmp_len=BIRD_LIB.getSubString("^^","$%",tmp_line);
	  if(tmp_len==null)
	  {NEW_length.add(0,0);}
	  else
	  {NEW_length.add(0,Integer.parseInt(tmp_len));}
	  //---
	  if(OLD_length.get(0)<NEW_length.get(0))
	  {dummys.add(0,getString(R.string.TAG_NEW));}
	  else if(NEW_length.get(0)==-1)
	  {dummys.add(0,"DEL");}
	  else
	  {dummys.add(0,"");}//啥都別鳥了	  
	  }
	 }//回圈結束  
	}
	else
	{ADD_STAR_CELL(0,"無標記的文章..","","","","",0,0);}//佔位
	 
	make_new_MyAdapter2title();
	}//-----------------------------------
	
	void make_new_MyAdapter2title()
	{
	 // The adapter is given the lists and the selected title, and its delete callback removes the
	 // row from all seven lists.
	 glb_title_List=new MyAdapter2title(this,items,boards,dummys,authors,BIRD_LIB.GEN_list_cell(items.size()),glb_title2sel)
	 {
	  @Override
      public void clk2delete(int position)
      {
	   REMOVE_STAR_CELL(position);
	  }//##########
	 };//新增布局
	
	 setListAdapter(glb_title_List);
     // A transparent cache color stops the list from flashing while it scrolls.
     getListView().setCacheColorHint(Color.TRANSPARENT);//*no flash */	
	}//end new MyAdapter2title
	
	//####診斷-sdcard-star list save
	void sd_backup2recover()
	{
	// The file is written into the preferences as a non-empty list and then parsed by
	// Restore2list, so the backup must use the same row format that Store2list writes.
	if(BIRD_LIB.READ_SDFILE_TXT(getString(R.string.sd_path),FILE_NAME)!=null)
	{
	 SharedPreferences MY_STARS=getSharedPreferences("STAR_TITLE",MODE_PRIVATE);
	 MY_STARS.edit()
	.putBoolean("STAR_EMPTY",false)//屬於該應用程序的資料放置該應用裡的某個特別的記憶體區塊中
	.putString("STAR_ALL2string",BIRD_LIB.READ_SDFILE_TXT(getString(R.string.sd_path),FILE_NAME))
	.commit(); 
	 
	 Restore2list();
	 Toast.makeText(this,"還原完成!", Toast.LENGTH_LONG).show();
	}
	else
    {Toast.makeText(this,"檔案不存在!", Toast.LENGTH_LONG).show();}
	}
	/**
	 * Asks for confirmation before overwriting the previous backup file.
	 */
	void confirm2Backup_my_star()
	{
    new AlertDialog.Builder(this)
	.setTitle(" 回報 ")//標頭
	.setMessage("確定要備份星號標記?\n(將會覆蓋掉之前的備份)")//內容
    .setPositiveButton("確定",new DialogInterface.OnClickListener()//幫案件設定說明文字
	{
     public void onClick(DialogInterface dialog,int which)
     {Backup_my_star();}
    }).setNegativeButton("取消",new DialogInterface.OnClickListener()//幫案件設定說明文字
	{public void onClick(DialogInterface dialog,int which){}}).show();//空事件，針對取消	
	}//end confirm2Backup_my_star	
	
	/**
	 * Asks for confirmation before the backup replaces the current list.
	 */
	void confirm2Restore_my_star()
	{
    new AlertDialog.Builder(this)
	.setTitle(" 回報 ")//標頭
	.setMessage("確定要還原星號標記?\n(將會覆蓋掉目前的星號標記)")//內容
    .setPositiveButton("確定",new DialogInterface.OnClickListener()//幫案件設定說明文字
	{
     public void onClick(DialogInterface dialog,int which)
     {sd_backup2recover();}
    }).setNegativeButton("取消",new DialogInterface.OnClickListener()//幫案件設定說明文字
	{public void onClick(DialogInterface dialog,int which){}}).show();//空事件，針對取消	
	}//end confirm	

	/**
	 * The positive button leads to backup and the negative button to restore, and each one
	 * confirms again before acting.
	 */
	private void feedback_dialog(String amsg)
	{
    new AlertDialog.Builder(this)
	.setTitle(" 回報 ").setMessage(amsg)//內容
    .setPositiveButton("備份",new DialogInterface.OnClickListener()//幫案件設定說明文字
	{
     public void onClick(DialogInterface dialog,int which)
     {confirm2Backup_my_star();}
    }).setNegativeButton("還原",new DialogInterface.OnClickListener()//幫案件設定說明文字
	{
	 public void onClick(DialogInterface dialog,int which){confirm2Restore_my_star();}
	}).show();
	}//end feedback_dialog
	
	//#########Thread
	private Handler handler=new Handler() 
	{
     @Override
     public void handleMessage(Message msg)
     {
	  switch(msg.what)
      {
	   case 1:
	   // Refreshes the list after each row, so the tags appear while the check is still running.
	   glb_title_List.notifyDataSetChanged();//refresh	
	   // One message per checked row. The next row is checked while the index is below
	   // getCount(), and then the dialog closes.
	   glb_check_star_i++;
	   if(glb_check_star_i<getListView().getCount())
	   {process2Check2ALL("");}
	   else
	   {myProcess2Dialog.dismiss();}	   
	   break;
       //---
	   default:
	   break;
	  }//end switch key
      super.handleMessage(msg);
	 }//end handleMessage
	};

}//END LINE
