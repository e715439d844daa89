package com.pelronor.hybird.md.engine.entity;

/**
 * A frame's place in CSS px.
 */
public class Rect {
    /**
     * Values are CSS px. Any value the page leaves out is 0.
     */
    public int x;
    public int y;
    public int w;
    public int h;
    public int marginTop;
    public int marginLeft;
    public int marginBottom;
    public int marginRight;
}
