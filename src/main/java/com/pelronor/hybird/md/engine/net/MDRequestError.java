package com.pelronor.hybird.md.engine.net;

import com.alibaba.fastjson.JSONObject;

public class MDRequestError {

    /**
     * The error a page gets for a failed request: {"statusCode": HTTP status or 0, "msg": ...}.
     */
    public static String decodeErrorInfo(int errorCode, String errorMsg) {
        // true keeps insertion order, so statusCode always comes before msg in the text.
        JSONObject error = new JSONObject(true);
        error.put("statusCode", errorCode);
        error.put("msg", errorMsg);
        return error.toJSONString();
    }
}
