package com.pelronor.hybird.md.engine.webview.pullrefresh;

/**
 * A header or footer view that follows the pull: how far it is pulled (1 = far enough to start),
 * and when loading begins, completes and the view is back at rest.
 */
public interface PtrUIHandler {
    void onUIPositionChange(MDBrowser frame, float percent);

    void onUIRefreshBegin(MDBrowser frame);

    void onUIRefreshComplete(MDBrowser frame);

    void onUIReset(MDBrowser frame);
}
