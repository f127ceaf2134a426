package obderel.ptt_now;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The article screen. It fetches the web page of the link, shows the article with its pushes,
 * links and pictures (pttnow2gallery:// links that open Act_gallery, or in place when the display
 * settings auto-open them), and leaves the length for the star list and a record for the recent
 * list. Its menu pushes, replies, edits and deletes through the BBS, stars and shares the article
 * and sets the display. The volume keys scroll it a page; a swipe right closes it, a swipe left
 * opens its pictures in Act_gallery.
 */
public class Reader extends PTT_ACT {
	/**
	 * The article last shown, as HTML with every picture still an img tag; Act_gallery reads it.
	 */
	static String glb_web2text2full=null;

	String glb_link,glb_title,glb_author,glb_board,glb_aid;
	/** True when opened from the star list, where the article already is a star. */
	boolean glb_star_history;
	/** Length of the cut article, measured as List2star.Check2STAR_1by1 measures it. */
	int glb_length=0;
	ProgressDialog myProcess2Dialog=null;
	/** This screen's body as HTML, for the display settings; null until shown. */
	String glb_html=null;
	/** Picasso holds its targets weakly, so the pictures loading in place are held here. */
	List<Target> glb_pic2targets=new ArrayList<Target>();
	float glb_touch2x,glb_touch2y;

	//##############MENU: the numbers are PTT_LIB's article options
	protected static final int MENU_PUSH=1,
	MENU_REPLY=2,
	MENU_DELETE=4,
	MENU_EDIT=5,
	MENU_STAR=11,
	MENU_SHARE=12,
	MENU_SET=13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader);
		Bundle b=getIntent().getExtras();
		glb_link=b.getString("link");
		// The title may be HTML (pinned rows, search results) and is stored line by line, so tags
		// and newlines go.
		glb_title=Html.fromHtml(b.getString("title2clk","")).toString().replaceAll("\n"," ");
		glb_author=b.getString("author2clk","").replaceAll("\n"," ");
		glb_star_history=b.getBoolean("star_history",false);
		glb_board=BIRD_LIB.getSubString("www.ptt.cc/bbs/","/",glb_link);
		glb_aid=PTT_LIB.LINK2AID_DEC(glb_link);

		TextView text2menu=new TextView(this);
		text2menu.setText("  選單  ");
		text2menu.setTextSize(18);
		text2menu.setPadding(8,12,8,12);
		text2menu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){openOptionsMenu();}
		});
		((LinearLayout)findViewById(R.id.linearLayout_MENU_BAR_ITEM)).addView(text2menu);
		((TextView)findViewById(R.id.text2title)).setText(glb_title+"\n"+glb_author);
		load2web();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinkCopy_MovementMethod.bird2setact(this);
	}

	@Override
	public void onDestroy() {
		if(!Act_main.KEEP_TELNET)
			PTT_LIB.DISCONNET_PTT();
		super.onDestroy();
	}

	void load2web() {
		myProcess2Dialog=ProgressDialog.show(this,"讀取文章中..","請稍待..",true,true);
		new Thread(){
			@Override
			public void run(){
				String web=null;
				try{
					web=Auto2PTT_URLConnect2getWEB(glb_link);
				}catch(Exception e){
					Log.e("reader",""+e.getMessage());
				}
				handler.sendMessage(handler.obtainMessage(1,List2star.CUT2INNER(Reader.this,glb_link,web)));
			}
		}.start();
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			myProcess2Dialog.dismiss();
			show2web((String)msg.obj);
		}
	};

	void show2web(String inner) {
		// Under 10 characters counts as 0, as in the star check, which then marks the star DEL.
		glb_length=inner==null||inner.length()<10?0:inner.length();
		getSharedPreferences("STAR_TITLE",MODE_PRIVATE).edit().putInt("NEW_LENGTH",glb_length).commit();
		if(glb_length==0){
			Toast.makeText(this,"   請確認:\n正常的網路連線或PTT網頁版是否正常.\n",Toast.LENGTH_LONG).show();
			return;
		}
		// The meta lines (作者, 看板, 標題, 時間) become the header; the rest is the body.
		Matcher m=Pattern.compile("<div class=\"article-metaline(-right)?\"><span class=\"article-meta-tag\">(.*?)</><span class=\"article-meta-value\">(.*?)</>\n?").matcher(inner);
		String head="";
		int end=0;
		while(m.find()){
			head+=m.group(2)+" : "+m.group(3)+"\n";
			end=m.end();
		}
		show2reader(head.length()==0? glb_title+"\n"+glb_author : head.trim(),BIRD_LIB.CTRL2COLOR_INNER(inner.substring(end)));
		save2recent();
	}

	/**
	 * Shows a header and a body in which "</>" closes a colour and "\n" breaks a line, the body as
	 * show2inner sets it; glb_web2text2full keeps the pictures for Act_gallery.
	 */
	void show2reader(String head,String body) {
		glb_web2text2full=glb_html=body.replaceAll("</>","</font>").replaceAll("\n","<br>");
		((TextView)findViewById(R.id.text2title)).setText(Html.fromHtml(head.replaceAll("\n","<br>")));
		show2inner();
	}

	/**
	 * The body in the display settings' font size. With auto-open on, each picture shows in place
	 * (Picasso loads it off the UI thread) and a tap on it still opens the gallery.
	 */
	void show2inner() {
		SharedPreferences SAVE_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
		final TextView text2inner=(TextView)findViewById(R.id.text2inner);
		text2inner.setTextSize(SAVE_SET.getInt(getString(R.string.tag_SAVE_READER_TEXT_SIZE),16));
		if(glb_html==null) return;
		boolean auto2pic=SAVE_SET.getBoolean(getString(R.string.tag_SAVE_READER_AUTO_PIC),false);
		String html=glb_html.replaceAll("<img src=\"([^\"]+)\"[^>]*>","<a href=\"pttnow2gallery://$1\">"+(auto2pic?"<img src=\"$1\">":"[圖片]")+"</a>");
		text2inner.setText(Html.fromHtml(html,!auto2pic?null:new Html.ImageGetter(){
			public Drawable getDrawable(String src){
				final LevelListDrawable pic=new LevelListDrawable();
				pic.addLevel(0,0,getResources().getDrawable(R.drawable.stat_notify_sync_anim0));
				pic.setBounds(0,0,32,32);
				Target pic2load=new Target(){
					public void onBitmapLoaded(Bitmap bitmap,Picasso.LoadedFrom from){
						pic.addLevel(1,1,new BitmapDrawable(getResources(),bitmap));
						pic.setLevel(1);
						// As wide as the picture, at most the text's width.
						int w=text2inner.getWidth()>0?Math.min(bitmap.getWidth(),text2inner.getWidth()):bitmap.getWidth();
						pic.setBounds(0,0,w,bitmap.getHeight()*w/bitmap.getWidth());
						text2inner.setText(text2inner.getText());
					}
					public void onBitmapFailed(Drawable errorDrawable){}
					public void onPrepareLoad(Drawable placeHolderDrawable){}
				};
				glb_pic2targets.add(pic2load);
				Picasso.with(Reader.this).load(src.replaceFirst("^//","https://")).into(pic2load);
				return pic;
			}
		},null));
		text2inner.setMovementMethod(LinkCopy_MovementMethod.getInstance());
	}

	/** Font size and auto-open pictures, kept in SAVE_SET and shown at once. */
	void set2display() {
		final SharedPreferences SAVE_SET=getSharedPreferences("SAVE_SET",MODE_PRIVATE);
		LinearLayout set2view=new LinearLayout(this);
		set2view.setOrientation(LinearLayout.VERTICAL);
		set2view.setPadding(16,16,16,16);
		final TextView size2text=new TextView(this);
		// Sizes 10 to 30 sp.
		final SeekBar size2bar=new SeekBar(this);
		size2bar.setMax(20);
		size2bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar bar,int progress,boolean fromUser){size2text.setText("字體大小: "+(progress+10));}
			public void onStartTrackingTouch(SeekBar bar){}
			public void onStopTrackingTouch(SeekBar bar){}
		});
		size2bar.setProgress(SAVE_SET.getInt(getString(R.string.tag_SAVE_READER_TEXT_SIZE),16)-10);
		size2text.setText("字體大小: "+(size2bar.getProgress()+10));
		final CheckBox auto2pic=new CheckBox(this);
		auto2pic.setText("自動開啟圖片");
		auto2pic.setChecked(SAVE_SET.getBoolean(getString(R.string.tag_SAVE_READER_AUTO_PIC),false));
		set2view.addView(size2text);
		set2view.addView(size2bar);
		set2view.addView(auto2pic);
		new AlertDialog.Builder(this).setView(set2view).setIcon(R.drawable.icon).setTitle("顯示設定")
		.setPositiveButton("確認",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				SAVE_SET.edit().putInt(getString(R.string.tag_SAVE_READER_TEXT_SIZE),size2bar.getProgress()+10)
				.putBoolean(getString(R.string.tag_SAVE_READER_AUTO_PIC),auto2pic.isChecked()).commit();
				show2inner();
			}
		}).setNegativeButton("取消",null).show();
	}

	void share2article() {
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,"與您分享批踢踢文章");
		intent.putExtra(Intent.EXTRA_TEXT,glb_title+"\n"+glb_link);
		startActivity(Intent.createChooser(intent,getTitle()));
	}

	/** The article's pictures in Act_gallery, opened on the first; an article without pictures opens nothing. */
	void open2gallery() {
		Matcher m=Pattern.compile("<img src=\"([^\"]+)\"").matcher(glb_html==null?"":glb_html);
		if(!m.find()) return;
		startActivity(new Intent(this,Act_gallery.class).putExtra("link_pic2clk",m.group(1).replaceFirst("^//","https://")));
	}

	/** The volume keys scroll the article a page up or down. */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		if(keyCode!=KeyEvent.KEYCODE_VOLUME_UP&&keyCode!=KeyEvent.KEYCODE_VOLUME_DOWN)
			return super.onKeyDown(keyCode,event);
		((ScrollView)findViewById(R.id.scroll2inner)).pageScroll(keyCode==KeyEvent.KEYCODE_VOLUME_UP?View.FOCUS_UP:View.FOCUS_DOWN);
		return true;
	}

	/**
	 * A mostly horizontal swipe of over 80px, as Act_boards_behind tells one: right closes the
	 * article, left opens its pictures. The views get it as a cancel, so no link under the finger
	 * opens.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			glb_touch2x=ev.getRawX();
			glb_touch2y=ev.getRawY();
		}
		else if(ev.getAction()==MotionEvent.ACTION_UP){
			float shift_X=ev.getRawX()-glb_touch2x;
			if(Math.abs(shift_X)>80&&Math.abs(ev.getRawY()-glb_touch2y)/Math.abs(shift_X)<0.3){
				if(shift_X>0) finish();
				else open2gallery();
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * After the report of a push (state 11, or 12 after a notice) the article is read on over the
	 * BBS, from the pager, for bbs2update.
	 */
	@Override
	void cansel_dialog() {
		if(PTT_LIB.glb_PTT_STATE==11) PTT_LIB.CMD2RIGHT();
		if(PTT_LIB.glb_PTT_STATE!=11&&PTT_LIB.glb_PTT_STATE!=12) return;
		PTT_LIB.BBS_INNER="";
		PTT_LIB.mThread2TELNET_PAUSE=false;
	}

	/**
	 * The article read over the BBS after a push (state 12): shown like a mail, first three lines
	 * as the header, then scrolled to the newest pushes.
	 */
	@Override
	void bbs2update(String bbs_data) {
		if(PTT_LIB.glb_PTT_STATE!=12||bbs_data==null) return;
		String s=PTT_LIB.REMOVE_BBS_CTRL_2(PTT_LIB.REMOVE_BBS_CTRL(bbs_data,"(ptt.cc)"));
		int end=0;
		for(int i=0;i<3&&s.indexOf("\n",end)!=-1;i++) end=s.indexOf("\n",end)+1;
		show2reader(s.substring(0,end).trim(),s.substring(end));
		final ScrollView scroll=(ScrollView)findViewById(R.id.scroll2inner);
		scroll.post(new Runnable(){
			public void run(){scroll.fullScroll(View.FOCUS_DOWN);}
		});
	}

	/** The two-line record the star and recent lists restore. */
	String record2list() {
		return glb_title+"\n"+glb_link+"+@"+(glb_author.length()==0?"   ":glb_author)+"#*"+glb_length+"^^"+glb_length+"$%"+"\n";
	}

	void save2recent() {
		SharedPreferences MY_SET=getSharedPreferences("RECENT_TITLE",MODE_PRIVATE);
		if(!MY_SET.getBoolean("RECENT_SAVE",true)) return;
		String all=MY_SET.getBoolean("RECENT_EMPTY",true)? "" : MY_SET.getString("RECENT_ALL2string","");
		// An earlier record of the same link is dropped; appended last, the article shows on top.
		all=all.replaceAll("(?m)^.*\n"+Pattern.quote(glb_link)+"\\+@.*\n","");
		MY_SET.edit().putBoolean("RECENT_EMPTY",false).putString("RECENT_ALL2string",all+record2list()).commit();
	}

	void add2star() {
		// The star list rewrites its stars from memory when it pauses, and this article is one of them.
		if(glb_star_history){
			Toast.makeText(this,"此文已在星號標記中!",Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences MY_STARS=getSharedPreferences("STAR_TITLE",MODE_PRIVATE);
		MY_STARS.edit().putBoolean("STAR_EMPTY",false)
		.putString("STAR_ALL2string",MY_STARS.getString("STAR_ALL2string","")+record2list())
		.commit();
		Toast.makeText(this,"已星號標記此文!",Toast.LENGTH_SHORT).show();
	}

	//###########MENU
	@Override
	public boolean onCreateOptionsMenu(Menu crMenu) {
		crMenu.add(0,MENU_PUSH,1,"推文 ");
		crMenu.add(0,MENU_REPLY,2,"回文 ");
		crMenu.add(0,MENU_STAR,3,"星號標記 ");
		crMenu.add(0,MENU_EDIT,4,"編輯文章 ");
		crMenu.add(0,MENU_DELETE,5,"刪除文章 ");
		crMenu.add(0,MENU_SHARE,6,"分享 ");
		crMenu.add(0,MENU_SET,7,"顯示設定 ");
		return super.onCreateOptionsMenu(crMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem it) {
		if(it.getItemId()==MENU_STAR)
			add2star();
		else if(it.getItemId()==MENU_SHARE)
			share2article();
		else if(it.getItemId()==MENU_SET)
			set2display();
		else if(bbs2ready()){
			switch(it.getItemId()){
			case MENU_PUSH: push_dialog(); break;
			case MENU_REPLY: reply_dialog(); break;
			case MENU_EDIT: act2bbs(MENU_EDIT,""); break;
			case MENU_DELETE:
				new AlertDialog.Builder(this).setTitle(" 回報 ").setMessage("確定要刪除此文?")
				.setPositiveButton("確定",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){act2bbs(MENU_DELETE,"");}
				}).setNegativeButton("取消",null).show();
				break;
			}
		}
		return super.onOptionsItemSelected(it);
	}

	/** BBS actions need a /bbs/ article (board and AID) and a stored ID, which is asked for first. */
	boolean bbs2ready() {
		if(glb_aid==null||glb_board==null){
			Toast.makeText(this,"此文章無法使用BBS功能..",Toast.LENGTH_SHORT).show();
			return false;
		}
		SharedPreferences MY_SET2PTT=getSharedPreferences("MY_SET",MODE_PRIVATE);
		if(MY_SET2PTT.getString("MY_PTT_ID","").length()>0) return true;
		setPTT_ID(null,"",MY_SET2PTT.getString("MY_PTT_PASSWORD",""),MY_SET2PTT.getBoolean("MY_PTT_KICK",true));
		return false;
	}

	/** Reuses a live session from the main menu, or starts a new one, then runs the article option. */
	void act2bbs(int option,String msg2push) {
		set_handler_telnet();
		if(!need2relink()){
			PTT_LIB.CMD2END();
			PTT_LIB.PTT_CLEAR();
			PTT_LIB.glb_PTT_STATE=2;
		}
		else{
			PTT_LIB.DISCONNET_PTT();
			PTT_LIB.PTT_INITAIL();
			kill_service2PTT_LIB();
		}
		LINK2PTT_AUTO(glb_link,glb_board,glb_title,msg2push,option);
	}

	void push_dialog() {
		final View edit2view=LayoutInflater.from(this).inflate(R.layout.edit2view_just1,null);
		final AutoCompleteTextView input2BBone=(AutoCompleteTextView)edit2view.findViewById(R.id.input2BBone);
		input2BBone.setHint("推文內容");
		edit2view.findViewById(R.id.imageView2clr).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){input2BBone.setText("");}
		});
		DialogInterface.OnClickListener push2go=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				// The key typed after X: 1 推, 2 噓, 3 →.
				PTT_LIB.OPTION2PUSH=which==DialogInterface.BUTTON_POSITIVE? 1 : which==DialogInterface.BUTTON_NEGATIVE? 2 : 3;
				act2bbs(MENU_PUSH,input2BBone.getText().toString());
			}
		};
		new AlertDialog.Builder(this).setView(edit2view).setIcon(R.drawable.icon).setTitle(glb_title)
		.setPositiveButton("推",push2go).setNegativeButton("噓",push2go).setNeutralButton("→",push2go).show();
	}

	void reply_dialog() {
		final View edit2view=LayoutInflater.from(this).inflate(R.layout.edit2view_reply,null);
		// The text itself is written in the editor dialog once the BBS has quoted the article.
		edit2view.findViewById(R.id.input2reply).setVisibility(View.GONE);
		// The reply-only block: where to (OPTION2REPLY_WHERE 1 F, 2 M, 3 B) and whether to quote.
		final RadioGroup where=new RadioGroup(this);
		String[] where2name={"回應至看板","回信至作者信箱","二者皆是"};
		for(int i=0;i<3;i++){
			RadioButton where2btn=new RadioButton(this);
			where2btn.setId(i+1);
			where2btn.setText(where2name[i]);
			where.addView(where2btn);
		}
		where.check(PTT_LIB.OPTION2REPLY_WHERE);
		final CheckBox ref=new CheckBox(this);
		ref.setText("引用原文");
		ref.setChecked(PTT_LIB.OPTION2REPLY_REF);
		LinearLayout SON2layout=(LinearLayout)edit2view.findViewById(R.id.LL_reply_extra);
		SON2layout.addView(where);
		SON2layout.addView(ref);

		final Button BTN_PTT_ID=(Button)edit2view.findViewById(R.id.BB2SET_PTTID);
		final SharedPreferences MY_SET2PTT=getSharedPreferences("MY_SET",MODE_PRIVATE);
		showPTT_ID(BTN_PTT_ID,MY_SET2PTT.getString("MY_PTT_ID",""));
		BTN_PTT_ID.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				setPTT_ID(BTN_PTT_ID,
						MY_SET2PTT.getString("MY_PTT_ID",""),
						MY_SET2PTT.getString("MY_PTT_PASSWORD",""),
						MY_SET2PTT.getBoolean("MY_PTT_KICK",false));
			}
		});
		final CheckBox check2reply_signal2pttnow=(CheckBox)edit2view.findViewById(R.id.check2reply_signal2pttnow);

		new AlertDialog.Builder(this).setView(edit2view).setIcon(R.drawable.icon).setTitle("回文: "+glb_title)
		.setPositiveButton("確認",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				PTT_LIB.OPTION2REPLY_WHERE=where.getCheckedRadioButtonId();
				PTT_LIB.OPTION2REPLY_REF=ref.isChecked();
				PTT_LIB.OPTION2REPLY_SIGNAL2PTTNOW=check2reply_signal2pttnow.isChecked();
				PTT_LIB.BBS_REPLY_TITLE="Re: "+glb_title.replaceFirst("^R[Ee]: ","");
				act2bbs(MENU_REPLY,"");
			}
		}).setNegativeButton("取消",null).show();
	}
}
