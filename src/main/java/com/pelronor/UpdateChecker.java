/*
 * Parses an update-check response into an UpdateInfo and starts an UpdateTask, with empty onStart,
 * onFinish and onMessage hooks that subclasses can override. parseUpdateInfo accepts two JSON
 * shapes: flat fields when an "update" key is present, or fields nested under "data" when a
 * "success" key is present. The "update" key is checked first, so it wins if both appear.
 */
package com.pelronor;

import com.alibaba.fastjson.JSONObject;
import com.pelronor.hybird.md.engine.util.MDJsonUtil;

public class UpdateChecker {

    protected void onStart() {
    }

    protected void onFinish() {
    }


    protected void onMessage(String msg) {

    }

    /**
     * 解析更新返回内容
     */
    protected UpdateInfo parseUpdateInfo(String response) {
        // Returned as is when the response matches neither shape or parsing fails, so callers get
        // default fields rather than null.
        UpdateInfo updateInfo = new UpdateInfo();
        try {
            JSONObject jsonObject = MDJsonUtil.parseStrToJSONObj(response);

            if (jsonObject.containsKey("update")) {
                // The chained setters run in order, so a field that fails to read midway leaves
                // the earlier fields already set.
                updateInfo.setNeedUpdate(jsonObject.getBoolean("update"))
                        .setRawResponse(response)
                        .setVersion(jsonObject.getString("new_version"))
                        .setDownloadUrl(jsonObject.getString("client_file_url"))
                        .setTargetSize(jsonObject.getLong("target_size"))
                        .setTitle(jsonObject.getString("update_title"))
                        .setMessage(jsonObject.getString("update_message"))
                        .setForce(jsonObject.getBoolean("constraint"))
                        .setMd5(jsonObject.getString("new_md5"));
            } else if (jsonObject.containsKey("success")) {
                // This shape carries no target size, so that field keeps its default.
                JSONObject data = jsonObject.getJSONObject("data");
                updateInfo.setNeedUpdate(data.getBoolean("canUpdate"))
                        .setRawResponse(response)
                        .setVersion(data.getString("version"))
                        .setDownloadUrl(data.getString("downloadUrl"))
                        .setTitle(data.getString("update_title"))
                        .setMessage(data.getString("message"))
                        .setForce(data.getBoolean("isForce"))
                        .setMd5(data.getString("md5"));
            }
        } catch (Exception e) {
            // Any failure, such as an absent "data" object, lands here, and whatever was set
            // before it stays on updateInfo.
            e.printStackTrace();
        }
        return updateInfo;
    }

    /**
     * 开始更新
     */
    protected void executeUpdate(UpdateInfo updateInfo, UpdateTask updateTask) {
        updateTask.start();
    }
}
