package obderel.ptt_now;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

// ============================================================== 
//檔案存取類別  method list: 
// 1. bitmap to CACH, 2. CACH to bitmap, 3. clean the CACH
// =================================
public class BMP_FileCache {
	// ================static parameter===================
	private static final int MB = 1024 * 1024;  
	// 設置圖片緩存大小為MB的CACHE_SIZE倍
	private static final int CACHE_SIZE = 16;

	// 緩存蔟所剩下的空間還有FREE_SD_SPACE_NEEDED_TO_CACHE的時候
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 8;

	// 緩存圖片轉化的檔案名封尾
	private static final String WHOLESALE_CONV = ".cach";
	// ===============================public value===================
	// 緩存文件的路徑, null 時使用系統下載緩存目錄
	public static String CACHE_DIR=null;

	// 直接清除SD卡中的Cache  ,
	// ex: BMP_FileCache.SD_Cache2clean();
	public static void SD_Cache2clean() {
		// Deletes only when the .cach files pass CACHE_SIZE MB or free space is under
		// FREE_SD_SPACE_NEEDED_TO_CACHE MB; otherwise nothing is removed.
		removeCache(getDirectory());
		
	}



	// 查看缓存中是否存在指定的文件  found, return true
	public static Boolean containImage(String url) {
		// The file name comes from the whole URL's hash and its last segment, so two URLs ending
		// in the same segment keep their own cache files.
		String filename = getDirectory() + File.separator + convertUrlToFileName(url);
		File file = new File(filename);
		return file.exists();
	}
	
	// 回應所屬的圖片路徑 (不檢查檔案是否存在)
	public static String getImage_path(String url) {
		return getDirectory() + File.separator + convertUrlToFileName(url);
	}


	// 從緩存中cach獲取圖片
	public static Bitmap getImage(String url) {
		Bitmap bitmap = null;

		String file_path1 = getDirectory() + File.separator + convertUrlToFileName(url);
		File file1 = new File(file_path1);
		if (file1.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;// 每一個資料都要讀進去
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			// RGB_565 uses 2 bytes per pixel and drops alpha.
			bitmap = BitmapFactory.decodeFile(file_path1, opts);
			
			if (bitmap != null) {
				// A fresh modified time keeps recently read images out of the oldest-first removal
				// in removeCache.
				updateFileTime(file_path1);
			} else {
				// 無法解碼的檔案直接刪除
				file1.delete();
			}

		}
		

		
		return bitmap;
	}
    
	// convert bitmap to file_formate
	public static Boolean saveBitmap(Bitmap bm, String url) {
		// A null bitmap counts as success because there is nothing to write; low free space
		// returns false.
		Boolean b_catch = false;

		// modual-case: no space, no cache-file
		if (bm == null) {
			b_catch = true;
		} else if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {

			b_catch = false;

		} else {
			String filename = convertUrlToFileName(url);
			String dir = getDirectory();

			Log.d("reader", "\n**** 圖檔路徑****" + dir);


			File dir_file = new File(dir);

			if (!dir_file.exists()) {// 先檢查路徑是否存在, then mkdirs
				dir_file.mkdirs();
			}

			File file = new File(dir + File.separator + filename);
			try {
				file.createNewFile();
				OutputStream outStream = new FileOutputStream(file);
				// JPEG keeps no transparency, so saved images come back opaque.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				b_catch = true;
			} catch (FileNotFoundException ex) {
				Log.w("ImageFileCache", "FileNotFoundException");
				b_catch = false;
			} catch (IOException ex) {
				Log.w("ImageFileCache", "IOException");
				b_catch = false;
			}


		}
		return b_catch;
	}
	// 移除緩存--------------------CACHE  freesize check and clean
	private static boolean removeCache(String dirPath) {
		boolean b2go = true;

		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		// Only names containing ".cach" count toward the size; 16 MB means 16,777,216 bytes.
		int dirSize = 0;
		int i = 0;
		for (i = 0; i < files.length; i++)
			if (files[i].getName().contains(WHOLESALE_CONV))
				dirSize += files[i].length();
		if (dirSize > CACHE_SIZE * MB
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			Log.w("reader", "\n**** 清除SD圖檔釋放空間****\n");
			// The count uses all files, cache or not. For 10 files, (int)(0.4*10+1) = 5 of the
			// oldest are considered.
			int removeFactor = (int) ((0.4) * (files.length) + 1);

			// 根據最后修改時間排序
			Arrays.sort(files, new FileLastModifSort());

			for (i = 0; i < removeFactor; i++) {
				// The length check covers removeFactor exceeding the array, e.g. 0 files gives a
				// factor of 1.
				if (files.length > i && files[i].getName().contains(WHOLESALE_CONV)) {
					files[i].delete();// 刪除
				}
			}
		}

		// Free space in MB is compared with CACHE_SIZE; 16 MB free or less returns false.
		if (freeSpaceOnSd() <= CACHE_SIZE) {
			Log.e("reader", "\n**** 圖檔>CACHE_SIZE****" + CACHE_SIZE);
			b2go = false;
		}

		return b2go;
	}

	// 修改文件的最後修改時間
	public static void updateFileTime(String path) {
		File file = new File(path);
		file.setLastModified(System.currentTimeMillis());
	}
  // 1: sd freesize
	@SuppressWarnings("deprecation")
	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplying as doubles avoids int overflow. 1000 blocks of 4096 bytes = 4,096,000 bytes,
		// truncated to 3 MB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	// ================== the URL as a cache file name
	private static String convertUrlToFileName(String url) {

		// "a/b/c.jpg" gives "<hash>_c.jpg.cach". split drops trailing empty strings, so "a/b/" gives
		// "<hash>_b.cach".
		String[] strs = url.split("/");
		return url.hashCode() + "_" + strs[strs.length - 1] + WHOLESALE_CONV;
	}

	private static String getDirectory() {
		// The "" + concatenation applies only to the else branch; a non-null CACHE_DIR is used
		// unchanged.
		return CACHE_DIR != null ? CACHE_DIR : ""
				+ Environment.getDownloadCacheDirectory().toString();
	}

}
