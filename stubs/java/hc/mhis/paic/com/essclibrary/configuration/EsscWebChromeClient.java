/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): its screen's
 * WebChromeClient: load progress, the page title, and the pages' file inputs (a chooser whose
 * result the screen passes on).
 */
package hc.mhis.paic.com.essclibrary.configuration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EsscWebChromeClient extends WebChromeClient {
    private static final int FILE_CHOOSER = 2;
    private final ProgressBar progressBar;
    private final TextView title;
    private final Activity activity;
    private ValueCallback<Uri[]> fileCallback;

    public EsscWebChromeClient(ProgressBar progressBar, TextView title, Activity activity) {
        this.progressBar = progressBar;
        this.title = title;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedTitle(WebView view, String pageTitle) {
        title.setText(pageTitle);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        fileCallback = callback;
        activity.startActivityForResult(params.createIntent(), FILE_CHOOSER);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER && fileCallback != null) {
            fileCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }

    /**
     * The chooser's answer could not be read: the page's file input gets nothing.
     */
    public void ErrorCancle() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }
}
