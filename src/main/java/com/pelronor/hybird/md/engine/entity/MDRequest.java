package com.pelronor.hybird.md.engine.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * ajax: the request a page sends. data holds values, body and files; timeout is in ms.
 */
public class MDRequest {
    public String url;
    public String method;
    public String tag;
    /**
     * In ms. HttpControl treats 0 or less as OkHttp's own timeouts.
     */
    public long timeout;
    public boolean cache;
    public boolean ignore_cert;
    public boolean returnAll;
    public boolean report;
    public JSONObject data;
    public JSONObject headers;
}
