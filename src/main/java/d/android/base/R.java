package d.android.base;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02002d;
        public static final int icon=0x7f02002e;
    }
}
