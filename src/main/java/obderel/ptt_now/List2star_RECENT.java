/*
 * Recently read article list that saves its rows in the RECENT_TITLE preferences as one
 * newline-separated string, two lines per row: a title, then link+@author#*old^^new$%.
 * Restore2list parses that string into parallel lists and rebuilds the title adapter. Store2list
 * writes the same lists back, and go2reader opens Reader for a row by indexing them. The top bar
 * toggles whether recent saving is enabled.
 */
package obderel.ptt_now;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class List2star_RECENT extends List2star{
	
	boolean glb_recent2save=true; //default = on
	
	/**
	 * RECENT_SAVE defaults to true, so the label reads enabled until the user turns it off.
	 */
	void setTopBar(){
		//判斷是否啟用最近瀏覽記錄
		glb_recent2save=getSharedPreferences("RECENT_TITLE", MODE_PRIVATE).
				getBoolean("RECENT_SAVE",true);
		
		//最上方的TITLE
		TextView topbar=(TextView)findViewById(R.id.text2star);
		
		topbar.setText("最近瀏覽"+(glb_recent2save?"(啟用)":"(停用)"));
		topbar.setClickable(true);
		topbar.setBackgroundResource(R.drawable.back_color2clk);
		topbar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Each tap flips the flag and commits it at once before refreshing the label.
				glb_recent2save=!glb_recent2save;
				SharedPreferences MY_SET = getSharedPreferences("RECENT_TITLE", MODE_PRIVATE);
				MY_SET.edit().putBoolean("RECENT_SAVE",glb_recent2save).commit();
				
				TextView topbar=(TextView)findViewById(R.id.text2star);
				topbar.setText("最近瀏覽"+(glb_recent2save?"(啟用)":"(停用)"));
			}
		});
		
		ImageView btn2recent=(ImageView)findViewById(R.id.btn_recent);
		btn2recent.setClickable(false);
		btn2recent.setVisibility(ImageView.INVISIBLE);
	}
	
	void add2MENU_list(Menu menu){
		// Order values 1, 2 and 11 put recover first and clear last.
		menu.add(Menu.NONE, MENU_RECOVER, 1, "還原已刪除 ").setIcon(android.R.drawable.ic_menu_revert);
		menu.add(Menu.NONE, MENU_CLEAR, 11, "清空所有標記 ").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, MENU_FLASH, 2, "檢查新推文 ").setIcon(android.R.drawable.ic_menu_recent_history);
	}
	//override
	void go2reader(int position){
		Intent intent = new Intent();
		intent.setClass(List2star_RECENT.this, Reader.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("link", this.paths.get(position));
		bundle.putString("title2clk", items.get(position));
		bundle.putString("author2clk", this.authors.get(position));
		bundle.putBoolean("star_history", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//override
	void Restore2list(){
		//recover all settings
		SharedPreferences MY_SET=getSharedPreferences("RECENT_TITLE", MODE_PRIVATE);
		glb_empty2star=MY_SET.getBoolean("RECENT_EMPTY",true);
		glb_str2star=MY_SET.getString("RECENT_ALL2string", "");
		
		//基本定義
		String tmp_line;
		String line;
		int start=-1;
		int end=-1;
		int echo_length=glb_str2star.length();
		
		items=new ArrayList<String>();
		paths=new ArrayList<String>();
		boards=new ArrayList<String>();
		dummys=new ArrayList<String>();
		authors=new ArrayList<String>();
		OLD_length=new ArrayList<Integer>();
		NEW_length=new ArrayList<Integer>();
		
		if (!glb_empty2star){
			// Each pass reads two lines and inserts at index 0, which reverses the stored order.
			// Store2list writes from the last row down, so rows A,B,C are stored as C,B,A and read
			// back as A,B,C.
			while(end+1<echo_length){
				start=end+1;
				end=glb_str2star.indexOf( "\n", start );
				if (end==-1) break;
				//get first line
				tmp_line=glb_str2star.substring( start, end );
				if (tmp_line==null) continue;
				
				//Title
			items.add(0, tmp_line);
				//get second line (since always addline twice)
				start=end+1;
				end=glb_str2star.indexOf( "\n", start );
				line=glb_str2star.substring(start, end);

				//link to paths, and boards
			paths.add(0,"http"+BIRD_LIB.getSubString("http",".html", line)+".html");
				// The link is rebuilt from the text between http and .html. The board name comes
				// after man/ for man-path links, else after bbs/.
				if (line.contains("www.ptt.cc/man/"))
			boards.add(0,BIRD_LIB.getSubString("man/", "/", line));
				else
			boards.add(0,BIRD_LIB.getSubString("bbs/", "/", line));
				//author
			authors.add(0,BIRD_LIB.getSubString("+@","#*", line));	
				//OLD_length
				tmp_line=BIRD_LIB.getSubString("#*","^^", line);
				if (tmp_line==null) OLD_length.add(0,0); //初始值
				else OLD_length.add(0,Integer.parseInt(tmp_line));
				//NEW_length
				tmp_line=BIRD_LIB.getSubString("^^","$%", line);
				// Missing counts default to 0. The tag becomes TAG_NEW when new exceeds old (e.g.
				// old 5, new 8), DEL when new is -1, and empty otherwise.
				if (tmp_line==null) NEW_length.add(0,0); //初始值
				else NEW_length.add(0,Integer.parseInt(tmp_line));
				//dummy2others
				if (OLD_length.get(0)<NEW_length.get(0))
			dummys.add(0,getString(R.string.TAG_NEW));
				else if (NEW_length.get(0)==-1)
			dummys.add(0,"DEL");
				else dummys.add(0,"");	
			}
		} 
		else
	ADD_STAR_CELL(0, "無標記的文章..", "","","", "", 0, 0);
		make_new_MyAdapter2title();
	}
	
	//override
	void Store2list(){
		
		String path2add;
		//get counts of all lists
		if (!glb_empty2star){
				ListView list=this.getListView();
			
				glb_str2star="";
				// The row count comes from the ListView and must match the length of the parallel
				// lists.
				for(int i = list.getCount() - 1; i >= 0; i--) {
					path2add=paths.get(i);
					// 這邊不檢查 & overwrite
					glb_str2star+=items.get(i)+"\n";
					glb_str2star+=(path2add+"+@"+
									authors.get(i)+"#*"+
									OLD_length.get(i)+"^^"+
									NEW_length.get(i)+"$%"+
									"\n");
				}
		}
		//store all settings
		SharedPreferences MY_SET=getSharedPreferences("RECENT_TITLE", MODE_PRIVATE);
		// When the empty flag is set the string is not rebuilt, so its previous content is saved
		// unchanged.
		MY_SET.edit().putBoolean("RECENT_EMPTY",glb_empty2star)
			.putString("RECENT_ALL2string", glb_str2star)
		.commit();
	}
	
}
