package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonObject;

/**
 * config.json: the root page, the app settings, the app's identity for update checks and the
 * third-party modules' settings (thirdConfig, keyed by module).
 */
public class ConfigInfo {
    public String defaultSrc;
    public AppSetting appSetting;
    public AppInfo appInfo;
    /**
     * Kept as raw JSON, so each module reads its own settings without a fixed type.
     */
    public JsonObject thirdConfig;

    public static class AppInfo {
        public String appuid;
        public String useruid;
        public String version;
    }
}
