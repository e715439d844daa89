package com.pelronor.hybird.md.engine.window;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelronor.EventNames;
import com.pelronor.ScriptInjector;
import com.pelronor.WebViewRegistry;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * A window of the engine, tagged with its name. It knows its activity and the window stack, and
 * whether it is showing: another window opened over it hides it (handleViewDisapper), and closing
 * that one shows it again (onFragmentShow).
 */
public class MDFragment extends Fragment {
    protected MDActivity mActivity;
    protected MDFragmentManager mdFragmentManager;
    /**
     * True while the window is on screen.
     */
    protected boolean fragmentIsShow;
    /**
     * Set on a window that leaves the stack along with others; it then leaves without animation.
     */
    protected boolean mLocking;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException in any other activity. Every window needs MDActivity's window
        // stack.
        mActivity = (MDActivity) context;
        mdFragmentManager = mActivity.getMdFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A window resumed while hidden under another one stays marked as not showing.
        fragmentIsShow = !isHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsShow = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing inside a fragment transaction arrive here, not in onPause or
        // onResume.
        fragmentIsShow = !hidden;
        if (hidden) {
            handleViewDisapper();
        } else {
            onFragmentShow();
        }
    }

    /**
     * @return true when the window used the back key itself
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Opens a window over this one, with its own animation.
     */
    public void openWindow(WindowParam windowParam) {
        // Set before dispatching, because the transaction runs at once and the new window is
        // created within it.
        MDAnimation.currentWindowAnimation = windowParam.animation;
        // Zero and zero give the fragment transaction no animation of its own.
        mdFragmentManager.dispathcTranscation(windowParam, 0, 0);
    }

    /**
     * The window went out of view.
     */
    protected void handleViewDisapper() {
    }

    /**
     * The window is on screen again: its page hears viewappear.
     */
    protected void onFragmentShow() {
        // The tag serves as both arguments. When no page is registered, no event is fired.
        MDWebview webview = WebViewRegistry.find(getTag(), getTag());
        if (webview != null) {
            ScriptInjector.fireEvent(webview, EventNames.VIEW_APPEAR);
        }
    }

    /**
     * Drops this window's web view from the cache (destroying it).
     */
    public void remvoeMDBrowserCache() {
        remvoeMDBrowserCache(getTag());
    }

    public void remvoeMDBrowserCache(String name) {
        WebViewRegistry.removeWebview(name, name);
    }
}
