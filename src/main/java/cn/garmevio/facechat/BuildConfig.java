package cn.garmevio.facechat;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.adnonstop.facechat";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "_poco";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.2.1";
}
