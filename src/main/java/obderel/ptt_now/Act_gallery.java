/*
 * Shows the images of the page held in Reader.glb_web2text2full, one per ViewPager page. onCreate
 * collects every image source in document order and falls back to the clicked link if there are
 * none. InitViewPager builds one placeholder ImageView per URL and opens on the clicked image. The
 * page listener loads the current page and its neighbours through Picasso, or every image at once
 * for small galleries. A Picasso Target swaps in each bitmap and adds zoom. The options menu can
 * preload all images or queue the current one, or all of them, with the system DownloadManager.
 */
package obderel.ptt_now;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("All")
public class Act_gallery extends Activity {

	// === menu item ids ===
	protected static final int MENU_LOAD_ALL = Menu.FIRST;
	protected static final int MENU_SAVE1 = Menu.FIRST + 1;
	protected static final int MENU_SAVE_ALL = Menu.FIRST + 2;
	protected static final int MENU_SHARE   = Menu.FIRST + 3;
	
	protected static final int MENU_DEBUG = Menu.FIRST + 99;
	
	/**
	 * Link of the tapped image, read from the intent. It picks the starting page and is shown in
	 * the header.
	 */
	String glb_link_pic2clk = null;
	String glb_link_all = null;
	/**
	 * Entry i must stay paired with page i of listViews; every load and download indexes both by
	 * the same position.
	 */
	List<String> glb_listImgUrl = null;

	// ========================================

	private View READER2VIEW = null;

	// ========================================

	
	private ViewPager mPager;
	private List<View> listViews; // 页面列表
	private int offset = 0;
	/**
	 * The initial 1 is overwritten in InitViewPager before the header first uses it.
	 */
	private int currIndex = 1;// 当前页卡编号
	private int bmpW = 50;
	/**
	 * Set once loading_all_pic runs and never reset. It then stops both neighbour preloading and
	 * the automatic load-all.
	 */
	boolean glb_loading_all_pic =false;
	private Map<ImageView, PhotoViewAttacher> attacher2view = new HashMap<ImageView, PhotoViewAttacher>(); // one zoom attacher per page

	
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_page2view);
						
		// Requires the intent to carry extras; without them getExtras() returns null and this line
		// throws.
		glb_link_pic2clk = getIntent().getExtras().getString("link_pic2clk");
					
		//====== auto-parse ======
		glb_listImgUrl = new ArrayList<String>();
		glb_link_all = null;
		if (Reader.glb_web2text2full!=null) {
			// fromHtml is called only so the ImageGetter sees each img source in order. The
			// returned text is discarded.
			Html.fromHtml(Reader.glb_web2text2full,new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String link2pic) {
									
					//protocol-relative links (//) get https://
					glb_listImgUrl.add(link2pic.replaceFirst("^//", "https://"));
									
					// No drawable is needed because the parsed result is never displayed.
					return null;
				}
			}, null);
		}		
		// A page with no images yields a one-page gallery holding just the tapped image.
		if (glb_listImgUrl.size()==0) //show self!
		glb_listImgUrl.add(glb_link_pic2clk);
		
		Log.i("TMP","glb_listImgUrl size="+glb_listImgUrl.size());
								
		//====== go ======
		InitViewPager();
		
		//show page-no
		TextView text2top = (TextView) findViewById(R.id.text2top);
		text2top.setVisibility(View.VISIBLE);
		// Header format, e.g. "(3/12)\n" followed by the link.
		text2top.setText("("+(currIndex+1)+"/"+glb_listImgUrl.size()+")\n"+glb_link_pic2clk+"\n");  
		text2top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header opens the options menu.
				openOptionsMenu();
			}
		});

	}
	

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
				
		//add page one by one
		if (glb_listImgUrl!=null) {
			for (String link2pic : glb_listImgUrl) {
				page2add_new(link2pic);
			}
		}
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		currIndex=glb_listImgUrl.indexOf(glb_link_pic2clk);
		if (currIndex<0) currIndex=0;
		mPager.setCurrentItem(currIndex);
		
		MyOnPageChangeListener mpc_listen = new MyOnPageChangeListener();
		// Calls onPageSelected by hand so the first page and its neighbours load before the
		// listener is attached. Here currIndex equals position, so the automatic load-all is
		// skipped.
		mpc_listen.onPageSelected(currIndex);
		mPager.setOnPageChangeListener(mpc_listen);
		
	}
	
	
	void page2add_new(String link2image) {
		// Each page starts as a centered placeholder; the real bitmap arrives later through
		// picassoTarget.
		ImageView photoView = new ImageView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		photoView.setLayoutParams(layoutParams);
		photoView.setImageResource(R.drawable.gallerybbb);
		photoView.setScaleType(ImageView.ScaleType.CENTER);
		listViews.add(photoView);
	}

	
	/**
	 * Shows a sync icon while loading and a failure icon on error. The bitmap is delivered to a
	 * Target rather than set directly.
	 */
	void set_picasso2view(Context MY_ACT, ImageView img2set, String img2link) {
		Picasso
		.with(MY_ACT)
		.load(img2link)
		.placeholder(R.drawable.stat_notify_sync_anim0)
		.error(R.drawable.icon_connected_fail)
		.into(picassoTarget(img2set));
	}
	
		
	void loading_all_pic() {

		// Assumes listViews and glb_listImgUrl are the same length and in the same order.
		for (int tmp2index=0; tmp2index< glb_listImgUrl.size(); tmp2index++) {
			String link2pic = glb_listImgUrl.get(tmp2index);
			set_picasso2view(this,(ImageView) listViews.get(tmp2index),link2pic);
		}
		
		// ---
		glb_loading_all_pic=true;
		msg2toast("開始載入全部圖片..");
	}
	
		
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpW;

		
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				if (currIndex == 1) {
				}
				break;
			case 1:
				if (currIndex == 0) {
				}
				break;
			}
			
			//small galleries: load every picture on the first page change
			if (currIndex!=position && !glb_loading_all_pic && glb_listImgUrl.size() < 30){
				loading_all_pic();
			}
			
			//preload neighbouring pages
			if (!glb_loading_all_pic) {
				int tmp2currIndex = position+1;
				if (tmp2currIndex < listViews.size()) {
					
					if (true) {
						set_picasso2view(Act_gallery.this,(ImageView) listViews.get(tmp2currIndex),glb_listImgUrl.get(tmp2currIndex));
					}
				}
				
				tmp2currIndex = position+2;
				if (tmp2currIndex < listViews.size()) {
					
					if (true) {
						set_picasso2view(Act_gallery.this,(ImageView) listViews.get(tmp2currIndex),glb_listImgUrl.get(tmp2currIndex));
					}
				}
				
				//back
				tmp2currIndex = position-1;
				if (tmp2currIndex >= 0) {
					
					if (true) {
						set_picasso2view(Act_gallery.this,(ImageView) listViews.get(tmp2currIndex),glb_listImgUrl.get(tmp2currIndex));
					}
				}

			}
			
			// Updated only after the comparison above, which needs the previous page.
			currIndex = position;
			String tmp_ImgUrl = glb_listImgUrl.get(currIndex);
			//show page-no
			TextView text2top = (TextView) findViewById(R.id.text2top);
			text2top.setText("("+(currIndex+1)+"/"+glb_listImgUrl.size()+")\n"+tmp_ImgUrl+"\n");
			
			// The current page is requested on every selection, even if already loaded.
			set_picasso2view(Act_gallery.this,(ImageView) listViews.get(currIndex),tmp_ImgUrl);

			mPager.setCurrentItem(currIndex);
				
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}	
	
	
	/**
	 * 定义适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The same list as listViews. Pages are built once and never recreated.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	void msg2toast(String my_msg) {
		Toast.makeText(this, my_msg, Toast.LENGTH_SHORT).show();
	}
	
	void save_web_img(String url2img) {
		// A null URL is ignored.
		if (url2img!=null){
			//get file stuff
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ File.separator + this.getString(R.string.sd_path));
			if (!file.exists()){
				file.mkdirs();
			}
	        // The file name comes from BIRD_LIB.convertUrlToFileName, called with an empty first
	        // argument.
	        File result = new File (file.getAbsolutePath() + File.separator + BIRD_LIB.convertUrlToFileName("",url2img));
		
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url2img));
	    	request.setDestinationUri(Uri.fromFile(result));
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			
	    	DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	        // enqueue returns at once; the system service downloads in the background and shows a
	        // notification when done.
	        downloadManager.enqueue(request);
		}
	}
    
    
    //action-bar
	@SuppressLint("NewApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The third argument is the display order: download this image (1), download all (2),
		// preload all (3).
		menu.add(0, MENU_LOAD_ALL, 3, "預載所有圖片").setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, MENU_SAVE1, 1, "下載本圖").setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, MENU_SAVE_ALL, 2, "下載全部").setIcon(android.R.drawable.ic_menu_save);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
					
		case MENU_LOAD_ALL: {
			loading_all_pic();
			break;
		}
		

		case MENU_SAVE1: {	
			// Downloads the image of the page currently shown.
			String url2img = glb_listImgUrl.get(currIndex);
			save_web_img(url2img);
			
			Toast.makeText(this, "開始下載.."+"\n"+url2img, Toast.LENGTH_SHORT).show();
						
			break;
		}
		
		case MENU_SAVE_ALL: {
			Toast.makeText(this, "開始下載全部圖片.. ", Toast.LENGTH_SHORT).show();
						
			// Each URL is queued as its own download, so 12 images give 12 downloads and
			// notifications.
			for (String url2img_tmp : glb_listImgUrl) {
				save_web_img(url2img_tmp);
			}
			break;
		}

		}
		return super.onOptionsItemSelected(item);
	}    
    
	
    private Target picassoTarget(final ImageView img2set){
        Target bird2target = new Target() {
			
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                        Log.i("TMP","onBitmapLoaded >>>");
                      	// The attacher adds zoom to the view; a view keeps its first one. update() runs
                      	// after the bitmap is set so it fits the new image.
                      	PhotoViewAttacher attacher = attacher2view.get(img2set);
                      	// The attacher is keyed by view, so reloading a page keeps its existing
                      	// attacher.
                      	if (attacher == null) attacher2view.put(img2set, attacher = new PhotoViewAttacher(img2set));
                        img2set.setImageBitmap(bitmap);
                        attacher.update();
                    }
        	
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Log.e("TMP","onBitmapFailed >>>");
                        // Leaves the current drawable if Picasso supplies no error drawable.
                        if(errorDrawable!=null)
                          img2set.setImageDrawable(errorDrawable);
                    }

                   @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        if(placeHolderDrawable!=null)
                          img2set.setImageDrawable(placeHolderDrawable);
                  }
        };
		// The tag is replaced on each load, so only the view's latest target stays referenced.
		img2set.setTag(bird2target);                //keep a strong reference to the target
        return bird2target;
    }
    
}
