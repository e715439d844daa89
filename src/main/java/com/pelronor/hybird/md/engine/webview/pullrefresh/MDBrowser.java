/*
 * Hosts a web view with an optional header above it and an optional footer below it, and moves all
 * three together through one offset. onInterceptTouchEvent claims a vertical drag once it passes
 * the touch slop and the mode, the view's height and the handler allow it. onTouchEvent then moves
 * the offset with resistance; on release it either starts loading at the full header or footer
 * height or animates back to 0. While loading, no new drag starts until refreshComplete animates
 * the offset back to rest. UI handlers hear position, begin, complete and reset, and the
 * PtrHandler2 hears begin and end.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame around a page's web view: the page can be pulled down past a header to refresh and up
 * past a footer to load more, as the mode allows. The handler decides whether a pull may start and
 * hears when loading begins and ends; refreshComplete() ends it.
 */
public class MDBrowser extends ViewGroup {
    /**
     * Finger travel is divided by this value, so a 170 px drag moves the page 100 px.
     */
    private static final float RESISTANCE = 1.7f;
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING_MORE = 2;

    private MDWebview mdWebview;
    private View headerView;
    private View footerView;
    /**
     * These flags are only stored and returned here; pulling and layout depend on headerView and
     * footerView themselves.
     */
    private boolean hasHeaderView;
    private boolean hasFooterView;
    private Mode mode = Mode.NONE;
    private PtrHandler2 ptrHandler;
    /**
     * Callbacks iterate over a copy of this list, so a handler that adds another handler during a
     * callback does not break the loop.
     */
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();

    private int state = IDLE;
    /**
     * How far the page is moved: down (refresh) when positive, up (load more) when negative.
     */
    private int offset;
    /**
     * Distance in pixels a finger must move before a move counts as a drag.
     */
    private final int touchSlop;
    private float downY;
    /**
     * 0 means no drag, 1 means pulling down and -1 means pulling up. It is set only while
     * intercepting and is cleared on touch-down and on release.
     */
    private int dragDirection;
    /**
     * Kept so that a new scroll can cancel the one still running.
     */
    private ValueAnimator animator;

    public MDBrowser(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addMdWebview(MDWebview webview) {
        // Removing the previous web view first keeps only one content child.
        if (mdWebview != null) {
            removeView(mdWebview);
        }
        mdWebview = webview;
        // Index 0 places the web view before the header and footer among the children.
        addView(webview, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MDWebview getMdWebview() {
        return mdWebview;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setHeaderView(View header) {
        headerView = replaceChild(headerView, header);
    }

    public void setFooterView(View footer) {
        footerView = replaceChild(footerView, footer);
    }

    private View replaceChild(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        // Without default layout params, the measureChild call in onMeasure would have no params
        // to work from; the default is full width and the view's own height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(view);
        return view;
    }

    public boolean isHasHeaderView() {
        return hasHeaderView;
    }

    public void setHasHeaderView(boolean hasHeaderView) {
        this.hasHeaderView = hasHeaderView;
    }

    public boolean isHasFooterView() {
        return hasFooterView;
    }

    public void setHasFooterView(boolean hasFooterView) {
        this.hasFooterView = hasFooterView;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (!uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler2 ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void autoRefresh() {
        // A refresh started from code skips the mode and handler checks that a pull goes through;
        // it only needs an idle state and a header.
        if (state == IDLE && headerView != null) {
            begin(REFRESHING);
        }
    }

    public void autoLoadMore() {
        if (state == IDLE && footerView != null) {
            begin(LOADING_MORE);
        }
    }

    /**
     * Ends the refresh or load-more that is running.
     */
    public void refreshComplete() {
        // The running kind is saved before state is cleared, so the matching end callback fires.
        int ended = state;
        if (ended == IDLE) {
            return;
        }
        // State becomes IDLE before the scroll back, so the animation can report onUIReset when it
        // reaches 0.
        state = IDLE;
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIRefreshComplete(this);
        }
        if (ptrHandler != null) {
            if (ended == REFRESHING) {
                ptrHandler.onRefreshEnd(this);
            } else {
                ptrHandler.onLoadMoreEnd(this);
            }
        }
        scrollTo(0);
    }

    private void begin(int loading) {
        state = loading;
        // The page is held exactly one header or footer height away from rest while loading, e.g.
        // a 120 px header gives offset 120 and an 80 px footer gives -80.
        scrollTo(loading == REFRESHING ? height(headerView) : -height(footerView));
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            if (loading == REFRESHING) {
                ptrHandler.onRefreshBegin(this);
            } else {
                ptrHandler.onLoadMoreBegin(this);
            }
        }
    }

    private static int height(View view) {
        // A missing or unmeasured view gives 0, which canPullDown and canPullUp treat as not
        // pullable.
        return view == null ? 0 : view.getMeasuredHeight();
    }

    private boolean canPullDown() {
        if (!mode.canRefresh() || height(headerView) == 0) {
            return false;
        }
        // Without a handler, the default check only asks whether the content is already scrolled
        // to its top.
        return ptrHandler != null ? ptrHandler.checkCanDoRefresh(this, mdWebview, headerView)
                : PtrDefaultHandler.checkContentCanBePulledDown(this, mdWebview, headerView);
    }

    private boolean canPullUp() {
        if (!mode.canLoadMore() || height(footerView) == 0) {
            return false;
        }
        return ptrHandler != null ? ptrHandler.checkCanDoLoadMore(this, mdWebview, footerView)
                : PtrDefaultHandler2.checkContentCanBePulledUp(this, mdWebview, footerView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While loading, the frame intercepts nothing, so touches reach the page and no new drag
        // begins.
        if (state != IDLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // The direction is decided once per gesture. If the first direction past the slop
                // is not allowed, it stays 0 and later moves are checked again, e.g. a 20 px
                // downward move with a 16 px slop when canPullDown is false leaves the gesture to
                // the web view.
                if (dragDirection == 0 && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && canPullDown()) {
                        dragDirection = 1;
                    } else if (dy < 0 && canPullUp()) {
                        dragDirection = -1;
                    }
                }
                break;
            default:
                break;
        }
        // Once a direction is set, returning true takes the rest of the gesture away from the web
        // view.
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the frame without a claimed drag get the plain ViewGroup handling.
        if (dragDirection == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, e.g. a finger 340 px below it
                // gives an offset of 200.
                int pulled = (int) ((event.getY() - downY) / RESISTANCE);
                // Clamping keeps a downward drag from going above rest and an upward drag from
                // going below it, so dragging back past the start holds the offset at 0.
                setOffset(dragDirection > 0 ? Math.max(0, pulled) : Math.min(0, pulled));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragDirection;
                dragDirection = 0;
                // CANCEL is treated like UP. A release at or beyond the full height starts
                // loading, e.g. with a 120 px header, offset 130 refreshes while offset 100
                // animates back to 0.
                if (direction > 0 && offset >= height(headerView)) {
                    begin(REFRESHING);
                } else if (direction < 0 && -offset >= height(footerView)) {
                    begin(LOADING_MORE);
                } else {
                    scrollTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void scrollTo(int target) {
        // Cancelling the running animation stops two animations from fighting, and starting from
        // the current offset keeps the motion continuous.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
                // The reset is reported on any frame where the offset is 0 while idle, which can
                // be more than one frame.
                if (offset == 0 && state == IDLE) {
                    for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
                        handler.onUIReset(MDBrowser.this);
                    }
                }
            }
        });
        animator.start();
    }

    private void setOffset(int offset) {
        this.offset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, including the web view, shifts by the same amount. Because the header
            // is laid out just above the top, an offset equal to its height brings it fully into
            // view.
            getChildAt(i).setTranslationY(offset);
        }
        // The sign picks which view counts as full, e.g. offset -40 with an 80 px footer reports
        // 0.5. At offset 0 the header is used.
        View pulled = offset >= 0 ? headerView : footerView;
        int full = height(pulled);
        // A zero height would divide by zero, so no position is reported in that case.
        if (full > 0) {
            for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
                handler.onUIPositionChange(this, Math.abs(offset) / (float) full);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The web view gets exactly the frame's size, while the header and footer are measured
            // by their own layout params.
            if (child == mdWebview) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            if (child == headerView) {
                // The header sits just above the top edge and the footer just below the bottom,
                // both out of sight until the offset moves them in.
                child.layout(0, -childHeight, width, 0);
            } else if (child == footerView) {
                child.layout(0, height, width, height + childHeight);
            } else {
                child.layout(0, 0, width, childHeight);
            }
        }
    }
}
