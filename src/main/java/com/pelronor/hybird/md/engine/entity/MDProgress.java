package com.pelronor.hybird.md.engine.entity;

/**
 * The loading indicator of a page: type "circle" (a progress dialog with text) or "progressbar"
 * (a bar in color).
 */
public class MDProgress {
    public String type;
    public String text;
    public String color;
}
