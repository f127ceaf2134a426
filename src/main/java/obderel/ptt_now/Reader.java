package obderel.ptt_now;

/** SKELETON: being written. */
public class Reader extends PTT_ACT {
	static String glb_web2text2full;
}
