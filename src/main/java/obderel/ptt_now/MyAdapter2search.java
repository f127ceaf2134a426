/*
 * Row adapter for search results over three parallel lists, board, title and notes, which it keeps
 * by reference from the caller, so their sizes must match. color_title records a search string and
 * a selected position. getView then marks the selected row's header cyan, colors titles containing
 * the string, and renders every text field as HTML.
 */
package obderel.ptt_now;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MyAdapter2search extends BaseAdapter {
	 
    private LayoutInflater mInflater;
    private List<String> title,notes,board;
    private int select2position=-1;
    
    private String select2title;
    
	
    public MyAdapter2search(Context context,
    		List<String> brd,List<String> ttl, List<String> nts, String s2ttl) {
    	
        mInflater = LayoutInflater.from(context);
        title = ttl;
        board = brd;
        notes = nts;
        select2title=s2ttl;
    }
    
    /**
     * The position is stored counted from the end of the list (size minus position), and getView
     * compares the same way. E.g. with 10 titles, position 3 is stored as 7. If one title is later
     * inserted at the front, the row now at 4 still matches (11 - 4 = 7).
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
     * Recycled rows reuse the ViewHolder kept in the view tag, so every field, including the
     * header color, is set on each call to clear the old row's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.my_list2row_search, null);
            holder = new ViewHolder();
            holder.text0 = (TextView) convertView.findViewById(R.id.TextView2header);
            holder.text_boards = (TextView) convertView.findViewById(R.id.type);
            holder.text_titles = (TextView) convertView.findViewById(R.id.text2title);
            holder.text_notes = (TextView) convertView.findViewById(R.id.text2note);
 
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
 
        if (select2position==title.size()-position)
        	holder.text0.setBackgroundColor(Color.CYAN);
        else
        	holder.text0.setBackgroundColor(Color.BLACK);     
        
       String title2get = title.get(position);
        
        // Titles containing the search string turn yellow when they also contain Re:, and red
        // otherwise.
        if (title2get!=null && select2title!=null && title2get.indexOf(select2title)!=-1){
        	if (title2get.indexOf("Re:")!=-1)
        		title2get="<font color='yellow'>"+title2get+"</font>";
        	else
        		title2get="<font color='red'>"+title2get+"</font>";
        }        	

		//set title
        //在部分手機可能出現0變空格，利用 \r 造成的問題，所以每次set前去掉 \r
        if (title2get!=null)
        	holder.text_titles.setText(Html.fromHtml(title2get.replaceAll("\r","")));
        else
        	holder.text_titles.setText("");
        
        //set boards
        if (board.get(position)!=null){
        	holder.text_boards.setText(Html.fromHtml(board.get(position)));
        } else
        	holder.text_boards.setText("");
        
      //set notes
        if (notes.get(position)!=null){
        	holder.text_notes.setText(Html.fromHtml(notes.get(position)));
        } else
        	holder.text_notes.setText("");
        
        return convertView;
    }

    private class ViewHolder {
        TextView text0;
        TextView text_boards;
        TextView text_titles;
        TextView text_notes;
    }

}
