package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

public class PtrDefaultHandler {

    /**
     * True when the content is scrolled to its top.
     */
    public static boolean checkContentCanBePulledDown(MDBrowser frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
