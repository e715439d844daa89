/*
 * Lets the user drag a window's content view to the right from the left edge, using one
 * ViewDragHelper for touch interception, capture and the settle animation that computeScroll
 * drives. On release the view settles either fully off to the right or back to zero. When it
 * reaches the full width, the listener and the owning MDSwipeBackFragment are told the swipe
 * finished. setEnableGesture switches the whole gesture off.
 */
package com.pelronor.hybird.md.engine.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.window.MDSwipeBackFragment;

/**
 * Wraps a window's view: dragged from the left edge far enough (or flung), the view slides out and
 * its window closes.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    /**
     * Fraction of the width past which a release without a rightward fling closes. With width
     * 1000, a release at left 350 gives 0.35, so the view settles to 1000; at 250 it settles back
     * to 0.
     */
    private static final float CLOSE_PERCENT = 0.3f;

    public interface OnSwipeListener {
        void onDragStateChange(int state);

        void onDragScrolled(int edgeFlag, float scrollPercent);

        void onSwipeFinish();
    }

    private final ViewDragHelper dragHelper;
    private boolean enable = true;
    private OnSwipeListener listener;
    private MDSwipeBackFragment fragment;
    private View content;
    /**
     * Last left offset divided by width, kept from position changes so that onViewReleased can
     * judge the release.
     */
    private float scrollPercent;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only drags that begin at the left edge are tracked; tryCaptureView checks the same edge
        // for each pointer.
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /**
     * Puts the window's view inside this layout.
     */
    public void attachToFragment(MDSwipeBackFragment fragment, View view) {
        this.fragment = fragment;
        this.content = view;
        addView(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enable && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, which the helper needs in
        // order to follow the drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the view one step of the settle started in onViewReleased and
        // returns true while it still moves; posting the next frame keeps the animation going.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content && dragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range above zero lets the helper take over drags that start on clickable children
            // of the content.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the view between its home position and fully off the right side, so
            // scrollPercent stays within 0 to 1.
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // A zero width, as before layout, gives 0 instead of dividing by zero.
            scrollPercent = getWidth() == 0 ? 0 : left / (float) getWidth();
            if (listener != null) {
                listener.onDragScrolled(EDGE_LEFT, scrollPercent);
            }
            // Reaching 1 means the view is entirely off screen. The close happens only when a
            // fragment is attached, and the listener's finish call depends on that too.
            if (scrollPercent >= 1 && fragment != null) {
                if (listener != null) {
                    listener.onSwipeFinish();
                }
                fragment.onSwipeBackFinished();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward velocity closes the view, even when it has not passed the threshold.
            boolean close = xvel > 0 || scrollPercent > CLOSE_PERCENT;
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (listener != null) {
                listener.onDragStateChange(state);
            }
        }
    }
}
