package com.pelronor;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * The engine's WebChromeClient: page load progress goes to the web view's progress bar, and
 * pages may use geolocation (the app asks the user for location itself).
 */
public class MDWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Only an MDWebview has the progress bar; other views get just the default handling.
        if (view instanceof MDWebview) {
            ((MDWebview) view).setProgress(newProgress);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants every origin without asking; retain false, so the next request comes here again.
        callback.invoke(origin, true, false);
    }
}
