/*
 * One public field per setting. A setting never assigned keeps Java's default of false or null.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * The appSetting section of config.json.
 */
public class AppSetting {
    public boolean debugMode;
    public String appOrientation;
    public String frameBackground;
    public String windowBackground;
    public boolean statusBarAppearance;
    public boolean navigationBarAppearance;
    public boolean navigationBarTransparent;
    public boolean fullScreen;
    public boolean showProgress;
}
