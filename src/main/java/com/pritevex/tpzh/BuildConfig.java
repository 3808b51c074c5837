package com.pritevex.tpzh;

/**
 * Build constants (written by hand: the Maven build does not generate this class).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.pritevex.tpzh";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    /**
     * Logo shown in the download progress dialog.
     */
    public static final int LOGO2 = R.drawable.ic_logo2;
}
