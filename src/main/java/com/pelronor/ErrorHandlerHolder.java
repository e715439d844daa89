/*
 * Holds one global ExceptionCallback that can be set only once; after a non-null callback is
 * stored, later setHandler calls are ignored, and getHandler returns null until then.
 */
package com.pelronor;

public class ErrorHandlerHolder {

    private static volatile ExceptionCallback handler;

    public static void setHandler(ExceptionCallback callback) {
        // A null argument leaves the slot empty, so a later call can still install a handler.
        if (ErrorHandlerHolder.handler == null) {
            synchronized (ErrorHandlerHolder.class) {
                if (ErrorHandlerHolder.handler == null) {
                    ErrorHandlerHolder.handler = callback;
                }
            }
        }
    }

    public static ExceptionCallback getHandler() {
        return handler;
    }
}
