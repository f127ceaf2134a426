package obderel.ptt_now;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class BIRD_LIB {
	//================================= FILE 轉換區 ===============================
	public static String convertUrlToFileName(String head2name, String url) {
		String[] strs = url.split("/");
		String file_name = strs[strs.length - 1];
		if (file_name!= null){
			file_name = file_name.replaceFirst("\\?.*", "");
		}
		
		return head2name + file_name ;
	}
	
	/**
	 * The separator goes only between elements because the counter is checked against size:
	 * ["a","b","c"] with "," gives "a,b,c", and an empty list gives "".
	 */
	public static String List2String_split(List<String> all_ptt_IDPW_list, String str2split) {
		String after_remove_ptt_id = "";
		int tmp2cnt = 1;
		for (String cell : all_ptt_IDPW_list) {
			after_remove_ptt_id += cell + (tmp2cnt == all_ptt_IDPW_list.size() ? "" : str2split);
			tmp2cnt++;
		}
		return after_remove_ptt_id;
	}
	
	//================================= byte 轉換區 ===============================
	public static byte[] COMBINE_BYTE_ARRAY(byte[] AAA, byte[] BBB){
		// The result holds AAA followed by BBB; lengths 3 and 2 give a 5-byte array with BBB
		// starting at index 3.
		byte[] CCC = new byte[AAA.length + BBB.length];
		System.arraycopy(AAA, 0, CCC, 0 , AAA.length);
		System.arraycopy(BBB, 0, CCC, AAA.length, BBB.length);
		return CCC;
	}
	
	//================================= String 轉換區 ===============================
	public static String FULL2HALF_STRING(String str_org){
		// Maps full-width characters to half-width: the ideographic space 12288 becomes 32, and
		// 65281..65374 shift down by 65248, so 65281 becomes '!' (33) and 65374 becomes '~' (126);
		// everything else is unchanged.
		char[] temp_chars =str_org.toCharArray();
		for(int cnt=0; cnt < temp_chars.length; cnt++){
			int char2int = temp_chars[cnt];
			if(char2int == 12288){//全形空格為12288，半形空格為32
				char2int = 32;
			}else if(char2int > 65280 && char2int < 65375){//其他文字皆全形起始值為65281<->半形起始值為33，相差65248
				char2int -= 65248;
			}
			temp_chars[cnt] = (char) char2int;
		}
		return new String(temp_chars);
	}
	//轉成固定字串
	public static String NUMBER2FIXED(String str2number){
		// Null becomes "", so callers can concatenate the result without their own null check.
		return str2number != null ? "  " + str2number : "";
	}
	
	public static String PUSH2FIXED(String str2push){
		// Drops the highlight openers for f0 to f3 and every closing span, leaving plain push
		// text; openers of other classes remain, and the indexOf guard skips all five passes when
		// no closing span is present.
		if(str2push.indexOf("</span>") != -1){
			str2push = str2push.replaceAll("<span class=\"hl f1\">", "");
			str2push = str2push.replaceAll("<span class=\"hl f0\">", "");
			str2push = str2push.replaceAll("<span class=\"hl f2\">", "");
			str2push = str2push.replaceAll("<span class=\"hl f3\">", "");
			str2push = str2push.replaceAll("</span>", "");
		}
		return str2push;
	}
	
	public static String PTTWEB_INNER_CHANGE(String glb_web2text2full){
		String s = glb_web2text2full;
		// An embedded image blockquote through its closing script is replaced by an img tag built
		// from the captured href with ".jpg" appended ("\\." in the replacement yields a literal
		// dot).
		s = s.replaceAll("<blockquote class=\"imgur-embed-pub\".+<a href=\"(.+)(\\.jpg|\\.png|\\.gif)*\"></a>.*</script>", "<img src=\"$1\\.jpg\" /></div>\n\n");
		s = s.replaceAll("alt=\"\" />", "alt=\"\" />\n\n");
		s = s.replaceAll("</iframe>", "</iframe>\n");
		// Without DOTALL ".*" stays within one line, so everything before a push tag on that line
		// is dropped and the line starts with the tag (group 2, one character and a space)
		// followed directly by the user id.
		s = s.replaceAll(".*<div class=\"push\"><span class=\"(f1 )?hl push-tag\">(. )</span><span class=\"f3 hl push-userid\">", "$2");
		// Closing spans become "</>", the same token CTRL2COLOR_INNER places before each font tag
		// it opens.
		s = s.replaceAll("</span>", "</>");
		s = s.replaceAll("</div>", "");
		s += "\n";
		return s;
	}
	
	public static String CTRL2COLOR_INNER(String glb_web2text2full){
		// Plain f1 to f7 become darker shades and the "hl" variants brighter ones, f0 hl becomes
		// grey; the quote after each class keeps "f1" from matching "f1 hl"; classes not listed
		// stay as spans.
		if(glb_web2text2full.indexOf("<span class=") != -1){
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f1\">", "</><font color='#990000'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f2\">", "</><font color='#009900'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f3\">", "</><font color='#999900'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f4\">", "</><font color='#000099'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f5\">", "</><font color='#990099'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f6\">", "</><font color='#009999'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f7\">", "</><font color='#999999'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f0 hl\">", "</><font color='#666666'>");
			   
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f1 hl\">", "</><font color='#FF6666'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f2 hl\">", "</><font color='#66FF66'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f3 hl\">", "</><font color='#FFFF66'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f4 hl\">", "</><font color='#6666FF'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f5 hl\">", "</><font color='#FF66FF'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f6 hl\">", "</><font color='#66FFFF'>");
			glb_web2text2full = glb_web2text2full.replaceAll("<span class=\"f7 hl\">", "</><font color='#FFFFFF'>");
		}
		return glb_web2text2full;
	}
	
	public static int findpageup_num(String link2pageup){
		// Defaults to 1000 when the link has no "index...html"; ".../index3920.html" gives 3920,
		// while non-digits between the markers make parseInt throw NumberFormatException.
		int title_number = 1000; //初始化;
		if( BIRD_LIB.getSubString("index", ".html", link2pageup) != null){
			title_number = Integer.parseInt(BIRD_LIB.getSubString("index", ".html", link2pageup));
		}
		return title_number;
	}

	//依文章篇數大小生成list view cell對應之陣列(沒資料填充
	public static List<String> GEN_list_cell(int cell_number){
		// Yields cell_number empty strings; zero or a negative count gives an empty list.
		List<String> dummy = new ArrayList<String>();
		while(cell_number > 0){
			dummy.add("");
			cell_number--;
		}
		return dummy;
	}
	
	public static String MAKE2SUPER_LINK(String line2detect){
		//清單id分割
		String line_link_path2id[] = line2detect.split("line://");
		//合併字串連結顯示
		String line2super_link = "";
		int array_cnt = 0;
		for(String string_cell : line_link_path2id){
			if(array_cnt == 0){
				line2super_link += string_cell;
			}else{
				// A piece with no space is entirely the id, so the whole piece becomes both the
				// href and the link text.
				if(string_cell.indexOf(" ") == -1){
					line2super_link += "<a href=\"line://" + string_cell + "\">" + "line://" + string_cell + "</a>";
				}else{
					int sp_link_end = string_cell.indexOf(" ");
					String sp_link_path = string_cell.substring(0, sp_link_end);
					line2super_link += "<a href=\"line://" + string_cell.replaceFirst(" ", "\">line://" + sp_link_path + "</a> ");
				}
			}
			array_cnt++;
		}
		return line2super_link;
	}
	
	/**
	 * Returns "" without any lookup when the first href contains "://ppt.cc" or ".jpg" or is 30 or
	 * more characters; otherwise two expansion services are tried in turn, and only an expanded
	 * link ending in ".jpg" becomes a "<br><img>" tag.
	 */
	public static String CHK_SHORT2JPG(String linkString){
		String ret_link = "";
		String subString = BIRD_LIB.getSubString("<a href=\"", "\"", linkString);
		if(subString == null) return ret_link;
		int link_length = subString.length();
		if((subString.indexOf("://ppt.cc") != -1)||(subString.indexOf(".jpg") != -1)||(link_length >= 30)){ //非短網址
		}else{
			// The first service's reply is cut between " <org_url>" (leading space included) and
			// "</org_url>"; a null there sends the request to the second service.
			String new_link = BIRD_LIB.getSubString(" <org_url>", "</org_url>", BIRD_LIB.GET2getWEB_UTF8("http://untiny.me/api/1.0/extract?url=" + subString));
			if(new_link == null){
				new_link = BIRD_LIB.getSubString("<long-url><![CDATA[", "]]></long-url>", BIRD_LIB.GET2getWEB_UTF8("http://api.longurl.org/v2/expand?url=" + subString));
			}
			if(new_link != null){
				// True when the first ".jpg" ends the string, e.g. a 20-character link with ".jpg"
				// at index 16 gives 16+4 = 20.
				if((new_link.indexOf(".jpg") + 4) == new_link.length()){
					ret_link = "<br><img src=\"" + new_link + "\"/>";
				}
			}
		}
		return ret_link;
	}
	
	public static String GET2Pure_PIC_LINK(String linkString){
		String linkString_save = linkString;
		// A dropbox link is replaced by the preview-box img src from its fetched page, and an
		// imgur link gets ".jpg" when its path lacks it; if the dropbox extraction returns null,
		// the original link is returned.
		Uri uri = Uri.parse(linkString);
		uri.getScheme(); //這邊不需要
		String link2host = uri.getHost();
		String link2path = uri.getPath();
		if(link2host.indexOf("dropbox.com") != -1){
			linkString = BIRD_LIB.getSubString("\"preview-box\"><img src=\"", "\"", BIRD_LIB.GET2getWEB_UTF8(linkString));
		}else if(link2host.indexOf("imgur.com") != -1){
			if(link2path.indexOf(".jpg") == -1){ //非jpg直連就加上去
				linkString += ".jpg";
			}
		}
		if(linkString != null){
			linkString_save = linkString;
		}
		return linkString_save;
	}
	
	public static String WRITE_SDFILE_TXT(String DIR_NAME, String FILE_NAME, String DATA_INPUT){
		String Report = "";
		// The return value is a status message, not an exception: removed media gives the
		// insert-card text, states other than mounted give the unavailable text, and a mounted
		// card writes the file, replacing any existing content.
		File sdcardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		String state = Environment.getExternalStorageState();
		//檢查SD卡是否可存取
		if (state.equals(Environment.MEDIA_REMOVED)) {
			Report = "請插入SD卡!";
		} else if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 我們可以讀取與寫入媒體
			// 開啟路徑以存取檔案資料  /storage/emulated/0/Documents
			String ROOT = sdcardDir.getParent() + File.separator + sdcardDir.getName();
			File file = new File(ROOT);
			// mkdir creates only one level, so the Documents folder and then the DIR_NAME
			// subfolder are made in two separate steps.
			if (!file.exists())
				file.mkdir();
			// 建立檔案資料夾
			ROOT += File.separator;
			File TXT_file = new File(ROOT + DIR_NAME);
			if (!TXT_file.exists())
				TXT_file.mkdir();   
			String Filename = ROOT + DIR_NAME + File.separator + FILE_NAME;
			// 建立檔案，填入檔名及模式
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(new File(
						Filename)));
				bw.write(DATA_INPUT, 0, DATA_INPUT.length());
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
				return "檔案寫入失敗!" + "\n" + Filename;
			} finally {
				// Closing the BufferedWriter again after the try's own close does nothing, so this
				// covers only the path where write threw.
				try { if (bw != null) bw.close(); } catch (IOException e) { }
			}
			Report ="檔案寫入完成!" + "\n" + Filename;
		} else {
			Report ="SD卡不可用!";
		}
		return Report;
	}
	
	public static String READ_SDFILE_TXT(String DIR_NAME, String FILE_NAME){
		String data_output = null;
		File sdcardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		// Builds the same path that WRITE_SDFILE_TXT writes to; the result is null when the file
		// is absent or the read fails partway, because data_output is set only after the whole
		// file has been read.
		String ROOT = sdcardDir.getParent() + File.separator + sdcardDir.getName() + File.separator + DIR_NAME + File.separator;
		File TXT_file = new File(ROOT + FILE_NAME);
		if (TXT_file.isFile()) {
			InputStreamReader ISREADER = null;
			try {
				// 開啟檔案
				ISREADER = new InputStreamReader(
						new FileInputStream(TXT_file), "UTF-8");
				StringBuffer sb = new StringBuffer();
				while (true) {
					// 讀取檔案資料
					int c = ISREADER.read();
					if (c != -1) {
						// Reads one UTF-8 decoded char at a time until -1, so line endings are
						// kept as stored.
						sb.append((char) c);
					} else {
						break;
					}
				}
				data_output = sb.toString();
				ISREADER.close(); // 關閉檔案
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { if (ISREADER != null) ISREADER.close(); } catch (IOException e) { }
			}
		} else {
			data_output = null;
		}
		return data_output;
	}
	
	//================================= WEB 存取區 ===============================
	public static String GET_PTTWEB_INNER(String link2show){
		String result;
		// Archive pages under /man/ are fetched as BIG5 with entity decoding; all other links go
		// through GET2getWEB.
		if(link2show.contains("://www.ptt.cc/man/")){
			result = BIRD_LIB.GET2getWEB_BIG5(link2show);
		}else{
			result = BIRD_LIB.GET2getWEB(link2show);
		}
		return result;
	}
	
	public static String PTTWEB_INNER_CHANGE_8G(String glb_web2text2full){
		String s = glb_web2text2full;
		// Turns "<br />" into newlines and adds one trailing newline.
		s = s.replaceAll("<br />", "\n");
		s += "\n";
		return s;
	}
	
	public static String GET2getWEB_AUTO(String linkString){
		String strRet = "";
		try {
			// 第一步：建立HttpGet物件
			HttpGet GET2LINK = new HttpGet(linkString);
			HttpResponse httpResponse;

			// 第二步：使用execute方法發送HTTP GET請求，並返回HttpResponse物件
			if (linkString.contains("www.ptt.cc") || linkString.contains("https://")) {
				httpResponse = MySSLSocketFactory.createMyHttpClient()
						.execute(GET2LINK);
			} else {
				httpResponse = new DefaultHttpClient().execute(GET2LINK);
			}

			// 第三步：使用getEntity方法活得返回結果
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				// With no charset argument, EntityUtils uses the charset declared by the entity,
				// and unlike the UTF8 and BIG5 variants the body is returned whatever the status
				// code.
				strRet = EntityUtils.toString(entity); //此行可加入編碼範例"HTTP.UTF_8"
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	public static String GET2getWEB_UTF8(String linkString){
		String strRet = "";
		try {
			// 第一步：建立HttpGet物件
			HttpGet GET2LINK = new HttpGet(linkString);
			HttpResponse httpResponse;

			// 第二步：使用execute方法發送HTTP GET請求，並返回HttpResponse物件
			if (linkString.contains("www.ptt.cc") || linkString.contains("https://")) {
				httpResponse = MySSLSocketFactory.createMyHttpClient()
						.execute(GET2LINK);
			} else {
				httpResponse = new DefaultHttpClient().execute(GET2LINK);
			}
			
			// 第三步：使用getEntity方法活得返回結果
			HttpEntity entity = httpResponse.getEntity();
			// Only a 200 response with a body is decoded; any other status, or any exception,
			// returns "".
			if ((entity != null) && (200 == httpResponse.getStatusLine()
					.getStatusCode())) {
				strRet = EntityUtils.toString(entity, "UTF-8");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	public static String GET2getWEB_BIG5(String linkString){
		String strRet = "";
		try {
			// 第一步：建立HttpGet物件
			HttpGet GET2LINK = new HttpGet(linkString);
			HttpResponse httpResponse;

			// 第二步：使用execute方法發送HTTP GET請求，並返回HttpResponse物件
			if (linkString.contains("www.ptt.cc") || linkString.contains("https://")) {
				httpResponse = MySSLSocketFactory.createMyHttpClient()
						.execute(GET2LINK);
			} else {
				httpResponse = new DefaultHttpClient().execute(GET2LINK);
			}
			
			// 第三步：使用getEntity方法活得返回結果
			HttpEntity entity = httpResponse.getEntity();
			if ((entity != null) && (200 == httpResponse.getStatusLine()
					.getStatusCode())) {
				strRet = EntityUtils.toString(entity, "BIG5");
				//特殊字串還原
				strRet = strRet.replaceAll("&quot;", "\""); // "
				strRet = strRet.replaceAll("&gt;", ">"); // >
				strRet = strRet.replaceAll("&lt;", "<"); // <
				strRet = strRet.replaceAll("&amp;", "&"); // &
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	public static String convertInputStreamToString(InputStream inputStream, String linkString) throws IOException{
		// The charset is chosen from the URL (BIG5 for "/hotboard.html", UTF-8 otherwise);
		// readLine drops the terminators and each line gets "\n", so "\r\n" becomes "\n" and
		// non-empty output ends in "\n".
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream, linkString.contains("/hotboard.html") ? "BIG5" : "UTF-8"));
		String result = "";
		String line = "";
		try {
			while((line =  bufferedReader.readLine()) != null){
				result += (line + "\n");
			}
		} finally {
			inputStream.close();
		}
		return result;
	}

	public static String URLConnection2getWEB(String linkString){
		String strRet = "";
		try {
			// 第一步：建立URL物件
			URL url = new URL(linkString);
			// 第二步：URL.openConnection()傳回的類型是URLConnection
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			InputStream my_instrm = urlConnection.getInputStream();

			// 第三步：處理回應的資料
			if(my_instrm != null){
				strRet = convertInputStreamToString(my_instrm, linkString);
			}else{
				strRet = "Did not work!";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	/**
	 * Trusts only the X.509 certificate read from caInput, which is closed here so the caller
	 * cannot reuse it, then sends the over18=1 cookie with a 3-second connect timeout; any
	 * exception returns "".
	 */
	public static String PTT_URLConnect2getWEB(String linkString, InputStream caInput){
		String strRet = "";
		try {
			// 第一步：讀入憑證
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}

			// 讀取keyStore內容
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// load(null, null) creates an empty keystore, which must happen before
			// setCertificateEntry can add the certificate under alias "ca".
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			SSLContext ptt_context = SSLContext.getInstance("TLS");
			ptt_context.init(null, tmf.getTrustManagers(), null);

			// 第二步：URL.openConnection()傳回的類型是URLConnection
			URL url = new URL(linkString);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setSSLSocketFactory(ptt_context.getSocketFactory());
			urlConnection.setConnectTimeout(3000);
			

			//加入COOKIE
			HttpCookie cookie = new HttpCookie("over18", "1");
			cookie.setDomain("www.ptt.cc");
			cookie.setPath("/");
			cookie.setVersion(0);
			CookieManager msCookieManager = new CookieManager();
			// setDefault replaces the process-wide cookie handler on every call, which affects
			// other URLConnection requests in the app.
			CookieHandler.setDefault(msCookieManager);
			msCookieManager.getCookieStore().add(new URI("https://www.ptt.cc"), cookie);
			// A version-0 HttpCookie prints as "over18=1", so the header is that pair joined by
			// ";" with any other stored cookies.
			urlConnection.setRequestProperty("Cookie", TextUtils.join(";",  msCookieManager.getCookieStore().getCookies()));
			InputStream my_instrm = urlConnection.getInputStream();

			// 第三步：處理回應的資料
			if(my_instrm != null){
				strRet = convertInputStreamToString(my_instrm, linkString);
			}else{
				strRet =null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	/**
	 * Uses the same single-certificate trust setup but no cookie or timeout; responseCode stays 0
	 * when anything throws, so the result is false unless the server answers exactly 200.
	 */
	public static boolean PTT_URLConnect_HEADER2CHECK_OK(String linkString, InputStream caInput){
		boolean link_is_OK = false;
		int responseCode = 0;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}

			// 讀取keyStore內容
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			SSLContext ptt_context = SSLContext.getInstance("TLS");
			ptt_context.init(null, tmf.getTrustManagers(), null);

			// 第二步：URL.openConnection()傳回的類型是URLConnection
			URL url = new URL(linkString);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url
					.openConnection();
			urlConnection.setSSLSocketFactory(ptt_context.getSocketFactory());
			responseCode =  urlConnection.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.w("COOKIE", "****HTTP CODE 回傳結果****\n" + responseCode);
		link_is_OK = (200 == responseCode);
		return link_is_OK;
	}

	//發送HEAD請求檢查連結狀態，並記錄回傳的header
	public static boolean HEADER2CHECK_OK(String linkString) {
		BasicHttpContext localContext;
		HttpResponse httpResponse_HEADER;
		boolean link_is_OK = false;
		try {
			localContext = new BasicHttpContext();
			// 第一步：建立HttpHead物件
			HttpHead HEADER2LINK = new HttpHead(linkString);
		
			// 第二步：使用execute方法發送HTTP HEADER請求，並返回HttpResponse物件
			HttpClient myclient;
			if (linkString.contains("www.ptt.cc") || linkString.contains("https://")) {
				myclient = MySSLSocketFactory.createMyHttpClient();
			} else {
				myclient = new DefaultHttpClient();
			}
			httpResponse_HEADER = myclient.execute(HEADER2LINK, localContext);
		
			//回傳的網頁狀態
			link_is_OK = 200 == httpResponse_HEADER.getStatusLine().getStatusCode();
			Log.i("COOKIE", "****HTTP CODE 回傳結果****\n" + link_is_OK);

			Header[] mCookies = httpResponse_HEADER.getAllHeaders();
			String cookie2str = null;
			if(mCookies.toString() != null){
				for(int cnt_header=0; cnt_header < mCookies.length; cnt_header++){
					cookie2str += mCookies[cnt_header].getName() + "@" + mCookies[cnt_header].getValue() + "\n";
				}
			}
			Log.i("COOKIE", "**** 取出COOKIE from header****\n" + linkString + "\n" + cookie2str + "**** 取出COOKIE from header****\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return link_is_OK;
	}
	public static String GET2getWEB_UTF8_COOKIE_PTT18(String linkString){
		String strRet = "";
		try {
			BasicClientCookie cookie_over18 = new BasicClientCookie("over18", "1");
			// 設置cookie的域(url會去除http://)
			cookie_over18.setDomain("www.ptt.cc");
			// cookie路徑
			cookie_over18.setPath("/");
			// 填充到cookie儲存區
			CookieStore cookieStore = new BasicCookieStore();
			cookieStore.addCookie(cookie_over18);
			// 建立Http context
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			// 第一步：建立HttpGet物件
			HttpGet GET2LINK = new HttpGet(linkString);
			HttpResponse httpResponse_COOKIE;

			// 第二步：使用execute方法發送HTTP GET請求，並返回HttpResponse物件
			if (linkString.contains("www.ptt.cc") || linkString.contains("https://")) {
				httpResponse_COOKIE = MySSLSocketFactory.createMyHttpClient().execute(GET2LINK, localContext);
			} else {
				httpResponse_COOKIE = new DefaultHttpClient().execute(GET2LINK, localContext);
			}
		
			// 第三步：使用getEntity方法活得返回結果
			HttpEntity entity = httpResponse_COOKIE.getEntity();
			if ((entity != null) && (200 == httpResponse_COOKIE.getStatusLine().getStatusCode())) {
				strRet = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}
	
	public static String GET2getWEB(String linkString){
		String strRet;
		//自動加上PTT 18歲的COOKIE
		if(linkString.indexOf("www.ptt.cc/") != -1){
			strRet = GET2getWEB_UTF8_COOKIE_PTT18(linkString);
		}else{
			strRet = GET2getWEB_UTF8(linkString);
		}
		return strRet;
	}
	
	public static String POST2getWEB(String linkString, List<NameValuePair> vALUE2POST) {
		String strRet = "";
		try {
			// 第一步：建立POST物件
			HttpPost POST2LINK = new HttpPost(linkString);
			// Form fields are URL-encoded as UTF-8; a null entity or a non-200 status falls back
			// to a GET of the same URL, while an exception returns "" with no fallback.
			POST2LINK.setEntity(new UrlEncodedFormEntity(vALUE2POST,
					HTTP.UTF_8));
			HttpClient myclient;
			HttpResponse httpResponse;

			// 第二步：使用execute方法發送HTTP POST請求，並返回HttpResponse物件
			if (linkString.contains("www.ptt.cc") || linkString.contains("https://")) {
				myclient = MySSLSocketFactory.createMyHttpClient();
			} else {
				myclient = new DefaultHttpClient();
			}
			 httpResponse = myclient.execute(POST2LINK);
			 
			// 第三步：使用getEntity方法活得返回結果
			HttpEntity entity = httpResponse.getEntity();
			if ((entity != null) && (200 == httpResponse.getStatusLine()
					.getStatusCode())) {
				strRet = EntityUtils.toString(entity, "UTF-8");
			} else {
				strRet = GET2getWEB_UTF8(linkString); //POST失敗時改用GET取得
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRet;
	}

	//==================================動態網頁解析===========================
	//判斷最新網頁位置,主要處理shorturl連結轉出來不是正式網頁位址
	public static String GET2BACK_NOW_PAGE_URI(String linkString)
	{
		HttpGet GET2LINK;
		HttpResponse httpResponse;
		String new_link_root2full = "";
		try
		{
			URI link2uri = URI.create(linkString);
			GET2LINK = new HttpGet(link2uri);

			// 第二步：使用execute方法發送HTTP GET請求，並返回HttpResponse物件(Send request and get Response)
			HttpContext glb_localContext = new BasicHttpContext();
			httpResponse = new DefaultHttpClient().execute(GET2LINK, glb_localContext);
			Log.e("COOKIE", "HTTP StatusCode=" + httpResponse.getStatusLine().getStatusCode());
			HttpUriRequest currentReq = (HttpUriRequest) glb_localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
			HttpHost currentHost = (HttpHost) glb_localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			String new_link_root = currentHost.toURI();
			if (currentReq.getURI().isAbsolute()) {
				new_link_root2full = currentReq.getURI().toString();
			} else {
				new_link_root2full = new_link_root + currentReq.getURI().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new_link_root2full;  
	}

//==============================================================
	//取出切割後的字串
	public static String getSubString(String head, String tail, String target) { 
		String ss = target; 
		if (ss != null) {
			int start = ss.indexOf(head, 0); 
			if (start != -1) { 
				start = start + head.length(); 
				int end = ss.indexOf(tail, start); 
				if (end > start) 
					ss = ss.substring(start, end);
				else 
					ss = null;
			} else {
				ss = null;  
			} 
		} 
		return ss; 
	} 
}
