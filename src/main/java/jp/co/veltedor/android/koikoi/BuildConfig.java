package jp.co.veltedor.android.koikoi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.veltedor.android.koikoi";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.5.9";
    public static final int VERSION_CODE = 31;
}
