package com.pelronor.hybird.md.engine.bridge;

/**
 * A module the bridge calls by method name, without reflection (JSBridge).
 */
public interface INativieMethod {
    /**
     * The method's return value goes back to the page (or null).
     */
    int RESULT_RETURN = 1;
    /**
     * The method answers through the page's callback.
     */
    int RESULT_CALLBACK = 3;

    /**
     * callbackId names the page callback that a RESULT_CALLBACK method answers through later.
     */
    String callNative(String methodName, String param, String callbackId);

    /**
     * @return RESULT_RETURN or RESULT_CALLBACK
     */
    int threadModel(String name);
}
