package obderel.ptt_now;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.Touch;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkCopy_MovementMethod extends ArrowKeyMovementMethod {
		static Context glb_MY_ACT = null;
	/**
	 * Hands out one shared instance, created on the first call.
	 */
	public static LinkCopy_MovementMethod getInstance() {
	        if (sInstance == null)
	            sInstance = new LinkCopy_MovementMethod();

	        return sInstance;
	    }
	public static void bird2setact(Context MY_ACT){
		 glb_MY_ACT = MY_ACT;
		 
	}
		

	    @Override
	    	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

	        if (action == MotionEvent.ACTION_UP ||
	            action == MotionEvent.ACTION_DOWN) {
	            // Converts the event to text-layout coordinates by removing the padding and adding
	            // the scroll, so x=50 with left padding 10 and scrollX 0 gives 40.
	            int x = (int) event.getX();
	            int y = (int) event.getY();

	            x -= widget.getTotalPaddingLeft();
	            y -= widget.getTotalPaddingTop();

	            x += widget.getScrollX();
	            y += widget.getScrollY();

	            Layout layout = widget.getLayout();
	            int line = layout.getLineForVertical(y);
	            int off = layout.getOffsetForHorizontal(line, x);

	            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
	            
	            // ACTION_DOWN on a link returns true without acting, so the matching ACTION_UP
	            // still arrives and opens the link.
	            if (link.length != 0) {
	                if (action == MotionEvent.ACTION_UP) {
	                	Log.i("TMP","CLICK link[0]==>"+link[0].getURL());
	                    
	                	String link2pic = link[0].getURL(); 
	                		if(link2pic.contains("pttnow2gallery://")) {
	                
	                		link2pic = link2pic.replaceFirst("pttnow2gallery://", "");
						link2pic = link2pic.replaceFirst("^//", "https://");
						Intent intent = new Intent();
						intent.setClass(glb_MY_ACT,Act_gallery.class);
						Bundle bundle = new Bundle(); 
						bundle.putString("link_pic2clk",link2pic);
						intent.putExtras(bundle);
						glb_MY_ACT.startActivity(intent); 
			
			
					}
					else{ 
			                    link[0].onClick(widget);	 
					}
	                }
	                
	                return true;
	            } else {
			// Off a link, Touch still handles scrolling, but false is returned whatever Touch
			// reports.
			Touch.onTouchEvent(widget, buffer, event);
			return false; 
	            }
	        }

	     // Moves and other actions go entirely to Touch, and its result is returned.
	     return Touch.onTouchEvent(widget, buffer, event);       
	    }

	    private static LinkCopy_MovementMethod sInstance;
}
