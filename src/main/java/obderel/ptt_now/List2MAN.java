/*
 * Browses a board's digest area as nested directories. onCreate builds the digest root URL from
 * the "board2man" extra and downloads it on a worker thread, which posts the page to the handler
 * for Catch_list to turn into the list. Tapping a directory row downloads it and pushes its URL on
 * myStack_link, while tapping an article opens Reader. The back key and the back menu item return
 * to the parent page. Downloaded pages are cached in a static map keyed by URL, which onDestroy
 * clears.
 */
package obderel.ptt_now;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class List2MAN extends Act_basic2ptt_list {
	/**
	 * The cache is static, so every List2MAN instance shares it until one of them is destroyed.
	 * Keys are full page URLs.
	 */
	private static HashMap<String,String> glb_webdata_hash = new HashMap<String,String>(); 	
	
	
	private List<String> items = null; private
	List<String> paths = null; private
	ArrayList<Boolean> dir = null; private
	List<String> notes = null; private
	String LINK2ROOT_MAN = "";
	private
	String LINK2ROOT_BACK = "";
	
	/**
	 * Holds requested URLs from the root to the current page, with the last requested page on top.
	 * A URL is pushed even if its download fails.
	 */
	Stack<String> myStack_link;
	
	   
	protected static final int MENU_QUIT = Menu.FIRST;
	protected static final int MENU_BACK = Menu.FIRST + 2;
	protected static final int MENU_UPDATE = Menu.FIRST + 3;
		
	
	public ProgressDialog myProcess2Dialog = null;

	String glb_title2sel = "別跟我一樣的空白DUMMY標題";
	String glb_WEB_CONTENT = "";  
	
	int process_case = 0;  


	  List<String> path2search= new Stack<String>();
	  
	    private Handler handler = new Handler(){         
		
        	 @Override
	      	 public void handleMessage(Message msg) {
			
		switch (msg.what)
		 {		 
	        case 6:
		// The page arrives in msg.obj, so only the UI thread assigns glb_WEB_CONTENT before
		// Catch_list reads it.
		glb_WEB_CONTENT = (String) msg.obj;
		Catch_list();
		break;

	case 10:
		Toast.makeText(List2MAN.this,"   請確認:\n1. 正常的網路連線.\n2. PTT網頁版是否正常.\n3. 本版是否有精華區.",Toast.LENGTH_LONG).show();
		break;
		
	        default:
		break;			       	
		 }		
	super.handleMessage(msg); 

	}
        
	    };
        
	
	    protected void onCreate(Bundle icicle) {
	 	super.onCreate(icicle); 
		rotate2do();
	
		myStack_link = new Stack<String>();
		myStack_link.clear();

		Bundle bundle = getIntent().getExtras();
		
		LINK2ROOT_MAN = getString(R.string.root_link_ptt_basic)+"/man/"+ bundle.getString("board2man")+"/index.html";				
		LINK2ROOT_BACK = LINK2ROOT_MAN;				


		process_case = 6;
		process2getWEB_CONTENT(LINK2ROOT_MAN,"前往精華區..");				
		// The root becomes the bottom entry, and back navigation finishes the activity once it is
		// popped.
		myStack_link.push(LINK2ROOT_MAN);

	}
	
     private void rotate2do(){

        setContentView(R.layout.star2list);       
		 
	TextView BoardView=(TextView)findViewById(R.id.text2star);
	BoardView.setText("精華區");
		    

	    AdView adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(getString(R.string.ad_code));	
    			
		
	    LinearLayout ad2layout = (LinearLayout) findViewById(R.id.AD2LISTS_Layout);
	    ad2layout.addView(adView);	

	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);				
	}


	public void clk2menu(View cView){
			openOptionsMenu();
	}

	public void onDestroy() {
			 glb_webdata_hash.clear();
			super.onDestroy();
			
	}

       public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)){
		// Pops the current page, then pops the parent, reloads it and pushes it back as the new
		// top, so [root, A] becomes [root]. With only [root], the first pop empties the stack and
		// the activity finishes.
		LINK2ROOT_BACK = myStack_link.pop(); 
		
	 if(!myStack_link.empty()){

				LINK2ROOT_BACK = myStack_link.pop(); 
			
				process_case = 6;
				process2getWEB_CONTENT(LINK2ROOT_BACK,"返回上一層..");				
				myStack_link.push(LINK2ROOT_BACK); 
							
		}
		else{
            		finish();
		}
            return true;  
        }  
        return super.onKeyDown(keyCode, event); 
       }

public boolean onCreateOptionsMenu(Menu menu) { 

	menu.add(0, MENU_BACK, 7, "返回上一層.. ").setIcon(android.R.drawable.ic_menu_revert);

	menu.add(0, MENU_QUIT, 9, "離開精華區.. ").setIcon(android.R.drawable.ic_menu_directions);


        return super.onCreateOptionsMenu(menu);  
	}

public boolean onOptionsItemSelected(MenuItem item){    
	   
           switch(item.getItemId()){    
		
		case MENU_BACK: 		
		

		
		// Uses the same pop pattern as the back key, but at the root the popped URL is pushed back
		// and a toast replaces finishing.
		LINK2ROOT_BACK = myStack_link.pop(); 
          
		if (myStack_link.empty()){ 

        		(Toast.makeText(this,"已位於根目錄!!",Toast.LENGTH_SHORT)).show();
			myStack_link.push(LINK2ROOT_BACK); 	
		}
		else 
		{ 

			LINK2ROOT_BACK = myStack_link.pop(); 
		
			process_case = 6;
			process2getWEB_CONTENT(LINK2ROOT_BACK,"返回上一層..");				
			myStack_link.push(LINK2ROOT_BACK); 
		}
                           
		break;
		

              case MENU_QUIT: 		
	

                     finish(); 
                           
		break;                              	                            	
		
           }    	
		
           return super.onOptionsItemSelected(item);        
    	}
	

    protected void onListItemClick(ListView l, View v, int position, long id) {

	// Hrefs taken from the page are paths from the site root, so root_link_ptt_basic is prefixed.
	String link2man = getString(R.string.root_link_ptt_basic)+paths.get(position);

				if(dir.get(position).booleanValue())
				{

                                process_case = 6;			
	                            	process2getWEB_CONTENT(link2man,"尋找精華區...");	
                            	// The URL is pushed after the request starts and becomes the top
                            	// for the next back step.
                            	myStack_link.push(link2man); 
				}
				else
				{
			    	   Intent intent = new Intent();
			           intent.setClass(this, Reader.class);            	
			           Bundle bundle = new Bundle(); 
			           bundle.putString("link", link2man);	           
			           bundle.putString("title2clk", items.get(position));
			           // A digest article is opened with no author and not as a history entry.
			           bundle.putString("author2clk",null); 
			    	   bundle.putBoolean("star_history",false); 

			           intent.putExtras(bundle);
			           startActivity(intent);  

                }
   	
    }

   // Parses the digest page line by line into entries, marking directories by their index.html links
   private void Catch_list(){


	int pos2, pos_tmp;
	String line_tmp;
	// Lines are walked the same way as in List2HOT: a newline is appended, pos_tmp sits one past a
	// newline, and pos2 sits on the next one.
	glb_WEB_CONTENT+="\n";
	int glb_WEB_LENGTH = (glb_WEB_CONTENT == null) ? 0 : (glb_WEB_CONTENT.length());		        
				        	pos2=0;
	items = new ArrayList<String>(); 
	paths = new ArrayList<String>();
	dir = new ArrayList<Boolean>();
	notes = new ArrayList<String>(); 
				        			        	while(pos2+10< glb_WEB_LENGTH)
					        	{
			    pos_tmp = (pos2=pos2+1);
			    pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
			    line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);	        			        			
				// After the entry marker one line is skipped and the next carries the link. A link
				// containing "index.html" marks a subdirectory; any other link is an article.
				if(line_tmp.indexOf("<div class=\"m-ent\">")!=-1){				
				        			    	pos_tmp = (pos2=pos2+1);
			    	pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
			    	line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);	        			        			

			    	
				        			    	pos_tmp = (pos2=pos2+1);
			    	pos2=glb_WEB_CONTENT.indexOf("\n", pos2);
			    	line_tmp = glb_WEB_CONTENT.substring(pos_tmp,pos2);	        			        			
				        			        if(line_tmp.indexOf("index.html")!=-1)
					        		        	dir.add(true);
				        			    else

	        		        	dir.add(false);
	        		        	// Each entry adds one element to each of dir, paths, items and
	        		        	// notes, so a row position indexes all four; notes only ever gets
	        		        	// null.
	        		        	paths.add(BIRD_LIB.getSubString("<a href=\"","\">",line_tmp));
                              	     	  // The title is cut between ".html\">" and "</a>", so it
                              	     	  // depends on the href ending in ".html".
                              	     	  items.add(BIRD_LIB.getSubString(".html\">","</a>",line_tmp));         	  

	        		        	 notes.add(null);
					        	}
				        	}    	

			setListAdapter(new MyAdapter(this,items,paths,dir,notes));		
    // The adapter is set even for an empty result, which replaces the previous page's rows before
    // the toast.
    if(items.size()==0)
        Toast.makeText(this, "尚無精華文章..\n",Toast.LENGTH_LONG).show();  
		
  }
  
 

    public void process2getWEB_CONTENT(final String link2show,final String msg2loading){
			myProcess2Dialog = ProgressDialog.show(this,msg2loading,"請稍待..",false,true);					
			new Thread(){
			    public void run(){
					String page = null;
					try{

			   			// A cached URL skips the network entirely.
			   			if(glb_webdata_hash.containsKey(link2show))
							{	
								page = glb_webdata_hash.get(link2show);
							}		
							else
							{
								page = Auto2PTT_URLConnect2getWEB(link2show);
								
							}
		
			    		}
			    		catch(Exception e){
						Log.e("tag", ""+e.getMessage());
			    		}
			    		finally{

					Message msg_listData = new Message();
					msg_listData.obj = page;
					if(page!=null){
				 		// A page needs more than 20 characters to count: exactly 20 gives code 10.
				 		// Only such pages are cached, and an existing entry is never replaced.
				 		if(page.length() >20){ 				

								synchronized(glb_webdata_hash){ if(!glb_webdata_hash.containsKey(link2show))
					        		{
									glb_webdata_hash.put(link2show,page);				        		


									} }
					 			// process_case is set to 6 before each request, and 6 selects
					 			// Catch_list in the handler.
					 			msg_listData.what = process_case;
						}
					 	else{

							msg_listData.what = 10;
						}
					}
					else{

						msg_listData.what = 10;
					}
			 		// The handler delivers the message on the UI thread, where it was created.
			 		List2MAN.this.handler.sendMessage(msg_listData);
			 	myProcess2Dialog.dismiss();
			    }
			}
		}.start();
    }
}
