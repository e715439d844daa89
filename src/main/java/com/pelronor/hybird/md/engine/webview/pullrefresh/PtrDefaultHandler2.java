package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

public class PtrDefaultHandler2 extends PtrDefaultHandler {

    /**
     * True when the content is scrolled to its bottom.
     */
    public static boolean checkContentCanBePulledUp(MDBrowser frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }
}
