package com.pelronor.hybird.md.engine.entity;

/**
 * One answer to a page callback: the callback id, the data and the error (JSON text or null).
 * name is the web view that registered it, where that matters (frame groups).
 */
public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
    public String name;

    /**
     * The empty constructor leaves every field null. The other one sets only callbackId.
     */
    public CallbackInfo() {
    }

    public CallbackInfo(String callbackId) {
        this.callbackId = callbackId;
    }
}
