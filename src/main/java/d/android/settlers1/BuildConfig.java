package d.android.settlers1;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
