/*
 * Shows a list of popular board posts fetched over HTTP on a background thread, with one native ad
 * row or a banner added to a separate layout. process2getWEB_CONTENT downloads a page and posts it
 * to the handler. The message code is the current process_case (1, 2 or 3), or 10 when the
 * response is missing or short. The handler stores the text in glb_WEB_CONTENT and runs the
 * matching parser: Catch_title and Catch_title3 rebuild five parallel lists and a new
 * MyAdapter2search, while Catch_title2 appends to the existing ones. Row taps and the context menu
 * index those lists by row position, and ads fall back from TKAdN to VpadnNativeAd to an AdView
 * banner.
 */
package obderel.ptt_now;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovel.net.trek.ads.TKAdN;
import com.dalvovel.net.trek.ads.interfaces.AdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vpadn.ads.VpadnAd;
import com.vpadn.ads.VpadnAdListener;
import com.vpadn.ads.VpadnAdRequest;
import com.vpadn.ads.VpadnNativeAd;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * List screen whose rows come from parsed web content; the row index is the shared key into every
 * list field below.
 */
public class List2HOT_POST extends ListActivity   {
	private NativeAd nativeAd;
	private VpadnNativeAd nativeAd_vpon;
	/**
	 * Item ids for the long-press context menu, matched again in onContextItemSelected.
	 */
	protected static final int Long2click2open_byother = 7;
	protected static final int Long2click2same = 6;
	protected static final int Long2click2more = 8;
	protected static final int Long2click2aid = 9;
	
	/**
	 * Parallel lists: entry i of each describes the same row, so every parser adds to all five
	 * together or not at all. dummy holds only empty strings and is passed to the adapter as its
	 * first list.
	 */
	private List<String> items = null;
	private List<String> paths = null;
	private List<String> boards = null;
	private List<String> populars = null;
	private List<String> dummy =null;

	/**
	 * Adapter currently attached to the list; Catch_title2 calls notifyDataSetChanged on it, so
	 * one of the other parsers must have created it first.
	 */
	MyAdapter2search glb_title_List ;
	String glb_str2star ="";
	boolean glb_empty2star =true;
	
	/**
	 * Value 1 selects Catch_title. It also becomes the Message.what code, and the fetch thread
	 * reads it again when the download ends, so changing it during a fetch changes which parser
	 * handles the result.
	 */
	int process_case=1 ; // 2=pre取下一頁 ; 3=熱門 API
	public ProgressDialog myProcess2Dialog = null ;
	String glb_WEB_CONTENT="";
	/**
	 * Title of the last tapped row, handed to each new adapter so the highlighted row can be
	 * matched again after a reload.
	 */
	String glb_title2sel ="拜託別跟我一樣的我鳥我鳥DUMMY標題"; 
	

///////////for DALVOVEL AD////////	
	private TKAdN tkAdN = null;
	/**
	 * Set true on the first TKAdN failure so that further failure callbacks do not start more
	 * VpadnNativeAd requests; Dalvovel2init clears it.
	 */
	boolean glb_Dalvovel_loadfailed  = false;
///     VPON
	private String  licenseKey  = "YOUR_VPON_LICENSE_KEY"; //VPON  key
	
// FB 
	  @Override
	  public void onDestroy() {
	    // Only the NativeAd created in showNativeAd is released here; the TKAdN and VpadnNativeAd
	    // objects are left as they are.
	    if (nativeAd != null) {
	      nativeAd.destroy();
	    }
	    super.onDestroy();
	  }
  	
		 @Override
         public void onConfigurationChanged(Configuration newConfig)
		 {
	    	// Rebuilding the layout here replaces the views, so the click listeners and the ad row
	    	// have to be set up again by rotate2do.
	    	super.onConfigurationChanged(newConfig);
		    rotate2do() ;
	     }
		 
	@Override
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    // rotate2do must run before the findViewById calls below, because it is what installs the
	    // layout holding these views.
	    rotate2do() ;
	    
	    TextView TOP_TEXT = (TextView) findViewById(R.id.hot2now);
	    TextView TOP_TEXT_TODAY = (TextView) findViewById(R.id.hot2today);
	    
	    // Start on the unfiltered popular list and mark the first tab as selected, matching the
	    // first tab's click handler.
	    process_case=3;
	    process2getWEB_CONTENT("https://trek.dalvovel.net/api/dmp/popular?&size=100","查詢中..");  
	      
	    TOP_TEXT.setTextColor(getResources().getColor(R.color.color2ORANGE));
		TOP_TEXT_TODAY.setTextColor(getResources().getColor(R.color.color2my_gray2));
	  }

	  private void rotate2do() 
	  {
		  
	    // Inflating the layout drops any ad view added to the earlier AD2LISTS_Layout, which is
	    // why Dalvovel2init is called again at the end of this method.
	    setContentView(R.layout.hotpost2list);
	    // Long presses on list rows open the menu built in onCreateContextMenu.
	    registerForContextMenu(getListView());
	    
	    final TextView TOP_TEXT = (TextView) findViewById(R.id.hot2now);
	    final TextView TOP_TEXT_TODAY = (TextView) findViewById(R.id.hot2today);
	    TOP_TEXT.setClickable(true);
	    TOP_TEXT.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	    // Each tab sets process_case to 3 before fetching so the result goes to
        	    // Catch_title3, then highlights itself and greys out the other tab.
        	    process_case=3;
        	    process2getWEB_CONTENT("https://trek.dalvovel.net/api/dmp/popular?&size=100","查詢中..");  
        		TOP_TEXT.setTextColor(getResources().getColor(R.color.color2ORANGE));
        		TOP_TEXT_TODAY.setTextColor(getResources().getColor(R.color.color2my_gray2));
               }
           });
        TOP_TEXT_TODAY.setText("八卦熱門");
        TOP_TEXT_TODAY.setClickable(true);
        TOP_TEXT_TODAY.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
				    // Same request as the first tab but limited to the Gossiping category.
				    process_case=3;
				    process2getWEB_CONTENT("https://trek.dalvovel.net/api/dmp/popular?category=Gossiping&size=100","查詢中..");  
        			TOP_TEXT_TODAY.setTextColor(getResources().getColor(R.color.color2ORANGE));
        			TOP_TEXT.setTextColor(getResources().getColor(R.color.color2my_gray2));
            }
        });

//////////for DALVOVEL 熱門 的AD////////////
			Dalvovel2init();
 ///////////////////////////////
	  }
	  
	  
	  /**
	   * Final fallback in the ad chain, reached when the VpadnNativeAd or the NativeAd request
	   * fails; it appends a smart banner to the ad layout.
	   */
	  void  admob2set() {
			AdView adView = new AdView(this);
			// SMART_BANNER sizes the banner to the screen width.
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getString(R.string.ad_code));
		 	
		    
		    LinearLayout ad2layout = (LinearLayout) this.findViewById(R.id.AD2LISTS_Layout);
		  ad2layout.addView(adView);
		  
			AdRequest adRequest = new AdRequest.Builder()
			.build();

	        adView.loadAd(adRequest);
	  }
	  	  
	  
	  @Override
	  protected void onResume() {
	    super.onResume();

	    // tkAdN is null until Dalvovel2init has run, so this guard only matters if onResume comes
	    // before the first rotate2do.
	    if (tkAdN != null) {
	      tkAdN.resume();
	    }

	  }
	  
	  
	  
//////////for DALVOVEL ////////////
	 void   Dalvovel2init() {
		 
		 // Reset on every init so that a failure after rotation can again fall back to
		 // VpadnNativeAd once.
		 glb_Dalvovel_loadfailed = false;
		 
	     // Each call makes a new TKAdN. Success inflates a list-style row into AD2LISTS_Layout;
	     // failure hands off to setNativeVPAN.
	     tkAdN = new TKAdN(this, "PTTNOW_List2HOT_POST", "NATIVE");
     	 tkAdN.setAdListener(new AdListener() {

     		@Override
     		public void onAdClicked(com.dalvovel.net.trek.model.NativeAd arg0)
     		{
     			
     		}
  	    	
	        @Override
	        public void onAdImpression(com.dalvovel.net.trek.model.NativeAd arg0)   {
	        	
	        }

	      @Override
	      public void onAdLoaded(com.dalvovel.net.trek.model.NativeAd nativeAd) {
	          
	                 // The values are read only to build the row text and for logging; the image
	                 // URLs are logged but not shown.
	                 String adTitle = nativeAd.getAdTitle();
			         String adText =  nativeAd.getAdText();
			         String adActionText = nativeAd.getActionText(); 
			         String adSponser = nativeAd.getAdSponsor();
			         String adVertiserName = nativeAd.getAdAdvertiserName();
			         String adimg_icon_url = nativeAd.getAdImg_icon();
			         String adimg_icon_hd_url = nativeAd.getAdImg_icon_hd();
			         String adimg_main_url = nativeAd.getAdImg_main();
			         
                 String type = "";
			       
                 Log.i("TMP",  "**** onAdLoaded ****");  
                 Log.i("TMP",  "adTitle="+adTitle);
                 Log.i("TMP",  "adText="+adText);
                 Log.i("TMP",  "adActionText="+adActionText);
                 Log.i("TMP",  "adSponser="+adSponser);
                 Log.i("TMP",  "adVertiserName="+adVertiserName);
                 Log.i("TMP",  "adimg_icon_url="+adimg_icon_url);
                 Log.i("TMP",  "adimg_main_url="+adimg_main_url);
			      
                 View view2add_new=null;

		         // Uses the same row layout as the list items so the ad looks like a post; it is
		         // added to the ad layout, not to the list adapter.
		         view2add_new = LayoutInflater.from(List2HOT_POST.this).inflate(R.layout.my_list2row_search, null);

                TextView text2title = (TextView) view2add_new.findViewById(R.id.text2title);
                text2title.setText(Html.fromHtml("[" + adVertiserName  + "] " + adTitle));

                TextView text2note = (TextView) view2add_new.findViewById(R.id.text2note);
                text2note.setText(Html.fromHtml("<font color=\"#00FFFF\">贊助   </font>" + adText + "..." + adVertiserName));

                TextView text2type = (TextView) view2add_new.findViewById(R.id.type);
                text2type.setText(type);
                
     	        LinearLayout ll_ad2add = (LinearLayout) findViewById(R.id.AD2LISTS_Layout);

     	       ll_ad2add.addView( view2add_new );
     	   
               // Registers the inflated row with TKAdN so that clicks on it are reported to the ad
               // callbacks.
               tkAdN.registerViewForInteraction(List2HOT_POST.this, view2add_new, nativeAd);
              }

        @Override
        public void onAdFail() {
      	  Log.i("TMP", "****DALVOVEL for onAdFail ****" );
      	  // A second failure callback does nothing, so at most one VpadnNativeAd request follows
      	  // each Dalvovel2init.
      	  if (glb_Dalvovel_loadfailed==false) {
      		 glb_Dalvovel_loadfailed = true;
      		 setNativeVPAN(); //for VPON
      	  }
            // ad load failed , for example no ad filled.
        }
       });
	 }
//////////for DALVOVEL ////////////

 void setNativeVPAN() {
//////////Non DALVOVEL MOD///////////////////////////////////////////
 // Instantiates an ad view and load the ad request.
 nativeAd_vpon = new VpadnNativeAd(this, licenseKey , "TW");
 nativeAd_vpon.setAdListener( new VpadnAdListener() {

     @Override
     // Called when receive an ad.
     public void onVpadnReceiveAd(VpadnAd ad) {                
         // Only the ad object held in nativeAd_vpon is shown; a callback for any other instance
         // falls to the else branch and is just logged.
         if (nativeAd_vpon != null && nativeAd_vpon == ad) {
             if (ad == nativeAd_vpon) {
				 String adTitle = nativeAd_vpon.getAdTitle();
				 String adText =  nativeAd_vpon.getAdSocialContext();
				 String adActionText = nativeAd_vpon.getAdCallToAction(); // Action Button 
				 String adVertiserName = nativeAd_vpon.getAdBody();  // Vpadn adds body

				 String type="";
				   
                 Log.i("Native", " 接收到VPAN NATIVE AD..adTitle=" + adTitle); 
                 Log.i("Native", " 接收到VPAN NATIVE AD..adText=" + adText);
                 Log.i("Native", " 接收到VPAN NATIVE AD..adActionText=" + adActionText);
                 Log.i("Native", " 接收到VPAN NATIVE AD..adVertiserName=" + adVertiserName);
                

                 View view2add_new=null;

		         view2add_new = LayoutInflater.from(List2HOT_POST.this).inflate(R.layout.my_list2row_search, null);

                TextView text2title = (TextView) view2add_new.findViewById(R.id.text2title);
                text2title.setText(Html.fromHtml("[AD]" + adTitle + ".." + adActionText));

                TextView text2note = (TextView) view2add_new.findViewById(R.id.text2note);
                text2note.setText(Html.fromHtml("<font color=\"#00FFFF\">vpon   </font>" + (adVertiserName==null ? "":adVertiserName) + (adText==null ? "":adText) + (adActionText==null ? "":adActionText)));
                
                TextView text2type = (TextView) view2add_new.findViewById(R.id.type);
                text2type.setText(type);
                
     	        LinearLayout ll_ad2add = (LinearLayout) findViewById(R.id.AD2LISTS_Layout);

     	       ll_ad2add.addView( view2add_new );
     	   
     	       nativeAd_vpon.registerViewForInteraction(view2add_new);
             }
         } else // ad != nativeAd_vpon
         {
             // A newer setNativeVPAN call replaces nativeAd_vpon, so a late callback from an
             // earlier instance no longer matches it.
             Log.e("Native", "Race condition, load() called again before last ad was displayed");
         }
     }

     @Override
     // Called when an ad request failed.
     public void onVpadnFailedToReceiveAd(VpadnAd ad, VpadnAdRequest.VpadnErrorCode error) {
      	  Log.e("TMP", "****VPON native-AD for onAdFail ****" );
      	  
     	  // When this request also fails, the chain ends with an AdView banner.
     	  admob2set(); 
     }

     // Below callback methods are required by the interface, left them empty.
     @Override
     public void onVpadnPresentScreen(VpadnAd ad) {
     }

     @Override
     public void onVpadnDismissScreen(VpadnAd ad) {
     }

     @Override
     public void onVpadnLeaveApplication(VpadnAd ad) {
     }
 });

 
 
 // Request for ads from the VPON server.
 nativeAd_vpon.loadAd();
	Log.i("Native", "VpadnAdRequest");
///////////////////////////////////////////////////////////////////



 }


 // Call this method when you want to display the ad.
 private void showNativeAd() 
 { 	 
	 // Builds a NativeAd from the ad_fb_list_native string resource. On error it falls back to
	 // admob2set; on load it adds one row to the ad layout.
	 nativeAd = new NativeAd(this, getString(R.string.ad_fb_list_native));

  // Set an AdListener to be notified of when ad has loaded
  nativeAd.setAdListener(new com.facebook.ads.AdListener() {
    @Override
    public void onError(Ad ad, AdError error) {
    	
	       Log.i("TMP", "****FACEBOOK NativeAd for onAdFail ****" +  error.getErrorCode());
	  	  admob2set();
    }
 
    @Override
    public void onAdLoaded(Ad ad) {
      // Unregister last ad
      if (nativeAd != null) {
        // Unregisters any view from a previous load of this ad before a new view is registered
        // below.
        nativeAd.unregisterView();
      }

 	  String adTitle = nativeAd.getAdTitle();
 	  String adText = nativeAd.getAdBody();
 	  String adActionText = nativeAd.getAdSocialContext();
 	  String adSponser = nativeAd.getAdChoicesText();
 	  String adVertiserName = nativeAd.getAdSubtitle();

       Log.i("TMP",  "**** onAdLoaded ****");  
       Log.i("TMP",  "adTitle="+adTitle);
       Log.i("TMP",  "adText="+adText);
       Log.i("TMP",  "adActionText="+adActionText);
       Log.i("TMP",  "adSponser="+adSponser);
       Log.i("TMP",  "adVertiserName="+adVertiserName);
       
       View view2add_new=null;
	  
      view2add_new = LayoutInflater.from(List2HOT_POST.this).inflate(R.layout.my_list2row_search, null);


      TextView text2title = (TextView) view2add_new.findViewById(R.id.text2title);
      text2title.setText(Html.fromHtml("[贊助] " + adTitle + adVertiserName + adActionText));

      TextView text2note = (TextView) view2add_new.findViewById(R.id.text2note);
      text2note.setText(Html.fromHtml("<font color=\"#00FFFF\">" + adSponser + " </font>" + adText + "..." + adVertiserName));
      
      TextView text2type = (TextView) view2add_new.findViewById(R.id.type);
      text2type.setText("");
      
	      LinearLayout ll_ad2add = (LinearLayout) findViewById(R.id.AD2LISTS_Layout);

	     ll_ad2add.addView( view2add_new );
   	  List<View> clickableViews = new ArrayList<View>();
	   clickableViews.add(view2add_new);
 	  // The whole ad layout is passed as the container, and only the new row is listed as
 	  // clickable.
 	  nativeAd.registerViewForInteraction(ll_ad2add, clickableViews);
 	  
 	 
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

	@Override
	public void onLoggingImpression(Ad arg0) {
	}
  });

  // Request an ad
  nativeAd.loadAd();
 }
  
  @Override
    protected void onListItemClick(ListView l, View V, int position, long id) 
	  {

	   // items and paths share the row index, so the title and link given to Reader belong to the
	   // same post.
	   glb_title2sel = items.get(position);
	   glb_title_List.color_title(glb_title2sel,position);
	   
			Intent intent = new Intent();   
			intent.setClass(this, Reader.class); 
			Bundle bundle = new Bundle();  
			// Reader gets an empty author and star_history false for rows opened from this list.
			bundle.putString("link", paths.get(position));
			bundle.putString("title2clk", glb_title2sel);
 		    bundle.putString("author2clk", "");
 		    bundle.putBoolean("star_history", false);
			intent.putExtras(bundle);
			startActivity(intent); 
	  }    
  
  /**
   * Opens Search on the given board and key, with search_auto2all on and search_auto2result1 off.
   */
  public void go2search(String str2boardName,String str2key) 
  {   
		Intent intent = new Intent();   
		intent.setClass(this, Search.class); 
		Bundle bundle = new Bundle();  
		bundle.putString("search_board", str2boardName);
		bundle.putString("search_key", str2key);
		bundle.putBoolean("search_auto2all", true);
		bundle.putBoolean("search_auto2result1", false);   // 自動選到第一個
		
		intent.putExtras(bundle);
		startActivity(intent);  
  }
  
  	private void Catch_title()
  	{
  		
  	    	int cur_pt=0;
  	    	int cur_pt2=0;
  			
  	    	     // The trailing newline makes the last line end in a newline, so indexOf("\n")
  	    	     // below always finds one while the loop runs.
  	    	     glb_WEB_CONTENT +="\n";
 	    	      int len2WEB_CONTENT = glb_WEB_CONTENT.length();
 	    	      
 				    items = new ArrayList<String>();
 				    paths= new ArrayList<String>();
 				   boards= new ArrayList<String>();
 				   populars= new ArrayList<String>();
 				    dummy= new ArrayList<String>();

  	      	     // Line scan: cur_pt is the newline that ends the previous line, and each pass
  	      	     // reads the text up to the next newline. The scan starts at index 1, so the first
  	      	     // character is never part of a line.
  	      	     while (cur_pt+1 < len2WEB_CONTENT)   {
  	      	    	 
  	          	    // With the appended newline and the loop condition, indexOf never returns -1
  	          	    // here, and substring gets a valid range.
  	          	    cur_pt2= cur_pt+1;
  	          	    cur_pt= glb_WEB_CONTENT.indexOf("\n",cur_pt2);
  	          	    String each_article=glb_WEB_CONTENT.substring(cur_pt2,cur_pt);
  	          	    

  	          	    
  	          	  if (each_article.indexOf("@AID=")!=-1) 
  	          	  {
  	         	       // The id is read from after @AID= to the end of the line: the $$$ added to
  	         	       // the line acts as the end marker.
  	         	       String PTT_AID = BIRD_LIB.getSubString("@AID=","$$$", each_article + "$$$").trim();
  	         	      String PTT_BOARD =BIRD_LIB.getSubString("@BN=","@",each_article);
  	         	  
  	                    // The title is the text after the id line up to the next </a>, which may
  	                    // span several lines; cur_pt then jumps past it, so those lines are not
  	                    // scanned again.
  	                    cur_pt2= cur_pt+1;
  	                    cur_pt= glb_WEB_CONTENT.indexOf("</a>",cur_pt2);  
  	                    // With no </a> left, the title becomes the empty string and the scan goes
  	                    // on from the next line.
  	                    if (cur_pt==-1) { cur_pt= cur_pt2; } // 針對沒有<a> </a> 這個標籤
  	                    String subject_title = glb_WEB_CONTENT.substring(cur_pt2,cur_pt);
  	         	  
  	         	    
  	                    // Rows are skipped when the title has an image tag, the board is null, or
  	                    // the board is MARVEL, SEX, or BEAUTY while Act_main.HOT2SHOW_BEAUTY_NO is
  	                    // set; the board checks are whole-name and case-insensitive.
  	                    if (     
  	         	        	  (subject_title != null)
  	   	         	       &&(subject_title.indexOf("<img src=\"") == -1)  // 標題元素後不可有<img>
  	                        && (PTT_BOARD != null) //確保BOARD不為 Null
	   	         	                && !(PTT_BOARD.toUpperCase().equals("BEAUTY") & Act_main.HOT2SHOW_BEAUTY_NO)
	   	         	                && !PTT_BOARD.toUpperCase().equals("MARVEL")
	   	         	                && !PTT_BOARD.toUpperCase().equals("SEX")
  	         	       )
  	         	      {
  	         	 
  	  	         	      // Removes the closing of the anchor tag, such as the "> left from the
  	  	         	      // text before the title, and any tabs and newlines.
  	  	         	      subject_title= subject_title.replace("\">", "").replaceAll("\n", "").replaceAll("\t", "");
  	                   items.add(subject_title.trim());
  	                   dummy.add(""); // keyword..
  	                   boards.add(PTT_BOARD); // keyword..
  	                   // The row tag is a colored label for four known boards and a yellow label
  	                   // with the board name for any other board.
  	                   String popular_msg_string=(PTT_BOARD.equals("Gossiping") ? "<font color=\"#FF0000\"> 八卦 </font>":
  	                	 		(PTT_BOARD.equals("Beauty") ? "<font color=\"#FF00FF\"> 表特 </font>":
  	                 	 		(PTT_BOARD.equals("joke") ? "<font color=\"#00FFFF\"> 笑話 </font>":
  	                 	 		(PTT_BOARD.equals("StupidClown") ? "<font color=\"#00FF00\"> 笨版 </font>":"<em><font color=\"#FFFF00\"> "+ PTT_BOARD  + " </font></>" ))));
  	                   populars.add(popular_msg_string); // populars..

  	                   // The link is the root_link_ptt_bbs resource, then the board, then the id
  	                   // converted by PTT_LIB.AID2LINK_DEC, then .html.
  	                   paths.add(getString(R.string.root_link_ptt_bbs) + PTT_BOARD + "/" + PTT_LIB.AID2LINK_DEC(PTT_AID) + ".html");

  	         	      } // if
  	                  }
  	  	      	} // WHILE

  	      		    // A new adapter replaces the list contents with exactly the rows parsed in
  	      		    // this pass.
  	      		    glb_title_List = new MyAdapter2search(this,dummy,items,populars, glb_title2sel );
  		      	    setListAdapter(glb_title_List);

 	      	
  	}
  	
  	
  	/**
  	 * Appends rows from a second page format to the lists already on screen; it relies on the
  	 * lists and glb_title_List that Catch_title or Catch_title3 created.
  	 */
  	private void Catch_title2()
  	{
  		
  	    	int cur_pt=0;
  	    	int cur_pt2=0;
  			
  	    	     glb_WEB_CONTENT +="\n";
 	    	      int len2WEB_CONTENT = glb_WEB_CONTENT.length();

  	      	     while (cur_pt+1 < len2WEB_CONTENT)   {
  	      	    	 
  	          	    cur_pt2= cur_pt+1;
  	          	    cur_pt= glb_WEB_CONTENT.indexOf("\n",cur_pt2);
  	          	    String each_article=glb_WEB_CONTENT.substring(cur_pt2,cur_pt);

  	          	    
  	          	  // Only lines that hold a thread-title link are parsed, one post per line.
  	          	  if (each_article.indexOf("<span class=\"thread-title\"><a href=")!=-1) 
  	          	  {
  	          		  // The board is the first path segment of the link, the text between href="/
  	          		  // and the next slash.
  	          		  String PTT_BOARD = BIRD_LIB.getSubString("href=\"/","/", each_article);
  	         	        String single_title = BIRD_LIB.getSubString("html\">","</a></", each_article);
  	         	       String PTT_AID = BIRD_LIB.getSubString("><a href=\"/","\">", each_article);
  	         	     // The href path is cut down to the part between its first slash and .html,
  	         	     // which is the post's file name.
  	         	     PTT_AID = BIRD_LIB.getSubString("/",".html", PTT_AID);
  	         	    
  	                  
	                    if (     
	                    		(single_title != null)
	           	       &(PTT_AID != null) 
	                          )
	         	      {
	         	        
  	                   items.add(single_title);
  	                   dummy.add(""); // keyword..
  	                   boards.add(PTT_BOARD); // keyword..
  	                   populars.add("<em><font color=\"#FF8000\"> "+ PTT_BOARD  + " </font></>" );

  	                   // The file name is upper-cased with dashes turned into dots before being
  	                   // joined with the root link. For example, a-b becomes A.B, giving a path
  	                   // that ends in /A.B.html.
  	                   paths.add(getString(R.string.root_link_ptt_bbs) + PTT_BOARD + "/" + PTT_AID.replaceAll("-", ".").toUpperCase() + ".html");
	         	      } // if
  	         	    
  	                  }
  	  	      	} // WHILE

  	      	    // The adapter was built on these same list objects, so notifying it is enough to
  	      	    // show the appended rows.
  	      	    glb_title_List.notifyDataSetChanged();
  	}
  	
  	
	 /**
	  * Blocking GET with a Basic authorization header built from the ad_dalvovel_id and
	  * ad_dalvovel_key resources; it must run off the UI thread.
	  */
	 public String GET2getWEB_UTF8_Auth(String link2get
			  ) {

		 String strRet = "";
	        try {
	            HttpGet GET2LINK = new HttpGet(link2get);
	           
	            // BasicScheme.authenticate encodes the user and key as a UTF-8 Basic header; false
	            // means it is sent as a normal header and not a proxy header.
	            GET2LINK.addHeader(BasicScheme.authenticate(
	                    new UsernamePasswordCredentials(getString(R.string.ad_dalvovel_id), getString(R.string.ad_dalvovel_key)), "UTF-8", false));

	            // Making HTTP Request
	            HttpResponse httpResponse  ;
	            HttpEntity httpEntity ;
	            
	            HttpClient httpClient=null;
	            // https links and links to the board site use the client from MySSLSocketFactory;
	            // anything else uses a plain DefaultHttpClient.
	            if (link2get.contains("www.ptt.cc") || link2get.contains("https://")) {
	                  httpClient = MySSLSocketFactory.createMyHttpClient();
	            }
	            else {
	                  httpClient = new DefaultHttpClient();
	            }

	            httpResponse = httpClient.execute(GET2LINK);

	            httpEntity = httpResponse.getEntity();
	            
	            if (httpEntity != null) {
	                // The body is read only for status 200 with an entity; other statuses leave
	                // the empty string.
	                if(HttpStatus.SC_OK ==httpResponse.getStatusLine().getStatusCode()) {
	                	
	                	   strRet = EntityUtils.toString(httpEntity, "UTF-8");
	                } 
	            }
	            httpClient.getConnectionManager().shutdown();
	            
	          } catch (Exception e) {
	            e.printStackTrace();
	          }
		  
		    // Errors are caught above, so callers get an empty string rather than an exception;
		    // process2getWEB_CONTENT then treats it as under 20 characters and reports code 10.
		    return strRet;
	  }
	 
	 /**
	  * Parses the popular-posts JSON text by string matching rather than a JSON parser, and always
	  * installs a new adapter, which is empty when the success marker is absent.
	  */
	 private void Catch_title3()
	  	{
	  		
	  	    		 items = new ArrayList<String>();
		  	       paths= new ArrayList<String>();
		  	      boards= new ArrayList<String>();
		  	      populars= new ArrayList<String>();
		  	      dummy= new ArrayList<String>();

	  	    	// Without the success key, the lists stay empty and the adapter below shows no
	  	    	// rows.
	  	    	if (glb_WEB_CONTENT.indexOf("{\"success\":")!=-1) {
	  	    		String mark_string="\"title\":";
	  	    		
	  	    	       // Each piece after a split on "title": starts with one post's title value;
	  	    	       // the first piece is the text before any title and normally has no url.
	  	    	       String[] match_array = glb_WEB_CONTENT.split( mark_string, 0);
	  	    	       glb_WEB_CONTENT="";
	  	    	
	  	    	       // 再比對
	  	    	       for (String string_cell : match_array) {
	  	    	    	   // Pieces without a url field are logged and skipped.
	  	    	    	   String tmp_result = BIRD_LIB.getSubString("\"url\":\"","\"", string_cell);

	  	    	    	   if (tmp_result != null) {
	  	    	    		   // The board is taken from the url path segment that follows the bbs
	  	    	    		   // part.
	  	    	    		   String PTT_BOARD  = BIRD_LIB.getSubString("www.ptt.cc/bbs/","/", tmp_result);
	  	    	    		   

	  	                    // Unlike Catch_title, the SEX test here matches any board name
	  	                    // containing SEX, and MARVEL is not filtered.
	  	                    if (     
	  	         	        	  (PTT_BOARD  != null)
	  	    	         	     && (PTT_BOARD.toUpperCase().contains("SEX")==false) 
	  	               	         &&(  !(
	  	            	           	      (PTT_BOARD.toUpperCase().equals("BEAUTY") & Act_main.HOT2SHOW_BEAUTY_NO)
	  	               	          ))
	  	                          ) {
	  	                 	    // The piece begins just after "title":, so the first quote opens
	  	                 	    // the title value, which ends at the quote before ,"category".
	  	                 	    String title = BIRD_LIB.getSubString("\"","\",\"category\"", string_cell);

	  	                   // Concatenation with an empty string turns a missing title into the
	  	                   // text null instead of a null entry.
	  	                   items.add("" + title);
	  	                   dummy.add(""); // keyword..
	  	                   boards.add(PTT_BOARD); // keyword..
	  	                 populars.add("<em><font color=\"#FF8000\"> "+ PTT_BOARD  + " </font></>" );
	  	                 paths.add(tmp_result);

	  	         	      } // if
	  	                    } else {
	  	                    	  Log.i("TMP",  "NOT-match string_cell=\n" + string_cell);
	  	                    }
	  	                  } // for
	  	      	}

	  		    glb_title_List = new MyAdapter2search(this,dummy,items,populars, glb_title2sel );
		      	    setListAdapter(glb_title_List);

	      	
	  	}
	 

  
  	/**
  	 * Runs the fetch on a new thread and hands the result to handler, because the network call
  	 * cannot run on the UI thread.
  	 */
  	public void process2getWEB_CONTENT(final String link2show,String msg2loading) 
  	{
  		// The prefetch (case 2) runs without a dialog; the dialog is cancelable, so the user can
  		// dismiss it.
  		if (process_case!=2)
  		{  myProcess2Dialog  = ProgressDialog.show(this, msg2loading, "請稍待..",  true, true); }
  		
  		new Thread() { 
  		  @Override
  		  public void run() {

  			    String page = null;
  			    try {
  			    	   
  			    	// Case 3 needs the authenticated request; other cases use
  			    	// BIRD_LIB.GET2getWEB_UTF8.
  			    	if (process_case==3) {
  						      page = GET2getWEB_UTF8_Auth(link2show);
  						    }
  						    else {
  							page= BIRD_LIB.GET2getWEB_UTF8(link2show);
  						    }
  			    	   
  			    	 }catch (Exception e){
  		              Log.e("tag", e.getMessage());
  		              return;
  		         } finally {

  		        	     Message msg_listData = new Message();
  		        	     msg_listData.obj = page;
  		        	     
  		        	     // Responses shorter than 20 characters count as failures. For example, an
  		        	     // empty result from GET2getWEB_UTF8_Auth becomes code 10 and a network
  		        	     // warning toast.
  		        	     if (page !=null) {
  		        	    	 msg_listData.what = (page.length() < 20 ?  10 : process_case);
  		        	     }
  		        	     else {
  		        	    	 msg_listData.what = 10;
  		        	     }
  				          
  		        	      // A failed prefetch becomes code 12, which the handler only logs, so the
  		        	      // background page load shows no warning.
  		        	      if (msg_listData.what == 10 && process_case == 2) {           msg_listData.what = 12;   }
  		        	      handler.sendMessage(msg_listData);

  		                 // Runs after the message is posted; case 2 never created a dialog, so
  		                 // there is nothing to dismiss.
  		                 if (process_case!=2) { myProcess2Dialog.dismiss(); }
  		              }
  		     }
  	     }.start();
  	}
  	
	/**
	 * Loads the first page of a second listing in the background without a dialog; its rows are
	 * appended by Catch_title2.
	 */
	public void PRE_Thread2load() {
		  process_case=2;
		  process2getWEB_CONTENT("https://pttweb.tw/news?sort=t&page=1","查詢中..");  
	 }

  	
  	@Override
  	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
  	{
  	// Menu item ids are the Long2click2 constants, in the order shown.
  	menu.setHeaderTitle("要如何處理這個項目?");
  	
  	menu.add(0,Long2click2open_byother, 0, "以其他瀏覽器開啟..");

  	
  	menu.add(0,Long2click2same, 1, "同標題文章串..");
  	menu.add(0,Long2click2more, 2, "搜尋相關討論..");
  	menu.add(0,Long2click2aid, 3, "查詢AID..");
  	super.onCreateContextMenu(menu, v, menuInfo);
  	
  	}
  	
@Override
public boolean onContextItemSelected(MenuItem item)
  {
 	 // info.position is the row index that selects the entries from the parallel lists below.
 	 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

  		switch(item.getItemId()) 
  		{

      		// The board is trimmed before use. When the board or title is null, a toast shows the
      		// raw values instead of opening a search.
      		case Long2click2same:
	    	            String board2search = boards.get(info.position);
	    	            if (board2search != null){
	    	               board2search = board2search.trim();
	    	            }
	    	            
	    	        String title2search = items.get(info.position);
	    	        if ((title2search != null) & (board2search != null))
	    	        {
		    	        Activity2List2TITLES_Search_NEW(board2search, title2search, null);
	    	        }
	    	        else {
	    	        	
	    		     	   Toast.makeText(this, "無相關資訊..." +board2search + title2search, Toast.LENGTH_SHORT).show();
	    	        }
    	            
    	        break;
    	        
    		case Long2click2open_byother:
    		  // Hands the row's stored link to any app that handles ACTION_VIEW.
    		  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paths.get(info.position))); 
    		  startActivity(intent); 
    			
    		    break;

    		case Long2click2more:

    			go2search(boards.get(info.position), items.get(info.position));
    		    break;
    		    
    		case Long2click2aid:
    	

    		    		  AlertDialog.Builder builder = new AlertDialog.Builder(this);

    		    		  // The dialog title shows the id that PTT_LIB.LINK2AID_DEC derives from
    		    		  // the link, and the message shows the link itself; both buttons only
    		    		  // close it.
    		    		  builder.setTitle("AID=#"+ PTT_LIB.LINK2AID_DEC(paths.get(info.position)))
    		    		         .setMessage(""+ paths.get(info.position))
    		    		         .setPositiveButton("確認", new DialogInterface.OnClickListener() {
    		    		             public void onClick(DialogInterface dialog, int whichButton) {

    		    		               // Click OK 
    		    		             }
    		    		         })
    		    		         .setNegativeButton("取消", null)
    		    		         .show();
    		    	  
    		    break;
    		    
    			default:
    				break;
  		  
    	      }
  		
  		 // Every case falls through to the superclass result instead of returning true itself.
  		 return super.onContextItemSelected(item);
  }
  		
  	/**
  	 * Opens List2TITLES with a search query: a title search when the title can be encoded,
  	 * otherwise an author search, otherwise a toast.
  	 */
  	void Activity2List2TITLES_Search_NEW(String boardName,String title2search,String author2search)
	  {
	    
  		if (title2search != null) { 
  			// The Re: prefix is removed before encoding so that replies and the first post match.
  			// For example, Re: abc def becomes abc+def, since URLEncoder encodes spaces as plus
  			// signs.
  			try{  title2search = URLEncoder.encode(title2search.replace("Re: ",""),"UTF-8");
  			} 
  			catch (Exception e){ title2search =null; }
  		}
  		
	      // An encoding failure sets the title to null, so control falls through to the author
	      // branch.
	      if (title2search != null) 
	      {
	     		Intent intent = new Intent();   
	     		intent.setClass(this, List2TITLES.class); 
	     		Bundle bundle = new Bundle();  
	     		bundle.putString("hot2board",boardName);
	      	    bundle.putString("index2board", "/search?q="+title2search);
	     		intent.putExtras(bundle);
	     		startActivity(intent);  
	  
	      }
	      else if  (author2search != null) 
	      {
		     // The author is added to the query as given, with no URL encoding, after the encoded
		     // colon of author%3A.
		     Intent intent = new Intent();   
		     intent.setClass(this, List2TITLES.class); 
		     Bundle bundle = new Bundle();  
		     bundle.putString("hot2board",boardName);
		     bundle.putString("index2board", "/search?q=author%3A"+author2search);
		     intent.putExtras(bundle);
		     startActivity(intent);  
		   }
		 else {
		     	   Toast.makeText(this, "無同標題討論串資訊...",Toast.LENGTH_LONG).show();
		 }  

	  }
  	  
 /**
  * Runs on the thread that created the activity, so the parsers and adapter updates below happen
  * on the UI thread even though the fetch ran elsewhere.
  */
 private Handler handler = new Handler() {

		 @Override 
		 public void handleMessage(Message msg) 
		 {
		    // The codes come from process2getWEB_CONTENT: 1 to 3 match process_case, 10 is a
		    // failed fetch, and 12 is a failed prefetch.
		    switch(msg.what){
		    case 1:
		    	   
		    	glb_WEB_CONTENT = (String) msg.obj;
		    	Catch_title();
		    	
		        break;
		        
		    case 2:
	    	      
		    	glb_WEB_CONTENT = (String) msg.obj;
		    	Catch_title2();
			        break;	

		    case 3:
		    	    glb_WEB_CONTENT = (String) msg.obj;
	    	      Log.i("BBS", "glb_WEB_CONTENT= " +  glb_WEB_CONTENT);	    	
		    	    Catch_title3();
			        break;	
			        
			// Only failed non-prefetch fetches reach this toast, telling the user to check the
			// network and the board web site.
			case 10:
				  Toast.makeText(List2HOT_POST.this,
						  "   請確認:\n正常的網路連線或PTT網頁版是否正常.\n" ,Toast.LENGTH_LONG).show();
	    		  break;
	    		  
			// Code 12 and any other unknown code end here and only log the current content.
			default:
				  Log.i("BBS", "glb_WEB_CONTENT= " +  glb_WEB_CONTENT);
		            break;

		    }
			   
		  super.handleMessage(msg);
		}
	 };
	 
	
}
