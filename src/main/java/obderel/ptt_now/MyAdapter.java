package obderel.ptt_now;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of Group and List2MAN: one row an item, labelled when it is a directory (a class
 * or a digest folder). The four lists are parallel; paths are not shown.
 */
public class MyAdapter extends MyAdapter2search {

	public MyAdapter(Context context, List<String> items, List<String> paths, List<Boolean> dir, List<String> notes) {
		super(context, labels(dir), items, notes, "\u0000");
	}

	private static List<String> labels(List<Boolean> dir) {
		List<String> labels = new ArrayList<String>();
		for (Boolean d : dir)
			labels.add(d ? "[目錄]" : "");
		return labels;
	}
}
