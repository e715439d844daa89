package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

/**
 * Decides whether a pull may start and hears when a refresh or load-more begins and ends.
 */
public interface PtrHandler2 {
    boolean checkCanDoRefresh(MDBrowser frame, View content, View header);

    boolean checkCanDoLoadMore(MDBrowser frame, View content, View footer);

    void onRefreshBegin(MDBrowser frame);

    void onLoadMoreBegin(MDBrowser frame);

    void onRefreshEnd(MDBrowser frame);

    void onLoadMoreEnd(MDBrowser frame);
}
