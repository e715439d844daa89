/*
 * Draws a pull-to-refresh indicator for an MDBrowser frame. While the page is pulled, it sweeps an
 * arc from the top in proportion to the pull. Once a refresh begins, it spins a 270-degree arc
 * whose colour steps through the scheme each second until the refresh completes. The PtrUIHandler
 * callbacks only store state and invalidate; onDraw derives everything from that state and the
 * clock.
 */
package com.pelronor.hybird.module.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrLocalDisplay;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrUIHandler;

/**
 * The refresh header: a ring that closes as the page is pulled and spins, changing colour, while
 * the page loads.
 */
public class MaterialHeader extends View implements PtrUIHandler {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Must hold at least one colour, since onDraw reads entry 0 and indexes by a modulo of the
     * length.
     */
    private int[] colors = {0xff2196f3};
    private float percent;
    private boolean loading;
    /**
     * Clock time when loading began; the spin angle and the colour are both measured from it.
     */
    private long loadingSince;
    private MDBrowser frame;

    public MaterialHeader(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(PtrLocalDisplay.dp2px(3));
    }

    public void setColorSchemeColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * The frame this header belongs to.
     */
    public void setPtrFrameLayout(MDBrowser frame) {
        this.frame = frame;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 40dp plus vertical padding, adjusted to the parent's spec; width takes
        // whatever the parent offers.
        int size = PtrLocalDisplay.dp2px(40);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = PtrLocalDisplay.dp2px(12);
        float centerX = getWidth() / 2f;
        // Vertical centre of the area inside the top and bottom padding.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        ring.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        if (loading) {
            long time = System.currentTimeMillis() - loadingSince;
            // The colour changes once a second. At 2500 ms into loading with three colours, 2500 /
            // 1000 = 2 and 2 % 3 = 2, so index 2 is used.
            paint.setColor(colors[(int) (time / 1000 % colors.length)]);
            // The start angle turns 0.36 degrees per millisecond, one full turn per second; at
            // 2500 ms it is 500 * 0.36 = 180.
            canvas.drawArc(ring, time % 1000 * 0.36f, 270, false, paint);
            // Requesting the next frame while loading keeps the spin running without any timer.
            postInvalidateOnAnimation();
        } else {
            paint.setColor(colors[0]);
            // Sweeps clockwise from the top (-90 degrees). A pull of 0.5 sweeps 180 degrees, and
            // any pull beyond 1 stops at a full circle.
            canvas.drawArc(ring, -90, 360 * Math.min(1f, percent), false, paint);
        }
    }

    @Override
    public void onUIPositionChange(MDBrowser frame, float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public void onUIRefreshBegin(MDBrowser frame) {
        loading = true;
        loadingSince = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(MDBrowser frame) {
        loading = false;
        invalidate();
    }

    @Override
    public void onUIReset(MDBrowser frame) {
        // Resets only the pull amount; loading is cleared in onUIRefreshComplete.
        percent = 0;
        invalidate();
    }
}
