/*
 * Compares two files' lastModified values and returns 1, 0 or -1, so Arrays.sort places the least
 * recently changed file first.
 */
package obderel.ptt_now;

import java.io.File;
import java.util.Comparator;

// Orders files by last-modified time, oldest first


class FileLastModifSort implements Comparator<File>{ 
	@Override
	public int compare(File arg0, File arg1) { 
		if(arg0.lastModified()>arg1.lastModified()){ 
			return 1; 
		} else if(arg0.lastModified()==arg1.lastModified()){ 
			return 0; 
		} else { 
			return -1; 
		} 
	} 
}
