/*
 * Keeps up to five prebuilt MDWebviews so windows get a view without waiting for construction. A
 * shared instance refills the pool on the main looper after construction and after every take.
 * Views are built with whatever activity setActivity last supplied when the posted fill runs. A
 * pooled view is replaced by a new one when its activity class differs from the current one or it
 * is finishing.
 */
package com.pelronor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * MDWebview 缓存池
 */

public class WebViewPool {
    static WebViewPool instance;
    /**
     * Target pool size that each refill tops up to.
     */
    private static int MAX_POOL_SIZE = 5;
    ConcurrentLinkedQueue<MDWebview> webViewPool = new ConcurrentLinkedQueue<>();
    Handler handler = new Handler(Looper.getMainLooper());
    MDActivity activity;

    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }

    public void setActivity(MDActivity activity) {
        this.activity = activity;
    }

    public MDWebview obtainWebView(MDWindow window) {
        MDWebview mdWebview;
        if(webViewPool.size() != 0){
             mdWebview = webViewPool.poll();
             // Views are compared by activity class name, so a view whose activity class differs
             // is discarded. A different instance of the same class passes this check, and the
             // finishing check below catches it when it is ended.
             if(!mdWebview.getContext().getClass().getName().equals(activity.getClass().getName())){
                 mdWebview= createWebView();
             }
        }else{
             mdWebview= createWebView();
        }
        // The cast holds because createWebView always builds with the stored MDActivity.
        MDActivity nowActivity = (MDActivity)mdWebview.getContext();
        if(nowActivity.isFinishing()){
           mdWebview= createWebView();
        }
        Log.d("WebView" , mdWebview.getContext().getClass().getName());
        mdWebview.setMDWindow(window);
        // The refill is posted rather than done now, so this call returns at once and the pool is
        // topped up later on the main thread.
        fillPool();
        return mdWebview;
    }


    public WebViewPool() {
        fillPool();
    }

    private void fillPool() {
        // Posting to the main looper keeps WebView construction on the UI thread, whatever thread
        // asked for the refill.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int currentNum = webViewPool.size();
                // Adds only the missing count: with 3 views queued it adds 2 to reach 5.
                for (int i = 0; i < MAX_POOL_SIZE - currentNum; i++) {
                    webViewPool.add(createWebView());
                }
            }
        });
    }

    private MDWebview createWebView() {
        return new MDWebview(activity);
    }
}
