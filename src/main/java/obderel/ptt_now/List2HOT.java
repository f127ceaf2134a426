/*
 * Shows the hot-boards list. onCreate starts a background download of the hot boards page, and the
 * worker thread posts a message code to the handler. On the UI thread, the handler either parses
 * the page into parallel lists and installs the adapter, or shows a network error toast. Tapping a
 * row opens List2TITLES for that board, and the long-press menu adds the board to the quick-board
 * list kept in the "MY_SET" preferences. rotate2do rebuilds the layout and ad banner at creation
 * and on every configuration change.
 */
package obderel.ptt_now;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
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

import java.util.ArrayList;
import java.util.List;

public class List2HOT extends Act_basic2ptt_list {
	 
/**
 * Built by Catch_title; onListItemClick also passes it the tapped position through color_title.
 */
MyAdapter2title glb_title_List;
	
	/**
	 * Catch_title fills these lists together, one element per parsed board, so one position
	 * indexes the title, board name, path, popularity and label of the same row.
	 */
	private List<String> items = null; 
	private List<String> paths = null;
	private List<String> boards = null;
	private List<String> populars = null;
	private List<String> dummy = null;
	String glb_str2star = "";
	boolean glb_empty2star = true;
	/**
	 * Message code the download thread sends on success; 1 selects Catch_title in the handler.
	 */
	int process_case = 1;
	public ProgressDialog myProcess2Dialog = null;
	/**
	 * glb_WEB_CONTENT holds the last downloaded page; the download thread writes it and
	 * Catch_title reads it.
	 */
	String glb_WEB_CONTENT = ""; String glb_title2sel = "拜託別跟我一樣的我鳥我鳥DUMMY標題";
	
	protected static final int Long2click2copy=13;
	
	    private Handler handler = new Handler(){           
        	
        	 @Override
	      	 public void handleMessage(Message msg) {
        		
        		// Code 1 means a page of at least 20 characters arrived; code 10 means the
        		// download failed or was too short.
        		switch (msg.what)
        		 {
	        case 1:
	        	Catch_title();
		
		break;
		
	        case 10:
			Toast.makeText(List2HOT.this,"   請確認:\n正常的網路連線或PTT網頁版是否正常.\n",Toast.LENGTH_LONG).show();
		break;
			       	
        	 }		
  	super.handleMessage(msg); 

        }
        
	    };
	    public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
            		rotate2do();
}
    protected void onCreate(Bundle icicle) {
	super.onCreate(icicle); 
		
	// The layout is set before the download starts, because Catch_title later installs the adapter
	// on this layout's list.
	rotate2do();
	
	process_case = 1;
	process2getWEB_CONTENT(getString(R.string.root_link_ptt_basic)+"/bbs/hotboards.html","查詢中..");

	
    }
    
    
    private void rotate2do(){
    	 setContentView(R.layout.titles2list);                
	
	    AdView adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(getString(R.string.ad_code));	
	    
	    LinearLayout ad2layout = (LinearLayout) findViewById(R.id.AD2LISTS_Layout);
	    ad2layout.addView(adView);	
	
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);				
					
	    TextView BoardView=(TextView)findViewById(R.id.text2star);
	    BoardView.setText("熱門看板");
	    // Long-pressing a row then calls onCreateContextMenu.
	    registerForContextMenu(this.getListView());
    }
    
    protected void onListItemClick(ListView l, View v, int position, long id) {
	 glb_title_List.color_title(glb_title2sel, position);	
		
		Intent intent = new Intent();
		
		intent.setClass(this, List2TITLES.class);
		Bundle bundle = new Bundle(); 
		
		// The board name comes from boards, not items, because items holds the displayed titles;
		// the board opens at its index page.
		bundle.putString("hot2board",boards.get(position));
		bundle.putString("index2board","/index.html");
		intent.putExtras(bundle);
	        startActivity(intent);
		

                Toast.makeText(this, ""+items.get(position),Toast.LENGTH_SHORT).show();
		}
		
	
	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
	   		menu.setHeaderTitle("要如何處理這個項目?");
	   		menu.add(0,Long2click2copy,1,"加入到快速看板"); 

	   		super.onCreateContextMenu(menu, v, menuInfo);  		                          	
	   		

	    }
	  public boolean onContextItemSelected(MenuItem item){	   		                          	
   			
   			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();    
   			String board2add;
   			SharedPreferences MYBOARDS;
   			switch(item.getItemId()){		  				  
		case Long2click2copy: 		
			
			// info.position indexes boards directly because the adapter rows keep the order in
			// which Catch_title parsed them.
			board2add = boards.get(info.position);
			// BOARD12 is committed after fast_board_text is built, so that default list keeps the
			// user's twelfth board.
			MYBOARDS = getSharedPreferences("MY_SET", MODE_PRIVATE);
			String fast_board_text = MYBOARDS.getString("BOARD1","Android")+"\n"+MYBOARDS.getString("BOARD2","Beauty")+"\n"+MYBOARDS.getString("BOARD3","joke")+"\n"+
              	                          MYBOARDS.getString("BOARD4","Stock")+"\n"+MYBOARDS.getString("BOARD5","MobileComm")+"\n"+MYBOARDS.getString("BOARD6","movie")+"\n"+
              	           MYBOARDS.getString("BOARD7","StupidClown")+"\n"+MYBOARDS.getString("BOARD8","Tech_Job")+"\n"+MYBOARDS.getString("BOARD9","Food")+"\n"+
              	           MYBOARDS.getString("BOARD10","Boy-Girl")+"\n"+MYBOARDS.getString("BOARD11","part-time")+"\n"+MYBOARDS.getString("BOARD12","NBA")+"\n";
			MYBOARDS.edit().putString("BOARD12",board2add).commit();	
	     // If NEWBOARDS was never saved, it starts from the twelve-line list built above, so the
	     // first add of board X stores those twelve lines plus "X\n". Later adds only append.
	     MYBOARDS.edit().putString("NEWBOARDS",MYBOARDS.getString("NEWBOARDS",fast_board_text)+board2add+"\n").commit(); 		    	

				    Toast.makeText(this,"加入完成!",Toast.LENGTH_SHORT).show(); 

	           break;        
			  				  


           default:
	    break;
        	    	
   	    } 
	           
           return super.onContextItemSelected(item);
   	}      
      // Parses the hot boards page line by line into board names, popularity and titles
      private void Catch_title(){
	int pos2, pos_tmp;
	String line_tmp;
	// The appended newline lets indexOf find the end of the last line. Each step sets pos_tmp one
	// past the previous newline and pos2 on the next one, and the text between them is one line.
	glb_WEB_CONTENT+="\n";
	int glb_WEB_LENGTH = (glb_WEB_CONTENT == null) ? 0 : (glb_WEB_CONTENT.length());		        
	pos2=0;
	items = new ArrayList<String>(); 
	paths = new ArrayList<String>();
	boards = new ArrayList<String>();
	populars = new ArrayList<String>(); 
	dummy = new ArrayList<String>(); 

	// Parsing stops once no more than ten characters remain past the current newline.
	while(pos2+10< glb_WEB_LENGTH){
		pos_tmp = (pos2=pos2+1);
		pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
		line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);
		
		// After the entry marker the code expects one skipped line, the board-name line, the
		// board-nuser popularity line, another skipped line, and then the title line.
		if(line_tmp.indexOf("<div class=\"b-ent\">")!=-1){				
				pos_tmp = (pos2=pos2+1);
				pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
				line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);	        			        			
			
				pos_tmp = (pos2=pos2+1);
				pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
				line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);	        			        			
				String line2tmp = BIRD_LIB.getSubString("\"board-name\">","</",line_tmp);	
				// A null board name skips the whole entry, so no list grows and positions stay
				// aligned.
				if(line2tmp!=null){
					// Spaces are removed and the ends trimmed, so an extracted "Foo " becomes
					// "Foo".
					line2tmp = line2tmp.replaceAll(" ",""); 
					line2tmp = line2tmp.trim();
					
					
					boards.add(line2tmp);
					paths.add(getString(R.string.root_link_ptt_bbs)+line2tmp+"/index.html");						
				
					pos_tmp = (pos2=pos2+1);
					pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
					line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);	        			        			
	
					line2tmp = BIRD_LIB.getSubString("\"board-nuser\">","</div>",line_tmp);	
					line2tmp = BIRD_LIB.getSubString("\">","</",line2tmp);	
															
					// A fixed label is added per row so dummy stays as long as the other lists.
					dummy.add("人氣");  				        			      				
					populars.add(line2tmp);   				        			      				
					pos_tmp = (pos2=pos2+1);
					pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
					line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);
					pos_tmp = (pos2=pos2+1);
					pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
					line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);	        			        			
					line2tmp = BIRD_LIB.getSubString("\">","</div>",line_tmp);	
					if(line2tmp!=null){
						// The "&#9678;" entity is stripped from the title. A null title is still
						// added, which keeps items aligned with boards.
						line2tmp = line2tmp.replaceAll("&#9678;","");		     				        			      				         			  	
					}
					items.add(line2tmp);
				 
				}				        			      				         			  	
		} 
	}

	
	
	// GEN_list_cell receives the row count.
	glb_title_List = new MyAdapter2title(this,boards,dummy,populars,items,BIRD_LIB.GEN_list_cell(items.size()),glb_title2sel);						
	setListAdapter(glb_title_List);						
  }
  

    public void process2getWEB_CONTENT(final String link2show,final String msg2loading){
			myProcess2Dialog = ProgressDialog.show(this,msg2loading,"請稍待..",true,true);					
			new Thread(){
			    public void run(){
					try{
			    
			    	
						// On an exception, glb_WEB_CONTENT keeps its previous value, the error is
						// logged, and the finally block still posts a result.
						glb_WEB_CONTENT = Auto2PTT_URLConnect2getWEB(link2show);
		
			    		}
			    		catch(Exception e){
				Log.e("tag", ""+e.getMessage());
			    		}
			    		finally{

					Message msg_listData = new Message();
					 
					if(glb_WEB_CONTENT!=null){
			 		// Short pages count as failures: 15 characters gives code 10, while 20 gives
			 		// process_case.
			 		msg_listData.what = (glb_WEB_CONTENT.length() >=20) ? process_case : 10;
					}
					else{
					msg_listData.what = 10;
					}
			 		// The result goes through the handler, so parsing and list updates run on the
			 		// UI thread where it was created.
			 		List2HOT.this.handler.sendMessage(msg_listData);
			 	myProcess2Dialog.dismiss();
			    }
			}
		}.start();
    }
}
