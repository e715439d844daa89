package com.pelronor.hybird.md.engine.net;

import java.util.Map;

/**
 * Hears how a request ends (on a network thread): a 2xx response with its headers and body, or
 * a failure with the HTTP status (0 when there was no response), and the progress of the body.
 */
public interface IHttpCallback {
    void callbackSuccess(Map<String, Object> headers, String body);

    void callbackFaild(int errorCode, String errorMsg);

    /**
     * Called while the body arrives; an implementation may leave it empty, as MDCheckVersion does.
     */
    void callProcess(long currentSize, long totalSize);
}
