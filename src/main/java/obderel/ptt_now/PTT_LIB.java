/*
 * Drives a scripted terminal session with a BBS over a JSch channel, keeping all state in static
 * fields; the Service part only puts itself in the foreground on newer Android.
 * handler_telnet_state is called with the current state number after screen text has been gathered
 * in screen2text. Each round it matches that text against the prompts expected for the state,
 * sends keys through TALK2PTT, PRINT2PTT and the CMD2 helpers on out, and sets glb_PTT_STATE for
 * the next round. Once the board or article is reached, jump2ptt_state_branch picks the state
 * chain for PTT_ACTION_OPTION. Results go to the UI through STATE_REPORT, BBS_INNER,
 * BBS_REPLY_INNER and LINK2ARTICLE, and dialog2report, BBS2UPDATE_INNER and state 83 set
 * mThread2TELNET_PAUSE until they are handled. The other helpers turn ANSI screen text into HTML,
 * split messages into Big5-sized pieces, and convert between article URLs and 8-character article
 * ids.
 */
package obderel.ptt_now;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class PTT_LIB extends Service {



    /**
     * Value that SLEEP_TIME returns to; state 8 restores it as soon as the push input field is on
     * screen.
     */
    static final int SLEEP_TIME_DEFAULT = 10;
    static      final int       glb_PTT_PASS = 1;
    static Handler handler_telnet ;
    static JSch jsch = new JSch();
    static Session session;
    static Channel telnet;
    static InputStream in;
    /**
     * Output stream that every key helper writes to and flushes; it has to be open before
     * handler_telnet_state or any CMD2 helper runs.
     */
    static PrintStream out;
    static int        ret_num        = 0;
    static byte[]     byte_array     = new byte[32];
    static int        ret_cnt        = 0;
    static int        ret_piece      = 1024 * 4;
    /**
     * State 8 raises this to 3000 when the board list comes back between push pieces, and lowers
     * it to the default when the input field shows.
     */
    static int SLEEP_TIME    = SLEEP_TIME_DEFAULT;

    /**
     * Screen output received since the last clear. Every state test is a substring search on it,
     * so a branch that does not clear it lets the next round see old and new output together.
     */
    static  String    screen2text                     = "";
    /**
     * Running transcript of states, screens and sent keys. handler_telnet_state empties it on
     * every third state change, and get_full_bbs_inner empties it after each page.
     */
    static  String    bbs_save_communcation_data      = "";
    /**
     * Current state: 0 to 2 log in, 3 to 12 board and push, 30s reply, 40s delete, 50s edit, 60s
     * post, 70s mail, 80s listing and links, 99 user info, 100 error.
     */
    static int        glb_PTT_STATE                   = 0     ;



    /**
     * Steps 1, 2, 0 on each state change; the transcript is cleared each time it reaches 2.
     */
    static  int PTT_STATE_CNT = 0;
    static Thread mThread2TELNET = null;
    static Boolean mThread2TELNET_RUN = true;
    static Boolean mThread2TELNET_RET = true;
    static Boolean mThread2TELNET_PAUSE = false;
    /**
     * Set when the password is rejected, or when retries run out while in state 1 or 70.
     */
    static Boolean PTT_ACCOUNT_ERROR = false;
    /**
     * Decides whether the server's questions about other logins of the same account get Y or n.
     */
    static Boolean PTT_KICK_YES  = false;
    static String PTT_ID  = "pttid,";
    static String PTT_PASSWORD  = "";

    static String MSG2PUSH="";
    /**
     * Message pieces sized for the push field. COUNT2PUSH holds their number and cnt2array the
     * index being sent; COUNT2PUSH of 0 means the message has not been split yet.
     */
    static String[] MSG2PUSH_ARRAY=new String[1] ;
    static int cnt2array = 0;
    static String LINK2ARTICLE="test_link";
    static String BOARD2PUSH="test";
    static String BOARD_INFO = null;
    /**
     * Key sent after X to open the push field; state 8 also looks for it inside the field's
     * reverse-video text.
     */
    static int OPTION2PUSH = 1;
    /**
     * Piece size in Big5 bytes, measured in state 8 from the width of the input field, or 30 if
     * the field text can't be found.
     */
    static int LENGTH2PUSH = 30;
    static int COUNT2PUSH = 0;
    /**
     * Set once state 8 has pressed Enter on the board list, so a later article view is answered
     * with y instead.
     */
    static Boolean REPLY2WAIT_TIME_MSG = false;

    /**
     * Article id typed at the board's # search prompt in state 6.
     */
    static String AID2FIND = "1LgSbB1H";

    static String TITLE2FIND = "";
    /**
     * Text shown to the user for the last result or error; PTT_STA_CODE_MAP also appends it to the
     * state 8 label.
     */
    static String STATE_REPORT = "";
    /**
     * Rounds spent in one state. More than TRY_COUNT_MAX ends in state 100. Branches set it
     * negative to grant extra rounds, or to 0 to wait without a limit.
     */
    static int TRY_COUNT = 0;
    static int TRY_COUNT_MAX = 10;
    /**
     * Process_ON is cleared when an action finishes or stops for input; dialog2report asks for
     * STATE_REPORT to be shown and BBS2UPDATE_INNER for BBS_INNER to be shown, and either one
     * pauses the reader.
     */
    static boolean Process_ON = false;
    static boolean dialog2report = false;
    static Boolean BBS2UPDATE_INNER = false;

    /**
     * Selected action: 1 push, 2 reply, 4 delete, 5 edit, 6 post, 7 mail, 8 board listing, 9 user
     * info. jump2ptt_state_branch maps it to a first state, and any other value gives 11.
     */
    static int PTT_ACTION_OPTION = 0;
    static Boolean REPLY_SEND_ALL_OUT = false;
    static int REPLY_SEND_CNT = 0;
    static int REPLY_INNER_LENGTH = 0;
    /**
     * State 31 answers the reply-target prompt with F for 1, M for 2, and B for anything else.
     */
    static int OPTION2REPLY_WHERE = 1;
    /**
     * Answer to the quote question in state 34: true sends Y, false sends N.
     */
    static Boolean OPTION2REPLY_REF = true;
    static Boolean OPTION2REPLY_SIGNAL2PTTNOW = true;
    static String BBS_REPLY_TITLE = "SENT BY PTTNOW";
    static String BBS_REPLY_INNER = "";
    /**
     * In states 36 and 53, true saves the text with s and false abandons it with a.
     */
    static Boolean BBS_REPLY_SENDOUT = true;
    static String BBS_SIGNAL = "";
    static int BBS_SIGNAL_SELECT = 0;
    static String BBS_COLOR_CODE = "[1;33m";
    /**
     * Fragment of the footer shown while an article is open. States 7, 8, 11 and 30 and
     * get_full_bbs_inner use it to tell the article view from the board list.
     */
    static final String KEYWORD_ARTICLE = "m(  "+bs2str()+bs2str()+"←"+esc2str()+"[";
    /**
     * Regex prefix for an ESC [ sequence with any numeric parameters; callers append the final
     * letter or color digits.
     */
    static String CTRL_HEAD = esc2str()+ "\\[" +"[\\d+;]*";

    /**
     * Article, letter or listing text collected for the UI; null means nothing is loaded. Several
     * branches set it to "" before they start appending.
     */
    static String BBS_INNER = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // On API level N and newer the service is started in the foreground with notification id 1
        // and an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startForeground(1, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service does not accept bindings.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets every session field, stops the run flag and closes the channel if it is connected.
     */
    static void DISCONNET_PTT() {

        PTT_INITAIL();

        // Has to come after PTT_INITAIL, because that call sets mThread2TELNET_RUN back to true.
        mThread2TELNET_RUN = false;
        mThread2TELNET_PAUSE = false;

        // Only the channel is disconnected; the session field is left as it is.
        if (telnet != null) {
            if (telnet.isConnected()) {
                telnet.disconnect();
            }
        }

    }

    /**
     * Returns every counter, buffer and flag to its start value, including the run and pause
     * flags, so the next session starts in state 0.
     */
    static void PTT_INITAIL() {

                glb_PTT_STATE = 0;
        PTT_ACCOUNT_ERROR = false;
    Process_ON=false;
        ret_num = 0;
        byte_array = new byte[32];
        ret_cnt = 0;

        screen2text=        "";
        bbs_save_communcation_data   = "";

        SLEEP_TIME    = SLEEP_TIME_DEFAULT;

        glb_PTT_STATE = 0;
        mThread2TELNET_RUN = true;
        mThread2TELNET_RET = true;
        mThread2TELNET_PAUSE = false;

        TRY_COUNT = 0;
        COUNT2PUSH = 0;
        cnt2array = 0;
        BOARD_INFO = null;
        BBS_INNER = null;
        BBS2UPDATE_INNER=false;
        STATE_REPORT = "";
        BBS_REPLY_INNER = "";
        bbs_inner_last_line = 0;
        SHOW_BBS_CTRL_DIFF=false;
    }

    /**
     * Clears only the per-action buffers and counters, keeping the state number, the pause flags
     * and the connection.
     */
    static void PTT_CLEAR(){

        screen2text="";
        TRY_COUNT = 0;
        COUNT2PUSH = 0;
        cnt2array = 0;
        BBS_INNER = null;
        BBS2UPDATE_INNER=false;
        STATE_REPORT = "";
        BBS_REPLY_INNER = "";
        bbs_inner_last_line = 0;
        SHOW_BBS_CTRL_DIFF=false;
    }

    /**
     * Sends the key that starts the chosen action on the found article or board and sets the first
     * state of that action's chain; states 5, 6 and 20 call it.
     */
    static void jump2ptt_state_branch(){
        if(PTT_ACTION_OPTION==4){
            TALK2PTT("d");
        }else if(PTT_ACTION_OPTION==5){
            TALK2PTT("E");
        }else if(PTT_ACTION_OPTION==6){
            CMD2CTRL_P();
        }else if(PTT_ACTION_OPTION==8){
            // Listing starts from empty buffers. Unless the state is already 85 it enters the
            // board by name, then sends two End keys to reach the end of the list.
            screen2text=        "";
            BBS_INNER = "";
            if(glb_PTT_STATE!=85){
                TALK2PTT("s" + BOARD2PUSH + "\r" );
                glb_PTT_STATE = 80;
            }
            CMD2END();
            CMD2END();
        }else {
            // Every action not listed above, push and reply included, opens the selected article
            // with the right arrow.
            CMD2RIGHT();
        }
        // Example: option 5 gives 50, and an option with no entry here, such as 3, gives 11.
        glb_PTT_STATE = PTT_ACTION_OPTION == 1 ? 7 : PTT_ACTION_OPTION==2?30 : PTT_ACTION_OPTION==4?40 : PTT_ACTION_OPTION==5?50 : PTT_ACTION_OPTION==6?60: PTT_ACTION_OPTION==8?80 : 11;

        // Board info from state 4 can say posting and pushing are not allowed. The action is then
        // stopped in state 2 with a report, except for a reply by mail (option 2 with
        // OPTION2REPLY_WHERE 2). Listing and state 11 are not checked.
        if(BOARD_INFO!=null && glb_PTT_STATE!=80 && glb_PTT_STATE!=11) {
            if (BOARD_INFO.contains("無發文或推文權限") && (PTT_ACTION_OPTION != 2 || OPTION2REPLY_WHERE != 2)) {
                glb_PTT_STATE = 2;
                STATE_REPORT = BOARD_INFO;
                Process_ON = false;
                dialog2report = true;
            }
        }

    }

    /**
     * Runs one round of the state machine. It matches the screen text gathered in screen2text against the
     * prompts expected in PTT_STATE, sends keys and sets glb_PTT_STATE. Most branches clear screen2text
     * so the next round sees only new output.
     */
    static void handler_telnet_state(int PTT_STATE) {
        // The transcript gets the state, retry count and screen before any branch clears
        // screen2text.
        bbs_save_communcation_data = bbs_save_communcation_data +"PTT_STATE,TRY= " + PTT_STATE + ", " + TRY_COUNT + "\n" + ">>>\n" + screen2text + "\n" + "<<<<<" + "\n";

        switch (PTT_STATE) {

        // Guest and new-account ids are refused in state 0 before anything is sent.
        case 0:
            if (PTT_ID.toUpperCase().equals("GUEST")){
                glb_PTT_STATE = 100;
                STATE_REPORT = "抱歉~guest無法發表訊息喔!";
            }
            else if (PTT_ID.toUpperCase().equals("NEW")) {
                glb_PTT_STATE = 100;
                STATE_REPORT = "抱歉~請直接使用電腦進行帳號註冊!";
            }
            else if (screen2text.contains("HTTP/1.1 200 OK")
                    && screen2text.contains(esc2str()+"[7m")) {
                // The login screen counts as ready once both the HTTP handshake reply and a
                // reverse-video field have arrived; id and password are then sent in the same
                // round.
                TALK2PTT(PTT_ID + ",\r");
                // sent directly so the password stays out of the logs
                out.println(PTT_PASSWORD + "\r");
                out.flush();
                glb_PTT_STATE = 1;
                screen2text=        "";
            }
                else if(screen2text.contains("稍後再來")){
                glb_PTT_STATE=100;
                STATE_REPORT="抱歉~線上人數過多請稍後再重新嘗試!";
                }
            break;

        case 1:
            // The question about other logins is answered from PTT_KICK_YES. A TRY_COUNT of -2
            // becomes -1 after this round, giving two more rounds than a reset to 0 before the
            // retry limit.
            if (screen2text.contains("[Y/n]")) {
                if(PTT_KICK_YES){
                TALK2PTT("Y\r");
                }else{
                    TALK2PTT("n\r");
                }
                TRY_COUNT=-2;
            }else
                if (screen2text.contains("密碼正確") | screen2text.contains("登入中")) {
                if (screen2text.contains("[Y/n]")) {
                    if(PTT_KICK_YES){
                        TALK2PTT("Y\r");
                    }else{
                        TALK2PTT("n\r");
                    }
                    TRY_COUNT=-2;
                }
                glb_PTT_STATE = 2;


            } else if (screen2text.contains("密碼不對或無此帳號")) {
                glb_PTT_STATE = 100;
                STATE_REPORT="抱歉~密碼不對或無此帳號!";
                screen2text="";
                PTT_ACCOUNT_ERROR =true;
            } else if (screen2text.contains("稍後再來")) {
                glb_PTT_STATE = 100;
                STATE_REPORT="抱歉~線上人數過多請稍後再重新嘗試!";
            } else {
                // Nothing recognised yet: a left arrow is sent and the state waits another round.
                CMD2LEFT();
            }

            break;

        case 2:

            // The main menu is recognised by the highlighted (G)oodbye or (C)lass item, or by two
            // of its section titles.
            if (screen2text.contains("(" + esc2str() + "[1;36mG" + esc2str() + "[m)oodbye") | screen2text.contains("(" + esc2str() + "[1;36mC" + esc2str() + "[m)lass")
                    | (screen2text.contains("【 分組討論區 】") && screen2text.contains("【 私人信件區 】"))
                    ) {
                // Mail: when the chat section title is on screen, Ctrl-U leads to state 70;
                // otherwise m, Enter, r, Enter and a redraw lead straight to the mailbox in state
                // 71.
                if (PTT_ACTION_OPTION == 7) {
                    if (screen2text.contains("【 休閒聊天區 】")) {
                        screen2text=        "";
                        CMD2CTRL_U();
                        glb_PTT_STATE = 70;
                    } else {
                        screen2text=        "";
                        BBS_INNER = "";
                        TALK2PTT("m\rr\r");
                        glb_PTT_STATE = 71;
                        CMD2REFLASH();
                    }
                }else if (PTT_ACTION_OPTION == 9) {
                    // User info: U, Enter, I, Enter, then state 99 parses the page.
                    screen2text = "";
                    BBS_INNER = "";
                    TALK2PTT("U\rI\r");
                    glb_PTT_STATE = 99;
                }
                else {
                    // Every other action goes to the board by name with s.
                    screen2text=        "";
                    TALK2PTT("s" + BOARD2PUSH + "\r");
                    glb_PTT_STATE = 3;
                }

            } else
                if (screen2text.contains("您有其它連線已登入此帳號")) {
                screen2text=        "";
                if(PTT_KICK_YES){
                    TALK2PTT("Y\r");
                }else{
                    TALK2PTT("n\r");
                }
                TRY_COUNT=-2;
            } else if (screen2text.contains("(S)寫入暫存檔 (Q)算了")) {
                screen2text=        "";
                TALK2PTT("Q\r");
                TRY_COUNT=-3;
            } else if (screen2text.contains("[Y/n]") || screen2text.contains("(Y/n)") || screen2text.contains("[N] " + esc2str() + "[30;47m")) {
                screen2text=        "";
                TALK2PTT("n\r");
                TRY_COUNT=-4;
            }else if(screen2text.contains("【郵件選單】")){
                screen2text=        "";
                CMD2LEFT();
                TRY_COUNT=-5;
            }else if(screen2text.contains("按任意鍵繼續")){
                screen2text=        "";
                CMD2LEFT();
                TRY_COUNT=-6;
            }else if(screen2text.contains("您接受這份使用者條款嗎? (yes/no) "+esc2str()+"[30;47m ")){
                screen2text=        "";
                TALK2PTT("n\r");
                glb_PTT_STATE =100;
                STATE_REPORT = "請先使用電腦連線(telnet ptt.cc)並詳閱使用者條款後同意接受後方可正常使用喔~";
            }else if(screen2text.contains("請輸入 y 繼續或輸入 r 回信給站務: "+esc2str()+"[30;47m ")){
                TALK2PTT("y\r");
                STATE_REPORT = "前次註冊單審查失敗。 (本記錄已備份於您的信箱中)\n\n請使用電腦登入查看退回原因並重新正確填寫註冊單。";
                screen2text =  "";
            } else {
                CMD2LEFT();
            }
            break;

        // The board list header shows (^X) in red. Then i is sent with print, so no line
        // terminator follows, to open the board info page.
        case 3:
            if(screen2text.contains(esc2str()+"[31m(^X)")) {
                screen2text =        "";
                glb_PTT_STATE=4;
                PRINT2PTT("i");
            }else {
                CMD2DOWN();
                screen2text =        "";
            }
            break;
        case 4:

                // The board info page counts as complete when both the description label and the
                // any-key prompt are in the buffer.
                if (screen2text.contains("中文敘述:")&&screen2text.contains("m 請按任意鍵繼續   "+bs2str())){

                    // Keeps the text between the description label and the any-key prompt. It
                    // turns colors into HTML, cursor-position codes into newlines and runs of 21
                    // spaces into bullet lines, and drops the rest of any line from a gray font
                    // on.
                    BOARD_INFO=BIRD_LIB.getSubString("中文敘述:", "請按任意鍵繼續", "" + screen2text);
                    Log.i("BBS", "BBS BOARD_INFO= "+BOARD_INFO);
                    if(BOARD_INFO!=null) {
                        BOARD_INFO=BBSCTRL_CODE2HTML(esc2str(),BOARD_INFO).
                                replaceAll(esc2str()+"\\["+"([\\d+;]*\\d*)[H]","\n").
                                replaceAll("                     ","\n* - ")
                                .replaceAll("</><font color='#666666'>.*","");
                    }
                    Log.i("BBS", "HTML BOARD_INFO= "+BOARD_INFO);
                    if(BOARD_INFO!=null) {
                        // Remaining escape codes are removed, and newlines become <br> for HTML
                        // display.
                        BOARD_INFO=REMOVE_ALL_BBS_CTRL(BOARD_INFO).replaceAll("\n","<br>")
                                .replaceAll("\r","")
                                .replaceAll("▄","");
                    }
                    screen2text =        "";
                    glb_PTT_STATE=5;
                    CMD2DOWN();
                }else if(TRY_COUNT==TRY_COUNT_MAX-1){
                    screen2text =        "";
                    CMD2DOWN();
                    TALK2PTT("s" + BOARD2PUSH + "\r");
                    glb_PTT_STATE=5;
                }else{
                    // Otherwise the buffer is kept so the rest of the page can arrive.
                    Log.i("TMP","PTT_LIB.screen2text= "+screen2text);
                }
                break;

        case 5:
            // Once the board list is up, posting (option 6) starts right away and every other
            // action opens the # search. Until then x is sent.
            if(screen2text.contains(esc2str()+"[31m(^X)")) {
                if(PTT_ACTION_OPTION==6){
                    jump2ptt_state_branch();
                }else{
                    glb_PTT_STATE = 6;
                    TALK2PTT("#");
                }
                screen2text=        "";
            }else {
                TALK2PTT("x");
                screen2text =        "";
            }
            break;
        case 6:
            // When the search prompt appears, the id is typed and jump2ptt_state_branch sends the
            // action key in the same round, without waiting for the search result.
            if(screen2text.contains("#"+esc2str()+"[30;47m")) {
                TALK2PTT(AID2FIND + "\r");
                Log.i("TMP", "\n>>>IN CASE 6 screen2text = "+screen2text);
                jump2ptt_state_branch();

            }
            break;
        case 7:
                // This footer is taken as a failed search: the action stops in state 2 with a
                // report.
                if (screen2text.contains("←"+esc2str()+"[2;4H]離開")) {
                    glb_PTT_STATE = 2;
                    STATE_REPORT="code007:找不到這個文章，可能是文章已消失或被刪除..";
                    Process_ON = false;
                    dialog2report = true;
                }else if(screen2text.contains(KEYWORD_ARTICLE)){

                    Log.i("BBS_NEW", "\nGET***\n" +screen2text+"***\n\n");
                    TALK2PTT("X"+OPTION2PUSH);
                    screen2text=        "";
                    glb_PTT_STATE=8;
                    REPLY2WAIT_TIME_MSG=false;

                }
            break;

        case 8:
            // First part: the push input field is not on screen. The field is recognised by
            // reverse video followed by spaces, or by OPTION2PUSH followed by spaces.
            if (!screen2text.contains("[30;47m          ")
                    &&!screen2text.contains("[30;47m"+OPTION2PUSH+"         ")
                    ) {
                // Board list while pieces have already been sent: the delay goes to 3000, and
                // Enter and X are sent again.
                if (screen2text.contains(esc2str()+"[31m(^X)")&&cnt2array>0) {
                    SLEEP_TIME = 3000;
                    TALK2PTT("\r");
                    TALK2PTT("X"+OPTION2PUSH);
                    STATE_REPORT="此看板可能無法快速連續推文,因此需多花一點時間等待,請稍候...";
                    screen2text=        "";
                }else if(
                        screen2text.contains("[按任意鍵繼續]")
                                &&screen2text.contains("◆" +esc2str()+"[")
                                ){
                    // The server message between the last ◆ and the last [按任意鍵繼續] is reported, and
                    // state 12 loads the article.
                    STATE_REPORT = REMOVE_ALL_BBS_CTRL(screen2text.substring(screen2text.lastIndexOf("◆"),screen2text.lastIndexOf("[按任意鍵繼續]")))
                            .replaceAll("\n", "");
                    Process_ON = false;
                    dialog2report = true;
                    glb_PTT_STATE = 12;
                    screen2text=        "";
                } else if (screen2text.contains(esc2str()+"[31m(^X)")&&!REPLY2WAIT_TIME_MSG) {
                    TALK2PTT("\r");
                    REPLY2WAIT_TIME_MSG=true;
                    Log.i("BBS", "----------STATE8---------IN ARTICLE");
                    screen2text=        "";
                }else if(screen2text.contains(KEYWORD_ARTICLE)&&REPLY2WAIT_TIME_MSG){
                    TALK2PTT("y\r");
                    Log.i("BBS", "----------STATE8---------y to REPLY");
                    screen2text=        "";
                }else if(TRY_COUNT==TRY_COUNT_MAX-1&&REPLY2WAIT_TIME_MSG){
                    REPLY2WAIT_TIME_MSG=false;
                    STATE_REPORT = "抱歉~此帳號或此文章目前無法推文,可能是.."
                            +"\n"+"# 沒有權限(登入次數)!"
                            +"\n"+"# 公告文無法推文!"
                            +"\n"+"\n"
                            +"請確認您的帳號狀態!"
                            +"\n"+"推文"+(cnt2array+1)+"/"+COUNT2PUSH+"送出失敗..";
                    glb_PTT_STATE = 100;
                }
                break;
            } else {
                // Input field present. When 加註 shows at row 23 column 18, one backspace is sent
                // before the piece.
                SLEEP_TIME = SLEEP_TIME_DEFAULT;
                if (screen2text.contains(esc2str()+"[23;18H 加註")){  CMD2BS();                      Log.i("BBS", "\n $$$   BACKSPACE  $$$");}
                // Splitting happens once per message, because COUNT2PUSH stays nonzero until state
                // 9 confirms the last piece.
                if (COUNT2PUSH==0){
                    String PUSH_SPACE =
                    BIRD_LIB.getSubString(esc2str()+"[30;47m",esc2str()+"[m",screen2text);
                    // Width is the reverse-video field text length minus 2. For example, 32
                    // characters between ESC[30;47m and ESC[m give pieces of at most 30 Big5
                    // bytes.
                    LENGTH2PUSH = PUSH_SPACE!=null? PUSH_SPACE.length()-2:30;
                    Log.i("TMP", "\n~~~~LENGTH2PUSH="+LENGTH2PUSH);
                    MSG2PUSH=MSG2PUSH.replaceAll("\n","").replaceAll("\r","");
                    // A blank message becomes one space, so the split still returns one piece.
                    if(MSG2PUSH.length()==0){
                        MSG2PUSH=" ";
                    }
                    MSG2PUSH_ARRAY = STR_UTF2BIG52UTF8_split(MSG2PUSH,LENGTH2PUSH,"\r");
                    COUNT2PUSH = MSG2PUSH_ARRAY.length;
                }
                if(COUNT2PUSH>=1){
                    TALK2PTT(MSG2PUSH_ARRAY[cnt2array]+"\r");
                }else{
                    glb_PTT_STATE = 100;
                    STATE_REPORT="抱歉~推文轉換失敗?"+MSG2PUSH;
                    Log.i("BBS", "\nNOOOO ~~~~~~~ COUNT2PUSH="+COUNT2PUSH);
                }
                glb_PTT_STATE = 9;
                screen2text=        "";
            }
                break;
            // At the confirmation prompt, the last piece (cnt2array at COUNT2PUSH-1) goes to state
            // 10 and resets both counters. Any earlier piece advances cnt2array and goes to state
            // 20. With 3 pieces, indices 0 and 1 pass through 20 and index 2 ends in 10.
            case 9:
                if(screen2text.contains("確定")){

                    if(cnt2array>=COUNT2PUSH-1){

                        TALK2PTT("y\r");
                        glb_PTT_STATE = 10;
                        screen2text=        "";
                        COUNT2PUSH = 0;
                        cnt2array = 0;
                    }else{
                        cnt2array ++;
                        TALK2PTT("y\r");
                        glb_PTT_STATE = 20;
                        screen2text=        "";
                    }
                }
                break;
            // Waits for the board list, asking for redraws with Ctrl-L, then reports success and
            // moves to state 11.
            case 10:
                if (screen2text.contains(esc2str()+"[31m(^X)")) {
                    STATE_REPORT="訊息已送出!網頁版要稍候才會更新顯示您的訊息!";
                    Process_ON = false;
                    dialog2report = true;

                    glb_PTT_STATE = 11;
                    screen2text = "";
                } else {
                    CMD2REFLASH();
                    screen2text=        "";
                }
                break;
            case 11:
                // The not-found footer stops the action in state 2. An article view moves to state
                // 12 with a redraw and a fresh per-reader flag.
                if (screen2text.contains("←"+esc2str()+"[2;4H]離開")) {
                    Log.i("TMP", "\n>>>AFTER jump2ptt_state_branch,IN CASE 11 screen2text = "+screen2text);

                    glb_PTT_STATE = 2;
                    STATE_REPORT="code011:找不到這個文章，可能是文章已消失或被刪除..";
                    Process_ON = false;
                    dialog2report = true;
                }else if(screen2text.contains(KEYWORD_ARTICLE)){
                    glb_PTT_STATE = 12;
                    screen2text=        "";
                    CMD2REFLASH();
                    SHOW_BBS_CTRL_DIFF=false;
                }
            break;

        case 12:

            // Reads the article page by page into BBS_INNER.
            get_full_bbs_inner(12);

            break;

        // Back on the board list between pieces: a per-reader article is dropped from BBS_INNER,
        // then the action key reopens the article so state 7 pushes the next piece.
        case 20:
            if(screen2text.contains(esc2str()+"[31m(^X)")){

                screen2text=        "";
                if(SHOW_BBS_CTRL_DIFF){
                    BBS_INNER = null;
                }
                jump2ptt_state_branch();

            }else{
                screen2text=        "";
            }
            break;

        case 30:
            // Reply: in the article view r is sent with print, without a line terminator, to open
            // the reply prompt.
            if (screen2text.contains("←"+esc2str()+"[2;4H]離開")) {
                glb_PTT_STATE = 2;
                STATE_REPORT="code030:找不到這個文章，可能是文章已消失或被刪除..";
                Process_ON = false;
                dialog2report = true;
            }else if(screen2text.contains(KEYWORD_ARTICLE)){
                PRINT2PTT("r");
                glb_PTT_STATE = 31;
                screen2text=        "";
            }
            break;
        case 31:
            // At the prompt with default [F], F, M or B is sent according to OPTION2REPLY_WHERE,
            // followed by Enter.
            if (screen2text.contains("？[F] "+esc2str()+"[30;47m  ")) {
                TALK2PTT(OPTION2REPLY_WHERE==1? "F": OPTION2REPLY_WHERE==2?"M":"B");
                TALK2PTT("\r");
                glb_PTT_STATE = 32;
                screen2text=        "";
            }
            else if (screen2text.contains("要改回信給作者嗎？ [y/N]: "+esc2str()+"[30;47m  ")) {
                // The board only offers replies by mail. The reply goes on only if mail was
                // chosen; otherwise it ends in state 100.
                if(OPTION2REPLY_WHERE==2) {
                    TALK2PTT("y");
                    TALK2PTT("\r");
                    glb_PTT_STATE = 32;
                    screen2text=        "";
                }else{
                    glb_PTT_STATE = 100;
                    STATE_REPORT="本板不開放回覆文章，請改回信給作者~";
                }
            }
            else if(screen2text.contains(esc2str()+"[1;31m▲") && screen2text.contains("(M)")){
                // A red ▲ with an (M) choice is handled by the same rule: mail goes on, anything
                // else ends in state 100.
                if (OPTION2REPLY_WHERE == 2) {
                    TALK2PTT("M");
                    TALK2PTT("\r");
                    glb_PTT_STATE = 32;
                        screen2text=        "";
                    }else {
                        glb_PTT_STATE = 100;
                        STATE_REPORT = "抱歉~權限不足..請改回應至信箱~";
                    }

            }
            else if(screen2text.contains("y/N")
                    && screen2text.contains("[按任意鍵繼續]")){
                // An error waiting for a key is reported with escape codes removed, and the state
                // stays 31.
                STATE_REPORT = REMOVE_ALL_BBS_CTRL(screen2text);
                    Process_ON = false;
                    dialog2report = true;
            }else{
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }
            break;
        case 32:
            // The title question is answered n and leads to the title input in state 33. A ◆
            // message is reported and the article is reloaded in state 12.
            if(screen2text.contains("[Y/n]? "+esc2str()+"[30;47m  ")) {
                TALK2PTT("n\r");
                glb_PTT_STATE = 33;
                screen2text = "";
            }else if((screen2text.contains("[按任意鍵繼續]")&&screen2text.contains("◆" +esc2str()+"["))){
                STATE_REPORT = REMOVE_ALL_BBS_CTRL(screen2text.substring(screen2text.lastIndexOf("◆"),screen2text.lastIndexOf("[按任意鍵繼續]")))
                    .replaceAll("\n", "");
                Process_ON = false;
                dialog2report = true;
                glb_PTT_STATE = 12;
                screen2text=        "";
            }
            else{
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }

            break;
        case 33:
            // At the title field, Ctrl-Y is sent first, then BBS_REPLY_TITLE without line breaks,
            // or one space when it is empty.
            if(screen2text.contains("："+esc2str()+"[30;47m")) {
                CMD2CTRL_Y();
                if(BBS_REPLY_TITLE.length()>0) {
                    TALK2PTT(BBS_REPLY_TITLE.replaceAll("\r", "").replaceAll("\n", ""));
                }else{
                    TALK2PTT(" ");
                }
                TALK2PTT("\r");
                glb_PTT_STATE = 34;
                screen2text = "";
            }else{
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }
            break;
        case 34:
            // The quote question is answered from OPTION2REPLY_REF, and BBS_REPLY_INNER is emptied
            // before state 35 collects the editor text.
            if(screen2text.contains("(Y/N/All/Repost)？[Y] "+esc2str()+"[30;47m  ")) {
                TALK2PTT(OPTION2REPLY_REF?"Y":"N");
                TALK2PTT("\r");
                glb_PTT_STATE = 35;
                screen2text = "";
                BBS_REPLY_INNER = "";
            }else{
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }
            break;
        case 35:
            Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text.replaceAll("\r","\r[r]").replaceAll("\n","\n[n]"));
            // A full redraw (ESC[H ESC[2J) with the editor help bar is one page of text; three ~
            // rows show that the end of the text is on this page.
            if(screen2text.contains(esc2str()+"[31m(^P/^G)"+esc2str()+"[30m")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    && screen2text.contains("\n~\r\n~\r\n~\r\n")
                    ){
                // Removes the editor status line but keeps its newline, so three "~" rows still
                // end as the pattern below expects. The dot does not match newline.
                screen2text = screen2text.replaceFirst("\n.*30m說明 "+esc2str()+"\\[31m\\(\\^P/\\^G\\).*","\n");

                // For pages after the first, the first line up to \r is dropped before appending.
                if (BBS_REPLY_INNER.length() != 0) {
                    screen2text = screen2text.replaceFirst(".*\r", "");
                }

                BBS_REPLY_INNER = BBS_REPLY_INNER + screen2text;
                // Keeps the text between the clear-screen code and the ~ rows, then removes cursor
                // codes, backspaces and \r.
                BBS_REPLY_INNER = BIRD_LIB.getSubString(esc2str()+"[2J", "\n~\r\n~\r\n~\r\n", BBS_REPLY_INNER);
                if (BBS_REPLY_INNER != null) {
                    BBS_REPLY_INNER = BBS_REPLY_INNER
                            .replaceAll(esc2str() + "\\[" + "([\\d+;]*\\d*)[H|K]", "")
                            .replaceAll(bs2str(), "")
                            .replaceAll("\r", "").trim();
                } else {
                    BBS_REPLY_INNER = "";
                }
                // The editor gets one Ctrl-Y per collected line plus one, e.g. 4 lines send 5.
                int tmp2cnt = (BBS_REPLY_INNER.split("\n").length)+1;
                for(;tmp2cnt>0;tmp2cnt--){
                    CMD2CTRL_Y();
                }

                // The text waits in BBS_REPLY_INNER for the UI, and the state stays 35.
                Process_ON = false;
                dialog2report = true;
                screen2text = "";

            }
            else if(screen2text.contains(esc2str()+"[31m(^P/^G)"+esc2str()+"[30m")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    ){
                // Page without the ~ rows: it is appended, the editor pages down, and TRY_COUNT
                // restarts so each new page gets fresh retries.
                screen2text = screen2text.replaceFirst("\n.*30m說明 "+esc2str()+"\\[31m\\(\\^P/\\^G\\).*","");

                if (BBS_REPLY_INNER.length() != 0) {
                    screen2text = screen2text.replaceFirst(".*\r", "");
                }
                BBS_REPLY_INNER = BBS_REPLY_INNER + screen2text;

                screen2text =        "";

                CMD2PAGEDOWN();
                Log.i("BBS", "\n          s35------>>>>CMD2PAGEDOWN\n");
                TRY_COUNT = 0;
            }
            else
            if (screen2text.contains(esc2str()+"[H")) {
                screen2text =        "";
                CMD2REFLASH();
                Log.i("BBS", "\n          s35------>>>>CMD2REFLASH\n");
            }
            break;
        // Save prompt: s or a according to BBS_REPLY_SENDOUT. Resetting TRY_COUNT in the else
        // keeps the count at 1 at most, so this state waits without a retry limit.
        case 36:
            BBS_REPLY_INNER="";
            if(screen2text.contains("？ "+esc2str()+"[30;47m ")) {
                if(BBS_REPLY_SENDOUT){
                    TALK2PTT("s\r");
                }else {
                    TALK2PTT("a\r");
                }
                glb_PTT_STATE = 37;
                screen2text = "";
            }else{
                TRY_COUNT=0;
            }
            break;
        case 37:
            // Quote-ratio warning: w forces the write.
            if (screen2text.contains(esc2str()+"[m(E)繼續編輯 (W)強制寫入？")) {
                TALK2PTT("w\r");
                STATE_REPORT = "引言比例超過 80%，強制寫入..";
                screen2text = "";
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }else if(screen2text.contains(": "+esc2str()+"[30;47m ")){
                BBS_SIGNAL = screen2text;
                Process_ON = false;
                dialog2report = true;
                screen2text = "";
            }else if(screen2text.contains(esc2str() + "[1;34;44m ")
                    || screen2text.contains("請按任意鍵繼續") ){
                // A blue status bar or any-key prompt means saving has finished: Enter, then state
                // 76 for mail or 38 for the board.
                TALK2PTT("\r");
                glb_PTT_STATE = PTT_ACTION_OPTION==7? 76 : 38;
                screen2text = "";
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }else if(screen2text.contains("是否自存底稿(Y/N)")){
                TALK2PTT("\r");
                screen2text = "";
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }else{
                // On the last round before the limit, the state moves on the same way instead of
                // failing.
                if(TRY_COUNT==TRY_COUNT_MAX-1){
                TALK2PTT("\r");
                glb_PTT_STATE = PTT_ACTION_OPTION==7? 76 : 38;
                screen2text = "";
            }
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }
            break;
        case 38:
            // Board list back: reports whether the text was sent or abandoned; the state stays 38
            // while the dialog shows.
            if (screen2text.contains(esc2str()+"[31m(^X)")) {

                STATE_REPORT=BBS_REPLY_SENDOUT?"文章已送出!!":"文章已放棄!!";
                Process_ON = false;
                dialog2report = true;

                screen2text = "";
            } else {
                CMD2REFLASH();
                screen2text=        "";

            }
            break;
        case 40:
            // The not-found footer stops the delete in state 2. Otherwise the confirmation, with
            // default N, is answered y.
            if (screen2text.contains("←"+esc2str()+"[2;4H]離開")) {
                glb_PTT_STATE = 2;
                STATE_REPORT="code040:找不到這個文章，可能是文章已消失或被刪除..";
                Process_ON = false;
                dialog2report = true;
            }else if (screen2text.contains("(Y/N)?[N] "+esc2str()+"[30;47m  ")) {
                TALK2PTT("y\r");
                glb_PTT_STATE = 41;
                screen2text = "";
            }
            break;
        case 41:
            // The any-key notice is passed with Enter.
            if(screen2text.contains("請按任意鍵繼續")){
                TALK2PTT("\r");
                glb_PTT_STATE = 42;
                screen2text = "";
            }
            break;
        case 42:
            // Board list back: deletion is reported, and the cached article is dropped.
            if (screen2text.contains(esc2str()+"[31m(^X)")) {
                STATE_REPORT="文章已刪除!!";
                Process_ON = false;
                dialog2report = true;

                screen2text = "";
                BBS_INNER = null;
            } else {
                CMD2REFLASH();
                screen2text=        "";

            }
            break;

        case 50:
            // Edit: when the editor help bar appears, Ctrl-V is sent, which PTT_STA_CODE_MAP
            // labels as the ANSI switch, and state 51 waits for the redraw.
            if (screen2text.contains("←"+esc2str()+"[2;4H]離開")) {
                glb_PTT_STATE = 2;
                STATE_REPORT="code050:找不到這個文章，可能是文章已消失或被刪除..";
                Process_ON = false;
                dialog2report = true;
            }else if (screen2text.contains(esc2str()+"[31m(^P/^G)"+esc2str()+"[30m")) {
                CMD2CTRL_V();
                glb_PTT_STATE = 51;
                screen2text = "";
            }
            break;
        case 51:
            // One more redraw is requested before state 52 collects the text.
            if(screen2text.contains(esc2str()+"[31m(^P/^G)"+esc2str()+"[30m")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    ){
                CMD2REFLASH();
                glb_PTT_STATE = 52;
                screen2text = "";
            }else {
                screen2text =        "";
                CMD2REFLASH();
                Log.i("BBS", "\n          s50------>>>>CMD2REFLASH\n");
            }
            break;
        case 52:
            // Same page-by-page collection as state 35. Here J codes and pairs of two spaces
            // followed by two backspaces are removed as well.
            if(screen2text.contains(esc2str()+"[31m(^P/^G)"+esc2str()+"[30m")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    && screen2text.contains("\n~\r\n~\r\n~\r\n")
                    ){
                screen2text = screen2text.replaceFirst("\n.*30m說明 "+esc2str()+"\\[31m\\(\\^P/\\^G\\).*","\n");

                if (BBS_REPLY_INNER.length() != 0) {
                    screen2text = screen2text.replaceFirst(".*\r", "");
                }

                BBS_REPLY_INNER = BBS_REPLY_INNER + screen2text;
                BBS_REPLY_INNER = BIRD_LIB.getSubString(esc2str()+"[2J", "\n~\r\n~\r\n~\r\n", BBS_REPLY_INNER);
                if (BBS_REPLY_INNER != null) {
                    BBS_REPLY_INNER = BBS_REPLY_INNER
                            .replaceAll(esc2str() + "\\[" + "([\\d+;]*\\d*)[H|K|J]", "")
                            .replaceAll("  "+bs2str()+bs2str(), "")
                            .replaceAll("\r", "").trim();
                } else {
                    BBS_REPLY_INNER = "";
                }
                // For example, 10 collected lines send 11 Ctrl-Y keys.
                int tmp2cnt = (BBS_REPLY_INNER.split("\n").length)+1;
                Log.i("TMP","\n tmp2cnt Y =====>>>>\n"+tmp2cnt);
                for(;tmp2cnt>0;tmp2cnt--){
                    CMD2CTRL_Y();
                }

                Process_ON = false;
                dialog2report = true;
                screen2text = "";

            }else if(screen2text.contains(esc2str()+"[31m(^P/^G)"+esc2str()+"[30m")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    ){
                // Page without the ~ rows: append, page down and restart TRY_COUNT, as in state
                // 35.
                screen2text = screen2text.replaceFirst("\n.*30m說明 "+esc2str()+"\\[31m\\(\\^P/\\^G\\).*","");

                if (BBS_REPLY_INNER.length() != 0) {
                    screen2text = screen2text.replaceFirst(".*\r", "");
                }
                BBS_REPLY_INNER = BBS_REPLY_INNER + screen2text;

                screen2text =        "";

                CMD2PAGEDOWN();
                Log.i("BBS", "\n          s51------>>>>CMD2PAGEDOWN\n");

                TRY_COUNT = 0;
            }
            else
            if (screen2text.contains(esc2str()+"[H")) {
                screen2text =        "";
                CMD2REFLASH();
                Log.i("BBS", "\n          s51------>>>>CMD2REFLASH\n");
            }
            break;
        case 53:
            // Save prompt for the edit, handled like state 36, including the wait without a retry
            // limit.
            BBS_REPLY_INNER="";
            if(screen2text.contains("？ "+esc2str()+"[30;47m ")) {
                if(BBS_REPLY_SENDOUT){
                    TALK2PTT("s\r");
                }else {
                    TALK2PTT("a\r");
                }
                glb_PTT_STATE = 54;
                screen2text = "";
            }else{
                TRY_COUNT=0;
            }
            break;
        case 54:
            // Board list back after editing. If the text was sent, the cached article and line
            // count are cleared so it is read again.
            if (screen2text.contains(esc2str()+"[31m(^X)")) {
                STATE_REPORT="文章編輯結束!!";
                Process_ON = false;
                dialog2report = true;

                screen2text = "";
                if(BBS_REPLY_SENDOUT){
                    bbs_inner_last_line = 0;
                    BBS_INNER=null;
                }
            } else if(screen2text.contains(esc2str()+"[45m 疑似廣告訊息")){
                // A suspected-advertisement warning on ESC[45m ends in state 100. The report keeps
                // the text before the backspace-◆-ESC marker, or the whole screen when there is no
                // marker.
                glb_PTT_STATE=100;
                if(screen2text.indexOf(bs2str()+"◆"+esc2str())!=-1) {
                    STATE_REPORT = REMOVE_ALL_BBS_CTRL(screen2text.substring(0, screen2text.indexOf((bs2str() + "◆" + esc2str()))));
                }else {
                    STATE_REPORT=REMOVE_ALL_BBS_CTRL(screen2text);
                }
                screen2text = "";
            } else {
                CMD2REFLASH();
                screen2text=        "";

            }
            break;
        case 60:
            // Post: the category screen is stored whole in BBS_REPLY_TITLE for the UI, and Enter
            // moves on to the title.
            if(screen2text.contains("種類：")){
                BBS_REPLY_TITLE = screen2text;
                    TALK2PTT("\r");
                glb_PTT_STATE=61;
                screen2text=        "";
            }else if(screen2text.contains("[按任意鍵繼續]")
                    && screen2text.contains("◆" +esc2str()+"[")){
                // A ◆ message before the any-key prompt is reported and ends the post in state
                // 100.
                STATE_REPORT = REMOVE_ALL_BBS_CTRL(screen2text.substring(screen2text.lastIndexOf("◆"),screen2text.lastIndexOf("[按任意鍵繼續]")))
                        .replaceAll("\n", "");
                Process_ON = false;
                dialog2report = true;
                glb_PTT_STATE = 100;
                screen2text=        "";
                BBS_INNER = null;
            }else{
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }
            break;
        case 61:
            // Title field shown: the reader pauses for the UI to supply the title.
            if(screen2text.contains("標題："+esc2str()+"[30;47m  ")) {
                Process_ON = false;
                dialog2report = true;
                screen2text = "";
            }else{
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }
            break;
        case 62:
            // Editor shown: quoting is turned off, and the state becomes 35, paused for the UI.
            if(screen2text.contains(esc2str()+"[31m(^P/^G)"+esc2str()+"[30m")){
                OPTION2REPLY_REF=false;
                glb_PTT_STATE = 35;
                Process_ON = false;
                dialog2report = true;
                BBS_INNER = null;
                screen2text = "";
            }else{
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }
            break;
        case 70:
            // User list with the (TAB/f) hint: r and a redraw open the mailbox in state 71.
            if(screen2text.contains(esc2str()+"[31m(TAB/f)"+esc2str()+"[30m")){
                TALK2PTT("r");
                CMD2REFLASH();
                glb_PTT_STATE = 71;
                BBS_INNER="";
                screen2text=        "";
            }else{
                Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
            }
            break;
        case 71:

            // Mailbox screen: BBS_INNER takes the listing between the clear-screen code and the
            // (R/y) hint, and the UI is asked to refresh. Once TRY_COUNT passes 5 without it, the
            // mailbox is reported empty.
            if(screen2text.contains("【郵件選單】")
                    && screen2text.contains(esc2str()+"[31m(R/y)")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    ){
                Process_ON = false;
                BBS2UPDATE_INNER=true;
                BBS_INNER = BIRD_LIB.getSubString(esc2str()+"[2J", esc2str()+"[31m(R/y)", screen2text);
                STATE_REPORT = screen2text;
                screen2text=        "";
                TRY_COUNT = 0;

            }else if(TRY_COUNT>5){
                STATE_REPORT = "信箱裡無任何信件...";
                Process_ON = false;
                dialog2report = true;
                glb_PTT_STATE = 71;
                screen2text=        "";
                BBS_INNER = null;
            }
            break;

        case 72:

            // Reads the open letter page by page; get_full_bbs_inner then goes to state 73 instead
            // of stopping.
            get_full_bbs_inner(73);

            break;

        case 73:
            // Mailbox back on screen: pause and show the dialog.
            if(screen2text.contains("【郵件選單】")
                    && screen2text.contains(esc2str()+"[31m(R/y)")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    ){
                glb_PTT_STATE = 73;
                Process_ON = false;
                dialog2report = true;
                screen2text="";
            }
                break;
        case 74:
            // Delete confirmation answered y, then state 78 reports it.
            if(screen2text.contains("(Y/N)?[N] "+esc2str() ) ) {
                TALK2PTT("y\r");
                glb_PTT_STATE = 78;
                screen2text="";
            }



            break;
            case 75:
                // Reply question reached: pause for the UI. After TRY_COUNT passes 3 the letter is
                // reported as one that can't be answered, and the state returns to the mailbox.
                if(screen2text.contains("[Y/n]? "+esc2str()+"[30;47m  ") ) {
                    screen2text="";
                    Process_ON = false;
                    dialog2report = true;

                }else if(TRY_COUNT>3){
                    STATE_REPORT = "此信件無法回信!"+"\n"
                            +REMOVE_ALL_BBS_CTRL(screen2text).replaceAll("\n","");
                    Process_ON = false;
                    dialog2report = true;
                    glb_PTT_STATE = 71;
                    screen2text=        "";
                    BBS_INNER = null;
                    }

                else{
                    Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
                }
                break;
            case 76:
                // Reports the mail result, redraws and waits for the mailbox in state 79.
                STATE_REPORT=BBS_REPLY_SENDOUT?"信件已送出!!":"信件已放棄!!";
                glb_PTT_STATE = 79;
                CMD2REFLASH();
                screen2text="";
                break;
            case 77:
                // Subject field reached: the title is typed and the editor is handled in state 35.
                // After TRY_COUNT passes 3 the recipient id is reported as missing.
                if(screen2text.contains("主題："+esc2str()+"[30;47m       ")) {
                    TALK2PTT(BBS_REPLY_TITLE + "\r");
                    glb_PTT_STATE = 35;
                }else if(TRY_COUNT>3){
                    STATE_REPORT = "您要寄信的ID不存在!"+"\n";
                    Process_ON = false;
                    dialog2report = true;
                    glb_PTT_STATE = 71;
                    screen2text=        "";
                    BBS_INNER = null;
                }else{
                    Log.i("BBS", "\nPTT-REPLY=====>>>>\n" + screen2text);
                }
                break;
            case 78:
            // Reports the deletion, redraws and waits for the mailbox in state 79.
            STATE_REPORT = "信件已刪除!!";
            glb_PTT_STATE = 79;
            CMD2REFLASH();
            screen2text = "";
            break;
        case 79:
            // Mailbox back: dialog, letter dropped and back to state 71.
            if(screen2text.contains("【郵件選單】")
                    && screen2text.contains(esc2str()+"[31m(R/y)")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    ){
                Process_ON = false;
                dialog2report = true;
                glb_PTT_STATE = 71;
                screen2text=        "";
                BBS_INNER = null;
            }
                break;
            case 80:
                // Listing: x is sent until the board list shows, then a redraw follows for state
                // 81.
                if (screen2text.contains(esc2str() + "[31m(^X)")) {
                screen2text ="";
                glb_PTT_STATE = 81;
                CMD2REFLASH();
            } else {
                TALK2PTT("x");
                Log.i("BBS", "\n##### case 80 final screen2text =######>>>>\n" + screen2text);
            }
            break;
        case 81:
            // Full listing with the (y) reply hint: BBS_INNER takes the text from the clear-screen
            // code up to that hint. If nothing is found, a dialog shows instead of the list
            // update.
            if(screen2text.contains(esc2str()+"[31m(^X)")
                    && screen2text.contains(esc2str()+"[31m(y)"+esc2str()+"[30m回應")
                    && screen2text.contains(esc2str()+"[H"+esc2str()+"[2J")
                    ){
                Process_ON = false;
                BBS_INNER = BIRD_LIB.getSubString(esc2str()+"[2J", esc2str()+"[31m(y)", screen2text);
                BBS2UPDATE_INNER=(BBS_INNER!=null);
                dialog2report=!BBS2UPDATE_INNER;
                Log.i("BBS", "\n##### BBS_INNER =######>>>>\n" + BBS_INNER);
                STATE_REPORT = screen2text;
                screen2text=        "";
                TRY_COUNT = 0;
            }else if(TRY_COUNT>5){

                // Once TRY_COUNT passes 5 without a listing, no articles are reported, and the
                // state returns to the menu.
                STATE_REPORT ="無任何文章...";
                Process_ON = false;
                dialog2report = true;
                glb_PTT_STATE = 2;
                screen2text=        "";
                BBS_INNER = null;
                }else{
                     Log.i("BBS", "\n case 81 else screen2text *******>>>>\n" + screen2text);

            }
            break;
            case 82:
            if (screen2text.contains("文章代碼(AID)")
                    && screen2text.contains("文章網址")
                    && screen2text.contains(esc2str()+"[m")
                    ) {
                LINK2ARTICLE = BIRD_LIB.getSubString("文章網址", esc2str()+"[m", screen2text);
                if(LINK2ARTICLE!=null) {
                    LINK2ARTICLE = BIRD_LIB.getSubString("http", ".html", LINK2ARTICLE);
                }
                Log.i("TMP", "LINK2ARTICLE = " + LINK2ARTICLE);
                Log.i("TMP", "screen2text = " + screen2text);
                if(LINK2ARTICLE!=null){
                    LINK2ARTICLE = "http"+LINK2ARTICLE+".html";
                    glb_PTT_STATE=83;
                }else{
                    STATE_REPORT="無文章資訊...";
                    Process_ON = false;
                    dialog2report = true;
                    glb_PTT_STATE=82;
                }
                screen2text = "";
            }else if(TRY_COUNT>5){

                STATE_REPORT ="無文章資訊...";
                Process_ON = false;
                dialog2report = true;
                glb_PTT_STATE = 2;
                screen2text=        "";
                BBS_INNER = null;
            }else{
                Log.i("BBS", "\n case 82 else screen2text *******>>>>\n" + screen2text);

            }
            break;
        case 83:
            // Link ready: the action stops, and the reader stays paused, since the last line of
            // the handler also pauses for state 83.
            Process_ON = false;
            mThread2TELNET_PAUSE = true;
            screen2text = "";
            break;
        case 84:
            // Same extraction as state 82, but the link is shown in a dialog and a down arrow is
            // sent in every outcome.
            if (screen2text.contains("文章代碼(AID)")
                    && screen2text.contains("文章網址")
                    && screen2text.contains(esc2str()+"[m")
                    ) {
                LINK2ARTICLE = BIRD_LIB.getSubString("文章網址", esc2str()+"[m", screen2text);
                if(LINK2ARTICLE!=null) {
                    LINK2ARTICLE = BIRD_LIB.getSubString("http", ".html", LINK2ARTICLE);
                }
                Log.i("TMP", "LINK2ARTICLE = " + LINK2ARTICLE);
                Log.i("TMP", "screen2text = " + screen2text);
                if(LINK2ARTICLE!=null){
                    LINK2ARTICLE = "http"+LINK2ARTICLE+".html";
                    STATE_REPORT="文章資訊...\n"+LINK2ARTICLE+"\n";
                    CMD2DOWN();
                    Process_ON = false;
                    dialog2report = true;
                }else{
                    STATE_REPORT="無文章資訊...";
                    CMD2DOWN();
                    Process_ON = false;
                    dialog2report = true;
                }
                screen2text = "";
            }else if(TRY_COUNT>5){
                STATE_REPORT ="無文章資訊...";
                CMD2DOWN();
                Process_ON = false;
                dialog2report = true;
                glb_PTT_STATE = 2;
                screen2text=        "";
                BBS_INNER = null;
            }else{
                Log.i("BBS", "\n case 84 else screen2text *******>>>>\n" + screen2text);

            }
            break;
            case 99:
                // User info: the text between the page title and the choice prompt becomes HTML,
                // with newlines at K codes and gray turned white. Then 0 and Enter are sent, and
                // the state returns to 2.
                if(screen2text.contains("使 用 者 資 料")
                        &&screen2text.contains("請選擇 (1)")
                        ){
                    STATE_REPORT = BIRD_LIB.getSubString("使 用 者 資 料", "請選擇 (1)", screen2text);
                    Log.i("BBS", "BBS STATE_REPORT= "+STATE_REPORT);
                    if(STATE_REPORT!=null) {
                        STATE_REPORT=BBSCTRL_CODE2HTML(esc2str(),STATE_REPORT).
                                replaceAll(esc2str()+"\\["+"([\\d+;]*\\d*)[K]","\n");
                        }
                    Log.i("BBS", "HTML STATE_REPORT= "+STATE_REPORT);
                    if(STATE_REPORT!=null) {
                        STATE_REPORT=REMOVE_ALL_BBS_CTRL(STATE_REPORT).replaceAll("\n","<br>")
                                .replaceAll("\r", "").replaceAll("<font color='#666666'>", "<font color='#FFFFFF'>");
                    }
                    screen2text =        "";
                    glb_PTT_STATE=2;
                    TALK2PTT("0\r");
                    Process_ON = false;
                    dialog2report = true;

                }else{
                    Log.i("BBS","PTT_LIB.screen2text= "+screen2text);
                }
            break;
        }


            // Retry limit: the check reads the count before this round's increment. Counting from
            // 0, a state that never changes fails on its twelfth round and ends in 100 with a hint
            // for that state, followed by the screen.
            if(TRY_COUNT>TRY_COUNT_MAX){
                // Stalling in the login state or the user-list state marks the account as the
                // cause.
                if(glb_PTT_STATE == 70|glb_PTT_STATE == 1)  PTT_ACCOUNT_ERROR =true;

                STATE_REPORT="STATE"+glb_PTT_STATE+"已超過重試次數!\n\n"+(
                        glb_PTT_STATE == 0 ? "請確認網路連線或批踢踢主機服務狀態!" :
                                glb_PTT_STATE == 1 ? "請確認帳號密碼設定!"
                                        : glb_PTT_STATE == 2 ? "請嘗試剔除重複登入!"
                                        : glb_PTT_STATE == 3 ? "抱歉~無法找到該看板!"
                                        : glb_PTT_STATE == 5 ? "抱歉~無法找到該看板!"
                                        : glb_PTT_STATE == 7 ? "抱歉~無法找到此篇文章,可能已被刪除!"
                                        : glb_PTT_STATE == 11 ? "抱歉~無法找到此篇文章,可能已被刪除!"
                                        : glb_PTT_STATE == 30 ? "抱歉~無法找到此篇文章,可能已被刪除!"
                                        : glb_PTT_STATE == 40 ? "抱歉~無法刪除,可能已被刪除或是非此帳號的文章!"
                                        : glb_PTT_STATE == 50 ? "抱歉~無法修改,可能已被刪除或是非此帳號的文章!"
                                        : glb_PTT_STATE == 60 ? "抱歉~無法發文,請確認帳號的權限獲此看板的發文標準!"
                                        : glb_PTT_STATE == 70 ? "抱歉~此帳號尚未通過認證無法使用該功能!"
                                        : glb_PTT_STATE == 74 ? "抱歉~此信件無法刪除!"
                                        :"可能有未知的新問題..請來信回報!")+screen2text;

                glb_PTT_STATE = 100;
                    BBS_INNER = null;
            }

            // A state change restarts the count, and staying adds one; for example, a branch that
            // set -2 leaves -1.
            if(PTT_STATE != glb_PTT_STATE) {
                TRY_COUNT=0;
            } else {
                TRY_COUNT++;
            }

            if(PTT_STATE != glb_PTT_STATE) {
                PTT_STATE_CNT =  PTT_STATE_CNT>=2? 0 : PTT_STATE_CNT + 1;
                if(PTT_STATE_CNT==2){
                    bbs_save_communcation_data = "";
                }
            }
            // The reader thread pauses whenever a dialog or new content is waiting for the UI, or
            // when a link has been found (state 83); in every other case it keeps running.
            mThread2TELNET_PAUSE = dialog2report || BBS2UPDATE_INNER || glb_PTT_STATE == 83;

    }

    /**
     * Label for the current state as number, dot and text, e.g. "3. 前往看板". Unknown numbers get a
     * generic text that includes the number.
     */
    static String PTT_STA_CODE_MAP() {
        String PTT_STA_CODE_MAP_STRING;

        switch (glb_PTT_STATE) {
            case 0: PTT_STA_CODE_MAP_STRING="連線中"; break;
            case 1: PTT_STA_CODE_MAP_STRING="連線中"; break;
            case 2: PTT_STA_CODE_MAP_STRING="連線中"; break;
            case 3: PTT_STA_CODE_MAP_STRING="前往看板"; break;
            case 4: PTT_STA_CODE_MAP_STRING="查詢看板"; break;
            case 5: PTT_STA_CODE_MAP_STRING="確認文章所屬看板"+BOARD2PUSH; break;
            case 6: PTT_STA_CODE_MAP_STRING="搜尋文章中"+AID2FIND; break;
            case 7: PTT_STA_CODE_MAP_STRING="進入文章中"+TITLE2FIND; break;
            case 8: PTT_STA_CODE_MAP_STRING="正在用力推/噓文.."+STATE_REPORT; break;
            case 9: PTT_STA_CODE_MAP_STRING="正在用力推/噓文.."; break;
            case 10: PTT_STA_CODE_MAP_STRING="已送出訊息.."; break;
            case 11: PTT_STA_CODE_MAP_STRING="查看文章狀態.."; break;
            case 12: PTT_STA_CODE_MAP_STRING="讀取文章中.."; break;
            case 20: PTT_STA_CODE_MAP_STRING="查詢看板狀態.."; break;
            case 30: PTT_STA_CODE_MAP_STRING="查看文章狀態.."; break;
            case 31: PTT_STA_CODE_MAP_STRING="選擇回應到.."; break;
            case 32: PTT_STA_CODE_MAP_STRING="設定回應標題.."; break;
            case 33: PTT_STA_CODE_MAP_STRING="輸入回應標題.."; break;
            case 34: PTT_STA_CODE_MAP_STRING="設定是否引用.."; break;
            case 35: PTT_STA_CODE_MAP_STRING="編輯回文內容.."; break;
            case 36: PTT_STA_CODE_MAP_STRING="回文檔案處理.."; break;
            case 37: PTT_STA_CODE_MAP_STRING="選擇簽名檔.."; break;
            case 38: PTT_STA_CODE_MAP_STRING="回到看板.."; break;
            case 40: PTT_STA_CODE_MAP_STRING="刪除文章.."; break;
            case 41: PTT_STA_CODE_MAP_STRING="刪除文章.."; break;
            case 42: PTT_STA_CODE_MAP_STRING="回到看板.."; break;
            case 50: PTT_STA_CODE_MAP_STRING="編輯文章讀取.."; break;
            case 51: PTT_STA_CODE_MAP_STRING="編輯文章切換ANSI.."; break;
            case 52: PTT_STA_CODE_MAP_STRING="編輯文章ANSI讀取.."; break;
            case 53: PTT_STA_CODE_MAP_STRING="編輯文章處理.."; break;
            case 54: PTT_STA_CODE_MAP_STRING="回到看板.."; break;
            case 60: PTT_STA_CODE_MAP_STRING="選擇發文設定.."; break;
            case 61: PTT_STA_CODE_MAP_STRING="輸入新文章標題.."; break;
            case 62: PTT_STA_CODE_MAP_STRING="輸入新文章內容.."; break;
            case 70: PTT_STA_CODE_MAP_STRING="確認使用者名單.."; break;
            case 71: PTT_STA_CODE_MAP_STRING="讀取站內信箱.."; break;
            case 72: PTT_STA_CODE_MAP_STRING="讀取信件內容.."; break;
            case 73: PTT_STA_CODE_MAP_STRING="返回站內信箱.."; break;
            case 74: PTT_STA_CODE_MAP_STRING="確認回覆信件.."; break;
            case 75: PTT_STA_CODE_MAP_STRING="確認回覆信件.."; break;
            case 76: PTT_STA_CODE_MAP_STRING="回信處理完成.."; break;
            case 77: PTT_STA_CODE_MAP_STRING="確認ID是否存在.."; break;
            case 78: PTT_STA_CODE_MAP_STRING="刪除信件處理.."; break;
            case 79: PTT_STA_CODE_MAP_STRING="返回站內信箱.."; break;
            case 80: PTT_STA_CODE_MAP_STRING="確認看板文章列表.."; break;
            case 81: PTT_STA_CODE_MAP_STRING="讀取看板文章列表.."; break;
            case 82: PTT_STA_CODE_MAP_STRING="確認文章狀態.."; break;
            case 83: PTT_STA_CODE_MAP_STRING="前往文章.."; break;
            case 84: PTT_STA_CODE_MAP_STRING="查詢文章資訊.."; break;
            case 99: PTT_STA_CODE_MAP_STRING="查看帳號狀態.."; break;
            case 100: PTT_STA_CODE_MAP_STRING="異常狀態!!重試後如果不能解決還請來信作者~"; break;
            default: PTT_STA_CODE_MAP_STRING="未知狀態"+glb_PTT_STATE+"??重試後如果不能解決還請來信作者~"; break;
        }

        return glb_PTT_STATE+". "+PTT_STA_CODE_MAP_STRING;
    }


    /**
     * Removes ESC [ sequences ending in H, K, m or J and keeps the text, for plain reports.
     */
    static String REMOVE_ALL_BBS_CTRL(String STR2BBS_CTRL) {
        return STR2BBS_CTRL
                .replaceAll(            esc2str()+"\\["+"([\\d+;]*\\d*)[H|K|m|J]",  "");
    }

    /**
     * Turns collected article text into HTML. It escapes < and >, colors only the body between the
     * header and the push section, removes the header rule and clear-screen lines, and turns URLs
     * into links, adding images for picture files.
     */
    static String REMOVE_BBS_CTRL(String STR2BBS_INNER, String link_article2tail) {
        Log.i("BBS", "\n== BEFORE REPLACE  ===\n"+BBS_INNER+"\n=====");

        STR2BBS_INNER = escapeMarkup(STR2BBS_INNER);

        int BBS_INNER_TITLE_END;
        // The first cursor move to column 79 marks the end of the header; when there is none, the
        // header is empty (index 0).
        String last_midline2head = ";79H";
        BBS_INNER_TITLE_END = STR2BBS_INNER.indexOf(last_midline2head,0);
        BBS_INNER_TITLE_END=BBS_INNER_TITLE_END==-1?0:BBS_INNER_TITLE_END;
        int BBS_INNER_PUSH_START;
        // The push section starts at the first newline found from 5 characters before
        // link_article2tail. Without the marker it starts at the first newline after the header.
        BBS_INNER_PUSH_START = STR2BBS_INNER.indexOf(link_article2tail,BBS_INNER_TITLE_END+1);
        if(BBS_INNER_PUSH_START!=-1){
            BBS_INNER_PUSH_START = STR2BBS_INNER.indexOf("\n",BBS_INNER_PUSH_START-5);
            if(BBS_INNER_PUSH_START==-1) {
                BBS_INNER_PUSH_START = STR2BBS_INNER.indexOf(link_article2tail,BBS_INNER_TITLE_END+1);
            }
        }else {
            BBS_INNER_PUSH_START = STR2BBS_INNER.indexOf("\n",BBS_INNER_TITLE_END+1);
        }
        String BBS_INNER_TITLE= STR2BBS_INNER.substring(0,BBS_INNER_TITLE_END);
        if(BBS_INNER_TITLE_END!=-1 && BBS_INNER_PUSH_START!=-1) {
            String BBS_INNER_MIDCONTENT = STR2BBS_INNER.substring(BBS_INNER_TITLE_END,BBS_INNER_PUSH_START);
            String BBS_INNER_PUSH = STR2BBS_INNER.substring(BBS_INNER_PUSH_START,STR2BBS_INNER.length());
            // Only the middle gets font tags, and its reset codes ending in m or J become closing
            // tags.
            BBS_INNER_MIDCONTENT = BBSCTRL_CODE2HTML(esc2str(), BBS_INNER_MIDCONTENT)
                    .replaceAll(CTRL_HEAD+"[m|J]", "</>");
            STR2BBS_INNER = BBS_INNER_TITLE + BBS_INNER_MIDCONTENT + "</>" + BBS_INNER_PUSH;
        }
        Log.i("BBS", ">>BBS_INNER_TITLE_END="+BBS_INNER_TITLE_END + "\n"
                   + ">>BBS_INNER_PUSH_START="+BBS_INNER_PUSH_START + "\n"
                   + ">>BBS_INNER_TITLE="+BBS_INNER_TITLE + "\n");
        return  STR2BBS_INNER
                .replaceFirst(bs2str()+bs2str()+esc2str() + "\\[" + "[\\d+;]*36m─.+" + esc2str() + "\\["+"\\d;79H", "")
                .replaceAll(            esc2str()+"\\[H" + esc2str() + "\\[2J.*" + "\r*\n",               "")
                .replaceAll(            "(https*://[a-zA-Z0-9./_?=&-]+)",        "<a href=\"$1\" target=\"_blank\" rel=\"nofollow\">$1</a>")
                .replaceAll("(https*://[a-zA-Z0-9./_?=&-]+)(?i)(\\.jpg|\\.png|\\.gif)(</a>)", "$1$2$3<div><img src=\"$1$2\" alt=\"\" /></div>")

                ;

    }

    /**
     * Lighter cleanup: drops m, K and H codes, removes two spaces and two backspaces in front of →
     * or ※, and removes \r.
     */
    static String REMOVE_BBS_CTRL_2(String STR2BBS_INNER_TMP) {
        return STR2BBS_INNER_TMP
        .replaceAll(            esc2str()+"\\["+"([\\d+;]*\\d*)[m|K|H]",  "")
        .replaceAll(            "  "+bs2str()+bs2str()+"([→|※])",   "$1")
        .replaceAll(            "\r",                               "")
                ;
    }

    /**
     * Logs the text, adds it to the transcript and sends it with println, so a line terminator
     * follows every message.
     */
    static void TALK2PTT(String MSG){
        Log.i("BBS","BEFORE STATE"+glb_PTT_STATE+"TALK2PTT=>"+MSG);
        bbs_save_communcation_data = bbs_save_communcation_data +"\n===>"+MSG+"\n";
        out.println(MSG);
        out.flush();
    }

    /**
     * Same as TALK2PTT but with print, for single keys that must not be followed by a line
     * terminator.
     */
    static void PRINT2PTT(String MSG){
        Log.i("BBS","BEFORE STATE"+glb_PTT_STATE+"TALK2PTT=>"+MSG);
        bbs_save_communcation_data = bbs_save_communcation_data +"\n===>"+MSG+"\n";
        out.print(MSG);
        out.flush();
    }

    /**
     * Single control characters as strings: Ctrl-U, ESC, backspace, LF and CR.
     */
    static String ctrlu2str() {
        return "\u0015";
    }
    static String esc2str(){
        return new String(new byte[]{0x1b});
    }
    static String bs2str(){
        return new String(new byte[]{0x08});
    }
    static String lf2str(){
        return new String(new byte[]{0x0a});
    }

    static String cr2str(){
        return new String(new byte[]{0x0d});
    }

    /**
     * Each Ctrl helper sends one control character with println and logs it, but does not add it
     * to the transcript.
     */
    static void CMD2CTRL_U(){
        Log.i("BBS","BEFORE STATE"+glb_PTT_STATE+"TALK2PTT=> CMD2CTRL_U");
        out.println(ctrlu2str());
        out.flush();
    }
    static void CMD2CTRL_P(){
        Log.i("BBS","BEFORE STATE"+glb_PTT_STATE+"TALK2PTT=> CMD2CTRL_P");
        out.println("\u0010");
        out.flush();
    }
    static void CMD2CTRL_X(){
        Log.i("BBS","BEFORE STATE"+glb_PTT_STATE+"TALK2PTT=> CMD2CTRL_X");
        out.println("\u0018");
        out.flush();
    }
    static void CMD2CTRL_Y(){
        Log.i("BBS","BEFORE STATE"+glb_PTT_STATE+"TALK2PTT=> CMD2CTRL_Y");
        out.println("\u0019");
        out.flush();
    }
    static void CMD2CTRL_V(){
        Log.i("BBS","BEFORE STATE"+glb_PTT_STATE+"TALK2PTT=> CMD2CTRL_V");
        out.println("\u0016");
        out.flush();
    }

    /**
     * Cursor keys as ANSI escape sequences. Page up, page down, up, down and left use println;
     * right, End and Home use print.
     */
    static void CMD2PAGEUP(){
        out.println(esc2str()+"[5~");
        out.flush();
    }
    static void CMD2PAGEDOWN(){
        out.println(esc2str()+"[6~");
        out.flush();
    }

    static void CMD2UP(){
        out.println(esc2str()+"[A");
        out.flush();
    }

    static void CMD2DOWN(){
        out.println(esc2str()+"[B");
        out.flush();
    }
    static void CMD2RIGHT(){
        out.print(esc2str()+"[C");
        out.flush();
    }

    static void CMD2LEFT(){
        out.println(esc2str()+"[D");
        out.flush();
    }
    static void CMD2END(){
        out.print(esc2str()+"[F");
        out.flush();
    }
    static void CMD2HOME(){
        out.print(esc2str()+"[H");
        out.flush();
    }
    /**
     * Backspace through TALK2PTT, so it is logged and added to the transcript.
     */
    static void CMD2BS(){
        TALK2PTT(bs2str());
    }
    /**
     * Sends Ctrl-L (form feed), which the states use to ask for a full redraw when only a partial
     * update arrived.
     */
    static void CMD2REFLASH(){
        TALK2PTT(new String(new byte[]{0x0c}));
    }

    /**
     * Splits str_utf into pieces of at most length_max Big5 bytes. split_key is removed from the
     * input and used as the separator when building the result.
     */
    public static String[] STR_UTF2BIG52UTF8_split(String str_utf,int length_max,String split_key) {


        byte[] array_big5 = new byte[2];

        try {
            array_big5 = str_utf.replaceAll(split_key,"").getBytes("BIG5");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("TMP"," array_big5.length ="+array_big5.length);
        Log.i("TMP"," length_max ="+length_max);

        // Short enough for one piece, e.g. 20 bytes with length_max 30.
        if(array_big5.length<=length_max){
            str_utf = str_utf+split_key;
            Log.i("TMP"," 直接UTF出去..");
        }else{
            int pstart=0,pend=0;
            String sub_str="";

            // cut the Big5 bytes into pieces of at most length_max bytes without splitting a double-byte character
            while(pend<array_big5.length){
                // A negative byte starts a two-byte character, so whole characters are added while
                // they fit below pstart+length_max. With length_max 5, "ab" plus two Chinese
                // characters is 6 bytes: the first piece is a, b and one character (4 bytes), and
                // the second piece is the last character.
                while((  (array_big5[pend]<0?2:1)+pend)<=(pstart+length_max) ){
                    boolean ENDisCHINESE;
                    if(array_big5[pend]<0){
                        ENDisCHINESE=true;
                    }else{
                        ENDisCHINESE = false;
                    }
                    if(ENDisCHINESE){pend=pend+2;
                    }else{ pend++;}
                    Log.i("TMP",">>>pend="+pend);
                    if(pend>=array_big5.length){
                        Log.i("TMP"," pend>=array_big5.length BREAK");
                        break;
                    }
                }
                Log.i("TMP"," before pend="+pend);
                try {
                    // Each piece is decoded from Big5 and followed by split_key.
                    sub_str = sub_str + new String(array_big5, pstart, pend-pstart,"BIG5")+split_key ;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("TMP","sub_str="+sub_str+"<<");
                pstart=pend;
            }
            str_utf = sub_str;
        }
        Log.i("BBS","=====str_utf=   "+str_utf);
        // String.split drops the trailing empty string, so the array holds exactly the pieces.
        return (str_utf.split(split_key));
    }

    /**
     * Round-trips the text through Big5; characters Big5 can't encode come back as the encoder's
     * replacement character.
     */
    public static String STR_UTF2BIG52UTF8(String str_utf){
        byte[] array_big5 = new byte[2];
        try {
            array_big5 = str_utf.getBytes("BIG5");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String array_big5Atobig5  = "";
        try {
            array_big5Atobig5 = new String(array_big5, "BIG5");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (array_big5Atobig5);
    }

    /**
     * Converts an article URL to an 8-character id over the 64-symbol table. The number after the
     * first dot gives the first six symbols, and the three trailing hex digits give the last two.
     * URLs that don't match the pattern give null.
     */
    static String LINK2AID_DEC(String LINK2AID) {
        String aid_base64_table = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
        if (LINK2AID != null) {
            if (LINK2AID.matches("https*://www.ptt.cc/bbs/.+/.\\.[0-9]+.+\\.html.*")) {
                LINK2AID=BIRD_LIB.getSubString("www.ptt.cc/bbs/",".html",LINK2AID);
                String DEC=BIRD_LIB.getSubString(".",".A.",LINK2AID);
                String HEX=LINK2AID.substring(LINK2AID.length()-3,LINK2AID.length());

                byte[] HEX_ARRAY = HEX.getBytes();
                long aidu = 0;
                int offset = 0;
                for(; offset < HEX_ARRAY.length; offset++) {
                    // Hex digits are looked up by their position in the table, which equals their
                    // value for 0-9 and A-F; e.g. ABC gives 2748.
                    aidu = aidu*0x10+(aid_base64_table.indexOf(HEX_ARRAY[offset]));
                }

                LINK2AID="";
                // The 12-bit value becomes two symbols, lowest first and each prepended: 2748 =
                // 42*64 + 60 gives table entries g and y, so "gy".
                offset=(int)(aidu%64);
                LINK2AID = aid_base64_table.substring(offset, offset+1) + LINK2AID;
                aidu=aidu/64;
                offset=(int)(aidu%64);
                LINK2AID = aid_base64_table.substring(offset, offset+1) + LINK2AID;

                // The decimal part becomes six more symbols in the same way: 1234567890 gives
                // digits 1, 9, 37, 32, 11, 18, i.e. "19bWBI", making "19bWBIgy".
                aidu=Integer.parseInt(DEC);
                offset=(int)(aidu%64);
                LINK2AID = aid_base64_table.substring(offset, offset+1) + LINK2AID;
                aidu=aidu/64;
                offset=(int)(aidu%64);
                LINK2AID = aid_base64_table.substring(offset, offset+1) + LINK2AID;
                aidu=aidu/64;
                offset=(int)(aidu%64);
                LINK2AID = aid_base64_table.substring(offset, offset+1) + LINK2AID;
                aidu=aidu/64;
                offset=(int)(aidu%64);
                LINK2AID = aid_base64_table.substring(offset, offset+1) + LINK2AID;
                aidu=aidu/64;
                offset=(int)(aidu%64);
                LINK2AID = aid_base64_table.substring(offset, offset+1) + LINK2AID;
                aidu=aidu/64;
                offset=(int)(aidu%64);
                LINK2AID = aid_base64_table.substring(offset, offset+1) + LINK2AID;

                Log.i("AID", "LAST LINK2AID="+LINK2AID);
                return LINK2AID;
            }
            LINK2AID=null;
            Log.i("AID", "LAST LINK2AID=NULL");
        }

        return LINK2AID;
    }

    /**
     * Reverses LINK2AID_DEC. The first 8 symbols are read as a 48-bit number: bits 44 to 47 choose
     * "M." when zero and "G." otherwise, bits 12 to 43 give the decimal part, and the low 12 bits
     * give three uppercase hex digits. "19bWBIgy" gives "M.1234567890.A.ABC". Null or shorter
     * input comes back unchanged.
     */
    static String AID2LINK_DEC(String AID2LINK) {
        String aid_base64_table = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
        if (AID2LINK != null&&AID2LINK.length()>=8) {

            byte[] AID2LINK_ARRAY = AID2LINK.getBytes();
            long aidu = 0;
            int offset = 0;
            for (; offset < 8; offset++) {
                aidu = aidu * 64 + (aid_base64_table.indexOf(AID2LINK_ARRAY[offset]));
            }

           String GM = (long)(aidu/Math.pow(2,32+6+6+0))%16==0? "M.":"G.";
            AID2LINK=GM+(long)((aidu/0x100/0x10)%Math.pow(16,8))+".A.";
           int aidu_int2HEX =(int)(aidu%(0x1000));
            AID2LINK=AID2LINK+Integer.toHexString((aidu_int2HEX / 0x100) % 0x10).toUpperCase();
            AID2LINK=AID2LINK+Integer.toHexString((aidu_int2HEX / 0x10) % 0x10).toUpperCase();
            AID2LINK=AID2LINK+Integer.toHexString( aidu_int2HEX % 0x10).toUpperCase();
            Log.i("AID", "LAST...AID2LINK=" + AID2LINK);

        }
        return AID2LINK;
    }

    /**
     * Escapes < and >, then replaces each ESC [ color code whose foreground is 30 to 37 with a
     * closing tag and a font color; e.g. ESC[1;33m becomes </><font color='#FFFF66'>. Null input
     * gives an empty string.
     */
    public static String BBSCTRL_CODE2HTML(String head2ctrl,String str2text1){

        if(str2text1==null){
            return "";
        }

        return escapeMarkup(str2text1)
                .replaceAll(head2ctrl + "\\[" + "[\\d+;]*30;*\\d*m", "</><font color='#666666'>")
                .replaceAll(head2ctrl + "\\[" + "[\\d+;]*31;*\\d*m", "</><font color='#FF6666'>")
                .replaceAll(head2ctrl + "\\[" + "[\\d+;]*32;*\\d*m", "</><font color='#66FF66'>")
                .replaceAll(head2ctrl + "\\[" + "[\\d+;]*33;*\\d*m", "</><font color='#FFFF66'>")
                .replaceAll(head2ctrl + "\\[" + "[\\d+;]*34;*\\d*m", "</><font color='#6666FF'>")
                .replaceAll(head2ctrl + "\\[" + "[\\d+;]*35;*\\d*m", "</><font color='#FF66FF'>")
                .replaceAll(head2ctrl + "\\[" + "[\\d+;]*36;*\\d*m", "</><font color='#66FFFF'>")
                .replaceAll(head2ctrl + "\\[" + "[\\d+;]*37;*\\d*m", "</><font color='#FFFFFF'>");
    }

    /**
     * Escapes only < and >, so screen text is not read as tags in the HTML output.
     */
    private static String escapeMarkup(String text) {
        return text.replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Last line number that the viewer footer reported for the pages read so far; 0 before the
     * first page.
     */
    static  int bbs_inner_last_line = 0;
    /**
     * Set when a page shows ▲ with the notice that content differs per reader. Line-number
     * bookkeeping is then skipped, and state 20 drops BBS_INNER.
     */
    static  boolean SHOW_BBS_CTRL_DIFF=false;

    // collects the article page by page into BBS_INNER until the last page (with the browse footer) is shown
    static void get_full_bbs_inner(int next_state){
        // Once set, it stays true until PTT_CLEAR, PTT_INITAIL or state 11 resets it.
        if(!SHOW_BBS_CTRL_DIFF) {
            SHOW_BBS_CTRL_DIFF=screen2text.contains("m   " + bs2str() + bs2str()+"▲" +esc2str()+"[")&&screen2text.contains("此頁內容會依閱讀者不同,原文未必有您的資料");
        }
        // Without the [44m 瀏覽 footer the last page has not been reached. A page is taken only when
        // one of the other footer colors is present; otherwise the screen is just logged.
        if (!screen2text.contains(esc2str()+"[0;44m  瀏覽")
                    && !screen2text.contains(esc2str()+"[44m  瀏覽")) {
            if(!screen2text.contains(esc2str()+"[0;33;45m")
                    && !screen2text.contains(esc2str()+"[33;45m")
                    && !screen2text.contains(esc2str()+"[0;34;46m")
                    && !screen2text.contains(esc2str()+"[34;46m")
                    && !screen2text.contains(esc2str()+"[45m")
                    ){
                Log.i("BBS", "\n 12 ELSE????=====>>>>\n" + screen2text);
            } else if (screen2text.contains(esc2str() + "[H" + esc2str() + "[2J")
                    && (screen2text.contains(KEYWORD_ARTICLE) || SHOW_BBS_CTRL_DIFF)) {
                int bbs_inner_last_line_old =0;
                if(!SHOW_BBS_CTRL_DIFF) {
                    bbs_inner_last_line_old = bbs_inner_last_line;
                    // Reads the number after ~ in the footer after the last ": "; for example,
                    // 01~22 gives 22.
                    bbs_inner_last_line = screen2text.lastIndexOf(": ");
                    if(bbs_inner_last_line!=-1){
                        bbs_inner_last_line = Integer.parseInt(BIRD_LIB.getSubString("~", " ", screen2text.substring(bbs_inner_last_line)).trim());
                    }
                }
                // No progress, because the new last line is not above the old one: the old line
                // number and Enter are typed to jump there, and the old count is kept.
                if ((bbs_inner_last_line_old>=bbs_inner_last_line)&&!SHOW_BBS_CTRL_DIFF) {
                    bbs_inner_last_line = bbs_inner_last_line_old;
                    TALK2PTT(bbs_inner_last_line_old + "\r");
                    Log.i("BBS", "\n          ------>>>>SKIP to ~~~~~~~~~~~~~" + bbs_inner_last_line_old+"\n"
                            +"bbs_inner_last_line="+bbs_inner_last_line+"SHOW_BBS_CTRL_DIFF="+(SHOW_BBS_CTRL_DIFF?"TRUE":"FALSE")
                    );
                }else {
                    // After the first page, that is when the last line is above 22, the first
                    // screen line is dropped before appending.
                    if (bbs_inner_last_line > 22) {
                        screen2text = screen2text.substring(screen2text.indexOf("\n") + 1);
                    }
                    // Footer lines in 33;45m or 34;46m are cut from the code to the end of their
                    // line.
                    screen2text = screen2text.replaceAll(CTRL_HEAD + "33;45m" + "\\d*" + ".+", "")
                            .replaceAll(CTRL_HEAD + "34;46m" + ".+", "");
                    TRY_COUNT = 0;

                    BBS_INNER = BBS_INNER + (screen2text);
                    CMD2PAGEDOWN();
                    Log.i("BBS", "\n          ------>>>>CMD2PAGEDOWN" + "\n");
                }
                screen2text = "";
                bbs_save_communcation_data = "";
            } else if (!screen2text.contains(esc2str() + "[H" + esc2str() + "[2J")) {
                // Partial update: a redraw is requested.
                screen2text = "";
                CMD2REFLASH();
                Log.i("BBS", "\n          ------>>>>CMD2REFLASH" + "\n");
            }
        } else if (screen2text.contains(esc2str() + "[H" + esc2str() + "[2J") && screen2text.contains(KEYWORD_ARTICLE)) {
            if(!SHOW_BBS_CTRL_DIFF) {
                int bbs_inner_final2start_line = screen2text.lastIndexOf(": ");
                if (bbs_inner_final2start_line != -1) {
                    // Reads the number before ~, the first line shown. A first line of 1 after
                    // earlier pages is treated as if the previous page ended at 22.
                    bbs_inner_final2start_line = Integer.parseInt(BIRD_LIB.getSubString(" ", "~", screen2text.substring(bbs_inner_final2start_line + 2)).trim());
                    if (bbs_inner_final2start_line == 1 && bbs_inner_last_line > 0) {
                        bbs_inner_last_line = 22;
                    }
                    bbs_inner_final2start_line = bbs_inner_final2start_line - bbs_inner_last_line;


                    bbs_inner_last_line = screen2text.lastIndexOf(": ");
                    if (bbs_inner_last_line != -1) {
                        bbs_inner_last_line = Integer.parseInt(BIRD_LIB.getSubString("~", " ", screen2text.substring(bbs_inner_last_line)).trim());
                    }

                    if (bbs_inner_final2start_line <= 0) {
                        int inner2cut_start = 0;
                        while (bbs_inner_final2start_line <= 0) {
                            if (screen2text.indexOf("\n", inner2cut_start) != -1) {
                                inner2cut_start = screen2text.indexOf("\n", inner2cut_start) + 1;
                            } else {
                                inner2cut_start = screen2text.length();
                            }
                            bbs_inner_final2start_line++;
                        }
                        screen2text = screen2text.substring(inner2cut_start);
                    }
                }
            }

                BBS_INNER = BBS_INNER + (screen2text);
                // On their lines, drops the text before the author header and everything from the
                // browse footer on.
                BBS_INNER= BBS_INNER.replaceAll(".*"+CTRL_HEAD + "34;47m"+" (作者.*)", "$1")
                        .replaceAll("(.*)"+esc2str()+"\\[[0;]*44m  瀏覽.*", "$1");
                screen2text = "";
                TRY_COUNT = 0;
            // For mail (next_state 73), the letter is left with a left arrow and a redraw for the
            // mailbox. Otherwise the UI is told to show the new text.
            if(next_state==73){
                glb_PTT_STATE = 73;
                CMD2LEFT();
                CMD2REFLASH();
            }else {
                BBS2UPDATE_INNER = true;
                Process_ON = false;
                STATE_REPORT = "自動跳到最新推文那頁!";
            }
        } else if (!screen2text.contains(esc2str() + "[H" + esc2str() + "[2J")) {
            Log.i("BBS", "\n          screen2text=\n" + screen2text);
            // Partial update: a redraw is requested, and the buffer is cleared.
            CMD2REFLASH();
            Log.i("BBS", "\n          ------>>>>CMD2REFLASH" + "\n");
            screen2text = "";
        }
    }
}
