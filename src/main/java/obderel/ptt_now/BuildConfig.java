package obderel.ptt_now;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
