/*
 * Row adapter for an article list built from five parallel lists, title, nos, push, author and
 * dates, kept by reference from the caller, so every list must hold the same rows. getView binds
 * each row through text1_set, text2_set and text3_set, which render the title and push text as
 * colored HTML. It also calls set_clk2delete_on, which shows a delete button while delete_ena is
 * true. clk2delete and add_new_cell2list keep the lists aligned by removing or inserting at one
 * index in each.
 */
package obderel.ptt_now;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MyAdapter2title extends BaseAdapter {
	 
    private LayoutInflater mInflater;
    private List<String> title,nos,push,dates,author;
    public Boolean delete_ena=false;
    /**
     * Applied only when a row view is first inflated, so recycled rows keep the background they
     * were created with.
     */
    public Boolean setBack_Color=false;
    private int select2position=-1;
    
    private String select2title;
    
    public MyAdapter2title(Context context,
    		List<String> list_text1,List<String> list_text2,List<String> list_text3,
    		List<String> list_text4,List<String> list_text5,String s2ttl) {
    	
        mInflater = LayoutInflater.from(context);
        title = list_text1;
        nos = list_text2;
        push = list_text3;
        author=list_text4;
        dates = list_text5;
        select2title=s2ttl;
    }
    
    /**
     * The selection is kept counted from the list end (size minus position), e.g. 10 rows and
     * position 3 give 7, so it follows the row when items are inserted in front.
     */
    public void color_title(String title2set, int position2set){
    	select2title=title2set;
    	select2position=(title.size()-position2set);
	    notifyDataSetChanged();
    }
        
    public int getCount() {
        return title.size();
    }

    public Object getItem(int position) {
        return title.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Every field is set on each bind because recycled views carry the previous row's text, header
     * color and delete button state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.title2list_row, null);
            if (setBack_Color)
            	convertView.setBackgroundColor((Color.parseColor("#CC000000")));
            
            holder = new ViewHolder();
            holder.text0 = (TextView) convertView.findViewById(R.id.TextView2header);
            holder.text1 = (TextView) convertView.findViewById(R.id.TextView2title);
            
            holder.text2 = (TextView) convertView.findViewById(R.id.TextView2nos);
            holder.text3 = (TextView) convertView.findViewById(R.id.TextView2push);
            holder.text4= (TextView) convertView.findViewById(R.id.text2author);
            holder.text5 = (TextView) convertView.findViewById(R.id.TextView2dates);
 
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
 
        if (select2position==title.size()-position)
        	holder.text0.setBackgroundColor(Color.CYAN);
        else
        	holder.text0.setBackgroundColor(Color.BLACK);    
         
        //set text1 Title
        text1_set(holder.text1,title.get(position),position);
        
        //set text2 nos
        text2_set(holder.text2,nos.get(position),position);
        
        //set text3 push (推文的狀況，數量或噓聲) 
        text3_set(holder.text3,push.get(position));
        
        //set text4 show author
        holder.text4.setText("\t"+author.get(position));
        
        //set text5 dates
        holder.text5.setText(dates.get(position));
        
        //set btn2delete
        pass_clk2delete((ImageView)convertView.findViewById(R.id.btn_delete),position);
        
        return convertView;
    }

    /**
     * Whatever the search coloring produces, a row whose author is - is then wrapped in a gray
     * font tag.
     */
    public void text1_set(TextView textview1,String title2get,int position){
          
         
        // Title coloring runs only once a search string is set. Before matching, the greedy
        // pattern replaces everything from the first email span to the last </script> with ?@?.
        if (select2title!=null){ 

         	//略過對mail的錯誤
     		title2get=
     			title2get.replaceAll(
    			"<span class=\"__cf_email__\".*</script>","?@?");        	

         	if (title2get.indexOf(select2title)!=-1){ 

        		// Titles with Re: turn yellow on any match, others turn red only on an exact
        		// match, so a title merely containing the string stays uncolored.
        		if (title2get.indexOf("Re:")!=-1)
        			title2get="<font color='yellow'>"+title2get+"</font>";
        		else if (title2get.equals(select2title))
        			title2get="<font color='red'>"+title2get+"</font>";
         	}
         	
        }        	
         
        		//作者為"-"時字灰色
        		if (author!=null && author.get(position)!=null)
        		if (author.get(position).equals("-"))
        			title2get="<font color='#808080'>"+title2get+"</font>";
        	
		//set textview1
	    textview1.setText(Html.fromHtml(title2get));
    }
    
    public void text2_set(TextView textview2,String str2text2,int position){
    	//set nos
    	textview2.setText(str2text2);
    }
    
    public void text3_set(TextView textview3,String push2get){
          
        // The tab is added before the checks. A value containing X turns green, checked before 爆
        // or DEL, which turn red.
        push2get="\t"+push2get;
        //push
        if (push2get.indexOf("X")!=-1)
        	push2get="<font color='#00EE00'>"+push2get+"</font>";
        else if (push2get.indexOf("爆")!=-1||push2get.indexOf("DEL")!=-1)
        	push2get="<font color='#FF0000'>"+push2get+"</font>";
		//set push
      	textview3.setText(Html.fromHtml(push2get));
    }
    
    private class ViewHolder {
        TextView text0;
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
    }
	
    /**
     * Removes the same index from every list. The caller must refresh the view, as the delete
     * listener does with notifyDataSetChanged.
     */
    public void clk2delete(final int position){
            title.remove(position);
        	if (push!=null) push.remove(position);
        	if (author!=null) author.remove(position);
        	if (nos!=null) nos.remove(position);
        	if (dates!=null) dates.remove(position);
    }
    
    /**
     * Inserts at the same index in all five lists so rows stay aligned. It does not notify the
     * view.
     */
    public void add_new_cell2list(int position, String ttl,
				String psh, String aut, String ns, String dat) {
		
	            title.add(position,ttl);
	        	push.add(position,psh);
	        	author.add(position,aut);
	        	nos.add(position,ns);
	        	dates.add(position,dat);
	}
    
    public void pass_clk2delete(final ImageView clk2del, final int position){
    	set_clk2delete_on(clk2del,position);
    }
    
    public void set_clk2delete_on(final ImageView clk2del, final int position){
    	if (delete_ena){
    		clk2del.setImageResource(R.drawable.delete_select);
    		clk2del.setClickable(true);
			clk2del.setVisibility(ImageView.VISIBLE);
			
		    // The listener captures the position at bind time. notifyDataSetChanged after the
		    // removal rebinds visible rows, so later taps use current positions.
		    clk2del.setOnClickListener(new View.OnClickListener(){
				public void onClick(View clk2del_view){
						clk2delete(position);
						notifyDataSetChanged();
				}
			});
	    } else{
	    	// Disabled rows clear image, clickability and visibility, so a recycled view that was
	    	// enabled shows no button.
	    	clk2del.setImageDrawable(null);
    		clk2del.setClickable(false);
			clk2del.setVisibility(ImageView.INVISIBLE);
	    }		
    }
    
}
