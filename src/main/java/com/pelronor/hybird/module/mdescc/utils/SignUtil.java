/*
 * Builds a JSON signing request from identity and authorization fields, posts it asynchronously to
 * the sign address supplied by Biap, and reports the outcome through a CallBackNet listener. The
 * short sign overload delegates to the full one. A success passes the response's "result" field to
 * the listener, and network errors or non-2xx statuses go to onFail.
 */
package com.pelronor.hybird.module.mdescc.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import essclib.pingan.ai.request.biap.Biap;
import essclib.pingan.ai.request.biap.net.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SignUtil {
    /**
     * Content type for the posted body, JSON in UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void sign(String aac002, String aac003, String accessKey, String channelNo, CallBackNet callBackNet) {
        // Every optional field is passed as null, so aab301 and openId are skipped and the other
        // optional keys hold null.
        sign(aac002, aac003, null, null, null, accessKey, channelNo, null, null, null,null, callBackNet);
    }

    public static void sign(String aac002, String aac003, String aab301, String signSeq, String signNo, String accessKey, String channelNo, String aac067, String historyFlag,String openId,String isIndep, CallBackNet callBackNet) {
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", accessKey);
        params.put("channelNo", channelNo);

        // Only aab301 and openId are left out when empty; the other fields are put even when null
        // or empty.
        if (!TextUtils.isEmpty(aab301))
            params.put("aab301", aab301);
        //身份证号
        params.put("aac002", aac002);
        //真实姓名
        params.put("aac003", aac003);
        //授权书编号
        params.put("signSeq", signSeq);
        //签署编号
        params.put("signNo", signNo);
        //手机号
        params.put("aac067", aac067);
        //是否是历史数据
        params.put("historyFlag",historyFlag);

        if (!TextUtils.isEmpty(openId))
            params.put("openId", openId);
        //是否独立证书
        params.put("isIndep", isIndep);

        RequestBody body = RequestBody.create(JSON, JSONObject.toJSONString(params));
        Request request = new Request.Builder().url(Biap.getInstance().getSign()).post(body).build();
        Call newCall = OkHttpUtils.getInstance().newCall(request);
        // enqueue returns at once, so the result is only available later, through the listener.
        newCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A null listener is allowed, and the outcome is then dropped.
                if (callBackNet != null) callBackNet.onFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response reaches onFail with its status message.
                if (response.isSuccessful()) {
                    if (callBackNet != null) {
                        // The body is read once here; if the JSON has no "result" key, onSuccess
                        // receives null.
                        Map<String, String> result = JSONObject.parseObject(response.body().string(), Map.class);
                        callBackNet.onSuccess(result.get("result"));
                        Log.d("", "onResponse: ");
                    }
                } else if (callBackNet != null) {
                    callBackNet.onFail(response.message());
                }
                // Closes the response after either branch to release it.
                response.close();
            }
        });
    }

    public interface CallBackNet {
        void onSuccess(String signStr);

        void onFail(String message);
    }
}
