package com.pelronor.hybird.md.engine.entity;

/**
 * A navigation-bar button: type "txt" or "img", its text, the image (imgType) and what the left
 * button does (modelType "back").
 */
public class NavBtnInfo {
    /**
     * type chooses whether text or imgType is what the button shows.
     */
    public String type;
    public String text;
    public String imgType;
    public String modelType;
}
