package com.pelronor.hybird.md.engine.webview.pullrefresh;

/**
 * Which ends of an MDBrowser can be pulled: none, the top (refresh), the bottom (load more) or both.
 */
public enum Mode {
    NONE, REFRESH, LOAD_MORE, BOTH;

    boolean canRefresh() {
        return this == REFRESH || this == BOTH;
    }

    boolean canLoadMore() {
        return this == LOAD_MORE || this == BOTH;
    }
}
