/*
 * Builds the app's home screen: a grid of buttons that open the board, hot-post, hot-board,
 * starred, group, search, mail and account screens. It also lets the user pick one action to run
 * automatically on the next launch. A static keep-login flag, a static title-source flag in
 * List2TITLES_BASIC and values saved in the "SAVE_SET" preferences link the listeners, onCreate
 * and onResume. onCreate must build the layout before anything looks up a view. After that it may
 * show the update notes and start a background reachability check, which reports back through a
 * Handler on the UI thread. Last, it starts loading a full-screen ad and shows the user agreement.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

/**
 * The agreement, server-check and header-probe helpers called here without a receiver are
 * inherited from Act_basic2ptt, since this class does not declare them.
 */
public class  Act_main  extends  Act_basic2ptt{
	
	/**
	 * Only delegates to the superclass; no layout or state is rebuilt here when orientation
	 * changes.
	 */
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	//判斷屏幕方向 變化
		   super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 // 舊版Android先載入AsyncTask
	 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	   try {
	     Class.forName("android.os.AsyncTask");
	   } catch (Throwable ignore) {
	   }
	 }
		
		
		// Order matters: create2do sets the content view, and every later findViewById, including
		// the one in onResume, needs it. The version check may then open a dialog, and the ad and
		// agreement steps run after that.
		create2do();
		check_new_version_pttweb();
		set_full_ADMOB_AD();
		
		//使用者同意書
		UGC_agree();
		
	}
	/**
	 * Static, so it is shared by every instance and survives the activity being recreated while
	 * the process lives. auto-action 2 and the keep-login button set it.
	 */
	static  Boolean KEEP_TELNET=false;//是否保持常駐登入
	/**
	 * True means images from the flagged boards are hidden. It is read by code outside this class
	 * and set only when the hot-post button sees a saved choice.
	 */
	static  Boolean HOT2SHOW_BEAUTY_NO=true;//是否不顯示Beauty等板的圖片

	@Override
	protected void onDestroy() {
		super.onDestroy();

		
	}
	@Override
	public void onResume()
	{
		// Runs on every resume with no toast. When keep-login is off, returning to this screen
		// from any child screen tears down the connection and stops the service again.
		keep_telnet_set(false);
		set_bbs_title(false);
		
		super.onResume();
	}
	
	//統一設定常駐登入
	private void keep_telnet_set(boolean msg2show){
		
		TextView text2telnet=(TextView)findViewById(R.id.text_telnet);
		ImageView image2telnet=(ImageView)findViewById(R.id.img_telnet);
		
		// The ON branch only restyles the button; it does not itself open a connection.
		if(KEEP_TELNET)///常駐登入模式
		{
			if(msg2show)
				Toast.makeText(this, "常駐登入模式會一直保持PTT連線!", Toast.LENGTH_SHORT).show();//msg
			
			text2telnet.setText("常駐登入(ON)");
			text2telnet.setTextColor(Color.GREEN);
			image2telnet.setImageResource(R.drawable.main_logout);
		}
		else
		{
			if(msg2show)
				Toast.makeText(this, "已登出目前連線!", Toast.LENGTH_SHORT).show();//msg
	
			text2telnet.setText("常駐登入");
			text2telnet.setTextColor(Color.WHITE);
			image2telnet.setImageResource(R.drawable.main_login);

			// The OFF branch disconnects, stops the PTT_LIB service, then interrupts its worker
			// thread if one exists. All three steps run even if nothing was connected.
			PTT_LIB.DISCONNET_PTT();//暫停PTT連線
			
			Intent intent = new Intent();
			intent.setClass(Act_main.this, PTT_LIB.class);
			stopService(intent);
			
			if(PTT_LIB.mThread2TELNET!=null)
				PTT_LIB.mThread2TELNET.interrupt();//中斷連線執行緒
			
		}
		
	}
	//設定看板模式
	private void board_mode_set(){
		
		TextView text_vboard=(TextView)findViewById(R.id.text_vboard);
		ImageView img_vboard=(ImageView)findViewById(R.id.img_vboard);
		
		// Only 0 gets the vertical label; any other stored value shows the horizontal one.
		if(act2board_mode==0){							//直列圖示
			text_vboard.setText("直列快速看板");
			img_vboard.setImageResource(R.drawable.main_vboard);
		}else{											//橫列圖示
			text_vboard.setText("橫列快速看板");
			img_vboard.setImageResource(R.drawable.main_fboard);
		}
	}
	
	private void set_bbs_title(boolean force_BBS2TITLES){
		
		// When forced, the title source follows keep-login: keep-login ON makes titles come from
		// the BBS (green), OFF from the web (white).
		if(force_BBS2TITLES)//強設定決策
		{
			List2TITLES_BASIC.BBS2TITLES=KEEP_TELNET;//讓標題與常駐登入一致
		}
	
		TextView text_bbs_title=(TextView)findViewById(R.id.bbs_title);
		text_bbs_title.setTextColor(List2TITLES_BASIC.BBS2TITLES?Color.GREEN:Color.WHITE);
		
	}
	
	/**
	 * Saved code for the launch action: 0 none, 1 board screen, 2 keep-login, 3 hot posts, 4 hot
	 * boards, 5 starred list, 6 groups.
	 */
	int auto2act_int=0;							/*控制開啟後要自動執行哪個動作*/
	/**
	 * Lock icons beside each main button; at most one shows the power-off image, marking the
	 * chosen launch action.
	 */
	ImageView clk2auto_vboard,clk2auto_fboard,clk2auto_hpost,clk2auto_hboard,clk2auto_starflag,clk2auto_group;		/*控制目前要自動執行哪個動作*/
	/**
	 * 0 opens Act_boards_behind and 1 opens Act_boards_fast, both from the board button and from
	 * auto-action 1.
	 */
	int act2board_mode=0;						/*控制看板模式(0:直向  1:橫向)*/
	private InterstitialAd interstitial;
	// 建立插播式廣告
	private void set_full_ADMOB_AD(){
		// 创建插页式广告对象

		interstitial = new InterstitialAd(this);
		// The ad unit id comes from a string resource. show() is called only if isLoaded() is
		// already true right after loadAd is issued.
		interstitial.setAdUnitId(getString(R.string.ad_code));//正式

		// 產生請求物件
		AdRequest adRequest = new AdRequest.Builder().build();
		// 開始加載插頁式廣告
		interstitial.loadAd(adRequest);
		if(interstitial.isLoaded())
			interstitial.show();//立即顯示

	}
	
	private void create2do(){
		
		setContentView(R.layout.act_main);
		
		//目前正在使用的看板(直列or橫列
        LinearLayout onclk2vboard=(LinearLayout)findViewById(R.id.btn_vboard);
        onclk2vboard.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				//開啟快速看板
				Intent intent = new Intent();
				// Only mode 1 goes to Act_boards_fast; every other value falls back to
				// Act_boards_behind.
				if(act2board_mode==1){//橫列圖示
					intent.setClass( Act_main.this,  Act_boards_fast.class);
				}else{
					intent.setClass( Act_main.this,  Act_boards_behind.class);
				}
				startActivity(intent);
			}
         });
        //目前正在使用的看板(直列or橫列
        onclk2vboard.setOnLongClickListener(new  OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				//切換狀態
				if(act2board_mode==1){//橫列圖示
					// Flips between 0 and 1, refreshes the label and persists the value so
					// create2do restores it next launch.
					act2board_mode=0;
				}else{
					act2board_mode=1;
				}
				board_mode_set();
				
				Toast.makeText( Act_main.this,  "長按切換看板模式", Toast.LENGTH_LONG).show();   
				
		        SharedPreferences SAVE_MY_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
		        SAVE_MY_SET.edit().putInt(getString(R.string.tag_SAVE_ACT2BOARD_MODE), act2board_mode).commit();	
				
				return true;
			}
         });
        
        //目前開啟後保持登錄狀態
        LinearLayout onclk2fboard=(LinearLayout)findViewById(R.id.btn_fboard);
        onclk2fboard.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the static flag, then updates the button with a toast. The forced title
				// sync makes the list source match the new login state.
				KEEP_TELNET =!KEEP_TELNET;
				keep_telnet_set(true);
				set_bbs_title(true);//強設定決策
				
			}
         });

        //目前開啟後保持登錄狀態【文章抓取模式】
        TextView text_bbs_title=(TextView)findViewById(R.id.bbs_title);
        text_bbs_title.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title flips only the list source and leaves keep-login alone. The
				// long press on the keep-login button below does the same thing.
				List2TITLES_BASIC.BBS2TITLES =!List2TITLES_BASIC.BBS2TITLES;
				set_bbs_title(false);
				
				Toast.makeText( Act_main.this, List2TITLES_BASIC.BBS2TITLES?"登入BBS擷取文章列表":"WEB擷取文章列表", Toast.LENGTH_LONG).show();   
			}
        });
        onclk2fboard.setOnLongClickListener(new  OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				List2TITLES_BASIC.BBS2TITLES =!List2TITLES_BASIC.BBS2TITLES;
				set_bbs_title(false);
				
				Toast.makeText( Act_main.this, List2TITLES_BASIC.BBS2TITLES?"登入BBS擷取文章列表":"WEB擷取文章列表", Toast.LENGTH_LONG).show();   
				
				return true;
			}
         });
        
        
        
      //進入熱門文章抓取並重新抓取
        LinearLayout onclk2hpost=(LinearLayout)findViewById(R.id.btn_hpost);
        onclk2hpost.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
		        SharedPreferences MY_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
		        int HOT2SHOW_BEAUTY_OPT=MY_SET.getInt(getString(R.string.tag_SAVE_HOT2SHOW_BEAUTY), 0);
		        
		        // 0 means the user has never answered, so the dialog is shown and the list is not
		        // opened on this tap. The dialog only saves 1 or -1, so the next tap opens the
		        // list.
		        if(HOT2SHOW_BEAUTY_OPT==0)
		        	check_show_board_dialog();
		        else
		        {
		        	// Saved -1 (refused) sets the hide flag to true; saved 1 (agreed) sets it to
		        	// false.
		        	HOT2SHOW_BEAUTY_NO=HOT2SHOW_BEAUTY_OPT==-1;
		        	//開啟熱門文章
					Intent intent = new Intent();
					intent.setClass( Act_main.this,  List2HOT_POST.class);
					startActivity(intent);
		        }
				
			}
         });
        onclk2hpost.setOnLongClickListener(new  OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				// Long press always reopens the consent dialog so a saved answer can be changed.
				check_show_board_dialog();
				
				return true;
			}
         });
        //進入熱門看板抓取
        LinearLayout onclk2hotboard=(LinearLayout)findViewById(R.id.btn_hotboard);
        onclk2hotboard.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				//開啟熱門看板
				Intent intent = new Intent();
				intent.setClass( Act_main.this,  List2HOT.class);
				startActivity(intent);
			}
         });
        //長按不做事
        onclk2hotboard.setOnLongClickListener(new  OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				// Returning true consumes the long press so it is not also treated as a click.
				return true;
			}
         });
        
        
        //星號標記介面
        LinearLayout onclk2starflag=(LinearLayout)findViewById(R.id.btn_sflag);
        onclk2starflag.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				//開啟星號標記列表
				Intent intent = new Intent();
				intent.setClass( Act_main.this,  List2star.class);
				startActivity(intent);
			}
         });
        //進入分組看板
        LinearLayout onclk2group=(LinearLayout)findViewById(R.id.btn_group);
        onclk2group.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass( Act_main.this,  Group.class);
				startActivity(intent);
			}
         });
        //進入搜尋,只要輸入單個字串,可能含有文章標題/作者/推文
        LinearLayout onclk2search=(LinearLayout)findViewById(R.id.btn_spost);
        onclk2search.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass( Act_main.this,  Search.class);
				// Empty strings tell Search to open with no board or keyword filled in.
				Bundle bundle = new Bundle();  //只是打開Search,相關資料為空
				bundle.putString("search_board", "");
				bundle.putString("search_key", "");
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
         });
        //顯示關於介面
        LinearLayout onclk2about=(LinearLayout)findViewById(R.id.btn_about);
        onclk2about.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The same dialog check_new_version_pttweb shows after an update, opened on
				// demand.
				feedback_dialog(getString(R.string.update_msg));
			}
         });
        //顯示使用者同意書
        onclk2about.setOnLongClickListener(new  OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				show_UGC_agree();//顯示UGC

				return true;
			}
         });
        
        //進入郵件
        LinearLayout onclk2mail=(LinearLayout)findViewById(R.id.btn_ptt2mail);
        onclk2mail.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass( Act_main.this,  Act_ptt_mail.class);
				startActivity(intent);
			}
         });
        //進入帳號設定
        LinearLayout onclk2account=(LinearLayout)findViewById(R.id.btn_account2set);
        onclk2account.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass( Act_main.this,  Act_account_set.class);
				startActivity(intent);
				
			}
         });
        
        
        
      //設定是否要開啟後自動要執行那項動作
        clk2auto_vboard=(ImageView)findViewById(R.id.auto_vboard);
        clk2auto_vboard.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
				auto2set(1,clk2auto_vboard);
			}
         });
      //設定是否要開啟後自動要執行那項動作
        clk2auto_fboard=(ImageView)findViewById(R.id.auto_fboard);
        clk2auto_fboard.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
				auto2set(2,clk2auto_fboard);
				
			}
         });

        
        //設定是否要開啟後自動要執行那項動作
        clk2auto_hpost=(ImageView)findViewById(R.id.auto_hotpost);
        clk2auto_hpost.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
				auto2set(3,clk2auto_hpost);

			}
         });
        //設定是否要開啟後自動要執行那項動作
        clk2auto_hboard=(ImageView)findViewById(R.id.auto_hotboard);
        clk2auto_hboard.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
				auto2set(4,clk2auto_hboard);

			}
         });
      //設定是否要開啟後自動要執行那項動作
        clk2auto_starflag=(ImageView)findViewById(R.id.auto_starflag);
        clk2auto_starflag.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
				auto2set(5,clk2auto_starflag);
				
			}
         });
      //設定是否要開啟後自動要執行那項動作
        clk2auto_group=(ImageView)findViewById(R.id.auto_group);
        clk2auto_group.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				
				auto2set(6,clk2auto_group);
				
			}
         });
        
        //取得目前的設定模式(直列or橫列)
        SharedPreferences MY_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
        // Defaults to 0, the vertical mode, when nothing has been saved.
        act2board_mode=MY_SET.getInt(getString(R.string.tag_SAVE_ACT2BOARD_MODE), 0);//直向
        board_mode_set();
        
        
        //取得目前設定的自動執行按鈕
        auto2act_int=MY_SET.getInt(getString(R.string.tag_SAVE_AUTO_ACT), 0);
        //依讀取結果選定
        if(auto2act_int==1)
        	clk2auto_vboard.setImageResource(R.drawable.ic_lock_power_off_white);
        else if(auto2act_int==2)
        	clk2auto_fboard.setImageResource(R.drawable.ic_lock_power_off_white);
        else if(auto2act_int==3)
        	clk2auto_hpost.setImageResource(R.drawable.ic_lock_power_off_white);
        else if(auto2act_int==4)
        	clk2auto_hboard.setImageResource(R.drawable.ic_lock_power_off_white);
        else if(auto2act_int==5)
        	clk2auto_starflag.setImageResource(R.drawable.ic_lock_power_off_white);
        else if(auto2act_int==6)
        	clk2auto_group.setImageResource(R.drawable.ic_lock_power_off_white);
		//執行按鈕
        if(auto2act_int==2)
        {
        	// Auto-action 2 does not start a screen; it turns keep-login on quietly and forces the
        	// title source to BBS. The static flag may already be true from a previous instance,
        	// which is why it is set explicitly.
        	KEEP_TELNET =true;//重新執行時要處理好
        	keep_telnet_set(false);//沒有提示訊息
        	set_bbs_title(true);//強設定決策
        }
        else if(auto2act_int!=0){
			// Each remaining nonzero code maps to one target class. Case 1 repeats the board-mode
			// choice used by the board button.
			Intent intent = new Intent();
			if(auto2act_int==1)//看板
			{
				if(act2board_mode==1){//橫列圖示
					intent.setClass( Act_main.this,  Act_boards_fast.class);
				}else{
					intent.setClass( Act_main.this,  Act_boards_behind.class);
				}
			}
			else if(auto2act_int==3)
				intent.setClass( Act_main.this,  List2HOT_POST.class);
			else if(auto2act_int==4)
				intent.setClass( Act_main.this,  List2HOT.class);
			else if(auto2act_int==5)
				intent.setClass( Act_main.this,  List2star.class);
			else if(auto2act_int==6)
				intent.setClass( Act_main.this,  Group.class);
			
			startActivity(intent);        	
        }
        
        
	}
	//開啟最近閱讀列表
	public void clk2recent(View cvView){
		Intent intent = new Intent();
		intent.setClass( Act_main.this,  List2star_RECENT.class);
		startActivity(intent);
	}
	/**
	 * Selecting the current action again clears it to 0. Selecting a different one resets all six
	 * icons, locks only the chosen one and stores its code. For example, current 3 then tap 5
	 * stores 5, and current 5 then tap 5 stores 0.
	 */
	private void auto2set(int auto2int_select,ImageView auto2img_select)
	{
		if(auto2act_int!=auto2int_select)
		{
			//全部取消
			clk2auto_vboard.setImageResource(R.drawable.ic_triagle_cut);
	        clk2auto_fboard.setImageResource(R.drawable.ic_triagle_cut);
	        clk2auto_hpost.setImageResource(R.drawable.ic_triagle_cut);
	        clk2auto_hboard.setImageResource(R.drawable.ic_triagle_cut);
	        clk2auto_starflag.setImageResource(R.drawable.ic_triagle_cut);
	        clk2auto_group.setImageResource(R.drawable.ic_triagle_cut);
			//自己設定為鎖
			auto2img_select.setImageResource(R.drawable.ic_lock_power_off_white);
			auto2act_int=auto2int_select;
			
			Toast.makeText( Act_main.this,  "下次開啟時將自動執行!", Toast.LENGTH_LONG).show();   
		}
		else
		{
			auto2img_select.setImageResource(R.drawable.ic_triagle_cut);
			auto2act_int=0;
			
			Toast.makeText( Act_main.this,  "取消開啟時自動執行!", Toast.LENGTH_LONG).show();   
		}
        // commit() writes synchronously, so the choice is on disk before the next launch reads it
        // in create2do.
        SharedPreferences SAVE_MY_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
        SAVE_MY_SET.edit().putInt(getString(R.string.tag_SAVE_AUTO_ACT), auto2act_int).commit();
		
	}
	/***********************以上都是按鈕控制區**********************************/
	/***********************以下都是程式靜態區**********************************/
	
	//版本有更新時顯示更新說明並檢查ptt web
    private boolean check_new_version_pttweb(){
    	// Returns true only when the installed versionCode differs from the stored one. The return
    	// value is ignored by onCreate.
    	boolean new_version_is_have=false;
    	
    	// Stays 0 if the package lookup fails, which makes it differ from any stored positive
    	// version and so shows the notes.
    	int NOW_VERSION=0;//目前版本號碼
    	  
        PackageManager manager = this.getPackageManager();  
        try {  
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
            NOW_VERSION = info.versionCode;  
        } catch (PackageManager.NameNotFoundException e) {    
			e.printStackTrace();
        }  
    	
        
	    SharedPreferences MY_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
	    
	    // With nothing stored this defaults to 1, so a first launch shows the notes unless the
	    // installed versionCode is itself 1.
	    int OLD_VERSION=MY_SET.getInt("tag2my_version",1);//防呆
	    
	    if(NOW_VERSION!=OLD_VERSION)
	    {
	    	feedback_dialog(getString(R.string.update_msg));
	    	
	    	//處理完同時將資料存入
	        MY_SET.edit().putInt("tag2my_version", NOW_VERSION).commit();
	        
	        //順便檢查ptt web
	        check_pttweb_isOK(true);
	        
	        
	        new_version_is_have=true;
	    }
	   
	    return new_version_is_have;
    	
    }
	//讓使用者選擇是否要看Beauty等板的圖片
    private void check_show_board_dialog(){

    	// Records the answer as 1 (show) or -1 (hide) under tag_SAVE_HOT2SHOW_BEAUTY. It does not
    	// open the hot-post list or change HOT2SHOW_BEAUTY_NO itself. Dismissing without a button
    	// leaves the stored 0, so the dialog appears again.
    	new AlertDialog.Builder(this)
		.setTitle(" 看板文章顯示確認 !!")
		.setMessage("Beauty看板常含有較為裸露的圖片,如您已滿18歲且希望顯示請按下同意.\n(之後如想改變設定可長按熱門文章進行設定)")
		.setIcon(R.drawable.icon)
		.setPositiveButton("我已滿18歲並同意顯示", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(Act_main.this, "之後如想改變設定可長按熱門文章進行設定.", Toast.LENGTH_LONG).show(); 
						
						//存回去吧！
				        SharedPreferences SAVE_MY_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
				        SAVE_MY_SET.edit().putInt(getString(R.string.tag_SAVE_HOT2SHOW_BEAUTY), 1).commit();
					}
				})
		.setNegativeButton( "不同意顯示", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				Toast.makeText(Act_main.this, "之後如想改變設定可長按熱門文章進行設定.", Toast.LENGTH_LONG).show(); 
				
				//存回去吧！
		        SharedPreferences SAVE_MY_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
		        SAVE_MY_SET.edit().putInt(getString(R.string.tag_SAVE_HOT2SHOW_BEAUTY), -1).commit();
			}

		}).show();
    	
    	
    
    }
    
	//還是顯示一下關於介面
    static  void feedback_dialog2webview(Context SHOW_DIG,String MY_TITLE ,String INNER_MSG,boolean ZOOM_CTRL_ENA){
	
		
    	LayoutInflater inflater = LayoutInflater.from(SHOW_DIG);
    	View webview2dialog = inflater.inflate(R.layout.webview2dialog,null);
    	
    	WebView webView2reader = (WebView)webview2dialog.findViewById(R.id.webview2dialog);
    	webView2reader.getSettings().setBuiltInZoomControls(ZOOM_CTRL_ENA);
    	webView2reader.setBackgroundColor(Color.BLACK); // 黑底白字
    	// The fragment is concatenated as-is, so callers must pass valid HTML. ZOOM_CTRL_ENA only
    	// toggles the WebView's built-in zoom controls.
    	webView2reader.loadDataWithBaseURL("", "<html><style type=\"text/css\">A:link {color: #B1E3F3;}</style><font color='white'>"+INNER_MSG+"</font></html>","text/html" ,"UTF-8", null);
    	
    	new AlertDialog.Builder(SHOW_DIG)
	    	.setTitle(MY_TITLE)
	    	.setView(webview2dialog)
	    	.setNegativeButton( "取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
	
				}
	
			}).show();
    }
    /**
     * The positive button opens the HTML guide in feedback_dialog2webview. The negative button
     * runs a server check that always shows its result.
     */
    private void feedback_dialog(String amsg){
    	new AlertDialog.Builder(this)
    	.setTitle(" Read Me !!")
    	.setMessage(amsg)
    	.setIcon(R.drawable.icon)
    	.setPositiveButton("使用教學或建議", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					feedback_dialog2webview( Act_main.this, "使用教學或建議", 
							"<font size=\"5\" ><li><a href=\""+getString(R.string.fb_path)+"\"> 臉書專頁</a></li></font>"+
							"<font size=\"5\" ><li><a href=\""+getString(R.string.star5_path)+"\"> 建議鼓勵</a></li></font>"+
							"<font size=\"5\" ><li><a href=\"mailto:feedback@mail.example?subject=批踢踢一下問題回報&body=問題簡述與截圖\"> 直接來信</a></li></font>"+
							"<font size=\"5\" ><li><a href=\"https://guide.example/\"> 使用教學</a></li></font>"+
							"<font color=\"#FF8000\">[快速看板]</font><br>可滑動選取，預設有12個，<font color=\"#0080FF\">長按</font>可進行編輯或刪除(請注意英文大小寫!)，新增請按<b>+</b>(可備份或還原)<br>"+
							"<font color=\"#FF8000\">[閱讀文章]</font><br>按MENU可分享文章、星號標記與顯示設定(調整字體大小或自動開啟圖片等..)，上下音量鍵可快速捲動，手勢向右滑(→)可返回，手勢向左滑(←)則可進入<font color=\"#0080FF\">圖文模式</font>。"+
							"<br><font color=\"#FF8000\">[星號標記]</font><br>按MENU可備份、還原、還原刪除與自動檢查新推文。"+
							"<br><font color=\"#FF8000\">[搜尋功能]</font><br>輸入關鍵字後點選要搜尋的類型(標題、作者、全部)，搜尋全部會以關鍵字搜尋標題含內文，如果關鍵字是自己ID的話，該ID有推文過或轉錄過的文章都會搜尋到~十分強大!(PS.請勿使用在不法用途)"+
							"<br><font color=\"#FF8000\">[MENU按鍵]</font><br>部分手機如果沒有MENU實體鍵或海帶條的話這可能是您的手機系統已將它設定為長按或連點兩下HOME。"+
							"<br><font color=\"#FF8000\">[連線異常]</font><br>若點選後無顯示任何內容，請確認網路連線或批踢踢服務狀態是否正常，若有其他問題歡迎到臉書專頁回應。<br>"
							, false);
				}
			})
    	.setNegativeButton( "批踢踢服務狀態", new DialogInterface.OnClickListener() {
			// Passes true so the user sees the "checking" toast as well as the outcome.
			public void onClick(DialogInterface dialog, int which) {
				//檢查伺服器是否正常?
				check_pttweb_isOK(true);
			}

		}).show();    	
    	
    }
  //檢查批踢踢服務是否正常(已包含網路已連通等)
    private void check_pttweb_isOK( final boolean show_notice){
    	
    	if(Check_device2network()==false) {
       		return;
    	}
    	
		if(show_notice)
			Toast.makeText( Act_main.this,  "正在檢查PTT WEB 伺服器狀態..請稍待!", Toast.LENGTH_LONG).show();   
    	
  	   	
		// The network probe must run off the UI thread, so the outcome is sent as a Message:
		// what=1 for reachable, 2 for unreachable after the retry.
		new Thread() { 

		    boolean ptt_web_is_OK=false;
		    
		    @Override 

		    public void run() { 
	                try{
		                // An exception here leaves the flag false, so the finally block treats it
		                // as a first failure and retries.
		                ptt_web_is_OK = Auto2PTT_URLConnect_HEADER2CHECK_OK(getString(R.string.root_link_ptt_bbs));//檢查是否ＯＫ
		            
	                }
		    	    catch (Exception e) { 
			    		Log.e("tag", ""+e.getMessage()); 
		    		}//防止萬一會當掉
		    	    finally{
		    	    	
	    	 			Message msg_pttweb_state = new Message();
	   	     			if(ptt_web_is_OK)
	   	   	     			msg_pttweb_state.what = 1;
	   	     			else//2次補正
	   	     			{
	   	     				
			                	// A single retry: success on either attempt sends 1, and two
			                	// failures send 2.
			                	try {
									ptt_web_is_OK = Auto2PTT_URLConnect_HEADER2CHECK_OK(getString(R.string.root_link_ptt_bbs));
								} catch (IOException e) {
									e.printStackTrace();
								}//檢查是否ＯＫ
			            
		   	     				if(ptt_web_is_OK)
		   	     	    			msg_pttweb_state.what = 1;
		   	     				else
			   	     				msg_pttweb_state.what = 2;
	   	     			}
	    	 			//修改主執行緒UI
	    				handler2chk_PTTWEB.sendMessage(msg_pttweb_state);
		    	    }
		    } 
		}.start();     	
		
    }
  //線程Handler
    private  Handler handler2chk_PTTWEB = new  Handler() {
        @Override
        public void handleMessage(Message msg) {

                // 1 shows the image toast, 2 shows the failure dialog while the screen is still open. Any other value is ignored.
                switch (msg.what) {
                case  1:  
                	toast_image(getString(R.string.msg_pttweb_ok)+"\n\n(Your Android SDK = "+android.os.Build.VERSION.SDK_INT+")", R.drawable.icon_connected_ok);
                	break;
                case  2:  //代表失敗  	
                	// Skips the dialog if the activity is already finishing, because a dialog
                	// cannot be attached to a closing window.
                	if(!isFinishing())
                		pttweb_fail_dialog();
                	break;
                } 
            super.handleMessage(msg);  
        }
    };
    /**
     * Stacks the image above the toast's own view in a vertical layout and centers the toast on
     * screen.
     */
    private  void toast_image(String amsg, int img_res){//類似於Toast但可放圖片
    	Toast img_toast=	Toast.makeText( Act_main.this,  amsg, Toast.LENGTH_LONG);
		LinearLayout layout2setimg = new LinearLayout( Act_main.this); 
		layout2setimg.setOrientation(LinearLayout.VERTICAL); 

		
		ImageView img2vw = new ImageView( Act_main.this); 
		img2vw.setImageResource(img_res);

	    layout2setimg.addView(img2vw);
	    View text2vw = img_toast.getView(); // null for a text toast on the Robolectric host (and for targets of SDK 30 up)
	    // Falls back to a plain TextView holding the same message, so the text still appears under
	    // the image.
	    if (text2vw == null) { text2vw = new TextView( Act_main.this); ((TextView) text2vw).setText(amsg); }
	    layout2setimg.addView(text2vw); 	     	
       img_toast.setView(layout2setimg); 
       img_toast.setGravity(Gravity.CENTER, 0, 0);//螢幕中間顯示
       img_toast.show();//當呼叫show時會產生非阻塞訊息 
    }
	//彈出DIALOG來告訴使用者(經過2次測試還是不行)
    private void pttweb_fail_dialog(){
    	
    	// The message combines the failure string resource with the device's SDK level. The
    	// positive button opens the page at fb_path in whatever app handles ACTION_VIEW.
    	new AlertDialog.Builder(this) 
    	.setTitle(" 回報 ") 
    	.setMessage(getString(R.string.msg_pttweb_fail)+"\n\n(Your Android SDK = "+android.os.Build.VERSION.SDK_INT+")") 
    	.setIcon(R.drawable.icon) 
		.setPositiveButton("FB專頁",  
			new DialogInterface.OnClickListener() { 		     
			    public void onClick(DialogInterface dialog, int which) { 
			     Intent i =new  Intent(Intent.ACTION_VIEW,  
			       Uri.parse(getString(R.string.fb_path))); 
			     startActivity(i); 
			   } 		         
			  }) 
		.setNegativeButton( "取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
			 } 
			}).show();    	

    }
    //檢查裝置網路是否可用
    public boolean Check_device2network(){
    	boolean network_ok=false;
    	ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(cm.getActiveNetworkInfo()==null)
    	{
    		Toast.makeText( Act_main.this,  "提示: 網路連線尚未開啟!", Toast.LENGTH_LONG).show();
    	}
    	else
    	{
    		String msg2info="提示: 裝置使用的網路無法正常連線!";
    		if(!cm.getActiveNetworkInfo().isAvailable())
    			Toast.makeText( Act_main.this,  msg2info+"\n網路類型："+cm.getActiveNetworkInfo().getTypeName(), Toast.LENGTH_LONG).show();
    		else
    			network_ok=true;
    	}
    	return network_ok;
    }
}
