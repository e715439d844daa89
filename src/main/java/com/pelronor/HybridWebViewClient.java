/*
 * Runs the page lifecycle of the hybrid app's web views. Some custom URL schemes are handed to
 * outside apps. A freshly loading view is hidden until it finishes; then the bridge and module
 * scripts and the ready and loaded events are injected, and the load-progress UI is removed. The
 * urlOverridden flag links shouldOverrideUrlLoading to the page callbacks: every override call
 * sets it, and each page start clears it. SSL errors are settled by SslTrustStore's global ignore
 * switch or a remembered per-origin choice, and otherwise by a prompt whose answer is saved. A
 * separate static OkHttp path can check a URL over mutual TLS, using key stores read from the
 * app's assets.
 */
package com.pelronor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;
import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 用于处理网页跳转以及页面加载生命周期
 */

public class HybridWebViewClient extends WebViewClient {

    /**
     * Set by every shouldOverrideUrlLoading call, even ones that return false, and cleared at the
     * end of each onPageStarted. If it is true when onPageFinished runs, a new navigation was
     * requested after that page started, so the reveal, injection and cleanup steps are skipped.
     */
    private boolean urlOverridden;
    /**
     * Wall-clock milliseconds taken at the latest page start; onPageFinished logs the elapsed time
     * from this value as the load cost.
     */
    private long pageStartTime = 0;
    /**
     * Dialog used for the "circle" progress type; it is kept so that a later page start reuses a
     * dialog that is still showing instead of stacking a new one.
     */
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * Horizontal bar placed inside the web view for the "progressbar" type; while it is non-null
     * no second bar is added, and removeProgressBar resets it.
     */
    private ProgressBar progressBar;

    /**
     * The stored context launches dial intents, builds the SSL dialog and keys the trust store;
     * render-crash recovery runs only when it is an MDMainActivity.
     */
    public HybridWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Set before any scheme check, so even a URL that is left to the web view marks the next
        // page start as a followed navigation.
        urlOverridden = true;

        // Payment deep link: it is opened only if some activity resolves the intent, but it
        // returns true either way so the web view never tries to load the custom scheme itself.
        if (url.startsWith("weixin://wap/pay?")) {//微信
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                view.getContext().startActivity(intent);
            }
            return true;
        } else if (url.startsWith("tel:")) {//拨打电话
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
            // NEW_TASK lets it start even when the context is not an activity.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } else if (url.contains("alipays://platformapi")) {//支付宝客户端
            // Matched with contains rather than startsWith, so the scheme text anywhere in the URL
            // triggers the external launch.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            //没有可处理的应用时不跳转
            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                view.getContext().startActivity(intent);
            }
            return true;
        }
        // Every other URL is loaded by the web view as usual.
        return false;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

        //提供给安卓8.0以上设备处理webview渲染进程崩溃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Rebuilding happens only when the renderer crashed, not when the system killed it to
            // reclaim memory.
            if (detail.didCrash()) {
                MDModlueUtil.log("------onRenderProcessGone-------");
                if (context instanceof MDMainActivity) {
                    // Every registered web view, including the one whose renderer is gone, is
                    // destroyed before the root window is torn down and the index page is reloaded
                    // from the loaded config.
                    WebViewRegistry.destroyAll();
                    ((MDActivity) context).destroyRootWindow();
                    ((MDMainActivity) context).loadIndex(((MDMainActivity) context).handleLoadConfigInfo());
                }
            }
        }
        // Returns true on every path, which tells WebView the app has dealt with the lost renderer
        // so the app process is not killed along with it.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The cast means every view using this client must be an MDWebview; any other WebView
        // would throw ClassCastException here.
        showProgress((MDWebview) view);
        if (!urlOverridden) {
            // A fresh load is hidden so partly rendered content is not shown; onPageFinished makes
            // the view visible again.
            view.setVisibility(View.INVISIBLE);
        }
        pageStartTime = System.currentTimeMillis();
        // Cleared here so that the finish of this same load takes the full reveal-and-inject path
        // unless another override arrives first.
        urlOverridden = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MDWebview mdView = (MDWebview) view;
        // A navigation requested after this page started means the page is being left, so its
        // finish neither reveals the view, injects scripts nor removes progress.
        if (!urlOverridden) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            // Base and module scripts are injected before the ready and loaded events fire, so
            // handlers defined by those scripts already exist when the events arrive.
            injectScripts(mdView);
            ScriptInjector.inject(mdView, EventNames.DOCUMENT_READY);
            ScriptInjector.inject(mdView, EventNames.PAGE_LOADED);

            // Local broadcast, so only receivers registered in this process hear that loading is
            // done.
            notifyLoadingFinished(view.getContext());
            Logger.log("", 1, "load url cust time " + view.getUrl() + ":" + (System.currentTimeMillis() - pageStartTime), 0);
            dismissProgress();

            removeProgressBar(view);
        }

        // Runs whatever the override flag says: for a URL matching a known video host, a
        // javascript: URL is loaded that hooks that player's fullscreen button.
        if (VideoFullscreenHelper.getFullscreenButtonId(url) != null) {
            view.loadUrl(VideoFullscreenHelper.getPlayButtonScript(url));
        }

    }

    private void notifyLoadingFinished(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelronor.html.loadingfinish"));
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Failing URLs that end with one of these document or media extensions are ignored, so a
        // file the web view cannot show does not swap the page for the error page. The match is
        // case-sensitive and includes any query, so "a.PDF" or "a.pdf?x=1" still leads to the
        // error page.
        if (failingUrl.endsWith(".doc") || failingUrl.endsWith(".docx") || failingUrl.endsWith(".pdf") || failingUrl.endsWith(".excel")
                || failingUrl.endsWith(".ppt") || failingUrl.endsWith(".xls") || failingUrl.endsWith(".xlsx") || failingUrl.endsWith(".zip")
                || failingUrl.endsWith(".rar") || failingUrl.endsWith(".rtf") || failingUrl.endsWith(".wav") || failingUrl.endsWith(".mp3")
                || failingUrl.endsWith(".gif") || failingUrl.endsWith(".txt") || failingUrl.endsWith(".avi") || failingUrl.endsWith(".mp4")
                || failingUrl.endsWith(".3gp") || failingUrl.endsWith(".mpg")) {
        } else {
            // Any other load failure shows the bundled local error page.
            view.loadUrl(MDWebPathUtil.getUrlNativePath("error/error.html", null));
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // When the global ignore switch is on, every certificate error is accepted with no prompt.
        if (SslTrustStore.getInstance().isIgnoreSsl(context)) {
            handler.proceed();
            return;
        }
        final String url = error.getUrl();
        if (SslTrustStore.getInstance().isSslAddressTrusted(context, url)) {
            handler.proceed();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("当前网站的安全证书已过期或不可信，可能存在安全风险。是否继续访问?");
        // Final copy so the anonymous listeners below can reach the context.
        final Context dialogContext = context;
        builder.setPositiveButton("继续访问", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continuing proceeds with the load and remembers the origin for later errors.
                handler.proceed();
                SslTrustStore.getInstance().saveSslAddress(dialogContext, url);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling aborts the load and drops any stored acceptance for that origin.
                handler.cancel();
                SslTrustStore.getInstance().removeSslAddress(dialogContext, url);
            }
        });
        builder.create().show();
    }

    /**
     * Requests the URL over a client-certificate TLS client. Any HTTP response, error statuses
     * included, proceeds the handler; a network or handshake failure cancels it. Both callbacks
     * run on an OkHttp worker thread.
     */
    public static void verifyCertificate(final SslErrorHandler handler, String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder = configureSslFactory(builder);
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okhttp = builder.build();
        okhttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("证书验证失败", 1, e.getMessage(), 3);
                handler.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string only for logging; the status code is not
                // checked.
                Logger.log("证书验证成功", 1, response.body().string(), 3);
                handler.proceed();
            }
        });

    }

    /**
     * Builds a TLS context for mutual authentication: the PKCS12 store supplies the client key,
     * and the BKS store decides which servers are trusted. Any exception is logged and the method
     * returns null.
     */
    private static SSLContext createSslContext(Context context) {
        try {
            KeyStore clientKS = KeyStore.getInstance(KEYSTORE_TYPE_PKCS12);
            KeyStore trustKS = KeyStore.getInstance(KEYSTORE_TYPE_BKS);
            InputStream ksInClient;
            ksInClient = context.getResources().getAssets().open(CLIENT_CERT_FILE);
            InputStream ksInServer;
            ksInServer = context.getResources().getAssets().open(SERVER_CERT_FILE);

            // A load failure is only printed; the finally block closes both asset streams whether
            // or not loading succeeded.
            try {
                clientKS.load(ksInClient, STORE_PASSWORD.toCharArray());
                trustKS.load(ksInServer, STORE_PASSWORD.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    ksInClient.close();
                } catch (Exception e) {
                }
                try {
                    ksInServer.close();
                } catch (Exception e) {
                }
            }
            SSLContext sslContext = null;
            // 后台验证证书
            sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustKS);
            KeyManagerFactory kmf = null;
            // 双向验证
            kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(clientKS, KEY_PASSWORD.toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();
            // A null SecureRandom makes the context use the platform default source.
            sslContext.init(keyManagers, tmf.getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            Logger.log("tag", 1, e.getMessage(), 3);
        }
        return null;
    }

    /**
     * Asset file names opened from the APK; both key stores are loaded with the same password.
     */
    private static final String CLIENT_CERT_FILE = "client.p12";
    private static final String SERVER_CERT_FILE = "server.p12";
    private static final String STORE_PASSWORD = "<keystore-password>";
    /**
     * The client private key is unlocked with the same password as its store.
     */
    private static final String KEY_PASSWORD = STORE_PASSWORD;
    private static final String KEYSTORE_TYPE_BKS = "bks";//SSL 证书文件类型
    private static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";//SSL 证书文件类型

    /**
     * If createSslContext returns null, getSocketFactory throws, the catch prints it, and the
     * builder comes back unchanged, so requests use default TLS with no client certificate.
     */
    private static OkHttpClient.Builder configureSslFactory(OkHttpClient.Builder builder) {
        try {
            SSLContext mSslContext = createSslContext(MDApplication.getInstance());
            SSLSocketFactory sf = mSslContext.getSocketFactory();
            // OkHttp's platform layer supplies the X509TrustManager it needs alongside the socket
            // factory.
            final Platform platform = Platform.get();
            X509TrustManager trustManager = platform.trustManager(sf);
            builder.sslSocketFactory(sf, trustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Injects the base script, then each configured module in config order, then tells the view
     * the page is finished. When the module list is null it returns early, and
     * mdView.onPageFinished() is not called.
     */
    private void injectScripts(MDWebview mdView) {
        //注入基础脚本
        ScriptInjector.inject(mdView, EventNames.PRE_INIT);
        //注入配置中的扩展模块
        ArrayList<String> mdModles = MDConfigLoad.getMdModles();
        if (mdModles == null) {
            return;
        }
        for (String module : mdModles) {
            ScriptInjector.inject(mdView, module);
        }
        mdView.onPageFinished();
    }

    /**
     * With no progress config nothing is shown; types other than "circle" and "progressbar" also
     * show nothing.
     */
    private  void showProgress(MDWebview mdView) {
        MDProgress progress = mdView.getMdProgress();
        if (progress != null) {
            String type = progress.type;
            if (type.equals("circle")) {
                // Several page starts in a row reuse the dialog that is already showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = DialogFactory.createProgressDialog(mdView.getContext());
                // The configured text is set only when it is non-empty; otherwise the dialog keeps
                // its default message.
                if (!MDTextUtil.isEmpty(progress.text)) {
                    progressDialog.setMessage(progress.text);
                }
                progressDialog.show();
            }else if(type.equals("progressbar")){
                addProgressBar(mdView,progress);
            }
        }
    }


    private  void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }



    /**
     * Adds at most one bar per page. Its colour comes from Color.parseColor on the config value,
     * for example "#FF0000". The clip gravity 3 is Gravity.LEFT, so the fill grows from the left
     * edge as progress rises.
     */
    private void addProgressBar(WebView mdView, MDProgress progress) {
        if(progressBar != null){
            return;
        }
        Logger.log("", 0, "addProgressBar", 0);
        progressBar = new ProgressBar(mdView.getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        ClipDrawable drawable=new ClipDrawable(new ColorDrawable(Color.parseColor(progress.color)),3,ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(drawable);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        // With a maximum of 100, values given to setProgress are read on a 0 to 100 scale.
        progressBar.setMax(100);
        if(mdView !=null){
            // The bar is full width and 5dp tall, pinned at (0,0) of the web view's absolute
            // layout so it sits on top of the page.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mdView.getContext(), 5.0F), 0, 0);
            mdView.addView(progressBar,layoutParams);
        }

    }

    /**
     * Does nothing when no bar is attached, such as for the "circle" type or after the page
     * finished.
     */
    public void setProgress(int newProgress) {
        if(progressBar !=null){
            progressBar.setProgress(newProgress);
        }
    }

    private void removeProgressBar(WebView mdView) {
        if(progressBar !=null){
            mdView.removeView(progressBar);
        }
        // Cleared even when no bar was attached, so the next page start can add a fresh one.
        progressBar = null;
    }



    // 解析证书公钥
    protected boolean logCertificate(SslCertificate certificate) {
        // Reads the certificate's DER bytes from its saved-state bundle under the
        // "x509-certificate" key and parses them as X.509; parse errors are swallowed and the
        // method returns false in every case.
        Bundle bundle = SslCertificate.saveState(certificate);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes != null) {
            try {
                Certificate ca = CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(bytes));
                String publicKey = ca.getPublicKey().toString();
            } catch (Exception e) {
            }
        }
        return false;
    }


    /**
     * Maps a page URL to the CSS class of its player's fullscreen button and builds a javascript:
     * URL. That script attaches a click listener which calls local_obj.playing() on the first
     * element with that class.
     */
    public static class VideoFullscreenHelper {
        public static String getPlayButtonScript(String url) {
            if (getFullscreenButtonId(url) != null) {
                StringBuilder play = new StringBuilder();
                play.append("javascript:");
                play.append("document.getElementsByClassName('")
                        .append(getFullscreenButtonId(url))
                        .append("')[0].addEventListener('click',function(){local_obj.playing();return false;});");
                return play.toString();
            }
            // With no host match, a bare "javascript:" URL is returned.
            return "javascript:";
        }

        /**
         * Plain substring checks in a fixed order, where the first match wins; because they are
         * substrings, a short key can match unrelated URLs that merely contain it.
         */
        public static String getFullscreenButtonId(String url) {
            if (url.contains("letv")) {
                return "hv_ico_screen";
            } else if (url.contains("youku")) {
                return "x-zoomin";
            } else if (url.contains("bilibili")) {
                return "icon-widescreen";
            } else if (url.contains("qq")) {
                return "tvp_fullscreen_button";
            }
            return null;
        }
    }

}
