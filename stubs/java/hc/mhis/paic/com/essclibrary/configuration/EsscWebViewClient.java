/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): its screen's
 * WebViewClient, which loads every page in the screen.
 */
package hc.mhis.paic.com.essclibrary.configuration;

import android.app.Activity;
import android.webkit.WebViewClient;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public class EsscWebViewClient extends WebViewClient {

    public EsscWebViewClient(Activity activity, ESSCCallBack callBack) {
    }
}
