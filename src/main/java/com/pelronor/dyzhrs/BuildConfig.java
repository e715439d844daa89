package com.pelronor.dyzhrs;

/**
 * The build's settings, read by name through MDBuildConfigUtil.
 */
public final class BuildConfig {
    /**
     * 1: a test build, where a failed security check only warns and a debug badge shows.
     */
    public static final Integer APP_TYPE = 0;
    public static final Boolean isIgnoreSSL = false;

    // The start-up security checks, each off.
    public static final Boolean checkRootAPP = false;
    public static final Boolean checkIsRunningInEmulator = false;
    public static final Boolean checkIsBeingTracedByJava = false;
    public static final Boolean checkIsDebug = false;
    public static final Boolean checkIsWifiProxy = false;
    public static final Boolean checkIsXposedExist = false;

    /**
     * The update server that the release and loader modes ask for newer versions.
     */
    public static final String UPDATE_URL = "http://127.0.0.1:8090/update";

    /**
     * Lets widget pages (file URLs) read other file URLs.
     */
    public static final Boolean checkAllowFile = true;

    /**
     * The privacy agreement shown at first start, Base64 of its UTF-8 text.
     */
    public static final String PRIVACY_CONTENT = "5qyi6L+O5L2/55So5pys5bqU55So77yB5oiR5Lus5Lya5oyJ54Wn6ZqQ56eB5pS/562W5pS26ZuG5ZKM5L2/55So5oKo55qE5L+h5oGv77ya5LuF5Zyo5oKo5L2/55So55u45YWz5Yqf6IO95pe255Sz6K+35a+55bqU5p2D6ZmQ77yI5a2Y5YKo44CB55S16K+d44CB55u45py644CB5L2N572u44CB6bqm5YWL6aOO77yJ77yM5LiN5Lya5ZCR56ys5LiJ5pa55o+Q5L6b5oKo55qE5Liq5Lq65L+h5oGv44CC6K+35oKo6ZiF6K+75bm25ZCM5oSP5ZCO5byA5aeL5L2/55So44CC";

    /**
     * The permission groups not selected when the app was packaged (here CONTACTS), Base64 of
     * {"unSelect":[{"permissions":[...]}]}.
     */
    public static final String PERMISS_CONTENT = "eyJ1blNlbGVjdCI6W3sicGVybWlzc2lvbnMiOlsiYW5kcm9pZC5wZXJtaXNzaW9uLlJFQURfQ09OVEFDVFMiLCJhbmRyb2lkLnBlcm1pc3Npb24uV1JJVEVfQ09OVEFDVFMiXX1dfQ==";
}
