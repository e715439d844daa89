package com.pelronor.hybird.md.engine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

/**
 * The main screen's base: once its first page has loaded (or a page removes the launch view), it
 * lets the splash screen close (handleSplashFinish). It also tells the top window when the soft
 * keyboard shows and hides.
 */
public abstract class BaseLoadedFinish extends MDActivity {
    /**
     * Set once, so handleSplashFinish runs at most once even when both the load-finish and
     * manual-close broadcasts arrive.
     */
    private boolean splashFinished;
    private boolean keyboardShown;

    private final BroadcastReceiver loadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!splashFinished) {
                splashFinished = true;
                handleSplashFinish();
            }
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getWindow().getDecorView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // Shown when more than a quarter of the window is hidden below the visible frame: on a
            // 2000 px window a visible bottom of 1400 (600 hidden) counts, 1600 (400 hidden)
            // doesn't.
            boolean shown = root.getHeight() - visible.bottom > root.getHeight() / 4;
            MDWindow top = getTopWindow();
            // keyboardShown changes only when the event can be delivered, so a change seen while
            // no page is loaded is reported on a later layout.
            if (shown != keyboardShown && top != null && top.getMainMDBrowser() != null) {
                keyboardShown = shown;
                top.onKeyBoardChange(shown ? MDConstants.SYS_EVENT_KEYBOARDSHOW : MDConstants.SYS_EVENT_KEYBOARDHIDE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either action ends the splash.
        IntentFilter filter = new IntentFilter(MDConstants.ACTION_HTML_LOAD_FINISH);
        filter.addAction(MDConstants.ACTION_MANUAL_CLOSE);
        LocalBroadcastManager.getInstance(this).registerReceiver(loadedReceiver, filter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // not in onCreate: the subclass sets window features before it sets content
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    /**
     * Tells the splash screen that the main screen is ready.
     */
    protected void handleSplashFinish() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MDConstants.ACTION_SPLASH_FINISH));
    }

    @Override
    protected void onDestroy() {
        // Both are removed here; otherwise the receiver and the layout listener would keep this
        // activity alive.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadedReceiver);
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        super.onDestroy();
    }
}
