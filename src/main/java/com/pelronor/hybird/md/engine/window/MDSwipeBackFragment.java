package com.pelronor.hybird.md.engine.window;

import android.os.Bundle;
import android.view.View;

import com.pelronor.hybird.md.engine.widget.SwipeBackLayout;

/**
 * A window that closes when it is swiped away from the left edge (unless that is turned off, as it
 * is for the root window).
 */
public class MDSwipeBackFragment extends MDFragment {
    protected SwipeBackLayout mSwipeBackLayout;
    private boolean swipeBackEnable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists. setSwipeBackEnable called earlier has only stored
        // the flag, which is applied now.
        mSwipeBackLayout = new SwipeBackLayout(getActivity());
        mSwipeBackLayout.setEnableGesture(swipeBackEnable);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.setEnableGesture(enable);
        }
    }

    /**
     * @return the window's root view: content inside the swipe layout
     */
    protected View attachToSwipeBack(View content) {
        // Needs onCreate to have run, or mSwipeBackLayout is still null.
        mSwipeBackLayout.attachToFragment(this, content);
        return mSwipeBackLayout;
    }

    /**
     * The window was swiped off screen: it closes without its close animation.
     */
    public void onSwipeBackFinished() {
        // Does nothing for a window that is no longer added or is already leaving, so it never
        // closes twice.
        if (isAdded() && !isRemoving()) {
            mLocking = true;
            // Null closes the top window, which is the one that was swiped.
            mdFragmentManager.close(null);
        }
    }
}
