package com.pelronor.hybird.md.engine.util;

import android.text.TextUtils;

import com.pelronor.AppLoaderWidget;
import com.pelronor.hybird.md.engine.context.MDApplication;

public class MDWebPathUtil {

    /**
     * Release widget root as a file URL, computed lazily by getUrlNativePath and reused once it is
     * non-empty.
     */
    private static String URL_HTML_PATH_REALSE;
    private static String URL_HTML_PATH_SD;
    public final static String URL_FILE_SECUREME = "fs://";
    public final static String URL_CACHE_SECUREME = "cache://";
    public final static String URL_FILE_PATH_SECUREME = "file://";
    
    public final static String URL_WIDGET_SECUREME = "wgt://";
    public final static String URL_BATH_PATH = "file:///android_asset/"; 
    public static String URL_PATH_WIDGET = URL_BATH_PATH + "widget/";
    
    
    public final static String URL_SECUREME_INDEX = "://";
    public final static String URL_STORAGE_PATH = "file:///storage/";
    


    /**
     * Returns null for a null or empty nUrl and returns http and https URLs unchanged; everything
     * else becomes a file URL.
     */
    public static String getUrlNativePath(String nUrl, String mContextUrl) {
        // Loader mode wins over release mode because of the else-if, and each root is built only
        // while its cached value is still empty.
        if (MDConstants.ISAPPLOADER && MDTextUtil.isEmpty(URL_HTML_PATH_SD)) {
            URL_HTML_PATH_SD = "file://" + AppLoaderWidget.getPath() + "/";
            URL_PATH_WIDGET = URL_HTML_PATH_SD;
        } else if (MDConstants.PATH_REALSE && TextUtils.isEmpty(URL_HTML_PATH_REALSE)) {
            URL_HTML_PATH_REALSE = "file://"
                    + MDFileUtil.getRealseWidgetPath(MDApplication.getInstance()
                    .getApplicationContext()) + "/";
            URL_PATH_WIDGET = URL_HTML_PATH_REALSE;
        }
        if (!MDTextUtil.isEmpty(mContextUrl)) {
            mContextUrl = mContextUrl.substring(0,
                    mContextUrl.lastIndexOf("/"));
        }

        if (nUrl != null && nUrl.startsWith("https://")) {

        }

        if (TextUtils.isEmpty(nUrl))
            return null;

        if (nUrl.startsWith(URL_WIDGET_SECUREME)) {
            nUrl = nUrl.substring(URL_WIDGET_SECUREME.length());
            return URL_PATH_WIDGET + nUrl;
        }

        if (nUrl.startsWith("http://") || nUrl.startsWith("https://")) {
            return nUrl;
        } else {
            if (!MDTextUtil.isEmpty(mContextUrl)) {
                if (nUrl.startsWith("../")) {
                    // each leading "../" drops one directory level from the context url
                    while (nUrl.startsWith("../")) {
                        nUrl = nUrl.substring(3);
                        mContextUrl = mContextUrl.substring(0,
                                mContextUrl.lastIndexOf("/"));
                    }
                    return mContextUrl + "/" + nUrl;
                } else if (nUrl.startsWith("./")) {
                    return mContextUrl + nUrl.substring(1);
                } else {
                    return mContextUrl + "/" + nUrl;
                }
            } else {
                // With no page context, plain relative names resolve against the current widget
                // root.
                return URL_PATH_WIDGET + nUrl;
            }
        }

    }

    public static String getFsPath(String path) {
        if (path.startsWith(URL_FILE_SECUREME)) {
            String fspath = path.substring(URL_FILE_SECUREME.length(),
                    path.length());
            return fspath;
        }
        return null;
    }

    public static String getCachePath(String path) {
        if (path.startsWith(URL_CACHE_SECUREME)) {
            String fspath = path.substring(URL_CACHE_SECUREME.length(),
                    path.length());
            return fspath;
        }
        return null;
    }

    /**
     * The flags are tried in order MODULE, REALSE, LOADER, and module mode returns the bare
     * relative path; the result is null if the prefix is missing or no flag is set.
     */
    public static String getWgtPath(String path) {
        if (path.startsWith(URL_WIDGET_SECUREME)) {
            String fspath = path.substring(URL_WIDGET_SECUREME.length(),
                    path.length());
            if (MDConstants.PATH_MODULE) {
                return fspath;
            } else if (MDConstants.PATH_REALSE) {
                fspath = MDFileUtil.getRealseWidgetPath(MDApplication
                        .getContext()).toString() + "/" + fspath;
                return fspath;
            } else if (MDConstants.PATH_LOADER) {
                fspath = MDFileUtil.getAppLoaderWidgetPath(MDApplication
                        .getContext()).toString() + "/" + fspath;
                return fspath;
            }
        }
        return null;
    }
    
    /**
     * Takes a path that already lacks the prefix and joins it to the no-argument root without
     * inserting "/", so the separator must come from the root or the path.
     */
    public static String getRemoveSecuremeWgtPath(String path) {
        String fspath = path;
        if (MDConstants.PATH_MODULE) {
            return fspath;
        } else if (MDConstants.PATH_REALSE) {
            fspath = MDFileUtil.getRealseWidgetPath() + fspath;
            return fspath;
        } else if (MDConstants.PATH_LOADER) {    	
        	fspath = MDFileUtil.getAppLoaderWidgetPath() + fspath;
            return fspath;
        }
        return null;
    }

    /**
     * Maps a file URL back to a filesystem path and returns "" rather than null when neither root
     * matches.
     */
    public static String getFileSecuremePath(String path) {
        if (path.startsWith(URL_PATH_WIDGET)) {
            String fspath = path.substring(URL_PATH_WIDGET.length(),
                    path.length());
            if (MDConstants.PATH_MODULE) {
                return fspath;
            } else if (MDConstants.PATH_REALSE) {
                fspath = MDFileUtil.getRealseWidgetPath() + fspath;
                return fspath;
            } else if (MDConstants.PATH_LOADER) {
                fspath = MDFileUtil.getAppLoaderWidgetPath() + fspath;
                return fspath;
            }
        } else if (path.startsWith(URL_STORAGE_PATH)) {
            String fspath = path.substring(URL_FILE_PATH_SECUREME.length() - 1,
                    path.length());
            return fspath;
        }
        return "";
    }


}
